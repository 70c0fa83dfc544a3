/*
 * Stand-in del servicio de anuncios (no se reconstruye): una vista en blanco que no carga nada.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Loads nothing, unlike the library's AdView, which requests an ad.
	 */
	public void loadAd(AdRequest request) {
	}
}
