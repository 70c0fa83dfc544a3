/*
 * Stand-in de Google Play services (no se reconstruye): siempre informa que estan disponibles, asi
 * las pantallas recorren su codigo de anuncios con el AdView stand-in.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	/**
	 * Always SUCCESS here; the library reports the device's real state.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
