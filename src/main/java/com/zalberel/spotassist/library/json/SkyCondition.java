package com.zalberel.spotassist.library.json;

/**
 * A cloud layer: cover code (e.g. "BKN"), its words, and base in feet above ground (-1 absent).
 */
public class SkyCondition {
    private String sky_cover;
    private String sky_cover_human;
    private int cloud_base_ft_agl = -1;

    public SkyCondition() {
    }

    public SkyCondition(String sky_cover, String sky_cover_human, int cloud_base_ft_agl) {
        this.sky_cover = sky_cover;
        this.sky_cover_human = sky_cover_human;
        this.cloud_base_ft_agl = cloud_base_ft_agl;
    }
}
