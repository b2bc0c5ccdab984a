/*
 * Exercises the state-10 screens (shop, crafting, inlay, reinforce, area picker, storage, lottery,
 * mall and gem mall) by walking the hero onto town triggers, opening menus and tapping, then
 * checking ShopScreen, CGame and the hero's bag. All tests share one running game. field reaches
 * steady play before the class, and back, after every test, leaves state 10 and calls field again,
 * so each test starts in play with no trigger script running. Input mostly goes through keys,
 * which waits on the key queue, so each assertion sees the state after the frame that took the
 * key.
 */
package game;

import static game.Play.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Hero;
import unnamed.ItemManager;
import unnamed.ShopScreen;

/** The in-game screens of state 10 other than the system menu's tabs, from a new game's town (its triggers). */
public class ShopTest {
	static final int F = Play.FIRE, BACK = Play.SOFT2, DOWN = Play.DOWN;

	/** From the splash through a new game to play in the town (also after a screen closes). */
	@BeforeClass
	public static void field() {
		Play.start();
		if (CGame.gameState <= 1) Play.toField();
		// the town's script may talk first: answer until play stays on for a while
		for (int i = 0, calm = 0; calm < 6; i++, calm = CGame.gameState == 3 ? calm + 1 : 0) {
			assertTrue("field play", i < 80);
			// A toast shown in play still waits for a key, so it is answered like a dialog.
			if (CGame.gameState == 3 && !CGame.toastShown) Play.frames(4); else keys(F);
		}
	}

	/** Each test leaves its screen (back returns to play and ends the trigger's script), even when it failed half-way. */
	@After
	public void back() {
		// At most six backs, stopping once the screen leaves state 10.
		for (int i = 0; i < 6 && CGame.gameState == 10; i++) keys(BACK);
		field();
		assertTrue("the trigger's script ended", unnamed.GameConfig.currentActor == null);
	}

	/** Answers yes to the open two-button dialog. It clears the keys on each frame it draws, so a press that comes between the loop's update and that frame is lost: press again while it is open. */
	static void yes() {
		// At most five tries, stopping once dialogType is no longer 2.
		for (int i = 0; i < 5 && CGame.dialogType == 2; i++) keys(Play.SOFT1);
	}

	/** The enterScene scenes of the town's menu triggers (scenes.bin rows 5..11, script.bin scene 0 scripts 2..8). */
	static final int[] TRIGGERS = {3, 1, 5, 7, 4, 9, 11};

	/** Walks the hero onto the town's trigger for this screen and presses fire, as a player does. */
	static void open(int scene) {
		int k = 0;
		while (TRIGGERS[k] != scene) k++;
		// Trigger k is actor 5 + k. Its bounds are read as x1, y1, x2, y2, so bounds 100, 40, 140,
		// 80 give the centre 120, 60. The array is cloned so the target stays fixed while the game
		// runs.
		short[] b = CGame.getActor(5 + k).getBounds().clone();
		walk(8, (b[0] + b[2]) / 2, Play.LEFT, Play.RIGHT);
		walk(9, (b[1] + b[3]) / 2, Play.UP, Play.DOWN);
		// Standing on the trigger must not open the screen; only the fire below does.
		assertEquals("standing there opens nothing", 3, CGame.gameState);
		keys(F);
		assertEquals("the trigger's screen", 10, CGame.gameState);
	}

	/** Holds a direction key until the hero's x (axis 8) or y (9) is near the target (walks back after an overshoot). */
	static void walk(int axis, int to, int less, int more) {
		// At most four tries, each ending within 6 of the target or past it; a try that overshoots
		// flips the direction on the next.
		for (int i = 0; i < 4 && Math.abs(CGame.hero.attributes[axis] - to) > 6; i++) {
			int sign = Integer.signum(to - CGame.hero.attributes[axis]);
			Play.game.keyPressed(sign < 0 ? less : more);
			try {
				// (to - x) * sign <= 6 holds within 6 short of the target or anywhere past it: for
				// target 120 from x 80, walking stops at 114 or beyond.
				Play.until("walking", () -> (to - CGame.hero.attributes[axis]) * sign <= 6);
			} finally {
				// Released in finally so a timeout does not leave the hero walking into the next
				// test.
				Play.game.keyReleased(sign < 0 ? less : more);
			}
			Play.settle();
		}
	}

