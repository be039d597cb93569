package com.selsaro.lingcinema;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
