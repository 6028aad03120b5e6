package com.valderia.core.utils.device;

import android.content.Context;

import com.bun.miitmdid.core.InfoCode;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;

/**
 * Reads the device's OAID through the MSA (Mobile Security Alliance) SDK, which needs the app's
 * MSA certificate (cert, from the online param "msa_cert"). The listener is told "" (no OAID) when
 * the SDK refuses the certificate or the device has no OAID support.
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
                boolean certOk = MdidSdkHelper.InitCert(context, cert);
                int code = MdidSdkHelper.InitSdk(context, false, new IIdentifierListener() {
                    @Override
                    public void onSupport(IdSupplier supplier) {
                        String oaid = supplier != null && supplier.isSupported() ? supplier.getOAID() : null;
                        if (listener != null) {
                            listener.onIdsValid(oaid == null ? "" : oaid);
                        }
                    }
                });
                LogUtil.d("MsaHelper_v2", "MSA cert accepted: " + certOk + ", init code: " + code);
                if (code != InfoCode.INIT_INFO_RESULT_OK && code != InfoCode.INIT_INFO_RESULT_DELAY && listener != null) {
                    listener.onIdsValid("");
                }
            }
        });
    }
}
