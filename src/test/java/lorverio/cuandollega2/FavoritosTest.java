package lorverio.cuandollega2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import lorverio.clases.Favoritos;
import lorverio.controlador.DatabaseManager;

public class FavoritosTest extends PruebaApp {

	private Main main;

	/** Los arribos de la linea 10 en la parada AB12, consultados desde LineaParada. */
	private InfoArriboParada arribosDeAB12() {
		// Stored in main so a test can later open the favorites list from the same Main.
		main = iniciarMain();
		main.findViewById(R.id.btn_linea_parada).performClick();
		consultar(abrirSiguiente(LineaParada.class), "10", "AB12");
		return abrirSiguiente(InfoArriboParada.class);
	}

	private static void agregar(InfoArriboParada info, String nombre) {
		// customDialogNombre is read through the class, so it is the most recently opened name
		// dialog.
		info.findViewById(R.id.activity_info_boton_favoritos).performClick();
		((EditText) InfoArriboParada.customDialogNombre.findViewById(R.id.editText1)).setText(nombre);
		InfoArriboParada.customDialogNombre.findViewById(R.id.buttonAgregar).performClick();
		esperar();
	}

	private static String texto(Activity pantalla, int id) {
		return ((TextView) pantalla.findViewById(id)).getText().toString();
	}

	@Test
	public void agregaLaFavoritaConAccesoDirectoYLaAbreDesdeLaLista() {
		InfoArriboParada info = arribosDeAB12();
		// " casa " is stored as "CASA", trimmed and uppercased.
		agregar(info, " casa ");

		List<Favoritos> guardadas = DatabaseManager.getInstance().recuperarTodosFavoritos();
		assertEquals("CASA", guardadas.get(0).get_nombre());
		assertEquals("10", guardadas.get(0).get_descripcionLinea());
		// After saving, a dialog offers a shortcut. Accepting it sends an INSTALL_SHORTCUT
		// broadcast, and the most recent broadcast is checked.
		AlertDialog pregunta = ShadowAlertDialog.getLatestAlertDialog();
		pregunta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar();
		Intent instalar = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", instalar.getAction());
		Intent acceso = instalar.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(AccesoDirecto.class.getName(), acceso.getComponent().getClassName());
		assertEquals("CASA AB12 10 101", acceso.getStringExtra("nombreFav") + " " + acceso.getStringExtra("id") + " "
				+ acceso.getStringExtra("linea") + " " + acceso.getIntExtra("codigoLineaGrupo", 0));

		main.findViewById(R.id.btn_favoritos).performClick();
		ListaFavoritos favoritos = abrirSiguiente(ListaFavoritos.class);
		ListView lista = favoritos.findViewById(android.R.id.list);
		assertEquals(Arrays.asList("CASA|Línea 10 - Parada AB12"), filas(lista));
		// Fifteen seconds clears the wait, so tapping the favorite runs a query.
		ultimaConsultaHace(15);
		tocar(lista, "CASA");

		InfoArriboParada deFavorita = abrirSiguiente(InfoArriboParada.class);
		assertEquals("AB12", texto(deFavorita, R.id.activity_info_parada_title));
		assertTrue(texto(deFavorita, R.id.activity_info_parada_text)
				.matches("\n10 Ramal Norte: \\d+ min\\. aprox\n10 Ramal Sur: \\d+ min\\. aprox\n"));
		// A screen opened from a favorite hides the add-to-favorites button.
		assertEquals(View.GONE, deFavorita.findViewById(R.id.activity_info_boton_favoritos).getVisibility());
	}

