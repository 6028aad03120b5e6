package com.solraren.sdk.commond.Info;

import android.content.Context;

import com.solraren.sdk.task.BaseTaskStartInfo;

/**
 * Links Facebook; bonus is "1" when the link earns the link bonus.
 */
public class LinkFacebookStartInfo extends BaseTaskStartInfo {
    private final String bonus;

    public LinkFacebookStartInfo(String bonus, Context context) {
        super(context);
        this.bonus = bonus;
    }

    public String getBonus() {
        return bonus;
    }
}
