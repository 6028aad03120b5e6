// Stand-in for the SDK's modified copy of Retrofit's Gson converter: a real retrofit2.Converter.Factory on Gson.
// Bodies given as String or as the copy's RequestBody go out as they are; a reply parsed into SDKServerResponse
// keeps its raw JSON text (getOriginData).
package com.valderia.core.network.retrofit2.converter.gson;

import com.google.gson.Gson;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.okhttp3.RequestBody;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit's own Gson converter would JSON-encode a String body into a quoted string and parse a
 * String reply as JSON. Here both pass as raw text, and a request body of the copy's RequestBody
 * type is unwrapped. This create also takes no Gson instance of the caller's.
 */
public final class GsonConverterFactory extends Converter.Factory {
    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");
    private final Gson gson;

    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static GsonConverterFactory create() {
        return new GsonConverterFactory(new Gson());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws java.io.IOException {
                String raw = value.string();
                if (type == String.class) {
                    return raw;
                }
                Object result = gson.fromJson(raw, type);
                if (result instanceof SDKServerResponse) {
                    ((SDKServerResponse) result).setOriginData(raw);
                }
                return result;
            }
        };
    }

    @Override
    public Converter<?, okhttp3.RequestBody> requestBodyConverter(final Type type, Annotation[] parameterAnnotations,
                                                                  Annotation[] methodAnnotations, Retrofit retrofit) {
        return new Converter<Object, okhttp3.RequestBody>() {
            @Override
            public okhttp3.RequestBody convert(Object value) {
                if (value instanceof RequestBody) {
                    return ((RequestBody) value).toOkHttp();
                }
                if (value instanceof String) {
                    return okhttp3.RequestBody.create(JSON, (String) value);
                }
                return okhttp3.RequestBody.create(JSON, gson.toJson(value, type));
            }
        };
    }
}
