/*
 * Robolectric tests for the ad view. Each case fakes the SIM state, country and operator through
 * the shadow telephony service, shows a view, and pumps the main looper until its container
 * appears. It then checks whether the window manager holds that container. A ready foreign SIM
 * must show a banner with a visible close button that removes it; a domestic or absent SIM must
 * leave the container null.
 */
package com.garsario.pay.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class AdMobViewTest {

	/**
	 * One activity per test instance, shared by every view that the test creates.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private AdMobView show(int simState, String country, String operator) throws Exception {
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		tm.setSimState(simState);
		tm.setSimCountryIso(country);
		tm.setSimOperator(operator);
		AdMobView view = new AdMobView(activity);
		view.show();
		// AdShowThread hands the work to the UI thread; wait for its message, then run it.
		for (int i = 0; i < 50 && view.adContainer == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return view;
	}

	private boolean inWindow(AdMobView view) {
		ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews().contains(view.adContainer);
	}

	@Test
	public void foreignSimShowsBannerThatCloses() throws Exception {
		AdMobView view = show(TelephonyManager.SIM_STATE_READY, "us", "310260");
		assertTrue(inWindow(view));
		assertEquals(View.VISIBLE, view.closeButton.getVisibility());
		view.closeButton.performClick();
		assertFalse(inWindow(view));
	}

	@Test
	public void domesticOrMissingSimShowsNothing() throws Exception {
		assertNull(show(TelephonyManager.SIM_STATE_READY, "cn", "46000").adContainer);
		assertNull(show(TelephonyManager.SIM_STATE_ABSENT, "us", "310260").adContainer);
		// destory on a view that was never shown must not throw, or the test fails.
		new AdMobView(activity).destory();
	}
}
