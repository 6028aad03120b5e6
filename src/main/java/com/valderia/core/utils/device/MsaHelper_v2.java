package com.valderia.core.utils.device;

import android.content.Context;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;

/**
 * Reads the device's OAID through the MSA (Mobile Security Alliance) SDK, which needs the app's
 * MSA certificate (cert, from the online param "msa_cert"). This build packages no MSA SDK, so the
 * listener is told "" (no OAID), as it is on a device without OAID support.
 */
public class MsaHelper_v2 {

    public static String cert;

    public interface AppIdsUpdater {
        void onIdsValid(String oaid);
    }

    private final AppIdsUpdater listener;

    public MsaHelper_v2(AppIdsUpdater listener) {
        this.listener = listener;
    }

    /** Answers the listener once, from a background thread. */
    public void getDeviceIds(Context context) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("MsaHelper_v2", "MSA SDK not packaged, no OAID");
                if (listener != null) {
                    listener.onIdsValid("");
                }
            }
        });
    }
}
