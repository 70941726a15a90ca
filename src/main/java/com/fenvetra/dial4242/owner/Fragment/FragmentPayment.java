/*
 * Shows the current and outstanding amounts held in GlobalVariables and pays the current amount
 * through the Paytm SDK. Pay now builds an order with a fresh id, initializes the production
 * service with checksum endpoints and starts the transaction. On success, the order id, trip data
 * and total are posted to the bill-paid API. A "Success" reply opens MainMapActivity; otherwise
 * the server message or an error toast is shown. The orderId field carries the id from order
 * creation to the success callback.
 */
package com.fenvetra.dial4242.owner.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPayment extends Fragment {
    final String OWNER_PREFERENCE = "owner";
    TextView currentPaymentAmt,totalOutstandingAmt,payNow;
    /**
     * Set anew on every payment attempt and read by the success callback, so a later attempt
     * overwrites the id of an earlier one.
     */
    String orderId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_page, container, false);

        currentPaymentAmt = view.findViewById(R.id.current_payment);
        totalOutstandingAmt = view.findViewById(R.id.total_outstanding_amt);
        payNow = view.findViewById(R.id.pay_now);

        // Amounts are shown as stored strings after the currency symbol string resource.
        currentPaymentAmt.setText(getString(R.string.symbol)+" "+GlobalVariables.currentPayment);
        totalOutstandingAmt.setText(getString(R.string.symbol)+GlobalVariables.outstandingAmt);
        payNow.setOnClickListener(clk);

        // Marks this screen as the current fragment
        Constants.CurrentFragment = "4";
        return view;
    }

    private View.OnClickListener clk= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The amount paid is currentPayment, the same value later sent as totalamount to the
            // bill-paid API.
            doPaymentViaPaytm(GlobalVariables.currentPayment);
        }
    };

    public void doPaymentViaPaytm(String amount) {
        Log.e(VolleyLog.TAG, "payment_pending already done");

        // Uses the SDK's production service for this transaction.
        PaytmPGService Service = PaytmPGService.getProductionService();
        // Order id is the current time followed by a random suffix
        Random random = new Random( System.currentTimeMillis() );
        // The current time in milliseconds followed by a random number from 0 to 99999, not
        // zero-padded; for example, time 1000 and random 42 give "100042".
        orderId = Long.toString(GetTimeStamp()) + random.nextInt( 100000 );
        Log.v(VolleyLog.TAG, "orderId "+orderId);

        // Parameters required to construct the PaytmOrder
        Map<String, String> paramMap = new HashMap<String, String>();

        // Keys are the order fields the PaytmOrder is built from; CUST_ID and MOBILE_NO both take
        // the stored mobile number.
        paramMap.put("ORDER_ID", orderId);
        paramMap.put("MID", getResources().getString(R.string.merchant_id_staging));
        paramMap.put("CUST_ID", SharedPref.getData(OWNER_PREFERENCE, Constants.Mb_No,getContext()));
        paramMap.put("CHANNEL_ID", getResources().getString(R.string.channel_id));
        paramMap.put("INDUSTRY_TYPE_ID",getResources().getString(R.string.industry_type_id));
        paramMap.put("WEBSITE",getResources().getString(R.string.website));
        // The amount string is passed on exactly as held in GlobalVariables, with no formatting.
        paramMap.put("TXN_AMOUNT",amount);
        paramMap.put("THEME",getResources().getString(R.string.theme));
        paramMap.put("EMAIL","payments@owner-app.example");
        paramMap.put("MOBILE_NO",SharedPref.getData(OWNER_PREFERENCE, Constants.Mb_No,getContext()));
        paramMap.put("CALLBACK_URL",getResources().getString(R.string.checksum_verification_url));

        // The order wraps paramMap; changing the map after this point is not needed by anything
        // below.
        PaytmOrder Order = new PaytmOrder(paramMap);

        // The two server endpoints are used for generating and verifying the order checksum.
        PaytmMerchant Merchant = new PaytmMerchant(
                "https://203.0.113.10/ambulance/paytm/sdk/generateChecksum.php",
                "https://203.0.113.10/ambulance/paytm/sdk/verifyChecksum.php");

        // initialize must run before startPaymentTransaction, which uses this order and merchant.
        Service.initialize(Order,Merchant,null);


        // The callbacks below report the outcome; only onTransactionSuccess leads to a server
        // call.
        Service.startPaymentTransaction(getActivity(), true, true,
                new PaytmPaymentTransactionCallback() {
                    // Reads the orderId field, which holds this attempt's id unless a later
                    // attempt has replaced it.
                    @Override
                    public void onTransactionSuccess(Bundle inResponse) {
                        // Report the completed payment to the server
                        callPaymentSuccessApi(orderId);


                    }
                    @Override
                    public void onTransactionFailure(String inErrorMessage, Bundle inResponse) {
                        // A failed transaction only shows a toast and logs the reason; nothing is
                        // sent to the server.
                        Toast.makeText(getContext(), "Transaction Failed..", Toast.LENGTH_LONG).show();
                        Log.v("fgf", "Failure"+inErrorMessage+" "+inResponse);
                    }

                    @Override
                    public void networkNotAvailable() {
                        Toast.makeText(getContext(), "Network not available", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void clientAuthenticationFailed(String inErrorMessage) {
                    }

                    @Override
                    public void someUIErrorOccurred(String inErrorMessage) {
                    }

                    @Override
                    public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
                    }

                    @Override
                    public void onBackPressedCancelTransaction() {
                        // Cancelling with back only shows a toast; the amounts on screen stay as
                        // they were.
                        Toast.makeText(getContext(), "Transaction Canceled ", Toast.LENGTH_LONG).show();
                    }
                });
    }
    /**
     * Returns the current time in milliseconds since the epoch, which GetTimeStamp's caller uses
     * as the order id prefix.
     */
    private long GetTimeStamp(){
        Date date = new Date();
        long timeMilli = date.getTime();
        System.out.println("Time in Milliseconds: " + timeMilli);
        return timeMilli;
    }

    private void callPaymentSuccessApi(final String orderid){
        // Shows the progress dialog only if none is already showing, so a second one is not
        // stacked.
        if (!(CommonMethods.isDialogShowing())){
            CommonMethods.showDialog(getContext(),getString(R.string.plz_wait),getString(R.string.loading),false);
        }
        StringRequest request = new StringRequest(Request.Method.POST, Constants.API_BILL_PAID, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("Payment Response ",response);
                CommonMethods.dismissDialog();
                // A payment the server did not record shows its message and stays on this screen.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws if "status" or "message" is missing, which the catch turns
                    // into an error toast and an early return.
                    if (!jsonObject.getString("status").equalsIgnoreCase("Success")) {
                        Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Some error occured", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(getContext(),"Payment Success",Toast.LENGTH_LONG).show();
                // Only a "Success" reply reaches here, and it starts MainMapActivity as a new
                // activity.
                Intent intent = new Intent(getContext(), MainMapActivity.class);
                startActivity(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonMethods.dismissDialog();
                Log.e(VolleyLog.TAG, "Bill Paid API ErrorResponse: " + error);
                // A network or server error only shows a toast; the Paytm payment itself has
                // already completed by this point.
                Toast.makeText(getContext(), "Some error occured", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new Hashtable<String, String>();
                // Header value is the stored token and token id joined by a colon; for example,
                // "abc" and "7" give "abc:7".
                String authToken = SharedPref.getData(OWNER_PREFERENCE, Constants.AuthToken, getContext()) + ":" + SharedPref.getData(OWNER_PREFERENCE, Constants.AuthTokenID, getContext());
                params.put(Constants.AuthToken, authToken);
                Log.e(VolleyLog.TAG, "Bill Paid API AuthToken : " + params.keySet().toString());
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new Hashtable<String, String>();
                // Sends the string form of GlobalVariables.jsonDataList with the paid total and
                // the order id used as the transaction id.
                params.put("tripdata",GlobalVariables.jsonDataList.toString());
                params.put("totalamount",GlobalVariables.currentPayment);
                params.put("transactionId",orderid);
                Log.e(VolleyLog.TAG, "Bill Paid API PARAMS : " + params.toString());
                return params;
            }
        };
        // Timeout is 60000 ms with zero retries, so the record is posted once, and a timeout goes
        // to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue queue = CommonMethods.getRequestQueue(getContext());
        queue.add(request);
    }
}
