package com.prisavan.sportapp;

/**
 * پکربندی ساخت
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
