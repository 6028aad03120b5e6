// Stand-in for the SDK's modified copy of Retrofit 2 (Retrofit and its Builder), handing the work on to the real
// retrofit2.Retrofit. Service interfaces use the real retrofit2.http annotations and return this package's Call.
package com.valderia.core.network.retrofit2;

import com.valderia.core.network.okhttp3.OkHttpClient;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Converter;

/**
 * Unlike Retrofit's own class, the Builder always registers its own adapter, and it offers no
 * method to add other adapters. For a service method returning this package's Call<Foo>, the
 * adapter wraps the real call in that Call. A raw Call return type throws
 * IllegalArgumentException. The Builder offers only baseUrl, converters and a client.
 */
public final class Retrofit {
    private final retrofit2.Retrofit delegate;

    private Retrofit(retrofit2.Retrofit delegate) {
        this.delegate = delegate;
    }

    public <T> T create(Class<T> service) {
        return delegate.create(service);
    }

    public static final class Builder {
        private final retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder()
                .addCallAdapterFactory(new CallFactory());

        public Builder baseUrl(String baseUrl) {
            builder.baseUrl(baseUrl);
            return this;
        }

        public Builder addConverterFactory(Converter.Factory factory) {
            builder.addConverterFactory(factory);
            return this;
        }

        public Builder client(OkHttpClient client) {
            builder.client(client.toOkHttp());
            return this;
        }

        public Retrofit build() {
            return new Retrofit(builder.build());
        }
    }

    /** Adapts the real Retrofit call to this package's Call. */
    private static final class CallFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, retrofit2.Retrofit retrofit) {
            if (getRawType(returnType) != Call.class) {
                return null;
            }
            if (!(returnType instanceof ParameterizedType)) {
                throw new IllegalArgumentException("Call return type must be parameterized as Call<Foo>");
            }
            final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
            return new CallAdapter<Object, Call<?>>() {
                @Override
                public Type responseType() {
                    return responseType;
                }

                @Override
                public Call<?> adapt(retrofit2.Call<Object> call) {
                    return new Call<>(call, retrofit, responseType, annotations, null);
                }
            };
        }
    }
}
