package lorverio.cuandollega2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import buses.ServidorBuses;
import lorverio.servicios.GeoLoc;

public class ParadasCercanasTest extends PruebaApp {

	private Main main;

	@Before
	public void iniciar() {
		main = iniciarMain();
		// The GeoLoc service is created so GeoLoc.getCurrentLocation has a location to return.
		Robolectric.buildService(GeoLoc.class).create();
	}

	/** El GPS informa una ubicacion y se piden las paradas cercanas. */
	private ListaParadasCercanas cercanasA(double latitud, double longitud, float precision) {
		// El GPS pide al menos un segundo entre ubicaciones
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitud);
		fix.setLongitude(longitud);
		fix.setAccuracy(precision);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
		esperar();
		main.findViewById(R.id.btn_cercanas).performClick();
		esperar();
		return abrirSiguiente(ListaParadasCercanas.class);
	}

	@Test
	public void deLaUbicacionALosArribosDeUnaParadaCercana() throws Exception {
		ListaParadasCercanas cercanas = cercanasA(-34.6001, -58.4001, 20);

		assertEquals(-34.6001, GeoLoc.getCurrentLocation().getLatitude(), 1e-9);
		ListView lista = cercanas.findViewById(android.R.id.list);
		// Row format is stop, name, corner and lines. The third row, CD20, lists "Líneas 10-25".
		assertEquals("Parada AB12|Plaza Central|Mitre y Belgrano|Línea 10", filas(lista).get(0));
		assertEquals("Parada CD20|Escuela|Belgrano y San Martin|Líneas 10-25", filas(lista).get(2));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

		// Sin respuesta del servidor, la pantalla de arribos dice que no se pudo consultar
		ServidorBuses.detener();
		tocar(lista, "Parada AB12");
		assertEquals("\n" + cercanas.getString(R.string.no_se_puede_realizar_consulta) + "\n",
				siguiente().getStringExtra("textoArribo"));
		ServidorBuses.iniciar();
		// The server is back and the wait is cleared before the next tap.
		ultimaConsultaHace(15);

		tocar(lista, "Parada CD20");

		Intent arribos = siguiente();
		assertEquals("CD20", arribos.getStringExtra("textoParada"));
		assertTrue(arribos.getStringExtra("textoArribo").matches("\n10 Ramal Sur: \\d+ min\\. aprox\n25 Por Centro: \\d+ min\\. aprox\n"));
	}

	@Test
	public void sinUbicacionPocaPrecisionSinParadasYSinLineas() {
		main.findViewById(R.id.btn_cercanas).performClick();
		// Before any fix, a toast appears and no screen opens.
		assertEquals(main.getString(R.string.sin_ubicacion), ShadowToast.getTextOfLatestToast());
		assertNull(siguiente());

		ListaParadasCercanas cercanas = cercanasA(-34.6120, -58.4080, 500);
		String aviso = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// A 500 m accuracy brings up one of two warnings; either is accepted.
		assertTrue(aviso.equals(cercanas.getString(R.string.diponemos_de_poco_precision_de_su_ubicacion))
				|| aviso.equals(cercanas.getString(R.string.encienda_el_GPS_para_mejorar_su_consulta)));
		ListView lista = cercanas.findViewById(android.R.id.list);
		assertEquals("Parada GH41|Estacion vieja|Rivadavia y Mitre|No existen líneas", filas(lista).get(0));
		// Stop GH41 has no lines, so tapping it only shows a toast.
		tocar(lista, "Parada GH41");
		assertEquals(cercanas.getString(R.string.no_existen_lineas), ShadowToast.getTextOfLatestToast());
		assertNull(siguiente());

		// No stops near these coordinates: accepting the dialog closes the screen.
		cercanas = cercanasA(-34.0, -58.0, 20);
		AlertDialog sinDatos = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(cercanas.getString(R.string.lamentablemente_no_podemos_brindarle_la_informacion),
				shadowOf(sinDatos).getMessage());
		sinDatos.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar();
		assertTrue(cercanas.isFinishing());
	}
}
