// Stand-in for the SDK's modified copy of OkHttp 3 (HttpLoggerInterceptor, the logging interceptor renamed into
// the okhttp3 package): logs each request and reply through the given Logger, as a real okhttp3.Interceptor.
package com.valderia.core.network.okhttp3;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

public final class HttpLoggerInterceptor implements Interceptor {

    public enum Level {NONE, BASIC, HEADERS, BODY}

    public interface Logger {
        void log(String message);
    }

    private final Logger logger;
    private volatile Level level = Level.NONE;

    public HttpLoggerInterceptor(Logger logger) {
        this.logger = logger;
    }

    public HttpLoggerInterceptor setLevel(Level level) {
        // A null level becomes NONE here, unlike OkHttp's logging interceptor, which throws
        // NullPointerException for null.
        this.level = level == null ? Level.NONE : level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        okhttp3.Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        boolean headers = level == Level.HEADERS || level == Level.BODY;
        boolean body = level == Level.BODY;
        logger.log("--> " + request.method() + ' ' + request.url());
        if (headers) {
            logger.log(request.headers().toString().trim());
        }
        if (body && request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            logger.log(isText(request.body().contentType(), buffer)
                    ? buffer.readString(StandardCharsets.UTF_8)
                    : "(binary " + buffer.size() + "-byte body omitted)");
        }
        logger.log("--> END " + request.method());
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            logger.log("<-- HTTP FAILED: " + e);
            throw e;
        }
        long ms = (System.nanoTime() - start) / 1_000_000L;
        logger.log("<-- " + response.code() + ' ' + response.message() + ' ' + response.request().url() + " (" + ms + "ms)");
        if (headers) {
            logger.log(response.headers().toString().trim());
        }
        ResponseBody responseBody = response.body();
        if (body && responseBody != null) {
            BufferedSource source = responseBody.source();
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer().clone();
            logger.log(isText(responseBody.contentType(), buffer)
                    ? buffer.readString(StandardCharsets.UTF_8)
                    : "(binary " + buffer.size() + "-byte body omitted)");
        }
        logger.log("<-- END HTTP");
        return response;
    }

    private static boolean isText(okhttp3.MediaType type, Buffer buffer) {
        if (type != null && ("text".equals(type.type()) || type.subtype().contains("json"))) {
            // a gzip body keeps its JSON media type, so look at the bytes as well
            return buffer.size() < 2 || !(buffer.getByte(0) == (byte) 0x1f && buffer.getByte(1) == (byte) 0x8b);
        }
        return false;
    }
}
