/*
 * Hashes the app's own signing certificate with a chosen algorithm and returns upper-case hex. The
 * three public methods differ only in the algorithm name they pass to the shared helper.
 */
package com.valderia.core.utils.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * Digests of the app's own signing certificate, as hex: SHA-1 (getS1), SHA-256 (getS2) and MD5
 * (getM5). "" when the signature cannot be read.
 */
public class AppSg {

    public String getS1(Context context) {
        return digest(context, "SHA-1");
    }

    public String getS2(Context context) {
        return digest(context, "SHA-256");
    }

    public String getM5(Context context) {
        return digest(context, "MD5");
    }

    @SuppressWarnings("deprecation")
    private String digest(Context context, String algorithm) {
        try {
            Signature[] signatures;
            PackageManager pm = context.getPackageManager();
            // API 28 replaced GET_SIGNATURES with GET_SIGNING_CERTIFICATES and SigningInfo.
            if (android.os.Build.VERSION.SDK_INT >= 28) {
                android.content.pm.SigningInfo info = pm.getPackageInfo(context.getPackageName(),
                        PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
                // getApkContentsSigners gives the certificates that currently sign the APK.
                signatures = info == null ? null : info.getApkContentsSigners();
            } else {
                signatures = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            }
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only the first certificate is hashed.
            byte[] hash = MessageDigest.getInstance(algorithm).digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Two upper-case digits per byte, e.g. byte -1 masks to 255 and gives "FF". SHA-1
                // gives 40 characters, SHA-256 gives 64 and MD5 gives 32.
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
