/*
 * Stand-in del mapa (no se reconstruye): crea el movimiento de camara (el zoom no se usa).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {

	/**
	 * The zoom is ignored here; the library zooms as well.
	 */
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng);
	}
}
