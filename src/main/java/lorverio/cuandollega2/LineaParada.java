/*
 * Looks up upcoming bus arrivals for a stop typed by the user on a line picked from a spinner, and
 * shows ads when Play Services is available. onCreate loads the line list from the database into
 * the shared Main list if it is missing, then runs TareaSegundoPlano in PROCESA_LINEAS mode to
 * sort it and fill the spinner. The query button validates the input, applies a per-device wait
 * time and any line-migration notice, then runs the same task in PROCESA_PARADA mode. That run
 * calls the SOAP arrival service and opens InfoArriboParada with the formatted answer. The static
 * modo field chooses which work each task run does, so it must be set before execute.
 */
package lorverio.cuandollega2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import lorverio.clases.Actividad;
import lorverio.clases.Linea;
import lorverio.clases.Ordenar;
import lorverio.clases.Parada;
import lorverio.clases.Util;
import lorverio.controlador.DatabaseManager;
import lorverio.servicios.EstadoTelefono;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LineaParada extends Actividad {

	private AdView mAdView;
	protected static final String TAG = " | LINEAPARADA | ";
	private Util utilman;
	private Context mContext;
	private ImageButton btnConsultar;
	private Spinner sp_linea;
	private EditText textParada;
	private ArrayList<Linea> m_locals = null;
	private ArrayList<Linea> listaLineasBD = null;
	private int selelccion_codigoLinea = 0;
	private String identificadorLinea = "";
	/**
	 * Stop code sent to the service, kept uppercase with all whitespace removed.
	 */
	private String identificadorParada = "";
	private String appName;

	private Handler handler_pideLineas;
	private Thread th_pideLineas;
	private static final int PROCESA_LINEAS = 1;
	private static final int PROCESA_PARADA = 2;
	/**
	 * Static, so it is shared by every task and every instance of this screen; doInBackground and
	 * onPostExecute both read it, so it must hold the wanted mode before a task is executed.
	 */
	private static int modo = PROCESA_LINEAS;

	/**
	 * Arrival lines of the last answer, split on "//"; the first element also carries the
	 * service's status text.
	 */
	public static String[] arriboParadas;
	private String[] arribo;
	private String txt;
	private DatabaseManager manager;
	/**
	 * Spinner item id, used directly as an index into Main.arrayList_Lineas because an
	 * ArrayAdapter's id equals the item position.
	 */
	private long codigoSeleccionItemCmbLineas;
	private String[] array_linea;
	private int codigoLinea = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linea_parada);

		Main.isPantallaLinea = false;

		mContext = getApplicationContext();


		// Both singletons must be initialised with the context before getInstanceUtil and
		// getInstance are called just below.
		DatabaseManager.init(mContext);
		Util.init(mContext);
		utilman = Util.getInstanceUtil();

		manager = DatabaseManager.getInstance();
		btnConsultar = (ImageButton) findViewById(R.id.btnConsultar);
		textParada = (EditText) findViewById(R.id.editTextParada);

		sp_linea = (Spinner) findViewById(R.id.spinner_linea_parada);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			int codGoogle = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(mContext);

			// Ads are set up only when Play Services is available.
			if (codGoogle == ConnectionResult.SUCCESS) {

				MobileAds.initialize(this, getResources().getString(
						R.string.id_ad_mod));

				mAdView = (AdView) findViewById(R.id.adView);
				// Only the emulator is registered as a test device; other devices get normal ad
				// requests.
				AdRequest adRequest = new AdRequest.Builder().addTestDevice(
						AdRequest.DEVICE_ID_EMULATOR).build();
				mAdView.loadAd(adRequest);

			}
		}
		// Reset here because modo is static and may still hold PROCESA_PARADA from an earlier
		// instance; the first task must build the spinner list.
		modo = PROCESA_LINEAS;

		// The list held in Main is reused across screens, so the database is read only when it is
		// null or empty.
		if (Main.arrayList_Lineas == null || Main.arrayList_Lineas.size() <= 0) {
			cargarListaDB();
		}

		new TareaSegundoPlano().execute();

		// Keeps the soft keyboard closed until the user taps the stop field.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		sp_linea.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// Position 0 clears the selection, so the button handler must re-read the spinner
				// instead of relying on this value.
				if (position == 0) {
					identificadorLinea = "";
				}

				else {
					codigoSeleccionItemCmbLineas = sp_linea
							.getSelectedItemId();
					try {
						identificadorLinea = Main.arrayList_Lineas.get(
								position).get_descripcion();
						codigoLinea = Main.arrayList_Lineas.get(position)
								.get_codigo();
						Main.seleccion_descripcionLinea = Main.arrayList_Lineas
								.get(position).get_descripcion();

					} catch (IndexOutOfBoundsException e) {
						Main.seleccion_descripcionLinea = "TODOS";
						codigoLinea = 0;
						identificadorLinea = "TODOS";
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		btnConsultar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {



				// Nothing else is checked or changed while offline, so the previous selection and
				// modo stay as they were.
				if (!EstadoTelefono.checkInternetConnection(mContext)) {

					Toast.makeText(mContext,
							getString(R.string.mensajenoexisteconexion),
							Toast.LENGTH_SHORT).show();

				} else {

					// The selection is read again here because onItemSelected leaves
					// identificadorLinea empty for position 0.
					codigoSeleccionItemCmbLineas = sp_linea
							.getSelectedItemId();
					try {

						identificadorLinea = Main.arrayList_Lineas.get(
								(int) codigoSeleccionItemCmbLineas)
								.get_descripcion();
						codigoLinea = Main.arrayList_Lineas.get(
								(int) codigoSeleccionItemCmbLineas).get_codigo();
						Main.seleccion_descripcionLinea = Main.arrayList_Lineas
								.get((int) codigoSeleccionItemCmbLineas)
								.get_descripcion();

					} catch (IndexOutOfBoundsException e) {

						if ("TODOS".equals(sp_linea.getSelectedItem())) {
							Main.seleccion_descripcionLinea = "TODOS";
							identificadorLinea = "TODOS";
							codigoLinea = 0;
						} else
							identificadorLinea = "";
					}

					// Stop text of 50 or more characters is rejected; 49 is still accepted.
					if (!(textParada.getText().length() > 49)) {
						if (textParada.getText().length() == 0
								|| identificadorLinea.equals("")) {

							Toast.makeText(
									mContext,
									getResources().getString(
											R.string.ingresarParada),
									Toast.LENGTH_LONG).show();
						} else {
							// For example, " 12 a " becomes "12A" after uppercasing and removing
							// whitespace.
							identificadorParada = textParada
									.getText()
									.toString()
									.toUpperCase();
							identificadorParada = identificadorParada
									.replaceAll("\\s", "");
							// Set before any task can start, so the run launched below performs
							// the arrival query rather than the line load.
							modo = PROCESA_PARADA;

							long mostrarCnsultarEn = 0;
							// Seconds the user still has to wait before a new query is allowed;
							// only 0 lets the request go ahead.
							mostrarCnsultarEn = Util
									.tiempoRestanteParaConsultar(mContext);

							if (mostrarCnsultarEn == 0) {
								try {
									long fechaActual = System
											.currentTimeMillis();
									boolean migra = false;
									String migracionEmpresas = "";
									migracionEmpresas = Util.LoadPreferences(
											"MIGRACIONEMPRESAS",
											"Sin migracion", mContext);
									// The default value marks that no migration data has been
									// stored.
									if (!migracionEmpresas.equals("Sin migracion")) {
										// Cada empresa: codigoLinea;fechaMigracion;link, separadas por $ o @
										String[] arrayEmpresaFechaMigracion = migracionEmpresas
												.replace("$", "@")
												.split("@");

										// Each entry must have a line code and a time in
										// milliseconds, plus a store link when the date has
										// passed; a shorter entry throws, and the catch below
										// still runs the query.
										for (int i = 0; i < arrayEmpresaFechaMigracion.length; i++) {
											String[] datoEmpresa = arrayEmpresaFechaMigracion[i]
													.split(";");

											String codigoLineaServer = datoEmpresa[0];
											String fechaMigracionServer = datoEmpresa[1];

											SimpleDateFormat sdf = new SimpleDateFormat(
													"dd MMM yyyy");
											// The stored date is epoch milliseconds, shown in "dd
											// MMM yyyy" form in the notice.
											Date resultdate = new Date(
													Long.parseLong(fechaMigracionServer));

											if (String
													.valueOf(codigoLinea)
													.equals(codigoLineaServer)) {

												// Before the migration date only a notice is shown
												// and migra stays false, so the query still runs;
												// for example, line code 105 with a future time
												// gives the notice and then the normal result.
												if (fechaActual < Long
														.valueOf(fechaMigracionServer)) {
													// The same long toast is shown twice in a row so the
													// notice stays on screen longer.
													for (int j = 0; j < 2; j++) {

														LayoutInflater inflater = getLayoutInflater();
														View layout = inflater
																.inflate(
																		R.layout.toast_layout,
																		(ViewGroup) findViewById(R.id.toast_layout_root));

														TextView text = (TextView) layout
																.findViewById(R.id.text);
														text.setText("La l\ufffdnea "
																+ identificadorLinea
																+ " a partir del "
																+ sdf.format(resultdate)
																+ " tendr\ufffd su propia aplicaci\ufffdn personalizada y renovada");

														Toast toast = new Toast(
																getApplicationContext());
														toast.setGravity(
																Gravity.CENTER_VERTICAL,
																0, 0);
														toast.setView(layout);
														toast.setDuration(Toast.LENGTH_LONG);
														toast.show();
													}
												} else {
													// Once the date has passed, migra stops the query
													// and the user is only offered the new app's store
													// page.
													migra = true;

													final String linkMigracionServer = datoEmpresa[2];
													AlertDialog.Builder dialogo1 = new AlertDialog.Builder(
															LineaParada.this);
													dialogo1.setIcon(R.drawable.ic_launcher);
													dialogo1.setTitle(getResources()
															.getString(
																	R.string.app_name));
													dialogo1.setMessage("La l\ufffdnea "
															+ identificadorLinea
															+ " ya tiene una nueva aplicaci\ufffdn personalizada y renovada para vos !!! Ir a Google Play para instalarla?");
													dialogo1.setCancelable(false);
													dialogo1.setPositiveButton(
															R.string.si,
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialogo1,
																		int id) {

																	Intent intent = new Intent(
																			Intent.ACTION_VIEW);
																	// mContext is the application context, and starting
																	// an activity from a non-Activity context requires
																	// FLAG_ACTIVITY_NEW_TASK.
																	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																	intent.setData(Uri
																			.parse(linkMigracionServer));
																	mContext.startActivity(intent);

																}
															});
													dialogo1.setNegativeButton(
															R.string.no,
															new DialogInterface.OnClickListener() {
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

										// Entries for other line codes do not block the query;
										// only a matching line whose date has passed does.
										if (!migra) {
											new TareaSegundoPlano().execute();
										}
									} else {
										new TareaSegundoPlano().execute();
									}
								} catch (Exception e) {
									// Any failure while reading the migration data still lets the
									// query run.
									new TareaSegundoPlano().execute();
									e.printStackTrace();
								}
							} else {
								// A nonzero wait blocks the query, but modo was already set to
								// PROCESA_PARADA above.
								Toast.makeText(
										mContext,
										"Debe esperar " + mostrarCnsultarEn
												+ " seg para realizar una nueva consulta",
										Toast.LENGTH_LONG).show();
							}

						}
					} else {
						Toast.makeText(
								mContext,
								getResources()
										.getString(
												R.string.el_texto_supera_los_50_caracteres_),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
	}

	/**
	 * Returns 0 and fills arriboParadas only when a connection exists and the text contains "//"
	 * but not the stop-missing message; every other case shows a toast and returns -1. For
	 * "A//B<!DOCTYPE html>" the result is {"A", "B"}. Without "<!DOCTYPE", indexOf gives -1,
	 * substring throws, and the catch reports erroneous data.
	 */
	private int procesarRecursoInterno(String recurso) {

		int proceso = -1;

		try {
			if ((EstadoTelefono.var_conexion3g && EstadoTelefono.var_intSignalLevel > EstadoTelefono.POOR)
					|| EstadoTelefono.checkInternetConnection(mContext)) {
				if (recurso.contains(getString(R.string.parada_inexistente))) {
					Toast.makeText(mContext,
							getString(R.string.no_existen_proximos_arribos),
							Toast.LENGTH_LONG).show();
				} else if (recurso.contains("//")) {
					arriboParadas = recurso
							.substring(0, recurso.indexOf("<!DOCTYPE"))
							.trim().split("//");
					proceso = 0;
				} else
					Toast.makeText(mContext,
							getString(R.string.mensajedatoserroneos),
							Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(mContext,
						getString(R.string.mensajenoexisteconexion),
						Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(mContext,
					getString(R.string.mensajedatoserroneos),
					Toast.LENGTH_LONG).show();
		}
		return proceso;
	}


	@Override
	protected void onResume() {
		super.onResume();


	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Clears the line choice on return to this screen, so a new query needs the spinner to be
		// read again.
		identificadorLinea = "";

	}

	/**
	 * Replaces the shared Main list with every line from the database. If the read throws, the
	 * fresh empty list stays in listaLineasBD, so Main.arrayList_Lineas ends up empty rather than
	 * keeping the old list.
	 */
	private void cargarListaDB() {


		Main.arrayList_Lineas = new ArrayList<Linea>();

		try {

			listaLineasBD = new ArrayList<Linea>();
			listaLineasBD = manager.recuperarTodasLineas();
		} catch (Exception e) {

		}

		Main.arrayList_Lineas = listaLineasBD;
	}

	/**
	 * Runs one unit of work chosen by the static modo, showing a cancelable progress dialog while
	 * it runs. procesado reports whether the work finished without an exception, and proceso
	 * carries the query status (0 fine, -1 no connection, -2 to -4 service messages).
	 */
	class TareaSegundoPlano extends
			AsyncTask<Void, Void, Void> {

		private ProgressDialog dialog;
		int proceso = 0;
		boolean procesado = true;

		@Override
		protected void onPreExecute() {

			dialog = new ProgressDialog(LineaParada.this);
			dialog.setIcon(R.drawable.ic_launcher);
			dialog.setMessage(getResources().getString(R.string.aguarde));
			dialog.setTitle(getResources().getString(R.string.app_name));
			dialog.setCancelable(true);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Back cancels the dialog; returning false still lets the key reach other
					// handlers.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						try {
							dialog.cancel();
						} catch (Exception e) {
						}
					}
					return false;
				}
			});
			// fijarPantalla here is paired with liberarPantalla in onPostExecute after the dialog
			// is dismissed.
			fijarPantalla();
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			switch (modo) {
			case PROCESA_LINEAS:

				try {


					Main.arrayList_Lineas = Ordenar
							.ordenarLineasCombo(Main.arrayList_Lineas);

					if (Main.arrayList_Lineas.size() > 0) {
						array_linea = new String[Main.arrayList_Lineas.size() + 1];
					} else
						array_linea = new String[Main.arrayList_Lineas.size()];

					int countLineas = -1;

					for (int i = 0; i < Main.arrayList_Lineas.size(); i++) {
						array_linea[i] = Main.arrayList_Lineas.get(i)
								.get_descripcion();
						countLineas = countLineas + 1;
					}
					if (array_linea.length > 0) {
						countLineas = countLineas + 1;
						array_linea[countLineas] = "TODOS";
					}

				} catch (Exception e) {
					procesado = false;
				}
				// Sets modo to this branch's value again, so onPostExecute handles the same mode
				// whose work was just done.
				modo = PROCESA_LINEAS;

				break;
			case PROCESA_PARADA:
				try {
					// The connection counts as available if 3G has signal above POOR or the
					// general check passes; otherwise proceso -1 becomes the no-connection toast.
					if (((EstadoTelefono.var_conexion3g && EstadoTelefono.var_intSignalLevel > EstadoTelefono.POOR) || EstadoTelefono
							.checkInternetConnection(getApplicationContext()))) {

						// The stored user id is sent with the stop and line; an empty string is
						// sent when none has been saved.
						String RespArribo = utilman.ObtenerArribosSoap(
								identificadorParada, identificadorLinea,
								Util.LoadPreferences("KEY_USERID", "",
										mContext));

						// A reply starting with '0' loses its first two characters, for example
						// "0|A//B" becomes "A//B". An empty reply makes charAt throw, and the
						// catch marks the run as failed.
						if (RespArribo.charAt(0) == '0') {
							RespArribo = RespArribo.substring(2,
									RespArribo.length());
						} else if (arriboParadas != null)
							arriboParadas[0] = getResources()
									.getString(
											R.string.no_se_puede_realizar_consulta);
						else {
							arriboParadas = new String[1];
							arriboParadas[0] = "1|Error";

						}

						// The split result replaces arriboParadas whatever was set just above, so
						// the status checks below always read the service text.
						arriboParadas = RespArribo.split("//");

						if (arriboParadas != null && arriboParadas.length > 0) {

							// Known service messages in the first element are replaced by
							// localized strings; anything else counts as real arrival data with
							// proceso 0.
							if (arriboParadas[0].equals("0")) {
								proceso = -1;
							}

							else if (arriboParadas[0]
									.equals("Parada inexistente")) {

								arriboParadas[0] = mContext.getResources()
										.getString(R.string.parada_inexistente);
								proceso = -2;

							} else if (arriboParadas[0]
									.equals("Linea inexistente en esta parada")) {
								arriboParadas[0] = mContext
										.getResources()
										.getString(
												R.string.l_nea_inexistente_en_esta_parada);
								proceso = -3;
							} else if (arriboParadas[0]
									.equals("Sin datos disponibles para esta parada")) {
								arriboParadas[0] = getResources().getString(
										R.string.no_existen_proximos_arribos);
								proceso = -4;
							} else if ((arriboParadas[0].contains("1|Error"))
									|| (arriboParadas[0]
											.contains("-1|ERROR"))) {
								arriboParadas[0] = getResources()
										.getString(
												R.string.no_se_puede_realizar_consulta);
								proceso = -4;
							} else
								proceso = 0;
						}

						System.out
								.println(" | LINEAPARADA |  procesando datos arribo THREAD ");
					} else
						proceso = -1;

				} catch (Exception e) {

					e.printStackTrace();
					procesado = false;
				}
				modo = PROCESA_PARADA;
				break;

			default:
				break;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Copied on every run, including the line-load run, where it is usually still empty.
			Main.seleccion_descripcionLinea = identificadorLinea;
			switch (modo) {
			case PROCESA_LINEAS:

				sp_linea.setEnabled(true);

				// A failed sort or array build leaves the spinner without a new adapter but still
				// enabled.
				if (procesado == false) {

					Toast.makeText(mContext, R.string.mensajedatosvacios,
							Toast.LENGTH_SHORT).show();

				} else {

					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							LineaParada.this, R.layout.spinner_item, array_linea);
					adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
					sp_linea.setAdapter(adapter);
					sp_linea.setEnabled(true);
				}

				break;
			case PROCESA_PARADA:

				// Checked before procesado, so a "0" reply and a missing connection both end as
				// the no-connection toast.
				if (proceso == -1) {

					Toast.makeText(mContext,
							getString(R.string.mensajenoexisteconexion),
							Toast.LENGTH_LONG).show();
				} else if (procesado == false) {

					Toast.makeText(mContext, R.string.mensajedatoserroneos,
							Toast.LENGTH_LONG).show();
				} else {

					// For {"A", "B"} the message is "\nA\nB\n": a leading newline, then each
					// element followed by a newline.
					StringBuilder mensaje = new StringBuilder();


					mensaje.append("\n");

					for (int i = 0; i < arriboParadas.length; i++) {

						mensaje.append(arriboParadas[i]);
						mensaje.append("\n");

					}

					// This local hides the task's proceso field and decides the value sent on:
					// only -2 or 2 reach InfoArriboParada.
					int proceso = 0;
					int _codigo = 0;
					String _descripcion = identificadorLinea;
					String _identificador = identificadorParada;
					String _nombreCalle = "";
					String _descripcionInterseccion = "";
					String FechaUltimaGeneracion = "";

					// Stores the queried stop and line in Main; id, street and date fields are
					// empty placeholders, and only the line code comes from the selection.
					Main.paradatmp = new Parada(_codigo, _descripcion,
							_identificador, _nombreCalle,
							_descripcionInterseccion, FechaUltimaGeneracion,
							codigoLinea);

					// Both the localized and the raw service texts are matched, because the status
					// message may already have been replaced with a localized string in
					// doInBackground.
					if (arriboParadas[0]
							.contains(LineaParada.this
									.getResources()
									.getString(
											R.string.l_nea_inexistente_en_esta_parada))
							|| arriboParadas[0]
									.contains("Linea inexistente en esta parada")
							|| proceso == -2) {

						proceso = -2;

					} else if (arriboParadas[0].contains(LineaParada.this
							.getResources().getString(
									R.string.parada_inexistente))
							|| arriboParadas[0].contains("Parada inexistente")
							|| proceso == -2)
						proceso = -2;
					else
						proceso = 2;

					String texto = identificadorParada;

					// _nombreCalle is set to "" above, so the text stays just the stop code.
					if (!_nombreCalle.equals("")) {
						texto += "\n" + _nombreCalle + ","
								+ _descripcionInterseccion;
					}
					// InfoArriboParada receives the arrival text, the stop text and the status
					// code under these three keys.
					Bundle b = new Bundle();
					b.putString("textoArribo", mensaje.toString());
					b.putString("textoParada", texto);
					b.putInt("proceso", proceso);
					Intent i = new Intent(LineaParada.this,
							InfoArriboParada.class);
					i.putExtras(b);
					LineaParada.this.startActivity(i);

				}
				break;
			}

			// Runs after both modes, so the dialog is closed and liberarPantalla is called even
			// when a toast was shown instead of results.
			dialog.dismiss();
			liberarPantalla();
			super.onPostExecute(result);
		}

	}
}
