package battle;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the game in the headless MicroEmulator, once per test class (each class runs in a JVM of
 * its own), and presses its keys and commands through the emulator's display, as the phone would.
 */
public abstract class GameHarness {

	static BattleMIDlet midlet;
	static BattleCanvas canvas;
	static int firstState;

	@BeforeClass
	public static void startGame() {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "battle.BattleMIDlet" });
		midlet = (BattleMIDlet) MIDletBridge.getCurrentMIDlet();
		canvas = midlet.menuScreen;
		firstState = BattleCanvas.state;
		waitFor("the title", () -> BattleCanvas.state == 2, 5000);
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	static void press(int keyCode) {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		pause(150);
	}

	static void hold(int keyCode, int ms) {
		display().keyPressed(keyCode);
		pause(ms);
		display().keyReleased(keyCode);
		pause(100);
	}

	/** Runs a command on the event thread, in turn with paints and keys, as MIDP calls it. */
	static void command(Command command) {
		Displayable shown = current();
		Display.getDisplay(midlet).callSerially(() -> display().commandAction(command, shown));
		pause(150);
	}

	static void pause(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	static void waitFor(String what, BooleanSupplier condition, int ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			pause(10);
		}
	}

	static Object field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Moves the title carousel to item index with key 8, as a player would. */
	static void selectTitleItem(int index) {
		for (int presses = 0; canvas.menuIndex != index; presses++) {
			assertTrue("the carousel does not move in state " + BattleCanvas.state + " on " + current(), presses < 6);
			press('8');
		}
	}

	/** Stops the game loop's repaints and lets the last paint finish. */
	static void holdTheLoop() {
		canvas.paused = true;
		pause(150);
	}

	/**
	 * Ends whatever runs and shows the title. The game is ended the way the SMS screen ends it,
	 * while the loop is held so that no paint runs halfway through.
	 */
	static void toTitle() {
		holdTheLoop();
		midlet.levelScreen.running = false;
		if (BattleCanvas.player != null) {
			canvas.onGameOver();
		}
		BattleCanvas.state = 2;
		midlet.showBattle();
		canvas.paused = false;
		pause(150);
	}

	/**
	 * Starts a new game from the title with 5. The controls hint is then put off, as before any
	 * new game, so that it cuts into no test but its own.
	 */
	static void newGame() {
		toTitle();
		selectTitleItem(0);
		press('5');
		waitFor("battle on stage 1", () -> BattleCanvas.state == 4, 10000);
		canvas.newGameTime = -1L;
	}

	/** Loads stage n as the path choice does once the hero has walked off the last one. */
	static void enterStage(int n) {
		holdTheLoop();
		BattleCanvas.stageIndex = n;
		BattleCanvas.stage = null;
		BattleCanvas.enemies = null;
		BattleCanvas.boss = null;
		canvas.frame = 0;
		BattleCanvas.state = 20;
		canvas.paused = false;
		waitFor("battle on stage " + n, () -> BattleCanvas.state == 4, 10000);
	}

	/** Defeats every enemy the active segment has spawned, as a kill ends in state 10. */
	static void defeatSpawned() {
		waitFor("the spawns", () -> BattleCanvas.enemies[0].state != 7, 1000);
		for (Fighter enemy : BattleCanvas.enemies) {
			if (enemy.state != 7) {
				enemy.state = 10;
			}
		}
	}

	/** Clears each segment in turn and puts the hero into the next, up to the last one. */
	static void clearSegmentsBeforeLast() {
		SlotPool[] segments = BattleCanvas.stage.segments;
		for (int i = 0; i < segments.length - 1; i++) {
			SlotPool segment = segments[i];
			waitFor("segment " + i + " to be active", () -> segment.state == 2, 3000);
			defeatSpawned();
			waitFor("segment " + i + " to clear", () -> segment.state == 3, 3000);
			BattleCanvas.player.posX = segments[i + 1].startX + 4;
			BattleCanvas.cameraX = BattleCanvas.player.posX - 112;
		}
		SlotPool last = segments[segments.length - 1];
		waitFor("the last segment to be active", () -> last.state == 2, 3000);
	}

	/** Clears every segment of the stage, the last one too. */
	static void endStage() {
		clearSegmentsBeforeLast();
		defeatSpawned();
	}

	/** Ends stage 1 and waits until its path choice takes keys. */
	static void endStageOneToThePathChoice() {
		endStage();
		waitFor("the path choice", () -> BattleCanvas.state == 18, 10000);
		pause(300);
	}

	static Object smsStep() {
		return field(midlet.levelScreen, "step");
	}

	/** Waits for the SMS screen's prompt (step 1) in the given mode. */
	static void waitForSmsPrompt(int mode, int ms) {
		waitFor("the SMS prompt", () -> current() == midlet.levelScreen && smsStep().equals((short) 1), ms);
		assertEquals((short) mode, field(midlet.levelScreen, "mode"));
	}
}
