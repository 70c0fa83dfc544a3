package lorverio.cuandollega2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;

import buses.ServidorBuses;
import lorverio.clases.Linea;
import lorverio.clases.Util;
import lorverio.controlador.DatabaseManager;
import lorverio.servicios.EstadoTelefono;
import lorverio.servicios.GeoLoc;

public class MainTest extends PruebaApp {

	private static ArrayList<String> descripciones(ArrayList<Linea> lineas) {
		ArrayList<String> d = new ArrayList<>();
		for (Linea l : lineas) {
			d.add(l.get_codigo() + ";" + l.get_descripcion());
		}
		return d;
	}

	@Test
	public void alIniciarCargaLineasMigracionYMarquesina() {
		Main main = iniciarMain();

		// Lines are stored as "code;description", codes 101 to 104.
		assertEquals("[101;10, 102;25, 103;60, 104;71]",
				descripciones(DatabaseManager.getInstance().recuperarTodasLineas()).toString());
		assertEquals(4, Main.arrayList_Lineas.size());
		assertEquals("Bienvenido: consulte a qué hora pasa su colectivo por la parada",
				((TextView) main.findViewById(R.id.tv_markesina)).getText().toString());
		// Main saves the migration notice from the server: line code 103, a time and a link.
		assertTrue(Util.LoadPreferences("MIGRACIONEMPRESAS", "", app).matches("103;\\d+;https://buses.example/linea60"));
		// Services start in order: EstadoTelefono first, then GeoLoc.
		assertEquals(EstadoTelefono.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(GeoLoc.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(Main.isRunning);
	}

	@Test
	public void primeraEjecucionAbreLaPresentacion() {
		// Without the PRESENTACION preference, Main closes and opens Presentacion with irA "Main".
		Main main = abrir(Main.class, new Intent(app, Main.class));

		assertTrue(main.isFinishing());
		Intent presentacion = siguiente();
		assertEquals(Presentacion.class.getName(), presentacion.getComponent().getClassName());
		assertEquals("Main", presentacion.getStringExtra("irA"));
	}

	@Test
	public void sinServidorQuedanLasLineasDeLaBase() {
		Util.init(app);
		DatabaseManager.getInstance().agregarLinea(new Linea(7, "Vieja", ""));
		// With the server stopped, the lines already in the database stay and the marquee is left
		// empty.
		ServidorBuses.detener();

		Main main = iniciarMain();

		assertEquals("[7;Vieja]", descripciones(DatabaseManager.getInstance().recuperarTodasLineas()).toString());
		assertEquals("", ((TextView) main.findViewById(R.id.tv_markesina)).getText().toString());
	}
}
