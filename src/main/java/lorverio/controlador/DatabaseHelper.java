package lorverio.controlador;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import lorverio.clases.Favoritos;
import lorverio.clases.Linea;

import java.sql.SQLException;

/**
 * SQLite helper for the favourites and lines tables, kept as a process-wide instance through
 * getInstance and dropped again by close.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/* Version de la base de datos */
	private static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "efiphone.db";
	/* Path donde reside la base de datos */
	public static final String DB_PATH = "/sdcard/EFIphone/databases/";
	
	/* Nombre completo de la base de datos */
	public static final String DATABASE_NAME_FULLPATH = DB_PATH + DATABASE_NAME;
	
	/* Instancia del DAO para dar soporte a la tabla de favoritos */
	private RuntimeExceptionDao<Favoritos, Integer> daoUsuario;

	/* Helper de base de datos para conexiones */
	private static DatabaseHelper _helperInstance = null;
	
	/* Contexto de la aplicacion */
	private Context mContext;
	
	 /* Devuelve una intancia singleton de la base de datos
	 * @param context Contexto de la aplicacion
	 * @return La instancia de la base de datos
	 */
	public static DatabaseHelper getInstance(Context context) {
		// Not synchronized: two threads entering together can each build their own helper.
		if (_helperInstance == null) {
			_helperInstance = new DatabaseHelper(context);
		}

		return _helperInstance;
	}
	
	public DatabaseHelper(Context context) {
		// Opens DATABASE_NAME through the context; the DB_PATH constants are not used by this
		// class.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}
	
	 /* Evento para la creación de las tablas de la base de datos al crearse
	 * @param database Conexión a la base de datos a ser creada
	 * @param conections Fuente de conexiones
	 */
	@Override
	 public void onCreate(SQLiteDatabase database, ConnectionSource conections) {
	     try {
	         // Each entity needs its own createTable here.
	         TableUtils.createTable(conections, Favoritos.class);
	         TableUtils.createTable(conections, Linea.class);
	         
	     } catch (Exception e) {
	         Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
	         // Rethrown so a failed creation aborts opening the database instead of leaving it
	         // without the table.
	         throw new RuntimeException(e);
	     }
	 }
	
	/* Evento para la actualización de las tablas de la base de datos dada una versión
	 * @param db Conexión a la base de datos a ser actualizada
	 * @param connectionSource Fuente de conexiones
	 * @param oldVersion Versión vieja de la base de datos a actualizar
	 * @param newVersion Versión nueva de la base de datos a actualizar
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}
	
	/* Metodo para optener el Dao que da soporte la tabla de favoritos
	 * @return Dao de la tabla de favoritos
	 */
	public RuntimeExceptionDao<Favoritos, Integer> getDaoUsuario() {
	    // Built on first use and reused until close clears it.
	    if (daoUsuario == null) {
	        daoUsuario = getRuntimeExceptionDao(Favoritos.class);
	    }

	    return daoUsuario;
	}
	
	/* Dao de la tabla de lineas */
	public Dao<Linea, Integer> getLineaDao() throws SQLException {
		return getDao(Linea.class);
	}

	/* Dao de la tabla de favoritos */
	public Dao<Favoritos, Integer> getFavoritosDao() throws SQLException {
		return getDao(Favoritos.class);
	}

	/* Borra todas las lineas */
	public void deleteLinea() throws SQLException {
		TableUtils.clearTable(getConnectionSource(), Linea.class);
	}

	/* Borra todos los favoritos */
	public void deleteFavoritos() throws SQLException {
		TableUtils.clearTable(getConnectionSource(), Favoritos.class);
	}

	public int addData(Favoritos u){
		// Works on the shared instance rather than this one, so close below also clears the shared
		// instance.
		DatabaseHelper dbh = DatabaseHelper.getInstance(mContext);
		RuntimeExceptionDao<Favoritos, Integer> dao = dbh.getDaoUsuario();
		int i=dao.create(u);
		// Closes the connection after each insert; the next getInstance call builds a new helper.
		dbh.close();
		return i;
	}	
	
	@Override
	public void close() {
	    super.close();

	    // Clearing the static reference makes getInstance build a fresh helper instead of
	    // returning a closed one.
	    _helperInstance = null;
	    daoUsuario = null;
	}
}
