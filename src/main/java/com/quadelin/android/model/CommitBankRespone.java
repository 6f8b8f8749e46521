package com.quadelin.android.model;

/**
 * The gateway's answer to the bank info submit, parsed by Gson: status 1 on success, and data the
 * message shown to the user.
 */
public class CommitBankRespone {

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
