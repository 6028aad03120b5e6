/*
 * Wraps android.util.Log with a global tag prefix, a minimum level and optional mirroring of each
 * line to a file through a reflectively loaded helper. Each level method builds the tag as the
 * prefix plus "-" plus the module, with "core" used for a null module. It writes only when that
 * level's constant is at least the configured level. The error helpers turn a Throwable into a
 * stack-trace string and route it through e. printJson pretty-prints JSON text and emits it line
 * by line at debug level between a fixed opening and closing line.
 */
package com.valderia.core.utils;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LogUtil {
    private static String LOG_TAG = "sharesdk";
    public static final int Log_Level_Info = 0;
    public static final int Log_Level_Debug = 1;
    public static final int Log_Level_Error = 2;

    /**
     * Level check is "message constant >= logLevel": 0 lets info, debug and error through, 1 lets
     * debug and error through, and the default 2 lets only error through.
     */
    private static int logLevel = Log_Level_Error;
    private static boolean Log_IN_FILE = false;

    private LogUtil(){}

    private static Method writeLogToFileMethod;

    /**
     * Null or empty tags are ignored, so the prefix always stays non-empty.
     */
    public static void setTag(String tag) {
        if (tag != null && tag.length() > 0) {
            LOG_TAG = tag;
        }
    }

    public static void setLevel(final int logLevel) {
        LogUtil.logLevel = logLevel;
    }

    public static void setLogInFile(boolean flag) {
        Log_IN_FILE = flag;
    }

    /**
     * 获取当前日志输出等级
     */
    public static int getLogLevel() {
        return logLevel;
    }

    /**
     * The target is loaded by name on each call until lookup succeeds; if the class is absent,
     * every call throws again and only prints the stack trace.
     */
    public static void writeIntoFile(String log) {
        try {
            if (writeLogToFileMethod == null) {
                Class<?> jdTestHelperClass = Class.forName("com.valderia.core.func.test_tool.JDTestHelper");
                writeLogToFileMethod = jdTestHelperClass.getMethod("writeLogToFile", String.class);
            }
            writeLogToFileMethod.invoke(null,log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 输出debug等级日志
     *
     * @param message 日志信息
     */
    public static void d(String message) {
        // A null module yields the tag "sharesdk-core" with the default prefix.
        d((String) null, message);
    }

    /**
     * 输出error等级日志
     *
     * @param message 日志信息
     */
    public static void e(String message) {
        e((String) null, message);
    }

    /**
     * 输出info等级日志
     *
     * @param message 日志信息
     */
    public static void i(String message) {
        i((String) null, message);
    }

    public static void d(String module, String message) {
        if (Log_Level_Debug >= logLevel) {
            String tag = LOG_TAG + "-" + (module == null ? "core" : module);
            Log.d(tag, message);
            if(Log_IN_FILE) {
                writeIntoFile(tag +" d: "+ message);
            }
        }
    }

    public static void e(String module, String message) {
        if (Log_Level_Error >= logLevel) {
            String tag = LOG_TAG + "-" + (module == null ? "core" : module);
            // A null message is replaced for the platform log, but the file line still gets the
            // text "null" through string concatenation.
            if (message != null) {
                Log.e(tag, message);
            } else {
                Log.e(tag , "info null");
            }
            if(Log_IN_FILE) {
                writeIntoFile(tag + " e: "+ message);
            }

        }
    }

    public static void i(String module, String message) {
        if (Log_Level_Info >= logLevel) {
            String tag = LOG_TAG +"-" + (module == null ? "core" : module);
            Log.i(tag , message);
            if(Log_IN_FILE) {
                writeIntoFile(tag + " i: "+ message);
            }

        }
    }

    public static void e(String module, Throwable error) {
        // The module only becomes part of the message text; the log tag is still the "core" one,
        // for example "sharesdk-core" with "net: Caused By:...".
        String errorMsg = (error == null ? module + ": null" : module + ": " + getErrorDetail(error));
        e(errorMsg);
    }

    public static void e(Throwable error) {
        e(getErrorDetail(error));
    }


    /**
     * Each frame is rendered as "File(line):Class:method" on its own line, after a header holding
     * the exception's toString.
     */
    public static String getErrorDetail(Throwable ex) {
        if (ex != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("Caused By:");
            sb.append(ex);
            sb.append("\n");
            StackTraceElement[] elements = ex.getStackTrace();
            for (StackTraceElement elem : elements) {
                sb.append(elem.getFileName());
                sb.append("(");
                sb.append(elem.getLineNumber());
                sb.append("):");
                sb.append(elem.getClassName());
                sb.append(":");
                sb.append(elem.getMethodName());
                sb.append("\n");
            }

            // Appends the wrapped exception's detail recursively, so reflective failures also show
            // the real cause underneath.
            if (ex instanceof InvocationTargetException) {
                sb.append(getErrorDetail(((InvocationTargetException) ex).getTargetException()));
            }
            return sb.toString();
        }
        return "Exception null";
    }

    public static void printJson(String title, String msg){
        printJson((String) null, title, msg);
    }

    /**
     * msg must be non-null, since only JSONException is caught; text that is not valid JSON is
     * logged as given.
     */
    public static void printJson(String module, String title, String msg) {
        String message;

        try {
            if (msg.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(msg);
                // Text starting with "{" or "[" is parsed and re-serialised with 4-space
                // indentation; other text passes through unchanged.
                message = jsonObject.toString(4);//返回格式化的json字符串，其中的数字4是缩进字符数
            } else if (msg.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(msg);
                message = jsonArray.toString(4);
            } else {
                message = msg;
            }
        } catch (JSONException e) {
            message = msg;
        }

        // All output goes through d, so nothing appears unless the level is at most
        // Log_Level_Debug.
        printLine(module, true);
        message = title+System.getProperty("line.separator")+message;
        // The title becomes the first line, and each line is a separate debug call prefixed with a
        // fixed marker, so long pretty-printed output is not cut into one oversized entry.
        String[] lines = message.split(System.getProperty("line.separator"));
        for (String line : lines) {
            d(module,"\u2551 " + line);
        }
        printLine(module,false);
    }

    private static void printLine(boolean isTop) {
        printLine(null, isTop);
    }

    /**
     * Emits one fixed opening line when isTop is true, and otherwise the matching closing line,
     * under the given module's tag.
     */
    private static void printLine(String module, boolean isTop) {
        if (isTop) {
            d(module,"\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        } else {
            d(module,"\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        }
    }
}
