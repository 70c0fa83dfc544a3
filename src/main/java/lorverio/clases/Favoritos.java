package lorverio.clases;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Parada favorita del usuario: la parada con su linea, guardada bajo un nombre.
 */
@DatabaseTable(tableName = "Favoritos")
public class Favoritos {

	/**
	 * Assigned by the database when the row is created.
	 */
	@DatabaseField(generatedId = true)
	private int _idFavorito;
	/**
	 * Sent as codigoLineaGrupo when ListaFavoritos asks for arrivals.
	 */
	@DatabaseField
	private int _codigoLinea;
	@DatabaseField
	private int _codigoBandera;
	@DatabaseField
	private int _codigoParada;
	@DatabaseField
	private String _descripcionBandera;
	@DatabaseField
	private String _descripcionLinea;
	@DatabaseField
	private String _identificadorParada;
	/**
	 * Coordinates are stored as text, not as numbers.
	 */
	@DatabaseField
	private String _latitud;
	@DatabaseField
	private String _longitud;
	@DatabaseField
	private String _rutaFoto;
	@DatabaseField
	private String _calle;
	@DatabaseField
	private String _interseccion;
	/**
	 * Name the user gave; ListaFavoritos shows it as the row title.
	 */
	@DatabaseField
	private String _nombre;

	/* Requerido por ORMLite */
	public Favoritos() {
	}

	/**
	 * _identificador is stored in _identificadorParada. Argument order must match this list, since
	 * many neighbouring parameters share a type.
	 */
	public Favoritos(int _idFavorito, int _codigoLinea, int _codigoBandera, int _codigoParada,
			String _descripcionBandera, String _descripcionLinea, String _identificador, String _latitud,
			String _longitud, String _rutaFoto, String _calle, String _interseccion, String _nombre) {
		this._idFavorito = _idFavorito;
		this._codigoLinea = _codigoLinea;
		this._codigoBandera = _codigoBandera;
		this._codigoParada = _codigoParada;
		this._descripcionBandera = _descripcionBandera;
		this._descripcionLinea = _descripcionLinea;
		this._identificadorParada = _identificador;
		this._latitud = _latitud;
		this._longitud = _longitud;
		this._rutaFoto = _rutaFoto;
		this._calle = _calle;
		this._interseccion = _interseccion;
		this._nombre = _nombre;
	}

	public String get_nombre() {
		return _nombre;
	}

	public int get_codigoLinea() {
		return _codigoLinea;
	}

	public String get_identificadorParada() {
		return _identificadorParada;
	}

	public String get_descripcionBandera() {
		return _descripcionBandera;
	}

	public String get_descripcionLinea() {
		return _descripcionLinea;
	}

	public String getCalle() {
		return _calle;
	}

	public String getInterseccion() {
		return _interseccion;
	}
}
