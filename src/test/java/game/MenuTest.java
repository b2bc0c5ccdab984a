/*
 * Tests the in-game menus of state 10 (stats, bag, skills, system options, achievements, warehouse
 * and tasks) and some of Hero's item and stat rules. The methods run in no fixed order and share
 * one game: play reuses a game already in progress, and otherwise starts a new one in slot 1 and
 * answers the opening script. menu backs out to play, opens the system menu with soft2 and taps a
 * tab. Changes to the hero go through onGame so they happen on the game's thread, and tests undo
 * what would disturb the others, such as extra bag pieces, a removed companion or spare stat
 * points.
 */
package game;

import static game.Play.keys;
import static game.Play.onGame;
import static game.Play.settle;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.*;

/** Issue 10 item 5, first half: the in-game menus of state 10 opened from play with soft2. */
public class MenuTest {
	/**
	 * Shorthand for the three keys the menu tests press most.
	 */
	static final int F = Play.FIRE, DOWN = Play.DOWN, BACK = Play.SOFT2;

	/** From the splash or the title: a new game in the first slot, the opening script answered with fire. */
	static void play() {
		Play.start();
		if (CGame.gameState == 0)
			keys(F);
		// A hero outside the title means a game is already running, possibly in a menu or dialog
		// that menu backs out of.
		if (CGame.hero != null && CGame.gameState != 1)
			return;
		Play.until("the main menu", () -> CGame.gameState == 1 && CGame.menuState == -1);
		keys(F);
		Play.until("the slot picker", () -> CGame.menuState == 0);
		keys(F);
		// calm counts frames spent in play in a row and drops to 0 on any other state, so 15 calm
		// frames are needed.
		for (int calm = 0; calm < 15; calm = CGame.gameState == 3 ? calm + 1 : 0) {
			if (CGame.gameState == 8 || CGame.gameState == 12)
				keys(F);
			Play.frames(1);
		}
	}

	/** Soft2 from play opens the system menu; its tab is then tapped. */
	static void menu(int tab) {
		play();
		// Up to eight backs close whatever menus or dialogs are still open before play is
		// asserted.
		for (int i = 0; i < 8 && CGame.gameState != 3; i++)
			keys(BACK);
		assertEquals(3, CGame.gameState);
		keys(BACK);
		Play.until("the system menu", () -> CGame.gameState == 10 && ShopScreen.layoutIndex == 0);
		if (tab > 0)
			tap(0, tab + 2);
		assertEquals(tab, ShopScreen.tabIndex);
	}

	/** Taps the centre of a layout element, held long enough for the game to see the key it posts. */
	static void tap(int panel, int element) {
		short[] r = UiLayout.layoutRect(panel, element);
		// The tap point is the rect's centre: a rect {100, 50, 40, 20} is touched at (120, 60).
		touch(r[0] + r[2] / 2, r[1] + r[3] / 2);
	}

	static void touch(int x, int y) {
		Play.game.pointerPressed(x, y);
		// settle between press and release lets a frame see the pressed key before it goes away.
		settle();
		Play.game.pointerReleased(x, y);
		settle();
	}

	/** Paints the current screen once more, off screen: a screen that cannot be drawn fails here. */
	static void draw() {
		onGame(() -> ShopScreen.paintScreen(Image.createImage(400, 240).getGraphics()));
	}

	/** Puts count of goods (kind 1) or one equipment (kind 0) with the given id into the bag, as a drop would. */
	static Equipment give(int kind, int id, int count) {
		play();
		// The item is made here and added to the bag on the game's thread with the given count.
		Equipment e = ItemManager.createGoods((short) kind, (short) id, (byte) 0, false);
		onGame(() -> CGame.hero.addItemToBag(e, (short) count));
		return e;
	}

	/** Stats tab: fire spends a stat point on the row; without points it is refused with a notice. */
	@Test
	public void statPoints() {
		menu(0);
		Hero h = CGame.hero;
		assertEquals(0, h.stats[22]);
		// With stats[22] at 0, fire is refused with a type 1 dialog in screen state 1; after
		// onDamage, fire raises stats[17] by one.
		keys(F, F);
		assertEquals(1, ShopScreen.state);
		assertEquals(1, CGame.dialogType);
		keys(F);
		onGame(() -> h.onDamage((short) 1));
		int str = h.stats[17];
		keys(F);
		assertEquals(2, h.stats[22]);
		assertEquals(str + 1, h.stats[17]);
	}

