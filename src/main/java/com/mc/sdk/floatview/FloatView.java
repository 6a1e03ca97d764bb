/*
 * A draggable float button hosted in a window that FloatViewManager manages. A touch that moves
 * past the system touch slop drags the window by updating its LayoutParams. On release, a drag
 * snaps to the nearer screen edge, while a plain tap opens the user-center web page with login
 * parameters. After three seconds without a touch the button fades to half opacity; every touch
 * restores full opacity and restarts that timer. setParams must be called before the first touch.
 */
package com.mc.sdk.floatview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.mc.sdk.user.utils.DialogUtil;
import com.mc.sdk.xutils.http.utils.RequestBuilder;
import com.mc.sdk.xutils.tools.utils.ResUtil;

/**
 * 悬浮按钮：拖动后停靠到最近的左右边，点击打开用户中心，闲置后变为半透明
 */
public class FloatView extends FrameLayout {

    private static final long IDLE_MILLIS = 3000;
    /**
     * Bound to the main looper, so the fade always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable idle = new Runnable() {
        @Override
        public void run() {
            setAlpha(0.5f);
        }
    };
    /**
     * Shared with FloatViewManager: this view edits x and y in place and hands the same object
     * back to updateWindow.
     */
    private WindowManager.LayoutParams params;
    private float downX;
    private float downY;
    private int startX;
    private int startY;
    private boolean dragging;

    public FloatView(Context context) {
        super(context);
        inflate(context, ResUtil.layout(context, "mc_float_view"), this);
        updateGiftAndKefuRedPoint(false, false);
        handler.postDelayed(idle, IDLE_MILLIS);
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    public void updateGiftAndKefuRedPoint(boolean gift, boolean kefu) {
        // One dot serves both kinds of news and shows if either flag is true.
        findViewById(ResUtil.view(getContext(), "mc_float_red_point")).setVisibility(gift || kefu ? VISIBLE : GONE);
    }

    /**
     * Removes the pending fade. Touch-down calls it so that a fade cannot fire in the middle of a
     * touch.
     */
    public void clearThread() {
        handler.removeCallbacks(idle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Offsets are taken from the raw screen position at the last ACTION_DOWN, so they stay
        // correct while the window moves under the finger.
        int dx = (int) (event.getRawX() - downX);
        int dy = (int) (event.getRawY() - downY);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearThread();
                setAlpha(1f);
                downX = event.getRawX();
                downY = event.getRawY();
                // Saving the window origin lets each move set an absolute position, start plus
                // offset, instead of adding deltas that would drift.
                startX = params.x;
                startY = params.y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Once past the slop, dragging stays true for the rest of the gesture, so small
                // later moves still follow. Example: with a slop of 8, a 5-pixel move is ignored
                // and a 10-pixel move starts the drag.
                if (dragging || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                    dragging = true;
                    params.x = startX + dx;
                    params.y = startY + dy;
                    FloatViewManager.getInstance().updateWindow(params);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    int screenWidth = FloatViewManager.getInstance().getWidth(getContext());
                    // Snaps by the view's centre. With a screen width of 1080 and a view width of
                    // 100, x 400 has centre 450 < 540 and goes to 0, while x 500 has centre 550
                    // and goes to 980.
                    params.x = params.x + getWidth() / 2 < screenWidth / 2 ? 0 : screenWidth - getWidth();
                    FloatViewManager.getInstance().updateWindow(params);
                } else {
                    // Any touch that never passed the slop counts as a tap. The cast requires the
                    // view to have been built with an Activity context.
                    DialogUtil.showWebDialog((Activity) getContext(), RequestBuilder.getUserCenterURL()
                            + RequestBuilder.toParams(RequestBuilder.builderLoginParams()), "用户中心");
                }
                // Restarts the fade timer after both a drag and a tap.
                handler.postDelayed(idle, IDLE_MILLIS);
                break;
        }
        // Consumes every event, so the rest of the gesture, moves and the final up, keeps reaching
        // this view.
        return true;
    }
}
