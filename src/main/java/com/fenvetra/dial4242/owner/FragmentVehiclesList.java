/*
 * Shows the owner's vehicles in a list fetched from the driver-list endpoint. onCreateView opens a
 * blocking progress dialog and sends one POST through the shared Volley queue. The response
 * listener dismisses the dialog, turns each element of "data" into a Vehicles object in aList, and
 * hands the list to VehiclesListAdapter; the error listener dismisses the dialog and shows a
 * toast. The headers and body parameter come from the saved owner preferences when Volley builds
 * the request.
 */
package com.fenvetra.dial4242.owner;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.fenvetra.dial4242.owner.adapter.VehiclesListAdapter;
import com.fenvetra.dial4242.owner.model.Vehicles;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentVehiclesList extends Fragment {
    ListView listView;

    /**
     * Filled only by the response listener, and recreated on every onCreateView, so rows from an
     * earlier request are not carried over.
     */
    ArrayList<Vehicles> aList;
    VehiclesListAdapter adapter;
    /**
     * Passed as the first argument to SharedPref.getData when reading the token, token id and
     * mobile number.
     */
    final String OWNER_PREFERENCE = "owner";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vehicles_list, container, false);

        listView = (ListView) view.findViewById(R.id.list_view);
        aList = new ArrayList<>();

        // The dialog is not cancelable. onResponse or onErrorResponse is what dismisses it.
        CommonMethods.showDialog(getContext(), "Please Wait", "Loading Vehicles details", false);
        vehiclesListApi();
        // Records this screen in the shared Constants.CurrentFragment field.
        Constants.CurrentFragment = "1";
        return view;
    }

    private void vehiclesListApi() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_NEARBY_AMBULANCES, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CommonMethods.dismissDialog();
                Log.e("", "Nearby Ambulance API response" + response);

                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    String message = object.getString("message");
                    // "status" and "message" must both be present. getString throws otherwise, and
                    // the catch prints the trace and shows a general error.
                    if (status != null && status.equalsIgnoreCase("Success")) {


                        JSONArray jsonArray = object.getJSONArray("data");

                        // Each element must carry all seven fields. A missing one throws
                        // JSONException, which ends the loop before the adapter is set, so no list
                        // appears and the general error toast is shown instead.
                        for (int i = 0; i < jsonArray.length(); i++) {

                            Vehicles obj = new Vehicles();
                            JSONObject json = jsonArray.getJSONObject(i);

                            String mobile_no = json.getString("mobile_no");
                            String vehicle_type = json.getString("vehicle_type");
                            String type = json.getString("type");
                            String full_name = json.getString("full_name");
                            String phone_type = json.getString("phone_type");
                            String ambulance_number = json.getString("ambulance_number");
                            String onlineofflinestatus = json.getString("onlineofflinestatus");

                            obj.setMobile_no(mobile_no);
                            obj.setVehicle_type(vehicle_type);
                            obj.setAmbulance_type(type);
                            obj.setDriver_name(full_name);
                            obj.setDriver_device_type(phone_type);
                            obj.setAmbulance_number(ambulance_number);
                            obj.setOnline_offline_status(onlineofflinestatus);


                            aList.add(obj);
                        }

                        // An empty "data" array sets no adapter, so the list stays blank and no
                        // message is shown.
                        if (aList.size() > 0) {
                            adapter = new VehiclesListAdapter(getContext(), aList);
                            listView.setAdapter(adapter);
                        }

                    } else if (status != null && message != null && status.equalsIgnoreCase("Failure") && message.equalsIgnoreCase("No ambulance found")) {
                        Toast.makeText(getContext(), "No Record"+" "+"Found", Toast.LENGTH_LONG).show();
                    }
                    // This check is separate from the status branches, so the toast appears for
                    // any status whose message is "Authorization failed".
                    if (message != null && message.equalsIgnoreCase("Authorization failed")) {
                        Toast.makeText(getContext(), "Authorization failed", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Some error occured", Toast.LENGTH_SHORT).show();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "callforNearbyAmbulanceCall ErrorResponse: " + error);
                CommonMethods.dismissDialog();
                // The fragment may already be detached when the error arrives; getContext() then
                // returns null and the toast is skipped.
                if (getContext() != null)
                    Toast.makeText(getContext(), "Some error occured", Toast.LENGTH_SHORT).show();
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                }
                else if (error instanceof AuthFailureError) {

                }
                else if (error instanceof ServerError) {

                }
                else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {

                }
            }
        }) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();


                String auth_token = SharedPref.getData(OWNER_PREFERENCE, Constants.AuthToken, getContext());
                String authTokenId = SharedPref.getData(OWNER_PREFERENCE, Constants.AuthTokenID, getContext());

                // Token and token id are joined with a colon: token "abc" and id "12" give the
                // header authtoken: abc:12.
                String authentication = auth_token + ":" + authTokenId;
                map.put(Constants.AuthToken, authentication);
                return map;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // The owner's saved mobile number is sent as the mobile_no form field.
                map.put(Constants.MobileNumber, SharedPref.getData(OWNER_PREFERENCE, Constants.Mb_No, getContext()));

                Log.e("", "callforNearbyAmbulanceCall PARAMS : " + map.toString());

                return map;
            }

        };
        // A 20-second timeout with zero retries, so a slow or failed call reaches onErrorResponse
        // once and is never resent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20*1000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // One app-wide request queue serves every call.
        CommonMethods.getRequestQueue(getContext()).add(stringRequest);
    }
}
