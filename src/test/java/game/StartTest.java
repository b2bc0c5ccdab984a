/*
 * Starts the game through Play, presses fire, waits until CGame.gameState reaches 1, then expects
 * CGame.menuState to be -1.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	/** Job 1: the MIDlet shows the splash; fire asks the music question and opens the main menu. */
	@Test
	public void splashOpensMainMenu() {
		Play.start();
		Play.key(Play.FIRE);
		Play.until("the main menu", () -> CGame.gameState == 1);
		assertEquals(-1, CGame.menuState);
	}
}
