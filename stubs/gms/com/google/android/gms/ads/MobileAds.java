/*
 * Stand-in del servicio de anuncios (no se reconstruye): inicializar no hace nada.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

	/**
	 * Does nothing, unlike the library, which starts the ads SDK.
	 */
	public static void initialize(Context context, String idAplicacion) {
	}
}
