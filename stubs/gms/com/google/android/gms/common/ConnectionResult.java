/*
 * Stand-in de Google Play services (no se reconstruye): el codigo de exito.
 */
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
