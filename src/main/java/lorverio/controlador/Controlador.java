package lorverio.controlador;

import android.content.Context;

import lorverio.servicios.Comunicacion;

import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Puente entre las pantallas y Comunicacion: arma los parametros de una consulta al servidor.
 */
public class Controlador {

	public Controlador(Context ctx) {
		// Comunicacion guarda el contexto para avisar sus errores
		new Comunicacion(ctx);
	}

	/* Envia cada nombre con el valor de la misma posicion, en ese orden, y devuelve la respuesta */
	public static String comunicacionConServidor(Vector nombres, Vector valores) {
		// LinkedHashMap keeps insertion order. A repeated name keeps its first position but takes
		// the last value. valores must be at least as long as nombres.
		LinkedHashMap<String, Object> parametros = new LinkedHashMap<String, Object>();
		for (int i = 0; i < nombres.size(); i++) {
			parametros.put(nombres.get(i).toString(), valores.get(i));
		}
		return Comunicacion.comunicacionServidor(parametros);
	}
}
