/*
 * Makes the view's close button visible when the ad service reports a received ad; no other part
 * of the ad's life is handled here.
 */
package com.garsario.pay.net;

import android.view.View;

import com.google.ads.Ad;
import com.google.ads.AdListener;

/** Shows the close button once an ad has arrived. */
class BannerAdListener implements AdListener {

	private final AdMobView view;

	BannerAdListener(AdMobView view) {
		this.view = view;
	}

	public void onReceiveAd(Ad ad) {
		view.closeButton.setVisibility(View.VISIBLE);
	}
}
