/*
 * Sends the device's Firebase messaging token to the server whenever Firebase reports a new or
 * rotated token. onTokenRefresh reads the current token and passes it through
 * sendRegistrationToServer to saveFcmToken. That method posts it with platform and app version,
 * using the login token and id from the "owner" preferences as an auth header. The request matches
 * the one LoginActivity sends after login, so the server gets the token at sign-in and on each
 * later rotation.
 */
package com.fenvetra.dial4242.owner;

import android.content.SharedPreferences;
import android.util.Log;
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
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    private SharedPreferences lSharedPreferences;
    /**
     * Must match the preference file name LoginActivity writes the login token and id to.
     */
    final String OWNER_PREFERENCE = "owner";

    /**
     * Called when the InstanceID token is updated; sends the new token to the server.
     */

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        // One post per refresh; with the zero-retry policy below, a failed post is not repeated
        // until the next refresh.
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(final String FcmToken) {

        saveFcmToken(FcmToken);

    }
    /**
     * Builds a form POST to the save-FCM endpoint and adds it to the shared request queue; Volley
     * sends it asynchronously, so this returns at once.
     */
    private  void saveFcmToken(final String FcmToken) {
        StringRequest lFCM = new StringRequest(
                Request.Method.POST,
                Constants.OWNER_SAVE_FCM,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("*** SAVE FCM API ***", "data " + response);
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
                // A service has no window, so the toast uses the application context; other error
                // types are only logged above.
                if (ErrorResponse instanceof TimeoutError ||
                        ErrorResponse instanceof NoConnectionError) {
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
                // Read from preferences when Volley performs the request; before any login getData
                // returns empty strings, so the header value is just ":".
                String AuthToken = SharedPref.getData(OWNER_PREFERENCE, Constants.AuthToken, MyFirebaseInstanceIDService.this.getApplicationContext()) + ":" +
                        SharedPref.getData(OWNER_PREFERENCE, Constants.AuthTokenID, MyFirebaseInstanceIDService.this.getApplicationContext()) ;
                params.put(Constants.AuthToken, AuthToken);
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Values must be non-null, as Hashtable rejects null.
                Map<String, String> params = new Hashtable<>();
                params.put(Constants.PLATFORM, Constants.ANDROID);
                params.put(Constants.FCM_TOKEN, FcmToken);
                params.put("app_version", "4.0.1");
                Log.d("OTP Sucess", "params :--->" + params);
                return params;
            }
        };
        // 20-second timeout, single attempt.
        lFCM.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        CommonMethods.getRequestQueue(this).add(lFCM);
    }
}
