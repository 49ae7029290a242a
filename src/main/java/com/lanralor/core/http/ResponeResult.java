/*
 * Pairs a request's status with its text in one mutable holder.
 */
package com.lanralor.core.http;

/**
 * The status of a request (0 once the reply was read) and its text: the reply, or the error.
 */
public class ResponeResult {
    private int status;
    /**
     * Null until setResult is called, since the constructor sets only the status.
     */
    private String result;

    public ResponeResult(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
