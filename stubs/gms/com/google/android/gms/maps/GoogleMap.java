/*
 * Stand-in del mapa (no se reconstruye el renderizador): no dibuja nada, guarda las polilineas, los
 * marcadores y el destino de la camara que recibe, para poder leer lo que se dibujo.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public final List<PolylineOptions> polilineas = new ArrayList<PolylineOptions>();
	public final List<MarkerOptions> marcadores = new ArrayList<MarkerOptions>();
	public LatLng destinoCamara;
	private final UiSettings uiSettings = new UiSettings();

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapType(int type) {
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	/**
	 * Returns nothing and only records, unlike the library, which returns the drawn Polyline.
	 */
	public void addPolyline(PolylineOptions options) {
		polilineas.add(options);
	}

	public Marker addMarker(MarkerOptions options) {
		marcadores.add(options);
		return new Marker();
	}

	public void animateCamera(CameraUpdate update) {
		destinoCamara = update.destino;
	}
}
