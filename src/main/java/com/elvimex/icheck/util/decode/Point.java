/*
 * Holds a fixed integer x, y pair used for reference and photo corner coordinates.
 */
package com.elvimex.icheck.util.decode;

/**
 * 坐标
 */

public class Point {

    private int y;

    private int x;

    public int getY() {
        return y;
    }

    public int getX() {
        return x;
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
