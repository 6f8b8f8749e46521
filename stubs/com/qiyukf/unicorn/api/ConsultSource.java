/*
 * Stand-in for Qiyu customer service (not served / cannot run on the JVM): where a consultation
 * comes from: the page's address, its title and custom text.
 */
package com.qiyukf.unicorn.api;

public class ConsultSource {
    public String uri;
    public String title;
    public String custom;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }

    @Override
    public String toString() {
        return "uri=" + uri + ", title=" + title + ", custom=" + custom;
    }
}
