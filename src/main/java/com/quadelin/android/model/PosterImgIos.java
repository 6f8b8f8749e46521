package com.quadelin.android.model;

/**
 * The poster images of a promotion banner (its poster_img_ios JSON string), parsed by Gson. IP8
 * is the image the start screen shows.
 */
public class PosterImgIos {
    public String IP8;
}
