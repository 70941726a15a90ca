/*
 * Lists the owner's insurance policies and hands a chosen or new policy to the edit screen through
 * the static fields of GloblesInsurance. attachUi wires the views and, when online,
 * getInsuranceList posts action=list with the auth header. setInsuranceList then parses the reply.
 * On "Data found", each policy becomes an Insurance row and the list is bound; any other success
 * message replaces this screen with FragmentAddPolicy. A non-empty policyexpiremsg opens a dialog,
 * and an authorization failure opens the session-expired dialog. Tapping a row copies its fields
 * with flag "update", the add button blanks them with flag "insert", and both open
 * FragmentAddUpdatePolicy.
 */
package com.fenvetra.dial4242.owner.Fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvetra.dial4242.owner.CommonMethods;
import com.fenvetra.dial4242.owner.Constants;
import com.fenvetra.dial4242.owner.R;
import com.fenvetra.dial4242.owner.SharedPref;
import com.fenvetra.dial4242.owner.adapter.InsuranceAdapter;
import com.fenvetra.dial4242.owner.model.GloblesInsurance;
import com.fenvetra.dial4242.owner.model.Insurance;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentInsuranceDetailsList extends Fragment {
    /**
     * Kept as a field because attachUi looks up its child views on it after onCreateView inflates
     * it.
     */
    View view;
    private static final String USER_PREFERENCE = "owner";
    /**
     * Backing list of the adapter; itemClk uses the tapped position as an index into it, so its
     * order must match the rows shown.
     */
    ArrayList<Insurance> insuranceList;
    ListView listView;
    TextView addPolicy;
    InsuranceAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_insurance_details, container, false);

        // Marks this screen as the current fragment
        Constants.CurrentFragment = "1";
        // Must run after view is assigned above, since attachUi calls findViewById on it.
        attachUi();
        return view;

    }

    private void attachUi() {
        listView = view.findViewById(R.id.insurance_user_list);
        addPolicy = view.findViewById(R.id.add_policy);
        // A new list per view creation, so policies from an earlier view are not shown twice.
        insuranceList = new ArrayList<>();
        listView.setOnItemClickListener(itemClk);
        addPolicy.setOnClickListener(addPolicyClk);

        // When offline, no request is made and the list stays empty apart from the toast.
        if (CommonMethods.isInternetAvailable(getContext())){
            getInsuranceList();
        } else {
            Toast.makeText(getContext(),"Please Check Internet Connection",Toast.LENGTH_SHORT).show();
        }
    }

    private void gotoFragmentUpdatePolicy(){
        Fragment fragment = new FragmentAddUpdatePolicy();
        // Replaces whatever sits in mapFrameLayout; the transaction is not added to the back
        // stack.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.mapFrameLayout,fragment);
        transaction.commit();
    }

    private void getInsuranceList(){
        // Both listeners dismiss this dialog, so it closes on success and on error.
        CommonMethods.showDialog(getContext(),"Loading Data..","Please Wait..",false);
        // Spaces in the configured URL are percent-encoded; for example, "a b" becomes "a%20b".
        String url = Constants.API_INSERT_UPDATE_INSURANCE.replace(" ", "%20");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("Response.....",response);
                // Parsing runs before the dialog is dismissed, so the dialog still closes after
                // any navigation or dialog that setInsuranceList starts.
                setInsuranceList(response);
                CommonMethods.dismissDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonMethods.dismissDialog();
                // getActivity is null once the fragment is detached; the toast is skipped then.
                if (getActivity() != null)
                    Toast.makeText(getActivity(),"Slow Connection",Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new Hashtable<String, String>();
                // Header value is the stored token and token id joined by a colon; for example,
                // "abc" and "7" give "abc:7".
                String authToken = SharedPref.getData(USER_PREFERENCE, Constants.AuthToken, getContext()) + ":" + SharedPref.getData(USER_PREFERENCE, Constants.AuthTokenID, getContext());
                params.put(Constants.AuthToken, authToken);
                // Only the header keys are logged, not the token value.
                Log.e("", "GET USER DETAILS HEADER : " + params.keySet().toString());
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // "action" is the only body field; its value "list" asks the endpoint for the
                // policy list.
                params.put("action", "list");

                Log.e("", "action param " + params.toString());
                return params;
            }
        };
        // Timeout is 10000 ms with zero retries, so the list request is sent once.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue queue = CommonMethods.getRequestQueue(getContext());
        queue.add(request);
    }

    private void setInsuranceList(String response) {
        try {
            JSONObject object = new JSONObject(response);
            String status = object.getString("status");
            String message = object.getString("message");
            // Stays null unless the "Data found" branch reads it, so the expiry dialog can only
            // follow a successful list.
            String insurnaceExpireString = null;
            // getString throws a JSONException for a missing "status" or "message", which the
            // catch turns into an error toast.
            if (status.equalsIgnoreCase("Success")) {
                if (message.equalsIgnoreCase("Data found")) {
                    JSONObject dataObj = object.getJSONObject("data");
                    JSONArray array = dataObj.getJSONArray("policies");

                    insurnaceExpireString = dataObj.getString("policyexpiremsg");

                    for (int i = 0; i < array.length(); i++) {
                        Insurance model = new Insurance();
                        JSONObject userData = array.getJSONObject(i);
                        // The two ids are read with getInt, so a value that is not a number throws
                        // and stops the loop at that policy.
                        model.setInsurance_ambulance_id(userData.getInt("insurance_ambulance_id"));
                        model.setOwner_id(userData.getInt("owner_id"));
                        model.setDriver_id(userData.getString("driver_id"));
                        model.setDriver_Name(userData.getString("driver_name"));
                        model.setAmbulance_number(userData.getString("ambulance_number"));
                        model.setAmbulance_type(userData.getString("ambulance_type"));
                        model.setVehicles_type(userData.getString("vehicle_type"));
                        model.setPolicy_no(userData.getString("policy_no"));
                        model.setStart_date(userData.getString("start_date"));
                        model.setEnd_date(userData.getString("end_date"));
                        model.setPolicycompanyname(userData.getString("policycompanyname"));
                        model.setPolicy_image(userData.getString("policy_image"));
                        model.setStatus(userData.getString("status"));
                        model.setAmountPaid(userData.getString("amount_paid"));
                        insuranceList.add(model);
                        // A new adapter is built and bound after each added row, so the list on
                        // screen at the end holds every policy parsed.
                        setAdapter();
                    }
                } else {
                    // Any success reply whose message is not "Data found" sends the user to the
                    // add-policy screen instead of the list.
                    Fragment fragment = new FragmentAddPolicy();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.mapFrameLayout,fragment);
                    transaction.commit();
                }
                // The dialog opens only for a non-null, non-empty expiry message.
                if (insurnaceExpireString != null && !insurnaceExpireString.isEmpty() && !insurnaceExpireString.equals("")){
                    showDialogForInsuranceExpire(insurnaceExpireString);
                }
            } else if (message != null && message.equalsIgnoreCase("Authorization failed")) {
                // A non-success reply with "Authorization failed" opens the session-expired
                // dialog; any other non-success reply is ignored.
                CommonMethods.showSessionExpDialog("session_expire", getActivity());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Also reached when any expected key in a policy is missing, so policies parsed before
            // it stay in insuranceList.
            Toast.makeText(getContext(), "Some error occured", Toast.LENGTH_SHORT).show();
        }
    }

    private void showDialogForInsuranceExpire(String msg) {
        // The dialog shows the server's expiry text and closes only through its cancel view.
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.custom_dialog_for_insurance_expire);
        TextView insuranceMsgTv = dialog.findViewById(R.id.insurance_expire);
        TextView cancel = dialog.findViewById(R.id.cancel);
        insuranceMsgTv.setText(msg);
        dialog.show();
        // The click listener is attached after show, which still works because clicks arrive only
        // later.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    private void setAdapter() {
        // The adapter is built on the hosting activity and the whole insuranceList.
        adapter = new InsuranceAdapter(getActivity(), insuranceList);
        listView.setAdapter(adapter);
    }

    private View.OnClickListener addPolicyClk = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // "insert" plus blanked fields prepare the shared state for a new policy before the
            // edit screen opens.
            GloblesInsurance.insuranceFlag = "insert";
            GloblesInsurance.policy_no = "";
            GloblesInsurance.start_date = "";
            GloblesInsurance.end_date = "";
            GloblesInsurance.policycompanyname = "";
            GloblesInsurance.policy_image = "";
            GloblesInsurance.drivernameAndModelNo = "";
            GloblesInsurance.amount_paid = "";
            gotoFragmentUpdatePolicy();
        }
    };

    private AdapterView.OnItemClickListener itemClk = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // i is the tapped row's position, used directly as the index into insuranceList.
            GloblesInsurance.insuranceFlag = "update";
            GloblesInsurance.insurance_id = insuranceList.get(i).getInsurance_ambulance_id();
            GloblesInsurance.policy_no = insuranceList.get(i).getPolicy_no();
            GloblesInsurance.start_date = insuranceList.get(i).getStart_date();
            GloblesInsurance.end_date = insuranceList.get(i).getEnd_date();
            GloblesInsurance.policycompanyname = insuranceList.get(i).getPolicycompanyname();
            // Driver name and ambulance number are joined by one space; for example, "A" and "B"
            // give "A B".
            GloblesInsurance.drivernameAndModelNo = insuranceList.get(i).getDriver_Name()+
                    " "+insuranceList.get(i).getAmbulance_number();
            GloblesInsurance.policy_image = insuranceList.get(i).getPolicy_image();
            GloblesInsurance.amount_paid = insuranceList.get(i).getAmountPaid();
            gotoFragmentUpdatePolicy();
        }
    };
}
