/*
 * Stand-in del mapa (no se reconstruye): la imagen de un marcador.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {

	public final Bitmap imagen;

	BitmapDescriptor(Bitmap imagen) {
		this.imagen = imagen;
	}
}
