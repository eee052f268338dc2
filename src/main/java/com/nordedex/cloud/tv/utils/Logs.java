package com.nordedex.cloud.tv.utils;

import android.util.Log;

/**
 * Log lines tagged with the calling class, prefixed with the calling method.
 */
public class Logs {

    public static void d(String className, String method, String msg) {
        Log.d(className, method + ": " + msg);
    }

    public static void e(String className, String method, String msg) {
        Log.e(className, method + ": " + msg);
    }
}
