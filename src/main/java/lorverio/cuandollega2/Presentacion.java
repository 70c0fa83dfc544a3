/*
 * Shows a swipeable intro with circle indicators and one button whose icon and destination depend
 * on the "irA" extra. onCreate records the extra in a static field, builds the fragment adapter
 * once and wires the views, and a configuration change wires that same adapter to the views again.
 * Pressing the button stores PRESENTACION as "false" in preferences, then opens the main screen,
 * just closes, or opens configuration.
 */
package lorverio.cuandollega2;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.viewpagerindicator.CirclePageIndicator;

import lorverio.clases.TestFragmentAdapter;
import lorverio.clases.Util;

public class Presentacion extends FragmentActivity
{
	
	protected TestFragmentAdapter mAdapter;
	protected ViewPager mPager;
	protected ImageButton imgButton;
	protected CirclePageIndicator indicator;
	/**
	 * Static; onCreate assigns it the application context, and the button handler reads it to save
	 * the preference.
	 */
	public static Context mContext;
	/**
	 * Static destination key; the code compares it against "Main", "finish" and "Configuracion".
	 */
	public static String irA;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_circles);
		Bundle b = getIntent().getExtras();
		// Sin destino en el intent no queda el de una apertura anterior
		irA = null;
        if(b!=null)
        {
        	irA =   b.getString("irA");
        }
		mContext = getApplicationContext();
		mAdapter = new TestFragmentAdapter(getSupportFragmentManager());
		iniciarlayout();
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) 
	{
        super.onConfigurationChanged(newConfig);
		   
        iniciarlayout();       
   }
	
	/**
	 * Looks the views up again on each call so that it still works after onConfigurationChanged;
	 * the adapter it attaches is the one built in onCreate.
	 */
	private void iniciarlayout()
	{
		mPager = (ViewPager)findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		
		indicator = (CirclePageIndicator)findViewById(R.id.indicator);
		indicator.setViewPager(mPager);
		
		imgButton = (ImageButton) findViewById(R.id.btnSkip);
		if("Configuracion".equals(irA))
		{
			// estamos en la ventana de configuracion
			imgButton.setImageResource(R.drawable.boton_skip_pres);
		}
		else
		{
			//estoy en otra pantalla diferente a la configuracion
			imgButton.setImageResource(R.drawable.boton_ir_a_inicio);
		}
		imgButton.setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				
				Util.SavePreferences("PRESENTACION", "false", mContext);
				Intent intent = new Intent();
				// Any other value, null included, falls through to the configuration screen.
				if("Main".equals(irA))
				{
					intent.setClass(Presentacion.this, Main.class);
					startActivity(intent);
					Presentacion.this.finish();
				} else if("finish".equals(irA)) {
					Presentacion.this.finish();
				} else {
					intent.setClass(Presentacion.this, Configuracion.class);
					startActivity(intent);
					Presentacion.this.finish();
				}
				
			}
		});
	}	
}
