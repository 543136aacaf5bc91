package com.lanvivan.coldjoke;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
