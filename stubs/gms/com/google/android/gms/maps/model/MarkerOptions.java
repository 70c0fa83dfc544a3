/*
 * Stand-in del mapa (no se reconstruye): guarda la posicion del marcador.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {

	public LatLng posicion;

	public MarkerOptions position(LatLng latLng) {
		posicion = latLng;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor descriptor) {
		return this;
	}
}
