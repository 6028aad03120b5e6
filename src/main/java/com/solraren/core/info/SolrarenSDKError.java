/*
 * An immutable SDK error, built through the nested Builder. The client code is required up front,
 * and every other field stays null or 0 until it is set. parseSolrarenCoreError copies a core
 * error into this form field by field. showErrorToast picks the message through getToastText and
 * shows it on the main thread.
 */
package com.solraren.core.info;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.valderia.core.config.info.SolrarenCoreError;

/**
 * An SDK error. The client code and message say what the SDK was doing; the domain
 * ("SDKErrorDomainSDKClient", "SDKErrorDomainSDKServer", ...) says where it failed, and for a server
 * error the domain code and message are the server's.
 */
public class SolrarenSDKError {
    private final String errorDomain;
    private final int domainCode;
    private final String domainMessage;
    private final int clientCode;
    private final String clientMessage;
    /**
     * The underlying throwable, if any; toString prints it, but the toast never does.
     */
    private final Throwable exception;

    private SolrarenSDKError(Builder builder) {
        this.errorDomain = builder.errorDomain;
        this.domainCode = builder.domainCode;
        this.domainMessage = builder.domainMessage;
        this.clientCode = builder.clientCode;
        this.clientMessage = builder.clientMessage;
        this.exception = builder.exception;
    }

    public static Builder newBuilder(int clientCode) {
        return new Builder(clientCode);
    }

    /**
     * The same error in the SDK form.
     */
    public static SolrarenSDKError parseSolrarenCoreError(SolrarenCoreError error) {
        // A null core error maps to null rather than to an empty SDK error.
        if (error == null) {
            return null;
        }
        return new Builder(error.getClientCode())
                .setErrorDomain(error.getErrorDomain())
                .setDomainCode(error.getDomainCode())
                .setDomainMessage(error.getDomainMessage())
                .setClientMessage(error.getClientMessage())
                .setException(error.getException())
                .build();
    }

    /**
     * Shows the error to the player as a short toast, on the main thread.
     */
    public static void showErrorToast(final SolrarenSDKError error, final Context context) {
        // Without an error or a context it returns quietly, and no toast appears.
        if (error == null || context == null) {
            return;
        }
        // The text is built on the calling thread before any posting, so the runnable only needs
        // the final string.
        final String text = error.getToastText();
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // Prefers the application context and falls back to the given one when that is
                // null.
                Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                        text, Toast.LENGTH_SHORT).show();
            }
        };
        // Toasts need a looper thread, so off the main thread the runnable is posted to a
        // main-looper Handler instead of being run directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    private String getToastText() {
        // Client-domain errors, and any error with an empty or null domain message, show the
        // client message and code. For example, clientMessage "Login failed" with clientCode 5
        // gives "Login failed(5)", and a null client message gives "null(5)". All other errors
        // show the server's domain message and code.
        if ("SDKErrorDomainSDKClient".equals(errorDomain) || TextUtils.isEmpty(domainMessage)) {
            return clientMessage + "(" + clientCode + ")";
        }
        return domainMessage + "(" + domainCode + ")";
    }

    public String getErrorDomain() {
        return errorDomain;
    }

    public int getDomainCode() {
        return domainCode;
    }

    public String getDomainMessage() {
        return domainMessage;
    }

    public int getClientCode() {
        return clientCode;
    }

    public String getClientMessage() {
        return clientMessage;
    }

    public Throwable getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "SolrarenSDKError{errorDomain='" + errorDomain + "', domainCode=" + domainCode
                + ", domainMessage='" + domainMessage + "', clientCode=" + clientCode
                + ", clientMessage='" + clientMessage + "', exception=" + exception + "}";
    }

    /**
     * Mutable builder. build copies its current fields into a new error, so later setter calls do
     * not affect errors already built.
     */
    public static class Builder {
        private String errorDomain;
        private int domainCode;
        private String domainMessage;
        /**
         * The client code is the only required field and the only final one; the constructor sets
         * it.
         */
        private final int clientCode;
        private String clientMessage;
        private Throwable exception;

        public Builder(int clientCode) {
            this.clientCode = clientCode;
        }

        /**
         * Each setter returns this so that calls can be chained, as parseSolrarenCoreError does.
         */
        public Builder setErrorDomain(String errorDomain) {
            this.errorDomain = errorDomain;
            return this;
        }

        public Builder setDomainCode(int domainCode) {
            this.domainCode = domainCode;
            return this;
        }

        public Builder setDomainMessage(String domainMessage) {
            this.domainMessage = domainMessage;
            return this;
        }

        public Builder setClientMessage(String clientMessage) {
            this.clientMessage = clientMessage;
            return this;
        }

        public Builder setException(Throwable exception) {
            this.exception = exception;
            return this;
        }

        public SolrarenSDKError build() {
            return new SolrarenSDKError(this);
        }
    }
}
