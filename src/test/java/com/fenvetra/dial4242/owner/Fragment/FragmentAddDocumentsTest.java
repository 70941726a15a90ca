package com.fenvetra.dial4242.owner.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.fenvetra.dial4242.owner.CommonMethods;
import com.fenvetra.dial4242.owner.Constants;
import com.fenvetra.dial4242.owner.R;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public class FragmentAddDocumentsTest extends DriverStepsTestBase {

    /** Stands in for the media store: the picked image's row holds the path of the file the test wrote. */
    public static class MediaStand extends ContentProvider {
        static String path;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor row = new MatrixCursor(columns);
            row.addRow(new Object[]{path});
            return row;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Driver 101 has no documents: Proceed says so; a licence picked from the gallery is uploaded
     * and the app goes home; the next visit shows it (loaded from the server) and Proceed, with only
     * saved ones, goes home without uploading.
     */
    @Test
    public void pickedLicenceIsUploadedAndShownNextTime() throws Exception {
        grantAll();
        editDriver(0);
        proceedToDocuments();
        assertEquals("9", Constants.CurrentFragment);
        idleUntilCalls("driverregistration_screenthree", 1);
        click(R.id.id_proceed3);
        assertEquals("No document selected", lastToast());

        pickImage(R.id.id_txt_licenceCopy, 40);
        click(R.id.id_proceed3);
        idleUntil(() -> current() instanceof SupportMapFragment);
        assertEquals("Documents uploaded successfully", lastToast());
        Map<String, String> sent = server.lastParams("owner/driverregistration_screenthree");
        assertEquals("update", sent.get("action"));
        assertEquals(new TreeSet<>(Arrays.asList("action", "driver_id", "driver_licenced_copy")), new TreeSet<>(sent.keySet()));

        editDriver(0);
        proceedToDocuments();
        ImageView licence = activity.findViewById(R.id.id_licenceCopy);
        // Picasso's dispatcher batches its results for 200 ms of the (Robolectric) clock
        idleUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return loaded(licence.getDrawable());
        });
        long updates = calls("driverregistration_screenthree");
        click(R.id.id_proceed3);
        idleUntil(() -> current() instanceof SupportMapFragment);
        assertEquals(updates, calls("driverregistration_screenthree"));
    }

    /** Without storage permission the picker asks for it; a picked image over the cap is refused. */
    @Test
    public void pickerAsksPermissionAndRefusesTooBigImage() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        editDriver(0);
        proceedToDocuments();
        click(R.id.id_addProfilePic);
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        // the permission request is the only activity started: no picker yet
        assertFalse(Intent.ACTION_PICK.equals(shadow.getNextStartedActivityForResult().intent.getAction()));
        assertNull(shadow.getNextStartedActivityForResult());

        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        pickImage(R.id.id_addProfilePic, 2000); // noise: well over 1,051,869 bytes as JPEG
        assertEquals("Image size is big, please attach up to 2MB image..", lastToast());
        click(R.id.id_proceed3);
        assertEquals("No document selected", lastToast());
    }

    /** Storage alone is what the gallery needs: without location and call permission it still opens. */
    @Test
    public void storagePermissionAloneOpensThePicker() throws Exception {
        grantAll();
        editDriver(0);
        proceedToDocuments();
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        pickImage(R.id.id_txt_licenceCopy, 40);
    }

    /** The saved documents can't be loaded: the dialog closes and the failure is shown. */
    @Test
    public void failedLoadClosesTheDialogAndSaysSo() throws Exception {
        grantAll();
        unreachable("API_UPLOAD_DOC");
        editDriver(0);
        proceedToDocuments();
        idleUntil(() -> "Some error occured".equals(lastToast()));
        assertFalse(CommonMethods.isDialogShowing());
    }

    /** Proceed before any saved document has loaded (here the load fails) and nothing picked. */
    @Test
    public void proceedWithoutLoadedDocumentsSaysNoneSelected() throws Exception {
        grantAll();
        unreachable("API_UPLOAD_DOC");
        editDriver(0);
        proceedToDocuments();
        idleFor(300);
        click(R.id.id_proceed3);
        assertEquals("No document selected", lastToast());
    }

    /** Taps the add button, answers the gallery pick with a content Uri of a noise PNG of that size. */
    private void pickImage(int addButton, int size) throws Exception {
        click(addButton);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File file = new File(app().getCacheDir(), "picked" + size + ".png");
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(size);
        for (int x = 0; x < size; x++) for (int y = 0; y < size; y++) image.setRGB(x, y, random.nextInt());
        ImageIO.write(image, "png", file);
        MediaStand.path = file.getPath();
        Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        idleFor(50);
    }

    /** Picasso's own drawable (neither its placeholder nor its error image, which come from resources). */
    private static boolean loaded(Drawable d) {
        return d != null && d.getClass().getSimpleName().equals("PicassoDrawable");
    }
}
