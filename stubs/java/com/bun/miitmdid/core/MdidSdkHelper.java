// Stand-in for the MSA OAID SDK's entry point (com.bun.miitmdid.core.MdidSdkHelper): the device has no
// OAID support (InitSdk answers INIT_ERROR_DEVICE_NOSUPPORT) unless a test gives it an OAID with
// setDeviceOaid; without an accepted certificate InitSdk answers INIT_ERROR_CERT_ERROR.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {

    private static volatile String deviceOaid;
    private static volatile String acceptedCert;

    /** Gives the device an OAID (null: a device without OAID support). */
    public static void setDeviceOaid(String oaid) {
        deviceOaid = oaid;
    }

    public static boolean InitCert(Context context, String cert) {
        if (cert == null || cert.isEmpty()) {
            return false;
        }
        acceptedCert = cert;
        return true;
    }

    /** Answers the listener at once when the device has an OAID; otherwise only the code. */
    public static int InitSdk(Context context, boolean logOn, IIdentifierListener listener) {
        if (acceptedCert == null) {
            return InfoCode.INIT_ERROR_CERT_ERROR;
        }
        final String oaid = deviceOaid;
        if (oaid == null) {
            return InfoCode.INIT_ERROR_DEVICE_NOSUPPORT;
        }
        listener.onSupport(new IdSupplier() {
            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public String getOAID() {
                return oaid;
            }
        });
        return InfoCode.INIT_INFO_RESULT_OK;
    }
}
