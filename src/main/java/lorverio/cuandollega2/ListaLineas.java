/*
 * Lists the bus lines stored in the local database and leads from a chosen line to its street
 * list. cargarListaDB reads the lines through DatabaseManager, sorts them with Ordenar, publishes
 * them in Main.arrayList_Lineas and refills the adapter; it runs on create, resume and restart. A
 * tap first checks the "MIGRACIONEMPRESAS" preference. For a line listed there it may announce a
 * future move in a toast or offer a dialog that opens a link. Otherwise, and whenever parsing that
 * preference fails, it opens ListaCalles with CODIGOLINEA and DESCRIPCIONLINEA and finishes this
 * activity.
 */
package lorverio.cuandollega2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

import lorverio.clases.Linea;
import lorverio.clases.ListaActividad;
import lorverio.clases.Ordenar;
import lorverio.clases.Parada;
import lorverio.clases.Util;
import lorverio.controlador.Controlador;
import lorverio.controlador.DatabaseManager;
import lorverio.servicios.EstadoTelefono;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Implements Comparator<Linea> by description.
 */
public class ListaLineas extends ListaActividad implements Comparator<Linea> {
	private ListView lista;
	private Intent intent;
	private IconListViewAdapter m_adapter;
	private ProgressDialog progressDialog_insert;
	private String appName;
	private Context mContext;
	private String txt;
	private Drawable img_point;
	private ArrayList<Linea> m_locals = null;
	private Controlador ctrlLineas;
	@SuppressWarnings("unused")
	private String TAG = "| historico |";
	private String[] listaLineas = null;
	private int codigoLinea = 0;
	private String descripcionLinea = "";
	private ArrayList<Linea> listaLineasBD = null;
	private Util utilman;
	private DatabaseManager manager;
	private Handler hParadas;
	private Thread tParadas;
	private int MAXTIME = 900;
	private int tiempoThread;
	private AdView mAdView;
	private List<Parada> listaParadasBD;
	private int index_insert = 0;
	private Handler h_insert;
	private Thread t_insert;
	private int max_indexInsert = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_lista_lineas);

		mContext = getApplicationContext();

		ctrlLineas = new Controlador(mContext);

		// Both singletons are initialised with the application context before their instances are
		// fetched below.
		DatabaseManager.init(mContext);
		Util.init(mContext);

		utilman = Util.getInstanceUtil();

		manager = DatabaseManager.getInstance();

		Main.isPantallaLinea = true;

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// Solo si Google Play Services esta disponible
			if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS) {
				// Initialize the Mobile Ads SDK.
				MobileAds.initialize(this, getResources().getString(
						R.string.id_ad_mod));

				// Inicializa el AdView
				mAdView = (AdView) findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder()
						.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();

				// Empieza a carga el add para mostrarlo
				mAdView.loadAd(adRequest);
			}

		}

		appName = mContext.getResources().getString(R.string.app_name);
		txt = mContext.getResources().getString(R.string.aguarde);

		// This first list is the adapter's backing store; cargarListaDB later gives the field a
		// new list but keeps filling the adapter through add.
		m_locals = new ArrayList<Linea>();

		m_adapter = new IconListViewAdapter(this, R.layout.iconrowpro,
				m_locals);
		setListAdapter(m_adapter);
		lista = (ListView) findViewById(android.R.id.list);

		lista.requestFocus();

		// Since onResume always follows onCreate, the list is loaded twice on first launch; each
		// load clears the adapter first, so rows are not duplicated.
		cargarListaDB();
	}

	protected void onResume() {
		super.onResume();
		cargarListaDB();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onRestart() {
		super.onRestart();
		// onResume follows onRestart as well, so returning to this screen reloads twice.
		cargarListaDB();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Navigation needs a connection because the next screen fetches streets from the server.
		if (!EstadoTelefono.checkInternetConnection(mContext)) {
			Toast.makeText(mContext,
					getString(R.string.mensajenoexisteconexion),
					Toast.LENGTH_SHORT).show();
		} else if (Main.arrayList_Lineas.size() > 0) {

			/* getting itemValue */
			final Linea local = (Linea) l.getItemAtPosition(position);

			codigoLinea = local.get_codigo();
			descripcionLinea = local.get_descripcion();

			try {
				// comprobación de migración
				boolean migra = false;
				long fechaActual = System.currentTimeMillis();

				// The default "Sin migracion" means no migration data is stored, and the else
				// branch opens ListaCalles directly.
				String empresasAMigrar = Util.LoadPreferences(
						"MIGRACIONEMPRESAS", "Sin migracion", mContext);

				if (!empresasAMigrar.equals("Sin migracion")) {

					// array de null$123567;1423797547000$fgtkttttg@1234;1423797547000$aaa

					String[] arrayEmpresaFechaMigracion = empresasAMigrar
							.replace("$", "@").split("@");

					for (int i = 0; i < arrayEmpresaFechaMigracion.length; i++) {
						String[] datoEmpresa = arrayEmpresaFechaMigracion[i]
								.split(";");

						// A record without ';' throws here; parseLong below also runs for records
						// of other lines. Either failure lands in the catch, which opens
						// ListaCalles normally.
						String codigoLineaServer = datoEmpresa[0];
						String fechaMigracionServer = datoEmpresa[1];

						SimpleDateFormat sdf = new SimpleDateFormat(
								"dd MMM yyyy");

						Date resultdate = new Date(
								Long.parseLong(fechaMigracionServer));

						if (String.valueOf(codigoLinea).equals(
								codigoLineaServer)) {
							// Before the migration time, only an announcement toast is shown, and
							// migra stays false, so the line still opens after the loop.
							if (fechaActual < Long
									.valueOf(fechaMigracionServer)) {

								// The same toast is queued twice, doubling how long the
								// announcement stays visible; duration 1 equals Toast.LENGTH_LONG.
								for (int h = 0; h < 2; h++) {

									LayoutInflater inflater = getLayoutInflater();
									View layout = inflater.inflate(
											R.layout.toast_layout,
											(ViewGroup) findViewById(R.id.toast_layout_root));
									TextView text = (TextView) layout
											.findViewById(R.id.text);
									text.setText("La línea " + descripcionLinea
											+ " a partir del "
											+ sdf.format(resultdate)
											+ " tendrá su propia aplicación personalizada y renovada");
									Toast toast = new Toast(
											getApplicationContext());
									toast.setGravity(16, 0, 0);
									toast.setView(layout);
									toast.setDuration(1);
									toast.show();

								}
								continue;
							} else {
								// Once the migration time has passed, a dialog replaces
								// navigation: migra blocks the ListaCalles step below.
								migra = true;

								// The link is the third field; a record without one throws and
								// falls back to normal navigation.
								final String linkMigracionServer = datoEmpresa[2];

								AlertDialog.Builder dialogo1 = new AlertDialog.Builder(
										this);

								dialogo1.setIcon(R.drawable.ic_launcher);
								dialogo1.setTitle(getResources().getString(
										R.string.app_name));
								dialogo1.setMessage("La línea "
										+ descripcionLinea
										+ " ya tiene una nueva aplicación personalizada y renovada para vos !!! Ir a Google Play para instalarla?");
								dialogo1.setCancelable(false);

								dialogo1.setPositiveButton(R.string.si,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialogo1,
													int id) {

												intent = new Intent(
														Intent.ACTION_VIEW);
												// Required because the activity is started from the
												// application context rather than from an Activity.
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												intent.setData(Uri
														.parse(linkMigracionServer));
												mContext.startActivity(intent);

											}
										});
								dialogo1.setNegativeButton(R.string.no,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialogo1,
													int id) {

												dialogo1.dismiss();
											}
										});
								dialogo1.show();
							}
						}
					}
					// Reached after every record has been checked; navigation happens unless some
					// record matched this line with a passed migration time.
					if (!migra) {
						/* create an intent */
						intent = new Intent();

						intent.putExtra("CODIGOLINEA", codigoLinea);
						intent.putExtra("DESCRIPCIONLINEA", descripcionLinea);
						intent.setClass(this, ListaCalles.class);

						startActivity(intent);
						overridePendingTransition(R.anim.zoom_forward_in,
								R.anim.zoom_forward_out);
						finish();
					}
				} else {
					/* create an intent */
					intent = new Intent();

					intent.putExtra("CODIGOLINEA", codigoLinea);
					intent.putExtra("DESCRIPCIONLINEA", descripcionLinea);
					intent.setClass(this, ListaCalles.class);

					startActivity(intent);
					overridePendingTransition(R.anim.zoom_forward_in,
							R.anim.zoom_forward_out);
					finish();
				}
				// fin comprobación de migración
			} catch (Exception e) {
				/* create an intent */
				intent = new Intent();

				intent.putExtra("CODIGOLINEA", codigoLinea);
				intent.putExtra("DESCRIPCIONLINEA", descripcionLinea);
				intent.setClass(this, ListaCalles.class);

				startActivity(intent);
				overridePendingTransition(R.anim.zoom_forward_in,
						R.anim.zoom_forward_out);
				finish();
				e.printStackTrace();
			}

		}
	}

	/**
	 * Row adapter over the backing list given to the constructor, showing each line's description.
	 */
	public class IconListViewAdapter extends ArrayAdapter<Linea> {
		private ArrayList<Linea> items;

		public IconListViewAdapter(Context context, int textViewResourceId,
				ArrayList<Linea> itemsaux) {
			super(context, textViewResourceId, itemsaux);
			this.items = itemsaux;

		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				v = vi.inflate(R.layout.iconrowpro, null);
			}
			Linea o = this.items.get(position);
			if (o != null) {
				TextView txt_title = (TextView) v
						.findViewById(R.id.iconrowpro_txt_title);

				txt_title.setText(o.get_descripcion());
			}
			return v;
		}
	}

	/**
	 * Rebuilds everything from the database. If reading or sorting throws, listaLineasBD keeps the
	 * empty list created just before. Main.arrayList_Lineas then is empty, and taps are ignored by
	 * the size check in onListItemClick.
	 */
	private void cargarListaDB() {
		m_locals = new ArrayList<Linea>();
		m_adapter.clear();
		Main.arrayList_Lineas = new ArrayList<Linea>();

		try {
			listaLineasBD = new ArrayList<Linea>();

			listaLineasBD = Ordenar.ordenarLineas(manager
					.recuperarTodasLineas());
		} catch (Exception e) {
		}

		Main.arrayList_Lineas = listaLineasBD;
		try {

			if ((Main.arrayList_Lineas != null)
					&& (Main.arrayList_Lineas.size() != 0)) {
				for (Linea lineas : Main.arrayList_Lineas) {
					String nombre = lineas.get_descripcion();
					int codigo = lineas.get_codigo();
					String descripcion = lineas.get_descripcion();

					// Each row is a copy holding only code and description, with an empty third
					// field.
					Linea o1 = new Linea(codigo, descripcion, "");
					if (o1 == null) {
						o1 = new Linea(0, "Sin Lineas", "");
					}

					m_locals.add(o1);
				}

			}

		}

		catch (Exception e) {
		}

		if ((m_locals != null) && (m_locals.size() > 0)) {
			for (int i = 0; i < m_locals.size(); i++) {
				m_adapter.add(m_locals.get(i));
			}
		}
		// Refreshes the list even when no lines were found, so an emptied database shows an empty
		// list.
		m_adapter.notifyDataSetChanged();
	}

	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);

	}

	/**
	 * Case-sensitive order by description; a null description throws.
	 */
	@Override
	public int compare(Linea lhs, Linea rhs) {
		return lhs.get_descripcion().compareTo(rhs.get_descripcion());
	}
}
