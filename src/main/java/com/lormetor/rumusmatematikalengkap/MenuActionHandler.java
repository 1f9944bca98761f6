/*
 * Menu handling shared by screens: only the Up button is consumed, by finishing the activity, and
 * false lets the caller's own handling continue.
 */
package com.lormetor.rumusmatematikalengkap;

import android.app.Activity;
import android.view.MenuItem;

public class MenuActionHandler
{
	// Up finishes the activity; other items are left to the caller.
	public static boolean handleMenuItem(Activity activity, MenuItem item)
	{
		if(item.getItemId() == android.R.id.home)
		{
			activity.finish();
			return true;
		}
		return false;
	}
}
