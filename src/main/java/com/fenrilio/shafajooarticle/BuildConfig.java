package com.fenrilio.shafajooarticle;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
