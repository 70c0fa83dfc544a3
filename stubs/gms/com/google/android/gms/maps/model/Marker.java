/*
 * Stand-in del mapa (no se reconstruye): un marcador sin ventana de informacion.
 */
package com.google.android.gms.maps.model;

public class Marker {

	public void hideInfoWindow() {
	}
}
