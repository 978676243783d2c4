/*
 * Walks through the stages of map.bin with the purchase flag set for the whole class. Tests clear
 * stages through the harness, jump between stages with enterStage, and force boss states to reach
 * the story (17), the path choice (18) and the title. The boss test stops the game loop and calls
 * Enemy's approach and hit methods directly, with the static viewX and viewY offsets set so that
 * the distances to the hero are known. cast and strike are the shared helpers that fire a spell or
 * close in with the sword.
 */
package battle;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The stages of map.bin, their ends and their bosses, behind the purchase gate. */
public class StageTest extends GameHarness {

	@BeforeClass
	public static void buyTheGame() {
		// The flag is set once, before any test, so the end of stage 1 leads to the path choice
		// and not to the purchase prompt.
		SaveData.setPurviewFlag();
	}

	@Test
	public void stageEndsTellTheStoryThenChooseOrTakeTheNextStage() {
		newGame();
		endStage();
		waitFor("the story", () -> BattleCanvas.state == 17, 1000);
		waitFor("the path choice", () -> BattleCanvas.state == 18, 10000);
		pause(300);
		// -2 then 5 picks the second way, which leads to stage 3, and stage 3 always goes on to
		// stage 5.
		press(-2);
		press('5');
		waitFor("the next stage", () -> BattleCanvas.state == 20, 5000);
		assertEquals("the second way from stage 1", 3, BattleCanvas.stageIndex);
		waitFor("battle", () -> BattleCanvas.state == 4, 10000);
		assertEquals(BattleCanvas.player.maxHp, BattleCanvas.player.hp);
		endStage();
		waitFor("stage 5, the fixed way from stage 3", () -> BattleCanvas.stageIndex == 5, 15000);
		enterStage(9);
		endStage();
		waitFor("the boss", () -> BattleCanvas.boss != null, 1000);
		// Forcing the stage 9 boss into its defeat state ends the game. The title follows and
		// player is cleared to null.
		BattleCanvas.boss.state = Enemy.STATE_DEFEAT;
		waitFor("the title after stage 9", () -> BattleCanvas.state == 2, 15000);
		assertNull(BattleCanvas.player);
	}

	@Test
	public void theBirdOfStageFourAttacksHurtsAndFallsToSpells() {
		newGame();
		enterStage(4);
		Enemy bird = BattleCanvas.boss;
		assertEquals(1, bird.kind);
		// The hero walks right in up to ten 300 ms steps until it is past x 180, which brings it
		// close enough for the bird to charge.
		for (int i = 0; i < 10 && BattleCanvas.player.posX <= 180; i++) {
			hold('6', 300);
		}
		waitFor("the bird to charge", () -> bird.state == Enemy.STATE_ATTACK, 20000);
		int x = bird.posX;
		waitFor("the bird to fly", () -> bird.posX != x, 500);
		// The hero is moved 50 px below the bird's y so that the charge lands and the hero shows
		// the hit state 8.
		BattleCanvas.player.posY = bird.posY + 50;
		waitFor("the bird's blow", () -> BattleCanvas.player.state == 8, 2000);
		waitFor("the bird to rest", () -> bird.state == Enemy.STATE_IDLE, 5000);
		// With the bird resting, the view and hero are placed so that a kind 0 spell cast after
		// turning left with 4 reaches it. Health is then set to 1 so that the second cast kills
		// it.
		Enemy.viewY = -35;
		BattleCanvas.player.posX = BattleCanvas.cameraX + 100;
		BattleCanvas.player.posY = 80;
		SwordSprite.attackKind = 0;
		int health = bird.health;
		press('4');
		cast();
		waitFor("the spell to hit", () -> bird.health < health, 2000);
		bird.health = 1;
		cast();
		waitFor("the story after the bird", () -> BattleCanvas.state == 17, 8000);
	}

	@Test
	public void theBossesOfStagesSixAndNineComeAfterTheLastSegment() {
		for (int stage : new int[] { 6, 9 }) {
			newGame();
			enterStage(stage);
			endStage();
			waitFor("the boss", () -> BattleCanvas.boss != null, 1000);
			Enemy boss = BattleCanvas.boss;
			assertEquals(stage == 6 ? 2 : 3, boss.kind);
			int x = boss.posX;
			waitFor("the boss to walk", () -> boss.posX != x, 1000);
			// With the loop held, the test calls updateApproach itself ten times, so nothing else
			// moves the boss in between.
			holdTheLoop();
			SwordSprite hero = BattleCanvas.player;
			boss.state = Enemy.STATE_APPROACH;
			boss.facingRight = false;
			// viewX is the negative of the hero's screen x plus its width plus the boss's
			// attackRange. This puts the end of the boss's reach at the view origin, so after ten
			// approach steps the boss must still sit within 20 px of it.
			Enemy.viewX = -(hero.posX - BattleCanvas.cameraX + hero.width + boss.attackRange);
			boss.updateBounds();
			for (int i = 0; i < 10; i++) {
				boss.updateApproach();
			}
			assertTrue("within its reach the boss only creeps", Enemy.viewX + boss.posX < 20);
			hero.state = 3;
			SwordSprite.facingRight = true;
			// The hero's front edge plus 8 px is set as the origin, and viewY lines up the boss's
			// foot with the hero's y plus 22. This way one engage call, with the hero mid-swing
			// (state 3) and facing right, takes exactly swordDamage off the boss.
			Enemy.viewX = -(hero.posX - BattleCanvas.cameraX + hero.width + 8);
			Enemy.viewY = -(hero.posY + 22 - boss.height);
			boss.updateBounds();
			int before = boss.health;
			boss.engage();
			assertEquals("the hero's swing hurts the boss it faces", before - hero.swordDamage, boss.health);
			hero.state = 0;
			canvas.paused = false;
			// hp is raised so that the hero survives the boss's blows while the test waits for one
			// to land (state 8).
			BattleCanvas.player.hp = 9999;
			waitFor("the boss's blow", () -> BattleCanvas.player.state == 8, 30000);
			waitFor("the hero to stand", () -> BattleCanvas.player.state == 0, 2000);
			int health = boss.health;
			strike(boss, () -> boss.health < health);
			assertTrue("the sword hurts the boss", boss.health < health);
			boss.health = 1;
			strike(boss, () -> BattleCanvas.state != 4);
			assertEquals("the story after the boss", 17, BattleCanvas.state);
		}
	}

