/*
 * Runs both SMS prompts with sends that fail: the purchase prompt after stage 1 (mode 2) and the
 * revive offer after death (mode 1). sendFailsThenDecline drives each prompt back to the title
 * with the soft keys. The tests then check that the purchase flag stays unset and that the score
 * is kept.
 */
package battle;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The SMS screens as the game ships: every send fails, and declining ends the game. */
public class SmsGateTest extends GameHarness {

	/** Sends, sees the failure, goes back to the prompt and declines it. */
	static void sendFailsThenDecline(int mode) {
		// -6 sends and the failure shows as step 3. The first -7 returns to the prompt at step 1,
		// and the second -7 declines and goes to the title.
		waitForSmsPrompt(mode, 5000);
		press(-6);
		waitFor("发送短信失败", () -> smsStep().equals((short) 3), 3000);
		press(-7);
		assertEquals((short) 1, smsStep());
		press(-7);
		waitFor("the title", () -> current() == canvas && BattleCanvas.state == 2, 2000);
	}

	@Test
	public void thePurchaseGateAfterStageOneFailsToSendAndDecliningSavesTheScore() {
		newGame();
		endStageOneToThePathChoice();
		// The score is set just before key 1 takes the first way, so declining the purchase saves
		// 4321 as the top score.
		BattleCanvas.player.score = 4321;
		press('1');
		sendFailsThenDecline(2);
		assertFalse(SaveData.hasPurviewFlag());
		assertEquals(4321, canvas.saveData.highScores[0]);
		newGame();
		endStageOneToThePathChoice();
		pause(200);
		// In a second game the path choice stays on the canvas and does not open the SMS screen by
		// itself.
		assertSame("the choice waits for a key", canvas, current());
	}

	@Test
	public void theReviveOfferAfterDeathFailsToSendAndDecliningKeepsTheScore() {
		newGame();
		BattleCanvas.player.score = 2345;
		// An hp below zero brings death (state 13) within a second and then the revive offer.
		BattleCanvas.player.hp = -1;
		waitFor("death", () -> BattleCanvas.state == 13, 1000);
		sendFailsThenDecline(1);
		// Title item 1 shows the high scores. A fresh SaveData loaded from the store must have the
		// same top score as the canvas shows.
		selectTitleItem(1);
		press('5');
		assertTrue(Arrays.toString(canvas.highScores).contains("2345"));
		SaveData next = new SaveData();
		next.load();
		assertEquals("the next start reads it from the RecordStore", canvas.highScores[0], next.highScores[0]);
	}
}
