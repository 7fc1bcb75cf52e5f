package com.music.tamilkaraoke;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

	/** A device registered before the test, so screens that leave Home meet no late registration. */
	static final String DEVICE = "registered-device";

	@Before
	public void pointAtStandIn() throws Exception {
		if (service == null) {
			service = new StandInService(0, new File("stubs/service"));
		}
		System.setProperty(RestClient.BASE_URL_PROPERTY, service.baseUrl());
		service.devices.put(DEVICE, "Yes");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(HomeFragment.UDIDKEY, DEVICE).commit();
	}

	/** A base address that the stand-in answers with 404, so every request fails at once. */
	static void pointAtNothing() {
		System.setProperty(RestClient.BASE_URL_PROPERTY, service.baseUrl() + "missing?script=");
	}

	/** A base address at which the stand-in answers every script with the status "failure". */
	static void pointAtFailure() {
		System.setProperty(RestClient.BASE_URL_PROPERTY, service.baseUrl() + "search_song_ws.php?script=");
	}

	static void networkOff() {
		ConnectivityManager connMgr = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connMgr).setActiveNetworkInfo(null);
	}

	static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Chooses a menu entry of MainActivity and returns the view of the section it shows. */
	static View openSection(MainActivity activity, int menuId) {
		shadowOf(activity).clickMenuItem(menuId);
		activity.getFragmentManager().executePendingTransactions();
		return activity.getFragmentManager().findFragmentById(R.id.container).getView();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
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
