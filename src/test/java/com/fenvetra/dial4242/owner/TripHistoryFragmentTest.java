/*
 * Tests the paged trip history opened from the main map's drawer. Page 0 loads on opening, and
 * scrolling to the last row with the scroll ending there asks for the next page; a short page or a
 * failure page ends the paging. Other tests check how rows show trip state, how ticked rows sum
 * their commission into the pay button, the empty and session-expired cases, and a page failing
 * after the screen was left. keepTrips restarts the test server from a cut-down seed, and
 * restoreSeed stops that server after the test so the base class starts a fresh one.
 */
package com.fenvetra.dial4242.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenvetra.dial4242.owner.adapter.TripAdapter;
import com.fenvetra.dial4242.owner.common.GlobalVariables;
import com.fenvetra.dial4242.owner.model.historyItem;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import ownerapi.OwnerApiServer;

public class TripHistoryFragmentTest extends AppTestBase {
    MainMapActivity map;
    /**
     * Looked up once the drawer has shown the fragment, so it is only valid after openFromDrawer.
     */
    ListView list;
    /**
     * Set by keepTrips so restoreSeed knows the server was replaced.
     */
    boolean reseeded;

    /** Logs in, opens the main map and, from its drawer, the trip history; waits for page 0. */
    void openTripHistory() throws Exception {
        grantAll();
        logInDemoOwner();
        map = Robolectric.buildActivity(MainMapActivity.class).setup().get();
        openFromDrawer();
    }

    void openFromDrawer() {
        // Counting first lets it wait for exactly one more triphistory request, whatever came
        // before.
        int calls = (int) calls("owner/triphistory");
        map.findViewById(R.id.id_trip_nav_menu).performClick();
        idleUntilCalls("owner/triphistory", calls + 1);
        list = map.findViewById(R.id.trip_details_list);
    }

