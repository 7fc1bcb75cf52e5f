package com.music.tamilkaraoke;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Sends every service request through one AsyncHttpClient. The screens pass the relative script
 * names of Settings; the base address comes from the system property BASE_URL_PROPERTY, so a run
 * or a test can point the app at another server.
 */
public class RestClient {

	public static final String BASE_URL_PROPERTY = "tamilkaraoke.base_url";

	private static final String BASE_URL = "http://www.songrequests.example/ws/";

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		return System.getProperty(BASE_URL_PROPERTY, BASE_URL) + relativeUrl;
	}
}
