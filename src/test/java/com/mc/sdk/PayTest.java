/*
 * Robolectric tests for payment: a null order, the H5 cashier path with its real-name step, and
 * the native pay screen built by IapApi. On that screen the pay button creates an order and
 * launches a PaymentActivity charge, whose result becomes toasts or listener calls. order builds
 * one fixed order, and openPayScreen and payAndReturn drive the screen as MCAPI.pay and the
 * payment library would.
 */
package com.mc.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.mc.sdk.iap.IapApi;
import com.mc.sdk.iap.MCPayActivity;
import com.mc.sdk.iap.bean.MCOrder;
import com.mc.sdk.xutils.tools.utils.ResUtil;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends SdkTest {

    private static MCOrder order() {
        MCOrder order = new MCOrder();
        order.setServerId("s1");
        order.setRole_id("r1");
        order.setRoleName("Hero");
        order.setProduct_id("gem60");
        order.setProductName("60 gems");
        order.setProductDescription("60 gems for Hero");
        order.setRealPayMoney(6f);
        order.setCp_order_id("cp-1");
        return order;
    }

    @Test
    public void payWithoutOrderToasts() {
        initSdk();
        MCAPI.getInstance().pay(null);
        assertEquals("订单信息不能为空！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void h5PayAsksUnverifiedUserForRealNameFirstThenOpensTheCashierWithLoginParams() {
        String openId = initAndLogin("frank");
        MCAPI.getInstance().pay(order());
        // An unverified user is shown the real-name dialog before any cashier.
        Dialog realName = ShadowDialog.getLatestDialog();
        assertNotNull(realName.findViewById(ResUtil.view(game, "mc_real_name")));
        // The dialog count is taken before submitting, so cashierUrl waits for the dialog opened
        // afterwards.
        int dialogs = ShadowDialog.getShownDialogs().size();
        type(realName, "mc_real_name", "李四");
        type(realName, "mc_real_id_number", "110101199003071234");
        click(realName, "mc_btn_real_name_submit");
        String url = cashierUrl(dialogs);
        // The cashier URL is pay/h5 with the new order id first and the login parameters after it.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/pay/h5\\?order_id=MC\\d+&.*"));
        assertTrue(url, url.contains("&open_id=" + openId + "&") || url.endsWith("&open_id=" + openId));
        // Pulls out the MC-prefixed order id to look up the order the server stored.
        String orderId = url.replaceAll(".*order_id=(MC\\d+).*", "$1");
        // payChannel "3" is the value the server recorded for this H5 order.
        assertEquals("3", server.orders.get(orderId).get("payChannel"));

        // verified now: straight to a new order's cashier
        dialogs = ShadowDialog.getShownDialogs().size();
        MCAPI.getInstance().pay(order());
        // A second payment creates a new order rather than reusing the first.
        assertNotEquals(orderId, cashierUrl(dialogs).replaceAll(".*order_id=(MC\\d+).*", "$1"));
    }

    /** the URL that the web dialog shown after the first `dialogs` loads */
    private String cashierUrl(int dialogs) {
        // Requires both a newer dialog and a web view, because the count can rise before the page
        // is loaded.
        waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs && latestWebView() != null);
        return shadowOf(latestWebView()).getLastLoadedUrl();
    }

    @Test
    public void payScreenCreatesAlipayChargeAndHandsPaymentResultsOn() {
        initAndLogin("grace");
        MCPayActivity pay = openPayScreen();
        // The screen shows server id, role name, description and the price formatted as 6.0 元.
        assertEquals("s1|Hero|60 gems for Hero|6.0 元", text(pay, "mc_pay_serverName") + "|" + text(pay, "mc_pay_roleName")
                + "|" + text(pay, "mc_pay_desc") + "|" + text(pay, "mc_pay_price"));

        payAndReturn(pay, Activity.RESULT_OK);
        // An OK result without a success payload reports the unpaid state, with the channel and a
        // charge id of ch_ plus the latest order id.
        assertEquals("未支付 (alipay ch_" + lastOrderId() + ")", ShadowToast.getTextOfLatestToast());
        payAndReturn(pay, Activity.RESULT_CANCELED);
        // A cancelled activity result gives the generic result toast.
        assertEquals("支付结果异常，请稍后查询订单", ShadowToast.getTextOfLatestToast());
        // Queues a success payload for the next PaymentActivity run.
        PaymentActivity.setNextResult("success");
        payAndReturn(pay, Activity.RESULT_OK);
        // Success finishes the screen, and paySuccess is the last listener call.
        assertTrue(pay.isFinishing());
        assertEquals("paySuccess", calls.get(calls.size() - 1));
    }

    @Test
    public void payScreenWithoutWeChatToastsAndBackCancels() {
        initAndLogin("heidi");
        MCPayActivity pay = openPayScreen();
        int orders = server.orders.size();
        // Choosing the mc_pay_wx option without its app installed stops before any order is
        // created.
        pay.findViewById(ResUtil.view(pay, "mc_pay_wx")).performClick();
        pay.findViewById(ResUtil.view(pay, "mc_btn_pay")).performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, server.orders.size());
        // Back finishes the screen and reports payCancel.
        pay.findViewById(ResUtil.view(pay, "mc_back")).performClick();
        assertTrue(pay.isFinishing());
        assertEquals("payCancel", calls.get(calls.size() - 1));
    }

    private MCPayActivity openPayScreen() {
        // as MCAPI.pay leaves it: the order stamped with the user's ids, stored for createOrder
        MCOrder order = order();
        order.setOpen_id(AppStaticData.getInstance().getOpenId());
        order.setOpen_key(AppStaticData.getInstance().getOpenKey());
        AppStaticData.getInstance().setOrder(order);
        // showPayActivity starts MCPayActivity for a result, and its intent is taken from the
        // shadow to build the screen.
        IapApi.showPayActivity(order);
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        // setup runs create, start and resume, so the views are ready to click.
        return Robolectric.buildActivity(MCPayActivity.class, intent).setup().get();
    }

    /** pay with the selected channel, run the Ping++ stand-in on the charge and hand its result back */
    private void payAndReturn(MCPayActivity pay, int resultCode) {
        pay.findViewById(ResUtil.view(pay, "mc_btn_pay")).performClick();
        ShadowActivity shadow = shadowOf(pay);
        // The launch follows the order answer, so the test waits for it.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent charge = shadow.getNextStartedActivityForResult().intent;
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, charge).create().get();
        // Feeds the payment activity's result intent back to the pay screen with the chosen result
        // code.
        shadow.receiveResult(charge, resultCode, shadowOf(payment).getResultIntent());
        // Lets the main looper run the result handling before the caller asserts.
        idle();
    }

    private static String lastOrderId() {
        // Order ids are "MC" plus a number, and the highest number is the latest order, so MC12
        // wins over MC9.
        return "MC" + server.orders.keySet().stream().mapToInt(id -> Integer.parseInt(id.substring(2))).max().getAsInt();
    }

    private static String text(Activity activity, String id) {
        // Reads a TextView's text by its resource name.
        return ((TextView) activity.findViewById(ResUtil.view(activity, id))).getText().toString();
    }
}
