// Stand-in for the Facebook SDK app links (com.facebook.applinks.AppLinkData): the deferred app link of
// the install is the one a test registered (setDeferredAppLink), else there is none (null).
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private static volatile Uri deferredAppLink;

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    /** The deferred link the next fetch finds. */
    public static void setDeferredAppLink(Uri uri) {
        deferredAppLink = uri;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        Uri uri = deferredAppLink;
        handler.onDeferredAppLinkDataFetched(uri == null ? null : new AppLinkData(uri));
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
