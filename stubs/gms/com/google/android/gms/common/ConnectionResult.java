package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult, which is not served as a jar: the one
 * result code the app compares against.
 */
public class ConnectionResult {
	public static final int SUCCESS = 0;
}
