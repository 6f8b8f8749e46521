package com.quadelin.android.model;

/**
 * The gateway's answer to the employment contract PUT, parsed by Gson: status 1 when it was taken.
 */
public class PutEmployRespone {

    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }
}
