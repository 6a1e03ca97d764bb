/*
 * Only logs the package name of the given context and starts nothing itself.
 */
package com.mc.sdk.depends;

import android.content.Context;

import com.mc.sdk.xutils.tools.log.Logger;

/**
 * 第三方依赖初始化。Ping++与X5由MCAPI.init直接设置，热云由AppStaticData.init初始化，这里无其他依赖
 */
public class DependsApi {

    public static void init(Context context) {
        Logger.d("DependsApi init: " + context.getPackageName());
    }
}
