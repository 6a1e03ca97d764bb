/*
 * A Robolectric test that plays the example game end to end. It starts GameActivity, waits for the
 * login dialog, types an account and a password taken from system properties, and submits. After a
 * login it handles either the real-name dialog or the cashier web dialog and prints the cashier
 * URL. It then pauses and resumes to check the float button, and finally presses Back and confirms
 * exit. waitFor, type, click, idle and latestWebView are inherited helpers.
 */
package com.mc.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.mc.sdk.MCAPI;
import com.mc.sdk.SdkTest;
import com.mc.sdk.floatview.FloatViewManager;
import com.mc.sdk.user.ui.LoginDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the example game under Robolectric against the server stand-in, as a player would:
 * mvn -q test -Dtest=RunExample -Daccount=alice -Dpassword=secret
 */
public class RunExample extends SdkTest {

    @Test
    public void play() {
        // Grants the overlay permission in Robolectric's shadow settings before the Activity
        // starts, since the float button lives in its own window.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog);
        Dialog login = ShadowDialog.getLatestDialog();
        System.out.println("[player] logs in as " + System.getProperty("account", "alice"));
        type(login, "mc_login_account", System.getProperty("account", "alice"));
        type(login, "mc_login_password", System.getProperty("password", "secret"));
        click(login, "mc_btn_login");
        // Waits for either outcome, the login flag or any toast. A failed login prints the toast
        // and ends the test early.
        waitFor(() -> MCAPI.getInstance().isLogin() || ShadowToast.getTextOfLatestToast() != null);
        if (!MCAPI.getInstance().isLogin()) {
            System.out.println("[sdk toast] " + ShadowToast.getTextOfLatestToast());
            return;
        }
        // after the login: the real-name dialog if the config asks for it, else the cashier's web dialog
        waitFor(() -> ShadowDialog.getLatestDialog().getClass() == Dialog.class);
        // No WebView means the plain Dialog is the real-name one. Cancelling it works only when it
        // was shown with force false.
        if (latestWebView() == null) {
            System.out.println("[player] closes the real-name dialog unverified");
            ShadowDialog.getLatestDialog().cancel();
            waitFor(() -> latestWebView() != null);
        }
        System.out.println("[sdk] cashier page: " + shadowOf(latestWebView()).getLastLoadedUrl());
        ShadowDialog.getLatestDialog().dismiss();

        // Pausing and resuming forwards onPause and onResume to the SDK, which is where the float
        // button is checked.
        controller.pause().resume();
        idle();
        System.out.println("[sdk] float button shown after resume: " + FloatViewManager.getInstance().isWindowShowing());
        // Back leads to an AlertDialog. Its positive button calls the listener's exit, which
        // finishes the Activity.
        controller.get().onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work so that the exit callback and finish take effect before
        // the test ends.
        idle();
    }
}
