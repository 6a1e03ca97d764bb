package com.reyun.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Reyun's TrackingIO (an ad-tracking service that is not rebuilt here): it sends nothing and
 * keeps what it was told, the key and channel of its init and one line an event.
 */
public class TrackingIO {

    public static String appKey;
    public static String channelId;
    /**
     * Static, so it keeps its entries across tests until cleared, as SdkTest does before each
     * test; Reyun's class keeps no such list.
     */
    public static final List<String> events = new ArrayList<>();

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        TrackingIO.appKey = appKey;
        TrackingIO.channelId = channelId;
    }

    public static void setLoginSuccessBusiness(String accountId) {
        events.add("login " + accountId);
    }

    public static void setRegisterWithAccountID(String accountId) {
        events.add("register " + accountId);
    }

    public static void setPaymentStart(String transactionId, String paymentType, String currencyType, float amount) {
        events.add("paymentStart " + transactionId + " " + paymentType + " " + currencyType + " " + amount);
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float amount) {
        events.add("payment " + transactionId + " " + paymentType + " " + currencyType + " " + amount);
    }

    public static void exitSdk() {
        events.add("exit");
    }
}
