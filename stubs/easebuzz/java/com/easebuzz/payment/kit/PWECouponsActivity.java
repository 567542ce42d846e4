package com.easebuzz.payment.kit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the Easebuzz payment kit's checkout screen (the kit is a billing service and is not
 * served here). It takes the app's "access_key" and "pay_mode", takes no money and answers at once
 * the way the kit answers when the customer leaves the checkout: a "payment_response" JSON with
 * status "userCancelled". Only a test may make the next checkout answer paid, with {@link #payNext}.
 */
public class PWECouponsActivity extends Activity {

    private static String nextPaidAmount;

    /** Makes the next checkout answer "success" with this amount. For tests only. */
    public static synchronized void payNext(String amount) {
        nextPaidAmount = amount;
    }

    private static synchronized String takePaidAmount() {
        String amount = nextPaidAmount;
        nextPaidAmount = null;
        return amount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String accessKey = getIntent().getStringExtra("access_key");
        String paidAmount = takePaidAmount();
        JSONObject reply = new JSONObject();
        try {
            reply.put("txnid", accessKey == null ? "" : accessKey);
            reply.put("addedon", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            if (paidAmount != null) {
                reply.put("status", "success");
                reply.put("net_amount_debit", paidAmount);
                reply.put("easepayid", "E" + UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase(Locale.US));
            } else {
                reply.put("status", "userCancelled");
                reply.put("error_Message", "The payment was cancelled.");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Intent data = new Intent();
        data.putExtra("result", paidAmount != null ? "payment_successfull" : "user_cancelled");
        data.putExtra("payment_response", reply.toString());
        setResult(paidAmount != null ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
