/*
 * Plays stage 1 of a fresh game through the emulator, one behaviour per test, and reads the
 * outcome from BattleCanvas's static state codes: 4 for battle, 5 for the pause menu, 13 for
 * death, 21 for the phoenix sweep and 1004 for the controls hint. All tests share the class's one
 * running game, so each test first returns to the title through the harness. Several tests then
 * clear the spawned enemies with defeatSpawned so that no blow breaks into what they check.
 * Energy, hp and timers are written straight into the hero and canvas to reach a case without
 * playing up to it.
 */
package battle;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Stage 1 from a new game: loading, fighting, segments, the hint, the pause menu and death. */
public class BattleTest extends GameHarness {

	/**
	 * BattleCanvas.player is read on each call because every new game puts a new hero there, and a
	 * kept reference would point at the old one.
	 */
	static SwordSprite hero() {
		return BattleCanvas.player;
	}

	@Test
	public void newGameLoadsThenTellsTheIntroThenFightsOnStageOne() {
		toTitle();
		selectTitleItem(0);
		display().keyPressed('5');
		// State 15 is accepted here too, since the loading bar (20) may already be over by the
		// first poll.
		waitFor("the loading bar, or the intro text it ends in", () -> BattleCanvas.state == 20 || BattleCanvas.state == 15, 1000);
		waitFor("the intro text", () -> BattleCanvas.state == 15, 2000);
		waitFor("battle", () -> BattleCanvas.state == 4, 8000);
		assertEquals(1, BattleCanvas.stageIndex);
		assertEquals(20, hero().posX);
		assertSame("the HUD sheet", BattleCanvas.stateSpriteFrames, BattleCanvas.sprites.regions);
		SlotPool first = BattleCanvas.stage.segments[0];
		// A segment in state 2 has spawned its enemies, and slot state 7 marks a slot with no
		// enemy in it. Spawn i of the segment fills enemy slot i.
		waitFor("the first segment's enemies", () -> first.state == 2 && BattleCanvas.enemies[0].state != 7, 1000);
		for (int i = 0; i < first.spawnCount; i++) {
			assertEquals(first.spawns[i].kind, BattleCanvas.enemies[i].kind);
		}
		assertEquals("kind 4 waits where it spawned", first.spawns[0].x, BattleCanvas.enemies[0].posX);
	}

	@Test
	public void keysWalkTheHeroSwingTheSwordAndSlashTheCombo() {
		newGame();
		defeatSpawned();
		// At the hero's starting x of 20, walking right for 1.5 s must carry it past 100.
		hold('6', 1500);
		assertTrue("6 walks right", hero().posX > 100);
		assertTrue("the camera follows", BattleCanvas.cameraX > 0);
		int x = hero().posX;
		hold('4', 300);
		assertTrue("4 walks left", hero().posX < x);
		int y = hero().posY;
		hold('2', 300);
		assertTrue("2 walks up", hero().posY < y);
		press('5');
		waitFor("the swing", () -> hero().state == 3, 500);
		waitFor("the swing's end", () -> hero().state == 0, 1000);
		int energy = hero().energy;
		// 8 is held down while 6 is pressed, and both are released only after the slash starts.
		// The combo takes 6 energy from the value read after the plain swing.
		display().keyPressed('8');
		display().keyPressed('6');
		waitFor("the combo slash", () -> hero().state == 6, 500);
		display().keyReleased('6');
		display().keyReleased('8');
		assertEquals(energy - 6, hero().energy);
	}

	@Test
	public void spellsNeedMoreThanTwentyEnergyAndHashCyclesThem() {
		newGame();
		defeatSpawned();
		// Starting from 0, each # press steps the kind down by one and wraps from 0 to 2, giving
		// the order 2, 1, 0 that the loop checks against the toast.
		SwordSprite.attackKind = 0;
		String[] names = SwordSprite.attackNames;
		for (int kind : new int[] { 2, 1, 0 }) {
			press('#');
			assertEquals(kind, SwordSprite.attackKind);
			assertEquals(names[kind], field(canvas, "toastText"));
		}
		hero().tick = 7;
		hero().energy = 20;
		press('*');
		// With 20 energy the spell is refused, and with 21 it starts and leaves 1, so the spell
		// costs 20 and needs strictly more than that.
		assertEquals("exactly 20 is refused", 0, hero().state);
		assertEquals("魔法不足", field(canvas, "toastText"));
		hero().tick = 7;
		hero().energy = 21;
		press('*');
		assertEquals(7, hero().state);
		assertEquals(1, hero().energy);
	}

