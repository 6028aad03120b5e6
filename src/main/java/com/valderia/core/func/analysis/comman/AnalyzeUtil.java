package com.valderia.core.func.analysis.comman;

import android.content.Context;

import com.valderia.core.func.analysis.config.GlobalSettingImpl;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.utils.text.StringUtil;

public class AnalyzeUtil {

    /** The game's id on the servers (cgi): the "game-id" request header, else the configured game id. */
    public static String getCGI(Context context) {
        String cgi = HeaderManager.getInstance().getHeadersMap().get("game-id");
        if (StringUtil.isBlank(cgi)) {
            cgi = GlobalSettingImpl.getInstance().getGameId();
        }
        return cgi == null ? "" : cgi;
    }

    /** The device clock in seconds. */
    public static long getTimeStamp() {
        return System.currentTimeMillis() / 1000;
    }
}
