/*
 * Drives the main menu (state 1) through its about page, slot picker, settings panel, suspend
 * screen and corner taps, with every test first coming back to the main list through title. The
 * tests share one running game and SaveManager's slot arrays. title either answers the splash or
 * switches to state 1 through serially, so the change happens between frames. choose, slot and
 * setting turn menu steps into key presses and taps, and freePlay waits out the opening script
 * before a save is made.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

import unnamed.Hero;
import unnamed.ResourceLoader;
import unnamed.ShopScreen;
import unnamed.SoundManager;
import unnamed.UiLayout;

/**
 * Job 2: the main menu (state 1) and what it opens. Every test starts from the main list; the
 * exit test ends the game, so the methods run in name order and its name sorts last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {

	/**
	 * The label the slot picker shows for an unused slot, compared with SaveManager.armSlotLabels.
	 */
	private static final String EMPTY = "\u5b58\u6863\u5c1a\u672a\u4f7f\u7528!";

	/** About: up from "start" wraps to the about page, which shows the about text of help_about.bin; a tap goes back. */
	@Test
	public void aboutShowsTheAboutTextOfHelpAbout() throws Exception {
		title();
		choose(Play.UP);
		Play.until("the about page", () -> CGame.menuState == 3);
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/bin/help_about.bin"));
		// As read here, the file holds an int count with that many UTF strings, which are skipped,
		// then a second count whose strings, joined, make the expected about text.
		for (int n = in.readInt(); n > 0; n--) {
			in.readUTF();
		}
		StringBuilder about = new StringBuilder();
		for (int n = in.readInt(); n > 0; n--) {
			about.append(in.readUTF());
		}
		assertEquals(about.toString(), ResourceLoader.aboutText);
		Play.tap(200, 120);
		Play.until("the main list", () -> CGame.menuState == -1);
	}

	/** Continue: a slot saved in play is loaded from the picker into its scene and place; then it is deleted after a "no". */
	@Test
	public void continueASavedSlotThenDeleteIt() {
		title();
		choose(Play.FIRE);
		// Picker slots count from 1 and the slot arrays from 0, so slot 2 is armSlots[1] and
		// armSlotLabels[1].
		slot(2);
		Play.key(Play.FIRE);
		freePlay();
		// The save runs between two frames, as the game's own menus make it.
		serially(CGame::saveGame);
		short x = CGame.hero.attributes[8], y = CGame.hero.attributes[9];
		title();
		choose(Play.FIRE);
		slot(2);
		assertEquals(EMPTY, SaveManager.armSlotLabels[0]);
		assertTrue(SaveManager.armSlotLabels[1], SaveManager.armSlotLabels[1].startsWith("\u96f7\u65af\u7eb3"));
		Play.key(Play.FIRE);
		Play.until("the saved slot loaded", () -> CGame.gameState > 2);
		// The loaded hero is the very object held in the slot array, not just an equal one.
		assertTrue(CGame.hero == SaveManager.armSlots[1]);
		assertEquals(0, CGame.currentScene);
		assertEquals(x, CGame.hero.attributes[8]);
		assertEquals(y, CGame.hero.attributes[9]);

		title();
		choose(Play.FIRE);
		slot(2);
		// '0' on a used slot asks to delete. Soft2 declines and keeps the slot, while fire deletes
		// it, resets its label and empties its record, leaving the picker open (menuState 0).
		Play.key('0');
		assertTrue(CGame.confirmDelete);
		Play.key(Play.SOFT2);
		assertFalse(CGame.confirmDelete);
		assertNotNull(SaveManager.armSlots[1]);
		Play.key('0');
		Play.key(Play.FIRE);
		assertFalse(CGame.confirmDelete);
		assertNull(SaveManager.armSlots[1]);
		assertEquals(EMPTY, SaveManager.armSlotLabels[1]);
		assertFalse("the record is emptied", SaveManager.loadRecord("ARMS_ROL", 2));
		assertEquals(0, CGame.menuState);
	}

	/** New game: the picker's cursor stays within slots 1-3, '0' on an empty slot asks nothing, back returns; fire on an empty slot starts scene 0. */
	@Test
	public void newGameThroughTheSlotPicker() {
		title();
		choose(Play.FIRE);
		slot(3);
		// Down at slot 3 stays at 3, and the following slot(1) shows that up stops at 1.
		Play.key(Play.DOWN);
		assertEquals(3, SaveManager.currentSlot);
		slot(1);
		assertEquals(1, SaveManager.currentSlot);
		Play.key('0');
		assertFalse("no delete prompt for an empty slot", CGame.confirmDelete);
		Play.key(Play.SOFT2);
		assertEquals(-1, CGame.menuState);
		choose(Play.FIRE);
		slot(1);
		Play.key(Play.FIRE);
		Play.until("the new game", () -> CGame.gameState > 2);
		assertEquals(0, CGame.currentScene);
		assertNotNull(CGame.hero);
		assertNull("a new game is not saved yet", SaveManager.armSlots[0]);
	}

	/** Settings: each level button (two taps) sets the sound, the help page closes on a tap, "saved" shows and returns. */
	@Test
	public void settingsSoundLevelsHelpAndSavedBanner() {
		title();
		choose(Play.DOWN);
		Play.until("the settings", () -> CGame.menuState == 2);
		// Level buttons 1, 2, 0 and 3 give music volumes 100, 0, 50 and 0, while buttons 4 and 5
		// open the help page and the saved banner.
		setting(1);
		assertEquals(100, SoundManager.musicVolume);
		assertTrue(SoundManager.musicOn);
		setting(2);
		assertEquals(0, SoundManager.musicVolume);
		assertFalse(SoundManager.musicOn);
		setting(0);
		assertEquals(50, SoundManager.musicVolume);
		assertTrue(SoundManager.musicOn);
		setting(3);
		assertEquals(0, SoundManager.musicVolume);
		setting(4);
		assertTrue(ShopScreen.showHelp);
		Play.tap(200, 120);
		assertFalse(ShopScreen.showHelp);
		assertEquals(2, CGame.menuState);
		setting(5);
		Play.until("the saved banner to end", () -> CGame.menuState == -1);
		assertFalse(ShopScreen.confirmed);
	}

	/** Suspend: hideNotify shows the pause screen, which swallows keys until soft2 resumes. */
	@Test
	public void suspendAndResume() {
		title();
		// hideNotify is called directly, without any device event.
		Play.game.hideNotify();
		assertTrue(CGame.suspended);
		Play.key(Play.FIRE);
		Play.frames(20);
		assertEquals("fire is ignored while suspended", -1, CGame.menuState);
		Play.key(Play.SOFT2);
		assertFalse(CGame.suspended);
		choose(Play.FIRE);
		Play.until("the slot picker", () -> CGame.menuState == 0);
	}

	/** More games (bottom-left tap) hands the address to the device; exit (top-left tap) ends the game through its teardown. */
	@Test
	public void titleTapsMoreGamesThenExit() {
		title();
		StringBuilder messages = new StringBuilder();
		// The listener collects every message text, so the wait below can find the address handed
		// to the device.
		Message.addListener((level, title, text, thrown) -> messages.append(text));
		System.setProperty("cmsms.moreUrl", "http://more.example/");
		Play.tap(10, 230);
		Play.until("the more-games request", () -> messages.indexOf("http://more.example/") >= 0);
		assertEquals(1, CGame.gameState);
		Play.tap(10, 10);
		// The MIDlet counts as destroyed once the current MIDlet is no longer a GameMIDlet.
		Play.until("the MIDlet destroyed", () -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet));
		assertFalse(CGame.running);
	}

	/** Brings the game to the main list at its first entry: from the splash, or as the system menu's "back to title" does. */
	private static void title() {
		Play.start();
		if (CGame.gameState == 0) {
			// the splash asks the music question (CMSMS) on fire; answered "off" it leaves the sound off
			System.setProperty("cmsms.music", "false");
			Play.key(Play.FIRE);
			Play.until("the main menu", () -> CGame.gameState == 1);
			assertFalse(SoundManager.musicOn);
			assertEquals(0, SoundManager.musicVolume);
		} else {
			// From any other state, the switch to the title runs between frames through serially.
			serially(() -> CGame.changeState((byte) 1));
		}
		Play.until("the main list", () -> CGame.gameState == 1 && CGame.menuState == -1);
	}

	/** Presses a key on the main list and lets its slide animation end. */
	private static void choose(int key) {
		Play.frames(10);
		Play.key(key);
		// A key other than fire only moves the selection, so fire follows it after the slide has
		// had ten frames to end.
		if (key != Play.FIRE) {
			Play.frames(10);
			Play.key(Play.FIRE);
		}
	}

	/** Waits for the slot picker and moves its cursor to slot n (up stops at slot 1). */
	private static void slot(int n) {
		Play.until("the slot picker", () -> CGame.menuState == 0);
		// Two ups bring the cursor to slot 1 from any of the three slots: from slot 3 they pass 2
		// and reach 1.
		Play.key(Play.UP);
		Play.key(Play.UP);
		for (int i = 1; i < n; i++) {
			Play.key(Play.DOWN);
		}
	}

	/** The first tap on a level button of panel 50 selects it, the second presses it. */
	private static void setting(int index) {
		// Level button index lives at element index + 2 of panel 50, and each tap lands 4 px
		// inside its top-left corner.
		short[] r = UiLayout.getRect(50, index + 2);
		if (ShopScreen.levelIndex != index) {
			Play.tap(r[0] + 4, r[1] + 4);
		}
		Play.tap(r[0] + 4, r[1] + 4);
	}

	/** Waits for play, closing the opening script's dialogs and option menu with fire. */
	private static void freePlay() {
		long end = System.currentTimeMillis() + 20000;
		// Play must last 10 frames in a row, since the counter resets whenever the script brings
		// up a dialog or menu again, and the whole wait gives up after 20 s.
		for (int calm = 0; calm < 10; Play.frames(1)) {
			assertTrue("timed out waiting for play", System.currentTimeMillis() < end);
			if (CGame.gameState == 3) {
				calm++;
			} else {
				calm = 0;
				if (CGame.gameState == 8 || CGame.gameState == 12) {
					Play.key(Play.FIRE);
				}
			}
		}
	}

	/** Runs a call between two frames, as the game's own menus make it. */
	private static void serially(Runnable call) {
		boolean[] done = {false};
		// callSerially runs the call on the display's event thread, and the flag it sets is polled
		// until the call has finished.
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
			call.run();
			done[0] = true;
		});
		Play.until("the call", () -> done[0]);
	}
}