	@Test
	public void thePhoenixNeedsItsFlagAndSixtyFiveEnergyThenSweepsTheScreen() {
		newGame();
		SwordSprite.attackKind = 1;
		hero().energy = 70;
		press('*');
		// At 70 energy the refusal comes from summonLearned alone. Once the flag is set, 64 energy
		// gets the low-energy toast, so the phoenix needs 65 or more.
		assertEquals("不会用这个魔法", field(canvas, "toastText"));
		hero().summonLearned = true;
		hero().energy = 64;
		press('*');
		assertEquals("魔法不足", field(canvas, "toastText"));
		Fighter enemy = BattleCanvas.enemies[1];
		waitFor("an enemy on screen", () -> enemy.posX < 150 && (enemy.state == 0 || enemy.state == 1), 5000);
		hero().hp = 999;
		int hp = enemy.hp;
		// Up to five casts are tried, each with the energy refilled to 70, because a cast does not
		// start while the hero is busy. The loop stops as soon as the sweep state 21 begins.
		for (int i = 0; i < 5 && BattleCanvas.state != 21; i++) {
			hero().energy = 70;
			press('*');
		}
		assertEquals(21, BattleCanvas.state);
		waitFor("the sweep's end", () -> BattleCanvas.state == 4, 4000);
		assertEquals(0, hero().energy);
		assertTrue("the bird's sweep hurts the enemy on screen", enemy.hp <= hp - 80);
	}

	@Test
	public void segmentsSpawnWakeFightClearAndLetTheHeroGoOn() {
		newGame();
		SlotPool first = BattleCanvas.stage.segments[0];
		Fighter ambusher = BattleCanvas.enemies[0];
		Fighter soldier = BattleCanvas.enemies[1];
		waitFor("the spawns", () -> soldier.state != 7, 1000);
		// Slot 0 holds the kind 4 enemy, which stays in state 9 until the camera passes it.
		assertEquals("kind 4 waits behind the hero", 9, ambusher.state);
		Fighter big = BattleCanvas.enemies[2];
		waitFor("the big soldier to wake", () -> big.state != 9, 1000);
		holdTheLoop();
		// Each pair of frame indexes shares one entry of four values, and values 2 and 3 of that
		// entry are the width and height. For example, frameIndex 5 gives 5 >> 1 = 2, then 2 << 2
		// = 8, so the width is at 10 and the height at 11.
		int offset = big.frameIndex >> 1 << 2;
		assertEquals("a big soldier's box is the frame it is drawn in", Fighter.frames[1][offset + 2], big.width);
		assertEquals(Fighter.frames[1][offset + 3], big.height);
		canvas.paused = false;
		// The loop is released and the hero is left to be hit for up to a minute.
		waitFor("the soldier to hurt the hero", () -> hero().hp < hero().maxHp, 60000);
		hero().hp = 9999;
		soldier.hp = 1;
		int score = hero().score;
		// In each of up to 40 rounds the soldier is put on the hero's row, the hero faces it by
		// the sign of diffX, and then swings. The rounds end once the soldier is dying (4) or dead
		// (10). A kill adds 10 times the kind, so this kind 1 soldier adds exactly 10.
		for (int i = 0; i < 40 && soldier.state != 4 && soldier.state != 10; i++) {
			soldier.posY = hero().posY;
			press(soldier.diffX() > 0 ? '6' : '4');
			press('5');
		}
		assertEquals("a kill adds 10 times its kind", score + 10, hero().score);
		BattleCanvas.enemies[2].state = 10;
		for (int i = 0; i < 20 && hero().posX < first.endX - 36; i++) {
			hold('6', 300);
		}
		// The camera's last position is the segment's end minus the screen width. Each check
		// allows 4 px of overshoot, since walking moves the hero in steps.
		int cameraStop = first.endX - BattleCanvas.screenWidth;
		assertTrue("the camera stops 176 px before the end",
				BattleCanvas.cameraX >= cameraStop && BattleCanvas.cameraX < cameraStop + 4);
		assertTrue("the hero stops 36 px before it",
				hero().posX >= first.endX - 36 && hero().posX < first.endX - 32);
		assertTrue("kind 4 wakes once the camera has passed it", ambusher.state != 9);
		defeatSpawned();
		waitFor("the segment to clear", () -> first.state == 3, 1000);
		// blinkTimer must change within 300 ms, which shows that the arrow after a clear is
		// animating.
		int blink = canvas.blinkTimer;
		pause(300);
		assertTrue("the arrow blinks", blink != canvas.blinkTimer);
		hold('6', 1000);
		// Walking on makes segment 1 active, and its first spawn reuses enemy slot 0.
		assertEquals("the hero goes on into the next segment", 2, BattleCanvas.stage.segments[1].state);
		assertEquals(BattleCanvas.stage.segments[1].spawns[0].kind, BattleCanvas.enemies[0].kind);
	}

