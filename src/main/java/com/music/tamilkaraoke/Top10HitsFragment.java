/*
 * Shows top karaoke posts from a web service as a paged list, two songs per row, with a footer for
 * loading more and retry handling on failure. onCreateView inflates the layout once and calls
 * getTop10Karaoke, which checks the network and sends a start/limit request. The response handler
 * parses the "data" array into songPostList, and loadTop10KaraokeView then either shows a message
 * panel or renders rows. fillSongScrollView renders entries from topIndex onward and adds a
 * load-more footer whenever a full page arrives. isLoadMoreSongs decides whether outcomes change
 * the whole screen or only that footer, and retryTop10Operation resets this paging state.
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

public class Top10HitsFragment extends Fragment {

	/**
	 * Holds the inflated layout so a later onCreateView returns the same view instead of inflating
	 * and fetching again.
	 */
	private View currentView = null;

	/**
	 * Page size: sent as the request limit and compared with the returned count to decide whether
	 * to offer another page.
	 */
	private static final int TOTAL = 10;

	/**
	 * False for the first load, where the blocking dialog and no-results panel report progress.
	 * True once a full page has been shown, after which results and errors go to the footer only.
	 */
	private boolean isLoadMoreSongs = false;

	private LinearLayout top10KaraokeLayout;

	private ScrollView top10KaraokeScrollView;

	private LinearLayout top10KaraokeNoResultsLayout;

	private TextView top10KaraokeNoResultLabel;

	private Button top10KaraokeRetryButton;

	private ProgressDialog top10KaraokeProgressDialog;

	/**
	 * Accumulates posts from every page loaded so far; rows are rendered from it, not from the raw
	 * JSON.
	 */
	private ArrayList<RecentPostsInfo> songPostList = new ArrayList<RecentPostsInfo>();

	/**
	 * Number of songs already rendered, used as the next request's start offset and as the first
	 * list index fillSongScrollView draws.
	 */
	private int topIndex = 0;

	private View top10KaraokeLoadMoreView;

	private Button top10KaraokeLoadMoreButton;

	private ProgressBar top10KaraokeLoadMoreProgressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs the setup and first request only while no view is cached, so recreating the
		// fragment's view does not reload the list.
		if (currentView == null) {

			// Inflate the layout for this fragment
			currentView = inflater.inflate(R.layout.fragment_top10_hits,
					container, false);

			top10KaraokeLayout = (LinearLayout) currentView
					.findViewById(R.id.songsByTop10Linearlayout);

			top10KaraokeNoResultsLayout = (LinearLayout) currentView
					.findViewById(R.id.songsByTop10NoResultsLayout);

			top10KaraokeScrollView = (ScrollView) currentView
					.findViewById(R.id.songsByTop10ScrollView);

			top10KaraokeRetryButton = (Button) currentView
					.findViewById(R.id.songsByTop10RetryButton);

			top10KaraokeNoResultLabel = (TextView) currentView
					.findViewById(R.id.songsByTop10NoResultsLabel);

			top10KaraokeRetryButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					retryTop10Operation();
				}
			});

			getTop10Karaoke();
		}
		return currentView;
	}

	private void getTop10Karaoke() {
		// Without a connection no request is made and result 0 is reported, which shows the
		// no-internet panel or, while paging, a Retry footer.
		if (Utility.isNetworkConnectionAvailable(this.getActivity())) {
			// A new dialog is built on every call, but onStart shows it only for the first load,
			// not while paging.
			top10KaraokeProgressDialog = new ProgressDialog(this.getActivity());
			top10KaraokeProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			top10KaraokeProgressDialog.setMessage("Loading Latest Karaoke ...");
			top10KaraokeProgressDialog.setCancelable(false);
			top10KaraokeProgressDialog.setMax(100);
			try {
				getTop10KaraokesFromWebService();
			} catch (JSONException e) {
				e.printStackTrace();
				loadTop10KaraokeView(2, null);
			}

		} else {
			loadTop10KaraokeView(0, null);
		}
	}

	/**
	 * Action to be performed when 'Retry' button is clicked
	 * **/
	protected void retryTop10Operation() {
		// Retry starts over from the first page in full-screen mode: the next request asks for
		// start=0 and shows the blocking dialog, with what a failed first load left dropped.
		topIndex = 0;
		isLoadMoreSongs = false;
		songPostList.clear();
		top10KaraokeLayout.removeAllViews();
		top10KaraokeNoResultsLayout.setVisibility(View.GONE);
		getTop10Karaoke();
	}

	public void getTop10KaraokesFromWebService() throws JSONException {
		// Example: the first call sends start=0&limit=10; after 10 songs are rendered topIndex is
		// 10, so the next page sends start=10&limit=10.
		RequestParams params = new RequestParams();
		// Add params
		params.add("start", String.valueOf(topIndex));
		params.add("limit", String.valueOf(TOTAL));

		RestClient.get(Settings.TOP_10_HITS_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// called before request is started
				if (!isLoadMoreSongs){
					// While paging, the footer spinner shows progress instead, so the dialog stays
					// hidden.
					top10KaraokeProgressDialog.show();
					}
				}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Any HTTP failure is reported as result 2.
				loadTop10KaraokeView(2, null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody)  {

				String response;
				try {
					// The body is decoded as UTF-8 before parsing; a failure here is also reported
					// as result 2.
					response = new String(responseBody, "UTF-8");
					try {
						JSONObject jObj = new JSONObject(response);
						// A status other than "success" shows the failure state, or Retry on the
						// footer.
						if (jObj.getString("status").equalsIgnoreCase(
								"success")) {
							if (!isLoadMoreSongs){
								top10KaraokeProgressDialog.dismiss();
							} else {
								// Removes the footer before appending rows; fillSongScrollView
								// adds a fresh one below the new rows if this page is also full.
								top10KaraokeLayout.removeView(top10KaraokeLoadMoreView);
							}
							fetchJsonResponse(jObj);
						} else {
							loadTop10KaraokeView(2, null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						loadTop10KaraokeView(2, null);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					loadTop10KaraokeView(2, null);
				}
				
			}
			
			@Override
	        public void onFinish() {
	        	// Runs after either success or failure, so the dialog never stays open.
	        	top10KaraokeProgressDialog.dismiss();
	        }

		});
	}
	
	public void fetchJsonResponse(JSONObject jsonResponse) {
		try {
			JSONArray songsArray = jsonResponse.getJSONArray("data");

			for (int i = 0; i < songsArray.length(); i++) {
				JSONObject jObj = songsArray.getJSONObject(i);
				RecentPostsInfo postInfo = new RecentPostsInfo();
				// A missing or mistyped field makes the get call throw, and the whole response is
				// then reported as result 2.
				postInfo.setID(jObj.getInt("ID"));
				postInfo.setPostlink(jObj.getString("permalink"));
				postInfo.setPostDate(jObj.getString("post_date"));
				postInfo.setPostTitle(jObj.getString("post_title"));
				postInfo.setPostStatus(jObj.getString("post_status"));
				postInfo.setPostImagePath(jObj.getString("thumbnail_url"));
				postInfo.setPostViews(jObj.getLong("post_views"));
				songPostList.add(postInfo);
			}
			// Tests the accumulated list, so the empty message appears only if no page has ever
			// returned songs; an empty later page renders nothing and adds no footer.
			if (songPostList.size() > 0) {
				loadTop10KaraokeView(1, songsArray);
			} else {
				top10KaraokeNoResultsLayout.setVisibility(View.VISIBLE);
				top10KaraokeNoResultLabel.setVisibility(View.VISIBLE);
				top10KaraokeNoResultLabel.setText("No Karaokes found!");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			loadTop10KaraokeView(2, null);
		}
	}

	/**
	 * Result codes are 0 for no network, 1 for songs to show and 2 for a failed request or parse.
	 * While paging, any result other than 1 brings the footer button back as "Retry" and hides
	 * its spinner.
	 */
	private void loadTop10KaraokeView(Integer result, JSONArray songsArray) {
		// The mode flag, not the result code alone, decides which part of the screen reports the
		// outcome.
		if (isLoadMoreSongs) {
			if (result == 1) {
				top10KaraokeLayout.removeView(top10KaraokeLoadMoreView);
				fillSongScrollView(songsArray);
			} else {
				top10KaraokeLoadMoreButton.setText("Retry");
				top10KaraokeLoadMoreButton.setVisibility(View.VISIBLE);
				top10KaraokeLoadMoreProgressBar.setVisibility(View.GONE);
			}
		} else {

			try {
				switch (result) {
				case 0:
					top10KaraokeNoResultsLayout.setVisibility(View.VISIBLE);
					top10KaraokeNoResultLabel.setVisibility(View.VISIBLE);
					top10KaraokeRetryButton.setVisibility(View.VISIBLE);
					top10KaraokeNoResultLabel
							.setText(Utility.MSG_NO_INTERNET);
					break;
				case 1:
					top10KaraokeRetryButton.setVisibility(View.GONE);
					top10KaraokeNoResultLabel.setVisibility(View.GONE);
					top10KaraokeNoResultsLayout.setVisibility(View.GONE);
					top10KaraokeScrollView.setVisibility(View.VISIBLE);
					fillSongScrollView(songsArray);
					break;
				case 2:
					top10KaraokeNoResultsLayout.setVisibility(View.VISIBLE);
					top10KaraokeNoResultLabel.setVisibility(View.VISIBLE);
					top10KaraokeRetryButton.setVisibility(View.VISIBLE);
					top10KaraokeNoResultLabel
							.setText("Unable to display latest Karaokes!");
					break;
				}
			} catch (Exception e) {
				// An exception while building rows replaces the list with the failure message and
				// Retry button.
				e.printStackTrace();
				top10KaraokeNoResultsLayout.setVisibility(View.VISIBLE);
				top10KaraokeScrollView.setVisibility(View.GONE);
				top10KaraokeNoResultLabel.setVisibility(View.VISIBLE);
				top10KaraokeRetryButton.setVisibility(View.VISIBLE);
				top10KaraokeNoResultLabel
						.setText("Unable to display latest Karaokes!");
			}
		}
	}

	private void fillSongScrollView(JSONArray songsArray) {
		// Rows are inflated against the list layout's context so they match the container's theme.
		LayoutInflater inflater = LayoutInflater.from(top10KaraokeLayout.getContext());
		// Each row shows two songs side by side
		for (int i = topIndex; i < songPostList.size(); i++) {
			// The loop starts at topIndex, so only posts added by the latest page are drawn.
			// Example: with 10 songs shown and 7 new ones, indexes 10 to 16 give rows (10,11),
			// (12,13), (14,15) and (16), and topIndex ends at 17.
			topIndex++;
			final RecentPostsInfo postInfo = songPostList.get(i);
			final View customSongView;
			customSongView = inflater.inflate(R.layout.custom_square_layout,
					top10KaraokeLayout, false);

			RelativeLayout firstLayout = (RelativeLayout) customSongView
					.findViewById(R.id.firstLayout);

			RelativeLayout secondLayout = (RelativeLayout) customSongView
					.findViewById(R.id.secondLayout);

			TextView songName1 = (TextView) customSongView
					.findViewById(R.id.song_name1);
			TextView postDate1 = (TextView) customSongView
					.findViewById(R.id.post_date1);
			TextView postViews1 = (TextView) customSongView
					.findViewById(R.id.post_views1);
			AToZPictImageView songImage1 = (AToZPictImageView) customSongView
					.findViewById(R.id.song_image1);

			// The last row of an odd page holds one song: i stays, and the second cell, filled
			// with the same song, stays hidden.
			if (i + 1 < songPostList.size()) {
				// Consumes the second song of the pair here; the loop's own increment then moves
				// to the next pair.
				i++;
				topIndex++;
			} else {
				secondLayout.setVisibility(View.INVISIBLE);
			}
			// Read after the pairing decision, so it is either the next song or, on a lone last
			// row, the same song as the first cell.
			final RecentPostsInfo postInfo2 = songPostList.get(i);
			TextView songName2 = (TextView) customSongView
					.findViewById(R.id.song_name2);
			TextView postDate2 = (TextView) customSongView
					.findViewById(R.id.post_date2);
			TextView postViews2 = (TextView) customSongView
					.findViewById(R.id.post_views2);
			AToZPictImageView songImage2 = (AToZPictImageView) customSongView
					.findViewById(R.id.song_image2);
			String views;

			songName1.setText(postInfo.getPostTitle());
			postDate1.setText(postInfo.getPostDate());
			songImage1.setSongImage(postInfo.getPostImagePath());
			views = "Total Views : " + postInfo.getPostViews();
			postViews1.setText(views);

			songName2.setText(postInfo2.getPostTitle());
			postDate2.setText(postInfo2.getPostDate());
			songImage2.setSongImage(postInfo2.getPostImagePath());
			views = "Total Views : " + postInfo2.getPostViews();
			postViews2.setText(views);

			// Each cell's listener captures its own final post, so taps open the song shown in
			// that cell.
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

			top10KaraokeLayout.addView(customSongView);
		}
		// A full page means more songs may be available
		if (songsArray.length() == TOTAL) {
			// A page shorter than TOTAL means the list has ended, so no footer is added. Example:
			// 7 results for a limit of 10 add none.
			isLoadMoreSongs = true;

			LinearLayout.LayoutParams spinnerLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			spinnerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

			// A fresh footer is inflated for every full page, and the button and spinner fields
			// are repointed to it.
			top10KaraokeLoadMoreView = inflater.inflate(
					R.layout.customloadingview, top10KaraokeLayout, false);

			top10KaraokeLoadMoreButton = (Button) top10KaraokeLoadMoreView
					.findViewById(R.id.loadMoreButton);
			top10KaraokeLoadMoreProgressBar = (ProgressBar) top10KaraokeLoadMoreView
					.findViewById(R.id.loadingProgressBar);
			top10KaraokeLoadMoreProgressBar
					.setLayoutParams(spinnerLayoutParams);

			top10KaraokeLoadMoreButton
					.setBackgroundResource(R.drawable.retrybutton);
			top10KaraokeLoadMoreButton.setTextColor(Color.WHITE);

			top10KaraokeLoadMoreButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					loadMoreSongs(view);
				}

			});
			// Added after the rows so it sits at the end of the list.
			top10KaraokeLayout.addView(top10KaraokeLoadMoreView);
		}
	}

	protected void loadMoreSongs(View view) {
		if (Utility.isNetworkConnectionAvailable(this.getActivity())) {
			// Swaps the button for the spinner while the next page loads. getTop10Karaoke reads
			// topIndex as the next start.
			top10KaraokeLoadMoreButton.setVisibility(View.GONE);
			top10KaraokeLoadMoreProgressBar.setVisibility(View.VISIBLE);
			getTop10Karaoke();
		} else {
			// Reports result 0 while still in paging mode, so the footer button turns into Retry
			// instead of the full-screen panel appearing.
			loadTop10KaraokeView(0, null);
		}
	}

	protected void playSong(int postID) {
		Intent songDetailsIntent = new Intent(this.getActivity(),
				SongDetailsActivity.class);
		// The song screen receives the post ID under the "postID" extra.
		songDetailsIntent.putExtra("postID", postID);
		startActivity(songDetailsIntent);
	}

}
