package com.example.jingying02;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
