/*
 * A plain record for one goods entry in which every value, including counts and prices, is kept as
 * a String with no parsing or checks.
 */
package com.elvimex.icheck.entity;

public class Goods {
    String recordId;
    String goodsId;
    String goodsName;
    String goodsCode0;
    String goodsImageUrl0;
    /**
     * The count is a String here, while GoodsDetail keeps goodsCnt0 as an int, so moving a value
     * between the two classes needs a parse.
     */
    String goodsCnt0;
    String goodsPrice0;
    String goodsPrice2;

    public String getGoodsCode0() {
        return goodsCode0;
    }

    public void setGoodsCode0(String goodsCode0) {
        this.goodsCode0 = goodsCode0;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsCnt0() {
        return goodsCnt0;
    }

    public void setGoodsCnt0(String goodsCnt0) {
        this.goodsCnt0 = goodsCnt0;
    }

    public String getGoodsImageUrl0() {
        return goodsImageUrl0;
    }

    public void setGoodsImageUrl0(String goodsImageUrl0) {
        this.goodsImageUrl0 = goodsImageUrl0;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsPrice0() {
        return goodsPrice0;
    }

    public void setGoodsPrice0(String goodsPrice0) {
        this.goodsPrice0 = goodsPrice0;
    }

    public String getGoodsPrice2() {
        return goodsPrice2;
    }

    public void setGoodsPrice2(String goodsPrice2) {
        this.goodsPrice2 = goodsPrice2;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }
}
