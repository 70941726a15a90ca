/*
 * Robolectric tests of the insurance list. They cover its rows, the expiry notice for a policy
 * nearing its end, opening a row in view/modify mode, and the empty fields and spinner contents of
 * the add form. They also cover the session dialog when the token is refused, the header log line
 * without the token, and a request that fails after the list screen was removed. Every test goes
 * through openMap and openInsurance from InsuranceTestBase.
 */
package com.fenvetra.dial4242.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvetra.dial4242.owner.Fragment.FragmentAddUpdatePolicy;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class FragmentInsuranceDetailsListTest extends InsuranceTestBase {

    @Test
    public void listsPoliciesWithExpiryNoticeAndOpensThemForViewOrAdd() throws Exception {
        openMap();
        ListView list = openInsurance(1);
        assertEquals(2, list.getAdapter().getCount());
        // In row 1 the policy_number view holds the company name and the relation view holds the
        // vehicle number.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Bajaj Allianz", ((TextView) row.findViewById(R.id.policy_number)).getText().toString());
        assertEquals("Anil Pawar", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("MH12CD2022", ((TextView) row.findViewById(R.id.relation)).getText().toString());
        // The expiry notice opens together with the list; it names the first policy and must not
        // mention the BAG- policy.
        Dialog notice = ShadowDialog.getLatestDialog();
        String msg = ((TextView) notice.findViewById(R.id.insurance_expire)).getText().toString();
        assertTrue(msg, msg.startsWith("Policy ICL-2291-7710 (ICICI Lombard, MH12AB1011) expires on") && !msg.contains("BAG-"));
        notice.findViewById(R.id.cancel).performClick();
        assertTrue(!notice.isShowing());

        tapRow(list, 1);
        assertTrue(current() instanceof FragmentAddUpdatePolicy);
        assertEquals("View/Modify Policy", text(R.id.title_text));
        assertEquals("BAG-5520-1138", text(R.id.policy_number));
        assertEquals("24750", text(R.id.amount_paid));
        assertEquals("Bajaj Allianz", ((Spinner) view(R.id.policy_issue_company)).getSelectedItem());
        assertEquals("Anil Pawar MH12CD2022", ((Spinner) view(R.id.driver_name)).getSelectedItem().toString());
        assertEquals(View.VISIBLE, view(R.id.delete_insurance).getVisibility());

        // Reopening from the drawer loads the list again, which is the second insurance call.
        list = openInsurance(2);
        tap(R.id.add_policy);
        assertEquals("Add Policy", text(R.id.title_text));
        assertEquals("", text(R.id.policy_number) + text(R.id.start_date) + text(R.id.end_date) + text(R.id.amount_paid));
        Spinner companies = (Spinner) view(R.id.policy_issue_company);
        // The company spinner starts on its prompt entry, so its five entries are the prompt plus
        // four companies, the last at index 4.
        assertEquals("Select Company Name", companies.getSelectedItem());
        assertEquals(5, companies.getCount());
        assertEquals("HDFC ERGO", companies.getItemAtPosition(4));
        // Six driver entries, which come from the map's first fleet poll in openMap.
        assertEquals(6, ((Spinner) view(R.id.driver_name)).getCount());
        // On a new policy delete is INVISIBLE, not GONE, so it still keeps its place in the
        // layout.
        assertEquals(View.INVISIBLE, view(R.id.delete_insurance).getVisibility());
    }

    @Test
    public void authorizationFailedShowsSessionDialogLeadingToLogin() throws Exception {
        openMap();
        // The saved token is overwritten after openMap, so the list request that follows is
        // refused and the session dialog appears.
        SharedPref.putData("owner", Constants.AuthToken, "expired", app());
        openInsurance(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.str_session), ((TextView) dialog.findViewById(R.id.textalert)).getText().toString());
        dialog.findViewById(R.id.yesButton).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theListRequestLogsNoAuthToken() throws Exception {
        openMap();
        openInsurance(1);
        // The token is read back from SharedPref, so the check compares against the value the
        // request actually used.
        String token = SharedPref.getData("owner", Constants.AuthToken, app());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("GET USER DETAILS HEADER")));
        // The first assertion proves the header line was logged, so the second cannot pass merely
        // because nothing was logged.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("GET USER DETAILS HEADER") && l.msg.contains(token)));
    }

    @Test
    public void aListThatFailsAfterTheScreenWasLeftDoesNotCrash() throws Exception {
        openMap();
        // The address is made unreachable before the drawer tap, so the list request itself fails.
        unreachable("API_INSERT_UPDATE_INSURANCE");
        map.findViewById(R.id.id_my_vehicles_insurance).performClick();
        // Running pending transactions attaches the list fragment, and that starts its request;
        // commitNow then removes the fragment before the failure arrives.
        map.getSupportFragmentManager().executePendingTransactions(); // the list is asked for
        map.getSupportFragmentManager().beginTransaction().remove(current()).commitNow();
        // A second is allowed for the failed reply to reach the removed fragment; the test passes
        // if nothing throws and no dialog is left open.
        idleFor(1000);
        assertFalse(CommonMethods.isDialogShowing());
    }
}
