// Replacement for lzy ImagePicker (com.lzy.widget:imagepicker, not served by Maven Central): one
// picked image, passed between activities as a Serializable extra.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String name;
    public String path;
    public long size;
    public int width;
    public int height;
    public String mimeType;
    public long addTime;
}
