package lorverio.clases;

/**
 * Fila de una lista de paradas: un titulo y una descripcion.
 */
public class LocalFavoritos {

	/**
	 * Both fields are null until their setters run; no constructor takes them.
	 */
	private String LocalLinea;
	private String LocalDescripcion;

	public String getLocalLinea() {
		return LocalLinea;
	}

	public void setLocalLinea(String localLinea) {
		LocalLinea = localLinea;
	}

	public String getLocalDescripcion() {
		return LocalDescripcion;
	}

	public void setLocalDescripcion(String localDescripcion) {
		LocalDescripcion = localDescripcion;
	}
}
