// Stand-in for the ad service's SDK (com.google.ads), which is not rebuilt: told when an ad arrives.
package com.google.ads;

public interface AdListener {

	void onReceiveAd(Ad ad);
}
