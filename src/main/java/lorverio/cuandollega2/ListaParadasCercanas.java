/*
 * Shows the nearby stops held in Main.arrayList_ParadasCercanas as a list, and when a row is
 * tapped, fetches that stop's arrivals in the background and opens InfoArriboParada with the
 * result. onCreate sets up the ad banner when Play Services is present, warns about low location
 * precision, and wires the adapter and click listener. It then copies the shared list into m_local
 * through cargarListaParadas. A tap stores its position and starts a TareaSegundoPlano only when
 * Util.tiempoRestanteParaConsultar reports zero. The task fills arribo and the proceso code off
 * the main thread, and onPostExecute turns them into a toast or the next screen. Row positions
 * must match the shared list's indexes, since the tap index is used on it directly.
 */
package lorverio.cuandollega2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import lorverio.clases.ListaActividad;
import lorverio.clases.Parada;
import lorverio.clases.ParadaCercana;
import lorverio.clases.Util;
import lorverio.servicios.EstadoTelefono;

import java.util.ArrayList;

/**
 * 
 * @class ListaParadasCercanas
 * @brief Clase que despliega la lista de paradas cercanas dado un punto en 
 * coordenadas Lat y Long. 
 * 
 */
public class ListaParadasCercanas extends ListaActividad {
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        this.setContentView(R.layout.activity_lista_paradas_cercanas);
	        mContext = this.getApplicationContext();
			m_local = new ArrayList<ParadaCercana>();
			utilman = Util.getInstanceUtil();
			
