package lorverio.cuandollega2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import lorverio.clases.Util;
import lorverio.controlador.DatabaseManager;

public class LineaParadaTest extends PruebaApp {

	private LineaParada pantalla;

	/**
	 * Each test starts on LineaParada opened from Main.
	 */
	@Before
	public void abrirDesdeMain() {
		iniciarMain().findViewById(R.id.btn_linea_parada).performClick();
		pantalla = abrirSiguiente(LineaParada.class);
	}

	private void consultar(String linea, String parada) {
		consultar(pantalla, linea, parada);
	}

	private InfoArriboParada arribos() {
		return abrirSiguiente(InfoArriboParada.class);
	}

	private static String texto(InfoArriboParada info, int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}

	@Test
	public void consultaLosArribosDeUnaLineaEnUnaParada() {
		Spinner lineas = pantalla.findViewById(R.id.spinner_linea_parada);
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < lineas.getCount(); i++) {
			items.add(lineas.getItemAtPosition(i));
		}
		assertEquals("[10, 25, 60, 71, TODOS]", items.toString());

		// " ab 12 " is queried as AB12, with spaces removed and letters uppercased.
		consultar("10", " ab 12 ");

		InfoArriboParada info = arribos();
		assertEquals("AB12", texto(info, R.id.activity_info_parada_title));
		assertTrue(texto(info, R.id.activity_info_parada_text),
				texto(info, R.id.activity_info_parada_text).matches("\n10 Ramal Norte: \\d+ min\\. aprox\n10 Ramal Sur: \\d+ min\\. aprox\n"));
	}

	@Test
	public void todosPideCadaLineaDeLaParada() {
		consultar("TODOS", "CD20");

		assertTrue(texto(arribos(), R.id.activity_info_parada_text).matches("\n10 Ramal Sur: \\d+ min\\. aprox\n25 Por Centro: \\d+ min\\. aprox\n"));
	}

	@Test
	public void paradaInexistenteOcultaLosBotones() {
		consultar("10", "ZZ99");

		InfoArriboParada info = arribos();
		assertEquals("\nParada inexistente\n", texto(info, R.id.activity_info_parada_text));
		for (int id : new int[] { R.id.activity_info_boton_favoritos, R.id.activity_info_boton_compartir,
				R.id.activity_info_parada_boton_actualizar }) {
			assertEquals(View.GONE, info.findViewById(id).getVisibility());
		}
	}

	@Test
	public void erroresAntesDeConsultar() {
		consultar("10", "");
		assertEquals(pantalla.getString(R.string.ingresarParada), ShadowToast.getTextOfLatestToast());

		// Fifty characters is already rejected with the length message.
		consultar("10", "A".repeat(50));
		assertEquals(pantalla.getString(R.string.el_texto_supera_los_50_caracteres_), ShadowToast.getTextOfLatestToast());

		consultar("10", "AB12");
		arribos();
		ultimaConsultaHace(5);
		consultar("10", "AB12");
		// With the last query 5 s ago the message says 10 s are left, or 9 once the clock has
		// ticked.
		assertTrue(ShadowToast.getTextOfLatestToast().matches("Debe esperar (9|10) seg para realizar una nueva consulta"));
		assertNull(siguiente());

		// Sin lineas cargadas en la lista de lineas
		DatabaseManager.getInstance().eliminarLineas();
		// Lines are emptied both in the database and in Main's static list before a fresh
		// LineaParada opens.
		Main.arrayList_Lineas.clear();
		consultar(abrir(LineaParada.class, new Intent(app, LineaParada.class)), "10", "AB12");
		assertEquals(pantalla.getString(R.string.ingresarParada), ShadowToast.getTextOfLatestToast());

		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		consultar("10", "AB12");
		assertEquals(pantalla.getString(R.string.mensajenoexisteconexion), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void avisoDeMigracionSegunLaFecha() {
		Util.SavePreferences("MIGRACIONEMPRESAS", "103;" + (System.currentTimeMillis() + 86400000L) + ";https://buses.example/60", app);
		consultar("60", "GH40");
		TextView aviso = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
		assertTrue(aviso.getText().toString().contains("60 a partir del"));
		arribos();

		ultimaConsultaHace(15);
		// A date already past (1000 ms after the epoch) blocks the query. A dialog appears
		// instead, and its positive button opens the link.
		Util.SavePreferences("MIGRACIONEMPRESAS", "103;1000;https://buses.example/60", app);
		consultar("60", "GH40");
		assertNull(siguiente());
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar();
		Intent enlace = siguiente();
		assertEquals(Intent.ACTION_VIEW, enlace.getAction());
		assertEquals("https://buses.example/60", enlace.getDataString());
	}
}
