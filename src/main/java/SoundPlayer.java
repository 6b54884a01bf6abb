/*
 * Plays sound resources through MIDP media Players, one player per sound index, with at most one
 * sound current at a time. Each SoundControl request is stored in an 8-slot ring of reused Event
 * objects and carried out in posting order by one background thread, so player calls do not run on
 * the caller's thread. init must run before createNextPlayer, which builds the players one call at
 * a time. The handlers then share players, enabled, loopCounts, currentIndex and paused. As player
 * listener it clears the current sound when a single-play one ends.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class SoundPlayer implements SoundControl, PlayerListener
{

    /**
     * Reusable request record: type selects the handler in the event thread, arg1 and arg2 carry
     * an index, flag or count, and data carries the id array of an enable request.
     */
    class Event
    {
              	public int    type;
	        public int     arg1;
	        public int     arg2;
                public Object  data;
    }

    /**
     * Writes the request into slot (queueHead + queueCount) mod 8; for example, head 6 and count 3
     * writes slot 1. When all 8 slots are pending, the request is dropped without notice. Only the
     * step from an empty queue notifies, because the thread waits only when it finds the queue
     * empty.
     */
    public synchronized void postEvent(int eventType, int arg1, int arg2, Object data)
    {
        try
        {
            synchronized (eventQueue)
            {
                if (queueCount == eventQueue.length) return;
                Event e = eventQueue[(queueHead + queueCount) % eventQueue.length];
                queueCount++;

                // Assign values
                e.type = eventType;
                e.arg1 = arg1;
                e.arg2 = arg2;
                e.data = data;

                // Wake up up event thread if necessary
                if (queueCount == 1)
                    eventQueue.notify();
            }
        }
        catch (Exception ex) {}
    }

    public void playSound(int soundId, boolean restart)
    {
        // arg2 is 1 when a sound that is already playing should be restarted.
        postEvent(1, soundId, restart ? 1 : 0, null);
    }

    public void stopSound(int soundId)
    {
        postEvent(3, soundId, 0, null);
    }

    public void setEnabled(boolean enabled, int[] soundId)
    {
        // The id array travels in data, and arg1 carries the flag as 1 or 0.
        postEvent(4, enabled ? 1 : 0, 0, soundId);
    }

    public void pause()
    {
        postEvent(5, 0, 0, null);
    }

    public void resume()
    {
        postEvent(6, 0, 0, null);
    }

    public void stopAll()
    {
        // Handled by releaseAll, which also clears the paused state.
        postEvent(7, 0, 0, null);
    }

    public void stopCurrent()
    {
        postEvent(8, 0, 0, null);
    }

    /**
     * Holds the array passed to init, not a copy, so the nulls that init writes for dropped sounds
     * land in the caller's array.
     */
    protected String [] soundSources;
    protected int[]    volumes;
    protected int[]    priorities;
    protected int[]    loopCounts;
    protected Player[] players;
    /**
     * -1 when no sound is current; a disabled endless sound can stay current without playing.
     */
    protected int      currentIndex;
    protected boolean  paused = false;
    protected int      nextIndex = 0;
    protected boolean[] enabled;
    protected Event[]   eventQueue;
    /**
     * Ring state guarded by eventQueue's monitor: queueHead is the oldest pending slot and
     * queueCount is the number pending, 0 to 8.
     */
    int                 queueHead;
    int                 queueCount;
    /**
     * Loops forever, taking one request under the queue lock and running its handler outside the
     * lock, so posting never waits on a player call.
     */
    protected Thread    eventThread = new Thread()
    {
	        public void run()
		{
                   while (true)
                   {
		      try
		      {
		      Event e = null;

                      synchronized (eventQueue)
                      {
                         if (queueCount == 0)
                         {
                             eventQueue.wait();
                         }

                         // Checked again after waking, since wait can return with nothing queued;
                         // the loop then waits again.
                         if (queueCount <= 0)
                            continue;

                         e = eventQueue[queueHead];
                         queueHead = (queueHead + 1) % eventQueue.length;
                         queueCount--;
                      }

                      // Process event.
                      switch (e.type)
                      {
                        // The codes match the posts above: 1 play, 3 release one player, 4 enable,
                        // 5 pause, 6 resume, 7 release all, 8 release current; 2 and 9 go to
                        // ignore and updateLoopCount.
                        case 1:
                            startSound(e.arg1, e.arg2 == 1);
                            break;
                        case 2:
                            ignore(e.arg1);
                            break;
                        case 3:
                            releasePlayer(e.arg1);
                            break;
                        case 4:
                            enableSounds(e.arg1 == 1, (int[])e.data);
                            break;
                        case 5:
                            suspendPlayback();
                            break;
                        case 6:
                            resumePlayback();
                            break;
                        case 7:
                            releaseAll();
                            break;
                        case 8:
                            releaseCurrent();
                            break;
                        case 9:
                            updateLoopCount(e.arg1, e.arg2);
                            break;
                      }
		      }
		      // A failed request must not stop the later ones
		      catch (Exception ex) {}
                   }
                }
	};

        public SoundPlayer()
        {
            // All 8 Event objects are created up front and reused, so posting allocates nothing.
            eventQueue = new Event[8];
            for (int i = 0; i < eventQueue.length; i++)
                eventQueue[i] = new Event();
            queueHead = 0;
            queueCount = 0;
            // The event thread needs the queue, so it is started last
            eventThread.start();
        }

        public int getType()
        {
	    return 1;
	}

	public void init(Object soundSources, int[] volumes, int[] priorities, int[] loopCounts, int[] channelsMap) throws IllegalArgumentException
        {
	    // The fields are assigned before the length check, so a rejected call still replaces them.
	    if (!(soundSources instanceof String[]))
	    	throw new IllegalArgumentException("soundSource is not String array");

            this.soundSources = (String[])soundSources;
            this.volumes      = volumes;
            this.priorities   = priorities;
            this.loopCounts   = loopCounts;

            if ((volumes != null && this.soundSources.length != volumes.length)
            || (priorities != null && this.soundSources.length != priorities.length)
            || (loopCounts != null && this.soundSources.length != loopCounts.length))
                throw new IllegalArgumentException("initSoundSettings: lengths of arrays do not match");

            this.players = new Player[this.soundSources.length];
            // enabled starts all false, so startSound plays nothing until enableSounds turns
            // sounds on.
            this.enabled = new boolean[this.soundSources.length];
            this.currentIndex = -1;

            // Sounds with other volume values are dropped; fixed and dynamic
            // volumes must not be mixed
            boolean volumeDynamics = false;
            // Volume 0 keeps a sound, -1 marks dynamic volume, and any other value nulls its
            // source so no player is built. Example: {0, 7} drops sound 1; {0, -1} throws because
            // one kept and one dynamic sound are mixed.
            if (volumes != null)
            {
                int  i, remaining = 0;
                for (i = volumes.length-1; i >= 0; i--)
                {
                    if (volumes[i] == 0)
                        remaining++;
                    else if (volumes[i] == -1)
                        volumeDynamics = true;
                    else
                        this.soundSources[i] = null;
                }

                 if (remaining > 0 && volumeDynamics)
                     throw new IllegalArgumentException("initSoundSettings: dynamic assignment not possible");
            }
	}

        public int createNextPlayer() throws Exception
        {
            // The index advances before any check, so after an unsupported type throws, the next
            // call moves on to the following sound.
            int index = nextIndex++;
            // All players are created
            if (index >= soundSources.length) return 0;

            String soundSource;
	    // A dropped sound still returns 1 and leaves players[index] null; startSound and
	    // releasePlayer then skip it.
	    if ((soundSource = soundSources[index]) == null)
	       return 1;

	    // The MIME type comes from the text after the last dot, lowercased, so ".MID" maps to
	    // audio/midi; a name without a dot makes substring throw.
	    String extension = soundSource.substring(soundSource.lastIndexOf('.')).toLowerCase();
            String mimeType;
            if (extension.equals(".mid"))
               mimeType = "audio/midi";
            else if (extension.equals(".mmf") || extension.equals(".spf"))
               mimeType = "application/x-smaf-phrase";
            else if (extension.equals(".mp3"))
               mimeType = "audio/mpeg";
            else if (extension.equals(".amr"))
               mimeType = "audio/amr";
            else if (extension.equals(".wav"))
               mimeType = "audio/wav";
            else if (extension.equals(".awb"))
               mimeType = "audio/amr-wb";
            else
               throw new Exception("initNextSound: Unsupported sound type: " + extension);

            players[index] = Manager.createPlayer(this.getClass().getResourceAsStream(soundSource), mimeType);

            // Decide whether the player is looping or not
            if (loopCounts != null)
            {
               // Loop count 0 means endless (-1 for the Player), values above 1 are passed on, and
               // 1 or lower keeps the Player's single play. Only sounds with count 1, or no
               // loopCounts at all, get the listener, so only they clear currentIndex when they
               // end.
               if (loopCounts[index] == 0)
                  players[index].setLoopCount(-1);
               else if (loopCounts[index] > 1)
                  players[index].setLoopCount(loopCounts[index]);
            }

            // We listen only on non-looping events.
            if (loopCounts == null || loopCounts[index] == 1)
               players[index].addPlayerListener(this);

            return 1;
        }

	/**
	 * Called by the Player rather than through the request queue. Status strings are compared by
	 * identity with the PlayerListener constants.
	 */
	public void playerUpdate(Player player, String status, Object myData)
	{
            try
            {
                if (status == PlayerListener.END_OF_MEDIA)
                {
                    player.deallocate();
                    // currentIndex is cleared without checking which player ended.
                    currentIndex = -1;
                }
                else if (status == PlayerListener.DEVICE_UNAVAILABLE)
                {
                    // Only a player past UNREALIZED holds resources to release.
                    if (player.getState() > Player.UNREALIZED)
                    {
                        player.deallocate();
                        currentIndex = -1;
                    }
                }
            }
	    catch (Exception ex) {}
        }

        /**
         * An index outside players throws before the try, and the event thread's catch swallows
         * it. A lower priority than a still-playing current sound drops the request: with
         * priorities {2, 5}, playing 0 while 1 runs does nothing, while equal priorities replace
         * the current sound.
         */
        public void startSound(int index, boolean restart)
	{
            if (paused || players[index] == null)
               return;

            try
            {
              // For the same sound, a running player keeps playing unless restart is set, in which
              // case it is deallocated first; a stopped player is started again if it is enabled.
              if (currentIndex == index)
              {
                 // Is it reset? Only if we started a non-finished sound
                 if (players[index].getState() == Player.STARTED)
                 {
                    if (!restart) return;
                    players[index].deallocate();
                 }
                 if (enabled[index])
                    players[index].start();
                 // Done!
                 return;
              }

              // Stop the current sound
              if (currentIndex != -1)
              {
                 // Special case: The sound is playing and the new one
                 // has lower priority.
                 if (players[currentIndex].getState() == Player.STARTED
                 &&  priorities != null && priorities[index] < priorities[currentIndex])
                    return;

                 // Stop whatever is playing (if possible)
                 players[currentIndex].deallocate();
                 // Cleared before the new start, so a start that fails leaves no sound current.
                 currentIndex = -1;
              }

              // Now start the new sound
              if (enabled[index])
              {
                 // A disabled endless sound still becomes current without playing, so enabling it
                 // later starts it.
                 players[index].start();
                 currentIndex = index;
              }
              else if (loopCounts[index] == 0)
                 currentIndex = index;
            }
            catch (MediaException ex)
            {
                 // The failing player is released, and currentIndex is left as it was.
                 players[index].deallocate();
            }
	    catch (Exception ex) {}
        }

        /**
         * The parameter enabled shadows the field, hence this.enabled for the array. A null id
         * list covers every index; listed ids outside the range or without a player are skipped.
         */
        public void enableSounds(boolean enabled, int[] soundId)
	{
            int i;
           // Mark the list of enabled sounds
           if (soundId == null)
              for (i=players.length-1; i>=0; i--)
                  this.enabled[i] = enabled;
           else
              for (i=soundId.length-1; i>=0; i--)
                  if (soundId[i] >= 0 && soundId[i] < players.length
                  && players[soundId[i]] != null) this.enabled[soundId[i]] = enabled;

           // must records whether the current sound is among the changed ids; a null list always
           // counts as a match.
           boolean must = false;

           // Restart the current sound if it was enabled
           if (enabled && !paused && currentIndex != -1)
           {
                if (soundId != null)
                    for (i=soundId.length-1; i>=0; i--)
                    {
                        if (soundId[i] == currentIndex)
                        {
                           must = true;
                           break;
                        }
                    }
                else
                    must = true;

              // Skipped while paused; resumePlayback starts the sound later.
              if (must)
                 startCurrent();
           }

           // Release the current sound if it was disabled
           must = false;
           // Disabling releases the current sound at once; if deallocate throws, it stays current.
           if (!enabled && currentIndex != -1)
           {
                if (soundId != null)
                    for (i=soundId.length-1; i>=0; i--)
                    {
                        if (soundId[i] == currentIndex)
                        {
                           must = true;
                           break;
                        }
                    }
                else
                    must = true;


              if (must)
              {
                 try
                 {
                    players[currentIndex].deallocate();
                    // A looping sound stays current, so it can be continued
                    // when it is enabled again.
                    if (loopCounts == null || loopCounts[currentIndex] != 0)
                       currentIndex = -1;
                 } catch (Exception ex) {}
              }
           }
	}

        /**
         * Setting paused also makes startSound ignore play requests until resumePlayback. An
         * enabled current sound is only stopped, so its player keeps its resources and can be
         * started again.
         */
        public void suspendPlayback()
	{
            paused = true;

            if (currentIndex == -1)
               return;

            try
            {
	      if (enabled[currentIndex])
                 players[currentIndex].stop();
              else
              {
                 if (loopCounts[currentIndex] == 0)
                 {
                    // We must stop and keep, so player can play again without realloc.
                    players[currentIndex].stop();
                 }
                 else
                 {
                    // Just do real deallocation
                    players[currentIndex].deallocate();
                    currentIndex = -1;
                 }
              }
            }
	    catch (Exception ex) {}
        }

        /**
         * A disabled current sound is not started here; enableSounds starts it once it is enabled.
         */
        public void resumePlayback()
	{
            paused = false;

            if (currentIndex != -1 && enabled[currentIndex])
               startCurrent();
        }

        /**
         * currentIndex is cleared only when deallocate does not throw.
         */
        public void releaseCurrent()
	{
            if (currentIndex == -1)
               return;

	    try
	    {
	        players[currentIndex].deallocate();
                currentIndex = -1;
            }
	    catch (Exception ex) {}
        }

        /**
         * Both callers check that currentIndex is not -1 first.
         */
        private void startCurrent()
        {
            try
            {
                players[currentIndex].start();
            }
            catch (Exception ex) {}
        }

        public void releaseAll()
	{
            // Clearing paused at the end lets play requests work again; the players stay in the
            // array and can be started later.
            currentIndex = -1;

	    for (int i = players.length-1; i >= 0; i--)
	        if (players[i] != null)
	        {
	           try
		   {
		      players[i].deallocate();
		   }
		   catch (Exception ex) {}
                }

            paused = false;
        }

        //-----------------------------------------------------------------
        // Sounds
        //-----------------------------------------------------------------

        public void ignore(int index)
        {
        }    

        /**
         * Bounds-checked, unlike startSound; currentIndex is cleared only when it points at this
         * sound.
         */
        public void releasePlayer(int index)
	{
            if (index < 0 || index >= players.length || players[index] == null)
	       return;

	    try
	    {
	        players[index].deallocate();
                if (currentIndex == index)
                    currentIndex = -1;
            }
	    catch (Exception ex) {}
        }

        /**
         * The player is deallocated first because a Player in the STARTED state rejects
         * setLoopCount. loopCounts is built lazily with every entry 1, unless the new count is 1
         * anyway. Example: cnt 0 gives setLoopCount(-1) and removes the listener; cnt 1 adds it
         * back, so the end of play clears currentIndex.
         */
        public void updateLoopCount(int index, int cnt)
	{
            if (index < 0 || index >= players.length || players[index] == null)
	       return;

	    try
	    {
	        players[index].deallocate();
                if (currentIndex == index)
                    currentIndex = -1;

		// Extra init of the loop counts - they are still null.
            	if (loopCounts == null)
                {
            	    if (cnt == 1) return;

                    loopCounts = new int[players.length];
                    int i;
                    for (i=loopCounts.length-1; i >= 0; i--)
                        loopCounts[i] = 1;
                }

                // An unchanged count returns here, after the player has already been released.
                if (loopCounts[index] == cnt)
                	return;

		loopCounts[index] = cnt;
	        players[index].setLoopCount(cnt == 0 ? -1 : cnt);
            	if (cnt == 1)
                    players[index].addPlayerListener(this);
                else
                    players[index].removePlayerListener(this);

            }
	    catch (Exception ex) {}
	}
}
