package lorverio.servicios;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.util.Log;

import lorverio.clases.Actividad;
import lorverio.clases.Registro;
import lorverio.clases.Util;
import lorverio.cuandollega2.Main;
import lorverio.cuandollega2.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Service that fires a repeating alarm. Each alarm refreshes the notification icon and reads the
 * latest fix from the GPS or network listener.
 */
public class GeoLoc extends Service {
	public static final String ACTION_NAME = "lorverio.largador.Frecuencia";
	static final int SOUND1 = 1;
	static final int SOUND2 = 2;
	static String codigoreducido;
	static String server;
	
	
	private static final String	   TAG_GEOLOC2		="GEOLOC2";
	
	public static int id_registroGPS;

	public static String ultimaTramaGPS;
	private static Util u;
	private static Util utilman;
	private static CharSequence descripcion;
	private static CharSequence titulo;
	private static Intent intentBro;
	public static Location locgps;

	static double latitude = 0; // latitude
	static double longitude = 0; // longitude
	static float speed = 0; // speed
	static float direction = -1; // direction

	/**
	 * Filled by setCell from the cell location text. The defaults stay in place until a parse
	 * succeeds.
	 */
	static String[] LacCid = { "0", "0" }; // LAC][CELLID
	static String[] MccMnc = { "72", "310" }; // MCC][MNC

	static String gps = "false";
	
	private static IntentFilter myFilter = new IntentFilter(ACTION_NAME);
	public static boolean	   isJava		 = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static Context mContext = null;
	/**
	 * Minimum time between location updates, in milliseconds. The distances below are in metres.
	 */
	public int MINTIME_NETWORK = 10000,
			   MINTIME_GPS		= 1000;

	public final int MINDISTANCE_NETWORK = 10,
					 MINDISTANCE_GPS	 = 5;

	public static LocationManager	mLocationManager   = null;

	public static AlarmManager		alarm_PhoneAlarmService;
	public static PendingIntent		pendingIntent_phoneAlarmService;

	public static int				NOTIFICATION	   = android.R.string.yes;

	static int cantidadFotos = 0, enviarFoto = 0;

	public static String fotoAEliminar = "";


	public static int				TIME_FREC_PHONEALARMSERVICE = 30;
	public static int				frecReporte 	   			= 60;



	static float auxSpeed = 0;
	private static Notification notification = null;
	private static String TAG = "  | GEOLOC | ";

	@Override
	public void onCreate() {
		// The service is being created
		mContext = getApplicationContext();
		

		Util.init(mContext);
		utilman = Util.getInstanceUtil();

		if (mContext != null) {
			mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			// GPS goes at index 0, so getCurrentLocation prefers it over the network fix.
			mLocationListeners[0] = new LocationListener(LocationManager.GPS_PROVIDER);
			mLocationListeners[1] = new LocationListener(LocationManager.NETWORK_PROVIDER);
			startLocationReceiving();
		}

		Intent intent = new Intent(ACTION_NAME);
		// broadcastReceiver is assigned inside the LocationListener constructor, so it must be
		// registered after the listeners are built.
		mContext.registerReceiver(broadcastReceiver, myFilter);

		pendingIntent_phoneAlarmService = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarm_PhoneAlarmService = (AlarmManager) mContext.getSystemService(ALARM_SERVICE);

		// The alarm interval is in milliseconds: 15000 fires every 15 s, starting 5 s from now.
		frecReporte = 15000;		
		alarm_PhoneAlarmService.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000, frecReporte, pendingIntent_phoneAlarmService);

