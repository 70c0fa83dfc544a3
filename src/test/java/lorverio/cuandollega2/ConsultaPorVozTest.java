package lorverio.cuandollega2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import lorverio.clases.Favoritos;
import lorverio.clases.Util;
import lorverio.controlador.DatabaseManager;

public class ConsultaPorVozTest extends PruebaApp {

	private ConsultaPorVoz pantalla;

	private void abrirDesdeMain() {
		iniciarMain().findViewById(R.id.btn_voz).performClick();
		pantalla = abrirSiguiente(ConsultaPorVoz.class);
	}

	private void guardarFavorita() {
		Util.init(app);
		DatabaseManager.getInstance().agregarFavoritos(
				new Favoritos(0, 101, 0, 0, "", "10", "AB13", "", "", "", "Mitre", "Italia", "CASA"));
	}

	/** El reconocedor devuelve lo que se dijo (o nada, si se cancelo). */
	private void reconocer(String dicho) {
		// The screen must have asked for speech recognition. A null phrase is answered with
		// RESULT_CANCELED, although the result list still holds that null.
		Intent pedido = shadowOf(pantalla).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, pedido.getAction());
		Intent resultado = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<>(Arrays.asList(dicho)));
		shadowOf(pantalla).receiveResult(pedido, dicho == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, resultado);
		esperar();
	}

	private String texto(int id) {
		return ((TextView) pantalla.findViewById(id)).getText().toString();
	}

	/** El motor de voz queda listo y dice lo que se le pidio. */
	private static String hablado() {
		// The engine speaks only after onInit reports SUCCESS with the default locale available,
		// so the spoken text is read after that call.
		ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
		ShadowTextToSpeech voz = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		voz.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return voz.getLastSpokenText();
	}

	@Test
	public void elNombreDichoConsultaYDiceLosArribos() {
		guardarFavorita();
		abrirDesdeMain();

		reconocer("casa");

		assertEquals("CASA|AB13|Mitre E Italia", texto(R.id.tv_nombre) + "|" + texto(R.id.tv_id) + "|" + texto(R.id.tv_parada));
		// Screen format is "\n<line> <branch>: N min. aprox\n". The spoken form below is
		// lowercased and says "minutos aproximadamente".
		assertTrue(texto(R.id.tv_arribo).matches("\n10 Ramal Norte: \\d+ min\\. aprox\n"));
		assertTrue(hablado(), hablado().matches("\n10 ramal norte: \\d+ minutos aproximadamente\n"));

		// Sin conexion no se repiten los arribos de la consulta anterior
		TextToSpeech voz = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// Fifteen seconds clears the wait between queries, so the missing network alone is what
		// stops this query.
		ultimaConsultaHace(15);
		pantalla.findViewById(R.id.btn_consulta_voz).performClick();
		reconocer("casa");
		assertEquals(pantalla.getString(R.string.mensajenoexisteconexion), ShadowToast.getTextOfLatestToast());
		// The same engine instance means the failed query created no new speech engine.
		assertSame(voz, ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	@Test
	public void nombreDesconocidoListaVaciaYCancelacion() {
		abrirDesdeMain();
		reconocer("casa");
		assertEquals(pantalla.getString(R.string.no_hay_favs), texto(R.id.tv_arribo));
		// The spoken message is the screen text with quotes removed and lowercased.
		assertEquals(pantalla.getString(R.string.no_hay_favs).replace("\"", "").toLowerCase(), hablado());
		// Finishing the utterance "finaliza_voz" sends the screen back to Main and closes it.
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getUtteranceProgressListener().onDone("finaliza_voz");
		assertEquals(Main.class.getName(), siguiente().getComponent().getClassName());
		assertTrue(pantalla.isFinishing());

		guardarFavorita();
		abrirDesdeMain();
		reconocer("plaza");
		assertTrue(texto(R.id.tv_arribo).endsWith("\"PLAZA\" no se encuentra en la lista de favoritas"));
		assertTrue(hablado().endsWith(" plaza no se encuentra en la lista de favoritas"));

		abrirDesdeMain();
		reconocer(null);
		assertEquals(pantalla.getString(R.string.busq_voz_cancelada), texto(R.id.tv_arribo));
	}

	@Test
	public void actualizarSinHablarSilenciarYCompartir() {
		guardarFavorita();
		abrirDesdeMain();
		reconocer("casa");
		TextToSpeech voz = ShadowTextToSpeech.getLastTextToSpeechInstance();
		((TextView) pantalla.findViewById(R.id.tv_arribo)).setText("");
		ultimaConsultaHace(15);

		pantalla.findViewById(R.id.btn_actualizar).performClick();
		esperar();
		assertTrue(texto(R.id.tv_arribo).startsWith("\n10 Ramal Norte: "));
		// A refresh reuses the existing speech engine.
		assertSame(voz, ShadowTextToSpeech.getLastTextToSpeechInstance());

		pantalla.findViewById(R.id.boton_silenciar).performClick();
		assertEquals(R.drawable.sonido_off_45,
				shadowOf(((ImageButton) pantalla.findViewById(R.id.boton_silenciar)).getDrawable()).getCreatedFromResId());

		shadowOf(pantalla).clickMenuItem(R.id.compartir_busq_voz);
		// Sharing goes through a chooser; the shared text, made of stop, street and arrivals, sits
		// inside EXTRA_INTENT.
		Intent compartir = siguiente().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("AB13\nMitre E Italia\n" + texto(R.id.tv_arribo), compartir.getStringExtra(Intent.EXTRA_TEXT));
	}
}
