package com.renlerex.app.projectq;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
