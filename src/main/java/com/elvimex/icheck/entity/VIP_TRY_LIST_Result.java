/*
 * Holds one page of a query result as plain mutable JavaBeans: the outer object carries a return
 * status, a message and paging counters, and its list holds one ContentBean per record. Each
 * ContentBean carries delivery and express details and nests one GoodsInfoBean with the goods and
 * promotion data. No method here validates, converts or derives anything; every accessor reads or
 * writes one field directly, so whoever fills these objects must keep related fields consistent.
 * Instances are not synchronized, so sharing one across threads while it is being filled needs
 * outside coordination.
 */
package com.elvimex.icheck.entity;

import java.util.Date;
import java.util.List;

/**
 * Result wrapper whose state is set entirely through setters; a new instance starts with every int
 * at 0 and every reference at null.
 */
public class VIP_TRY_LIST_Result {

    /**
     * Starts at 0 until set; nothing in this class gives meaning to particular values, so callers
     * decide which codes count as success.
     */
    private int retStatus;
    /**
     * Free text kept exactly as set; it is null when never assigned.
     */
    private String retMsg;
    /**
     * The four paging counters are independent fields, and no code here works out one from
     * another; setting totalRows to 45 and rowsPerPage to 10 leaves totalPage at 0 until it is set
     * on its own.
     */
    private int totalRows;
    private int totalPage;
    /**
     * Whether page numbers count from 0 or 1 is not fixed here; the value is stored and returned
     * as given.
     */
    private int pageNo;
    private int rowsPerPage;
    /**
     * Null until setContent is called, so readers should expect a null list as well as an empty
     * one.
     */
    private List<ContentBean> content;

    public int getRetStatus() {
        return retStatus;
    }

