package com.quadelin.android.model;

/**
 * The "response" of the TransferEasy pay answer (imapp/transferEasy/pay), parsed by Gson: the
 * WeChat pay parameters. The mainland wallet reads prepayId, the HK wallet prepay_id.
 */
public class HipoPay {

    private PrepayParams prepay_params;

    public PrepayParams getPrepay_params() {
        return prepay_params;
    }

    public static class PrepayParams {
        private String appid;
        private String partnerId;
        private String prepayId;
        private String prepay_id;
        private String nonceStr;
        private String timeStamp;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerId() {
            return partnerId;
        }

        public String getPrepayId() {
            return prepayId;
        }

        public String getPrepay_id() {
            return prepay_id;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
