/*
 * Runs a full-screen login form that checks runtime permissions, validates the entered mobile
 * number and password, and posts them to the login endpoint with Volley. Both the launch and each
 * submit tap go through getDevicePermission, which on Android 6.0 and later asks for location,
 * call and storage until all are held, and only then reaches validateLoginApi. A successful reply
 * stores the auth token, its id, the mobile number and a logged-in flag in the "owner"
 * preferences. It then sends the current Firebase messaging token to the server with those
 * credentials as a header, and replaces this screen with MainMapActivity.
 */
package com.fenvetra.dial4242.owner;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Request code for the combined location, call and storage request made in
     * getDevicePermission; onRequestPermissionsResult handles only this code.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION_CALL_STORAGE = 101;
    /**
     * Request code used when the call button asks for CALL_PHONE alone; no case in
     * onRequestPermissionsResult matches it, so a grant does not start the call and the button
     * must be tapped again.
     */
    public static final int PERMISSION_REQUEST_CALL = 11;
    Button submit;
    EditText mobNo, password;
    /**
     * Inputs copied from the fields by validateLoginApi; getParams reads them when the login
     * request is sent, so validation must run first. authToken keeps the token from the last
     * successful login.
     */
    String MobileNumber, Password,authToken;
    private ProgressBar login_progress;
    /**
     * Request code used by checkLocationPermission.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Name of the preference file that holds the login data; MyFirebaseInstanceIDService reads the
     * same file and keys for its auth header.
     */
    final String OWNER_PREFERENCE = "owner";
    ImageButton callButton;
    private FirebaseAnalytics mFirebaseAnalytics;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise the
        // platform throws, so these two lines come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        attachUi();
        // attachUi must run before this, because validation reads the EditText fields. When all
        // permissions are already held, validation runs at once; with the fields still empty it
        // stops at the mobile-number toast and nothing is sent.
        getDevicePermission();
    }

    /**
     * Binds the layout views and wires the submit and call buttons.
     */
    private void attachUi() {
        submit = (Button) findViewById(R.id.submitBtnLogin);
        mobNo = (EditText) findViewById(R.id.mbNoInLogin);
        password = (EditText) findViewById(R.id.passwordInLogin);
        login_progress = (ProgressBar) findViewById(R.id.progressBarInLogin);
        callButton = (ImageButton)findViewById(R.id.callButton);
        submit.setOnClickListener(clkSubmit);
        callButton.setOnClickListener(call);

    }
    /**
     * Dials a fixed number with ACTION_CALL, which places the call directly and so needs
     * CALL_PHONE; without it the permission is requested with code 11 and no call is made on this
     * tap.
     */
    private View.OnClickListener call = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent phoneIntent = new Intent(Intent.ACTION_CALL);
            phoneIntent.setData(Uri.parse("tel:18601204242"));
            if (ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CALL);
            } else {
                startActivity(phoneIntent);
            }
        }
    };
    /**
     * Submit goes through the permission check rather than straight to validation, so on Android
     * 6.0 and later a login is only attempted once location, call and storage are all granted;
     * after granting, the user taps again because the result handler does not resume the login.
     */
    private View.OnClickListener clkSubmit = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LoginActivity.this.getDevicePermission();
        }
    };

    /**
     * Posts the mobile number and password as form fields and handles the JSON reply in the
     * response listener; called only from validateLoginApi after the inputs pass the local checks.
     */
    private void loginAuthenticationApi(){
        StringRequest loginAuthentication = new StringRequest(
                Request.Method.POST,
                Constants.API_LOGIN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject loginObj = new JSONObject(response);
                            // The reply needs both status and message; if either is missing
                            // getString throws and the catch below only prints the trace.
                            String statusCode = loginObj.getString("status");
                            String messageCode = loginObj.getString("message");
                            String mobNoError=null,passwordError=null;
                            Log.e("loginAuthentication",statusCode);
                            // Status is compared case-insensitively, so "SUCCESS" and "success"
                            // both count as a successful login.
                            if (statusCode.equalsIgnoreCase("Success")){
                                JSONObject dataObj = loginObj.getJSONObject("data");
                                authToken  = dataObj.getString("authtoken");
                                String AuthTokenID = dataObj.getString("id");
                                // Preferences are written with apply, which updates the in-memory
                                // copy at once, so the auth header built in saveFcmToken already
                                // sees the new token and id.
                                SharedPref.putData(OWNER_PREFERENCE, "loggedIn", "loggedIn", LoginActivity.this);
                                SharedPref.putData(OWNER_PREFERENCE, Constants.AuthToken, authToken, LoginActivity.this);
                                SharedPref.putData(OWNER_PREFERENCE, Constants.AuthTokenID, AuthTokenID, LoginActivity.this);
                                SharedPref.putData(OWNER_PREFERENCE, Constants.Mb_No, MobileNumber, LoginActivity.this);
                                // The token is read now: when the screen was built it could
                                // still be null. Later rotations are sent by
                                // MyFirebaseInstanceIDService.
                                saveFcmToken(FirebaseInstanceId.getInstance().getToken());
                                // finish removes the login screen, so Back from the map screen
                                // does not return here.
                                Intent loginIntent = new Intent(LoginActivity.this,MainMapActivity.class);
                                startActivity(loginIntent);
                                finish();
                            }else if (statusCode.equalsIgnoreCase("Failure")){
                                // For validation errors the data object maps field names to
                                // messages; the messages are only collected here and shown by the
                                // block below.
                                if (messageCode.equalsIgnoreCase("Validation error")){
                                    JSONObject dataObj = loginObj.getJSONObject("data");
                                    if (dataObj.has(Constants.MobileNumber)){
                                        mobNoError = dataObj.getString(Constants.MobileNumber);
                                    }if (dataObj.has(Constants.Password)){
                                        passwordError = dataObj.getString(Constants.Password);
                                    }
                                }else{
                                    Toast.makeText(LoginActivity.this, messageCode, Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Only one validation message is shown, mobile number first: a reply
                            // with errors for both fields toasts just the mobile-number text.
                            if (messageCode != null && messageCode.equalsIgnoreCase("Validation error")){
                                if (mobNoError != null && mobNoError.length() > 0){
                                    Toast.makeText(LoginActivity.this,""+mobNoError,Toast.LENGTH_SHORT).show();
                                }else if (passwordError != null && passwordError.length() > 0){
                                    Toast.makeText(LoginActivity.this,""+passwordError,Toast.LENGTH_SHORT).show();
                                }
                            }
                            login_progress.setVisibility(View.GONE);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every Volley error, whatever its type, hides the spinner and shows the
                        // same time-out message.
                        login_progress.setVisibility(View.GONE);
                        Toast.makeText(LoginActivity.this, "Connection time out...", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Hashtable refuses null values; both fields are non-null here because
                // validateLoginApi fills them from getText().toString().
                Map<String, String> params = new Hashtable<>();
                params.put(Constants.MobileNumber,MobileNumber);
                params.put(Constants.Password,Password);
                return params;
            }
        };
        // A 60-second socket timeout with zero retries, so the login is attempted once and a slow
        // server reaches the error listener after about a minute; the backoff multiplier has no
        // effect without retries.
        loginAuthentication.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // One app-wide request queue serves every call.
        CommonMethods.getRequestQueue(this).add(loginAuthentication);
    }

    /**
     * Posts the given Firebase token with platform and app version to the save-FCM endpoint,
     * authenticated by the token and id just stored; called only from the success branch, right
     * before this activity finishes.
     */
    private  void saveFcmToken(final String FcmToken) {
        StringRequest lFCM = new StringRequest(
                Request.Method.POST,
                Constants.OWNER_SAVE_FCM,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("*** SAVE FCM API ***", "data ::: " + response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            String status = jObj.getString("status");
                            String message = jObj.getString("message");
                            if (status.equalsIgnoreCase("Success")) {


                            } else if (status.equalsIgnoreCase("Failure")) {


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError ErrorResponse) {
                Log.e("", "ErrorResponse: " + ErrorResponse);
                CommonMethods.dismissDialog();
                if (ErrorResponse instanceof TimeoutError ||
                        ErrorResponse instanceof NoConnectionError) {
                    // The toast uses the application context because, by the time this runs, the
                    // success branch has already called finish on the activity.
                    Toast.makeText(getApplicationContext(), "Connection time out...", Toast.LENGTH_LONG).show();
                } else
                if (ErrorResponse instanceof AuthFailureError) {

                } else if (ErrorResponse instanceof ServerError) {

                } else if (ErrorResponse instanceof NetworkError) {

                } else if (ErrorResponse instanceof ParseError) {

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Volley calls getHeaders when it performs the request, so the values are read
                // from preferences then; token and id are joined with a colon, e.g. token "abc"
                // and id "17" give "abc:17".
                String AuthToken = SharedPref.getData(OWNER_PREFERENCE, Constants.AuthToken, LoginActivity.this) + ":" +
                        SharedPref.getData(OWNER_PREFERENCE, Constants.AuthTokenID, LoginActivity.this) ;
                params.put(Constants.AuthToken, AuthToken);
                Log.d("params Headers", "params :--->" + params.keySet());
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Hashtable throws on a null value, so FcmToken must be non-null when Volley
                // builds the body.
                Map<String, String> params = new Hashtable<>();
                params.put(Constants.PLATFORM, Constants.ANDROID);
                params.put(Constants.FCM_TOKEN, FcmToken);
                params.put("app_version", "4.0.1");
                Log.d("param ", "params :--->" + params);
                return params;
            }
        };
        // 20-second timeout with no retries: a single attempt.
        lFCM.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        CommonMethods.getRequestQueue(this).add(lFCM);
    }

    /**
     * Returns true when fine location is already granted; otherwise requests it with code 99 and
     * returns false, and the caller must wait for the result. Both rationale branches send the
     * same request, so no explanation is shown first, and onRequestPermissionsResult has no case
     * for code 99.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Marked for API 23 because the activity's shouldShowRequestPermissionRationale exists from
     * then; code 101 is only requested on those versions.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // grantResults follows the order of the request array in getDevicePermission: index 0
            // location, 1 call, 2 storage.
            case MY_PERMISSIONS_REQUEST_LOCATION_CALL_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("PERMISSION_GRANTED","101");
                }

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Log.v(getClass().getSimpleName(), " Inside denied permission 1"
                    );
                    // A denied permission whose rationale flag is false can no longer be prompted
                    // for (for example after "don't ask again"), so only Settings can grant it;
                    // otherwise the full request is repeated at once.
                    if ( !shouldShowRequestPermissionRationale (Manifest.permission.ACCESS_FINE_LOCATION)) {
                        openDialog("Location");
                    }else{
                        getDevicePermission();
                    }
                    // Returning here leaves the call result unexamined until location has been
                    // granted; the storage result is never checked.
                    return;

                }

                // Reached only when location was granted; the same dialog-or-retry rule is applied
                // to CALL_PHONE.
                if (grantResults.length > 0
                        && grantResults[1] == PackageManager.PERMISSION_DENIED) {

                    Log.v(getClass().getSimpleName(), " Inside denied permission 2 "
                    );
                    if ( !shouldShowRequestPermissionRationale (Manifest.permission.CALL_PHONE)) {
                        openDialog("CALL");
                    }else{
                        getDevicePermission();
                    }

                }
            }
        }
    }

    /**
     * Below Android 6.0 permissions are granted at install, so validation proceeds directly. On
     * 6.0 and later all three are requested together if any one is missing, and validation is
     * skipped for this call.
     */
    private void getDevicePermission() {
        if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheckForLocation = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION); //Location
            int permissionCheckForCall = checkSelfPermission(android.Manifest.permission.CALL_PHONE);
            int permissionCheckForStorage = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionCheckForLocation != PackageManager.PERMISSION_GRANTED ||
                    permissionCheckForCall != PackageManager.PERMISSION_GRANTED ||
                    permissionCheckForStorage != PackageManager.PERMISSION_GRANTED ) {

                requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_LOCATION_CALL_STORAGE);

                Log.v(getClass().getSimpleName(), "Inside outgping calls....Do something for read phone state");
            } else {
                validateLoginApi();
            }
        }
        else  {
            validateLoginApi();
        }
    }

    /**
     * Checks run in this order and stop at the first failure, focusing that field: empty number,
     * empty password, number shorter than 10 characters, password shorter than 8. For example
     * "98765" with password "secret123" fails on the number's length.
     */
    private void validateLoginApi() {
        MobileNumber = mobNo.getText().toString();
        Password = password.getText().toString();
        if (MobileNumber.isEmpty()){
            Toast.makeText(this,"Please enter mobile number",Toast.LENGTH_LONG).show();
            mobNo.requestFocus();
        }
        else if (Password.isEmpty()){
            Toast.makeText(this,"Please enter Password",Toast.LENGTH_LONG).show();
            password.requestFocus();
        }
        else if (MobileNumber.length()< 10){
            Toast.makeText(this,getString(R.string.plz_enter_valid_number), Toast.LENGTH_LONG).show();
            mobNo.requestFocus();
        }
        else if (Password.length() < 8){
            Toast.makeText(this,getString(R.string.invalid_details), Toast.LENGTH_LONG).show();
            password.requestFocus();
        }else if (CommonMethods.isInternetAvailable(this)) {
            // The keyboard is hidden only when some view holds focus, since the window token comes
            // from that view.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (this.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
            }
            loginAuthenticationApi();
            // The spinner is shown after enqueueing; both listeners hide it again.
            login_progress.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(this, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a dialog that cannot be dismissed by Back or an outside tap; its only button opens
     * this app's system settings page, where denied permissions can be enabled. The message names
     * call and location whatever value is passed.
     */
    private void openDialog(String permission) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Permission Require");
        String text = "Dial4242 App requires CALL and LOCATION permissions to be enabled. Please go to \u201cSettings\u201d and enable these permissions to register/Login into Dial4242.";

        alertDialogBuilder.setMessage(text).setCancelable(false);

        alertDialogBuilder.setPositiveButton("SETTINGS", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
                // A package: URI with this app's name selects its details page in Settings.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
