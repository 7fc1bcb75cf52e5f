/*
 * An ImageView that downloads a picture from a URL and shows it. setProfileImage starts a new task
 * on AsyncTask's thread pool, so several views can load at once. doInBackground calls
 * downloadProfileThumbnail, and onPostExecute sets the bitmap on the UI thread only when it is not
 * null. An empty path or any failed download leaves the current image unchanged.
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

public class RecentPostsPictImageView extends ImageView {

	
	
	
	DownloadProfilePictTask downloadProfilePictTask;

	public RecentPostsPictImageView(Context context) {
		super(context);
	}

	public RecentPostsPictImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecentPostsPictImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setProfileImage(String thumbnailPath) {
		// Each call starts an independent task. If two calls overlap, the image from whichever
		// finishes last stays.
		new DownloadProfilePictTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, thumbnailPath);

	}

	private Bitmap downloadProfileThumbnail(String thumbnailPath) {

		// An empty path returns null at once, so nothing is drawn.
		if (thumbnailPath.isEmpty())
			return null;
		URL profilePictURL;
		Bitmap profilePictBitmap = null;
		HttpURLConnection profilePictConn = null;
		InputStream is = null;
		try {
			profilePictURL = new URL(thumbnailPath);
			profilePictConn = (HttpURLConnection) profilePictURL
					.openConnection();
			// Connect and read each time out after 10 seconds. A stalled server then ends in
			// IOException, and the result is null.
			profilePictConn.setConnectTimeout(10000);
			profilePictConn.setReadTimeout(10000);
			is = profilePictConn.getInputStream();
			// decodeStream returns null when the data is not a decodable image, and that result
			// also leaves the view unchanged.
			profilePictBitmap = BitmapFactory.decodeStream(is);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			// The stream is closed and the connection dropped whether the download succeeded or
			// failed.
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (profilePictConn != null)
				profilePictConn.disconnect();
		}

		return profilePictBitmap;
	}

	class DownloadProfilePictTask extends AsyncTask<String, Integer, Bitmap> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Bitmap doInBackground(String... params) {

			return downloadProfileThumbnail(params[0]);

		}

		@Override
		protected void onPostExecute(Bitmap profilePictBitmap) {

			if (profilePictBitmap != null)

				setImageBitmap(profilePictBitmap);

		}
	}

	
}
