/*
 * A form placed inside a dialog that posts a name and ID number with the user's login parameters.
 * On success it marks the current AppStaticData user as verified and dismisses the dialog it was
 * given. Server and network errors only show a toast and leave the form open for another try. It
 * does not build or show the dialog itself; DialogUtil does.
 */
package com.mc.sdk.user.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mc.sdk.AppStaticData;
import com.mc.sdk.xutils.http.HttpTask;
import com.mc.sdk.xutils.http.MCCallback;
import com.mc.sdk.xutils.http.utils.RequestBuilder;
import com.mc.sdk.xutils.tools.utils.ResUtil;
import com.mc.sdk.xutils.tools.utils.StringUtil;
import com.mc.sdk.xutils.tools.utils.ToastUtil;

import java.util.HashMap;

/**
 * 实名认证：提交姓名与身份证号，成功后用户标记为已实名并关闭所在的对话框
 */
public class RealNameAuthView extends LinearLayout implements View.OnClickListener {

    /**
     * Lets the dialog's owner learn when the dialog closes, whether through a successful submit
     * or, where allowed, a cancel.
     */
    public interface DialogDismissCallback {
        void onDismiss(Dialog dialog);
    }

    /**
     * The owning dialog, kept because the view closes it on success; it must be the dialog this
     * view is shown in.
     */
    private final Dialog dialog;

    public RealNameAuthView(Context context, Dialog dialog) {
        super(context);
        this.dialog = dialog;
        inflate(context, ResUtil.layout(context, "mc_view_real_name"), this);
        findViewById(ResUtil.view(context, "mc_btn_real_name_submit")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String name = text("mc_real_name");
        String idNumber = text("mc_real_id_number");
        // Both fields are required after trimming; the format of the ID number is not checked
        // here.
        if (StringUtil.isEmpty(name) || StringUtil.isEmpty(idNumber)) {
            ToastUtil.toast(getContext(), "姓名和身份证号不能为空");
            return;
        }
        HashMap<String, String> params = RequestBuilder.builderLoginParams();
        params.put("real_name", name);
        params.put("id_number", idNumber);
        new HttpTask<>(AppStaticData.getInstance().getContext()).post(RequestBuilder.getRealNameAuthURL(), params,
                new MCCallback() {
                    @Override
                    public void onSuccess(String data, String message) {
                        // Changes only the in-memory user. Nothing here stores it, so the flag
                        // lasts until the user object is replaced, for example by logout.
                        AppStaticData.getInstance().getUser().setIsRealNameAuth("1");
                        ToastUtil.toast(getContext(), "实名认证成功");
                        // Dismissing fires the dialog's dismiss listener, so the callback given to
                        // showRealNameAuthDialog runs after the toast.
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(int code, String message) {
                        ToastUtil.toast(getContext(), message);
                    }

                    @Override
                    public void onNetError(String errorMsg) {
                        ToastUtil.toast(getContext(), "网络异常:" + errorMsg);
                    }
                });
    }

    private String text(String id) {
        return ((TextView) findViewById(ResUtil.view(getContext(), id))).getText().toString().trim();
    }
}
