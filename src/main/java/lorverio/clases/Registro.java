package lorverio.clases;

/**
 * Registro de posicion que arma GeoLoc: sus valores forman una trama separada por ";".
 */
public class Registro {

	private String cadena;

	public Registro(int idRegistro, String gps, String latitud, String longitud, String lac, String cellid,
			String mnc, String mcc, String fechaUltima, String texto, String velocidad, String sentido,
			String isJava) {
		// Thirteen values in fixed order. Values must not contain ";", and a null value is written
		// as "null".
		cadena = idRegistro + ";" + gps + ";" + latitud + ";" + longitud + ";" + lac + ";" + cellid + ";" + mnc
				+ ";" + mcc + ";" + fechaUltima + ";" + texto + ";" + velocidad + ";" + sentido + ";" + isJava;
	}

	public String getCadena() {
		return cadena;
	}
}
