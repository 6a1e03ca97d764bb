/*
 * The public contract a game calls: init and addCallback first, then login, pay, data reporting,
 * exit and float control, with the lifecycle and onActivityResult methods forwarded from the
 * game's Activity.
 */
package com.mc.sdk;

import android.content.Context;
import android.content.Intent;

import com.mc.sdk.analysis.bean.MCGameData;
import com.mc.sdk.iap.bean.MCOrder;

/**
 * SDK对外接口
 */
public interface IApi {

    void init(Context context, String gameId, String gameKey);

    void addCallback(MCListener listener);

    void login();

    boolean isLogin();

    void logout();

    void pay(MCOrder order);

    void reportData(MCGameData gameData);

    void exit();

    void showFloat(Context context);

    void destroyFloat();

    void onResume();

    void onPause();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
