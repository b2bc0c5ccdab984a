/*
 * MIDlet lifecycle entry. startApp can run again after a pause, so the game and billing are
 * created only once and the same canvas is shown again. pauseApp does nothing.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: on the first startApp it creates the game and its billing channel, then shows the
 * game canvas. destroyApp ends the game loop.
 */
public class GameMIDlet extends MIDlet {

	private CGame game;

	protected void startApp() {
		if (game == null) {
			game = new CGame(this);
			ChargeManager.initialize(this);
		}
		Display.getDisplay(this).setCurrent(game);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		CGame.running = false;
	}
}
