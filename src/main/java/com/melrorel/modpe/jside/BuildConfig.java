package com.melrorel.modpe.jside;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
