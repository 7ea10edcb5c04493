package com.fenvinor.m.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
