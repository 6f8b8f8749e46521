package com.quadelin.android.model;

import java.util.List;

/**
 * The share labels of a product (shoplus-buyer/api/shareTemplate): {"status":1,"list":[{key, value,
 * isselect}]}. The value is what the share text shows; when it is empty, the key is shown.
 */
public class ShopTypeInfo {
    private int status;
    private List<ListBean> list;

    public int getStatus() {
        return status;
    }

    public List<ListBean> getList() {
        return list;
    }

    @Override
    public String toString() {
        return "ShopTypeInfo{status=" + status + ", list=" + list + "}";
    }

    public static class ListBean {
        private String key;
        private String value;
        private boolean isselect;

        public boolean isIsselect() {
            return isselect;
        }

        public void setIsselect(boolean isselect) {
            this.isselect = isselect;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "{key=" + key + ", value=" + value + ", isselect=" + isselect + "}";
        }
    }
}
