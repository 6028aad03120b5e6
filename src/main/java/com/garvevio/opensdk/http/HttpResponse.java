/*
 * A plain holder for one HTTP reply, filled through setters; RequestTask reads it to choose
 * between success and error text.
 */
package com.garvevio.opensdk.http;

/**
 * Status, body and status message of one response.
 */
public class HttpResponse {

    /**
     * This is 0 until setCode is called, and RequestTask counts only 200 to 299 as success.
     */
    private int code;
    private String content;
    private String message;

    public HttpResponse() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
