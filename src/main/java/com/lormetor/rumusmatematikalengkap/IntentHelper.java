/*
 * Builds and fires the intents that take the user out of a page: a share chooser, a viewer for a
 * URL, a scheme-based intent, and andromo links resolved against this package's own activities.
 */
package com.lormetor.rumusmatematikalengkap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentHelper
{
	public static Intent createShareIntent(Context context)
	{
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
		send.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name)
			+ " https://play.google.com/store/apps/details?id=" + context.getPackageName());
		// Wrapping the intent in a chooser makes the system offer the list every time instead of
		// using a default sharing app.
		return Intent.createChooser(send, context.getString(R.string.options_menu_share));
	}

	// ActivityNotFoundException reaches the caller.
	public static void openUrl(Context context, String url)
	{
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static Intent buildIntent(Uri uri, String scheme)
	{
		// sms and smsto open a compose screen through SENDTO; every other scheme is only viewed.
		if("sms".equals(scheme) || "smsto".equals(scheme))
			return new Intent(Intent.ACTION_SENDTO, uri);
		return new Intent(Intent.ACTION_VIEW, uri);
	}

	/**
	 * Starts the screen named by an andromo://ClassName/page link, passing the page as the
	 * navigation extra. Returns false when no activity of the app answers the link.
	 */
	public static boolean handleAppLink(Activity activity, Uri uri)
	{
		Intent intent = new Intent().setClassName(activity, activity.getPackageName() + '.' + uri.getHost());
		// The check comes first, so a missing screen returns false instead of throwing
		// ActivityNotFoundException.
		if(activity.getPackageManager().resolveActivity(intent, 0) == null)
			return false;
		String page = uri.getPath();
		// An empty or missing path starts the screen without a page extra.
		if(page != null && !page.equals(""))
			intent.putExtra("com.lormetor.rumusmatematikalengkap.NAVIGATION_PAGE", page);
		activity.startActivity(intent);
		return true;
	}
}
