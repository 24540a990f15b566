package com.zalvatec.android;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
