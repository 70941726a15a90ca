/*
 * Robolectric tests of the my-vehicles list opened from the map drawer. They check each row's
 * driver, phone, type, model, number and device, and its online or offline icon. They also check
 * the error toast on a failed load, and the no-record and authorization-failed toasts for an owner
 * without a fleet.
 */
package com.fenvetra.dial4242.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class FragmentVehiclesListTest extends MainMapTestBase {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // Robolectric's shadow records which drawable resource the image was made from, and that
        // tells the online icon from the offline one.
        return shadowOf(((ImageView) row.findViewById(R.id.online_status)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void myVehiclesListsEveryVehicleWithItsDetailsAndOnlineState() throws Exception {
        MainMapActivity map = openMap();
        click(map, R.id.id_my_vehicles_nav_menu);
        ListView list = shown(map).getView().findViewById(R.id.list_view);
        idleUntil(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        // Six rows, one for each vehicle in the demo owner's fleet.
        assertEquals(6, adapter.getCount());
        View row = adapter.getView(0, null, list);
        assertEquals("Suresh Jadhav", text(row, R.id.name));
        assertEquals("9822000101", text(row, R.id.mobile_no));
        assertEquals("BASIC", text(row, R.id.ambulace_type));
        assertEquals("Maruti Suzuki Eeco", text(row, R.id.ambulance_model));
        assertEquals("MH12AB1011", text(row, R.id.ambulance_number));
        assertEquals("android", text(row, R.id.device_type));
        assertEquals(R.drawable.online, icon(row));
        row = adapter.getView(2, null, list); // Vikas Shinde is offline
        assertEquals("Vikas Shinde", text(row, R.id.name));
        assertEquals(R.drawable.offline, icon(row));
    }

    @Test
    public void failedLoadClosesTheDialogAndSaysSo() throws Exception {
        MainMapActivity map = openMap();
        // Cancelling the timer stops the map's periodic work, so the request that meets the
        // unreachable address is the list's.
        map.timer.cancel();
        unreachable("API_NEARBY_AMBULANCES");
        click(map, R.id.id_my_vehicles_nav_menu);
        idleUntil(() -> "Some error occured".equals(lastToast()));
        assertFalse(CommonMethods.isDialogShowing());
    }

    @Test
    public void noVehiclesAndAuthorizationFailedToast() throws Exception {
        signInOwnerWithoutFleet();
        MainMapActivity map = startMap();
        click(map, R.id.id_my_vehicles_nav_menu);
        // With no fleet the reply has no rows, and the screen shows No Record Found.
        idleUntil(() -> "No Record Found".equals(lastToast()));

        // The same owner with a replaced token gets the authorization toast the next time the list
        // opens.
        SharedPref.putData("owner", Constants.AuthToken, "expired", app());
        click(map, R.id.id_my_vehicles_nav_menu);
        idleUntil(() -> "Authorization failed".equals(lastToast()));
    }
}