    /** Scrolls the list to its last row and tells the app's scroll listener the scroll ended there. */
    void scrollToEnd() {
        // setSelection alone may not reach the app's listener, so the listener is read from the
        // private mOnScrollListener field and told the scroll went idle at the last row.
        list.setSelection(list.getCount() - 1);
        // 50 ms of looper time lets the list lay out at the new position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The row at that position as the list shows it. */
    View row(int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // getChildAt counts only the visible children, so the position is offset by the first
        // visible one; for example, position 11 with row 3 first visible is child 8.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Restarts the stand-in on its port from the seed with only its first n trips. */
    void keepTrips(int n) throws Exception {
        // Copies the seed keeping every non-trip line and only the first n trip lines; the counter
        // counts trip lines alone because || skips it for the others.
        Path seed = Files.createTempFile("seed", ".txt");
        seed.toFile().deleteOnExit();
        AtomicInteger kept = new AtomicInteger();
        Files.write(seed, Files.readAllLines(Paths.get("stubs/server/seed.txt")).stream()
                .filter(l -> !l.startsWith("trip|") || kept.getAndIncrement() < n).collect(Collectors.toList()));
        // The new server reuses the same port so the app's requests still reach it.
        int port = server.port();
        server.stop();
        reseeded = true;
        // The cut-down seed is passed through the owner.api.seed property for this start and
        // cleared in finally so no later start picks it up.
        System.setProperty("owner.api.seed", seed.toString());
        try {
            server = OwnerApiServer.start(port);
        } finally {
            System.clearProperty("owner.api.seed");
        }
    }

    @After
    public void restoreSeed() {
        if (reseeded) { // AppTestBase starts it again from the full seed
            server.stop();
            server = null;
        }
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilAShortPage() throws Exception {
        openTripHistory();
        // Page 0 holds ten trips, and its reply also sets the outstanding amount.
        assertEquals(10, list.getCount());
        assertEquals("1085", GlobalVariables.outstandingAmt);
        assertEquals(View.GONE, map.findViewById(R.id.nohistoryAvailable).getVisibility());

        scrollToEnd();
        idleUntilCalls("owner/triphistory", 2);
        // The second request asks for page_number 1.
        assertEquals("1", server.lastParams("owner/triphistory").get("page_number"));
        assertEquals(13, list.getCount());
        assertEquals(3, list.getFirstVisiblePosition()); // not back at the top
        assertEquals("09:15 | Kothrud Depot, Pune", text(row(0), R.id.txt_source));
        // Earlier rows keep their data and the new page follows from row 10.
        assertEquals("19:00 | Aundh, Pune", text(row(10), R.id.txt_source));

        scrollToEnd(); // the short page was the last
        idleFor(300);
        assertEquals(2, calls("owner/triphistory"));
    }

    @Test
    public void rowsShowTheirStateAndTickedRowsTotalTheirCommission() throws Exception {
        openTripHistory();
        // Rows picked for their states on page 0: unpaid, manual, cancelled, paid and owed.
        View unpaid = row(0), manual = row(1), cancelled = row(3), paid = row(5), owed = row(6);
        assertEquals("09:55 | Deenanath Mangeshkar Hospital, Erandwane", text(unpaid, R.id.txt_destination));
        // The date part is matched loosely, the time exactly.
        assertTrue(text(unpaid, R.id.txt_trip_date).matches("\\d{4}-\\d\\d-\\d\\d 09:15:00"));
        assertEquals("Trip Amount: ₹850", text(unpaid, R.id.txt_trip_amt));
        assertEquals("Dial4242 Commission: ₹85", text(unpaid, R.id.txt_commission));
        assertEquals("A", text(unpaid, R.id.trip_type));
        assertEquals("Suresh Jadhav", text(unpaid, R.id.id_driver_name));
        assertEquals(4.5f, ((RatingBar) unpaid.findViewById(R.id.user_rating)).getRating(), 0);
        // The icon follows the ambulance type, compared by the resource id the drawable was
        // created from.
        assertEquals(R.drawable.ic_small_basic, icon(unpaid));
        assertEquals("M", text(manual, R.id.trip_type));
        assertEquals(R.drawable.ic_small_icu, icon(manual));
        assertEquals(R.drawable.ic_small_deadbody, icon(row(2)));
        assertEquals("Trip cancelled", text(cancelled, R.id.txt_trip_amt));
        assertEquals(View.GONE, cancelled.findViewById(R.id.txt_commission).getVisibility());
        // Cancelled and paid rows hide the checkbox, so only payable rows can be ticked.
        assertEquals(View.GONE, cancelled.findViewById(R.id.checkbox).getVisibility());
        assertEquals("Paid Amount: ₹90", text(paid, R.id.txt_commission));
        assertEquals(View.GONE, paid.findViewById(R.id.checkbox).getVisibility());
        assertEquals("Commission to be received: ₹2340", text(owed, R.id.txt_commission));

        TextView pay = map.findViewById(R.id.pay_now);
        pay.performClick();
        // Pay with nothing ticked only warns.
        assertEquals("Please select amount to pay", lastToast());
        row(0).findViewById(R.id.checkbox).performClick();
        row(1).findViewById(R.id.checkbox).performClick();
        // Ticking adds each row's commission: 85 from row 0 plus 240 from row 1 gives 325, and
        // unticking row 1 leaves 85.
        assertEquals("Pay ₹ 325", pay.getText().toString());
        row(1).findViewById(R.id.checkbox).performClick();
        assertEquals("Pay ₹ 85", pay.getText().toString());
        // One entry per ticked row stays in jsonDataList.
        assertEquals(1, GlobalVariables.jsonDataList.size());
    }

    static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.img_ambulance_type)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aFailurePageEndsTheLoading() throws Exception {
        // With exactly ten trips page 0 is full, so page 1 is still asked for and comes back as a
        // failure page.
        keepTrips(10);
        openTripHistory();
        scrollToEnd();
        idleUntilCalls("owner/triphistory", 2);
        assertEquals("No more records to show", lastToast());
        assertEquals(10, list.getCount());
        scrollToEnd();
        idleFor(300);
        assertEquals(2, calls("owner/triphistory"));
    }

    @Test
    public void noTripsShowsTheNoHistoryText() throws Exception {
        keepTrips(0);
        openTripHistory();
        assertEquals(View.VISIBLE, map.findViewById(R.id.nohistoryAvailable).getVisibility());
        // With no trips the list is hidden, the no-history text shown and the loading dialog
        // closed.
        assertEquals(View.GONE, list.getVisibility());
        assertFalse(CommonMethods.isDialogShowing());
    }

    @Test
    public void authorizationFailedShowsTheSessionDialogAndLogsOut() throws Exception {
        grantAll();
        logInDemoOwner();
        map = Robolectric.buildActivity(MainMapActivity.class).setup().get();
        idleUntilCalls("owner/driverlist", 1);
        // The token is made invalid after the map's first poll succeeded, so the trip history
        // request is the one refused.
        SharedPref.putData("owner", Constants.AuthToken, "expired", app());
        openFromDrawer();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(map.getString(R.string.str_session), ((TextView) dialog.findViewById(R.id.textalert)).getText().toString());
        dialog.findViewById(R.id.yesButton).performClick();
        assertEquals("", SharedPref.getData("owner", "loggedIn", app()));
        assertEquals(LoginActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        assertTrue(map.isFinishing());
    }

    @Test
    public void anEmptyTripListTakesTheAdapter() {
        ListView empty = new ListView(app());
        // The adapter accepts an empty list and a null third argument.
        empty.setAdapter(new TripAdapter(app(), new ArrayList<>(), null));
        assertEquals(0, empty.getCount());
    }

    @Test
    public void rowsAddedAfterTheAdapterWasSetScroll() throws Exception {
        openTripHistory();
        TripAdapter adapter = (TripAdapter) list.getAdapter();
        // Appends copies of the ten rows after the adapter was set; after notifyDataSetChanged,
        // rows 10 to 19 must be reachable and the list must scroll back to row 0.
        for (int i = 0; i < 10; i++) adapter.addData((historyItem) adapter.getItem(i));
        adapter.notifyDataSetChanged();
        assertEquals("09:15 | Kothrud Depot, Pune", text(row(10), R.id.txt_source));
        // Scrolls to the last appended row before returning to the top.
        row(19);
        assertEquals("09:15 | Kothrud Depot, Pune", text(row(0), R.id.txt_source));
    }

    @Test
    public void aTickedRowStaysTickedWhenTheNextPageIsShown() throws Exception {
        openTripHistory();
        // The tick on row 0 and the pay total must survive the next page's rows being added.
        row(0).findViewById(R.id.checkbox).performClick();
        scrollToEnd();
        idleUntilCalls("owner/triphistory", 2);
        assertTrue(((CheckBox) row(0).findViewById(R.id.checkbox)).isChecked());
        assertEquals("Pay ₹ 85", ((TextView) map.findViewById(R.id.pay_now)).getText().toString());
    }

    @Test
    public void aPageThatFailsAfterTheScreenWasLeftDoesNotCrash() throws Exception {
        grantAll();
        logInDemoOwner();
        map = Robolectric.buildActivity(MainMapActivity.class).setup().get();
        // Made unreachable after the map has opened, so only the trip history request fails.
        unreachable("API_TRIP_HISTORY");
        map.findViewById(R.id.id_trip_nav_menu).performClick();
        map.getSupportFragmentManager().executePendingTransactions(); // the page is asked for
        // The fragment is removed right after its request goes out; the failure must then be
        // handled without the screen and still close the loading dialog.
        map.getSupportFragmentManager().beginTransaction()
                .remove(map.getSupportFragmentManager().findFragmentById(R.id.mapFrameLayout)).commitNow();
        idleFor(1000);
        assertFalse(CommonMethods.isDialogShowing());
    }
}
