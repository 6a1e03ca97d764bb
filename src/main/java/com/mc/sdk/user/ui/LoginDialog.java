/*
 * A non-cancelable account and password dialog. The login button reads and trims both fields, then
 * passes them to UserAPI.login together with the dialog itself, so the request can close it on
 * success. Empty input is rejected with a toast, and no request is sent.
 */
package com.mc.sdk.user.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mc.sdk.user.UserAPI;
import com.mc.sdk.xutils.tools.utils.ResUtil;
import com.mc.sdk.xutils.tools.utils.StringUtil;
import com.mc.sdk.xutils.tools.utils.ToastUtil;

/**
 * 账号密码登录框，登录成功后关闭
 */
public class LoginDialog extends Dialog implements View.OnClickListener {

    public LoginDialog(Context context) {
        super(context);
        setTitle("账号登录");
        setContentView(ResUtil.layout(context, "mc_dialog_login"));
        // Not cancelable, so Back cannot close it; in this document only a successful login
        // dismisses it.
        setCancelable(false);
        findViewById(ResUtil.view(context, "mc_btn_login")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String account = text("mc_login_account");
        String password = text("mc_login_password");
        if (StringUtil.isEmpty(account) || StringUtil.isEmpty(password)) {
            ToastUtil.toast(getContext(), "账号和密码不能为空");
            return;
        }
        UserAPI.login(this, account, password);
    }

    private String text(String id) {
        // Trimmed, so input of only spaces counts as empty.
        return ((TextView) findViewById(ResUtil.view(getContext(), id))).getText().toString().trim();
    }
}
