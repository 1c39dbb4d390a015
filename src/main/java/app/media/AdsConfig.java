/*
 * Holds one ad and feature settings row as plain mutable fields. AppDatabaseHelper.getAdsConfig
 * fills it column by column from the stored row, turning each stored 0 or 1 into a Boolean, and
 * callers read the flags back through the getters. It is Serializable, so a filled instance can go
 * through standard Java serialization as a whole.
 */
package app.media;

import java.io.Serializable;

public class AdsConfig implements Serializable {

    Integer adsId;
    /**
     * Boolean flags start false, so an instance that is built but never filled reads as every ad
     * format switched off.
     */
    Boolean activeAdmob = false;
    String admobAppId = "";
    Boolean admobBanner = false;
    Boolean admobInter = false;
    Boolean admobMrect = false;
    Boolean admobRewarded = false;
    Boolean admobNative = false;
    /**
     * tinyUrl and myUpdateTime have no default and stay null until they are set.
     */
    String tinyUrl;
    /**
     * Both counters default to 0 and are copied straight from the auto_time and failed_request
     * integer columns.
     */
    int autoTime = 0;
    int failedRequest = 0;

    /**
     * Kept as the text passed to saveAdsConfig, not parsed into a time value.
     */
    String myUpdateTime;

    Boolean spareFlagZ = false;
    Boolean spareFlagA = false;
    Boolean spareFlagB = false;
    Boolean spareFlagC = false;
    Boolean spareFlagD = false;
    Boolean spareFlagE = false;

    Boolean onlineFramesAvailable = false;

    public AdsConfig() {
    }

    public Boolean getActiveAdmob() {
        return activeAdmob;
    }

    public int getAutoTime() {
        return autoTime;
    }

    public int getFailedRequest() {
        return failedRequest;
    }

    public Boolean getAdmobBanner() {
        return admobBanner;
    }

    public Boolean getAdmobInter() {
        return admobInter;
    }

    public Boolean getAdmobNative() {
        return admobNative;
    }

    public String getMyUpdateTime() {
        return myUpdateTime;
    }

    public String getTinyUrl() {
        return tinyUrl;
    }

    public void setActiveAdmob(Boolean activeAdmob) {
        this.activeAdmob = activeAdmob;
    }

    public void setAdmobAppId(String admobAppId) {
        this.admobAppId = admobAppId;
    }

    public void setAdsId(Integer adsId) {
        this.adsId = adsId;
    }

    public void setAutoTime(int autoTime) {
        this.autoTime = autoTime;
    }

    public void setFailedRequest(int failedRequest) {
        this.failedRequest = failedRequest;
    }

    public void setAdmobBanner(Boolean admobBanner) {
        this.admobBanner = admobBanner;
    }

    public void setAdmobInter(Boolean admobInter) {
        this.admobInter = admobInter;
    }

    public void setAdmobMrect(Boolean admobMrect) {
        this.admobMrect = admobMrect;
    }

    public void setAdmobNative(Boolean admobNative) {
        this.admobNative = admobNative;
    }

    public void setAdmobRewarded(Boolean admobRewarded) {
        this.admobRewarded = admobRewarded;
    }

    public void setOnlineFramesAvailable(Boolean onlineFramesAvailable) {
        this.onlineFramesAvailable = onlineFramesAvailable;
    }

    public void setMyUpdateTime(String myUpdateTime) {
        this.myUpdateTime = myUpdateTime;
    }

    public void setTinyUrl(String tinyUrl) {
        this.tinyUrl = tinyUrl;
    }
}
