package lorverio.cuandollega2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import lorverio.clases.Actividad;
import lorverio.clases.Calle;
import lorverio.clases.Linea;
import lorverio.clases.Parada;
import lorverio.clases.ParadaCercana;
import lorverio.clases.Util;
import lorverio.controlador.DatabaseManager;
import lorverio.servicios.EstadoTelefono;
import lorverio.servicios.GeoLoc;
import lorverio.servidor.ServicioWebSoap;

import java.util.ArrayList;

/**
 * Pantalla de inicio: prepara la base y los servicios, carga en segundo plano las lineas, las
 * empresas a migrar y la marquesina, y abre cada pantalla desde su boton.
 */
public class Main extends Actividad {

	/* Titulo y texto de la notificacion de GeoLoc */
	public static String Titulo = "";
	public static String Descripcion = "";
	/* Verdadero mientras Main esta en pantalla */
	public static boolean isRunning = false;
	public static Boolean isPantallaLinea = false;
	public static boolean maprunning = false;

	/* Datos que comparten las pantallas */
	public static ArrayList<Linea> arrayList_Lineas = new ArrayList<Linea>();
	public static ArrayList<Calle> arrayList_Calles = new ArrayList<Calle>();
	public static ArrayList<Parada> arrayList_ParadasTmp = new ArrayList<Parada>();
	public static ArrayList<ParadaCercana> arrayList_ParadasCercanas = new ArrayList<ParadaCercana>();
	public static Parada paradatmp;
	public static String seleccion_descripcionLinea = "";
	public static String seleccion_descripcionCalle = "";
	public static String seleccion_descripcionInterseccion = "";
	public static int seleccion_codigoLinea = 0;

	private Context mContext;
	private DatabaseManager manager;
	private TextView tv_markesina;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		Util.init(mContext);
		DatabaseManager.init(mContext);
		manager = DatabaseManager.getInstance();
		// Services start before the presentation check, so they also run on the first launch.
		startService(new Intent(mContext, EstadoTelefono.class));
		startService(new Intent(mContext, GeoLoc.class));

		// En la primera ejecucion se muestra la presentacion, que vuelve a Main al terminar
		if (!Util.LoadPreferences("PRESENTACION", "true", mContext).equals("false")) {
			Intent intent = new Intent(this, Presentacion.class);
			intent.putExtra("irA", "Main");
			startActivity(intent);
			finish();
			// return skips the layout and listeners. onDestroy still runs after finish and closes
			// the GeoLoc notification.
			return;
		}

		setContentView(R.layout.activity_main);
		// Notification title and text are filled only on this path; until then they stay empty.
		Titulo = getString(R.string.app_name);
		Descripcion = getString(R.string.notificacion_descripcion);
		tv_markesina = (TextView) findViewById(R.id.tv_markesina);
		// A TextView marquee only scrolls while the view is selected.
		tv_markesina.setSelected(true);

		abrirDesdeBoton(R.id.btn_lineas, ListaLineas.class);
		abrirDesdeBoton(R.id.btn_linea_parada, LineaParada.class);
		abrirDesdeBoton(R.id.btn_favoritos, ListaFavoritos.class);
		abrirDesdeBoton(R.id.btn_voz, ConsultaPorVoz.class);
		abrirDesdeBoton(R.id.btn_recorrido, RecorridoBandera.class);
		abrirDesdeBoton(R.id.btn_configuracion, Configuracion.class);
		abrirDesdeBoton(R.id.btn_acercade, Acercade.class);

		findViewById(R.id.btn_cercanas).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// null when GeoLoc has no location yet; then no query is sent.
				Location ubicacion = GeoLoc.getCurrentLocation();
				if (ubicacion == null) {
					Toast.makeText(mContext, R.string.sin_ubicacion, Toast.LENGTH_LONG).show();
				} else {
					new TareaParadasCercanas(ubicacion).execute();
				}
			}
		});

		new TareaSegundoPlano().execute();
	}

	/**
	 * pantalla is final because the click listener captures it.
	 */
	private void abrirDesdeBoton(int idBoton, final Class<?> pantalla) {
		findViewById(idBoton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Main.this, pantalla));
				overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		isRunning = true;
	}

	@Override
	protected void onPause() {
		isRunning = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Runs whenever Main is destroyed, including right after redirecting to the presentation.
		GeoLoc.CerrarNotificacion();
		super.onDestroy();
	}

	/* Carga las lineas, las empresas a migrar y la marquesina del servidor */
	class TareaSegundoPlano extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String userId = Util.LoadPreferences("KEY_USERID", "", mContext);
			// Las lineas del servidor reemplazan a las de la base; sin respuesta quedan las que estaban
			ArrayList<String[]> lineas = Util.procesarRecurso(ServicioWebSoap.SWFRecuperarLineas(userId));
			// Delete and inserts run one by one, so between them the table has no lines. Each line
			// code must be an integer.
			if (lineas != null) {
				manager.eliminarLineas();
				for (String[] linea : lineas) {
					manager.agregarLinea(new Linea(Integer.parseInt(linea[0]), linea[1], ""));
				}
			}
			// Always read from the base, so it holds the previous lines when the server did not
			// answer.
			arrayList_Lineas = manager.recuperarTodasLineas();
			// The raw response is stored without checking for "0|".
			Util.SavePreferences("MIGRACIONEMPRESAS", ServicioWebSoap.SWFRecuperarTodasEmpresasAMigrar(), mContext);
			return ServicioWebSoap.SWFRecuperarMarkesina(userId);
		}

		@Override
		protected void onPostExecute(String markesina) {
			// A response without "0|" leaves the previous text.
			if (markesina.startsWith("0|")) {
				tv_markesina.setText(markesina.substring(2));
			}
		}
	}

	/* Pide al servidor las paradas cercanas a la ubicacion y abre su lista */
	class TareaParadasCercanas extends AsyncTask<Void, Void, ArrayList<String[]>> {

		private Location ubicacion;
		private ProgressDialog dialog;

		TareaParadasCercanas(Location ubicacion) {
			this.ubicacion = ubicacion;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(Main.this, getString(R.string.app_name), getString(R.string.aguarde));
			fijarPantalla();
		}

		@Override
		protected ArrayList<String[]> doInBackground(Void... params) {
			return Util.consultarServidor(mContext, "ParadasCercanas", "latitud", ubicacion.getLatitude(),
					"longitud", ubicacion.getLongitude());
		}

		@Override
		protected void onPostExecute(ArrayList<String[]> paradas) {
			dialog.dismiss();
			liberarPantalla();
			if (paradas == null) {
				Toast.makeText(mContext, R.string.mensajenoexisteconexion, Toast.LENGTH_LONG).show();
				return;
			}
			// Cada parada: identificador;descripcion;calle e interseccion;lineas (vacio si no tiene)
			arrayList_ParadasCercanas = new ArrayList<ParadaCercana>();
			for (String[] parada : paradas) {
				// Each record needs at least three fields; the fourth is optional.
				arrayList_ParadasCercanas.add(new ParadaCercana(parada[0], parada[1], parada[2],
						parada.length > 3 ? parada[3] : ""));
			}
			LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
			Intent intent = new Intent(Main.this, ListaParadasCercanas.class);
			// Accuracy is a float; the cast makes the extra readable as a double.
			intent.putExtra("precision", (double) ubicacion.getAccuracy());
			// The GPS provider may be off even though a location was found.
			intent.putExtra("isGPSEnable", lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
			startActivity(intent);
		}
	}
}