	@Test
	public void theControlsHintTypesItselfTenSecondsOnAndAKeyEndsIt() {
		newGame();
		defeatSpawned();
		// Moving newGameTime ten seconds back makes the hint due at once. newGame had set it to -1
		// to put the hint off.
		canvas.newGameTime = System.currentTimeMillis() - 10000L;
		waitFor("the hint", () -> BattleCanvas.state == 1004, 1000);
		waitFor("the hint to type", () -> canvas.charIndex > 10, 3000);
		// The key is pressed only after eleven seconds have passed since the new game, once more
		// than ten characters of the hint have appeared.
		waitFor("its second to pass", () -> System.currentTimeMillis() - canvas.newGameTime > 11000L, 2000);
		press('0');
		assertEquals(4, BattleCanvas.state);
	}

	@Test
	public void thePauseMenuGoesOnTogglesSoundAndSavesOnTheWayToTheTitleAndANewGame() {
		newGame();
		defeatSpawned();
		command(BattleCanvas.menuCommand);
		assertEquals(5, BattleCanvas.state);
		// From the first item, two presses of 2 wrap round to the sound item, so 5 toggles
		// soundOn.
		press('2');
		press('2');
		boolean sound = canvas.soundOn;
		press('5');
		assertEquals("2 wraps round from the first item to 声音", !sound, canvas.soundOn);
		assertEquals(5, BattleCanvas.state);
		press('2');
		command(BattleCanvas.okCommand);
		assertEquals("继续", 4, BattleCanvas.state);
		command(BattleCanvas.menuCommand);
		// Two presses of 8 reach the item that returns to the title. Leaving that way saves the
		// score set here as the top high score.
		press('8');
		press('8');
		hero().score = 4242;
		// frame is set high before going to the title. The last wait shows that a new game still
		// starts whatever the counter held.
		canvas.frame = 500;
		press('5');
		assertEquals("主菜单", 2, BattleCanvas.state);
		assertEquals(4242, canvas.saveData.highScores[0]);
		selectTitleItem(0);
		press('5');
		waitFor("a new game, whatever the frame counter held", () -> BattleCanvas.state == 4, 10000);
	}

	@Test
	public void belowZeroHpTheHeroFallsAndTheGameIsOver() {
		newGame();
		// An hp of exactly 0 leaves the game running. Only the next blow, which takes hp below
		// zero, leads to death (state 13).
		hero().hp = 0;
		pause(300);
		assertEquals("0 hp keeps playing", 4, BattleCanvas.state);
		waitFor("an enemy's blow", () -> BattleCanvas.state == 13, 60000);
		int y = hero().posY;
		waitFor("the fall", () -> hero().posY != y, 1000);
		// The death sequence runs until the frame counter passes 36, and the revive offer on
		// levelScreen follows it.
		waitFor("死亡,游戏结束!", () -> canvas.frame > 36, 3000);
		waitFor("the revive offer", () -> current() == midlet.levelScreen, 4000);
	}
}
