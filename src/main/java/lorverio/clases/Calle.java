package lorverio.clases;

/**
 * Calle de un recorrido; tambien representa la interseccion de una esquina.
 */
public class Calle {

	/**
	 * When the object stands for an intersection, this holds the intersection code, and abrevCalle
	 * and fechaUltimaModificacion are empty.
	 */
	private int codigoCalle;
	private String nombreCalle;
	private String abrevCalle;
	private String fechaUltimaModificacion;

	public Calle(int codigoCalle, String nombreCalle, String abrevCalle, String fechaUltimaModificacion) {
		this.codigoCalle = codigoCalle;
		this.nombreCalle = nombreCalle;
		this.abrevCalle = abrevCalle;
		this.fechaUltimaModificacion = fechaUltimaModificacion;
	}

	public int getCodigoCalle() {
		return codigoCalle;
	}

	public String getNombreCalle() {
		return nombreCalle;
	}

	public String getAbrevCalle() {
		return abrevCalle;
	}

	public String getFechaUltimaModificacion() {
		return fechaUltimaModificacion;
	}
}
