/*
 * Runs as a child program for SaveTest: it switches Play to file record stores before starting,
 * reaches play through toField, buys in the gem mall only in the save phase, and prints SLOT and
 * RESULT lines that SaveTest searches for. Any throwable is printed to stdout and exits with 1, so
 * the parent sees the trace and a nonzero status.
 */
package game;

import javax.microedition.lcdui.Image;

/**
 * One run of the game for SaveTest's restart, in a JVM of its own with file record stores under
 * user.home. "save": a new game in slot 1, a gem mall buy (which saves), then exit. "load": slot 1
 * again, which now loads the save. Each prints what a player sees of the saved state.
 */
final class SaveRun {

	private SaveRun() {
	}

	public static void main(String[] args) {
		try {
			Play.rms = "file";
			Play.start();
			System.out.println("SLOT " + SaveManager.armSlotLabels[0]);
			// the slot picker colours a saved slot's label by its hero, whatever the money saved
			CGame.drawSelector(Image.createImage(400, 240).getGraphics());
			Play.toField();
			if ("save".equals(args[0])) {
				// Waits for Hero.turn to reach 1000 so the saved play time is not zero, which the
				// load phase checks.
				Play.until("a second of play", () -> unnamed.Hero.turn >= 1000);
				Play.tap(375, 15);
				Play.until("the gem mall", () -> CGame.gameState == 10);
				Play.tapElement(38, 4);
				Play.tapElement(40, 2);
				Play.key(Play.FIRE);
			}
			System.out.println("RESULT money=" + CGame.hero.level + " gold=" + CGame.gold + " scene=" + CGame.currentScene
					+ " rich=" + Achievements.achievementDone[4][0] + " money5=" + Achievements.counters[5]);
		} catch (Throwable t) {
			t.printStackTrace(System.out);
			System.exit(1);
		}
		System.exit(0);
	}
}
