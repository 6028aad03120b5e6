package com.valderia.announcement;

import android.content.Context;

import com.solraren.sdk.event_bus.AnnouncementCheckCallback;
import com.solraren.sdk.event_bus.CheckAnnouncementInfo;
import com.solraren.sdk.event_bus.SubSDKEventBusMsgType;
import com.valderia.announcement.inner.AnnouncementUI;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.ui.chn.AnnouncementUIHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The update module: answers the SDK's update checks (CHECK_UPDATE during SDK init, CHECK_UPDATE_FOR_GAME
 * when the game opens the notice) with the update notice of the online config, sdk_params.update_notice
 * {"url": page, "force": the game must update}, shown in the announcement window.
 */
public class AnnouncementManager {

    private static final AnnouncementManager instance = new AnnouncementManager();

    private String noticeUrl;
    private boolean force;
    private AnnouncementUI shown;

    public static AnnouncementManager getInstance() {
        return instance;
    }

    /** Starts listening for the update checks; called once at app init. */
    public void start() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SDKEventBusMsgInfo msg) {
        if (msg.getMsgType() == SubSDKEventBusMsgType.CHECK_UPDATE) {
            CheckAnnouncementInfo info = (CheckAnnouncementInfo) msg.getData();
            readNotice(info.getOnlineParamJson());
            if (StringUtil.isBlank(noticeUrl)) {
                info.getCallback().onAnnouncementUnRefresh();
            } else {
                show(info.getContext(), info.getCallback());
            }
        } else if (msg.getMsgType() == SubSDKEventBusMsgType.CHECK_UPDATE_FOR_GAME && !StringUtil.isBlank(noticeUrl)) {
            show((Context) msg.getData(), null);
        }
    }

    private void readNotice(String onlineParamJson) {
        noticeUrl = null;
        force = false;
        try {
            JSONObject notice = new JSONObject(onlineParamJson).getJSONObject("sdk_params").optJSONObject("update_notice");
            if (notice != null) {
                noticeUrl = notice.optString("url");
                force = notice.optBoolean("force");
            }
        } catch (Exception e) {
            LogUtil.e("no update notice in the online config: " + e);
        }
    }

    /** A forced update keeps the window up and tells the SDK to refresh; otherwise closing it lets init go on. */
    private void show(Context context, final AnnouncementCheckCallback callback) {
        shown = AnnouncementUIHelper.showDialog(context, !force, noticeUrl, v -> {
            if (force) {
                if (callback != null) {
                    callback.onAnnouncementNeedToRefresh();
                }
            } else {
                close(callback);
            }
        }, v -> close(callback), null);
    }

    private void close(AnnouncementCheckCallback callback) {
        if (shown != null) {
            shown.remove();
            shown = null;
        }
        if (callback != null) {
            callback.onAnnouncementUnRefresh();
        }
    }
}
