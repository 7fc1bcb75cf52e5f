package com.music.tamilkaraoke;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.service.StandInService;

/**
 * Points the app at the stand-in web service, started once on a free port of 127.0.0.1, and waits
 * for loopj's callbacks on the paused main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class KaraokeTestBase {

	static StandInService service;

	@Before
	public void pointAtStandIn() throws Exception {
		if (service == null) {
			service = new StandInService(0, new File("stubs/service"));
		}
		System.setProperty(RestClient.BASE_URL_PROPERTY, service.baseUrl());
	}

	/** A base address where nothing listens, so every request fails. */
	static void pointAtNothing() {
		System.setProperty(RestClient.BASE_URL_PROPERTY, "http://127.0.0.1:9/");
	}

	static void networkOff() {
		ConnectivityManager connMgr = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connMgr).setActiveNetworkInfo(null);
	}

	static void waitFor(String what, Callable<Boolean> done) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			if (System.currentTimeMillis() > deadline) {
				fail("Timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
