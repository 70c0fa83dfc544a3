package lorverio.clases;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Linea de colectivo guardada en la base local.
 */
@DatabaseTable(tableName = "Linea")
public class Linea {

	/**
	 * _codigo is the primary key and comes from the server; it is not generated.
	 */
	@DatabaseField(id = true)
	private int _codigo;
	@DatabaseField
	private String _descripcion;
	/**
	 * Lines loaded from the server are saved with an empty abreviatura.
	 */
	@DatabaseField
	private String _abreviatura;

	/* Requerido por ORMLite */
	public Linea() {
	}

	public Linea(int _codigo, String _descripcion, String _abreviatura) {
		this._codigo = _codigo;
		this._descripcion = _descripcion;
		this._abreviatura = _abreviatura;
	}

	public int get_codigo() {
		return _codigo;
	}

	public String get_descripcion() {
		return _descripcion;
	}

	/* El combo de RecorridoBandera muestra la descripcion */
	@Override
	public String toString() {
		return _descripcion;
	}
}
