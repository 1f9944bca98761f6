/*
 * Runs one set of Robolectric tests against each HTML screen, parameterised by name, class and
 * whether unknown schemes go out through intent: handling. Each test opens the screen with open(),
 * which sets up the activity and captures its WebView and WebViewClient. The tests then drive
 * links, errors, menu items, key presses and lifecycle steps by calling those objects directly and
 * reading what Robolectric recorded. open() must come first, since the other helpers use the
 * fields it sets.
 */
package com.lormetor.rumusmatematikalengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The jobs of the three HTML screens, each screen a case. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class HtmlScreenTest
{
	private static final String NAVIGATION_PAGE = "com.lormetor.rumusmatematikalengkap.NAVIGATION_PAGE";

	@Parameters(name = "{0}")
	public static List<Object[]> screens()
	{
		// Each row holds the name, the activity class and the unknown-scheme flag; the name also
		// picks the asset folder and the title string resource.
		return Arrays.asList(new Object[][]{
			{"Html40022", Html40022.class, true},
			{"Html40024", Html40024.class, true},
			{"Html102780", Html102780.class, false}});
	}

	private final String name;
	private final Class<? extends AndromoActivity> screen;
	// Html40022 and Html40024 send every scheme they do not know to IntentFactory.toNativeUri.
	private final boolean sendsUnknownSchemesOut;
	private final String index;
	private ActivityController<? extends AndromoActivity> controller;
	private AndromoActivity activity;
	private WebView webView;
	private WebViewClient client;

	public HtmlScreenTest(String name, Class<? extends AndromoActivity> screen, boolean sendsUnknownSchemesOut)
	{
		this.name = name;
		this.screen = screen;
		this.sendsUnknownSchemesOut = sendsUnknownSchemesOut;
		this.index = "file:///android_asset/" + name + "/index.html";
	}

	private void open(Intent intent)
	{
		// The intent is passed in so tests can set the navigation extra or reuse the dashboard's
		// launch intent.
		controller = Robolectric.buildActivity(screen, intent).setup();
		activity = controller.get();
		webView = (WebView)activity.findViewById(R.id.webView1);
		client = shadowOf(webView).getWebViewClient();
	}

	private void open()
	{
		open(new Intent(Intent.ACTION_MAIN));
	}

	private Intent follow(String url, boolean handled)
	{
		// The url labels the failure; getNextStartedActivity pops the recorded launch, so a null
		// result means this link started nothing.
		assertEquals(url, handled, client.shouldOverrideUrlLoading(webView, url));
		return shadowOf(activity).getNextStartedActivity();
	}

	private void assertStarted(Intent intent, String action, String data)
	{
		assertEquals(data, action, intent.getAction());
		assertEquals(data, intent.getDataString());
	}

	private void pressBack()
	{
		// A full press is sent, down then up, as a real key delivers it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void opensFromTheDashboardWithItsTitleAndPage() throws Exception
	{
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		// The row is found by the screen's position in the class-name array, so reordering the
		// array needs no change here.
		int row = Arrays.asList(dashboard.getActivityClassNames()).indexOf(name);
		((RecyclerView)dashboard.findViewById(R.id.recyclerView)).getChildAt(row).performClick();
		open(shadowOf(dashboard).getNextStartedActivity());

		// Titles are looked up by the resource name <name>_activity_title, for example
		// Html40022_activity_title.
		String title = activity.getString(activity.getResources().getIdentifier(name + "_activity_title", "string", activity.getPackageName()));
		assertEquals(title, activity.getSupportActionBar().getTitle().toString());
		assertEquals(index, shadowOf(webView).getLastLoadedUrl());
		// AssetManager.open throws if the asset is absent, so a missing index.html fails the test.
		assertNotNull(activity.getAssets().open(name + "/index.html"));
	}

	@Test
	public void navigationPagesAndAppLinks()
	{
		open(new Intent().putExtra(NAVIGATION_PAGE, "/page.html"));
		assertEquals("file:///android_asset/" + name + "/page.html", shadowOf(webView).getLastLoadedUrl());

		Intent started = follow("andromo://Html40024/page.html", true);
		assertEquals(Html40024.class.getName(), started.getComponent().getClassName());
		assertEquals("/page.html", started.getStringExtra(NAVIGATION_PAGE));

		// An andromo link to a class that does not exist is still consumed, starts nothing and
		// shows a failure toast.
		assertNull(follow("andromo://Missing/page.html", true));
		assertEquals("Failed to open andromo://Missing/page.html", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void linkRules()
	{
		open();
		assertStarted(follow("tel://555-0100", true), Intent.ACTION_DIAL, "tel:555-0100");
		for(String link : new String[]{"mailto:a@example.com", "geo:0,0?q=x", "market://details?id=x", "vnd.youtube:abc"})
			assertStarted(follow(link, true), Intent.ACTION_VIEW, link);
		// The flag decides the sms path: screens that send unknown schemes out view the link,
		// while Html102780 uses SENDTO.
		assertStarted(follow("sms:555", true), sendsUnknownSchemesOut ? Intent.ACTION_VIEW : Intent.ACTION_SENDTO, "sms:555");
		// Web links return false, so the WebView loads them itself and no app starts.
		assertNull(follow("http://example.com/", false));
		assertNull(follow("https://example.com/", false));
		// An empty link is consumed and starts nothing.
		assertNull(follow("", true));

		String intentLink = "intent://example.com/x#Intent;scheme=http;end";
		if(sendsUnknownSchemesOut)
		{
			assertStarted(follow(intentLink, true), Intent.ACTION_VIEW, "http://example.com/x");
			// an intent: link that names no URI is reported, not opened
			assertNull(follow("intent:#Intent;action=x;end", true));
			assertEquals("Failed to open intent:#Intent;action=x;end", ShadowToast.getTextOfLatestToast());
		}
		else
		{
			// Html102780 leaves an intent: link to the WebView.
			assertNull(follow(intentLink, false));
			// about:blank replays the last link that went to another app
			follow("tel://555-0100", true);
			assertStarted(follow("about:blank", true), Intent.ACTION_DIAL, "tel:555-0100");
		}
	}

	@Test
	public void linksWithoutAnAppShowTheirToast()
	{
		open();
		// checkActivities makes a start with no matching activity throw, which drives each screen
		// to its no-app toast.
		shadowOf(activity.getApplication()).checkActivities(true);
		String[][] cases = {
			{"tel:555", "dialer_not_available"},
			{"mailto:a@example.com", "no_email_clients_configured"},
			{"geo:0,0", "no_app_found_to_open_map_location"},
			{"market://details?id=x", "no_app_found_to_open_market_link"},
			{"vnd.youtube:abc", "no_app_found_to_open_url"},
			{"sms:555", "no_app_found_to_open_url"}};
		for(String[] c : cases)
		{
			follow(c[0], true);
			// Each message is looked up by resource name, so the test follows whatever text that
			// resource holds.
			int id = activity.getResources().getIdentifier(c[1], "string", activity.getPackageName());
			assertEquals(c[0], activity.getString(id), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void refreshReloadsThePageAndSpinsWhileLoading()
	{
		open();
		Toolbar bar = (Toolbar)activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
		MenuItem refresh = bar.getMenu().findItem(R.id.refresh);
		String page = "file:///android_asset/" + name + "/page.html";
		// Calling the client directly mimics a load; the refresh item shows a ProgressBar from
		// start until finish.
		client.onPageStarted(webView, page, null);
		assertTrue(refresh.getActionView() instanceof ProgressBar);
		client.onPageFinished(webView, page);
		assertNull(refresh.getActionView());

		// Refresh after about:blank has started must reload the last real page, not the blank one.
		client.onPageStarted(webView, "about:blank", null);
		assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
		assertEquals(page, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void loadErrorBlanksThePageAndOffersRetry()
	{
		open();
		client.onPageStarted(webView, index, null);
		// An error for a sub-resource, not the page being loaded, leaves the page alone and shows
		// no dialog.
		client.onReceivedError(webView, -2, "", "https://example.com/other.png");
		assertEquals(index, shadowOf(webView).getLastLoadedUrl());
		assertNull(ShadowDialog.getLatestDialog());

		client.onReceivedError(webView, -2, "", index);
		// An error on the current page blanks it and shows a dialog; the positive button reloads
		// the failed page once the main looper runs.
		assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(index, shadowOf(webView).getLastLoadedUrl());

		client.onReceivedError(webView, -2, "", index);
		dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		// The negative button only dismisses the dialog.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());

		// Once paused, an error still blanks the page but opens no new dialog, so the latest
		// dialog stays the earlier one.
		controller.pause();
		client.onReceivedError(webView, -2, "", index);
		assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
		assertEquals(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void backWalksTheHistoryThenLeaves()
	{
		open();
		// With two history entries, the first back goes back once; the second finds no earlier
		// page and finishes the screen.
		shadowOf(webView).pushEntryToHistory(index);
		shadowOf(webView).pushEntryToHistory("file:///android_asset/" + name + "/page.html");
		pressBack();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		pressBack();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void downloadOpensAViewerForItsType()
	{
		open();
		// User agent and disposition are empty; only the URL and the mime type are expected on the
		// viewer intent.
		shadowOf(webView).getDownloadListener().onDownloadStart("https://example.com/a.pdf", "", "", "application/pdf", 10);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertStarted(view, Intent.ACTION_VIEW, "https://example.com/a.pdf");
		assertEquals("application/pdf", view.getType());
	}

	@Test
	public void locationIsDeniedAndAPendingPromptIsAnsweredOnce() throws Exception
	{
		open();
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		final List<Boolean> answers = new ArrayList<>();
		// The lambda records each allow flag, so the list shows how many answers came and in what
		// order.
		android.webkit.GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(allow);
		chrome.onGeolocationPermissionsShowPrompt("https://example.com", callback);
		assertEquals(Arrays.asList(false), answers);

		// geolocationEnabled is private to each screen class, so reflection turns it on; while it
		// is off the prompt is denied at once.
		Field enabled = screen.getDeclaredField("geolocationEnabled");
		enabled.setAccessible(true);
		enabled.setBoolean(activity, true);
		chrome.onGeolocationPermissionsShowPrompt("https://example.com", callback);
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
		String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
		// The result is delivered twice to prove the pending prompt is answered only once: the
		// list gains one true, not two.
		activity.onRequestPermissionsResult(1, permissions, granted);
		activity.onRequestPermissionsResult(1, permissions, granted);
		assertEquals(Arrays.asList(false, true), answers);
	}

	@Test
	public void recreatingRestoresThePageHistory()
	{
		open();
		String page = "file:///android_asset/" + name + "/page.html";
		shadowOf(webView).pushEntryToHistory(index);
		shadowOf(webView).pushEntryToHistory(page);
		// recreate saves and restores state, so the restored WebView must show the last page and
		// still be able to go back.
		controller.recreate();
		WebView restored = (WebView)controller.get().findViewById(R.id.webView1);
		assertEquals(page, shadowOf(restored).getLastLoadedUrl());
		assertTrue(restored.canGoBack());
	}

	@Test
	public void quotaDoublesAndALostRendererLeavesTheScreenRunning()
	{
		open();
		final long[] quota = new long[1];
		// The estimated size of 5000000 is doubled to 10000000 and passed to the updater.
		shadowOf(webView).getWebChromeClient().onExceededDatabaseQuota("", "db", 0, 5000000, 0, q -> quota[0] = q);
		assertEquals(10000000, quota[0]);

		// Returning true claims the crash was handled and the WebView is destroyed, yet refresh,
		// pause, resume and saving state must not fail, and back must still finish.
		assertTrue(client.onRenderProcessGone(webView, null));
		assertTrue(shadowOf(webView).wasDestroyCalled());
		assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
		controller.pause().resume().saveInstanceState(new Bundle());
		assertFalse(activity.isFinishing());
		pressBack();
		assertTrue(activity.isFinishing());
	}
}
