package lorverio.clases;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Base de las pantallas de la aplicacion: fija la orientacion mientras corre una tarea y guarda el
 * estado compartido del recorrido por bandera.
 */
public class Actividad extends Activity {

	/* Servicio de notificaciones, tomado de la primera actividad creada; GeoLoc notifica por el */
	public static NotificationManager mNM;
	/* Banderas de la linea elegida en RecorridoBandera */
	public static ArrayList<Bandera> ArrayList_banderas = new ArrayList<Bandera>();
	/* Puntos del recorrido de la bandera elegida, que dibuja MapsV2 */
	public static ArrayList<LatLng> ArrayList_path_b1 = new ArrayList<LatLng>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mNM == null) {
			// Set once, from the application context, by the first screen created; later screens
			// reuse it.
			mNM = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}

	public void fijarPantalla() {
		fijarPantalla(this);
	}

	public void liberarPantalla() {
		liberarPantalla(this);
	}

	/* Bloquea la orientacion actual de la actividad mientras corre una tarea */
	static void fijarPantalla(Activity actividad) {
		// Only landscape stays landscape. Any other orientation, including undefined, locks to
		// portrait, and reverse orientations lock to their normal form.
		if (actividad.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			actividad.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			actividad.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/* Vuelve a dejar que la orientacion siga al sensor */
	static void liberarPantalla(Activity actividad) {
		// Must follow every fijarPantalla, or the screen stays locked after the task.
		actividad.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
