package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PaidTest {

	static void dump() throws Exception { StringBuilder b = new StringBuilder("dump");
		for (String n : new String[] {"state","levelIndex2","areaCount","tabIndex","layoutIndex","closing"}) { java.lang.reflect.Field f = unnamed.ShopScreen.class.getDeclaredField(n); f.setAccessible(true); b.append(" " + n + "=" + f.get(null)); }
		System.out.println(b + " gs " + CGame.gameState); }
	@Test
	public void explore() throws Exception {
		Play.start();
		Play.key(Play.FIRE);
		Play.until("the main menu", () -> CGame.gameState == 1);
		Play.key(Play.FIRE);
		Play.until("the slot picker", () -> CGame.menuState == 0);
		Play.key(Play.FIRE);
		Play.until("play", () -> CGame.gameState == 3 || CGame.gameState == 8);
		for (int i = 0, calm = 0; calm < 15 && i < 200; i++) { if (CGame.gameState != 3) { calm = 0; System.out.println("st " + CGame.gameState); Play.key(Play.FIRE); } else { calm++; Play.frames(1);} }
		System.out.println("state " + CGame.gameState + " money " + CGame.hero.level);
		Play.key(Play.SOFT2); dump();
		Play.key(Play.DOWN); dump();Play.key(Play.DOWN); dump();Play.key(Play.DOWN); dump();
		Play.key(Play.FIRE); dump(); Play.key(Play.DOWN); dump();
		Play.key(Play.FIRE);
		System.out.println("state " + CGame.gameState + " notice " + ChargeManager.notice);
		Play.key(Play.SOFT1);
		Play.frames(10);
		System.out.println("state " + CGame.gameState + " notice " + ChargeManager.notice);
		Play.key(Play.SOFT1);
		System.out.println("state " + CGame.gameState + " notice " + ChargeManager.notice);
		org.microemu.cldc.sms.Connection.setSendSucceeds(true);
		Play.key(Play.SOFT1);
		Play.frames(10);
		System.out.println("state " + CGame.gameState + " notice " + ChargeManager.notice);
		Play.key(Play.SOFT2);
		System.out.println("state " + CGame.gameState + " notice " + ChargeManager.notice + " money " + CGame.hero.level);
	}
}
