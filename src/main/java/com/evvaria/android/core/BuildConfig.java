package com.evvaria.android.core;

/* Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
	public static final boolean DEBUG = Boolean.parseBoolean( "true");
	public static final String LIBRARY_PACKAGE_NAME = "com.evvaria.android.core";
	public static final String BUILD_TYPE = "release";
}
