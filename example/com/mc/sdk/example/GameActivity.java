/*
 * A minimal game screen that drives the SDK through its whole life: it registers itself as the
 * listener and initializes in onCreate, forwards the Activity lifecycle and result calls to MCAPI,
 * and reacts to the SDK's callbacks. Control runs as a chain: a successful init callback starts
 * login, the login callback reports a role and then starts a payment, and the exit callback
 * finishes the Activity. Each callback prints one line, so a run shows the order in which the SDK
 * called back.
 */
package com.mc.sdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mc.sdk.MCAPI;
import com.mc.sdk.MCListener;
import com.mc.sdk.analysis.bean.MCGameData;
import com.mc.sdk.iap.bean.MCOrder;

/**
 * One short example game: it calls the SDK as a game does and prints each callback.
 */
public class GameActivity extends Activity implements MCListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before init, so any callback that init raises already has this listener to
        // reach.
        MCAPI.getInstance().addCallback(this);
        MCAPI.getInstance().init(this, "100001", "example-game-key");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MCAPI.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MCAPI.getInstance().onPause();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back does not finish the Activity here; only the
        // exit callback below calls finish.
        MCAPI.getInstance().exit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MCAPI.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MCAPI.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void init(int code, String msg) {
        System.out.println("[callback] init(" + code + ", " + msg + ")");
        // Login starts only after a successful init; any other code is just printed.
        if (code == CODE_INIT_SUCCESS) {
            MCAPI.getInstance().login();
        }
    }

    @Override
    public void login(String openId, String openKey) {
        System.out.println("[callback] login(" + openId + ", " + openKey + ")");
        MCGameData role = new MCGameData();
        // Type 1 marks a login to the game server in MCGameData's dataType list.
        role.setDataType(1);
        role.setRoleId("role-1");
        role.setRoleName("Hero");
        role.setRoleLevel(1);
        role.setZoneId("1");
        role.setZoneName("Zone 1");
        MCAPI.getInstance().reportData(role);

        MCOrder order = new MCOrder();
        order.setServerId("1");
        order.setRole_id("role-1");
        order.setRoleName("Hero");
        order.setProduct_id("gem60");
        order.setProductName("60 gems");
        order.setProductDescription("60 gems for Hero");
        order.setRealPayMoney(6f);
        // The game's own order id is "cp-" followed by the current millisecond count, so each run
        // sends a fresh id.
        order.setCp_order_id("cp-" + System.currentTimeMillis());
        MCAPI.getInstance().pay(order);
    }

    @Override
    public void logout() {
        System.out.println("[callback] logout()");
    }

    @Override
    public void exit() {
        System.out.println("[callback] exit()");
        finish();
    }

    @Override
    public void paySuccess() {
        System.out.println("[callback] paySuccess()");
    }

    @Override
    public void payCancel() {
        System.out.println("[callback] payCancel()");
    }
}
