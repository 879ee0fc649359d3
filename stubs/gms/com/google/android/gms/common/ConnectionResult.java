/*
 * Stand-in for Google Play services' ConnectionResult (not served by any registry). The
 * stand-in client never fails to connect, so no result is ever handed out; callers only name
 * the type.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
