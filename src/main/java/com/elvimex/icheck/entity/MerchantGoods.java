/*
 * Groups one merchant's and store's part of an order: the goods list and the invalid goods list,
 * coupon candidates and a coupon id and title, shipping price, totals, payable price, and VIP
 * points and discount figures. Fields are only stored and returned, and no total is recomputed
 * here. Whoever fills the object must keep totalCnt, totalPrice and payablePrice consistent with
 * the lists. PreOrderString.DataBean holds a list of these objects.
 */
package com.elvimex.icheck.entity;

import java.util.List;

public class MerchantGoods {
    /**
     * Merchant and store name and id start with fixed defaults and keep them unless a setter
     * replaces them, so an object built without merchant data still reports this merchant.
     */
    private String merchantName = "示例商城自营";

    private String merchantID = "10000";

    private String merchantStoreId = "100";

    private String merchantStoreName = "示例商城官方仓库";
    /**
     * A fresh object reports 0 goods and the price string "0.00" rather than null.
     */
    private int totalCnt = 0;
    private String totalPrice = "0.00";

    /**
     * couponId and couponTitle are null until set and are stored apart from the couponInfos list;
     * nothing here ties them to an entry of that list.
     */
    private String couponId;
    private String couponTitle;
    /**
     * expPrice and vipSpendPointsPrice are doubles, while totalPrice, payablePrice and the VIP
     * discount prices are Strings. Combining them needs a conversion, such as Double.parseDouble
     * on the string or formatting the double.
     */
    private double expPrice;
    /**
     * preOrderGoods, couponInfos and invalidGoods all start null, so callers must check for null
     * before iterating.
     */
    private List<PreOrderGoods> preOrderGoods;
    private List<CouponInfo> couponInfos;
    private List<PreOrderGoods> invalidGoods;
    private String payablePrice;
    /**
     * The getter isUsePoints and setter setUsePoints follow JavaBean boolean naming. Bean
     * introspection therefore sees a property named usePoints, while the field itself is named
     * isUsePoints.
     */
    private boolean isUsePoints;

    /**
     * Apart from vipSpendPointsPrice, each VIP amount is a String with a matching memo String
     * beside it.
     */
    private String vipSpendPointsNum;
    private double vipSpendPointsPrice;
    private String vipSpendScoreMemo;
    private String vipDiscountPrice;
    private String vipDiscountMemo;
    private String vipDiscountExpPrice;
    private String vipDiscountExpMemo;
    private String vipGetPointsNum;
    private String vipGetPointsMemo;




    public boolean isUsePoints() {
        return isUsePoints;
    }

    public void setUsePoints(boolean usePoints) {
        isUsePoints = usePoints;
    }

    public String getPayablePrice() {
        return payablePrice;
    }

    public void setPayablePrice(String payablePrice) {
        this.payablePrice = payablePrice;
    }

    public String getVipSpendPointsNum() {
        return vipSpendPointsNum;
    }

    public void setVipSpendPointsNum(String vipSpendPointsNum) {
        this.vipSpendPointsNum = vipSpendPointsNum;
    }

    public double getVipSpendPointsPrice() {
        return vipSpendPointsPrice;
    }

    public void setVipSpendPointsPrice(double vipSpendPointsPrice) {
        this.vipSpendPointsPrice = vipSpendPointsPrice;
    }

    public String getVipSpendScoreMemo() {
        return vipSpendScoreMemo;
    }

    public void setVipSpendScoreMemo(String vipSpendScoreMemo) {
        this.vipSpendScoreMemo = vipSpendScoreMemo;
    }

    public String getVipDiscountPrice() {
        return vipDiscountPrice;
    }

    public void setVipDiscountPrice(String vipDiscountPrice) {
        this.vipDiscountPrice = vipDiscountPrice;
    }

    public String getVipDiscountMemo() {
        return vipDiscountMemo;
    }

    public void setVipDiscountMemo(String vipDiscountMemo) {
        this.vipDiscountMemo = vipDiscountMemo;
    }

    public String getVipDiscountExpPrice() {
        return vipDiscountExpPrice;
    }

    public void setVipDiscountExpPrice(String vipDiscountExpPrice) {
        this.vipDiscountExpPrice = vipDiscountExpPrice;
    }

    public String getVipDiscountExpMemo() {
        return vipDiscountExpMemo;
    }

    public void setVipDiscountExpMemo(String vipDiscountExpMemo) {
        this.vipDiscountExpMemo = vipDiscountExpMemo;
    }

    public String getVipGetPointsNum() {
        return vipGetPointsNum;
    }

    public void setVipGetPointsNum(String vipGetPointsNum) {
        this.vipGetPointsNum = vipGetPointsNum;
    }

    public String getVipGetPointsMemo() {
        return vipGetPointsMemo;
    }

    public void setVipGetPointsMemo(String vipGetPointsMemo) {
        this.vipGetPointsMemo = vipGetPointsMemo;
    }

    public int getTotalCnt() {
        return totalCnt;
    }

    public void setTotalCnt(int totalCnt) {
        this.totalCnt = totalCnt;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getMerchantID() {
        return merchantID;
    }

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public String getMerchantStoreId() {
        return merchantStoreId;
    }

    public void setMerchantStoreId(String merchantStoreId) {
        this.merchantStoreId = merchantStoreId;
    }

    public String getMerchantStoreName() {
        return merchantStoreName;
    }

    public void setMerchantStoreName(String merchantStoreName) {
        this.merchantStoreName = merchantStoreName;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this object.
     */
    public List<PreOrderGoods> getPreOrderGoods() {
        return preOrderGoods;
    }

    public void setPreOrderGoods(List<PreOrderGoods> preOrderGoods) {
        this.preOrderGoods = preOrderGoods;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getCouponTitle() {
        return couponTitle;
    }

    public void setCouponTitle(String couponTitle) {
        this.couponTitle = couponTitle;
    }

    public List<CouponInfo> getCouponInfos() {
        return couponInfos;
    }

    public void setCouponInfos(List<CouponInfo> couponInfos) {
        this.couponInfos = couponInfos;
    }

    public double getExpPrice() {
        return expPrice;
    }

    public void setExpPrice(double expPrice) {
        this.expPrice = expPrice;
    }

    public List<PreOrderGoods> getInvalidGoods() {
        return invalidGoods;
    }

    public void setInvalidGoods(List<PreOrderGoods> invalidGoods) {
        this.invalidGoods = invalidGoods;
    }
}
