/*
 * Fields only, unlike the SDK's PayReq, which extends BaseReq and checks these fields in
 * checkArgs.
 */
package com.tencent.mm.opensdk.modelpay;

/*
 * Stand-in for the WeChat Open SDK's PayReq: the payment request fields the app fills in.
 */
public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;
}
