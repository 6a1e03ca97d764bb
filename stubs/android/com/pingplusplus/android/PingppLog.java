package com.pingplusplus.android;

/**
 * Stand-in for Ping++'s log switch (a billing SDK that is not to be had here).
 */
public class PingppLog {

    public static boolean DEBUG = false;
}
