/*
 * Collects a karaoke song request from a form and posts it to the web service. onCreateView
 * inflates the form once, wires the send button and tracks the chosen delivery option in
 * deliveryText. A click runs validate, then sendingEmail, which checks connectivity and builds the
 * progress dialog before sendEmailFromWebService posts the fields through RestClient. The response
 * handler shows and hides that dialog and reports the outcome with a toast, judged by a marker
 * string in the response body.
 */
package com.music.tamilkaraoke;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;

public class RequestKaraokeFragment extends Fragment{
	private ProgressDialog sendEmailProgressDialog;
	/**
	 * Cached root view; while non-null, later onCreateView calls return it unchanged, so the field
	 * lookups and listeners are set up only once and typed text is kept.
	 */
	private View currentView = null;
	private EditText nameEditText;
	private EditText emailEditText;
	private EditText mobileNoEditText;
	private EditText countryEditText;
	private EditText songNameEditText;
	private EditText movieNameEditText;
	private EditText movieLanguageEditText;
	private EditText messageEditText;
	private Button btn_send;
	private RadioGroup deliveryRadioGroup;
	/**
	 * Label text of the selected delivery radio button, sent as delivery_time; it holds the
	 * button's label, not its id.
	 */
	private String deliveryText;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	if(currentView == null){
	    	currentView = inflater.inflate(R.layout.fragment_request_karaoke, container, false);		
			nameEditText = (EditText)currentView.findViewById(R.id.nameEditText);
			emailEditText = (EditText)currentView.findViewById(R.id.emailEditText);
			mobileNoEditText = (EditText)currentView.findViewById(R.id.mobileNoEditText);
			countryEditText = (EditText)currentView.findViewById(R.id.countryEditText);
			songNameEditText = (EditText)currentView.findViewById(R.id.songNameEditText);
			movieNameEditText = (EditText)currentView.findViewById(R.id.movieNameEditText);
			movieLanguageEditText = (EditText)currentView.findViewById(R.id.movieLangugaeEditText);
			messageEditText = (EditText)currentView.findViewById(R.id.messageEditText);
			btn_send = (Button)currentView.findViewById(R.id.btn_send);
			deliveryRadioGroup = (RadioGroup)currentView.findViewById(R.id.deliveryRadioGroup);
			
			btn_send.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Nothing is sent unless every required field is non-empty; validate has
					// already flagged the first empty one.
					if(validate()){
						sendingEmail(v);	
					}
				}
			});
			
			// Starts as the express-delivery button's label, so a request sent before the user
			// changes the selection carries that label.
			RadioButton radioButton = (RadioButton)deliveryRadioGroup.findViewById(R.id.exPressDeliveryRadioButton);
			deliveryText = radioButton.getText().toString();
			
			deliveryRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					 // Reads the label of whichever button was just checked, replacing the default
					 // set above.
					 RadioButton radioButton = (RadioButton)group.findViewById(checkedId);
					 deliveryText = radioButton.getText().toString();		     
				}
			});
    	}
    	
    	return currentView;
    }
    //If internet connection is available over here Progress Dialog will be there
    private void sendingEmail(View button){
		// With no connection the method returns silently: no dialog, no request and no message to
		// the user.
		if(Utility.isNetworkConnectionAvailable(getActivity())){
			sendEmailProgressDialog = new ProgressDialog(getActivity());
			sendEmailProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			sendEmailProgressDialog.setMessage("Sending mail ...");
			// The user cannot dismiss the spinner by tapping back; only the response handler
			// closes it.
			sendEmailProgressDialog.setCancelable(false);
			sendEmailProgressDialog.setMax(100);
			try {
				sendEmailFromWebService();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
    //After Clicking on SEND button,This method will Connect with RestClient.class and it will hit our web service 
   //with parameter and give us response
    public void sendEmailFromWebService() throws JSONException{
    	// Field texts are sent exactly as typed, with no trimming; the message field may be empty
    	// because validate does not check it.
    	RequestParams params = new RequestParams();
    	params.add("name",nameEditText.getText().toString());
    	params.add("email",emailEditText.getText().toString());
    	params.add("mobile",mobileNoEditText.getText().toString());
    	params.add("country",countryEditText.getText().toString());
    	params.add("song_name",songNameEditText.getText().toString());
    	params.add("movie_name",movieNameEditText.getText().toString());
    	params.add("movie_language",movieLanguageEditText.getText().toString());
    	params.add("delivery_time",deliveryText);
    	params.add("message",messageEditText.getText().toString());
      	RestClient.post(Settings.REQUEST_KARAOKE_URL,params,new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				// Uses the dialog built in sendingEmail, so that method must run first.
				sendEmailProgressDialog.show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// The dialog is closed by onFinish, which runs after this callback.
				Toast.makeText(getActivity(), "Unable to Send Email!", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				 sendEmailProgressDialog.dismiss();
				 try {
			        	String response = new String(responseBody,"UTF-8");
			        	// Success depends only on this substring, so a 2xx reply without it still
			        	// shows the failure toast.
			        	boolean found = response.contains("Mail Sent Successfully");
			        	if(found){
			        		Toast.makeText(getActivity(), "Mail sent successfully!", Toast.LENGTH_LONG).show();
			        	}else{
			        		Toast.makeText(getActivity(), "Unable to Send Email!", Toast.LENGTH_LONG).show();
			        	}
			        } catch (UnsupportedEncodingException e) {
			            e.printStackTrace();
			            Toast.makeText(getActivity(), "Unable to Send Email!", Toast.LENGTH_LONG).show();
			        }
			}
			@Override
			public void onFinish() {
				// Runs after success or failure, so the spinner is closed on both paths.
				sendEmailProgressDialog.dismiss();
			}
			});
    }
		//This function will check that all the required edittexts are filled in
	public boolean validate(){
			// Fields are checked in form order and only the first empty one gets the error and
			// focus; whitespace counts as content, so "  " (length 2) passes.
			boolean isValid = false;
			if(nameEditText.getText().toString().length() == 0){
				nameEditText.setError("This field is required.");
				// Making the field focusable in touch mode lets requestFocus move the cursor to it
				// on touch devices.
				nameEditText.setFocusableInTouchMode(true);
				nameEditText.requestFocus();
			}else if(emailEditText.getText().toString().length() == 0){
				emailEditText.setError("This field is required.");
				emailEditText.setFocusableInTouchMode(true);
				emailEditText.requestFocus();
			}else if(mobileNoEditText.getText().toString().isEmpty()){
				mobileNoEditText.setError("This field is required.");
				mobileNoEditText.setFocusableInTouchMode(true);
				mobileNoEditText.requestFocus();
			}else if(countryEditText.getText().toString().isEmpty()){
				countryEditText.setError("This field is required.");
				countryEditText.setFocusableInTouchMode(true);
				countryEditText.requestFocus();
			}else if(songNameEditText.getText().toString().isEmpty()){
				songNameEditText.setError("This field is required.");
				songNameEditText.setFocusableInTouchMode(true);
				songNameEditText.requestFocus();
			}else if(movieNameEditText.getText().toString().isEmpty()){
				movieNameEditText.setError("This field is required.");
				movieNameEditText.setFocusableInTouchMode(true);
				movieNameEditText.requestFocus();
			}else if(movieLanguageEditText.getText().toString().isEmpty()){
				movieLanguageEditText.setError("This field is required.");
				movieLanguageEditText.setFocusableInTouchMode(true);
				movieLanguageEditText.requestFocus();
			}else {
				// Reached only when all seven checked fields are non-empty.
				isValid = true;
			}
			return isValid;
	}	
}
