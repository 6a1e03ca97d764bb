/*
 * A process-wide singleton that receives forwarded Activity results; it only logs the request
 * code, result code and Intent and passes nothing further.
 */
package com.mc.sdk;

import android.content.Intent;

import com.mc.sdk.xutils.tools.log.Logger;

/**
 * 游戏Activity的onActivityResult分发
 */
public class ActivityResultManager {

    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static ActivityResultManager ourInstance = new ActivityResultManager();

    public static ActivityResultManager getInstance() {
        return ourInstance;
    }

    private ActivityResultManager() {
    }

    public void process(int requestCode, int resultCode, Intent data) {
        Logger.d("onActivityResult requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data);
    }
}
