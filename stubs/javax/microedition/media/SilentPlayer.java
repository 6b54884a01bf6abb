/*
 *	Stand-in for the phone's media system: a JSR-135 Player that plays in
 *	real time without output, for its length times the loop count. It prints
 *	a line when it starts, stops and ends: the speaker of this device.
 */
package javax.microedition.media;

import java.util.Vector;

class SilentPlayer implements Player, Runnable
{
    private final String contentType;
    private final long   duration;        // microseconds
    private final Vector listeners = new Vector();
    private int          state     = UNREALIZED;
    private int          loopCount = 1;
    private int          loopsDone = 0;
    private long         mediaTime = 0;   // position in the current loop, microseconds
    private long         startedAt;       // time in ms at which the current loop began
    private Thread       playing;

    SilentPlayer(String contentType, long duration)
    {
        this.contentType = contentType;
        this.duration    = duration;
    }

    //-----------------------------------------------------------------
    // States
    //-----------------------------------------------------------------

    public synchronized void realize()
    {
        if (state == UNREALIZED)
            state = REALIZED;
    }

    public synchronized void prefetch()
    {
        realize();
        if (state == REALIZED)
            state = PREFETCHED;
    }

    /**
     * A closed player is started again here and listeners get no STARTED event; JSR-135 throws
     * IllegalStateException for a closed Player and sends STARTED on start.
     */
    public synchronized void start()
    {
        prefetch();
        if (state == STARTED)
            return;
        state     = STARTED;
        startedAt = System.currentTimeMillis() - mediaTime / 1000;
        playing   = new Thread(this);
        playing.start();
        System.out.println("Speaker: " + contentType + " started");
    }

    // The position is kept
    public synchronized void stop()
    {
        if (state != STARTED)
            return;
        mediaTime = Math.min((System.currentTimeMillis() - startedAt) * 1000, duration);
        state     = PREFETCHED;
        playing   = null;
        notifyAll();
        System.out.println("Speaker: " + contentType + " stopped");
    }

    // Back to REALIZED, from the start
    public synchronized void deallocate()
    {
        stop();
        if (state == PREFETCHED)
            state = REALIZED;
        mediaTime = 0;
        loopsDone = 0;
    }

    public synchronized void close()
    {
        deallocate();
        state = CLOSED;
    }

    public synchronized int getState()
    {
        return state;
    }

    //-----------------------------------------------------------------
    // Playing
    //-----------------------------------------------------------------

    public void run()
    {
        Thread me = Thread.currentThread();
        Vector ended;
        synchronized (this)
        {
            while (true)
            {
                if (playing != me)
                    return;
                long left = startedAt + duration / 1000 - System.currentTimeMillis();
                if (left > 0)
                {
                    try { wait(left); } catch (InterruptedException e) { return; }
                }
                else if (loopCount == -1 || ++loopsDone < loopCount)
                    startedAt += duration / 1000;
                else
                    break;
            }
            state     = PREFETCHED;
            playing   = null;
            mediaTime = 0;
            loopsDone = 0;
            ended     = (Vector)listeners.clone();
            System.out.println("Speaker: " + contentType + " ended");
        }
        for (int i = 0; i < ended.size(); i++)
            ((PlayerListener)ended.elementAt(i)).playerUpdate(this, PlayerListener.END_OF_MEDIA, null);
    }

    /**
     * Only 0 is refused here; JSR-135 also throws IllegalStateException when the Player is STARTED
     * or CLOSED.
     */
    public synchronized void setLoopCount(int count)
    {
        if (count == 0)
            throw new IllegalArgumentException("loop count 0");
        loopCount = count;
    }

    public void addPlayerListener(PlayerListener listener)
    {
        if (!listeners.contains(listener))
            listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener)
    {
        listeners.removeElement(listener);
    }

    //-----------------------------------------------------------------
    // Not used by SoundPlayer
    //-----------------------------------------------------------------

    public long setMediaTime(long now)
    {
        // The requested time is ignored and the old position returned; JSR-135 moves the position
        // to it.
        return mediaTime;
    }

    public long getMediaTime()
    {
        return mediaTime;
    }

    public long getDuration()
    {
        return duration;
    }

    public String getContentType()
    {
        return contentType;
    }

    public Control[] getControls()
    {
        return new Control[0];
    }

    public Control getControl(String type)
    {
        return null;
    }
}
