/*
 * Robolectric tests for the floating button that MCAPI adds to the window manager after login.
 * They cover its red-point badge, dragging and edge docking, the user-centre page it opens, its
 * removal on pause and destroy, the overlay-permission prompt, and the server config switch.
 * floatViews reads the views back from the shadow window manager, while initAndLogin, server, idle
 * and waitFor come from SdkTest.
 */
package com.mc.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.mc.sdk.floatview.FloatView;
import com.mc.sdk.floatview.FloatViewManager;
import com.mc.sdk.xutils.tools.utils.ResUtil;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.stream.Collectors;

public class FloatTest extends SdkTest {

    private List<FloatView> floatViews() {
        // Keeps only FloatView instances, because dialogs and other windows are registered in the
        // same shadow manager.
        ShadowWindowManagerImpl windows = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews().stream().filter(v -> v instanceof FloatView).map(v -> (FloatView) v).collect(Collectors.toList());
    }

    @Test
    public void floatShowsRedPointDocksOpensUserCentreAndGoesOnPauseAndDestroy() {
        // Grants overlay permission so that onResume adds the view instead of asking for
        // permission.
        ShadowSettings.setCanDrawOverlays(true);
        String openId = initAndLogin("ivan");
        // This user's tips carry has_new_reply 1, and the test then waits for the red point to
        // turn visible.
        server.tips.put(openId, JSON.parseObject("{\"gift_show\":0,\"has_new_reply\":1}"));
        MCAPI.getInstance().onResume();
        idle();
        assertEquals(1, floatViews().size());
        FloatView floatView = floatViews().get(0);
        View redPoint = floatView.findViewById(ResUtil.view(game, "mc_float_red_point"));
        // Waits instead of asserting, because the tips request is answered on another thread.
        waitFor(() -> redPoint.getVisibility() == View.VISIBLE);

        int screenWidth = FloatViewManager.getInstance().getWidth(game);
        touch(floatView, MotionEvent.ACTION_DOWN, 10, 10);
        // A press at (10,10) followed by a move to (screenWidth-100, 300) places the view at the
        // finger minus the press offset: x = screenWidth - 110 and y = 290.
        touch(floatView, MotionEvent.ACTION_MOVE, screenWidth - 100, 300);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatView.getLayoutParams();
        assertEquals(screenWidth - 110, params.x);
        touch(floatView, MotionEvent.ACTION_UP, screenWidth - 100, 300);
        // Release docks the view to the right edge, x = screenWidth - view width, while y keeps
        // 290.
        assertEquals(screenWidth - floatView.getWidth(), ((WindowManager.LayoutParams) floatView.getLayoutParams()).x);
        assertEquals(290, params.y);

        // A press and release at the same point counts as a click and opens the user centre in a
        // web view.
        touch(floatView, MotionEvent.ACTION_DOWN, 10, 10);
        touch(floatView, MotionEvent.ACTION_UP, 10, 10);
        String url = shadowOf(latestWebView()).getLastLoadedUrl();
        // The page is the user/center endpoint with the login parameters appended, including this
        // user's open_id.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/user/center\\?.*&open_id=" + openId + "(&.*|$)"));

        MCAPI.getInstance().onPause();
        // Pausing removes the view from the window manager at once.
        assertTrue(floatViews().isEmpty());
        MCAPI.getInstance().destroyFloat();
        idle();
        MCAPI.getInstance().onResume();
        // Runs just one queued main-thread task, which is enough for the resume to add a new view.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // After destroyFloat, the next resume builds a new FloatView rather than reusing the old
        // one.
        assertNotSame(floatView, floatViews().get(0));
        // the new view's red-point answer comes after destroy
        MCAPI.getInstance().destroyFloat();
        // Counting the log lines shows that both views' tips requests completed, one per view.
        waitFor(() -> ShadowLog.getLogsForTag("MCSDK").stream().filter(log -> log.msg.startsWith("getRedPointTips onSuccess")).count() == 2);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time share the current uptime, and the final 0 is the meta state.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void withoutOverlayPermissionTheTipsDialogLeadsToSettingsOnce() {
        // Overlay permission is not granted here, so no float is added and a tips dialog appears
        // instead.
        initAndLogin("judy");
        MCAPI.getInstance().onResume();
        idle();
        assertTrue(floatViews().isEmpty());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button shows this toast and opens the system overlay-permission settings.
        assertEquals("请选择 [允许出现在其他应用上] 以提供更好游戏服务~", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(game).getNextStartedActivity().getAction());
        int dialogs = ShadowDialog.getShownDialogs().size();
        MCAPI.getInstance().onResume();
        idle();
        // A second resume shows no further dialog, so the prompt is offered only once.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void floatConfigOffAddsNothing() {
        ShadowSettings.setCanDrawOverlays(true);
        // show_float is false only during this init and is restored in finally, so later tests see
        // the default.
        server.config.put("show_float", false);
        try {
            initAndLogin("kim");
        } finally {
            server.config.put("show_float", true);
        }
        MCAPI.getInstance().onResume();
        idle();
        assertTrue(floatViews().isEmpty());
    }
}
