package lorverio.clases;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import lorverio.cuandollega2.R;

/**
 * Paginas de la presentacion: cada una muestra una imagen.
 */
public class TestFragmentAdapter extends FragmentPagerAdapter {

	/**
	 * Page count and order follow this array; adding an image here adds a page.
	 */
	private static final int[] DIAPOSITIVAS = { R.drawable.presentacion_1, R.drawable.presentacion_2,
			R.drawable.presentacion_3 };

	public TestFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Bundle b = new Bundle();
		// The image travels in the arguments, which survive when the system recreates the
		// fragment. The key must match the one Diapositiva reads.
		b.putInt("imagen", DIAPOSITIVAS[position]);
		Diapositiva diapositiva = new Diapositiva();
		diapositiva.setArguments(b);
		return diapositiva;
	}

	@Override
	public int getCount() {
		return DIAPOSITIVAS.length;
	}

	/* Pagina con la imagen que recibe en sus argumentos */
	public static class Diapositiva extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ImageView imagen = new ImageView(getActivity());
			imagen.setImageResource(getArguments().getInt("imagen"));
			return imagen;
		}
	}
}
