// Stand-in for the Paytm payment SDK's PaytmMerchant, which can't run here: payments go through
// Paytm's billing service. The checksum addresses are accepted but never called.
package com.paytm.pgsdk;

public final class PaytmMerchant {

    public PaytmMerchant(String checksumGenerationUrl, String checksumVerificationUrl) {
    }
}
