// Stand-in for the operator SDK (lt.sms.cm.CMSMS), which no registry serves: its music prompt,
// "more games" and exit calls, doing the game's own work for each.
package lt.sms.cm;

import game.CGame;

public final class CMSMS {

	private CMSMS() {
	}

	/** The "music on?" answer: the system property cmsms.music ("false" turns music off). */
	public static boolean isMusic() {
		return !"false".equals(System.getProperty("cmsms.music"));
	}

	/** "More games": hands the address in the property cmsms.moreUrl to the device. */
	public static void moreGame() {
		try {
			CGame.midlet.platformRequest(System.getProperty("cmsms.moreUrl", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Exit: stops the game loop, which releases everything and destroys the MIDlet. */
	public static void exitGame() {
		CGame.running = false;
	}
}
