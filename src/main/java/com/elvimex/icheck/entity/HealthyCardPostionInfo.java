/*
 * Holds the four corner points of a card as separate PostionInfo objects, each a plain pair of int
 * coordinates set through setters.
 */
package com.elvimex.icheck.entity;

public class HealthyCardPostionInfo {
    /**
     * Each corner is null until its setter runs, and nothing here checks that the four points form
     * a rectangle or come in a consistent order.
     */
    private PostionInfo leftTop;
    private PostionInfo rightTop;
    private PostionInfo leftBottom;
    private PostionInfo rightBottom;


    public PostionInfo getLeftTop() {
        return leftTop;
    }

    public void setLeftTop(PostionInfo leftTop) {
        this.leftTop = leftTop;
    }

    public PostionInfo getRightTop() {
        return rightTop;
    }

    public void setRightTop(PostionInfo rightTop) {
        this.rightTop = rightTop;
    }

    public PostionInfo getLeftBottom() {
        return leftBottom;
    }

    public void setLeftBottom(PostionInfo leftBottom) {
        this.leftBottom = leftBottom;
    }

    public PostionInfo getRightBottom() {
        return rightBottom;
    }

    public void setRightBottom(PostionInfo rightBottom) {
        this.rightBottom = rightBottom;
    }

    /** One corner of the card in the photo, in pixels. */
    public static class PostionInfo {
        /**
         * Coordinates default to 0, so an unset corner reads as the origin.
         */
        private int x;
        private int y;

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }
    }
}
