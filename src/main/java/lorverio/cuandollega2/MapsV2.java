/*
 * Shows one route on a Google map. onCreate reads the "Linea" and "Bandera" extras into two labels
 * and takes the map from the fragment. It then sets Main.maprunning, initializes Util and
 * configures the map before drawing. cargarRecorridos passes the points in
 * Actividad.ArrayList_path_b1 to cargarRecorridoBandera, which draws one polyline with start and
 * end markers from fijarMarker, then zooms to the first point. Marker icons are made by inflating
 * a layout and rendering it to a bitmap with createDrawableFromView. The options menu holds one
 * entry that closes the activity.
 */
package lorverio.cuandollega2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import lorverio.clases.Actividad;
import lorverio.clases.Util;
import lorverio.servicios.Comunicacion;

import java.util.ArrayList;

//***************************************************************************
// CLASE PARA VISUALIZAR MAPA D EFERENTE
//**************************************************************************

public class MapsV2 extends FragmentActivity{

		

	private String TAG ="| MapsV2 |";
	/**
	 * Id of the only menu item, equal to Menu.FIRST.
	 */
	public static final int MENU_SALIR = Menu.FIRST;
	public static Drawable sig0;
	public static Drawable sig1;
	public static Drawable sig2;
	public static Drawable sig3;
	public static Drawable sig4;
	public static ImageView img_level;
	private Handler handler;
	private Handler handlerRefresh;
	private boolean markClick;
	private AlertDialog.Builder dialog_infoItem; 
	private String appName;
	private Thread th_envioDatos;
	private Util utilman;
	private Context mContext;
	private Comunicacion com_2;
	private Thread checkUpdate;
	private ArrayList<Integer> indice_coches = new ArrayList<Integer>();
	private ArrayList<Integer> indice_coches_actualizado = new ArrayList<Integer>();
	private int maxIndice_coches = 0; 
	private String identificadorCoches = "";
	private int contActualizacionesRep;
	private boolean isActualizado = false;
	/**
	 * Set in onCreate and used by every drawing method, so those must run after onCreate obtains
	 * it.
	 */
	private GoogleMap MAP;
	/**
	 * Route labels from the extras, or empty strings when there are no extras.
	 */
	private String linea, bandera;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maps_v2);
		
		Bundle extras = getIntent().getExtras();
		// A bundle that lacks either key yields null for that label.
		if (extras != null)
		{
			linea=extras.getString("Linea");
			bandera=extras.getString("Bandera");

		}
		else{
			linea="";
			bandera="";
		}
		
		TextView lin=(TextView)findViewById(R.id.txtlinea);
		TextView band=(TextView)findViewById(R.id.txtbandera);
		lin.setText(linea);
		band.setText(bandera);
		
		
		SupportMapFragment myMAPF=((SupportMapFragment) getSupportFragmentManager().
				findFragmentById(R.id.fragment1));
	    MAP = myMAPF.getMap();
	    Main.maprunning = true;
		
		
		mContext = getApplicationContext();
	    // Util is initialized with the application context before its shared instance is fetched.
	    Util.init(mContext); 		
		utilman = Util.getInstanceUtil();		
		MAP.setMyLocationEnabled(true);
		MAP.getUiSettings().setRotateGesturesEnabled(false);
		MAP.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		MAP.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			
			@Override
			public void onInfoWindowClick(Marker marker) {
				// Tapping an info window only hides it.
				marker.hideInfoWindow();
			}
		});
		
		MAP.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng point) {
				
			}
		});


		appName = mContext.getResources().getString(R.string.app_name);
		
		// Drawing happens after the map is configured; the marker listener below returns false,
		// which keeps the library's default tap handling.
		cargarRecorridos();
		MAP.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) { 
				return false;
			}
		});

		markClick = false;
	
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	

	


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		    CharSequence str_salir =  getResources().getString(R.string.volver);
		    
			menu.add(0, MENU_SALIR, 0, str_salir).setIcon(android.R.drawable.ic_lock_power_off);
	       
        return true;
    }

// Handle item selection
@Override
public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {

   
    case MENU_SALIR: // Salir
        finish();
        // Closes the activity after marking the item as not consumed.
        return false;

    default:
        return super.onOptionsItemSelected(item);
    }
}
	
	/**
	 * Points are added in order; index 0 gets the start marker and the last index the end marker,
	 * so a single point gets both. A null or empty list draws nothing.
	 */
	public void cargarRecorridoBandera(ArrayList<LatLng> bandera){
		if(bandera!=null && bandera.size()>0){
			PolylineOptions polybandera=new PolylineOptions();
			for(int i=0;i<bandera.size();i++){
				polybandera.add(bandera.get(i));
				if(i==0)
					fijarMarker(bandera.get(i),0);
				if (i==(bandera.size()-1))
					fijarMarker(bandera.get(i),1);
			}
			// The polyline colour is given as one ARGB int.
			polybandera.color(0x7f0000ff);
			MAP.addPolyline(polybandera);
		}
				
	}
	
	/**
	 * Measures the view against the screen size, lays it out and draws it onto an ARGB_8888 bitmap
	 * of its measured size. The context is cast to Activity, so it must be one.
	 */
	public static Bitmap createDrawableFromView(Context context, View view) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
		  .getMetrics(displayMetrics);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT));
		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
		  Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		return bitmap;
		}
	
/**
 * Reads the first six characters as hex pairs; for example, "FF8000" gives rgb(255,128,0). Shorter
 * input throws StringIndexOutOfBoundsException, and non-hex input throws NumberFormatException.
 */
public int parseColor(String color){
		
		String sRhex=color.substring(0,2);
		String sGhex=color.substring(2,4);
		String sBhex=color.substring(4,6);
		/* Get the RGB values */
		int iR=Integer.parseInt(sRhex,16);
		int iG=Integer.parseInt(sGhex,16);
		int iB=Integer.parseInt(sBhex,16);
		int resultadoColor= Color.rgb(iR, iG, iB);
		return resultadoColor;
	}

/**
 * pos 0 uses the start drawable and label; any other value uses the end ones.
 */
public void fijarMarker(LatLng flag, int pos){
	View marker = ((LayoutInflater) getSystemService(
		    Context.LAYOUT_INFLATER_SERVICE)).inflate(
		    R.layout.custom_marker_layout, null);
	ImageView pointmarker = (ImageView)marker.findViewById(R.id.marker);
	TextView Text = (TextView)marker.findViewById(R.id.vehiculo);
	
	if (pos == 0){
		pointmarker.setImageResource(R.drawable.marker_00ff00);
		Text.setText(getResources().getString(R.string.inicio_bandera));
	}else{
		pointmarker.setImageResource(R.drawable.marker_ff0000);
		Text.setText(getResources().getString(R.string.finBandera));
	}
	
	MarkerOptions markerpunto = new MarkerOptions()
    .position(flag)
    .icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(this, marker)));
	
	MAP.addMarker(markerpunto);
	
}
	
	private void cargarRecorridos(){
		
		boolean res=false;
		if(res) {
			System.out.println(" Error procesando recorrido");   
		}else
		{		
				// Draws the stored route first, then moves the camera only when that route has at
				// least one point.
				cargarRecorridoBandera(Actividad.ArrayList_path_b1);
				if (Actividad.ArrayList_path_b1 != null && Actividad.ArrayList_path_b1.size() > 0) {
					// Zoom level 12, centred on the route's first point.
					CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(Actividad.ArrayList_path_b1.get(0), 12);
					MAP.animateCamera(yourLocation);
				}
		}		
		
		System.out.println(" Muestra Recorrido desactivado ");
	}
	
	
}
