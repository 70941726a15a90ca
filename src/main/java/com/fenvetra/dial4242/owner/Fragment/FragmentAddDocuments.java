/*
 * Lets the user view and replace three images for the driver in GlobalVariables.selectedDriverID:
 * a profile picture, a licence copy and a verification copy. When the view is built and a driver
 * is selected, a POST with action "get" returns image URLs, which Picasso loads into three
 * previews. Each "add" label asks for storage permission and then opens the gallery;
 * onActivityResult downsamples and compresses the chosen file, Base64-encodes it into the field
 * chosen by selectedTask, and shows it. Proceed posts action "update" with only the newly picked
 * images, and goes to the home screen if nothing new was picked. Tapping a preview toggles it
 * between wrapped and full size.
 */
package com.fenvetra.dial4242.owner.Fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvetra.dial4242.owner.CommonMethods;
import com.fenvetra.dial4242.owner.Constants;
import com.fenvetra.dial4242.owner.MainMapActivity;
import com.fenvetra.dial4242.owner.R;
import com.fenvetra.dial4242.owner.SharedPref;
import com.fenvetra.dial4242.owner.common.GlobalVariables;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kofigyan.stateprogressbar.StateProgressBar;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import static android.app.Activity.RESULT_OK;

public class FragmentAddDocuments extends Fragment {

