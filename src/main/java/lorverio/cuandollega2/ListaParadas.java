/*
 * Lists the stops held in Main.arrayList_ParadasTmp and, when one is tapped, fetches its arrival
 * times in the background and opens InfoArriboParada with them. onCreate builds the adapter over
 * m_local, loads a banner ad when it can, and fills the rows through cargarListaParadas. A tap
 * stores the row index and starts TareaSegundoPlano, but only once the wait between queries has
 * run out. The task's doInBackground fills the shared arribo array and a proceso code, and
 * onPostExecute reads both to choose between a toast and the next screen. Pressing back opens
 * ListaIntersecciones.
 */
package lorverio.cuandollega2;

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
import lorverio.clases.LocalFavoritos;
import lorverio.clases.Parada;
import lorverio.clases.Util;
import lorverio.servicios.EstadoTelefono;

import java.util.ArrayList;

public class ListaParadas extends ListaActividad {
	Context mContext;
	private ListView lvParadas; 

	private String[] arribo;
	private String appName;
	private String txt;
	private Util utilman;

	/**
	 * Backing list of the adapter: ArrayAdapter keeps the list it is given, so rows added here are
	 * the rows the ListView shows.
	 */
	private ArrayList<LocalFavoritos> m_local = null;
	private ArrayAdapter<LocalFavoritos> adapter; 

	private ProgressDialog dialog;
	/**
	 * Index of the last tapped row; each new task copies it into itemConsultado when the task is
	 * created.
	 */
	private int itemListaSeleccion=0;

