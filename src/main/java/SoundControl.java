/*
 *	Playback core interface.
 */

public interface SoundControl
{
         //-----------------------------------------------------------------
        // Init channels
        //-----------------------------------------------------------------

        public int getType();

    /**
     * Takes arrays that run parallel to the sound sources; SoundPlayer throws
     * IllegalArgumentException when a non-null array's length differs from the source count.
     */
    public void init(Object soundSources,
                     int[] volumes,
                     int[] priorities,
                     int[] loopCounts,
                     int[] channelsMap) throws IllegalArgumentException;

    /**
     * In SoundPlayer each call handles the next sound index and returns 0 once every index has
     * been used.
     */
    public int createNextPlayer() throws Exception;


    //-----------------------------------------------------------------
    // Sound management
    //-----------------------------------------------------------------

    void playSound(int soundId, boolean restart);

    void stopSound(int soundId);

    /**
     * A null id array applies the flag to every sound.
     */
    void setEnabled(boolean enabled, int[] soundId) throws IllegalArgumentException;

    void pause();

    void resume();

    void stopAll();

    void stopCurrent();
}
