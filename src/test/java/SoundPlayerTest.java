/*
 * Exercises SoundPlayer against the silent players of the media stub: set-up checks, loop counts,
 * priorities, restarts, pause and resume, stop requests and enabling. Requests return before they
 * take effect, so each test sends them and then polls the player with await until it reaches the
 * expected state, and the timings rest on the lengths of the two files. A sound that ends or is
 * stopped by a request goes back to REALIZED, while pause leaves it PREFETCHED with its position.
 * Each test builds its own SoundPlayer, so no players are shared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.media.Player;

import org.junit.Test;

//------------------------------------------------------------------------
// SoundPlayerTest
//    Requests go through SoundPlayer's event thread: the tests wait for
//    the resulting player state. beep.wav lasts 0.3 s, melody.mid 1 s.
//------------------------------------------------------------------------
public class SoundPlayerTest
{
    private static final String BEEP   = "/beep.wav";
    private static final String MELODY = "/melody.mid";

    // Set up as a caller does: init, all players, all sounds enabled
    private SoundPlayer ready(String[] sources, int[] priorities, int[] loops) throws Exception
    {
        SoundPlayer sound = new SoundPlayer();
        sound.init(sources, null, priorities, loops, null);
        while (sound.createNextPlayer() != 0);
        sound.setEnabled(true, null);
        return sound;
    }

    private void await(Player player, int state) throws InterruptedException
    {
        // Polls every 10 ms for at most 500 rounds, about 5 s; on a timeout the assertion reports
        // the state actually reached.
        for (int i = 0; i < 500 && player.getState() != state; i++)
            Thread.sleep(10);
        assertEquals(state, player.getState());
    }

    /**
     * sources is an Object so a plain String can be passed where init expects an array.
     */
    private void assertRefused(Object sources, int[] volumes, int[] priorities)
    {
        try
        {
            new SoundPlayer().init(sources, volumes, priorities, null, null);
            // fail throws AssertionError, which the catch below does not take, so only an
            // IllegalArgumentException lets the check pass.
            fail("accepted");
        }
        catch (IllegalArgumentException e) {}
    }

    //------------------------------------------------------------------------
    // Set-up
    //------------------------------------------------------------------------

    @Test
    public void initChecksItsArrays() throws Exception
    {
        // A single String instead of an array, a priorities array shorter than the sources and a
        // negative volume are each refused.
        assertRefused(BEEP, null, null);
        assertRefused(new String[] { BEEP, MELODY }, null, new int[] { 1 });
        assertRefused(new String[] { BEEP, MELODY }, new int[] { 0, -1 }, null);

        SoundPlayer sound = new SoundPlayer();
        sound.init(new String[] { BEEP, MELODY }, new int[] { 0, 5 }, null, null, null);
        while (sound.createNextPlayer() != 0);
        assertNotNull(sound.players[0]);
        assertNull(sound.players[1]);
    }

    @Test
    public void createNextPlayerMakesOnePlayerACall() throws Exception
    {
        SoundPlayer sound = new SoundPlayer();
        sound.init(new String[] { BEEP, MELODY, "/theme.ogg" }, null, null, null, null);
        // Each call builds exactly one player, in source order, and returns 1.
        assertEquals(1, sound.createNextPlayer());
        assertNotNull(sound.players[0]);
        assertNull(sound.players[1]);
        assertEquals(1, sound.createNextPlayer());
        assertNotNull(sound.players[1]);
        try
        {
            // The .ogg source fails here; the next call returns 0, so the failed source is not
            // tried again and nothing is left.
            sound.createNextPlayer();
            fail("unknown extension accepted");
        }
        catch (Exception e) {}
        assertEquals(0, sound.createNextPlayer());
    }

    @Test
    public void loopCountsFromInit() throws Exception
    {
        SoundPlayer sound = ready(new String[] { BEEP, BEEP }, null, new int[] { 0, 3 });
        Player forever = sound.players[0];
        Player thrice  = sound.players[1];

        // Loop count 0 plays forever: 700 ms later the 0.3 s beep would long have ended otherwise.
        sound.playSound(0, false);
        await(forever, Player.STARTED);
        Thread.sleep(700);
        assertEquals(Player.STARTED, forever.getState());

        // Loop count 3: three plays of 0.3 s take at least 900 ms from the request to the end of
        // the last loop, when the player turns PREFETCHED.
        long start = System.currentTimeMillis();
        sound.playSound(1, false);
        await(thrice, Player.STARTED);
        await(thrice, Player.PREFETCHED);
        assertTrue(System.currentTimeMillis() - start >= 900);
    }

    //------------------------------------------------------------------------
    // Requests
    //------------------------------------------------------------------------

    @Test
    public void priorityDecidesWhichSoundPlays() throws Exception
    {
        // Melody with priority 1, endless; beep with priority 2, once.
        SoundPlayer sound = ready(new String[] { MELODY, BEEP }, new int[] { 1, 2 }, new int[] { 0, 1 });
        Player melody = sound.players[0];
        Player beep   = sound.players[1];

        sound.playSound(0, false);
        await(melody, Player.STARTED);
        sound.playSound(1, false);
        await(beep, Player.STARTED);
        // The higher beep takes the slot and releases the melody to REALIZED instead of pausing
        // it.
        assertEquals(Player.REALIZED, melody.getState());

        // The lower one doesn't cut the beep, which ends and frees the slot
        sound.playSound(0, false);
        // The melody request made while the beep played is dropped, not queued: after the 0.3 s
        // beep the melody is still REALIZED.
        await(beep, Player.REALIZED);
        assertEquals(Player.REALIZED, melody.getState());
        // Only a new request, once the slot is free, starts it.
        sound.playSound(0, false);
        await(melody, Player.STARTED);
    }

    @Test
    public void sameSoundRestartsOnlyWithRestart() throws Exception
    {
        SoundPlayer sound = ready(new String[] { MELODY }, null, new int[] { 0 });
        Player melody = sound.players[0];

        sound.playSound(0, false);
        await(melody, Player.STARTED);
        // After this the melody is at least 300 ms, that is 300000 microseconds, into the file.
        Thread.sleep(300);
        // pause keeps the position
        sound.playSound(0, false);
        // Requests are handled in order, so the pause comes after the repeated play, which left
        // the position as it was.
        sound.pause();
        await(melody, Player.PREFETCHED);
        assertTrue(melody.getMediaTime() >= 300000);

        sound.resume();
        await(melody, Player.STARTED);
        // With restart set the melody begins again from 0, so after the pause its position is
        // under 300 ms.
        sound.playSound(0, true);
        sound.pause();
        await(melody, Player.PREFETCHED);
        assertTrue(melody.getMediaTime() < 300000);
    }

    @Test
    public void pauseStopsAndResumeStartsTheCurrentSound() throws Exception
    {
        SoundPlayer sound = ready(new String[] { MELODY, BEEP }, null, new int[] { 0, 1 });
        Player melody = sound.players[0];

        sound.playSound(0, false);
        await(melody, Player.STARTED);
        sound.pause();
        // The beep requested during the pause never plays: it is still UNREALIZED at the end, and
        // resume starts the melody, not the beep.
        sound.playSound(1, false);
        await(melody, Player.PREFETCHED);
        sound.resume();
        await(melody, Player.STARTED);
        assertEquals(Player.UNREALIZED, sound.players[1].getState());
    }

    @Test
    public void stopRequestsReleaseWhatTheyName() throws Exception
    {
        // Both sounds loop forever, so only the stop requests end them.
        SoundPlayer sound = ready(new String[] { MELODY, BEEP }, null, new int[] { 0, 0 });
        Player melody = sound.players[0];
        Player beep   = sound.players[1];

        sound.playSound(0, false);
        await(melody, Player.STARTED);
        // stopSound names an index, stopCurrent whatever plays and stopAll every sound; each one
        // releases the player to REALIZED.
        sound.stopSound(0);
        await(melody, Player.REALIZED);

        sound.playSound(1, false);
        await(beep, Player.STARTED);
        sound.stopCurrent();
        await(beep, Player.REALIZED);

        sound.playSound(0, false);
        await(melody, Player.STARTED);
        sound.stopAll();
        await(melody, Player.REALIZED);
    }

    @Test
    public void aFailedRequestDoesNotStopTheLaterOnes() throws Exception
    {
        SoundPlayer sound = ready(new String[] { BEEP }, null, null);
        // Index 1 does not exist; that failure does not prevent the next request from being
        // handled.
        sound.playSound(1, false);
        sound.playSound(0, false);
        await(sound.players[0], Player.STARTED);
    }

    @Test
    public void setEnabledStartsAndReleases() throws Exception
    {
        SoundPlayer sound = ready(new String[] { MELODY, BEEP }, null, new int[] { 0, 1 });
        Player melody = sound.players[0];
        Player beep   = sound.players[1];

        // A disabled sound doesn't start
        sound.setEnabled(false, new int[] { 1 });
        // Only sound 1 is disabled, so its request is ignored and its player never leaves
        // UNREALIZED while the melody starts.
        sound.playSound(1, false);
        sound.playSound(0, false);
        await(melody, Player.STARTED);
        assertEquals(Player.UNREALIZED, beep.getState());

        // The looping one stays current and plays again when enabled
        sound.setEnabled(false, null);
        // Disabling releases the playing melody to REALIZED.
        await(melody, Player.REALIZED);
        sound.setEnabled(true, null);
        await(melody, Player.STARTED);

        // The current sound is released when disabled
        sound.playSound(1, false);
        await(beep, Player.STARTED);
        sound.setEnabled(false, new int[] { 1 });
        await(beep, Player.REALIZED);

        // A sound that plays once is not started again when enabled
        sound = ready(new String[] { MELODY }, null, null);
        melody = sound.players[0];
        sound.playSound(0, false);
        await(melody, Player.STARTED);
        sound.setEnabled(false, null);
        await(melody, Player.REALIZED);
        sound.setEnabled(true, null);
        // Gives the request time to take effect; null loops mean the melody plays once, so it has
        // to stay REALIZED.
        Thread.sleep(300);
        assertEquals(Player.REALIZED, melody.getState());
    }

    @Test
    public void updateLoopCountChangesTheLoops() throws Exception
    {
        SoundPlayer sound = ready(new String[] { BEEP }, null, new int[] { 1 });
        Player beep = sound.players[0];

        // Loop count 0 replaces the 1 from init: the 0.3 s beep is still playing after 700 ms.
        sound.updateLoopCount(0, 0);
        sound.playSound(0, false);
        await(beep, Player.STARTED);
        Thread.sleep(700);
        assertEquals(Player.STARTED, beep.getState());

        // Once again: it ends and is released
        sound.updateLoopCount(0, 1);
        // Checked without await: the beep is already released when updateLoopCount returns.
        assertEquals(Player.REALIZED, beep.getState());
        sound.playSound(0, false);
        await(beep, Player.STARTED);
        // With one loop again it ends after 0.3 s and is released.
        await(beep, Player.REALIZED);
    }
}
