/*
 * Collects a driver's full name, email, country code and mobile number, checks them on the device,
 * and sends them to the driver-details endpoint. When GlobalVariables.selectedDriverID is
 * non-empty, the screen first loads that driver with a "get" call and later saves with "update";
 * otherwise it saves with "insert". Every call goes through callDriverDetailsAPI, which posts the
 * action along with the values held in sFullName, sEmail, sCountryCode and sMobile, so those
 * fields must be filled before an insert or update is queued. A successful save moves on to
 * FragmentAddVehicleDetails, and a successful insert stores the new driver_id in the shared static
 * so later calls act on that record.
 */
package com.fenvetra.dial4242.owner.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvetra.dial4242.owner.CommonMethods;
import com.fenvetra.dial4242.owner.Constants;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FragmentAddDriverDetails extends Fragment {
    private EditText fullName, mobNo, countryCode, email;
    private TextView Preceed;
    /**
     * Last values read from the form or loaded by a "get" reply; getParams reads these fields, not
     * the views, when Volley builds the request body.
     */
    private String sFullName, sMobile, sCountryCode, sEmail;
    /**
     * Labels for the three steps of the progress bar at the top of the form.
     */
    String[] stateData = {"Driver details", "Vehicle details", "Upload"};
    /**
     * Name of the shared preference store from which getHeaders reads the auth token and its ID.
     */
    final String OWNER_PREFERENCE = "owner";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_driver_details, container, false);
        attachUi(rootView);
        Constants.CurrentFragment = "7";
        return rootView;
    }


    private void attachUi(View rootView) {

        fullName = (EditText) rootView.findViewById(R.id.id_edt_full_name);
        mobNo = (EditText) rootView.findViewById(R.id.id_edt_mobile);
        countryCode = (EditText) rootView.findViewById(R.id.id_edt_country_code);
        email = (EditText) rootView.findViewById(R.id.id_edt_emailAddress);
        Preceed = (TextView) rootView.findViewById(R.id.id_btnProceed);
        StateProgressBar stateProgressBar = (StateProgressBar) rootView.findViewById(R.id.state_progress_bar_id);
        stateProgressBar.setStateDescriptionData(stateData);

        // An existing driver is selected, so the form is filled from the server; the same
        // non-empty test later picks "update" over "insert" on submit.
        if (GlobalVariables.selectedDriverID != null && !GlobalVariables.selectedDriverID.equals("")) {//Get Driver Details
            callDriverDetailsAPI("get");
        }

        Preceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read fresh on each tap and kept in fields, because the request built
                // below takes its parameters from these fields.
                sFullName = fullName.getText().toString();
                sEmail = email.getText().toString();
                sCountryCode = countryCode.getText().toString();
                sMobile = mobNo.getText().toString();

                // Checks run in order and stop at the first failure, showing one toast: name,
                // blank email, email shape, email pattern, country code, then mobile number.
                if (sFullName.trim().length() == 0) {
                    Toast.makeText(getActivity(), "Full name cannot be empty", Toast.LENGTH_SHORT).show();
                } else if (sEmail.trim().length() == 0) {
                    Toast.makeText(getActivity(), "Email cannot be blank", Toast.LENGTH_SHORT).show();
                } else if (sEmail.contains("@")
                        && sEmail.contains(".")
                        && !sEmail.substring(sEmail.lastIndexOf(".") + 1).isEmpty()) {

                    if (!isValidEmail(sEmail.trim()))
                        Toast.makeText(getActivity(), "Please enter valid email address", Toast.LENGTH_SHORT).show();
                    else if (sCountryCode.trim().length() == 0) {
                        Toast.makeText(getActivity(), "Country code cannot be empty", Toast.LENGTH_SHORT).show();
                    } else if (sMobile.isEmpty()) {
                        Toast.makeText(getActivity(), "Please enter mobile number", Toast.LENGTH_SHORT).show();
                    } else if (sMobile.length() < 10) {
                        // Only a minimum of 10 characters is enforced, so "98765" (5 characters)
                        // is rejected here while any longer entry passes.
                        Toast.makeText(getActivity(), getString(R.string.plz_enter_valid_number), Toast.LENGTH_LONG).show();
                    } else {

                        // Same selected-driver test as on load: a non-empty ID means the record
                        // already exists on the server and is updated.
                        if (GlobalVariables.selectedDriverID != null && !GlobalVariables.selectedDriverID.equals("")) {//Update Driver Details
                            callDriverDetailsAPI("update");
                        } else {//Insert Driver Details
                            callDriverDetailsAPI("insert");
                        }
                    }

                } else {
                    Toast.makeText(getActivity(), "Please Enter Valid Email Address", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * method is used for checking valid email id format.
     *
     * @param email
     * @return boolean true for valid false for invalid
     */
    private static boolean isValidEmail(CharSequence email) {
        // Returns false for null; otherwise the whole string, not just part of it, must match the
        // platform email pattern.
        return (email != null && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }

    /**
     * Posts one request for the given action ("get", "insert" or "update"); Volley delivers the
     * reply to the listeners below on the main thread, and the captured action tells each reply
     * which call it belongs to.
     */
    private void callDriverDetailsAPI(final String action) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_ADD_DRIVER_DETAILS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The shared progress dialog is dismissed as soon as any reply arrives,
                        // before parsing.
                        CommonMethods.dismissDialog();
                        Log.e("Driver Registration", action + " API Response >> " + response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws if status or message is missing, which lands in the
                            // catch and shows the general error.
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");

                            if (status != null && status.equalsIgnoreCase("Success")) {

                                // A successful "get" only refills the form and its backing fields;
                                // it does not navigate.
                                if (action.equalsIgnoreCase("get")) {
                                    JSONObject dataObject = jsonObject.getJSONObject("data");
                                    sFullName = dataObject.getString("full_name");
                                    sCountryCode = dataObject.getString("country_code");
                                    sMobile = dataObject.getString("mobile_no");
                                    sEmail = dataObject.getString("email_id");

                                    //Set edit text
                                    fullName.setText(sFullName);
                                    countryCode.setText(sCountryCode);
                                    email.setText(sEmail);
                                    mobNo.setText(sMobile);
                                } else {
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                                    // Only a "Record inserted" message (any case) stores the new
                                    // ID; after that, reopening this screen loads and updates that
                                    // driver instead of inserting again.
                                    if (message.equalsIgnoreCase("Record inserted")) {
                                        JSONObject dataObject = jsonObject.getJSONObject("data");
                                        GlobalVariables.selectedDriverID = dataObject.getString("driver_id");
                                    }

                                    Fragment fragmentAddVehicleDetails = new FragmentAddVehicleDetails();
                                    FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();
                                    mFragmentTransaction.replace(R.id.mapFrameLayout, fragmentAddVehicleDetails);
                                    // The transaction uses replace without addToBackStack, so this
                                    // form is not kept on the fragment back stack.
                                    mFragmentTransaction.commit();
                                }

                            } else {
                                // On failure, "data" holds per-field messages. mobile_no is shown
                                // first, then email_id, and the general message only when both are
                                // empty. If either key is missing, getString throws and a general
                                // error is shown.
                                JSONObject dataObject = jsonObject.getJSONObject("data");

                                if (!dataObject.getString("mobile_no").equals("")) {
                                    Toast.makeText(getActivity(), dataObject.getString("mobile_no"), Toast.LENGTH_LONG).show();
                                } else if (!dataObject.getString("email_id").equals("")) {
                                    Toast.makeText(getActivity(), dataObject.getString("email_id"), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // The reply can arrive after the fragment is detached, when
                            // getActivity() returns null, so the toast is skipped then.
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "Some error occured", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "Driver Details ErrorResponse: " + error);
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Some error occured", Toast.LENGTH_SHORT).show();
            }
        }) {

            /**passing header data to the server*/
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The header value is the stored auth token and token ID joined by a colon, such
                // as "abc:42", sent under the Constants.AuthToken key.
                String header = SharedPref.getData(OWNER_PREFERENCE, Constants.AuthToken, getContext()) + ":" + SharedPref.getData(OWNER_PREFERENCE, Constants.AuthTokenID, getContext());
                headers.put(Constants.AuthToken, header);
                // Only the header names are logged, not the token value.
                Log.e("", "Get Driver Details HEADER : " + headers.keySet().toString());
                return headers;
            }

            /**passing driver details params to the server*/
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", action);

                // A "get" sends just the ID; "insert" sends the form fields without an ID; any
                // other action, including "update", sends the ID and the fields.
                if (action.equalsIgnoreCase("get")) {
                    params.put("driver_id", GlobalVariables.selectedDriverID);
                } else if (action.equalsIgnoreCase("insert")) {
                    params.put("full_name", sFullName);
                    params.put("email_id", sEmail);
                    params.put("country_code", sCountryCode);
                    params.put("mobile_no", sMobile);
                    params.put("phone_type", "android");
                } else {
                    params.put("driver_id", GlobalVariables.selectedDriverID);
                    params.put("full_name", sFullName);
                    params.put("email_id", sEmail);
                    params.put("country_code", sCountryCode);
                    params.put("mobile_no", sMobile);
                    params.put("phone_type", "android");
                }

                Log.e("Driver Details API", action + " PARAMS > " + params.toString());
                return params;
            }
        };

        // A 20 s timeout with zero retries means a slow or failed call is tried once and then
        // reaches onErrorResponse; with no retries, the backoff multiplier has no effect.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // One app-wide queue serves every call.
        RequestQueue requestQueue = CommonMethods.getRequestQueue(getContext());
        requestQueue.add(stringRequest);
    }

}
