/*
 * Shows recent karaoke posts from a web service as a paged list of two-post rows, with full-screen
 * error and "no internet" states, and registers the device for push messages on the side.
 * onCreateView builds the view once and calls getRecentPosts, which checks the network, starts
 * registration when no id is stored, and requests a page starting at topIndex. A successful answer
 * goes through fetchJsonResponse, which appends to songPostList, and then through
 * loadRecentPostsView to fillSongScrollView, which draws the new rows and adds a "load more"
 * footer when the page was full. The shared flag isLoadMoreSongs decides whether progress and
 * errors use the blocking dialog and full-screen label or the footer.
 */
package com.music.tamilkaraoke;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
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
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentPostFragment extends Fragment{

	
	/**
	 * Cached root view: onCreateView inflates and fetches only while this is null, so later calls
	 * return the same tree without a second request.
	 */
	private View currentView=null;
	private LinearLayout recentPostsLayout;
	private LinearLayout recentPostsNoResultsLayout;
	private ScrollView recentPostsScrollView;
	// This is used to display "No Results" label if no results are available
    private TextView recentPostsNoResultLabel; 
    private ProgressDialog recentPostsProgressDialog;
    // To track the TopList to be downloaded
    private int topIndex;  
    /**
     * Stays false until the first full page is drawn, and only a retry sets it back. While false,
     * errors use the full-screen label. Once true, they turn the footer button into Retry.
     */
    private boolean isLoadMoreSongs=false;
    private Button recentPostsRetryButton;
    /**
     * Footer view with the load-more button and spinner. It exists only after a page of exactly
     * TOTAL posts has been drawn.
     */
    private View recentPostsLoadMoreView;
    
    /**
     * These two point at the controls inside the most recently inflated footer.
     */
    private Button recentPostsLoadMoreButton;
    private ProgressBar recentPostsLoadMoreProgressBar;
    
    /**This array list represents all the recent posts*/
    private ArrayList<RecentPostsInfo> songPostList=new ArrayList<RecentPostsInfo>();
    
    /*************************************************************************/
    private static final int TOTAL=10;
  //Google project id
	static final String GOOGLE_PROJ_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Request code handed to the Play services error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	GoogleCloudMessaging gcmObj;
	/**
	 * Written by the background registration task and read back in its onPostExecute.
	 */
	String regId = "";
	static final String UDIDKEY="Udid";
	/**
	 * Assigned in getRecentPosts before sendUDID can run, and used later by the server callback to
	 * store the id.
	 */
	SharedPreferences prefs;
	
	
    /***********************************************************************/
    
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	 {
		 // The framework may call onCreateView again for the same fragment. This guard keeps the
		 // first view and skips a second fetch.
		 if (currentView == null)
	    	{
	    		currentView = inflater.inflate(R.layout.fragment_recent_post,container, false);
	    		recentPostsLayout=(LinearLayout) currentView.findViewById(R.id.recentPostsSongsLinearlayout);
	        	recentPostsNoResultsLayout=(LinearLayout) currentView.findViewById(R.id.recentPostsSongsNoResultsLayout);
	        	recentPostsScrollView=(ScrollView) currentView.findViewById(R.id.recentPostsSongsScrollView);        	
	        	recentPostsRetryButton=(Button) currentView.findViewById(R.id.recentPostsSongsRetryButton);
	        	recentPostsNoResultLabel=(TextView) currentView.findViewById(R.id.recentPostsSongsNoResultsLabel);
	    	
	        	
	        	recentPostsRetryButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						retryRecentPostsOperation();
						
					}
				});
	        	
	        	// Runs only on first inflation. Later loads come from the Retry and load-more
	        	// buttons.
	        	getRecentPosts();
	    		
	    	}
		
	        	 return currentView;
	    }
	
	 private void getRecentPosts()
	 {
		 // With no connection, result code 0 shows "No internet connection!", or only the Retry
		 // footer in load-more mode.
		 if(Utility.isNetworkConnectionAvailable(getActivity()))
		 {
			 // A new dialog is built on every call, including load-more calls where it is never
			 // shown. onFinish dismisses it either way.
			 recentPostsProgressDialog = new ProgressDialog(getActivity());
		        recentPostsProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        recentPostsProgressDialog.setMessage("Loading Recent Posts ...");
		        recentPostsProgressDialog.setCancelable(false);
		        recentPostsProgressDialog.setMax(100);

		        
		        try {
		        	
		        	prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
					// Registration starts when the key is missing or holds an empty string. Any
					// non-empty stored id skips it.
					if(prefs.contains(UDIDKEY))
					{
						 if(prefs.getString(UDIDKEY, "").equals(""))
						 {
							 Log.d("Notification", "Udid somehow is deleted so register again");
							 sendUDID();
		            	 }
		            	 else
		            	 {
		            		Log.d("Notification", "Udid already stored");
		            		 
		            	 }
		             }
		             else
		             {
		            	 Log.d("Notification", "Registering udid for first time");
		            	 sendUDID();
		             }
		        	// The page request goes out whether or not registration started, because
		        	// registration runs on its own background task.
		        	getRecentPostsFromWebService();
					
				} catch (JSONException e) {
					e.printStackTrace();
					loadRecentPostsView(2,null);
				}
		 }
		 
		 else
		 {
			 loadRecentPostsView(0,null);
		 }
	 }
	 
 protected void retryRecentPostsOperation() {
	 
	 // Retry starts over from the first page in first-load mode, so errors go back to the
	 // full-screen label, and drops what a failed first load left.
	 topIndex=0;
	 isLoadMoreSongs=false;
	 songPostList.clear();
	 recentPostsLayout.removeAllViews();
	 recentPostsNoResultsLayout.setVisibility(View.GONE);
	 getRecentPosts();
	
}
 
 
	/**
	 * Requests one page using start=topIndex and limit=TOTAL. For example, after ten posts are
	 * drawn, topIndex is 10, so the next call asks for start=10, limit=10. The answer is handled
	 * in the handler callbacks.
	 */
	public void getRecentPostsFromWebService() throws JSONException
		{
		        RequestParams params=new RequestParams();
		        
		        /*Sending the parameters for web service*/
		        params.add("start",String.valueOf(topIndex));
		        params.add("limit",String.valueOf(TOTAL));
		        
		        // Invoke RESTful Web Service with Http parameters
		        
		        RestClient.get(Settings.GET_RECENT_POSTS_URL, params, new AsyncHttpResponseHandler()
			        {
			        	@Override
				                public void onStart() 
				                {
			        				
					                    	// Only the first load blocks the screen with the
					                    	// dialog. Paging shows the footer spinner instead.
					                    	if(!isLoadMoreSongs)
					                    		recentPostsProgressDialog.show();
					                    	
				
				                }
				                
				                @Override
				                public void onFailure(int statusCode, Header[] header,byte[] errorResponse, Throwable e) {
				                	// Any HTTP failure, whatever its status code, is treated as
				                	// result 2.
				                	loadRecentPostsView(2,null);
				                	}

								@Override
								public void onSuccess(int statusCode, Header[] header,byte[] response) 
								{
									try {
										String strResponse;
										// The raw body is decoded as UTF-8 before it is parsed as
										// JSON.
										strResponse = new String(response,"UTF-8");
									
					                    try 
					                    {    
					                    	JSONObject jObj=new JSONObject(strResponse);
			                            	
				                            // Any status other than "success" shows the failure
				                            // state, or Retry on the footer.
				                            if(jObj.getString("status").equalsIgnoreCase("success"))
				                            {
				                            	
				                            	// On success, the first load dismisses the dialog
				                            	// and paging removes the old footer.
				                            	// fillSongScrollView adds a new footer only if this
				                            	// page is full again.
				                            	if(!isLoadMoreSongs)
					                            	recentPostsProgressDialog.dismiss();
				                            	else
				                            		recentPostsLayout.removeView(recentPostsLoadMoreView);
				                            		
						                            	
					                            fetchJsonResponse(jObj);
				                            }
				                            else
				                            	loadRecentPostsView(2,null);
				                            
					                    } catch (JSONException e) {
					                       // JSON error
					                        e.printStackTrace();
					                        loadRecentPostsView(2,null);
					                    }
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
										loadRecentPostsView(2,null);
									}
								}
								@Override
								public void onFinish()
								{
									// Runs after both success and failure, so the dialog never
									// stays up. Dismissing a dialog that was never shown is
									// harmless.
									recentPostsProgressDialog.dismiss();
								}
			        	
			        		
			        
			       
			        });    
	    
	}
	/**
	 * Turns each object in the "data" array into a RecentPostsInfo and appends it to songPostList.
	 * If any field is missing or of the wrong type, a JSONException jumps to result 2, and the
	 * posts already parsed from that page stay in the list.
	 */
	public void fetchJsonResponse(JSONObject jsonResponse)
	{
		try {
			JSONArray songsArray=jsonResponse.getJSONArray("data");
			
			
			for(int i=0;i < songsArray.length();i++)
			{
				JSONObject jObj=songsArray.getJSONObject(i);
				RecentPostsInfo postInfo=new RecentPostsInfo();
				
				postInfo.setID(jObj.getInt("ID"));
				postInfo.setPostlink(jObj.getString("permalink"));
				postInfo.setPostDate(jObj.getString("post_date"));
				postInfo.setPostTitle(jObj.getString("post_title"));
				postInfo.setPostStatus(jObj.getString("post_status"));
				postInfo.setPostImagePath(jObj.getString("thumbnail_url"));
				postInfo.setPostViews(jObj.getLong("post_views"));
				
				songPostList.add(postInfo);
			}
			
			// This tests the total list, not this page. An empty first page shows "No Karaokes
			// found!" without a Retry button. An empty later page still goes to result 1, which
			// draws nothing and adds no footer, because a length of 0 is not TOTAL.
			if(songPostList.size() >0)
				loadRecentPostsView(1,songsArray);
			else
			{
				recentPostsNoResultsLayout.setVisibility(View.VISIBLE);
				recentPostsNoResultLabel.setVisibility(View.VISIBLE);
				recentPostsNoResultLabel.setText("No Karaokes found!");
				
			}
				
			

		} catch (JSONException e) {
			e.printStackTrace();
			loadRecentPostsView(2,null);
		}
	}
	
	
	/**
	 * @param result - 0 if no internet, 1 if songs fetching is successful, 2 on error.
	 */
	private void loadRecentPostsView(Integer result,JSONArray songsArray) {
		
		if(isLoadMoreSongs)
		{
			
			if(result ==1)
			{
				recentPostsLayout.removeView(recentPostsLoadMoreView);
				fillSongScrollView(songsArray);
			}
			
			else
			{
				// Paging failures keep the rows already shown; the footer button comes back as
				// "Retry" and its spinner is hidden.
				recentPostsLoadMoreButton.setText("Retry");
				recentPostsLoadMoreButton.setVisibility(View.VISIBLE);
				recentPostsLoadMoreProgressBar.setVisibility(View.GONE);
			}
			
		}
		else
		{
			
			// A rendering error in fillSongScrollView lands here. The catch hides the scroll view
			// and shows the error label with Retry.
			try
			{
				// The Integer is unboxed for the switch. Codes other than 0, 1 and 2 change
				// nothing.
				switch(result)
				{
				case 0:
					
					recentPostsNoResultsLayout.setVisibility(View.VISIBLE);
					recentPostsNoResultLabel.setVisibility(View.VISIBLE);
					recentPostsRetryButton.setVisibility(View.VISIBLE);
					recentPostsNoResultLabel.setText("No internet connection!");
					
					break;
					
				case 1:
					
					recentPostsRetryButton.setVisibility(View.GONE);
					recentPostsNoResultLabel.setVisibility(View.GONE);
					recentPostsNoResultsLayout.setVisibility(View.GONE);
					recentPostsScrollView.setVisibility(View.VISIBLE);
					
					fillSongScrollView(songsArray);
					break;
				case 2:
					
					recentPostsNoResultsLayout.setVisibility(View.VISIBLE);
					recentPostsNoResultLabel.setVisibility(View.VISIBLE);
					recentPostsRetryButton.setVisibility(View.VISIBLE);
					recentPostsNoResultLabel.setText("Unable to display recent Posts!");
					break;
					
				
				
				}
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
				recentPostsNoResultsLayout.setVisibility(View.VISIBLE);
				recentPostsScrollView.setVisibility(View.GONE);
				recentPostsNoResultLabel.setVisibility(View.VISIBLE);
				recentPostsRetryButton.setVisibility(View.VISIBLE);
				recentPostsNoResultLabel.setText("Unable to display recent Posts!");
			}
				
		}
		
		
		
		
	}
	
	/**
	 * Draws only the posts from topIndex to the end of songPostList, raising topIndex by one per
	 * post, so it ends equal to the list size and becomes the next start. For example, 7 posts
	 * from topIndex 0 give rows (0,1), (2,3), (4,5) and (6), and leave topIndex at 7.
	 */
	private void fillSongScrollView(JSONArray songsArray)
	{
		
		LayoutInflater inflater=LayoutInflater.from(recentPostsLayout.getContext());
		
		
			// Creating song views, two posts per row
						
			for(int i=topIndex; i < songPostList.size();i++)
			{
				// Counts the first post of this row as drawn. The second post is counted below.
				topIndex++;
				final RecentPostsInfo postInfo=songPostList.get(i);
				
				// The view is inflated against recentPostsLayout for its layout params but not
				// attached, because addView at the end attaches it.
				View customSongView = inflater.inflate(R.layout.custom_square_layout, recentPostsLayout, false);
				RelativeLayout firstLayout=(RelativeLayout)customSongView.findViewById(R.id.firstLayout);
				RelativeLayout secondLayout=(RelativeLayout)customSongView.findViewById(R.id.secondLayout);
				

				//firstlayout
				TextView songName1=(TextView) customSongView.findViewById(R.id.song_name1);
				TextView postDate1=(TextView) customSongView.findViewById(R.id.post_date1);
				TextView postViews1=(TextView) customSongView.findViewById(R.id.post_views1);
				final AToZPictImageView songImage1=(AToZPictImageView) customSongView.findViewById(R.id.song_image1);
				
				// Each row holds two posts, i and i+1, so the loop steps two posts per pass; this
				// increment plus the loop's own makes the step of two. The last row of an odd
				// page holds one post: i stays, and the second cell, filled with the same post,
				// stays hidden.
				if(i+1 < songPostList.size())
				{
					i=i+1;
					topIndex++;
				}
				else
					secondLayout.setVisibility(View.INVISIBLE);

				// On a single-post row, i was not advanced, so this is the same post as postInfo.
				// Its cell stays invisible.
				final RecentPostsInfo postInfo2=songPostList.get(i);

				//second layout
				TextView songName2=(TextView) customSongView.findViewById(R.id.song_name2);
				TextView postDate2=(TextView) customSongView.findViewById(R.id.post_date2);
				TextView postViews2=(TextView) customSongView.findViewById(R.id.post_views2);
				AToZPictImageView songImage2=(AToZPictImageView) customSongView.findViewById(R.id.song_image2);
				
				songName1.setText(postInfo.getPostTitle());
				postDate1.setText(postInfo.getPostDate());
				// Only the thumbnail path is handed over. Loading the image is left to the image
				// view.
				songImage1.setSongImage(postInfo.getPostImagePath());
				
					String views="Total Views : "+postInfo.getPostViews();
					postViews1.setText(views);
				
				
				songName2.setText(postInfo2.getPostTitle());
				postDate2.setText(postInfo2.getPostDate());
				
				songImage2.setSongImage(postInfo2.getPostImagePath());
				
					
					String views2="Total Views : "+postInfo2.getPostViews();
					postViews2.setText(views2);
				
				
				// The listeners capture the final post objects, so each cell opens the ID of the
				// post it shows.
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
				
				recentPostsLayout.addView(customSongView);
			}		
			
			
			// A page of exactly TOTAL posts means more may follow, so a footer is added. A shorter
			// page means the end is reached. For example, 10 posts add a footer and 7 do not.
			if(songsArray.length()== TOTAL)
			{
				/* Creating a loadmore view (custom view defined in xml)
				 *  whose button loads the next songs
				 *   from the web service*/
				
				isLoadMoreSongs=true;
				LinearLayout.LayoutParams spinnerLayoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				spinnerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
				
				// A new footer is inflated each time, and the button and spinner fields are
				// repointed to it.
				recentPostsLoadMoreView=inflater.inflate(R.layout.customloadingview,recentPostsLayout, false);
				recentPostsLoadMoreButton=(Button) recentPostsLoadMoreView.findViewById(R.id.loadMoreButton);
				recentPostsLoadMoreProgressBar=(ProgressBar) recentPostsLoadMoreView.findViewById(R.id.loadingProgressBar);
				recentPostsLoadMoreProgressBar.setLayoutParams(spinnerLayoutParams);
				
				// Uses the same drawable as the Retry button.
				recentPostsLoadMoreButton.setBackgroundResource(R.drawable.retrybutton);
				recentPostsLoadMoreButton.setTextColor(Color.WHITE);
				recentPostsLoadMoreButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
		
						loadMoreSongs(view);
						
					}
				});
				recentPostsLayout.addView(recentPostsLoadMoreView);
			}
			
		
		
	}
	
	
	/**
	 * Swaps the button for the spinner and reuses getRecentPosts, which requests start=topIndex.
	 * That call also repeats the registration check.
	 */
	protected void loadMoreSongs(View view) {
		
		if(Utility.isNetworkConnectionAvailable(getActivity()))
		{
			
			recentPostsLoadMoreButton.setVisibility(View.GONE);
			recentPostsLoadMoreProgressBar.setVisibility(View.VISIBLE);
			
			getRecentPosts();
			
		}
		else
		{
			
			// Because isLoadMoreSongs is true here, this only turns the footer button into "Retry".
			loadRecentPostsView(0,null);
		}
		
			
	}
	
	
	
	/**
	 * Opens SongDetailsActivity and passes the post ID as the "postID" extra.
	 */
	protected void playSong(int postID) {
		
		Intent songDetailsIntent=new Intent(getActivity(),SongDetailsActivity.class);
		songDetailsIntent.putExtra("postID", postID);
		
		startActivity(songDetailsIntent);
		
	}
	
	/**
	 * Starts registration only when Play services report success. Otherwise checkPlayServices has
	 * already told the user, and nothing is stored.
	 */
	public void sendUDID() throws JSONException
	{
		
		if (checkPlayServices()) {

			registerInBackground();

		}
	
	}
	
	/**
	 * Returns true only for SUCCESS. A recoverable error shows the library's fix-it dialog, and
	 * any other error shows a toast. Both return false.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Toast.makeText(getActivity(), "This device doesn't support Play services, "
						+ "You will not receive notifications", Toast.LENGTH_LONG).show();
				
			}
			return false;
		}
		return true;
	}

	private void registerInBackground() {
		// The application context outlives this fragment, so the answers below may use it after
		// the user has left the screen.
		final Context context = getActivity().getApplicationContext();
		// register is a blocking network call, so it runs in doInBackground, off the main thread.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcmObj == null) {
						gcmObj = GoogleCloudMessaging
								.getInstance(context);
					}
					// On IOException, regId keeps its earlier value and msg carries the error
					// text.
					regId = gcmObj.register(GOOGLE_PROJ_ID);
					msg = "Registration ID :" + regId;

				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				// This checks regId, not msg. After a first failed attempt regId is still "", so
				// the toast appears with the error text appended.
				if (!TextUtils.isEmpty(regId)) {
					 
					Log.d("Reg Id", "Registration ID received");

					RequestParams params = new RequestParams();
			        
			        /*Sending the parameters for web service*/
			        params.add(UDIDKEY,regId);
			        params.add("DeviceType","Android");
					// The id is stored only when the server confirms it, so a failed post is
					// retried on a later load.

					RestClient.post(Settings.NOTIFICATION_URL, params, new AsyncHttpResponseHandler()
			        {
			        	@Override
				                public void onStart() 
				                {
				                }
				                
				                @Override
				                public void onFailure(int statusCode, Header[] header,byte[] errorResponse, Throwable e) {
				                	}

								@Override
								public void onSuccess(int statusCode, Header[] header,byte[] response) 
								{
									try {
										String strResponse;
										strResponse = new String(response,"UTF-8");
									
					                    try 
					                    {   JSONObject jObj=new JSONObject(strResponse);
			                         
					                    	 Log.d("TAG","Response "+jObj.toString());
					                    	 // Stores regId under UDIDKEY. The next getRecentPosts
					                    	 // then finds a non-empty value and skips
					                    	 // registration.
					                    	 if(jObj.getString("status").equalsIgnoreCase("success"))
					                    		 prefs.edit().putString(UDIDKEY, regId).apply();
				                            
					                    } catch (JSONException e) {
					                       
					                        e.printStackTrace();
					                       
					                    }
					                }
									
									catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									
									}
								}
								@Override
								public void onFinish()
								{
								
								}
			        	
			        		
			        
			       
			        });
					
				} else {
					Toast.makeText(context, "Internet is not available.So you wont receive notifications"
									+ msg, Toast.LENGTH_LONG).show();
				}
			}
		}.execute(null, null, null);
	}


}
