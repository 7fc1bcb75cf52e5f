package com.google.android.gms.ads;

/**
 * Stand-in for Google's AdMob ad request, which is not served as a jar. It carries nothing.
 */
public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
