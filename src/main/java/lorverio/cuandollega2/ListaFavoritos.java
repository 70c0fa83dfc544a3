package lorverio.cuandollega2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import lorverio.clases.Favoritos;
import lorverio.clases.ListaActividad;
import lorverio.clases.Parada;
import lorverio.clases.Util;
import lorverio.controlador.DatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lista de paradas favoritas; elegir una consulta sus arribos y los muestra en InfoArriboParada.
 */
public class ListaFavoritos extends ListaActividad {

	/* Motor de voz de esta pantalla */
	private static TextToSpeech tts;
	private Context mContext;
	private Util utilman;
	private ArrayList<Favoritos> favoritos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_paradas);
		mContext = getApplicationContext();
		Util.init(mContext);
		utilman = Util.getInstanceUtil();
		DatabaseManager.init(mContext);

		// Rows follow the order of favoritos, so a list position indexes that same list in
		// onListItemClick.
		favoritos = DatabaseManager.getInstance().recuperarTodosFavoritos();
		ArrayList<HashMap<String, String>> filas = new ArrayList<HashMap<String, String>>();
		for (Favoritos f : favoritos) {
			HashMap<String, String> fila = new HashMap<String, String>();
			fila.put("nombre", f.get_nombre());
			fila.put("parada", getString(R.string.linea) + " " + f.get_descripcionLinea() + " - "
					+ getString(R.string.idparada) + " " + f.get_identificadorParada());
			filas.add(fila);
		}
		setListAdapter(new SimpleAdapter(this, filas, R.layout.iconrowparadas, new String[] { "nombre", "parada" },
				new int[] { R.id.iconrowparadas_txt_title, R.id.iconrowparadas_txt_desc }));
	}

	/** Detiene la voz si esta hablando, como ConsultaPorVoz.silenciar. */
	public static void silenciar() {
		// Shuts down only while speaking; an idle engine is kept. Being static, it is shared by
		// every instance.
		if (tts != null && tts.isSpeaking()) {
			tts.shutdown();
			tts = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Favoritos f = favoritos.get(position);
		// Favourites keep only identifier, streets and line, so the stop gets codigo 0 and empty
		// descripcion. The task reads it from Main.paradatmp.
		Main.paradatmp = new Parada(0, "", f.get_identificadorParada(), f.getCalle(), f.getInterseccion(), "",
				f.get_codigoLinea());
		Main.seleccion_descripcionLinea = f.get_descripcionLinea();
		// A returned 0 also records this moment as the last query.
		long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(mContext);
		if (tiempoRestanteParaConsultar == 0) {
			new TareaSegundoPlano().execute();
		} else {
			Toast.makeText(mContext, "Debe esperar " + tiempoRestanteParaConsultar + " seg para realizar una nueva consulta",
					Toast.LENGTH_LONG).show();
		}
	}

	/* Consulta los arribos de la parada favorita elegida (Main.paradatmp) */
	class TareaSegundoPlano extends AsyncTask<Void, Void, String> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(ListaFavoritos.this, getString(R.string.app_name), getString(R.string.aguarde));
			// Stays locked until onPostExecute releases it.
			fijarPantalla();
		}

		@Override
		protected String doInBackground(Void... params) {
			return utilman.ObtenerArribosSoap(Main.paradatmp.get_identificador(), Main.seleccion_descripcionLinea,
					Util.LoadPreferences("KEY_USERID", "", mContext), Main.paradatmp.get_codigoLinea());
		}

		@Override
		protected void onPostExecute(String respArribo) {
			dialog.dismiss();
			liberarPantalla();
			// Una respuesta valida empieza con "0|" y separa los arribos con "//"
			if (respArribo.charAt(0) != '0') {
				Toast.makeText(mContext, R.string.mensajedatoserroneos, Toast.LENGTH_LONG).show();
				return;
			}
			StringBuilder mensaje = new StringBuilder("\n");
			// Example: "0|10 min//25 min" gives "\n10 min\n25 min\n".
			for (String arribo : respArribo.substring(2).split("//")) {
				mensaje.append(arribo).append("\n");
			}
			String calle = Main.paradatmp.get_nombreCalle();
			String interseccion = Main.paradatmp.get_interseccionCalle();
			String texto = Main.paradatmp.get_identificador();
			if (calle.length() > 0 && interseccion.length() > 0) {
				// Joins with " E " when the intersection starts with 'I' and with " Y " otherwise.
				// Without both street names only the identifier is shown.
				texto += "\n" + calle + (interseccion.charAt(0) == 'I' ? " E " : " Y ") + interseccion;
			}
			Bundle b = new Bundle();
			b.putString("textoArribo", mensaje.toString());
			b.putString("textoParada", texto);
			b.putInt("proceso", 1);
			Intent i = new Intent(ListaFavoritos.this, InfoArriboParada.class);
			i.putExtras(b);
			startActivity(i);
		}
	}
}
