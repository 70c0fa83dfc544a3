/*
 * Reemplazo propio de ksoap2 (ningun registro lo sirve): el pedido, un metodo con sus propiedades
 * en el orden en que se agregan.
 */
package org.ksoap2.serialization;

import java.util.LinkedHashMap;

public class SoapObject {

	final String namespace;
	final String name;
	final LinkedHashMap<String, Object> propiedades = new LinkedHashMap<String, Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	/**
	 * A repeated name overwrites the value here; ksoap2 keeps both.
	 */
	public SoapObject addProperty(String name, Object value) {
		propiedades.put(name, value);
		return this;
	}
}
