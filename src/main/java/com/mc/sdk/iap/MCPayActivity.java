/*
 * Native payment screen that shows the server, role, description and price from the ORDER extra.
 * The user picks alipay or wx by tapping the rows, and the pay button starts the order through
 * IapApi.createOrder. The Ping++ result returns to onActivityResult and is passed to
 * IapApi.pingPPResult. The system back key is disabled, so leaving the page goes through the back
 * view, which reports a cancel.
 */
package com.mc.sdk.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mc.sdk.iap.bean.MCOrder;
import com.mc.sdk.xutils.tools.log.Logger;
import com.mc.sdk.xutils.tools.utils.LocalUtil;
import com.mc.sdk.xutils.tools.utils.ResUtil;
import com.mc.sdk.xutils.tools.utils.ToastUtil;

public class MCPayActivity extends Activity implements View.OnClickListener {

    /**
     * Request code that IapApi.pingPPPurchase uses for PaymentActivity, and onActivityResult
     * matches on it.
     */
    public static final int REQUEST_CODE_PAYMENT = 1;
    private MCOrder order;
    private TextView serverNameText;
    private TextView productDescText;

    private TextView priceText;
    private TextView roleNameText;

    private View alipayView;
    private View wxView;
    private View back;
    private View payBtn;
    /**
     * Defaults match the alipay row that initData marks as selected.
     */
    private int mCurrentPayType = 1;
    private String mCurrentPayTypeName = "alipay";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.layout(this, "mc_activity_pay"));
        initView();
        initData();
    }

    private void initView() {
        serverNameText = findViewById(ResUtil.view(this, "mc_pay_serverName"));
        productDescText = findViewById(ResUtil.view(this, "mc_pay_desc"));

        roleNameText = findViewById(ResUtil.view(this, "mc_pay_roleName"));
        priceText = findViewById(ResUtil.view(this, "mc_pay_price"));

        alipayView = findViewById(ResUtil.view(this, "mc_pay_alipay"));
        wxView = findViewById(ResUtil.view(this, "mc_pay_wx"));
        payBtn = findViewById(ResUtil.view(this, "mc_btn_pay"));
        back = findViewById(ResUtil.view(this, "mc_back"));

        back.setOnClickListener(this);
        payBtn.setOnClickListener(this);
        alipayView.setOnClickListener(this);
        wxView.setOnClickListener(this);
    }

    private void initData() {
        // If the extra is missing, the views keep their layout defaults. Payment still works,
        // because createOrder reads the order from AppStaticData, not from this field.
        order = (MCOrder) getIntent().getSerializableExtra("ORDER");

        if (order != null) {
            serverNameText.setText(order.getServerId());
            roleNameText.setText(order.getRoleName());
            productDescText.setText(order.getProductDescription());
            // The amount is shown followed by 元, so a RealPayMoney of 6 displays as 6 元.
            priceText.setText(order.getRealPayMoney() + " 元");
            alipayView.setSelected(true);
        }
    }

    public void back() {
        finish();
        IapApi.payInterrupt();
    }

    /**
     * Uses the same mapping as the WebView bridge, with channel 2 for both names. Any type other
     * than 1 or 2 does nothing.
     */
    public synchronized void payForProduct(int payType) {

        // Any type other than 2 is logged as alipay.
        Logger.i("MCSDK pay, type:" + (payType == 2 ? "wx" : "alipay"));

        switch (payType) {
            case 1: {
                mCurrentPayTypeName = "alipay";
                IapApi.createOrder(this, "2", mCurrentPayTypeName);
                break;
            }
            case 2: {
                // WeChat pay needs its app installed. Otherwise a toast is shown and the selection
                // stays on wx.
                if (LocalUtil.installed(this, "com.tencent.mm")) {
                    mCurrentPayTypeName = "wx";
                    IapApi.createOrder(this, "2", mCurrentPayTypeName);
                    break;
                } else {
                    ToastUtil.toast(this, ResUtil.stringValue(this, "mc_toast_install_weixin"));
                    return;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //支付页面返回处理
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // Java turns a null extra into the text null when joining strings, so two missing
                // messages give nullnull.
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg")
                        + data.getExtras().getString("extra_msg");
                IapApi.pingPPResult(this, result, errorMsg);
            } else {
                // Any result code other than RESULT_OK, including a cancel from PaymentActivity,
                // is reported as result_error.
                IapApi.pingPPResult(this, "result_error", ResUtil.stringValue(this, "mc_toast_pay_result_error"));
            }
        }
    }

    /**
     * Left empty so the system back key does nothing. The user must use the back view, which also
     * reports payCancel.
     */
    @Override
    public void onBackPressed() {
        // 禁用返回键
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Tapping a row only changes the selection and the stored type, and a payment starts only from
     * the pay button.
     */
    @Override
    public void onClick(View v) {
        if (v == payBtn) {
            this.payForProduct(this.mCurrentPayType);
        } else if (v == back) {
            this.back();
        } else if (v == alipayView) {
            this.mCurrentPayType = 1;
            this.mCurrentPayTypeName = "alipay";
            alipayView.setSelected(true);
            wxView.setSelected(false);
        } else if (v == wxView) {
            this.mCurrentPayType = 2;
            this.mCurrentPayTypeName = "wx";
            wxView.setSelected(true);
            alipayView.setSelected(false);
        }
    }
}
