/*
 * Models a response with a status code, a message and a content body. The content carries a count
 * of unused points and the lists vipPointsInList and vipPointsOutList, which use the same record
 * type. Each record holds a points value, record and VIP ids, type, title, current count, points
 * count, remark and creation time. Nothing here interprets retStatus, so callers compare it
 * themselves before reading content.
 */
package com.elvimex.icheck.entity;

import java.util.Date;
import java.util.List;

public class PrintsResult {

    /**
     * retStatus is a primitive int, so a response where it was never set reads 0, which cannot be
     * told apart from a real status of 0.
     */
    private int retStatus;
    private String retMsg;
    /**
     * content is null until set, so check it before calling getContent().getUnusedPoints().
     */
    private ContentBean content;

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

    public ContentBean getContent() {
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    public static class ContentBean {

        /**
         * unusedPoints is a String, as are currentCnt and pointsCnt in the records, while
         * pointsValue is an int. Arithmetic across them needs parsing first.
         */
        private String unusedPoints;
        private List<VipPointsInListBean> vipPointsInList;
        /**
         * The out list reuses VipPointsInListBean, so code handling one list works on the other
         * unchanged.
         */
        private List<VipPointsInListBean> vipPointsOutList;

        public String getUnusedPoints() {
            return unusedPoints;
        }

        public void setUnusedPoints(String unusedPoints) {
            this.unusedPoints = unusedPoints;
        }

        public List<VipPointsInListBean> getVipPointsInList() {
            return vipPointsInList;
        }

        public void setVipPointsInList(List<VipPointsInListBean> vipPointsInList) {
            this.vipPointsInList = vipPointsInList;
        }

        public List<VipPointsInListBean> getVipPointsOutList() {
            return vipPointsOutList;
        }

        public void setVipPointsOutList(List<VipPointsInListBean> vipPointsOutList) {
            this.vipPointsOutList = vipPointsOutList;
        }

        public static class VipPointsInListBean {

            private int pointsValue;
            /**
             * recordId and vipId are ints that read 0 when not set.
             */
            private int recordId;
            private int vipId;
            private String pointsType;
            private String pointsTitle;
            private String currentCnt;
            private String pointsCnt;
            private String pointsRemark;
            /**
             * createTime is a mutable java.util.Date, and the getter and setter pass the same
             * instance, so changing it through either side changes the record.
             */
            private Date createTime;

            public int getPointsValue() {
                return pointsValue;
            }

            public void setPointsValue(int pointsValue) {
                this.pointsValue = pointsValue;
            }

            public int getRecordId() {
                return recordId;
            }

            public void setRecordId(int recordId) {
                this.recordId = recordId;
            }

            public int getVipId() {
                return vipId;
            }

            public void setVipId(int vipId) {
                this.vipId = vipId;
            }

            public String getPointsType() {
                return pointsType;
            }

            public void setPointsType(String pointsType) {
                this.pointsType = pointsType;
            }

            public String getPointsTitle() {
                return pointsTitle;
            }

            public void setPointsTitle(String pointsTitle) {
                this.pointsTitle = pointsTitle;
            }

            public String getCurrentCnt() {
                return currentCnt;
            }

            public void setCurrentCnt(String currentCnt) {
                this.currentCnt = currentCnt;
            }

            public String getPointsCnt() {
                return pointsCnt;
            }

            public void setPointsCnt(String pointsCnt) {
                this.pointsCnt = pointsCnt;
            }

            public String getPointsRemark() {
                return pointsRemark;
            }

            public void setPointsRemark(String pointsRemark) {
                this.pointsRemark = pointsRemark;
            }

            public Date getCreateTime() {
                return createTime;
            }

            public void setCreateTime(Date createTime) {
                this.createTime = createTime;
            }
        }
    }
}
