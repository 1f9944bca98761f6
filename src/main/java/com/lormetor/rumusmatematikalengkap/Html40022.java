/*
 * Hosts a WebView that shows bundled HTML pages. onCreate configures JavaScript, storage, cookies
 * and zoom, then does one of three things: loads the asset page named by an intent extra, restores
 * saved history, or loads a start URL from resources. WebPageClient sends each navigation through
 * handleUrlScheme, which hands phone, mail, map, store, video and converted non-web links to other
 * apps and lets ordinary URLs load in place. It also tracks the current and last URL for refresh,
 * retry and about:blank recovery. ChromeClient turns page geolocation prompts into runtime
 * permission requests, and onRequestPermissionsResult answers them through the shared
 * locationCallback and locationOrigin fields.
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
import android.view.MenuInflater;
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

public class Html40022 extends AndromoActivity
{
	/**
	 * URL of the latest page that started loading, with about:blank left out. Refresh and Retry
	 * reload it, and showErrorDialog compares failing URLs against it.
	 */
	private String currentUrl;
	/**
	 * True between onResume and onPause. The error dialog is only shown while this holds.
	 */
	private boolean resumed;
	/**
	 * Set to null by onRenderProcessGone, which is why most callers check it before use.
	 */
	WebView webView;
	/**
	 * Null until onCreateOptionsMenu runs, so progress updates before then are skipped.
	 */
	MenuItem refreshItem;
	int pendingIndex = -1;
	private int pendingState = -1;
	/**
	 * When true, links not matched by the earlier scheme checks are converted and opened outside.
	 * The sms branch and the later branches of handleUrlScheme only run when it is false.
	 */
	private boolean handleUnknownSchemes = true;
	/**
	 * Set by onPageStarted and cleared by onPageFinished, so a menu built during a load can show
	 * progress at once.
	 */
	private boolean loading = false;
	
	/**
	 * Gates both the WebView geolocation setting and whether page location prompts can ever be
	 * allowed.
	 */
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;

	/**
	 * Holds the pending WebView prompt between the permission request and its result. Both fields
	 * are null when no prompt is waiting.
	 */
	private GeolocationPermissions.Callback locationCallback = null;
	private String locationOrigin = null;
	/**
	 * Requested together with request code 1, which onRequestPermissionsResult matches.
	 */
	private static String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION
		, Manifest.permission.ACCESS_COARSE_LOCATION
		};
	
	private static AdPolicy adPolicy = new AdPolicy();
	
	// Calls a WebView lifecycle method by reflection so it is skipped where unavailable
	private void invokeWebViewMethod(String name)
	{
		// Looks up a public no-argument method by name. A missing method, an access failure or an
		// exception thrown inside it is swallowed, so the call then does nothing.
		if(webView == null) return;
		try
		{
			Method m = WebView.class.getMethod(name);
			m.invoke(webView);
		}
		catch(NoSuchMethodException e)
		{
		}
		catch(IllegalAccessException e)
		{
		}
		catch(InvocationTargetException e)
		{
		}
	}
	
	@Override
	public final String[] getActivityClassNames()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected final String getActivityName() { return "HTML Archive"; }
	@Override
	protected final String getActivityTitle() { return getString(R.string.Html40022_activity_title); }
	@Override
	protected final boolean shouldShowAds() { return adPolicy.isEnabled(this, "none"); }
	@Override
	protected final void applyLayout() { setContentView(R.layout.webview_main); }
	
	@Override
	public final void loadAds()
	{
		super.loadAds();
		AdHelper.loadBanner(
			this, findViewById(R.id.contentAdLayout)
			, AdSettings.AdConfig.DEFAULT
			);
	}
	
	/**
	 * Replaces the refresh button with a progress layout. onPageFinished restores it by setting
	 * the action view back to null.
	 */
	protected final void updateRefreshItem()
	{
		if(refreshItem != null)
		{
				MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		applyTitle(R.string.Html40022_activity_title);
		
		// Must run before onResume and onPause, which fetch the instance with getInstance.
		CookieSyncManager.createInstance(this);
		
		webView = this.findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		
		// Geolocation is only switched on when the flag allows it, matching the prompt handling in
		// ChromeClient.
		if(this.geolocationEnabled) webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new WebPageClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Keeps web databases under the app's private data directory for this package.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.setAcceptFileSchemeCookies(true);
		
		// Mixed content mode and third-party cookie control only exist from Lollipop on.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
		{
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		
		// The single zoomEnabled flag drives zoom and wide-viewport overview together. On-screen
		// zoom buttons stay hidden, so zooming is by pinch only.
		webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(this.zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
		webView.getSettings().setUseWideViewPort(this.zoomEnabled);
		// Downloads are handed to whatever app views the URL with its MIME type. If none is found,
		// IntentHelper.openUrl is tried instead.
		webView.setDownloadListener(new DownloadListener()
		{
			@Override
			public final void onDownloadStart(
				final String url,
				String userAgent,
				String contentDisposition,
				String mimeType,
				long contentLength) {
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimeType);
				try
				{
					Html40022.this.startActivity(intent);					
				}
				catch(ActivityNotFoundException ex)
				{
					IntentHelper.openUrl(webView.getContext(), url);
				}
			}
		});
		
		String url = "";
		Intent i = this.getIntent();
		if(i != null)
		{
			url = i.getStringExtra("com.lormetor.rumusmatematikalengkap.NAVIGATION_PAGE");
		}
		if(url == null || url.equals(""))
		{
			// Without an extra, saved history wins over the start page when the activity is being
			// recreated.
			if(icicle != null)
			{
				webView.restoreState(icicle);
			}
			else
			{
				webView.loadUrl(getString(R.string.Html40022_webview_content));
			}
		}
		else
		{
			url = "file:///android_asset/Html40022" + url;
			webView.loadUrl(url);
		}
		
		AdHelper.loadBanner(
			this, findViewById(R.id.contentAdLayout)
			, AdSettings.AdConfig.DEFAULT
			);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		{
			MenuInflater inflater = this.getMenuInflater();
			inflater.inflate(R.menu.webview_options_menu, menu);
			
			// If a page is already loading when the menu is built, the progress view is shown
			// right away.
			refreshItem = menu.findItem(R.id.refresh);
			if(this.loading)
			{
				updateRefreshItem();
			}
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The WebView is destroyed only after the superclass teardown, and only if a render crash
		// has not already destroyed it.
		if(webView != null) webView.destroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key walks the WebView history first and only leaves the activity when there is
		// nothing to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.refresh:
			{
				if(webView == null) break;
				// Loading currentUrl rather than reloading matters after an error, when the
				// WebView itself holds about:blank.
				if(currentUrl != null)
				{
					webView.loadUrl(currentUrl);
				}
				else
				{
					webView.reload();
				}
				break;
			}
			default: return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		invokeWebViewMethod("onPause");
		// Cookie syncing stops while paused. onResume starts it again.
		CookieSyncManager.getInstance().stopSync();
		this.resumed = false;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch(requestCode)
		{
			case 1:
			{
				// With no prompt waiting, the result is passed to the superclass unchanged.
				if(this.locationCallback == null || this.locationOrigin == null)
				{
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
					return;
				}
				
				// An empty result means the request was cancelled
				boolean granted = grantResults.length > 0;
				// Granted only if the result is non-empty and every entry is granted. For example,
				// [GRANTED, DENIED] gives false.
				for(int grantResult : grantResults)
				{
					if(grantResult != PackageManager.PERMISSION_GRANTED)
					{
						granted = false;
						break;
					}
				}
				
				// The final false asks the WebView not to remember the decision. The fields are
				// cleared so the same prompt is not answered twice.
				this.locationCallback.invoke(this.locationOrigin, granted, false);
				this.locationCallback = null;
				this.locationOrigin = null;
				return;
			}
			default:
			{
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		this.resumed = true;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// webView is null after the render process is gone, so no page history is saved then.
		if(webView != null)
		{
			webView.saveState(outState);
		}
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
	
	final class WebPageClient extends WebViewClient
	{
		/**
		 * Last URL dispatched or allowed to load. It starts empty and is what an about:blank
		 * navigation re-dispatches or reloads.
		 */
		String lastUrl = "";
		
		private boolean openExternalUri(Uri uri, String scheme)
		{
			// Recorded before the attempt, so it is kept even when no app can open the link.
			lastUrl = uri.toString();
			try
			{
				Intent intent = IntentHelper.buildIntent(uri, scheme);
				startActivity(intent);
				return true;
			}
			catch(Exception ex)
			{
				Toast.makeText(
					Html40022.this.getApplicationContext()
					, R.string.no_app_found_to_open_url
					, Toast.LENGTH_SHORT
					).show();
			}
			return false;
		}
		
		/**
		 * Returns true when the WebView must not load the URL itself. Checks run in order, so app
		 * links are handled before any scheme test.
		 */
		private boolean handleUrlScheme(WebView webView, Uri uri)
		{
			String scheme = uri.getScheme();
			String url = uri.toString();
			
			{
				if(UrlUtils.isAppLink(uri))
				{
					// The link counts as handled even when opening fails; only a toast reports the
					// failure.
					if(!IntentHelper.handleAppLink(Html40022.this, uri))
					{
						Toast.makeText(
							Html40022.this.getApplicationContext()
							, getString(R.string.failed_to_open_url, UrlUtils.toDisplayString(uri))
							, Toast.LENGTH_SHORT
							).show();
					}
					lastUrl = uri.toString();
					return true;
				}
				
				if("tel".equals(scheme))
				{
					// ACTION_DIAL opens the dialer with the number filled in rather than placing a
					// call.
					startIntentActivity(Intent.ACTION_DIAL, IntentFactory.rewriteUri(UrlUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
					return true;
				}
				else
				if(!Html40022.this.handleUnknownSchemes
						&& ("sms".equals(scheme) || "smsto".equals(scheme))
						)
				{
					openExternalUri(IntentFactory.rewriteUri(uri, 5432), scheme);
					return true;
				}
				else
				if("mailto".equals(scheme))
				{
					startIntentActivity(Intent.ACTION_VIEW, IntentFactory.rewriteUri(uri, 5418), R.string.no_email_clients_configured);
					return true;
				}
				else
				if("geo".equals(scheme))
				{
					startIntentActivity(Intent.ACTION_VIEW, IntentFactory.rewriteUri(uri, 5418), R.string.no_app_found_to_open_map_location);
					return true;
				}
				else
				if("market".equals(scheme))
				{
					startIntentActivity(Intent.ACTION_VIEW, IntentFactory.rewriteUri(uri, 5432), R.string.no_app_found_to_open_market_link);
					return true;
				}
				else
				if("vnd.youtube".equals(scheme))
				{
					startIntentActivity(Intent.ACTION_VIEW, IntentFactory.rewriteUri(uri, 5383), R.string.no_app_found_to_open_url);
					return true;
				}
				else
				if(Html40022.this.handleUnknownSchemes)
				{
					Uri parsedUri = null;
					String parsedUrlStr = null;
					try
					{
						if(UrlUtils.isWebUrl(uri))
						{
							lastUrl = url;
							return false;
						}
						parsedUri = IntentFactory.toNativeUri(uri);
						parsedUrlStr = parsedUri.toString();
					}
					catch(Exception ex)
					{
						// fall through to the error message below
					}
					
					// If no activity can open the converted URL, only a toast is shown and the
					// link is still consumed. Any other exception falls through to the error
					// toasts below.
					if(parsedUrlStr != null)
					{
						try
						{
							try
							{
								IntentHelper.openUrl(webView.getContext(), parsedUrlStr);
							}
							catch(ActivityNotFoundException ex)
							{
								Toast.makeText(
									Html40022.this.getApplicationContext()
									, R.string.no_app_found_to_open_url
									, Toast.LENGTH_SHORT
									).show();
							}
							lastUrl = parsedUrlStr;
							return true;
						}
						catch(Exception ex)
						{
							// fall through to the error message below
						}
					}
					
					// The toast text depends on how far conversion got: a formatted web URL, the
					// converted URI, or the original URI.
					if(UrlUtils.isWebUrl(uri))
					{
						Toast.makeText(
							Html40022.this.getApplicationContext()
							, Html40022.this.getString(
								R.string.failed_to_open_url
								, UrlUtils.formatForDisplay(UrlUtils.toDisplayString(uri))
								)
							, Toast.LENGTH_SHORT
							).show();
					}
					else
					if(parsedUri != null)
					{
						Toast.makeText(
							Html40022.this.getApplicationContext()
							, Html40022.this.getString(
								R.string.failed_to_open_url
								, UrlUtils.toDisplayString(parsedUri)
								)
							, Toast.LENGTH_SHORT
							).show();
						lastUrl = parsedUrlStr;
						return true;
					}
					else
					{
						Toast.makeText(
							Html40022.this.getApplicationContext()
							, Html40022.this.getString(
								R.string.failed_to_open_url
								, UrlUtils.toDisplayString(uri)
								)
							, Toast.LENGTH_SHORT
							).show();
					}
					lastUrl = url;
					return true;
				}
				else
				if("file:///android_asset/webkit/".equals(url))
				{
					return false;
				}
				else
				if(url.equalsIgnoreCase("about:blank"))
				{
					// Re-dispatch the last special-scheme URL, otherwise reload the last page
					Uri lastUri = Uri.parse(lastUrl);
					boolean rehandle = false;
					if(lastUri != null)
					{
						String lastUrlScheme = lastUri.getScheme();
						rehandle = 
							"andromo".equals(lastUrlScheme)
							|| "tel".equals(lastUrlScheme)
							|| "mailto".equals(lastUrlScheme)
							|| "geo".equals(lastUrlScheme)
							|| "market".equals(lastUrlScheme)
							|| "vnd.youtube".equals(lastUrlScheme)
							|| "sms".equals(lastUrlScheme)
							|| "smsto".equals(lastUrlScheme)
							;
					}
					// Re-dispatching goes back through handleUrlScheme, so the matching branch
					// records lastUrl again. Any other last URL is simply loaded.
					if(rehandle)
					{
						handleUrlScheme(webView, lastUri);
					}
					else
					{
						webView.loadUrl(lastUrl);
					}
					return true;
				}
				else
				{
					lastUrl = url;
					return false;
				}
			}
		}
		
		/**
		 * lastUrl is recorded before the attempt. An errorId of 0 suppresses the toast, and
		 * callers in handleUrlScheme return true whatever this returns.
		 */
		private boolean startIntentActivity(String action, Uri uri, int errorId)
		{
			lastUrl = uri.toString();
			try
			{
				Intent intent = new Intent(action, uri);
				Html40022.this.startActivity(intent);
				return true;
			}
			catch(Exception ex)
			{
				if(errorId != 0)
				{
					Toast.makeText(
						Html40022.this.getApplicationContext()
						, errorId
						, Toast.LENGTH_SHORT
						).show();
				}
				return false;
			}
		}
		
		@Override
		public final void onLoadResource(WebView view, String url)
		{
		}

		private void showErrorDialog(final WebView webView, String url)
		{
			// Only a failure of the current page triggers the dialog, so failed subresources are
			// ignored. The blank page replaces the browser's error page.
			if(currentUrl != null && currentUrl.equals(url))
			{
				webView.loadUrl("about:blank");
				// No dialog is shown while paused or finishing. The blank page is loaded either
				// way.
				if(resumed && !isFinishing())
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(Html40022.this);
					builder.setTitle("No Internet connection");
					builder.setMessage(
						"Please check your connection and try again."
						);
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if(currentUrl != null)
							{
								// currentUrl still names the failed page, because onPageStarted
								// skips about:blank.
								webView.loadUrl(currentUrl);
							}
						}
					});

					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					
					AlertDialog dialog = builder.create();
					
					dialog.show();
				}
			}
		}
		
		@Override
		public final void onPageFinished(WebView webView, String url)
		{
			Html40022.this.loading = false;
			if(Html40022.this.refreshItem != null)
			{
				MenuItemCompat.setActionView(Html40022.this.refreshItem, null);
			}
			// Flushes cookies set by the finished page to storage.
			CookieSyncManager.getInstance().sync();

			if(url.equals("about:blank"))
			{
				// Emptying history after the blank error page means the back key then leaves the
				// activity instead of stepping into the failed page.
				webView.clearHistory();
			}
		}
		
		@Override
		public final void onPageStarted(
				WebView webView,
				String url,
				Bitmap favicon)
		{
			// about:blank is not recorded, so Retry and Refresh keep targeting the real page.
			if(!url.equals("about:blank"))
			{
				currentUrl = url;
			}
			Html40022.this.loading = true;
			updateRefreshItem();
		}

		@Override
		public final void onReceivedError(
					WebView webView,
					int errorCode,
					String description,
					String failingUrl)
		{
			showErrorDialog(webView, failingUrl);
		}
		
		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public final void onReceivedError(
					WebView webView,
					WebResourceRequest request,
					WebResourceError error)
		{
			// This form of the callback is also called for failed subresources, which the URL
			// check in showErrorDialog filters out.
			showErrorDialog(webView, request.getUrl().toString());
		}
		
		@Override
		public final boolean onRenderProcessGone(
			WebView webView,
			RenderProcessGoneDetail detail)
		{
			// The dead WebView is destroyed and the field nulled, so the null checks in lifecycle,
			// menu and back-key code skip it from then on. Returning true tells the system the
			// crash was handled, so the app process is not killed.
			if(Html40022.this.webView != null)
			{
				Html40022.this.webView.destroy();
				Html40022.this.webView = null;
			}
			return true;
		}

		@Override
		public final WebResourceResponse shouldInterceptRequest(
				WebView webView,
				String url)
		{
			return super.shouldInterceptRequest(webView, url);
		}
		
		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public final boolean shouldOverrideUrlLoading(
				WebView webView,
				WebResourceRequest request)
		{	
			return handleUrlScheme(webView, request.getUrl());
		}
		
		@Override
		public final boolean shouldOverrideUrlLoading(
					WebView webView,
					String url)
		{
			// A null or empty URL is swallowed and never loaded.
			if(url == null || url.equals(""))
			{
				lastUrl = url;
				return true;
			}
			return handleUrlScheme(webView, Uri.parse(url));
		}
	}

	final class ChromeClient extends WebChromeClient
	{
		@Override
		public final void onExceededDatabaseQuota(
				String url,
				String databaseIdentifier,
				long quota,
				long estimatedSize,
				long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater)
		{
			// Grants twice the estimated size. For example, an estimated 5 MB gets a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
		
		@Override
		public final void onGeolocationPermissionsShowPrompt(final String origin, GeolocationPermissions.Callback callback)
		{
			// If both location permissions are held, the prompt is allowed at once. Otherwise the
			// prompt is stored and the permissions are requested, with an explanation dialog first
			// when the system asks for a rationale.
			if(Html40022.this.geolocationEnabled)
			{
				if(ContextCompat.checkSelfPermission(
					Html40022.this, 
					Manifest.permission.ACCESS_FINE_LOCATION
					) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(
						Html40022.this, 
						Manifest.permission.ACCESS_COARSE_LOCATION
						) == PackageManager.PERMISSION_GRANTED
					)
				{
					callback.invoke(origin, true, false);
					return;
				}
				else
				{
					Html40022.this.locationCallback = callback;
					Html40022.this.locationOrigin = origin;
					if (
						!ActivityCompat.shouldShowRequestPermissionRationale(
							Html40022.this, 
							Manifest.permission.ACCESS_FINE_LOCATION
							)
						&& !ActivityCompat.shouldShowRequestPermissionRationale(
							Html40022.this, 
							Manifest.permission.ACCESS_COARSE_LOCATION
							)
					)
					{
						// Request code 1 is the case onRequestPermissionsResult answers from the
						// stored callback.
						ActivityCompat.requestPermissions(
							Html40022.this,
							locationPermissions,
						    1);
						return;
					}
					
					String message = getString(R.string.location_permission_request); 
					
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								switch (which)
								{
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(
										Html40022.this,
										locationPermissions,
									    1);
									break;
	
								case DialogInterface.BUTTON_NEGATIVE:
									// Declining the explanation denies the page's request without
									// asking the system.
									Html40022.this.locationCallback.invoke(
										Html40022.this.locationOrigin, 
										false, 
										false
									);
									break;
								}
							}
						};
					DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
							{
								@Override
								public void onCancel(DialogInterface dialog)
								{
									// Dismissing the dialog without a button also denies the
									// request.
									Html40022.this.locationCallback.invoke(
										Html40022.this.locationOrigin, 
										false, 
										false
									);
								}
							};
					AlertDialog.Builder builder = new AlertDialog.Builder(Html40022.this);
					builder.setMessage(message)
						.setPositiveButton(android.R.string.ok, dialogClickListener)
						.setNegativeButton(android.R.string.cancel, dialogClickListener)
						.setOnCancelListener(cancelListener)
						.create()
						.show();
					return;
				}
			}
			else
			{
				// With geolocation disabled, every prompt is denied and nothing is remembered.
				callback.invoke(origin, false, false);
			}
		}
	}
}
