/*
 * Shows the next arrivals for one saved stop and line. The intent extras supply the line
 * description, stop id, street, intersection, user id, line group code and favourite name. At
 * creation, and on each refresh tap, it checks Util.tiempoRestanteParaConsultar; when that returns
 * 0 it runs TareaSegundoPlano. That task queries arrivals through Util.ObtenerArribosSoap off the
 * main thread and leaves the result in the arribo array plus a proceso status code, which
 * onPostExecute turns into a toast or a list in info_arribo. A share button sends the title, stop
 * and arrival text as plain text, and the activity finishes itself whenever it stops.
 */
package lorverio.cuandollega2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import lorverio.clases.Actividad;
import lorverio.clases.Util;
import lorverio.servicios.EstadoTelefono;

public class AccesoDirecto extends Actividad
{
	private TextView titulo, id, parada;
	TextView info_arribo;
	
	private Context mContext;
	private String[] arribo = null;
	private String userId=null;
	private String identificadorParada=null;
	private String descripcionLinea=null;
	private String calle=null;
	private String interseccion=null;
	private int codigoLineaGrupo=-1;
	
	private StringBuilder mensajeStringBuilder;	
	private Util utilman; 
	
	private AdView mAdView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acceso_directo);
		mContext=getApplicationContext();
		// Util is a shared instance; if nothing has set it up yet, it is initialised here with the
		// application context.
		utilman = Util.getInstanceUtil();
		if(utilman==null)
		{
			Util.init(mContext);
			utilman = Util.getInstanceUtil();
		}
		
		final ImageView btn_actualizar = (ImageView) findViewById(R.id.btn_actualizar);
		
		ImageView btn_compartir = (ImageView) findViewById(R.id.boton_compartir);							
		
		// Ads load only on Gingerbread or later, and only when Google Play services reports
		// SUCCESS; otherwise mAdView stays unset.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) != ConnectionResult.SUCCESS)
			{
				
			}
			else 
			{
				MobileAds.initialize(this, getResources().getString(R.string.id_ad_mod));
				mAdView = (AdView) findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();				
				mAdView.loadAd(adRequest);
			}
		}	
		
		btn_actualizar.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) 
			{
				// A non-zero value is the number of seconds left before another query is allowed,
				// and it is shown in the toast instead of querying.
				long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(mContext);
			
				if(tiempoRestanteParaConsultar == 0)
				{
					new TareaSegundoPlano().execute();
				}
				else
				{
					Toast.makeText(mContext, 	"Debe esperar " + tiempoRestanteParaConsultar + " seg para realizar una nueva consulta",
							Toast.LENGTH_LONG).show();
				}						
			}
		});		
		
		btn_compartir.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				String shareBody = parada.getText().toString();
				shareBody = shareBody + "\n" + info_arribo.getText().toString();
				String title=id.getText().toString();
				// The shared text is the stop id line, then the stop description, then the arrival
				// lines.
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + shareBody);
			
				sendIntent.setType("text/plain");
				// These intents are started from the application context rather than the activity,
				// which Android allows only with FLAG_ACTIVITY_NEW_TASK.
				sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
				Intent i=Intent.createChooser(sendIntent, mContext.getResources().getString(R.string.seleccione_aplicacion));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(i);
			}
		});
		
		titulo = (TextView)findViewById(R.id.tv_nombre);
		id = (TextView)findViewById(R.id.tv_id);
		parada = (TextView)findViewById(R.id.tv_parada);
		info_arribo= (TextView)findViewById(R.id.tv_arribo);				
	
		// The intent must carry extras, including nombreFav, which is upper-cased for the title.
		Bundle b = getIntent().getExtras();
		descripcionLinea = b.getString("linea");
		identificadorParada = b.getString("id");
		calle = b.getString("calle");
		interseccion = b.getString("interseccion");
		userId = b.getString("userId");
		codigoLineaGrupo = b.getInt("codigoLineaGrupo");
		
		titulo.setText(b.getString("nombreFav").toUpperCase());
		id.setText(identificadorParada);
		if(calle!=null && interseccion!=null)
		{
			if (interseccion.charAt(0)=='I')
			{
				parada.setText(calle+" E "+interseccion);
			}
			else
			{
				parada.setText(calle+" Y "+interseccion);
			}
		}
		else
		{
			parada.setText(mContext.getResources().getString(R.string.proximos_arribos));
		}
		
		// The first query runs as soon as the screen is built, under the same waiting rule as the
		// refresh button.
		long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(mContext);

		if(tiempoRestanteParaConsultar == 0)
		{
			new TareaSegundoPlano().execute();
		}
		else
		{
			Toast.makeText(mContext, 	"Debe esperar " + tiempoRestanteParaConsultar + " seg para realizar una nueva consulta",
					Toast.LENGTH_LONG).show();
		}	
	}
	class TareaSegundoPlano extends AsyncTask<Void, Void, Void> 
	{
		 private ProgressDialog dialog;
		 /**
		  * proceso ends as 0 for a normal answer, -1 for no connection, -2 for an unknown stop, -3
		  * for a line not at this stop, -4 for no data or a server error, and -5 for a "0" answer
		  * or an exception.
		  */
		 int proceso=-1;
		 boolean procesado = true;
		 
		 @Override
		 protected void onPreExecute()
		 {
			 dialog = new ProgressDialog(AccesoDirecto.this);
			 dialog.setIcon(R.drawable.ic_launcher);
			 dialog.setMessage(getResources().getString(R.string.aguarde));
			 dialog.setTitle(getResources().getString(R.string.app_name));
			 dialog.setCancelable(true);
			 // Back cancels the dialog; returning false still lets the default key handling run.
			 dialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
			 {
					public boolean onKey(	DialogInterface dialog,	int keyCode, KeyEvent event) 
					{
						if (keyCode == KeyEvent.KEYCODE_BACK) 
						{
							try
							{
								dialog.cancel();
							}
							catch(Exception e)
							{
								
							}
						}
						return false;
					}
				});
			 
			 fijarPantalla();
			 dialog.show();				
			 super.onPreExecute();
		 }
		 @Override
		 protected Void doInBackground(Void... params)
		 {
			 try
			 {
				 	// A query is tried when there is 3G with signal above POOR, or when
				 	// checkInternetConnection reports a connection; otherwise proceso becomes -1.
				 	if(  (EstadoTelefono.var_conexion3g && EstadoTelefono.var_intSignalLevel > EstadoTelefono.POOR) ||
				 		  (EstadoTelefono.checkInternetConnection(getApplicationContext()))
				 	  )
				 	{
					 	String respArribo = utilman.ObtenerArribosSoap(identificadorParada,descripcionLinea,userId,codigoLineaGrupo);
						// A leading '0' marks a successful answer, and substring(2) drops it along
						// with the character after it. Any other answer is replaced by the
						// localised "cannot query" message, which then goes through the same
						// parsing.
						if(respArribo.charAt(0)=='0')
						{
							respArribo = respArribo.substring(2, respArribo.length());
						}
						else
						{
							respArribo = getResources().getString(R.string.no_se_puede_realizar_consulta);
						}
						
						arribo = respArribo.split("//");
						
						if(arribo != null && arribo.length > 0)
						{
							
							// The first entry is compared with literal server messages; when one
							// matches, it is replaced with its localised string.
							if(arribo[0].equals("0"))
								proceso=-5;
							else if(arribo[0].equals("Parada inexistente"))
							{
								arribo[0] = mContext.getResources().getString(R.string.parada_inexistente);
								proceso=-2;
							}
							else if(arribo[0].equals("Linea inexistente en esta parada"))
								{
									arribo[0] = mContext.getResources().getString(R.string.l_nea_inexistente_en_esta_parada);
									proceso=-3;
								}
							
								else if(arribo[0].equals("Sin datos disponibles para esta parada")){
																		
									arribo[0] = getResources().getString(R.string.no_existen_proximos_arribos);
									proceso=-4;

								}
								else if(arribo[0].contains("1|Error"))
									{								
										arribo[0] = getResources().getString(R.string.no_se_puede_realizar_consulta);
										proceso=-4;
									}
								else
									proceso=0;
						}
				 	}
					else
					{
						proceso=-1;
					}
			 }
			 catch(Exception e)
			 {
				 // Any exception, including charAt on an empty answer, ends as -5.
				 procesado = false;
				 proceso=-5;
				 
			 }
			 
			 return null;
		 }
		 @Override
		 protected void onPostExecute(Void result)
		 {
			 super.onPostExecute(result);
			 // Codes -1, -5 and -2 end in a toast. Every other code, including -3 and -4, falls
			 // through to listing arribo, where the first entry already holds the localised
			 // message.
			 if(proceso==-1) 
			 {			
				 Toast.makeText(mContext,getString(R.string.mensajenoexisteconexion), Toast.LENGTH_LONG).show();
			 }
			 else
				 if(proceso==-5) Toast.makeText(mContext, getString(R.string.mensajedatoserroneos), Toast.LENGTH_LONG).show();
					else
						if(proceso==-2) 
						{
							
							Toast.makeText(mContext, arribo[0], Toast.LENGTH_LONG).show();
						}
			 	else
			 	{
			 		// Each entry goes on its own line after a leading blank line; for example, two
			 		// entries A and B give "\nA\nB\n".
			 		mensajeStringBuilder = new StringBuilder();
					mensajeStringBuilder.append("\n");
					for (int i = 0; i < arribo.length; i++)
					{
						mensajeStringBuilder.append(arribo[i]);
						mensajeStringBuilder.append("\n");
					}
								
					info_arribo.setVisibility(View.VISIBLE);
					info_arribo.setText(mensajeStringBuilder.toString());
					
			 	}
			 
			 // The activity finishes when it stops; once it is destroyed, the dialog's window is gone.
			 if(!isDestroyed())
				 dialog.dismiss();
			 liberarPantalla();
		 }
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning false keeps the options menu from being shown.
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menu) 
	{
		return super.onOptionsItemSelected(menu);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onStop()
	{
		// Because of this, every later launch goes through onCreate and runs its initial query
		// again.
		finish();
		super.onStop();
	}
}
