package lorverio.cuandollega2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import buses.ServidorBuses;
import lorverio.clases.Actividad;
import lorverio.clases.Util;
import lorverio.controlador.DatabaseManager;
import lorverio.servicios.EstadoTelefono;

/**
 * Base de las pruebas: el servidor de reemplazo atendiendo, las tareas en segundo plano corriendo
 * en el momento y los singletons de la aplicacion anterior olvidados.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaApp {

	protected Application app;

	@Before
	public void prepararApp() throws Exception {
		ServidorBuses.iniciar();
		// AsyncTask work runs inline on the calling thread. Results are still posted to the main
		// looper, so esperar() is needed to see them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Cada prueba trae una aplicacion nueva, pero los estaticos sobreviven entre pruebas
		for (Field f : new Field[] { DatabaseManager.class.getDeclaredField("instance"),
				Util.class.getDeclaredField("instanciaUtil") }) {
			f.setAccessible(true);
			f.set(null, null);
		}
		Actividad.mNM = null;
		EstadoTelefono.cm = null;
		EstadoTelefono.var_conexion3g = false;
		EstadoTelefono.var_intSignalLevel = 0;
		Main.arrayList_Lineas = new ArrayList<>();
		Main.isRunning = false;
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void reanudarServidor() throws Exception {
		// Restarts the server after tests that stopped it.
		ServidorBuses.iniciar();
	}

	protected <T extends Activity> T abrir(Class<T> pantalla, Intent intent) {
		return Robolectric.buildActivity(pantalla, intent).setup().get();
	}

	/** Abre la pantalla que la anterior pidio abrir, comprobando que sea la esperada. */
	protected <T extends Activity> T abrirSiguiente(Class<T> pantalla) {
		// Each call takes the next started activity off the queue, so a second call moves on to a
		// later one.
		Intent intent = siguiente();
		assertEquals(pantalla.getName(), intent.getComponent().getClassName());
		return abrir(pantalla, intent);
	}

	protected Intent siguiente() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Main ya presentado: carga las lineas del servidor en la base. */
	protected Main iniciarMain() {
		// PRESENTACION "false" makes Main skip the presentation.
		Util.SavePreferences("PRESENTACION", "false", app);
		return abrir(Main.class, new Intent(app, Main.class));
	}

	/** Consulta en LineaParada la linea y la parada, como lo haria el usuario. */
	protected static void consultar(LineaParada pantalla, String linea, String parada) {
		Spinner lineas = pantalla.findViewById(R.id.spinner_linea_parada);
		for (int i = 0; i < lineas.getCount(); i++) {
			// A line not in the spinner leaves the current selection.
			if (lineas.getItemAtPosition(i).equals(linea)) {
				lineas.setSelection(i);
			}
		}
		// Lets the selection listener run before the stop is typed and the query starts.
		esperar();
		((EditText) pantalla.findViewById(R.id.editTextParada)).setText(parada);
		pantalla.findViewById(R.id.btnConsultar).performClick();
		esperar();
	}

	/** Simula que la ultima consulta de arribos fue hace esos segundos. */
	protected void ultimaConsultaHace(long segundos) {
		// 15 s ago clears the wait between queries; 5 s ago still leaves 9 or 10 s.
		Util.SavePreferences("ULTIMACONSULTA", String.valueOf(System.currentTimeMillis() - segundos * 1000), app);
	}

	/** El texto de cada fila de la lista, con los textos de una fila unidos por "|". */
	protected static List<String> filas(ListView lista) {
		List<String> filas = new ArrayList<>();
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			filas.add(texto(lista.getAdapter().getView(i, null, lista)));
		}
		return filas;
	}

	private static String texto(View vista) {
		if (vista instanceof TextView) {
			return ((TextView) vista).getText().toString();
		}
		List<String> textos = new ArrayList<>();
		// Any view that is neither a TextView nor a ViewGroup fails this cast.
		for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
			textos.add(texto(((ViewGroup) vista).getChildAt(i)));
		}
		return String.join("|", textos);
	}

	/** Toca la fila cuyo texto empieza asi. */
	protected static void tocar(ListView lista, String inicio) {
		int fila = 0;
		// With no matching row this walks past the end and throws.
		while (!filas(lista).get(fila).startsWith(inicio)) {
			fila++;
		}
		lista.performItemClick(null, fila, lista.getItemIdAtPosition(fila));
		esperar();
	}

	protected static void esperar() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
