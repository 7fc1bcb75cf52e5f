/*
 * Shows karaoke songs for one letter, or for a search term, fetched from a web service as tappable
 * rows in a scroll view. onCreate reads the intent extras and calls getSongsByAlphaBet, which
 * checks the network and calls getSongsFromWebService. Its async callbacks parse the JSON into
 * songPostList through fetchJsonResponse, and loadSongsByAlphaBetView chooses between the rows and
 * the error panel. Letter lists come in pages of TOTAL, with topIndex as the next start offset and
 * a footer button that repeats the request; isLoadMoreSongs moves progress and errors from the
 * dialog and panel to that footer.
 */
package com.music.tamilkaraoke;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

@SuppressWarnings("deprecation")
public class AlphaBetSongsActivity extends Activity {

	/**
	 * Page size, sent as the limit of each letter request; a page of exactly this many rows is
	 * what makes fillSongScrollView add the load-more footer.
	 */
	private static final int TOTAL = 10;
	/**
	 * False during the first load, so the callbacks use the progress dialog and the error panel;
	 * set true once a full page shows the footer, after which errors go to the footer's Retry
	 * button. Only retrySongByAlphaBetOperation sets it back to false.
	 */
	private boolean isLoadMoreSongs = false;
	
	/**
	 * Holds the letter for a letter list or the typed text for a search, taken from the "alpha"
	 * extra.
	 */
	private String song_alphabet;
	/**
	 * Count of rows already drawn; fillSongScrollView raises it by one per row, so it is both the
	 * next index into songPostList to draw and the start offset of the next letter request.
	 */
	private int topIndex;
	
	private LinearLayout songsByAlphabetLayout;
	private ScrollView songsByAlphabetScrollView;
	private View songsByAlphabetLoadMoreView;
	private Button songsByAlphabetLoadMoreButton, songsByAlphabetRetryButton;
	private ProgressDialog songsByAlphabetProgressDialog;
	private ProgressBar songsByAlphabetLoadMoreProgressBar;
	private LinearLayout songsByAlphabetNoResultsLayout;
	private TextView songsByAlphabetNoResultLabel;
	
	/**
	 * Grows across pages and is only emptied by Retry, so it holds every song fetched since the
	 * last reset.
	 */
	private ArrayList<RecentPostsInfo> songPostList = new ArrayList<RecentPostsInfo>();
	
