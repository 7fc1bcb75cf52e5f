/*
 * Checks that the notification switch posts the setting for the stored device id, and the toasts
 * shown on success, for an unknown id and for an empty id.
 */
package com.music.tamilkaraoke;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NotificationTest extends KaraokeTestBase {

	@Test
	public void theSwitchPostsTheSettingForTheStoredId() throws Exception {
		MainActivity activity = startMain();
		Switch setting = (Switch) openSection(activity, R.id.action_notification).findViewById(R.id.settingSwitch);

		// one answer before the next toggle, so the service sees them in order
		setting.setChecked(true);
		waitFor("the toast", () -> ShadowToast.showedToast("Your setting has been saved successfully!"));
		setting.setChecked(false);
		waitFor("the setting", () -> "No".equals(service.devices.get(DEVICE)));
		setting.setChecked(true);
		waitFor("the setting", () -> "Yes".equals(service.devices.get(DEVICE)));

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// An id the service has no record of, so saving fails.
		prefs.edit().putString("Udid", "not-registered").commit();
		setting.setChecked(false);
		waitFor("the toast", () -> ShadowToast.showedToast("Unable to save notification"));

		// The toast is checked without waiting, because the empty id is rejected before any answer
		// comes.
		prefs.edit().putString("Udid", "").commit();
		setting.setChecked(true);
		assertEquals("Udid is not registered.", ShadowToast.getTextOfLatestToast());
	}
}