	/**
	 * The cast waits for the hero to stand (state 0) and tops energy up to 70, enough for any
	 * spell the tests use.
	 */
	static void cast() {
		waitFor("the hero to stand", () -> BattleCanvas.player.state == 0, 2000);
		BattleCanvas.player.energy = 70;
		press('*');
	}

	/** Walks the hero up to the boss and swings the sword until the condition holds. */
	static void strike(Enemy boss, BooleanSupplier condition) {
		// In up to 60 rounds the hero's screen x is compared with the boss's box. If the hero's
		// right edge plus 11 is at or before the boss's x, the hero walks right. If the hero is
		// past the boss's right edge minus 10, it walks left. Otherwise it swings. For example, a
		// hero at 50 with width 30 against a boss at 95 gives 91, which is at most 95, so the hero
		// walks right.
		for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
			int x = BattleCanvas.player.posX - BattleCanvas.cameraX;
			if (x + BattleCanvas.player.width + 11 <= boss.posX) {
				hold('6', 100);
			} else if (x > boss.posX + boss.width - 10) {
				hold('4', 100);
			} else {
				press('5');
			}
		}
	}

	/**
	 * Every stage of map.bin can be drawn and played: the HUD fits under it, it has the layers
	 * that are drawn, two segments or more from the hero's start, each with enemies inside it
	 * and its walkable band, kinds 1 to 3 ahead of the hero and kinds 4 to 6 where the camera
	 * passes them; every kind turns up somewhere.
	 */
	@Test
	public void everyStageOfMapBinHoldsWhatItsJobsNeed() {
		toTitle();
		holdTheLoop();
		short[] band = (short[]) field(canvas, "laneBounds");
		// The stages draw into an off-screen 176 by 176 image, with the loop held, so no paint of
		// the running game uses the same graphics.
		BattleCanvas.graphics = Image.createImage(176, 176).getGraphics();
		boolean[] kinds = new boolean[7];
		// Stage indexes 1 to 9 load images and layouts numbered 1 to 6, 1, 9 and 8, so stage 7
		// reuses layout 1 and stages 8 and 9 swap places.
		int[] stageNumbers = { 1, 2, 3, 4, 5, 6, 1, 9, 8 };
		for (int stageIndex = 1; stageIndex <= 9; stageIndex++) {
			int number = stageNumbers[stageIndex - 1];
			Image image = BattleCanvas.loadImage("/" + number + ".png");
			Stage stage = new Stage(image, number - 1, BattleCanvas.stageLayouts[number - 1]);
			BattleCanvas.stageIndex = stageIndex;
			stage.drawNearLayers();
			stage.drawFarLayers();
			// A 22 px band above the stage and 27 px below it must fit in 176 px with the stage's
			// height.
			assertTrue(22 + stage.heightPx + 27 <= 176);
			SlotPool[] segments = stage.segments;
			assertTrue(segments.length >= 2);
			assertTrue(segments[0].startX <= 20);
			for (SlotPool segment : segments) {
				assertTrue(segment.spawnCount > 0);
				for (Slot spawn : segment.spawns) {
					kinds[spawn.kind] = true;
					assertTrue(spawn.x > segment.startX && spawn.x < segment.endX);
					// laneBounds holds a top and a height per layout. Layout number 1 uses entries
					// 0 and 1.
					int top = band[(number - 1) * 2];
					assertTrue(spawn.y >= top && spawn.y < top + band[(number - 1) * 2 + 1]);
					// Kinds 1 to 3 must start past x 20 and at least 40 px into the segment. Kinds
					// 4 to 6 must start more than a screen width plus 30 px before the end, so the
					// camera passes them.
					if (spawn.kind <= 3) {
						assertTrue(spawn.x > Math.max(20, segment.startX + 40));
					} else {
						assertTrue(spawn.x < segment.endX - BattleCanvas.screenWidth - 30);
					}
				}
			}
		}
		for (int kind = 1; kind <= 6; kind++) {
			assertTrue("kind " + kind, kinds[kind]);
		}
		// Every boss frame from 8 to 21 must be wider than it is tall.
		for (int frame = 8; frame <= 21; frame++) {
			SpriteSet boss = new SpriteSet(frame, false);
			assertTrue("the sword's square reaches the foot of boss frame " + frame, boss.widthPx > boss.heightPx);
		}
		canvas.paused = false;
	}
}
