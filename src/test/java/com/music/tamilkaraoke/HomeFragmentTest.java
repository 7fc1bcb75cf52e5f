package com.music.tamilkaraoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HomeFragmentTest extends KaraokeTestBase {

	@Test
	public void pagerShowsRecentPostsAndATapOpensLatestKaraoke() throws Exception {
		MainActivity activity = startMain();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		waitFor("the recent posts", () -> pager.getAdapter() != null);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals("Vaseegara", text(pager.getChildAt(0), R.id.postNameText));
		assertEquals("Kannalane", text(pager.getChildAt(1), R.id.postNameText));
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);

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
		home.currentPage = 4;
		waitFor("the fifth post", () -> pager.getCurrentItem() == 4);
	}

	@Test
	public void withoutNetworkAToastSaysSo() {
		networkOff();
		MainActivity activity = startMain();
		assertTrue(ShadowToast.showedToast("No internet connection!"));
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
		prefs.edit().remove(HomeFragment.UDIDKEY).commit();
		startMain();
		waitFor("the registration", () -> service.devices.containsKey(prefs.getString("Udid", "")));
		waitFor("the toast", () -> ShadowToast.showedToast("Device Registered Successfully!"));
		assertEquals("Yes", service.devices.get(prefs.getString("Udid", "")));
	}
}
