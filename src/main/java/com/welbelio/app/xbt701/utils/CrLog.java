/*
 * Wraps Android logging: each public method passes a priority to print_log, which, while
 * ENABLE_LOG is set, picks a tag and prefixes the message with the caller's file name and line
 * number.
 */
package com.welbelio.app.xbt701.utils;

import android.util.Log;

public class CrLog {
    /**
     * Public static flags, shared by every call and readable or changeable from anywhere.
     */
    public static boolean ENABLE_LOG = true;
    public static boolean ENABLE_TAG_NAME = true;
    public static String LOG_TAG = "Croise.R";

    public CrLog() {
    }

    public static void d(String TAG, String msg) {
        print_log(Log.DEBUG, TAG, msg);
    }

    public static void e(String TAG, String msg) {
        print_log(Log.ERROR, TAG, msg);
    }

    public static void e(String msg) {
        print_log(Log.ERROR, LOG_TAG, msg);
    }

    public static void i(String TAG, String msg) {
        print_log(Log.INFO, TAG, msg);
    }

    public static void v(String TAG, String msg) {
        print_log(Log.VERBOSE, TAG, msg);
    }

    public static void w(String TAG, String msg) {
        print_log(Log.WARN, TAG, msg);
    }

    public static void print_log(int type, String TAG, String msg) {
        if (ENABLE_LOG) {
            String log_tag;
            // When ENABLE_TAG_NAME is true, the TAG argument is ignored and every entry goes under
            // LOG_TAG.
            if (ENABLE_TAG_NAME) {
                log_tag = LOG_TAG;
            } else {
                log_tag = TAG;
            }
            // Frame 2 is the code that called the public logging method
            Exception e = new Exception();
            StackTraceElement[] s = e.getStackTrace();
            // Frame 0 is print_log and frame 1 is the wrapper, so a direct call to print_log
            // reports its caller's caller instead.
            StackTraceElement t = s[2];
            String fn = t.getFileName();
            int ln = t.getLineNumber();

            String header_temp = "[" + fn + ":" + ln + "] ";
            // Concatenating with "" turns a null tag into "null", and the message becomes, for
            // example, "[Main.java:42]  hello".
            Log.println(type, "" + log_tag, header_temp + " " + msg);

            return;
        }
    }
}
