package lorverio.clases;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;

import lorverio.controlador.Controlador;
import lorverio.servidor.ServicioWebSoap;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Utilidades compartidas por las pantallas: preferencias, espera entre consultas y consultas al
 * servidor. init debe correr antes de getInstanceUtil.
 */
public class Util {

	/* Segundos que deben pasar entre dos consultas de arribos */
	private static final long INTERVALO_CONSULTA = 15;

	private static Util instanciaUtil = null;

	private Util(Context ctx) {
		// Inicializa el servicio web y, con el, la base de datos
		new ServicioWebSoap(ctx);
	}

	/**
	 * Only the first call builds the instance; later calls ignore their context. getInstanceUtil
	 * returns null before this runs.
	 */
	public static void init(Context ctx) {
		if (instanciaUtil == null) {
			instanciaUtil = new Util(ctx);
		}
	}

	public static Util getInstanceUtil() {
		return instanciaUtil;
	}

	public static void SavePreferences(String key, String value, Context ctx) {
		// commit writes synchronously, so a read right after sees the value.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(key, value).commit();
	}

	public static String LoadPreferences(String key, String defecto, Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getString(key, defecto);
	}

	/**
	 * Segundos que faltan para poder consultar arribos otra vez; 0 si ya se puede, y entonces esta
	 * consulta queda registrada como la ultima.
	 */
	public static long tiempoRestanteParaConsultar(Context ctx) {
		// Example: a query saved 4.5 s ago gives 15 - 4 = 11; the division truncates to whole
		// seconds.
		long ahora = System.currentTimeMillis();
		String ultimaConsulta = LoadPreferences("ULTIMACONSULTA", "", ctx);
		// Empty means no earlier query; a stored value must parse as a long.
		if (ultimaConsulta.length() > 0) {
			long restante = INTERVALO_CONSULTA - (ahora - Long.parseLong(ultimaConsulta)) / 1000;
			if (restante > 0) {
				return restante;
			}
		}
		// Saved only when the query is allowed, so refused attempts do not restart the wait.
		SavePreferences("ULTIMACONSULTA", String.valueOf(ahora), ctx);
		return 0;
	}

	public String ObtenerArribosSoap(String identificadorParada, String descripcionLinea, String userId) {
		return ServicioWebSoap.SWFRecuperarProximosArribos(identificadorParada, descripcionLinea, userId);
	}

	public String ObtenerArribosSoap(String identificadorParada, String descripcionLinea, String userId,
			int codigoLineaGrupo) {
		return ServicioWebSoap.SWFRecuperarProximosArribos(identificadorParada, descripcionLinea, userId,
				codigoLineaGrupo);
	}

	/* Reemplaza las banderas de Actividad por las de la linea que informa el servidor */
	public static void RecuperarBanderaPorLinea(String codigoLinea, Context ctx) {
		ArrayList<Bandera> banderas = new ArrayList<Bandera>();
		// Records are codigo;descripcion with an integer codigo. A null response yields an empty
		// list that still replaces the old one.
		ArrayList<String[]> registros = consultarServidor(ctx, "BanderasLinea", "codigoLineaGrupo", codigoLinea);
		if (registros != null) {
			for (String[] registro : registros) {
				banderas.add(new Bandera(Integer.parseInt(registro[0]), registro[1]));
			}
		}
		// Assigned rather than cleared, so holders of the old list keep its contents.
		Actividad.ArrayList_banderas = banderas;
	}

	/* Reemplaza el recorrido de Actividad por los puntos de la bandera, en el orden del recorrido */
	public static void RecuperarRecorridoPorLineaYBandera(String codigoLinea, String codigoBandera, Context ctx) {
		ArrayList<LatLng> recorrido = new ArrayList<LatLng>();
		ArrayList<String[]> registros = consultarServidor(ctx, "RecorridoBandera", "codigoLineaGrupo", codigoLinea,
				"codigoBandera", codigoBandera);
		if (registros != null) {
			for (String[] registro : registros) {
				// Records are latitud;longitud as decimal text.
				recorrido.add(new LatLng(Double.parseDouble(registro[0]), Double.parseDouble(registro[1])));
			}
		}
		Actividad.ArrayList_path_b1 = recorrido;
	}

	/**
	 * Envia al servidor la funcion con sus pares nombre, valor y devuelve los registros de la
	 * respuesta (ver procesarRecurso).
	 */
	public static ArrayList<String[]> consultarServidor(Context ctx, String funcion, Object... pares) {
		// Built only so Comunicacion holds a context before the request.
		new Controlador(ctx);
		Vector<String> nombres = new Vector<String>();
		Vector<Object> valores = new Vector<Object>();
		nombres.addElement("funcion");
		valores.addElement(funcion);
		// pares alternates a String name and its value; an odd length throws. "funcion" always
		// goes first.
		for (int i = 0; i < pares.length; i += 2) {
			nombres.addElement((String) pares[i]);
			valores.addElement(pares[i + 1]);
		}
		return procesarRecurso(Controlador.comunicacionConServidor(nombres, valores));
	}

	/**
	 * Separa una respuesta "0|a;b|c;d" (cortada donde empieza el "<!DOCTYPE", si lo trae) en los
	 * campos de cada registro; los registros sin ";" se saltean. null si no empieza con "0|".
	 */
	public static ArrayList<String[]> procesarRecurso(String resultado) {
		if (resultado == null || !resultado.startsWith("0|")) {
			return null;
		}
		int fin = resultado.indexOf("<!DOCTYPE");
		String datos = resultado.substring(2, fin < 0 ? resultado.length() : fin).trim();
		ArrayList<String[]> registros = new ArrayList<String[]>();
		// Example: "0|1;A|2;B" gives ["1","A"] and ["2","B"]; "0|" gives an empty list, not null.
		for (String registro : datos.split("\\|")) {
			String[] campos = registro.split(";");
			if (campos.length > 1) {
				registros.add(campos);
			}
		}
		return registros;
	}
}
