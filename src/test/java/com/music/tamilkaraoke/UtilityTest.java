/*
 * Pins Utility's number and timer formatting with fixed inputs and outputs, and also checks its
 * network check and image conversion under Robolectric.
 */
package com.music.tamilkaraoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UtilityTest extends KaraokeTestBase {

	@Test
	public void largeNumbersGetASuffix() {
		// Values under 1000 and negative values come back as plain digits; 1234567 keeps two
		// decimals, 1.23M, and T is the largest suffix, so 5000000000000000 gives 5000T.
		assertEquals("999", Utility.convertLargeNumbers(999L));
		assertEquals("-5000", Utility.convertLargeNumbers(-5000L));
		assertEquals("1K", Utility.convertLargeNumbers(1000L));
		assertEquals("1.23M", Utility.convertLargeNumbers(1234567L));
		assertEquals("5000T", Utility.convertLargeNumbers(5000000000000000L));
	}

	@Test
	public void timerTextShowsHoursOnlyWhenThereAreAny() {
		// 5999 ms truncates to 5 s; 4354000 ms is 1 h 12 min 34 s.
		assertEquals("0:05", Utility.milliSecondsToTimer(5999));
		assertEquals("12:34", Utility.milliSecondsToTimer(754000));
		assertEquals("1:12:34", Utility.milliSecondsToTimer(4354000));
	}

	@Test
	public void progressAndSeekUseWholeSeconds() {
		assertEquals(25, Utility.getProgressPercentage(30500, 120000));
		assertEquals(100, Utility.getProgressPercentage(120000, 120000));
		// 200500 ms counts as 200 whole seconds, and 25 percent of that is 50 s, or 50000 ms.
		assertEquals(50000, Utility.progressToTimer(25, 200500));
		assertEquals(0, Utility.progressToTimer(0, 200500));
	}

	@Test
	public void networkCheckFollowsTheConnection() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(Utility.isNetworkConnectionAvailable(activity));
		networkOff();
		// The same activity is checked again after the base class's networkOff, and the check is
		// expected to return false.
		assertFalse(Utility.isNetworkConnectionAvailable(activity));
	}

	@Test
	public void convertImageKeepsTheSize() {
		Bitmap source = Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888);
		Bitmap converted = Utility.convertImage(source, Bitmap.CompressFormat.PNG, 100);
		assertEquals(24, converted.getWidth());
		assertEquals(16, converted.getHeight());
	}
}