		System.out.println(TAG +" Service created....");
	}

	public static BroadcastReceiver	broadcastReceiver;

	public static void CerrarNotificacion() {
		Actividad.mNM.cancelAll();
	};

	public void startLocationReceiving() {
		System.out.println(TAG +"   START LOCATION RECEIVING " );

		if (mLocationManager != null) {
			try {
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MINTIME_NETWORK, MINDISTANCE_NETWORK, mLocationListeners[1]);
			} catch (SecurityException | IllegalArgumentException e) {
				System.out.println(TAG +" (startLocationReceiving) "+ e.getMessage());
			}
			try {
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,MINTIME_GPS, MINDISTANCE_GPS, mLocationListeners[0]);
			} catch (SecurityException | IllegalArgumentException e) {
				System.out.println(TAG +" (startLocationReceiving) "+ e.getMessage());
			}
		}
	}
	
	
	/**
	 * Mobile data is checked first. The Wi-Fi icon appears only when an internet connection exists
	 * and Wi-Fi itself is connected; otherwise the offline icon is shown.
	 */
	public static void Enviar() {

		CharSequence titulo      = Main.Titulo;
		CharSequence descripcion = Main.Descripcion;

		Notification notification = null;

		if (EstadoTelefono.var_conexion3g) {
			notification = new Notification(R.drawable.icongprs, titulo, System.currentTimeMillis());
		} else {
			boolean wifi = EstadoTelefono.checkInternetConnection(mContext);
			if (wifi == true && EstadoTelefono.isConectedWifi(mContext)== true) {
				notification = new Notification(R.drawable.iconwifi, titulo,System.currentTimeMillis());
			} else {
				notification = new Notification(R.drawable.iconoff, titulo,System.currentTimeMillis());
			}
		}

		Intent intent = new Intent(mContext, Main.class);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, 0);

	    notification.flags |= Notification.FLAG_ONGOING_EVENT;// no se puede borrar
		notification.setLatestEventInfo(mContext, titulo, descripcion, contentIntent);

		Actividad.mNM.notify(NOTIFICATION, notification);
	}

	public static void stopLocationReceiving() {
		if (mLocationManager != null)
			for (int i = 0; i < mLocationListeners.length; i++) {
				try {
					mLocationManager.removeUpdates(mLocationListeners[i]);
				} catch (Exception ex) {
					System.out.println(TAG +" (stopLocationReceiving) "+ ex.getMessage());
				}
			}
	}

	private static Date parseDate(String date, String pattern) throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		return formatter.parse(date);
	}

	public static LocationListener[] mLocationListeners = new LocationListener[2];

	private class LocationListener implements android.location.LocationListener {
		Location mLastLocation;
		boolean	 mValid = false;
		String	 mProvider;

		public LocationListener(String provider) {
			mProvider = provider;
			mLastLocation = new Location(mProvider);
			
			
			
			// Each constructor call replaces the receiver, so the one created with the network
			// listener is the one registered in onCreate.
			broadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Handler hand_reporte = new Handler();
					Thread thReporte = new Thread() {
						public void run() {
							System.out.println(TAG + " (Thread reporte ) " + " - getCurrentLocation(); ") ;
							Enviar();
							getCurrentLocation();
							hand_reporte.sendEmptyMessage(0);
						}
					};
					if (Main.isRunning) {
						// The runnable's run method executes on this handler's thread after 1 s.
						// It does not start a new thread. Nothing runs while Main is not running.
						hand_reporte.postDelayed(thReporte, 1000);
					} else {
						System.out.println(TAG +" (Thread reporte ) " + " problema - servicio vivo? ");
					}
				}
			};
		}

		@Override
		public void onLocationChanged(Location newLocation) {
			// A fix at exactly 0,0 is ignored and leaves the previous location valid.
			if (newLocation.getLatitude() == 0.0D && newLocation.getLongitude() == 0.0D) {
				return;
			}

			if (newLocation != null) {
				latitude = newLocation.getLatitude();
				longitude = newLocation.getLongitude();
				speed = newLocation.getSpeed();
				direction = newLocation.getBearing();
				setCell();
				// The fix time is replaced with the device clock.
				newLocation.setTime(System.currentTimeMillis());
			}

			mLastLocation.set(newLocation);
			mValid = true;
		}

		@Override
		public void onProviderEnabled(String provider) {
			if (provider.equals(LocationManager.GPS_PROVIDER)) 		  { gps = "true";  }
			if (provider.equals(LocationManager.NETWORK_PROVIDER))    { gps = "false"; }
		}

		@Override
		public void onProviderDisabled(String provider) {
			mValid = false;
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if (status == LocationProvider.OUT_OF_SERVICE) {
				mValid = false;
			}
		}

		/**
		 * Returns null after the provider is disabled or goes out of service, until the next fix
		 * arrives.
		 */
		public Location current() {
			return mValid ? mLastLocation : null;
		}
	};

	/**
	 * The first listener with a valid fix wins. It returns null, and leaves the coordinates
	 * unchanged, when neither has one.
	 */
	public static Location getCurrentLocation() {
		locgps = null;

		for (int i = 0; i < mLocationListeners.length; i++) 
		{
			locgps = mLocationListeners[i].current();

			if (locgps != null) 
			{
				if (locgps.getProvider().equals(LocationManager.GPS_PROVIDER)) 		{ gps = "true";  }
				if (locgps.getProvider().equals(LocationManager.NETWORK_PROVIDER)) 	{ gps = "false"; }
				
				latitude  = locgps.getLatitude();	
				longitude = locgps.getLongitude();
				speed     = locgps.getSpeed();
				direction = locgps.getBearing();

				setCell();
				
				Log.i(TAG, " location [" + i + "] - [latitude]" + latitude+ " [longitude]" + longitude) ;
				
				
				break;

			} else {
				Log.i(TAG, "location null"); 
			}
		}
		
		return locgps;
	}

	public static List<NameValuePair> getCadena(String texto) {
	
		
		// Speed NaN becomes 0 and direction NaN becomes -1, so numbers are always sent.
		if (String.valueOf(speed).equals("NaN")) 
		{
			speed = 0f;
		}
		
		if (String.valueOf(direction).equals("NaN")) { direction = -1f; }
	
		// The speed is scaled by 3.8; for example, 10 m/s is sent as 38.
		auxSpeed = (float) (speed * 3.8);
		
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		
		nvps.add(new BasicNameValuePair("gps", gps));
		nvps.add(new BasicNameValuePair("latitud",   String.valueOf(latitude)));
		nvps.add(new BasicNameValuePair("longitud",  String.valueOf(longitude)));
		nvps.add(new BasicNameValuePair("lac",       LacCid[0]));
		nvps.add(new BasicNameValuePair("cellid",    LacCid[1]));
		nvps.add(new BasicNameValuePair("mnc",       MccMnc[1]));
		nvps.add(new BasicNameValuePair("mcc",       MccMnc[0]));
		nvps.add(new BasicNameValuePair("fechaUltima", String.valueOf(new Date().getTime())));
		nvps.add(new BasicNameValuePair("texto", texto));
		nvps.add(new BasicNameValuePair("velocidad", String.valueOf(auxSpeed)));
		nvps.add(new BasicNameValuePair("sentido", String.valueOf(direction)));
		nvps.add(new BasicNameValuePair("isJava", String.valueOf(isJava)));

		
		
		// Carries the same values as the parameter list, but with a separate timestamp read.
		Registro reg = new Registro(id_registroGPS, gps, String
				.valueOf(latitude), String.valueOf(longitude),
				LacCid[0], LacCid[1], MccMnc[1], MccMnc[0], String
						.valueOf(new Date().getTime()), texto, String
						.valueOf(auxSpeed), String.valueOf(direction),
				String.valueOf(isJava));
		

		ultimaTramaGPS = reg.getCadena();

		System.out.println(ultimaTramaGPS);

		return nvps;
	}

	public static void setCell() {
	
		TelephonyManager tel = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		CellLocation location = tel.getCellLocation();

		try {
			

			// Drops the first and last characters of the cell text and splits on commas; for
			// example, "[5,77,-1]" gives {"5","77","-1"}. Any failure is logged and the earlier
			// values are kept.
			LacCid = location.toString().substring(1,location.toString().length() - 1).split(",");
			String networkOperator = tel.getNetworkOperator();
			if (networkOperator != null) {
				// The first three digits are the MCC and the rest is the MNC; for example,
				// "722310" gives "722" and "310".
				MccMnc[0] = networkOperator.substring(0, 3);
				MccMnc[1] = networkOperator.substring(3);
			}

		} catch (Exception e) {
			Log.i(TAG_GEOLOC2, "" + e.getMessage());

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// The alarm, the receiver and the location listeners registered in onCreate are all
			// released here, so a new onCreate doesn't add to them.
			alarm_PhoneAlarmService.cancel(pendingIntent_phoneAlarmService);
			mContext.unregisterReceiver(broadcastReceiver);
			stopLocationReceiving();

		} catch (Exception e) {
			Log.e(TAG_GEOLOC2,"AlarmManager update was not canceled. " + e.toString());
		}
	}
}
