/*
 * Drives the three song lists of the main screen through helpers inherited from KaraokeTestBase.
 * It checks each list by counting the child views of its container, where each child is either a
 * row of up to two songs or a footer at the end holding the load-more button. The counts are
 * worked out from pages of 10: a full page adds five rows, and an odd page leaves its last row
 * with the second song hidden. Failure cases call a base helper before loading, check the message
 * and retry views that follow, and then retry with RestClient's base URL property set to the
 * running service.
 */
package com.music.tamilkaraoke;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Latest Karaoke, Old Is Gold and Top 10 Hits: two songs a row, paged by 10, with their error
 * states.
 */
public class SongListsTest extends KaraokeTestBase {

	/**
	 * Polls until the container has at least one child, so callers can count rows straight away;
	 * SongDetailsTest also uses it to reach the Top 10 rows.
	 */
	static LinearLayout rows(View section, int listId) throws Exception {
		final LinearLayout rows = (LinearLayout) section.findViewById(listId);
		waitFor("the first page", () -> rows.getChildCount() > 0);
		return rows;
	}

	/**
	 * The last child is taken as the footer, so this only works while the list ends in one; the
	 * footer is returned so the caller can watch its retry state after the click.
	 */
	static View loadMore(LinearLayout rows) {
		View footer = rows.getChildAt(rows.getChildCount() - 1);
		footer.findViewById(R.id.loadMoreButton).performClick();
		return footer;
	}

	@Test
	public void top10HitsShowsAnOddListAndASongOpensItsScreen() throws Exception {
		MainActivity activity = startMain();
		LinearLayout rows = rows(openSection(activity, R.id.action_top10_hits), R.id.songsByTop10Linearlayout);
		// seven songs, most viewed first: four rows, the last with one song and no footer
		assertEquals(4, rows.getChildCount());
		assertEquals("Uyire Uyire", text(rows.getChildAt(0), R.id.song_name1));
		assertEquals("Total Views : 24849", text(rows.getChildAt(0), R.id.post_views1));
		assertEquals("Ilamai Idho Idho", text(rows.getChildAt(0), R.id.song_name2));
		assertEquals("Mannil Indha Kaadhal", text(rows.getChildAt(3), R.id.song_name1));
		// The odd seventh song leaves the fourth row's second half hidden but still laid out,
		// INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, rows.getChildAt(3).findViewById(R.id.secondLayout).getVisibility());

		// The second half of the first row holds the second most viewed song, post 113, and
		// tapping it starts the song screen with that id.
		rows.getChildAt(0).findViewById(R.id.secondLayout).performClick();
		Intent song = shadowOf(activity).getNextStartedActivity();
		assertEquals(SongDetailsActivity.class.getName(), song.getComponent().getClassName());
		assertEquals(113, song.getIntExtra("postID", 0));
	}

	@Test
	public void oldIsGoldLoadsAnOddSecondPage() throws Exception {
		final LinearLayout rows = rows(openSection(startMain(), R.id.action_old_is_gold), R.id.oldIsGoldSongsLinearlayout);
		// Ten songs at two a row make five rows, and the footer makes the sixth child.
		assertEquals(6, rows.getChildCount());
		assertEquals("Vaseegara", text(rows.getChildAt(0), R.id.song_name1));
		loadMore(rows);
		// Seven children with a song row last mean the footer has gone and the page added two
		// rows, so it held three songs and its last row shows one.
		waitFor("the second page", () -> rows.getChildCount() == 7);
		assertEquals("Kanaa Kaanum Kaalangal", text(rows.getChildAt(6), R.id.song_name1));
		assertEquals(View.INVISIBLE, rows.getChildAt(6).findViewById(R.id.secondLayout).getVisibility());
	}

