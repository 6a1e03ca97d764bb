/*
 * Robolectric tests of SDK start-up and its helpers. They cover the init callback and config, and
 * step logs that are either uploaded or kept in error_db with per-step failure counts in
 * error_count_db and retried by MCService. They also cover HttpTask's answer routing, the
 * TrackingIO gate and activity results. Listener calls are collected in calls by SdkTest.
 */
package com.mc.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.mc.sdk.analysis.Analysis;
import com.mc.sdk.analysis.MCService;
import com.mc.sdk.analysis.bean.LogSdkPayModule;
import com.mc.sdk.config.data.ConfigManager;
import com.mc.sdk.xutils.http.HttpTask;
import com.mc.sdk.xutils.http.MCCallback;
import com.mc.sdk.xutils.tools.utils.DBUtil;
import com.reyun.sdk.TrackingIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.stream.Collectors;

public class InitTest extends SdkTest {

    @Test
    public void initAnswersSuccessUploadsLogsServesConfigAndStartsService() {
        // Remembers how many logs the server already holds, so only this test's uploads are
        // checked.
        int logs = server.logs.size();
        // Float config reads as off until the config answer arrives.
        assertFalse(ConfigManager.getInstance().isShowFloat());
        initSdk();
        // The listener receives exactly one init call, with code 0.
        assertEquals(Collections.singletonList("init 0 success"), calls);
        assertTrue(ConfigManager.getInstance().isShowFloat());
        // Waits for the first-install marker in analysis_db and for both step names among the new
        // uploads.
        waitFor(() -> DBUtil.getString(game, "analysis_db", "logFirstInstall") != null
                && server.logStepNames().subList(logs, server.logs.size()).containsAll(Arrays.asList("初始化SDK", "首次安装")));
        assertEquals(MCService.class.getName(), shadowOf(game.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void initWithoutKeyFails() {
        MCAPI.getInstance().init(game, "100001", "");
        // An empty key fails at once with CODE_INIT_FAIL and this message.
        assertEquals(Collections.singletonList("init " + MCListener.CODE_INIT_FAIL + " GAME_ID/GAME_KEY 不能为空"), calls);
    }

    @Test
    public void failedStepLogsAreKeptRetriedAndDroppedPastFiveFailures() throws Exception {
        // With the server down every upload fails, so each step log is stored in error_db.
        server.stop();
        try {
            MCAPI.getInstance().init(game, "100001", "game-key");
            // as IapApi does: one body handed on to the next step
            LogSdkPayModule pay = new LogSdkPayModule();
            Analysis.getInstance().createOrderRequest(pay);
            Analysis.getInstance().createOrderSuccess(pay);
            // Four entries: the two start-up steps, 初始化SDK and 首次安装, plus the two order steps.
            waitFor(() -> DBUtil.getExtras(game, "error_db").size() == 4);
            // A failure on first sending is not counted. Only retries through uploadOldLogs are,
            // which bring every step to 1.
            assertEquals(0, DBUtil.getInteger(game, "error_count_db", "首次安装"));
            Analysis.getInstance().uploadOldLogs();
            waitFor(() -> DBUtil.getExtras(game, "error_count_db").values().stream().allMatch(count -> count.equals(1)));
            // Pushes one step past the limit of five, so the next retry discards it instead of
            // sending it.
            DBUtil.setInteger(game, "error_count_db", "初始化SDK", 6);
        } finally {
            // Restarted on the same port, so the address the SDK uses reaches it again.
            server.start(port);
        }
        int logs = server.logs.size();
        // Calls the service's start command directly, and it retries the stored logs.
        Robolectric.setupService(MCService.class).onStartCommand(null, 0, 1);
        // The over-limit step is gone at once, before any upload completes.
        assertNull(DBUtil.getString(game, "error_db", "初始化SDK"));
        waitFor(() -> DBUtil.getExtras(game, "error_db").isEmpty());
        // Only the three remaining steps reach the server, sorted here because the retries may
        // finish in any order.
        assertEquals(Arrays.asList("创建订单成功", "请求创建订单", "首次安装"), server.logStepNames().subList(logs, server.logs.size()).stream().sorted().collect(Collectors.toList()));
        // Once uploaded, the first-install marker holds the step name.
        assertEquals("首次安装", DBUtil.getString(game, "analysis_db", "logFirstInstall"));
    }

    @Test
    public void httpTaskAnswersOnErrorWhenRefusedAndOnNetErrorWhenNoServerAnswers() {
        initSdk();
        final String[] answers = new String[2];
        HashMap<String, String> params = new HashMap<>();
        params.put("open_id", "nobody");
        // No loading dialog is shown, and the running server answers this open_id with a non-zero
        // code, which is routed to onError.
        new HttpTask<>(game, false, false).post("http://127.0.0.1:" + port + "/user/tips", params, record(answers, 0));
        // Nothing listens on port 1, so the connection fails and reaches onNetError.
        new HttpTask<>(game, false, false).post("http://127.0.0.1:1/user/tips", params, record(answers, 1));
        waitFor(() -> answers[0] != null && answers[1] != null);
        assertEquals("error 2001 登录已失效，请重新登录", answers[0]);
        assertTrue(answers[1], answers[1].startsWith("net "));
    }

    /**
     * Each callback writes its outcome as text into its own slot, so the two requests can finish
     * in any order.
     */
    private static MCCallback record(final String[] answers, final int i) {
        return new MCCallback() {
            public void onSuccess(String data, String message) {
                answers[i] = "success " + data;
            }

            public void onError(int code, String message) {
                answers[i] = "error " + code + " " + message;
            }

            public void onNetError(String errorMsg) {
                answers[i] = "net " + errorMsg;
            }
        };
    }

    @Test
    public void thirdAnalyseKeySetBeforeInitGatesTrackingIO() {
        // Without initThirdAnalyse, login leaves TrackingIO untouched.
        String openId = initAndLogin("tracking-none");
        assertNull(TrackingIO.appKey);
        assertTrue(TrackingIO.events.isEmpty());

        // The key only takes effect at the next init, hence the logout and the fresh login.
        MCAPI.getInstance().initThirdAnalyse("reyun-key");
        MCAPI.getInstance().logout();
        initAndLogin("tracking-none");
        assertEquals("reyun-key", TrackingIO.appKey);
        assertEquals("mc_official", TrackingIO.channelId);
        MCAPI.getInstance().onDestroy();
        // Only the second login and the destroy are recorded, and the open_id is the same for the
        // repeated user name.
        assertEquals(Arrays.asList("login " + openId, "exit"), TrackingIO.events);
    }

    @Test
    public void activityResultIsOnlyLogged() {
        // The result is only logged, as the first MCSDK log line shows.
        MCAPI.getInstance().onActivityResult(7, 0, null);
        assertEquals("onActivityResult requestCode:7, resultCode:0, data:null",
                ShadowLog.getLogsForTag("MCSDK").get(0).msg);
    }
}
