/*
 * Narrows the given permissions to those not yet granted and, if any remain, adds a headless
 * fragment to the activity. The fragment requests them on attach, removes itself when the answer
 * arrives and then calls the callback. The callback carries no results, so the caller must check
 * the permissions again.
 */
package com.valderia.core.func.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.valderia.core.func.permission.inteface.IPermRequestCallBack;
import com.valderia.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions with Activity.requestPermissions, through a headless fragment that
 * receives the answer.
 */
public class PermissionFactory {
    private static final String TAG = "PermissionFactory";
    private static final int REQUEST_CODE = 0x5e1;

    private final PermissionPurposeBean[] beans;

    private PermissionFactory(PermissionPurposeBean[] beans) {
        this.beans = beans;
    }

    public static PermissionFactory create(Context context, PermissionPurposeBean[] beans) {
        // The context is not used; a null array becomes empty, so askPermission then calls back at
        // once.
        return new PermissionFactory(beans == null ? new PermissionPurposeBean[0] : beans);
    }

    /** Asks for the permissions not granted yet; callback is told when the user has answered (at once if none is missing). */
    public void askPermission(Activity activity, final IPermRequestCallBack callback) {
        List<String> missing = new ArrayList<>();
        for (PermissionPurposeBean bean : beans) {
            if (activity.checkSelfPermission(bean.getPermission()) != PackageManager.PERMISSION_GRANTED) {
                missing.add(bean.getPermission());
                LogUtil.d(TAG, "ask " + bean.getPermission() + " for: " + bean.getPurpose());
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onFinishPermissionAsk();
            }
            return;
        }
        RequestFragment fragment = new RequestFragment();
        // The fields are set before the fragment is added, since onAttach reads them to make the
        // request.
        fragment.permissions = missing.toArray(new String[0]);
        fragment.callback = callback;
        FragmentManager fm = activity.getFragmentManager();
        // commitAllowingStateLoss lets the request go ahead even after the activity has saved its
        // state.
        fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    /** Headless fragment that asks and reports back, then removes itself. */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        IPermRequestCallBack callback;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // A fragment re-created by the system has no permissions set, so it asks for nothing.
            if (permissions != null) {
                requestPermissions(permissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
            // Answers to other request codes are ignored, which leaves the fragment attached and
            // the callback uncalled.
            if (requestCode != REQUEST_CODE) {
                return;
            }
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (callback != null) {
                callback.onFinishPermissionAsk();
            }
        }
    }
}
