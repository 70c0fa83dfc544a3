/*
 * Stand-in del mapa (no se reconstruye): envuelve la imagen del marcador.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromBitmap(Bitmap imagen) {
		return new BitmapDescriptor(imagen);
	}
}
