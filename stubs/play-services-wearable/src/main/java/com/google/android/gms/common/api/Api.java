/*
 * Stand-in for Google Play services, which no registry serves: names an API that a
 * GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

/**
 * An API of Play services, such as Wearable.API.
 */
public class Api {
}
