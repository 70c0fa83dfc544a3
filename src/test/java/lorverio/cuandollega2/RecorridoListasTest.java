package lorverio.cuandollega2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import buses.ServidorBuses;

public class RecorridoListasTest extends PruebaApp {

	private ListaLineas lineas;

	/**
	 * Every test starts on ListaLineas reached from Main; hastaLasParadas taps on this field.
	 */
	@Before
	public void abrirLineas() {
		iniciarMain().findViewById(R.id.btn_lineas).performClick();
		lineas = abrirSiguiente(ListaLineas.class);
	}

	private static ListView lista(Activity pantalla) {
		return pantalla.findViewById(android.R.id.list);
	}

	/** Linea, calle y esquina elegidas de sus listas: devuelve la lista de paradas. */
	private ListaParadas hastaLasParadas(String linea, String calle, String esquina) {
		tocar(lista(lineas), linea);
		tocar(lista(abrirSiguiente(ListaCalles.class)), calle);
		tocar(lista(abrirSiguiente(ListaIntersecciones.class)), esquina);
		return abrirSiguiente(ListaParadas.class);
	}

	@Test
	public void deLaLineaALosArribosDeUnaParada() {
		assertEquals(Arrays.asList("10", "25", "60", "71"), filas(lista(lineas)));
		tocar(lista(lineas), "10");
		ListaCalles calles = abrirSiguiente(ListaCalles.class);
		// El servidor manda Mitre antes que Belgrano: la primera fila dibujada ya va ordenada
		assertEquals("Belgrano", ((TextView) lista(calles).getChildAt(0).findViewById(R.id.iconrowpro_txt_title)).getText().toString());
		assertEquals(Arrays.asList("Belgrano", "Mitre"), filas(lista(calles)));
		tocar(lista(calles), "Mitre");
		ListaIntersecciones esquinas = abrirSiguiente(ListaIntersecciones.class);
		assertEquals(Arrays.asList("Belgrano", "Italia", "Sarmiento"), filas(lista(esquinas)));
		tocar(lista(esquinas), "Italia");
		ListaParadas paradas = abrirSiguiente(ListaParadas.class);
		// A stop row reads name|code: Hospital with code AB13.
		assertEquals(Arrays.asList("Hospital|AB13"), filas(lista(paradas)));

		tocar(lista(paradas), "Hospital");

		InfoArriboParada info = abrirSiguiente(InfoArriboParada.class);
		// The title is the stop code, a line break, then street E corner.
		assertEquals("AB13\nMitre E Italia", ((TextView) info.findViewById(R.id.activity_info_parada_title)).getText().toString());
		// The minutes depend on the clock, so only their shape is checked.
		assertTrue(((TextView) info.findViewById(R.id.activity_info_parada_text)).getText().toString()
				.matches("\n10 Ramal Norte: \\d+ min\\. aprox\n"));
	}

	@Test
	public void volverMuestraLoYaCargadoSinConsultar() {
		ListaParadas paradas = hastaLasParadas("10", "Mitre", "Belgrano");
		// With the server stopped, each screen below must show its earlier rows without asking
		// again.
		ServidorBuses.detener();

		paradas.onBackPressed();
		ListaIntersecciones esquinas = abrirSiguiente(ListaIntersecciones.class);
		assertEquals(Arrays.asList("Belgrano", "Italia", "Sarmiento"), filas(lista(esquinas)));
		esquinas.onBackPressed();
		ListaCalles calles = abrirSiguiente(ListaCalles.class);
		assertEquals(Arrays.asList("Belgrano", "Mitre"), filas(lista(calles)));
		calles.onBackPressed();
		assertEquals(Arrays.asList("10", "25", "60", "71"), filas(lista(abrirSiguiente(ListaLineas.class))));
	}

	@Test
	public void lineaSinCallesYEsquinaSinParadas() {
		tocar(lista(lineas), "71");
		ListaCalles calles = abrirSiguiente(ListaCalles.class);
		assertEquals(calles.getString(R.string.msjnohaycallescargadas), ShadowToast.getTextOfLatestToast());
		assertTrue(calles.isFinishing());

		// The chain ended at ListaCalles, so a fresh ListaLineas is opened for hastaLasParadas.
		lineas = abrir(ListaLineas.class, null);
		ListaParadas paradas = hastaLasParadas("10", "Mitre", "Sarmiento");
		// Mitre and Sarmiento have no stop: one placeholder row with an empty code, which opens
		// nothing.
		assertEquals(Arrays.asList(paradas.getString(R.string.no_existe_ninguna_parada) + "|"), filas(lista(paradas)));
		tocar(lista(paradas), paradas.getString(R.string.no_existe_ninguna_parada));
		assertNull(siguiente());
	}
}
