/*
 * Collects a snapshot of the device's build, locale, screen, package, storage and telephony
 * attributes into one object, shared through a lazily created instance. The constructor reads the
 * cheap values eagerly in initFinger, and the telephony, network and hardware-address getters read
 * theirs lazily on first call and cache them in the same fields. The string "NULL" marks a value
 * that could not be read. complete() adds the advertising ID and the OAID from two background
 * lookups, each bounded by a timeout, and calls back once both are counted. toJson and
 * FromJsonString copy every non-static, non-final field by reflection, so adding a field changes
 * the JSON shape.
 */
package com.valderia.core.utils.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.IPublic;
import com.valderia.core.func.base.AdvertisingIdClient;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.NetworkUtil;
import com.valderia.core.utils.app.PackageUtil;
import com.valderia.core.utils.app.StorageUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.io.FileUtils;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public class FingerInfo {
    /**
     * Lazily created shared instance returned by getFinger; built once from the first Context
     * passed in.
     */
    private static FingerInfo mInstance;
    /**
     * Number of identifier lookups finished in complete(), from 0 to 2: one for the advertising ID
     * and one for the OAID. It is final, so the JSON copy by reflection skips it, and it doubles
     * as the lock guarding the isGetIdFa and isGetOAID flags.
     */
    private final AtomicInteger completed = new AtomicInteger(0);
    /**
     * Package-private cached values. Eager ones are filled in initFinger and lazy ones on first
     * getter call. A value of "NULL" is non-empty, so once stored it is kept and the lookup is not
     * retried, even if a permission is granted later.
     */
    String os_bid, imei, manufacturer, product, cpu_abi, serialno, bluetoothadess,
            fingerprint, getlac, getcid, device, min_sdk, android_id, rom_display, os_release, brand, model, idfa, locale, wifiadess;
    String simoperator, simoperatorname, networkoperator, networkoperatorname, networkcountryiso, simcountryiso, simserialnumber, networktype;
    String simstate, lang, board, bootloader, country, phonetype, dsws, voicemailnumber;
    /**
     * OAID as last set by setOAId; null until a lookup or timeout stores a value. It is volatile
     * because background callbacks and main-thread timeouts write it.
     */
    private volatile String oaid = null;
    String imsi, phonenum, selfpn, selfvc, uid, allow3rdInstall, inV, isWifi;
    /**
     * Storage sizes in whatever unit StorageUtil returns; each stays 0 if its query throws.
     */
    long innerSDcardTotalSize = 0, innerSDcardAvailableSize = 0, extSDcardTotalSize = 0, extSDcardAvailableSize = 0;
    String screensize;
    String screendensity;
    String externalStoragePermissionState;
    /**
     * Cached wlan0 hardware address, filled by getMacAddress. It is written before the final empty
     * check there, so it ends as either a formatted address or "NULL".
     */
    private volatile String mac = null;
    private String customUid;
    /**
     * Set once each lookup has been counted in completed, under the completed lock, so a late
     * result after a timeout (or the reverse) cannot count twice.
     */
    private volatile boolean isGetIdFa = false;
    private volatile boolean isGetOAID = false;
    float mPkgName;

    /**
     * Static raw lookup results shared across instances and between complete() and getOAIdAsync.
     * Null means no result has arrived yet, and the timeout handlers test exactly that. A value
     * left from an earlier lookup therefore stops a later timeout from firing its fallback.
     */
    public static volatile String tmpIdfa;
    public static volatile String tmpOaid;

    /**
     * Empty constructor used by FromJsonString; it reads nothing from the device, so every field
     * keeps its Java default until the JSON fills it.
     */
    FingerInfo() {
    }

    /**
     * Used only by getFinger; every eager field is filled before the instance is published.
     */
    private FingerInfo(Context context) {
        initFinger(context);
    }

    /**
     * Rebuilds an instance from JSON written by toJsonStrong by matching each JSON key to a
     * declared field of the same name. Keys with no matching field are ignored, and fields missing
     * from the JSON keep their defaults.
     */
    public static FingerInfo FromJsonString(String json) {
        FingerInfo obj = new FingerInfo();
        try {
            JSONObject dateJson = new JSONObject(json);
            Field[] fields = FingerInfo.class.getDeclaredFields();
            for (Field field : fields) {
                // The same filter as toJsonStrong, so the static fields and the final counter are
                // neither written nor read.
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    String fieldName = field.getName();
                    // Check if JsonObject has this field
                    if (dateJson.has(fieldName)) {
                        Object value = dateJson.get(fieldName);
                        try {
                            // The raw JSON value is assigned as is through reflection. Only
                            // IllegalAccessException is handled for each field, so the JSON
                            // value's type must be assignable to the field's type.
                            field.set(obj, value);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the string is not valid JSON, the JSONException is only printed and an object with
        // all-default fields is returned, never null.
        return obj;
    }

    /**
     * Same result as FromJsonString; both names lead to one implementation.
     */
    public static FingerInfo fromJson(String json) {
        return FromJsonString(json);
    }

    /**
     * First call builds the instance from the given context; later calls ignore their argument and
     * return the same object.
     */
    public static FingerInfo getFinger(Context mContext) {
        if (mInstance == null) {
            mInstance = new FingerInfo(mContext);
        }
        return mInstance;
    }

    private String getGsfId(Context context) {
        final Uri URI = Uri.parse("content://com.google.android.gsf.gservices");
        final String ID_KEY = "android_id";
        String[] params = {ID_KEY};
        Cursor c = context.getContentResolver().query(URI, null, null, params, null);
        if (c != null && c.moveToFirst() && c.getColumnCount() >= 2) {
            try {
                return Long.toHexString(Long.parseLong(c.getString(1)));
            } catch (NumberFormatException ignored) {
                return null;
            } finally {
                c.close();
            }
        }
        return null;
    }

    private String getLoggingId(Context context) {
        Cursor c = context.getContentResolver().query(Uri.parse("content://com.google.settings/partner"), new String[]{ID_KEY3}, ID_KEY1 + "=?",
                new String[]{ID_KEY2}, null);
        return c != null && c.moveToNext() ? c.getString(0) : "";
    }

    private static final String ID_KEY1 = "name";
    private static final String ID_KEY2 = "logging_id2";
    private static final String ID_KEY3 = "value";

    /**
     * Fills the eager fields in a fixed order. Each value is read inside its own try, so one
     * failure leaves the rest unaffected. Most string fields turn an empty value or an exception
     * into "NULL", while storage sizes fall back to 0.
     */
    @SuppressLint("MissingPermission")
    private void initFinger(Context context) {
        LogUtil.i("utils", "initFinger");
        // Pattern repeated for each Build constant: a null or empty value becomes "NULL", and so
        // does an exception, so these fields hold a non-empty string afterwards.
        try {
            brand = Build.BRAND;
            if (TextUtils.isEmpty(brand)) {
                brand = "NULL";
            }
        } catch (Exception e) {
            brand = "NULL";
        }


        try {
            model = Build.MODEL;
            if (TextUtils.isEmpty(model)) {
                model = "NULL";
            }
        } catch (Exception e) {
            model = "NULL";
        }

        try {
            // Language and country joined by a dash, for example "en" and "US" give "en-US".
            // Unlike the other fields there is no "NULL" fallback, so on an exception locale stays
            // null.
            Locale locale1 = Locale.getDefault();
            locale = locale1.getLanguage() + "-" + locale1.getCountry();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            os_release = Build.VERSION.RELEASE;
            if (TextUtils.isEmpty(os_release)) {
                os_release = "NULL";
            }
        } catch (Exception e) {
            os_release = "NULL";
        }

        try {
            // The SDK level as text, for example 33 gives "33". String.valueOf never yields an
            // empty string here, so the empty branch is only defensive.
            min_sdk = String.valueOf(Build.VERSION.SDK_INT);
            if (TextUtils.isEmpty(min_sdk)) {
                min_sdk = "NULL";
            }
        } catch (Exception e) {
            min_sdk = "NULL";
        }

        try {
            os_bid = Build.ID;
            if (TextUtils.isEmpty(os_bid)) {
                os_bid = "NULL";
            }
        } catch (Exception e) {
            os_bid = "NULL";
        }

        try {
            manufacturer = Build.MANUFACTURER;
            if (TextUtils.isEmpty(manufacturer)) {
                manufacturer = "NULL";
            }
        } catch (Exception e) {
            manufacturer = "NULL";
        }

        try {
            product = Build.PRODUCT;
            if (TextUtils.isEmpty(product)) {
                product = "NULL";
            }
        } catch (Exception e) {
            product = "NULL";
        }

        try {
            cpu_abi = Build.CPU_ABI;
            if (TextUtils.isEmpty(cpu_abi)) {
                cpu_abi = "NULL";
            }
        } catch (Exception e) {
            cpu_abi = "NULL";
        }

        try {
            rom_display = Build.DISPLAY;
            if (TextUtils.isEmpty(rom_display)) {
                rom_display = "NULL";
            }
        } catch (Exception e) {
            rom_display = "NULL";
        }

        try {
            device = Build.DEVICE;
            if (TextUtils.isEmpty(device)) {
                device = "NULL";
            }
        } catch (Exception e) {
            device = "NULL";
        }

        try {
            fingerprint = Build.FINGERPRINT;
            if (TextUtils.isEmpty(fingerprint)) {
                fingerprint = "NULL";
            }
        } catch (Exception e) {
            fingerprint = "NULL";
        }

        // The SDK level, a dash, then whether write-external-storage is granted, for example
        // "33-false". This line is outside any try, so an exception here would escape the
        // constructor.
        externalStoragePermissionState = String.valueOf(Build.VERSION.SDK_INT) + "-";
        externalStoragePermissionState += context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        try {
            // "1" when NetworkUtil reports a Wi-Fi connection, otherwise "0"; a failed check also
            // gives "0".
            isWifi = NetworkUtil.isWifiConnected(context) ? "1" : "0";
        } catch (Exception e) {
            isWifi = "0";
        }

        // Fetched outside the try blocks because both screensize and screendensity read it; a
        // failure here is not caught.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        try {
            // Width then height in pixels with a star between, for example 1080 and 2340 give
            // "1080*2340".
            screensize = dm.widthPixels + "*" + dm.heightPixels;
            if (TextUtils.isEmpty(screensize)) {
                screensize = "NULL";
            }
        } catch (Exception e) {
            screensize = "NULL";
        }

        try {
            // The density scale factor as text, for example 2.75f gives "2.75".
            screendensity = Float.toString(dm.density);
            if (TextUtils.isEmpty(screendensity)) {
                screendensity = "NULL";
            }
        } catch (Exception e) {
            screendensity = "NULL";
        }

        try {
            // Identifier taken from Puid; if that throws, uid becomes "NULL".
            uid = Puid.getPuid(context);
        } catch (Exception e) {
            uid = "NULL";
        }

        try {
            board = Build.BOARD;
            if (TextUtils.isEmpty(board)) {
                board = "NULL";
            }
        } catch (Exception e) {
            board = "NULL";
        }

        try {
            bootloader = Build.BOOTLOADER;
            if (TextUtils.isEmpty(bootloader)) {
                bootloader = "NULL";
            }
        } catch (Exception e) {
            bootloader = "NULL";
        }


        try {
            // Country and language are checked separately, so a locale with a language but no
            // country yields country "NULL" and a real lang.
            Locale loc = Locale.getDefault();
            country = loc.getCountry();
            lang = loc.getLanguage();
            if (TextUtils.isEmpty(country)) {
                country = "NULL";
            }
            if (TextUtils.isEmpty(lang)) {
                lang = "NULL";
            }
        } catch (Exception e) {
            country = "NULL";
            lang = "NULL";
        }

        try {
            // selfpn must be set before selfvc, which looks up this package's info by that name.
            selfpn = context.getPackageName();
        } catch (Exception e) {
            selfpn = "NULL";
        }

        try {
            // requireNonNull turns a missing PackageInfo into an exception, so that case becomes
            // "NULL" like any other failure.
            selfvc = String.valueOf(Objects.requireNonNull(PackageUtil.getPackageInfo(context, selfpn)).versionCode);
        } catch (Exception e) {
            selfvc = "NULL";
        }

        try {
            // The install-from-unknown-sources setting read as an integer with default 0. The
            // result is "0" or "1" as text, and "0" on any exception.
            allow3rdInstall = String.valueOf(Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.INSTALL_NON_MARKET_APPS, 0));
        } catch (Exception e) {
            allow3rdInstall = "0";
        }

        try {
            // Derives inV from marker files named FG_AV, used only if inV is still empty. A
            // non-empty file's content becomes the value; otherwise the value says only whether
            // such a file exists.
            if (TextUtils.isEmpty(inV)) {
                boolean underInstallVersion = false;
                File file = new File("/data/data/" + context.getPackageName(), "FG_AV");
                if (file.exists()) {
                    try {
                        String versionFlag = FileUtils.readFileAsString(file.getAbsolutePath());
                        if (!TextUtils.isEmpty(versionFlag)) inV = versionFlag;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    underInstallVersion = true;
                }
                // The cache-directory marker is read after the one in the data directory, so when
                // both hold content, the cache copy's content wins.
                file = new File(context.getCacheDir(), "FG_AV");
                if (file.exists()) {
                    try {
                        String versionFlag = FileUtils.readFileAsString(file.getAbsolutePath());
                        if (!TextUtils.isEmpty(versionFlag)) inV = versionFlag;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    underInstallVersion = true;
                }
                // Fallback when neither file gave content: "InV" if at least one marker file
                // exists, even an empty one, otherwise "notInV". Any exception in this block gives
                // "unknow".
                if (TextUtils.isEmpty(inV)) {
                    if (underInstallVersion) {
                        inV = "InV";
                    } else {
                        inV = "notInV";
                    }
                }
            }
        } catch (Exception e) {
            inV = "unknow";
        }
        try {
            // Each of the four storage queries is wrapped separately, so one failing volume does
            // not zero the others.
            innerSDcardTotalSize = StorageUtil.getInnerSDcardTotalSize(context);
        } catch (Exception e) {
            innerSDcardTotalSize = 0;
        }
        try {
            innerSDcardAvailableSize = StorageUtil.getInnerSDcardAvailableSize(context);
        } catch (Exception e) {
            innerSDcardAvailableSize = 0;
        }
        try {
            extSDcardTotalSize = StorageUtil.getExtSDcardTotalSize(context);
        } catch (Exception e) {
            extSDcardTotalSize = 0;
        }
        try {
            extSDcardAvailableSize = StorageUtil.getExtSDcardAvailableSize(context);
        } catch (Exception e) {
            extSDcardAvailableSize = 0;
        }

    }

    /**
     * Fetches the advertising ID and the OAID in parallel, then calls l.onFinish once both are
     * counted. When both were counted by an earlier call, the listener runs at once on the
     * caller's thread; otherwise it runs on a background thread. Results that arrive after a
     * timeout still overwrite the field but do not trigger a second callback.
     */
    public void complete(@NonNull Context context, @NonNull CompleteListener<FingerInfo> l) {
        // Fast path: counted both earlier, so the stored idfa and oaid are reported without new
        // lookups.
        if (completed.get() == 2) {
            l.onFinish(FingerInfo.this);
            return;
        }
        // Skipped once the advertising-ID lookup has been counted. While a lookup is still
        // running, a second call starts another one, and the flag still limits the count to one
        // increment.
        if (!isGetIdFa) {
            ThreadUtil.runInBackground(() -> {
                // Timeout, handed to the main thread with 10000 ms. If no advertising ID has
                // arrived by then, idfa becomes "NULL" and the lookup is counted so complete() can
                // finish; a later real result replaces idfa without counting again.
                ThreadUtil.runOnMainThread(() -> {
                    if (tmpIdfa == null) {
                        LogUtil.i("utils", "get idfa timeout");
                        setIdfa("NULL");
                        // The flag check and the increment happen under one lock, so only one of
                        // the timeout and the result can count this lookup.
                        synchronized (completed) {
                            if (!isGetIdFa) {
                                completed.getAndIncrement();
                                isGetIdFa = true;
                            }
                        }
                    }
                }, 10000L);
                String advertisingId;
                try {
                    LogUtil.i("utils", "start get idfa");
                    // Blocking call on this background thread. A blank ID or any Throwable,
                    // including a missing service, gives "NULL".
                    advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                    if (StringUtil.isBlank(advertisingId)) {
                        tmpIdfa = "NULL";
                    } else {
                        tmpIdfa = advertisingId;
                    }
                } catch (Throwable e) {
                    tmpIdfa = "NULL";
                }
                // Stores the value even if the timeout has already fired and counted this lookup.
                setIdfa(tmpIdfa);
                synchronized (completed) {
                    if (!isGetIdFa) {
                        completed.getAndIncrement();
                        isGetIdFa = true;
                    }
                }
                LogUtil.i("utils", "finish get idfa");
            });
        }

        // The OAID lookup mirrors the advertising-ID lookup: same 10000 ms timeout, same locked
        // flag and counter.
        if (!isGetOAID) {
            ThreadUtil.runInBackground(() -> {
                ThreadUtil.runOnMainThread(() -> {
                    if (tmpOaid == null) {
                        LogUtil.i("utils", "get oaid timeout");
                        setOAId("NULL");
                        synchronized (completed) {
                            if (!isGetOAID) {
                                completed.getAndIncrement();
                                isGetOAID = true;
                            }
                        }
                    }
                }, 10000L);

                // MsaHelper_v2 delivers the OAID through this callback. An empty value becomes
                // "NULL", and the lookup is counted once if the timeout has not already done so.
                MsaHelper_v2 helper = new MsaHelper_v2(value -> {
                    LogUtil.i("utils", "finish get oaid");
                    if (StringUtil.isEmpty(value)) {
                        tmpOaid = "NULL";
                    } else {
                        tmpOaid = value;
                    }
                    setOAId(tmpOaid);
                    synchronized (completed) {
                        if (!isGetOAID) {
                            completed.getAndIncrement();
                            isGetOAID = true;
                        }
                    }
                });

                // Starts the query; the result arrives through the callback above, not through a
                // return value.
                helper.getDeviceIds(context);
            });
        }
        // Waiting thread: spins on the counter until both lookups are counted (at the latest about
        // 10 s in, through the timeouts), then calls the listener from this background thread.
        ThreadUtil.runInBackground(() -> {
            //等待所有工作线程完成
            while (completed.get() < 2) ;
            LogUtil.i("utils", "FingerInfo completed get:" + completed.get());
            l.onFinish(FingerInfo.this);
        });
    }

    /**
     * Returns the cached value or reads ANDROID_ID. If the platform gives a blank value or the
     * sixteen-zero literal, it uses a value kept in preferences, or creates and saves one, so
     * later calls and later process starts return the same string.
     */
    @SuppressLint("HardwareIds")
    public String getAndroid_id(Context context) {
        if (StringUtil.isBlank(android_id)) {
            try {
                android_id = Settings.Secure.getString(context.getContentResolver(), "android_id");
            } catch (Exception e) {
                LogUtil.e("utils", "getAndroidId error");
            }
        }
        // This check runs even when android_id came from the cache or from JSON, so a bad cached
        // value is also replaced.
        if ("0000000000000000".equals(android_id) || StringUtil.isBlank(android_id)) {
            final String prefLabel = "miui13_android_id";
            android_id = PreferencesUtil.getString(context, prefLabel);
            if (StringUtil.isBlank(android_id)) {
                // "uu" followed by a random UUID with its dashes removed, for 34 characters in
                // total, for example "uu" plus 32 hex digits. It is saved under the same
                // preference key so the next fallback returns it.
                android_id = "uu" + UUID.randomUUID().toString().replace("-", "");
                PreferencesUtil.putString(context, prefLabel, android_id);
            }
        }
        LogUtil.i("getAndroid_id:" + android_id);
        return android_id;
    }

    /**
     * Reads the default Bluetooth adapter's address once. A device with no adapter gives a null
     * adapter, and the resulting exception is caught into "NULL".
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getBluetoothAddress() {
        if (TextUtils.isEmpty(bluetoothadess)) {
            try {
                BluetoothAdapter bluetoothAdapter;
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // An empty or failed read is cached as "NULL" and never retried.
                bluetoothadess = bluetoothAdapter.getAddress();
                if (TextUtils.isEmpty(bluetoothadess)) {
                    bluetoothadess = "NULL";
                }
            } catch (Exception e) {
                bluetoothadess = "NULL";
            }
        }
        return bluetoothadess;
    }

    public String getBoard() {
        return board;
    }

    public String getBootloader() {
        return bootloader;
    }

    public String getBrand() {
        return brand;
    }

    /**
     * Lazy telephony getter. The first call queries TelephonyManager through the application
     * context, and the result, or "NULL", is cached in the field.
     */
    public String getCid(Context c) {
        if (TextUtils.isEmpty(getcid)) {
            try {
                Context applicationContext = c.getApplicationContext();
                TelephonyManager manager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
                // The cast throws when the cell location is not GSM, and getCid throws when the
                // location is null; both cases end in "NULL".
                GsmCellLocation location = (GsmCellLocation) manager.getCellLocation();
                getcid = Integer.toString(location.getCid());
                if (TextUtils.isEmpty(getcid)) {
                    getcid = "NULL";
                }
            } catch (Exception e) {
                getcid = "NULL";
            }
        }
        return getcid;
    }

    public String getCountry() {
        return country;
    }

    public String getCpu_abi() {
        return cpu_abi;
    }

    public String getCustomUid() {
        return customUid;
    }

    public String getDevice() {
        return device;
    }

    /**
     * Device software version from TelephonyManager; cached, with "NULL" for empty or failed
     * reads.
     */
    @SuppressLint("MissingPermission")
    public String getDsws(Context c) {
        if (TextUtils.isEmpty(dsws)) {
            try {
                Context applicationContext = c.getApplicationContext();
                TelephonyManager manager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
                dsws = manager.getDeviceSoftwareVersion();
                if (TextUtils.isEmpty(dsws)) {
                    dsws = "NULL";
                }
            } catch (Exception e) {
                dsws = "NULL";
            }
        }
        return dsws;
    }

    public long getExtSDcardAvailableSize() {
        return extSDcardAvailableSize;
    }

    public long getExtSDcardTotalSize() {
        return extSDcardTotalSize;
    }

    public String getExternalStoragePermissionState() {
        return externalStoragePermissionState;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public String getIdfa() {
        return idfa;
    }

    /**
     * Returns "NULL" on Android 10 and later, and also when read-phone-state is not granted.
     * Otherwise it calls getImei reflectively. If that call throws, imei stays unset and the next
     * call tries again, unlike the other lazy getters.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImei(Context context) {
        if (StringUtil.isBlank(imei)) {
            // The Q check comes before the permission check, so on newer releases the permission
            // state does not matter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                imei = "NULL";
                return imei;
            }
            String methodName_imei = "getImei";
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                imei = "NULL";
                return imei;
            }

            TelephonyManager mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                Class<?> tm = mTm.getClass();
                // Looked up by name at runtime, so a TelephonyManager without a public no-argument
                // getImei throws here and is caught below.
                Method m = tm.getMethod(methodName_imei);
                imei = (String) m.invoke(mTm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imei;
    }

    /**
     * Subscriber ID from TelephonyManager. A missing permission shows up as an exception and is
     * cached as "NULL".
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImsi(Context c) {
        if (TextUtils.isEmpty(imsi)) {
            try {
                Context applicationContext = c.getApplicationContext();
                TelephonyManager manager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
                imsi = manager.getSubscriberId();
                if (TextUtils.isEmpty(imsi)) {
                    imsi = "NULL";
                }
            } catch (Exception e) {
                imsi = "NULL";
            }
        }
        return imsi;
    }

    public long getInnerSDcardAvailableSize() {
        return innerSDcardAvailableSize;
    }

    public long getInnerSDcardTotalSize() {
        return innerSDcardTotalSize;
    }

    /**
     * Same lookup as getCid but for the location area code. The two getters query separately, so
     * each can fail on its own.
     */
    public String getLac(Context c) {
        if (TextUtils.isEmpty(getlac)) {
            try {
                Context applicationContext = c.getApplicationContext();
                TelephonyManager manager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
                GsmCellLocation location = (GsmCellLocation) manager.getCellLocation();
                getlac = Integer.toString(location.getLac());
                if (TextUtils.isEmpty(getlac)) {
                    getlac = "NULL";
                }
            } catch (Exception e) {
                getlac = "NULL";
            }
        }
        return getlac;
    }

    public String getLang() {
        return lang;
    }

    public String getLocale() {
        return locale;
    }

    /**
     * Finds the interface named wlan0, compared ignoring case, and formats its hardware address.
     * Interfaces that are null, unnamed or have no address are skipped.
     */
    public String getMacAddress() {
        if (TextUtils.isEmpty(mac)) {
            LogUtil.i("utils", "getMacAddress");
            try {
                List<NetworkInterface> networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface networkInterface : networkInterfaces) {
                    if (networkInterface == null || TextUtils.isEmpty(networkInterface.getName())) {
                        continue;
                    }
                    // When more than one interface matches, the last formatted one is kept,
                    // because the loop keeps going after a match.
                    if ("wlan0".equalsIgnoreCase(networkInterface.getName())) {
                        byte[] tmpmac = networkInterface.getHardwareAddress();
                        if (tmpmac == null || tmpmac.length <= 0) {
                            continue;
                        }
                        StringBuilder builder = new StringBuilder();
                        for (byte b : tmpmac) {
                            // Each byte is formatted as two upper-case hex digits followed by a
                            // colon; Formatter treats a negative byte as unsigned. For example the
                            // bytes 0x02 and 0xAB give "02:AB:", and the trailing colon is removed
                            // just below.
                            builder.append(String.format("%02X:", b));
                        }
                        if (builder.length() > 0) {
                            builder.deleteCharAt(builder.length() - 1);
                        }
                        mac = builder.toString();
                        if (TextUtils.isEmpty(mac)) {
                            mac = "NULL";
                        }
                    }
                }
            } catch (SocketException e) {
                mac = "NULL";
            }
        }
        // Covers the case where no wlan0 address was found, so callers get "NULL" instead of null.
        if (TextUtils.isEmpty(mac)) {
            mac = "NULL";
        }
        return mac;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getMin_sdk() {
        return min_sdk;
    }

    public String getModel() {
        return model;
    }

    /**
     * Network country ISO code, cached, with "NULL" when empty, for example with no service.
     */
    public String getNetworkCountryIso(Context c) {
        if (TextUtils.isEmpty(networkcountryiso)) {
            try {
                Context applicationContext = c.getApplicationContext();
                TelephonyManager manager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
                networkcountryiso = manager.getNetworkCountryIso();
                if (TextUtils.isEmpty(networkcountryiso)) {
                    networkcountryiso = "NULL";
                }
            } catch (Exception e) {
                networkcountryiso = "NULL";
            }
        }
        return networkcountryiso;
    }

    /**
     * Numeric operator code of the current network, cached; empty or failed reads become "NULL".
     */
    public String getNetworkOperator(Context c) {
        if (TextUtils.isEmpty(networkoperator)) {
            try {
                Context applicationContext = c.getApplicationContext();
                TelephonyManager manager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
                networkoperator = manager.getNetworkOperator();
                if (TextUtils.isEmpty(networkoperator)) {
                    networkoperator = "NULL";
                }
            } catch (Exception e) {
                networkoperator = "NULL";
            }
        }
        return networkoperator;
    }

    /**
     * Operator display name; same caching and "NULL" rule as the other telephony getters.
     */
    public String getNetworkOperatorName(Context c) {
        if (TextUtils.isEmpty(networkoperatorname)) {
            try {
                Context applicationContext = c.getApplicationContext();
                TelephonyManager manager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
                networkoperatorname = manager.getNetworkOperatorName();
                if (TextUtils.isEmpty(networkoperatorname)) {
                    networkoperatorname = "NULL";
                }
            } catch (Exception e) {
                networkoperatorname = "NULL";
            }
        }
        return networkoperatorname;
    }

    /**
     * The numeric network-type constant as text, for example an LTE connection reports the
     * platform's LTE value as a string. It is cached after the first call and does not follow
     * later network changes.
     */
    @SuppressLint("MissingPermission")
    public String getNetworkType(Context c) {
        if (TextUtils.isEmpty(networktype)) {
            try {
                Context applicationContext = c.getApplicationContext();
                TelephonyManager manager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
                networktype = Integer.toString(manager.getNetworkType());
                if (TextUtils.isEmpty(networktype)) {
                    networktype = "NULL";
                }
            } catch (Exception e) {
                networktype = "NULL";
            }
        }
        return networktype;
    }

    /**
     * Returns the stored OAID without starting a lookup; null until complete(), getOAIdAsync or
     * setOAId sets it.
     */
    public String getOAId() {
        LogUtil.i("utils", "getOAId");
        return oaid;
    }

    /**
     * Reports the OAID exactly once to listener. When oaid is already set, the listener runs
     * immediately on the caller's thread; otherwise a background lookup with a 3000 ms timeout
     * runs, and either the result or the timeout reports, whichever comes first.
     */
    public void getOAIdAsync(Context context, CompleteListener<String> listener) {
        if (oaid == null) {
            ThreadUtil.runInBackground(() -> {
                // Shared by the timeout and the result callback. compareAndSet lets only the first
                // of them call the listener.
                AtomicBoolean notified = new AtomicBoolean(false);
                // If no OAID has arrived by then, the static tmpOaid is set to "NULL" and
                // reported. Because tmpOaid is static, an earlier lookup's value suppresses this
                // fallback report.
                ThreadUtil.runOnMainThread(() -> {
                    if (tmpOaid == null) {
                        LogUtil.i("utils", "get oaid async timeout");
                        tmpOaid = "NULL";
                        if (notified.compareAndSet(false, true)) {
                            listener.onFinish(getOAId());
                        }
                    }
                    // Runs even when the result arrived first, storing the same tmpOaid again.
                    setOAId(tmpOaid);
                }, 3000L);
                MsaHelper_v2 helper = new MsaHelper_v2(value -> {
                    LogUtil.i("utils", "finish get oaid async");
                    if (StringUtil.isEmpty(value)) {
                        tmpOaid = "NULL";
                    } else {
                        tmpOaid = value;
                    }
                    setOAId(tmpOaid);
                    if (notified.compareAndSet(false, true)) {
                        listener.onFinish(getOAId());
                    }
                });
                helper.getDeviceIds(context);
            });
        } else {
            // Cached path: no lookup and no timeout.
            listener.onFinish(oaid);
        }
    }

    public String getOs_bid() {
        return os_bid;
    }

    public String getOs_release() {
        return os_release;
    }

    /**
     * Line-1 phone number from TelephonyManager; cached, with "NULL" for an empty value or missing
     * permission.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getPhoneNum(Context c) {
        if (TextUtils.isEmpty(phonenum)) {
            try {
                Context applicationContext = c.getApplicationContext();
                TelephonyManager manager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
                phonenum = manager.getLine1Number();
                if (TextUtils.isEmpty(phonenum)) {
                    phonenum = "NULL";
                }
            } catch (Exception e) {
                phonenum = "NULL";
            }
        }
        return phonenum;
    }

    /**
     * Phone type constant as text, cached after the first read.
     */
    public String getPhoneType(Context c) {
        if (TextUtils.isEmpty(phonetype)) {
            try {
                Context applicationContext = c.getApplicationContext();
                TelephonyManager manager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
                phonetype = Integer.toString(manager.getPhoneType());
                if (TextUtils.isEmpty(phonetype)) {
                    phonetype = "NULL";
                }
            } catch (Exception e) {
                phonetype = "NULL";
            }
        }
        return phonetype;
    }

    public String getProduct() {
        return product;
    }

    public String getRom_display() {
        return rom_display;
    }

    public String getScreendensity() {
        return screendensity;
    }

    public String getScreensize() {
        return screensize;
    }

    public String getSelfpn() {
        return selfpn;
    }

    public String getSelfvc() {
        return selfvc;
    }

    /**
     * Reads the ro.serialno system property through the SystemProperties class looked up by name,
     * then caches the result. A missing class or method, or an empty property, gives "NULL".
     */
    @SuppressLint("HardwareIds")
    public String getSerialNo() {
        if (TextUtils.isEmpty(serialno)) {
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                // get is static, so the receiver passed to invoke is ignored.
                serialno = (String) get.invoke(c, "ro.serialno");
                if (TextUtils.isEmpty(serialno)) {
                    serialno = "NULL";
                }
            } catch (Exception e) {
                serialno = "NULL";
            }
        }
        return serialno;
    }

    /**
     * SIM country ISO code; cached, "NULL" when absent, for example with no SIM.
     */
    public String getSimCountryIso(Context c) {
        if (TextUtils.isEmpty(simcountryiso)) {
            try {
                Context applicationContext = c.getApplicationContext();
                TelephonyManager manager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
                simcountryiso = manager.getSimCountryIso();
                if (TextUtils.isEmpty(simcountryiso)) {
                    simcountryiso = "NULL";
                }
            } catch (Exception e) {
                simcountryiso = "NULL";
            }
        }
        return simcountryiso;
    }

    /**
     * Numeric operator code of the SIM; cached, "NULL" when empty.
     */
    public String getSimOperator(Context c) {
        if (TextUtils.isEmpty(simoperator)) {
            try {
                Context applicationContext = c.getApplicationContext();
                TelephonyManager manager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
                simoperator = manager.getSimOperator();
                if (TextUtils.isEmpty(simoperator)) {
                    simoperator = "NULL";
                }
            } catch (Exception e) {
                simoperator = "NULL";
            }
        }
        return simoperator;
    }

    /**
     * SIM operator display name; cached, "NULL" when empty.
     */
    public String getSimOperatorName(Context c) {
        if (TextUtils.isEmpty(simoperatorname)) {
            try {
                Context applicationContext = c.getApplicationContext();
                TelephonyManager manager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
                simoperatorname = manager.getSimOperatorName();
                if (TextUtils.isEmpty(simoperatorname)) {
                    simoperatorname = "NULL";
                }
            } catch (Exception e) {
                simoperatorname = "NULL";
            }
        }
        return simoperatorname;
    }

    /**
     * SIM serial number from TelephonyManager; a permission failure is caught and cached as
     * "NULL".
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String getSimSerialNumber(Context c) {
        if (TextUtils.isEmpty(simserialnumber)) {
            try {
                Context applicationContext = c.getApplicationContext();
                TelephonyManager manager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
                simserialnumber = manager.getSimSerialNumber();
                if (TextUtils.isEmpty(simserialnumber)) {
                    simserialnumber = "NULL";
                }
            } catch (Exception e) {
                simserialnumber = "NULL";
            }
        }
        return simserialnumber;
    }

    /**
     * SIM state constant as text, cached on the first call, so later SIM changes are not seen.
     */
    public String getSimState(Context c) {
        if (TextUtils.isEmpty(simstate)) {
            try {
                Context applicationContext = c.getApplicationContext();
                TelephonyManager manager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
                simstate = Integer.toString(manager.getSimState());
                if (TextUtils.isEmpty(simstate)) {
                    simstate = "NULL";
                }
            } catch (Exception e) {
                simstate = "NULL";
            }
        }
        return simstate;
    }

    /**
     * The context is not used; this returns the value taken from Puid during construction, or
     * whatever FromJsonString loaded.
     */
    public String getUid(Context c) {
        return uid;
    }

    /**
     * Voicemail number from TelephonyManager; cached, "NULL" when empty or on failure.
     */
    @SuppressLint("MissingPermission")
    public String getVoicemailNumber(Context c) {
        if (TextUtils.isEmpty(voicemailnumber)) {
            try {
                Context applicationContext = c.getApplicationContext();
                TelephonyManager manager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
                voicemailnumber = manager.getVoiceMailNumber();
                if (TextUtils.isEmpty(voicemailnumber)) {
                    voicemailnumber = "NULL";
                }
            } catch (Exception e) {
                voicemailnumber = "NULL";
            }
        }
        return voicemailnumber;
    }

    /**
     * The "1"/"0" Wi-Fi flag captured at construction; it is not refreshed.
     */
    public String getWifi() {
        return isWifi;
    }

    /**
     * Reads the MAC from the current Wi-Fi connection info. Without fine location permission it
     * stores and returns "NULL" without querying.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getWifiAddress(Context c) {
        if (TextUtils.isEmpty(wifiadess)) {
            // Because "NULL" is cached here, granting the permission later does not change the
            // result for this instance.
            if (ContextCompat.checkSelfPermission(c, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                LogUtil.e("utils", "ACCESS_FINE_LOCATION permission is not granted, imei cannot be obtained");
                wifiadess = "NULL";
                return wifiadess;
            }
            try {
                Context applicationContext = c.getApplicationContext();
                WifiManager manager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);//获取WifiInfo
                WifiInfo info = manager.getConnectionInfo();
                wifiadess = info.getMacAddress();
                if (TextUtils.isEmpty(wifiadess)) {
                    wifiadess = "NULL";
                }
            } catch (Exception e) {
                wifiadess = "NULL";
            }
        }
        return wifiadess;
    }

    public float getmPkgName() {
        return mPkgName;
    }

    /**
     * Computes the physical screen diagonal in inches from pixel counts and dpi, and reports a
     * tablet at 7 inches or more. For example 1080x2340 at 400 dpi gives sqrt(2.7² + 5.85²) ≈
     * 6.44, which is false, and 1200x1920 at 224 dpi gives about 10.1, which is true.
     */
    public boolean isPad(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // Pixels divided by dots per inch give inches along each axis; int divided by float is
        // float division, so no rounding happens before squaring.
        double x = Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2);
        double y = Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2);
        double screenInches = Math.sqrt(x + y);// 屏幕尺寸
        return (screenInches >= 7.0);
    }

    /**
     * True when an interface that is up, has at least one address and is named exactly tun0 or
     * ppp0 exists. Any Throwable, or no interfaces at all, gives false.
     */
    public boolean isVpnConnected() {
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if (niList != null) {
                for (NetworkInterface intf : Collections.list(niList)) {
                    // A tunnel interface that is down or has no addresses does not count as
                    // connected.
                    if (!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
                        continue;
                    }
                    if ("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName())) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setCustomUid(String customUid) {
        this.customUid = customUid;
    }

    /**
     * Called by complete() from both the timeout and the lookup result, so idfa may change from
     * "NULL" to a real ID after the listener has run.
     */
    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * Writes the volatile field read by getOAId; both lookup paths and their timeouts call it.
     */
    public void setOAId(String s) {
        oaid = s;
    }

    /**
     * Serializes this instance; same output as toJsonStrong(this).
     */
    public String toJson() {
        return toJsonStrong(this);
    }

    /**
     * Writes every non-static, non-final declared field of obj under its field name, including
     * private ones such as oaid, mac and the two lookup flags. Exceptions for each field are
     * printed, and that field is left out.
     */
    public String toJsonStrong(FingerInfo obj) {
        JSONObject dataJson = new JSONObject();
        Field[] fields = FingerInfo.class.getDeclaredFields();
        for (Field field : fields) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                String fieldName = field.getName();
                try {
                    Object fieldValue = field.get(obj);
                    // org.json drops a key whose value is null, so fields still null are absent
                    // from the output and keep their defaults when read back by FromJsonString.
                    dataJson.put(fieldName, fieldValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return dataJson.toString();
    }

    /**
     * Single-method callback used by complete() for the whole object and by getOAIdAsync for the
     * OAID string.
     */
    public interface CompleteListener<T> extends IPublic {
        void onFinish(T t);
    }
}
