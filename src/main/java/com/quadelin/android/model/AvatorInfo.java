package com.quadelin.android.model;

/**
 * The upload gateways' answer, parsed by Gson: status 1 on success, and data the uploaded file's
 * URL.
 */
public class AvatorInfo {

    private int status;
    private String msg;
    private String data;

    public int getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }
}
