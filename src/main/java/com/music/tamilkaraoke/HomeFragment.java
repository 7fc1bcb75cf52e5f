/*
 * Shows the home screen: four image tiles that swap in other sections, an ad banner, and a pager
 * of recent posts that turns by itself. When the fragment is created it first registers the device
 * for push notifications and then asks the web service for recent posts. Both are asynchronous
 * HTTP calls whose handlers parse a JSON body whose "status" field must be "success". The recent
 * posts fill recentPostList, which the pager adapter shares. A Timer then moves the pager every
 * five seconds until onDestroy cancels it. The registration id is saved in default
 * SharedPreferences under the key "Udid" only after the server accepts it.
 */
package com.music.tamilkaraoke;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
	

	private ViewPager viewPager;
	private PagerAdapter adapter;
	private Timer swipeTimer;
	/**
	 * Root view kept after the first inflation, so the lookups, click listeners and ad request run
	 * once even if Android asks for the view again.
	 */
	private View currentView = null;
	/**
	 * Index of the next page the auto-swipe will show; it wraps to 0 when it reaches
	 * numberOfPages.
	 */
	protected int currentPage;
	/**
	 * Page count taken from the adapter, so at most five even when more posts arrive.
	 */
	private int numberOfPages;
	private ImageView oldIsGoldImageView;
	private ImageView top10HitsImageView;
	private ImageView karaokeRequestImageView;
	private ImageView AToZIndexImageView;
	private RelativeLayout recentPostsView;
	/**
	 * Filled by fetchJsonResponse and handed to the adapter by reference, so the adapter reads the
	 * same list, not a copy.
	 */
	private ArrayList<RecentPostsInfo> recentPostList = new ArrayList<RecentPostsInfo>();
	private ProgressDialog recentPostsProgressDialog;
	
    /**
     * Created lazily on the background thread the first time registration runs.
     */
    GoogleCloudMessaging gcmObj;
    /**
     * Written in doInBackground and read in onPostExecute; an empty value there means registration
     * did not produce an id.
     */
    String regId = "";
    static final String GOOGLE_PROJ_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Request code passed to the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Preference key for the stored registration id; NotificationFragment reads the same key, so
     * both values must stay equal.
     */
    static final String UDIDKEY = "Udid";
    /**
     * Assigned in registerDeviceForNotification, which runs before any registration request is
     * made; the registration success handler later writes through it.
     */
    SharedPreferences prefs;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			registerDeviceForNotification();
			getRecentPosts();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
	
	private void registerDeviceForNotification() throws JSONException
	{
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		 // Three cases: no key means first run and registers; a stored empty string also
		 // registers; any other stored value skips registration.
		 if(prefs.contains(UDIDKEY))
		 {
			 if(prefs.getString(UDIDKEY, "").equals(""))
			 {
				// Udid somehow is deleted so register again
				Log.d("Notification", "Udid somehow is deleted so register again");
				sendUDID();
			 }
			 else
			 {
				// Udid already stored
				Log.d("Notification", "Udid already stored");
			 }
		 }
		 else
		 {
			 // Registering Udid for first time
			 Log.d("Notification", "Registering udid for first time");
			 sendUDID();
		 }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Widgets, listeners, the ad and the pager reference are set up only when no view is
		// cached yet.
		if (currentView == null) {
			currentView = inflater.inflate(R.layout.fragment_home, container,
					false);
			oldIsGoldImageView = (ImageView) currentView.findViewById(R.id.oldIsGoldImageView);
			top10HitsImageView = (ImageView) currentView.findViewById(R.id.top10HitsImageView);
			karaokeRequestImageView = (ImageView) currentView.findViewById(R.id.karaokeRequestImageView);
			AToZIndexImageView = (ImageView) currentView.findViewById(R.id.AToZIndexImageView);
			recentPostsView = (RelativeLayout) currentView.findViewById(R.id.recentPostsView);
			
			// Admob Ad View
			 AdView adView = (AdView) currentView.findViewById(R.id.adView);
			 AdRequest.Builder adReq 	= new AdRequest.Builder();
			 AdRequest adRequest 	= adReq.build();
             // Loads a default ad request into the banner declared in the layout.
             adView.loadAd(adRequest);
			
			oldIsGoldImageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					OldIsGoldFragment oldIsGoldFragment = new OldIsGoldFragment();
					// Each tile replaces whatever is in R.id.container with a new section fragment
					// and then sets the matching action bar title.
					FragmentManager fragmentManager = getFragmentManager();
					fragmentManager.beginTransaction()
							.replace(R.id.container, oldIsGoldFragment).commit();
					
					restoreActionBar(getActivity().getResources().getString(R.string.Old_Is_Gold_section5));
				}
			});
			
			karaokeRequestImageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					RequestKaraokeFragment requestKaraokeFragment = new RequestKaraokeFragment();
					FragmentManager fragmentManager = getFragmentManager();
					fragmentManager.beginTransaction().replace(R.id.container, requestKaraokeFragment).commit();
					restoreActionBar(getActivity().getResources().getString(R.string.Request_a_Karaoke_section6));
				}
			});
			
			top10HitsImageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Top10HitsFragment top10HitsFragment = new Top10HitsFragment();
					FragmentManager fragmentManager = getFragmentManager();
					fragmentManager.beginTransaction().replace(R.id.container, top10HitsFragment).commit();
					restoreActionBar(getActivity().getResources().getString(R.string.Top_10_Hits_section4));
				}
			});
			
			AToZIndexImageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AToZIndexFragment atozIndexFragment = new AToZIndexFragment();
					FragmentManager fragmentManager = getFragmentManager();
					fragmentManager.beginTransaction().replace(R.id.container, atozIndexFragment).commit();
					restoreActionBar(getActivity().getResources().getString(R.string.AtoZIndex_section3));
				}
			});

			// Looked up here and used later by setViewPager when the posts arrive.
			viewPager = (ViewPager) currentView.findViewById(R.id.pager);

		}
		return currentView;
	}
	
	private void getRecentPosts() 
	{
		// With no connection no request is made, so the pager stays empty for the life of this
		// fragment.
		if(Utility.isNetworkConnectionAvailable(getActivity()))
		{
			// The dialog is only built here; the response handler shows it when the request
			// starts.
			recentPostsProgressDialog = new ProgressDialog(getActivity());
			recentPostsProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			recentPostsProgressDialog.setMessage("Loading Recent Posts ...");
			recentPostsProgressDialog.setCancelable(false);
			recentPostsProgressDialog.setMax(100);
		
			  try 
			  {
				   getRecentPostsFromWebService();
			  } catch (JSONException e)
			  {
				   e.printStackTrace();
			  } 
		}
			else 
		  	{
		    	Toast.makeText(getActivity(), "No internet connection!", Toast.LENGTH_LONG).show();
		    }
	}
	
	public void getRecentPostsFromWebService() throws JSONException 
	{
		// No query parameters are sent; the handler below drives the dialog and the parsing.
		RestClient.get(Settings.GET_RECENT_POSTS_URL, null, new AsyncHttpResponseHandler() 
	    {
	        @Override
	        public void onStart() {
	        	recentPostsProgressDialog.show();
	        }
	       
	        @Override
	        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	            // called when response HTTP status is "4XX" (eg. 401, 403, 404)
	        	
	        	recentPostsProgressDialog.dismiss();
	        }
	       
	        @Override
	        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) 
	        {
		    	// Dismissed here and again in onFinish; dismissing an already dismissed dialog has
		    	// no effect.
		    	recentPostsProgressDialog.dismiss();
		    	String response;
		        try 
		        {
		            // The body is decoded as UTF-8. Java always supports that charset, so the
		            // catch below is not expected to run.
		            response = new String(responseBody, "UTF-8");
				    try 
				    {
				    	JSONObject jObj = new JSONObject(response);
				    	
				    	// Only a case-insensitive "success" status leads to parsing; any other
				    	// status leaves the list and the pager unchanged.
				    	if(jObj.getString("status").equalsIgnoreCase("success")) 
				    	{
							fetchJsonResponse(jObj);
				    	}	
					} catch (JSONException e) {
						e.printStackTrace();
					}
		        }
		        catch (UnsupportedEncodingException e) {
		            e.printStackTrace();
		        }
	        }
	        
	        @Override
	        public void onFinish() {
	        	recentPostsProgressDialog.dismiss();
	        }
	    });
	}
	
	private void setViewPager()
	{
		// Built on the shared recentPostList, which is why fetchJsonResponse fills the list before
		// calling here.
		adapter = new ViewPagerAdapter(getActivity(),recentPostList);
		viewPager.setAdapter(adapter);
		numberOfPages = adapter.getCount();
		// Bound to the thread that runs setViewPager; the Timer thread only posts to it, so
		// setCurrentItem runs on this thread and not on the timer thread.
		final Handler handler = new Handler();
	    final Runnable update = new Runnable() {
	        public void run() {
	            // Example with five pages: the update shows pages 0 to 4 as currentPage climbs to
	            // 5. The next update resets it to 0 and shows page 0 again.
	            if (currentPage == numberOfPages) {
	              currentPage = 0;
	            }
	            viewPager.setCurrentItem(currentPage++, true);
	        }
	    };
	    swipeTimer = new Timer();
	    // The first swipe comes 1000 ms after scheduling and then every 5000 ms.
	    swipeTimer.schedule(new TimerTask() {
	        @Override
	        public void run() {
	            handler.post(update);
	        }
	    }, 1000, 5000);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The swipes end with the fragment.
		if (swipeTimer != null) {
			// Stops the timer thread, so no further updates are posted after the fragment is gone.
			swipeTimer.cancel();
		}
	}
	
	public void fetchJsonResponse(JSONObject jsonResponse) 
	{
				
		try 
		{
			// Each element must have an int "ID" and string fields "permalink", "post_date",
			// "post_title", "post_status" and "thumbnail_url". A missing one throws, and that
			// skips setViewPager even for the posts already added.
			JSONArray postsArray = jsonResponse.getJSONArray("data");
			for (int i = 0; i < postsArray.length(); i++) 
		    {
		        JSONObject jObj = postsArray.getJSONObject(i);
		        RecentPostsInfo recentPost = new RecentPostsInfo();
		        
		        recentPost.setID(jObj.getInt("ID"));
		        recentPost.setPostlink(jObj.getString("permalink"));
		        recentPost.setPostDate(jObj.getString("post_date"));
		        recentPost.setPostTitle(jObj.getString("post_title"));
		        recentPost.setPostStatus(jObj.getString("post_status"));
		        recentPost.setPostImagePath(jObj.getString("thumbnail_url"));
		        
		        recentPostList.add(recentPost);
		    } 
			
			// An empty "data" array leaves no pager adapter and no timer.
			if (recentPostList.size() > 0 )
			{
				setViewPager();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	

	/**
	 * Switches the activity's action bar to standard navigation and shows the given section title.
	 */
	public void restoreActionBar(String mTitle) {
			ActionBar actionBar = getActivity().getActionBar();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(mTitle);
	}
	
	class ViewPagerAdapter extends PagerAdapter {

		Context context;
		/**
		 * Same list object as the fragment's recentPostList, unless setRecentPostList swaps it.
		 */
		private ArrayList<RecentPostsInfo> recentPostList;
		LayoutInflater inflater;

		public ViewPagerAdapter(Context context, ArrayList<RecentPostsInfo> recentPostList) 
		{
			this.context = context;
			this.recentPostList = recentPostList;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is keyed by its own root view, which instantiateItem returns.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// The inflater is fetched again from the context on every page creation.
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(R.layout.viewpager_item, container,
					false);
			
			RecentPostsInfo recentPost = recentPostList.get(position);
		
			// The custom image view is given the post's thumbnail path to load.
			RecentPostsPictImageView postImageView = (RecentPostsPictImageView) itemView.findViewById(R.id.photoImageView);
			postImageView.setProfileImage(recentPost.getPostImagePath());
			
			TextView postTitleText = (TextView) itemView.findViewById(R.id.postNameText);
			postTitleText.setText(recentPost.getPostTitle());
			
			postImageView.setOnClickListener(new OnClickListener() 
			{
				
				@Override
				public void onClick(View v) {
					// Tapping any page's image opens the latest-karaoke section in R.id.container.
					RecentPostFragment recentPostFragment = new RecentPostFragment();
					FragmentManager fragmentManager = getFragmentManager();
					fragmentManager.beginTransaction().replace(R.id.container, recentPostFragment).commit();
					restoreActionBar(getActivity().getResources().getString(R.string.latest_karaoke_section2));			
				}
			});

			// Adding viewpager_item.xml to ViewPager
			((ViewPager) container).addView(itemView);

			// The page's root view is the key object, which isViewFromObject compares by identity
			// and destroyItem removes.
			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);

		}

		@Override
		public int getCount() {
			// At most five recent posts are shown
			return Math.min(recentPostList.size(), 5);
		}


		public ArrayList<RecentPostsInfo> getRecentPostList() {
			return recentPostList;
		}


		public void setRecentPostList(ArrayList<RecentPostsInfo> recentPostList) {
			this.recentPostList = recentPostList;
		}

	}


	/**
	 * Registration starts only when checkPlayServices reports Play services as usable.
	 */
	public void sendUDID() throws JSONException 
	{
		// Check device for Play Services APK

		if (checkPlayServices()) 
		{
			registerInBackground();
		}
	}
	
	private boolean checkPlayServices() 
	{
		// Any result other than SUCCESS returns false. A recoverable error shows the library's
		// resolution dialog with request code 9000, and any other error shows a toast.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) 
			{
				GooglePlayServicesUtil.getErrorDialog(resultCode,getActivity(),PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			else
			{
				Toast.makeText(getActivity(),"This device doesn't support Play services, You will not receive notifications",Toast.LENGTH_LONG).show();
			}
			return false;
		}
		return true;
	}
	
	private void registerInBackground() 
	{
		// The application context outlives this fragment, so the answers below may use it after
		// the user has left Home.
		final Context context = getActivity().getApplicationContext();
		// doInBackground runs the blocking registration off the main thread, and onPostExecute
		// then reports it to the server from the main thread.
		new AsyncTask<Void, Void, String>() 
		{
			@Override
			protected String doInBackground(Void... params) 
			{
				String msg = "";
				
				try 
				{
					if (gcmObj == null) 
					{
						gcmObj = GoogleCloudMessaging.getInstance(context);
					}
					// Blocks until an id comes back for the sender id or an IOException is thrown.
					regId = gcmObj.register(GOOGLE_PROJ_ID);
					msg = "Registration ID :" + regId;

				} 
				catch (IOException ex) 
				{
					// On failure regId keeps its earlier value, empty on a first run, so
					// onPostExecute takes the else branch.
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				if (!TextUtils.isEmpty(regId)) 
				{
					Log.d("Reg Id", "regId " + msg);
					
					RequestParams params = new RequestParams();
					// The server receives the registration id as "Udid" and the platform as
					// "DeviceType".
					params.add("Udid", regId);
					params.add("DeviceType", "Android");
					
					// The id is stored only when the server confirms it, so a failed post is
					// tried again on the next start.
					RestClient.post(Settings.NOTIFICATION_URL, params, new AsyncHttpResponseHandler() 
				    {
				        @Override
				        public void onStart() {
				        }
				       
				        @Override
				        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				            // called when response HTTP status is "4XX" (eg. 401, 403, 404)
				        }
				       
				        @Override
				        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) 
				        {
					    	String response;
					        try 
					        {
					            response = new String(responseBody, "UTF-8");
							    try 
							    {
							    	JSONObject jObj = new JSONObject(response);
							    	Log.d("TAG", "Response "+jObj.toString());
							    	
							    	if(jObj.getString("status").equalsIgnoreCase("success")) 
							    	{
							    		// apply writes the preference asynchronously, and the next
							    		// registerDeviceForNotification finds the stored id and
							    		// skips registering.
							    		prefs.edit().putString(UDIDKEY, regId).apply();
							    		Toast.makeText(context, "Device Registered Successfully!",Toast.LENGTH_LONG).show();
							    	}	
								} 
							    catch (JSONException e) 
							    {
									e.printStackTrace();
								}
					        }
					        catch (UnsupportedEncodingException e) 
					        {
					            e.printStackTrace();
					        }
				        }
				        
				        @Override
				        public void onFinish() {
				        }
				    });
				
				} 
				else 
				{
					// msg is appended to the text, so on failure the user also sees the "Error :"
					// message.
					Toast.makeText(context,"Internet is not available.So you wont receive notifications" + msg, Toast.LENGTH_LONG).show();
				}
			}
		}.execute(null, null, null);
	}

	
}
