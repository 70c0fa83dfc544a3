/*
 * Stand-in del mapa (no se reconstruye): guarda los puntos, en orden, y el color de la polilinea.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {

	public final List<LatLng> puntos = new ArrayList<LatLng>();
	public int color;

	public PolylineOptions add(LatLng punto) {
		puntos.add(punto);
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}
}
