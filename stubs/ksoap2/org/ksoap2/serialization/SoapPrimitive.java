/*
 * Reemplazo propio de ksoap2 (ningun registro lo sirve): el texto del elemento resultado.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

	private final String value;

	public SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
