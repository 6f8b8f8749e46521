package com.quadelin.android.model;

import java.util.List;

/**
 * The "data" of the server's allPromotionBanners answer, parsed by Gson.
 */
public class GuideBanner {

    public List<PromotionBannersBean> promotionBanners;

    public List<PromotionBannersBean> getPromotionBanners() {
        return promotionBanners;
    }

    public static class PromotionBannersBean {
        public String promotion_id;
        /**
         * 1 marks the start-screen poster.
         */
        public int banner_pos_id;
        /**
         * A JSON string holding the poster images, parsed as PosterImgIos.
         */
        public String poster_img_ios;
        public String forward_url;
    }
}
