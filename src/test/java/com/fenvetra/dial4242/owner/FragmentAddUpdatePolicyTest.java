/*
 * Robolectric tests drive the policy form reached from the map's insurance list. They add a policy
 * with a picked image and then update it, check each required field in order along with the date
 * pickers' bounds, delete through the confirmation dialog until the list is empty, and expect the
 * error toast when the insurance address cannot be reached. Every test starts with openMap from
 * InsuranceTestBase. A test knows a list has reloaded by counting replies on the owner/insurance
 * path, so each expected count depends on how many loads and saves came before it.
 */
package com.fenvetra.dial4242.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvetra.dial4242.owner.Fragment.FragmentAddPolicy;
import com.fenvetra.dial4242.owner.Fragment.FragmentAddUpdatePolicy;
import com.fenvetra.dial4242.owner.common.GlobalVariables;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FragmentAddUpdatePolicyTest extends InsuranceTestBase {

    @Test
    public void addWithImageThenUpdateResendsTheSavedImage() throws Exception {
        openMap();
        // addPolicyWithImage loads the list, saves the new policy and waits for the third
        // insurance reply, so the new row sits at index 2 after the two policies already listed.
        ListView list = addPolicyWithImage("NEW-7001");
        assertEquals("Policy added successfully", lastToast());
        assertEquals(3, list.getAdapter().getCount());
        tapRow(list, 2);
        assertEquals("NEW-7001", text(R.id.policy_number));
        assertEquals("New India Assurance", ((Spinner) view(R.id.policy_issue_company)).getSelectedItem());
        assertEquals("Prakash More MH12JK5055", ((Spinner) view(R.id.driver_name)).getSelectedItem().toString());
        // The address of the saved image is read from the static GloblesInsurance.policy_image and
        // kept to compare with what the update leaves there.
        String uploaded = image();
        assertTrue(uploaded, uploaded.contains("/ambulance/images/policy"));

        // the saved image is fetched and encoded again, then tapping it opens the viewer
        Field encoded = FragmentAddUpdatePolicy.class.getDeclaredField("base64String");
        // The field is private, so reflection opens it; the wait below polls it until it is
        // non-empty before the image is tapped.
        encoded.setAccessible(true);
        FragmentAddUpdatePolicy form = (FragmentAddUpdatePolicy) current();
        // IllegalAccessException cannot escape a BooleanSupplier lambda, so it is rethrown as an
        // AssertionError that fails the test.
        idleUntil(() -> {
            try {
                return !((String) encoded.get(form)).isEmpty();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        tap(R.id.policy_image_view);
        // With an image already loaded, this tap starts InsuranceImageActivity, while on an empty
        // form pickImage expects the same tap to start a gallery pick.
        assertEquals(InsuranceImageActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());

        ((TextView) view(R.id.amount_paid)).setText("12000");
        tap(R.id.submit);
        // Five replies are the list load, the insert, its reload, then the update (fourth) and the
        // reload after it (fifth).
        list = awaitList(5);
        assertEquals("Policy updated successfully", lastToast());
        tapRow(list, 2);
        assertEquals("12000", text(R.id.amount_paid));
        // A changed static image address after the update is what marks the image as sent again.
        assertNotEquals("the update sends the saved image again", uploaded, image());
    }

    @Test
    public void formChecksEachFieldAndDateBoundsThenAddNextInserts() throws Exception {
        openMap();
        openInsurance(1);
        tap(R.id.add_policy);
        // Each pass fills one more field and expects the toast for the next missing one, so this
        // array must follow the order in which the form validates.
        String[] toasts = {"Please Enter Policy Number..", "Please Select Policy Issue Company...",
                "Please Enter Start Date..", "Please Enter End Date..", "Please Enter Amount Paid.."};
        for (int i = 0; i < toasts.length; i++) {
            if (i == 1) ((TextView) view(R.id.policy_number)).setText("ICL-2291-7710");
            if (i == 2) ((Spinner) view(R.id.policy_issue_company)).setSelection(1);
            if (i == 3) {
                // the start picker ends today, the end picker begins today
                DatePickerDialog start = pickDate(R.id.start_date, -30);
                // Bounds are compared as yyyy-MM-dd strings, so the time of day inside the
                // millisecond bound does not matter.
                assertEquals(day(0), format(start.getDatePicker().getMaxDate()));
                assertEquals(day(-30), text(R.id.start_date));
            }
            if (i == 4) {
                DatePickerDialog end = pickDate(R.id.end_date, 200);
                assertEquals(day(0), format(end.getDatePicker().getMinDate()));
                assertEquals(day(200), text(R.id.end_date));
            }
            tap(R.id.add_next);
            assertEquals(toasts[i], lastToast());
        }
        ((TextView) view(R.id.amount_paid)).setText("500");
        tap(R.id.add_next);
        // ICL-2291-7710 belongs to a policy already in the list, so the insert, the second
        // insurance call, is refused.
        idleUntilCalls("owner/insurance", 2);
        // the server's refusal is shown and the form stays
        assertEquals("Policy number already exists", lastToast());
        assertTrue(current() instanceof FragmentAddUpdatePolicy);

        ((TextView) view(R.id.policy_number)).setText("ICL-0001");
        tap(R.id.add_next);
        // The third call is the accepted insert and the fourth is the list reload, so waiting for
        // four returns the refreshed list.
        ListView list = awaitList(4);
        assertEquals("Policy added successfully", lastToast());
        assertEquals(3, list.getAdapter().getCount());
        tapRow(list, 2);
        // The three values are joined into one string so a single assertion checks start, end and
        // company against the dates picked above.
        assertEquals(day(-30) + " " + day(200) + " ICICI Lombard", text(R.id.start_date) + " " + text(R.id.end_date)
                + " " + ((Spinner) view(R.id.policy_issue_company)).getSelectedItem());
    }

    /**
     * Formats in the JVM's default time zone, as day() does, so both sides of a bound comparison
     * use the same calendar day.
     */
    private static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    @Test
    public void deleteAfterConfirmUntilNoneLeftShowsAddPolicyScreen() throws Exception {
        openMap();
        ListView list = openInsurance(1);
        tapRow(list, 0);
        tap(R.id.delete_insurance);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure, want to Delete?", ((TextView) confirm.findViewById(R.id.textalert)).getText().toString());
        confirm.findViewById(R.id.noButton).performClick();
        idleFor(300);
        // Declining leaves the count at one, the initial list load, so no delete request went out.
        assertEquals(1, calls("owner/insurance"));

        // Two policies are deleted. With left = 1 the delete and its reload bring the count to 5 -
        // 2 = 3, and with left = 0 they bring it to 5.
        for (int left = 1; left >= 0; left--) {
            tap(R.id.delete_insurance);
            ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
            idleUntilCalls("owner/insurance", 5 - 2 * left);
            assertEquals("Policy deleted successfully", lastToast());
            // After the last delete no row is left to tap, so a row is reopened only while
            // policies remain.
            if (left > 0) {
                list = (ListView) view(R.id.insurance_user_list);
                assertEquals(left, list.getAdapter().getCount());
                tapRow(list, 0);
            }
        }
        // Once the list is empty the screen becomes FragmentAddPolicy, and its add button opens
        // the blank form.
        assertTrue(current() instanceof FragmentAddPolicy);
        tap(R.id.add_policy);
        assertEquals("Add Policy", text(R.id.title_text));
    }

    /** Opens the first policy, then makes the insurance address unreachable. */
    void openFirstPolicyOffline() throws Exception {
        openMap();
        tapRow(openInsurance(1), 0);
        // The list has already loaded, so only the requests that follow go to the unreachable
        // address.
        unreachable("API_INSERT_UPDATE_INSURANCE");
    }

    /**
     * Shared by both failure tests: it waits for the generic error toast and then requires that
     * CommonMethods reports no dialog showing.
     */
    static void awaitErrorToast() {
        idleUntil(() -> "Some error occured".equals(lastToast()));
        assertFalse(CommonMethods.isDialogShowing());
    }

    @Test
    public void aSaveThatFailsClosesTheDialogAndSaysSo() throws Exception {
        openFirstPolicyOffline();
        tap(R.id.submit);
        awaitErrorToast();
    }

    @Test
    public void aDeleteThatFailsClosesTheDialogAndSaysSo() throws Exception {
        openFirstPolicyOffline();
        tap(R.id.delete_insurance);
        ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
        awaitErrorToast();
    }

    @Test
    public void submitWithNoCompaniesLoadedAsksForOne() throws Exception {
        openMap();
        // The static company list is swapped for an empty one and put back in finally, so later
        // tests in the same JVM still see the loaded names.
        ArrayList<String> companies = GlobalVariables.insuranceCompanyName;
        GlobalVariables.insuranceCompanyName = new ArrayList<>();
        try {
            openInsurance(1);
            tap(R.id.add_policy);
            ((TextView) view(R.id.policy_number)).setText("ICL-0002");
            // submit1 is the add screen's save button; the number check passes and the company
            // check then fails because there is nothing to select.
            tap(R.id.submit1);
            assertEquals("Please Select Policy Issue Company...", lastToast());
        } finally {
            GlobalVariables.insuranceCompanyName = companies;
        }
    }
}
