package lorverio.clases;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

/**
 * Lista de banderas de seleccion unica: tocar una fila marca esa bandera y desmarca las demas.
 */
public class CustomAdapter_Bandera extends ArrayAdapter<Bandera> {

	private int layout;
	private ArrayList<Bandera> banderas;

	public CustomAdapter_Bandera(Context context, int layout, ArrayList<Bandera> banderas) {
		super(context, layout, banderas);
		this.layout = layout;
		this.banderas = banderas;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Rows are recycled, so text, check state and listener are set again on every call.
		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		}
		CheckedTextView fila = (CheckedTextView) v.findViewById(android.R.id.text1);
		fila.setText(banderas.get(position).get_descripcion());
		fila.setChecked(banderas.get(position).isChecked());
		// position is captured per call, so a recycled row gets a listener for its new position.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks the touched row and clears all others, leaving exactly one checked.
				for (int i = 0; i < banderas.size(); i++) {
					banderas.get(i).setChecked(i == position);
				}
				notifyDataSetChanged();
			}
		});
		return v;
	}
}
