/*
 * Downloads an image from a URL off the UI thread and shows it in this ImageView. setSongImage
 * starts a DownloadProfilePictTask on the thread-pool executor, and the task's onPostExecute
 * stores the bitmap and displays it. Once a bitmap is stored, later setSongImage calls are
 * ignored, so each view loads one image.
 */
package com.music.tamilkaraoke;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AToZPictImageView extends ImageView{
		
		DownloadProfilePictTask downloadProfilePictTask;
		/**
		 * Set to true once a bitmap has been displayed.
		 */
		boolean isImageLoaded = false;
		/**
		 * The downloaded bitmap; while it is null, setSongImage may start a download.
		 */
		Bitmap profileBitMap = null;
		
		//constructor 
	    public AToZPictImageView(Context context) {
	        super(context);
	    }

	    public AToZPictImageView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }

	    public AToZPictImageView(
	            Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	    }
	    
	   
	    public void setSongImage(String thumbnailPath) {
	    	
	    	// The bitmap is stored only when a download finishes, so every call made before then
	    	// starts its own download.
	    	if(profileBitMap == null) {
	    		
	    		new DownloadProfilePictTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, thumbnailPath);	    		
	    	}
	    }
	    
	    //assigning and reading the image from server
	    private Bitmap downloadProfileThumbnail(String thumbnailPath) {
	    	
	    	// An empty path yields no bitmap, and the view keeps its current image.
	    	if(thumbnailPath.isEmpty()) {
	    		return null;
	    	}
	
	    	URL profilePictURL;
			try {
				profilePictURL = new URL(thumbnailPath);		
				HttpURLConnection profilePictConn = null;
				profilePictConn = (HttpURLConnection)profilePictURL.openConnection();
				// Connect and read are each limited to 10 seconds, so a stalled server ends in an
				// IOException and a null result instead of a thread blocked forever.
				profilePictConn.setConnectTimeout(10000);	
				profilePictConn.setReadTimeout(10000);	
				InputStream is = null;
				
				try {
					is = profilePictConn.getInputStream();
					// decodeStream returns null for data it cannot decode, which the caller treats
					// as no image.
					return BitmapFactory.decodeStream(is);
				} catch(IOException e) {
					e.printStackTrace();
					return null;
				} finally {
					// Closing the stream and disconnecting run on success and on failure, so each
					// download releases its connection.
					if(is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}				
					if(profilePictConn != null) {
						 profilePictConn.disconnect();
					}
				}
							
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return null;
		}
	    
	    class DownloadProfilePictTask extends AsyncTask<String, Integer,Bitmap>{
	
	    	@Override
	        protected void onPreExecute(){
	    	}
	    	@Override
			protected Bitmap doInBackground(String... params) {
	    		return downloadProfileThumbnail(params[0]);
	    	}
	
	    	//shows the downloaded image on the UI thread
	    	@Override
	        protected void onPostExecute(Bitmap profilePictBitmap){         
	    		// A failed or empty download leaves the view and the stored bitmap unchanged.
	    		if(profilePictBitmap != null) {         	 
	        	 profileBitMap = profilePictBitmap;
	
	             isImageLoaded = true;
	             setImageBitmap(profilePictBitmap);
	    		}
	         }
	    }
	}
