/*
 * Stand-in del mapa (no se reconstruye): la imagen del marcador no se dibuja.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromBitmap(Bitmap imagen) {
		return new BitmapDescriptor();
	}
}
