/*
 * Performs one HTTP exchange for an HttpRequest over HttpURLConnection. createConnection opens the
 * connection, applies timeouts and headers, and for POST writes the parameters as a url-encoded
 * form body. The request then gets a cancel hook that disconnects this connection, and
 * readResponse waits for the status and reads the body into an HttpResponse. The two static
 * setters change process-wide system properties rather than anything on an instance.
 */
package com.garvevio.opensdk.http;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

import com.garvevio.opensdk.util.SdkLogger;

public class HttpExecutor {

    private static final String MAX_CONNECTIONS_KEY = "http.maxConnections";
    private static final String KEEP_ALIVE_KEY = "http.keepAlive";

    private boolean executed;
    /**
     * Used for both the connect and read timeouts, in milliseconds; zero means HttpURLConnection
     * waits indefinitely.
     */
    private int timeout;

    /**
     * Set socket connection and input stream read timeout.
     *
     * @param timeout in milliseconds
     * @return a HttpExecutor.
     */
    public static HttpExecutor withTimeout(int timeout) {
        return new HttpExecutor(timeout);
    }

    HttpExecutor(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Set max connections of http.
     *
     * @param max max number
     */
    public static void setMaxConnections(int max) {
        // Rejects zero and negative values before the property is written, so setMaxConnections(0)
        // throws.
        if (max <= 0) {
            throw new IllegalArgumentException("Max connections should be large than 0");
        }
        // System properties are global to the process, so this value reaches every connection that
        // reads http.maxConnections, not just this executor.
        System.setProperty(MAX_CONNECTIONS_KEY, String.valueOf(max));
    }

    /**
     * Keep connection alive.
     *
     * @param enabled indicates keep-alive is enabled.
     */
    public static void setKeepAlive(boolean enabled) {
        System.setProperty(KEEP_ALIVE_KEY, String.valueOf(enabled));
    }

    /**
     * Executes a {@link HttpRequest} with a {@link HttpExecutor} and returns
     * response as a {@link HttpResponse}.
     *
     * @param request the request to send
     * @return the response
     */
    public final HttpResponse execute(HttpRequest request) throws IOException {
        if (!executed)
            executed = true;
        return doExecute(request);
    }

    HttpResponse doExecute(HttpRequest request) throws IOException {
        HttpURLConnection connection = createConnection(request);
        // Attached after any body has been written and before the response is read. From here on,
        // request.cancel() disconnects the connection while it waits for the reply.
        attachCancelAction(request, connection);

        HttpResponse response = readResponse(connection);
        return response != null ? response : new HttpResponse();
    }

    HttpURLConnection createConnection(HttpRequest request) throws IOException {

        SdkLogger.debug("request url: " + request.getUrl());
        URL url = new URL(request.getUrl());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The enum's toString must yield the HTTP verb, because it goes straight to
        // setRequestMethod and is compared to "POST" below.
        connection.setRequestMethod(request.getMethod().toString());
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Charset", "UTF-8");

        // Headers come from the RequestParams bundle that the builder copied in setUrl; each value
        // is already a string.
        for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
            connection.setRequestProperty(entry.getKey(), String.valueOf(entry.getValue()));

            SdkLogger.debug(entry.getKey() + " = " + entry.getValue());
        }

        Map<String, Object> params = request.getParams();

        // A POST built without setParams sends an empty body.
        if ("POST".equals(request.getMethod().toString())) {
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");

            connection.setDoOutput(true);
            DataOutputStream dos = new DataOutputStream(
                    connection.getOutputStream());
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            // Null values are skipped and the others are URL-encoded. For example, {issued=5,
            // token=null} yields the body issued=5, and a space in a value becomes +.
            for (Map.Entry<String, Object> entry : params == null ? Collections.<String, Object>emptyMap().entrySet() : params.entrySet()) {
                if (entry.getValue() == null)
                    continue;

                sb.append((!first ? "&" : "") + entry.getKey() + "=");
                sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                first = false;

            }
            SdkLogger.debug("para sb" + sb);

            try {
                dos.writeBytes(sb.toString());
                dos.flush();
            } finally {
                // Closing in finally releases the stream even if writing fails; the IOException
                // still reaches the caller.
                dos.close();
            }
        }

        return connection;
    }

    private static void attachCancelAction(HttpRequest req, final HttpURLConnection connection) {
        req.setCancelAction(() -> disconnect(connection));
    }

    private static void disconnect(HttpURLConnection connection) {
        connection.disconnect();
    }

    HttpResponse readResponse(HttpURLConnection connection) throws IOException {
        HttpResponse response = new HttpResponse();
        // Blocks until the server replies or the read timeout expires.
        int responseCode = connection.getResponseCode();
        if (SdkLogger.debugEnabled) {
            SdkLogger.debug("header = " + connection.getHeaderFields().toString());
        }

        response.setCode(responseCode);

        // Status 400 and above reads the error stream, so the body of a 404 still ends up in the
        // response content. Lower codes read the normal input stream.
        InputStream inputStream = (responseCode < 400) ? connection.getInputStream()
                : connection.getErrorStream();
        String contents = StreamUtils.readString(inputStream);
        response.setContent(contents);

        SdkLogger.debug("result = " + contents);

        response.setMessage(connection.getResponseMessage());
        return response;
    }

}