	@Test
	public void elAccesoDirectoMuestraLaFavoritaYSusArribos() {
		// The intent a launcher shortcut would send. The name "Trabajo" is shown uppercased.
		Intent acceso = new Intent(app, AccesoDirecto.class).setAction(Intent.ACTION_MAIN)
				.putExtra("nombreFav", "Trabajo").putExtra("id", "AB13").putExtra("linea", "10")
				.putExtra("calle", "Mitre").putExtra("interseccion", "Italia").putExtra("userId", "")
				.putExtra("codigoLineaGrupo", 101);

		AccesoDirecto pantalla = abrir(AccesoDirecto.class, acceso);

		assertEquals("TRABAJO|AB13|Mitre E Italia", texto(pantalla, R.id.tv_nombre) + "|" + texto(pantalla, R.id.tv_id) + "|"
				+ texto(pantalla, R.id.tv_parada));
		assertTrue(texto(pantalla, R.id.tv_arribo).matches("\n10 Ramal Norte: \\d+ min\\. aprox\n"));

		// Una parada que el servidor ya no conoce se avisa, no se lista como arribo
		ultimaConsultaHace(15);
		// ZZ99 is a stop the replacement server does not know.
		abrir(AccesoDirecto.class, acceso.putExtra("id", "ZZ99"));
		assertEquals(pantalla.getString(R.string.parada_inexistente), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void controlesDelNombre() {
		InfoArriboParada info = arribosDeAB12();
		DatabaseManager.getInstance().agregarFavoritos(
				new Favoritos(0, 101, 0, 0, "", "10", "AB12", "", "", "", "", "", "CASA"));

		// A blank name gives a toast and leaves the dialog open.
		agregar(info, "   ");
		assertEquals(info.getString(R.string.ingresar_nombre_favorita), ShadowToast.getTextOfLatestToast());
		assertTrue(InfoArriboParada.customDialogNombre.isShowing());

		// "casa" clashes with the stored "CASA", so names are compared regardless of case.
		agregar(info, "casa");
		assertEquals(info.getString(R.string.mismo_nombre_esta_en_fav), ShadowToast.getTextOfLatestToast());
		assertTrue(InfoArriboParada.customDialogNombre.isShowing());

		// A new name for a stop that is already saved closes the dialog and adds nothing.
		agregar(info, "Otra");
		assertEquals(info.getString(R.string.la_parada_ya_esta_en_fav), ShadowToast.getTextOfLatestToast());
		assertFalse(InfoArriboParada.customDialogNombre.isShowing());
		assertEquals(1, DatabaseManager.getInstance().recuperarTodosFavoritos().size());
	}

	@Test
	public void actualizarCompartirYSilenciarLosArribos() {
		InfoArriboParada info = arribosDeAB12();
		((TextView) info.findViewById(R.id.activity_info_parada_text)).setText("");
		ultimaConsultaHace(15);

		info.findViewById(R.id.activity_info_parada_boton_actualizar).performClick();
		// The result arrives through the main looper, so the progress bar shows until esperar()
		// runs it.
		assertEquals(View.VISIBLE, info.findViewById(R.id.activity_pb_cargando).getVisibility());
		esperar();
		assertEquals(View.GONE, info.findViewById(R.id.activity_pb_cargando).getVisibility());
		assertTrue(texto(info, R.id.activity_info_parada_text).startsWith("\n10 Ramal Norte: "));

		info.findViewById(R.id.activity_info_boton_compartir).performClick();
		Intent compartir = siguiente().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("AB12\n" + texto(info, R.id.activity_info_parada_text), compartir.getStringExtra(Intent.EXTRA_TEXT));

		info.findViewById(R.id.activity_info_parada_bboton_sonido).performClick();
		ImageButton sonido = info.findViewById(R.id.activity_info_parada_bboton_sonido);
		assertEquals(R.drawable.sonido_off_60, shadowOf(sonido.getDrawable()).getCreatedFromResId());

		// Actualizar una favorita cuya parada el servidor ya no conoce
		DatabaseManager.getInstance().agregarFavoritos(
				new Favoritos(0, 101, 0, 0, "", "10", "ZZ99", "", "", "", "", "", "VIEJA"));
		main.findViewById(R.id.btn_favoritos).performClick();
		ultimaConsultaHace(15);
		tocar(abrirSiguiente(ListaFavoritos.class).findViewById(android.R.id.list), "VIEJA");
		InfoArriboParada vieja = abrirSiguiente(InfoArriboParada.class);
		// Opening the favorite made a query of its own, so the wait is cleared again before
		// refreshing.
		ultimaConsultaHace(15);
		vieja.findViewById(R.id.activity_info_parada_boton_actualizar).performClick();
		esperar();
		assertEquals(info.getString(R.string.parada_inexistente), texto(vieja, R.id.activity_info_parada_text));
	}
}
