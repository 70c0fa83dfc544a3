package lorverio.cuandollega2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class RecorridoBanderaTest extends PruebaApp {

	/**
	 * Goes through Main's button, so the screen starts with what Main hands it.
	 */
	private RecorridoBandera abrirDesdeMain() {
		iniciarMain().findViewById(R.id.btn_recorrido).performClick();
		return abrirSiguiente(RecorridoBandera.class);
	}

	/**
	 * Uses Java's double text, so -34.610 prints as -34.61, as the expected strings below show.
	 */
	private static String punto(LatLng p) {
		return p.latitude + "," + p.longitude;
	}

	@Test
	public void dibujaElRecorridoDeLaBanderaElegida() {
		RecorridoBandera pantalla = abrirDesdeMain();
		Spinner lineas = pantalla.findViewById(R.id.map_filter1_spinerlinea);
		assertEquals("25", lineas.getItemAtPosition(1).toString());
		lineas.setSelection(1);
		// The flag list is read only after esperar, once the line choice has taken effect.
		esperar();
		ListView banderas = pantalla.findViewById(android.R.id.list);
		assertEquals(Arrays.asList("Por Centro", "Por Parque"), filas(banderas));

		banderas.getAdapter().getView(1, null, banderas).performClick();
		// Single choice: clicking row 1 leaves row 0 unchecked.
		assertEquals(Arrays.asList(false, true), Arrays.asList(
				((CheckedTextView) banderas.getAdapter().getView(0, null, banderas)).isChecked(),
				((CheckedTextView) banderas.getAdapter().getView(1, null, banderas)).isChecked()));
		pantalla.findViewById(R.id.map_filter1_next).performClick();
		esperar();

		Intent intent = siguiente();
		MapsV2 mapa = abrir(MapsV2.class, intent);
		assertEquals("25 Por Parque", ((TextView) mapa.findViewById(R.id.txtlinea)).getText() + " "
				+ ((TextView) mapa.findViewById(R.id.txtbandera)).getText());
		GoogleMap dibujo = ((SupportMapFragment) mapa.getSupportFragmentManager().findFragmentById(R.id.fragment1)).getMap();
		// One polyline in route order, a marker at each end, and the camera on the first point.
		assertEquals(1, dibujo.polilineas.size());
		assertEquals("[-34.608,-58.398, -34.61,-58.405]", Arrays.toString(dibujo.polilineas.get(0).puntos.stream().map(RecorridoBanderaTest::punto).toArray()));
		assertEquals("-34.608,-58.398 -34.61,-58.405", punto(dibujo.marcadores.get(0).posicion) + " " + punto(dibujo.marcadores.get(1).posicion));
		assertEquals("-34.608,-58.398", punto(dibujo.destinoCamara));
	}

	@Test
	public void sinBanderaElegidaOSinLineas() {
		RecorridoBandera pantalla = abrirDesdeMain();
		pantalla.findViewById(R.id.map_filter1_next).performClick();
		assertEquals("Seleccione una bandera", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		Main.arrayList_Lineas.clear();
		// An empty list and a null list both make the screen finish on opening.
		assertTrue(abrir(RecorridoBandera.class, null).isFinishing());
		Main.arrayList_Lineas = null;
		assertTrue(abrir(RecorridoBandera.class, null).isFinishing());
	}
}
