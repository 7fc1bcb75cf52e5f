/*
 * Shows the app's sections as fragments in R.id.container, starting with HomeFragment on a fresh
 * start. The options menu drives the navigation. Each section entry goes through showSection,
 * which swaps the fragment and sets a matching action bar title. The terms entry hands
 * Settings.TERMS_OF_USE_URL to an ACTION_VIEW intent. A submitted search starts
 * AlphaBetSongsActivity with the query as "alpha" and "screen" set to "search".
 */
package com.music.tamilkaraoke;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

/**
 * Launcher activity: shows HomeFragment in R.id.container, and its action bar menu reaches every
 * section, the search and the terms of use.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Only on a fresh start: after recreation the fragment manager restores the section that
		// was shown, and adding another HomeFragment here would replace it.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				Utility.hideKeyboard(MainActivity.this);
				Intent searchIntent = new Intent(MainActivity.this, AlphaBetSongsActivity.class);
				// AlphaBetSongsActivity reads the same "alpha" extra for a letter and for a
				// search; "screen" tells it which, here "search" rather than the A to Z index's
				// "atoz".
				searchIntent.putExtra("alpha", query);
				searchIntent.putExtra("screen", "search");
				startActivity(searchIntent);
				// Returning true marks the submit as handled by this listener.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// False leaves typing to the SearchView's default handling, so no search runs
				// until the query is submitted.
				return false;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_home:
			showSection(new HomeFragment(), R.string.home_section1);
			return true;
		case R.id.action_latest_karaoke:
			showSection(new RecentPostFragment(), R.string.latest_karaoke_section2);
			return true;
		case R.id.action_atoz_index:
			showSection(new AToZIndexFragment(), R.string.AtoZIndex_section3);
			return true;
		case R.id.action_top10_hits:
			showSection(new Top10HitsFragment(), R.string.Top_10_Hits_section4);
			return true;
		case R.id.action_old_is_gold:
			showSection(new OldIsGoldFragment(), R.string.Old_Is_Gold_section5);
			return true;
		case R.id.action_request_karaoke:
			showSection(new RequestKaraokeFragment(), R.string.Request_a_Karaoke_section6);
			return true;
		case R.id.action_notification:
			showSection(new NotificationFragment(), R.string.notification_section7);
			return true;
		case R.id.action_terms_of_use:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Settings.TERMS_OF_USE_URL)));
			return true;
		}
		// Items not handled here, such as the search action, go to the framework's handling.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Replaces the container with the section and titles the action bar after it.
	 */
	private void showSection(Fragment fragment, int titleId) {
		// The transaction is not added to the back stack, so Back leaves the activity rather than
		// returning to the previous section.
		getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
		getActionBar().setTitle(titleId);
	}
}
