/*
 * Launcher screen: it keeps the action bar, switches ads off because the shared policy rejects the
 * network "none", and lists the screens named in the activity_000_classes string array.
 */
package com.lormetor.rumusmatematikalengkap;

/**
 * The launcher: the dashboard of the app's HTML screens, with its action bar and no ads.
 */
public class Dashboard extends DashboardActivity
{
	private static AndromoActivity.AdPolicy adPolicy = new AndromoActivity.AdPolicy();

	@Override
	protected boolean isActionBarHidden()
	{
		return false;
	}

	@Override
	protected boolean isAdEnabled()
	{
		return adPolicy.isEnabled(this, "none");
	}

	@Override
	public String[] getActivityClassNames()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}
}
