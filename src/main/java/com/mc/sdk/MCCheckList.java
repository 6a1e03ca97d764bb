/*
 * Global mutable switches for debug mode and log upload, read directly as static fields.
 */
package com.mc.sdk;

/**
 * SDK开关
 */
public class MCCheckList {

    public static boolean isDebug = false;

    public static boolean isUploadLog = true;
}
