/*
 * Shows a paged, two-column list of karaoke songs fetched from a web service, and opens a song's
 * details when one of its cells is tapped. Each request asks for TOTAL songs starting at topIndex.
 * The JSON reply is parsed into songPostList, and loadOldIsGoldKaraokeView either draws the new
 * entries through fillSongScrollView or shows an error state. The first load uses a blocking
 * progress dialog and full-screen messages with a Retry button. A full page adds a footer whose
 * button fetches the next page, and from then on isLoadMoreSongs sends the spinner and any errors
 * to that footer instead. topIndex is both the request offset and the count of songs already
 * drawn; it advances only in fillSongScrollView and is reset only by a retry.
 */
package com.music.tamilkaraoke;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OldIsGoldFragment extends Fragment {

	private LinearLayout oldIsGoldKaraokeLayout, oldIsGoldKaraokeNoResultsLayout;
	private ScrollView oldIsGoldKaraokeScrollView;
	private Button oldIsGoldKaraokeRetryButton, oldIsGoldKaraokeLoadMoreButton;
	private TextView oldIsGoldKaraokeNoResultLabel;
	private ProgressDialog oldIsGoldKaraokeProgressDialog;
	/**
	 * Page size, sent as the request limit and compared with each page's length to decide whether
	 * to offer a load-more footer.
	 */
	private static final int TOTAL = 10;
	private View oldIsGoldKaraokeLoadMoreView;
	private ProgressBar oldIsGoldKaraokeLoadMoreProgressBar;
	private View currentView = null;
	/**
	 * False until the first full page is drawn; once true, the progress display and errors go to
	 * the footer rather than the dialog and full-screen messages.
	 */
	private boolean isLoadMoreSongs = false;
	private ArrayList<RecentPostsInfo> songPostList = new ArrayList<RecentPostsInfo>();
	private int topIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept in currentView, so a later onCreateView on the same instance
		// returns it with its existing rows and skips the network request.
		if (currentView == null) {
			currentView = inflater.inflate(R.layout.fragment_old_is_gold,
					container, false);

			oldIsGoldKaraokeLayout = (LinearLayout) currentView
					.findViewById(R.id.oldIsGoldSongsLinearlayout);
			oldIsGoldKaraokeNoResultsLayout = (LinearLayout) currentView
					.findViewById(R.id.oldIsGoldSongsNoResultsLayout);
			oldIsGoldKaraokeScrollView = (ScrollView) currentView
					.findViewById(R.id.oldIsGoldSongsScrollView);
			oldIsGoldKaraokeRetryButton = (Button) currentView
					.findViewById(R.id.oldIsGoldSongsRetryButton);
			oldIsGoldKaraokeNoResultLabel = (TextView) currentView
					.findViewById(R.id.oldIsGoldSongsNoResultsLabel);

			oldIsGoldKaraokeRetryButton
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							retryOldIsGoldOperation();
						}
					});

			getOldIsGoldKaraoke();
		}

		return currentView;
	}

	private void getOldIsGoldKaraoke() {

		// Without a connection no dialog is built and the result-0 message is shown.
		if (Utility.isNetworkConnectionAvailable(getActivity())) {
			// A new dialog is built on every call, and the response callbacks always use whatever
			// this field holds at that moment.
			oldIsGoldKaraokeProgressDialog = new ProgressDialog(getActivity());
			oldIsGoldKaraokeProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			oldIsGoldKaraokeProgressDialog
					.setMessage("Loading Old Is Gold Karaokes ...");
			oldIsGoldKaraokeProgressDialog.setCancelable(false);
			oldIsGoldKaraokeProgressDialog.setMax(100);

			try {
				getOldIsGoldKaraokesFromWebService();
			} catch (JSONException e) {
				e.printStackTrace();
				loadOldIsGoldKaraokeView(2, null);
			}

		} else {
			loadOldIsGoldKaraokeView(0, null);
		}

	}

	protected void retryOldIsGoldOperation() {
		// Restarts from offset 0 in first-load mode, so the dialog and full-screen messages are
		// used again, and drops what a failed first load left.
		topIndex = 0;
		isLoadMoreSongs = false;
		songPostList.clear();
		oldIsGoldKaraokeLayout.removeAllViews();

		oldIsGoldKaraokeNoResultsLayout.setVisibility(View.GONE);

		getOldIsGoldKaraoke();
	}

	public void getOldIsGoldKaraokesFromWebService() throws JSONException {
		RequestParams params = new RequestParams();
		params.add("start", String.valueOf(topIndex));
		params.add("limit", String.valueOf(TOTAL));
		// For example, after two full pages topIndex is 20, so the request asks for start=20 and
		// limit=10.
		RestClient.get(Settings.OLD_IS_GOLD_URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {

						// In load-more mode the footer's progress bar, already shown by
						// loadMoreSongs, is the only progress display.
						if (!isLoadMoreSongs) {
							oldIsGoldKaraokeProgressDialog.show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						loadOldIsGoldKaraokeView(2, null);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String content = new String(responseBody, "UTF-8");
							try {
								JSONObject jObj = new JSONObject(content);
								// Any other status shows the failure state, or Retry on the
								// footer.
								if (jObj.getString("status")
										.equalsIgnoreCase("success")) {

									// The footer is removed before parsing, so the new rows go
									// after the existing ones and any new footer ends up last.
									if (!isLoadMoreSongs) {
										oldIsGoldKaraokeProgressDialog
												.dismiss();
									} else {
										oldIsGoldKaraokeLayout
												.removeView(oldIsGoldKaraokeLoadMoreView);
									}
									fetchJsonResponse(jObj);

								} else {
									loadOldIsGoldKaraokeView(2, null);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								loadOldIsGoldKaraokeView(2, null);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							loadOldIsGoldKaraokeView(2, null);
						}

					}

					@Override
					public void onFinish() {
						// Runs after either success or failure, so the dialog is closed in both
						// cases, including after an error state has been shown.
						oldIsGoldKaraokeProgressDialog.dismiss();
					}
				});
	}

	public void fetchJsonResponse(JSONObject jsonResponse) {

		try {

			// Every entry must have all seven keys with the expected types; a missing or mistyped
			// one throws JSONException, which leads to result 2.
			JSONArray songsArray = jsonResponse.getJSONArray("data");

			for (int i = 0; i < songsArray.length(); i++) {

				JSONObject jObj = songsArray.getJSONObject(i);
				RecentPostsInfo postInfo = new RecentPostsInfo();
				postInfo.setID(jObj.getInt("ID"));
				postInfo.setPostlink(jObj.getString("permalink"));
				postInfo.setPostDate(jObj.getString("post_date"));
				postInfo.setPostTitle(jObj.getString("post_title"));
				postInfo.setPostStatus(jObj.getString("post_status"));
				postInfo.setPostImagePath(jObj.getString("thumbnail_url"));
				postInfo.setPostViews(jObj.getLong("post_views"));

				songPostList.add(postInfo);
			}

			// This checks the whole list, not just this page, so an empty later page still takes
			// result 1 and simply adds no rows. Only an empty first load reaches the "No Karaokes
			// found!" message, and that message has no Retry button.
			if (songPostList.size() > 0) {
				loadOldIsGoldKaraokeView(1, songsArray);
			} else {
				oldIsGoldKaraokeNoResultsLayout.setVisibility(View.VISIBLE);
				oldIsGoldKaraokeNoResultLabel.setVisibility(View.VISIBLE);
				oldIsGoldKaraokeNoResultLabel.setText("No Karaokes found!");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			loadOldIsGoldKaraokeView(2, null);
		}
	}

	/**
	 * result is 0 for no connection, 1 for songs to draw and 2 for a failure. In load-more mode
	 * only 1 is told apart, and both 0 and 2 turn the footer button into Retry.
	 */
	private void loadOldIsGoldKaraokeView(Integer result, JSONArray songsArray) {

		if (isLoadMoreSongs) {
			if (result == 1) {

				oldIsGoldKaraokeLayout.removeView(oldIsGoldKaraokeLoadMoreView);
				fillSongScrollView(songsArray);
			} else {
				// The footer stays in the list, and its listener still calls loadMoreSongs, so
				// tapping Retry asks again for the same start offset.
				oldIsGoldKaraokeLoadMoreButton.setText("Retry");
				oldIsGoldKaraokeLoadMoreButton.setVisibility(View.VISIBLE);
				oldIsGoldKaraokeLoadMoreProgressBar.setVisibility(View.GONE);
			}
		} else {
			try {
				switch (result) {

				case 0:
					oldIsGoldKaraokeNoResultsLayout.setVisibility(View.VISIBLE);
					oldIsGoldKaraokeNoResultLabel.setVisibility(View.VISIBLE);
					oldIsGoldKaraokeRetryButton.setVisibility(View.VISIBLE);
					oldIsGoldKaraokeNoResultLabel
							.setText("No internet connection!");
					break;

				case 1:
					oldIsGoldKaraokeRetryButton.setVisibility(View.GONE);
					oldIsGoldKaraokeNoResultLabel.setVisibility(View.GONE);
					oldIsGoldKaraokeNoResultsLayout.setVisibility(View.GONE);
					oldIsGoldKaraokeScrollView.setVisibility(View.VISIBLE);
					// Populate the karaoke scroll view
					fillSongScrollView(songsArray);
					break;

				case 2:
					oldIsGoldKaraokeNoResultsLayout.setVisibility(View.VISIBLE);
					oldIsGoldKaraokeNoResultLabel.setVisibility(View.VISIBLE);
					oldIsGoldKaraokeRetryButton.setVisibility(View.VISIBLE);
					oldIsGoldKaraokeNoResultLabel
							.setText("Unable to display old is gold Karaokes!");
					break;
				}
			} catch (Exception e) {
				// Any exception while drawing rows falls back to the failure message and hides the
				// scroll view.
				e.printStackTrace();
				oldIsGoldKaraokeNoResultsLayout.setVisibility(View.VISIBLE);
				oldIsGoldKaraokeScrollView.setVisibility(View.GONE);
				oldIsGoldKaraokeNoResultLabel.setVisibility(View.VISIBLE);
				oldIsGoldKaraokeRetryButton.setVisibility(View.VISIBLE);
				oldIsGoldKaraokeNoResultLabel
						.setText("Unable to display old is gold Karaokes!");
			}
		}
	}

	private void fillSongScrollView(JSONArray songsArray) {

		LayoutInflater inflater = LayoutInflater.from(oldIsGoldKaraokeLayout.getContext());

		// Each row shows two songs side by side
		for (int i = topIndex; i < songPostList.size(); i++) {
			topIndex++;
			final RecentPostsInfo postInfo = songPostList.get(i);
			final View customSongView = inflater.inflate(
					R.layout.custom_square_layout, oldIsGoldKaraokeLayout,
					false);

			final RelativeLayout firstLayout = (RelativeLayout) customSongView
					.findViewById(R.id.firstLayout);
			final RelativeLayout secondLayout = (RelativeLayout) customSongView
					.findViewById(R.id.secondLayout);

			final TextView songName1 = (TextView) customSongView
					.findViewById(R.id.song_name1);
			final TextView postDate1 = (TextView) customSongView
					.findViewById(R.id.post_date1);
			final TextView postViews1 = (TextView) customSongView
					.findViewById(R.id.post_views1);
			final AToZPictImageView songImage1 = (AToZPictImageView) customSongView
					.findViewById(R.id.song_image1);

			// Each row uses two list entries, so i and topIndex both advance by 2 per row. The
			// last row of an odd page holds one song: i stays, and the second cell, filled with
			// the same song, stays hidden.
			if (i + 1 < songPostList.size()) {
				i++;

				topIndex++;
			} else {
				secondLayout.setVisibility(View.INVISIBLE);
			}
			final RecentPostsInfo postInfo2 = songPostList.get(i);
			final TextView songName2 = (TextView) customSongView
					.findViewById(R.id.song_name2);
			final TextView postDate2 = (TextView) customSongView
					.findViewById(R.id.post_date2);
			final TextView postViews2 = (TextView) customSongView
					.findViewById(R.id.post_views2);
			final AToZPictImageView songImage2 = (AToZPictImageView) customSongView
					.findViewById(R.id.song_image2);

			songName1.setText(postInfo.getPostTitle());
			postDate1.setText(postInfo.getPostDate());
			songImage1.setSongImage(postInfo.getPostImagePath());
			String views = "Total Views : " + postInfo.getPostViews();
			postViews1.setText(views);

			songName2.setText(postInfo2.getPostTitle());
			postDate2.setText(postInfo2.getPostDate());
			songImage2.setSongImage(postInfo2.getPostImagePath());
			String views2 = "Total Views : " + postInfo2.getPostViews();
			postViews2.setText(views2);

			firstLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					playSong(postInfo.getID());
				}
			});

			secondLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					playSong(postInfo2.getID());
				}
			});

			oldIsGoldKaraokeLayout.addView(customSongView);
		}

		// A full page suggests more songs may be available
		if (songsArray.length() == TOTAL) {
			// A page shorter than TOTAL adds no footer and leaves this flag as it was, so later
			// results still go to footer mode.
			isLoadMoreSongs = true;
			LinearLayout.LayoutParams spinnerLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			spinnerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			oldIsGoldKaraokeLoadMoreView = inflater.inflate(
					R.layout.customloadingview, oldIsGoldKaraokeLayout, false);
			oldIsGoldKaraokeLoadMoreButton = (Button) oldIsGoldKaraokeLoadMoreView
					.findViewById(R.id.loadMoreButton);
			oldIsGoldKaraokeLoadMoreProgressBar = (ProgressBar) oldIsGoldKaraokeLoadMoreView
					.findViewById(R.id.loadingProgressBar);
			// These layout params center the footer's progress bar horizontally across the full
			// width.
			oldIsGoldKaraokeLoadMoreProgressBar
					.setLayoutParams(spinnerLayoutParams);
			oldIsGoldKaraokeLoadMoreButton
					.setBackgroundResource(R.drawable.retrybutton);
			oldIsGoldKaraokeLoadMoreButton.setTextColor(Color.WHITE);

			oldIsGoldKaraokeLoadMoreButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							loadMoreSongs(view);
						}
					});

			oldIsGoldKaraokeLayout.addView(oldIsGoldKaraokeLoadMoreView);
		}
	}

	protected void loadMoreSongs(View view) {
		if (Utility.isNetworkConnectionAvailable(getActivity())) {
			// The button is swapped for the spinner here; a failure reverses this in
			// loadOldIsGoldKaraokeView, and a success removes the whole footer.
			oldIsGoldKaraokeLoadMoreButton.setVisibility(View.GONE);
			oldIsGoldKaraokeLoadMoreProgressBar.setVisibility(View.VISIBLE);
			getOldIsGoldKaraoke();
		} else {
			// isLoadMoreSongs is already true at this point, so this shows Retry on the footer
			// instead of the full-screen no-connection message.
			loadOldIsGoldKaraokeView(0, null);
		}
	}

	protected void playSong(int postID) {

		// Load Song Details Activity
		Intent songDetailsIntent = new Intent(getActivity(),
				SongDetailsActivity.class);
		// Only the post ID is passed, under the "postID" extra key.
		songDetailsIntent.putExtra("postID", postID);
		startActivity(songDetailsIntent);
	}
}
