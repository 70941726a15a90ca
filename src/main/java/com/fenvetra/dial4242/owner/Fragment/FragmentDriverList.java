/*
 * Fetches the owner's drivers and their vehicles and shows them as a list. onCreateView shows a
 * blocking progress dialog and posts a Volley request. The request carries the stored auth token
 * in a header and the stored mobile number in the body. The response listener turns each entry of
 * "data" into a Vehicles row in aList and binds a DriverListAdapter. A "No ambulance found"
 * message swaps the list for a no-data text, and other failures show a toast. The add-driver
 * button clears the selected driver id and replaces the map frame container with the add-driver
 * form.
 */
package com.fenvetra.dial4242.owner.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvetra.dial4242.owner.CommonMethods;
import com.fenvetra.dial4242.owner.Constants;
import com.fenvetra.dial4242.owner.R;
import com.fenvetra.dial4242.owner.SharedPref;
import com.fenvetra.dial4242.owner.adapter.DriverListAdapter;
import com.fenvetra.dial4242.owner.common.GlobalVariables;
import com.fenvetra.dial4242.owner.model.Vehicles;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentDriverList extends Fragment {
    /**
     * Name of the SharedPref store from which the auth token, token id and mobile number are read.
     */
    final String OWNER_PREFERENCE = "owner";
    ListView listView;
    DriverListAdapter adapter;
    /**
     * Rows built from the response; only the success branch of the response listener fills it.
     */
    ArrayList<Vehicles> aList;
    private TextView AddNewDriver, noDataFound;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_driver_list, container, false);
        listView = view.findViewById(R.id.list_view);
        AddNewDriver = view.findViewById(R.id.id_add_driver);

        // A fresh list is made each time the view is created, so rows from an earlier view never
        // carry over.
        aList = new ArrayList<>();
        aList.clear();

        // Both the response and the error listener dismiss this dialog first, so it closes
        // whatever the outcome.
        CommonMethods.showDialog(getContext(),"Please Wait","Loading driver list",false);
        // Volley delivers the reply on the main thread only after onCreateView returns, so
        // noDataFound, looked up below, is set by the time the listener uses it.
        callDriverListApi();

        // Marks this screen as the current fragment
        Constants.CurrentFragment = "1";

        noDataFound = view.findViewById(R.id.txtnodata);
        AddNewDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any driver chosen earlier before the add-driver form opens.
                GlobalVariables.selectedDriverID = "";

                Fragment fragment = new FragmentAddDriverDetails();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // The transaction replaces whatever sits in mapFrameLayout and is not added to the
                // back stack.
                fragmentTransaction.replace(R.id.mapFrameLayout,fragment);
                fragmentTransaction.commit();
            }
        });

        return view;
    }

    private void callDriverListApi() {

        // POST request whose headers and body come from the getHeaders and getParams overrides
        // below.
        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.API_NEARBY_AMBULANCES,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        CommonMethods.dismissDialog();
                        Log.e("callDriverListApi", "Rresponse > " + response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws a JSONException if "status" or "message" is
                            // missing, which lands in the catch and shows the generic error toast.
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");

                            if (status != null && status.equalsIgnoreCase("Success")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // Every element must have id, type, full_name and
                                // ambulance_number; a missing key aborts the loop there, leaving
                                // the earlier rows in aList but never bound.
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    Vehicles vehicles = new Vehicles();
                                    JSONObject dataObject = jsonArray.getJSONObject(i);

                                    String driverID = dataObject.getString("id");
                                    String vahicalType = dataObject.getString("type");
                                    String fullName = dataObject.getString("full_name");
                                    String ambulanceNO = dataObject.getString("ambulance_number");

                                    vehicles.setAmbulance_type(vahicalType);
                                    vehicles.setDriver_name(fullName);
                                    vehicles.setAmbulance_number(ambulanceNO);
                                    vehicles.setDriverID(driverID);

                                    aList.add(vehicles);
                                }

                                // On a success reply with an empty "data" array, nothing changes
                                // on screen: the list and the no-data text keep their current
                                // visibility.
                                if (aList.size() > 0) {
                                    adapter = new DriverListAdapter(getContext(), aList);
                                    listView.setVisibility(View.VISIBLE);
                                    noDataFound.setVisibility(View.GONE);
                                    listView.setAdapter(adapter);
                                }

                            } else if (message.equalsIgnoreCase("No ambulance found")) {
                                // The message is compared only when status is not "Success"; this
                                // text hides the list and shows the no-data label.
                                listView.setVisibility(View.GONE);
                                noDataFound.setVisibility(View.VISIBLE);
                            }else if (message.equalsIgnoreCase("Authorization failed")){
                                Toast.makeText(getContext(),"Authorization failed",Toast.LENGTH_LONG).show();
                            }else {
                                // Any other non-success message is shown to the user exactly as
                                // the server sent it.
                                Toast.makeText(getContext(),message,Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(getContext(), "Some error occured", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("", "callDriverListApi ErrorResponse: " + error);
                        CommonMethods.dismissDialog();
                        // getContext returns null once the fragment is detached, so the toast is
                        // skipped rather than built on a null context.
                        if (getContext() != null)
                            Toast.makeText(getContext(), "Some error occured", Toast.LENGTH_SHORT).show();
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                        } else if (error instanceof AuthFailureError) {

                        } else if (error instanceof ServerError) {

                        } else if (error instanceof NetworkError) {

                        } else if (error instanceof ParseError) {

                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Header value is the token and its id joined by a colon; for example, token "abc"
                // and id "7" give "abc:7".
                String authToken = SharedPref.getData(OWNER_PREFERENCE, Constants.AuthToken, getContext()) + ":" + SharedPref.getData(OWNER_PREFERENCE, Constants.AuthTokenID, getContext());
                params.put(Constants.AuthToken, authToken);
                Log.e("", "callDriverListApi HEADER : " + params.toString());
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The stored mobile number identifies the owner whose drivers are listed.
                String mobileNumber = SharedPref.getData(OWNER_PREFERENCE, Constants.Mb_No, getContext());
                params.put(Constants.MobileNumber, mobileNumber);
                Log.e("", "callDriverListApi PARAMS : " + params.toString());
                return params;
            }
        };
        // The timeout is 20000 ms with zero retries, so the request is sent once and the backoff
        // multiplier is never applied.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request goes on the queue supplied by CommonMethods rather than one made here.
        RequestQueue queue = CommonMethods.getRequestQueue(getContext());
        queue.add(postRequest);
    }
}
