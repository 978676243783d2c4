/*
 * Switches the PaidSms gateway on before each test and off after it, so that sends succeed here
 * while other classes still see them fail. Two flows are tested: three confirmed sends buy the
 * game at the stage 1 path choice, and one send revives a dead hero. Each message's text is
 * recorded in PaidSms.sent, so the tests can check its count and content.
 */
package battle;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Behind the gate: the tests' own paid SMS stand-in delivers every message. */
public class SmsPaidTest extends GameHarness {

	@Before
	public void payForMessages() {
		// sent is static, so it is cleared before each test to count only that test's messages.
		PaidSms.sent.clear();
		PaidSms.switchOn();
	}

	@After
	public void stopPaying() {
		PaidSms.switchOff();
	}

	@Test
	public void threeConfirmedSendsBuyTheGameAndItGoesOnToTheNextStage() {
		newGame();
		endStageOneToThePathChoice();
		press('1');
		// The purchase takes three prompts in mode 2, each confirmed with -6. The flag is still
		// unset at each prompt, including the third, and it appears only after the last send
		// succeeds.
		for (int part = 1; part <= 3; part++) {
			waitForSmsPrompt(2, 5000);
			assertFalse(SaveData.hasPurviewFlag());
			press(-6);
		}
		waitFor("发送短信成功", () -> smsStep().equals((short) 2), 3000);
		assertTrue(SaveData.hasPurviewFlag());
		assertEquals(3, PaidSms.sent.size());
		// The third message carries the part count (3/3).
		assertTrue(PaidSms.sent.get(2).contains("(3/3)"));
		press(-7);
		// After the purchase succeeds, -7 goes on along the first way from stage 1 into stage 2.
		waitFor("stage 2", () -> BattleCanvas.stageIndex == 2 && BattleCanvas.state == 4, 10000);
	}

	@Test
	public void oneSendRevivesTheHeroAndBattleGoesOn() {
		newGame();
		BattleCanvas.player.hp = -1;
		// Mode 1 is the revive offer, which sends exactly one message with the text checked below.
		waitForSmsPrompt(1, 8000);
		press(-6);
		waitFor("发送短信成功", () -> smsStep().equals((short) 2), 3000);
		assertEquals(Arrays.asList("GK 0000 ZZZZ 玩最终之战复活 MOTO 6"), PaidSms.sent);
		press(-7);
		waitFor("battle", () -> current() == canvas && BattleCanvas.state == 4, 2000);
		// Revival refills hp and energy and starts a spell. The hero can swing (state 3) only
		// after that spell ends in state 0.
		assertEquals(BattleCanvas.player.maxHp, BattleCanvas.player.hp);
		assertEquals(BattleCanvas.player.maxEnergy, BattleCanvas.player.energy);
		waitFor("the revival's spell to end", () -> BattleCanvas.player.state == 0, 2000);
		press('5');
		waitFor("the hero to act again", () -> BattleCanvas.player.state == 3, 1000);
	}
}
