package lorverio.cuandollega2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class Acercade extends Activity{
		
		private Context mContext;
		
		public Intent intent;
		public String versionCode;
		
		@Override
		public void onBackPressed()
		{
			super.onBackPressed();
			// Called after super.onBackPressed so the zoom animation replaces the default exit
			// transition.
			overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
			
		}
		
	    @Override
	    public void onCreate(Bundle savedInstanceState) 
	    {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.acercade);
	        
	        mContext=getApplicationContext();
	        
	        /*Controles*/
	        final TextView txtsitioweb = (TextView)findViewById(R.id.acercade_urlsitioweb);
	        final TextView txtversion = (TextView) findViewById(R.id.acercade_codigoversion);
	        try 
	        {
	            String versionNAME = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName;
	            txtversion.setText(versionNAME);
	        } 
	        catch (PackageManager.NameNotFoundException e) 
	        {
	            // If the package cannot be found, the version label is left unchanged and the
	            // error is logged.
	            Log.e("tag", e.getMessage());
	        }
	        	        	      
	        final String sitio = mContext.getResources().getString(R.string.web); 
	        txtsitioweb.setTextSize(15);
	        txtsitioweb.setText(sitio);
	        
	        txtsitioweb.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v) 
				{
					 // The string resource holds only the host part; the scheme and trailing slash
					 // are added here.
					 intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+sitio+ "/"));
					 startActivity(intent);
				}

			});
	    } 
	}
