package com.ralnoria.activities;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.ralnoria.AppTest;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.extras.RalnoRiaPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * MenuActivity sends the device's location to the backend when the user moved significantly,
 * and stores it once the backend has it; a failed update goes again with the next fix.
 */
public class MenuActivityLocationTest extends AppTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void onlySignificantMovesAreSentAndAFailedOneGoesWithTheNextFix() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final String token = TestBackend.newUser("Mover", "location-mover@example.com", "secret1");
        logIn(token);
        assertEquals("51.5", RalnoRiaPreferences.getLatitude(mApp));

        // Five metres from the stored position: not sent.
        move(51.50005);
        idle(1500);
        assertEquals("51.5", backendLatitude(token));

        move(51.52);
        waitUntil("the new location stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "51.52".equals(RalnoRiaPreferences.getLatitude(mApp));
            }
        });
        assertEquals("51.52", backendLatitude(token));

        // The backend is unreachable while the next move is sent: the update is not resent at once,
        // and goes again with the next fix once the backend is back.
        backend().stop();
        try {
            move(51.54);
            idle(1000);
        } finally {
            backend().start();
        }
        idle(1000);
        assertEquals("51.52", backendLatitude(token));
        move(51.56);
        waitUntil("the location stored with the next fix", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "51.56".equals(RalnoRiaPreferences.getLatitude(mApp));
            }
        });
        assertEquals("51.56", backendLatitude(token));
    }

    /** The device reports a fix at this latitude a minute after the last one. */
    private void move(double latitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(-0.12);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    private static String backendLatitude(String token) throws Exception {
        return TestBackend.query(token, "auth:session_start", (com.google.gson.JsonObject) null).getAsJsonObject("output")
                .getAsJsonObject("account").get("locationLatitude").getAsString();
    }
}
