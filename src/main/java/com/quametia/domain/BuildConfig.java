package com.quametia.domain;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String BASE_URL = "https://backend-dev.example/api/";
    public static final String LIBRARY_PACKAGE_NAME = "com.quametia.domain";
    public static final String TICKET_SERVICE = "https://support-dev.example/";
    public static final String BUILD_NAME = "dev";
    public static final String BUILD_TYPE = "debug";
}
