/*
 * A started Service whose only job is to ask Analysis to resend earlier failed logs each time it
 * is started. Binding returns null, so it cannot be bound.
 */
package com.mc.sdk.analysis;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 启动时重传之前上报失败的日志
 */
public class MCService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Analysis.getInstance().uploadOldLogs();
        // Not sticky, so the system does not restart it after killing it just to retry uploads.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
