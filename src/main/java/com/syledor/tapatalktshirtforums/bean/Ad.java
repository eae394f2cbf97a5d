/*
 * Holds one advertisement as received: its id, text, image and target URLs, and its width and
 * height, all kept as strings with plain getters and setters.
 */
package com.syledor.tapatalktshirtforums.bean;

import java.io.Serializable;

public class Ad extends BaseBean implements Serializable {
	/**
	 * Ad keeps its own icon URI field, and its getter and setter override BaseBean's, so even
	 * through a BaseBean reference they read and write this field, not the inherited one.
	 */
	private String localIconUri = null;
    private String adsId;
    private String adsText;
    private String adsImgUrl;
    private String adsTargetUrl;
    /**
     * Width and height stay strings here; nothing in this class parses or checks them.
     */
    private String adsWidth;
    private String adsHeight;

    public String getLocalIconUri() {
        return localIconUri;
    }

    public void setLocalIconUri(String localIconUri) {
        this.localIconUri = localIconUri;
    }

    public String getAdsId() {
        return adsId;
    }

    public void setAdsId(String adsId) {
        this.adsId = adsId;
    }

    public String getAdsText() {
        return adsText;
    }

    public void setAdsText(String adsText) {
        this.adsText = adsText;
    }

    public String getAdsImgUrl() {
        return adsImgUrl;
    }

    public void setAdsImgUrl(String adsImgUrl) {
        this.adsImgUrl = adsImgUrl;
    }

    public String getAdsTargetUrl() {
        return adsTargetUrl;
    }

    public void setAdsTargetUrl(String adsTargetUrl) {
        this.adsTargetUrl = adsTargetUrl;
    }

    public String getAdsWidth() {
        return adsWidth;
    }

    public void setAdsWidth(String adsWidth) {
        this.adsWidth = adsWidth;
    }

    public String getAdsHeight() {
        return adsHeight;
    }

    public void setAdsHeight(String adsHeight) {
        this.adsHeight = adsHeight;
    }
}
