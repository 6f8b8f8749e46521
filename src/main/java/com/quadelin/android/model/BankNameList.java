package com.quadelin.android.model;

import java.util.List;

/**
 * The bank list answer, parsed by Gson: {"status":1,"data":[{"bankName":"..."}, ...]}.
 */
public class BankNameList {

    public int status;
    public List<Bank> data;

    public static class Bank {
        public String bankName;
    }
}
