/*
 * Shows a full-screen splash, waits 2500 ms, then sends one POST request for server configuration
 * if the device is online, and closes with a toast if it is not. The response handler walks the
 * returned entries. An "appversion_owner" entry either opens a blocking update dialog or forwards
 * to MainMapActivity or LoginActivity, depending on a stored login flag. An "insurance_companies"
 * entry replaces the shared list in GlobalVariables. The handler and the Volley queue are the two
 * pending sources of work, and onDestroy cancels both, so nothing navigates after the activity is
 * gone.
 */
package com.fenvetra.dial4242.owner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvetra.dial4242.owner.common.GlobalVariables;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashScreenActivity extends Activity {

    private static final String TAG = SplashScreenActivity.class.getName();
    /**
     * Preference name passed to SharedPref.getData together with the key "loggedIn" to decide
     * which screen follows the splash.
     */
    final String OWNER_PREFERENCE = "owner";
    // Splash screen timer
    private static int SPLASH_TIME_OUT = 2500;
    /**
     * Created when the activity is constructed on the main thread, so the delayed runnable also
     * runs there and may touch the UI and call finish.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, otherwise the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // after the splash delay, check the server configuration or close if offline
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Connectivity is checked only once the delay ends, not at launch, so a connection
                // made during the splash still counts.
                if (CommonMethods.isInternetAvailable(SplashScreenActivity.this)) {
                    checkVersionConfiguration();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.str_check_internet), Toast.LENGTH_SHORT).show();
                    finish();
                }

            }
        }, SPLASH_TIME_OUT);
    }

    private void checkVersionConfiguration() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_GET_CONFIG, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "checkServerConfiguration response " + response);

                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.getString("status");
                    // Any other status runs no branch, so the activity stays on the splash without
                    // navigating or finishing.
                    if (status != null && status.equalsIgnoreCase("Success")) {
                        JSONArray dataJSONArray = jsonObj.getJSONArray("data");
                        // Both names are tested for every entry, so the insurance list is still
                        // stored in this callback even when navigation already happened on an
                        // earlier entry.
                        for (int i = 0; i < dataJSONArray.length(); i++) {
                            JSONObject childObj = dataJSONArray.getJSONObject(i);
                            if (childObj.getString("name") != null && childObj.getString("name").equalsIgnoreCase("appversion_owner")) {
                                //show popup if version code is less than server version
                                if (11 < childObj.getInt("value")) {
                                    showUpdator(childObj.getString("description"));
                                } else {
                                    //logged in or not
                                    if (SharedPref.getData(OWNER_PREFERENCE, "loggedIn", SplashScreenActivity.this).equals("loggedIn")) {
                                        Intent mainIntent = new Intent(SplashScreenActivity.this, MainMapActivity.class);
                                        startActivity(mainIntent);
                                        finish();
                                    } else {
                                        Intent mainIntent = new Intent(SplashScreenActivity.this, LoginActivity.class);
                                        startActivity(mainIntent);
                                        finish();

                                    }
                                }
                            }
                            // The value of this entry must be a JSON array, otherwise getJSONArray
                            // throws and the catch below shows the error and finishes.
                            if (childObj.getString("name") != null && childObj.getString("name").equalsIgnoreCase("insurance_companies")) {
                                JSONArray jsonArray = childObj.getJSONArray("value");
                                Log.v("", "list jk"+jsonArray);
                                ArrayList<String> list = new ArrayList<>();
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    // Each element is stored through toString, so numbers or
                                    // nested objects become their JSON text.
                                    list.add(jsonArray.get(j).toString());
                                }
                                // Replaces the previous list as a whole instead of appending to
                                // it, so a second response does not duplicate names.
                                GlobalVariables.insuranceCompanyName = list;
                                Log.v(this.getClass().getSimpleName(), "company list" + list.toString());

                            }


                        }
                    }
                } catch (Exception e) {
                    // Reached when the body is not JSON, a key is missing, or a value has the
                    // wrong type, and it ends the splash with a generic message.
                    e.printStackTrace();
                    Log.e(TAG, "checkServerConfiguration json Exception " + e.getMessage());
                    Toast.makeText(SplashScreenActivity.this.getApplicationContext(), "Some error occured", Toast.LENGTH_LONG).show();
                    finish();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "check Version Configuration Exception " + error.getMessage());
                Toast.makeText(SplashScreenActivity.this.getApplicationContext(), "Some error occured", Toast.LENGTH_LONG).show();
                finish();

            }

        });
        // Waits up to 10000 ms and allows zero retries, so a single timeout goes straight to the
        // error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The activity itself is the tag, which is what lets onDestroy cancel this request with
        // cancelAll(this).
        stringRequest.setTag(this);
        RequestQueue requestQueue = CommonMethods.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving during the delay or the request starts no screen and shows no dialog after.
        handler.removeCallbacksAndMessages(null);
        // Cancels requests in the queue returned by CommonMethods that carry this activity as
        // their tag, so neither listener runs after destruction.
        CommonMethods.getRequestQueue(this).cancelAll(this);
    }

    private Dialog showUpdator(String message) {

        final Dialog dialogUpdate = new Dialog(this, R.style.MyDialogTheme);
        dialogUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpdate.setContentView(R.layout.generic_dialog);
        // Neither an outside touch nor back closes the dialog, which leaves the update button as
        // its only action.
        dialogUpdate.setCanceledOnTouchOutside(false);
        dialogUpdate.setCancelable(false);
        Button btnUpdate = (Button) dialogUpdate.findViewById(R.id.ButtonDialog);
        TextView msgTextView = (TextView) dialogUpdate.findViewById(R.id.messageDialog1);
        msgTextView.setText(message);
        btnUpdate.setText(getResources().getString(R.string.btn_update));
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the store link from this app's own package name, so it points at this
                // app's listing.
                String marketUrl = "market://details?id=" + getPackageName();

                Uri marketUri = Uri.parse(marketUrl);
                final Intent gotoMarket = new Intent(Intent.ACTION_VIEW, marketUri);

                // FLAG_ACTIVITY_NEW_DOCUMENT exists only from API 21, so older devices get the
                // other two flags alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    gotoMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                } else {
                    gotoMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
                // Without an app that handles market links, startActivity throws and the browser
                // link for the same package is opened instead.
                try {
                    startActivity(gotoMarket);
                } catch (Exception e) {
                    // no market app installed, fall back to the web store
                    Intent playIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(playIntent);
                }
            }
        });
        if (dialogUpdate.isShowing())
            dialogUpdate.dismiss();

        dialogUpdate.show();
        return dialogUpdate;
    }
}
