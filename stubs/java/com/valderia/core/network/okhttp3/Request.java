// Stand-in for the SDK's modified copy of OkHttp 3 (Request): the copy adds setHttpUrl, which retargets the call
// the request belongs to. Hands the work on to the real okhttp3.Request.
package com.valderia.core.network.okhttp3;

public final class Request {
    private okhttp3.Request delegate;

    public Request(okhttp3.Request delegate) {
        this.delegate = delegate;
    }

    public HttpUrl url() {
        return new HttpUrl(delegate.url());
    }

    /** Sends this request to another URL. */
    public void setHttpUrl(HttpUrl url) {
        if (url != null) {
            delegate = delegate.newBuilder().url(url.delegate).build();
        }
    }

    public String method() {
        return delegate.method();
    }

    /** The real request as it is sent. */
    public okhttp3.Request toOkHttp() {
        return delegate;
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
