package lorverio.clases;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Ordena las listas de lineas por su descripcion.
 */
public class Ordenar {

	/**
	 * Sorts in place and returns the same list. The comparison is case-sensitive, so "Z" sorts
	 * before "a", and a null description throws.
	 */
	public static ArrayList<Linea> ordenarLineas(ArrayList<Linea> lineas) {
		Collections.sort(lineas, new Comparator<Linea>() {
			@Override
			public int compare(Linea l1, Linea l2) {
				return l1.get_descripcion().compareTo(l2.get_descripcion());
			}
		});
		return lineas;
	}

	/* Las lineas del combo siguen el mismo orden que la lista */
	public static ArrayList<Linea> ordenarLineasCombo(ArrayList<Linea> lineas) {
		return ordenarLineas(lineas);
	}
}
