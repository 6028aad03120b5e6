/*
 * Sends the player to the game's Google Play listing, first in the Play Store app, then as a web
 * page, returning whether any activity was started; it does nothing while RatingManager's rating
 * switch is off.
 */
package com.solraren.sdk.market.rating.googleplay;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valderia.core.utils.LogUtil;
import com.solraren.sdk.market.rating.RatingManager;

/**
 * Lets the player rate the game on Google Play: the game's page in the Play Store app, or on
 * the web when the store app is missing.
 */
public class GoogleRating {

    private GoogleRating() {
    }

    public static boolean openRatingView(Context context) {
        if (!RatingManager.isEnableRating || context == null) {
            return false;
        }
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Pinning the Play Store package makes a missing store app raise
        // ActivityNotFoundException, which leads on to the web page.
        intent.setPackage("com.android.vending");
        // Needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtil.d("Play Store app missing, opening the web page");
        }
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(web);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtil.e("no app opens the store page:" + e);
            return false;
        }
    }
}
