/*
 * Tests the splash screen's start: after its delay it fetches the config from the server, keeps
 * the insurance companies, and opens login or, with a stored session, the map. A server app
 * version newer than the app blocks with an update dialog that links to the store; no network, an
 * HTML reply or an unreachable endpoint each close the screen with a toast. startSplash builds the
 * activity and advances the main looper past the delay so the config request can go out.
 */
package com.fenvetra.dial4242.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.fenvetra.dial4242.owner.common.GlobalVariables;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

public class SplashScreenActivityTest extends AppTestBase {

    private SplashScreenActivity startSplash() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Only the delay is advanced here; tests that need the reply wait for it separately.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        return splash;
    }

    @Test
    public void startOpensLoginAndKeepsInsuranceCompanies() {
        SplashScreenActivity splash = startSplash();
        idleUntil(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The config reply carries four insurance companies, kept in GlobalVariables.
        assertEquals(4, GlobalVariables.insuranceCompanyName.size());
    }

    @Test
    public void loggedInOwnerGoesToMap() throws Exception {
        logInDemoOwner();
        SplashScreenActivity splash = startSplash();
        idleUntil(splash::isFinishing);
        assertEquals(MainMapActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerServerVersionShowsBlockingUpdateDialog() {
        // A server version of 12 is taken as newer than the app, so the update dialog appears.
        server.setOwnerAppVersion(12);
        SplashScreenActivity splash = startSplash();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog can't be dismissed and the splash neither finishes nor starts anything, so
        // the store link is the only way on.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("A new version of the owner app is available. Please update the app to continue.",
                ((TextView) dialog.findViewById(R.id.messageDialog1)).getText().toString());
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        dialog.findViewById(R.id.ButtonDialog).performClick();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.fenvetra.dial4242.owner", store.getDataString());
    }

    @Test
    public void offlineOrUnreadableReplyCloses() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored for the second half.
        NetworkInfo active = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        SplashScreenActivity offline = startSplash();
        // Offline, the screen closes with the internet toast and sends no request.
        assertTrue(offline.isFinishing());
        assertEquals(app().getString(R.string.str_check_internet), lastToast());
        assertTrue(server.requests().isEmpty());

        shadowOf(cm).setActiveNetworkInfo(active);
        // A local server on a free port answers every path with status 200 and an HTML body, so
        // the config reply can't be parsed.
        HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        html.createContext("/", ex -> {
            byte[] body = "<html>Bad gateway</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        html.start();
        String config = Constants.API_GET_CONFIG;
        // API_GET_CONFIG is a static field, so it is pointed at the local server and restored in
        // finally; left changed, it would break later tests.
        Constants.API_GET_CONFIG = "http://127.0.0.1:" + html.getAddress().getPort() + "/config";
        try {
            SplashScreenActivity splash = startSplash();
            idleUntil(splash::isFinishing);
            assertEquals("Some error occured", lastToast());
            // An unreadable reply gives the generic error toast and opens nothing.
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            Constants.API_GET_CONFIG = config;
            html.stop(0);
        }
    }

    @Test
    public void failedConfigRequestSaysSoAndCloses() throws Exception {
        // With the config endpoint unreachable, the failure gives the same error toast and close
        // as an unreadable reply.
        unreachable("API_GET_CONFIG");
        SplashScreenActivity splash = startSplash();
        idleUntil(splash::isFinishing);
        assertEquals("Some error occured", lastToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void backDuringTheDelayStartsNothing() {
        ActivityController<SplashScreenActivity> c = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Back is pressed and the activity destroyed before the delay ends; once the delay has
        // passed, nothing may be requested or started.
        c.get().onBackPressed();
        c.pause().stop().destroy();
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        idleFor(500);
        assertTrue(server.requests().isEmpty());
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }
}
