/*
 * Checks the Request a Karaoke form. The first empty required field stops the send, a full form
 * posts every field with the checked delivery to the service, and a failed post shows an error
 * toast.
 */
package com.music.tamilkaraoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RequestKaraokeTest extends KaraokeTestBase {

	/**
	 * FIELDS and VALUES are parallel: VALUES[i] is typed into FIELDS[i].
	 */
	static final int[] FIELDS = { R.id.nameEditText, R.id.emailEditText, R.id.mobileNoEditText, R.id.countryEditText,
			R.id.songNameEditText, R.id.movieNameEditText, R.id.movieLangugaeEditText, R.id.messageEditText };
	static final String[] VALUES = { "Meena", "meena@mail.example", "0123456789", "India", "Anbe Anbe", "Sample Movie",
			"Tamil", "Soon please" };

	/**
	 * Opens a fresh form and fills its first count fields in order, leaving the rest empty.
	 */
	static View fill(int count) {
		View form = openSection(startMain(), R.id.action_request_karaoke);
		for (int i = 0; i < count; i++) {
			((EditText) form.findViewById(FIELDS[i])).setText(VALUES[i]);
		}
		return form;
	}

	@Test
	public void theFirstEmptyRequiredFieldStopsTheRequest() {
		// Three fields are filled, so country is the first empty one; the empty song name after it
		// gets no error.
		View form = fill(3);
		int before = service.requests.size();
		form.findViewById(R.id.btn_send).performClick();
		assertNull(((EditText) form.findViewById(R.id.mobileNoEditText)).getError());
		assertEquals("This field is required.", ((EditText) form.findViewById(R.id.countryEditText)).getError());
		assertNull(((EditText) form.findViewById(R.id.songNameEditText)).getError());
		// No request reached the service.
		assertEquals(before, service.requests.size());
	}

	@Test
	public void aFullFormPostsEveryFieldWithTheCheckedDelivery() throws Exception {
		View form = fill(FIELDS.length);
		((RadioButton) form.findViewById(R.id.normalDeliveryRadioButton)).setChecked(true);
		final int before = service.requests.size();
		form.findViewById(R.id.btn_send).performClick();
		waitFor("the toast", () -> ShadowToast.showedToast("Mail sent successfully!"));
		// The service's list of posted requests grows by one, and the entry at the old size is
		// this request.
		Map<String, String> request = service.requests.get(before);
		String[] keys = { "name", "email", "mobile", "country", "song_name", "movie_name", "movie_language", "message" };
		for (int i = 0; i < keys.length; i++) {
			assertEquals(VALUES[i], request.get(keys[i]));
		}
		assertEquals("Normal delivery", request.get("delivery_time"));
	}

	@Test
	public void aFailedRequestSaysSo() throws Exception {
		View form = fill(FIELDS.length);
		// The address is changed after the form is filled, so only the send fails.
		pointAtNothing();
		form.findViewById(R.id.btn_send).performClick();
		waitFor("the toast", () -> ShadowToast.showedToast("Unable to Send Email!"));
	}
}
