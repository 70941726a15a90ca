package com.fenvetra.dial4242.owner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import ownerapi.OwnerApiServer;

/**
 * Starts the owner API stand-in once for the run, on the port of the owner.api.url setting, and
 * puts its seed data back before each test. The maps a test opened stop polling after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String DEMO_MOBILE = "9876543210";
    static final String DEMO_PASSWORD = "owner1234";
    protected static OwnerApiServer server;
    private final List<MainMapActivity> maps = new ArrayList<>();
    private final Map<Field, Object> unreachable = new HashMap<>();

    @Before
    public void startServer() {
        if (server == null) {
            server = OwnerApiServer.start(URI_PORT());
        }
        server.reset();
        Constants.CurrentFragment = "";
        app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {
                if (a instanceof MainMapActivity) maps.add((MainMapActivity) a);
            }
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
    }

    @After
    public void stopPolling() throws Exception {
        for (MainMapActivity map : maps) if (map.timer != null) map.timer.cancel();
        for (Map.Entry<Field, Object> e : unreachable.entrySet()) e.getKey().set(null, e.getValue());
    }

    /** Points an address of Constants (e.g. "API_LOGIN") at a closed port until the test ends, so its requests fail to connect. */
    protected void unreachable(String constantsField) throws Exception {
        Field f = Constants.class.getField(constantsField);
        unreachable.putIfAbsent(f, f.get(null));
        f.set(null, "http://127.0.0.1:1/ambulance/api/unreachable");
    }

    private static int URI_PORT() {
        return java.net.URI.create(Constants.BASE_URL).getPort();
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected void grantAll() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The call button asks for the call permission and dials nothing; granted, it dials the number. */
    protected void assertCallAsksThenDials(Activity activity, int button, String number) {
        activity.findViewById(button).performClick();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
            assertNotEquals(Intent.ACTION_CALL, i.getAction());

        grantAll();
        activity.findViewById(button).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** How many calls of the path (its end, e.g. "owner/login") the server has received. */
    protected static long calls(String path) {
        return server.requests().stream().filter(p -> p.endsWith(path)).count();
    }

    /** Runs the main looper until the server has received that many calls of the path. */
    protected static void idleUntilCalls(String path, int count) {
        idleUntil(() -> calls(path) >= count);
        // let the reply land on the main looper
        idleFor(300);
    }

    protected static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs the demo owner in at the server and stores the session as LoginActivity does. */
    protected void logInDemoOwner() throws Exception {
        logIn(DEMO_MOBILE, DEMO_PASSWORD);
    }

    protected void logIn(String mobile, String password) throws Exception {
        JSONObject reply = new JSONObject(post("owner/login", "mobile_no=" + mobile + "&password=" + password));
        JSONObject data = reply.getJSONObject("data");
        SharedPref.putData("owner", "loggedIn", "loggedIn", app());
        SharedPref.putData("owner", Constants.AuthToken, data.getString("authtoken"), app());
        SharedPref.putData("owner", Constants.AuthTokenID, data.getString("id"), app());
        SharedPref.putData("owner", Constants.Mb_No, mobile, app());
    }

    /** Sets the device's last GPS fix, with GPS on. */
    protected void setFix(double lat, double lng) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    protected static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.BASE_URL + path).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
