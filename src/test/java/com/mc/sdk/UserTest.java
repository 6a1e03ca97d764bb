/*
 * Drives the SDK's user flows (login, logout, role reports, the exit dialog and real-name checks)
 * through its dialogs against SdkServer, and checks both the listener lines in calls and what the
 * server stored. The server's accounts, reports and logs live on across tests. For that reason
 * each test logs in under its own account name and compares server lists against sizes taken
 * before it acts.
 */
package com.mc.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.mc.sdk.analysis.bean.MCGameData;
import com.mc.sdk.user.ui.LoginDialog;
import com.mc.sdk.user.utils.DialogUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class UserTest extends SdkTest {

    @Test
    public void loginDialogRefusesEmptyFieldsAndWrongPasswordThenSavedSessionAutoLogsIn() {
        String openId = initAndLogin("alice");
        MCAPI.getInstance().logout();
        int accounts = server.accounts.size();

        MCAPI.getInstance().login();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof LoginDialog);
        type(login, "mc_login_account", "bob");
        // The password field is still empty, so the login is refused and the unchanged count shows
        // no account "bob" was made.
        click(login, "mc_btn_login");
        assertEquals("账号和密码不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(accounts, server.accounts.size());

        type(login, "mc_login_account", "alice");
        type(login, "mc_login_password", "wrong");
        click(login, "mc_btn_login");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.isShowing());
        assertFalse(MCAPI.getInstance().isLogin());

        type(login, "mc_login_password", "pw-alice");
        click(login, "mc_btn_login");
        waitFor(() -> MCAPI.getInstance().isLogin());
        assertFalse(login.isShowing());
        // The server issues a new openKey at every password login, so it is read only after this
        // one.
        String openKey = server.accounts.get("alice").getString("openKey");
        assertEquals("login " + openId + " " + openKey, calls.get(calls.size() - 1));

        // Counts the login dialogs shown so far; the next login() must add none.
        long loginDialogs = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LoginDialog).count();
        MCAPI.getInstance().login();
        waitFor(() -> MCAPI.getInstance().isLogin());
        assertEquals(loginDialogs, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LoginDialog).count());
        // The same openKey as before shows that the saved session was reused, since a password
        // login would have been given a new key.
        assertEquals("login " + openId + " " + openKey, calls.get(calls.size() - 1));

        // a session that the server no longer takes is forgotten and the dialog shows again
        server.accounts.get("alice").put("openKey", "issued-to-another-login");
        MCAPI.getInstance().login();
        // A new LoginDialog, not the one already used, shows that the dialog was opened again.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog && ShadowDialog.getLatestDialog() != login);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutForgetsTheSession() {
        initAndLogin("carol");
        Dialog first = ShadowDialog.getLatestDialog();
        MCAPI.getInstance().logout();
        assertFalse(MCAPI.getInstance().isLogin());
        assertEquals("logout", calls.get(calls.size() - 1));
        MCAPI.getInstance().login();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        // A new login dialog rather than an auto-login shows the saved session is gone.
        assertNotSame(first, ShadowDialog.getLatestDialog());
    }

    @Test
    public void reportDataSendsTheRoleAndItsStepLog() {
        String openId = initAndLogin("dave");
        // Sizes are taken now because earlier tests may have filled these lists.
        int reports = server.roleReports.size();
        int logs = server.logs.size();
        for (int type = 1; type <= 3; type++) {
            MCGameData data = new MCGameData();
            data.setDataType(type);
            data.setRoleId("r1");
            data.setRoleName("Hero");
            data.setRoleLevel(type * 10);
            data.setZoneId("z9");
            data.setZoneName("Zone 9");
            MCAPI.getInstance().reportData(data);
        }
        // containsAll looks only at the logs received since the start, as the step logs may come
        // in any order.
        waitFor(() -> server.roleReports.size() == reports + 3
                && server.logStepNames().subList(logs, server.logs.size()).containsAll(Arrays.asList("登录游戏服", "创建角色", "角色升级")));
        // Sorted because the three reports may reach the server in any order; the lines differ
        // first at the data type, so sorting puts them in the order 1, 2, 3.
        List<String> sent = server.roleReports.subList(reports, reports + 3).stream().map(r -> r.get("open_id") + " "
                + r.get("dataType") + " " + r.get("roleName") + " " + r.get("roleLevel") + " " + r.get("zoneId")).sorted()
                .collect(Collectors.toList());
        assertEquals(Arrays.asList(openId + " 1 Hero 10 z9", openId + " 2 Hero 20 z9", openId + " 3 Hero 30 z9"), sent);
    }

    @Test
    public void exitDialogCallsExitOnlyWhenConfirmed() {
        initSdk();
        MCAPI.getInstance().exit();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(calls.contains("exit"));
        MCAPI.getInstance().exit();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("exit", calls.get(calls.size() - 1));
    }

    @Test
    public void realNameDialogRefusesEmptyFieldsThenVerifiesTheUser() {
        initAndLogin("erin");
        // An array, so that the lambda, which may only capture effectively final locals, can store
        // the dismissed dialog.
        final Dialog[] dismissed = new Dialog[1];
        DialogUtil.showRealNameAuthDialog(true, dialog -> dismissed[0] = dialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog, "mc_btn_real_name_submit");
        assertEquals("姓名和身份证号不能为空", ShadowToast.getTextOfLatestToast());
        type(dialog, "mc_real_name", "张三");
        type(dialog, "mc_real_id_number", "11010119900307123X");
        click(dialog, "mc_btn_real_name_submit");
        waitFor(() -> dismissed[0] == dialog);
        // Both the client's user and the server's account record the verification as "1".
        assertEquals("1", AppStaticData.getInstance().getUser().getIsRealNameAuth());
        assertEquals("1", server.accounts.get("erin").getString("isRealNameAuth"));
    }
}
