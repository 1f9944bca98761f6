/*
 * Robolectric checks of the launcher dashboard. Each test starts from a fully set-up Dashboard
 * made in start(), then checks the title and rows, row taps, the share chooser, menu handling, the
 * absent ad, Glide settings and teardown. The expected labels and the row count of three come from
 * the app's resources and manifest, so they must change when screens are added.
 */
package com.lormetor.rumusmatematikalengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest
{
	private ActivityController<Dashboard> controller;
	private Dashboard dashboard;
	private RecyclerView list;

	@Before
	public void start()
	{
		// setup() runs create, start, resume and layout, so the list rows exist as children before
		// any test looks at them.
		controller = Robolectric.buildActivity(Dashboard.class).setup();
		dashboard = controller.get();
		list = (RecyclerView)dashboard.findViewById(R.id.recyclerView);
	}

	@Test
	public void showsTitleAndOneLabelledRowPerScreen()
	{
		assertTrue(dashboard.getSupportActionBar().isShowing());
		assertEquals("Rumus Matematika Lengkap", dashboard.getSupportActionBar().getTitle().toString());
		String[] labels = {"Rumus 1", "Rumus 2", "Rumus 3"};
		// getChildCount counts laid-out rows, which equals the item count only while every row
		// fits on screen.
		assertEquals(labels.length, list.getChildCount());
		for(int i = 0; i < labels.length; i++)
			assertEquals(labels[i], ((TextView)list.getChildAt(i)).getText().toString());
	}

	@Test
	public void tappingARowStartsThatScreen()
	{
		list.getChildAt(2).performClick();
		// Row index 2 is the third class name, which the test expects to be Html102780.
		assertEquals(Html102780.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareStartsAChooserWithTheStorePage()
	{
		RoboMenu menu = new RoboMenu(dashboard);
		// Inflating into a RoboMenu gives direct access to the share item and its icon.
		dashboard.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.share).getIcon());

		assertTrue(shadowOf(dashboard).clickMenuItem(R.id.share));
		Intent chooser = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("Rumus Matematika Lengkap"));
		assertTrue(text, text.contains("https://play.google.com/store/apps/details?id=com.lormetor.rumusmatematikalengkap"));
	}

	@Test
	public void upFinishesAndUnknownItemsReachTheSuperclass()
	{
		MenuItem unknown = new RoboMenuItem(12345);
		// An item the dashboard does not handle must return false and leave the activity running.
		assertFalse(dashboard.onOptionsItemSelected(unknown));
		assertFalse(dashboard.isFinishing());

		assertTrue(shadowOf(dashboard).clickMenuItem(android.R.id.home));
		assertTrue(dashboard.isFinishing());
	}

	@Test
	public void adsAreOffAndTheListStillShows()
	{
		assertFalse(dashboard.isAdEnabled());
		LinearLayout ad = (LinearLayout)dashboard.findViewById(R.id.contentAdLayout);
		// The banner container must be empty and collapsed, while the list keeps a positive
		// height.
		assertEquals(0, ad.getChildCount());
		assertEquals(0, ad.getHeight());
		assertTrue(list.getHeight() > 0);
		assertEquals(3, list.getChildCount());
	}

	@Test
	public void glideTakesTheConfigurationFromTheManifest() throws Exception
	{
		// decodeFormat is private in Glide, so reflection reads it; a rename of that field inside
		// Glide breaks this test.
		Field format = Glide.class.getDeclaredField("decodeFormat");
		format.setAccessible(true);
		assertEquals(DecodeFormat.PREFER_ARGB_8888, format.get(Glide.get(dashboard)));
	}

	@Test
	public void listDropsItsAdapterWhenTheDashboardIsDestroyed()
	{
		assertNotNull(list.getAdapter());
		// The lifecycle is run through to destroy, and the null adapter afterwards shows that the
		// dashboard detaches it.
		controller.pause().stop().destroy();
		assertNull(list.getAdapter());
	}
}
