/*
 * Each execute call queues one job on the IO executor. The job takes the shared client from
 * HttpConstants and turns the reply, or any exception, into JSON text. Where that text is an
 * error, it uses ResponseThrowable's format. The job then posts the callback to the main looper
 * through one static Handler.
 */
package com.garvevio.opensdk.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garvevio.opensdk.PaymentParams;
import com.garvevio.opensdk.ThreadPools;
import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.common.model.ResponseThrowable;
import com.garvevio.opensdk.util.SdkLogger;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/**
 * Sends one request on the IO executor with the shared client and hands the outcome to the
 * callback on the main thread: the body of a 2xx reply to onSuccess, anything else to onError.
 */
public class RequestTask {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final HttpRequest request;

    public RequestTask(HttpRequest request) {
        this.request = request;
    }

    public void execute(final GarveVioCallback callback) {
        ThreadPools.getIoExecutor().execute(() -> {
            boolean ok = false;
            String result;
            try {
                HttpExecutor client = HttpConstants.getHttpClient();
                if (client == null) {
                    throw new IllegalStateException("must be invoked after GarveVioOpenSDK.initialize(Context)");
                }
                HttpResponse response = client.execute(request);
                int code = response.getCode();
                ok = code >= 200 && code < 300;
                if (ok) {
                    result = response.getContent();
                } else if (!TextUtils.isEmpty(response.getContent()) && response.getContent().startsWith("{")) {
                    // The server's own error object.
                    result = response.getContent();
                } else {
                    // For example, a 503 with an empty body and the status message Service
                    // Unavailable gives {"code":503,"message":"Service Unavailable"}, while a 401
                    // always gets the unauthorized text.
                    String msg = code == 401 ? PaymentParams.MSG_UNAUTHORIZED
                            : TextUtils.isEmpty(response.getMessage()) ? PaymentParams.MSG_NETWORK_ERROR : response.getMessage();
                    result = new ResponseThrowable(code, msg).toString();
                }
            } catch (SocketTimeoutException e) {
                result = new ResponseThrowable(-1, PaymentParams.MSG_TIMEOUT).toString();
            } catch (MalformedURLException e) {
                result = new ResponseThrowable(-1, PaymentParams.MSG_URL_FORMAT_ERROR).toString();
            } catch (ConnectException e) {
                result = new ResponseThrowable(-1, PaymentParams.MSG_CONNECT_ERROR).toString();
            } catch (IOException | RuntimeException e) {
                SdkLogger.error("request failed: " + e);
                result = new ResponseThrowable(-1, PaymentParams.MSG_NETWORK_ERROR).toString();
            }
            // Cancellation is checked only after the request has finished, so a cancelled request
            // still goes out, but its result is dropped.
            if (request.isCancelled() || callback == null) {
                return;
            }
            // These are copied into finals because ok and result are assigned on several paths,
            // and the posted lambda needs effectively final values.
            final boolean success = ok;
            final String text = result;
            mainHandler.post(() -> {
                if (success) {
                    callback.onSuccess(text);
                } else {
                    callback.onError(text);
                }
            });
        });
    }
}
