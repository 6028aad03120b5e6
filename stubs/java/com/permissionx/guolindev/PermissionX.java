// Stand-in for the PermissionX library (com.permissionx.guolindev): the entry point of a permission request.
package com.permissionx.guolindev;

import androidx.appcompat.app.AppCompatActivity;

import com.permissionx.guolindev.request.PermissionBuilder;

import java.util.List;

public final class PermissionX {

    private final AppCompatActivity activity;

    private PermissionX(AppCompatActivity activity) {
        this.activity = activity;
    }

    public static PermissionX init(AppCompatActivity activity) {
        return new PermissionX(activity);
    }

    public PermissionBuilder permissions(List<String> permissions) {
        return new PermissionBuilder(activity, permissions);
    }
}
