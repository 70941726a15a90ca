/*
 * Drives the login screen under Robolectric against the app's HTTP test server. open builds and
 * sets up the activity, submit fills the mobile and password fields, clicks submit and returns the
 * last toast, and pref reads the "owner" preferences where a login stores its session. The tests
 * cover the successful path (session stored, map opened, device token posted to owner/savegcmid),
 * the permission request that holds back any request, the order of the local checks and the
 * connectivity check, server refusals, a failed request and the call button.
 */
package com.fenvetra.dial4242.owner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Map;

public class LoginActivityTest extends AppTestBase {

    /**
     * Set by open; submit and the assertions work on this same instance, so open must run first in
     * every test.
     */
    private LoginActivity login;

    private LoginActivity open() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return login;
    }

    /**
     * The returned toast is the message the click raised, so callers can compare validation and
     * server messages directly.
     */
    private String submit(String mobile, String password) {
        ((EditText) login.findViewById(R.id.mbNoInLogin)).setText(mobile);
        ((EditText) login.findViewById(R.id.passwordInLogin)).setText(password);
        login.findViewById(R.id.submitBtnLogin).performClick();
        // Lets the click's queued main-looper work run before the toast is read.
        idleFor(0);
        return lastToast();
    }

    /**
     * Reads the same "owner" store the login writes; a key that was never written reads as the
     * empty string, which the refusal test relies on.
     */
    private String pref(String key) {
        return SharedPref.getData("owner", key, app());
    }

    @Test
    public void loginStoresSessionOpensMapAndRegistersToken() throws Exception {
        grantAll();
        open();
        submit(DEMO_MOBILE, DEMO_PASSWORD);
        // The activity finishes after it has handled the successful reply, so waiting on
        // isFinishing makes the preference checks below see the stored session.
        idleUntil(login::isFinishing);
        assertEquals(MainMapActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("loggedIn", pref("loggedIn"));
        assertEquals(DEMO_MOBILE, pref(Constants.Mb_No));
        assertEquals("1", pref(Constants.AuthTokenID));
        assertFalse(pref(Constants.AuthToken).isEmpty());

        // the token reached the stand-in with the session's auth header (else "Authorization failed")
        idleUntil(() -> ShadowLog.getLogsForTag("*** SAVE FCM API ***").stream().anyMatch(l -> l.msg.contains("Device registered")));
        // The form fields of the latest owner/savegcmid request the server received: platform,
        // current Firebase token and app version must all arrive.
        Map<String, String> sent = server.lastParams("owner/savegcmid");
        assertEquals("android", sent.get("platform"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), sent.get("gcm_id"));
        assertEquals("4.0.1", sent.get("app_version"));
    }

    @Test
    public void withoutPermissionsAsksForThemAndSendsNothing() {
        open();
        submit(DEMO_MOBILE, DEMO_PASSWORD);
        // With nothing granted, the click asks for location, phone and storage together, in this
        // order.
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // 300 ms gives any stray request time to land, so a zero count means none was sent.
        idleFor(300);
        assertEquals(0, calls("owner/login"));
    }

    @Test
    public void validationInOrderThenOffline() {
        grantAll();
        open();
        // The screen already shows the empty-mobile toast on opening, before any click.
        assertEquals("Please enter mobile number", lastToast());
        assertEquals("Please enter mobile number", submit("", DEMO_PASSWORD));
        assertEquals("Please enter Password", submit("123", ""));
        // The checks run in order: mobile present, password present, mobile valid (nine digits
        // fail), then the credentials; none of these reaches the server, as the zero count at the
        // end shows.
        assertEquals(login.getString(R.string.plz_enter_valid_number), submit("987654321", "1234"));
        assertEquals(login.getString(R.string.invalid_details), submit(DEMO_MOBILE, "owner12"));

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network as the active one fails the connectivity check, so valid
        // credentials get the internet toast instead of a request.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals("Please check your Internet Connection", submit(DEMO_MOBILE, DEMO_PASSWORD));
        idleFor(300);
        assertEquals(0, calls("owner/login"));
    }

    @Test
    public void serverRefusalsShowItsMessage() {
        grantAll();
        open();
        submit(DEMO_MOBILE, "wrongpass1");
        // A wrong password passes the local checks, and the server's refusal text is shown as the
        // toast.
        idleUntil(() -> "Invalid mobile number or password".equals(lastToast()));
        // 10 characters pass the screen's check; the server wants 10 digits and says so per field
        submit("98765abcde", DEMO_PASSWORD);
        idleUntil(() -> "Mobile number must be 10 digits".equals(lastToast()));
        assertFalse(login.isFinishing());
        // A refusal leaves no session stored.
        assertEquals("", pref("loggedIn"));
    }

    @Test
    public void failedLoginHidesTheProgressAndSaysSo() throws Exception {
        grantAll();
        // With the login endpoint unreachable the request fails; the toast reports a timeout and
        // the progress bar must still end up hidden.
        unreachable("API_LOGIN");
        open();
        submit(DEMO_MOBILE, DEMO_PASSWORD);
        idleUntil(() -> "Connection time out...".equals(lastToast()));
        assertEquals(View.GONE, login.findViewById(R.id.progressBarInLogin).getVisibility());
        assertFalse(login.isFinishing());
    }

    @Test
    public void callButtonDialsOrAsksForPermission() {
        open();
        assertCallAsksThenDials(login, R.id.callButton, "18601204242");
    }
}
