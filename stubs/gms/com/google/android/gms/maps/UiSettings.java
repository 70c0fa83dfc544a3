/*
 * Stand-in del mapa (no se reconstruye): ajustes de gestos sin efecto.
 */
package com.google.android.gms.maps;

public class UiSettings {

	public void setRotateGesturesEnabled(boolean enabled) {
	}
}