	/** The toast shown now; a key closes it. */
	static String tip() {
		Play.until("a tip", () -> CGame.toastShown);
		// toastText is private, so it is read by reflection before the key closes the toast.
		String t = (String) Play.field(CGame.class, "toastText");
		keys(F);
		return t;
	}

	static int id() {
		// The current layout's unlock id tells which screen is open; the tests compare it with 6,
		// 19, 27 and so on.
		return ShopScreen.areaUnlockIds[ShopScreen.layoutIndex];
	}

	/** The hero's money is kept in its level field. */
	static int money() {
		return CGame.hero.level;
	}

	static int bag() {
		return CGame.hero.bag.size();
	}

	static void giveEquipment() {
		unnamed.Equipment e = ItemManager.createGoods((short) 0, (short) 0, (byte) 0, false);
		e.slotCount = 3; // holes for gems, as the special equipment has
		CGame.hero.addItemToBag(e, (short) 1);
	}

	/** Paints the current screen off screen and returns the texts it drew. */
	static String drawnText() {
		StringBuilder b = new StringBuilder();
		// A J2SE image of the device's size; the subclass below records every string before
		// drawing it.
		org.microemu.device.j2se.J2SEMutableImage i = new org.microemu.device.j2se.J2SEMutableImage(400, 240);
		java.awt.Graphics2D g = (java.awt.Graphics2D) i.getImage().getGraphics();
		g.setClip(0, 0, 400, 240);
		// Painted on the game thread so the screen's fields do not change during the paint.
		Play.onGame(() -> ShopScreen.paintScreen(new org.microemu.device.j2se.J2SEDisplayGraphics(g, i) {
			public void drawString(String t, int x, int y, int a) {
				b.append(t);
				super.drawString(t, x, y, a);
			}
		}));
		return b.toString();
	}

	/** The HUD with no partner draws, as with one. */
	@Test
	public void hudWithoutPartner() {
		javax.microedition.lcdui.Image hud = javax.microedition.lcdui.Image.createImage(400, 240);
		Play.onGame(() -> {
			// Restored in finally, so a failing draw does not leave the hero without its companion
			// for the tests after it.
			unnamed.Monster pet = CGame.hero.companion;
			CGame.hero.companion = null;
			try {
				ShopScreen.drawHud(hud.getGraphics());
			} finally {
				CGame.hero.companion = pet;
			}
		});
	}

	/** Bag (system menu tab 2): the action menu of an item on the third row puts the cursor on it once, where it comes to rest. */
	@Test
	public void bagActionMenuCursor() {
		// Nine given pieces ensure the bag has an item at index 8, where the keys below leave the
		// cursor.
		for (int i = 0; i < 9; i++) giveEquipment();
		keys(BACK, DOWN, F, F, DOWN, DOWN, F);
		assertEquals(3, ShopScreen.state);
		assertEquals(8, ShopScreen.cursor);
		// Twenty frames give the moving cursor time to finish before its drawn position is
		// compared with its resting one.
		Play.frames(20);
		short[][] at = new short[2][];
		// Each array is copied on the game thread, so no frame updates it while it is read.
		Play.onGame(() -> at[0] = ((short[]) Play.field(ShopScreen.class, "curPos")).clone());
		Play.onGame(() -> at[1] = ((short[]) Play.field(ShopScreen.class, "settledPos")).clone());
		assertEquals("the cursor came to rest", at[0][1], at[1][1]);
		// Element 8 + 23 of panel 2 is the cell at cursor 8, and the cursor rests 16 above it.
		assertEquals("one row up", unnamed.UiLayout.getY(2, 8 + 23) - 16, at[0][1]);
	}

