/*
 * Gson model with one result string; setResult also lets code build a response by hand.
 */
package com.fenvinor.mobile.database.model;

/**
 * The outcome of a server call, for example "success".
 */
public class ServerResponse {

    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
