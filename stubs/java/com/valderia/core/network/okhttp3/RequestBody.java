// Stand-in for the SDK's modified copy of OkHttp 3 (RequestBody), handing the work on to the real okhttp3.RequestBody.
package com.valderia.core.network.okhttp3;

public final class RequestBody {
    private final okhttp3.RequestBody delegate;

    private RequestBody(okhttp3.RequestBody delegate) {
        this.delegate = delegate;
    }

    public static RequestBody create(MediaType contentType, String content) {
        return new RequestBody(okhttp3.RequestBody.create(contentType == null ? null : contentType.delegate, content));
    }

    public static RequestBody create(MediaType contentType, byte[] content) {
        return new RequestBody(okhttp3.RequestBody.create(contentType == null ? null : contentType.delegate, content));
    }

    /** The real body that goes on the wire. */
    public okhttp3.RequestBody toOkHttp() {
        return delegate;
    }
}
