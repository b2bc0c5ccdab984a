/*
 * Calls CGame.nextLoadStep on its own thread until getLoadStep reaches 100; an exception ends the
 * loop.
 */
package game;

final class PreloadThread extends Thread {

PreloadThread() {
}

@Override
public final void run() {
		try {
			for (; CGame.getLoadStep() < 100; CGame.nextLoadStep()) {			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
