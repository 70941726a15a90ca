/*
 * Robolectric tests follow a payment from trip history. Trips are ticked and the payment screen
 * opens with their total; a first pay tap gives a failed-transaction toast. A success is then
 * reported through the payment SDK's stored callback, which sends owner/makepayment and restarts
 * the map. Other tests check that the bill-paid log lines leave out the auth token, and that a
 * refused makepayment shows the authorization toast and starts no new screen.
 */
package com.fenvetra.dial4242.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetra.dial4242.owner.Fragment.FragmentPayment;
import com.fenvetra.dial4242.owner.common.GlobalVariables;
import com.paytm.pgsdk.PaytmPGService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Map;

public class FragmentPaymentTest extends AppTestBase {

    /** Opens the trip history from the map's drawer and waits for its first page. */
    static ListView openTripHistory(MainMapActivity map) {
        // The count taken before the tap lets the wait also succeed on a later opening, when
        // earlier history calls have already been counted.
        long calls = calls("owner/triphistory");
        map.findViewById(R.id.id_trip_nav_menu).performClick();
        idleUntilCalls("owner/triphistory", (int) calls + 1);
        return map.findViewById(R.id.trip_details_list);
    }

    static View row(ListView list, int position) {
        // setSelection scrolls the row into view and the short idle lays it out; getChildAt
        // indexes only visible children, so the first visible position is subtracted.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void payNowIsUnpaidHereAndAPaidAnswerRecordsTheTickedTrips() throws Exception {
        grantAll();
        logInDemoOwner();
        MainMapActivity map = Robolectric.buildActivity(MainMapActivity.class).setup().get();
        ListView list = openTripHistory(map);
        row(list, 0).findViewById(R.id.checkbox).performClick(); // CRN100113, 85
        row(list, 1).findViewById(R.id.checkbox).performClick(); // CRN100112, 240
        map.findViewById(R.id.pay_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.getSupportFragmentManager().findFragmentById(R.id.mapFrameLayout) instanceof FragmentPayment);
        // The ticked trips give 85 + 240 = 325; after payment, 1085 - 325 = 760 is the outstanding
        // amount checked below.
        assertEquals("₹ 325", text(map.findViewById(R.id.mapFrameLayout), R.id.current_payment));
        assertEquals("₹1085", text(map.findViewById(R.id.mapFrameLayout), R.id.total_outstanding_amt));

        // This pay_now belongs to the payment screen now shown. Its first attempt reports a failed
        // transaction, and makepayment is not called.
        map.findViewById(R.id.pay_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Transaction Failed..", lastToast());
        assertEquals(0, calls("owner/makepayment"));

        // Success is reported by calling the SDK's stored callback directly, with an empty Bundle
        // as its response.
        PaytmPGService.getProductionService().getLastCallback().onTransactionSuccess(new Bundle());
        idleUntilCalls("owner/makepayment", 1);
        idleUntil(() -> "Payment Success".equals(lastToast()));
        Map<String, String> sent = server.lastParams("owner/makepayment");
        // tripdata must name both ticked trips, and totalamount must carry their sum of 325.
        assertTrue(sent.get("tripdata").contains("CRN100113") && sent.get("tripdata").contains("CRN100112"));
        assertEquals("325", sent.get("totalamount"));
        assertFalse(sent.get("transactionId").isEmpty());
        // After success the app starts MainMapActivity again, and building it from that intent
        // continues the same flow.
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(MainMapActivity.class.getName(), next.getComponent().getClassName());

        MainMapActivity again = Robolectric.buildActivity(MainMapActivity.class, next).setup().get();
        list = openTripHistory(again);
        // After reopening, the global outstanding amount has dropped by the 325 paid, and both
        // ticked rows now show as paid.
        assertEquals("760", GlobalVariables.outstandingAmt);
        assertEquals("Paid Amount: ₹85", text(row(list, 0), R.id.txt_commission));
        assertEquals("Paid Amount: ₹240", text(row(list, 1), R.id.txt_commission));
    }

    /** Ticks the first trip, opens the payment screen and reports a paid answer from Paytm. */
    static MainMapActivity payFirstTrip(Runnable beforePaid) {
        // pay_now is tapped twice: first on trip history to open the payment screen, then on that
        // screen to start the transaction.
        MainMapActivity map = Robolectric.buildActivity(MainMapActivity.class).setup().get();
        row(openTripHistory(map), 0).findViewById(R.id.checkbox).performClick(); // CRN100113, 85
        map.findViewById(R.id.pay_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        map.findViewById(R.id.pay_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // beforePaid runs just before success is reported, so a test can change state that the
        // makepayment request will use.
        beforePaid.run();
        PaytmPGService.getProductionService().getLastCallback().onTransactionSuccess(new Bundle());
        // Returns once the makepayment call has been counted, whatever the server answered.
        idleUntilCalls("owner/makepayment", 1);
        return map;
    }

    @Test
    public void theBillPaidRequestLogsNoAuthToken() throws Exception {
        grantAll();
        logInDemoOwner();
        payFirstTrip(() -> {});
        String token = SharedPref.getData("owner", Constants.AuthToken, app());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("Bill Paid API AuthToken")));
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("Bill Paid API") && l.msg.contains(token)));
    }

    @Test
    public void aPaymentTheServerRefusesIsNotShownAsSuccess() throws Exception {
        grantAll();
        logInDemoOwner();
        // Replacing the token just before success makes the makepayment request come back
        // unauthorised.
        MainMapActivity map = payFirstTrip(() -> SharedPref.putData("owner", Constants.AuthToken, "expired", app()));
        assertEquals("Authorization failed", lastToast());
        // No started activity means the map was not restarted the way it is after an accepted
        // payment.
        assertEquals(null, shadowOf(map).getNextStartedActivity());
    }
}
