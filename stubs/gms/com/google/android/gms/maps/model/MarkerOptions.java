/*
 * Stand-in del mapa (no se reconstruye): guarda la posicion y el icono del marcador.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {

	public LatLng posicion;
	public BitmapDescriptor icono;

	public MarkerOptions position(LatLng latLng) {
		posicion = latLng;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor descriptor) {
		icono = descriptor;
		return this;
	}
}
