/*
 * Calls onTokenRefresh on a created service while the demo owner is logged in and checks that the
 * token reached owner/savegcmid under that session, with the expected fields.
 */
package com.fenvetra.dial4242.owner;

import static org.junit.Assert.assertEquals;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

public class MyFirebaseInstanceIDServiceTest extends AppTestBase {

    @Test
    public void tokenRefreshRegistersTokenForTheSession() throws Exception {
        logInDemoOwner();
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // "Device registered" only comes back when the auth header names the stored session
        idleUntil(() -> ShadowLog.getLogsForTag("*** SAVE FCM API ***").stream().anyMatch(l -> l.msg.contains("Device registered")));
        // Platform, current token and app version must all be among the sent fields.
        Map<String, String> sent = server.lastParams("owner/savegcmid");
        assertEquals("android", sent.get("platform"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), sent.get("gcm_id"));
        assertEquals("4.0.1", sent.get("app_version"));
    }
}
