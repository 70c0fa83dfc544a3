package lorverio.cuandollega2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import lorverio.clases.Favoritos;
import lorverio.clases.Util;
import lorverio.controlador.Controlador;
import lorverio.controlador.DatabaseManager;
import lorverio.servicios.EstadoTelefono;

import java.util.Locale;
import java.util.Vector;

/**
 * Clase encargada de la muestra de informacion  de que colectivo esta llegando a una determinada parada
 *
 * ---------------------Indices de procesos-----------------
 * -2 = " parada inexistente ", del servidor
 * -1 = " no hay conexion ", del cliente
 * -5 = " datos erroneos ", del cliente
 *  0 = " informacion obtenida", del cliente
 *  1 = " para favoritos ", del cliente
 *  4 = " Por mensaje de voz ", del cliente
 */
public class InfoArriboParada extends Activity {

    private static DatabaseManager manager;
    private static String nombreFav = "";
    public static Dialog customDialog;
    public static Dialog customDialogNombre;
    private static Intent intentBro;          // broadcast para señales del cliente al Phone State
    private TextToSpeech tts;
    private Util utilman;
    private String title;
    private String arribo;
    private String descripcion;
    private int proceso;

    private TextView infoArriboText;
    private TextView infoArriboTitle;
    private ImageButton imb_actualizar = null;
    private ProgressBar pb_cargando = null;
    private ImageButton imb_fav = null;
    private ImageButton imb_com = null;
    private ImageButton imb_sonido = null;
    private String [] arriboActualizado = null;
    private StringBuilder msjArriboAcualizado = null;