	/** Without a companion: a mana potion (id 7, a companion's kind) is not used, and a stat point is still spent. */
	@Test
	public void withoutCompanion() {
		Equipment potion = give(1, 7, 1);
		Hero h = CGame.hero;
		Monster pet = h.companion;
		boolean[] done = new boolean[2];
		onGame(() -> h.onDamage((short) 1));
		int str = h.stats[17];
		onGame(() -> {
			// The companion is removed only inside this call and put back in finally, so later
			// tests still have it.
			h.companion = null;
			try {
				done[0] = h.useItem(potion);
				done[1] = h.addStatPoint((byte) 17);
				// Stat points are reset to 0 because statPoints expects none at its start.
				h.stats[22] = 0;
			} finally {
				h.companion = pet;
			}
		});
		assertFalse(done[0]);
		// level holds the stack count, so an unused single potion stays at 1, while in bag a stack
		// of 3 drops to 2 after one use.
		assertEquals(1, potion.level);
		assertTrue(done[1]);
		assertEquals(str + 1, h.stats[17]);
	}

	/** The stats tab draws the top level, 200, from the digit strip. */
	@Test
	public void statsAtTopLevel() {
		menu(0);
		short level = CGame.hero.stats[12];
		// The level is raised only for one off-screen draw and restored afterwards.
		onGame(() -> CGame.hero.stats[12] = 200);
		draw();
		onGame(() -> CGame.hero.stats[12] = level);
	}

	/** Bag tab: equip a dropped weapon, use a potion, put it on a hotkey, discard it in two steps. */
	@Test
	public void bag() {
		Equipment sword = give(0, 1, 1), potion = give(1, 2, 3);
		Hero h = CGame.hero;
		menu(1);
		keys(F, F, F, F, F);
		assertEquals(sword.packedData, h.equippedIds[0]);
		keys(BACK, DOWN, F, F, F);
		assertEquals(2, potion.level);
		keys(F, DOWN, F, F, F);
		assertEquals(potion.packedData, h.gridSlots[0][ShopScreen.levelIndex]);
		keys(DOWN, DOWN, F);
		// Discarding takes two fires: after the first the potion is still in the bag, after the
		// second it is gone and the screen is in state 2.
		assertNotNull(h.bag.get(String.valueOf(potion.packedData)));
		keys(F);
		assertNull(h.bag.get(String.valueOf(potion.packedData)));
		assertEquals(2, ShopScreen.state);
	}

	/** Bag tab, 25 pieces: down in the last column (a tap) scrolls to the last row; the piece chosen there is the one discarded. */
	@Test
	public void bagScroll() {
		play();
		java.util.List<Equipment> added = new java.util.ArrayList<>();
		onGame(() -> {
			// Pieces are added until the list reaches 25, and each one is remembered so it can be
			// removed again at the end.
			for (int i = ItemManager.listGoodsByType((byte) 1, CGame.hero).length; i < 25; i++) {
				added.add(ItemManager.createGoods((short) 0, (short) 1, (byte) 0, false));
				CGame.hero.addItemToBag(added.get(added.size() - 1), (short) 1);
			}
		});
		menu(1);
		keys(F);
		tap(2, 38);
		keys(DOWN, DOWN, DOWN, DOWN, DOWN);
		assertEquals(3, ShopScreen.lastTab);
		tap(2, 35);
		// Slot 24 is the piece on the scrolled-to last row, and slot 12 a piece that must survive
		// the discard.
		Equipment last = ShopScreen.items[24], other = ShopScreen.items[12];
		keys(F, DOWN, DOWN, F, F);
		assertNull(CGame.hero.bag.get(String.valueOf(last.packedData)));
		assertNotNull(CGame.hero.bag.get(String.valueOf(other.packedData)));
		onGame(() -> added.forEach(e -> CGame.hero.bag.remove(String.valueOf(e.packedData)))); // the other tests' bag
	}

