package com.fenvetra.dial4242.owner;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;

import com.google.android.gms.maps.GoogleMap;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Opens the main map as a logged-in owner with a location fix; stops the maps' poll timers after each test. */
abstract class MainMapTestBase extends AppTestBase {
    static final double FIX_LAT = 18.52, FIX_LNG = 73.85;
    private final List<MainMapActivity> opened = new ArrayList<>();

    @After
    public void stopPolling() {
        for (MainMapActivity a : opened) if (a.timer != null) a.timer.cancel();
    }

    /** Logs the demo owner in and opens the map (see startMap). */
    MainMapActivity openMap() throws Exception {
        logInDemoOwner();
        return startMap();
    }

    /** Grants the permissions, sets a GPS fix and opens the map with the stored session until its first poll landed. */
    MainMapActivity startMap() {
        grantAll();
        setFix(FIX_LAT, FIX_LNG);
        MainMapActivity map = Robolectric.buildActivity(MainMapActivity.class).setup().get();
        opened.add(map);
        idleUntilCalls("owner/driverlist", 1);
        return map;
    }

    void setFix(double lat, double lng) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Stores the session of the owner who has no drivers, as LoginActivity would after their login. */
    void signInOwnerWithoutFleet() throws Exception {
        JSONObject data = new JSONObject(post("owner/login", "mobile_no=9000000002&password=owner5678")).getJSONObject("data");
        SharedPref.putData("owner", "loggedIn", "loggedIn", app());
        SharedPref.putData("owner", Constants.AuthToken, data.getString("authtoken"), app());
        SharedPref.putData("owner", Constants.AuthTokenID, data.getString("id"), app());
        SharedPref.putData("owner", Constants.Mb_No, "9000000002", app());
    }

    static GoogleMap googleMap(MainMapActivity map) {
        GoogleMap[] m = new GoogleMap[1];
        map.sMapFragment.getMapAsync(g -> m[0] = g);
        idleUntil(() -> m[0] != null);
        return m[0];
    }

    /** Clicks a view of the activity (a drawer entry) and lets the transaction run. */
    static void click(MainMapActivity map, int id) {
        map.findViewById(id).performClick();
        idleFor(100);
    }

    static Fragment shown(MainMapActivity map) {
        return map.getSupportFragmentManager().findFragmentById(R.id.mapFrameLayout);
    }
}
