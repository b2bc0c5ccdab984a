package game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import unnamed.*;

public class ShopTest {
	static final int F = Play.FIRE, BACK = Play.SOFT2;

	@BeforeClass
	public static void field() {
		Play.start();
		for (int i = 0; i < 60 && CGame.gameState != 3; i++)
			Play.key(F);
		Play.until("field play", () -> CGame.gameState == 3);
	}

	/** Runs r on the game's event thread, between frames. */
	static void onGame(Runnable r) {
		boolean[] done = {false};
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
			try { r.run(); } finally { done[0] = true; }
		});
		Play.until("the game thread", () -> done[0]);
	}

	/** Opens in-game screen `scene` the way the game's own entries do. */
	static void open(int scene) {
		onGame(() -> ShopScreen.enterScene((byte) scene, (byte) -1));
		Play.frames(3);
	}

	static String tip() {
		Play.until("a tip", () -> CGame.toastShown);
		try {
			java.lang.reflect.Field f = CGame.class.getDeclaredField("toastText");
			f.setAccessible(true);
			String t = (String) f.get(null);
			Play.key(F);
			return t;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void keys(int... codes) {
		for (int c : codes) Play.key(c);
	}

	/** Backs out of the screen; field play may run the town's script first. */
	static void back() {
		for (int i = 0; i < 6 && CGame.gameState == 10; i++) Play.key(BACK);
		field();
	}

	static int money() { return CGame.hero.level; }

	/** Shop (scene 3): buying without money is refused; buying takes the price; selling pays. */
	@Test
	public void shopBuysAndSells() {
		CGame.hero.level = 1;
		open(3);
		assertEquals(6, ShopScreen.areaUnlockIds[ShopScreen.layoutIndex]);
		keys(F, F, F);
		assertEquals("金币不足", tip());
		assertEquals(1, money());
		CGame.hero.level = 100000;
		int price = ItemManager.copyGoods(ShopScreen.catalog[0][0]).getPrice();
		Play.key(F);
		assertEquals("购买成功", tip());
		assertEquals(100000 - price, money());
		keys(BACK, Play.RIGHT, Play.RIGHT);
		keys(F, F, F);
		assertEquals("卖出成功", tip());
		assertTrue(money() > 100000 - price);
		back();
	}
	static void p(String w) {
		System.out.println(w + ": gs " + CGame.gameState + " id " + ShopScreen.areaUnlockIds[ShopScreen.layoutIndex] + " st " + ShopScreen.state + " tab " + ShopScreen.tabIndex + " l2 " + ShopScreen.levelIndex2);
	}

	@Test
	public void mall() {
		for (int i = 0; i < 40; i++) { p("w"); if (CGame.gameState != 3) Play.key(F); else Play.frames(5); }
		Play.key(BACK);
		p("sys");
		keys(Play.DOWN, Play.DOWN, Play.DOWN);
		p("tab3");
		Play.key(F);
		p("mall");
		keys(Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN);
		p("mall5");
		Play.key(F);
		p("special");
		Play.key(F);
		p("paid");
		Play.key(BACK);
		p("paid back");
		Play.key(BACK);
		p("back");
		Play.key(BACK);
		p("back");
		back();
	}
}
