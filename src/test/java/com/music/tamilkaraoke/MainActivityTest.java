/*
 * Checks MainActivity's navigation. It starts on Home, each menu entry shows its fragment class
 * under its title, a search submit starts AlphaBetSongsActivity with the query, and the terms
 * entry opens the terms URL.
 */
package com.music.tamilkaraoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends KaraokeTestBase {

	@Test
	public void startsWithHomeAndEachMenuEntryShowsItsSection() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// setup runs onCreate with no saved state, which is the case in which Home is added.
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);

		Object[][] sections = {
				{ R.id.action_latest_karaoke, RecentPostFragment.class, "Latest Karaoke" },
				{ R.id.action_atoz_index, AToZIndexFragment.class, "A to Z Index" },
				{ R.id.action_top10_hits, Top10HitsFragment.class, "Top 10 Hits" },
				{ R.id.action_old_is_gold, OldIsGoldFragment.class, "Old Is Gold" },
				{ R.id.action_request_karaoke, RequestKaraokeFragment.class, "Request a Karaoke" },
				{ R.id.action_notification, NotificationFragment.class, "Notification" },
				{ R.id.action_home, HomeFragment.class, "Home" } };
		// The entries run in sequence on one activity and end on Home, so each replacement starts
		// from the previous section.
		for (Object[] section : sections) {
			shadowOf(activity).clickMenuItem((Integer) section[0]);
			// Menu clicks only commit the transaction; running the pending transactions makes the
			// new fragment visible to findFragmentById.
			activity.getFragmentManager().executePendingTransactions();
			Fragment shown = activity.getFragmentManager().findFragmentById(R.id.container);
			assertEquals(section[1], shown.getClass());
			assertEquals(section[2], activity.getActionBar().getTitle());
		}
	}

	@Test
	public void searchOpensResultsAndTermsOpenTheBrowser() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Menu menu = shadowOf(activity).getOptionsMenu();
		// The query listener is set in onCreateOptionsMenu, so the menu is created by idling the
		// looper before the action view is expanded.
		menu.findItem(R.id.action_search).expandActionView();
		shadowOf(Looper.getMainLooper()).idle();
		SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		// Robolectric keeps the focused view for the device: the expanded search field has it
		shadowOf(activity).setCurrentFocus(searchView);
		// Passing true submits at once, which calls onQueryTextSubmit and starts the search
		// activity.
		searchView.setQuery("anbe", true);
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(AlphaBetSongsActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("anbe", search.getStringExtra("alpha"));
		assertEquals("search", search.getStringExtra("screen"));

		// The terms entry starts an ACTION_VIEW intent whose data is the terms URL.
		shadowOf(activity).clickMenuItem(R.id.action_terms_of_use);
		Intent terms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, terms.getAction());
		assertEquals(Settings.TERMS_OF_USE_URL, terms.getDataString());
	}
}
