/*
 * Stand-in for the channel SDK's BDGameSDKSetting (not served by any registry): what init is given.
 */
package com.baidu.gamesdk;

public class BDGameSDKSetting {

    public enum Domain { DEBUG, RELEASE }

    public enum Orientation { PORTRAIT, LANDSCAPE }

    private Domain domain;
    private int appID;
    private String appKey;
    private Orientation orientation;

    public void setDomain(Domain domain) {
        this.domain = domain;
    }

    public void setAppID(int appID) {
        this.appID = appID;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public int getAppID() {
        return appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public Orientation getOrientation() {
        return orientation;
    }
}
