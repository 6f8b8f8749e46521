package com.quadelin.android.model;

/**
 * The gateway's answer to the SMS code request, parsed by Gson: status 1 when the code was sent.
 */
public class CodeMsg {

    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }
}
