// Stand-in for the Paytm payment SDK's PaytmOrder, which can't run here: payments go through
// Paytm's billing service. It holds the order's request parameters.
package com.paytm.pgsdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class PaytmOrder {

    private final Map<String, String> params;

    public PaytmOrder(Map<String, String> params) {
        this.params = Collections.unmodifiableMap(new HashMap<>(params));
    }

    public Map<String, String> getRequestParamMap() {
        return params;
    }
}
