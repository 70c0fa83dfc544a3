/*
 * Activity that takes a spoken phrase, matches it to a saved favourite stop in the local database,
 * fetches the upcoming arrivals for that stop and line on a background task, shows them and can
 * read them aloud. speech() opens the recognizer, and onActivityResult passes the first
 * upper-cased candidate to realizarConsultaPorVoz. That method fills identificadorParada,
 * descripcionLinea, calle and interseccion, which TareaSegundoPlano then reads to build arribo.
 * The refresh button reruns the task with those stored fields, and
 * Util.tiempoRestanteParaConsultar must return 0 before any query starts. modoConsulta, shared by
 * the buttons and the task, decides whether onPostExecute speaks the result through
 * reproducirMensaje.
 */
package lorverio.cuandollega2;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import lorverio.clases.Actividad;
import lorverio.clases.Favoritos;
import lorverio.clases.Util;
import lorverio.controlador.Controlador;
import lorverio.controlador.DatabaseManager;
import lorverio.servicios.EstadoTelefono;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ConsultaPorVoz extends Actividad {
		/**
		 * Holds the application context set in onCreate and is used for toasts, resources and
		 * starting activities. Because it is not an Activity context, the share chooser has to add
		 * FLAG_ACTIVITY_NEW_TASK.
		 */
		private static Context mContext;
		
		private DatabaseManager manager;
		private Util utilman;
		private Controlador ctrlServidor;
		
		/**
		 * Speech engine: reproducirMensaje creates a new one for each message, silenciar releases
		 * it only while it is speaking, and onDestroy releases whatever is left. Null means there
		 * is no engine.
		 */
		private TextToSpeech tts;
		private ImageView btn_speech,btn_actualizar;
		private ImageButton btn_silenciar;
		/**
		 * tv_shape and tv_id are both bound to R.id.tv_id, so hiding tv_shape also hides the stop
		 * id text.
		 */
		private TextView tv_titulo, tv_id, tv_parada, tv_info_arribo,tv_shape;
		/**
		 * Last recognized phrase, upper-cased in onActivityResult.
		 */
		private String nombreFavPorVoz = null;
		/**
		 * calle, interseccion, descripcionLinea and identificadorParada are copied from the
		 * matched favourite and read by TareaSegundoPlano, so a refresh repeats the last
		 * successful lookup.
		 */
		private String calle=null;
		private String interseccion=null;
		private String descripcionLinea = "";
		private String identificadorParada = "";
		/**
		 * Pieces of the server answer split on "//", written in doInBackground and shown line by
		 * line in onPostExecute.
		 */
		private String[] arribo = null;
		
		/*Identificador usado para iniciar otra actividad que devolverá el reconocimiento*/
		protected static final int RESULT_SPEECH = 1;
		/**
		 * Stays null until the first result that is neither a connection failure nor a data error.
		 * The speech check in onPostExecute also tests proceso, so it never reads text left over
		 * from an earlier query.
		 */
		private StringBuilder mensajeStringBuilder = null;
		/*Modo de consulta: "voz", o vacío al actualizar.*/
		private String modoConsulta="voz";
		/*Indica si el telefono tiene instalado el motor de reconocimiento de voz de google*/
		private boolean isIstalledVoice = true;
		/*Tiene favoritos?*/
		private static boolean isHayFavs = true;
		/**
		 * Assigned only when Play services are available, otherwise it stays null.
		 */
		private AdView mAdView;
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.consulta_por_voz);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.windows_title); 
				
			mContext = getApplicationContext();
			ctrlServidor = new Controlador(mContext);
			// Both singletons are initialised with the application context before getInstance is
			// called.
			DatabaseManager.init(mContext);
			manager = DatabaseManager.getInstance();
			Util.init(mContext);
			utilman = Util.getInstanceUtil();
			
			
			// Retries the initialisation once if the first getInstanceUtil returned null.
			if(utilman == null){
				Util.init(mContext);
				utilman = Util.getInstanceUtil();
			}
			//Carga de Adds
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
				if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS){
					MobileAds.initialize(this,this.getResources().getString(R.string.id_ad_mod));
					mAdView = (AdView) findViewById(R.id.adView);
					AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
					mAdView.loadAd(adRequest);
				}
			}
			
			btn_actualizar = (ImageView) findViewById(R.id.btn_actualizar);
			btn_speech = (ImageView) findViewById(R.id.btn_consulta_voz);
			btn_silenciar=(ImageButton)findViewById(R.id.boton_silenciar);
			tv_shape=(TextView)findViewById(R.id.tv_id);
			
			//Silencia el reproductor de mensaje.
			btn_silenciar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					btn_silenciar.setImageResource(R.drawable.sonido_off_45);
					silenciar();
				}
			});
			
			//Realiza una nueva consulta a sios con los mismos datos.
			btn_actualizar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {			
					// An empty mode makes onPostExecute show the refreshed arrivals without
					// speaking them.
					modoConsulta = "";	
					silenciar();			
					// Seconds still to wait before another query is allowed. For example, a value
					// of 12 shows "Debe esperar 12 seg ..." and starts no task.
					long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(mContext);
					if(tiempoRestanteParaConsultar==0){
						new TareaSegundoPlano().execute();
					}else{
						Toast.makeText(mContext, "Debe esperar "+tiempoRestanteParaConsultar+" seg para realizar una nueva consulta", Toast.LENGTH_LONG).show();	
					}
				}
			});
			
			btn_speech.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					silenciar();
					// Restores voice mode so the result of the new recognition is spoken.
					modoConsulta = "voz";
					speech();
				}
			});
			
			tv_titulo = (TextView) findViewById(R.id.tv_nombre);
			tv_id = (TextView) findViewById(R.id.tv_id);
			tv_parada = (TextView) findViewById(R.id.tv_parada);
			tv_info_arribo = (TextView) findViewById(R.id.tv_arribo);
			
			// modoConsulta still holds its initial "voz" here, so the recognizer opens as soon as
			// the screen is created.
			if(modoConsulta.equals("voz"))
				speech();
		}

		/**
		 * Stops playback only while the engine is speaking. An idle engine is kept and later
		 * released by reproducirMensaje or onDestroy.
		 */
		public void silenciar(){
			if(tts!=null)
				if(tts.isSpeaking()){
					tts.shutdown();
					tts = null;
				}
		}
		
		/** Funcion encargada de procesar la voz, se puede modificar según el idioma que se requiera procesar. */
		public void speech() {
			try {
				
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getClass().getPackage().getName());
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				// If the launching intent carried a language, it is passed on to the recognizer.
				// Otherwise the recognizer uses its default.
				String languageLocale = getIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE);
				if (languageLocale != null)
						intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageLocale);
				// The recognized text comes back in onActivityResult under RESULT_SPEECH.
				startActivityForResult(intent, RESULT_SPEECH);
			} catch (ActivityNotFoundException e) {
					// No activity handles the recognition intent. The flag makes a later cancel
					// report that voice search is missing, and the dialog, which cannot be
					// dismissed, either opens the store page or closes this screen.
					isIstalledVoice = false;
					android.app.AlertDialog.Builder dialogo1 = new android.app.AlertDialog.Builder(this);
					dialogo1.setIcon(R.drawable.ic_launcher);
					dialogo1.setTitle(getResources().getString(R.string.app_name));
					dialogo1.setMessage(getResources().getString(R.string.google_voice_install));
					dialogo1.setCancelable(false);
					dialogo1.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogo1, int id) {
							Intent browserIntent = new Intent("android.intent.action.VIEW",Uri.parse("https://market.android.com/details?id=com.google.android.voicesearch"));
							startActivity(browserIntent);
						}
					});
					dialogo1.setNegativeButton(R.string.no,	new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogo1, int id) {
							finish();
						}
					});
					dialogo1.show();
			}
		}

		@Override
		protected void onStop() {
			silenciar();
			super.onStop();
		}

		@Override
		protected void onDestroy() {
			if(tts!=null)
				tts.shutdown();
			super.onDestroy();
		}
		
		/**
		 * Callback para el reconocimiento de voz que se realizo .
		 */
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
				case RESULT_SPEECH:
					try
					{
						if (resultCode == RESULT_OK && null != data) {
							tv_shape.setVisibility(View.VISIBLE);
							ArrayList<String> res = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
							// Only the first candidate is used, and EXTRA_RESULTS lists candidates
							// by descending confidence. An empty list throws here, and the catch
							// below reports it as an unexpected error.
							nombreFavPorVoz = res.get(0);
							nombreFavPorVoz = nombreFavPorVoz.toUpperCase();					
							
							if(nombreFavPorVoz!=null)
								realizarConsultaPorVoz(nombreFavPorVoz);
							else
								mostrarMsjNoDetectaVoz();			
						}else if(resultCode == RESULT_CANCELED){
							// On cancel, all stop labels are cleared and refresh is disabled,
							// because no stop is selected.
							if(isIstalledVoice)
								tv_info_arribo.setText(getResources().getString(R.string.busq_voz_cancelada));
							else
								tv_info_arribo.setText(getResources().getString(R.string.google_voice_not_installed));							
							tv_shape.setVisibility(View.GONE);
							tv_id.setText("");
							tv_titulo.setText("");
							tv_parada.setText("");
							btn_actualizar.setEnabled(false);
						}else if(data==null)
							mostrarMsjNoDetectaVoz();
					}
					catch(Exception e){
						mostrarMsjInesperado();
					}
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_busq_voz2, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menu) {
		switch (menu.getItemId()) {
			case R.id.compartir_busq_voz://Menú de compartir
				// Shared text is the id label, then the stop label, then the arrivals text, each
				// on its own line.
				String shareBody = tv_parada.getText().toString()+"\n"+tv_info_arribo.getText().toString();
				String title = tv_id.getText().toString();
				Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
				sendIntent.putExtra(android.content.Intent.EXTRA_TEXT,title+"\n"+shareBody);
				sendIntent.setType("text/plain");
				sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Intent i = Intent.createChooser(sendIntent,mContext.getResources().getString(R.string.seleccione_aplicacion));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(i);
			break;
		}
		return super.onOptionsItemSelected(menu);
	}
	
	
	/**Función encargada de reproducir un mensaje.*/	
	public void reproducirMensaje(final String mensaje)
	{
		try{
			// Legacy speak() parameters. The utterance id lets onUtteranceCompleted fire when
			// playback ends.
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "finaliza_voz");
			// The engine is created per message, and the previous one is released. The utterance id
			// is required so that the completed listener fires at the end.
			if(tts!=null)
				tts.shutdown();
			// The engine starts asynchronously, so onInit runs later and reads whatever engine the
			// tts field holds at that moment.
			tts = new TextToSpeech(getApplicationContext(),
				      new TextToSpeech.OnInitListener() {
				      @Override
				      public void onInit(int status) {
				    	  // Nothing is spoken when the engine failed to start or doesn't know the
				    	  // language.
				    	  int idioma = tts.setLanguage(Locale.getDefault());
				    	  // The message is spoken in lower case.
				    	  String msjReproductor = mensaje.toLowerCase();
				    	  btn_silenciar.setImageResource(R.drawable.sonido_on_45);
					      tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
					    	    public void onUtteranceCompleted(String utteranceId) {
					    	    	// When the message was the "no favourites" notice, the user is
					    	    	// sent back to Main (clearing activities above it) once speech
					    	    	// finishes, and this screen closes.
					    	    	if(!isHayFavs){
					    	    		Intent intent = new Intent();
					    	    		intent.setClass(mContext, Main.class);
					    	    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    	    		startActivity(intent);					   
					    	    		overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);	
				 		                finish();
					    	    	}
					    	    }
					    	});
					      
					      // Checks run in order: an engine error only sets the error text, an
					      // unsupported language only shows a toast, and otherwise the message is
					      // spoken with QUEUE_FLUSH, which drops anything still queued.
					      if (status == TextToSpeech.ERROR){
					    	  tv_info_arribo.setText(getResources().getString(R.string.err_msj_inesperado));
					      }else if (idioma == TextToSpeech.LANG_NOT_SUPPORTED){
					    	  Toast.makeText(ConsultaPorVoz.this, getResources().getString(R.string.busq_voz_no_idioma),Toast.LENGTH_SHORT).show();
					      }else{
					    	  tts.speak(msjReproductor,TextToSpeech.QUEUE_FLUSH, params);
					      }
				    	    
				      }
			});
		}catch(Exception e)	{
			// On failure the error text is shown but not spoken, so this path does not call back
			// into reproducirMensaje.
			tv_info_arribo.setText(getResources().getString(R.string.err_msj_inesperado));
		}
	}
	
	/**Función que imprime un mensaje indicando que no detectó la voz hablada.*/
	public void mostrarMsjNoDetectaVoz(){
		String msj = getResources().getString(R.string.msj_no_detecta_voz);
		tv_info_arribo.setText(msj);
		reproducirMensaje(msj);
		tv_id.setText("");
		tv_titulo.setText("");
		tv_parada.setText("");
		btn_actualizar.setEnabled(false);
	}
		
	/**Función que imprime un mensaje cuando se produce un error inesperado.*/
	public void mostrarMsjInesperado(){
		String msj = getResources().getString(R.string.err_msj_inesperado);
		tv_info_arribo.setText(msj);
		reproducirMensaje(msj);
	}
	
	
	/**Función que busca la parada por nombre ingresado por voz, y realiza una consulta a Sios.*/
	public void realizarConsultaPorVoz(String nombre){
		modoConsulta = "voz";
		try{
			Favoritos f = manager.recuperarFavoritoPorNombre(nombre);
			if(f==null){
				ArrayList<Favoritos> flist = manager.recuperarTodosFavoritos();
				btn_actualizar.setEnabled(false);
				if(flist.size()==0){
					isHayFavs=false;
					String msj = getResources().getString(R.string.no_hay_favs);
					tv_info_arribo.setText(msj);
					// Quotes are removed from the copy that is spoken, while the displayed text
					// keeps them.
					msj = msj.replaceAll("\"","");
					reproducirMensaje(msj);
				}else{
					String nombreSinAcento = quitarAcentos(nombre);
					f = manager.recuperarFavoritoPorNombre(nombreSinAcento);
					if(f==null){
						isHayFavs=true;
						String msj = "La b\u00c3\u00basqueda \""+nombre+"\" no se encuentra en la lista de favoritas";
						tv_shape.setVisibility(View.GONE);
						tv_titulo.setText("");
						tv_id.setText("");
						tv_parada.setText("");
						tv_info_arribo.setText(msj);
						msj = msj.replaceAll("\"","");
						reproducirMensaje(msj);
					}else{			
						btn_actualizar.setEnabled(true);
						isHayFavs=true;
						identificadorParada = f.get_identificadorParada();
						descripcionLinea = f.get_descripcionLinea();
						calle = f.getCalle();
						interseccion = f.getInterseccion();
						// The title shows the accent-stripped name, whereas a direct match shows
						// the name as spoken.
						tv_titulo.setText(nombreSinAcento);
						tv_id.setText(identificadorParada);
						// The stop label joins street and intersection only when both are
						// non-empty. For example, "SAN MARTIN" and "ITALIA" give "SAN MARTIN E
						// ITALIA", while "SAN MARTIN" and "MITRE" give "SAN MARTIN Y MITRE".
						// Otherwise a generic "next arrivals" text is shown.
						if(calle.length()>0 &&interseccion.length()>0){
							if(interseccion.charAt(0)=='I'){
								tv_parada.setText(calle+" E "+interseccion);
							}else{
								tv_parada.setText(calle+" Y "+interseccion);
							}
						}else{
							tv_parada.setText(mContext.getResources().getString(R.string.proximos_arribos));
						}
						long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(mContext);
						if(tiempoRestanteParaConsultar==0){
							new TareaSegundoPlano().execute();
						}else{
							Toast.makeText(mContext, "Debe esperar "+tiempoRestanteParaConsultar+" seg para realizar una nueva consulta", Toast.LENGTH_LONG).show();	
						}
					}
				}
					
			}else{
				btn_actualizar.setEnabled(true);
				isHayFavs=true;
				identificadorParada = f.get_identificadorParada();
				descripcionLinea = f.get_descripcionLinea();
				calle = f.getCalle();
				interseccion = f.getInterseccion();
				tv_titulo.setText(nombre);
				tv_id.setText(identificadorParada);
				if(calle.length()>0 &&interseccion.length()>0){
					if(interseccion.charAt(0)=='I'){
						tv_parada.setText(calle+" E "+interseccion);
					}else{
						tv_parada.setText(calle+" Y "+interseccion);
					}
				}else{
					tv_parada.setText(mContext.getResources().getString(R.string.proximos_arribos));
				}
				
				long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(mContext);
				if(tiempoRestanteParaConsultar==0){
					new TareaSegundoPlano().execute();
				}else{
					Toast.makeText(mContext, "Debe esperar "+tiempoRestanteParaConsultar+" seg para realizar una nueva consulta", Toast.LENGTH_LONG).show();	
				}
			}
		}catch(Exception e){
			mostrarMsjInesperado();
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();	
		this.finish();
	}
	
	/**Efectua las reemplazos de palabras requeridas por el programador.*/	
	public static String reemplazarStrings(String cadena,String busqueda,String reemplazo){
		// The order matters: "linea" is respelled and " a " becomes ", a " before the caller's own
		// pattern is applied, so busqueda is matched against the already edited text. busqueda is
		// a regular expression.
		if(cadena.contains("linea"))
			cadena = cadena.replaceAll("linea","linia");
		if(cadena.contains(" a "))
			cadena = cadena.replaceAll(" a ",", a ");		
		cadena = cadena.replaceAll(busqueda,reemplazo);
		return cadena;
	}
	
	/**Efectua reemplazos de acentos por caracteres sin acentos*/	
	public String quitarAcentos(String cadena){
		if(cadena.contains("\u00c3\ufffd"))
			cadena = cadena.replaceAll("\u00c3\ufffd","A");
		if(cadena.contains("\u00c3\u2030"))
			cadena = cadena.replaceAll("\u00c3\u2030","E");
		if(cadena.contains("\u00cd"))
			cadena = cadena.replaceAll("\u00cd","I");
		if(cadena.contains("\u00c3\u201c"))
			cadena = cadena.replaceAll("\u00c3\u201c","O");
		if(cadena.contains("\u00c3\u0161"))
			cadena = cadena.replaceAll("\u00c3\u0161","U");	
		return cadena;
	}
	
	/**Realiza una consulta a Sios para obtener el próximo arribo para una parada dada*/	
	class TareaSegundoPlano extends AsyncTask<Void, Void, Void> {					
		private ProgressDialog dialog;
		int proceso = -1;
		boolean procesado = true;
		
		protected void onPreExecute() {
			dialog = new ProgressDialog(ConsultaPorVoz.this);
			dialog.setIcon(R.drawable.ic_launcher);
			dialog.setMessage(getResources().getString(R.string.aguarde));
			dialog.setTitle(getResources().getString(R.string.app_name));
			dialog.setCancelable(true);
			// Back cancels only the dialog, and the task keeps running. Returning false leaves the
			// key to default handling.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(keyCode==KeyEvent.KEYCODE_BACK){
						try{
							dialog.cancel();
						}catch(Exception e){}
					}
					return false;
				}
			});
			// Paired with liberarPantalla at the end of onPostExecute, which runs on every path.
			fijarPantalla();
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			try{
				// The radio signal level counts only while on a mobile data connection; otherwise
				// the check falls through to checkInternetConnection.
				if((EstadoTelefono.var_conexion3g && EstadoTelefono.var_intSignalLevel > EstadoTelefono.POOR) || EstadoTelefono.checkInternetConnection(getApplicationContext())){
					// The query sends the stop id, the line and the stored user id, which is empty
					// if none was saved.
					String respArribo = utilman.ObtenerArribosSoap(identificadorParada, descripcionLinea, Util.LoadPreferences("KEY_USERID", "", mContext));
					// A leading '0' marks success, and the first two characters are dropped. For
					// example, a body of "A//B" after them yields arribo {"A","B"}. Any other
					// first character is replaced by the "cannot query" text. An empty response
					// throws and ends as -5.
					if(respArribo.charAt(0)=='0'){
						respArribo = respArribo.substring(2,respArribo.length());
					}else{
						respArribo = getResources().getString(R.string.no_se_puede_realizar_consulta);
					}
					
					arribo = respArribo.split("//");
					if(arribo!=null && arribo.length>0){
						// A body that is just "0" is treated as bad data.
						if(arribo[0].equals("0")){
							proceso = -5;
						}else{
							if(arribo[0].equals("Parada inexistente")){
								arribo[0] = mContext.getResources().getString(R.string.parada_inexistente); 
								proceso = -2;
							}else if(arribo[0].equals("Linea inexistente en esta parada")){
								arribo[0] = mContext.getResources().getString(R.string.l_nea_inexistente_en_esta_parada); 
								proceso = -3;
							}else if(arribo[0].equals("Sin datos disponibles para esta parada")){
								arribo[0] = getResources().getString(R.string.no_existen_proximos_arribos); 
								proceso = -4;
							}else if(arribo[0].contains("1|Error")){
								arribo[0] = getResources().getString(R.string.no_se_puede_realizar_consulta); 
								proceso = -4;
							}else{
								proceso = 0;
							}
						}
					}
				}else{
					proceso=-1;
				}
			}catch(Exception e){
				procesado = false;
				proceso=-5;
			}
			return null;
		}
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);			
			// A connection failure and bad data each show only a toast. Every other outcome prints
			// each piece on its own line after a leading newline, so {"A","B"} becomes "\nA\nB\n".
			if(proceso==-1){
				Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion), Toast.LENGTH_LONG).show();
			}else{
				if(proceso!=-5){
					mensajeStringBuilder = new StringBuilder();				
					mensajeStringBuilder.append("\n");
					for(int i=0;i<arribo.length;i++){
						mensajeStringBuilder.append(arribo[i]);
						mensajeStringBuilder.append("\n");
					}
					tv_info_arribo.setText( mensajeStringBuilder.toString() );
				}else{
					Toast.makeText(mContext, getString(R.string.mensajedatoserroneos), Toast.LENGTH_LONG).show();
				}
			}
			// Solo se reproduce el mensaje que armo esta consulta, no el de una anterior
			if(modoConsulta.equals("voz") && mensajeStringBuilder != null && proceso != -1 && proceso != -5){
					String msjEdit = mensajeStringBuilder.toString();
					// The label "min. aprox" is expanded so it is spoken as words. Here busqueda
					// is a regex, so "." matches any character.
					String msjReproductor = reemplazarStrings(msjEdit.toLowerCase(),"min. aprox","minutos aproximadamente");					
					reproducirMensaje(msjReproductor);
			}
			// The progress dialog is closed after the result is handled, whatever the outcome.
			dialog.dismiss();
			liberarPantalla();
		}			
	}
}
