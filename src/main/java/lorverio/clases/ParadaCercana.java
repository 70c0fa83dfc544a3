package lorverio.clases;

/**
 * Parada cercana a la ubicacion del usuario, con las lineas que pasan por ella separadas por "-".
 */
public class ParadaCercana {

	private String idParada;
	private String descripcion;
	private String calleInterseccion;
	private String lineas;

	public ParadaCercana(String idParada, String descripcion, String calleInterseccion, String lineas) {
		this.idParada = idParada;
		this.descripcion = descripcion;
		this.calleInterseccion = calleInterseccion;
		// Empty when the server row has no fourth field. All values are kept as the server's text.
		this.lineas = lineas;
	}

	public String getIdParada() {
		return idParada;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public String getCalleInterseccion() {
		return calleInterseccion;
	}

	public String getLineas() {
		return lineas;
	}
}
