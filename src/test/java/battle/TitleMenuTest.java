/*
 * Tests the title menu in one shared game. NAME_ASCENDING runs job1 to job5 in order, so each job
 * starts from the state the last one left, and job5's exit, which destroys the MIDlet, comes last.
 * Keys move the six-item carousel and 5 or OK confirm; each sub-screen is left with its back
 * command and must return to the title state 2.
 */
package battle;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The title menu's jobs, in the order a player meets them; exit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest extends GameHarness {

	@Test
	public void job1StartShowsLogoThenTitleWhoseCarouselMovesAndConfirms() {
		// firstState is the state the harness read right after start, before the title appeared.
		assertEquals("the logo comes first", 19, firstState);
		assertSame(canvas, current());
		// The carousel has items 0 to 5. Two presses of 8 reach 2, three presses of 2 go 2, 1, 0
		// and wrap to 5, and 8 wraps from 5 back to 0.
		press('8');
		press('8');
		assertEquals(2, canvas.menuIndex);
		press('2');
		press('2');
		press('2');
		assertEquals("2 wraps round to the last item", 5, canvas.menuIndex);
		press('8');
		assertEquals(0, canvas.menuIndex);
		selectTitleItem(1);
		command(BattleCanvas.okCommand);
		assertEquals("OK confirms the middle item", 10, BattleCanvas.state);
		command(BattleCanvas.backCommand);
		assertEquals(2, BattleCanvas.state);
	}

	@Test
	public void job2HighScoresListsTheFiveSavedScoresAndGoesBack() {
		// The scores are saved before item 1 opens, and the table read on entering state 10 must
		// match the saved one.
		canvas.saveData.addScore(300, true);
		canvas.saveData.addScore(1200, true);
		canvas.saveData.save();
		selectTitleItem(1);
		press('5');
		assertEquals(10, BattleCanvas.state);
		assertArrayEquals(new int[] { 1200, 300, 0, 0, 0 }, canvas.highScores);
		command(BattleCanvas.backCommand);
		assertEquals(2, BattleCanvas.state);
	}

	@Test
	public void job3SettingsToggleTheSoundAndItsMusic() {
		selectTitleItem(2);
		press('5');
		assertEquals(6, BattleCanvas.state);
		assertTrue(canvas.soundOn);
		// In settings, 5 turns the sound off and 6 turns it on, which starts the music.
		// soundCommand then turns it off again and stops the player.
		press('5');
		assertFalse(canvas.soundOn);
		press('6');
		assertTrue(canvas.soundOn);
		waitFor("the music from /bgs.mid", () -> MusicPlayer.player != null && MusicPlayer.player.getState() == Player.STARTED, 5000);
		command(BattleCanvas.soundCommand);
		assertFalse(canvas.soundOn);
		assertTrue(MusicPlayer.player.getState() != Player.STARTED);
		command(BattleCanvas.backCommand);
		assertEquals(2, BattleCanvas.state);
	}

	@Test
	public void job4HelpAndAboutShowTheirFormsAndTheFormsBackReturns() {
		// Each row gives the title item to select, the form's expected title, and text that its
		// first StringItem must contain.
		String[][] pages = { { "3", "帮助", "[操作说明]" }, { "4", "关于", "最终之战" } };
		for (String[] page : pages) {
			selectTitleItem(Integer.parseInt(page[0]));
			press('5');
			waitFor(page[1], () -> current() instanceof Form, 2000);
			// The extra wait lets the form finish being shown before it is read.
			pause(500);
			Form form = (Form) current();
			assertEquals(page[1], form.getTitle());
			assertTrue(((StringItem) form.get(0)).getText().contains(page[2]));
			command(canvas.backCommandForm);
			assertSame(canvas, current());
			assertEquals(2, BattleCanvas.state);
		}
	}

	@Test
	public void job5ExitDestroysTheMidlet() {
		// Item 5 exits, and the wait ends once the emulator no longer reports this MIDlet as
		// current.
		selectTitleItem(5);
		press('5');
		waitFor("the MIDlet to go", () -> MIDletBridge.getCurrentMIDlet() != midlet, 3000);
	}
}
