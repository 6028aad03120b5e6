package com.valderia.core.func.permission;

/**
 * A runtime permission and the purpose it is asked for.
 */
public class PermissionPurposeBean {
    private final String purpose;
    private final String permission;

    public PermissionPurposeBean(String purpose, String permission) {
        this.purpose = purpose;
        this.permission = permission;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getPermission() {
        return permission;
    }
}
