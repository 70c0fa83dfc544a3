package lorverio.clases;

/**
 * Bandera (ramal) de una linea; checked marca la elegida en RecorridoBandera.
 */
public class Bandera {

	private int _codigo;
	private String _descripcion;
	/**
	 * Starts unchecked; CustomAdapter_Bandera leaves at most one bandera of its list checked.
	 */
	private boolean checked = false;

	public Bandera(int _codigo, String _descripcion) {
		this._codigo = _codigo;
		this._descripcion = _descripcion;
	}

	public int get_codigo() {
		return _codigo;
	}

	public String get_descripcion() {
		return _descripcion;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
