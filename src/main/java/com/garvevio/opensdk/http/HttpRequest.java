/*
 * Describes one HTTP call by its method, url, headers and parameters, and carries a cancel hook.
 * Builder fills the headers from SdkContext's RequestParams when the url is set, and for GET it
 * appends the parameters to the url as a query string. The built request keeps the builder's own
 * header and parameter maps rather than copies. HttpExecutor later installs a cancel action, which
 * cancel() runs at most once.
 */
package com.garvevio.opensdk.http;

import android.os.BaseBundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import com.garvevio.opensdk.util.SdkContext;
import com.garvevio.opensdk.util.SdkLogger;
import com.garvevio.opensdk.util.StringUtils;

public class HttpRequest {

    private final Http.Method2 method;
    private String url;
    private final Map<String, String> headers;
    private final Map<String, Object> params;
    /**
     * Guards the cancelled flag and the one-time run of cancelAction inside cancel().
     */
    private final Object lock = new Object();
    private Runnable cancelAction;
    private boolean cancelled;

    public Map<String, Object> getParams() {
        return params;
    }

    public Http.Method2 getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getHeader(String key) {
        return headers.get(key);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Cancel the request in progress, if possible.
     */
    public void cancel() {
        synchronized (lock) {
            // A second cancel returns here, so the action never runs twice. If no action is
            // installed yet, the flag is still set and nothing is disconnected.
            if (cancelled) {
                return;
            }
            cancelled = true;
            if (cancelAction != null) {
                cancelAction.run();
            }
        }
    }


    public void setUrl(String url) {
        this.url = url;
    }
    public void setCancelAction(Runnable cancelAction) {
        this.cancelAction = cancelAction;
    }


    /**
     * Takes the builder's maps directly, so later changes to that builder's headers or params show
     * up in this request.
     */
    protected HttpRequest(Builder builder) {
        url = builder.url;
        method = builder.method;
        headers = builder.headers;
        params = builder.params;
        cancelled = builder.cancelled;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public static class Builder {

        protected String url;
        protected final Map<String, String> headers = new HashMap<>();
        protected Http.Method2 method = Http.Method2.GET;
        protected Map<String, Object> params;
        protected boolean cancelled;

        public Builder() {
        }

        public Builder setMethod(Http.Method2 method) {
            this.method = method;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            // Headers, including X-Sign and X-Time, are computed here. Calling setUrl again
            // recomputes them and overwrites the earlier values.
            addLocaleHeaders();
            return this;
        }

        /**
         * Copies the headers into this builder's own map but shares the params map with the source
         * request.
         */
        public Builder(HttpRequest request) {
            url = request.url;
            method = request.method;
            headers.putAll(request.headers);
            params = request.params;
            cancelled = request.cancelled;
        }


        public Builder setParams(Map<String, Object> params) {
            this.params = params;
            // Acts only for GET. Because the query is built here, a later setUrl replaces the url
            // and loses the query, and a later setMethod neither adds nor removes it. For example,
            // .../products with {page=1,size=10} becomes .../products?page=1&size=10, and an
            // existing ? makes the join use & instead.
            if ("GET".equals(method.toString()) && params != null) {

                SdkLogger.debug("url  = " + url);
                if (url != null && params.size() > 0) {
                    url = url + (url.contains("?") ? "&" : "?");
                    StringBuilder sb = new StringBuilder();
                    boolean first = true;
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        if (entry.getValue() == null) {
                            continue;
                        }
                        sb.append((!first ? "&" : "") + entry.getKey() + "=");
                        try {
                            sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            sb.append(StringUtils.valueOf(entry.getValue()));
                        }

                        first = false;
                    }

                    url = url + sb.toString();
                }

            }

            return this;
        }

        private void addLocaleHeaders() {
            BaseBundle bundle = SdkContext.getRequestParams().toBundle();
            if (bundle != null) {
                for (String k : bundle.keySet()) {
                    // Every bundle value is turned into a string, so X-Enc-Version, stored as an
                    // int, becomes its decimal text.
                    headers.put(k, StringUtils.valueOf(bundle.get(k)));
                }
            }
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }

}
