/*
 * Shows one song's details and plays its audio. onCreate wires the views and reads "postID", then
 * calls getSongDetails. That method either shows the no-internet message or fetches the song from
 * Settings.SONG_DETAILS_URL. Every outcome goes through loadSongDetailsView, which fills the views
 * and calls prepareSong on success. The MediaPlayer made by prepareSong is shared by the play
 * button, the seek bar, updateSongTimeTask running on songHandler, and onDestroy, which stops the
 * task and releases the player.
 */
package com.music.tamilkaraoke;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the song passed as the int extra "postID" and plays its audio, with a seek bar and the
 * current and total times.
 */
public class SongDetailsActivity extends Activity {

	/**
	 * Read from the "postID" extra; it is 0 when the extra is absent, and it is sent unchanged to
	 * the service.
	 */
	private int postID;

	private LinearLayout songDetailsLayout, songDetailsNoResultsLayout;
	private TextView songTitleText, songDateText, songViewsText, songDetailsNoResultLabel;
	private TextView songCurrentTimeText, songTotalTimeText;
	private AToZPictImageView songImage;
	private Button songPlayButton, songDetailsRetryButton;
	private SeekBar songSeekBar;
	private ProgressDialog songDetailsProgressDialog;

	/**
	 * Null until a song is fetched successfully; prepareSong creates it and onDestroy releases it.
	 */
	private MediaPlayer songMediaPlayer;
	/**
	 * Made on the main thread while the activity is constructed, so updateSongTimeTask touches the
	 * views on the UI thread.
	 */
	private Handler songHandler = new Handler();

