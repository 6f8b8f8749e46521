/*
 * Stand-in for Qiyu customer service (not served / cannot run on the JVM): a permission request
 * event, the permissions wanted and the scene (1-9 a chat feature, 10 notifications). The SDK
 * fills it; here a test does.
 */
package com.qiyukf.unicorn.api.event.entry;

import java.util.List;

public class RequestPermissionEventEntry {
    private List<String> permissionList;
    private int scenesType;

    public List<String> getPermissionList() {
        return permissionList;
    }

    public void setPermissionList(List<String> permissionList) {
        this.permissionList = permissionList;
    }

    public int getScenesType() {
        return scenesType;
    }

    public void setScenesType(int scenesType) {
        this.scenesType = scenesType;
    }
}
