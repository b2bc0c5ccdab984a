package game;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.*;

/** Issue 10 item 5, first half: the in-game menus of state 10 opened from play with soft2. */
public class MenuTest {
	static final int F = Play.FIRE;

	/** New game in the first slot; the town's opening script is answered with fire until play goes on. */
	@BeforeClass
	public static void play() {
		Play.start();
		Play.key(F);
		Play.until("the main menu", () -> CGame.gameState == 1);
		Play.key(F);
		Play.until("the slot picker", () -> CGame.menuState == 0);
		Play.key(F);
		for (int calm = 0; calm < 15; calm = CGame.gameState == 3 ? calm + 1 : 0) {
			if (CGame.gameState == 8 || CGame.gameState == 12)
				Play.key(F);
			Play.frames(1);
		}
	}

	/** Soft2 from play opens the system menu on its first tab; tab i is tapped when asked. */
	static void menu(int tab) {
		for (int i = 0; i < 8 && CGame.gameState != 3; i++)
			Play.key(Play.SOFT2);
		assertEquals(3, CGame.gameState);
		Play.key(Play.SOFT2);
		Play.until("the system menu", () -> CGame.gameState == 10 && ShopScreen.layoutIndex == 0);
		if (tab > 0)
			tap(0, tab + 2);
		assertEquals(tab, ShopScreen.tabIndex);
	}

	static void tap(int panel, int element) {
		short[] r = UiLayout.layoutRect(panel, element);
		Play.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
	}

	static void keys(int... codes) {
		for (int c : codes)
			Play.key(c);
	}

	static void dump(String w) {
		System.out.println("P " + w + " gs " + CGame.gameState + " st " + ShopScreen.state + " tab " + ShopScreen.tabIndex + " sel " + ShopScreen.selectedIndex
				+ " cur " + ShopScreen.cursor + " sub " + ShopScreen.subIndex + " dlg " + CGame.dialogType + " toast " + CGame.toastShown);
	}

	@Test
	public void explore() {
		menu(1);
		dump("bag");
		Hero h = CGame.hero;
		for (Object k : java.util.Collections.list(h.bag.keys())) {
			Equipment e = (Equipment) h.bag.get(k);
			System.out.println("P item " + k + " pk " + Integer.toHexString(e.packedData) + " lvl " + e.level + " rank " + e.getRank());
		}
		System.out.println("P equipped " + java.util.Arrays.toString(h.equippedIds));
		for (int i = 0; i < h.actions.length; i++) System.out.println("P skill " + i + " st2 " + h.actions[i].state[2] + " grp " + h.actions[i].getGroup());
		System.out.println("P grid " + java.util.Arrays.deepToString(h.gridSlots));
		keys(F); dump("cat"); keys(F); dump("grid");
		System.out.println("P items " + ShopScreen.items.length);
		keys(F); dump("action");
		keys(F); dump("equip?");
		keys(F); dump("equipped");
		System.out.println("P equipped " + java.util.Arrays.toString(h.equippedIds));
		menu(2); dump("skills");
		keys(F); dump("grid"); keys(F); dump("act"); keys(Play.DOWN, F); dump("place?"); keys(F); dump("page"); keys(F); dump("slot");
		System.out.println("P grid " + java.util.Arrays.deepToString(h.gridSlots));
		System.out.println("P r1-29 " + java.util.Arrays.toString(UiLayout.layoutRect(1, 29)) + java.util.Arrays.toString(UiLayout.layoutRect(5, 32)));
		for (int i = 0; i < 5; i++) System.out.println("P r37 " + i + " " + java.util.Arrays.toString(UiLayout.layoutRect(37, i)));
		for (int i = 0; i < 8; i++) System.out.println("P r0 " + i + " " + java.util.Arrays.toString(UiLayout.layoutRect(0, i)));
		menu(4); dump("sys");
		tap(37, 1); dump("opts");
		tap(37, 2); dump("ach");
		tap(37, 3); dump("wh");
		tap(37, 4); dump("tasks");
		System.out.println("P tasks " + GameData2.getTaskIds().length);
	}

	/** Stats tab: fire on a row spends one stat point on it; without points it is refused. */
	@Test
	public void statPoints() {
		menu(0);
		Hero h = CGame.hero;
		int points = h.stats[22], str = h.stats[17];
		System.out.println("points " + points + " str " + str);
		keys(F, F);
		assertEquals(1, ShopScreen.state);
		assertEquals(points - 1, h.stats[22]);
		assertEquals(str + 1, h.stats[17]);
	}
}
