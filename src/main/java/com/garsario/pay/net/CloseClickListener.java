/*
 * On a click, removes the view's ad container from the view's window manager, which takes the
 * banner off the screen.
 */
package com.garsario.pay.net;

import android.view.View;

/** The close button takes the banner window away. */
class CloseClickListener implements View.OnClickListener {

	private final AdMobView view;

	CloseClickListener(AdMobView view) {
		this.view = view;
	}

	public void onClick(View v) {
		view.windowManager.removeView(view.adContainer);
	}
}
