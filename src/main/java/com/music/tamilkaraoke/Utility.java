package com.music.tamilkaraoke;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;

public final class Utility {

	public static final String TAG_NAME = "TAMIL KARAOKE";

	public static final String MSG_UNSPECIFY = "Failed to connect to server!";

	public static final String MSG_TAMIL_KARAOKE_DISCONNECT = "Cannot connect to Server!";

	public static final String MSG_NO_INTERNET = "No internet connection!";

	public static final String MSG_TURNON_WIFI = "Turn on cellular data or user Wi-Fi to access data.";

	public static final String MSG_REQUEST_TIMEOUT = "Request timed out!";

	public static final String MSG_NO_MEMORY = "Not enough memory!";
	
	public static final String MSG_SERVICE_DOWN = "Tamil Karaoke server is currently down!";

	public static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	
	public static final String MSG_ALERT_TAMIL_KARAOKE_DOC = "Tamil Karaoke";

	/**
	 * Checks network availability
	 * 
	 * @param networkActivity
	 *            Current Activity
	 * @return true or false depends on availability
	 */
	public static boolean isNetworkConnectionAvailable(Activity networkActivity) {
		ConnectivityManager connMgr = (ConnectivityManager) networkActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, hence the null check before
		// isConnected.
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Hide keyboard
	 * 
	 * @param keyBoardActivity
	 *            Current Activity
	 */
	public static void hideKeyboard(Activity keyBoardActivity) {
		InputMethodManager inputMethodManager = (InputMethodManager) keyBoardActivity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// getCurrentFocus returns null when no view has focus, so a focused view is needed to
		// avoid a NullPointerException.
		inputMethodManager.hideSoftInputFromWindow(keyBoardActivity
				.getCurrentFocus().getWindowToken(), 0);
	}

	/**
	 * Convert Large numbers
	 * 
	 * @param number
	 *            Total Number value
	 * @return the number shortened with a K, M, G or T suffix
	 */
	public static String convertLargeNumbers(Long number) {
		// A null number throws on unboxing. Negative values and values below 1000 come back as
		// plain digits with no suffix.
		double convertedValue = number;
		String myFormatedNumber;
		int multiplyFactor = 0;
		char[] tokensArray = { ' ', 'K', 'M', 'G', 'T' };
		if (convertedValue < 1000) {
			myFormatedNumber = String.valueOf(number);
		} else {
			// Each step divides by 1000, at most four times. 1,234,567 becomes 1.234567 and is
			// shown as "1.23M". Anything past trillions stays in T, so 5e15 is shown as "5000T".
			while (convertedValue >= 1000 && multiplyFactor < 4) {
				convertedValue = convertedValue / 1000;
				multiplyFactor++;
			}

			DecimalFormat formatedValue = new DecimalFormat("#.##");
			myFormatedNumber = formatedValue.format(convertedValue);
			// The factor is at least 1 here, so the blank entry at index 0 is never appended.
			myFormatedNumber += tokensArray[multiplyFactor];
		}
		return myFormatedNumber;
	}

	/**
	 * Convert image to required format and quality
	 * 
	 * @param src
	 * @param format
	 * @param quality
	 * @return the re-decoded bitmap
	 */
	public static Bitmap convertImage(Bitmap src,
			Bitmap.CompressFormat format, int quality) {
		// create a byte array output stream
		ByteArrayOutputStream os = new ByteArrayOutputStream();

		// compress to the format you want, JPEG, PNG...
		src.compress(format, quality, os);

		// get the byte array
		byte[] array = os.toByteArray();

		// finally return the bitmap
		return BitmapFactory.decodeByteArray(array, 0, array.length);
	}
	
	/**
	 * Function to convert milliseconds time to Timer Format
	 * Hours:Minutes:Seconds
	 * */
	public static String milliSecondsToTimer(long milliseconds){
		String finalTimerString = "";
		String secondsString = "";
		
		// Convert total duration into time
		   int hours = (int)( milliseconds / (1000*60*60));
		   int minutes = (int)(milliseconds % (1000*60*60) / (1000*60));
		   int seconds = (int) ((milliseconds % (1000*60*60) % (1000*60) / 1000));
		   // Add hours if there
		   if(hours > 0){
			   finalTimerString = hours + ":";
		   }
		   
		   // Prepending 0 to seconds if it is one digit
		   if(seconds < 10){
			   secondsString = "0" + seconds;
		   }else{
			   secondsString = "" + seconds;}
		   
		   finalTimerString = finalTimerString + minutes + ":" + secondsString;
		
		// return timer string
		return finalTimerString;
	}
	
	
	/**
	 * Function to get Progress percentage
	 * @param currentDuration
	 * @param totalDuration
	 * */
	public static int getProgressPercentage(long currentDuration, long totalDuration){
		Double percentage = (double) 0;
		
		// Both durations are cut to whole seconds first, so 30,500 of 120,000 ms becomes 30/120,
		// which gives 25. A total under one second divides by zero in double arithmetic. The
		// result is Infinity or NaN, which intValue turns into Integer.MAX_VALUE or 0.
		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds = (int) (totalDuration / 1000);
		
		// calculating percentage
		percentage =(((double)currentSeconds)/totalSeconds)*100;
		
		// return percentage
		return percentage.intValue();
	}
	
	/**
	 * Function to change progress to timer
	 * @param progress
	 * @param totalDuration
	 * returns current duration in milliseconds
	 * */
	public static int progressToTimer(int progress, int totalDuration) {
		int currentDuration = 0;
		// Only whole seconds are used, so progress 25 of 200,500 ms becomes 200 s, then 50 s, and
		// returns 50,000 ms. The result is always a multiple of 1000.
		totalDuration = totalDuration / 1000;
		currentDuration = (int) ((((double)progress) / 100) * totalDuration);
		
		// return current duration in milliseconds
		return currentDuration * 1000;
	}

}
