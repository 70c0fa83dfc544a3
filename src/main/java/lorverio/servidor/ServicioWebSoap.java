/*
 * Static helpers that call ASMX SOAP services over HTTP with ksoap2 and return each reply as a
 * plain string. Each public method builds a SoapObject request and wraps it in a SOAP 1.1 envelope
 * with dotNet set. It posts the envelope through HttpTransportSE and reads the reply as a
 * SoapPrimitive. The constructor stores the Context in a static field and calls
 * DatabaseManager.init. Construct an instance before the first SWFRecuperarProximosArribos
 * overload, since it fetches DatabaseManager.getInstance. Most methods turn any failure into
 * "-1|ERROR", but SWFRecuperarTodasEmpresasAMigrar returns the exception message instead.
 */
package lorverio.servidor;

import android.content.Context;
import android.util.Log;

import lorverio.controlador.DatabaseManager;

import java.text.DecimalFormat;
import java.util.Random;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class ServicioWebSoap {


	/**
	 * Static, so it is shared by every instance, and each new construction replaces the stored
	 * Context.
	 */
	private static Context context;

	/**
	 * Assigned only inside the four-argument-less overload of SWFRecuperarProximosArribos, just
	 * before it is used.
	 */
	private static DatabaseManager manager;

	private static String TAG = "SOAP";

	public ServicioWebSoap(Context context) {
		ServicioWebSoap.setContext(context);
		DatabaseManager.init(context);

	}

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		ServicioWebSoap.context = context;
	}
	
	/**
	 * Resolves the line group code from the description through the database, then queries the
	 * arrival service on a randomly chosen host.
	 */
	public static String SWFRecuperarProximosArribos(String identificadorParada, String descripcionLinea, String userId) {
		String result = "";
		String URL;
		String NAMESPACE = "http://serviciosWebSms.buses.example/";
		String METHOD_NAME = "RecuperarHorarioCuandoLlegaAndroid";
		String ACTION = NAMESPACE + METHOD_NAME;

		// servidor elegido al azar entre 00 y 99
		Random r = new Random();
		// nextInt(100) yields 0 to 99, and the "00" pattern pads it, so 7 becomes "07" and the
		// host becomes swandroidcuandollega07.
		int sitio = r.nextInt(100);

		DecimalFormat formatter = new DecimalFormat("00");
		String versionSitioFormatted = formatter.format(sitio);

		Log.i(TAG, versionSitioFormatted);

		URL = "http://swandroidcuandollega" + versionSitioFormatted + ".buses.example/ServicioWebHorariosProximos.asmx";
		
		
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		
		manager = DatabaseManager.getInstance();

		int codigoLineaGrupo;
		
		if(descripcionLinea.equals("TODOS")){
			codigoLineaGrupo = 0;
		}else{
			codigoLineaGrupo = manager.recuperarCodLineaPorDescripcion(descripcionLinea);
		}			

		request.addProperty("identificadorParada", identificadorParada);
		request.addProperty("userId", userId);
		request.addProperty("descripcionLinea", descripcionLinea);
		request.addProperty("usuario", "SERVICE_USER");
		request.addProperty("clave", "SERVICE_PASSWORD");
		request.addProperty("codigoLineaGrupo", codigoLineaGrupo);	


		// Setting dotNet makes ksoap2 serialize the body in the form .NET ASMX services expect.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // replace by whatever
		// envelope
		// version
		// you're using
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// The 25000 ms timeout bounds the call, and a timeout lands in the catch as "-1|ERROR".
		HttpTransportSE transporte = new HttpTransportSE(URL, 25000);

		String res;
		try {
			transporte.call(ACTION, envelope);

			res = ((SoapPrimitive) envelope.getResponse()).toString();

			// A reply is accepted only when its first character is '0'. For example, "0|..." is
			// returned unchanged, while "1|..." becomes "-1|ERROR". An empty reply makes charAt
			// throw, and a non-primitive reply fails the cast. Both end in the catch.
			if (res.charAt(0) == '0') {
				result = res;
			} else {
				result = "-1|ERROR";
			}
		} catch (Exception e) {
			result = "-1|ERROR";
		}
		return result;

	}
	
	/**
	 * Same request as the other overload, but the caller supplies the line group code, so no
	 * database access or init is needed.
	 */
	public static String SWFRecuperarProximosArribos(String identificadorParada, String descripcionLinea, String userId, int codigoLineaGrupo) {
		String result = "";
		String URL;
		String NAMESPACE = "http://serviciosWebSms.buses.example/";
		String METHOD_NAME = "RecuperarHorarioCuandoLlegaAndroid";
		String ACTION = NAMESPACE + METHOD_NAME;
		SoapPrimitive resultado_xml;

		// servidor elegido al azar entre 00 y 99
		Random r = new Random();
		int sitio = r.nextInt(100);

		DecimalFormat formatter = new DecimalFormat("00");
		String versionSitioFormatted = formatter.format(sitio);

		Log.i(TAG, versionSitioFormatted);

		URL = "http://swandroidcuandollega" + versionSitioFormatted + ".buses.example/ServicioWebHorariosProximos.asmx";
		
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		if(codigoLineaGrupo == -1){
			codigoLineaGrupo = 0;
		}		

		request.addProperty("identificadorParada", identificadorParada);
		request.addProperty("userId", userId);
		request.addProperty("descripcionLinea", descripcionLinea);
		request.addProperty("usuario", "SERVICE_USER");
		request.addProperty("clave", "SERVICE_PASSWORD");
		request.addProperty("codigoLineaGrupo", codigoLineaGrupo);	


		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // replace by whatever
		// envelope
		// version
		// you're using
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		HttpTransportSE transporte = new HttpTransportSE(URL, 25000);

		String res;
		try {
			transporte.call(ACTION, envelope);

			resultado_xml = (SoapPrimitive) envelope.getResponse();

			res = resultado_xml.toString();

			if (res.charAt(0) == '0') {
				result = res;
			} else {
				result = "-1|ERROR";
			}
		} catch (Exception e) {
			result = "-1|ERROR";
		}
		return result;

	}

	/**
	 * Unlike the other calls, this one uses the tempuri namespace and one of five hosts. It
	 * authenticates through a SOAP header rather than body properties and has no explicit timeout.
	 * It returns the reply without the leading '0' check.
	 */
	public static String SWFRecuperarTodasEmpresasAMigrar() {

		String result = "";

		String NAMESPACE = "http://tempuri.org/";
		String URL;
		String METHOD_NAME = "RecuperarTodasEmpresasAMigrar";
		String ACTION = NAMESPACE + METHOD_NAME;

		// servidor elegido al azar entre 01 y 05
		Random generator = new Random();
		int sitio = 0;

		// nextInt(5) gives 0 to 4, and adding 1 shifts it to 1 to 5. For example, 2 becomes 3,
		// formatted as "03", giving host swandroidcuandollegasmp03.
		sitio = generator.nextInt(5) + 1;


		DecimalFormat formatter = new DecimalFormat("00");
		String versionSitioFormatted = formatter.format(sitio);

		URL = "http://swandroidcuandollegasmp" + versionSitioFormatted + ".buses.example/Paradas.asmx";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		// One-element array, because the only header sent is the credentials element.
		envelope.headerOut = new Element[1];
		envelope.headerOut[0] = buildAuthHeader(NAMESPACE);
		envelope.setOutputSoapObject(request);

		HttpTransportSE se = new HttpTransportSE(URL);

		String resp;

		try {
			se.call(ACTION, envelope);

			SoapPrimitive resultado_xml = (SoapPrimitive) envelope.getResponse();
			resp = resultado_xml.toString();
			result = resp;

		} catch (Exception e) {
			// getMessage may be null, so callers can receive null as well as error text. Nothing
			// marks this string as an error.
			result = e.getMessage();
		}

		return result;
	}

	/**
	 * Builds a UserDetails element holding userName and password text children, all in the
	 * namespace passed in, so the header matches the body's namespace.
	 */
	private static Element buildAuthHeader(String NAMESPACE) {
		Element h = new Element().createElement(NAMESPACE, "UserDetails");
		Element username = new Element().createElement(NAMESPACE, "userName");
		String _username = "HEADER_USER";
		username.addChild(Node.TEXT, _username);
		h.addChild(Node.ELEMENT, username);

		Element pass = new Element().createElement(NAMESPACE, "password");
		String _password = "HEADER_PASSWORD";
		pass.addChild(Node.TEXT, _password);
		h.addChild(Node.ELEMENT, pass);

		return h;
	}

	/**
	 * Fetches the marquee text for a user from a single fixed host, with the same '0'-prefix
	 * acceptance rule as the arrival queries.
	 */
	public static String SWFRecuperarMarkesina(String userId) {
		String result = "";
		String NAMESPACE = "http://serviciosWebSms.buses.example/";
		String METHOD_NAME = "RecuperarMarkesinaCuandoLlegaAndroidPorUserId";
		String ACTION = NAMESPACE + METHOD_NAME;
		SoapPrimitive resultado_xml;

		String URL = "http://servicioswebsms.buses.example/ServicioWebHorariosProximos.asmx";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);


		request.addProperty("userId", userId);
		request.addProperty("usuario", "SERVICE_USER");
		request.addProperty("clave", "SERVICE_PASSWORD");

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // replace by whatever
		// envelope
		// version
		// you're using
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// No timeout is passed here, unlike the random-host calls that set 25000 ms.
		HttpTransportSE se = new HttpTransportSE(URL);

		String res;
		try {
			se.call(ACTION, envelope);

			resultado_xml = (SoapPrimitive) envelope.getResponse();

			res = resultado_xml.toString();

			if (res.charAt(0) == '0') {
				result = res;
			} else {
				result = "-1|ERROR";
			}
		} catch (Exception e) {
			result = "-1|ERROR";
		}
		return result;

	}
	
	/**
	 * Requests the line list for a user on a random host from 00 to 99. The body carries the same
	 * service credentials as the arrival queries, plus a fixed codigoAplicacion.
	 */
	public static String SWFRecuperarLineas(String userId) {
		String result = "";
		String URL;
		String NAMESPACE = "http://serviciosWebSms.buses.example/";
		String METHOD_NAME = "RecuperarLineas";
		String ACTION = NAMESPACE + METHOD_NAME;
		SoapPrimitive resultado_xml;

		// servidor elegido al azar entre 00 y 99
		Random r = new Random();
		int sitio = r.nextInt(100);

		DecimalFormat formatter = new DecimalFormat("00");
		String versionSitioFormatted = formatter.format(sitio);

		Log.i(TAG, versionSitioFormatted);

		URL = "http://swandroidcuandollega" + versionSitioFormatted + ".buses.example/ServicioWebHorariosProximos.asmx";

		
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		request.addProperty("userId", userId);
		request.addProperty("codigoAplicacion", 11);
		request.addProperty("usuario", "SERVICE_USER");
		request.addProperty("clave", "SERVICE_PASSWORD");	


		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // replace by whatever
		// envelope
		// version
		// you're using
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		HttpTransportSE transporte = new HttpTransportSE(URL, 25000);

		String res;
		try {
			transporte.call(ACTION, envelope);

			resultado_xml = (SoapPrimitive) envelope.getResponse();

			res = resultado_xml.toString();

			// Same acceptance rule as the other queries: only replies starting with '0' pass, and
			// anything else, including an empty reply, becomes "-1|ERROR".
			if (res.charAt(0) == '0') {
				result = res;
			} else {
				result = "-1|ERROR";
			}
		} catch (Exception e) {
			result = "-1|ERROR";
		}
		return result;

	}
}