	/** Skills tab: a learned skill goes on hotkey page 0, slot 1; a skill of group 2 is refused. */
	@Test
	public void skills() {
		Hero h = CGame.hero;
		menu(2);
		keys(F, F, DOWN, F, F, Play.RIGHT, F);
		// Skill id 0 is stored in hotkey page 0, slot 1.
		assertEquals(0, h.gridSlots[0][1]);
		assertEquals(1, ShopScreen.state);
		keys(DOWN, DOWN, Play.RIGHT, Play.UP, F, DOWN, F);
		assertEquals(5, ShopScreen.selectedIndex);
		assertTrue(CGame.toastShown);
		assertEquals(2, ShopScreen.state);
		touch(200, 120);
	}

	/** System tab, options (a tap picks a row, a second tap runs it): sound on, mute, help page, back to the title. */
	@Test
	public void systemOptions() {
		menu(4);
		// Element 1 of panel 37 opens the options, and the first tap on element 14 of panel 16
		// selects sound on while the second runs it.
		tap(37, 1);
		tap(16, 14);
		tap(16, 14);
		assertEquals(50, SoundManager.musicVolume);
		keys(DOWN, DOWN, F);
		assertEquals(0, SoundManager.musicVolume);
		keys(DOWN, DOWN, F);
		assertTrue(ShopScreen.showHelp);
		touch(200, 120);
		assertFalse(ShopScreen.showHelp);
		tap(16, 13);
		tap(16, 13);
		Play.until("the title", () -> CGame.gameState == 1);
	}

	/** With sound on, a new music track closes the old track's player. */
	@Test
	public void musicSwitchClosesPlayer() {
		menu(4);
		tap(37, 1);
		tap(16, 14);
		tap(16, 14);
		onGame(() -> CGame.playMusicById((byte) 0));
		// The player is read from SoundManager's musicPlayer field through Play.field.
		javax.microedition.media.Player old = (javax.microedition.media.Player) Play.field(SoundManager.class, "musicPlayer");
		assertNotNull(old);
		onGame(() -> CGame.playMusicById((byte) 1));
		assertEquals(javax.microedition.media.Player.CLOSED, old.getState());
	}

	/** System tab, achievements: the list of seven rows and the description of the chosen one. */
	@Test
	public void achievements() {
		menu(4);
		tap(37, 2);
		assertEquals(1, ShopScreen.selectedIndex);
		tap(3, 22);
		assertEquals(2, ShopScreen.state);
		assertEquals(1, ShopScreen.cursor);
		draw();
	}

	/** System tab, warehouse: closed until bought once in the gem mall (10 crystals); then items go into it. */
	@Test
	public void warehouse() {
		Equipment ring = give(0, 41, 1);
		menu(4);
		tap(37, 3);
		// Before it is bought, the warehouse leaves the screen in state 1 with isActive false.
		// Buying it in layout 12 takes a selecting tap and a confirming tap, and costs 10 gold; a
		// second purchase only shows a notice and costs nothing.
		tap(31, 32);
		assertEquals(1, ShopScreen.state);
		assertFalse(ShopScreen.isActive);
		tap(49, 4);
		assertEquals(12, ShopScreen.layoutIndex);
		tap(43, 2);
		int gold = CGame.gold;
		tap(43, 2);
		assertTrue(ShopScreen.isActive);
		assertEquals(gold - 10, CGame.gold);
		tap(49, 4);
		tap(43, 2);
		Play.until("the notice", () -> CGame.toastShown);
		assertEquals(gold - 10, CGame.gold);
		touch(200, 120);
		menu(4);
		tap(37, 3);
		tap(31, 29);
		tap(31, 32);
		assertEquals(6, ShopScreen.state);
		keys(F);
		// The stored ring is still the same object in Hero.itemsById but is no longer in the bag.
		assertSame(ring, Hero.itemsById.get(String.valueOf(ring.packedData)));
		assertNull(CGame.hero.bag.get(String.valueOf(ring.packedData)));
		draw();
	}

	/** System tab, tasks: the task taken in the opening script is listed. */
	@Test
	public void tasks() {
		menu(4);
		tap(37, 4);
		assertEquals(3, ShopScreen.selectedIndex);
		tap(5, 12);
		assertEquals(3, ShopScreen.state);
		int[] ids = TaskLists.getTaskIds();
		// Only the task taken in the opening script is listed, so its title is the first label.
		assertEquals(1, ids.length);
		assertEquals(Task.entries[ids[0]].title, ShopScreen.labels[0][0]);
		draw();
	}
}
