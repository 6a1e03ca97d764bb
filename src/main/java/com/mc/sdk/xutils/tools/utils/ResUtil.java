/*
 * Resolves resource ids by name within the app's own package, so shared code can find layouts,
 * views and strings without R fields.
 */
package com.mc.sdk.xutils.tools.utils;

import android.content.Context;

/**
 * 按名称查找资源id
 */
public class ResUtil {

    private static int id(Context context, String name, String type) {
        // getIdentifier returns 0 for an unknown name, and stringValue then fails with
        // Resources.NotFoundException.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int layout(Context context, String name) {
        return id(context, name, "layout");
    }

    public static int view(Context context, String name) {
        return id(context, name, "id");
    }

    public static String stringValue(Context context, String name) {
        return context.getString(id(context, name, "string"));
    }
}
