/*
 * Stand-in del mapa (no se reconstruye): guarda los puntos de la polilinea, en orden.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {

	public final List<LatLng> puntos = new ArrayList<LatLng>();

	public PolylineOptions add(LatLng punto) {
		puntos.add(punto);
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}
}
