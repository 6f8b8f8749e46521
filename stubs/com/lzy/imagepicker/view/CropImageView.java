// Replacement for lzy ImagePicker (com.lzy.widget:imagepicker, not served by Maven Central): only the
// crop-frame shape the app passes to ImagePicker.setStyle.
package com.lzy.imagepicker.view;

public class CropImageView {

    public enum Style {
        RECTANGLE
    }
}
