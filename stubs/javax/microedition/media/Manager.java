/*
 *	Stand-in for the phone's media system (JSR-135 Manager): this machine has
 *	no sound device. Only createPlayer(InputStream, String) is here; its
 *	players play in real time without output (SilentPlayer).
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.midi.MidiSystem;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public final class Manager
{
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException
    {
        if (stream == null)
            throw new IllegalArgumentException("stream is null");
        // A phone without the codec
        if (!"audio/wav".equals(type) && !"audio/midi".equals(type))
            throw new MediaException("Unsupported content type: " + type);

        // Read the whole stream
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = stream.read(buffer)) > 0; )
            bytes.write(buffer, 0, n);
        InputStream data = new ByteArrayInputStream(bytes.toByteArray());

        // Length of the sound in microseconds
        long duration;
        try
        {
            if (type.equals("audio/wav"))
            {
                AudioInputStream audio = AudioSystem.getAudioInputStream(data);
                duration = (long)(audio.getFrameLength() * 1000000.0 / audio.getFormat().getFrameRate());
            }
            else
                duration = MidiSystem.getSequence(data).getMicrosecondLength();
        }
        catch (Exception e)
        {
            throw new MediaException("Can not read " + type + ": " + e);
        }
        return new SilentPlayer(type, duration);
    }
}
