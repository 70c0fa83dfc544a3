package lorverio.cuandollega2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Configuracion: desde aqui se vuelve a ver la presentacion, que al terminar regresa a esta pantalla.
 */
public class Configuracion extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configuracion);
		findViewById(R.id.btn_presentacion).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Configuracion.this, Presentacion.class);
				// "irA" tells Presentacion which screen to open when it ends.
				intent.putExtra("irA", "Configuracion");
				startActivity(intent);
				// Finishing keeps this screen off the back stack; Presentacion starts it again.
				finish();
			}
		});
	}
}
