/*
 * Boots the game's MIDlet once in a headless MicroEmulator on a thread of its own, and offers
 * helpers that send it key and pointer events and poll its static state. Everything here is
 * static: start caches the CGame canvas in game, and key, keys and tap use it, so start, or
 * toField which calls it, must run before any input. until retries a condition every 20 ms for 10
 * s and fails the test on timeout; frames sleeps by the game's frame length. settle and onGame
 * wait on the game loop itself, through its key queue and Display.callSerially.
 */
package game;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game as the README does, in MicroEmulator without a window, and drives it with keys
 * and taps as a player would. Each test class runs in a JVM of its own (see pom.xml).
 */
final class Play {

	/** MIDP key codes: arrows, fire, soft keys; '0'..'9' are their characters. */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

	/**
	 * Null until start; every input helper sends its events to this canvas.
	 */
	static CGame game;

	/** The record stores: "memory", or "file" (under user.home) for a restart across JVMs. */
	static String rms = "memory";

	private Play() {
	}

	/** Starts the MIDlet once and waits for the splash. */
	static synchronized CGame start() {
		// A later call returns the cached canvas instead of launching a second emulator.
		if (game == null) {
			// Launched on its own thread so start can go on and poll for the splash.
			new Thread(() -> Headless.main(new String[] {"--resizableDevice", "400", "240",
					"--appclassloader", "system", "--rms", rms, "game.GameMIDlet"})).start();
			// The MIDlet, its display and the splash state appear some time after launch, so all
			// three are polled together.
			until("the splash", () -> MIDletBridge.getCurrentMIDlet() != null
					&& Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof CGame
					&& CGame.gameState == 0);
			game = (CGame) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
		}
		return game;
	}

	/** Waits up to 10 s for the condition. */
	static void until(String what, BooleanSupplier condition) {
		// A condition that never holds is checked about 500 times (10000 / 20) before the
		// assertion fails with the what text.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			pause(20);
		}
	}

	/** Waits about n frames. */
	static void frames(int n) {
		// For example, with a 50 ms frame, frames(2) sleeps 120 ms; the extra 20 ms allows for a
		// frame that starts late.
		pause(n * CGame.frameMs + 20);
	}

	/** Presses and releases a key, each held for two frames. */
	static void key(int code) {
		// Held across frames so a loop that samples keys once per frame sees both the press and
		// the release.
		game.keyPressed(code);
		frames(2);
		game.keyReleased(code);
		frames(2);
	}

	/** From the splash or the main menu's first entry: slot picker, fire on the slot (new game or its save), fire through dialogs until play stays. */
	static void toField() {
		start();
		if (CGame.gameState == 0) {
			key(FIRE);
			until("the main menu", () -> CGame.gameState == 1);
		}
		key(FIRE);
		// menuState 0 is the slot picker.
		until("the slot picker", () -> CGame.menuState == 0);
		key(FIRE);
		until("play", () -> CGame.gameState == 3 || CGame.gameState == 8);
		// Play counts as settled after 15 consecutive frames in state 3; any other state resets
		// the count and gets a FIRE, for at most 300 rounds.
		for (int i = 0, calm = 0; calm < 15; i++) {
			assertTrue("play never settled", i < 300);
			if (CGame.gameState == 3) {
				calm++;
				frames(1);
			} else {
				calm = 0;
				key(FIRE);
			}
		}
	}

	/** Waits until the game loop has taken every queued key state and drawn a frame after it. */
	static void settle() {
		until("the keys taken", () -> {
			try {
				// queueHead and queueTail are private to KeyInput; equal values mean every queued
				// key state has been taken.
				java.lang.reflect.Field h = unnamed.KeyInput.class.getDeclaredField("queueHead"), t = unnamed.KeyInput.class.getDeclaredField("queueTail");
				h.setAccessible(true);
				t.setAccessible(true);
				return h.getInt(null) == t.getInt(null);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		// One more frame, then an empty onGame, so a frame has been drawn after the last key and
		// earlier serial calls have run.
		frames(1);
		onGame(() -> {});
	}

	/** Presses and releases each key, each time waiting until the game has taken it. */
	static void keys(int... codes) {
		for (int c : codes) {
			// Unlike key, which waits a fixed time, this waits on the queue, so a slow frame
			// cannot drop a press.
			game.keyPressed(c);
			settle();
			game.keyReleased(c);
			settle();
		}
	}

	/** Runs r on the game's event thread, between frames. */
	static void onGame(Runnable r) {
		// A one-slot array lets the callback report back: null while pending, an empty string on
		// success, the exception on failure.
		Object[] done = {null};
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
			try {
				r.run();
				done[0] = "";
			} catch (RuntimeException e) {
				done[0] = e;
			}
		});
		until("the game thread", () -> done[0] != null);
		// Rethrown on the test thread so a failure inside r fails the test instead of being lost
		// on the event thread.
		if (done[0] instanceof RuntimeException)
			throw (RuntimeException) done[0];
	}

	/** Reads a private static field of one of the game's classes. */
	static Object field(Class<?> owner, String name) {
		try {
			java.lang.reflect.Field f = owner.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the centre of a layout element. */
	static void tapElement(int panel, int element) {
		// The rect is x, y, width, height; a rect of 100, 50, 40, 20 is tapped at 120, 60.
		short[] r = unnamed.UiLayout.getRect(panel, element);
		tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
	}

	static void tap(int x, int y) {
		game.pointerPressed(x, y);
		frames(2);
		game.pointerReleased(x, y);
		frames(2);
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