	/** Mall (system menu tab 3, item 5) opens special equipment (id 9); confirm opens paid item 6. */
	@Test
	public void mallSpecialEquipment() {
		// BACK opens the system menu from play; three DOWNs reach the mall tab, whose id is 27.
		keys(BACK, DOWN, DOWN, DOWN, F);
		assertEquals(27, id());
		// Five DOWNs put the cursor on index 5.
		keys(DOWN, DOWN, DOWN, DOWN, DOWN, F);
		assertEquals(9, id());
		keys(F);
		assertEquals(14, CGame.gameState);
		assertEquals(6, ChargeManager.currentItem);
		// Each BACK goes one screen back: the fee panel to special equipment, then that to the
		// mall.
		keys(BACK);
		assertEquals(9, id());
		keys(BACK);
		assertEquals(27, id());
	}

	/** Exchange (mall item 6) pays crystals: too few open the crystal dialog, whose yes opens paid item 4; enough exchange. */
	@Test
	public void exchange() {
		// No gold, so the exchange cannot be paid and the crystal dialog opens.
		CGame.gold = 0;
		keys(BACK, DOWN, DOWN, DOWN, F, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, F);
		assertEquals(32, id());
		keys(F, F, F);
		Play.until("the crystal dialog", () -> CGame.dialogType == 2);
		yes();
		assertEquals(14, CGame.gameState);
		assertEquals(4, ChargeManager.currentItem);
		keys(BACK);
		assertEquals(32, id());
		// Enough gold for any entry; the cost of catalog[0][0] is read first so the exact drop can
		// be checked.
		CGame.gold = 100000;
		int n = bag(), cost = ShopScreen.catalog[0][0].getCost();
		keys(F, F, F);
		assertEquals("兑换成功", tip());
		assertEquals(n + 1, bag());
		assertEquals(100000 - cost, CGame.gold);
	}

	/** Gem mall (HUD button), also after a bag item's detail was closed: buying money with too few gems is refused, with enough it pays; a catalog entry reaches the bag. */
	@Test
	public void gemMall() {
		giveEquipment();
		keys(BACK, DOWN, F, F, F, DOWN, F, BACK); // the bag's first item: its detail opened and closed
		for (int i = 0; i < 6 && CGame.gameState == 10; i++) keys(BACK);
		Play.tap(376, 17);
		assertEquals(38, id());
		Play.tapElement(38, 4);
		Play.tapElement(40, 2);
		assertEquals(1, ShopScreen.state);
		// 4 gold is one short of the 5 the money buy costs, so nothing is paid and buyEnabled
		// stays true.
		CGame.gold = 4;
		CGame.hero.level = 0;
		keys(F);
		assertTrue(ShopScreen.buyEnabled);
		assertEquals(0, money());
		// Reset by hand, with gold raised to 5, so the next FIRE pays: 5 gold become 10000 money,
		// leaving 0 gold.
		ShopScreen.buyEnabled = false;
		CGame.gold = 5;
		keys(F);
		assertEquals(10000, money());
		assertEquals(0, CGame.gold);
		// 49,4 closes the bought message, 38,8 opens the equipment tab, and 44,4 picks cell 1,
		// which is catalog[0][1].
		Play.tapElement(49, 4);
		Play.tapElement(38, 8);
		Play.tapElement(44, 4);
		unnamed.Equipment entry = ShopScreen.catalog[0][1];
		CGame.gold = 1000;
		keys(F);
		assertEquals(1000 - entry.getCost(), CGame.gold);
		// The bag is keyed by packedData as a string; assertSame shows the catalog entry object
		// itself went in.
		assertSame(entry, CGame.hero.bag.get(String.valueOf(entry.packedData)));
		keys(Play.SOFT1);
	}

	/** Gem mall equipment tab: the empty cell after the last item shows no entry; an item bought states the price it showed. */
	@Test
	public void gemMallGrid() {
		Play.tap(376, 17);
		if (ShopScreen.isLoading) Play.tapElement(49, 4); // a bought message left open
		Play.tapElement(38, 8);
		int n = ShopScreen.catalog[0].length;
		// Element 3 + i is cell i, so this taps the cell just past the last entry: with 5 entries,
		// element 8 selects cursor 5.
		Play.tapElement(44, 3 + n);
		assertEquals(n, ShopScreen.cursor);
		// A paint with the cursor on the empty cell must finish without throwing.
		drawnText();
		Play.tapElement(44, 4);
		CGame.gold = 1000;
		keys(F);
		assertTrue(drawnText().contains("消费" + ShopScreen.catalog[0][1].getCost() + "个"));
		Play.tapElement(49, 4);
	}

