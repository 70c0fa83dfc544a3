/*
 * Reemplazo propio de ksoap2 (ningun registro lo sirve): envia el sobre por HTTP POST con el
 * encabezado SOAPAction y lee la respuesta en el mismo sobre.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

	private final String url;
	private final int timeout;

	public HttpTransportSE(String url) {
		this(url, 20000);
	}

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
		HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
		try {
			conexion.setConnectTimeout(timeout);
			conexion.setReadTimeout(timeout);
			conexion.setRequestMethod("POST");
			conexion.setDoOutput(true);
			conexion.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			conexion.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			OutputStream salida = conexion.getOutputStream();
			envelope.escribir(salida);
			salida.close();
			// Un Fault llega con estado 500: se lee igual para informar su texto
			InputStream entrada = conexion.getResponseCode() >= 400 ? conexion.getErrorStream() : conexion.getInputStream();
			try {
				envelope.leer(entrada);
			} finally {
				entrada.close();
			}
		} finally {
			conexion.disconnect();
		}
	}
}
