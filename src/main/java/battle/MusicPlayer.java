package battle;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final public class MusicPlayer {

	public static Player player;
	public static InputStream stream;

	/**
	 * Closes any earlier player first. Load failures are swallowed, leaving player null and the
	 * music silent.
	 */
	private void load(String resource) {
		if (player != null) {
			player.close();
			player = null;
			stream = null;
		}

		try {
			stream = getClass().getResourceAsStream(resource); // gets MIDI
			player = Manager.createPlayer(stream, "audio/midi");
		} catch (Exception e) {

		}
	}

	private static void play(int loop) {

		try {
			// A loop count of -1 repeats forever.
			if (player.getState() == Player.UNREALIZED) {
				player.realize();
			}

			if (player.getState() == Player.REALIZED) {
				player.prefetch();
			}

			player.setLoopCount(loop);
			player.start();
		} catch (Exception e) {

		}
	}

	public static void stop() {

		try {
			if (player != null) {
				player.stop(); // stop playing MIDI
			}
		} catch (Exception e) {
		}

	}

	/**
	 * The MIDI is loaded only on the first call; later calls stop the existing player and start it
	 * again.
	 */
	final void restart() {

		if (player != null) {
			stop(); // if music is already loaded, stop it before replaying
		}

		else {
			load("/bgs.mid"); // gets background music
		}

		play(-1); // plays sound/music

	}

}
