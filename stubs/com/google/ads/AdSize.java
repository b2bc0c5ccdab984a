// Stand-in for the ad service's SDK (com.google.ads), which is not rebuilt: a banner's size in dp.
package com.google.ads;

public final class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);

	final int width, height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
