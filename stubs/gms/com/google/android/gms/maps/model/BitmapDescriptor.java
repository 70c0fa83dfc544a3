/*
 * Stand-in del mapa (no se reconstruye): la imagen de un marcador, que no se dibuja.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
}
