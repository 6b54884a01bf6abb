import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

//------------------------------------------------------------------------
// LocalStrings
//    Global localized texts. Filled from the localization file local*.dat
//    for each implemented language.
//    Language and country (both lowercase in 2-letter ISO) may be given
//    in the constructor parameter, otherwise the file local.dat is used.
//------------------------------------------------------------------------
public class LocalStrings
{
    protected int      wrapMode = 0;

    protected String   language = null;
    protected String   country  = null;

    // 2-letter ISO codes and native language name for the supported languages
    protected static final String languageNames[] =
    {
        "cs", "\u010De\u0161tina",
        "da", "Dansk",
        "de", "Deutsch",
        "en", "English",
        "es", "Espa\u00F1ol",
        "fr", "Fran\u00E7ais",
        "it", "Italiano",
        "nl", "Nederlands",
    };

    /**
     * Returns the native name for a 2-letter code, or null when the code is not in the table. The
     * match is exact and case-sensitive.
     */
    public static String languageName(String language)
    {
        // The table holds code/name pairs, so codes sit at even indices. With 16 entries, i runs
        // 14, 12, ..., 0.
        for (int i=languageNames.length-2; i>=0; i-=2)
        {
            if (languageNames[i].equals(language))
                return languageNames[i+1];
        }
        return null;
    }

    /**
     * Null when no locale was given. Otherwise it holds the text before the first dash,
     * lowercased, or the whole locale string unchanged.
     */
    public String getLanguage()
    {
        return language;
    }

    //------------------------------------------------------------------------
    // Data tables
    //------------------------------------------------------------------------

    // global standard texts (24)
    // -------------------------------------------------------
    public String title;            // index  0
    public String author;           //      1
    public String subtitle;         //      2
    public String description;      //      3
    public String helpText;         //      4
    public String menuText;         //      5
    public String buttonText;       //      6
    public String hintText;         //      7
    public String warningText;      //      8
    public String errorText;        //      9
    public String infoText;         //     10
    public String noteText;         //     11
    public String messageText;      //     12
    public String keyText;          //     13
    public String labelText;        //     14
    public String tagText;          //     15
    public String altText;          //     16
    public String zoneText;         //     17
    public String captionText;      //     18
    public String jumpText;         //     19
    public String nameText;         //     20
    public String okText;           //     21
    public String footerText;       //     22
    public String extraText;        //     23

    // localized byte data (8)
    // ----------------------------------------------------------------------------------
    public byte[] iconData;         // index  0
    public byte[] imageData;        //     1
    public byte[] soundData;        //     2
    public byte[] fontData;         //     3
    public byte[] configData;       //     4
    public byte[] dictData;         //     5
    public byte[] indexData;        //     6
    public byte[] bitmapData;       //     7

    // localized strings list (2)
    // ---------------------------------------------------------
    public String[][] strings;

    // localized multi-line texts
    // ---------------------------------------------------------
    public String[] headingLines;
    public String[] hintLines;
    public String[] tipLines;

    //------------------------------------------------------------------------
    // String[] utilities
    //------------------------------------------------------------------------

    // Split a string into a list of lines
    private String[] splitLines(String source)
    {
       // A null source yields null, so an absent text stays null rather than becoming an empty
       // array.
       if (source == null) return null;

       // How many lines are there?
       int j, k, lines = 1;
       // The line count is the number of newlines plus one. "a\nb" gives 2 lines, "a\n" gives 2
       // with the last one empty, and "" gives one empty line.
       for(k=-1; (k=source.indexOf('\n',k+1)) != -1; lines++);

       // Read the lines
       String[] result = new String[lines];
       // Each of the first lines-1 entries ends at a newline. k then moves past it, so no newline
       // is copied into a line.
       for (j=0, k=0; j<lines-1; j++)
       {
           int k2 = k;
           k = source.indexOf('\n', k);
           result[j] = source.substring(k2, k);
           k++;
       }
       // Read the last line
       result[lines-1] = source.substring(k);
       return result;
    }

