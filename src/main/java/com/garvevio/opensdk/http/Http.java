package com.garvevio.opensdk.http;

public class Http {

    /**
     * The request methods; toString() gives the name passed to setRequestMethod.
     */
    public enum Method2 {
        GET, POST
    }

    private Http() {
    }
}
