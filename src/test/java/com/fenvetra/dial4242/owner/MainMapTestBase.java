package com.fenvetra.dial4242.owner;

import android.support.v4.app.Fragment;

import com.google.android.gms.maps.GoogleMap;

import org.robolectric.Robolectric;

/** Opens the main map as a logged-in owner with a location fix. */
abstract class MainMapTestBase extends AppTestBase {
    static final double FIX_LAT = 18.52, FIX_LNG = 73.85;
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
        idleUntilCalls("owner/driverlist", 1);
        return map;
    }

    /** Stores the session of the owner who has no drivers, as LoginActivity would after their login. */
    void signInOwnerWithoutFleet() throws Exception {
        logIn("9000000002", "owner5678");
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
