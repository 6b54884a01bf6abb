/*
 * Starts the program: the first startApp loads the strings for the device locale, builds one
 * player per sound, starts the melody, then wraps the texts to the canvas width and shows the
 * canvas. The fields local and sound are created there and shared with the inner canvas, which
 * draws the strings and requests the beep on number keys. A later startApp, after pauseApp, only
 * resumes the sound, and destroyApp stops every sound.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

//------------------------------------------------------------------------
// ExampleMIDlet
//    Shows the localized texts wrapped to the screen width and plays the
//    sounds: the melody loops, a number key plays the beep over it.
//------------------------------------------------------------------------
public class ExampleMIDlet extends MIDlet
{
    protected LocalStrings local;
    protected SoundPlayer  sound;

    protected void startApp()
    {
        // Started again after pauseApp
        if (sound != null)
        {
            sound.resume();
            return;
        }

        local = new LocalStrings(System.getProperty("microedition.locale"));

        // The melody loops at the lower priority, the beep plays once
        sound = new SoundPlayer();
        // A loop count of 0 is what makes the melody endless and 1 plays the beep once; null
        // volumes are accepted by init.
        sound.init(new String[] { "/melody.mid", "/beep.wav" }, null,
                   new int[] { 1, 2 }, new int[] { 0, 1 }, null);
        try
        {
            while (sound.createNextPlayer() != 0);
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
        }
        // null addresses every sound at once.
        sound.setEnabled(true, null);
        sound.playSound(0, false);

        TextCanvas canvas = new TextCanvas();
        // Wrapping happens once, before the canvas is shown, so paint draws the already wrapped
        // hint lines and first list.
        local.wrapAll(Font.getDefaultFont(), canvas.getWidth());
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp()
    {
        sound.pause();
    }

    protected void destroyApp(boolean unconditional)
    {
        sound.stopAll();
    }

    //------------------------------------------------------------------------
    // TextCanvas
    //    Title, language, hint lines and the first strings list.
    //------------------------------------------------------------------------
    class TextCanvas extends Canvas
    {
        protected void paint(Graphics g)
        {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0x000000);
            g.setFont(Font.getDefaultFont());

            // The title is centered by giving it the %C% head command, which drawLine strips
            // before drawing.
            int y = drawLine(g, "%C%" + local.title, 0);
            // languageName gives null for an unknown code and getLanguage null for the default
            // file; drawLine then skips the line without moving y.
            y = drawLine(g, LocalStrings.languageName(local.getLanguage()), y);
            y = drawLines(g, local.hintLines, y);
            drawLines(g, local.strings[0], y);
        }

        private int drawLines(Graphics g, String[] lines, int y)
        {
            for (int i = 0; lines != null && i < lines.length; i++)
                y = drawLine(g, lines[i], y);
            return y;
        }

        // A line with the head command %C% is centered
        private int drawLine(Graphics g, String line, int y)
        {
            if (line == null)
                return y;
            if (line.startsWith("%C%"))
                g.drawString(line.substring(3), getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
            else
                g.drawString(line, 0, y, Graphics.TOP | Graphics.LEFT);
            // Each line moves y down by one font height; paint passes the result on to the next
            // call so the lines stack from the top.
            return y + Font.getDefaultFont().getHeight();
        }

        protected void keyPressed(int keyCode)
        {
            // Keys 0 to 9 request the beep, index 1, without a restart.
            if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
                sound.playSound(1, false);
        }
    }
}
