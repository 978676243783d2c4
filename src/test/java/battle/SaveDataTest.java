/*
 * Adds scores to SaveData objects and checks the five-entry table, in memory and after a save and
 * a fresh load from the harness's in-memory RecordStore.
 */
package battle;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

/** How SaveData orders the scores and keeps them, with the sound setting, in its RecordStore. */
public class SaveDataTest extends GameHarness {

	@Test
	public void scoresStayInDescendingOrderAndTheLowestFallsOff() {
		// Of six scores only five are kept, so 10, the lowest, never enters. A second 300 goes
		// after the first 300, which pushes 50 off the end.
		SaveData data = new SaveData();
		for (int score : new int[] { 100, 500, 300, 50, 400, 10 }) {
			data.addScore(score, true);
		}
		assertArrayEquals(new int[] { 500, 400, 300, 100, 50 }, data.highScores);
		data.addScore(300, true);
		assertArrayEquals(new int[] { 500, 400, 300, 300, 100 }, data.highScores);
	}

	@Test
	public void scoresAndTheSoundSettingSurviveTheRecordStore() {
		// load runs first so that the save writes over whatever the store held. The false passed
		// with each score comes back in the fresh copy as sfxOn false.
		SaveData data = new SaveData();
		data.load();
		data.addScore(300, false);
		data.addScore(123456, false);
		data.save();
		SaveData next = new SaveData();
		next.load();
		assertArrayEquals(new int[] { 123456, 300, 0, 0, 0 }, next.highScores);
		assertFalse(next.sfxOn);
	}
}
