/*
 * Drives the A to Z section and AlphaBetSongsActivity against the web service set up by
 * KaraokeTestBase. It covers the letter rows and their thumbnails, paging through the load-more
 * footer, a search result, the retry after a failed load, and the no-match message. Each test uses
 * waitFor to pump the main looper until the asynchronous answers have filled the views.
 */
package com.music.tamilkaraoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The A to Z index, and AlphaBetSongsActivity for a letter and for a search.
 */
public class AToZIndexTest extends KaraokeTestBase {

	/**
	 * Waits until the song list has at least one row, so callers count rows only after the first
	 * answer is shown.
	 */
	static LinearLayout songs(AlphaBetSongsActivity activity) throws Exception {
		final LinearLayout rows = (LinearLayout) activity.findViewById(R.id.songsByAlphaBetLinearlayout);
		waitFor("the songs", () -> rows.getChildCount() > 0);
		return rows;
	}

	@Test
	public void aRowPerLetterOpensThatLettersSongs() throws Exception {
		MainActivity activity = startMain();
		final LinearLayout rows = (LinearLayout) openSection(activity, R.id.action_atoz_index)
				.findViewById(R.id.songsByAToZIndexLinearlayout);
		waitFor("the letters", () -> rows.getChildCount() > 0);
		// the letters that begin a title, in order: A E I K M N O P R S T U V
		assertEquals(13, rows.getChildCount());
		// In the order above, index 3 is K: A, E, I, K.
		View k = rows.getChildAt(3);
		assertEquals("K", text(k, R.id.txt_alphabet_name));
		// E's empty slot is checked only after K's third thumbnail has loaded, so images have had
		// time to arrive.
		waitFor("the thumbnails", () -> ((ImageView) k.findViewById(R.id.img_view_three)).getDrawable() != null);
		View e = rows.getChildAt(1);
		assertEquals("E", text(e, R.id.txt_alphabet_name));
		// E has one song: the other two thumbnails stay empty
		assertNull(((ImageView) e.findViewById(R.id.img_view_two)).getDrawable());

		k.findViewById(R.id.img_view_add).performClick();
		// Tapping the add image starts AlphaBetSongsActivity with the letter as "alpha" and "atoz"
		// as the screen.
		Intent letter = shadowOf(activity).getNextStartedActivity();
		assertEquals("K", letter.getStringExtra("alpha"));
		assertEquals("atoz", letter.getStringExtra("screen"));

		// Robolectric only records started activities, so the captured intent is used to build a
		// new one.
		AlphaBetSongsActivity songsActivity = Robolectric.buildActivity(AlphaBetSongsActivity.class, letter).setup().get();
		assertEquals("K Tamil Karaoke", songsActivity.getTitle());
		final LinearLayout songs = songs(songsActivity);
		// ten songs and the load-more footer
		assertEquals(11, songs.getChildCount());
		assertEquals("Kannalane", text(songs.getChildAt(0), R.id.song_name));
		assertEquals("Total Views : 10320", text(songs.getChildAt(0), R.id.post_views));
		// The footer is the last row. Its button asks for the next page, and the list then holds
		// twelve rows, the last of which is a song.
		songs.getChildAt(10).findViewById(R.id.loadMoreButton).performClick();
		waitFor("the second page", () -> songs.getChildCount() == 12);
		assertEquals("Kanaa Kaanum Kaalangal", text(songs.getChildAt(11), R.id.song_name));

		songs.getChildAt(11).performClick();
		// Tapping a song row starts the details screen with that song's post id as the int extra
		// "postID".
		assertEquals(101, shadowOf(songsActivity).getNextStartedActivity().getIntExtra("postID", 0));
	}

	@Test
	public void searchShowsEverySongWhoseTitleHoldsTheText() throws Exception {
		// Builds the intent with the same extras that MainActivity's search submit sets, instead
		// of typing into the SearchView.
		Intent search = new Intent(startMain(), AlphaBetSongsActivity.class).putExtra("alpha", "DH").putExtra("screen", "search");
		AlphaBetSongsActivity activity = Robolectric.buildActivity(AlphaBetSongsActivity.class, search).setup().get();
		assertEquals("Search Result", activity.getTitle());
		LinearLayout songs = songs(activity);
		// the whole result in one answer: ten songs and no load-more footer
		assertEquals(10, songs.getChildCount());
		assertEquals("Pudhu Vellai Mazhai", text(songs.getChildAt(0), R.id.song_name));
		assertEquals("Mannil Indha Kaadhal", text(songs.getChildAt(9), R.id.song_name));
	}

	@Test
	public void aFailedIndexOffersRetry() throws Exception {
		// Every request fails from before the section opens, so the first load ends in the failure
		// panel.
		pointAtNothing();
		View section = openSection(startMain(), R.id.action_atoz_index);
		final View failure = section.findViewById(R.id.songsByAToZIndexNoResultsLayout);
		waitFor("the failure", () -> failure.getVisibility() == View.VISIBLE);
		assertEquals("Unable to display songs!", text(section, R.id.songsByAToZIndexNoResultsLabel));

		// Pointing back at the working service before Retry shows that Retry sends a new request
		// and does not reuse the failed answer.
		System.setProperty(RestClient.BASE_URL_PROPERTY, service.baseUrl());
		section.findViewById(R.id.songsByAToZIndexRetryButton).performClick();
		final LinearLayout rows = (LinearLayout) section.findViewById(R.id.songsByAToZIndexLinearlayout);
		waitFor("the letters", () -> rows.getChildCount() == 13);
	}

	@Test
	public void aSearchWithNoMatchSaysSo() throws Exception {
		// A query that no title contains.
		Intent search = new Intent(startMain(), AlphaBetSongsActivity.class).putExtra("alpha", "zzz").putExtra("screen", "search");
		AlphaBetSongsActivity activity = Robolectric.buildActivity(AlphaBetSongsActivity.class, search).setup().get();
		final View empty = activity.findViewById(R.id.songsByAlphaBetNoResultsLayout);
		waitFor("the answer", () -> empty.getVisibility() == View.VISIBLE);
		assertEquals("No Songs found!", text(empty, R.id.songsByAlphaBetNoResultsLabel));
	}
}