	@Test
	public void latestKaraokeOffersRetryWhenAPageFails() throws Exception {
		final LinearLayout rows = rows(openSection(startMain(), R.id.action_latest_karaoke), R.id.recentPostsSongsLinearlayout);
		assertEquals(6, rows.getChildCount());
		// Loading more is expected to fail here; the same footer is kept and watched until its
		// button shows Retry and the spinner is gone.
		pointAtNothing();
		final View footer = loadMore(rows);
		waitFor("the retry", () -> footer.findViewById(R.id.loadMoreButton).getVisibility() == View.VISIBLE);
		assertEquals("Retry", text(footer, R.id.loadMoreButton));
		assertEquals(View.GONE, footer.findViewById(R.id.loadingProgressBar).getVisibility());

		// Setting the base URL property to the running service before clicking the footer again
		// lets the retry load the second page.
		System.setProperty(RestClient.BASE_URL_PROPERTY, service.baseUrl());
		loadMore(rows);
		// Five more rows plus the five of page one and the footer make 11; the footer that sat at
		// index 5 has moved to the end, so index 5 holds the second page's first row.
		waitFor("the second page", () -> rows.getChildCount() == 11);
		assertEquals("Ennavale Adi Ennavale", text(rows.getChildAt(5), R.id.song_name1));
		loadMore(rows);
		// A third full page brings it to 15 rows and the footer.
		waitFor("the third page", () -> rows.getChildCount() == 16);
		// the last page holds three posts: its second row shows one
		loadMore(rows);
		// Three posts make two rows, and with no footer the total is 17 children, the last of them
		// a song row.
		waitFor("the last page", () -> rows.getChildCount() == 17);
		assertEquals(View.INVISIBLE, rows.getChildAt(16).findViewById(R.id.secondLayout).getVisibility());
	}

	@Test
	public void aFailedFirstPageShowsRetry() throws Exception {
		pointAtNothing();
		final View section = openSection(startMain(), R.id.action_old_is_gold);
		final View failure = section.findViewById(R.id.oldIsGoldSongsNoResultsLayout);
		waitFor("the failure", () -> failure.getVisibility() == View.VISIBLE);
		assertEquals("Unable to display old is gold Karaokes!", text(section, R.id.oldIsGoldSongsNoResultsLabel));

		System.setProperty(RestClient.BASE_URL_PROPERTY, service.baseUrl());
		// The retry is expected to load the first page again, five rows and a footer, and to hide
		// the failure layout.
		section.findViewById(R.id.oldIsGoldSongsRetryButton).performClick();
		assertEquals(6, rows(section, R.id.oldIsGoldSongsLinearlayout).getChildCount());
		assertEquals(View.GONE, failure.getVisibility());
	}

	@Test
	public void aFailureStatusShowsRetry() throws Exception {
		pointAtFailure();
		MainActivity activity = startMain();
		// Each entry pairs a menu action with that section's failure layout and retry button.
		int[][] lists = {
				{ R.id.action_top10_hits, R.id.songsByTop10NoResultsLayout, R.id.songsByTop10RetryButton },
				{ R.id.action_latest_karaoke, R.id.recentPostsSongsNoResultsLayout, R.id.recentPostsSongsRetryButton } };
		for (int[] list : lists) {
			final View failure = openSection(activity, list[0]).findViewById(list[1]);
			waitFor("the failure", () -> failure.getVisibility() == View.VISIBLE);
			assertEquals(View.VISIBLE, failure.findViewById(list[2]).getVisibility());
		}
	}

	@Test
	public void withoutNetworkEachListSaysSo() {
		// The labels are read without waitFor, so each no-network message must be set by the time
		// the section is open.
		networkOff();
		MainActivity activity = startMain();
		int[][] lists = {
				{ R.id.action_latest_karaoke, R.id.recentPostsSongsNoResultsLabel },
				{ R.id.action_old_is_gold, R.id.oldIsGoldSongsNoResultsLabel },
				{ R.id.action_top10_hits, R.id.songsByTop10NoResultsLabel },
				{ R.id.action_atoz_index, R.id.songsByAToZIndexNoResultsLabel } };
		for (int[] list : lists) {
			assertEquals("No internet connection!", text(openSection(activity, list[0]), list[1]));
		}
		// The letter screen, built directly for K, is expected to show the same message.
		Intent search = new Intent(activity, AlphaBetSongsActivity.class).putExtra("alpha", "K").putExtra("screen", "atoz");
		AlphaBetSongsActivity songs = Robolectric.buildActivity(AlphaBetSongsActivity.class, search).setup().get();
		assertEquals("No internet connection!", text(songs.getWindow().getDecorView(), R.id.songsByAlphaBetNoResultsLabel));
	}
}
