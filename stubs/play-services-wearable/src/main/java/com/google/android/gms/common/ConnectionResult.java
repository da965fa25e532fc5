/*
 * Stand-in for Google Play services, which no registry serves: the outcome of a failed
 * connection. The stand-in's GoogleApiClient always connects, so none is made.
 */
package com.google.android.gms.common;

/**
 * Why a GoogleApiClient could not connect.
 */
public class ConnectionResult {
}
