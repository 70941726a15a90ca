/*
 * Shared steps for the insurance tests. They log in, start the map through the splash screen, and
 * open the insurance list, waiting for a given count of owner/insurance replies. They also read
 * and tap views of whatever fragment is in mapFrameLayout, set dates through the pickers, and
 * answer the image picker from a small content provider. openMap sets the map field, which the
 * screen helpers read, so openMap must run first in each test. Waiting is done by request counts
 * and by idling the main looper.
 */
package com.fenvetra.dial4242.owner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetra.dial4242.owner.model.GloblesInsurance;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The way in to the insurance screens: splash, main map with its first fleet poll, drawer. */
abstract class InsuranceTestBase extends AppTestBase {
    /**
     * Null until openMap assigns it.
     */
    MainMapActivity map;

    /** Logged in, the launcher's splash opens the map; its first poll fills the driver spinner's list. */
    void openMap() throws Exception {
        logInDemoOwner();
        grantAll();
        setFix(18.52, 73.85);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Advances the main looper by 2.5 seconds so the splash can move on; the wait after it
        // covers any time still needed.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        idleUntil(splash::isFinishing);
        // The map is built from the exact intent the splash started, so it receives whatever that
        // intent carries.
        map = Robolectric.buildActivity(MainMapActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        idleUntilCalls("owner/driverlist", 1);
    }

    /** Drawer "Insurance", then waits for the n-th insurance call's reply. */
    ListView openInsurance(int calls) {
        map.findViewById(R.id.id_my_vehicles_insurance).performClick();
        // Counts add up from the start of the test, so callers pass 1 on the first opening and
        // higher numbers later.
        return awaitList(calls);
    }

    ListView awaitList(int calls) {
        idleUntilCalls("owner/insurance", calls);
        // Returns null when the current fragment has no insurance_user_list, for example while the
        // form is shown.
        return current().getView().findViewById(R.id.insurance_user_list);
    }

    Fragment current() {
        // Every view helper reads from this fragment, so after navigation they see the new screen
        // once its transaction has run.
        return map.getSupportFragmentManager().findFragmentById(R.id.mapFrameLayout);
    }

    View view(int id) {
        return current().getView().findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void tap(int id) {
        view(id).performClick();
        // The 100 ms idle lets the click's fragment change or dialog take effect before the next
        // lookup.
        idleFor(100);
    }

    static void tapRow(ListView list, int i) {
        // The click goes through the list's item listener, with a freshly built row view and an id
        // of 0.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
        idleFor(200);
    }

    /** Taps a date field and sets its picker to today plus the given days (the picker keeps its bounds). */
    DatePickerDialog pickDate(int field, int days) {
        tap(field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar carries over month and year boundaries, so -30 from the 10th of a month lands
        // in the month before.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The positive button hands the chosen date to the form's listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(50);
        return picker;
    }

    static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // The pattern matches the text the form writes into its date fields, so dates can be
        // compared as plain strings.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /** Stands in for the gallery: answers the picker with a content Uri whose DATA column names a red PNG. */
    void pickImage() throws Exception {
        tap(R.id.policy_image_view);
        Intent pick = shadowOf(map).getNextStartedActivity();
        // While no image is loaded, the tap asks for a gallery pick.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = File.createTempFile("policy", ".png");
        png.deleteOnExit();
        BufferedImage red = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        // A 40 by 30 image filled with pure red, 0xff0000 in RGB.
        for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) red.setRGB(x, y, 0xff0000);
        ImageIO.write(red, "png", png);
        // Gallery.query returns this static path, so the path must be set before the form queries
        // the provider.
        Gallery.path = png.getAbsolutePath();
        // Registers Gallery under the gallery.test authority so the Uri below resolves to it.
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        // Delivers RESULT_OK to the pick request, as if the image had been chosen.
        shadowOf(map).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/images/1")));
        idleFor(100);
    }

    /** Inserts a policy with a picked image through the form and returns the list that follows. */
    ListView addPolicyWithImage(String policyNo) throws Exception {
        ListView list = openInsurance(1);
        tap(R.id.add_policy);
        ((TextView) view(R.id.policy_number)).setText(policyNo);
        ((android.widget.Spinner) view(R.id.policy_issue_company)).setSelection(3);
        ((android.widget.Spinner) view(R.id.driver_name)).setSelection(4);
        // The start date is 10 days back and the end date a year ahead, each inside its picker's
        // bound around today.
        pickDate(R.id.start_date, -10);
        pickDate(R.id.end_date, 365);
        ((TextView) view(R.id.amount_paid)).setText("9999");
        idleFor(100);
        pickImage();
        tap(R.id.submit1);
        // Three insurance replies: the list load, the insert and the reload after it.
        return awaitList(3);
    }

    /** Advances the clock too, for Picasso's batched delivery. */
    static void idleClockUntil(BooleanSupplier condition) {
        idleUntil(() -> {
            // Each check also moves the main looper's clock forward by 50 ms so delayed posts get
            // to run.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    static String image() {
        // Reads GloblesInsurance.policy_image, the address the tests compare before and after a
        // save.
        return GloblesInsurance.policy_image;
    }

    /**
     * Whatever columns are asked for, the one row it returns holds the PNG path as its only value,
     * so a projection of the DATA column alone gets the path.
     */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(columns);
            c.addRow(new Object[]{path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Reports PNG for every Uri, matching the file pickImage writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts, deletes and updates are accepted but change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
