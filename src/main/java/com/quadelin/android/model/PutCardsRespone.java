package com.quadelin.android.model;

/**
 * The gateway's answer to the ID card PUT, parsed by Gson: status 1 when both sides were taken.
 */
public class PutCardsRespone {

    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }
}
