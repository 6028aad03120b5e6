// Stand-in for PermissionX's ForwardScope: a dialog that sends the user to the app's settings page.
package com.permissionx.guolindev.request;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.util.List;

public class ForwardScope {

    private final PermissionBuilder builder;

    ForwardScope(PermissionBuilder builder) {
        this.builder = builder;
    }

    public void showForwardToSettingsDialog(List<String> permissions, String message, String positiveText, String negativeText) {
        builder.showDialog(message, positiveText, negativeText, () -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", builder.activity.getPackageName(), null));
            builder.activity.startActivity(intent);
            // Reports the result at once, as settings open, while PermissionX checks again once
            // the user returns.
            builder.finish();
        });
    }
}
