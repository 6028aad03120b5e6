// Stand-in for the SDK's modified copy of Retrofit 2 (Response), handing the work on to the real retrofit2.Response.
package com.valderia.core.network.retrofit2;

import okhttp3.ResponseBody;

public final class Response<T> {
    private final retrofit2.Response<T> delegate;

    Response(retrofit2.Response<T> delegate) {
        this.delegate = delegate;
    }

    public boolean isSuccessful() {
        return delegate.isSuccessful();
    }

    public int code() {
        return delegate.code();
    }

    public String message() {
        return delegate.message();
    }

    public T body() {
        return delegate.body();
    }

    public ResponseBody errorBody() {
        return delegate.errorBody();
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
