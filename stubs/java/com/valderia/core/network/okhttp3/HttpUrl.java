// Stand-in for the SDK's modified copy of OkHttp 3 (HttpUrl), handing the work on to the real okhttp3.HttpUrl.
package com.valderia.core.network.okhttp3;

import java.net.URL;

public final class HttpUrl {
    final okhttp3.HttpUrl delegate;

    HttpUrl(okhttp3.HttpUrl delegate) {
        this.delegate = delegate;
    }

    /** Null when the text is not a well-formed http or https URL. */
    public static HttpUrl parse(String url) {
        okhttp3.HttpUrl real = okhttp3.HttpUrl.parse(url);
        return real == null ? null : new HttpUrl(real);
    }

    public URL url() {
        return delegate.url();
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
