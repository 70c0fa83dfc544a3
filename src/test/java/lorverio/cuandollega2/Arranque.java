package lorverio.cuandollega2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import buses.ServidorBuses;

/**
 * Arranque de la aplicacion (no es una prueba): Robolectric, su anfitrion aqui, crea Main, el
 * lanzador, con el servidor de reemplazo atendiendo, e imprime lo que muestra la pantalla.
 * La corre el comando de inicio del README.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	/**
	 * Starts the replacement server before Main is built, so Main's startup requests get answers.
	 */
	@Test
	public void iniciar() throws Exception {
		ServidorBuses.iniciar();
		Activity pantalla = Robolectric.buildActivity(Main.class).setup().get();
		// Main abre la presentacion en la primera ejecucion y se cierra
		Intent siguiente = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Main builds the following screen with the intent it sent only when it has finished and
		// asked for another screen; otherwise Main itself is printed.
		if (pantalla.isFinishing() && siguiente != null) {
			pantalla = Robolectric.buildActivity(Class.forName(siguiente.getComponent().getClassName())
					.asSubclass(Activity.class), siguiente).setup().get();
		}
		System.out.println("Pantalla: " + pantalla.getClass().getSimpleName());
		imprimir(pantalla.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
	}

	/**
	 * Prints the visible view tree depth first, two more spaces per level. Hidden views are
	 * skipped along with all their children.
	 */
	private static void imprimir(View vista, String sangria) {
		if (vista.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only a positive id is looked up as a resource name; any other id prints with no "#"
		// part.
		String id = vista.getId() > 0 ? vista.getResources().getResourceEntryName(vista.getId()) : "";
		String contenido = "";
		if (vista instanceof TextView) {
			contenido = " \"" + ((TextView) vista).getText() + "\"";
		} else if (vista instanceof ImageView && ((ImageView) vista).getDrawable() != null) {
			// A non-positive result means the drawable was not built from a resource, so it prints
			// as [imagen].
			int imagen = shadowOf(((ImageView) vista).getDrawable()).getCreatedFromResId();
			contenido = imagen > 0 ? " [" + vista.getResources().getResourceEntryName(imagen) + "]" : " [imagen]";
		}
		System.out.println(sangria + vista.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + contenido);
		if (vista instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
				imprimir(((ViewGroup) vista).getChildAt(i), sangria + "  ");
			}
		}
	}
}
