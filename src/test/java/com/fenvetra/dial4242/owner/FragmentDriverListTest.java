/*
 * Robolectric tests of the driver list opened from the map drawer. They check that rows show name
 * and vehicle, that edit opens registration step one for that driver, and that add opens it with
 * no driver selected. They also cover a failed load, which shows an error toast and closes the
 * dialog, and an owner without a fleet, who sees the no-data text.
 */
package com.fenvetra.dial4242.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetra.dial4242.owner.Fragment.FragmentAddDriverDetails;
import com.fenvetra.dial4242.owner.Fragment.FragmentDriverList;
import com.fenvetra.dial4242.owner.adapter.DriverListAdapter;
import com.fenvetra.dial4242.owner.common.GlobalVariables;

import org.junit.Test;

import java.util.ArrayList;

public class FragmentDriverListTest extends MainMapTestBase {

    /**
     * Waits until an adapter is set, because the list is filled only after the screen has been
     * shown.
     */
    private static ListView openDrivers(MainMapActivity map) {
        click(map, R.id.id_reg_driver);
        ListView list = shown(map).getView().findViewById(R.id.list_view);
        idleUntil(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void driversRowsEditOpensStep1ForThatDriverAndAddAnEmptyOne() throws Exception {
        MainMapActivity map = openMap();
        ListView list = openDrivers(map);
        assertEquals(6, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Anil Pawar", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("MH12CD2022 (ICU)", ((TextView) row.findViewById(R.id.vehicle_name)).getText().toString());

        row.findViewById(R.id.id_edit).performClick();
        // Edit fetches step one's data, so one call on the step-one path means the driver id has
        // been sent.
        idleUntilCalls("owner/driverregistration_screenone", 1);
        assertTrue(shown(map) instanceof FragmentAddDriverDetails);
        // The driver in row 1 has id 102, which is both kept in GlobalVariables and sent as the
        // driver_id parameter.
        assertEquals("102", GlobalVariables.selectedDriverID);
        assertEquals("102", server.lastParams("owner/driverregistration_screenone").get("driver_id"));

        map.onBackPressed(); // step 1 goes back to the list
        idleFor(100);
        assertTrue(shown(map) instanceof FragmentDriverList);
        shown(map).getView().findViewById(R.id.id_add_driver).performClick();
        idleFor(100);
        assertTrue(shown(map) instanceof FragmentAddDriverDetails);
        // Add resets the global driver id to an empty string, so step one opens with no driver
        // chosen.
        assertEquals("", GlobalVariables.selectedDriverID);
    }

    @Test
    public void failedLoadClosesTheDialogAndSaysSo() throws Exception {
        MainMapActivity map = openMap();
        // Cancelling the map's timer stops its periodic work, so the request that meets the
        // unreachable address is the driver list's.
        map.timer.cancel();
        unreachable("API_NEARBY_AMBULANCES");
        click(map, R.id.id_reg_driver);
        idleUntil(() -> "Some error occured".equals(lastToast()));
        assertFalse(CommonMethods.isDialogShowing());
    }

    @Test
    public void emptyDriverListCanBeShown() {
        // The adapter is built directly with an empty list to show that zero rows are accepted.
        ListView list = new ListView(app());
        list.setAdapter(new DriverListAdapter(app(), new ArrayList<>()));
        assertEquals(0, list.getCount());
    }

    @Test
    public void noDriversShowsTheNoDataText() throws Exception {
        // An owner without a fleet gets no drivers, so the list is hidden and txtnodata is shown
        // in its place.
        signInOwnerWithoutFleet();
        MainMapActivity map = startMap();
        click(map, R.id.id_reg_driver);
        View view = shown(map).getView();
        idleUntil(() -> view.findViewById(R.id.txtnodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.list_view).getVisibility());
    }
}
