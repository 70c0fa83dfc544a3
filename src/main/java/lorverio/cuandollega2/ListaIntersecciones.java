package lorverio.cuandollega2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import lorverio.clases.Calle;
import lorverio.clases.ListaActividad;
import lorverio.clases.Parada;
import lorverio.clases.Util;
import lorverio.servicios.EstadoTelefono;

import java.util.ArrayList;

/**
 * Lista las intersecciones de una calle en el recorrido de una linea; elegir una carga las paradas
 * de esa esquina y abre ListaParadas.
 */
public class ListaIntersecciones extends ListaActividad {

	/* Datos de la ultima calle elegida, que se reusan al volver desde ListaParadas */
	private static int codigoLinea;
	private static int codigoCalle;
	private static String descripcionLinea;
	private static String descripcionCalle;
	private static ArrayList<Calle> intersecciones = new ArrayList<Calle>();
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_calles);
		mContext = getApplicationContext();

		Bundle b = getIntent().getExtras();
		// A "backPressed" extra, or no extras at all, means returning. The stored line and street
		// are kept, and the saved list is redrawn without a query.
		if (b != null && b.getString("backPressed") == null) {
			codigoLinea = b.getInt("CODIGOLINEA");
			descripcionLinea = b.getString("DESCRIPCIONLINEA");
			codigoCalle = b.getInt("CODIGOCALLE");
			descripcionCalle = b.getString("DESCRIPCIONCALLE");
			new TareaSegundoPlano(null).execute();
		} else {
			/* Volviendo de las paradas se reutilizan las intersecciones ya cargadas */
			mostrarIntersecciones();
		}
	}

	private void mostrarIntersecciones() {
		ArrayList<String> nombres = new ArrayList<String>();
		for (Calle interseccion : intersecciones) {
			nombres.add(interseccion.getNombreCalle());
		}
		// Rows follow intersecciones, so a list position indexes it in onListItemClick.
		setListAdapter(new ArrayAdapter<String>(this, R.layout.iconrowsimple, R.id.iconrowpro_txt_title, nombres));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Without a connection no task starts and the list stays as it is.
		if (!EstadoTelefono.checkInternetConnection(mContext)) {
			Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion), Toast.LENGTH_SHORT).show();
		} else {
			new TareaSegundoPlano(intersecciones.get(position)).execute();
		}
	}

	@Override
	public void onBackPressed() {
		// super finishes this screen first; ListaCalles is then started anew, marked with a
		// "backPressed" extra.
		super.onBackPressed();
		Intent i = new Intent(this, ListaCalles.class);
		i.putExtra("backPressed", "backInterseccion");
		startActivity(i);
		overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
	}

	/**
	 * Sin interseccion pide las intersecciones de la calle; con ella, las paradas de esa esquina.
	 */
	class TareaSegundoPlano extends AsyncTask<Void, Void, ArrayList<String[]>> {

		private Calle interseccion;
		private ProgressDialog dialog;

		TareaSegundoPlano(Calle interseccion) {
			this.interseccion = interseccion;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(ListaIntersecciones.this, getString(R.string.app_name),
					getString(R.string.aguarde));
			fijarPantalla();
		}

		@Override
		protected ArrayList<String[]> doInBackground(Void... params) {
			if (interseccion == null) {
				return Util.consultarServidor(mContext, "InterseccionesCalle", "codigoLineaGrupo", codigoLinea,
						"codigoCalle", codigoCalle);
			}
			return Util.consultarServidor(mContext, "ParadasInterseccion", "codigoLineaGrupo", codigoLinea,
					"codigoCalle", codigoCalle, "codigoInterseccion", interseccion.getCodigoCalle());
		}

		@Override
		protected void onPostExecute(ArrayList<String[]> registros) {
			dialog.dismiss();
			liberarPantalla();
			// null means the response did not start with "0|". An empty list is not null: it shows
			// an empty screen or opens ListaParadas with no stops.
			if (registros == null) {
				Toast.makeText(mContext, R.string.mensajedatosvacios, Toast.LENGTH_SHORT).show();
			} else if (interseccion == null) {
				// Cada interseccion: codigo;nombre
				intersecciones = new ArrayList<Calle>();
				for (String[] registro : registros) {
					// registro[0] must be an integer; abrevCalle and fecha are left empty.
					intersecciones.add(new Calle(Integer.parseInt(registro[0]), registro[1], "", ""));
				}
				mostrarIntersecciones();
			} else {
				// Cada parada: codigo;identificador;descripcion
				Main.arrayList_ParadasTmp = new ArrayList<Parada>();
				for (String[] registro : registros) {
					// Field 1 is the identifier and field 2 the description, the reverse of the
					// Parada argument order.
					Main.arrayList_ParadasTmp.add(new Parada(Integer.parseInt(registro[0]), registro[2], registro[1],
							descripcionCalle, interseccion.getNombreCalle(), "", codigoLinea));
				}
				// The Main selections are set before ListaParadas starts.
				Main.seleccion_descripcionLinea = descripcionLinea;
				Main.seleccion_codigoLinea = codigoLinea;
				Main.seleccion_descripcionCalle = descripcionCalle;
				Main.seleccion_descripcionInterseccion = interseccion.getNombreCalle();
				startActivity(new Intent(ListaIntersecciones.this, ListaParadas.class));
				overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);
				// Finishing leaves this screen off the back stack. Coming back needs a new start,
				// and the static fields keep the list for that.
				finish();
			}
		}
	}
}
