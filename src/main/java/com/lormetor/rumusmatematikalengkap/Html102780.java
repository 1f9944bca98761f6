package com.lormetor.rumusmatematikalengkap;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html102780 extends AndromoActivity
{
	/**
	 * Static, so every instance of this screen consults the same policy object.
	 */
	private static AndromoActivity.AdPolicy adPolicy = new AndromoActivity.AdPolicy();

	@Override
	protected final boolean shouldShowAds()
	{
		return adPolicy.isEnabled(this, "none");
	}

	@Override
	public final String[] getActivityClassNames()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityName()
	{
		return "HTML Archive";
	}

	@Override
	protected final String getActivityTitle()
	{
		return getString(R.string.Html102780_activity_title);
	}

	@Override
	protected final void applyLayout()
	{
		setContentView(R.layout.webview_main);
	}

	@Override
	public final void loadAds()
	{
		super.loadAds();
		// Loads the banner into contentAdLayout after the base class has done its own ad loading.
		AdHelper.loadBanner(this, findViewById(R.id.contentAdLayout), AdSettings.AdConfig.DEFAULT);
	}

	int savedIndex = -1;

	WebView webView;
	MenuItem refreshItem;

	/**
	 * URL of the last page that started loading, excluding about:blank; Refresh and the error
	 * handler use it to tell whether a failing load is the visible page.
	 */
	private String currentUrl;
	/**
	 * True between onResume and onPause; the error dialog is only built while it is set, so no
	 * dialog is shown for a screen that is not in the foreground.
	 */
	private boolean isResumed;

	private int pendingRequest = -1;
	/**
	 * When true, sms links skip launchExternalIntent, and sms plus any scheme not handled earlier
	 * (web URLs aside) is converted with IntentFactory.toNativeUri and opened outside the WebView.
	 */
	private boolean useNativeHandler = false;
	/**
	 * Set in onPageStarted and cleared in onPageFinished, so a menu built while a page is loading
	 * can start the spinner at once.
	 */
	private boolean isPageLoading = false;
	/**
	 * Gates both the WebView geolocation setting in onCreate and the whole permission prompt flow
	 * in WebChromeHandler.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * One flag drives all four zoom-related settings in onCreate.
	 */
	private boolean zoomEnabled = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		applyTitle(R.string.Html102780_activity_title);

		// Create CookieSyncManager
		CookieSyncManager.createInstance(this);

		// Get the web view
		webView = findViewById(R.id.webView1);

		// Set up WebChromeClient for browser
		webView.setWebChromeClient(new WebChromeHandler());

		// Set up Geolocation support if enabled
		if(geolocationEnabled)
		{
			webView.getSettings().setGeolocationEnabled(true);
		}

		// Set up WebViewClient for top-level navigation control
		webView.setWebViewClient(new LinkWebViewClient());

		// Enable JavaScript
		webView.getSettings().setJavaScriptEnabled(true);
		// Lets page scripts open windows without a user gesture.
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		webView.getSettings().setLightTouchEnabled(true);

		// Set up database and cookie settings
		webView.getSettings().setDatabaseEnabled(true);
		// The database path is built from the package name under /data/data.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// Compatibility mode lets an https page load some http subresources; third-party
			// cookie control only exists from Lollipop on, hence the version check.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
		{
			// The plugin setting is only applied above API level 7.
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// Enable zoom if allowed
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// Pinch zoom follows zoomEnabled, but the on-screen zoom buttons are always hidden.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		// Overview mode together with a wide viewport lays pages out at their declared width and
		// starts them zoomed out to fit the screen.
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Set up DownloadListener for handling downloads
		webView.setDownloadListener(new DownloadListener()
		{
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
			{
				// Downloads go to whatever app views this MIME type; if none exists,
				// IntentHelper.openUrl is tried with the bare URL.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);

				try
				{
					startActivity(intent);
				}
				catch(ActivityNotFoundException e)
				{
					IntentHelper.openUrl(webView.getContext(), url);
				}
			}
		});

		// Load a linked page if one was passed in
		String navigationPage = "";
		Intent intent = getIntent();
		if(intent != null)
		{
			navigationPage = intent.getStringExtra("com.lormetor.rumusmatematikalengkap.NAVIGATION_PAGE");
		}

		// An explicit page extra wins over saved state, so a fresh navigation request is not
		// overridden by restored history; with neither, the default URL string is loaded.
		if(navigationPage != null && !navigationPage.equals(""))
		{
			String url = "file:///android_asset/Html102780" + navigationPage;
			webView.loadUrl(url);
		}
		else if(savedInstanceState != null)
		{
			webView.restoreState(savedInstanceState);
		}
		else
		{
			// Load the default web page
			webView.loadUrl(getString(R.string.Html102780_webview_content));
		}

		AdHelper.loadBanner(this, findViewById(R.id.contentAdLayout), AdSettings.AdConfig.DEFAULT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// Kept so the WebViewClient callbacks can swap the spinner in and out; it stays null until
		// the menu is created, which is why each use checks it.
		refreshItem = menu.findItem(R.id.refresh);
		// The page may already be loading before the menu exists, so the spinner state is caught
		// up here.
		if(isPageLoading)
		{
			startRefreshAnimation();
		}
		return super.onCreateOptionsMenu(menu);
	}

	protected final void startRefreshAnimation()
	{
		if(refreshItem != null)
		{
			// Replaces the refresh icon with the refresh_progress layout; onPageFinished restores
			// the icon by clearing the action view.
			MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The field can already be null here if the render process died and onRenderProcessGone
		// destroyed the view.
		if(webView != null) webView.destroy();
	}

	/**
	 * Go back in the web view history if possible.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first walks the WebView history; the activity only handles it when there is nothing
		// to go back to.
		if(keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == R.id.refresh)
		{
			if(webView != null)
			{
				// Reloads the last started URL rather than the current one, so after an error has
				// replaced the page with about:blank, Refresh retries the failed page instead of
				// the blank one.
				if(currentUrl != null)
				{
					webView.loadUrl(currentUrl);
				}
				else
				{
					webView.reload();
				}
			}
			// The item counts as handled even when the WebView is gone.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// WebView.onPause and onResume are looked up by name, so this quietly does nothing when
		// the method cannot be found or invoked.
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		isResumed = false;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		isResumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves the back/forward history so the savedInstanceState branch in onCreate can restore
		// it.
		if(webView != null) webView.saveState(outState);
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

	// Location support
	// Setup Geolocation permission arrays
	private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	/**
	 * Hold the pending page prompt between WebChromeHandler and onRequestPermissionsResult; both
	 * are cleared once the answer is reported.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

	@Override
	public void onRequestPermissionsResult(int requestCode, String [] permissions, int[] grantResults)
	{
		switch(requestCode)
		{
			// Request code 1 is the one WebChromeHandler passes to requestPermissions.
			case 1:
				if(geoCallback != null && geoOrigin != null)
				{
					// Did the user allow permissions or not?
					boolean granted = false;
					// Counts as granted only when at least one result came back and each one is
					// PERMISSION_GRANTED; an empty array, as when the request is interrupted,
					// means denied.
					if(grantResults.length > 0)
					{
						granted = true;
						for(int grantResult : grantResults)
						{
							if(grantResult != PackageManager.PERMISSION_GRANTED)
							{
								granted = false;
								break;
							}
						}
					}

					// Report the result to the page
					geoCallback.invoke(geoOrigin, granted, false);

					// With the pair cleared, a later code-1 result with no pending prompt falls
					// through to the superclass.
					geoCallback = null;
					geoOrigin = null;
					break;
				}
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	final class WebChromeHandler extends WebChromeClient
	{
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// Grants double the page's estimate, e.g. an estimated 5 MB raises the quota to 10 MB.
			quotaUpdater.updateQuota(2 * estimatedSize);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
		{
			// Check if Geolocation is enabled
			if(!geolocationEnabled)
			{
				// The final false means the decision is not retained, so the page is asked again
				// next time.
				callback.invoke(origin, false, false);
				return;
			}

			// Check if permissions granted, requesting them if necessary
			if(ContextCompat.checkSelfPermission(Html102780.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Html102780.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			{
				// Fine and coarse location must both already be granted for the page to get
				// access.
				callback.invoke(origin, true, false);
			}
			else
			{
				// Save the callback so it can be called after the permission request returns
				geoCallback = callback;
				// Only one prompt is held at a time; a newer prompt overwrites the older callback.
				geoOrigin = origin;

				// Check if we should show a rationale behind the request
				if(ActivityCompat.shouldShowRequestPermissionRationale(Html102780.this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Html102780.this, Manifest.permission.ACCESS_COARSE_LOCATION))
				{
					// Build and show the dialog
					String message = getString(R.string.location_permission_request);

					// OK starts the system request, whose answer arrives in
					// onRequestPermissionsResult; Cancel denies the page right away.
					DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Html102780.this, locationPermissions, 1);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									geoCallback.invoke(geoOrigin, false, false);
									break;
							}
						}
					};
					// Dismissing the dialog without a button is also treated as a denial.
					DialogInterface.OnCancelListener cancelClick = new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							geoCallback.invoke(geoOrigin, false, false);
						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(Html102780.this);
					builder.setMessage(message);
					builder.setPositiveButton(android.R.string.ok, dialogClick);
					builder.setNegativeButton(android.R.string.cancel, dialogClick);
					builder.setOnCancelListener(cancelClick);
					builder.create().show();
				}
				else
				{
					// When no rationale is needed, the system permission request is shown
					// directly.
					ActivityCompat.requestPermissions(Html102780.this, locationPermissions, 1);
				}
			}
		}
	}

	/**
	 * Web view client to handle top-level URL schemes.
	 */
	final class LinkWebViewClient extends WebViewClient
	{
		/**
		 * Records the URI as lastUrl before launching; on any exception it shows noAppResId as a
		 * toast unless that id is 0, and returns false.
		 */
		private boolean launchIntentWithFallback(String action, Uri uri, int noAppResId)
		{

			lastUrl = uri.toString();

			try
			{
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			}
			catch (Exception e)
			{
				if(noAppResId != 0)
					Toast.makeText(getApplicationContext(), noAppResId, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Like launchIntentWithFallback, but IntentHelper builds the intent from the URI and
		 * scheme, and the failure toast is fixed.
		 */
		private boolean launchExternalIntent(Uri uri, String uriScheme)
		{
			lastUrl = uri.toString();

			try
			{
				Intent intent = IntentHelper.buildIntent(uri, uriScheme);
				startActivity(intent);
				return true;
			}
			catch (Exception e)
			{
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Returns true when the navigation was handled here and the WebView must not load it,
		 * false to let it load. Checks run in a fixed order: app links, the listed schemes, native
		 * handler mode, then the asset and about:blank cases, and finally a plain load.
		 */
		private boolean handleUrlScheme(final WebView view, final Uri uri)
		{
			String scheme = uri.getScheme();
			String url = uri.toString();

			// Check for app-internal links
			if(UrlUtils.isAppLink(uri))
			{
				if(!IntentHelper.handleAppLink(Html102780.this, uri))
				{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}

				// Returns true even if the app link failed, so the WebView never tries to load it
				// itself.
				lastUrl = uri.toString();
				return true;
			}
			// Check for TEL scheme
			if("tel".equals(scheme))
			{
				// Each scheme branch returns true whether or not an app was found; a failure only
				// produces a toast.
				launchIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.rewriteUri(UrlUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
				return true;
			}
			else if(!useNativeHandler && ("sms".equals(scheme) || "smsto".equals(scheme)))
			{
				launchExternalIntent(IntentFactory.rewriteUri(uri, 5432), scheme);
				return true;
			}
			else if("mailto".equals(scheme))
			{
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.rewriteUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}
			else if("geo".equals(scheme))
			{
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.rewriteUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if("market".equals(scheme))
			{
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.rewriteUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if("vnd.youtube".equals(scheme))
			{
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.rewriteUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}
			else if(useNativeHandler)
			{
				String nativeUrl = null;
				Uri nativeUri = null;

				try
				{
					// Ordinary web URLs still load inside the WebView in this mode.
					if(UrlUtils.isWebUrl(uri))
					{
						lastUrl = url;
						return false;
					}

					// Conversion or opening errors other than ActivityNotFoundException land in
					// the outer catch.
					nativeUri = IntentFactory.toNativeUri(uri);
					nativeUrl = nativeUri.toString();

					try
					{
						IntentHelper.openUrl(view.getContext(), nativeUrl);
					}
					catch(ActivityNotFoundException e)
					{
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}

					lastUrl = nativeUrl;
					return true;
				}
				catch(Exception e)
				{
					// The toast names the best URL available: the formatted web URL, the converted
					// native URI if conversion got that far, or the raw URI.
					if(UrlUtils.isWebUrl(uri))
					{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.formatForDisplay(UrlUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
					}
					else if(nativeUri != null)
					{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.toDisplayString(nativeUri)), Toast.LENGTH_SHORT).show();
						lastUrl = nativeUrl;
						return true;
					}
					else
					{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
					}

					lastUrl = url;
					return true;
				}
			}

			// Let the asset webkit page load; on about:blank, retry the last URL
			if("file:///android_asset/webkit/".equals(url))
			{
				// This asset page loads normally and is not recorded as lastUrl.
				return false;
			}
			else if("about:blank".equalsIgnoreCase(url))
			{
				// A navigation to about:blank is not loaded; lastUrl is replayed instead, through
				// handleUrlScheme for the schemes listed below or as a normal load otherwise, e.g.
				// with lastUrl tel:123 the dialer is launched again.
				Uri lastUri = Uri.parse(lastUrl);
				boolean isHandledScheme = false;
				if(lastUri != null)
				{
					String lastScheme = lastUri.getScheme();
					isHandledScheme = "andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme)
							|| "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)
							|| "sms".equals(lastScheme) || "smsto".equals(lastScheme);
				}
				if(isHandledScheme)
				{
					handleUrlScheme(view, lastUri);
				}
				else
				{
					view.loadUrl(lastUrl);
				}
				return true;
			}

			// Any other URL becomes lastUrl and loads in the WebView.
			lastUrl = url;
			return false;
		}

		/**
		 * Last URL this client handled or let load; starts as an empty string.
		 */
		private String lastUrl = "";

		@Override
		public void onLoadResource(WebView view, String url)
		{
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			isPageLoading = false;
			if(refreshItem != null)
			{
				MenuItemCompat.setActionView(refreshItem, null);
			}

			// Flushes cookies to storage once each page finishes.
			CookieSyncManager.getInstance().sync();

			if(url.equals("about:blank"))
			{
				// Clearing history when about:blank finishes means Back cannot step onto the blank
				// page or anything before it.
				view.clearHistory();
			}
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error)
		{
			// This callback also fires for subresources; showRetryDialogOnError filters those out
			// by comparing with currentUrl.
			showRetryDialogOnError(view, request.getUrl().toString());
		}

		@Override
		public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl)
		{
			showRetryDialogOnError(view, failingUrl);
		}

		private void showRetryDialogOnError(final WebView view, String failingUrl)
		{
			// Clear out the webview before offering a retry
			if(currentUrl != null && currentUrl.equals(failingUrl))
			{
				// Only an error on the page being shown blanks it; onPageStarted ignores
				// about:blank, so currentUrl still holds the failed URL for Retry and Refresh.
				view.loadUrl("about:blank");

				// The page is blanked even when no dialog can be shown because the activity is
				// paused or finishing.
				if(!isResumed || isFinishing())
				{
					return;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(Html102780.this);

				DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								// Retry reloads currentUrl, the page that failed.
								if (currentUrl != null)
									view.loadUrl(currentUrl);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								dialog.dismiss();
								break;
						}
					}
				};

				builder.setTitle("No Internet connection");
				builder.setMessage("Please check your connection and try again.");
				builder.setPositiveButton("Retry", dialogClick);
				builder.setNegativeButton("Cancel", dialogClick);
				builder.create().show();
			}
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request)
		{
			// Both overloads route through handleUrlScheme; this one receives the URL as a Uri in
			// the request.
			return handleUrlScheme(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url)
		{
			// A null or empty URL is blocked by returning true and is recorded as lastUrl.
			if(!(url == null || url.equals("")))
				return handleUrlScheme(view, Uri.parse(url));

			lastUrl = url;
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			if(!url.equals("about:blank"))
			{
				// about:blank is not stored, so currentUrl keeps the real page across the error
				// blanking.
				currentUrl = url;
			}
			isPageLoading = true;
			startRefreshAnimation();
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
		{
			// A WebView whose render process is gone can no longer be used, so it is destroyed and
			// the field nulled; returning true reports that the app dealt with the crash.
			if (webView != null)
			{
				webView.destroy();
				webView = null;
			}

			return true;
		}
	}

	/**
	 * Calls a public no-argument WebView method by name; a missing method, an access error or an
	 * exception thrown inside it is swallowed so the lifecycle callback carries on.
	 */
	private void callWebViewMethod(String name)
	{
		if(webView != null)
		{
			try
			{
				Method m = WebView.class.getMethod(name);
				try
				{
					m.invoke(webView);
				}
				catch(IllegalAccessException e)
				{
					return;
				}
				catch(InvocationTargetException e)
				{
					return;
				}
			}
			catch(NoSuchMethodException e)
			{
				return;
			}
		}
	}
}
