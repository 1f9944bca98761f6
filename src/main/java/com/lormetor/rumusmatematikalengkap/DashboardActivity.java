package com.lormetor.rumusmatematikalengkap;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;

/**
 * Base for dashboard screens; subclasses decide whether the action bar is hidden and whether a
 * banner ad loads.
 */
public abstract class DashboardActivity extends AndromoRecyclerActivity
{
	// Index of this activity in the activity class list, or -1 if it is not listed
	int matchedIndex = -1;
	private ImageView backgroundImage; // Cleared in onDestroy to avoid leaks

	/**
	 * Whether the action bar should be hidden or not.
	 * @return true if the action bar should be hidden, or false otherwise.
	 */
	protected abstract boolean isActionBarHidden();

	/**
	 * Whether ads should be enabled on this activity or not.
	 * @return true if ads are allowed on this activity, or false otherwise.
	 */
	protected abstract boolean isAdEnabled();

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Adjust the action bar if it is marked hidden, otherwise look up this activity's index
		if(isActionBarHidden())
		{
			ActionBar ab = getSupportActionBar();
			if(ab != null)
				ab.hide();
		}
		else
		{
			// The lookup runs only when the action bar is shown. matchedIndex stays -1 if no entry
			// in getActivityClassNames matches.
			if(matchedIndex == -1)
			{
				String[] classNames = getActivityClassNames();
				String activityName = getClass().getName();
				String checkActivityName = getPackageName() + '.';

				int i = 0;
				for(String s: classNames)
				{
					// Entries are relative to the package. For example, "Foo" matches the class
					// named by getPackageName() plus ".Foo".
					if(activityName.equals(checkActivityName + s))
					{
						matchedIndex = i;
						break;
					}
					i++;
				}
			}
		}

		if(isAdEnabled())
			AdHelper.loadBanner(this, findViewById(R.id.contentAdLayout));

		// Runs whether or not ads are enabled.
		AdHelper.onActivityCreated();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater mi = getMenuInflater();
		if(mi != null)
			mi.inflate(R.menu.dashboard_options_menu, menu);

		MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
		if(item != null)
		{
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			item.setIcon(R.drawable.ic_share_black_24dp);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if(backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == R.id.share)
		{
			startActivity(IntentHelper.createShareIntent(this));
			return true;
		}
		// Share is handled here. Other items go to MenuActionHandler, then to the superclass if it
		// returns false.
		return MenuActionHandler.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}
}
