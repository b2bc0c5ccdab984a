/*
 * Shows an AdMob banner in its own top-left overlay window, but only when the SIM is ready and
 * both its country code and its operator's country code fall outside "cn" and "460". The
 * constructor prepares the shared window parameters. show runs the SIM check and, if it passes,
 * starts an AdShowThread with this instance. attachAdView builds the container, close button and
 * banner into the package-private fields and adds the container to the window manager. destory
 * tears these down, and tolerates them never having been built.
 */
package com.garsario.pay.net;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.garsario.game122cm.cn.R;

public class AdMobView {

	RelativeLayout adContainer;
	ImageButton closeButton;
    public Activity mContext;
    AdView adView;
	
	/**
	 * Shared window parameters: the constructor fills them once, and attachAdView adds the gravity
	 * just before the container is added.
	 */
	WindowManager windowManager;
	WindowManager.LayoutParams layoutParams;
	Handler handler = new MessageHandler(this); 
	
	/**
	 * Only prepares the window parameters; nothing appears until attachAdView runs.
	 * FLAG_NOT_FOCUSABLE keeps key input with the activity's own window, and WRAP_CONTENT sizes
	 * the overlay to the banner.
	 */
	public AdMobView(Activity context) {
		mContext = context;
		windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.width = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
	}
	
	/*
	 * 是否外国的手机卡
	 */
	private boolean isForeignSim()
	{
		try {
			TelephonyManager tm=(TelephonyManager)mContext.getSystemService(mContext.TELEPHONY_SERVICE);
			
			// Any state other than SIM_STATE_READY, such as an absent SIM, falls through to false.
			if(tm.getSimState()==tm.SIM_STATE_READY)
			{
				// Lower-casing first means "CN" and "cn" both count as the excluded country.
				if(!tm.getSimCountryIso().toLowerCase().equals("cn") && !tm.getSimCountryIso().equals("") && tm.getSimCountryIso()!=null)
				{
					// The first three digits of the operator code are the mobile country code. For
					// example, "310260" gives "310", which differs from "460", so the result is
					// true. An operator string shorter than three characters throws here, and the
					// catch leads to false.
					String operator = tm.getSimOperator().substring(0,3);
					
					return !operator.equals("460");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reached for a SIM that is not ready, for a "cn" or empty country code, or after any
		// exception.
		return false;
	}

	// Builds the banner with its close button and adds it to the window
	static void attachAdView(AdMobView view) {
		view.adContainer = new RelativeLayout(view.mContext);
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		view.adContainer.setLayoutParams(containerParams);
		view.closeButton = new ImageButton(view.mContext);
		// Starts invisible, and nothing in this class makes it visible again.
		view.closeButton.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		view.closeButton.setLayoutParams(buttonParams);
		view.closeButton.setBackgroundDrawable(view.mContext.getResources().getDrawable(R.drawable.btn_close));
		view.closeButton.setOnClickListener(new CloseClickListener(view));
		view.adView = new AdView(view.mContext, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		view.adView.setLayoutParams(adParams);
		view.adView.loadAd(new AdRequest());
		view.adView.setAdListener(new BannerAdListener(view));
		view.adContainer.addView(view.adView);
		// Added after the banner, so the close button draws over the banner's top-left corner,
		// where both are pinned.
		view.adContainer.addView(view.closeButton);
		// This changes the shared layoutParams, so the overlay window sits at the screen's
		// top-left.
		view.layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		view.windowManager.addView(view.adContainer, view.layoutParams);
	}

	/**
	 * adView.destroy runs first, so if it throws, removeView is skipped as well.
	 */
	public void destory() {
		// Also absorbs the exception when no banner was ever created because show found a domestic
		// SIM, and when the close button has already taken the window away.
		try {
			adView.destroy();
			windowManager.removeView(adContainer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 显示广告
	 */
	public void show() {
		try {
			if(isForeignSim())
			{
				// When the SIM check fails nothing is built, and adView and adContainer stay null.
				new AdShowThread(this).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
