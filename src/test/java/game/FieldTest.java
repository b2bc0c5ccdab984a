/*
 * Plays one game from the splash through the town's opening script, hero movement, the scene
 * doors, wall collision, the HUD menu button and a tile-map reload, each test going on from where
 * the one before left the shared game, which is why the methods run in name order. A daemon thread
 * started in the class setup samples CGame.gameState every 2 ms and appends each change to a
 * shared list. Tests can then assert the order of states the game passed through, not just the
 * state it ends in. The walk, holdPad and toPlay helpers drive input through Play and release held
 * keys or pointers in finally blocks, so a timeout leaves nothing held for the next test.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.GameConfig;
import unnamed.Task;

/**
 * Jobs 3 (loading a scene, field play, scripts, doors). One game is played through in order:
 * new game, the town's opening script, walking, the door to the field and back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FieldTest {

	/**
	 * One game instance, from Play.start, receives every key and pointer event in all the tests.
	 */
	private static CGame game;
	/** Every game state seen, in order (sampled far more often than frames). */
	private static final List<Integer> states = new ArrayList<>();

	@BeforeClass
	public static void watchStates() {
		game = Play.start();
		CGame.frameMs = 30;
		Thread watch = new Thread(() -> {
			// last starts at -1, which is never a game state, so the first sampled state is always
			// recorded.
			for (int last = -1;;) {
				if (CGame.gameState != last) {
					// The list is locked here and in snapshot, so a copy is never taken while an
					// entry is being added.
					synchronized (states) {
						// Only changes are recorded, so a state that returns after another one
						// appears again: dialog, pan, dialog gives 8, 9, 8.
						states.add(last = CGame.gameState);
					}
				}
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					// An interrupt is the only way out of the loop.
					return;
				}
			}
		});
		// As a daemon, the endless watcher does not keep the JVM running after the tests finish.
		watch.setDaemon(true);
		watch.start();
	}

	/** New game loads scene 0 (state 2 -> 3); its script shows a dialog, pans, asks and takes task 0; the title shows. Back skips the second dialog up to the option menu. */
	@Test
	public void a_newGameRunsOpeningScript() {
		Play.key(Play.FIRE);
		Play.until("the main menu", () -> CGame.gameState == 1);
		Play.key(Play.FIRE);
		Play.until("the slot picker", () -> CGame.menuState == 0);
		Play.key(Play.FIRE);
		// While a dialog (state 8) is up, the dialog with text id 1 is skipped with soft2 and any
		// other dialog is paged with a tap, until the option menu (state 12) opens.
		Play.until("the option menu", () -> {
			if (CGame.gameState == 8) {
				if (CGame.dialogTextId == 1) {
					Play.key(Play.SOFT2);
				} else {
					Play.tap(200, 120); // a tap pages a dialog as fire does
				}
			}
			return CGame.gameState == 12;
		});
		assertEquals(0, CGame.currentScene);
		// splash, menu, loading, dialog, pan, dialog, option menu (play 3 and script 7 in between)
		assertEquals(List.of(0, 1, 2, 8, 9, 8, 12), shown(snapshot()));
		assertFalse("the skip ends at the option menu", GameConfig.skipping);
		// Keys: the cursor stops at both ends. Taps: a row is chosen, a second tap confirms it.
		Play.key(Play.UP);
		Play.key(Play.DOWN);
		Play.key(Play.DOWN);
		assertEquals(1, CGame.optionIndex);
		// This is 9 + 15 + 7 = 31 px below the dialog's top edge, so a dialog whose top is at 100
		// is tapped at y 131.
		int row0 = CGame.dialogRect[1] + 9 + 15 + 7;
		Play.tap(200, row0);
		// The first tap only moves the cursor to row 0, and the menu stays open until the second
		// tap.
		assertEquals(0, CGame.optionIndex);
		assertEquals(12, CGame.gameState);
		Play.tap(200, row0);
		Play.until("play", () -> CGame.gameState == 3);
		assertEquals(0, GameConfig.optionResults[0]);
		assertEquals(1, Task.entries[0].state);
		assertEquals("the town is the key area", 0, CGame.hero.selectedSlot);
		// the scene title banner opens and closes again
		Play.until("the scene title", () -> CGame.sceneTitleShown);
		Play.until("the scene title to close", () -> !CGame.messageActive);
	}

	/** Held keys, the on-screen pad (taps on HUD 17/38-41, placed where its drag regions are) walk the hero; a double tap dashes (state 9). */
	@Test
	public void b_keysAndPadMoveHero() {
		Play.frames(10);
		int x = heroX();
		game.keyPressed(Play.RIGHT);
		Play.until("walking right", () -> heroX() >= x + 20);
		game.keyReleased(Play.RIGHT);
		// attributes[3] is 0 when the hero stands and 9 during a dash.
		Play.until("standing", () -> CGame.hero.attributes[3] == 0);
		// a one-frame tap does not step, so all the double tap moves is the dash, after both releases
		int xd = heroX();
		game.keyPressed(Play.RIGHT);
		game.keyReleased(Play.RIGHT);
		game.keyPressed(Play.RIGHT);
		game.keyReleased(Play.RIGHT);
		Play.until("the dash", () -> CGame.hero.attributes[3] == 9);
		Play.until("the dash to end", () -> CGame.hero.attributes[3] == 0);
		assertTrue("the dash carries the hero on", heroX() > xd);
		int y = heroY();
		holdPad(45, 160, () -> heroY() < y);
		int x2 = heroX();
		holdPad(80, 195, () -> heroX() > x2);
		int x3 = heroX();
		// The drag arrives without a press, and its point left of the pad is enough to move the
		// hero left.
		game.pointerDragged(20, 190);
		Play.until("dragged left", () -> heroX() < x3);
		game.pointerReleased(20, 190);
		assertEquals(0, CGame.camX);
	}

	/** The door covers the town and loads the field (greeting, trailer); the camera follows; its door leads back. */
	@Test
	public void c_doorsLinkScenes() {
		// The wait also ends as soon as play is left, so reaching the door's cover stops the walk
		// early.
		walkTo(320, 120);
		Play.until("the cover", () -> CGame.gameState == 11);
		Play.until("loading the field", () -> CGame.currentScene == 1 && CGame.gameState == 2);
		Play.until("the field's greeting", () -> CGame.gameState == 8);
		assertEquals(100, heroX());
		assertEquals(120, heroY());
		toPlay();
		// The list is taken only after play resumes, so it holds the whole trip from the cover to
		// the trailer.
		List<Integer> seen = shown(snapshot());
		// cover, loading, greeting dialog, then the trailer
		assertEquals(List.of(11, 2, 8, 6), seen.subList(seen.lastIndexOf(11), seen.size()));
		walkTo(320, 120);
		Play.frames(3);
		// The camera keeps the hero 200 px from the view's left edge: a hero at 320 gives camX
		// 120.
		assertEquals(heroX() - 200, CGame.camX);
		walkTo(30, 120);
		Play.until("loading the town", () -> CGame.currentScene == 0 && CGame.gameState == 2);
		Play.until("the town", () -> CGame.gameState == 3);
		assertEquals("the field's greeting opened it as an area", List.of("1"), CGame.hero.freeAreas);
		assertEquals(320, heroX());
		assertEquals(160, heroY());
		// Twenty more frames in state 3 show that coming back to the town does not start its
		// opening script again.
		Play.frames(20);
		assertEquals("the opening script ran once", 3, CGame.gameState);
	}

	/** The border tiles stop the hero; in the 400 px town the camera stays put. */
	@Test
	public void d_wallsStopHero() {
		game.keyPressed(Play.LEFT);
		try {
			// Left is held for 20 frames after the hero passes x 40, long enough to push into the
			// wall, and released even on a timeout.
			Play.until("the wall", () -> heroX() < 40);
			Play.frames(20);
		} finally {
			game.keyReleased(Play.LEFT);
		}
		assertTrue("stopped at " + heroX(), heroX() >= 16);
		assertEquals(0, CGame.camX);
	}

	/** The HUD draws its top-right buttons; while menus are off, the menu button only shows a toast. */
	@Test
	public void e_menuButtonWhenDisabled() {
		Image hud = Image.createImage(400, 240);
		int[] pixel = new int[1];
		Play.onGame(() -> unnamed.ShopScreen.drawHud(hud.getGraphics()));
		// A single pixel at (362, 3) is read, and its alpha byte is masked off before comparing.
		hud.getRGB(pixel, 0, 1, 362, 3, 1, 1);
		assertEquals(0x806000, pixel[0] & 0xffffff);
		CGame.menuEnabled = false;
		Play.tap(330, 10);
		assertTrue(CGame.toastShown);
		assertEquals(3, CGame.gameState);
		Play.key(Play.FIRE);
		CGame.menuEnabled = true;
		Play.tap(330, 10);
		Play.until("the system menu", () -> CGame.gameState == 10);
	}

	/** A column past the right edge is off the map; a map unloaded and loaded again reads its tiles again and draws. */
	@Test
	public void f_mapEdgeAndReload() {
		int width = unnamed.TileMap.getPixelWidth();
		// The loop steps by tile height, so every tile row is checked once, both at the right edge
		// and half a map width beyond it.
		for (int y = 0; y < unnamed.TileMap.getPixelHeight(); y += unnamed.TileMap.getTileHeight()) {
			assertEquals("edge at " + y, 3, unnamed.TileMap.getDataAt((short) width, (short) y));
			assertEquals("beyond at " + y, 3, unnamed.TileMap.getDataAt((short) (width + width / 2), (short) y));
		}
		// The unload, reload and draw run on the game's thread, and the test passes if none of
		// them throws.
		Play.onGame(() -> {
			unnamed.TileMap.instance.unloadObjects();
			unnamed.TileMap.instance.loadMap(CGame.currentScene);
			unnamed.TileMap.markDirty();
			unnamed.TileMap.draw(Image.createImage(400, 240).getGraphics(), CGame.camX, CGame.camY);
		});
	}

	private static List<Integer> snapshot() {
		synchronized (states) {
			return new ArrayList<>(states);
		}
	}

	/** The states that last many frames: without play (3) and the script runner (7). */
	private static List<Integer> shown(List<Integer> states) {
		// removeIf changes the list it is given, so callers always pass a fresh snapshot, never
		// the live list.
		states.removeIf(s -> s == 3 || s == 7);
		return states;
	}

	private static int heroX() {
		// Index 8 is the axis that walk moves with left and right, and index 9 the axis it moves
		// with up and down.
		return CGame.hero.attributes[8];
	}

	private static int heroY() {
		return CGame.hero.attributes[9];
	}

	private static void holdPad(int x, int y, BooleanSupplier moved) {
		game.pointerPressed(x, y);
		try {
			Play.until("the pad at " + x + "," + y, moved);
		} finally {
			game.pointerReleased(x, y);
		}
	}

	/** Answers dialogs and option menus with fire until play goes on. */
	private static void toPlay() {
		Play.until("play", () -> {
			if (CGame.gameState == 8 || CGame.gameState == 12) {
				Play.key(Play.FIRE);
			}
			return CGame.gameState == 3;
		});
	}

	/** Holds a direction key until the hero is near x, then y (or play is left). */
	private static void walkTo(int x, int y) {
		walk(x, 8, Play.LEFT, Play.RIGHT);
		walk(y, 9, Play.UP, Play.DOWN);
	}

	private static void walk(int to, int axis, int less, int more) {
		// The key points toward the target: a hero at 100 heading for 320 holds the more key
		// (right).
		int key = CGame.hero.attributes[axis] > to ? less : more;
		game.keyPressed(key);
		try {
			// The walk stops within 5 px of the target, or when play is left, for example when a
			// door starts loading a scene.
			Play.until("walking", () -> CGame.gameState != 3 || Math.abs(CGame.hero.attributes[axis] - to) < 5);
		} finally {
			game.keyReleased(key);
		}
	}
}
