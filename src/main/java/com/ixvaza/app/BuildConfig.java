package com.ixvaza.app;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.ixvaza.app";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 36;
    public static final String VERSION_NAME = "1.9.6.7";
    public static final String API_BASE_URL = "https://app-backend.example/api/v1/mobile/";
    public static final String WEB_BASE_URL = "https://app-backend.example/";
}
