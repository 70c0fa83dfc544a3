/*
 * Shows the streets of the bus line picked on the line list, fetched from the server in the
 * background. onCreate reads the line code and description from the intent extras and starts
 * TareaSegundoPlano. That task calls recuperarDatosServidorCallePrincipal, which parses the reply
 * into the shared Main.arrayList_Calles. onPostExecute either copies those streets into the
 * adapter or shows a toast for codes -1, -2 or -3 and finishes. When the extra "backPressed"
 * equals "backInterseccion", the already loaded Main.arrayList_Calles is shown again without a
 * request. Tapping a street passes street and line to ListaIntersecciones.
 */
package lorverio.cuandollega2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import lorverio.clases.Calle;
import lorverio.clases.ListaActividad;
import lorverio.controlador.Controlador;
import lorverio.servicios.EstadoTelefono;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * Implements Comparator<Calle> so that an instance can sort streets by name inside the adapter.
 */
public class ListaCalles extends ListaActividad implements Comparator<Calle> {
	private static String TAG = " | ListaCalles | ";
	private ListView lista;
	private Intent intent;
	private ProgressDialog dialog;
	private IconListViewAdapter adapter;
	private String[] array_calles;
	/**
	 * Static, and assigned only when no "backPressed" extra arrives, so on a return from
	 * intersections the value from the earlier launch is kept and sent on again when a street is
	 * tapped.
	 */
	public static int codigoLinea;
	public static String descripcionLinea;
	public static ArrayList<Calle> locals_arrayList;
	private static Controlador controlador;
	private static List<Calle> listaCalleBD;
	public String mensajeRespuestaParada = "";
	private static Controlador ctrlCalles;
	private static SharedPreferences sp;
	private static Context mContext;
	private String appName;
	private String txt;
	private AdView mAdView;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_lista_calles);
		mContext = getApplicationContext();
		ctrlCalles = new Controlador(mContext);

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// Solo si Google Play Services esta disponible
			if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS) {
				// Initialize the Mobile Ads SDK.
				MobileAds.initialize(this, getResources().getString(R.string.id_ad_mod));

				// Inicializa el AdView
				mAdView = (AdView) findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();


				// Empieza a carga el add para mostrarlo
				mAdView.loadAd(adRequest);
			}

		}

		appName = mContext.getResources().getString(R.string.app_name);
		txt = mContext.getResources().getString(R.string.aguarde);

		Intent startingIntent = getIntent();

		Bundle b = startingIntent.getExtras();

		// Stays empty when there are no extras at all, in which case nothing is bound or loaded;
		// otherwise it is null unless the caller put a "backPressed" string.
		String modoBack = "";

		if (b != null) {
			modoBack = b.getString("backPressed");

			/* getting extras */
			try {
				if (modoBack == null) {
					// Bundle.getInt yields 0 for a missing key, and a code of 0 makes
					// recuperarDatosServidorCallePrincipal skip the server and report -2 ("no
					// streets").
					codigoLinea = b.getInt("CODIGOLINEA");
				}
			} catch (Exception e) {
				try {
					Toast.makeText(mContext, "Error obteniendo codigo de linea",
							Toast.LENGTH_LONG).show();
				} catch (Exception e2) {
					finish();
				}

			}

			try {
				if (modoBack == null) {
					descripcionLinea = b.getString("DESCRIPCIONLINEA");
				}
			} catch (Exception e) {
				finish();
			}

			// Any non-null "backPressed" value other than "backInterseccion" leaves the list
			// without an adapter and starts no task.
			if (modoBack != null) {
				if (modoBack.equals("backInterseccion")) {
					/* Volviendo de las intersecciones se reutilizan las calles ya cargadas */
					adapter = new IconListViewAdapter(this,
							R.layout.iconrowsimple, Main.arrayList_Calles);
					setListAdapter(adapter);
					lista = (ListView) findViewById(android.R.id.list);
					lista.requestFocus();
				}
			} else {
				// Starts empty; the task fills it once the server answers.
				locals_arrayList = new ArrayList<Calle>();

				adapter = new IconListViewAdapter(this, R.layout.iconrowsimple,
						locals_arrayList);
				setListAdapter(adapter);
				lista = (ListView) findViewById(android.R.id.list);
				lista.requestFocus();

				TareaSegundoPlano tarea = new TareaSegundoPlano();
				tarea.execute();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Reopens the line list explicitly, because ListaLineas finishes itself after starting
		// this screen and so is not on the back stack.
		startActivity(new Intent(this, ListaLineas.class));
		overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Connectivity is checked on every tap; the size check below ignores taps while no streets
		// are loaded.
		if(!EstadoTelefono.checkInternetConnection(mContext)){
			Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion),
					Toast.LENGTH_SHORT).show();
		}else if (Main.arrayList_Calles.size() > 0) {
			Intent intent = new Intent();
			/* getting itemValue */
			final Calle local = (Calle) l.getItemAtPosition(position);

			int codigoCalle = local.getCodigoCalle();
			String descripcionCalle = local.getNombreCalle();

			/* create an intent */

			intent.putExtra("DESCRIPCIONCALLE", descripcionCalle);
			intent.putExtra("CODIGOCALLE", codigoCalle);
			// The line data travels with the street so the intersections screen has both.
			intent.putExtra("DESCRIPCIONLINEA", descripcionLinea);
			intent.putExtra("CODIGOLINEA", codigoLinea);
			intent.setClass(this, ListaIntersecciones.class);

			startActivity(intent);
			
			overridePendingTransition(R.anim.zoom_forward_in,
					R.anim.zoom_forward_out);
			finish();
		}

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns 0 on success, -1 with no connectivity or when the request throws, -2 when the server
	 * reports no streets, and -3 when it reports an error or an unknown code. It stays -2 without
	 * asking the server when codigoLinea is 0.
	 */
	private int recuperarDatosServidorCallePrincipal() {
		// Starts at -2 so that a line code of 0 returns "no streets" without contacting the
		// server.
		int resultado = -2;
		Vector<String> nombreArgumentos = new Vector<String>();
		Vector<Object> valorArgumentos = new Vector<Object>();
		if (codigoLinea != 0) {
			nombreArgumentos.addElement("codigoLineaGrupo");
			valorArgumentos.addElement(codigoLinea);

			nombreArgumentos.addElement("funcion");
			valorArgumentos.addElement("CallePrincipalLinea");

			try {
				// Names and values are parallel vectors: element i of one belongs to element i of
				// the other.
				String result = Controlador.comunicacionConServidor(nombreArgumentos,
						valorArgumentos);

				int proceso = procesarRecursoCallePrincipal(result);

				// Negative codes from the parser are passed straight through; only 0 reaches the
				// success value.
				if (proceso == -1) {
					resultado = -1;
					return resultado;
				} else if (proceso == -2) {
					resultado = -2;
					return resultado;
				} else if (proceso == -3) {
					resultado = -3;
					return resultado;
				}

				resultado = 0;
			} catch (Exception e) {
				// Covers network failures and parse errors alike, such as a non-numeric street
				// code or a reply too short for the substring calls.
				resultado = -1;
			}
		}
		return resultado;
	}

	/**
	 * Static parser; it replaces Main.arrayList_Calles first, so after any non-zero return the
	 * shared list is empty. Returns -1 without connectivity, -2 for a "0|0" reply, -3 for a "1|"
	 * or unknown prefix and 0 otherwise.
	 */
	public static int procesarRecursoCallePrincipal(String result) {

		String aux1 = "";

		Main.arrayList_Calles = new ArrayList<Calle>();
		if ((EstadoTelefono.var_conexion3g && EstadoTelefono.var_intSignalLevel > EstadoTelefono.POOR)
				|| EstadoTelefono.checkInternetConnection(mContext)) {
			// cadena del servidor: 0|codigo;nombre|codigo;nombre|...
			if (result.substring(0, 3).contains("0|0")) {
				return -2;
			} else {
				if (result.substring(0, 2).contains("0|")) {
					// The list ends where an HTML page begins; if "<!DOCTYPE" is absent, indexOf
					// gives -1 and substring throws, which the caller also maps to -1.
					aux1 = result.substring(2, result.indexOf("<!DOCTYPE"))
							.trim();
				} else if (result.substring(0, 2).contains("1|")) {
					System.out.println(TAG + " " + result);
					return -3;
				} else {
					return -3;
				}

				// Example: "0|12;Mitre|15;Belgrano<!DOCTYPE..." becomes "12;Mitre" and
				// "15;Belgrano".
				String[] aux = aux1.split("\\|");

				if (aux.length > 0) {
					for (int i = 0; i < aux.length; i++) {
						String[] auxsplit = aux[i].split(";");

						// Entries without a ';', such as an empty piece after a trailing '|', are
						// skipped instead of failing.
						if (auxsplit.length > 1) {
							int aux_codigo_calle_principal = Integer
									.parseInt(auxsplit[0]);

							String aux_nombre_calle_principal = auxsplit[1];

							Calle calle = new Calle(
									aux_codigo_calle_principal,
									aux_nombre_calle_principal, "", "");
							Main.arrayList_Calles.add(calle);
						}
					}
				}
			}
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * Adapter whose backing list is the one passed to the constructor, so sorting items also
	 * reorders what the list shows and what getItemAtPosition returns.
	 */
	public class IconListViewAdapter extends ArrayAdapter<Calle> {

		private ArrayList<Calle> items;

		public IconListViewAdapter(Context context, int textViewResourceId,
				ArrayList<Calle> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Reuses the recycled row when the ListView offers one and only inflates a new one
			// otherwise.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.iconrowsimple, null);
			}

			// Ordena las calles por nombre
			Collections.sort(items, new ListaCalles());

			// Read after sorting, so position refers to the alphabetical order.
			Calle o = items.get(position);
			if (o != null) {
				/* Take the TextView from layout and set the street name */

				TextView txt_title = (TextView) v
						.findViewById(R.id.iconrowpro_txt_title);

				// Assign the appropriate data from the street object above
				txt_title.setText(o.getNombreCalle());

			}
			return v;
		}
	}

	// CLASE AsyncTask
	class TareaSegundoPlano extends AsyncTask<Void, Void, Void> {

		/**
		 * Stays -1 when doInBackground throws, which onPostExecute reports as empty data.
		 */
		int proceso = -1;
		boolean procesado = true;

		// Mostramos el cuadro de dialogo mientras se cargan los datos.
		@Override
		protected void onPreExecute() {

			dialog = new ProgressDialog(ListaCalles.this);
			dialog.setIcon(R.drawable.ic_launcher);
			dialog.setMessage(getResources().getString(R.string.aguarde));
			dialog.setTitle(getResources().getString(R.string.app_name));
			dialog.setCancelable(true);

			// Back cancels the dialog only; returning false lets the dialog process the key as
			// well, and the task keeps running.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						try {
							dialog.cancel();
						} catch (Exception e) {
						}
					}
					return false;
				}
			});

			fijarPantalla();

			dialog.show();
			super.onPreExecute();
		}

		protected Void doInBackground(Void... params) {

			try {
				proceso = recuperarDatosServidorCallePrincipal();

				if (proceso >= 0) {
					// One extra leading blank slot: with two streets the array becomes "  ",
					// "Mitre", "Belgrano".
					array_calles = new String[Main.arrayList_Calles.size() + 1];

					array_calles[0] = "  ";

					if (Main.arrayList_Calles.size() != 0) {
						for (int i = 1; i < Main.arrayList_Calles.size() + 1; i++) {
							array_calles[i] = Main.arrayList_Calles.get(i - 1)
									.getNombreCalle();
						}
					} else {
						// A successful reply with zero streets is still treated as "no streets
						// loaded".
						proceso = -2;
						return null;
					}
					proceso = 0;
				} else {
					procesado = false;
				}
				return null;
			} catch (Exception e) {
				proceso = -1;
				procesado = false;
			}
			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground; each negative code shows its toast and
		 * closes the screen.
		 */
		protected void onPostExecute(final Void unused) {
			// Cargamos la interfaz de calles si se cargaron las calles
			// correctamente.
			// Se oculta el cuadro de diálogo
			if (proceso == -1) {
				Toast.makeText(mContext, R.string.mensajedatosvacios,
						Toast.LENGTH_SHORT).show();
				finish();
			} else if (proceso == -2) {
				Toast.makeText(mContext, R.string.msjnohaycallescargadas,
						Toast.LENGTH_SHORT).show();
				finish();
			} else if (proceso == -3) {
				Toast.makeText(mContext, R.string.mensajedatoserroneos,
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				// Will load the array controller with our list inside.

				try {
					// This field gets a new list, but the adapter is still backed by the list
					// given in onCreate, so it is filled through adapter.add below rather than
					// through this field.
					locals_arrayList = new ArrayList<Calle>();

					adapter.clear();

					if (Main.arrayList_Calles != null) {

						if (Main.arrayList_Calles.size() != 0) {
							for (Calle item : Main.arrayList_Calles) {

								String titulo = item.getNombreCalle();
								int codigo = item.getCodigoCalle();
								String descripcion = item.getAbrevCalle();
								String fechaUltima = item
										.getFechaUltimaModificacion();

								Calle o1 = new Calle(codigo, titulo,
										descripcion, fechaUltima);

								if (locals_arrayList == null) {
									o1 = new Calle(0, "Sin calles", "",
											fechaUltima);
								}

								locals_arrayList.add(o1);
							}
						} else {
							final Calle local = new Calle(0,
									"No hay calles cargadas", "", "");
						}
					}

				} catch (Exception e) {
				}

				if (locals_arrayList != null && locals_arrayList.size() > 0) {
					for (int i = 0; i < locals_arrayList.size(); i++)
						adapter.add(locals_arrayList.get(i));
				}

				adapter.notifyDataSetChanged();
			}

			// Lifts any orientation lock so rotation is allowed again once loading ends.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

			dialog.dismiss();

			liberarPantalla();

			super.onPostExecute(unused);
		}
	}

	/**
	 * Case-sensitive String.compareTo, so "Zeta" sorts before "alfa"; a street with a null name
	 * throws.
	 */
	@Override
	public int compare(Calle c1, Calle c2) {
		return c1.getNombreCalle().compareTo(c2.getNombreCalle());

	}

}
