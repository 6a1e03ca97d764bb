package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Stand-in for Ping++'s PaymentActivity (a billing service that is not rebuilt here): it reaches no payment
 * channel. It reads the charge and finishes RESULT_OK with pay_result "fail" (unpaid), or "invalid" for a
 * charge it cannot read. Only a test's own call to setNextResult gives another result, for one payment.
 */
public class PaymentActivity extends Activity {

    public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    private static String nextResult = "fail";

    /**
     * Ping++'s own class has no such method; the value holds for the next payment only, because
     * onCreate resets it to "fail" after reading it.
     */
    public static void setNextResult(String result) {
        nextResult = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        try {
            JSONObject charge = new JSONObject(getIntent().getStringExtra(EXTRA_CHARGE));
            data.putExtra("pay_result", nextResult);
            data.putExtra("error_msg", "fail".equals(nextResult) ? "未支付" : "");
            data.putExtra("extra_msg", " (" + charge.getString("channel") + " " + charge.getString("id") + ")");
        } catch (Exception e) {
            data.putExtra("pay_result", "invalid");
            data.putExtra("error_msg", "invalid_charge");
            data.putExtra("extra_msg", "");
        }
        nextResult = "fail";
        setResult(RESULT_OK, data);
        finish();
    }
}
