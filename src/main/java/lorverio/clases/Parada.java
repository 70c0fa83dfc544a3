package lorverio.clases;

/**
 * Parada de colectivo con la esquina donde esta y la linea con la que se eligio.
 */
public class Parada {

	private int _codigo;
	private String _descripcion;
	/**
	 * The arrivals query sends this identifier, not _codigo.
	 */
	private String _identificador;
	private String _nombreCalle;
	private String _interseccionCalle;
	private String _fechaUltimaGeneracion;
	private int _codigoLinea;

	/**
	 * Screens that only know the stop identifier, like ListaFavoritos, pass 0 as _codigo and empty
	 * descripcion and fecha.
	 */
	public Parada(int _codigo, String _descripcion, String _identificador, String _nombreCalle,
			String _interseccionCalle, String _fechaUltimaGeneracion, int _codigoLinea) {
		this._codigo = _codigo;
		this._descripcion = _descripcion;
		this._identificador = _identificador;
		this._nombreCalle = _nombreCalle;
		this._interseccionCalle = _interseccionCalle;
		this._fechaUltimaGeneracion = _fechaUltimaGeneracion;
		this._codigoLinea = _codigoLinea;
	}

	public int get_codigo() {
		return _codigo;
	}

	public String get_descripcion() {
		return _descripcion;
	}

	public String get_identificador() {
		return _identificador;
	}

	public String get_nombreCalle() {
		return _nombreCalle;
	}

	public String get_interseccionCalle() {
		return _interseccionCalle;
	}

	public int get_codigoLinea() {
		return _codigoLinea;
	}
}
