/*
 * Fixes the start-up order for HTML screens: onCreate lets the subclass lay out its views first,
 * then loads ads only if the subclass asks for them, and AdPolicy decides that from a network
 * name.
 */
package com.lormetor.rumusmatematikalengkap;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the HTML screens: sets the content layout, then loads the banner when ads show.
 */
public abstract class AndromoActivity extends AppCompatActivity
{
	public abstract String[] getActivityClassNames();

	protected abstract String getActivityName();

	protected abstract String getActivityTitle();

	protected abstract boolean shouldShowAds();

	protected abstract void applyLayout();

	// Hook for the banner; screens extend it with super.loadAds().
	public void loadAds()
	{
	}

	protected void applyTitle(int titleId)
	{
		setTitle(titleId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Layout comes first, so loadAds, which subclasses extend, runs after the views exist.
		applyLayout();
		if(shouldShowAds())
			loadAds();
	}

	public static class AdPolicy
	{
		// The network "none" means the app shows no ads.
		public boolean isEnabled(Activity activity, String network)
		{
			// The constant comes first, so a null network counts as enabled rather than throwing.
			return !"none".equals(network);
		}
	}
}
