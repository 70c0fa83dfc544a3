/*
 * Posts form parameters to a fixed server address and returns the response body as a string, or an
 * empty string when the request or read throws. comunicacionServidor turns a map into name/value
 * pairs, appends two fixed credential pairs and hands them to conectar, which sets the timeouts
 * and runs the HTTP POST. The context given to the constructor is kept in a static field, which
 * enviarComandosPS uses to broadcast under the "lorverio" action.
 */
package lorverio.servicios;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Comunicacion extends Service  
{
    final static String URLEFI = "http://paradas-server.example/Receiver.aspx";   
    /**
     * Its first action is the action of the broadcast intent built in enviarComandosPS.
     */
    private static IntentFilter myFilter = new IntentFilter("lorverio");      
    private static Intent intentBro;
	/**
	 * Static, so broadcasts use the context of the most recently constructed instance.
	 */
	private static Context mContext;
	 
   
	public Comunicacion(Context cont)
	{
		mContext = cont;
	}	
	
	static String TAG = "Comunicacion";
	
	/**
	 * Each entry is sent as the toString of its key and value, in the HashMap's iteration order; a
	 * null key or value throws NullPointerException before any request is made.
	 */
	public static String comunicacionServidor(HashMap parameterServer) 
	{

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();

        Set setParameterServer = parameterServer.entrySet();
        Iterator iteratorServer = setParameterServer.iterator();
        while(iteratorServer.hasNext()){
             Map.Entry map = (Map.Entry)iteratorServer.next();
             nvps.add(new BasicNameValuePair(map.getKey().toString(), map.getValue().toString()));
        }
        nvps.add(new BasicNameValuePair("uWeb", "USER_PLACEHOLDER"));
		nvps.add(new BasicNameValuePair("cWeb", "PASSWORD_PLACEHOLDER"));

        return conectar(nvps);
     
	}
	 

    private static String conectar(List<NameValuePair> nvps)
    {
    	String responseString = "";
    	String url = URLEFI;

        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpParams httpParams = httpclient.getParams();
        
        Boolean envioParadaLineaCalle = false;
        
        // Reads the second pair, so the list needs at least two pairs; comunicacionServidor always
        // appends two.
        if(nvps.get(1).getValue().equals("ParadaLineaCalles"))
	    {
        	envioParadaLineaCalle = true;
	    }
        
        if(envioParadaLineaCalle)
        {//cuando envio ParadaLineaCalle no espero la respuesta (lectura de 1 ms)
        	HttpConnectionParams.setConnectionTimeout(httpParams, 40000);
        	HttpConnectionParams.setSoTimeout(httpParams, 1);
        }
        else
        {
        	HttpConnectionParams.setConnectionTimeout(httpParams, 40000);
        	HttpConnectionParams.setSoTimeout(httpParams, 40000);
        }
        
        
        try 
        {     
        	HttpPost httpost = new HttpPost(url);
        	// The body is sent as a URL-encoded form in UTF-8.
        	httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
	        
	        HttpResponse response = httpclient.execute(httpost);
	        
	        try {
	        	 // Any failure while reading the body, including the read timeout, leaves
	        	 // responseString empty.
	        	 String respuesta = EntityUtils.toString(response.getEntity());
	        	 Log.d(TAG, "doHTTPpost responseString = " + respuesta);
	        	 
	         	httpclient.getConnectionManager().shutdown();
	         	responseString = respuesta;
			} 
	        catch (Exception e) {  
	        	Log.i(TAG, "" + e.getMessage());
	        	httpclient.getConnectionManager().shutdown();
	        	responseString = "";
	        	enviarComandosPS(responseString);
			}
        } 
        catch (Exception e) 
        {
        	responseString = "";
	        Log.i(TAG, "" + e.getMessage());
	        enviarComandosPS(responseString);
		}
        finally
        {
        	// Runs on every path, so the connection manager is shut down even when execute throws.
        	httpclient.getConnectionManager().shutdown();
        }
        
        return responseString;
    }
    
    private static void enviarComandosPS(String message){
        String comandoEnvio="";
        
    	try{
    		comandoEnvio = message;
    		
    		// Only a non-empty message is broadcast, under the extra key "COMUNICACION".
    		if(!message.equals(""))
        	{
		    	intentBro = new Intent(myFilter.getAction(0));	    		
	    		intentBro.putExtra("COMUNICACION", comandoEnvio);
	    		mContext.sendBroadcast(intentBro);
        	}
    	}    	    
    	catch (Exception e) 
    	{
    		e.printStackTrace();    			        
    	}	
    }
    
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service does not support binding.
		return null;
	}

}
