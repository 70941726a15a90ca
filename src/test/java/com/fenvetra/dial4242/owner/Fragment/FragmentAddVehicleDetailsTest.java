package com.fenvetra.dial4242.owner.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvetra.dial4242.owner.Constants;
import com.fenvetra.dial4242.owner.R;

import org.junit.Test;

import java.util.Map;

public class FragmentAddVehicleDetailsTest extends DriverStepsTestBase {

    /**
     * A new driver's step 2: types and states load, each missing field is named in turn, a state
     * loads its cities and a city its suburbs, and the update sends the picked ids and opens step 3.
     */
    @Test
    public void newDriverPicksEachFieldAndUpdates() throws Exception {
        openStep2ForNewDriver();
        assertEquals("8", Constants.CurrentFragment);
        assertEquals(5, spinner(R.id.idSpinnerAmbuType).getCount());
        assertEquals(5, spinner(R.id.idSpinnerVehType).getCount());
        assertEquals(4, spinner(R.id.idSpinnerState).getCount());

        proceedExpecting("Please enter Ambulance Number");
        type(R.id.id_edt_ambu_number, "MH12ZZ9999");
        proceedExpecting("Please enter Licence Number");
        type(R.id.id_edt_licence_numb, "MH1220210009999");
        proceedExpecting("Please select Ambulance type");
        pick(R.id.idSpinnerAmbuType, 2);
        proceedExpecting("Please select Vehicle type");
        pick(R.id.idSpinnerVehType, 3);
        proceedExpecting("Please select State");
        pick(R.id.idSpinnerState, 2); // Gujarat
        idleUntil(() -> spinner(R.id.idSpinnerCity).getCount() > 0);
        assertEquals("12", server.lastParams("owner/driverregistration_screentwo").get("state"));
        assertEquals(3, spinner(R.id.idSpinnerCity).getCount());
        proceedExpecting("Please select City");
        pick(R.id.idSpinnerCity, 2); // Surat
        idleUntil(() -> spinner(R.id.idSpinnerSuburb).getCount() > 0);
        assertEquals("1202", server.lastParams("owner/driverregistration_screentwo").get("city"));
        assertEquals(3, spinner(R.id.idSpinnerSuburb).getCount());
        proceedExpecting("Please select Suburb");
        pick(R.id.idSpinnerSuburb, 2);
        ((CheckBox) activity.findViewById(R.id.cb_ac_availability)).setChecked(true);
        click(R.id.id_proceed2);
        idleUntil(() -> current() instanceof FragmentAddDocuments);
        Map<String, String> sent = server.lastParams("owner/driverregistration_screentwo");
        assertEquals("update", sent.get("action"));
        assertEquals("107", sent.get("driver_id"));
        assertEquals("2", sent.get("ambulance_type"));
        assertEquals("Tata Winger", sent.get("vehicle_type"));
        assertEquals("101", sent.get("country"));
        assertEquals("Varachha", sent.get("suburb"));
        assertEquals("1", sent.get("ac_availability"));
        assertEquals("0", sent.get("doctors_availability"));
        assertEquals("Vehicle details updated", lastToast());
        assertEquals("9", Constants.CurrentFragment);
    }

    /** An existing driver's saved vehicle shows, and proceeding unchanged sends it back as it was. */
    @Test
    public void savedVehicleLoadsAndIsSentBack() throws Exception {
        openStep2ForSavedDriver();
        assertEquals("MH12CD2022", text(R.id.id_edt_ambu_number));
        assertEquals("MH1220160002022", text(R.id.id_edt_licence_numb));
        assertEquals("(ICU)", label(R.id.id_txt_ambulanceType));
        assertEquals("(Force Traveller)", label(R.id.id_txt_vehicleType));
        assertEquals("(Maharashtra)", label(R.id.id_txt_state));
        assertEquals("(Pune)", label(R.id.id_txt_city));
        assertEquals("(Aundh)", label(R.id.id_txt_suburb));
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_doctor_availability)).isChecked());
        click(R.id.id_proceed2);
        idleUntil(() -> current() instanceof FragmentAddDocuments);
        Map<String, String> sent = server.lastParams("owner/driverregistration_screentwo");
        assertEquals("2", sent.get("ambulance_type"));
        assertEquals("Force Traveller", sent.get("vehicle_type"));
        assertEquals("21", sent.get("state"));
        assertEquals("1001", sent.get("city"));
        assertEquals("Aundh", sent.get("suburb"));
        assertEquals("1", sent.get("doctors_availability"));
    }

    /** A new driver's empty saved state is not sent: the user is asked to pick one. */
    @Test
    public void emptyStateIsNotSent() throws Exception {
        openStep2ForNewDriver();
        type(R.id.id_edt_ambu_number, "MH12ZZ9999");
        type(R.id.id_edt_licence_numb, "MH1220210009999");
        pick(R.id.idSpinnerAmbuType, 2);
        pick(R.id.idSpinnerVehType, 3);
        proceedExpecting("Please select State");
        assertEquals("getstates", server.lastParams("owner/driverregistration_screentwo").get("action"));
    }

    /** A saved driver moved to another state: the old state's city is not sent with it. */
    @Test
    public void newStateAsksForItsCity() throws Exception {
        openStep2ForSavedDriver();
        pick(R.id.idSpinnerState, 2); // Gujarat
        idleUntil(() -> spinner(R.id.idSpinnerCity).getCount() > 0);
        proceedExpecting("Please select City");
        assertEquals("getcity", server.lastParams("owner/driverregistration_screentwo").get("action"));
    }

    /** Adds a new driver through step 1 and waits for step 2 with its lists loaded. */
    private void openStep2ForNewDriver() throws Exception {
        grantAll();
        addDriver();
        fillNewDriver();
        click(R.id.id_btnProceed);
        idleUntil(() -> current() instanceof FragmentAddVehicleDetails && spinner(R.id.idSpinnerState).getCount() > 0);
    }

    /** Edits the first saved driver and waits for step 2 with its lists loaded. */
    private void openStep2ForSavedDriver() throws Exception {
        grantAll();
        editDriver(1);
        click(R.id.id_btnProceed);
        idleUntil(() -> current() instanceof FragmentAddVehicleDetails && spinner(R.id.idSpinnerState).getCount() > 0);
    }

    /** The later checks are the server's: waits for the next toast (each differs from the last). */
    private void proceedExpecting(String toast) {
        String before = lastToast();
        click(R.id.id_proceed2);
        idleUntil(() -> !before.equals(lastToast()));
        assertEquals(toast, lastToast());
    }

    private void pick(int id, int position) {
        spinner(id).setSelection(position);
        idleFor(50);
    }

    private Spinner spinner(int id) {
        return activity.findViewById(id);
    }

    private String label(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
