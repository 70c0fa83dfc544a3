package lorverio.cuandollega2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import lorverio.clases.Util;
import lorverio.servicios.EstadoTelefono;
import lorverio.servicios.GeoLoc;

public class ServiciosTest extends PruebaApp {

	private ConnectivityManager conectividad() {
		return app.getSystemService(ConnectivityManager.class);
	}

	/**
	 * Sets Wi-Fi both by type and as the active network.
	 */
	private void conectarWifi() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
				0, true, NetworkInfo.State.CONNECTED);
		shadowOf(conectividad()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(conectividad()).setActiveNetworkInfo(wifi);
	}

	private Notification notificacion() {
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(GeoLoc.NOTIFICATION);
	}

	@Test
	public void estadoTelefonoSigueLaConexionYLaSenal() {
		// Un telefono CDMA no tiene celda GSM
		shadowOf(app.getSystemService(TelephonyManager.class)).setCellLocation(new CdmaCellLocation());
		EstadoTelefono servicio = Robolectric.buildService(EstadoTelefono.class).create().get();
		PhoneStateListener escucha = shadowOf(app.getSystemService(TelephonyManager.class)).getListener();
		// Creating the service registers its own listener with the TelephonyManager.
		assertSame(servicio.phoneStateListener, escucha);

		escucha.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED);
		assertTrue(EstadoTelefono.var_conexion3g);
		escucha.onDataConnectionStateChanged(TelephonyManager.DATA_SUSPENDED);
		assertFalse(EstadoTelefono.var_conexion3g);
		// A strength of 9 counts as no signal and 12 as signal; the level keeps the raw number.
		escucha.onSignalStrengthChanged(9);
		assertFalse(EstadoTelefono.var_signal);
		escucha.onSignalStrengthChanged(12);
		assertTrue(EstadoTelefono.var_signal);
		assertEquals(12, EstadoTelefono.var_intSignalLevel);

		// Robolectric's default active network is a connected mobile one: online but not Wi-Fi.
		assertTrue(EstadoTelefono.checkInternetConnection(app));
		assertFalse(EstadoTelefono.isConectedWifi(app));
		conectarWifi();
		assertTrue(EstadoTelefono.isConectedWifi(app));
		// Wi-Fi stays registered by type, but with no active network there is no connection.
		shadowOf(conectividad()).setActiveNetworkInfo(null);
		assertFalse(EstadoTelefono.checkInternetConnection(app));
	}

	@Test
	public void geoLocNotificaMientrasMainCorreYSeCierraConMain() {
		// Saved before Main is built, so Main reads it when it starts.
		Util.SavePreferences("PRESENTACION", "false", app);
		ActivityController<Main> main = Robolectric.buildActivity(Main.class, new Intent(app, Main.class)).setup();
		ServiceController<GeoLoc> geoLoc = Robolectric.buildService(GeoLoc.class).create();
		AlarmManager alarmas = app.getSystemService(AlarmManager.class);
		ShadowAlarmManager.ScheduledAlarm alarma = shadowOf(alarmas).peekNextScheduledAlarm();
		// The alarm repeats every 15000 ms, that is 15 s.
		assertEquals(15000, alarma.getIntervalMs());

		shadowOf(alarmas).fireAlarm(alarma);
		// Idling 1 s lets work posted by the fired alarm run before the notification is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		Notification aviso = notificacion();
		assertEquals(Main.Titulo, shadowOf(aviso).getContentTitle());
		assertEquals(Main.Descripcion, shadowOf(aviso).getContentText());
		assertTrue((aviso.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		GeoLoc.getCadena("prueba");
		// No location was set, so the frame begins with zeros and false.
		assertTrue(GeoLoc.ultimaTramaGPS.startsWith("0;false;0.0;0.0;"));

		main.pause().stop().destroy();
		// Destroying Main removes the notification.
		assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());

		// Al destruirse suelta el receptor de la alarma: uno nuevo no se suma al anterior
		geoLoc.destroy();
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(GeoLoc.ACTION_NAME)));
	}

	@Test
	public void iconoSegunLaConexion() {
		Util.SavePreferences("PRESENTACION", "false", app);
		iniciarMain();
		Robolectric.buildService(GeoLoc.class).create();

		EstadoTelefono.var_conexion3g = true;
		GeoLoc.Enviar();
		assertEquals(R.drawable.icongprs, notificacion().icon);

		// 3G is cleared first so the Wi-Fi icon is checked on its own.
		EstadoTelefono.var_conexion3g = false;
		conectarWifi();
		GeoLoc.Enviar();
		assertEquals(R.drawable.iconwifi, notificacion().icon);

		shadowOf(conectividad()).setActiveNetworkInfo(null);
		GeoLoc.Enviar();
		assertEquals(R.drawable.iconoff, notificacion().icon);
	}
}
