/*
 * Posts an empty message to the view's handler, which builds the banner on the main thread.
 */
package com.garsario.pay.net;

/** Hands the building of the banner to the UI thread, where views may be made. */
class AdShowThread extends Thread {

	private final AdMobView view;

	AdShowThread(AdMobView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.handler.sendEmptyMessage(0);
	}
}
