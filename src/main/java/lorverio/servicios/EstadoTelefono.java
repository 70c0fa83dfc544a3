package lorverio.servicios;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Service that keeps telephony and connectivity state in static fields, so other classes can read
 * it without binding to the service.
 */
public class EstadoTelefono extends Service {
	public static Context mContex = null;
	

	public static String var_deviceid;
	public static String var_phonenumber;
	public static String var_softwareversion;
	public static String var_operatorname;
	public static String var_simcountrycode;
	public static String var_simoperator;
	public static String var_simserialno;
	public static String var_subscriberid;
	public static String var_networktype;
	public static String var_phonetype;
	public static String var_signallevel;
	public static int var_intSignalLevel = 0;
	public static String var_estadoServicio;
	public static boolean var_serviceState = false;
	public static String var_dataactivity;
	public static String var_estadoConexion;
	public static boolean var_signal =false;
	public static boolean var_conexion3g = false;
	public static ConnectivityManager cm;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private static final String APP_NAME = "SignalLevelSample";
	
	private static String TAG = "PHONESTATE";

	

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Kept static so the static connectivity helpers have a context. They also accept a
		// caller's context when the service was never created.
		mContex = getApplicationContext();
		cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// The listener is registered before the one-off snapshot below. Later changes arrive only
		// through the listener's callbacks.
		startSignalLevelListener();
		getTelephonyInfo();
		checkInternetConnection(getApplicationContext());
		System.out.println(TAG +" Service created....");

	}
	
	// Always reports a weak level, whatever the ASU value
	public String getSignalLevelString(int asu){
		return "Debil";
	}

	/**
	 * Returns true only when an active network exists, is available and is connected. A missing
	 * network or any exception gives false. The connectivity manager is obtained on first use if
	 * onCreate has not run.
	 */
	public static boolean checkInternetConnection(Context mContext) {
		if(cm == null)
			cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean phoneHasInternetConnection = false;
		try {
			if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {

				phoneHasInternetConnection = true;
				Log.v("TAG", "Conexion Internet establecida");
				}else {
					Log.v("TAG", "Conexion Internet no establecida");
				}
			} catch (Exception e) {
				Log.i(TAG, ""+ e.getMessage());
				phoneHasInternetConnection = false;
			}
			return phoneHasInternetConnection;
		}

	
	/**
	 * Looks only at the Wi-Fi network. A connected mobile network still returns false here.
	 */
	public static boolean isConectedWifi(Context mContext) {
		if(cm == null)
			cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (mWifi != null && mWifi.isConnected()) {
			return true;
	
		}
		return false;
	}
	

		
	


	@Override
	public void onDestroy() {
		stopListening();
		super.onDestroy();
	}

	private void stopListening() {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}

	/**
	 * Every event in this mask is delivered to phoneStateListener until stopListening registers
	 * the same instance with LISTEN_NONE.
	 */
	public void startSignalLevelListener() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			int events = PhoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR
					| PhoneStateListener.LISTEN_DATA_ACTIVITY
					| PhoneStateListener.LISTEN_CALL_STATE
					| PhoneStateListener.LISTEN_CELL_LOCATION
					| PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
					| PhoneStateListener.LISTEN_SIGNAL_STRENGTH
					| PhoneStateListener.LISTEN_SERVICE_STATE
					| PhoneStateListener.LISTEN_MESSAGE_WAITING_INDICATOR;
		
			tm.listen(phoneStateListener, events);
	}

	/**
	 * Taken once at creation. Of these fields, only the connection state is later rewritten by the
	 * listener.
	 */
	public void getTelephonyInfo() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		CellLocation cellLocation = tm.getCellLocation();
		
		var_deviceid = tm.getDeviceId();
		var_phonenumber = tm.getLine1Number();
		var_softwareversion = tm.getDeviceSoftwareVersion();
		var_operatorname = tm.getNetworkOperatorName();
		var_simcountrycode = tm.getSimCountryIso();
		var_simoperator = tm.getSimOperatorName();
		var_simserialno = tm.getSimSerialNumber();
		var_subscriberid = tm.getSubscriberId();
		var_networktype = getNetworkTypeString(tm.getNetworkType());
		var_phonetype = getPhoneTypeString(tm.getPhoneType());
		// Starts as the phone type text. It holds "Unknown" text after the first data connection
		// callback.
		var_estadoConexion = getPhoneTypeString(tm.getPhoneType());
		
		
		List<NeighboringCellInfo> cellinfo = tm.getNeighboringCellInfo();
	}

	/**
	 * The cell ID and LAC come from the GSM cell location, and are -1 on other phones. Only part of
	 * the collected text is logged, under APP_NAME.
	 */
	public void displayTelephonyInfo() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		CellLocation celda = tm.getCellLocation();
		GsmCellLocation loc = celda instanceof GsmCellLocation ? (GsmCellLocation) celda : new GsmCellLocation();

		List<NeighboringCellInfo> neighboringCells = new ArrayList<NeighboringCellInfo>();
		int cellid = loc.getCid();
		int lac = loc.getLac();
		String deviceid = tm.getDeviceId();
		String phonenumber = tm.getLine1Number();
		String softwareversion = tm.getDeviceSoftwareVersion();
		String operatorname = tm.getNetworkOperatorName();
		String simcountrycode = tm.getSimCountryIso();
		String simoperator = tm.getSimOperatorName();
		String simserialno = tm.getSimSerialNumber();
		String subscriberid = tm.getSubscriberId();
		String networktype = getNetworkTypeString(tm.getNetworkType());
		String phonetype = getPhoneTypeString(tm.getPhoneType());

		logString("CellID: " + cellid);
		logString("LAC: " + lac);
		logString("Device ID: " + deviceid);
		logString("Phone Number: " + phonenumber);
		logString("Software Version: " + softwareversion);
		logString("Operator Name: " + operatorname);
		logString("SIM Country Code: " + simcountrycode);
		logString("SIM Operator: " + simoperator);
		logString("SIM Serial No.: " + simserialno);
		logString("Sibscriber ID: " + subscriberid);

		String deviceinfo = "";
		deviceinfo += "CellID: " + cellid + "\n";
		deviceinfo += "LAC: " + lac + "\n";
		deviceinfo += "Device ID: " + deviceid + "\n";
		deviceinfo += "Phone Number: " + phonenumber + "\n";
		deviceinfo += "Software Version: " + softwareversion + "\n";
		deviceinfo += "Operator Name: " + operatorname + "\n";
		deviceinfo += "SIM Country Code: " + simcountrycode + "\n";
		deviceinfo += "SIM Operator: " + simoperator + "\n";
		deviceinfo += "SIM Serial No.: " + simserialno + "\n";
		deviceinfo += "Subscriber ID: " + subscriberid + "\n";
		deviceinfo += "Network Type: " + networktype + "\n";
		deviceinfo += "Phone Type: " + phonetype + "\n";

		List<NeighboringCellInfo> cellinfo = tm.getNeighboringCellInfo();
		if (null != cellinfo) {
			for (NeighboringCellInfo info : cellinfo) {
				deviceinfo = deviceinfo + "\tCellID: " + info.getCid() + ", "
						+ "RSSI: " + info.getRssi() + "\n";
			}
		}
	}

	/**
	 * Only EDGE, GPRS and UMTS get names. Every other network type, including newer ones, reports
	 * "UNKNOWN".
	 */
	private String getNetworkTypeString(int type) {
		String typeString = "UNKNOWN";
		switch (type) {
		case TelephonyManager.NETWORK_TYPE_EDGE:
			typeString = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			typeString = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			typeString = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
		}

		return typeString;
	}

	/**
	 * Only GSM gets a name. Every other phone type reports "UNKNOWN".
	 */
	private String getPhoneTypeString(int type) {
		String typeString = "UNKNOWN";
		switch (type) {
		case TelephonyManager.PHONE_TYPE_GSM:
			typeString = "GSM";
			break;
		case TelephonyManager.PHONE_TYPE_NONE:
			typeString = "UNKNOWN";
			break;
		}

		return typeString;
	}

	private int logString(String message) {
		return Log.i(APP_NAME, message);
	}

	/**
	 * Of these thresholds, only POOR is read in this class. An ASU of 9 or lower counts as no
	 * usable signal.
	 */
	public static final int EXCELLENT_LEVEL = 75;
	public static final int GOOD_LEVEL = 50;
	public static final int MODERATE_LEVEL = 25;
	public static final int WEAK_LEVEL = 10;
	public static final int POOR = 9;

	/**
	 * A single final instance, so that stopListening unregisters the same object that was
	 * registered.
	 */
	public final PhoneStateListener phoneStateListener = new PhoneStateListener() {
		
		/**
		 * Callback invoked when activity changes state.
		 * 
		 * @param direction
		 * 
		 *            The current SignalState. One of DATA_ACTIVITY_NONE,
		 *            DATA_ACTIVITY_IN, DATA_ACTIVITY_OUT, DATA_ACTIVITY_INOUT,
		 *            DATA_ACTIVITY_DORMANT.
		 */
		@Override
		public void onDataActivity(int direction) {
			// DATA_ACTIVITY_NONE leaves the initial "NONE" in place. Values not listed become
			// "UNKNOWN: n".
			String directionString = "NONE";
			switch (direction) {
			case TelephonyManager.DATA_ACTIVITY_IN:
				directionString = "IN";
				break;
			case TelephonyManager.DATA_ACTIVITY_INOUT:
				directionString = "INOUT";
				break;
			case TelephonyManager.DATA_ACTIVITY_OUT:
				directionString = "OUT";
				break;
			case TelephonyManager.DATA_ACTIVITY_NONE:
				
				break;
			default:
				directionString = "UNKNOWN: " + direction;
				break;
			}
			var_dataactivity = directionString;
			Log.i(APP_NAME, "onDataActivity " + directionString);
			super.onDataActivity(direction);
		}

		/*
		 * onCallForwardingIndicatorChanged
		 */
		@Override
		public void onCallForwardingIndicatorChanged(boolean cfi) {
			Log.i(APP_NAME, "onCallForwardingIndicatorChanged " + cfi);
			super.onCallForwardingIndicatorChanged(cfi);
		}

		/*
		 * onCallStateChanged Callback invoked when device call state changes.
		 * state device call state incomingNumber incoming call phone number. If
		 * application does not have READ_PHONE_STATE permission, or the device
		 * does not have an active radio (such as in airplane or Wi-Fi only
		 * modes) an empty string will be passed as an argument.
		 * 
		 * state device call state
		 * 
		 * CALL_STATE_IDLE No activity.
		 * 
		 * CALL_STATE_RINGING Ringing.
		 * 
		 * CALL_STATE_OFFHOOK A call is in progress.
		 */
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			String callState = "UNKNOWN";
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				callState = "IDLE";
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				callState = "Offhook";
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				callState = "Ringing (" + incomingNumber + ")";
				break;
			default:
				break;
			}
			Log.i(APP_NAME, "onCallStateChanged " + callState);
			super.onCallStateChanged(state, incomingNumber);
		}

		/*
		 * onDataConnectionStateChanged Callback invoked when connection state
		 * changes. state DataState. One of: DATA_DISCONNECTED,
		 * DATA_CONNECTING, DATA_CONNECTED, or DATA_SUSPENDED.
		 * 
		 * Only DATA_CONNECTED marks the mobile data connection as active.
		 */
		 @Override
		public void onDataConnectionStateChanged(int state) {
			// Known states leave the text as "Unknown". Only var_conexion3g tells them apart, and
			// it is true only for DATA_CONNECTED.
			String stateString = "Unknown";
			switch (state) {
			case TelephonyManager.DATA_CONNECTED:
				var_conexion3g = true;
				break;
			case TelephonyManager.DATA_CONNECTING:
				var_conexion3g = false;
				break;
			case TelephonyManager.DATA_DISCONNECTED:
				var_conexion3g = false;
				break;
			case TelephonyManager.DATA_SUSPENDED:
				var_conexion3g = false;
				break;
			default:
				stateString = "Unknown: " + state;
				var_conexion3g = false;
				break;
			}
			var_estadoConexion = stateString;
			Log.i(APP_NAME, "onDataConnectionStateChanged " + stateString + " | estado Conexion : "+var_conexion3g+" |");
			super.onDataConnectionStateChanged(state);
		}
		
		private void setTextViewText(int txtestadoconexion,
			String string) {
			
		}

		/*
		 * onMessageWaitingIndicatorChanged Callback invoked when a observed
		 * MessageWaitingIndicator changes.
		 */

		@Override
		public void onMessageWaitingIndicatorChanged(boolean mwi) {
			Log.i(APP_NAME, "onMessageWaitingIndicatorChanged " + mwi);
			super.onMessageWaitingIndicatorChanged(mwi);
		}

		@Override
		public void onServiceStateChanged(ServiceState serviceState) {
			// The stored text stays "UNKNOWN" for every state. var_serviceState is true only when
			// the phone is in service.
			String stateString = "UNKNOWN";
			
				switch (serviceState.getState()) {
				case ServiceState.STATE_EMERGENCY_ONLY:
					var_serviceState = false;
					break;
				case ServiceState.STATE_IN_SERVICE:
					var_serviceState = true;
					break;
				case ServiceState.STATE_OUT_OF_SERVICE:
					var_serviceState = false;
					break;
				case ServiceState.STATE_POWER_OFF:
					var_serviceState = false;
					break;
				default:
					stateString = "UNKNOWN";
					var_serviceState = false;
					break;
				}
			var_estadoServicio = stateString;
			Log.i(APP_NAME, "onServiceStateChanged " + stateString);
			
			super.onServiceStateChanged(serviceState);
		}
		
		
		
		@Override
		public void onSignalStrengthChanged(int asu) {
			
			// For example, an ASU of 9 gives false and an ASU of 10 gives true.
			if(asu <= POOR){
				var_signal = false;
			}else{
				var_signal = true;
			}
			
			// Runs before var_signallevel is updated, so the log shows the previous reading.
			Log.i(APP_NAME, "onSignalStrengthChanged " + asu + 
				"| var_signal:"+var_signallevel+" |");
			
			// For example, an ASU of 12 becomes "12 Debil".
			var_signallevel = asu + " " + getSignalLevelString(asu);
			var_intSignalLevel = asu;
			super.onSignalStrengthChanged(asu);
		}
	};
}