    private Context mContext;
    private AdView mAdView; // Propiedad de Google AdMod

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_parada);
        mContext = getApplicationContext();

        // init must run before getInstance so the manager is bound to the application context.
        DatabaseManager.init(mContext);
        manager = DatabaseManager.getInstance();

        utilman =Util.getInstanceUtil();

        //Set the fetched data onto TextView
        infoArriboTitle = (TextView) findViewById(R.id.activity_info_parada_title);
        infoArriboText = (TextView) findViewById(R.id.activity_info_parada_text);
        imb_fav =(ImageButton) findViewById(R.id.activity_info_boton_favoritos);
        imb_com =(ImageButton) findViewById(R.id.activity_info_boton_compartir);
        imb_actualizar = (ImageButton) findViewById(R.id.activity_info_parada_boton_actualizar);
        imb_sonido = (ImageButton) findViewById(R.id.activity_info_parada_bboton_sonido);
        pb_cargando = (ProgressBar) findViewById(R.id.activity_pb_cargando);

        Intent intent = getIntent();
        // getExtras is used without a null check, so the activity must always be started with
        // extras carrying textoParada, textoArribo and proceso.
        Bundle bundle = intent.getExtras();

        // Si la activity se inicia por voz o favoritos, recibe los parametros correspondientes
        title = bundle.getString("textoParada");        // toma el titulo enviado como parametro
        arribo = bundle.getString("textoArribo");       // toma el texto enviado como  parametro
        proceso = bundle.getInt("proceso");

        infoArriboTitle.setText(title);
        infoArriboText.setText(arribo);

        //------------------Inicializacion de Google AdMob para la publicidad---------------------
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // Ads are set up only on devices where Google Play services reports SUCCESS. Otherwise
            // mAdView stays null.
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS) {
                MobileAds.initialize(this, getResources().getString(R.string.id_ad_mod));
                mAdView = (AdView) findViewById(R.id.adView);
                // The emulator gets test ads.
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();// anuncios de prueba en el emulador
                mAdView.loadAd(adRequest);
            }
        }

        //-------------------Listener para la accion de compartir-------------------------------
        imb_com.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // silenciar runs inside try, so a failure there can't stop the share from
                    // going ahead.
                    ListaFavoritos.silenciar();
                } catch (Exception e) {e.printStackTrace();}

                String shareBody = infoArriboText.getText().toString();
                String title = infoArriboTitle.getText().toString();
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT,(title + "\n" + shareBody));
                sendIntent.setType("text/plain");
                // The flag is set on both the send intent and the chooser, so each one can start
                // in a new task.
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent i=  Intent.createChooser(sendIntent, getResources().getString(R.string.seleccione_aplicacion));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        } );

        //-------------------Listener para la accion a favoritos-------------------------------
        imb_fav.setOnClickListener(new View.OnClickListener() {

            int accion =1;
            @Override
            public void onClick(View v) {

                // Action 1 opens the name dialog in "add new favorite" mode, with no existing
                // Favoritos.
                Dialog dialog = dialogAgregarNombre(InfoArriboParada.this, accion, null);
                dialog.show();
            }
        } );

        //-------------------Listener para la accion al actualizar-------------------------------
        imb_actualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // This relies on Main.paradatmp and Main.seleccion_descripcionLinea being set by
                // the screen that opened this activity.
                String identificadorParada = Main.paradatmp.get_identificador();
                String descripcionLinea = Main.seleccion_descripcionLinea;
                ListaFavoritos.silenciar();
                // A new query is started only when no waiting time remains. Otherwise the
                // remaining seconds are shown and nothing is sent.
                long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(mContext);
                if (tiempoRestanteParaConsultar == 0) {
                    new TareaSegundoPlano(descripcionLinea,identificadorParada,mContext).execute();
                }else {
                    Toast.makeText(mContext,"Debe esperar "+tiempoRestanteParaConsultar+" seg para realizar una nueva consulta",Toast.LENGTH_LONG).show();
                }
            }
        });

        //-------------------Listener para la accion silenciar-------------------------------
        imb_sonido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The icon switches to "off" on every click. The engine is shut down only while it
                // is speaking, and it is then nulled so later clicks do nothing to it.
                imb_sonido.setImageResource(R.drawable.sonido_off_60); // establezco la imagen del boton sonido
                if(tts!=null)
                {
                    if(tts.isSpeaking()){
                        tts.shutdown();
                        tts = null;
                    }
                }
            }
        });

        // Acciones a ejecutar en funcion del proceso (origen de la actividad)
        switch (proceso) {
            case -2:
                // no se necesita update, fav ni compartir
                imb_fav.setVisibility(View.GONE);
                imb_com.setVisibility(View.GONE);
                imb_actualizar.setVisibility(View.GONE);
                break;
            case 1:
                // proceso 1 (favorito)
                imb_fav.setVisibility(View.GONE);
                RelativeLayout.LayoutParams l1 = (RelativeLayout.LayoutParams) pb_cargando.getLayoutParams(); // obtengo los params del progressbar
                l1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);  // los params del progressbar lo cambio para que se acomode a la izquierda
                pb_cargando.setLayoutParams(l1);   // establezco los nuevos params al progressbar
                RelativeLayout.LayoutParams l2 = (RelativeLayout.LayoutParams) imb_actualizar.getLayoutParams(); // obtengo los params al update
                l2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE); // los params al update los cambio para que se acomode a la izquierda
                imb_actualizar.setLayoutParams(l2);    // establezco los nuevos params al update
                break;
            case 4:
                // Only case 4 reads "msjVoz" from the bundle.
                String msjVoz = bundle.getString("msjVoz");
                reproducirMensaje(msjVoz);                 // reproducir el msj
                // Mismas acciones para el caso 1 de arriba. fav no disponible, update y barra de progreso a la izquierda
                imb_fav.setVisibility(View.GONE);
                RelativeLayout.LayoutParams ll1 = (RelativeLayout.LayoutParams) pb_cargando.getLayoutParams();
                ll1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                pb_cargando.setLayoutParams(ll1);
                RelativeLayout.LayoutParams ll2 = (RelativeLayout.LayoutParams) imb_actualizar.getLayoutParams();
                ll2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                imb_actualizar.setLayoutParams(ll2);
                imb_sonido.setVisibility(View.VISIBLE); // si proviene de voz establezco boton de silenciar, obviamente
                break;
            default:
                break;
        }
    }

    /**
     * Funcion: obtener dado un identificador de parada y descripcion de linea los posibles arribo de un Coletivo.
     */
    public String[] ObtenerArribos(String identificadorParada,String descripcionLinea,Context contex,Boolean buscaTodos) {

        String resultadoArribo = null;
        String[] arriboParadas = null;

        Controlador insContro = new Controlador(contex);
        // When no user id has been stored, an empty string is sent.
        String UserId = Util.LoadPreferences("KEY_USERID","",contex);

        // enviamos todo lo necesario para llamar el servicio

        Vector nombre = new Vector();
        Vector contenido = new Vector();

        nombre.addElement("funcion");
        // buscaTodos chooses the server function: "ArriboParada" asks for every line at the stop,
        // and "ArriboParadaLinea" asks for only descripcionLinea.
        if(buscaTodos) {
            contenido.addElement("ArriboParada");
        }else
            contenido.addElement("ArriboParadaLinea");

        nombre.addElement("userId");
        contenido.addElement(UserId);
        nombre.addElement("identificadorParada");
        contenido.addElement(identificadorParada);
        nombre.addElement("descripcionLinea");
        contenido.addElement(descripcionLinea);

        try {
            resultadoArribo = Controlador.comunicacionConServidor(nombre,contenido);

            // The && binds tighter than ||, so a request counts as connected either with 3G and a
            // signal level above 9, or when checkInternetConnection reports a connection.
            if( EstadoTelefono.var_conexion3g && EstadoTelefono.var_intSignalLevel>EstadoTelefono.POOR || EstadoTelefono.checkInternetConnection(contex)) {
                //si en este momento hay conexion
                if(resultadoArribo.contains("//")) {
                    // Everything from "<!DOCTYPE" onward is cut off before splitting. If that
                    // marker is missing, substring throws, the catch below swallows it and the
                    // method returns null.
                    resultadoArribo = resultadoArribo.substring(0,resultadoArribo.indexOf("<!DOCTYPE")).trim();

                    // Each arrival comes as one "//"-separated piece. For example, "A//B" gives
                    // {"A", "B"}.
                    arriboParadas = resultadoArribo.split("//"); //separo el string para crear el array
                    // The "line does not exist at this stop" text is replaced only while the line
                    // screen is active (Main.isPantallaLinea).
                    if(arriboParadas[0].contains( contex.getString(R.string.l_nea_inexistente_en_esta_parada)) && Main.isPantallaLinea)
                    {
                        arriboParadas[0] = getResources().getString(R.string.no_hay_horarios);
                    }

                } // si no me responde como yo pretendo no hago nada
            } else // no hay conexion
                Toast.makeText(contex,getString(R.string.mensajenoexisteconexion), Toast.LENGTH_LONG).show();
        } catch (Exception ext) {
        }

        // This is null when there is no connection, when the reply has no "//", or when any step
        // threw.
        return  arriboParadas;
    }

    /**
     * Funcion : Llama a la creacion de un diálogo, utilizado para la creacion de acceso directo
     * y posterior agregagado al home.
     */
    public void agregarAccesoDirecto(final Context context) {

        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(context);
        dialogo1.setIcon(R.drawable.ic_launcher);
        dialogo1.setTitle(context.getResources().getString(R.string.app_name));
        dialogo1.setMessage(context.getResources().getString(R.string.crear_acceso_directo));
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {

                // ----------------------Obtencion de parametros -----------------
                String identificadorParada = Main.paradatmp.get_identificador();
                String descripcioLinea = Main.seleccion_descripcionLinea;
                String calle = Main.paradatmp.get_nombreCalle();
                String interseccion = Main.paradatmp.get_interseccionCalle();

                // ------------------------Intent con los parametros encapsulados ------------
                Intent shortcutIntent = new Intent(context.getApplicationContext(),
                        AccesoDirecto.class); // clase que resuelve el acceso directo
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // borra el historial, por tanto, si hay una instancia de la misma actividad crea una nueva
                String userId = Util.LoadPreferences("KEY_USERID","",mContext); // userID
                Bundle b = new Bundle();
                // nombreFav is the static name captured in the last Agregar click, and it also
                // becomes the shortcut label.
                b.putString("nombreFav", nombreFav);             // nombre de la parada que se guarda
                b.putString("id", identificadorParada);          // identificadorParada de la parada
                b.putString("linea", descripcioLinea);
                b.putString("userId",userId);
                // The line code is looked up by its description in the local database.
                b.putInt("codigoLineaGrupo", manager.recuperarCodLineaPorDescripcion(descripcioLinea)); // codigo de la linea
                // Street and intersection go into the shortcut only when both are non-empty, so
                // AccesoDirecto must cope when they are absent.
                if (calle.length() > 0 && interseccion.length() > 0) {
                    b.putString("calle", calle);
                    b.putString("interseccion", interseccion);
                }

                // ---------- Definicion de propiedades del intent que se crea para AccesoDirecto
                shortcutIntent.setAction(Intent.ACTION_MAIN);
                shortcutIntent.putExtras(b);

                Intent intent = new Intent();
                intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent); // se envian el intent
                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, nombreFav);
                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher_acc_directo)); // icono personalizado por defecto
                // This is the launcher's install-shortcut broadcast. A launcher that doesn't
                // handle it creates no shortcut.
                intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                // finish runs before the broadcast. The broadcast goes through the application
                // context, so it doesn't depend on this activity staying alive.
                finish(); // cierra activity


                try {
                    context.getApplicationContext().sendBroadcast(intent); // se crea el acceso direccto
                } catch (Exception e) {e.printStackTrace(); }
            } // fin de metodo positive button
        });

        dialogo1.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                // no hace nada solo cerrar actividad
                finish();
            }
        });
        dialogo1.show();
    }


    /**
     * Funcion: Obtener por parte del usuario un nombre para la agregación de un arribo - parada a favoritos.
     */
    public Dialog dialogAgregarNombre(final Context context, final int proceso, Favoritos f) {
        // The static field is replaced on every call, so it always refers to the last dialog
        // built.
        customDialogNombre = new Dialog(context);

        customDialogNombre.setContentView(R.layout.dialog_nombre_favorito);
        customDialogNombre.setTitle(context.getResources().getString(R.string.title_dialog_agregar_nombre));

        /**
         * Logica para cuando el usuario quiere escribir mas de una linea de acuerdo con el ancho del cuadro de texto.
         */
        EditText txt_nombre = (EditText)customDialogNombre.findViewById(R.id.editText1);
        txt_nombre.setScroller(new Scroller(context));
        // The name is kept to a single line, with horizontal scrolling inside the box.
        txt_nombre.setMaxLines(1);
        txt_nombre.setSingleLine();
        txt_nombre.setVerticalScrollBarEnabled(true);
        txt_nombre.setMovementMethod(new ScrollingMovementMethod());


        // Mode 2 fills in the current name and needs a non-null f. In the other modes f is not
        // read.
        if(proceso==2){ //  cuando entra por editar favorito
            txt_nombre.setText(f.get_nombre());
        }

        Button botAgregar = (Button) customDialogNombre.findViewById(R.id.buttonAgregar);
        Button botCancelar = (Button) customDialogNombre.findViewById(R.id.buttonCancelar);

        // ------------- Listener del boton de agregar -----------
        botAgregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The manager is re-fetched here because the click may happen after the static
                // manager has been set elsewhere.
                DatabaseManager.init(mContext);
                manager = DatabaseManager.getInstance();
                //---------------Constructor Favoritos--------------------
                int _idFavorito=0;
                int _codigoLinea = Main.paradatmp.get_codigoLinea();
                int _codigoBandera = 0;
                int _codigoParada = Main.paradatmp.get_codigo();
                String _descripcionBandera = "";
                String _descripcionLinea = Main.seleccion_descripcionLinea;
                String _identificador = Main.paradatmp.get_identificador();
                String _latitud = "";
                String _longitud = "";
                String descripcionParada = Main.paradatmp.get_descripcion();
                String _rutaFoto = "";
                String _calle = Main.paradatmp.get_nombreCalle();
                String _interseccion = Main.paradatmp.get_interseccionCalle();
                // Names are trimmed and upper-cased before the duplicate check, so "casa " and
                // "CASA" count as the same name.
                String _nombre=txt_nombre.getText().toString().trim().toUpperCase();    //captura del area de texto

                nombreFav = _nombre;
                // A name that is empty after trimming shows a prompt, and the dialog stays open.
                if(nombreFav.length()==0 || nombreFav.equals("")){
                    Toast.makeText(context, R.string.ingresar_nombre_favorita, Toast.LENGTH_SHORT).show();

                } else {
                    //-------------------Constructor Favoritos--------------

                    switch (proceso){
                        case 1:
                            //agregar nuevo favorito
                            int resul = manager.VerificarExistenciaFavorito(_codigoLinea, _identificador,_nombre);
                            // 0 means new, so the favorite is stored. 1 means the name is already
                            // used, and the dialog stays open for another name. 2 means the stop
                            // is already saved, and the dialog closes.
                            switch (resul) {
                                case 0:
                                    Favoritos favLocal = new Favoritos(_idFavorito, _codigoLinea, _codigoBandera, _codigoParada, _descripcionBandera, _descripcionLinea, _identificador, _latitud, _longitud, _rutaFoto, _calle, _interseccion,_nombre);
                                    manager.agregarFavoritos(favLocal);     // llamado al metodo que agrega a la lista de favoritos del sistema embebido
                                    Toast.makeText(context, R.string.se_agrega_parada_a_fav, Toast.LENGTH_LONG).show();

                                    // This broadcasts action "SELECCIONPARADA" with extra
                                    // SELECCIONPARADA="CLOSE".
                                    enviarComandosPS("CLOSE", "SELECCIONPARADA", "SELECCIONPARADA",context);

                                    // The name dialog is dismissed before the shortcut question is
                                    // shown, so the two dialogs don't overlap.
                                    customDialogNombre.dismiss();
                                    agregarAccesoDirecto(context);
                                    break;

                                case 1:
                                    Toast.makeText(context, R.string.mismo_nombre_esta_en_fav, Toast.LENGTH_LONG).show();
                                    break;

                                case 2:
                                    Toast.makeText(context, R.string.la_parada_ya_esta_en_fav, Toast.LENGTH_LONG).show();
                                    customDialogNombre.dismiss();
                                    break;
                            }
                            break;
                    }// fin del switch

                }// fin else clase principal

            }// fin onCLICK
        });
        //-----------------Listener del boton de cancelar
        botCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialogNombre.dismiss();
            }
        });

        return customDialogNombre;

    }

    /**
     * Funcion: reproducir el mensaje de informacion de los arribos correspondientes.
     */
    public void reproducirMensaje(final String mensaje)
    {
        try
        {
            tts = new TextToSpeech(InfoArriboParada.this, // define los valores de idioma etc del motor TTS
                    new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            // onInit is the callback that runs when the engine is ready. The
                            // message is lower-cased, and QUEUE_FLUSH drops anything still queued.
                            // It is spoken only when the engine started and knows the language.
                            int idioma = tts.setLanguage(Locale.getDefault());
                            String msjReproductor = mensaje.toLowerCase();
                            if (status == TextToSpeech.ERROR) {
                                Toast.makeText(InfoArriboParada.this, getResources().getString(R.string.err_msj_inesperado), Toast.LENGTH_SHORT).show();
                            } else if (idioma == TextToSpeech.LANG_NOT_SUPPORTED) {
                                Toast.makeText(InfoArriboParada.this, getResources().getString(R.string.busq_voz_no_idioma), Toast.LENGTH_SHORT).show();
                            } else {
                                tts.speak(msjReproductor, TextToSpeech.QUEUE_FLUSH, null);
                            }
                        }
                    });
        }
        catch (Exception ex)
        {
            // Only a failure while building the engine reaches here. Errors reported to onInit are
            // shown by the toasts above.
            Toast.makeText(this, getResources().getString(R.string.err_msj_inesperado), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // El motor de voz se libera con la pantalla
        if (tts != null) {
            tts.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Metodo: Utilizado para enviar señales a los demas servicios perteneciente al cliente
     */
    private static void enviarComandosPS(String message,String Key,String action, Context context)
    {
        String comandoEnvio=message;
        try{

            // The action string is what receivers filter on. Key and value are the extra's name
            // and content.
            intentBro = new Intent(action);
            intentBro.putExtra(Key, comandoEnvio); // clave,valor : CLOSE SELECCIONPARADA
            context.sendBroadcast(intentBro);
        }catch(Exception e){e.printStackTrace();}
    }

    /**
     * Clase : encargada de ejecutar en segundo plano la acción de poder obter por otros medios sus arribos.
     * No es dependiente del servicioTelefono.
     */
    class TareaSegundoPlano  extends AsyncTask<Void, Void, Void>
    {
        private String descripcionLinea;
        private String identificadorParada;
        private Context ctx;
        /**
         * This field is separate from the activity's own proceso and only drives how onPostExecute
         * shows the result. -1 means no connection.
         */
        int proceso = -1;
        boolean procesado=true;

        public TareaSegundoPlano(String descripcionLinea,String identificadorParada,Context ctx) {
            this.descripcionLinea=descripcionLinea;
            this.identificadorParada = identificadorParada;
            this.ctx = ctx;
        }

        /**
         * Se realiza la inicializacion de componentes como ser
         * :Progressbar
         * :Button
         */
        @Override
        protected void onPreExecute() {
            // The refresh button is hidden and disabled while the request runs, so the user can't
            // start a second task. onPostExecute restores it.
            if(pb_cargando.getVisibility()==View.GONE)
                pb_cargando.setVisibility(View.VISIBLE);

            if(imb_actualizar.getVisibility()==View.VISIBLE) { // Si esta visible el boton
                imb_actualizar.setVisibility(View.GONE); // hacerlo not visible
            }
            imb_actualizar.setEnabled(false);
            super.onPreExecute();
        }

        /**
         * Se realiza la comunicacion con el servidor.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try{

                // This uses the same connection rule as ObtenerArribos: 3G with a signal above 9,
                // or checkInternetConnection.
                if( EstadoTelefono.var_conexion3g && EstadoTelefono.var_intSignalLevel>EstadoTelefono.POOR || EstadoTelefono.checkInternetConnection(getApplicationContext())) {

                    String respArribo= utilman.ObtenerArribosSoap(identificadorParada, descripcionLinea,Util.LoadPreferences("KEY_USERID","",mContext));
                    // A reply starting with '0' is taken as data. substring(2) drops that flag and
                    // the following separator character, so "0|A//B" becomes "A//B".
                    if(respArribo.charAt(0)=='0') {
                        respArribo = respArribo.substring(2, respArribo.length());

                    } else{
                        respArribo = getResources().getString(R.string.no_se_puede_realizar_consulta);

                    }
                    // The arrivals are split on "//" the same way as in ObtenerArribos. Any
                    // exception in this block sets proceso to -5.
                    arriboActualizado = respArribo.split("//");

                    if(arriboActualizado != null) {
                        if(arriboActualizado.length>0) {
                            // Known server texts in the first element are mapped to localized
                            // strings and process codes. Only -1, -2 and -5 change how
                            // onPostExecute displays the result.
                            if (arriboActualizado[0].equals("0")) {
                                proceso = -5; //<!-- 0|0 ERROR GENERAL
                            } else if (arriboActualizado[0].equals("Parada inexistente")) {
                                arriboActualizado[0] = ctx.getResources().getString(R.string.parada_inexistente);
                                proceso = -2; //<!-- parada inexistente
                            } else if (arriboActualizado[0].equals("Linea inexistente en esta parada")) {
                                arriboActualizado[0] = ctx.getResources().getString(R.string.l_nea_inexistente_en_esta_parada);
                                proceso = -3; //<!-- Linea inexistente en esta parada
                            } else if (arriboActualizado[0].equals("Sin datos disponibles para esta parada")) {
                                arriboActualizado[0] = ctx.getResources().getString(R.string.no_existen_proximos_arribos);
                                proceso = -4; //<-- Sin datos disponibles para esta parada
                            } else if (arriboActualizado[0].contains("1|Error")) {
                                arriboActualizado[0] = getResources().getString(R.string.no_se_puede_realizar_consulta);
                                proceso = -4; //<-- no se puede realizar la consulta
                            } else {
                                proceso = 0;
                            }
                        }
                    }

                } else {//----------------- No hay conexion
                    proceso = -1; //<-- No hay conexion
                }
            }catch (Exception e){
                procesado=false;
                proceso = -5; //<--No se puede acceder a la informacion
            }
            return null;
        }

        /**
         * Se muestra en el TextViewInfoArribo la informacion obtenida
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // onPostExecute runs on the UI thread, so the views can be touched here and not in
            // doInBackground.
            if(pb_cargando.getVisibility()==View.VISIBLE) { // Si esta visible el progressbar
                pb_cargando.setVisibility(View.GONE); // hacerlo not visible
            }
            if(imb_actualizar.getVisibility()==View.GONE) { // Si no esta visible el boton
                imb_actualizar.setVisibility(View.VISIBLE); // hacerlo visible
            }
            imb_actualizar.setEnabled(true);

            // Codes -1 and -5 replace the arrivals with a fixed message. Code -2 shows only the
            // first element.
            if(proceso==-1) {
                infoArriboText.setText(R.string.mensajenoexisteconexion);
            } else if(proceso==-5){
                infoArriboText.setText(R.string.mensajedatoserroneos);
            } else {
                if (proceso == -2) {
                    infoArriboText.setText(arriboActualizado[0]);
                } else {
                    // The text starts with a blank line and puts each element on its own line. For
                    // example, {"A", "B"} becomes "\nA\nB\n".
                    msjArriboAcualizado = new StringBuilder();//este es para meter en el text view la informacion final
                    msjArriboAcualizado.append("\n");//comienza con un salto de linea
                    for(int i =0 ;i<arriboActualizado.length;i++) {
                        msjArriboAcualizado.append(arriboActualizado[i]);
                        msjArriboAcualizado.append("\n");
                    }
                    infoArriboText.setText(msjArriboAcualizado);

                }
            }

            return;
        }
    }
}
