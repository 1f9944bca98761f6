/*
 * Small URI tests and rewrites used when routing links: app-link and web checks, display forms,
 * and tel: normalisation.
 */
package com.lormetor.rumusmatematikalengkap;

import android.net.Uri;

public class UrlUtils
{
	public static boolean isAppLink(Uri uri)
	{
		return "andromo".equals(uri.getScheme());
	}

	public static boolean isWebUrl(Uri uri)
	{
		return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
	}

	public static String toDisplayString(Uri uri)
	{
		return Uri.decode(uri.toString());
	}

	public static String formatForDisplay(String url)
	{
		return url.replaceFirst("^https?://", "");
	}

	// Some pages write tel://number; the dialer wants tel:number.
	public static Uri toDialUri(Uri uri)
	{
		return Uri.parse("tel:" + uri.getSchemeSpecificPart().replaceFirst("^//", ""));
	}
}
