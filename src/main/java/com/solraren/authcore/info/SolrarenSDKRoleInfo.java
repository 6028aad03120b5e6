/*
 * Describes the game role the player has loaded, passed in as the start info of an SDK task. The
 * activity goes to BaseTaskStartInfo, while the part id and name and the role id, name and level
 * are fixed at construction. The chapter and the ext map of numeric values are optional and can be
 * set later.
 */
package com.solraren.authcore.info;

import android.app.Activity;

import com.solraren.sdk.task.BaseTaskStartInfo;

import java.util.Map;

/**
 * The game role that was loaded, as reported by the game.
 */
public class SolrarenSDKRoleInfo extends BaseTaskStartInfo {
    private final String partId;
    private final String partName;
    private final String roleId;
    private final String roleName;
    private final String roleLevel;
    private String chapter;
    /**
     * setExt stores the caller's map itself rather than a copy, so later changes to that map show
     * through getExt.
     */
    private Map<String, Number> ext;

    public SolrarenSDKRoleInfo(Activity activity, String partId, String partName, String roleId, String roleName, String roleLevel) {
        super(activity);
        this.partId = partId;
        this.partName = partName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
    }

    public String getPartId() {
        return partId;
    }

    public String getPartName() {
        return partName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public Map<String, Number> getExt() {
        return ext;
    }

    public void setExt(Map<String, Number> ext) {
        this.ext = ext;
    }
}
