package com.fenvetra.dial4242.owner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class MainMapActivityTest extends AppTestBase {

    private MainMapActivity startMap() {
        MainMapActivity map = Robolectric.buildActivity(MainMapActivity.class).setup().get();
        idleFor(0);
        return map;
    }

    private static long calls(String path) {
        return server.requests().stream().filter(p -> p.endsWith(path)).count();
    }

    private String pref(String key) {
        return SharedPref.getData("owner", key, app());
    }

    @Test
    public void tokenSentOnEachStartUntilServerSaidSuccess() throws Exception {
        grantAll();
        startMap(); // no session: the stand-in refuses, so nothing is marked
        idleUntilCalls("owner/savegcmid", 1);
        assertEquals("", pref("fcmregistered"));

        logInDemoOwner();
        startMap();
        idleUntil(() -> pref("fcmregistered").equals("1"));
        Map<String, String> sent = server.lastParams("owner/savegcmid");
        assertEquals("android", sent.get("platform"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), sent.get("gcm_id"));
        assertEquals("4.0.1", sent.get("app_version"));

        startMap();
        idleUntilCalls("owner/driverlist", 3);
        assertEquals(2, calls("owner/savegcmid"));
    }

    @Test
    public void toolbarCallDialsOrAsksForPermission() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainMapActivity map = startMap();
        map.findViewById(R.id.callButtonToolbar).performClick();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(map).getLastRequestedPermission().requestedPermissions);
        for (Intent i; (i = shadowOf(map).getNextStartedActivity()) != null; )
            assertNotEquals(Intent.ACTION_CALL, i.getAction());

        grantAll();
        map.findViewById(R.id.callButtonToolbar).performClick();
        Intent call = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100000", call.getDataString());
    }

    @Test
    public void logoutAsksThenNoStaysAndYesSignsOut() throws Exception {
        logInDemoOwner();
        grantAll();
        MainMapActivity map = startMap();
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
