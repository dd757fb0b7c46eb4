/*
 * Gson model of a share payload with title, link, brief and image URL. Gson matches keys to field
 * names, so the JSON must use the key shareTile exactly as spelled here.
 */
package com.elvimex.icheck.entity;

/**
 * The invite share the H5 page's share link hands to the share sheet (held by AppDataHolder).
 */
public class Share {
    private String shareTile;
    private String url;
    private String brief;
    private String imgurl;

    public String getShareTile() {
        return shareTile;
    }

    public String getUrl() {
        return url;
    }

    public String getBrief() {
        return brief;
    }

    public String getImgurl() {
        return imgurl;
    }
}
