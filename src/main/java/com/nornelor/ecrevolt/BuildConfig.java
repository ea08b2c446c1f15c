package com.nornelor.ecrevolt;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
