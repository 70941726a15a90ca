/*
 * One Robolectric test adds a policy with a picked image and taps that image in the form to start
 * InsuranceImageActivity. It waits until the image fetched from the saved address replaces the
 * placeholder, and checks that the server received that path. Tapping session_expired_ll then
 * closes the viewer.
 */
package com.fenvetra.dial4242.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InsuranceImageActivityTest extends InsuranceTestBase {

    @Test
    public void showsThePolicyImageAndCloseTapCloses() throws Exception {
        openMap();
        tapRow(addPolicyWithImage("IMG-1"), 2);
        tap(R.id.policy_image_view);
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(InsuranceImageActivity.class.getName(), next.getComponent().getClassName());

        InsuranceImageActivity viewer = Robolectric.buildActivity(InsuranceImageActivity.class, next).setup().get();
        ImageView image = viewer.findViewById(R.id.imageview);
        // Picasso shows its placeholder first; the image decoded from the stand-in has no resource id
        idleClockUntil(() -> image.getDrawable() instanceof BitmapDrawable
                && shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId() == -1);
        // The saved address is cut down to its path from /ambulance/images/ onward so it can be
        // matched against the requests the server recorded.
        assertTrue(server.requests().contains(image().substring(image().indexOf("/ambulance/images/"))));

        viewer.findViewById(R.id.session_expired_ll).performClick();
        // The tap ends the viewer, which shows up as isFinishing.
        assertTrue(viewer.isFinishing());
    }
}
