/*
 * Shows an A-to-Z index of songs, one row per letter with up to three thumbnails, from a single
 * JSON request. onCreateView inflates the layout once, wires the retry button and starts the
 * fetch. getAToZThumbnailPosts sends the request, and fetchJsonResponse turns the "data" array
 * into letter groups stored in thumPostDetailsInfoList. loadSongsByAToZView then switches between
 * the song list, the no-connection state and the failure state, and fillSongScrollView builds the
 * rows from that shared list. Tapping a row's images opens AlphaBetSongsActivity for that letter.
 */
package com.music.tamilkaraoke;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AToZIndexFragment extends Fragment {

	//Custom Views
	private LinearLayout  songsByAToZLayout;
	private LinearLayout songsByAToZNoResultsLayout;
	private ScrollView songsByAToZIndexScrollView;
	private Button songsByAToZIndexRetryButton;
	private TextView songsByAToZNoResultLabel;
	
	/**
	 * Recreated before each fetch; the response handler shows and dismisses whichever dialog this
	 * field holds when its callbacks run, so it must be assigned before getAToZThumbnailPosts is
	 * called.
	 */
	private ProgressDialog songsByAToZProgressDialog;
	/**
	 * Cached root view, so a later onCreateView returns the same view without inflating again or
	 * fetching again.
	 */
	private View currentView = null;
	/**
	 * Letter groups built by fetchJsonResponse and read by fillSongScrollView; only groups with at
	 * least one thumbnail are added.
	 */
	private ArrayList<AToZThumPostDetailsInfo> thumPostDetailsInfoList= new ArrayList<AToZThumPostDetailsInfo>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Only the first call inflates and fetches; afterwards the cached view and its loaded rows
		// are returned as they are.
		if(currentView==null)
		{
			currentView = inflater.inflate(R.layout.fragment_ato_zindex,container, false);
			songsByAToZLayout = (LinearLayout)currentView.findViewById(R.id.songsByAToZIndexLinearlayout);
			songsByAToZNoResultsLayout = (LinearLayout)currentView.findViewById(R.id.songsByAToZIndexNoResultsLayout);
			songsByAToZIndexScrollView = (ScrollView)currentView.findViewById(R.id.songsByAToZIndexScrollView);
			songsByAToZIndexRetryButton = (Button)currentView.findViewById(R.id.songsByAToZIndexRetryButton);
			songsByAToZNoResultLabel = (TextView) currentView.findViewById(R.id.songsByAToZIndexNoResultsLabel);
			
			songsByAToZIndexRetryButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					retryAToZOperation();
				}
			});
			
			getSongsByAToZIndex();
			
		}
		return currentView;
		
	}
	
	private void getSongsByAToZIndex() {
		// Without a connection no request is sent and the no-internet state (code 0) is shown at
		// once.
		if(Utility.isNetworkConnectionAvailable(getActivity())) {
			songsByAToZProgressDialog = new ProgressDialog(getActivity());
			songsByAToZProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			songsByAToZProgressDialog.setMessage("Loading Songs ...");
			songsByAToZProgressDialog.setCancelable(false);
			songsByAToZProgressDialog.setMax(100);
			try {
				getAToZThumbnailPosts();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} else {
			// Code 0 shows the "No internet connection!" message and the retry button.
			loadSongsByAToZView(0, null);
		}
	}

	/**
	 * The JSONException in the signature is never thrown here, because parsing errors are caught
	 * inside the response handler.
	 */
	public void getAToZThumbnailPosts() throws JSONException {
    	
    	RestClient.get(Settings.A_Z_THUMBNAIL_URL, null, new AsyncHttpResponseHandler() {
            
			//before a request is started
            @Override
            public void onStart() {
            	songsByAToZProgressDialog.show();
            }
            //when the request fails
	         @Override
	         public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	        	 // A failed request shows the "Unable to display songs!" state with retry (code
	        	 // 2).
	        	 loadSongsByAToZView(2, null);
	         }
	
	         //when the request is successfully returned
	         @Override
	         public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	        	String content = null;
				try {
					// Decodes the body as UTF-8 before parsing. Without UTF-8 support the
					// exception is only logged and the view is left unchanged.
					content = new String(responseBody,"UTF-8");
					try {
						JSONObject jObj = new JSONObject(content);
						// Only a "success" status is parsed. Any other status leaves the view as
						// it was. A body that is not JSON, or has no "status" key, shows the
						// failure state below.
						if(jObj.getString("status").equalsIgnoreCase("success")) {
							fetchJsonResponse(jObj);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						loadSongsByAToZView(2, null);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
	         }
	
	         //when the request is completed
	         @Override
	         public void onFinish() {
	        	 // Runs after success or failure, so the spinner is dismissed either way.
	        	 songsByAToZProgressDialog.dismiss();
	         }
        });
    	
    }
	
	public void fetchJsonResponse(JSONObject jsonResponse){
		JSONArray thumbsArray;
		try {
			// Expects "data" to be an array with one object per letter, in alphabet order. A
			// missing "data" key is only logged, and no state is shown.
			JSONArray mainArray =jsonResponse.getJSONArray("data");
			
			
			  for(int i=0; i < mainArray.length(); i++){
				// Letter 'A' + i names the group, 'a' + i is its key in the response
				final char postName=(char) ('A' + i);
				JSONObject jObj=mainArray.getJSONObject(i);
				  AToZThumPostDetailsInfo thumPostDetailsInfo= new AToZThumPostDetailsInfo();
				  char arrayName=(char) ('a' + i);
				  // For example, at i = 2 the group is named "C" and its thumbnails are read from
				  // the key "c" of the third object; a missing key aborts the whole parse.
				  thumbsArray =jObj.getJSONArray(String.valueOf(arrayName));
				  
				  // Letters with an empty array produce no group, so that letter gets no row.
				  if(thumbsArray.length() >0)
				  {
					  ArrayList<AToZThumnailPostsInfo> thumPostInfoList= new ArrayList<AToZThumnailPostsInfo>();
					  for(int j=0; j < thumbsArray.length(); j++){
						final JSONObject thumbsJsonObj=thumbsArray.getJSONObject(j);
						AToZThumnailPostsInfo thumPostInfo= new AToZThumnailPostsInfo();
						thumPostInfo.setID(thumbsJsonObj.getInt("ID"));
						thumPostInfo.setPostImagePath(thumbsJsonObj.getString("post_thumbnail"));
						
						thumPostInfoList.add(thumPostInfo);
				     }
					thumPostDetailsInfo.setPostName(String.valueOf(postName));
					
					thumPostDetailsInfo.setObjAToZThumnailPostsInfo(thumPostInfoList);
					
					
					// Groups are appended to the field list, and the rows are built from that
					// list.
					thumPostDetailsInfoList.add(thumPostDetailsInfo);
				  }
				
			  }
			  if(thumPostDetailsInfoList.size() > 0) {
					//Grab data from server and fill in the view
					loadSongsByAToZView(1, mainArray);
				} else {
					// An all-empty response shows the "No Songs found!" message; this path does
					// not change the retry button's visibility.
					songsByAToZNoResultsLayout.setVisibility(View.VISIBLE);
					songsByAToZNoResultLabel.setVisibility(View.VISIBLE);
					songsByAToZNoResultLabel.setText("No Songs found!");
				}
			
					
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Does the same as getSongsByAToZIndex, apart from the dialog text; the retry button uses it.
	 */
	private void getSongsByAlphaBet() {
			if(Utility.isNetworkConnectionAvailable(getActivity())) {
				songsByAToZProgressDialog = new ProgressDialog(getActivity());
				songsByAToZProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				songsByAToZProgressDialog.setMessage("Loading Songs By ...");
				songsByAToZProgressDialog.setCancelable(false);
				songsByAToZProgressDialog.setMax(100);
				try {
					getAToZThumbnailPosts();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			} else {
				loadSongsByAToZView(0, null);
			}
		}
	
	protected void retryAToZOperation() {
		// Hides the error panel before a new attempt so the old message does not stay behind the
		// spinner.
		songsByAToZNoResultsLayout.setVisibility(View.GONE);
		getSongsByAlphaBet();
	}
	
	//Refresh the activity view based on number of results or error obtained while accessing server
	//0 ---> No internet connection
	//1 ---> Songs found. Load Songs view
	//2 ---> Unable to display songs
	private void loadSongsByAToZView(Integer result, JSONArray songsArray) {
		try {
			// The Integer code is unboxed for the switch, and any code other than 0, 1 or 2
			// changes nothing.
			switch(result) {
			case 0 :
				songsByAToZNoResultsLayout.setVisibility(View.VISIBLE);	
				songsByAToZNoResultLabel.setVisibility(View.VISIBLE);
				songsByAToZIndexRetryButton.setVisibility(View.VISIBLE);		
				songsByAToZNoResultLabel.setText("No internet connection!");
				break;
			case 1 :
				songsByAToZIndexRetryButton.setVisibility(View.GONE);
				songsByAToZNoResultLabel.setVisibility(View.GONE);
				songsByAToZNoResultsLayout.setVisibility(View.GONE);
				songsByAToZIndexScrollView.setVisibility(View.VISIBLE);
				fillSongScrollView(songsArray);
				break;
			case 2 :
				songsByAToZNoResultsLayout.setVisibility(View.VISIBLE);
				songsByAToZNoResultLabel.setVisibility(View.VISIBLE);
				songsByAToZIndexRetryButton.setVisibility(View.VISIBLE);
				songsByAToZNoResultLabel.setText("Unable to display songs!");
				break;
			}
		} catch(Exception e) {
			e.printStackTrace();
			songsByAToZNoResultsLayout.setVisibility(View.VISIBLE);
			songsByAToZIndexScrollView.setVisibility(View.GONE);
			songsByAToZNoResultLabel.setVisibility(View.VISIBLE);
			songsByAToZIndexRetryButton.setVisibility(View.VISIBLE);
			songsByAToZNoResultLabel.setText("Unable to display songs!");
		}
	}
	
	private void fillSongScrollView(JSONArray songsArray) {
		// Rows are inflated and added in list order, so letters appear in the order the server
		// returned them.
		final LayoutInflater inflater = LayoutInflater.from(getActivity());	
				
		for(int i = 0; i < thumPostDetailsInfoList.size(); i++) {
			final AToZThumPostDetailsInfo postInfo = thumPostDetailsInfoList.get(i);
			// The row is inflated against songsByAToZLayout for its layout params but not
			// attached, and it is added at the end of the loop.
			View customSongView = inflater.inflate(R.layout.atoz_row_item, songsByAToZLayout, false);
			TextView songName =(TextView)customSongView.findViewById(R.id.txt_alphabet_name);
			AToZPictImageView songImage1 = (AToZPictImageView)customSongView.findViewById(R.id.img_view_one);
			AToZPictImageView songImage2 = (AToZPictImageView)customSongView.findViewById(R.id.img_view_two);
			AToZPictImageView songImage3 = (AToZPictImageView)customSongView.findViewById(R.id.img_view_three);
			ImageView imageDetail = (ImageView)customSongView.findViewById(R.id.img_view_add);
			
			// The detail image opens the letter's song list even if that letter has fewer than
			// three thumbnails.
			imageDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openAlphabetSongs(postInfo.getPostName());
				}
			});
			
			songName.setText(postInfo.getPostName());
			ArrayList<AToZThumnailPostsInfo> thumPostInfoList=postInfo.getObjAToZThumnailPostsInfo();
			// Only the first three thumbnails fill the three image slots. For example, a letter
			// with five thumbnails shows entries 0, 1 and 2, and slots with no thumbnail keep no
			// click listener.
			for(int j = 0; j < thumPostInfoList.size(); j++){
				AToZThumnailPostsInfo thumPostInfo = thumPostInfoList.get(j);
				if(j == 0) {
					songImage1.setSongImage(thumPostInfo.getPostImagePath());
					songImage1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openAlphabetSongs(postInfo.getPostName());
						}
					});
					
				} else if(j == 1)  {
					songImage2.setSongImage(thumPostInfo.getPostImagePath());
					songImage2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							openAlphabetSongs(postInfo.getPostName());
						}
					});
				}else if(j == 2)  {
					songImage3.setSongImage(thumPostInfo.getPostImagePath());
					songImage3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openAlphabetSongs(postInfo.getPostName());
						}
					});
				}
			}
		
			
			songsByAToZLayout.addView(customSongView);
		}
	}
	/**
	 * Opens the letter's song list, passing the letter as "alpha" and the source screen "atoz" as
	 * "screen".
	 */
	protected void openAlphabetSongs(String postName) {
		Intent alphabetSongsIntent = new Intent(getActivity(), AlphaBetSongsActivity.class);
		alphabetSongsIntent.putExtra("alpha", postName);
		alphabetSongsIntent.putExtra("screen", "atoz");
		startActivity(alphabetSongsIntent);
	}
	}
