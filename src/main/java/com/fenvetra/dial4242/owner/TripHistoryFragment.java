/*
 * Shows the owner's trip history one page at a time and lets them pay the commission amounts they
 * have selected. onCreateView binds the views and asks the server for page 0. Each successful
 * reply appends its rows to historyArrayList, rebuilds the TripAdapter over the whole list and
 * re-arms a scroll listener that asks for the next page when the user stops at the last row.
 * Paging ends once stopLoading is set by a short page or a failure reply. Selected amounts arrive
 * through GlobalVariables.amountList, which onCreate empties, and showPayCommissionAmt totals them
 * into totalAmt for the pay button's handler.
 */
package com.fenvetra.dial4242.owner;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvetra.dial4242.owner.Fragment.FragmentPayment;
import com.fenvetra.dial4242.owner.adapter.TripAdapter;
import com.fenvetra.dial4242.owner.common.GlobalVariables;
import com.fenvetra.dial4242.owner.model.historyItem;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TripHistoryFragment extends Fragment {

    /**
     * Name of the shared-preferences store used by every SharedPref read and write in this class,
     * including the auth token, the mobile number and the logged-in flag.
     */
    final String OWNER_PREFERENCE = "owner";

    /**
     * Log tag taken from MainMapActivity, so this fragment's log lines appear under that
     * activity's name.
     */
    final String TAG = MainMapActivity.class.getName();

    TextView payNow;

    private ListView trip_list;
    private TripAdapter tripAdapter;
    private TextView fname;
    private TextView lname;
    private TextView balance;
    private TextView rupees;
    private View loadMore;
    private TextView no_history;
    private ArrayList<historyItem> historyArrayList;
    /**
     * historyCount is set to 1 once the first view is created and is then recomputed from the list
     * size just before each scroll-triggered request. The scroll listener is the only place that
     * reads it.
     */
    private int historyCount, preLast;
    /**
     * Once true, no further page is requested. A short page, a non-authorization failure reply or
     * the scroll listener sets it, and nothing in this class sets it back to false.
     */
    private boolean stopLoading = false;

    /**
     * Fragment manager captured in onCreate and used by the pay button to replace the map
     * container with the payment screen.
     */
    FragmentManager sFM;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.CurrentFragment = "1";
        // The list is created only if it is absent, so rows already loaded on this instance are
        // not discarded.
        if (historyArrayList == null)
            historyArrayList = new ArrayList<historyItem>();

        sFM = getFragmentManager();

        // Selections from any earlier visit are dropped, so the pay total starts from an empty
        // list on this screen.
        GlobalVariables.amountList.clear();
        GlobalVariables.jsonDataList.clear();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trip_history, container, false);
        SharedPref.putData(OWNER_PREFERENCE, "fragment", "PassbookFragment", getActivity());

        // Views are bound and page 0 is requested only when a connection is available. Otherwise
        // only a toast is shown, and trip_list, no_history and payNow stay unbound.
        if (CommonMethods.isInternetAvailable(getContext())) {

            initialize(view);
            loadMoreHistory(0);

        } else {
            Toast.makeText(getContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }

        // Set after the request is queued. The Volley reply arrives later on the main thread, so
        // this does not change the page number already passed.
        historyCount = 1;
        return view;
    }

    /**
     * Binds the list, the empty-state text and the pay button. It must run before
     * loadMoreHistory's reply touches these views.
     */
    public void initialize(View view) {
        trip_list = (ListView) view.findViewById(R.id.trip_details_list);
        no_history = (TextView) view.findViewById(R.id.nohistoryAvailable);
        payNow = (TextView) view.findViewById(R.id.pay_now);
        payNow.setOnClickListener(clk);
    }

    /**
     * Installs the paging scroll listener only once at least ten rows, one full page, are loaded.
     * It is called after every successful reply, and each call replaces the listener the ListView
     * held before.
     */
    public void actionListener() {
        if (historyArrayList.size() > 9) {
            trip_list.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView arg0, int scrollState) {

                    int count = trip_list.getCount();

                    // Acts only when scrolling comes to rest with the last row visible, not on
                    // every scroll frame.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        if (trip_list.getLastVisiblePosition() >= count - 1) {
                            // A list size that is a multiple of ten means the last page came back
                            // full, so another page may exist. For example, 20 rows give
                            // historyCount 2, which is the third page counting from 0.
                            if (historyArrayList.size() % 10 == 0){
                                if(!stopLoading) {
                                    historyCount = historyArrayList.size() / 10;
                                    loadMoreHistory(historyCount);
                                }else{
                                    stopLoading = true;
                                    trip_list.removeFooterView(loadMore);
                                    Toast.makeText(getActivity(), "No more records to show", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                stopLoading = true;
                                trip_list.removeFooterView(loadMore);
                            }
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
            });
        }
    }

    /**
     * Posted so it runs after the list has laid out the adapter just set. Replacing the adapter
     * puts the list back at its top, and this moves it to the newest page instead; for 30 rows it
     * selects position 20.
     */
    private void scrollMyListViewToBottom() {
        trip_list.post(new Runnable() {
            @Override
            public void run() {
                // Select the first row of the last page of ten
                trip_list.setSelection(tripAdapter.getCount() - 10);
            }
        });
    }

    /**
     * Opens the payment screen for the selected amount
     */
    private View.OnClickListener clk = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A zero total means no amount is selected or the selected amounts add up to zero, so
            // the user is asked to pick first. Otherwise the total is also stored as text in
            // GlobalVariables.currentPayment.
            if (totalAmt == 0) {
                Toast.makeText(getContext(), "Please select amount to pay", Toast.LENGTH_LONG).show();
            } else {
                sFM.beginTransaction().replace(R.id.mapFrameLayout, new FragmentPayment()).commit();
                GlobalVariables.currentPayment = totalAmt + "";
            }
        }
    };

    /**
     * Sum of the selected amounts. Only showPayCommissionAmt changes it and only the pay button
     * reads it, so it stays 0 until that method has run.
     */
    int totalAmt = 0;

    /**
     * This will update the Amount on Pay Commission Button
     */
    public void showPayCommissionAmt() {
        // The total is recomputed from scratch on each call rather than adjusted, so it follows
        // the current contents of amountList. For entries "150" and "75" the total is 225 and the
        // button reads the pay symbol followed by " 225". Entries must be whole numbers, because
        // Integer.parseInt throws NumberFormatException on text such as "12.5".
        totalAmt = 0;
        for (int i = 0; i < GlobalVariables.amountList.size(); i++) {
            totalAmt = totalAmt + Integer.parseInt(GlobalVariables.amountList.get(i));
        }
        payNow.setText(getString(R.string.pay_symbol) + " " + totalAmt);
    }

    /**
     * Requests one page of history, where historyNumber is the zero-based page index sent as
     * page_number. The reply handler appends to historyArrayList, so requesting the same page
     * twice would add its rows twice.
     */
    private void loadMoreHistory(final int historyNumber) {
        // Shows the shared progress dialog only if one is not already showing, so overlapping
        // calls do not stack dialogs. The success listener dismisses it at its end and the error
        // listener at its start.
        if(!CommonMethods.isDialogShowing())
            CommonMethods.showDialog(getActivity(), getString(R.string.plz_wait), getString(R.string.loading), false);

        StringRequest request = new StringRequest(Request.Method.POST, Constants.API_TRIP_HISTORY, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "LoadMoreHistory response " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws when status or message is missing, which jumps to the outer
                    // catch. A status that is neither Success nor Failure falls through with
                    // nothing shown.
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    JSONObject obj;
                    if (status != null && status.equalsIgnoreCase("Success")) {
                        try {
                            JSONObject objData = jsonObject.getJSONObject("data");
                            // The outstanding total is kept as text through toString, whatever
                            // JSON type the server sends for it.
                            JSONObject objOutstanding = objData.getJSONObject("outstanding");
                            GlobalVariables.outstandingAmt = objOutstanding.get("totaloutstanding").toString();
                            Log.v(TAG, "outstandingAmt "+GlobalVariables.outstandingAmt);
                            JSONArray historyArray = objData.getJSONArray("history");
                            // Fewer than ten rows marks the last page, so later scroll checks stop
                            // asking for more. A last page of exactly ten leaves paging on, and
                            // the next request, which brings no rows or a failure reply, ends it.
                            if (historyArray.length() < 10)
                                stopLoading = true;
                            // Each field is copied only when the key is present and not JSON null,
                            // so missing fields keep the historyItem's defaults. A few keys fill
                            // differently named fields: useracc fills total_bill, dial4242acc
                            // fills dial4242_commision_charge and driver_mobile_no fills
                            // driver_mob_number.
                            for (int i = 0; i < historyArray.length(); i++) {
                                historyItem item = new historyItem();
                                obj = historyArray.getJSONObject(i);

                                if (!obj.isNull("crn"))
                                    item.crn = obj.getString("crn");
                                if (!obj.isNull("ride_start"))
                                    item.ride_start = obj.getString("ride_start");
                                if (!obj.isNull("ride_stop"))
                                    item.ride_stop = obj.getString("ride_stop");
                                if (!obj.isNull("date_added"))
                                    item.date_added = obj.getString("date_added");
                                if (!obj.isNull("status"))
                                    item.status = obj.getString("status");
                                if (!obj.isNull("source_lat"))
                                    item.source_lat = obj.getString("source_lat");
                                if (!obj.isNull("source_long"))
                                    item.source_long = obj.getString("source_long");
                                if (!obj.isNull("source_address"))
                                    item.source_address = obj.getString("source_address");
                                if (!obj.isNull("dest_lat"))
                                    item.dest_lat = obj.getString("dest_lat");
                                if (!obj.isNull("dest_long"))
                                    item.dest_long = obj.getString("dest_long");
                                if (!obj.isNull("dest_address"))
                                    item.dest_address = obj.getString("dest_address");

                                if (!obj.isNull("dest_lat2"))
                                    item.dest_lat2 = obj.getString("dest_lat2");
                                if (!obj.isNull("dest_long2"))
                                    item.dest_long2 = obj.getString("dest_long2");
                                if (!obj.isNull("dest_address2"))
                                    item.dest_address2 = obj.getString("dest_address2");

                                if (!obj.isNull("journey_distance"))
                                    item.journey_distance = obj.getString("journey_distance");
                                if (!obj.isNull("journey_waiting"))
                                    item.journey_waiting = obj.getString("journey_waiting");
                                if (!obj.isNull("journey_duration"))
                                    item.journey_duration = obj.getString("journey_duration");
                                if (!obj.isNull("payment_method"))
                                    item.payment_method = obj.getString("payment_method");
                                if (!obj.isNull("payment_status"))
                                    item.payment_status = obj.getString("payment_status");
                                if (!obj.isNull("useracc"))
                                    item.total_bill = obj.getString("useracc");
                                if (!obj.isNull("gross_bill"))
                                    item.gross_bill = obj.getString("gross_bill");
                                if (!obj.isNull("promotion_discount"))
                                    item.promotion_discount = obj.getString("promotion_discount");
                                if (!obj.isNull("discounted_bill"))
                                    item.discounted_bill = obj.getString("discounted_bill");
                                if (!obj.isNull("referral_amount"))
                                    item.referral_amount = obj.getString("referral_amount");
                                if (!obj.isNull("base_fare"))
                                    item.base_fare = obj.getString("base_fare");
                                if (!obj.isNull("extra_journey_waiting"))
                                    item.extra_journey_waiting = obj.getString("extra_journey_waiting");
                                if (!obj.isNull("extra_journey_distance"))
                                    item.extra_journey_distance = obj.getString("extra_journey_distance");
                                if (!obj.isNull("free_journey_distance"))
                                    item.free_journey_distance = obj.getString("free_journey_distance");
                                if (!obj.isNull("free_waiting_minutes"))
                                    item.free_waiting_minutes = obj.getString("free_waiting_minutes");
                                if (!obj.isNull("dial4242_commision_percentage"))
                                    item.dial4242_commision_percentage = obj.getString("dial4242_commision_percentage");
                                if (!obj.isNull("dial4242acc"))
                                    item.dial4242_commision_charge = obj.getString("dial4242acc");
                                if (!obj.isNull("service_tax"))
                                    item.service_tax = obj.getString("service_tax");
                                if (!obj.isNull("night_charge"))
                                    item.night_charge = obj.getString("night_charge");
                                if (!obj.isNull("doctor_charge"))
                                    item.doctor_charge = obj.getString("doctor_charge");
                                if (!obj.isNull("driver_charge"))
                                    item.driver_charge = obj.getString("driver_charge");
                                if (!obj.isNull("cleaner_charge"))
                                    item.cleaner_charge = obj.getString("cleaner_charge");
                                if (!obj.isNull("waiting_charge"))
                                    item.waiting_charge = obj.getString("waiting_charge");
                                if (!obj.isNull("journey_distance_charge"))
                                    item.journey_distance_charge = obj.getString("journey_distance_charge");
                                if (!obj.isNull("journey_duration_charge"))
                                    item.journey_duration_charge = obj.getString("journey_duration_charge");
                                if (!obj.isNull("amount_paid"))
                                    item.amount_paid = obj.getString("amount_paid");
                                if (!obj.isNull("type"))
                                    item.type = obj.getString("type");
                                if (!obj.isNull("uf_arrival_time"))
                                    item.uf_arrival_time = obj.getString("uf_arrival_time");
                                if (!obj.isNull("uf_professionalism"))
                                    item.uf_professionalism = obj.getString("uf_professionalism");
                                if (!obj.isNull("uf_driving"))
                                    item.uf_driving = obj.getString("uf_driving");
                                if (!obj.isNull("uf_trip_route"))
                                    item.uf_trip_route = obj.getString("uf_trip_route");
                                if (!obj.isNull("uf_ambulance_quality"))
                                    item.uf_ambulance_quality = obj.getString("uf_ambulance_quality");
                                if (!obj.isNull("uf_other"))
                                    item.uf_other = obj.getString("uf_other");
                                if (!obj.isNull("uf_message"))
                                    item.uf_message = obj.getString("uf_message");
                                if (!obj.isNull("df_rating"))
                                    item.df_rating = obj.getString("df_rating");
                                if (!obj.isNull("df_message"))
                                    item.df_message = obj.getString("df_message");
                                if (!obj.isNull("full_name"))
                                    item.full_name = obj.getString("full_name");
                                if (!obj.isNull("driver_full_name"))
                                    item.driver_full_name = obj.getString("driver_full_name");
                                if (!obj.isNull("ambulance_number"))
                                    item.ambulance_number = obj.getString("ambulance_number");
                                if (!obj.isNull("driver_mobile_no"))
                                    item.driver_mob_number = obj.getString("driver_mobile_no");
                                if (!obj.isNull("journeytype"))
                                    item.journeytype = obj.getString("journeytype");
                                if (!obj.isNull("amounttopay"))
                                    item.amounttopay = obj.getString("amounttopay");

                                // Rows are appended rather than replaced, so the list holds every
                                // page fetched so far in the order received.
                                historyArrayList.add(item);
                            }
                            if (historyArrayList.size() > 0) {
                                no_history.setVisibility(View.GONE);
                                trip_list.setVisibility(View.VISIBLE);
                                // A new adapter is built over the whole accumulated list on every
                                // reply. actionListener then re-arms paging, and for pages after
                                // the first the list is moved to the newly added rows.
                                tripAdapter = new TripAdapter(getActivity(), historyArrayList, TripHistoryFragment.this);
                                trip_list.setAdapter(tripAdapter);
                                actionListener();
                                if (historyNumber > 0)
                                    scrollMyListViewToBottom();
                            } else {
                                // The empty-state text shows only when the list holds no rows at
                                // all, meaning even the first page was empty.
                                no_history.setVisibility(View.VISIBLE);
                                trip_list.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "loadMoreHistory json exception " + e.getMessage());
                        }

                        tripAdapter.notifyDataSetChanged();
                        Log.e("listview size", trip_list.getCount() + "");
                        Log.e("arraylist size", historyArrayList.size() + "");

                    } else if (status != null && status.equalsIgnoreCase("Failure")) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        // An authorization failure dismisses the progress dialog and offers only
                        // an OK button that logs the owner out. Any other failure message is
                        // treated as the end of the history and stops paging.
                        if (message != null && message.equalsIgnoreCase("Authorization failed")) {
                            CommonMethods.dismissDialog();
                            showDialog("Authorization failed");
                        } else {
                            stopLoading = true;
                            trip_list.removeFooterView(loadMore);
                            Toast.makeText(getActivity(), "No more records to show", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "loadMoreHistory json exception " + e.getMessage());
                }

                CommonMethods.dismissDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonMethods.dismissDialog();
                // No toast once the user has left this screen: there is no activity to show it in.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Some error occurred\nPlease try again", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "loadMoreHistory exception " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new Hashtable<String, String>();

                // The header value is the stored token and its id joined by a colon. Only the
                // header names are logged, not the value.
                headers.put("authtoken", SharedPref.getData(OWNER_PREFERENCE, Constants.AuthToken, getActivity()) + ":" + SharedPref.getData(OWNER_PREFERENCE, Constants.AuthTokenID, getActivity()));
                Log.e(TAG, "loadMoreHistory Header : " + headers.keySet().toString());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new Hashtable<String, String>();
                // The page index and the owner's stored mobile number are sent as form parameters
                // of the POST.
                params.put("page_number", historyNumber + "");
                params.put("mobile_no", SharedPref.getData(OWNER_PREFERENCE, Constants.Mb_No, getActivity()));
                Log.e(TAG, "loadMoreHistory PARAMS : " + params.toString());
                return params;
            }
        };

        // Sets a one-minute timeout (1*60*1000 = 60000 ms) with zero retries, so a slow request
        // ends in the error listener instead of being sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(1*60*1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        CommonMethods.getRequestQueue(getActivity()).add(request);
    }

    /**
     * Builds a modal dialog whose text and buttons depend on dialog_call, matched
     * case-insensitively. "signout" keeps both buttons, while "Authorization failed" hides No and
     * relabels Yes as OK; for both, pressing Yes logs out. Any other value keeps the layout's own
     * text, and Yes only closes the dialog.
     */
    public void showDialog(final String dialog_call) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is not cancelable, so the back key or a touch outside cannot close it without
        // a button press.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_lay);
        TextView textalert = (TextView) dialog.findViewById(R.id.textalert);
        Button btn_yes = (Button) dialog.findViewById(R.id.yesButton);
        Button btn_no = (Button) dialog.findViewById(R.id.noButton);

        if (dialog_call.equalsIgnoreCase("signout"))
            textalert.setText(getResources().getString(R.string.str_signout));
        else if (dialog_call.equalsIgnoreCase("Authorization failed")) {
            textalert.setText(getResources().getString(R.string.str_session));
            btn_no.setVisibility(View.GONE);
            btn_yes.setText("OK");
        }

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Call No
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (dialog_call.equalsIgnoreCase("signout"))
                    logoutApp();
                else if (dialog_call.equalsIgnoreCase("Authorization failed"))
                    logoutApp();
            }
        });
        dialog.show();
    }

    /**
     * Clears the logged-in flag before opening the login screen, then finishes the host activity
     * so back does not return here. The fragment must still be attached, since getActivity() is
     * dereferenced.
     */
    private void logoutApp() {
        SharedPref.putData(OWNER_PREFERENCE, "loggedIn", "", getContext());// For User Logged Out
        startActivity(new Intent(getContext(), LoginActivity.class));
        getActivity().finish();
    }
}
