/*
 * Holds the C2D_MESSAGE permission name as a constant string.
 */
package com.music.tamilkaraoke;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.androidexample.gcm.permission.C2D_MESSAGE";
    }
}
