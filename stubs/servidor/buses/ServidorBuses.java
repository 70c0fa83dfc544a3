/*
 * Servidor de reemplazo de los servidores de colectivos, que no se pueden usar aqui: atiende en
 * 127.0.0.1:80 los metodos SOAP de ServicioWebSoap y las funciones de Receiver.aspx que envia
 * Comunicacion, y calcula cada respuesta a partir de stubs/servidor/datos.txt y del pedido.
 * stubs/hosts lleva los nombres de los servidores a esta maquina.
 */
package buses;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ServidorBuses {

	/* Radio, en metros, dentro del cual una parada es cercana */
	private static final double RADIO_CERCANAS = 1000;
	/* Comunicacion corta la respuesta de Receiver.aspx donde empieza la pagina */
	private static final String PAGINA = "<!DOCTYPE html><html><body></body></html>";
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final Pattern PROPIEDAD = Pattern.compile("<(?:[\\w.-]+:)?(\\w+)(?:\\s[^>]*)?>([^<]*)</(?:[\\w.-]+:)?\\1>");

	private static HttpServer servidor;

	/* Registros de datos.txt: el tipo y sus campos */
	private final List<String[]> datos = new ArrayList<String[]>();

	public static void main(String[] args) throws IOException {
		iniciar();
		System.out.println("Servidor de colectivos de reemplazo en 127.0.0.1:80");
	}

	/** Inicia el servidor una sola vez; si el puerto ya esta tomado, ya hay uno atendiendo. */
	public static synchronized void iniciar() throws IOException {
		if (servidor != null) {
			return;
		}
		ServidorBuses buses = new ServidorBuses(System.getProperty("servidor.datos", "stubs/servidor/datos.txt"));
		try {
			servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			return;
		}
		servidor.createContext("/", buses::atender);
		servidor.start();
	}

	/** Detiene el servidor; las pruebas simulan asi un servidor que no responde. */
	public static synchronized void detener() {
		if (servidor != null) {
			servidor.stop(0);
			servidor = null;
		}
	}

	ServidorBuses(String archivo) throws IOException {
		for (String renglon : Files.readAllLines(Paths.get(archivo), StandardCharsets.UTF_8)) {
			if (!renglon.isBlank() && !renglon.startsWith("#")) {
				String[] campos = renglon.split(";", -1);
				datos.add(campos);
			}
		}
	}

	private void atender(HttpExchange intercambio) throws IOException {
		String cuerpo = new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String ruta = intercambio.getRequestURI().getPath();
		int estado = 200;
		String respuesta;
		try {
			if (ruta.endsWith(".asmx")) {
				String accion = intercambio.getRequestHeaders().getFirst("SOAPAction").replace("\"", "");
				String metodo = accion.substring(accion.lastIndexOf('/') + 1);
				Map<String, String> p = new HashMap<String, String>();
				Matcher m = PROPIEDAD.matcher(cuerpo);
				while (m.find()) {
					p.put(m.group(1), m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
				}
				respuesta = sobre(metodo, accion.substring(0, accion.lastIndexOf('/') + 1), soap(metodo, p));
			} else {
				Map<String, String> p = new HashMap<String, String>();
				for (String par : cuerpo.split("&")) {
					String[] nv = par.split("=", 2);
					p.put(URLDecoder.decode(nv[0], "UTF-8"), nv.length > 1 ? URLDecoder.decode(nv[1], "UTF-8") : "");
				}
				respuesta = receiver(p) + "\r\n" + PAGINA;
			}
		} catch (RuntimeException e) {
			estado = 500;
			respuesta = "<soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body><soap:Fault><faultcode>soap:Server</faultcode>"
					+ "<faultstring>" + escapar(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
		}
		byte[] bytes = respuesta.getBytes(StandardCharsets.UTF_8);
		intercambio.getResponseHeaders().set("Content-Type", ruta.endsWith(".asmx") ? "text/xml; charset=utf-8" : "text/html; charset=utf-8");
		intercambio.sendResponseHeaders(estado, bytes.length);
		try (OutputStream salida = intercambio.getResponseBody()) {
			salida.write(bytes);
		}
	}

	private static String sobre(String metodo, String namespace, String resultado) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
				+ "<" + metodo + "Response xmlns=\"" + namespace + "\"><" + metodo + "Result>" + escapar(resultado)
				+ "</" + metodo + "Result></" + metodo + "Response></soap:Body></soap:Envelope>";
	}

	private static String escapar(String texto) {
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	String soap(String metodo, Map<String, String> p) {
		switch (metodo) {
		case "RecuperarLineas":
			return "0|" + unir("LINEA", l -> true, l -> l[1] + ";" + l[2], "|");
		case "RecuperarMarkesinaCuandoLlegaAndroidPorUserId":
			return "0|" + buscar("MARQUESINA", r -> true)[1];
		case "RecuperarTodasEmpresasAMigrar":
			return unir("MIGRACION", m -> true, m -> m[1] + ";"
					+ LocalDate.parse(m[2]).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() + ";" + m[3], "@");
		case "RecuperarHorarioCuandoLlegaAndroid":
			return "0|" + arribos(p.get("identificadorParada"), p.get("codigoLineaGrupo"));
		default:
			throw new IllegalArgumentException("Metodo desconocido: " + metodo);
		}
	}

	/* Proximo paso de cada linea y bandera por la parada (todas las lineas con codigo 0) */
	private String arribos(String parada, String linea) {
		if (buscar("PARADA", r -> r[2].equals(parada)) == null) {
			return "Parada inexistente";
		}
		if (buscar("SERVICIO", s -> s[1].equals(parada)) == null) {
			return "Sin datos disponibles para esta parada";
		}
		Calendar ahora = Calendar.getInstance();
		int minuto = ahora.get(Calendar.HOUR_OF_DAY) * 60 + ahora.get(Calendar.MINUTE);
		List<String> arribos = new ArrayList<String>();
		for (String[] s : filtrar("SERVICIO", s -> s[1].equals(parada) && ("0".equals(linea) || s[2].equals(linea)))) {
			String[] hora = s[4].split(":");
			int primero = Integer.parseInt(hora[0]) * 60 + Integer.parseInt(hora[1]);
			int frecuencia = Integer.parseInt(s[5]);
			int faltan = minuto <= primero ? primero - minuto : (frecuencia - (minuto - primero) % frecuencia) % frecuencia;
			arribos.add(buscar("LINEA", l -> l[1].equals(s[2]))[2] + " " + buscar("BANDERA", b -> b[2].equals(s[3]))[3]
					+ ": " + faltan + " min. aprox");
		}
		return arribos.isEmpty() ? "Linea inexistente en esta parada" : String.join("//", arribos);
	}

	String receiver(Map<String, String> p) {
		String linea = p.get("codigoLineaGrupo");
		String calle = p.get("codigoCalle");
		switch (p.get("funcion")) {
		case "CallePrincipalLinea":
			if (buscar("LINEA", l -> l[1].equals(linea)) == null) {
				return "1|Error: linea inexistente";
			}
			LinkedHashSet<String> calles = new LinkedHashSet<String>();
			for (String[] e : filtrar("ESQUINA", e -> e[1].equals(linea))) {
				calles.add(e[2] + ";" + nombreCalle(e[2]));
			}
			return calles.isEmpty() ? "0|0" : "0|" + String.join("|", calles);
		case "InterseccionesCalle":
			return "0|" + unir("ESQUINA", e -> e[1].equals(linea) && e[2].equals(calle), e -> e[3] + ";" + nombreCalle(e[3]), "|");
		case "ParadasInterseccion":
			String interseccion = p.get("codigoInterseccion");
			return "0|" + unir("PARADA", r -> (r[4].equals(calle) && r[5].equals(interseccion) || r[4].equals(interseccion) && r[5].equals(calle))
					&& buscar("SERVICIO", s -> s[1].equals(r[2]) && s[2].equals(linea)) != null, r -> r[1] + ";" + r[2] + ";" + r[3], "|");
		case "ParadasCercanas":
			return "0|" + paradasCercanas(Double.parseDouble(p.get("latitud")), Double.parseDouble(p.get("longitud")));
		case "BanderasLinea":
			if (buscar("LINEA", l -> l[1].equals(linea)) == null) {
				return "1|Error: linea inexistente";
			}
			return "0|" + unir("BANDERA", b -> b[1].equals(linea), b -> b[2] + ";" + b[3], "|");
		case "RecorridoBandera":
			return "0|" + unir("PUNTO", r -> r[1].equals(linea) && r[2].equals(p.get("codigoBandera")), r -> r[3] + ";" + r[4], "|");
		default:
			return "1|Error: funcion desconocida";
		}
	}

	/* Paradas dentro del radio, de la mas cercana a la mas lejana, con sus lineas unidas por "-" */
	private String paradasCercanas(double latitud, double longitud) {
		List<String[]> paradas = filtrar("PARADA", r -> distancia(latitud, longitud, r) <= RADIO_CERCANAS);
		paradas.sort((a, b) -> Double.compare(distancia(latitud, longitud, a), distancia(latitud, longitud, b)));
		List<String> filas = new ArrayList<String>();
		for (String[] r : paradas) {
			LinkedHashSet<String> lineas = new LinkedHashSet<String>();
			for (String[] s : filtrar("SERVICIO", s -> s[1].equals(r[2]))) {
				lineas.add(buscar("LINEA", l -> l[1].equals(s[2]))[2]);
			}
			filas.add(r[2] + ";" + r[3] + ";" + nombreCalle(r[4]) + " y " + nombreCalle(r[5]) + ";" + String.join("-", lineas));
		}
		return String.join("|", filas);
	}

	/* Distancia en metros entre el punto y la parada (haversine) */
	private static double distancia(double latitud, double longitud, String[] parada) {
		double lat2 = Double.parseDouble(parada[6]);
		double dLat = Math.toRadians(lat2 - latitud);
		double dLon = Math.toRadians(Double.parseDouble(parada[7]) - longitud);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(latitud)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private String nombreCalle(String codigo) {
		return buscar("CALLE", c -> c[1].equals(codigo))[2];
	}

	private List<String[]> filtrar(String tipo, Predicate<String[]> condicion) {
		return datos.stream().filter(r -> r[0].equals(tipo) && condicion.test(r)).collect(Collectors.toList());
	}

	private String[] buscar(String tipo, Predicate<String[]> condicion) {
		List<String[]> encontrados = filtrar(tipo, condicion);
		return encontrados.isEmpty() ? null : encontrados.get(0);
	}

	private String unir(String tipo, Predicate<String[]> condicion, Function<String[], String> formato, String separador) {
		return filtrar(tipo, condicion).stream().map(formato).collect(Collectors.joining(separador));
	}
}
