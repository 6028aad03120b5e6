package com.valderia.core.utils.app;

import android.content.Context;

/**
 * Resources looked up by type and name, for code that cannot use R.
 */
public class ResourceUtil {

    /** The id of the named resource of the type ("id", "layout", "drawable" ...), 0 when absent. */
    public static int getIdByReflection(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** The named string, "" when absent. */
    public static String getResourceString(Context context, String name) {
        int id = getIdByReflection(context, "string", name);
        return id == 0 ? "" : context.getString(id);
    }
}
