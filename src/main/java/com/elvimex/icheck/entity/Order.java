/*
 * Plain holder for one order row, filled through setters when the list reply is read. Every field
 * is text, and goodsList holds the order's Goods entries. Because orderStatus holds display text,
 * any logic that needs the server's status code cannot use this field.
 */
package com.elvimex.icheck.entity;

import java.util.List;

/**
 * One order row of the order lists, filled by hand from VIP_ORDER_LIST / VIP_RETURN_LIST.
 * orderStatus holds the display text from OrderStatus.statusText, not the server code.
 */
public class Order {
    private String orderCode;
    private String recordId;
    private String orderStatus;
    private String totalPrice;
    /**
     * isDiscussed, returnFlag and auditStatus are flags kept as strings, so test them with equals
     * against the expected text, not with ==.
     */
    private String isDiscussed;
    private String returnFlag;
    private String auditStatus;
    private String sdate;
    private List<Goods> goodsList;

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getIsDiscussed() {
        return isDiscussed;
    }

    public void setIsDiscussed(String isDiscussed) {
        this.isDiscussed = isDiscussed;
    }

    public String getReturnFlag() {
        return returnFlag;
    }

    public void setReturnFlag(String returnFlag) {
        this.returnFlag = returnFlag;
    }

    public String getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(String auditStatus) {
        this.auditStatus = auditStatus;
    }

    public String getSdate() {
        return sdate;
    }

    public void setSdate(String sdate) {
        this.sdate = sdate;
    }

    public List<Goods> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<Goods> goodsList) {
        this.goodsList = goodsList;
    }
}
