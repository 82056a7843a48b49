/*
 * Plays one audio resource at a time through the MMAPI Player API, and each play request runs on a
 * fresh thread. playLooped maps the requested MIME type onto one the device reports, records the
 * source, type and loop count, and closes the current player if the source has changed. It then
 * starts a thread whose run either restarts the kept player or builds, realizes and starts a new
 * one. m_loadedSource and m_loadedMimeType track what m_player holds, so a repeat of the same
 * source reuses the player instead of reloading it.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class SoundManager implements Runnable, PlayerListener
{
	/**
	 * Holds the last player event name from playerUpdate, which is only called once this object is
	 * registered as the listener.
	 */
	private String m_currentState = "uninitialized";
	public String label = "";

	private String m_loadedSource  = "", m_loadedMimeType = "";
	private String m_source        = "", m_mimeType       = "audio/x-wav";
	
	private boolean m_pendingReload = false;
	
	private boolean m_garbageCollect = true;
	
	private Player  m_player = null;
	private Thread  m_playThread = null;
	
	private int     m_volume = 100;
	private boolean m_useVolume = false;
	
	private int     m_loopCount = 1;
	
	private boolean m_useListener = false;
	// When listening, refuse to restart while a sound is still playing.
	private boolean m_waitForStart = false;
	
	private boolean m_useLog = false;
	private String  m_log = "";
	private long m_startTime = 0;

	public boolean play(String source, String mimeType)
	{
		return playLooped(source, mimeType, 1);
	}

	public boolean playLooped(String source, String mimeType, int loop)
	{
		// While listening with m_waitForStart set, a started or deviceUnavailable state blocks the
		// replay and returns false without touching the player.
		if (m_useListener && m_waitForStart && (m_currentState.equals("started") || m_currentState.equals("deviceUnavailable")))
		{
			return false;
		}

		// A null result means no device type matches, so the request is dropped and false is
		// returned.
		String supportedType = findSupportedType(mimeType);

		if (supportedType != null)
		{
			m_source = source;
			m_mimeType = supportedType;
			m_loopCount = loop;

			// With force false, killPlayer closes the player only when the new source differs from
			// the loaded one, so a repeat of the same source keeps it for run to restart.
			killPlayer(false);

			m_playThread = new Thread(this);
			m_playThread.start();

			return true;
		}
		else
		{
			System.out.println("Unsupported mime-type: " + mimeType);
			return false;
		}
	}

	public void run()
	{
		try
		{
			if (m_pendingReload)
			{
				if (!m_source.equals(m_loadedSource))
				{
					createPlayer();

					m_player.realize();
					if (m_useVolume)
					{
						if (m_volume != 100)
						{
							System.out.println("Setting Volume to " + m_volume);
							try{
								VolumeControl volume = (VolumeControl)m_player.getControl("javax.microedition.media.control.VolumeControl");
								volume.setLevel(m_volume);
							}catch(Exception e){System.out.println("Unable to set volume: " + e.toString());}
						}
					}
					m_player.prefetch();
				}
				m_pendingReload = false;
			}
			else
			{
				// The source matches the loaded player, so it is reused and no resource read or
				// realize is needed.
				if (m_source.equals(m_loadedSource))
				{
					if (m_useVolume)
					{
						if (m_volume != 100)
						{
							System.out.println("Setting Volume to " + m_volume);
							try{
								VolumeControl volume = (VolumeControl)m_player.getControl("javax.microedition.media.control.VolumeControl");
								volume.setLevel(m_volume);
							}catch(Exception e){System.out.println("Unable to set volume: " + e.toString());}
						}
					}
					if (m_loadedMimeType.equals("audio/midi") || m_loadedMimeType.equals("audio/mid"))
					{
						// Rewind MIDI before replaying it.
						try 
						{
							// Any failure here is swallowed so that start still runs.
							m_player.setMediaTime(-1);
						}
						catch (Exception e2) 
						{
						}
					}
					m_player.start();
				}
				else
				{
					// For a new source, a player is built from the resource, realized, given the
					// volume if one is set, and started; start prefetches on its own when needed.
					createPlayer();
					m_player.realize();
					if (m_useVolume && m_volume != 100)
					{
						System.out.println("Setting Volume to " + m_volume);
						try{
							VolumeControl volume = (VolumeControl)m_player.getControl("javax.microedition.media.control.VolumeControl");
							volume.setLevel(m_volume);
						}catch(Exception e){System.out.println("Unable to set volume: " + e.toString());}
					}
					m_player.start();
				}
			}
		}
		catch (Exception e3)
		{
			System.out.println("SoundManager.run(): " + e3.toString());
			
			// Releases the player after any failure so the next play builds a fresh one. Errors
			// from stop are ignored because the player may never have started.
			if ((m_player != null))
			{
				try 
				{
					m_player.stop();
				} 
				catch (MediaException e5) 
				{
				}
				m_player.deallocate();
				m_player.close();
				m_player = null;

				if (m_garbageCollect)
					System.gc();
			}
		}
	}
	
	private void createPlayer()
	{
		try
		{
			if (m_useLog)
			{
				m_log = m_log + "-- createPlayer --\n";
				m_log = m_log + m_source + "\n";
				m_log = m_log + m_mimeType + "\n";
				m_log = m_log + "--------------------\n";
			}
			// The source is a resource path opened through this class's class loader.
			m_player = Manager.createPlayer(getClass().getResourceAsStream(m_source), m_mimeType);
			
			if (m_useListener)
				m_player.addPlayerListener(this);
			// The loop count is set only for values other than 0 and 1, because setLoopCount
			// rejects 0 and 1 is already the default single play; -1 loops without end.
			if (m_loopCount != 0 && m_loopCount != 1)
				m_player.setLoopCount(m_loopCount);
			
			// These are recorded only after the player is created, so a failed creation never
			// marks the source as loaded.
			m_loadedSource = m_source;
			m_loadedMimeType = m_mimeType;
		}
		catch (Exception e)
		{
			System.out.println("SoundManager.createPlayer(): " + e.toString());
			if (m_player != null)
			{
				try 
				{
					m_player.stop();
				} 
				catch (MediaException e6) 
				{
				}
				m_player.deallocate();
				m_player.close();
				m_player = null;

				if (m_garbageCollect)
					System.gc();
			}
		}
	}

	private boolean killPlayer(boolean force)
	{
		try
		{
			// Same guard as in playLooped; false here means nothing was closed.
			if (m_useListener && m_waitForStart && (m_currentState.equals("started") || m_currentState.equals("deviceUnavailable"))) 
			{
				return false;
			}

			if (m_player != null)
				if (!(m_source.equals(m_loadedSource)) || force)
				{
					try 
					{
						m_player.stop();
					} 
					catch (MediaException e3) 
					{
					}
					m_player.deallocate();
					m_player.close();
					m_player = null;
					// Clearing these makes the next run treat any source as new.
					m_loadedSource = "";
					m_loadedMimeType = "";
					
					if (m_garbageCollect)
						System.gc();
					return true;
				}

			return false;
		}
		catch (Exception e)
		{
			System.out.println("SoundManager.killPlayer(): " + e.toString());
			return false;
		}
	}
	
	public String findSupportedType(String mimeType)
	{
		// mimeType must be non-null. It is lowercased and trimmed before any comparison.
		mimeType = mimeType.toLowerCase().trim();
		// Passing null asks for the content types of every protocol.
		String[] types = Manager.getSupportedContentTypes(null);
		
		// Search for exact match.
		for (int i = 0; i < types.length; i++)
			if (mimeType.equals(types[i])) return types[i];
		
		// Search for alternatives.
		for (int i = 0; i < types.length; i++)
		{
			// The outer loop walks the device types in order, so the first device entry that is an
			// alias of the request wins. Example: a request for audio/x-wav on a device listing
			// audio/wav returns audio/wav.
			if (mimeType.equals("audio/mpeg") || mimeType.equals("audio/mp3"))
			{
				// MP3
				if (types[i].equals("audio/mpeg"))   return types[i];
				if (types[i].equals("audio/mp3"))    return types[i];
				if (types[i].equals("audio/mpeg3"))  return types[i];
				if (types[i].equals("audio/x-mpeg")) return types[i];
			}
			else if (mimeType.equals("audio/x-wav"))
			{
				// WAV
				if (types[i].equals("audio/wav"))    return types[i];
			}
			else if (mimeType.equals("audio/midi"))
			{
				// MIDI
				if (types[i].equals("audio/mid"))     return types[i];
				if (types[i].equals("audio/x-midi"))  return types[i];
			}
			else if (mimeType.equals("audio/x-smaf"))
			{
				// SMAF
				if (types[i].equals("audio/mmf"))     return types[i];
				if (types[i].equals("audio/x-mmf"))     return types[i];
				if (types[i].equals("application/x-smaf"))     return types[i];
				if (types[i].equals("application/x-smaf-audio"))     return types[i];
				if (types[i].equals("application/vnd.smaf"))     return types[i];
			}
			else if (mimeType.equals("application/x-smaf-audio") || mimeType.equals("application/x-smaf-phrase") )
			{
				// SMAF
				if (types[i].equals("audio/mmf"))     return types[i];
				if (types[i].equals("audio/x-mmf"))     return types[i];
				if (types[i].equals("audio/x-smaf"))     return types[i];
			}
			else if (mimeType.equals("audio/m4a") || mimeType.equals("audio/aac"))
			{
				// AAC
				if (types[i].equals("audio/aac"))     return types[i];
				if (types[i].equals("audio/m4a"))     return types[i];
				if (types[i].equals("audio/mp4"))     return types[i];
			}
		}
		
		return null;
	}

	public void playerUpdate(Player player, String event, Object eventData)
	{
		// Stores the raw event string, such as started or endOfMedia, which the guards in
		// playLooped and killPlayer compare against.
		m_currentState = event;
		if (m_useLog) 
			this.m_log = m_log + event + " @ " + (System.currentTimeMillis() - this.m_startTime) + "ms\n";
		System.out.println("SoundManager.currentState = " + event);
	}
}
