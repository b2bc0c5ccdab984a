package game;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import unnamed.*;

public class FieldTest {

	static List<Integer> seen = new ArrayList<>();

	@Test
	public void probe() throws Exception {
		game = Play.start();
		Thread t = new Thread(() -> { int last = -99; while (true) { int s = CGame.gameState; if (s != last) { synchronized (seen) { seen.add(s); } last = s; } try { Thread.sleep(3); } catch (Exception e) { return; } } });
		t.setDaemon(true); t.start();
		Play.key(Play.FIRE);
		Play.until("the main menu", () -> CGame.gameState == 1);
		Play.key(Play.FIRE);
		Play.until("the slot picker", () -> CGame.menuState == 0);
		Play.key(Play.FIRE);
		Play.until("dialog", () -> CGame.gameState == 8);
		System.out.println("P seen " + seen + " hero " + CGame.hero.attributes[8] + "," + CGame.hero.attributes[9] + " cam " + CGame.camX);
		for (int i = 0; i < 6 && CGame.gameState != 3; i++) { Play.key(Play.FIRE); Play.frames(10); System.out.println("P seen " + seen + " cam " + CGame.camX+","+CGame.camY); }
		System.out.println("P task0 " + ItemTable.entries[0].state);
		for (int i = 38; i < 43; i++) { short[] r = UiLayout.layoutRect(17, i); System.out.println("P pad " + i + " " + r[0] + "," + r[1] + "," + r[2] + "," + r[3]); }
		for (int i = 24; i < 30; i++) { short[] r = UiLayout.layoutRect(17, i); System.out.println("P hot " + i + " " + r[0] + "," + r[1] + "," + r[2] + "," + r[3]); }
		int x0 = CGame.hero.attributes[8];
		Play.frames(20);
		game.keyPressed(Play.RIGHT); for (int i=0;i<10;i++){Play.frames(1); System.out.println("P k "+CGame.hero.attributes[8]+" st "+KeyInput.currentState+" a3 "+CGame.hero.attributes[3]+" gs "+CGame.gameState);} game.keyReleased(Play.RIGHT); Play.frames(2);
		System.out.println("P key right " + x0 + " -> " + CGame.hero.attributes[8]);
		short[] r = UiLayout.layoutRect(17, 41);
		x0 = CGame.hero.attributes[8];
		game.pointerPressed(r[0] + 2, r[1] + 2); Play.frames(10); game.pointerReleased(r[0] + 2, r[1] + 2); Play.frames(2);
		System.out.println("P tap right " + x0 + " -> " + CGame.hero.attributes[8] + " state " + CGame.gameState);
		x0 = CGame.hero.attributes[8];
		game.pointerDragged(80, 190); Play.frames(10); game.pointerReleased(80, 190); Play.frames(2);
		System.out.println("P drag right " + x0 + " -> " + CGame.hero.attributes[8] + " state " + CGame.gameState);
		walkTo(320, 120);
		System.out.println("P at " + CGame.hero.attributes[8] + "," + CGame.hero.attributes[9] + " st " + CGame.gameState);
		Play.until("field", () -> CGame.currentScene == 1 && CGame.gameState != 11 && CGame.gameState != 2);
		System.out.println("P seen " + seen);
		Play.until("field dialog", () -> CGame.gameState == 8);
		Play.key(Play.FIRE);
		Play.until("field play", () -> CGame.gameState == 3);
		System.out.println("P scene1 hero " + CGame.hero.attributes[8] + "," + CGame.hero.attributes[9] + " cam " + CGame.camX + " state " + CGame.gameState);
		walkTo(400, 120);
		System.out.println("P scene1 hero " + CGame.hero.attributes[8] + "," + CGame.hero.attributes[9] + " cam " + CGame.camX + " state " + CGame.gameState);
		walkTo(30, 120);
		Play.until("town", () -> CGame.currentScene == 0 && CGame.gameState == 3);
		Play.frames(40);
		System.out.println("P back hero " + CGame.hero.attributes[8] + "," + CGame.hero.attributes[9] + " scene " + CGame.currentScene + " state " + CGame.gameState + " seen " + seen);
	}
	/** Holds a direction key until the hero is near x (then y), or play is left. */
	static void walkTo(int x, int y) {
		walk(x, 8, Play.LEFT, Play.RIGHT);
		walk(y, 9, Play.UP, Play.DOWN);
	}

	private static void walk(int to, int axis, int less, int more) {
		int key = CGame.hero.attributes[axis] > to ? less : more;
		game.keyPressed(key);
		try {
			Play.until("walking", () -> CGame.gameState != 3 || Math.abs(CGame.hero.attributes[axis] - to) < 5);
		} finally {
			game.keyReleased(key);
		}
	}
	static CGame game = null;
	static { }
}