    public void setRetStatus(int retStatus) {
        this.retStatus = retStatus;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public int getTotalRows() {
        return totalRows;
    }

    public void setTotalRows(int totalRows) {
        this.totalRows = totalRows;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getRowsPerPage() {
        return rowsPerPage;
    }

    public void setRowsPerPage(int rowsPerPage) {
        this.rowsPerPage = rowsPerPage;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries through the result
     * changes this object's content.
     */
    public List<ContentBean> getContent() {
        return content;
    }

    /**
     * Keeps the reference it is given without copying or checking, so later changes to the
     * caller's list show up here, and null is accepted.
     */
    public void setContent(List<ContentBean> content) {
        this.content = content;
    }

    /**
     * Static nested class, so it can be built with new VIP_TRY_LIST_Result.ContentBean() without
     * an outer instance; it shares no state with the enclosing result.
     */
    public static class ContentBean {

        private String expressCoName;
        private String expressNo;
        /**
         * Null until set; when present it is the single goods record tied to this entry.
         */
        private GoodsInfoBean goodsInfo;
        private String vipTryRecIdCode;
        /**
         * Held as a Date while updateTime is a String, so the two timestamps cannot be compared
         * directly without converting one of them.
         */
        private Date createTime;
        private String updateTime;
        private String status;
        private String statusTitle;
        /**
         * An int that starts at 0; this class never increments or checks it.
         */
        private int recordVersion;
        /**
         * Amounts in this class are Strings, so any arithmetic or comparison needs parsing first,
         * and a malformed or null value only fails at that later step.
         */
        private String expressPrice;
        private String deliveryCont;
        private String deliveryAddr;
        private String deliveryPhone;
        private String deliveryType;
        private String deliveryCode;
        private String expressFee;
        /**
         * The name is used as it stands; the accessors below follow it, so the bean property name
         * also carries this spelling.
         */
        private String piontsPrice;

        public String getExpressCoName() {
            return expressCoName;
        }

        public void setExpressCoName(String expressCoName) {
            this.expressCoName = expressCoName;
        }

        public String getExpressNo() {
            return expressNo;
        }

        public void setExpressNo(String expressNo) {
            this.expressNo = expressNo;
        }

        public GoodsInfoBean getGoodsInfo() {
            return goodsInfo;
        }

        public void setGoodsInfo(GoodsInfoBean goodsInfo) {
            this.goodsInfo = goodsInfo;
        }

        public String getVipTryRecIdCode() {
            return vipTryRecIdCode;
        }

        public void setVipTryRecIdCode(String vipTryRecIdCode) {
            this.vipTryRecIdCode = vipTryRecIdCode;
        }

        /**
         * Returns the same mutable Date that was stored, so changing it through the result also
         * changes this record.
         */
        public Date getCreateTime() {
            return createTime;
        }

        /**
         * Keeps the caller's Date object without copying, so later changes to that object also
         * change this record.
         */
        public void setCreateTime(Date createTime) {
            this.createTime = createTime;
        }

        /**
         * Returned as the raw String that was set; no format is applied or checked.
         */
        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatusTitle() {
            return statusTitle;
        }

        public void setStatusTitle(String statusTitle) {
            this.statusTitle = statusTitle;
        }

        /**
         * Returns whatever was last set, or 0 by default; nothing here compares it with the nested
         * goods record's own recordVersion.
         */
        public int getRecordVersion() {
            return recordVersion;
        }

        public void setRecordVersion(int recordVersion) {
            this.recordVersion = recordVersion;
        }

        public String getExpressPrice() {
            return expressPrice;
        }

        public void setExpressPrice(String expressPrice) {
            this.expressPrice = expressPrice;
        }

        public String getDeliveryCont() {
            return deliveryCont;
        }

        public void setDeliveryCont(String deliveryCont) {
            this.deliveryCont = deliveryCont;
        }

        public String getDeliveryAddr() {
            return deliveryAddr;
        }

        public void setDeliveryAddr(String deliveryAddr) {
            this.deliveryAddr = deliveryAddr;
        }

        public String getDeliveryPhone() {
            return deliveryPhone;
        }

        public void setDeliveryPhone(String deliveryPhone) {
            this.deliveryPhone = deliveryPhone;
        }

        public String getDeliveryType() {
            return deliveryType;
        }

        public void setDeliveryType(String deliveryType) {
            this.deliveryType = deliveryType;
        }

        public String getDeliveryCode() {
            return deliveryCode;
        }

        public void setDeliveryCode(String deliveryCode) {
            this.deliveryCode = deliveryCode;
        }

        public String getExpressFee() {
            return expressFee;
        }

        public void setExpressFee(String expressFee) {
            this.expressFee = expressFee;
        }

        public String getPiontsPrice() {
            return piontsPrice;
        }

        public void setPiontsPrice(String piontsPrice) {
            this.piontsPrice = piontsPrice;
        }

        /**
         * Static nested goods holder, reachable as ContentBean.GoodsInfoBean and usable on its
         * own; it keeps no link back to the ContentBean that holds it.
         */
        public static class GoodsInfoBean {

            private String categoryName;
            private String defaultExpPrice;
            /**
             * The int counters here default to 0, so an unset value cannot be told apart from a
             * real zero.
             */
            private int expStepCnt;
            private String expStepPrice;
            private int expFreeMax;
            private String promType;
            private String promIdCode;
            /**
             * A primitive boolean, so it is false unless set and can never be null.
             */
            private boolean isCanApply;
            private String applyMemo;
            private String recordCode;
            /**
             * The int flag fields are stored as given; no method here limits them to any set of
             * values.
             */
            private int vipPriceFlag;
            private int vipSpendMaxScore;
            private int promSellCnt;
            private int promOrderCnt;
            private int promOverSellCnt;
            /**
             * All four promotion times are Strings, and no code checks their format or that a
             * start comes before its end.
             */
            private String promDisplayStartTime;
            private String promDisplayEndTime;
            private String promStartTime;
            private String promEndTime;
            private String goodsCode0;
            private int categoryId;
            private String goodsPack;
            private String goodsName;
            private String goodsCode1;
            /**
             * The price fields are Strings like those in ContentBean; none of them is parsed or
             * compared with another here.
             */
            private String goodsPrice0;
            private String goodsPrice1;
            private String goodsImageUrl0;
            private String goodsBrief;
            private String goodsExKeyword;
            private int goodsSoldCnt;
            private int goodsDiscussCnt;
            private int goodsDiscussRate;
            /**
             * Separate from ContentBean.status; setting one leaves the other unchanged.
             */
            private String status;
            private String goodsPrice2;
            private String cancelType;
            private String cancelNum;
            private String deliveryTermNum;
            private String maxNum;
            private int returnFlag;
            private int prepaidFlag;
            /**
             * Independent of the enclosing ContentBean's recordVersion; each is kept only on its
             * own object.
             */
            private int recordVersion;
            private String dtm;
            private int topFlag;
            private String countUnit;
            private String groupId;
            private String keyword;
            private String packingType;
            private String goodsContent;
            /**
             * These paging fields sit on the goods record itself and are unrelated to the outer
             * result's pageNo and rowsPerPage; nothing here keeps any of them consistent.
             */
            private int currentPage;
            private int pageCount;
            private int pageSize;
            private int wxPageSize;
            private int portalPageSize;
            private int allUnit;
            /**
             * startrow and endrow are stored separately; no code checks that one is below the
             * other or derives them from page and rows.
             */
            private int startrow;
            private int endrow;
            private int page;
            private int rows;

            public String getCategoryName() {
                return categoryName;
            }

            public void setCategoryName(String categoryName) {
                this.categoryName = categoryName;
            }

            public String getDefaultExpPrice() {
                return defaultExpPrice;
            }

            public void setDefaultExpPrice(String defaultExpPrice) {
                this.defaultExpPrice = defaultExpPrice;
            }

            public int getExpStepCnt() {
                return expStepCnt;
            }

            public void setExpStepCnt(int expStepCnt) {
                this.expStepCnt = expStepCnt;
            }

            public String getExpStepPrice() {
                return expStepPrice;
            }

            public void setExpStepPrice(String expStepPrice) {
                this.expStepPrice = expStepPrice;
            }

            public int getExpFreeMax() {
                return expFreeMax;
            }

            public void setExpFreeMax(int expFreeMax) {
                this.expFreeMax = expFreeMax;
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

            /**
             * Because the field already starts with "is", the boolean getter takes the form
             * isIsCanApply, and JavaBeans introspection reads this getter and its setter as a
             * property named isCanApply.
             */
            public boolean isIsCanApply() {
                return isCanApply;
            }

            /**
             * Pairs with isIsCanApply; renaming either one alone would split the pair, and
             * introspection would no longer see a single read-write property.
             */
            public void setIsCanApply(boolean isCanApply) {
                this.isCanApply = isCanApply;
            }

            public String getApplyMemo() {
                return applyMemo;
            }

            public void setApplyMemo(String applyMemo) {
                this.applyMemo = applyMemo;
            }

            public String getRecordCode() {
                return recordCode;
            }

            public void setRecordCode(String recordCode) {
                this.recordCode = recordCode;
            }

            public int getVipPriceFlag() {
                return vipPriceFlag;
            }

            public void setVipPriceFlag(int vipPriceFlag) {
                this.vipPriceFlag = vipPriceFlag;
            }

            public int getVipSpendMaxScore() {
                return vipSpendMaxScore;
            }

            public void setVipSpendMaxScore(int vipSpendMaxScore) {
                this.vipSpendMaxScore = vipSpendMaxScore;
            }

            public int getPromSellCnt() {
                return promSellCnt;
            }

            public void setPromSellCnt(int promSellCnt) {
                this.promSellCnt = promSellCnt;
            }

            public int getPromOrderCnt() {
                return promOrderCnt;
            }

            public void setPromOrderCnt(int promOrderCnt) {
                this.promOrderCnt = promOrderCnt;
            }

            public int getPromOverSellCnt() {
                return promOverSellCnt;
            }

            public void setPromOverSellCnt(int promOverSellCnt) {
                this.promOverSellCnt = promOverSellCnt;
            }

            public String getPromDisplayStartTime() {
                return promDisplayStartTime;
            }

            public void setPromDisplayStartTime(String promDisplayStartTime) {
                this.promDisplayStartTime = promDisplayStartTime;
            }

            public String getPromDisplayEndTime() {
                return promDisplayEndTime;
            }

            public void setPromDisplayEndTime(String promDisplayEndTime) {
                this.promDisplayEndTime = promDisplayEndTime;
            }

            public String getPromStartTime() {
                return promStartTime;
            }

            public void setPromStartTime(String promStartTime) {
                this.promStartTime = promStartTime;
            }

            public String getPromEndTime() {
                return promEndTime;
            }

            public void setPromEndTime(String promEndTime) {
                this.promEndTime = promEndTime;
            }

            public String getGoodsCode0() {
                return goodsCode0;
            }

            public void setGoodsCode0(String goodsCode0) {
                this.goodsCode0 = goodsCode0;
            }

            public int getCategoryId() {
                return categoryId;
            }

            public void setCategoryId(int categoryId) {
                this.categoryId = categoryId;
            }

            public String getGoodsPack() {
                return goodsPack;
            }

            public void setGoodsPack(String goodsPack) {
                this.goodsPack = goodsPack;
            }

            public String getGoodsName() {
                return goodsName;
            }

            public void setGoodsName(String goodsName) {
                this.goodsName = goodsName;
            }

            public String getGoodsCode1() {
                return goodsCode1;
            }

            public void setGoodsCode1(String goodsCode1) {
                this.goodsCode1 = goodsCode1;
            }

            public String getGoodsPrice0() {
                return goodsPrice0;
            }

            public void setGoodsPrice0(String goodsPrice0) {
                this.goodsPrice0 = goodsPrice0;
            }

            public String getGoodsPrice1() {
                return goodsPrice1;
            }

            public void setGoodsPrice1(String goodsPrice1) {
                this.goodsPrice1 = goodsPrice1;
            }

            public String getGoodsImageUrl0() {
                return goodsImageUrl0;
            }

            public void setGoodsImageUrl0(String goodsImageUrl0) {
                this.goodsImageUrl0 = goodsImageUrl0;
            }

            public String getGoodsBrief() {
                return goodsBrief;
            }

            public void setGoodsBrief(String goodsBrief) {
                this.goodsBrief = goodsBrief;
            }

            public String getGoodsExKeyword() {
                return goodsExKeyword;
            }

            public void setGoodsExKeyword(String goodsExKeyword) {
                this.goodsExKeyword = goodsExKeyword;
            }

            public int getGoodsSoldCnt() {
                return goodsSoldCnt;
            }

            public void setGoodsSoldCnt(int goodsSoldCnt) {
                this.goodsSoldCnt = goodsSoldCnt;
            }

            public int getGoodsDiscussCnt() {
                return goodsDiscussCnt;
            }

            public void setGoodsDiscussCnt(int goodsDiscussCnt) {
                this.goodsDiscussCnt = goodsDiscussCnt;
            }

            public int getGoodsDiscussRate() {
                return goodsDiscussRate;
            }

            public void setGoodsDiscussRate(int goodsDiscussRate) {
                this.goodsDiscussRate = goodsDiscussRate;
            }

            /**
             * Reads only this goods record's own status field and never the enclosing
             * ContentBean's.
             */
            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getGoodsPrice2() {
                return goodsPrice2;
            }

            public void setGoodsPrice2(String goodsPrice2) {
                this.goodsPrice2 = goodsPrice2;
            }

            public String getCancelType() {
                return cancelType;
            }

            public void setCancelType(String cancelType) {
                this.cancelType = cancelType;
            }

            public String getCancelNum() {
                return cancelNum;
            }

            public void setCancelNum(String cancelNum) {
                this.cancelNum = cancelNum;
            }

            public String getDeliveryTermNum() {
                return deliveryTermNum;
            }

            public void setDeliveryTermNum(String deliveryTermNum) {
                this.deliveryTermNum = deliveryTermNum;
            }

            public String getMaxNum() {
                return maxNum;
            }

            public void setMaxNum(String maxNum) {
                this.maxNum = maxNum;
            }

            public int getReturnFlag() {
                return returnFlag;
            }

            public void setReturnFlag(int returnFlag) {
                this.returnFlag = returnFlag;
            }

            public int getPrepaidFlag() {
                return prepaidFlag;
            }

            public void setPrepaidFlag(int prepaidFlag) {
                this.prepaidFlag = prepaidFlag;
            }

            public int getRecordVersion() {
                return recordVersion;
            }

            public void setRecordVersion(int recordVersion) {
                this.recordVersion = recordVersion;
            }

            public String getDtm() {
                return dtm;
            }

            public void setDtm(String dtm) {
                this.dtm = dtm;
            }

            public int getTopFlag() {
                return topFlag;
            }

            public void setTopFlag(int topFlag) {
                this.topFlag = topFlag;
            }

            public String getCountUnit() {
                return countUnit;
            }

            public void setCountUnit(String countUnit) {
                this.countUnit = countUnit;
            }

            public String getGroupId() {
                return groupId;
            }

            public void setGroupId(String groupId) {
                this.groupId = groupId;
            }

            public String getKeyword() {
                return keyword;
            }

            public void setKeyword(String keyword) {
                this.keyword = keyword;
            }

            public String getPackingType() {
                return packingType;
            }

            public void setPackingType(String packingType) {
                this.packingType = packingType;
            }

            public String getGoodsContent() {
                return goodsContent;
            }

            public void setGoodsContent(String goodsContent) {
                this.goodsContent = goodsContent;
            }

            public int getCurrentPage() {
                return currentPage;
            }

            public void setCurrentPage(int currentPage) {
                this.currentPage = currentPage;
            }

            public int getPageCount() {
                return pageCount;
            }

            public void setPageCount(int pageCount) {
                this.pageCount = pageCount;
            }

            public int getPageSize() {
                return pageSize;
            }

            public void setPageSize(int pageSize) {
                this.pageSize = pageSize;
            }

            public int getWxPageSize() {
                return wxPageSize;
            }

            public void setWxPageSize(int wxPageSize) {
                this.wxPageSize = wxPageSize;
            }

            public int getPortalPageSize() {
                return portalPageSize;
            }

            public void setPortalPageSize(int portalPageSize) {
                this.portalPageSize = portalPageSize;
            }

            public int getAllUnit() {
                return allUnit;
            }

            public void setAllUnit(int allUnit) {
                this.allUnit = allUnit;
            }

            public int getStartrow() {
                return startrow;
            }

            public void setStartrow(int startrow) {
                this.startrow = startrow;
            }

            public int getEndrow() {
                return endrow;
            }

            public void setEndrow(int endrow) {
                this.endrow = endrow;
            }

            public int getPage() {
                return page;
            }

            public void setPage(int page) {
                this.page = page;
            }

            public int getRows() {
                return rows;
            }

            /**
             * Like every setter here, it stores the value unchecked, so negative counts and page
             * sizes are accepted as given.
             */
            public void setRows(int rows) {
                this.rows = rows;
            }
        }
    }
}