			// Ads are set up only from Gingerbread onward and only when Play Services reports
			// SUCCESS; otherwise mAdView stays null.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){    	
		    	if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS){
				        // Look up the AdView as a resource and load a request.
		    			MobileAds.initialize(this, getResources().getString(R.string.id_ad_mod));
				        mAdView = (AdView) findViewById(R.id.adView);
				        AdRequest adRequest = new AdRequest.Builder()
				        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				        .build();
				        mAdView.loadAd(adRequest);
				    }
		    }
	        
	        // Extras are read without a null check, so the starting Intent must carry a bundle; a
	        // missing "precision" reads as 0.0 and shows no warning.
	        Bundle extras = getIntent().getExtras();
		    // Only values strictly above 300 warn, for example 450; exactly 300 does not.
		    if (extras.getDouble("precision")>300){
		    	informarPocaPrecision(extras.getBoolean("isGPSEnable"));
		    }
	        
	        // The adapter wraps m_local itself, so filling or clearing m_local changes what the
	        // list shows once notifyDataSetChanged runs.
	        adapter = new IconListViewAdapter(this,  R.layout.iconrowparadacercana, 
					m_local);
	        		
			lvParadasCercanas = (ListView) findViewById(android.R.id.list);
			registerForContextMenu(lvParadasCercanas);
			
			lvParadasCercanas.setOnItemClickListener(
					new AdapterView.OnItemClickListener() {
						@Override
			            public void onItemClick(AdapterView<?> parent, View view, 
			            		int seleccion, long id) {
			                   try {
			                       
			                	   	// The position goes into the field so that the next task
			                	   	// created captures it in itemConsultado.
			                	   	itemListaSeleccion = seleccion;
			                	   	// A stop with an empty line string has nothing to query, so
			                	   	// only a toast is shown and no request is made.
			                	   	if ("".equals(Main.arrayList_ParadasCercanas.get(itemListaSeleccion).getLineas())){
			                	   		 Toast.makeText(mContext,
			                        			getResources().getString(R.string.no_existen_lineas), 
			                        			Toast.LENGTH_SHORT).show(); 
			                	   	}else{
			                	   		// A nonzero value is the number of seconds still to wait,
			                	   		// and it is shown instead of starting a query.
			                	   		long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(mContext);
			                	   		if (tiempoRestanteParaConsultar==0){
			                	   			TareaSegundoPlano tareaSegundoPlano = 
			                            		new TareaSegundoPlano();
			                        		tareaSegundoPlano.execute();
			                	   		}else{
			                	   			Toast.makeText(mContext, "Debe esperar "+tiempoRestanteParaConsultar+
			                	   					" seg para realizar una nueva consulta", 
				                                    Toast.LENGTH_LONG).show();
			                	   		}
			                	   	}		                	   
			                    } catch(Exception e) {
			                        // Any failure in the tap path, such as an index outside the
			                        // shared list, is only printed.
			                        e.printStackTrace();
			                    }
			            }
			        });
			// Runs after the adapter exists, since it clears and re-attaches it.
			cargarListaParadas();
	    }
	    
	    /**
	     * Informa mediante un AlertDialog, que la consulta se esta realizando con una precision menor a los 300m.
	     * @param isGPSEnable
	     */
	    private void informarPocaPrecision(boolean isGPSEnable){
	    	// Picks one of two messages depending on whether GPS was reported enabled by the
	    	// caller.
	    	String s = isGPSEnable?getResources().getString(
	    			R.string.diponemos_de_poco_precision_de_su_ubicacion):
	    			getResources().getString(R.string.encienda_el_GPS_para_mejorar_su_consulta);
	    	AlertDialog dialog = new AlertDialog.Builder(this)
	    	.setTitle(R.string.app_name)
	    	.setMessage(s)
	    	.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int whichButton){
	    		// Accepting only closes the dialog; the list stays usable.
	    		dialog.dismiss();  
	    		
	    	}
	    	})
	    	.create();
	    	dialog.show();
	    		    	
	    }
	    
	    /**
	     * Informa mediante un AlertDialog que no se puede brindar la informacion y cierra la actividad al aceptar.
	     */
	    private void informarSinDatosParaCiudad(){
	    	
	    	AlertDialog dialog = new AlertDialog.Builder(this)
	    	.setIcon(R.drawable.ic_launcher)
	    	.setTitle(R.string.app_name)
	    	.setMessage(getResources().getString(R.string.lamentablemente_no_podemos_brindarle_la_informacion))
	    	.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int whichButton){
	    		// Accepting ends the activity, since there is nothing to list.
	    		finish();
	    	}
	    	})
	    	.create();
	    	dialog.show();
	    		    	
	    }
	    
	    @Override
	    protected void onResume() {
	        super.onResume();
	    }
	    
	    /**
	     * Carga la lista de paradas con su información básica.
	     */
	    private void cargarListaParadas(){
			try {
				
				// Because the adapter was built on m_local, both clears empty the same list, so
				// rows are rebuilt from scratch on each call and never duplicate.
				adapter.clear();
				m_local.clear(); 
				if ( Main.arrayList_ParadasCercanas.size() > 0 ){
					for (int i=0; i<Main.arrayList_ParadasCercanas.size(); i++){					
						// Each entry is copied in order into a new ParadaCercana, keeping
						// positions in m_local equal to those in the shared list.
						ParadaCercana paradaCercana = 
								new ParadaCercana(	Main.arrayList_ParadasCercanas.get(i).getIdParada(), 
												Main.arrayList_ParadasCercanas.get(i).getDescripcion(),
												Main.arrayList_ParadasCercanas.get(i).getCalleInterseccion(),
												Main.arrayList_ParadasCercanas.get(i).getLineas()
												);
						m_local.add(paradaCercana);
					}
				}else{
					// An empty shared list ends in the dialog that closes the activity.
					informarSinDatosParaCiudad();
				}
			} 
			catch(Exception e) {
				// Any error while copying, for instance a null shared list, also leads to the
				// closing dialog.
				Log.e(TAG, ""+e.getMessage());
				informarSinDatosParaCiudad();
			}
			
			try{
				// Attaching after filling and then notifying makes the ListView draw the current
				// contents of m_local.
				setListAdapter(adapter);
				adapter.notifyDataSetChanged();
			} catch(Exception e) { 
				Log.i(TAG, " "+e.getMessage());
				informarSinDatosParaCiudad();
			}
		}
	
		/**
		 * Row adapter that inflates iconrowparadacercana and fills four text fields from each
		 * ParadaCercana.
		 */
		public class IconListViewAdapter extends ArrayAdapter<ParadaCercana> {
			/**
			* ArrayList de objetos ParadaCercana que se muestran en el ListView.
			*/
			private ArrayList<ParadaCercana> items;
	
			/**
			* Constructor del controlador del ListView.
			* @param context Contexto del Activity donde se muestra el ListView.
			* @param textViewResourceId Identificador del layout de cada fila
			* @param items ArrayList de objetos ParadaCercana que se muestran en el ListView.
			*/
			public IconListViewAdapter (Context context, int textViewResourceId, 
					ArrayList<ParadaCercana> items) {
	    	
	            super(context, textViewResourceId, items);
	            // Holds the same list passed to super, so getView reads the live contents of
	            // m_local.
	            this.items = items;        
	    }
	
		/**
		* Retorna la vista de la fila indicada con los datos de la parada.
		* @return Vista de la fila indicada.
		*/
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	        View v = convertView;
	        // Recycled rows are reused; only a null convertView causes inflation.
	        if (v == null) {
	            LayoutInflater vi = 
	            		(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);           
	            v = vi.inflate(R.layout.iconrowparadacercana, null);
	            
	        }
	        ParadaCercana o = items.get(position);
	        // A null entry skips filling, so the row keeps whatever the view already showed.
	        if (o != null) {
	        	TextView txt_idparada = (TextView) v.findViewById(R.id.iconrowparadacercana_txt_idparada);
	            TextView txt_descripcion = (TextView) v.findViewById(R.id.iconrowparadacercana_txt_descripcion); 
	            TextView txt_calleinterseccion = (TextView) v.findViewById(R.id.iconrowparadacercana_txt_calleinterseccion);
	            TextView txt_lineas = (TextView) v.findViewById(R.id.iconrowparadacercana_txt_lineas);
	            
	            txt_idparada.setText(getResources().getString(R.string.idparada)+" "+o.getIdParada());
	            txt_descripcion.setText(o.getDescripcion());
		 	    txt_calleinterseccion.setText(o.getCalleInterseccion());
		 	    
		 	    // Empty lines show the no-lines text; a string containing "-", such as "12-45",
		 	    // gets the plural label; anything else, such as "12", gets the singular one.
		 	    if (!(o.getLineas().equals(""))){
		 	    	if (o.getLineas().contains("-")){
		 	    		txt_lineas.setText(getResources().getString(R.string.lineas)+" "+o.getLineas());
		 	    	}else{
		 	    		txt_lineas.setText(getResources().getString(R.string.linea)+" "+o.getLineas());
		 	    	} 
		 	    }else{
		 	    	txt_lineas.setText(getResources().getString(R.string.no_existen_lineas));
		 	    }
		 	    
	           
	        }
	        return v;
		} 
	}
	    /**
	     * Atributos de clase.
	     */
	    private ListView lvParadasCercanas;
	    /**
	     * Shared Util instance used by the task for the SOAP request.
	     */
	    private Util utilman;
		/**
		 * Pieces of the last arrival reply, written in doInBackground and read in onPostExecute.
		 */
		private String[] arribo;
		private ArrayAdapter<ParadaCercana> adapter;
		private ArrayList<ParadaCercana> m_local = null;
		/**
		 * Position of the last tapped row; 0 until a tap.
		 */
		private int itemListaSeleccion = 0;
		/**
		 * Application context used for toasts and resource lookups, including from the background
		 * task.
		 */
		Context mContext;
		private AdView mAdView;
		
		/**
	     * Clase para crear el hilo en segundo plano que recibe el arribo
	     * @property ProgressDialog dialog - Diálogo para desplegar mientras se realiza la consulta
	     * @property int proceso - Resultado de la consulta (-1 sin conexion, -5 datos erroneos, -2 parada inexistente, 0 correcta)
	     * @property int procesoDialog - Estado que se pasa a la pantalla de arribos
	     */
	    public class TareaSegundoPlano extends AsyncTask<Void, Void, Void> {
	    	/**
	    	 * Progress dialog shown from onPreExecute until onPostExecute.
	    	 */
	    	ProgressDialog dialog ;
	    	/**
	    	 * Starts at -1, the no-connection code, and is overwritten by doInBackground on each
	    	 * path it assigns.
	    	 */
	    	int proceso = -1;
	    	boolean procesado = true;
	    	/**
	    	 * Sent as "proceso" to InfoArriboParada: 2 on success, -2 for an unknown line, 0
	    	 * otherwise.
	    	 */
	    	int procesoDialog = 0;
	    	// La parada tocada al crear la tarea, aunque despues se toque otra
	    	int itemConsultado = itemListaSeleccion;
	    	
	    	@Override
	    	protected void onPreExecute() {
	    		dialog = new ProgressDialog(ListaParadasCercanas.this);
	    		dialog.setIcon(R.drawable.ic_launcher);
	    		dialog.setMessage(getResources().getString(R.string.aguarde));
	    		dialog.setTitle(getResources().getString(R.string.app_name));
	    		dialog.setCancelable(true);
	    		// The back key cancels only the dialog; the task keeps running and onPostExecute
	    		// still acts on its result. Returning false leaves the key unconsumed.
	    		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	    			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
	    				if (keyCode == KeyEvent.KEYCODE_BACK) {
	    					try { 
	    						dialog.cancel();
	    					} catch (Exception e) {
	    					}
	    				}
	    				return false;
	    			}
	    			});
	    		// Called before the dialog is shown and paired with liberarPantalla in
	    		// onPostExecute.
	    		fijarPantalla();
	    		dialog.show();
	    		
	    		super.onPreExecute();
	    	}
	    	
	    	@Override
	    	protected Void doInBackground(Void... params) {
	    		
	    		
	    		try{
		    		// The request goes out when the 3G flag is set with a signal level above POOR,
		    		// or when checkInternetConnection reports a connection.
		    		if ((EstadoTelefono.var_conexion3g && EstadoTelefono.var_intSignalLevel>EstadoTelefono.POOR) 
		    				|| EstadoTelefono.checkInternetConnection(getApplicationContext())) {
		    		
		    			// Reads itemConsultado rather than the field, so a tap during the request
		    			// does not change which stop is queried.
		    			String identificadorParada = Main.arrayList_ParadasCercanas.get(itemConsultado).getIdParada();
		    			String identificadorLinea = "TODOS";
		    			String respArribo = utilman.ObtenerArribosSoap(identificadorParada, identificadorLinea,
		    					Util.LoadPreferences("KEY_USERID", "", mContext));
		    			
		    			// A reply starting with '0' loses its first two characters; for example,
		    			// "0xA//B" becomes "A//B". Any other reply is replaced by the cannot-query
		    			// message, which is then split the same way.
		    			if (respArribo.charAt(0) == '0') {
		    				respArribo = respArribo.substring(2, respArribo.length());
		    			} else {
		    				respArribo = getResources().getString(R.string.no_se_puede_realizar_consulta);
		    			} 
		    			// Splitting "A//B" gives ["A","B"], and each piece later becomes one line
		    			// of the arrivals text.
		    			arribo = respArribo.split("//");
		    			
		    			
		    			if(arribo != null  &&  arribo.length > 0){
		    				// A first piece of "0" gives -5, the same toast as an error.
		    				if (arribo[0].equals("0")) {//no hay proximos arribos
			    				proceso = -5;
			    			}else{
			    				// Known reply texts in the first piece are swapped for localized
			    				// messages. An unknown stop (-2) ends as a toast, while -3 and -4
			    				// still open the arrivals screen with that message.
			    				if (arribo[0].equals("Parada inexistente")) {//no hay proximos arribos
				    				arribo[0] = mContext.getResources().getString(R.string.no_existen_proximos_arribos);
				    				proceso = -2;				    				
				    				procesoDialog = -2; 
				    			}else{ 
				    				if (arribo[0].equals("Linea inexistente en esta parada")){//linea inexistente
				    					arribo[0] = mContext.getResources().getString(R.string.l_nea_inexistente_en_esta_parada);
				    					procesoDialog = -2;
				    					proceso = -3; 
				    				}else if (arribo[0].equals("Linea inexistente en esta parada")){
				    					arribo[0] = mContext.getResources().getString(R.string.l_nea_inexistente_en_esta_parada);
				    					procesoDialog = -2;
				    					proceso = -3; 
				    				}else if (arribo[0].equals("Sin datos disponibles para esta parada")){
				    					arribo[0] = getResources().
				    							getString(R.string.no_existen_proximos_arribos);
				    					proceso = -4;
				    				}else{
				    					// Any other first piece counts as arrival data.
				    					procesoDialog = 2;
				    					proceso = 0;
				    				}
				    								    				
				    			}
			    			}
		    			} 
	    	    		
		    		}else{
		    			proceso = -1;
		    		}
	    		}catch(Exception ex){
	    			// Any exception becomes -5, including charAt on an empty reply or an index
	    			// outside the shared list.
	    			proceso = -5;
	    		}
	    		
	    		return null;
	    	}
	    	
	    	
	    	@Override
	    	protected void onPostExecute(Void result) {
	    		// Branches in order: -1 and -5 show fixed toasts, -2 toasts arribo[0], and every
	    		// other code opens InfoArriboParada.
	    		if(proceso == -1)
	    			Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion),
	    					Toast.LENGTH_LONG).show();
	    		else{
	    			if(proceso == -5)
	    				Toast.makeText(mContext, getString(R.string.mensajedatoserroneos),
    							Toast.LENGTH_LONG).show();
	    			else	{
	    				if(proceso != -2){
		    				//Llamar al la actividad de horarios
		    				StringBuilder mensajeStringBuilder	= new StringBuilder();
		    				// The text starts with a newline and puts each piece on its own line;
		    				// for example, ["A","B"] gives "\nA\nB\n".
		    				mensajeStringBuilder.append("\n");
		    				for (int i=0; i<arribo.length; i++){
		    					mensajeStringBuilder.append(arribo[i]);
		    					mensajeStringBuilder.append("\n");
		    				}
		    				String identificador = Main.arrayList_ParadasCercanas.get(itemConsultado).getIdParada();
		    				String nombreCalle = "";
		    				String descripcionInterseccion = "";
		    				Main.paradatmp = new Parada(0,"",identificador,nombreCalle,descripcionInterseccion,"",0);		 	   	
		    				Main.seleccion_descripcionLinea = "TODOS";
		    				String textoParada = identificador; // Arma el mensaje
		    				// With the empty street name set above, textoParada is just the stop
		    				// id. With a name, the joiner is " E " when the intersection starts
		    				// with 'I' and " Y " otherwise.
		    				if (!nombreCalle.equals(""))
		    					if(descripcionInterseccion.charAt(0)!='I')
		    						textoParada=textoParada+"\n"+nombreCalle+" Y "+descripcionInterseccion;
		    					else
		    						textoParada=textoParada+"\n"+nombreCalle+" E "+descripcionInterseccion;
	
		    				
		    				Bundle b = new Bundle();
		    				b.putString("textoArribo", mensajeStringBuilder.toString());
		    				b.putString("textoParada", textoParada);
		    				// Passes procesoDialog, not proceso, so -3 arrives as -2 and -4 as 0.
		    				b.putInt("proceso", procesoDialog);
		    				
		    				Intent i = new Intent(ListaParadasCercanas.this, InfoArriboParada.class);
		    				i.putExtras(b);
		    				startActivity(i);
	    				}else
							Toast.makeText(mContext, arribo[0],
	    							Toast.LENGTH_LONG).show();
	    				
	    			}    			
	    		}	
	    		// Dismissal and liberarPantalla run on every branch, after the toast or the
	    		// activity start.
	    		dialog.dismiss();
	    		liberarPantalla();
	    		super.onPostExecute(result);
	    	}
	    }
}