	private AdView mAdView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_paradas);
		mContext = getApplicationContext(); 
		m_local = new ArrayList<LocalFavoritos>(); 
		utilman = Util.getInstanceUtil(); 
		this.adapter = new IconListViewAdapter(this, R.layout.iconrowparadas, m_local); 
		lvParadas = (ListView) findViewById(android.R.id.list);
		registerForContextMenu(lvParadas); 

		// Ads load only on Gingerbread or later and when Play services report SUCCESS; otherwise
		// mAdView stays null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS) {
				MobileAds.initialize(this, getResources().getString(R.string.id_ad_mod));
				mAdView = (AdView) findViewById(R.id.adView); 
				// The emulator is registered as a test device, so ads requested there are test
				// ads.
				AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
				mAdView.loadAd(adRequest);
			}			
		} 
		lvParadas.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override  
			public void onItemClick(AdapterView<?> parent, View view, int seleccion,long id) { 
				try { 
					// An empty stop list means the only row is the placeholder, so taps do
					// nothing.
					if (Main.arrayList_ParadasTmp.size() > 0)  { 
						itemListaSeleccion = seleccion; 
						// A result of 0 allows a query; any other value is the number of seconds
						// shown in the toast, e.g. 12 gives "Debe esperar 12 seg ...".
						long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(mContext);
						if (tiempoRestanteParaConsultar == 0) {
							new TareaSegundoPlano().execute();
						} else
							Toast.makeText(mContext, "Debe esperar " + tiempoRestanteParaConsultar + " seg para realizar una nueva consulta", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace(); 
				} 
			} 
		}); 
		cargarListaParadas(); 
	} 

	@Override 
	protected void onResume() {
		super.onResume();
	}   

	/**
	 * Rebuilds every row from Main.arrayList_ParadasTmp, or builds one placeholder row when that
	 * list is empty.
	 */
	private void cargarListaParadas(){		 	
		try  {  
			// The adapter wraps m_local, so clearing both starts from no rows before the new ones
			// are added.
			adapter.clear();    
			m_local.clear();  
			if (Main.arrayList_ParadasTmp.size() > 0) {
				for (int i = 0; i < Main.arrayList_ParadasTmp.size(); i++)  {  
					LocalFavoritos o1 = new LocalFavoritos();  
					// The row title gets the stop's description and the subtitle gets its
					// identifier.
					o1.setLocalLinea(Main.arrayList_ParadasTmp.get(i).get_descripcion());  
					o1.setLocalDescripcion(Main.arrayList_ParadasTmp.get(i).get_identificador());  		            	
					m_local.add(o1); 
				}  
			} else {
				// The placeholder has no description, so getView hides its subtitle.
				LocalFavoritos o1 = new LocalFavoritos();  
				o1.setLocalLinea(getString(R.string.no_existe_ninguna_parada));  		            	
				m_local.add(o1);
			} 
		} catch (Exception e) { 
			Log.e(TAG, "" + e.getMessage());
		} 

		try { 
			// Setting the adapter again and notifying it makes the ListView redraw the rebuilt
			// rows.
			setListAdapter(adapter);             					            
			this.adapter.notifyDataSetChanged();
		} catch (Exception e) {
			Log.i(TAG, " " + e.getMessage());
		}  
	}     

	public class IconListViewAdapter extends ArrayAdapter<LocalFavoritos> {   

		private ArrayList<LocalFavoritos> items;    

		public IconListViewAdapter(Context context, int textViewResourceId,ArrayList<LocalFavoritos> items) {
			super(context, textViewResourceId, items);  

			this.items = items;  
		}    

		@Override 
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;  

			LayoutInflater vi;

			// Rows are inflated only when the ListView has no view to recycle; recycled views are
			// filled again below.
			if (v == null) {
				vi =(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.iconrowparadas, null); 
			}
			LocalFavoritos o = items.get(position);
			if (o != null) {
				TextView txt_title = (TextView) v.findViewById(R.id.iconrowparadas_txt_title);
				TextView txt_desc = (TextView) v.findViewById(R.id.iconrowparadas_txt_desc);

				txt_title.setText(o.getLocalLinea());  
				txt_desc.setText(o.getLocalDescripcion()); 

				// A null description leaves the subtitle invisible rather than blank.
				if (o.getLocalDescripcion() != null ) 
				{  
					txt_desc.setText(o.getLocalDescripcion());   
				}    
				else {  
					txt_desc.setVisibility(View.INVISIBLE);
				}  
			} 
			return v;
		} 
	}

	public class TareaSegundoPlano extends AsyncTask<Void, Void, Void>{    
		ProgressDialog dialog;   
		/**
		 * Result of the query for onPostExecute: -1 no connection, -2 unknown stop, -3 line not at
		 * this stop, -4 no arrivals or a service error, -5 bad data or an exception, 0 arrivals
		 * found.
		 */
		int proceso=-1; 
		boolean procesado=true;
		// La parada tocada al crear la tarea, aunque despues se toque otra
		int itemConsultado=itemListaSeleccion;

		@Override    
		protected void onPreExecute(){
			dialog = new ProgressDialog(ListaParadas.this); 
			dialog.setIcon(R.drawable.ic_launcher);

			dialog.setMessage(getResources().getString(R.string.aguarde)); 
			dialog.setTitle(getResources().getString(R.string.app_name)); 
			dialog.setCancelable(true); 
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
					if (keyCode == KeyEvent.KEYCODE_BACK){
						try {
							dialog.cancel();								
						} catch (Exception e) {
						}  
					}
					return false;
				}
			}); 
			// Paired with liberarPantalla in onPostExecute, which runs on every path.
			fijarPantalla(); 
			dialog.show();
			super.onPreExecute(); 
		}      

		@Override 
		protected Void doInBackground(Void... params){
			try{
				// The query runs when the 3G flag is set with signal above POOR, or when
				// checkInternetConnection reports a connection; otherwise proceso stays -1.
				if((EstadoTelefono.var_conexion3g==true && EstadoTelefono.var_intSignalLevel>EstadoTelefono.POOR) || EstadoTelefono.checkInternetConnection(getApplicationContext())){
					// itemConsultado is taken on the UI thread when the task is created, so it indexes
					// the row that was tapped.
					String identificadorParada=Main.arrayList_ParadasTmp.get(itemConsultado).get_identificador();
					// The line is whatever was chosen on the earlier screen and stored in Main.
					String identificadorLinea=Main.seleccion_descripcionLinea;  
					String respArribo=utilman.ObtenerArribosSoap(identificadorParada, identificadorLinea,Util.LoadPreferences("KEY_USERID","",mContext));
					// A reply starting with '0' loses its first two characters before splitting.
					// Any other reply is replaced by the localized "cannot query" text.
					if(respArribo.charAt(0)=='0') {
						respArribo=respArribo.substring(2,respArribo.length());
					} else {
						respArribo= getResources().getString(R.string.no_se_puede_realizar_consulta);
					}
					// Parts are split on "//". For example "A//B" gives {"A","B"}, and each part
					// later becomes one line of the arrival text.
					arribo = respArribo.split("//");
					if (arribo != null && arribo.length>0) {
						// A first part of exactly "0" is treated like a failed query.
						if (arribo[0].equals("0")) {
							proceso=-5;
						} else
						if (arribo[0].equals(getResources().getString(R.string.parada_inexistente))) {
							String mensaje=mContext.getResources().getString(R.string.parada_inexistente);
							arribo[0]=mensaje;
							proceso=-2;  
						} else
						if (arribo[0].equals(getResources().getString(R.string.l_nea_inexistente_en_esta_parada))) {
							String mensaje=mContext.getResources().getString(R.string.l_nea_inexistente_en_esta_parada);
							arribo[0]=mensaje;
							proceso=-3;  
						} else
						if (arribo[0].equals("Sin datos disponibles para esta parada")) {
							arribo[0]=getResources().getString(R.string.no_existen_proximos_arribos);
							proceso=-4;  
						} else
						if (arribo[0].contains("1|Error")) {
							arribo[0]=getResources().getString(R.string.no_se_puede_realizar_consulta);
							proceso=-4;  
						} else proceso=0; 
					} 
				} else proceso=-1;  
			} catch(Exception e){
				// Any exception, including an index out of range on the stop list, ends as code
				// -5.
				proceso=-5; 
			}
			return null;  
		}  

		@Override 
		protected void onPostExecute(Void result){
			String _descripcion = "";
			String _identificador = "";
			String descripcion = "";
			int proc=0;
			// Codes -1, -2 and -5 only show a toast; -3, -4 and 0 open the arrivals screen.
			if (proceso==-1)
				Toast.makeText(mContext,getString(R.string.mensajenoexisteconexion),Toast.LENGTH_LONG).show();
			else if (proceso==-2)
				Toast.makeText(mContext,arribo[0],Toast.LENGTH_LONG).show();
			else if (proceso==-5)
				Toast.makeText(mContext,getString(R.string.mensajedatoserroneos),Toast.LENGTH_LONG).show(); 
			else {
				final StringBuilder mensajeStringBuilder1 = new StringBuilder();  

				mensajeStringBuilder1.append("\n");
				// Each part goes on its own line after a leading newline, e.g. {"A","B"} gives
				// "\nA\nB\n".
				for (int i=0; i < arribo.length; i++){
					mensajeStringBuilder1.append(arribo[i]); 
					mensajeStringBuilder1.append("\n");
				}    
				int _codigo = 0;
				_descripcion = Main.arrayList_ParadasTmp.get(itemConsultado).get_descripcion();
				_identificador = Main.arrayList_ParadasTmp.get(itemConsultado).get_identificador();
				String _nombreCalle = Main.seleccion_descripcionCalle;
				String _descripcionInterseccion = Main.seleccion_descripcionInterseccion;
				String FechaUltimaGeneracion = "";
				int _codigoLinea = Main.seleccion_codigoLinea;

				// The queried stop is kept in Main.paradatmp with code 0 and an empty generation
				// date.
				Main.paradatmp = new Parada(_codigo, _descripcion, _identificador, _nombreCalle, _descripcionInterseccion, FechaUltimaGeneracion, _codigoLinea);

				descripcion = _identificador;
				if(!_nombreCalle.equals("")){
					// Uses " E " instead of " Y " when the intersection name starts with 'I'.
					if (_descripcionInterseccion.charAt(0)!='I') 
						descripcion += "\n" + _nombreCalle + " Y " + _descripcionInterseccion; 
					else descripcion += "\n" + _nombreCalle + " E " + _descripcionInterseccion;
				}
				// proc tells InfoArriboParada whether the text is an error (1) or arrivals (2).
				if (arribo[0].contains(getResources().getString(R.string.no_se_puede_realizar_consulta)) ||
						arribo[0].contains("1|Error"))
					proc = 1;
				else proc=2;

				Bundle b = new Bundle();  
				b.putString("textoArribo",mensajeStringBuilder1.toString());
				b.putString("textoParada",descripcion); 
				b.putInt("proceso",proc);

				Intent i = new Intent(ListaParadas.this,InfoArriboParada.class);  
				i.putExtras(b); 
				startActivity(i); 
			}
			// The dialog is dismissed after either outcome, so the toast paths also clear it.
			dialog.dismiss(); 	
			liberarPantalla(); 
			super.onPostExecute(result); 
		} 
	} 
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The "backPressed" extra tells ListaIntersecciones that it was reached from this screen.
		Bundle b = new Bundle(); b.putString("backPressed", "backListaParada");
		Intent i = new Intent(ListaParadas.this, ListaIntersecciones.class); 
		i.putExtras(b);
		startActivity(i);
		overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
	}
}
