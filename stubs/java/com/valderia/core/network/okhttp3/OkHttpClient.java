// Stand-in for the SDK's modified copy of OkHttp 3 (OkHttpClient and its Builder), handing the work on to the
// real okhttp3.OkHttpClient.
package com.valderia.core.network.okhttp3;

import java.util.concurrent.TimeUnit;

/**
 * Unlike OkHttp's OkHttpClient, this client has no newCall and cannot run calls itself. It only
 * wraps a real okhttp3 client, reached through toOkHttp. Its Builder offers just timeouts, retry
 * and interceptors.
 */
public final class OkHttpClient {
    private final okhttp3.OkHttpClient delegate;

    OkHttpClient(okhttp3.OkHttpClient delegate) {
        this.delegate = delegate;
    }

    /** The real client that runs the calls. */
    public okhttp3.OkHttpClient toOkHttp() {
        return delegate;
    }

    public static final class Builder {
        private final okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        public Builder writeTimeout(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        public Builder retryOnConnectionFailure(boolean retry) {
            builder.retryOnConnectionFailure(retry);
            return this;
        }

        public Builder addInterceptor(okhttp3.Interceptor interceptor) {
            builder.addInterceptor(interceptor);
            return this;
        }

        public OkHttpClient build() {
            return new OkHttpClient(builder.build());
        }
    }
}
