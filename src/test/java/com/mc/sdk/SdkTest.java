/*
 * Gives every test a freshly built Activity, SDK singletons reset by reflection, and an MCListener
 * proxy that records each callback as a line in calls. The shared SdkServer starts once per JVM,
 * on the port of the manifest's MC_SERVER_URL, and keeps its state between tests. Subclasses call
 * initSdk or initAndLogin and then drive dialogs with type and click. Anything that waits on a
 * server reply goes through waitFor.
 */
package com.mc.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.mc.sdk.analysis.Analysis;
import com.mc.sdk.config.data.ConfigManager;
import com.mc.sdk.floatview.FloatViewManager;
import com.mc.sdk.xutils.tools.utils.LocalUtil;
import com.mc.sdk.xutils.tools.utils.ResUtil;
import com.mc.server.SdkServer;
import com.reyun.sdk.TrackingIO;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A game Activity with the SDK's listener, against the server stand-in that the manifest's MC_SERVER_URL names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

    protected static final SdkServer server = new SdkServer();
    /**
     * Zero until the first setUp starts the server; nothing here stops it, so every later test in
     * the JVM reuses the same server and its accounts.
     */
    protected static int port;
    /**
     * An instance field, and JUnit runs each test method on a new instance, so each test starts
     * with an empty list.
     */
    protected final List<String> calls = new ArrayList<>();
    protected Activity game;

    @Before
    public void setUpGame() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        if (port == 0) {
            // The URL must carry an explicit port; URI.getPort gives -1 when it has none.
            port = URI.create(LocalUtil.getMetaData(game, "MC_SERVER_URL")).getPort();
            server.start(port);
        }
        // the SDK's singletons outlive a test: give each test new ones
        setStatic(Analysis.class, "ourInstance", null);
        setStatic(FloatViewManager.class, "instance", null);
        // These two get a new object from their no-argument constructor, reached even when it is
        // private, rather than null.
        setStatic(AppStaticData.class, "ourInstance", newInstance(AppStaticData.class));
        setStatic(ConfigManager.class, "ourInstance", newInstance(ConfigManager.class));
        AppStaticData.analyseKey = "";
        TrackingIO.appKey = null;
        TrackingIO.events.clear();
        // records each callback as "name arg1 arg2"
        MCAPI.getInstance().addCallback((MCListener) Proxy.newProxyInstance(MCListener.class.getClassLoader(),
                new Class<?>[]{MCListener.class}, (proxy, method, args) -> {
                    StringBuilder call = new StringBuilder(method.getName());
                    // A proxy receives null args for a method without parameters, so logout is
                    // recorded as just "logout", while login(openId, openKey) becomes "login
                    // <openId> <openKey>".
                    for (Object arg : args == null ? new Object[0] : args) {
                        call.append(' ').append(arg);
                    }
                    calls.add(call.toString());
                    return null;
                }));
    }

    /** init as a game does, until the config has arrived */
    protected void initSdk() {
        MCAPI.getInstance().init(game, "100001", "game-key");
        // Compares with server.config as it is when polled, so a test that changes the flags
        // before initSdk waits for its own values.
        waitFor(() -> ConfigManager.getInstance().isShowFloat() == server.config.getBooleanValue("show_float")
                && ConfigManager.getInstance().isShowPayRealNameAuth() == server.config.getBooleanValue("show_pay_real_name_auth"));
    }

    /** init, then log in through the login dialog; returns the open id */
    protected String initAndLogin(String account) {
        initSdk();
        MCAPI.getInstance().login();
        Dialog login = ShadowDialog.getLatestDialog();
        type(login, "mc_login_account", account);
        type(login, "mc_login_password", "pw-" + account);
        click(login, "mc_btn_login");
        waitFor(() -> MCAPI.getInstance().isLogin());
        return AppStaticData.getInstance().getOpenId();
    }

    protected void type(Dialog dialog, String id, String text) {
        ((TextView) dialog.findViewById(ResUtil.view(game, id))).setText(text);
    }

    protected void click(Dialog dialog, String id) {
        View view = dialog.findViewById(ResUtil.view(game, id));
        // idle runs what the click posted at once; work that needs a server reply still needs
        // waitFor.
        view.performClick();
        idle();
    }

    /** the WebView of the latest dialog, or null */
    protected static WebView latestWebView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup content = dialog == null ? null : (ViewGroup) dialog.findViewById(android.R.id.content);
        // Looks only at the first child of the content view, so a WebView placed deeper gives
        // null.
        return content != null && content.getChildAt(0) instanceof WebView ? (WebView) content.getChildAt(0) : null;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** runs what the SDK's requests post to the main looper until the condition holds, 5 s at most */
    protected static void waitFor(BooleanSupplier condition) {
        // 500 rounds of a 10 ms sleep give the 5 s limit, plus the time spent idling.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Checked once more so that a timeout fails the test instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    private static Object newInstance(Class<?> cls) throws Exception {
        Constructor<?> constructor = cls.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