	/**
	 * Moves the seek bar and the time labels along with playback, every 100 ms while playing.
	 */
	private Runnable updateSongTimeTask = new Runnable() {
		public void run() {
			long totalDuration = songMediaPlayer.getDuration();
			long currentDuration = songMediaPlayer.getCurrentPosition();
			songTotalTimeText.setText(Utility.milliSecondsToTimer(totalDuration));
			songCurrentTimeText.setText(Utility.milliSecondsToTimer(currentDuration));
			songSeekBar.setProgress(Utility.getProgressPercentage(currentDuration, totalDuration));
			// It reschedules itself only while playing, so after a pause or at completion the
			// chain stops after one last refresh of the labels.
			if (songMediaPlayer.isPlaying()) {
				songHandler.postDelayed(this, 100);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_song_details);

		songDetailsLayout = (LinearLayout) findViewById(R.id.songDetailsLayout);
		songDetailsNoResultsLayout = (LinearLayout) findViewById(R.id.songDetailsNoResultsLayout);
		songDetailsNoResultLabel = (TextView) findViewById(R.id.songDetailsNoResultsLabel);
		songDetailsRetryButton = (Button) findViewById(R.id.songDetailsRetryButton);
		songTitleText = (TextView) findViewById(R.id.songTitleText);
		songDateText = (TextView) findViewById(R.id.songDateText);
		songViewsText = (TextView) findViewById(R.id.songViewsText);
		songImage = (AToZPictImageView) findViewById(R.id.songImage);
		songPlayButton = (Button) findViewById(R.id.songPlayButton);
		songSeekBar = (SeekBar) findViewById(R.id.songSeekBar);
		songCurrentTimeText = (TextView) findViewById(R.id.songCurrentTimeText);
		songTotalTimeText = (TextView) findViewById(R.id.songTotalTimeText);

		postID = getIntent().getIntExtra("postID", 0);

		songDetailsRetryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the error panel before retrying, so the new result decides what is shown.
				songDetailsNoResultsLayout.setVisibility(View.GONE);
				getSongDetails();
			}
		});

		songPlayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles between playing and paused. The ticks run only while playing, and the
				// button label names the action the next tap takes.
				if (songMediaPlayer.isPlaying()) {
					songMediaPlayer.pause();
					songHandler.removeCallbacks(updateSongTimeTask);
					songPlayButton.setText(R.string.play);
				} else {
					songMediaPlayer.start();
					// post rather than postDelayed refreshes the labels at once and starts the 100
					// ms chain.
					songHandler.post(updateSongTimeTask);
					songPlayButton.setText(R.string.pause);
				}
			}
		});

		songSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// The tick would move the bar back while the user drags it
				songHandler.removeCallbacks(updateSongTimeTask);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Clears any tick posted while the user was dragging before seeking, so only one
				// chain runs afterwards.
				songHandler.removeCallbacks(updateSongTimeTask);
				// The button is enabled in onPrepared, so this check skips seeking a player that
				// is not yet prepared.
				if (songMediaPlayer != null && songPlayButton.isEnabled()) {
					// Utility.progressToTimer maps the bar's progress back to milliseconds of the
					// duration. The tick is posted even when paused: it then refreshes the labels
					// once and stops.
					songMediaPlayer.seekTo(Utility.progressToTimer(seekBar.getProgress(), songMediaPlayer.getDuration()));
					songHandler.post(updateSongTimeTask);
				}
			}
		});

		getSongDetails();
	}

	private void getSongDetails() {
		// Without a connection no request is sent, and result 0 shows the no-internet message.
		if (Utility.isNetworkConnectionAvailable(this)) {
			// A new dialog for each attempt. The request's onStart shows it and onFinish dismisses
			// it, and the user cannot cancel it in between.
			songDetailsProgressDialog = new ProgressDialog(this);
			songDetailsProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			songDetailsProgressDialog.setMessage("Loading Song ...");
			songDetailsProgressDialog.setCancelable(false);
			songDetailsProgressDialog.setMax(100);
			getSongDetailsFromWebService();
		} else {
			loadSongDetailsView(0, null);
		}
	}

	public void getSongDetailsFromWebService() {
		RequestParams params = new RequestParams();
		// The id goes as a query parameter of the GET request.
		params.add("postID", String.valueOf(postID));
		RestClient.get(Settings.SONG_DETAILS_URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				songDetailsProgressDialog.show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Any HTTP or network failure shows the same error panel as a bad answer (result
				// 2).
				loadSongDetailsView(2, null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject jObj = new JSONObject(new String(responseBody, "UTF-8"));
					// Only a "status" of "success", in any letter case, counts as a song. A
					// missing "status" or "data" key throws JSONException and also ends in the
					// error panel.
					if (jObj.getString("status").equalsIgnoreCase("success")) {
						loadSongDetailsView(1, jObj.getJSONObject("data"));
					} else {
						loadSongDetailsView(2, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loadSongDetailsView(2, null);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					loadSongDetailsView(2, null);
				}
			}

			@Override
			public void onFinish() {
				songDetailsProgressDialog.dismiss();
			}
		});
	}

	/**
	 * @param result - 0 if no internet, 1 if the song is fetched, 2 on error.
	 */
	private void loadSongDetailsView(Integer result, JSONObject song) {
		try {
			// Other result values leave the views unchanged.
			switch (result) {
			case 0:
				songDetailsNoResultsLayout.setVisibility(View.VISIBLE);
				songDetailsNoResultLabel.setText(Utility.MSG_NO_INTERNET);
				break;
			case 1:
				// A missing key or a non-numeric post_views throws JSONException, and a bad
				// song_url can make prepareSong throw. The catch below then hides the details and
				// shows the error panel. The details layout is made visible only after every field
				// and prepareSong have succeeded.
				songTitleText.setText(song.getString("post_title"));
				songDateText.setText(song.getString("post_date"));
				songViewsText.setText("Total Views : " + song.getLong("post_views"));
				songImage.setSongImage(song.getString("thumbnail_url"));
				prepareSong(song.getString("song_url"));
				songDetailsLayout.setVisibility(View.VISIBLE);
				break;
			case 2:
				songDetailsNoResultsLayout.setVisibility(View.VISIBLE);
				songDetailsNoResultLabel.setText("Unable to display the song!");
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			songDetailsLayout.setVisibility(View.GONE);
			songDetailsNoResultsLayout.setVisibility(View.VISIBLE);
			songDetailsNoResultLabel.setText("Unable to display the song!");
		}
	}

	/**
	 * The play button is enabled once the audio is prepared.
	 */
	private void prepareSong(String songUrl) throws IOException {
		songMediaPlayer = new MediaPlayer();
		// setDataSource may throw IOException, which leaves this method and reaches the catch in
		// loadSongDetailsView.
		songMediaPlayer.setDataSource(songUrl);
		songMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				songTotalTimeText.setText(Utility.milliSecondsToTimer(mp.getDuration()));
				songCurrentTimeText.setText(Utility.milliSecondsToTimer(0));
				// The seek bar listener checks that the button is enabled before it seeks.
				songPlayButton.setEnabled(true);
			}
		});
		songMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Cuts the tick chain and offers play again. The time labels keep their last
				// refreshed values.
				songHandler.removeCallbacks(updateSongTimeTask);
				songPlayButton.setText(R.string.play);
			}
		});
		// Preparation runs asynchronously; onPrepared fires later, and the button is left as it is
		// until then.
		songMediaPlayer.prepareAsync();
	}

	@Override
	protected void onDestroy() {
		// Pending ticks are removed first, because they read songMediaPlayer, which is released
		// and set to null below.
		songHandler.removeCallbacks(updateSongTimeTask);
		if (songMediaPlayer != null) {
			if (songMediaPlayer.isPlaying()) {
				songMediaPlayer.stop();
			}
			songMediaPlayer.release();
			songMediaPlayer = null;
		}
		super.onDestroy();
	}
}
