/*
 * Drives the purchase flow through static methods that share one analytics record. createOrder and
 * createH5Order fill that record from the order in AppStaticData, set the pay channel and post the
 * order to the server. On success the response goes either to the Ping++ PaymentActivity or to a
 * web dialog built from its request_url. The Ping++ result comes back through the calling
 * activity's onActivityResult into pingPPResult, which reports it to Analysis and, on success, to
 * the MCListener. Because the record is shared, the code follows one order at a time.
 */
package com.mc.sdk.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.mc.sdk.AppStaticData;
import com.mc.sdk.MCListener;
import com.mc.sdk.analysis.Analysis;
import com.mc.sdk.analysis.bean.LogSdkPayModule;
import com.mc.sdk.iap.bean.MCOrder;
import com.mc.sdk.user.utils.DialogUtil;
import com.mc.sdk.xutils.http.HttpTask;
import com.mc.sdk.xutils.http.MCCallback;
import com.mc.sdk.xutils.http.utils.RequestBuilder;
import com.mc.sdk.xutils.tools.log.Logger;
import com.mc.sdk.xutils.tools.utils.ToastUtil;
import com.pingplusplus.android.PaymentActivity;

import java.util.HashMap;

public class IapApi {

    /**
     * Each flow overwrites the fields of this shared object. createLogInfo clears the result and
     * remark of an earlier order.
     */
    private static LogSdkPayModule log = new LogSdkPayModule();

    /**
     * Sends the order as the serializable ORDER extra, which MCPayActivity.initData reads for
     * display.
     */
    public static void showPayActivity(MCOrder order) {

        Analysis.getInstance().showPurchasePage();

        Context context = AppStaticData.getInstance().getContext();
        Intent it = new Intent(context, MCPayActivity.class);
        it.putExtra("URL", "file:///android_asset/iap/purchase.html");
        it.putExtra("ORDER", order);
        context.startActivity(it);
    }

    /**
     * Skips the native page and starts the H5 order flow. The context in AppStaticData must be an
     * Activity or the cast fails.
     */
    public static void showH5PayPage() {
        Analysis.getInstance().showPurchasePage();
        Context context = AppStaticData.getInstance().getContext();

        createH5Order((Activity) context);
    }

    /**
     * result must be non-null, since equals is called on it. Only success finishes the activity
     * and notifies the listener. fail and result_error show a toast, cancel is only logged, and
     * any other string is reported as a pay error.
     */
    static void pingPPResult(Activity activity, String result, String errorMessage) {
        MCListener listener = AppStaticData.getInstance().getListener();
        Logger.i("pingpp result " + result + ", err:" + errorMessage);

        if (result.equals("success")) {
            log.pay_result = result;
            Analysis.getInstance().paySuccess(log);

            activity.finish();
            if (listener != null) {
                listener.paySuccess();
            }
        } else if (result.equals("fail")) {
            log.pay_result = result;
            log.remark = errorMessage;
            Analysis.getInstance().payError(log);

            ToastUtil.toast(activity, errorMessage);
        } else if (result.equals("result_error")) {
            log.pay_result = result;
            log.remark = errorMessage;
            Analysis.getInstance().payResultError(log);

            ToastUtil.toast(activity, errorMessage);
        } else if (result.equals("cancel")) {
            log.pay_result = result;
            Analysis.getInstance().payCancel(log);
        } else {
            Logger.e("unknow pingpp result " + result);
            log.pay_result = result;
            log.remark = errorMessage;
            Analysis.getInstance().payError(log);
        }
    }

    /**
     * Called when the user leaves the pay page through its back control or the page's close
     * script, and reports a cancel to the listener.
     */
    static void payInterrupt() {
        MCListener listener = AppStaticData.getInstance().getListener();
        if (listener != null) {
            listener.payCancel();
        }
    }


    /**
     * The create-order response is passed unchanged as the Ping++ charge. The result comes back to
     * the given activity's onActivityResult under REQUEST_CODE_PAYMENT, which MCPayActivity
     * handles.
     */
    private static void pingPPPurchase(Activity activity, String data) {
        Analysis.getInstance().payRequest(log);

        Intent it = new Intent(activity, PaymentActivity.class);
        it.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
        activity.startActivityForResult(it, MCPayActivity.REQUEST_CODE_PAYMENT);
    }

