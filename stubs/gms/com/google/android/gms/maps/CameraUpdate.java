/*
 * Stand-in del mapa (no se reconstruye): un movimiento de camara hacia un punto.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

	final LatLng destino;

	CameraUpdate(LatLng destino) {
		this.destino = destino;
	}
}
