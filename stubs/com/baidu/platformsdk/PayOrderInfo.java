/*
 * Stand-in for the channel SDK's PayOrderInfo (a billing service, not served by any registry): the
 * order that BDGameSDK.pay is asked to charge.
 */
package com.baidu.platformsdk;

public class PayOrderInfo {

    private String cooperatorOrderSerial;
    private String productName;
    private long totalPriceCent;
    private String extInfo;
    private int ratio;
    private String cpUid;

    public void setCooperatorOrderSerial(String cooperatorOrderSerial) {
        this.cooperatorOrderSerial = cooperatorOrderSerial;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setTotalPriceCent(long totalPriceCent) {
        this.totalPriceCent = totalPriceCent;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setCpUid(String cpUid) {
        this.cpUid = cpUid;
    }

    public String getCooperatorOrderSerial() {
        return cooperatorOrderSerial;
    }

    public long getTotalPriceCent() {
        return totalPriceCent;
    }

    public int getRatio() {
        return ratio;
    }

    public String getCpUid() {
        return cpUid;
    }

    @Override
    public String toString() {
        return "PayOrderInfo{serial=" + cooperatorOrderSerial + ", product=" + productName + ", cents="
                + totalPriceCent + ", ext=" + extInfo + ", ratio=" + ratio + ", cpUid=" + cpUid + "}";
    }
}
