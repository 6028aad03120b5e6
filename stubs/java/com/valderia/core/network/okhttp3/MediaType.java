// Stand-in for the SDK's modified copy of OkHttp 3 (MediaType), handing the work on to the real okhttp3.MediaType.
package com.valderia.core.network.okhttp3;

public final class MediaType {
    final okhttp3.MediaType delegate;

    private MediaType(okhttp3.MediaType delegate) {
        this.delegate = delegate;
    }

    public static MediaType parse(String string) {
        okhttp3.MediaType real = okhttp3.MediaType.parse(string);
        return real == null ? null : new MediaType(real);
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
