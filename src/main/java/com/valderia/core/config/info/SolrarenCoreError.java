/*
 * Instances are immutable and are made only through Builder. The domain is fixed when the builder
 * is created, and the chained setters fill in the code, message, client code, client message and
 * exception. Any field never set keeps its default: 0 for codes and null for text and the
 * exception.
 */
package com.valderia.core.config.info;

/**
 * An error of the core layer: its domain (SolrarenErrorDomainClient, SolrarenErrorDomainServer,
 * SolrarenErrorDomainSystem ...), a code in that domain and a message.
 */
public class SolrarenCoreError {
    private final String errorDomain;
    private final int domainCode;
    private final String domainMessage;
    private final int clientCode;
    private final String clientMessage;
    private final Exception exception;

    /**
     * Copies the builder's values at build time, so changing the builder afterwards does not alter
     * an error already built.
     */
    private SolrarenCoreError(Builder builder) {
        this.clientCode = builder.clientCode;
        this.clientMessage = builder.clientMessage;
        this.exception = builder.exception;
        this.errorDomain = builder.errorDomain;
        this.domainCode = builder.domainCode;
        this.domainMessage = builder.domainMessage;
    }

    /**
     * Same as new Builder(errorDomain); a null domain is kept as null.
     */
    public static Builder newBuilder(String errorDomain) {
        return new Builder(errorDomain);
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

    /** The client-side code of the error (0 when the error came from the server). */
    public int getClientCode() {
        return clientCode;
    }

    public String getClientMessage() {
        return clientMessage;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * Leaves out clientMessage and exception, which are read only through their getters.
     */
    @Override
    public String toString() {
        return "SolrarenCoreError{clientCode=" + clientCode + ", errorDomain='" + errorDomain + "', domainCode=" + domainCode
                + ", domainMessage='" + domainMessage + "'}";
    }

    /**
     * A builder can be reused, since each build makes a new error from its current values:
     * setDomainCode(1).build() followed by setDomainCode(2).build() gives errors with codes 1 and
     * 2.
     */
    public static class Builder {
        private final String errorDomain;
        private int domainCode;
        private String domainMessage;
        private int clientCode;
        private String clientMessage;
        private Exception exception;

        public Builder(String errorDomain) {
            this.errorDomain = errorDomain;
        }

        public Builder setDomainCode(int domainCode) {
            this.domainCode = domainCode;
            return this;
        }

        public Builder setDomainMessage(String domainMessage) {
            this.domainMessage = domainMessage;
            return this;
        }

        public Builder setClientCode(int clientCode) {
            this.clientCode = clientCode;
            return this;
        }

        public Builder setClientMessage(String clientMessage) {
            this.clientMessage = clientMessage;
            return this;
        }

        public Builder setException(Exception exception) {
            this.exception = exception;
            return this;
        }

        public SolrarenCoreError build() {
            return new SolrarenCoreError(this);
        }
    }
}
