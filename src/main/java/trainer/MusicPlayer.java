package trainer;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Every field is static, so each construction replaces the track lists and counters for all users.
 * Tracks share one index space: MIDI tracks first, then AMR tracks.
 */
final class MusicPlayer {

	// <editor-fold defaultstate="collapsed" desc="Fields">
	/* ++++++++++++++++++++ Attributes ++++++++++++++++++++ */
	/**
	 * Music track list (MIDI list)
	 */
	private static String[] midiNames;
	/**
	 * Voice track list (AMR list)
	 */
	private static String[] amrNames;
	/**
	 * Numero de músicas declaradas em fluxo amr na lista amrList
	 */
	private static int amrTrackCount;
	/**
	 * Índice do último amr tocado na lista amr
	 */
	private static byte currentAmrIndex = 0;
	/** 
	 * Numero de músicas declaradas em fluxo MIDI NA LISTA midiList
	 */
	public static byte midiTrackCount;
	/**
	 * Índice do último midi tocado na lista midi
	 */
	private static byte currentMidiIndex = 0;
	/**
	 * Loop when set
	 */
	private static boolean[] loopFlags;
	/**
	 * Soma das músicas em fluxo amr e midi na instância
	 */
	private static int totalTrackCount;
	/**
	 * Current music player instance
	 */
	public static Player player;
	/**
	 * Flag if music is on
	 */
	public static boolean musicOn = true;
	/**
	 * Diretório root dos sons (midi+amr)
	 */
	private static String resourcePrefix;
	private static boolean midiActive = false;
	

	/* ++++++++++++++++++++ Operation ++++++++++++++++++++ */
	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Constructor">
	/**
	 * Musicplayer constructor
	 *
	 * @param midiList midi musics list
	 * @param amrList voice musics list
	 * @param loopList loopList list
	 * @param srcPath root music src
	 */
	public MusicPlayer(String[] midiList, String[] amrList, boolean[] loopList, String srcPath) {

		midiNames = midiList;
		amrNames = amrList;
		loopFlags = loopList;
		resourcePrefix = srcPath;

		// Counts are narrowed to byte, so each list should hold at most 127 names or the count
		// wraps.
		midiTrackCount = (byte) midiNames.length;
		amrTrackCount = (byte) amrNames.length;
		totalTrackCount = midiTrackCount + amrTrackCount;

		currentMidiIndex = 0;
		currentAmrIndex = 0;

	}

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Play Once">
	/**
	 * Start playing the track at index. Overload
	 *
	 * @param index track index
	 */
	public final void playOnce(byte index) {
		playTrack(index, 1);
	}

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Play Track">
	/**
	 * Start playing the track at index
	 *
	 * @param index index of track
	 * @param loop loop track when set
	 */
	public final void playTrack(byte index, int loop) {
		// 100 is a stop request and is checked before the range test, so a combined index of 100
		// never plays a track.
		if (index == 100) {
			stopPlayer();
			return;
		}
		// Out-of-range indices are ignored silently, and nothing plays unless the first unlock
		// flag is set.
		if (index <= -1 || index >= totalTrackCount || !PMIDlet.unlocked[(byte)0]) {
			return;
		}
		try {
			// With 3 MIDI and 2 AMR names, index 3 plays amrNames[0] and index 4 plays
			// amrNames[1].
			if (index < midiTrackCount) {
				playMidi(index, loop);
			} else {
				playAmr((byte) (index - midiTrackCount));
			}
		} catch (Exception ex) {
		}
	}

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Play Amr">
	/**
	 * Inicia o amr escolhido e dentro dela o endereço amr fornecido pelo método
	 * playTrack.
	 *
	 * @param index índice na amrList
	 */
	private void playAmr(byte index) {
		if (PMIDlet.unlocked[0]) {
			try {
				if (player != null) {
					player.stop();
					if(!midiActive || midiActive) {
						player.deallocate();
						player.close();
					}
				}
				player = null;
				System.gc();
				player = Manager.createPlayer(getClass().getResourceAsStream(resourcePrefix + amrNames[index] + ".amr"), "audio/amr");
				player.realize();
			} catch (MediaException ex) {
			} catch (Exception ex) {
			}
		}
		try {
			// loopFlags is read with the AMR index, not the combined one. A flagged track restarts
			// even while playing; others start only when not already started.
			if (loopFlags[index] || player.getState() != Player.STARTED) {
				player.start();
				currentAmrIndex = index;
				midiActive = false;
			}
		} catch (Exception ex) {
		}
	}

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Play Midi">
	/**
	 * Inicia o midi escolhido e dentro dela o endereço midi fornecido pelo método
	 * playTrack (Obrigatório pertencer a midiList)
	 *
	 * @param index
	 * @param loop
	 */
	private void playMidi(byte index, int loop) {
		int loopType = 1;
		// A loop argument of 0 means loop count -1, which repeats without end. Any other value
		// plays once.
		if (loop == 0) {
			loopType = -1;
		}
		System.out.println("tira músic1");
		try {
			// If there is no player yet, the exception here is caught and a new player is still
			// created below.
			if(!midiActive) {
				player.deallocate();
				player.close();
			}else if(midiActive) {
				player.deallocate();
				player.close();
			}
		} catch (Exception ex) {
			System.out.println("error de midi " + ex);
		}
		try {
			player = null;
			System.gc();
			player = Manager.createPlayer(getClass().getResourceAsStream(resourcePrefix + midiNames[index] + ".mid"), "audio/midi");
			player.realize();
		} catch (MediaException ex) {
			System.out.println("media error: " + ex);
		} catch (Exception ex) {
			System.out.println("exception error : " + ex);
		}
		try {
			// Loop count is set before start because a started player rejects setLoopCount.
			player.prefetch();
			player.setLoopCount(loopType);
			player.start();
			System.out.println("tira music");
			// musicOn and the indices change only after start succeeded.
			musicOn = true;
			currentMidiIndex = index;
			midiActive = true;
		} 
		catch (MediaException ex) {
			System.out.println("error de media" + ex);
		}
		catch (Exception ex) {
			System.out.println("error de midi " + ex);
		}
	}

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Stop Music">
	/**
	 * Stop music (checks for null first). Player can be null if music doesn't
	 * play at time of calling.
	 */
	public static final void stopMusic() {
		// With no player, musicOn keeps its value.
		if (player != null) {
			stopPlayer();
		}
	}

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Stop Player">
	/**
	 * Stop player
	 */
	private static void stopPlayer() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (MediaException ex) {
		}
		try {
			if (player != null) {
				player.stop();
			}
		} catch (MediaException ex) {
		}
		// musicOn is cleared even when stop fails. The player is not released here; the next play
		// call closes it.
		musicOn = false;
	}
	// </editor-fold>
}
