/*
 * Stand-in del servicio de anuncios (no se reconstruye): un pedido de anuncio sin contenido.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "emulador";

	public static class Builder {

		/**
		 * The device is ignored here; the library registers it for test ads.
		 */
		public Builder addTestDevice(String dispositivo) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
