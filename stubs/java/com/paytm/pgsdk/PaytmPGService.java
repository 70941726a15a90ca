// Stand-in for the Paytm payment SDK's PaytmPGService, which can't run here: payments go through
// Paytm's billing service. It calls no address and always answers unpaid: every transaction ends
// in onTransactionFailure, posted on the main looper.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public final class PaytmPGService {

    private static final String FAILURE_MESSAGE =
            "Payments can't be made here; the transaction was not completed";

    private static final PaytmPGService PRODUCTION = new PaytmPGService();

    private PaytmOrder order;
    private PaytmPaymentTransactionCallback lastCallback;

    private PaytmPGService() {
    }

    public static PaytmPGService getProductionService() {
        return PRODUCTION;
    }

    /** The certificate is unused here; the app passes null. */
    public void initialize(PaytmOrder order, PaytmMerchant merchant, Object clientCertificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader,
                                        boolean sendAllChecksumResponseParamsToPG,
                                        final PaytmPaymentTransactionCallback callback) {
        lastCallback = callback;
        final Bundle response = new Bundle();
        response.putString("STATUS", "TXN_FAILURE");
        response.putString("RESPMSG", FAILURE_MESSAGE);
        if (order != null) {
            response.putString("ORDERID", order.getRequestParamMap().get("ORDER_ID"));
            response.putString("TXNAMOUNT", order.getRequestParamMap().get("TXN_AMOUNT"));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTransactionFailure(FAILURE_MESSAGE, response);
            }
        });
    }

    /** Stand-in only: the callback given to the last startPaymentTransaction, or null. */
    public PaytmPaymentTransactionCallback getLastCallback() {
        return lastCallback;
    }
}
