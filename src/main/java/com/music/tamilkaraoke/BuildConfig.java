package com.music.tamilkaraoke;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
