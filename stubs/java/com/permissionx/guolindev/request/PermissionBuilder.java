// Stand-in for PermissionX's PermissionBuilder: asks Android for the permissions through a headless fragment,
// with the optional explain-reason and forward-to-settings dialogs, and reports the outcome.
package com.permissionx.guolindev.request;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.pm.PackageManager;

import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks Android for every permission through requestPermissions, unlike PermissionX, which sends
 * special permissions such as SYSTEM_ALERT_WINDOW to their own settings screens.
 */
public class PermissionBuilder {

    private static final int REQUEST_CODE = 0x5058;

    final Activity activity;
    private final List<String> permissions;
    private ExplainReasonCallback explainReasonCallback;
    private ForwardToSettingsCallback forwardToSettingsCallback;
    private RequestCallback requestCallback;

    public PermissionBuilder(Activity activity, List<String> permissions) {
        this.activity = activity;
        this.permissions = new ArrayList<>(permissions);
    }

    public PermissionBuilder onExplainRequestReason(ExplainReasonCallback callback) {
        explainReasonCallback = callback;
        return this;
    }

    public PermissionBuilder onForwardToSettings(ForwardToSettingsCallback callback) {
        forwardToSettingsCallback = callback;
        return this;
    }

    public void request(RequestCallback callback) {
        requestCallback = callback;
        requestNow(denied(), true);
    }

    void requestNow(List<String> asked, boolean mayExplain) {
        if (asked.isEmpty()) {
            finish();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.onResult = () -> {
            activity.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            afterRequest(mayExplain);
        };
        fragment.asked = asked.toArray(new String[0]);
        activity.getFragmentManager().beginTransaction().add(fragment, "permissionx").commitAllowingStateLoss();
    }

    private void afterRequest(boolean mayExplain) {
        List<String> denied = denied();
        if (denied.isEmpty()) {
            finish();
            return;
        }
        List<String> explainable = new ArrayList<>();
        List<String> forever = new ArrayList<>();
        for (String permission : denied) {
            (activity.shouldShowRequestPermissionRationale(permission) ? explainable : forever).add(permission);
        }
        if (mayExplain && explainReasonCallback != null && !explainable.isEmpty()) {
            explainReasonCallback.onExplainReason(new ExplainScope(this), explainable);
        } else if (forwardToSettingsCallback != null && !forever.isEmpty()) {
            forwardToSettingsCallback.onForwardToSettings(new ForwardScope(this), forever);
        } else {
            finish();
        }
    }

    void showDialog(String message, String positiveText, String negativeText, Runnable onPositive) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(positiveText, (dialog, which) -> onPositive.run())
                .setNegativeButton(negativeText, (dialog, which) -> finish())
                .setCancelable(false)
                .show();
    }

    void finish() {
        List<String> granted = new ArrayList<>(permissions);
        List<String> denied = denied();
        granted.removeAll(denied);
        if (requestCallback != null) {
            requestCallback.onResult(denied.isEmpty(), granted, denied);
        }
    }

    private List<String> denied() {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /** Headless fragment that receives the system's answer. */
    public static class RequestFragment extends Fragment {
        String[] asked;
        Runnable onResult;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(asked, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            if (requestCode == REQUEST_CODE && onResult != null) {
                onResult.run();
            }
        }
    }
}
