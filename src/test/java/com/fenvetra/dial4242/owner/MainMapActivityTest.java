/*
 * Exercises the owner's main map screen: the fleet poll to owner/driverlist and the markers drawn
 * from it, the location-permission paths, the loading dialog, teardown of the poll timer and
 * location updates, session expiry, drawer navigation, back handling, device-token registration
 * and logout. Most tests start from openMap or startMap in the base class, which return once the
 * first poll has landed; polls() counts driverlist requests so a test can wait for the next one.
 * Fleet data is read back through GlobalVariables.driverList, which the activity fills from each
 * poll reply.
 */
package com.fenvetra.dial4242.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetra.dial4242.owner.Fragment.FragmentAddDriverDetails;
import com.fenvetra.dial4242.owner.Fragment.FragmentAddPolicy;
import com.fenvetra.dial4242.owner.Fragment.FragmentDriverList;
import com.fenvetra.dial4242.owner.Fragment.FragmentInsuranceDetailsList;
import com.fenvetra.dial4242.owner.common.GlobalVariables;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class MainMapActivityTest extends MainMapTestBase {

    /**
     * Fleet polls, counted as owner/driverlist requests the server has received.
     */
    private static long polls() {
        return calls("owner/driverlist");
    }

    /**
     * Reads the "owner" preferences; an unset key reads as the empty string.
     */
    private String pref(String key) {
        return SharedPref.getData("owner", key, app());
    }

    @Test
    public void fleetBecomesTypedMarkersMovedToTheirPositionsAndIsPolledAgainAfter30s() throws Exception {
        MainMapActivity map = openMap();
        GoogleMap g = googleMap(map);
        // The demo owner's fleet has six vehicles, so six markers means the first poll has been
        // drawn.
        idleUntil(() -> g.getMarkers().size() == 6);
        idleFor(500); // every poll of the start has landed
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS); // the 10 s marker animations end
        assertTrue(map.shownow); // the GPS check called back
        // The camera is centred on the GPS position set by startMap.
        assertEquals(new LatLng(FIX_LAT, FIX_LNG), g.getCameraPosition().target);
        assertEquals(6, GlobalVariables.driverList.size());
        assertEquals("Suresh Jadhav", GlobalVariables.driverList.get(0).getDriverName());
        // Expected icon per driverList position, following each vehicle's type, so one icon can
        // appear more than once.
        int[] icons = {R.mipmap.ic_marker_basic, R.mipmap.ic_marker_icu, R.mipmap.ic_marker_pediatric,
                R.mipmap.ic_marker_deadbody, R.mipmap.ic_marker_basic, R.mipmap.ic_marker_icu};
        List<Marker> markers = g.getMarkers();
        for (int i = 0; i < 6; i++) {
            NearestAmbulance a = GlobalVariables.driverList.get(i);
            Marker m = markers.get(i);
            assertEquals(icons[i], m.getIcon().getResourceId());
            assertEquals(new LatLng(a.getLatitude(), a.getLongitude()), m.getPosition());
            // it came from the previous position: it points along previous -> current
            double bearing = Math.toDegrees(Math.atan2((a.getLongitude() - a.getPrelongitude())
                    * Math.cos(Math.toRadians(a.getLatitude())), a.getLatitude() - a.getPrelatitude()));
            // Normalised to 0–360 like a marker's rotation, with one degree of tolerance for the
            // flat-earth approximation; for example, moving due east at the same latitude gives
            // atan2(positive, 0) = 90°.
            assertEquals((bearing + 360) % 360, m.getRotation(), 1.0);
        }

        // the timer polls again 30 s (wall clock, its own thread) after its first run
        long before = polls();
        // The timer runs on its own thread against the wall clock, so this loop waits up to 45 s
        // of real time, idling every 200 ms so replies get handled, and stops as soon as the count
        // grows.
        long end = System.currentTimeMillis() + 45000;
        while (polls() == before && System.currentTimeMillis() < end) idleFor(200);
        assertTrue("no poll after 30 s", polls() > before);
        idleFor(500);
        // The repeat poll redraws the same six vehicles instead of adding markers.
        assertEquals(6, g.getMarkers().size());
    }

    @Test
    public void noAmbulanceFoundClearsTheMarkersAndMyLocationRecentres() throws Exception {
        MainMapActivity map = openMap();
        GoogleMap g = googleMap(map);
        idleUntil(() -> g.getMarkers().size() == 6);

        // Moving the camera away first shows that the my-location button recentres on the new
        // position.
        setFix(18.60, 73.90);
        g.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(0, 0)));
        click(map, R.id.ic_mylocation);
        assertEquals(new LatLng(18.60, 73.90), g.getCameraPosition().target);

        // Switching the stored session to the owner without drivers makes the next poll return no
        // ambulances.
        signInOwnerWithoutFleet();
        click(map, R.id.id_home_nav_menu); // polls again after 500 ms
        // 600 ms of looper time passes the 500 ms delay before home's poll.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        idleUntil(() -> g.getMarkers().isEmpty());
        // The empty reply removes every marker and clears the shared list.
        assertTrue(GlobalVariables.driverList.isEmpty());
    }

    /** Opens the map as the demo owner with a fix but without the location permission yet. */
    private MainMapActivity openMapBeforeLocationGrant() throws Exception {
        logInDemoOwner();
        setFix(FIX_LAT, FIX_LNG);
        MainMapActivity map = Robolectric.buildActivity(MainMapActivity.class).setup().get();
        idleFor(300);
        // Without the location permission no poll is sent.
        assertEquals(0, polls());
        return map;
    }

    @Test
    public void locationGrantedAtThePromptStartsPollingAndClosesTheLoadingDialog() throws Exception {
        MainMapActivity map = openMapBeforeLocationGrant();
        // The loading dialog stays up while the permission is outstanding.
        assertTrue(CommonMethods.isDialogShowing());
        grantAll();
        // Delivering the grant through the prompt callback starts the poll, whose reply closes the
        // dialog.
        map.onRequestPermissionsResult(MainMapActivity.MY_PERMISSIONS_REQUEST_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        idleUntilCalls("owner/driverlist", 1);
        assertFalse(CommonMethods.isDialogShowing());
    }

    @Test
    public void myLocationAfterALateGrantWaitsForTheMapWhichHomeTakesUp() throws Exception {
        MainMapActivity map = openMapBeforeLocationGrant();
        grantAll(); // in Settings: no prompt result
        // My-location is pressed before any map is ready; the camera ending on the GPS position
        // after home shows the request waited for that map.
        click(map, R.id.ic_mylocation);
        click(map, R.id.id_home_nav_menu);
        idleUntilCalls("owner/driverlist", 1);
        assertEquals(new LatLng(FIX_LAT, FIX_LNG), googleMap(map).getCameraPosition().target);
    }

    @Test
    public void failedPollClosesTheLoadingDialogAndSaysSo() throws Exception {
        logInDemoOwner();
        // With the driverlist endpoint unreachable the poll fails, yet the loading dialog must
        // close and a timeout toast appear.
        unreachable("API_NEARBY_AMBULANCES");
        grantAll();
        setFix(FIX_LAT, FIX_LNG);
        Robolectric.buildActivity(MainMapActivity.class).setup();
        idleUntil(() -> !CommonMethods.isDialogShowing());
        assertEquals("Connection time out...", lastToast());
    }

    @Test
    public void destroyedMapStopsItsPollTimerAndLocationUpdates() throws Exception {
        logInDemoOwner();
        grantAll();
        setFix(FIX_LAT, FIX_LNG);
        ActivityController<MainMapActivity> c = Robolectric.buildActivity(MainMapActivity.class).setup();
        idleUntilCalls("owner/driverlist", 1);
        // Taking the activity through destroy must cancel its poll timer and remove every location
        // listener; Timer.schedule throws IllegalStateException on a cancelled timer, which proves
        // it without waiting.
        c.pause().stop().destroy();
        assertThrows(IllegalStateException.class, () -> c.get().timer.schedule(new TimerTask() {
            public void run() {}
        }, 60000)); // a cancelled timer takes no task
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void authorizationFailedOpensTheSessionDialogWhoseOkOpensLogin() throws Exception {
        logInDemoOwner();
        // With an expired token the server refuses the first poll, which opens the session dialog.
        SharedPref.putData("owner", Constants.AuthToken, "expired", app());
        MainMapActivity map = startMap();
        // Waits for a dialog that has the alert text, since the loading dialog can be the latest
        // one before that.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.textalert) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.str_session), ((TextView) d.findViewById(R.id.textalert)).getText().toString());
        // The session dialog offers no way out but OK: its no button is hidden.
        assertEquals(View.GONE, d.findViewById(R.id.noButton).getVisibility());
        d.findViewById(R.id.yesButton).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        // OK clears the stored session, starts login and finishes the map.
        assertEquals("", SharedPref.getData("owner", "loggedIn", app()));
        assertTrue(map.isFinishing());
    }

    @Test
    public void drawerOpensEachScreenInTheMapFrame() throws Exception {
        MainMapActivity map = openMap();
        // Each drawer entry replaces the fragment in the map frame, and home brings the map
        // fragment back.
        click(map, R.id.id_my_vehicles_nav_menu);
        assertTrue(shown(map) instanceof FragmentVehiclesList);
        click(map, R.id.id_my_vehicles_insurance);
        assertTrue(shown(map) instanceof FragmentInsuranceDetailsList);
        click(map, R.id.id_trip_nav_menu);
        assertTrue(shown(map) instanceof TripHistoryFragment);
        click(map, R.id.id_reg_driver);
        assertTrue(shown(map) instanceof FragmentDriverList);
        click(map, R.id.id_home_nav_menu);
        assertTrue(shown(map) instanceof SupportMapFragment);
        // Logout asks for confirmation first instead of leaving.
        click(map, R.id.id_logout_nav_menu);
        assertEquals(app().getString(R.string.str_signout),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textalert)).getText().toString());

        // With no active network, the insurance entry opens add policy instead of the list and
        // warns about the connection.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(map, R.id.id_my_vehicles_insurance);
        assertTrue(shown(map) instanceof FragmentAddPolicy);
        assertEquals(app().getString(R.string.str_check_internet), lastToast());
    }

    @Test
    public void backFollowsTheScreenAndTwoPressesWithin2sLeave() throws Exception {
        MainMapActivity map = openMap();
        click(map, R.id.id_reg_driver);
        // The add button is pressed only after the driver list has its adapter, that is, once its
        // data has loaded.
        idleUntil(() -> ((ListView) shown(map).getView().findViewById(R.id.list_view)).getAdapter() != null);
        shown(map).getView().findViewById(R.id.id_add_driver).performClick();
        idleFor(100);
        assertTrue(shown(map) instanceof FragmentAddDriverDetails);
        // Back steps from add-driver to the driver list, then from the list to the map.
        map.onBackPressed();
        idleFor(100);
        assertTrue(shown(map) instanceof FragmentDriverList);
        map.onBackPressed();
        idleFor(100);
        assertTrue(shown(map) instanceof SupportMapFragment);

        // On the map a first back press only warns; a second one within 2 s finishes the activity.
        map.onBackPressed();
        assertEquals("Please click back again to exit", lastToast());
        ShadowLooper.idleMainLooper(2001, TimeUnit.MILLISECONDS);
        map.onBackPressed(); // after 2 s this is a first press again
        assertFalse(map.isFinishing());
        map.onBackPressed();
        assertTrue(map.isFinishing());
    }

    @Test
    public void backOnTheMapAfterHomeOnANewMapAndFromAddPolicyIsTheMapsBack() throws Exception {
        MainMapActivity map = openMap();
        click(map, R.id.id_reg_driver);
        shown(map).getView().findViewById(R.id.id_add_driver).performClick(); // step 1
        idleFor(100);
        // Home is pressed while the add-driver step shows; back on the map must then stay on the
        // map rather than return to that step.
        click(map, R.id.id_home_nav_menu);
        map.onBackPressed();
        idleFor(100);
        assertTrue(shown(map) instanceof SupportMapFragment);

        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Offline, insurance opens add policy, and back from there returns to the map.
        click(map, R.id.id_my_vehicles_insurance);
        map.onBackPressed();
        idleFor(100);
        assertTrue(shown(map) instanceof SupportMapFragment);

        click(map, R.id.id_my_vehicles_insurance);
        // On a newly started map, two back presses leave, as on any map screen.
        MainMapActivity next = startMap(); // as after a new login
        next.onBackPressed();
        next.onBackPressed();
        assertTrue(next.isFinishing());
    }

    @Test
    public void tokenSentOnEachStartUntilServerSaidSuccess() throws Exception {
        startMap(); // no session: the stand-in refuses, so nothing is marked
        idleUntilCalls("owner/savegcmid", 1);
        // The token is not marked as registered while the server refuses it.
        assertEquals("", pref("fcmregistered"));

        logInDemoOwner();
        startMap();
        // Once the server accepts the token under a session, the activity marks it with "1".
        idleUntil(() -> pref("fcmregistered").equals("1"));
        Map<String, String> sent = server.lastParams("owner/savegcmid");
        assertEquals("android", sent.get("platform"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), sent.get("gcm_id"));
        assertEquals("4.0.1", sent.get("app_version"));

        // After the mark a third start polls again but sends no token, so the count stays at the
        // two earlier sends.
        int polls = (int) polls();
        startMap();
        idleUntilCalls("owner/driverlist", polls + 1);
        assertEquals(2, calls("owner/savegcmid"));
    }

    @Test
    public void toolbarCallDialsOrAsksForPermission() throws Exception {
        MainMapActivity map = startMap();
        // startMap granted everything, so the phone permission is denied afterwards to make the
        // toolbar button ask first.
        shadowOf(app()).denyPermissions(Manifest.permission.CALL_PHONE);
        assertCallAsksThenDials(map, R.id.callButtonToolbar, "5550100000");
    }

    @Test
    public void logoutAsksThenNoStaysAndYesSignsOut() throws Exception {
        MainMapActivity map = openMap();
        // No keeps the session and the screen; yes clears loggedIn, finishes the map and opens
        // login.
        map.findViewById(R.id.id_logout_nav_menu).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(map.getString(R.string.str_signout), ((TextView) dialog.findViewById(R.id.textalert)).getText().toString());
        dialog.findViewById(R.id.noButton).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(map.isFinishing());
        assertEquals("loggedIn", pref("loggedIn"));

        map.findViewById(R.id.id_logout_nav_menu).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.yesButton).performClick();
        assertEquals("", pref("loggedIn"));
        assertTrue(map.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }
}
