package com.sellalor.xundian;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
