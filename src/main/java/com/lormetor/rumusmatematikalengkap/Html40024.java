/*
 * Shows HTML content in a WebView and decides for each navigation whether the page loads in place
 * or is handed to another app. onCreate configures the WebView and attaches two inner clients. The
 * chrome client answers geolocation prompts through the runtime-permission flow. The view client
 * routes URLs by scheme, tracks the last URL and offers a retry dialog when the main page fails.
 * The activity and clients share fields: reloadUrl is set when a page starts and read by the error
 * path and the refresh item, loading and refreshItem drive the progress spinner, and resumed gates
 * dialogs.
 */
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

import com.lormetor.rumusmatematikalengkap.AdSettings.AdConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html40024 extends AndromoActivity {
	/**
	 * Fine and coarse location are requested together under request code 1, the code
	 * onRequestPermissionsResult checks for.
	 */
	private static String[] locationPermissions = {
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION
	};
	/**
	 * Static, so every instance shares it; shouldShowAds queries it with the key "none".
	 */
	private static AdPolicy adPolicy = new AdPolicy();

	WebView webView;
	MenuItem refreshItem;
	int defaultIndex = -1;
	private int lastIndex = -1;
	/**
	 * Last non-blank URL whose load started, or null before the first page starts; showRetryDialog
	 * compares failures against it and the refresh item reloads it.
	 */
	private String reloadUrl;
	/**
	 * True between onResume and onPause; the retry dialog is shown only while this is true.
	 */
	private boolean resumed;
	/**
	 * Nothing in this class changes it from true. When true, unrecognised schemes are converted
	 * and opened externally. When false, sms and smsto links go to startExternalActivity, and the
	 * later about:blank and fallthrough branches of handleUrl become reachable.
	 */
	private boolean handleUnknownSchemes = true;
	/**
	 * True from onPageStarted to onPageFinished, so a menu created mid-load can still show the
	 * spinner.
	 */
	private boolean loading = false;
	/**
	 * While false, every geolocation prompt is denied at once and the WebView geolocation setting
	 * is left off.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives the five zoom and viewport settings applied in onCreate.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Together with pendingGeoOrigin, holds a WebView geolocation request while the system
	 * permission dialog or the rationale dialog is open.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 1 with a pending callback is handled here; all other results go to
		// super. allow starts false for an empty result (a cancelled request), and any single
		// denial also makes it false. For example, [GRANTED, DENIED] gives false.
		if ((requestCode == 1) && (pendingGeoCallback != null) && (pendingGeoOrigin != null)) {
			boolean allow = (grantResults.length > 0);
			for (int grantResult : grantResults) {
				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					allow = false;
					break;
				}
			}

			// The third argument is false, so the WebView does not remember the decision and asks
			// again on the next prompt.
			pendingGeoCallback.invoke(pendingGeoOrigin, allow, false);
			pendingGeoCallback = null;
			pendingGeoOrigin = null;
		}
		else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private final class ArchiveWebChromeClient extends WebChromeClient {
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
			if (!geolocationEnabled) {
				callback.invoke(origin, false, false);
			}
			else if ((ContextCompat.checkSelfPermission(Html40024.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
					 (ContextCompat.checkSelfPermission(Html40024.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
				callback.invoke(origin, true, false);
			}
			else {
				pendingGeoCallback = callback;
				pendingGeoOrigin = origin;

				if (!ActivityCompat.shouldShowRequestPermissionRationale(Html40024.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
					!ActivityCompat.shouldShowRequestPermissionRationale(Html40024.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
					ActivityCompat.requestPermissions(Html40024.this, locationPermissions, 1);
					return;
				}

				// OK starts the permission request, whose result arrives in
				// onRequestPermissionsResult. Cancel denies the stored request at once.
				final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE: {
								ActivityCompat.requestPermissions(Html40024.this, locationPermissions, 1);
								break;
							}
							case DialogInterface.BUTTON_NEGATIVE: {
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
								break;
							}
						}
					}
				};

				// Dismissing the dialog with back or an outside tap also denies the request, so
				// the page always gets an answer.
				final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
					}
				};

				new AlertDialog.Builder(Html40024.this).
					setMessage(getString(R.string.location_permission_request)).
					setPositiveButton(android.R.string.ok, listener).
					setNegativeButton(android.R.string.cancel, listener).
					setOnCancelListener(cancelListener).
					create().show();
			}
		}

		// handle database quota exceeded errors
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater updater) {
			// Grants twice the estimated size; for example, an estimate of 5 MB yields a 10 MB
			// quota.
			updater.updateQuota(estimatedSize * 2);
		}
	}

	/**
	 * Calls a public no-argument WebView method by name via reflection. A missing, inaccessible or
	 * throwing method is silently skipped, and nothing happens while webView is null, for example
	 * after the renderer is gone.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			}
			catch (NoSuchMethodException ignored) {
			}
			catch (IllegalAccessException ignored) {
			}
			catch (InvocationTargetException ignored) {
			}
		}
	}

	final class ArchiveWebViewClient extends WebViewClient {
		/**
		 * Last URL seen by the routing logic, starting empty. When the view navigates to
		 * about:blank, this URL is dispatched again or reloaded.
		 */
		String lastUrl = "";

		private void showRetryDialog(final WebView view, String failingUrl) {
			// The equality check limits the dialog to failures of the page whose load last
			// started, so failed sub-resources do not blank the page. The view is switched to
			// about:blank, while reloadUrl keeps the failed address for Retry.
			if ((reloadUrl != null) && reloadUrl.equals(failingUrl)) {
				view.loadUrl("about:blank");
				// No dialog is built while paused or finishing, because it could not be shown.
				if (resumed && !isFinishing()) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(Html40024.this);
					builder.setTitle("No Internet connection")
						.setMessage("Please check your connection and try again.")
						.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (reloadUrl != null) {
									view.loadUrl(reloadUrl);
								}
							}
						})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
					builder.create().show();
				}
			}
		}

		private boolean startExternalActivity(Uri uri, String scheme) {
			// lastUrl is recorded before trying, so it changes even when no app handles the URI;
			// any failure building or starting the intent shows a toast and returns false.
			lastUrl = uri.toString();
			try {
				Intent externalIntent = IntentHelper.buildIntent(uri, scheme);
				startActivity(externalIntent);
				return true;
			}
			catch (Exception ex) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Passing 0 as errorResourceId suppresses the toast on failure.
		 */
		private boolean startIntentWithToast(String action, Uri uri, int errorResourceId) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception ex) {
				if (errorResourceId != 0) {
					Toast.makeText(getApplicationContext(), errorResourceId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		/**
		 * Returns true when the URL was dealt with here and the WebView must not load it, and
		 * false to let the WebView load it. Branch order matters: app links are tested first, then
		 * fixed schemes, then generic handling. For example, "tel:123" starts the dialer and
		 * returns true, while an https URL with handleUnknownSchemes on returns false.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			final String scheme = uri.getScheme();
			final String url = uri.toString();
			if (UrlUtils.isAppLink(uri)) {
				if (!IntentHelper.handleAppLink(Html40024.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}
			else if ("tel".equals(scheme)) {
				startIntentWithToast(Intent.ACTION_DIAL, IntentFactory.rewriteUri(UrlUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
				return true;
			}
			else if (!handleUnknownSchemes && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				startExternalActivity(IntentFactory.rewriteUri(uri, 5432), scheme);
				return true;
			}
			else if ("mailto".equals(scheme)) {
				startIntentWithToast(Intent.ACTION_VIEW, IntentFactory.rewriteUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}
			else if ("geo".equals(scheme)) {
				startIntentWithToast(Intent.ACTION_VIEW, IntentFactory.rewriteUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if ("market".equals(scheme)) {
				startIntentWithToast(Intent.ACTION_VIEW, IntentFactory.rewriteUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if ("vnd.youtube".equals(scheme)) {
				startIntentWithToast(Intent.ACTION_VIEW, IntentFactory.rewriteUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}
			else if (handleUnknownSchemes) {
				Uri intentUri = null;
				String finalUrl = url;
				try {
					if (UrlUtils.isWebUrl(uri)) {
						lastUrl = url;
						return false;
					}
					else {
						intentUri = IntentFactory.toNativeUri(uri);
						finalUrl = intentUri.toString();
						try {
							IntentHelper.openUrl(view.getContext(), finalUrl);
						} catch (ActivityNotFoundException notFound) {
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}
						lastUrl = finalUrl;
					}
				}
				catch (Exception e) {
					// The catch picks what to display: the converted URI if conversion succeeded,
					// otherwise the original.
					if (UrlUtils.isWebUrl(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.formatForDisplay(UrlUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
						lastUrl = url;
					}
					else {
						if (intentUri != null) {
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
							lastUrl = finalUrl;
						}
						else {
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
							lastUrl = url;
						}
					}
				}
				return true;
			}
			else if ("file:///android_asset/webkit/".equals(url)) {
				return false;
			}
			else if ("about:blank".equalsIgnoreCase(url)) {
				// Navigating to about:blank re-dispatches lastUrl: a scheme this class handles is
				// routed through handleUrl again, and anything else is loaded in the view.
				final Uri lastUri = Uri.parse(lastUrl);
				final String lastScheme = (lastUri != null) ? lastUri.getScheme() : null;
				final boolean lastUrlHandled = "andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme);
				if (lastUrlHandled) {
					handleUrl(view, lastUri);
				}
				else {
					view.loadUrl(lastUrl);
				}
				return true;
			}
			else {
				lastUrl = url;
			}
			return false;
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrl(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is recorded and consumed by returning true, so the WebView does
			// not load it.
			if ((url == null) || url.equals("")) {
				lastUrl = url;
			}
			else {
				return handleUrl(view, Uri.parse(url));
			}
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			showRetryDialog(view, request.getUrl().toString());
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			showRetryDialog(view, failingUrl);
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Returning true reports the renderer loss as handled so the app keeps running.
			// Nulling the field makes the null checks elsewhere skip the destroyed view.
			if (webView != null) {
				// ensure app doesn't crash
				webView.destroy();
				webView = null;
			}
			return true;
		}

		@SuppressWarnings("deprecation")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is excluded so that after showRetryDialog blanks the view, reloadUrl
			// still points at the failed page.
			if (!url.equals("about:blank")) {
				reloadUrl = url;
			}
			loading = true;
			startRefreshing();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loading = false;
			// Removes the spinner that startRefreshing installed and flushes cookies to storage.
			if (refreshItem != null) {
				MenuItemCompat.setActionView(refreshItem, null);
			}

			CookieSyncManager.getInstance().sync();

			// Clearing history here keeps the back key from returning to the blank error page.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}
	}


	@Override
	public final String[] getActivityClassNames() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityName() {
		return "HTML Archive";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Html40024_activity_title);
	}

	@Override
	protected final boolean shouldShowAds() {
		// The ad decision is left to the shared policy under the key "none".
		return adPolicy.isEnabled(this, "none");
	}

	protected final void startRefreshing() {
		// Does nothing before the menu exists; onCreateOptionsMenu calls it again if a load is
		// already running.
		if (refreshItem != null) {
			MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
		}
	}

	@Override
	protected final void applyLayout() {
		setContentView(R.layout.webview_main);
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		// Adds the default banner to contentAdLayout after the base ads load.
		AdHelper.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.DEFAULT);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// CookieSyncManager is created here, before the getInstance calls in onResume, onPause and
		// onPageFinished. Both clients are attached before the first load so that every navigation
		// is routed.
		super.onCreate(savedInstanceState);

		applyTitle(R.string.Html40024_activity_title);
		CookieSyncManager.createInstance(this);

		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new ArchiveWebChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new ArchiveWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		// Enable database
		String databasePath = "/data/data/" + getPackageName() + "/databases/";
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath(databasePath);
		// Enable DOM storage
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		// Mixed-content mode and third-party cookies exist only from API 21, hence the guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// A download is offered to any app that views the URL with its MIME type; if none exists,
		// the URL is opened through IntentHelper instead.
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i);
				}
				catch (ActivityNotFoundException e) {
					IntentHelper.openUrl(webView.getContext(), url);
				}
			}
		});

		String navPage = "";
		final Intent intent = getIntent();
		if (intent != null) {
			navPage = intent.getStringExtra("com.lormetor.rumusmatematikalengkap.NAVIGATION_PAGE");
		}

		if ((navPage != null) && !navPage.equals("")) {
			navPage = "file:///android_asset/Html40024" + navPage;
			webView.loadUrl(navPage);
		}
		else {
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			}
			else {
				webView.loadUrl(getString(R.string.Html40024_webview_content));
			}
		}
		AdHelper.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.DEFAULT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// The refresh item is captured for the spinner, and the spinner appears at once if a page
		// is already loading.
		refreshItem = menu.findItem(R.id.refresh);
		if (loading) {
			startRefreshing();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			// The WebView may already have been destroyed and nulled by onRenderProcessGone, hence
			// the check.
			webView.destroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through WebView history and falls through to the default handling only
		// when there is no history.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			// Loading reloadUrl instead of the current page retries a failed page after the view
			// was blanked; reload() is used before any page has started.
			if (webView != null) {
				if (reloadUrl != null) {
					webView.loadUrl(reloadUrl);
				}
				else {
					webView.reload();
				}
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView, stops cookie syncing and clears resumed so no retry dialog opens
		// while paused.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Mirror of onPause: resumes the WebView, restarts syncing and allows the retry dialog
		// again.
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// WebView history goes into the same bundle that onCreate restores when no navigation
			// page is given.
			webView.saveState(outState);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
