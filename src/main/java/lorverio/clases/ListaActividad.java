package lorverio.clases;

import android.app.ListActivity;

/**
 * Base de las pantallas de listas: fija la orientacion mientras corre una tarea, como Actividad.
 */
public class ListaActividad extends ListActivity {

	protected static final String TAG = " | LISTA | ";

	/**
	 * Delegates to Actividad so list and non-list screens lock orientation the same way.
	 */
	public void fijarPantalla() {
		Actividad.fijarPantalla(this);
	}

	public void liberarPantalla() {
		Actividad.liberarPantalla(this);
	}
}
