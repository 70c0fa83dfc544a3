/*
 * Lets the user pick a line from a spinner and one of its flags from a single-choice list, then
 * loads that route in the background and opens the map. Choosing a line fills the shared flag list
 * through Util and rebuilds the list adapter over it, and the next button reads the checked flag
 * back out of that same shared list. When online, the button runs MyAsyncTask, which fetches the
 * route for the line and flag codes and then starts MapsV2 with the line and flag descriptions.
 * The screen closes at once when Main has no lines loaded.
 */
package lorverio.cuandollega2;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import lorverio.clases.Actividad;
import lorverio.clases.CustomAdapter_Bandera;
import lorverio.clases.Linea;
import lorverio.clases.Util;
import lorverio.servicios.Comunicacion;
import lorverio.servicios.EstadoTelefono;

public class RecorridoBandera extends ListActivity 
{
	private String[] aux_bandera;
	/**
	 * Code of the line chosen in the spinner; it stays 0 until onItemSelected runs.
	 */
	private int linea;
	private Boolean aux_color;
	/**
	 * Description of the chosen line, passed to the map as the "Linea" extra.
	 */
	private String aux_desclinea;
	private String aux_linea;
	/**
	 * Description of the checked flag; obtenerBanderaSeleccionada sets it as a side effect, and it
	 * is passed to the map as "Bandera".
	 */
	private String aux_descBandera;
	private Boolean aux_recorrido;
	private ImageButton btn_next;
	private Comunicacion com;
	private String str_result_a;
	private String str_result_b;
	private Thread th_envioDatos = null;
	private Context mContext;
	private Util utilman;
	String TAGMAT = "TAGMAT";
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {         
		super.onCreate(savedInstanceState);          
		setContentView(R.layout.recorrido_bandera);  
		try //SE VERIFICAN LAS LINEAS CARGADAS
		{  
			utilman = Util.getInstanceUtil();
			// Later steps index Main.arrayList_Lineas by spinner position, so the activity
			// finishes before wiring any view when the list is missing or empty; an exception
			// during the check does the same.
			if (Main.arrayList_Lineas==null || Main.arrayList_Lineas.equals("") || Main.arrayList_Lineas.size()==0)
			{
				this.finish();
				return;
			}
		}
		catch(Exception ex)
		{
			this.finish();
			return;
		}
		mContext = getApplicationContext();
		
		btn_next= (ImageButton) findViewById(R.id.map_filter1_next);
		
		btn_next.setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				// The line code goes to the task as text, so code 12 becomes "12".
				String auxlinea=Integer.toString(linea);
				//obtengo la bandera seleccionada:
				String cb = obtenerBanderaSeleccionada(); 
				// Online means mobile data with a signal above POOR, or a connection reported by
				// checkInternetConnection. This check comes before the flag check, so a press
				// while offline shows the toast even with nothing selected.
				if((EstadoTelefono.var_conexion3g && EstadoTelefono.var_intSignalLevel > EstadoTelefono.POOR) || EstadoTelefono.checkInternetConnection(mContext))
				{
					// Null means no flags are loaded and an empty string means none is checked;
					// both get the same prompt.
					if(cb == null || cb.equals(""))
	    			{//no hay bandera seleccionada
						AlertDialog.Builder builder = new AlertDialog.Builder(RecorridoBandera.this);
	    				builder.setMessage("Seleccione una bandera")
	    			       .setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
	    			           public void onClick(DialogInterface dialog, int id) {
	    			                dialog.dismiss();
	    			           }
	    			       });
	    				
	    				AlertDialog dialog = builder.create();
	    				dialog.show();
	    			}
	    			else
	    			{
	    				MyAsyncTask task = new MyAsyncTask();
			            // The parameters are positional: doInBackground reads the line code as
			            // params[0] and the flag code as params[1].
			            task.execute(auxlinea,cb);
	    			}
				}
				else
				{
					Toast toast1 = Toast.makeText(mContext, R.string.mensajenoexisteconexion, Toast.LENGTH_LONG);
    				toast1.show();
				}		
				
			}
		});
		
		com = new Comunicacion(mContext);
	    
	    Spinner spinner_linea = (Spinner) findViewById(R.id.map_filter1_spinerlinea);
	    
	    ArrayAdapter<Linea> lineaAdapter = new ArrayAdapter<Linea>(this, 
	    		android.R.layout.simple_spinner_item,
	    		Main.arrayList_Lineas);
	    lineaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinner_linea.setAdapter(lineaAdapter);
	 
	    spinner_linea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
	    {
	        @Override
	        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
	        {
	        	// Both branches load and show the flags for the chosen line; the offline branch
	        	// also shows a dialog whose button closes the screen.
	        	if((EstadoTelefono.var_conexion3g && EstadoTelefono.var_intSignalLevel > EstadoTelefono.POOR) || EstadoTelefono.checkInternetConnection(mContext))
				{// --- TIENE CONEXCION
	        		linea = Main.arrayList_Lineas.get(position).get_codigo();
	        		aux_desclinea = Main.arrayList_Lineas.get(position).get_descripcion();
	        		String auxlinea=Integer.toString(linea);
	        		// Fills Actividad.ArrayList_banderas, which both the adapter below and
	        		// obtenerBanderaSeleccionada read.
	        		Util.RecuperarBanderaPorLinea(auxlinea, getApplicationContext());
	        		
	        		CustomAdapter_Bandera adapter_listview = new CustomAdapter_Bandera(mContext, android.R.layout.simple_list_item_single_choice
		        			, Actividad.ArrayList_banderas);
		        	
		        	setListAdapter(adapter_listview);
				}
				else
				{//NO TIENE CONEXCION
					linea = Main.arrayList_Lineas.get(position).get_codigo();
					aux_desclinea = Main.arrayList_Lineas.get(position).get_descripcion();
					String auxlinea=Integer.toString(linea);
					Util.RecuperarBanderaPorLinea(auxlinea, getApplicationContext());
					
					CustomAdapter_Bandera adapter_listview = new CustomAdapter_Bandera(mContext, android.R.layout.simple_list_item_single_choice
		        			, Actividad.ArrayList_banderas);
		        	
		        	setListAdapter(adapter_listview);
		        	
		        	AlertDialog.Builder builder = new AlertDialog.Builder(RecorridoBandera.this);
    				builder.setMessage(R.string.mensajenoexisteconexion)
    			       .setNegativeButton(R.string.aceptar, new DialogInterface.OnClickListener() {
    			           public void onClick(DialogInterface dialog, int id) {
    			        	   finish();
    			                dialog.dismiss();
    			           }
    			       });
    				
    				AlertDialog dialog = builder.create();
    				dialog.show();
				}
	        }
	        @Override
	        public void onNothingSelected(AdapterView<?> parentView) {
	        }
	    });
	    
	}
	
	/**
	 * Scans the whole shared list, so when several items are checked the last one sets both the
	 * code and aux_descBandera. It returns null for a null or empty list and an empty string when
	 * nothing is checked; with only the third of three flags checked and its code 7, it returns
	 * "7".
	 */
	private String obtenerBanderaSeleccionada()
	{
		String str= new String();
		if (Actividad.ArrayList_banderas != null && Actividad.ArrayList_banderas.size() > 0)
		{
			for (int i=0; i < Actividad.ArrayList_banderas.size(); i++) 
	        {
				if (Actividad.ArrayList_banderas.get(i).isChecked())
	            {
					str = "" + Actividad.ArrayList_banderas.get(i).get_codigo();
					aux_descBandera = Actividad.ArrayList_banderas.get(i).get_descripcion();
				}
	      
	        }
			return str;
		}
		else
		{
			return null;
		}
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);    
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
		return;
	}
	
	
	//--------- Consulta el recorrido en segundo plano y abre el mapa

	private class MyAsyncTask extends AsyncTask<String, Void, Void> 
	{

        /**
         * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
         */
        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute()
        {
            mProgressDialog = ProgressDialog.show(RecorridoBandera.this,
            		RecorridoBandera.this.getResources().getString(R.string.app_name), "Cargando");

        }

        @Override
        protected Void doInBackground(String... params) 
        {
        	String auxlinea = params[0];
        	String auxbandera = params[1];
        	
        	long starttime = System.currentTimeMillis();
        	Log.w(TAGMAT, "Comienza consulta web");
        	// Nothing is returned from this call; the task only times it and logs the duration.
        	Util.RecuperarRecorridoPorLineaYBandera(auxlinea, auxbandera, mContext);
        	
        	// The elapsed time is split into fields: 65000 ms gives 5 seconds, 1 minute and 0
        	// hours, logged as "0 h, 1 min, 5 seg.".
        	int second = (int) (((System.currentTimeMillis() ) - (starttime)) /1000  % 60);
    	    int minute = (int) (((System.currentTimeMillis() ) - (starttime)) /60000 % 60); 
    	    int hour = (int) (((System.currentTimeMillis() ) - (starttime)) /3600000 % 24); 
    	    
    	    String curTime = hour + " h, " + minute + " min, " + second + " seg." ;
    	    Log.w(TAGMAT, "Termina consulta web. Tiempo de espera de espera de la misma: " + curTime );
    	    
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) 
        {
        	// Finishing this activity after starting the map means pressing back from the map does
        	// not return to the picker.
        	mProgressDialog.dismiss();
        	Intent intent = new Intent();
        	intent.setClass(RecorridoBandera.this, MapsV2.class);
        	intent.putExtra("Linea", aux_desclinea);
        	intent.putExtra("Bandera", aux_descBandera);
        	startActivity(intent);
        	RecorridoBandera.this.finish();
        } 
    }

}
