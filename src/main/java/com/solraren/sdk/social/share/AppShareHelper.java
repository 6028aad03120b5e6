/*
 * Static helpers used around WeChat and QQ shares. logAppShare flattens a share outcome into the
 * "app_share" custom event. The install checks wrap the WeChat and QQ SDK handles.
 * randomValidMediaBean picks at random among the media whose image is already cached. getFileUri
 * exposes a local file to the target app through a FileProvider.
 */
package com.solraren.sdk.social.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.valderia.core.utils.img.ImageDownloadBean;
import com.valderia.core.utils.img.ImageDownloader;
import com.solraren.core.SolrarenSDKEvents;
import com.solraren.core.info.SolrarenSDKBaseShareData;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.core.info.SolrarenSDKInviteShareActivityBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Helpers of the WeChat and QQ shares.
 */
public class AppShareHelper {

    private AppShareHelper() {
    }

    /**
     * Logs the outcome of a WeChat or QQ share as the "app_share" event; a null error is a
     * success. delta is the time in ms the player stayed away.
     */
    public static void logAppShare(String entrance, String shareChannel, long delta,
                                   SolrarenSDKBaseShareData data, AppShareV2Bean.MediaBean mediaBean,
                                   SolrarenSDKError error) {
        Map<String, Object> params = new HashMap<>();
        params.put("share_channel", shareChannel);
        params.put("share_entry", entrance);
        params.put("delta", delta);
        // is_success is 1 exactly when error is null.
        params.put("is_success", error == null ? 1 : 0);
        if (data != null) {
            params.put("title", data.getTitle());
            // Any media type other than MiniProgram is logged as image.
            params.put("share_type", data.getMediaType() == SolrarenSDKBaseShareData.MediaType.MiniProgram ? "miniProgram" : "image");
            params.put("scene", data.getShareScene() == null ? null : data.getShareScene().name());
            // activity_type maps invite to 1, share to 2, and anything else, null included, to 0.
            params.put("activity_type", data.getActivityType() == SolrarenSDKInviteShareActivityBean.ActivityType.invite ? 1
                    : data.getActivityType() == SolrarenSDKInviteShareActivityBean.ActivityType.share ? 2 : 0);
        }
        if (mediaBean != null) {
            // media_id is the mid, the same key the image cache uses for that entry.
            params.put("media_id", mediaBean.getMid());
        }
        if (error != null) {
            params.put("error_code", error.getClientCode());
            params.put("error_msg", error.getClientMessage());
        }
        SolrarenSDKEvents.logCustomEvent("app_share", params);
    }

    /**
     * The context is unused; a null api counts as not installed.
     */
    public static boolean isWeChatAppInstalled(Context context, IWXAPI api) {
        return api != null && api.isWXAppInstalled();
    }

    /**
     * A null Tencent handle counts as not installed.
     */
    public static boolean isQQAppInstalled(Context context, Tencent tencent) {
        return tencent != null && tencent.isQQInstalled(context);
    }

    /**
     * One media entry, at random, among those whose image is already in the cache; null when
     * none is.
     */
    public static AppShareV2Bean.MediaBean randomValidMediaBean(ImageDownloader downloader, List<AppShareV2Bean.MediaBean> mediaList) {
        if (downloader == null || mediaList == null) {
            return null;
        }
        List<AppShareV2Bean.MediaBean> valid = new ArrayList<>();
        for (AppShareV2Bean.MediaBean media : mediaList) {
            // Each entry is looked up under the pair (mid, imageUrl), and only entries with a
            // non-null cached image become candidates.
            if (downloader.getImageCache(new ImageDownloadBean(media.getMid(), media.getImageUrl())) != null) {
                valid.add(media);
            }
        }
        if (valid.isEmpty()) {
            return null;
        }
        // The pick is uniform: with three cached entries, each has a one-in-three chance. A new
        // Random is made per call.
        return valid.get(new Random().nextInt(valid.size()));
    }

    /**
     * A content uri of the app's share provider for the file, readable by targetPackage.
     */
    public static String getFileUri(Context context, String targetPackage, File file) {
        // The authority is the package name plus ".AppShareProvider". It must match a provider
        // declared in the manifest, with paths covering the file, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".AppShareProvider", file);
        // The read grant lets targetPackage open the uri even though the provider itself is not
        // exported to it.
        context.grantUriPermission(targetPackage, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri.toString();
    }
}