    /**
     * The s-prefixed fields hold image URLs returned by the "get" call, and stay empty until it
     * succeeds.
     */
    private String sProfilePic = "", sDriverLicence = "", sInsuranceCopy = "",selectedTask,picturePath;
    /**
     * Step labels for the progress bar at the top of the layout; this screen is the third step,
     * "Upload".
     */
    String[] stateData =  { "Driver details", "Vehicle details", "Upload"};
    /**
     * Preference name passed to SharedPref when the auth token and token id are read for the
     * request header.
     */
    final String OWNER_PREFERENCE = "owner";
    /**
     * Request code for the permission dialog opened by getDevicePermission.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION_CALL_STORAGE = 501;
    private TextView addProfilePic,addDriverLicence,addInsuranceCopy,Proceed;
    private ImageView ProfilePic,InsuranceCopy,DriverLicence;
    /**
     * Last bitmap decoded in onActivityResult; it is shown in a preview and is also the source of
     * the compressed bytes.
     */
    Bitmap thumbnail;
    /**
     * Newly picked images as Base64 JPEG text. Each stays empty until a pick passes the size check
     * in onActivityResult. Proceed and getParams read them to decide what to upload.
     */
    private String base64ProfilePic = "", base64Licence = "", base64Insurance = "";
    /**
     * One flag shared by all three previews. Expanding one preview and then tapping another makes
     * the second tap shrink the other view instead of expanding it.
     */
    boolean isImageFitToScreen;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_document, container, false);
        attachUi(view);
        // Marks this screen as current in the shared static field each time the view is created.
        Constants.CurrentFragment = "9";
        return view;
    }

    private void attachUi(View view) {
        StateProgressBar stateProgressBar = (StateProgressBar) view.findViewById(R.id.state_progress_bar_id);
        stateProgressBar.setStateDescriptionData(stateData);

        ProfilePic = (ImageView) view.findViewById(R.id.id_profilePIC);
        InsuranceCopy = (ImageView) view.findViewById(R.id.id_insuranceCopy);
        DriverLicence = (ImageView) view.findViewById(R.id.id_licenceCopy);

        addProfilePic = (TextView) view.findViewById(R.id.id_addProfilePic);
        addDriverLicence = (TextView) view.findViewById(R.id.id_txt_licenceCopy);
        addInsuranceCopy = (TextView) view.findViewById(R.id.id_txt_insuranceCopy);
        Proceed = (TextView) view.findViewById(R.id.id_proceed3);
        // A "get" call is made only for a selected driver, so the previews of an existing driver
        // are filled in. A new driver has no id and starts with the default images.
        if(GlobalVariables.selectedDriverID != null && !GlobalVariables.selectedDriverID.equals("")){
            callDocumentsAPI("get");
        }
        addProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDevicePermission();
                // selectedTask can be set after the picker is started, because the picked image
                // only arrives later in onActivityResult, which reads this value to choose the
                // target preview.
                selectedTask = "addProfilePic";

            }
        });
        addInsuranceCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getDevicePermission();
                selectedTask = "addInsuranceCopy";


            }
        });
        addDriverLicence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getDevicePermission();
                selectedTask = "addDriverLicence";

            }
        });
        Proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continues if any document exists, either a URL from the server or a new pick.
                // With nothing at all, only a toast is shown.
                if (!sProfilePic.equals("") || !sInsuranceCopy.equals("") || !sDriverLicence.equals("") || !base64Insurance.equals("") || !base64ProfilePic.equals("") || !base64Licence.equals("")) {
                    // Example: the server returned a profile picture URL and the user picked
                    // nothing new. All three Base64 fields are empty, so no upload is sent and the
                    // app goes straight to the home screen.
                    if(base64Insurance.equals("") && base64ProfilePic.equals("") && base64Licence.equals("")) {
                        ((MainMapActivity)getActivity()).home.performClick();
                    }else{
                        // At least one image was picked, so "update" is sent; getParams adds only
                        // the non-empty Base64 fields.
                        callDocumentsAPI("update");

                    }
                }else{
                    Toast.makeText(getActivity(), "No document selected", Toast.LENGTH_SHORT).show();
                }

            }
        });

        ProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expanded previews fill the parent and keep their aspect ratio with FIT_CENTER.
                // Collapsing returns the view to wrap-content with small padding.
                if(isImageFitToScreen) {
                    isImageFitToScreen=false;
                    ProfilePic.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    ProfilePic.setAdjustViewBounds(true);
                    ProfilePic.setPadding(10, 5, 10, 5);
                } else {
                    isImageFitToScreen=true;
                    ProfilePic.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    ProfilePic.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }
        });

        InsuranceCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isImageFitToScreen) {
                    isImageFitToScreen=false;
                    InsuranceCopy.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    InsuranceCopy.setAdjustViewBounds(true);
                    InsuranceCopy.setPadding(10, 5, 10, 5);
                } else {
                    isImageFitToScreen=true;
                    InsuranceCopy.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    InsuranceCopy.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }
        });

        DriverLicence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isImageFitToScreen) {
                    isImageFitToScreen=false;
                    DriverLicence.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    DriverLicence.setAdjustViewBounds(true);
                    DriverLicence.setPadding(10, 5, 10, 5);
                } else {
                    isImageFitToScreen=true;
                    DriverLicence.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    DriverLicence.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }
        });
    }

    private void getDevicePermission() {

        // Runtime permission checks exist only from API 23 (M); older devices were granted storage
        // at install, so they go straight to the gallery.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readStoragePermission = getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

            // Only storage is needed to pick and read an image. Without it, all three are requested
            // and the picker is not opened here. The gallery opens once storage is granted, or
            // below API 23 where runtime checks don't apply.
            if (readStoragePermission != PackageManager.PERMISSION_GRANTED){
                this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.CALL_PHONE,Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_LOCATION_CALL_STORAGE);
                // The log text mentions calls, but this branch only starts the permission request.
                Log.v(getClass().getSimpleName(), "Inside outgping calls....Do something for read phone state");
            }else{
                goToGallery();
            }
        }else{
            goToGallery();
        }
    }

    private void goToGallery(){
        // The picker opens only when CommonMethods reports a connection; otherwise a toast asks
        // the user to check the internet, and nothing is picked.
        if(CommonMethods.isInternetAvailable(getContext())){
            Intent gallery = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            gallery.setType("image/*");
            // Request code 111 is the one onActivityResult checks before handling the picked
            // image.
            startActivityForResult(gallery, 111);
        }else{
            Toast.makeText(getContext(),getResources().getString(R.string.str_check_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts to Constants.API_UPLOAD_DOC with action "get" or "update". The blocking progress
     * dialog opened here is dismissed in both the success and error listeners. "get" fills the
     * s-prefixed URL fields and the previews; a successful "update" shows the server message and
     * returns to the home screen.
     */
    private void callDocumentsAPI(final String action) {
        CommonMethods.showDialog(getContext(), "Please Wait", "", false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_UPLOAD_DOC,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CommonMethods.dismissDialog();
                        Log.e("Driver Documents", action + " API Response >> " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Both keys are read before the status is checked, so a reply without
                            // "message" fails here even when the status is success.
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");
                            // A non-success status shows the server's message; a reply that can't
                            // be read says so.
                            if(status != null && status.equalsIgnoreCase("Success")) {
                                if(action.equalsIgnoreCase("get")){
                                    JSONObject dataObject = jsonObject.getJSONObject("data");
                                    sProfilePic = dataObject.getString("profile_pic");
                                    sDriverLicence = dataObject.getString("driver_licenced_copy");
                                    sInsuranceCopy = dataObject.getString("police_verification_copy");

                                    // With org.json, a missing key makes getString throw rather
                                    // than return null. The exception is caught below, and the
                                    // remaining images are not loaded. A document not yet uploaded
                                    // comes as "", which Picasso refuses, so it is skipped.
                                    if(sProfilePic != null && !sProfilePic.equals("")) {
                                        Picasso.with(getActivity())
                                                .load(sProfilePic)
                                                .error(R.drawable.ic_logo_icon)
                                                .placeholder(R.drawable.ic_loading)
                                                .fit()
                                                .into(ProfilePic);
                                    }
                                    if(sInsuranceCopy != null && !sInsuranceCopy.equals("")) {
                                        Picasso.with(getActivity())
                                                .load(sInsuranceCopy)
                                                .error(R.drawable.ic_logo_icon)
                                                .placeholder(R.drawable.ic_loading)
                                                .fit()
                                                .into(InsuranceCopy);
                                    }

                                    if(sDriverLicence != null && !sDriverLicence.equals("")) {
                                        Picasso.with(getActivity())
                                                .load(sDriverLicence)
                                                .error(R.drawable.ic_logo_icon)
                                                .placeholder(R.drawable.ic_loading)
                                                .fit()
                                                .into(DriverLicence);
                                    }
                                }else {
                                    // The upload was accepted; the server message is shown and the
                                    // home tab is clicked to leave this screen.
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                    ((MainMapActivity)getActivity()).home.performClick();
                                }
                            }else{
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The reply may arrive after the fragment has left its activity, when
                            // getContext returns null, so the toast is skipped then.
                            if (getContext() != null)
                                Toast.makeText(getContext(), "Some error occured", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("", "Driver Documents ErrorResponse: " + error);
                        CommonMethods.dismissDialog();
                        if (getContext() != null)
                            Toast.makeText(getContext(), "Some error occured", Toast.LENGTH_SHORT).show();
                    }
                }) {
            /**
             * Passing some request headers
             */

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The header value is the stored auth token and the stored token id joined by a
                // colon, and it is sent under the header name Constants.AuthToken.
                String valueofHeader = SharedPref.getData(OWNER_PREFERENCE, Constants.AuthToken, getContext()) + ":" + SharedPref.getData(OWNER_PREFERENCE, Constants.AuthTokenID, getContext());
                headers.put(Constants.AuthToken, valueofHeader);
                Log.e("", "Get Driver Documents HEADER : " + headers.keySet());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", action);
                // The same driver id is sent for "get" and "update"; the server uses it to find
                // whose documents to read or replace.
                params.put("driver_id", GlobalVariables.selectedDriverID);
                // On "update", each image key is sent only if a new image was picked, so a
                // document that was not picked again is not part of the request.
                if(action.equalsIgnoreCase("update")){
                    if(base64ProfilePic != null && !base64ProfilePic.equalsIgnoreCase("")) {
                        params.put("profile_pic", base64ProfilePic);
                    }

                    if(base64Licence != null && !base64Licence.equalsIgnoreCase("")) {
                        params.put("driver_licenced_copy", base64Licence);
                    }

                    if(base64Insurance != null && !base64Insurance.equalsIgnoreCase("")) {
                        params.put("police_verification_copy", base64Insurance);
                    }
                }
                Log.e("Driver Documents API", action + " PARAMS > " + params.toString());
                return params;
            }
        };
        // Uses a 20-second timeout and zero retries, so a timed-out upload is reported as an error
        // and not resent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        /** Volley's Default Request Queue */
        RequestQueue requestQueue = CommonMethods.getRequestQueue(getContext());
        requestQueue.add(stringRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("", "data...." + data);
        // Only results from the gallery request started in goToGallery are handled, and only when
        // the user picked an image rather than cancelling.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            if(data != null) {
                Uri selectedImage = data.getData();
                // The DATA column gives the file path on disk, which BitmapFactory.decodeFile
                // needs; the content Uri itself cannot be decoded this way.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturePath = cursor.getString(columnIndex);
                    cursor.close();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPurgeable = true; //it will help to reclaim memory when app's system is low on memory

                    // A camera photo decoded at full size can exhaust memory, so it is decoded at
                    // the power-of-two fraction that keeps both sides within 2048 pixels.
                    options.inJustDecodeBounds = true;
                    // With inJustDecodeBounds set, this call only fills outWidth and outHeight and
                    // allocates no pixels.
                    BitmapFactory.decodeFile(picturePath, options);
                    options.inSampleSize = 1;
                    while (options.outWidth / options.inSampleSize > 2048 || options.outHeight / options.inSampleSize > 2048) options.inSampleSize *= 2;
                    options.inJustDecodeBounds = false;
                    // The second decode reads the actual pixels at the chosen sample size. It
                    // returns null if the file cannot be decoded, which the else branch below
                    // reports.
                    thumbnail = BitmapFactory.decodeFile(picturePath, options);
                    byte[] byte_arr = null;
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    if (thumbnail != null) {
                        // JPEG at quality 50 sets the upload size, which is the byte count checked
                        // below.
                        thumbnail.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                        byte_arr = stream.toByteArray();
                        long size = byte_arr.length;
                        // The limit applies to the compressed JPEG bytes and not to the original
                        // file. A rejected pick leaves the Base64 field and the preview as they
                        // were.
                        if(size > 1051869){
                            Toast.makeText(getContext(), "Image size is big, please attach up to 2MB image..", Toast.LENGTH_LONG).show();
                        }else {
                            // Any task other than the profile or insurance one falls through to
                            // the licence field, so the three "add" buttons map one-to-one onto
                            // the three fields.
                            if(selectedTask.equalsIgnoreCase("addProfilePic")){
                                base64ProfilePic = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                                ProfilePic.setImageBitmap(thumbnail);
                            }else {
                                if(selectedTask.equalsIgnoreCase("addInsuranceCopy")) {
                                    base64Insurance = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                                    InsuranceCopy.setImageBitmap(thumbnail);
                                }else{
                                    base64Licence = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                                    DriverLicence.setImageBitmap(thumbnail);
                                }
                            }
                        }
                        // The size is logged whether or not the image was accepted.
                        Log.v(getClass().getSimpleName(), " Size of image " + size);
                    } else {
                        // Reached when decodeFile returned null for the picked path.
                        Toast.makeText(getContext(), "Image is not available in internal Device", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
}
