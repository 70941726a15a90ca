/*
 * Tests step 1 of driver registration through the UI against the local owner API server. A new
 * driver is inserted and step 2 then loads it. The local checks show one toast at a time, in a
 * fixed order, before any request is sent. An existing driver's saved details load, the server's
 * duplicate errors are shown, and a corrected form is updated. Each test reaches the form through
 * DriverStepsTestBase and then reads toasts, the fragment in the map frame and the parameters the
 * server last received.
 */
package com.fenvetra.dial4242.owner.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvetra.dial4242.owner.Constants;
import com.fenvetra.dial4242.owner.R;
import com.fenvetra.dial4242.owner.common.GlobalVariables;

import org.junit.Test;

import java.util.Map;

public class FragmentAddDriverDetailsTest extends DriverStepsTestBase {

    /** Drivers, add, step 1 filled: the new driver is inserted and step 2 loads that driver. */
    @Test
    public void newDriverIsInsertedAndStepTwoLoadsIt() throws Exception {
        grantAll();
        addDriver();
        // AppTestBase clears CurrentFragment before each test, so this "7" was set by opening step
        // 1.
        assertEquals("7", Constants.CurrentFragment);
        fillNewDriver();
        click(R.id.id_btnProceed);
        idleUntil(() -> current() instanceof FragmentAddVehicleDetails);
        Map<String, String> sent = server.lastParams("owner/driverregistration_screenone");
        assertEquals("insert", sent.get("action"));
        assertEquals("9822000199", sent.get("mobile_no"));
        assertEquals("Record inserted", lastToast());
        // The id the insert reply gave the new driver is kept here for steps 2 and 3.
        assertEquals("107", GlobalVariables.selectedDriverID);
        // step 2's "get" finds driver 107, after which it asks for the states
        idleUntilCalls("driverregistration_screentwo", 2);
        assertEquals("getstates", server.lastParams("owner/driverregistration_screentwo").get("action"));
    }

    /** Name, email, country code, mobile are checked in that order; nothing is sent until all pass. */
    @Test
    public void checksRunInOrderBeforeAnythingIsSent() throws Exception {
        grantAll();
        addDriver();
        // Each row holds a field's id name, the text to type and the expected toast. Fields keep
        // earlier rows' text, so each row fixes the last failure and exposes the next one. The two
        // email rows get differently worded toasts from separate checks.
        String[][] steps = {
                {null, null, "Full name cannot be empty"},
                {"id_edt_full_name", "Ravi Kumar", "Email cannot be blank"},
                {"id_edt_emailAddress", "ravi@example", "Please Enter Valid Email Address"},
                {"id_edt_emailAddress", "ravi kumar@example.com", "Please enter valid email address"},
                {"id_edt_emailAddress", "ravi@example.com", "Country code cannot be empty"},
                {"id_edt_country_code", "+91", "Please enter mobile number"},
                {"id_edt_mobile", "982200019", activity.getString(R.string.plz_enter_valid_number)},
        };
        for (String[] s : steps) {
            // getIdentifier maps the id name to its R.id value at run time.
            if (s[0] != null) type(activity.getResources().getIdentifier(s[0], "id", activity.getPackageName()), s[1]);
            click(R.id.id_btnProceed);
            assertEquals(s[2], lastToast());
        }
        // No request means every check above runs on the device.
        assertEquals(0, calls("driverregistration_screenone"));
    }

    /** Edit loads the driver; the server's field errors show (mobile first, then email); a fix updates it. */
    @Test
    public void existingDriverLoadsShowsFieldErrorsAndIsUpdated() throws Exception {
        grantAll();
        editDriver(1);
        // Row 1 of the list is driver 102, since the seed order is 101, 102.
        assertEquals("102", server.lastParams("owner/driverregistration_screenone").get("driver_id"));
        assertEquals("Anil Pawar", text(R.id.id_edt_full_name));
        assertEquals("anil.pawar@example.com", text(R.id.id_edt_emailAddress));
        assertEquals("+91", text(R.id.id_edt_country_code));
        type(R.id.id_edt_mobile, "9822000101");
        type(R.id.id_edt_emailAddress, "suresh.jadhav@example.com");
        click(R.id.id_btnProceed);
        // Two calls means the edit load plus this Proceed.
        idleUntilCalls("driverregistration_screenone", 2);
        assertEquals("Mobile number is already registered", lastToast());
        type(R.id.id_edt_mobile, "9822000112");
        click(R.id.id_btnProceed);
        idleUntilCalls("driverregistration_screenone", 3);
        assertEquals("Email address is already registered", lastToast());
        // A server error keeps step 1 on screen.
        assertTrue(current() instanceof FragmentAddDriverDetails);
        type(R.id.id_edt_emailAddress, "anil.p@example.com");
        click(R.id.id_btnProceed);
        idleUntil(() -> current() instanceof FragmentAddVehicleDetails);
        Map<String, String> sent = server.lastParams("owner/driverregistration_screenone");
        assertEquals("update", sent.get("action"));
        assertEquals("102", sent.get("driver_id"));
        assertEquals("9822000112", sent.get("mobile_no"));
        assertEquals("Record updated", lastToast());
    }
}
