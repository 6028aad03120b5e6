// Stand-in for the SDK's modified copy of Retrofit 2 (Call). Real Retrofit builds the request; this call runs it on
// Retrofit's OkHttp client, so that Request.setHttpUrl (the copy's addition) retargets the call.
package com.valderia.core.network.retrofit2;

import com.valderia.core.network.okhttp3.Request;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;

public final class Call<T> implements Cloneable {
    private final retrofit2.Call<T> delegate;
    private final retrofit2.Retrofit retrofit;
    private final Type responseType;
    private final Annotation[] annotations;
    private Request request;
    private boolean executed;

    Call(retrofit2.Call<T> delegate, retrofit2.Retrofit retrofit, Type responseType, Annotation[] annotations, Request request) {
        this.delegate = delegate;
        this.retrofit = retrofit;
        this.responseType = responseType;
        this.annotations = annotations;
        this.request = request;
    }

    public synchronized Request request() {
        if (request == null) {
            request = new Request(delegate.request());
        }
        return request;
    }

    /** Runs the call on the calling thread. A call runs once; clone it to run it again. */
    public Response<T> execute() throws IOException {
        synchronized (this) {
            if (executed) {
                throw new IllegalStateException("Already executed.");
            }
            executed = true;
        }
        okhttp3.Response raw = retrofit.callFactory().newCall(request().toOkHttp()).execute();
        ResponseBody body = raw.body();
        raw = raw.newBuilder().body(null).build();
        int code = raw.code();
        if (code < 200 || code >= 300) {
            try {
                okio.Buffer buffer = new okio.Buffer();
                body.source().readAll(buffer);
                return new Response<>(retrofit2.Response.error(ResponseBody.create(body.contentType(), body.contentLength(), buffer), raw));
            } finally {
                body.close();
            }
        }
        if (code == 204 || code == 205) {
            body.close();
            return new Response<>(retrofit2.Response.success(null, raw));
        }
        try {
            Converter<ResponseBody, T> converter = retrofit.responseBodyConverter(responseType, annotations);
            return new Response<>(retrofit2.Response.success(converter.convert(body), raw));
        } finally {
            body.close();
        }
    }

    public boolean isExecuted() {
        return executed;
    }

    /** A new call for the same request, built afresh as Retrofit does: a URL set with Request.setHttpUrl stays behind. */
    @Override
    public Call<T> clone() {
        return new Call<>(delegate.clone(), retrofit, responseType, annotations, null);
    }
}