    //------------------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------------------
    public LocalStrings(String localeString)
    {
        // Exactly two lists are read from the file, in index order. They stay null if loading
        // fails.
        this.strings = new String[2][];

        // Extract language and country
        if (localeString != null)
        {
            // The locale form is language[-x][-country]. "de-AT" gives de/at, and "sr-Latn-RS"
            // gives sr/rs, taking the part after the second dash.
            int dash1 = localeString.indexOf('-');
            if (dash1 != -1)
            {
                language = localeString.substring(0,dash1).toLowerCase();

                // Jump over the first dash
                localeString = localeString.substring(dash1 + 1);

                // Without a second dash the rest is the country,
                // otherwise the part after the second dash is used
                int dash2 = localeString.indexOf('-');
                if (dash2 == -1)
                    country = localeString.toLowerCase();
                else
                    country = localeString.substring(dash2 + 1).toLowerCase();
            }
            else
            {
                // Without a dash, the whole string is the language and keeps its case, so the
                // resource name keeps it too.
                language = localeString;
            }
        }

        // Load the localization file using the variations
        InputStream localStream = null;
        // Lookup goes from most to least specific: local_de_at.dat, then local_de.dat, then
        // local.dat.
        if (country != null)
             localStream = this.getClass().getResourceAsStream("/local_" + language + "_" + country + ".dat");
        if (localStream == null && language != null)
             localStream = this.getClass().getResourceAsStream("/local_" + language + ".dat");
        if (localStream == null)
             localStream = this.getClass().getResourceAsStream("/local.dat");
        // Without any file, every text, byte and line field stays null.
        if (localStream == null)
            return;

        // Read the localization file (fixed order)
        // The stream must always be closed.
        DataInputStream stream = null;
        // The file is a sequence of readUTF entries, each a 2-byte length followed by modified
        // UTF-8. The read order below is the file format, so moving one line shifts every later
        // field. A short or malformed file throws, and the exception is swallowed: fields read so
        // far keep their values and the rest stay null.
        try
        {
            stream = new DataInputStream(localStream);
            title       = stream.readUTF();
            author      = stream.readUTF();
            subtitle    = stream.readUTF();
            description = stream.readUTF();
            helpText    = stream.readUTF();
            menuText    = stream.readUTF();
            buttonText  = stream.readUTF();
            hintText    = stream.readUTF();
            warningText = stream.readUTF();
            errorText   = stream.readUTF();
            infoText    = stream.readUTF();
            noteText    = stream.readUTF();
            messageText = stream.readUTF();
            keyText     = stream.readUTF();
            labelText   = stream.readUTF();
            tagText     = stream.readUTF();
            altText     = stream.readUTF();
            zoneText    = stream.readUTF();
            captionText = stream.readUTF();
            jumpText    = stream.readUTF();
            nameText    = stream.readUTF();
            okText      = stream.readUTF();
            footerText  = stream.readUTF();
            extraText   = stream.readUTF();

            // Each multi-line text is one entry with '\n' between its lines.
            headingLines = splitLines(stream.readUTF());
            hintLines    = splitLines(stream.readUTF());
            tipLines     = splitLines(stream.readUTF());

            // Byte data is stored as UTF entries and converted with getBytes(), which uses the
            // platform default encoding.
            iconData    = stream.readUTF().getBytes();
            imageData   = stream.readUTF().getBytes();
            soundData   = stream.readUTF().getBytes();
            fontData    = stream.readUTF().getBytes();
            configData  = stream.readUTF().getBytes();
            dictData    = stream.readUTF().getBytes();
            indexData   = stream.readUTF().getBytes();
            bitmapData  = stream.readUTF().getBytes();

            // Strings lists
            for (int i=0;i<strings.length;i++)
                strings[i] = splitLines(stream.readUTF());
        }
        catch (Exception e) {}
        // Close the stream
        finally
        {
            // A failing close is ignored, and the fields already read are kept.
            try {if (stream != null) stream.close();} catch (Exception ex) {}
        }
    }

