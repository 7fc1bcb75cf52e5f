package com.music.tamilkaraoke;

import android.support.v4.view.ViewPager;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.service.StandInService;

/**
 * The app's start on this machine, not a test: Robolectric, the host here, launches MainActivity
 * as a device would, against the stand-in web service, lets it load and prints what the home
 * screen shows. README names the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInService service = new StandInService(0, new File("stubs/service"));
		System.setProperty(RestClient.BASE_URL_PROPERTY, service.baseUrl());
		System.out.println("Stand-in web service at " + service.baseUrl());

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		KaraokeTestBase.waitFor("the recent posts", new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null;
			}
		});

		System.out.println("Screen: " + activity.getActionBar().getTitle());
		HomeFragment.ViewPagerAdapter adapter = (HomeFragment.ViewPagerAdapter) pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			System.out.println("Recent post " + (i + 1) + ": " + adapter.getRecentPostList().get(i).getPostTitle());
		}
		for (int id : new int[] { R.id.oldIsGoldImageView, R.id.top10HitsImageView, R.id.AToZIndexImageView,
				R.id.karaokeRequestImageView }) {
			System.out.println("Tile: " + activity.findViewById(id).getContentDescription());
		}
		System.out.println("Ad banner: " + activity.findViewById(R.id.adView).getClass().getSimpleName());
		service.stop();
	}
}