    private static void nowPayPurchase(Activity activity, String data) {
        Analysis.getInstance().payRequest(log);

        // request_url is read from the create-order response. If it is missing or empty, only a
        // toast is shown.
        String requestURL = JSON.parseObject(data).getString("request_url");
        if (requestURL != null && !requestURL.isEmpty()) {

            HashMap<String, String> paramsMap = RequestBuilder.builderLoginParams();
            String params = RequestBuilder.toParams(paramsMap);
            // The login parameters are joined to request_url with no separator added here, so
            // toParams must produce a string that fits directly after the URL.
            String url = requestURL + params;
            // the login parameters are kept out of the log
            Logger.i("h5 pay,url:" + requestURL);
            DialogUtil.showWebDialog(activity, url, "充值中心");

        } else {
            ToastUtil.toast(activity, "无法打开充值渠道，请联系客服");
        }
    }

    /**
     * Overwrites every field of the shared record, so analytics from an earlier order cannot leak
     * into this one.
     */
    private static LogSdkPayModule createLogInfo(MCOrder order, String payName) {
        if (log == null) {
            log = new LogSdkPayModule();
        }
        log.server_id = order.getServerId();
        log.role_id = order.getRole_id();
        log.role_name = order.getRoleName();
        log.product_id = order.getProduct_id();
        log.product_name = order.getProductName();
        log.pay_money = String.valueOf(order.getRealPayMoney());
        log.pay_channel = payName;
        log.order_id = order.getCp_order_id();
        log.pay_result = null;
        log.remark = null;
        return log;
    }

    /**
     * Channel 3 named wx is hard-coded. setPayChannel changes the shared order object held in
     * AppStaticData.
     */
    static void createH5Order(final Activity activity) {
        MCOrder order = AppStaticData.getInstance().getOrder();

        createLogInfo(order, "wx");

        Analysis.getInstance().createOrderRequest(log);
        order.setPayChannel("3");
        order.setPayChannelName("wx");
        HttpTask task = new HttpTask<>(activity);
        task.post(RequestBuilder.getCreateOrderURL(),
                RequestBuilder.builderParams(order, order.getClass()),
                new MCCallback() {

                    @Override
                    public void onSuccess(String data, String message) {
                        Analysis.getInstance().createOrderSuccess(log);
                        nowPayPurchase(activity, data);
                    }

                    @Override
                    public void onError(int code, String message) {
                        ToastUtil.toast(activity, "创建订单错误 code:" + code + ", message:" + message);

                        // The remark records the code and the message, so code 1001 with message
                        // bad becomes [1001]-bad.
                        log.remark = String.format("[%s]-%s", code, message);
                        Analysis.getInstance().createOrderError(log);
                    }

                    @Override
                    public void onNetError(String errorMsg) {
                        ToastUtil.toast(activity, "创建订单异常:" + errorMsg);

                        log.remark = String.format("[%s]-%s", "NET", errorMsg);
                        Analysis.getInstance().createOrderNetError(log);
                    }
                });

    }

    /**
     * Both callers shown pass type 2 and only vary the name, alipay or wx. The order comes from
     * AppStaticData, not from the activity's own copy.
     */
    static void createOrder(final Activity activity, String type, String name) {

        MCOrder order = AppStaticData.getInstance().getOrder();

        createLogInfo(order, name);

        Analysis.getInstance().createOrderRequest(log);

        order.setPayChannel(type);
        order.setPayChannelName(name);
        HttpTask task = new HttpTask<>(activity);
        task.post(RequestBuilder.getCreateOrderURL(),
                RequestBuilder.builderParams(order, order.getClass()),
                new MCCallback() {

                    @Override
                    public void onSuccess(String data, String message) {
                        Analysis.getInstance().createOrderSuccess(log);
                        pingPPPurchase(activity, data);
                    }

                    @Override
                    public void onError(int code, String message) {
                        ToastUtil.toast(activity, "创建订单错误 code:" + code + ", message:" + message);

                        log.remark = String.format("[%s]-%s", code, message);
                        Analysis.getInstance().createOrderError(log);
                    }

                    @Override
                    public void onNetError(String errorMsg) {
                        ToastUtil.toast(activity, "创建订单异常:" + errorMsg);

                        log.remark = String.format("[%s]-%s", "NET", errorMsg);
                        Analysis.getInstance().createOrderNetError(log);
                    }
                });
    }
}
