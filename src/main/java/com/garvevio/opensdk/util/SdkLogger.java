/*
 * Wraps android.util.Log behind a global switch: when debugEnabled is false, each logging method
 * returns without doing anything. When it is on, each call takes the stack of a new Throwable and
 * stores the caller's file name (without ".java"), method and line in static fields. It then
 * prefixes the message with tagPrefix and method:line. These fields are shared, so each public
 * method is synchronized to stop another thread from overwriting one call's caller details before
 * they are logged.
 */
package com.garvevio.opensdk.util;

import android.util.Log;

public class SdkLogger {

    public static String tagPrefix = "openzhlhh";
    public static boolean debugEnabled = false;

    private static String callerClassName;
    private static String callerMethodName;
    private static int callerLineNumber;

    private static String formatMessage(Object msg) {
        return tagPrefix + "[" + callerMethodName + ":" + callerLineNumber + "] " + msg;
    }

    public static synchronized void debug(Object msg) {
        if (debugEnabled) {
            // Index 0 of this trace is the logging method itself, so updateCallerInfo reads index
            // 1, the code that called it.
            StackTraceElement[] caller = new Throwable().getStackTrace();
            updateCallerInfo(caller);
            // A null argument throws NullPointerException here, unlike the String overload.
            Log.d(callerClassName, formatMessage(msg.toString()));
        }
    }

    public static synchronized void debug(String msg) {
        if (debugEnabled) {
            StackTraceElement[] caller = new Throwable().getStackTrace();
            updateCallerInfo(caller);
            Log.d(callerClassName, formatMessage(msg));
        }
    }

    public static synchronized void error(String msg) {
        if (debugEnabled) {
            StackTraceElement[] caller = new Throwable().getStackTrace();
            updateCallerInfo(caller);
            Log.e(callerClassName, formatMessage(msg));
        }
    }

    public static synchronized void debugWithTag(String tag, String msg) {
        if (debugEnabled) {
            StackTraceElement[] caller = new Throwable().getStackTrace();
            updateCallerInfo(caller);
            Log.d(tag, formatMessage(msg));
        }
    }

    public static synchronized void errorWithTag(String tag, String msg) {
        if (debugEnabled) {
            StackTraceElement[] caller = new Throwable().getStackTrace();
            updateCallerInfo(caller);
            Log.e(tag, formatMessage(msg));
        }
    }

    private static void updateCallerInfo(StackTraceElement[] caller) {
        if (caller == null || caller.length <= 2) {
            callerClassName = tagPrefix;
            callerMethodName = "M";
            callerLineNumber = 0;
        } else {
            callerClassName = caller[1].getFileName();
            // getFileName returns null when the frame has no source information; tagPrefix is used
            // as the tag then.
            callerClassName = callerClassName == null ? tagPrefix
                    : callerClassName.replace(".java", "");
            callerMethodName = caller[1].getMethodName();
            callerLineNumber = caller[1].getLineNumber();
        }
    }

    /**
     * Passes the object straight to formatMessage, where string concatenation turns null into
     * "null".
     */
    public static synchronized void error(Object msg) {
        if (debugEnabled) {
            StackTraceElement[] caller = new Throwable().getStackTrace();
            updateCallerInfo(caller);
            Log.e(callerClassName, formatMessage(msg));
        }
    }

}
