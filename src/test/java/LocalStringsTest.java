/*
 * Checks LocalStrings: that a locale falls back from country to language to the default file, that
 * every table is filled, and how wrapLines breaks text at words, soft hyphens and over-long words
 * while keeping head commands. MicroEmulator is started once headless so that Font works, and the
 * wrap helper turns a width in characters into pixels with the width of one monospace character.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

//------------------------------------------------------------------------
// LocalStringsTest
//    Loading of the localization files and line wrapping with
//    MicroEmulator's real monospace font: widths are counted in characters.
//------------------------------------------------------------------------
public class LocalStringsTest
{
    private static Font font;
    /**
     * Pixel width of one character; in a monospace font all characters share it, so n * c holds
     * exactly n characters.
     */
    private static int  c;

    @BeforeClass
    public static void setUpDevice()
    {
        // Has to run before any Font call, hence once in @BeforeClass.
        org.microemu.app.Headless.main(new String[0]);
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        c    = font.charWidth('a');
    }

    private String[] wrap(int chars, String text)
    {
        // Each call uses a fresh default LocalStrings, so no test shares wrapped state.
        return new LocalStrings(null).wrapLines(font, chars * c, new String[] { text });
    }

    //------------------------------------------------------------------------
    // Loading
    //------------------------------------------------------------------------

    @Test
    public void defaultFileFillsAllTables()
    {
        LocalStrings local = new LocalStrings(null);
        assertNull(local.getLanguage());
        assertEquals("Game Library", local.title);
        assertEquals("Extra", local.extraText);
        assertArrayEquals(new String[] { "%C%Welcome", "to the game" }, local.headingLines);
        assertEquals(2, local.hintLines.length);
        assertEquals("%I%Every sound stops when you leave.", local.tipLines[1]);
        assertEquals("ICON", new String(local.iconData));
        assertEquals("BITMAP", new String(local.bitmapData));
        assertArrayEquals(new String[] { "Play", "Options", "Help", "Exit" }, local.strings[0]);
        assertArrayEquals(new String[] { "Easy", "Normal", "Hard" }, local.strings[1]);
    }

    @Test
    public void localeFallsBackFromCountryToLanguageToDefault()
    {
        // The country part is dropped and the German texts used; French has no texts of its own,
        // so the default title stays, yet getLanguage still reports fr.
        LocalStrings austrian = new LocalStrings("de-AT");
        assertEquals("de", austrian.getLanguage());
        assertEquals("Spielbibliothek", austrian.title);
        assertEquals("Spielbibliothek", new LocalStrings("de").title);

        LocalStrings french = new LocalStrings("fr-FR");
        assertEquals("fr", french.getLanguage());
        assertEquals("Game Library", french.title);
    }

    @Test
    public void languageNameIsNativeOrNull()
    {
        assertEquals("Deutsch", LocalStrings.languageName("de"));
        assertEquals("\u010De\u0161tina", LocalStrings.languageName("cs"));
        assertNull(LocalStrings.languageName("xx"));
    }

    //------------------------------------------------------------------------
    // Wrapping
    //------------------------------------------------------------------------

    @Test
    public void wordsWrapAtTheWidth()
    {
        // The trailing space stays on the first line: 'aaa bbb ' is eight characters and fills the
        // width of 8 exactly.
        assertArrayEquals(new String[] { "aaa bbb ", "ccc" }, wrap(8, "aaa bbb ccc"));
        // A head command takes no width: five letters fit five characters with %C% in front.
        assertArrayEquals(new String[] { "%C%abcde" }, wrap(5, "%C%abcde"));
    }

    @Test
    public void softHyphensJoinOrBreak()
    {
        // At 10 the whole eight-letter word fits and the markers vanish; at 6 the break falls at
        // the first marker and a hyphen is added.
        assertArrayEquals(new String[] { "priority" }, wrap(10, "pri%-%or%-%ity"));
        assertArrayEquals(new String[] { "pri-", "ority" }, wrap(6, "pri%-%or%-%ity"));
    }

    @Test
    public void tooLongWordIsCutWithHyphen()
    {
        // Each piece is four letters and a hyphen, filling the width of 5; the head command is
        // repeated on every piece.
        assertArrayEquals(new String[] { "abcd-", "efgh-", "ij" }, wrap(5, "abcdefghij"));
        assertArrayEquals(new String[] { "%C%abcd-", "%C%efgh-", "%C%ij" }, wrap(5, "%C%abcdefghij"));
    }

    @Test
    public void headCommandsAreKeptAndIndent()
    {
        // %I% becomes a leading space on every line with %C% kept in front of it; only at the
        // start of the text is %I% a head command, later on it stays as written.
        assertArrayEquals(new String[] { "%C% aaa ", "%C% bbb" }, wrap(8, "%C%%I%aaa bbb"));
        assertArrayEquals(new String[] { " aaa %I%bb" }, wrap(20, "%I%aaa %I%bb"));
    }

    @Test
    public void markAfterSpaceStaysWithWordBefore()
    {
        // 'aaa bb ?' is eight characters, one too many; the mark does not go alone onto the second
        // line, bb moves down with it.
        assertArrayEquals(new String[] { "aaa ", "bb ?" }, wrap(7, "aaa bb ?"));
    }

    @Test
    public void wrapAllWrapsListsAndHints()
    {
        LocalStrings local = new LocalStrings(null);
        // Computed first on another object because wrapAll replaces local.hintLines.
        String[] hints = new LocalStrings(null).wrapLines(font, 5 * c, local.hintLines);
        local.wrapAll(font, 5 * c);
        // 'Options' is cut into 'Opti-' and 'ons', so the list grows by one entry for each extra
        // line.
        assertArrayEquals(new String[] { "Play", "Opti-", "ons", "Help", "Exit" }, local.strings[0]);
        assertArrayEquals(new String[] { "Easy", "Norm-", "al", "Hard" }, local.strings[1]);
        assertArrayEquals(hints, local.hintLines);
    }
}
