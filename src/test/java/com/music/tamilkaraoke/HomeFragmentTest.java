/*
 * Checks the Home screen inside MainActivity: the pager of recent posts and its tap into Latest
 * Karaoke, the automatic swipe and how it stops once Home is left, the no-network toast, the
 * section tiles, and device registration when no id is stored. HomeFragment is reached through its
 * currentPage field, UDIDKEY and the default preferences. Asynchronous answers are awaited by
 * pumping the paused main looper.
 */
package com.music.tamilkaraoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class HomeFragmentTest extends KaraokeTestBase {

	@Test
	public void pagerShowsRecentPostsAndATapOpensLatestKaraoke() throws Exception {
		MainActivity activity = startMain();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// The adapter is set only once the recent posts have arrived, so a non-null adapter marks
		// the end of the load.
		waitFor("the recent posts", () -> pager.getAdapter() != null);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals("Vaseegara", text(pager.getChildAt(0), R.id.postNameText));
		assertEquals("Kannalane", text(pager.getChildAt(1), R.id.postNameText));
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);

		// The tap replaces Home through a fragment transaction, which is run at once before the
		// container is checked.
		pager.getChildAt(0).findViewById(R.id.photoImageView).performClick();
		activity.getFragmentManager().executePendingTransactions();
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof RecentPostFragment);
		assertEquals("Latest Karaoke", activity.getActionBar().getTitle());
	}

	@Test
	public void autoSwipeReachesTheLastRecentPost() throws Exception {
		MainActivity activity = startMain();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		waitFor("the recent posts", () -> pager.getAdapter() != null);
		HomeFragment home = (HomeFragment) activity.getFragmentManager().findFragmentById(R.id.container);
		// Sets HomeFragment's currentPage to 4 and waits for the pager to reach item 4, the fifth
		// and last post.
		home.currentPage = 4;
		waitFor("the fifth post", () -> pager.getCurrentItem() == 4);

		// leaving Home stops the swipes
		openSection(activity, R.id.action_top10_hits);
		// A new page is set after leaving Home. If any swipe still ran, the pager would move away
		// from 4 during the 5.5 seconds pumped below.
		home.currentPage = 2;
		long end = System.currentTimeMillis() + 5500;
		while (System.currentTimeMillis() < end) {
			// The main looper is paused, so delayed swipes run only when it is idled by hand.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(4, pager.getCurrentItem());
	}

	@Test
	public void withoutNetworkAToastSaysSo() {
		networkOff();
		MainActivity activity = startMain();
		assertTrue(ShadowToast.showedToast("No internet connection!"));
		// Without network the recent posts never load, so the pager has no adapter.
		assertEquals(null, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter());
	}

	@Test
	public void tilesOpenTheirSections() {
		MainActivity activity = startMain();
		Object[][] tiles = {
				{ R.id.oldIsGoldImageView, OldIsGoldFragment.class, "Old Is Gold" },
				{ R.id.top10HitsImageView, Top10HitsFragment.class, "Top 10 Hits" },
				{ R.id.AToZIndexImageView, AToZIndexFragment.class, "A to Z Index" },
				{ R.id.karaokeRequestImageView, RequestKaraokeFragment.class, "Request a Karaoke" } };
		for (Object[] tile : tiles) {
			// The tiles belong to Home's layout, so Home is shown again before each tile is
			// tapped.
			openSection(activity, R.id.action_home);
			activity.findViewById((Integer) tile[0]).performClick();
			activity.getFragmentManager().executePendingTransactions();
			assertEquals(tile[1], activity.getFragmentManager().findFragmentById(R.id.container).getClass());
			assertEquals(tile[2], activity.getActionBar().getTitle());
		}
	}

	@Test
	public void registersTheDeviceWhenNoIdIsStored() throws Exception {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// With no id stored, starting Home begins a registration.
		prefs.edit().remove(HomeFragment.UDIDKEY).commit();
		// a service that fails every request: the id is not stored, so the next start registers again
		final List<String> asked = new CopyOnWriteArrayList<String>();
		HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		down.createContext("/", exchange -> {
			asked.add(exchange.getRequestURI().getPath());
			// Status 500 with no body (-1), so the registration request fails.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		down.start();
		System.setProperty(RestClient.BASE_URL_PROPERTY, "http://127.0.0.1:" + down.getAddress().getPort() + "/");
		startMain();
		// Waits until the registration script has been requested, then checks that the failure
		// stored no id.
		waitFor("the failed registration", () -> asked.contains("/register_udid_ws.php"));
		down.stop(0);
		assertFalse(prefs.contains(HomeFragment.UDIDKEY));

		System.setProperty(RestClient.BASE_URL_PROPERTY, service.baseUrl());
		// the user leaves Home before the registration runs and its answer comes
		final List<Runnable> background = new CopyOnWriteArrayList<Runnable>();
		// AsyncTask work is collected in a list instead of running, so the test can leave Home
		// before the registration runs and then run it by hand.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		openSection(startMain(), R.id.action_notification);
		// Runs the held background work after Home has been replaced by the Notification section.
		background.get(0).run();
		waitFor("the registration", () -> service.devices.containsKey(prefs.getString("Udid", "")));
		waitFor("the toast", () -> ShadowToast.showedToast("Device Registered Successfully!"));
		// The service records the new device with notifications set to "Yes".
		assertEquals("Yes", service.devices.get(prefs.getString("Udid", "")));
	}
}