	/** Gem mall tab 0: the exp boost bought stays in force in play, counted down, and ends when its time is out. */
	@Test
	public void expBoost() {
		Play.tap(376, 17);
		// Tab 0 at element 3 of panel 38, then its first entry at 39,2, the exp boost.
		Play.tapElement(38, 3);
		Play.tapElement(39, 2);
		CGame.gold = 6;
		keys(F);
		Play.tapElement(49, 4); // the bought message
		keys(Play.SOFT1);
		Play.until("play", () -> CGame.gameState == 3);
		Play.frames(20);
		// The boost multiplies experience by 1.5 while its timer runs.
		assertEquals(1.5, ShopScreen.expRatio, 0);
		assertTrue(CGame.expBoostTimer > 0 && CGame.expBoostTimer < CGame.expBoostDuration);
		// Setting the timer to 1 lets the next countdown end the boost instead of waiting the full
		// duration.
		CGame.expBoostTimer = 1;
		Play.until("the boost's end", () -> ShopScreen.expRatio == 1);
	}

	/** Shop (scene 3): buying without money is refused; buying takes the price; selling pays. */
	@Test
	public void shopBuysAndSells() {
		// Money 1 cannot pay for the first shop item.
		CGame.hero.level = 1;
		open(3);
		assertEquals(6, id());
		keys(F, F, F);
		assertEquals("金币不足", tip());
		assertEquals(1, money());
		CGame.hero.level = 100000;
		// The first entry's price, read before buying so the exact drop can be checked.
		int price = ItemManager.copyGoods(ShopScreen.catalog[0][0]).getPrice();
		keys(F);
		assertEquals("购买成功", tip());
		assertEquals(100000 - price, money());
		keys(BACK, Play.RIGHT, Play.RIGHT, F, F, F);
		assertEquals("卖出成功", tip());
		// A sale pays some positive amount, so only the rise is checked.
		assertTrue(money() > 100000 - price);
	}

	/** Crafting (scene 1): refused without materials; with them and the money the result is forged. */
	@Test
	public void crafting() {
		open(1);
		assertEquals(19, id());
		keys(F, DOWN, F);
		assertEquals("合成条件不足", tip());
		// After index 0, costs is read in pairs of item id and count, with the money cost last.
		// Ids of 100 or more become pieces of kind 0 with id - 100, others materials of kind 1; so
		// {x, 105, 1, 7, 3, 500} means piece 5 ×1, material 7 ×3 and 500 money.
		short[] c = ShopScreen.costs;
		for (int i = 1; i < c.length - 1; i += 2)
			CGame.hero.addItemToBag(c[i] >= 100 ? ItemManager.createGoods((short) 0, (short) (c[i] - 100), (byte) 0, true)
					: ItemManager.createGoods((short) 1, c[i], (byte) 0, true), c[i + 1]);
		// Exactly the forge's money, so money 0 afterwards marks the forge as done.
		CGame.hero.level = c[c.length - 1];
		int kind = ShopScreen.selectedItem.getKind();
		Hero h = CGame.hero;
		// findItems returns null when there are none, counted as 0.
		int before = h.findItems(kind, (byte) 0) == null ? 0 : h.findItems(kind, (byte) 0).length;
		// Leaves and opens the screen again, now with the materials in the bag.
		back();
		open(1);
		keys(F, DOWN, F);
		if (ShopScreen.state == 5) keys(F, F); // several copies of a piece material (other tests give some): confirm the first
		keys(F, F);
		Play.until("the forge", () -> money() == 0);
		assertEquals(before + 1, h.findItems(kind, (byte) 0).length);
	}

