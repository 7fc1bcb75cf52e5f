/*
 * Lets the user turn push notifications on or off with a switch. Each change sends the stored
 * registration id and "Yes" or "No" to the toggle web service. The id is read from default
 * SharedPreferences under the key HomeFragment writes. If that key is absent, no request is made
 * and no message is shown. A progress dialog is shown when the request starts and dismissed when
 * it finishes, and a toast reports the outcome.
 */
package com.music.tamilkaraoke;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment 
{
	/**
	 * Root view kept after the first inflation, so the switch listener is attached once.
	 */
	private View currentView = null;
	
	private Switch settingSwitch;
	/**
	 * Set by the switch listener just before turnOnOrOff runs; the web service call reads it when
	 * building the request.
	 */
	private String turnOnOrOffText;
	private ProgressDialog notificationSettingProgressDialog;

	private SharedPreferences prefs;
	/**
	 * Must equal HomeFragment.UDIDKEY, since that fragment stores the registration id under this
	 * key.
	 */
	static final String UDIDKEY = "Udid";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		if (currentView == null) {
			currentView = inflater.inflate(R.layout.fragment_notification,
					container, false);
			
			settingSwitch = (Switch)currentView.findViewById(R.id.settingSwitch);
			settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked)
					{
						turnOnOrOffText = "Yes";
					}
					else
					{
						turnOnOrOffText = "No";
					}
					// Runs for every change of the switch, including one made from code, so each
					// change sends one request.
					turnOnOrOff();
					
				}
			});
	
		}
		return currentView;
	}
	
	private void turnOnOrOff() {
		if(Utility.isNetworkConnectionAvailable(getActivity())) 
		{
			// Built here and shown by the response handler's onStart; it is not cancelable, so it
			// stays up until onFinish.
			notificationSettingProgressDialog = new ProgressDialog(getActivity());
			notificationSettingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			notificationSettingProgressDialog.setMessage("Loading Songs ...");
			notificationSettingProgressDialog.setCancelable(false);
			notificationSettingProgressDialog.setMax(100);
		
			try {
				prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				// With the key present but empty, only a toast appears; with the key absent,
				// nothing follows the dialog setup.
				if(prefs.contains(UDIDKEY))
				{
					String udid = prefs.getString(UDIDKEY, "");
					if(udid.equals(""))
					{
					// Udid somehow is deleted so register again
						Log.d("Notification", "Udid somehow is deleted so register again");
						Toast.makeText(getActivity(), "Udid is not registered.", Toast.LENGTH_LONG).show();
	 
					}
					else
					{
					// Udid already stored
						Log.d("Notification", "Udid already stored");
						turnOnOrOffFromWebService(udid);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else 
		{
		    Toast.makeText(getActivity(), "No internet connection!", Toast.LENGTH_LONG).show();
		}
	}
	
	public void turnOnOrOffFromWebService(String udid) throws JSONException 
	{
		RequestParams params = new RequestParams();
		params.add("Udid",udid);
		params.add("SendNotification", turnOnOrOffText);
		// Sends the id as "Udid" and the current choice as "SendNotification".
		RestClient.post(Settings.TOGGLE_NOTIFICATION_URL, params, new AsyncHttpResponseHandler() 
	    {
	        @Override
	        public void onStart() {
	        	notificationSettingProgressDialog.show();
	        }
	       
	        @Override
	        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	            // called when response HTTP status is "4XX" (eg. 401, 403, 404)
	        	Toast.makeText(getActivity(), "Unable to save notification",Toast.LENGTH_LONG).show();
	        }
	       
	        @Override
	        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) 
	        {
	        	// Check the status
	        	
		    	String response;
		    	JSONObject jObj;
		        try 
		        {
		            // Decoding as UTF-8 cannot fail on Java, so the catch below is not expected to
		            // run.
		            response = new String(responseBody, "UTF-8");
				    try 
				    {
				    	jObj = new JSONObject(response);
				    	
				    	// Any status other than "success", or a body that is not valid JSON, gets
				    	// the same message as a transport failure.
				    	if(jObj.getString("status").equalsIgnoreCase("success")) 
				    	{
				    		Toast.makeText(getActivity(), "Your setting has been saved successfully!",Toast.LENGTH_LONG).show();
				    	}	
				    	else
				    	{
				    		Toast.makeText(getActivity(), "Unable to save notification",Toast.LENGTH_LONG).show();
				    	}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "Unable to save notification",Toast.LENGTH_LONG).show();
					}
		        }
		        catch (UnsupportedEncodingException e) {
		            e.printStackTrace();
		        }
	        }
	        
	        @Override
	        public void onFinish() {
	        	// onFinish runs after both success and failure, so this is the one place the
	        	// dialog is closed.
	        	notificationSettingProgressDialog.dismiss();
	        }
	    });
	}

}