    //------------------------------------------------------------------------
    // wrapLines
    //   Split the lines to fit the width w.
    //------------------------------------------------------------------------
    public String[] wrapLines(Font font, int w, String[] text)
    {
        // Temporary storage for the lines.
        Vector vector = new Vector(text.length, 1);

        // Current line
        StringBuffer line = new StringBuffer("");

        // text and each of its elements must be non-null. Every output line starts with the header
        // of its source line: "%C%" is kept, and each leading "%I%" becomes a space. The hyphen
        // width is credited back when a soft hyphen's '-' is expected to be dropped.
        int    hyphenWidth = font.charWidth('-');
        int spaceWidth     = font.charWidth(' ');

        // Scan each line
        for (int i=0; i<text.length; i++)
        {
            // Scan the string
            String string = text[i];

            // We start with w
            int pos         = 0;
            // Indents reduce the usable width. With w=100 and a 4-pixel space, "%I%%I%Text" leaves
            // 92 per line.
            int lineWidth   = w;
            // Clear the line buffer
            line.setLength(0);

            // Remove head commands, count the width
            if (string.indexOf("%C%") == 0)
            {
                // "%C%" only counts at the very start, takes no width, and is copied to every
                // wrapped line.
                pos += "%C%".length();
                line.append("%C%");
            }
            while(string.indexOf("%I%",pos) == pos)
            {
                pos += "%I%".length();
                line.append(' ');
                lineWidth -= spaceWidth;
            }

            // Remaining width of the current line
            int width = lineWidth;
            // Save the length of the command header to restore it on each new line
            int headerLength = line.length();

            // Any other wrap mode adds nothing, so the result is an empty array.
            if (wrapMode == 0)
            {
                // The previous part ended with a soft hyphen
                boolean hyphenPending = false;
                // The previous part was followed by a space
                boolean spaceAlreadyIncluded = false;

                word_loop : while (true)
                {
                    // The space after the previous part is added only now, once another part
                    // follows it.
                    if (spaceAlreadyIncluded)
                    {
                        spaceAlreadyIncluded = false;
                        line.append(' ');
                        width -= spaceWidth;
                    }
                    boolean hyphenFound = false;
                    // The next cut is whichever comes first: a space or a "%-%" soft hyphen mark.
                    int     split   = string.indexOf(' ',pos);
                    int     softHyphen = string.indexOf("%-%", pos);
                    String  word    = null;
                    // Cutting
                    if (split == -1 && softHyphen == -1)
                    {
                        // Last part of the string
                        word = string.substring(pos);
                    } // Line can be limited either by space or with soft hyphen.
                    else if (softHyphen == -1 || (split != -1 && split < softHyphen))
                    {
                        // For interpunction we keep the mark - always sticks to preceding word.
                        if ((string.length() > split + 1) && (":!?".indexOf(string.charAt(split+1)) >= 0))
                            word = string.substring(pos, split + 2);
                        else
                        {
                            // Standard: we cut the string exactly before space
                            word = string.substring(pos, split);
                            // When ':', '!' or '?' follows the space, the part takes the space and
                            // the mark, so "Oui !" never breaks before the mark. pos then moves by
                            // the part length alone.
                            spaceAlreadyIncluded = true;
                        }
                    }
                    else
                    {
                        // This is the case of smart hyphenation
                        word = string.substring(pos, softHyphen) + "-";
                        // The part is measured with its trailing '-', so there is always room for
                        // the hyphen if the line ends here.
                        hyphenFound = true;
                    }

                    // Now we have a part, we know its length.
                    int pwidth = font.stringWidth(word);

                    // The comparison is strict: a part exactly as wide as the remaining width goes
                    // to the next line.
                    if (width > pwidth)
                    {
                        // The part fits: the hyphen of a preceding split part is not needed
                        if (hyphenPending)
                            line.setLength(line.length() - 1);
                    }
                    else
                    {
                        // The word is too long for any line
                        if (pwidth > lineWidth)
                        {
                            // Emit what is already on the line before the split part gets a line
                            // of its own.
                            if (line.length() > headerLength)
                                vector.addElement(line.toString());
                            StringBuffer partBuffer = new StringBuffer(word);

                            // Shorten the part until it fits to the line together with a hyphen.
                            String part = partBuffer.toString();
                            // Drop characters from the end until the part plus '-' fits. lineWidth
                            // > 1 ends the loop for tiny widths.
                            for (pwidth = font.stringWidth(part); (pwidth + font.stringWidth("-")) > lineWidth && lineWidth > 1; pwidth = font.stringWidth(part))
                            {
                                partBuffer.setLength(partBuffer.length() - 1);
                                part = partBuffer.toString();
                            }

                            // add the hyphen
                            partBuffer.append('-');
                            part = partBuffer.toString();
                            // The hyphen is not part of the source, so we
                            // move back by one character to point at the cutting
                            vector.addElement(line.toString().substring(0, headerLength) + part);
                            // pos advances by the source characters used, not counting the added
                            // '-'. "abcd-" advances pos by 4.
                            pos   += part.length() - 1;

                            // Back to the command header
                            line.setLength(headerLength);

                            // We cut the word right behind the hyphen we added
                            word = word.substring(part.length() - 1);

                            // And continue: there is no added space
                            spaceAlreadyIncluded = false;
                            // The loop reparses from pos, so the rest of the long word is measured
                            // again on an empty line.
                            width = lineWidth;
                            continue;
                        }

                        // The word fits fine but not on this same line.
                        if (line.length() > headerLength)
                        {
                            // The part fits an empty line, so the current line is emitted and a
                            // new one starts with the header.
                            vector.addElement(line.toString());
                            // Back to the command header
                            line.setLength(headerLength);
                            width = lineWidth;
                        }
                    }

                    // The part fits the line and width is up-to-date.
                    width -= pwidth;
                    line.append(word);
                    hyphenPending = hyphenFound;

                    // No cut is left. The line is emitted even if it holds only the header, so an
                    // empty source line gives one output line.
                    if (split == -1 && softHyphen == -1)
                    {
                        vector.addElement(line.toString());
                        break word_loop;
                    }
                    else if (hyphenPending)
                    {
                        // Skip the soft hyphen mark; the added hyphen is removed
                        // again if the next part fits the same line.
                        width += hyphenWidth;
                        pos   += word.length() + "%-%".length() - 1;
                    } // Skip the space behind the word.
                    else if (spaceAlreadyIncluded)
                    {
                        // The +1 skips the space, which is appended before the next part.
                        pos += word.length() + 1;
                    } // The interpunction already includes the space.
                    else
                        pos += word.length();
                }
            }
        }

        String[] result = new String[vector.size()];
        vector.copyInto(result);
        return result;
    }
    //------------------------------------------------------------------------
    // wrapAll
    //   Wrap the strings lists and the hint lines for the given width.
    //------------------------------------------------------------------------
    public void wrapAll(Font font, int width)
    {
        // Replaces the lists and the hint lines in place. Each of them must be non-null.
        for (int i=strings.length-1; i>=0; i--)
            strings[i] = wrapLines(font, width, strings[i]);
        hintLines = wrapLines(font, width, hintLines);
    }
}