	/** Crafting with two copies of the material piece: the copy is picked by moving along them, back leaves the choice, and confirm twice forges with it. */
	@Test
	public void craftingCopyChoice() {
		open(1);
		short[] c = ShopScreen.costs;
		// Opened only to read costs, and left before the bag is changed.
		back();
		assertTrue("a piece as first material", c[1] >= 100);
		// Two copies of the first cost's piece make the screen ask which copy to use (state 5).
		CGame.hero.addItemToBag(ItemManager.createGoods((short) 0, (short) (c[1] - 100), (byte) 0, false), (short) 2);
		for (int i = 3; i < c.length - 1; i += 2)
			CGame.hero.addItemToBag(ItemManager.createGoods((short) 1, c[i], (byte) 0, true), c[i + 1]);
		CGame.hero.level = c[c.length - 1];
		open(1);
		keys(F, DOWN, F);
		assertEquals("the copy choice", 5, ShopScreen.state);
		keys(Play.RIGHT);
		assertEquals(1, ShopScreen.detailIndex);
		keys(BACK);
		assertEquals(0, ShopScreen.state);
		// Back at the list, the same path is taken again and confirmed twice to forge with the
		// chosen copy.
		keys(F, DOWN, F, F, F, F);
		Play.until("the forge", () -> money() == 0);
	}

	/** Gem inlay (scene 5): short of money is refused; with money the gem goes in and is paid. */
	@Test
	public void gemInlay() {
		giveEquipment();
		CGame.hero.level = 0;
		open(5);
		assertEquals(18, id());
		keys(F, F);
		assertEquals("金钱不足", tip());
		// the piece under the cursor gets empty holes (the hero's starting pieces roll random gems, which may be this one)
		unnamed.Equipment piece = ShopScreen.equipList[ShopScreen.cursor];
		piece.slotCount = 3;
		piece.gems = null;
		CGame.hero.level = 100000;
		keys(F, F, F);
		assertEquals("镶嵌成功", tip());
		assertTrue(money() < 100000);
	}

	/** Reinforce (scene 7): the lucky crystal is offered; without the crystal it is refused; with crystal, lucky crystal (+50, a sure roll) and money a hole is made. */
	@Test
	public void reinforce() {
		giveEquipment();
		open(7);
		assertEquals(20, id());
		keys(F, F);
		assertEquals("the lucky crystal prompt", 2, ShopScreen.state);
		keys(F, F);
		assertEquals("坚韧结晶不足", tip());
		CGame.hero.level = 100000;
		ShopScreen.equipList[0].slotCount = 0; // the first piece listed has no hole yet
		keys(BACK);
		// Two items of kind 1, ids 20 and 19; 19 is gone afterwards, used up by the hole.
		CGame.hero.addItemToBag(ItemManager.createGoods((short) 1, (short) 20, (byte) 0, true), (short) 1);
		CGame.hero.addItemToBag(ItemManager.createGoods((short) 1, (short) 19, (byte) 0, true), (short) 1);
		keys(F, F, F, F);
		assertEquals("打孔成功", tip());
		assertEquals(null, CGame.hero.findItemByType(19, (byte) 1));
		assertTrue(money() < 100000);
	}

	/** Area picker (scene 4): no key area is refused; the opening script's key area (the town) is listed and starts the cover transition. */
	@Test
	public void areaPicker() {
		assertEquals(0, CGame.hero.selectedSlot);
		// -1 leaves the hero without a key area.
		CGame.hero.selectedSlot = -1;
		open(4);
		assertEquals(21, id());
		keys(F);
		assertEquals("当前没有重要区域", tip());
		CGame.hero.selectedSlot = 0;
		keys(F);
		assertEquals("the key area listed", 1, ShopScreen.state);
		keys(F, F);
		// State 11 is the transition, and nextPhase 0 is the town.
		assertEquals(11, CGame.gameState);
		assertEquals(0, CGame.nextPhase);
	}

	/** Area picker's free areas (tab 1): a second tap on an empty cell confirms nothing. */
	@Test
	public void areaPickerEmptyCell() {
		// One free area, so the cell at index 1 is empty.
		CGame.hero.freeAreas.addElement("0");
		try {
			open(4);
			keys(DOWN, F);
			assertEquals("the free areas listed", 2, ShopScreen.state);
			// The first tap selects the empty cell and the second would confirm it; altLayout
			// staying false shows no prompt opened.
			Play.tapElement(23, 15);
			Play.tapElement(23, 15);
			assertEquals(1, ShopScreen.cursor);
			assertEquals("no entry prompt for the empty cell", false, Play.field(ShopScreen.class, "altLayout"));
		} finally {
			// Cleared in finally so the extra area does not leak into later tests.
			CGame.hero.freeAreas.removeAllElements();
		}
	}

