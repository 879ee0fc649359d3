package com.brameria.cusoringo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MiPosicionTest {

    @Test
    public void deliversLastFixAndUpdatesUntilDisconnected() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(LocationManager.class));
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location last = fix(40.4168, -3.7038);
        lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, last);
        final List<Location> got = new ArrayList<Location>();
        MiPosicion posicion = new MiPosicion(app, got::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertEquals(last.getLatitude(), got.get(0).getLatitude(), 0);

        lm.simulateLocation(fix(40.42, -3.70));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, got.size());
        assertSame(got.get(1), posicion.getLocation());

        posicion.desconectar();
        lm.simulateLocation(fix(40.43, -3.71));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, got.size());
    }

    private static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        return l;
    }
}
