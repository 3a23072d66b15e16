// Plain stand-in for the maker's ad SDK (not served): what SDKAgent tells its listener about an ad.
package com.yifants.ads.model;

public class AdBase {
    public String type;
    public String page;
    public String name;
    public String adId;

    public AdBase(String type, String page, String name, String adId) {
        this.type = type;
        this.page = page;
        this.name = name;
        this.adId = adId;
    }
}
