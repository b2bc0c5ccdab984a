/*
 * Handler bound to the main looper: any message it gets, whatever its contents, makes it call
 * AdMobView.attachAdView for its view, so the banner is built on the UI thread.
 */
package com.garsario.pay.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Builds the banner on the UI thread when AdShowThread asks for it. */
class MessageHandler extends Handler {

	private final AdMobView view;

	MessageHandler(AdMobView view) {
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		AdMobView.attachAdView(view);
	}
}
