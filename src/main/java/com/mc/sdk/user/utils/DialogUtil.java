/*
 * Builds the SDK's dialogs: a real-name dialog wrapping RealNameAuthView, a two-button exit
 * confirmation that reports exit to the game's listener, a full-screen web dialog and a one-button
 * tips dialog. The methods that take no context use the one saved in AppStaticData, so they need
 * init to have stored an Activity context.
 */
package com.mc.sdk.user.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mc.sdk.AppStaticData;
import com.mc.sdk.user.ui.RealNameAuthView;

/**
 * SDK的对话框，未给出context时使用init时保存的context
 */
public class DialogUtil {

    /**
     * force为false时可以不认证直接关闭；对话框关闭时回调callback
     */
    public static void showRealNameAuthDialog(boolean force, final RealNameAuthView.DialogDismissCallback callback) {
        Context context = AppStaticData.getInstance().getContext();
        final Dialog dialog = new Dialog(context);
        dialog.setTitle("实名认证");
        dialog.setContentView(new RealNameAuthView(context, dialog));
        // With force true, Back and outside taps cannot close it, so only a successful submit,
        // which dismisses it, ends it.
        dialog.setCancelable(!force);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Fires on every dismissal, whether from a cancel or a successful submit, so
                // callbacks cannot tell which one happened from this alone.
                callback.onDismiss(dialog);
            }
        });
        dialog.show();
    }

    public static void showExitDialog() {
        new AlertDialog.Builder(AppStaticData.getInstance().getContext())
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button has a null listener, so cancelling only closes the
                        // dialog and the game hears nothing.
                        AppStaticData.getInstance().getListener().exit();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public static void showWebDialog(Activity activity, String url, String title) {
        Dialog dialog = new Dialog(activity);
        dialog.setTitle(title);
        WebView webView = new WebView(activity);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to a browser, and JavaScript is enabled for the page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        dialog.setContentView(webView);
        webView.loadUrl(url);
        dialog.show();
        // Set after show, so the match-parent size applies to the window that is now showing and
        // the page fills the screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 只有一个按钮的提示框，点击按钮关闭提示框并回调listener
     */
    public static void showTipsDialog(Context context, String title, String msg, final View.OnClickListener listener) {
        // The button is built with a null listener and its click listener is replaced after show,
        // because getButton returns the button only once the dialog is shown. That replacement
        // keeps control here instead of letting AlertDialog close the dialog by itself.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("去开启", null)
                .show();
        // Dismisses first, then calls the listener, so the listener runs with the tips dialog
        // already closed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(v);
            }
        });
    }
}
