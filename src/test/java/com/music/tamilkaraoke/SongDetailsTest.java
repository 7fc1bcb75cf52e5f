/*
 * Opens a song's screen the way a user does, by tapping the first Top 10 row and building the
 * activity from the intent that tap starts. It then checks the details, the play and pause button,
 * the timer and the seek bar as simulated time passes on the main looper. A second test builds the
 * screen for a post id the service has no song for, and checks the failure panel and its retry.
 */
package com.music.tamilkaraoke;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class SongDetailsTest extends KaraokeTestBase {

	@Test
	public void aTappedSongShowsItsDetailsAndPlays() throws Exception {
		MainActivity main = startMain();
		SongListsTest.rows(openSection(main, R.id.action_top10_hits), R.id.songsByTop10Linearlayout).getChildAt(0)
				.findViewById(R.id.firstLayout).performClick();
		// The started intent is captured rather than run, so the audio can be registered with the
		// media player before the activity is built from it.
		Intent tapped = shadowOf(main).getNextStartedActivity();
		// Robolectric's media player stands in for the device's: three minutes of audio
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(service.baseUrl() + "media/song.wav"),
				new ShadowMediaPlayer.MediaInfo(180000, 0));
		// The play button is polled until it is enabled, which the test takes as the song being
		// ready, before any text is read.
		SongDetailsActivity activity = Robolectric.buildActivity(SongDetailsActivity.class, tapped).setup().get();
		View screen = activity.getWindow().getDecorView();
		final Button play = (Button) activity.findViewById(R.id.songPlayButton);
		waitFor("the song", () -> play.isEnabled());
		assertEquals("Uyire Uyire", text(screen, R.id.songTitleText));
		assertEquals("2026-10-22 10:30:00", text(screen, R.id.songDateText));
		assertEquals("Total Views : 24849", text(screen, R.id.songViewsText));
		// The registered duration of 180000 ms, at 60000 ms a minute, reads back as 3:00.
		assertEquals("3:00", text(screen, R.id.songTotalTimeText));

		play.performClick();
		assertEquals("Pause", play.getText().toString());
		// Advancing the looper 30500 ms puts playback at 30.5 s, and the timer shows whole
		// seconds, 0:30.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30500));
		assertEquals("0:30", text(screen, R.id.songCurrentTimeText));
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.songSeekBar);
		// Progress is whole seconds over the total: 30 of 180 is 16.67 percent, truncated to 16.
		assertEquals(16, seekBar.getProgress());

		seekBar.setProgress(50);
		// The stop-tracking call that a finished drag would make is invoked by hand, and the
		// looper is idled so the screen acts on it: 50 percent of 180 s is 90 s, shown as 1:30.
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1:30", text(screen, R.id.songCurrentTimeText));

		play.performClick();
		assertEquals("Play", play.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("1:30", text(screen, R.id.songCurrentTimeText));
		play.performClick();
		// Resumed at 90 s, another 91 s passes the 180 s end, so the button is back at Play.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
		assertEquals("Play", play.getText().toString());
	}

	@Test
	public void anUnknownSongOrNoNetworkShowsWhyWithRetry() throws Exception {
		// The service has no song with id 999, so the details request gets a failure answer.
		Intent unknown = new Intent(startMain(), SongDetailsActivity.class).putExtra("postID", 999);
		SongDetailsActivity activity = Robolectric.buildActivity(SongDetailsActivity.class, unknown).setup().get();
		final View failure = activity.findViewById(R.id.songDetailsNoResultsLayout);
		waitFor("the answer", () -> failure.getVisibility() == View.VISIBLE);
		assertEquals("Unable to display the song!", text(failure, R.id.songDetailsNoResultsLabel));
		assertEquals(View.GONE, activity.findViewById(R.id.songDetailsLayout).getVisibility());

		// With the network off, the label is read right after the retry click, without waiting, so
		// the message must be set at once.
		networkOff();
		failure.findViewById(R.id.songDetailsRetryButton).performClick();
		assertEquals("No internet connection!", text(failure, R.id.songDetailsNoResultsLabel));
	}
}
