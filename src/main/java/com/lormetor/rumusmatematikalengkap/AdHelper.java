/*
 * Banner requests only collapse the given layout; the config is ignored and onActivityCreated does
 * nothing, so the calls need no order.
 */
package com.lormetor.rumusmatematikalengkap;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for an ad network: this app carries none, so a banner request hides the banner area.
 */
public class AdHelper
{
	public static void loadBanner(Activity activity, LinearLayout layout)
	{
		loadBanner(activity, layout, AdSettings.AdConfig.DEFAULT);
	}

	public static void loadBanner(Activity activity, LinearLayout layout, AdSettings.AdConfig config)
	{
		// A null layout is skipped, so nothing is thrown.
		if(layout != null)
			layout.setVisibility(View.GONE);
	}

	public static void onActivityCreated()
	{
	}
}
