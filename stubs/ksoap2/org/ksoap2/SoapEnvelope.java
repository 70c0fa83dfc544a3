/*
 * Reemplazo propio de ksoap2 (ningun registro lo sirve): solo lo que usa ServicioWebSoap.
 */
package org.ksoap2;

public class SoapEnvelope {

	/* SOAP 1.1 */
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	protected final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
