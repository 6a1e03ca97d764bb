/*
 * Thin wrappers over private SharedPreferences files named by db. Every call looks the file up
 * again, and writes use apply, so they return before reaching disk while later reads in the same
 * process already see them.
 */
package com.mc.sdk.xutils.tools.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 本地存储，每个db是一个SharedPreferences文件
 */
public class DBUtil {

    private static SharedPreferences db(Context context, String db) {
        return context.getSharedPreferences(db, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String db, String key) {
        // Absent keys read as null here and as 0 in getInteger, so a stored 0 cannot be told apart
        // from no entry.
        return db(context, db).getString(key, null);
    }

    public static void setString(Context context, String db, String key, String value) {
        db(context, db).edit().putString(key, value).apply();
    }

    public static int getInteger(Context context, String db, String key) {
        return db(context, db).getInt(key, 0);
    }

    public static void setInteger(Context context, String db, String key, int value) {
        db(context, db).edit().putInt(key, value).apply();
    }

    public static void remove(Context context, String db, String key) {
        db(context, db).edit().remove(key).apply();
    }

    public static Map<String, ?> getExtras(Context context, String db) {
        return db(context, db).getAll();
    }
}
