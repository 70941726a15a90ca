package com.fenvetra.dial4242.owner.Fragment;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvetra.dial4242.owner.AppTestBase;
import com.fenvetra.dial4242.owner.MainMapActivity;
import com.fenvetra.dial4242.owner.R;

import org.robolectric.Robolectric;

/** Reaches the driver steps as a person does: log in, the main map, the drawer's Drivers entry. */
abstract class DriverStepsTestBase extends AppTestBase {
    MainMapActivity activity;

    void openDrivers() throws Exception {
        if (activity == null) {
            logInDemoOwner();
            activity = Robolectric.buildActivity(MainMapActivity.class).setup().get();
            idleFor(300);
        }
        activity.findViewById(R.id.id_reg_driver).performClick();
        idleUntil(() -> current() instanceof FragmentDriverList);
        ListView list = activity.findViewById(R.id.list_view);
        idleUntil(() -> list.getChildCount() > 0);
    }

    /** Drivers, then the edit button of the row (seed order: 101, 102, ...); waits for the loaded fields. */
    void editDriver(int row) throws Exception {
        openDrivers();
        ListView list = activity.findViewById(R.id.list_view);
        list.getChildAt(row).findViewById(R.id.id_edit).performClick();
        idleUntil(() -> text(R.id.id_edt_mobile).length() > 0);
    }

    /** Drivers, then add: an empty step 1. */
    void addDriver() throws Exception {
        openDrivers();
        click(R.id.id_add_driver);
        idleUntil(() -> current() instanceof FragmentAddDriverDetails);
    }

    /** Fills step 1 with a driver the seed doesn't hold. */
    void fillNewDriver() {
        type(R.id.id_edt_full_name, "Ravi Kumar");
        type(R.id.id_edt_emailAddress, "ravi.kumar@example.com");
        type(R.id.id_edt_country_code, "+91");
        type(R.id.id_edt_mobile, "9822000199");
    }

    /** From a loaded step 1 of an existing driver, proceeds through step 2 to step 3. */
    void proceedToDocuments() {
        click(R.id.id_btnProceed);
        idleUntil(() -> current() instanceof FragmentAddVehicleDetails && text(R.id.id_edt_ambu_number).length() > 0);
        click(R.id.id_proceed2);
        idleUntil(() -> current() instanceof FragmentAddDocuments);
    }

    Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mapFrameLayout);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idleFor(50);
    }

    void type(int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    String text(int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }
}
