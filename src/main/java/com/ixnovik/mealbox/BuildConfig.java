package com.ixnovik.mealbox;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
