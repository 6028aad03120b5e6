// Stand-in for PermissionX's ExplainScope: a dialog that explains the denied permissions, then asks again.
package com.permissionx.guolindev.request;

import java.util.List;

public class ExplainScope {

    private final PermissionBuilder builder;

    ExplainScope(PermissionBuilder builder) {
        this.builder = builder;
    }

    public void showRequestReasonDialog(List<String> permissions, String message, String positiveText, String negativeText) {
        builder.showDialog(message, positiveText, negativeText, () -> builder.requestNow(permissions, false));
    }
}