	/**
	 * Chooses the search request, which sends only a name and has no paging, over the paged letter
	 * request.
	 */
	private boolean isFromSearchScreen = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alpha_bet_songs);
		
		songsByAlphabetLayout = (LinearLayout)findViewById(R.id.songsByAlphaBetLinearlayout);
		songsByAlphabetNoResultsLayout = (LinearLayout)findViewById(R.id.songsByAlphaBetNoResultsLayout);
		songsByAlphabetScrollView = (ScrollView)findViewById(R.id.songsByAlphaBetScrollView); 
		songsByAlphabetRetryButton = (Button)findViewById(R.id.songsByAlphaBetRetryButton);
		songsByAlphabetNoResultLabel = (TextView)findViewById(R.id.songsByAlphaBetNoResultsLabel);
		
		songsByAlphabetRetryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				retrySongByAlphaBetOperation();
			}
		});
		
		topIndex = 0;
		isFromSearchScreen = false;
		
		Bundle extras = getIntent().getExtras();
		// Without extras the title is left as is and the letter request goes out with no alphabet
		// value set; a screen value other than search or atoz keeps letter mode without changing
		// the title.
		if(extras != null) {
			song_alphabet = extras.getString("alpha");
			String screen = extras.getString("screen");
			if(screen.equalsIgnoreCase("search")) {
				
				String screenName = "Search Result";
				
				setTitle(screenName);
				
				isFromSearchScreen = true;
			} else if(screen.equalsIgnoreCase("atoz")) {
				
				String screenName = song_alphabet + " Tamil Karaoke";
				
				setTitle(screenName);
				
				isFromSearchScreen = false;
			}
		}	
		getSongsByAlphaBet();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.alpha_bet_songs, menu);
		return true;
	}
	
	
	/**
	 * Builds a fresh non-cancelable spinner dialog before each request, since onStart shows it on
	 * a first load; without a network connection no request is made and the no-connection state
	 * appears.
	 */
	private void getSongsByAlphaBet() {
	
		if(Utility.isNetworkConnectionAvailable(AlphaBetSongsActivity.this)) {
			
			songsByAlphabetProgressDialog = new ProgressDialog(this);
			songsByAlphabetProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			songsByAlphabetProgressDialog.setMessage("Loading Songs ...");
			songsByAlphabetProgressDialog.setCancelable(false);
			songsByAlphabetProgressDialog.setMax(100);
		
			try {
				getSongsFromWebService();
			} catch (JSONException e) {
				
				e.printStackTrace();
				
				loadSongsByAlphaBetView(0, null);
			}
		} else {
			loadSongsByAlphaBetView(0, null);
		}
	}
	
	
	/**
	 * Clears everything paging built up (offset, mode, fetched songs, drawn rows and footer) so
	 * the reload behaves as a first load and redraws from index 0.
	 */
	protected void retrySongByAlphaBetOperation() {
		
		topIndex = 0;
		isLoadMoreSongs = false;
		songPostList.clear();
		songsByAlphabetLayout.removeAllViews();
		songsByAlphabetNoResultsLayout.setVisibility(View.GONE);
		getSongsByAlphaBet();
	}


	/**
	 * The letter request asks for TOTAL songs starting at topIndex, e.g. start 10 and limit 10 for
	 * the second page; the search request sends only the name, so it gets its whole result at
	 * once.
	 */
	public void getSongsFromWebService() throws JSONException {
		
		RequestParams params = new RequestParams();
		String url = null;
		
		if(isFromSearchScreen) {
			params.add("name", song_alphabet);
			url = Settings.SEARCH_SONGS_URL;
		} else {
			params.add("search", song_alphabet);
			params.add("start", String.valueOf(topIndex));
			params.add("limit", String.valueOf(TOTAL));
			url = Settings.GET_SONG_BY_ALPHABET_URL;
		}
		
		// The callbacks run after this method returns; onFinish dismisses the dialog whatever the
		// outcome.
		RestClient.get(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				if(!isLoadMoreSongs) {
					songsByAlphabetProgressDialog.show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				
				loadSongsByAlphaBetView(0, null);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				
				try {
				   		// The body is decoded as UTF-8 and parsed as a JSON object that must carry
				   		// a status field; a missing field or bad JSON ends in state 0.
				   		String content = new String(responseBody,"UTF-8");
				    	
				    	try {
				    		JSONObject jObj = new JSONObject(content);
				    		String jObjStatus = jObj.getString("status");
				    		// Any other status shows the failure state, or Retry on the footer.
				    		if(jObjStatus.equalsIgnoreCase("success")) {
				    			if(!isLoadMoreSongs) {
				    				songsByAlphabetProgressDialog.dismiss();
				    			} else {
				    				// The footer is taken off before new rows are appended so they
				    				// land above where a fresh footer may be added.
				    				songsByAlphabetLayout.removeView(songsByAlphabetLoadMoreView);
				    			}
				    			fetchJsonResponse(jObj);
				    		} else {
				    			loadSongsByAlphaBetView(2, null);
				    		}
				    	} catch (JSONException e) {
				    		
				    		e.printStackTrace();
				    		
				    		loadSongsByAlphaBetView(0, null);
				    	}
				   	} catch (UnsupportedEncodingException e) {
				   		
				   		e.printStackTrace();
				    	
				    	loadSongsByAlphaBetView(0, null);
				   	}
			}
			
			@Override
			public void onFinish() {
				songsByAlphabetProgressDialog.dismiss();
			}
		});
		
	}
	
	/**
	 * Appends each entry of the data array to songPostList, reading ID, permalink, date, title,
	 * status, thumbnail and view count. A missing field stops the loop there and only prints the
	 * error, leaving earlier songs in the list but undrawn.
	 */
	public void fetchJsonResponse(JSONObject jsonResponse) {
   	 
    	try {
    		
			JSONArray songsArray = jsonResponse.getJSONArray("data");
			
	  		for(int i = 0; i < songsArray.length(); i++) {
	  			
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
	  		
	  		// The check is on the whole list, not this page: an empty later page, e.g. 0 rows
	  		// after 10, still takes the view path, draws nothing and adds no footer, so "No Songs
	  		// found!" only appears when the first answer is empty.
	  		if(songPostList.size() > 0) {
	  			loadSongsByAlphaBetView(1, songsArray); 
	  		} else {
	  			songsByAlphabetNoResultsLayout.setVisibility(View.VISIBLE);
    	   		songsByAlphabetNoResultLabel.setVisibility(View.VISIBLE);
    	   		songsByAlphabetNoResultLabel.setText("No Songs found!");
	  		}
	  		
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}
	
	/*
	 * Status => 
	 *          0. No internet connection.
	 *          1. Show view.
	 *          2. Unable to display songs.
	 */
	private void loadSongsByAlphaBetView(Integer result, JSONArray songsArray) {
		
		// In load-more mode a failure leaves the main panel alone: the footer turns into a Retry
		// button, and tapping it calls loadMoreSongs with topIndex unchanged, so the same page is
		// asked for again.
		if(isLoadMoreSongs) {
			if(result == 1) {
				songsByAlphabetLayout.removeView(songsByAlphabetLoadMoreView);
   			
				fillSongScrollView(songsArray);
			} else {
				songsByAlphabetLoadMoreButton.setText("Retry");
				songsByAlphabetLoadMoreButton.setVisibility(View.VISIBLE);
				songsByAlphabetLoadMoreProgressBar.setVisibility(View.GONE);
			}
		} else {
			
			try {
			
	    		switch(result) {
	    		
	    	    	case 0:
	    	    		songsByAlphabetNoResultsLayout.setVisibility(View.VISIBLE);
	    	    		songsByAlphabetNoResultLabel.setVisibility(View.VISIBLE);
	    	    		songsByAlphabetRetryButton.setVisibility(View.VISIBLE);
	    	    		songsByAlphabetNoResultLabel.setText("No internet connection!");
	    	    		break;
	    	    	
	    	    	case 1:
	    	    		songsByAlphabetRetryButton.setVisibility(View.GONE);
	    	    		songsByAlphabetNoResultLabel.setVisibility(View.GONE);
	    	    		songsByAlphabetNoResultsLayout.setVisibility(View.GONE);
	    	    		songsByAlphabetScrollView.setVisibility(View.VISIBLE);
	    	    		fillSongScrollView(songsArray);
	    	    		break;	
	    	    	
	    	    	case 2:
	    	    		songsByAlphabetNoResultsLayout.setVisibility(View.VISIBLE);
	    	    		songsByAlphabetNoResultLabel.setVisibility(View.VISIBLE);
	    	    		songsByAlphabetRetryButton.setVisibility(View.VISIBLE);
	    	    		songsByAlphabetNoResultLabel.setText("Unable to display songs!");
	    	    		break;	
	    		}
	    		
	    	} catch(Exception e) {
	    		
	    		e.printStackTrace();
	    		
	    		// Any exception while switching states, for example while drawing rows, hides the
	    		// list and shows the error panel with Retry.
	    		songsByAlphabetNoResultsLayout.setVisibility(View.VISIBLE);
	    		songsByAlphabetScrollView.setVisibility(View.GONE);
	    		songsByAlphabetNoResultLabel.setVisibility(View.VISIBLE);
	    		songsByAlphabetRetryButton.setVisibility(View.VISIBLE);
	    		songsByAlphabetNoResultLabel.setText("Unable to display songs!");
	    	}
		}
	}
	
	/**
	 * Draws only songs not yet shown, from topIndex to the end of songPostList; e.g. with 14 songs
	 * and topIndex 10 it adds rows 10 to 13 and leaves topIndex at 14. Each row shows title, date,
	 * thumbnail and view total.
	 */
	private void fillSongScrollView(final JSONArray songsArray) {
		
		LayoutInflater inflater = LayoutInflater.from(this);
    	
		for(int i = topIndex; i < songPostList.size(); i++) {
			
			topIndex++;
			
			final RecentPostsInfo postInfo = songPostList.get(i);
			
			View customSongView = inflater.inflate(R.layout.custom_song_list_layout, songsByAlphabetLayout, false);
			
			TextView songName = (TextView)customSongView.findViewById(R.id.song_name);	
			TextView postDate = (TextView)customSongView.findViewById(R.id.post_date);
			TextView postViews = (TextView)customSongView.findViewById(R.id.post_views);
			AToZPictImageView songImage = (AToZPictImageView)customSongView.findViewById(R.id.song_image);
			
			songName.setText(postInfo.getPostTitle());
			postDate.setText(postInfo.getPostDate());
			songImage.setSongImage(postInfo.getPostImagePath());
			
			String views = "Total Views : " + postInfo.getPostViews();
			
			postViews.setText(views);
			
			customSongView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// postInfo is final per row, so each listener keeps its own song's ID.
					playSong(postInfo.getID());
				}
			});
			
			songsByAlphabetLayout.addView(customSongView);	
		}
		
		// Only a letter's page of exactly TOTAL rows adds a "load more" footer; a shorter page,
		// including an empty one, ends paging. The search request sends no limit, so its whole
		// result comes in one answer and never gets the footer.
		if(!isFromSearchScreen && songsArray.length() == TOTAL) {
			
			isLoadMoreSongs = true;
			
			// Centres the footer spinner horizontally across the full width.
			LinearLayout.LayoutParams spinnerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        spinnerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			
			songsByAlphabetLoadMoreView = inflater.inflate(R.layout.customloadingview, songsByAlphabetLayout, false);
			
			songsByAlphabetLoadMoreButton = (Button)songsByAlphabetLoadMoreView.findViewById(R.id.loadMoreButton);
			songsByAlphabetLoadMoreProgressBar  = (ProgressBar)songsByAlphabetLoadMoreView.findViewById(R.id.loadingProgressBar);
			
			songsByAlphabetLoadMoreProgressBar.setLayoutParams(spinnerLayoutParams);
			songsByAlphabetLoadMoreButton.setBackgroundResource(R.drawable.retrybutton);
			songsByAlphabetLoadMoreButton.setTextColor(Color.WHITE);
			
			songsByAlphabetLoadMoreButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					loadMoreSongs(view);
				}
			});
			    		
			// Added last so the footer sits below the rows just drawn.
			songsByAlphabetLayout.addView(songsByAlphabetLoadMoreView);	
		}   
	}
	
	/**
	 * Swaps the footer button for its spinner and asks for the next page; without a network
	 * connection the footer shows Retry instead, since isLoadMoreSongs is already true.
	 */
	protected void loadMoreSongs(View view) {
		
		if(Utility.isNetworkConnectionAvailable(AlphaBetSongsActivity.this)) {
			songsByAlphabetLoadMoreButton.setVisibility(View.GONE);	
			songsByAlphabetLoadMoreProgressBar.setVisibility(View.VISIBLE);
		    
			try {
				getSongsFromWebService();
			} catch (JSONException e) {
				
				e.printStackTrace();
				
				loadSongsByAlphaBetView(0, null);
			}
		} else {
			loadSongsByAlphaBetView(0, null);
		}
	}
	
	/**
	 * Passes the song's ID as the "postID" extra to SongDetailsActivity.
	 */
	protected void playSong(int postID) {
		
		Intent songDetailsIntent = new Intent(AlphaBetSongsActivity.this, SongDetailsActivity.class);
    	songDetailsIntent.putExtra("postID", postID);
    	startActivity(songDetailsIntent);
	}

}
