/*
 * Drives the vehicle step of a three-step driver onboarding form: it loads a selected driver's
 * vehicle record from the server, fills the inputs and pickers, and posts the edited record back.
 * onCreateView resets the shared pick lists and calls attachUi, which binds the views and, when a
 * driver is selected, sends a "get" request. That response fills the fields and the type pickers,
 * then chains a state-list request. A state pick chains a city request, and a city pick chains a
 * suburb request. The chosen values live in string fields shared by the listeners and the request
 * builders; Proceed checks them and sends "update", and a successful update moves on to
 * FragmentAddDocuments.
 */
package com.fenvetra.dial4242.owner.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvetra.dial4242.owner.CommonMethods;
import com.fenvetra.dial4242.owner.Constants;
import com.fenvetra.dial4242.owner.R;
import com.fenvetra.dial4242.owner.SharedPref;
import com.fenvetra.dial4242.owner.common.GlobalVariables;
import com.fenvetra.dial4242.owner.model.PlaceData;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kofigyan.stateprogressbar.StateProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentAddVehicleDetails extends Fragment {

    /**
     * Labels for the three steps of the progress bar, in display order; this screen is the second
     * step.
     */
    String[] stateData = {"Driver details", "Vehicle details", "Upload"};
    private EditText edtAmbulanceNum, edtLicenceNum;
    private CheckBox checkBoxDoctor, checkBoxAC;
    private TextView proceed, tvState, tvCity, tvSuburb, tvAmbuType, tvVehType;
    /**
     * Current form values as they will be posted. sAmbulanceType, sState and sCity hold server
     * ids, while sVehicleType and sSuburb hold the displayed text. The two availability fields
     * hold "1" or "0". Each is set by the "get" response, by a picker listener or by the Proceed
     * click.
     */
    private String sAmbulanceNo, sLicenceNo, sDoctorAvailabilty, sACavailability, sAmbulanceType, sVehicleType,
            sSuburb, sCity, sState, sCountry;
    private Spinner spinnerState,spinnerCity,spinnerSuburb,spinnerAmbulanceType,spinnerVehicleType;

    /**
     * The location fields start empty rather than null, so the location checks on Proceed fail
     * until a value is loaded or picked. sAmbulanceType and sVehicleType start null, and the null
     * checks on Proceed handle that.
     */
    public FragmentAddVehicleDetails() {
        sSuburb = "";
        sCity = "";
        sState = "";
        sCountry = "";
    }

    /**
     * Name of the preferences store that getHeaders reads the auth token and token id from.
     */
    final String OWNER_PREFERENCE = "owner";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_add_vehicle_details, container, false);

        // The response handlers append to these shared lists, and the listeners look entries up by
        // spinner position. Clearing them here keeps a recreated view from holding a second
        // placeholder and repeated entries, which would shift every position. The city list is
        // also cleared on each reload.
        GlobalVariables.stateList.clear();
        GlobalVariables.cityList.clear();
        GlobalVariables.ambulanceTypeList.clear();

        attachUi(v);
        // Records this screen in the shared CurrentFragment marker.
        Constants.CurrentFragment = "8";

        return v;
    }

    private void attachUi(View view) {

        StateProgressBar stateProgressBar = (StateProgressBar) view.findViewById(R.id.state_progress_bar_id);
        stateProgressBar.setStateDescriptionData(stateData);

        edtAmbulanceNum = view.findViewById(R.id.id_edt_ambu_number);
        edtLicenceNum = view.findViewById(R.id.id_edt_licence_numb);
        spinnerAmbulanceType = view.findViewById(R.id.idSpinnerAmbuType);
        spinnerVehicleType = view.findViewById(R.id.idSpinnerVehType);
        spinnerState = view.findViewById(R.id.idSpinnerState);
        spinnerCity = view.findViewById(R.id.idSpinnerCity);
        spinnerSuburb = view.findViewById(R.id.idSpinnerSuburb);
        proceed = view.findViewById(R.id.id_proceed2);
        checkBoxDoctor = view.findViewById(R.id.cb_doctor_availability);
        checkBoxAC = view.findViewById(R.id.cb_ac_availability);

        tvAmbuType = view.findViewById(R.id.id_txt_ambulanceType);
        tvVehType = view.findViewById(R.id.id_txt_vehicleType);
        tvState = view.findViewById(R.id.id_txt_state);
        tvCity = view.findViewById(R.id.id_txt_city);
        tvSuburb = view.findViewById(R.id.id_txt_suburb);

        // Without a selected driver no "get" is sent, so the ambulance type and state pickers get
        // no adapter and the location chain never starts.
        if (GlobalVariables.selectedDriverID != null && !GlobalVariables.selectedDriverID.equals("")){
            callVehicleDetailsAPI("get");
        }

        // Position 0 is the "Select" placeholder. Any other position indexes ambulanceTypeList,
        // which was built in the same order as the adapter. For example, with [Select/0, A/3,
        // B/9], picking position 2 stores "9". Picking the placeholder again leaves the previous
        // id in place.
        spinnerAmbulanceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(i != 0){
                    try{
                        sAmbulanceType = GlobalVariables.ambulanceTypeList.get(i).getId();
                    }catch (Exception e){}

                }
            }
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Stores the shown text rather than an id. The placeholder is skipped, so the type loaded
        // from the server stays until the user picks a real entry.
        spinnerVehicleType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try{
                    if (!spinnerVehicleType.getSelectedItem().toString().equalsIgnoreCase("Select")){
                        sVehicleType = spinnerVehicleType.getSelectedItem().toString();
                    }
                }catch (Exception e){}
            }
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // After a "get", sState holds the saved id and the fresh adapter sits on the placeholder,
        // so the saved state stays until the user picks one. For example, with saved state "5",
        // picking the entry with id "5" keeps the city and suburb, while picking "7" empties both,
        // and Proceed then asks for a city.
        spinnerState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0){
                    // stateList lines up with the adapter positions, placeholder included. A
                    // different state clears the city and suburb, which must then be picked again.
                    if (!GlobalVariables.stateList.get(i).getId().equals(sState)) { sCity = ""; sSuburb = ""; }
                    sState = GlobalVariables.stateList.get(i).getId();
                    // The placeholder has id "0" and is already excluded by the position check.
                    // This test also stops a list entry whose id is "0" from triggering a city
                    // request.
                    if (sState != null && !sState.equals("0")){
                        callPlaceDetailsAPI("getcity",sState);
                    }
                }
            }
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0){
                    // A different city clears the suburb, which must then be picked again.
                    if (!GlobalVariables.cityList.get(i).getId().equals(sCity)) sSuburb = "";
                    sCity = GlobalVariables.cityList.get(i).getId();
                    if (sCity != null && !sCity.equals("0")){
                        callPlaceDetailsAPI("getsuburb",sCity);
                    }
                }
            }
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // The suburb list holds plain strings, so the suburb is stored and later posted as its
        // name rather than as an id.
        spinnerSuburb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0){
                    try{
                        sSuburb = spinnerSuburb.getSelectedItem().toString();
                    }catch (Exception e){}
                }
            }
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Fields are checked in form order; an empty one, as loaded or cleared, counts as missing.
        // Only the first missing one is reported, and the update is sent only when every check
        // passes.
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The two texts are read fresh on each click, so edits made after loading are what
                // gets posted.
                sAmbulanceNo = edtAmbulanceNum.getText().toString();
                sLicenceNo = edtLicenceNum.getText().toString();
                // Checkbox states become the same "1"/"0" flags that the "get" response supplies.
                if (checkBoxAC.isChecked()){
                    sACavailability = "1";
                }else {
                    sACavailability = "0";
                }
                if (checkBoxDoctor.isChecked()){
                    sDoctorAvailabilty = "1";
                }else {
                    sDoctorAvailabilty = "0";
                }
                if (sAmbulanceNo != null && !sAmbulanceNo.equals("")){

                    if (sLicenceNo != null && !sLicenceNo.equals("")){

                        if (sAmbulanceType != null && !sAmbulanceType.equals("") && !sAmbulanceType.equalsIgnoreCase("Select")) {

                            if (sVehicleType != null && !sVehicleType.equals("") && !sVehicleType.equalsIgnoreCase("Select")) {

                                if (sState != null && !sState.equals("") && !sState.equalsIgnoreCase("Select")) {

                                    if (sCity != null && !sCity.equals("") && !sCity.equalsIgnoreCase("Select")) {

                                        if (sSuburb != null && !sSuburb.equals("") && !sSuburb.equalsIgnoreCase("Select")) {

                                            // The outcome is handled in the non-"get" branch of
                                            // the vehicle response listener, which moves to the
                                            // documents step on success.
                                            callVehicleDetailsAPI("update");

                                        }else {
                                            Toast.makeText(getActivity(),"Please select Suburb",Toast.LENGTH_SHORT).show();
                                        }
                                    }else {
                                        Toast.makeText(getActivity(),"Please select City",Toast.LENGTH_SHORT).show();
                                    }
                                }else {
                                    Toast.makeText(getActivity(),"Please select State",Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                Toast.makeText(getActivity(),"Please select Vehicle type",Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(getActivity(),"Please select Ambulance type",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(getActivity(),"Please enter Licence Number",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(getActivity(),"Please enter Ambulance Number",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts to the vehicle details endpoint with the given action, which is "get" or "update". The
     * response listener branches on the same action string. Any action other than "get" that
     * succeeds is treated as a finished update.
     */
    private void callVehicleDetailsAPI( final String action) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Constants.API_ADD_VEHICLE_DETAILS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) { CommonMethods.dismissDialog();
                Log.e("Vehicle Details", action +" API Response >> " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // getString throws when a key is absent. The catch at the end of this listener
                    // then only prints the trace, and the user sees no message.
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // The status is matched without regard to case. Any other status shows the
                    // server's message and leaves the form as it is.
                    if (status != null && status.equalsIgnoreCase("Success")) {

                        if (action.equalsIgnoreCase("get")){

                            JSONObject dataObject = jsonObject.getJSONObject("data");

                            sAmbulanceNo = dataObject.getString("ambulance_number");
                            sLicenceNo = dataObject.getString("licence_number");
                            sDoctorAvailabilty = dataObject.getString("doctors_availability");
                            sACavailability = dataObject.getString("ac_availability");
                            sCountry = dataObject.getString("country");

                            // Only a "1" ticks a box. Other values leave the box as the layout set
                            // it.
                            if (sACavailability.equals("1")){
                                checkBoxAC.setChecked(true);
                            }
                            if (sDoctorAvailabilty.equals("1")){
                                checkBoxDoctor.setChecked(true);
                            }

                            // The loaded numbers fill the inputs, so an unchanged field posts back
                            // the same value on update.
                            edtAmbulanceNum.setText(sAmbulanceNo);
                            edtLicenceNum.setText(sLicenceNo);

                            // The adapter below opens on "Select" and is never moved to the saved
                            // entry. The saved type is shown instead in the label beside it, in
                            // parentheses.
                            sVehicleType = dataObject.getString("vehicle_type");
                            if (!sVehicleType.equals("")){
                                tvVehType.setText("("+sVehicleType+")");
                            }

                            // The placeholder goes first, so server item k appears at adapter
                            // position k+1.
                            JSONArray vehicleArray = dataObject.getJSONArray("vehicle_type_list");
                            List vehicleList = new ArrayList();
                            vehicleList.add("Select");
                            for (int i = 0; i < vehicleArray.length(); i++){
                                vehicleList.add(vehicleArray.getString(i));
                            }
                            ArrayAdapter vehicleTypeAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_textview, vehicleList);
                            vehicleTypeAdapter.setDropDownViewResource(R.layout.spinner_textview);
                            spinnerVehicleType.setVisibility(View.VISIBLE);
                            spinnerVehicleType.setAdapter(vehicleTypeAdapter);

                            // The saved type id is kept for posting, and its name is shown only in
                            // the label.
                            sAmbulanceType = dataObject.getString("ambulance_type");
                            if (!dataObject.getString("ambulance_type_name").equals("")){
                                tvAmbuType.setText("("+dataObject.getString("ambulance_type_name")+")");
                            }

                            // The placeholder gets id "0", followed by one entry per server item
                            // in server order. This keeps list index and spinner position equal
                            // for the ambulance type listener. The list is emptied only in
                            // onCreateView.
                            JSONArray ambulanceTypeArray = dataObject.getJSONArray("ambulancetype");
                            PlaceData ambulanceTypeModel = new PlaceData();
                            ambulanceTypeModel.setName("Select");ambulanceTypeModel.setId("0");
                            GlobalVariables.ambulanceTypeList.add(ambulanceTypeModel);
                            for (int i = 0; i < ambulanceTypeArray.length(); i++){
                                PlaceData ambulanceModel = new PlaceData();
                                ambulanceModel.setName(ambulanceTypeArray.getJSONObject(i).getString("type"));
                                ambulanceModel.setId(ambulanceTypeArray.getJSONObject(i).getString("id"));
                                GlobalVariables.ambulanceTypeList.add(ambulanceModel);
                            }
                            // ArrayAdapter displays each item's toString(), so the picker text
                            // comes from PlaceData.
                            ArrayAdapter ambulanceTypeAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_textview, GlobalVariables.ambulanceTypeList);
                            ambulanceTypeAdapter.setDropDownViewResource(R.layout.spinner_textview);
                            spinnerAmbulanceType.setAdapter(ambulanceTypeAdapter);

                            // The saved state and city ids and the suburb name become the posted
                            // values until the user picks others.
                            sState = dataObject.getString("state");
                            sCity = dataObject.getString("city");
                            sSuburb = dataObject.getString("suburb");

                            if (!dataObject.getString("state_name").equals("")){
                                tvState.setText("("+dataObject.getString("state_name")+")");
                            }
                            if (!dataObject.getString("city_name").equals("")){
                                tvCity.setText("("+dataObject.getString("city_name")+")");
                            }
                            if (!sSuburb.equals("")){
                                tvSuburb.setText("("+sSuburb+")");
                            }

                            // getString turns a JSON null into the text "null", which is why the
                            // fallback below tests for that string as well as for an empty one.
                            // The state list is requested only after the saved state id is in
                            // sState.
                            if (sCountry != null){
                                // fall back to the default country id when none is stored
                                if (sCountry.equalsIgnoreCase("null") || sCountry.equals("")){
                                    sCountry = "101";
                                }
                                callPlaceDetailsAPI("getstates",sCountry);
                            }

                        }else {
                            // Reached after a successful update. The form is replaced by the
                            // documents step in the mapFrameLayout container, and the transaction
                            // is not added to the back stack.
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            FragmentAddDocuments fragmentAddDocuments = new FragmentAddDocuments();
                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction fTransaction = fragmentManager.beginTransaction();
                            fTransaction.replace(R.id.mapFrameLayout, fragmentAddDocuments);
                            fTransaction.commit();
                        }

                    }else{
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("", "Vehicle Details ErrorResponse: " + error);
                CommonMethods.dismissDialog();
                // The context is checked because the fragment may already be detached when the
                // error arrives.
                if (getContext() != null)
                    Toast.makeText(getContext(), "Some error occured", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                String headerData  = SharedPref.getData(OWNER_PREFERENCE, Constants.AuthToken,getContext())
                        +":"+SharedPref.getData(OWNER_PREFERENCE, Constants.AuthTokenID, getContext());

                params.put(Constants.AuthToken,headerData );

                Log.e("", "Vehicle Details HEADER : "+ params.keySet().toString());
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> param = new HashMap<>();

                param.put("action", action);
                param.put("driver_id", GlobalVariables.selectedDriverID);

                if (action.equalsIgnoreCase("update")){
                    param.put("ambulance_type", sAmbulanceType);
                    param.put("vehicle_type", sVehicleType);
                    param.put("ambulance_number", sAmbulanceNo);
                    param.put("licence_number", sLicenceNo);
                    param.put("country", sCountry);
                    param.put("state", sState);
                    param.put("city", sCity);
                    param.put("suburb", sSuburb);
                    param.put("ac_availability", sACavailability);
                    param.put("doctors_availability", sDoctorAvailabilty);
                }

                Log.e("Vehicle Details API", action +" PARAMS > " + param.toString());

                return param;
            }
        };
        // Sets a 20-second timeout with zero retries, so a timed-out request is never sent twice.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // One app-wide queue serves every call.
        RequestQueue requestQueue = CommonMethods.getRequestQueue(getContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Loads one level of the location chain from the same endpoint as the vehicle details.
     * "getstates" takes a country id, "getcity" a state id, and any other action is treated as a
     * suburb request for a city id. sPlaceId is posted under the matching key.
     */
    private void callPlaceDetailsAPI( final String action, final String sPlaceId) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Constants.API_ADD_VEHICLE_DETAILS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) { CommonMethods.dismissDialog();
                Log.e("Place Details", action +" API Response >> " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    if (status != null && status.equalsIgnoreCase("Success")) {

                        // Loading states hides the city and suburb pickers. They are shown again
                        // only when their own lists arrive.
                        if (action.equalsIgnoreCase("getstates")){

                            spinnerCity.setVisibility(View.GONE);
                            spinnerSuburb.setVisibility(View.GONE);

                            // Each state entry is an object with "state" as its name and "id" as
                            // its id.
                            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("statelist");
                            PlaceData stateModel = new PlaceData();
                            stateModel.setName("Select");stateModel.setId("0");
                            // Unlike the city list, this list is not cleared here and relies on
                            // the clear in onCreateView.
                            GlobalVariables.stateList.add(stateModel);
                            for (int i = 0; i < jsonArray.length(); i++){
                                PlaceData model = new PlaceData();
                                model.setName(jsonArray.getJSONObject(i).getString("state"));
                                model.setId(jsonArray.getJSONObject(i).getString("id"));
                                GlobalVariables.stateList.add(model);
                            }
                            ArrayAdapter stateAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_textview, GlobalVariables.stateList);
                            stateAdapter.setDropDownViewResource(R.layout.spinner_textview);
                            spinnerState.setAdapter(stateAdapter);

                        }else if (action.equalsIgnoreCase("getcity")){

                            spinnerCity.setVisibility(View.VISIBLE);

                            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("citylist");
                            // The city list is rebuilt on every state pick. For example, a state
                            // with two cities gives [Select, c1, c2], and then a state with three
                            // gives [Select, d1, d2, d3], not seven entries.
                            GlobalVariables.cityList.clear();
                            PlaceData cityModel = new PlaceData();
                            cityModel.setName("Select");cityModel.setId("0");
                            GlobalVariables.cityList.add(cityModel);
                            for (int i = 0; i < jsonArray.length(); i++){
                                PlaceData cityModel1 = new PlaceData();
                                cityModel1.setName(jsonArray.getJSONObject(i).getString("city"));
                                cityModel1.setId(jsonArray.getJSONObject(i).getString("id"));
                                GlobalVariables.cityList.add(cityModel1);
                            }
                            ArrayAdapter cityAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_textview, GlobalVariables.cityList);
                            cityAdapter.setDropDownViewResource(R.layout.spinner_textview);
                            spinnerCity.setAdapter(cityAdapter);

                        }else {
                            spinnerSuburb.setVisibility(View.VISIBLE);
                            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("suburblist");
                            // Suburbs arrive as plain strings and go into a local list, so no
                            // shared list has to stay aligned with the spinner.
                            List subList = new ArrayList();
                            subList.add("Select");
                            for (int i = 0; i < jsonArray.length(); i++){
                                subList.add(jsonArray.getString(i));
                            }
                            ArrayAdapter suburbAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_textview, subList);
                            suburbAdapter.setDropDownViewResource(R.layout.spinner_textview);
                            spinnerSuburb.setVisibility(View.VISIBLE);
                            spinnerSuburb.setAdapter(suburbAdapter);
                        }
                    }else{
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("", "Place Details ErrorResponse: " + error);
                CommonMethods.dismissDialog();
                if (getContext() != null)
                    Toast.makeText(getContext(), "Some error occured", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                String headerData  = SharedPref.getData(OWNER_PREFERENCE, Constants.AuthToken,getContext())
                        +":"+SharedPref.getData(OWNER_PREFERENCE, Constants.AuthTokenID, getContext());

                params.put(Constants.AuthToken,headerData );

                Log.e("", "Place Details HEADER : "+ params.keySet().toString());
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> param = new HashMap<>();

                param.put("action", action);

                // The place id is posted under the key that matches the action's level.
                if (action.equalsIgnoreCase("getstates")){
                    param.put("country", sPlaceId);
                }else if (action.equalsIgnoreCase("getcity")){
                    param.put("state", sPlaceId);
                }else {
                    param.put("city", sPlaceId);
                }

                Log.e("Place Details API", action +" PARAMS > " + param.toString());

                return param;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue requestQueue = CommonMethods.getRequestQueue(getContext());
        requestQueue.add(stringRequest);
    }

}
