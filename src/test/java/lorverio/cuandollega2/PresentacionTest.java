package lorverio.cuandollega2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;

import lorverio.clases.Util;

public class PresentacionTest extends PruebaApp {

	private static int imagenDelBoton(Presentacion presentacion) {
		return shadowOf(((ImageButton) presentacion.findViewById(R.id.btnSkip)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void laPrimeraPresentacionTerminaEnMain() {
		// Without the PRESENTACION preference, Main hands over to the presentation.
		abrir(Main.class, new Intent(app, Main.class));
		Presentacion presentacion = abrirSiguiente(Presentacion.class);
		assertEquals(3, ((ViewPager) presentacion.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(R.drawable.boton_ir_a_inicio, imagenDelBoton(presentacion));

		presentacion.findViewById(R.id.btnSkip).performClick();

		// Skipping stores "false", which is what lets Main open directly next time.
		assertEquals("false", Util.LoadPreferences("PRESENTACION", "", app));
		assertEquals(Main.class.getName(), siguiente().getComponent().getClassName());
		assertTrue(presentacion.isFinishing());
	}

	@Test
	public void desdeConfiguracionLaPresentacionVuelveAConfiguracion() {
		iniciarMain().findViewById(R.id.btn_configuracion).performClick();
		abrirSiguiente(Configuracion.class).findViewById(R.id.btn_presentacion).performClick();
		Presentacion presentacion = abrirSiguiente(Presentacion.class);
		// Opened from Configuracion, the button shows boton_skip_pres and leads back there.
		assertEquals(R.drawable.boton_skip_pres, imagenDelBoton(presentacion));

		presentacion.findViewById(R.id.btnSkip).performClick();

		assertEquals(Configuracion.class.getName(), siguiente().getComponent().getClassName());

		// Abierta sin destino no vuelve a usar el de la apertura anterior
		assertEquals(R.drawable.boton_ir_a_inicio, imagenDelBoton(abrir(Presentacion.class, new Intent(app, Presentacion.class))));
	}

	@Test
	public void acercadeMuestraLaVersionYAbreLaWeb() {
		iniciarMain().findViewById(R.id.btn_acercade).performClick();
		Acercade acercade = abrirSiguiente(Acercade.class);
		assertEquals("2.0", ((TextView) acercade.findViewById(R.id.acercade_codigoversion)).getText().toString());
		TextView web = acercade.findViewById(R.id.acercade_urlsitioweb);
		assertEquals("buses.example", web.getText().toString());

		web.performClick();

		Intent navegador = siguiente();
		assertEquals(Intent.ACTION_VIEW, navegador.getAction());
		// The link opens as http with the shown host and a trailing slash.
		assertEquals("http://buses.example/", navegador.getDataString());
	}
}
