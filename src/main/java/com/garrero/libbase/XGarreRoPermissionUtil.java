/*
 * Runs the Android runtime-permission flow for a host activity, either for one permission or for a
 * batch. Each request goes out through activity.requestPermissions. The host must pass its
 * onRequestPermissionsResult arguments to requestPermissionsResult, which dispatches on the
 * request code. A full grant calls the PermissionGrant callback, and any denial opens a dialog
 * that leads to the app's settings page. The text for that dialog comes from static fields filled
 * by the last requestMultiPermissions call, so that call shapes what later denials show. For a
 * single permission the request code is its index in mutiPermission, and names not in that array
 * use CODE_MULTI_PERMISSION.
 */
package com.garrero.libbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class XGarreRoPermissionUtil{
    private static final String TAG = "yygx";
    public static final String PERMISSION_CAMERA = "android.permission.CAMERA";
    public static final String PERMISSION_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final int CODE_READ_PHONE_STATE = 1;
    public static final int CODE_READ_EXTERNAL_STORAGE = 2;
    public static final int CODE_WRITE_EXTERNAL_STORAGE = 3;

    public static final int CODE_MULTI_PERMISSION = 999;

    /**
     * An entry's index is the request code for that permission: CAMERA 0, READ_PHONE_STATE 1,
     * READ_EXTERNAL_STORAGE 2 and WRITE_EXTERNAL_STORAGE 3.
     */
    public static final String[] mutiPermission = {PERMISSION_CAMERA,
            PERMISSION_READ_PHONE_STATE,
            PERMISSION_READ_EXTERNAL_STORAGE,
            PERMISSION_WRITE_EXTERNAL_STORAGE
    };
    /**
     * The three fields are static and shared. A single-permission denial after a batch reuses the
     * batch's text, and before any batch they are empty, so the settings dialog shows no buttons.
     */
    public static String keepMessage = "";
    public static String keepOkStr = "";
    public static String keepCancelStr = "";
    /**
     * 获取权限编码
     * @param permission 单一权限名
     * @return 返回权限编码，不存在则返回-1
     */
    public static int GetPermissionCode(String permission){
        // Linear search by exact name; -1 means the name is not in mutiPermission.
        for (int i = 0;i< mutiPermission.length;i++)
            if(mutiPermission[i].equals(permission))
                return i;
        return -1;
    }

    /**
     * 获取权限名
     * @param requestCode 权限编码
     * @return 返回单一权限名，不存在则返回null
     */
    public static String GetPermissionName(int requestCode){
        if(requestCode >= 0 && requestCode < mutiPermission.length)
            return mutiPermission[requestCode];
        return null;
    }

    /**
     * Sorts ungranted permissions into the two caller-supplied lists. If a check throws, it
     * returns at once and keeps the entries already added. Permissions needing an explanation go
     * to the rationale list; all others, including first-time requests, go to the deny list.
     */
    public static void getNoGrantedPermission(Activity activity, String[] permissions, ArrayList<String> denyPermissionList, ArrayList<String> rationalePermissionList) { // 遍历申请的权限，然后找出没有授权的权限
        for (int i = 0; i < permissions.length; i++) {
            String Permission = permissions[i];
            int checkSelfPermissionResult = 0;
            try {
                checkSelfPermissionResult = activity.checkSelfPermission(Permission);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return;
            }
            if (checkSelfPermissionResult != PackageManager.PERMISSION_GRANTED) { // 如果没有授权，进行判断
                if (activity.shouldShowRequestPermissionRationale(Permission)) { // 解释原因，并且引导授权
                    rationalePermissionList.add(Permission); // 把没有通过的权限放到集合中
                }
                else { // 引导用户设置权限
                    denyPermissionList.add(Permission);
                }
            }
        }

    }

    /**
     * The positive button opens this package's app details settings page, and the negative button
     * only closes the dialog.
     */
    public static void openSettingActivity(final Activity activity, String message, String okStr, String cancelStr) {
        showMessageOKCancel(activity, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                            intent.setData(uri);
                            activity.startActivity(intent);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                },
                okStr, cancelStr);
    }

    public static void requestMultiPermissions(Activity activity, PermissionGrant mGrant, String[] permissions, String message, String okStr, String cancelStr)
    {
        // These are stored before the request so that the later result handler can build its
        // settings dialog.
        keepMessage = message;
        keepOkStr = okStr;
        keepCancelStr = cancelStr;
        // 把需要申请的权限放到一个集合中，有些权限可能已经授权过，也可能第一次申请
        ArrayList<String> denyPermissionList = new ArrayList<>();// 所有没有通过的权限
        ArrayList<String> rationalePermissionList = new ArrayList<>();// 所有被拒绝后，需要解释原因的权限
        getNoGrantedPermission(activity, permissions, denyPermissionList, rationalePermissionList);
        // Both lists are merged into one request and no explanation dialog is shown. For example,
        // {CAMERA, WRITE} with CAMERA already granted sends just {WRITE}. With nothing
        // outstanding, the callback runs at once with CODE_MULTI_PERMISSION.
        if (denyPermissionList.size() > 0 || rationalePermissionList.size() > 0) {
            for (int i = 0; i < rationalePermissionList.size(); i++) {
                denyPermissionList.add(rationalePermissionList.get(i));
            }
            String[] needRequest = new String[denyPermissionList.size()];
            denyPermissionList.toArray(needRequest);
            activity.requestPermissions(needRequest,CODE_MULTI_PERMISSION);
        }else { // 说明权限都已经通过，可以做你想做的事情去
            mGrant.onPermissionGranted(CODE_MULTI_PERMISSION);
        }

    }

    /**
     * The granted callback fires only when every entry was granted. A single denial opens the
     * settings dialog instead. Empty result arrays count as not granted.
     */
    private static void requestMultiResult(Activity activity,String[] permissions, int[] grantResults,PermissionGrant mgrant) {
        if(activity == null){
            return;
        }
        Map<String, Integer> perms = new HashMap<>();
        ArrayList<String> notGranted = new ArrayList<>();
        // Assumes grantResults runs parallel to permissions and is at least as long. For example,
        // {CAMERA, WRITE} with {GRANTED, DENIED} leaves notGranted as {WRITE} and opens the
        // settings dialog.
        for (int i = 0; i < permissions.length; i++) {
            perms.put(permissions[i], grantResults[i]);
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                notGranted.add(permissions[i]);
        }
        if(notGranted.size() == 0 && grantResults.length > 0){// 全部获得授权
            mgrant.onPermissionGranted(CODE_MULTI_PERMISSION);
        }else{
            openSettingActivity(activity,keepMessage,keepOkStr,keepCancelStr);
        }
    }

    /**
     * 申请指定权限。这是申请请求的入口
     *
     * @param requestCode 权限名
     * @param rationale 提示弹窗语
     * @param mGrant 权限申请成功后回调
     */
    public static void requestPermission(Activity activity,String requestCode, String rationale, PermissionGrant mGrant) {
        if( activity == null )
            return;
        Log.i(TAG, "requestPermission :"+requestCode);
        int checkSelfPermission = 0;
        try {
            // If the check throws, the method shows a toast and returns with no request and no
            // callback.
            checkSelfPermission = activity.checkSelfPermission(requestCode);
        }catch(RuntimeException e){
            Toast.makeText(activity, "please open this permission", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "RuntimeException:" + e.getMessage());
            return;
        }
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED)
        {
            Log.i(TAG, "Activity.checkSelfPermission != PackageManager.PERMISSION_GRANTED");
            // When an explanation is due, the request is sent only after the user taps OK in the
            // explanation dialog.
            if (activity.shouldShowRequestPermissionRationale(requestCode)) {
                Log.i(TAG, "requestPermission shouldShowRequestPermissionRationale");
                shouldShowRationale(activity,requestCode, rationale);
            } else {
                Log.d(TAG, "requestCameraPermission else");
                // "android.permission.CAMERA" maps to code 0, while an unlisted name maps to 999,
                // so its result is routed through requestMultiResult.
                activity.requestPermissions(new String[]{requestCode}, GetPermissionCode(requestCode) >= 0 ? GetPermissionCode(requestCode) : CODE_MULTI_PERMISSION);
            }
        } else {
            Log.d(TAG, "Activity.checkSelfPermission ==== PackageManager.PERMISSION_GRANTED");
            Toast.makeText(activity, "opened:" + requestCode, Toast.LENGTH_SHORT).show();
            // An unlisted permission that is already granted reaches the callback with -1.
            mGrant.onPermissionGranted(GetPermissionCode(requestCode));
        }
    }

    /**
     * onPermissionGranted receives either an index into mutiPermission, -1 for an unlisted name
     * that was already granted, or CODE_MULTI_PERMISSION.
     */
    public interface PermissionGrant {
        /**
         * 权限申请成功后回调
         *
         * @param requestCode 申请码
         */
        void onPermissionGranted(int requestCode);
    }

    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionGrant mGrant) {
        if( activity == null )
            return;
        // Code 999 covers batch requests and single requests for unlisted names alike.
        if(requestCode == CODE_MULTI_PERMISSION){
            requestMultiResult(activity, permissions, grantResults, mGrant);
            return;
        }
        // A code that is neither 999 nor 0 to 3 is only logged, with no callback and no dialog.
        if (requestCode < 0 || requestCode >= mutiPermission.length)
            Log.w(TAG, "requestPermissionsResult illegal requestCode:" + requestCode);
        else {
            // Only a one-entry granted result counts as success. An empty array goes to the
            // settings dialog.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mGrant.onPermissionGranted(requestCode);
            }else{// 没获得授权
                openSettingActivity(activity,keepMessage,keepOkStr,keepCancelStr);
            }
        }
    }

    /**
     * 当需要解释申请权限用途的时候回调
     *
     * @param requestCode     权限名
     * @param rationale 提示弹窗语，格式为 提示|||确定|||取消
     */
    private static void shouldShowRationale(final Activity activity,final String requestCode, String rationale) {
        // The split is on the literal "|||": "Need camera|||OK|||Cancel" gives the three parts.
        // "Need camera" alone leaves both labels empty, so the dialog has no OK button and never
        // sends the request.
        String[] splitStrings = rationale.split("\\|\\|\\|");
        String message = splitStrings[0];
        String okStr = splitStrings.length > 1 ? splitStrings[1]:"";
        String cancelStr = splitStrings.length > 2 ? splitStrings[2]:"";
        showMessageOKCancel(activity, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.requestPermissions(new String[]{requestCode}, GetPermissionCode(requestCode) >= 0 ? GetPermissionCode(requestCode) : CODE_MULTI_PERMISSION);
                        Log.d(TAG, "showMessageOKCancel requestPermissions:" + requestCode);
                    }
                },
                okStr,cancelStr);
    }

    /**
     * A button is added only when its label is non-empty. The negative button has no listener, so
     * tapping it just closes the dialog.
     */
    private static void showMessageOKCancel(final Activity activity, String message, DialogInterface.OnClickListener okListener,final String okStr,final String cancleStr)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message);
        if(okStr != null && okStr.length() > 0) {
            builder.setPositiveButton(okStr, okListener);
        }
        if(cancleStr != null && cancleStr.length() > 0) {
            builder.setNegativeButton(cancleStr, null);
        }
        builder.create().show();
    }
}
