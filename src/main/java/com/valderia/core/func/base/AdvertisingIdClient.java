/*
 * Reads the advertising id and the limit-ad-tracking flag by binding to Google Play services'
 * identifier service and calling it through raw Binder transactions. It waits up to ten seconds
 * for the connection and, once bound, always unbinds. A missing package, a refused bind, a timeout
 * or a remote error each surfaces as an exception.
 */
package com.valderia.core.func.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The Google advertising id, read from Google Play services' identifier service through a service
 * binding. Blocking: call it off the main thread. Throws when the service is not there.
 */
public class AdvertisingIdClient {

    public static final class AdInfo {
        private final String id;
        private final boolean limitAdTracking;

        AdInfo(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }

    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // The wait below would block the main thread, and service connection callbacks arrive on
        // that thread, so a call from it could only time out.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // Throws NameNotFoundException when Google Play services is not installed, before any bind
        // is tried.
        context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        // Capacity one: the first connected binder is kept and any later one is dropped by offer.
        final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                queue.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services not available");
        }
        try {
            IBinder binder = queue.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("Timed out binding to the advertising id service");
            }
            // Transaction 1 answers with the id string; transaction 2 answers with an int, and a
            // non-zero value turns into a non-null result, read as limit-ad-tracking enabled.
            return new AdInfo(call(binder, 1, false), call(binder, 2, true) != null);
        } finally {
            context.unbindService(connection);
        }
    }

    private static String call(IBinder binder, int code, boolean bool) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // The flag query takes one int argument, written as 1 after the interface token.
            if (bool) {
                data.writeInt(1);
            }
            binder.transact(code, data, reply, 0);
            // Rethrows an exception the service wrote into the reply before any result is read.
            reply.readException();
            if (bool) {
                return reply.readInt() != 0 ? "1" : null;
            }
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
