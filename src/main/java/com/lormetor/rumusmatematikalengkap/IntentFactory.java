/*
 * Link conversion for outside apps: toNativeUri unwraps an intent: link to its data URI, which can
 * be null, while rewriteUri returns its input unchanged.
 */
package com.lormetor.rumusmatematikalengkap;

import android.content.Intent;
import android.net.Uri;

import java.net.URISyntaxException;

public class IntentFactory
{
	// The URI that an intent: link names; any other link is its own URI.
	public static Uri toNativeUri(Uri uri) throws URISyntaxException
	{
		return Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME).getData();
	}

	public static Uri rewriteUri(Uri uri, int code)
	{
		return uri;
	}
}
