/*
 * Order request envelope holding a tag and a timestamp, both read from the clock when the object
 * is built, plus a Gson JsonObject carrying the order body. DataBean is a typed model of such a
 * body, with delivery fields, totals and a list of MerchantGoods. The outer class holds the body
 * only as the JsonObject.
 */
package com.elvimex.icheck.entity;

import com.google.gson.JsonObject;
import com.elvimex.icheck.util.TagUtil;

import java.util.List;

public class PreOrderString {
    /**
     * tagValue is the TagUtil prefix, a hyphen and the current milliseconds; for prefix "P" at
     * 12345 ms it is "P-12345". It is fixed once per instance.
     */
    private String tagValue = TagUtil.getTagPrefix()+"-"+System.currentTimeMillis();
    /**
     * This is a second clock read, so it can be a millisecond or more later than the number inside
     * tagValue.
     */
    private String timestamp = System.currentTimeMillis()+"";
    private JsonObject data;


    public JsonObject getData() {
        return data;
    }

    public void setData(JsonObject data) {
        this.data = data;
    }

    public static class DataBean{

        /**
         * Delivery type defaults to "EXP" until setDeliveryType changes it; the other fields start
         * null or 0.
         */
        private String deliveryType = "EXP";
        private String deliveryId;
        private String deliveryCont;
        private String deliveryAdds;
        private String deliveryPhone;
        private int totalCnt;
        /**
         * remark and rewardInfos are typed Object, so any value, including a Gson tree or a map,
         * can be stored, and readers must cast it.
         */
        private Object remark;
        private String totalPrice;
        private Object rewardInfos;

        private List<MerchantGoods> merchantGoods;

        public String getDeliveryType() {
            return deliveryType;
        }

        public void setDeliveryType(String deliveryType) {
            this.deliveryType = deliveryType;
        }

        public String getDeliveryId() {
            return deliveryId;
        }

        public void setDeliveryId(String deliveryId) {
            this.deliveryId = deliveryId;
        }

        public String getDeliveryCont() {
            return deliveryCont;
        }

        public void setDeliveryCont(String deliveryCont) {
            this.deliveryCont = deliveryCont;
        }

        public String getDeliveryAdds() {
            return deliveryAdds;
        }

        public void setDeliveryAdds(String deliveryAdds) {
            this.deliveryAdds = deliveryAdds;
        }

        public String getDeliveryPhone() {
            return deliveryPhone;
        }

        public void setDeliveryPhone(String deliveryPhone) {
            this.deliveryPhone = deliveryPhone;
        }

        public int getTotalCnt() {
            return totalCnt;
        }

        public void setTotalCnt(int totalCnt) {
            this.totalCnt = totalCnt;
        }

        public Object getRemark() {
            return remark;
        }

        public void setRemark(Object remark) {
            this.remark = remark;
        }

        public String getTotalPrice() {
            return totalPrice;
        }

        public void setTotalPrice(String totalPrice) {
            this.totalPrice = totalPrice;
        }

        public Object getRewardInfos() {
            return rewardInfos;
        }

        public void setRewardInfos(Object rewardInfos) {
            this.rewardInfos = rewardInfos;
        }

        public List<MerchantGoods> getMerchantGoods() {
            return merchantGoods;
        }

        public void setMerchantGoods(List<MerchantGoods> merchantGoods) {
            this.merchantGoods = merchantGoods;
        }



    }
}
