/*
 * Serializable record of one goods line: id code, name, count, price, promotion type and id, and a
 * set number. Because it is Serializable, it can be passed through a Bundle or Intent extra.
 */
package com.elvimex.icheck.entity;

import java.io.Serializable;

public class IntentGood implements Serializable{

    private String goodsIdCode;
    private String Name;
    /**
     * Cnt and SetNum are ints that default to 0. Price stays a String and is never parsed here, so
     * its format is whatever the caller stored.
     */
    private int Cnt;
    private String Price;
    private String promType;
    private String promIdCode;
    private int SetNum;

    public int getSetNum() {
        return SetNum;
    }

    public void setSetNum(int setNum) {
        SetNum = setNum;
    }

    public String getGoodsIdCode() {
        return goodsIdCode;
    }

    public void setGoodsIdCode(String goodsIdCode) {
        this.goodsIdCode = goodsIdCode;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getCnt() {
        return Cnt;
    }

    public void setCnt(int cnt) {
        Cnt = cnt;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getPromType() {
        return promType;
    }

    public void setPromType(String promType) {
        this.promType = promType;
    }

    public String getPromIdCode() {
        return promIdCode;
    }

    public void setPromIdCode(String promIdCode) {
        this.promIdCode = promIdCode;
    }
}
