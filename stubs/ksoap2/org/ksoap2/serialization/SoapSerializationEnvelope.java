/*
 * Reemplazo propio de ksoap2 (ningun registro lo sirve): escribe el sobre SOAP 1.1 del pedido
 * (headerOut en el Header, las propiedades en el Body) y lee de la respuesta el texto del
 * elemento resultado, con el serializador y el parser de kxml2.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/* Estilo .NET: las propiedades van en el namespace del metodo */
	public boolean dotNet;
	public Element[] headerOut;
	private SoapObject pedido;
	private SoapPrimitive respuesta;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject pedido) {
		this.pedido = pedido;
	}

	public Object getResponse() {
		return respuesta;
	}

	public void escribir(OutputStream salida) throws IOException {
		XmlSerializer xml = new KXmlSerializer();
		xml.setOutput(salida, "UTF-8");
		xml.startDocument("UTF-8", null);
		xml.setPrefix("soap", ENV);
		xml.startTag(ENV, "Envelope");
		xml.startTag(ENV, "Header");
		if (headerOut != null) {
			for (Element elemento : headerOut) {
				elemento.write(xml);
			}
		}
		xml.endTag(ENV, "Header");
		xml.startTag(ENV, "Body");
		if (dotNet) {
			xml.setPrefix("", pedido.namespace);
		}
		xml.startTag(pedido.namespace, pedido.name);
		String namespacePropiedades = dotNet ? pedido.namespace : "";
		for (String nombre : pedido.propiedades.keySet()) {
			xml.startTag(namespacePropiedades, nombre);
			// Plain text with no xsi:type attribute, unlike ksoap2 by default.
			xml.text(String.valueOf(pedido.propiedades.get(nombre)));
			xml.endTag(namespacePropiedades, nombre);
		}
		xml.endTag(pedido.namespace, pedido.name);
		xml.endTag(ENV, "Body");
		xml.endTag(ENV, "Envelope");
		xml.endDocument();
	}

	/* Body > respuesta del metodo > resultado: su texto es la respuesta; un Fault es un error */
	public void leer(InputStream entrada) throws IOException, XmlPullParserException {
		XmlPullParser xml = new KXmlParser();
		xml.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		xml.setInput(entrada, null);
		int profundidadBody = -1;
		boolean falla = false;
		while (xml.next() != XmlPullParser.END_DOCUMENT) {
			if (xml.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if (profundidadBody < 0) {
				if (ENV.equals(xml.getNamespace()) && "Body".equals(xml.getName())) {
					profundidadBody = xml.getDepth();
				}
			} else if (xml.getDepth() == profundidadBody + 1) {
				falla = ENV.equals(xml.getNamespace()) && "Fault".equals(xml.getName());
			} else if (xml.getDepth() == profundidadBody + 2) {
				String nombre = xml.getName();
				String texto = xml.nextText();
				if (!falla) {
					respuesta = new SoapPrimitive(texto);
					return;
				}
				if ("faultstring".equals(nombre)) {
					// A Fault gives a plain IOException with the faultstring, unlike ksoap2, which
					// throws SoapFault.
					throw new IOException(texto);
				}
			}
		}
		throw new IOException("Respuesta SOAP sin resultado");
	}
}