	/** Storage (scene 9): the last bag item listed goes into storage and comes back. */
	@Test
	public void storage() {
		giveEquipment();
		giveEquipment();
		// itemsById holds what is in storage, so its size tracks stored items.
		int n = bag(), stored = Hero.itemsById.size();
		open(9);
		assertEquals(31, id());
		keys(F, F);
		unnamed.Equipment last = ShopScreen.items[ShopScreen.items.length - 1];
		// RIGHT until the cursor is on the last listed item, at most 12 presses.
		for (int i = 0; i < 12 && ShopScreen.cursor < ShopScreen.items.length - 1; i++) keys(Play.RIGHT);
		keys(F);
		assertEquals(n - 1, bag());
		assertEquals(stored + 1, Hero.itemsById.size());
		assertSame(last, Hero.itemsById.get(String.valueOf(last.packedData)));
		keys(BACK, BACK, DOWN, F, F, F);
		assertEquals(n, bag());
		assertEquals(stored, Hero.itemsById.size());
	}

	/** Storage (scene 9), 17 stored: the empty last slot of the stored list's second page is refused. */
	@Test
	public void storagePage() {
		// Each piece is added to the bag to get its own serial, then moved from the bag into
		// storage, so storage gains 17 items and the bag is unchanged.
		Play.onGame(() -> {
			for (int i = 0; i < 17; i++) {
				unnamed.Equipment e = ItemManager.createGoods((short) 0, (short) 0, (byte) 0, false);
				CGame.hero.addItemToBag(e, (short) 1); // its own serial
				CGame.hero.bag.remove(String.valueOf(e.packedData));
				Hero.addItem(e, (short) 1);
			}
		});
		int n = bag(), stored = Hero.itemsById.size();
		open(9);
		keys(DOWN, F, F);
		// 23 RIGHTs from the first cell: with 12 cells a page, index 23 is page 1, cell 11.
		for (int i = 0; i < 23; i++) keys(Play.RIGHT);
		assertEquals(1, ShopScreen.pageIndex);
		assertEquals(11, ShopScreen.cursor);
		// Stderr is captured during the press, since a frame's exception is printed there instead
		// of reaching the test; a stack line from the game's classes means the frame failed.
		java.io.PrintStream err = System.err;
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		System.setErr(new java.io.PrintStream(out, true));
		try {
			keys(F);
		} finally {
			System.setErr(err);
		}
		assertTrue("the frame failed: " + out, !out.toString().contains("at unnamed."));
		assertEquals(n, bag());
		assertEquals(stored, Hero.itemsById.size());
	}

	/** Lottery (scene 11): short of gems asks to recharge crystals (paid item 4); with gems a prize is drawn into the bag, the grand prize apart from the pool; back leaves to play. */
	@Test
	public void lottery() {
		// Gold 1 is short of the draw's 2, so the recharge dialog opens.
		CGame.gold = 1;
		open(11);
		assertEquals(36, id());
		keys(F);
		assertEquals(3, ShopScreen.state);
		keys(F);
		Play.until("the recharge dialog", () -> CGame.dialogType == 2);
		yes();
		assertEquals(4, ChargeManager.currentItem);
		keys(BACK);
		assertEquals(36, id());
		CGame.gold = 2;
		int n = bag();
		keys(F);
		assertEquals(0, CGame.gold);
		// Checked right after the draw: activeItem, the grand prize, is not one of the pool's
		// items.
		assertTrue("the grand prize rolled apart from the pool the other tiers give", !java.util.Arrays.asList(ShopScreen.items).contains(Play.field(ShopScreen.class, "activeItem")));
		Play.until("the prize", () -> ShopScreen.state == 4);
		assertEquals(n + 1, bag());
		keys(BACK, BACK);
		// Two backs leave the lottery to play, state 3.
		assertEquals(3, CGame.gameState);
	}
}
