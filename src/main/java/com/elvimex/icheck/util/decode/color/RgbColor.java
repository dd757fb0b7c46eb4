/*
 * A sampled RGB colour carrying a distance to some reference colour. Sorting a list of these puts
 * the closest match first. The delta starts at 0 until setDelta is called, and only delta decides
 * the ordering.
 */
package com.elvimex.icheck.util.decode.color;

/**
 * 一个采样点的颜色，带与参考色的色差 delta；按 delta 从小到大排序
 */
public class RgbColor implements Comparable<RgbColor> {
    private int red;
    private int green;
    private int blue;
    private double delta;

    public RgbColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    /**
     * 打包成 0x00RRGGBB
     */
    public int getColor() {
        // Each component is cast to short and masked to 8 bits in packColor, so values outside 0
        // to 255 wrap rather than spill into other channels.
        return ColorMath.packColor((short) 0, (short) red, (short) green, (short) blue);
    }

    public double getDelta() {
        return delta;
    }

    public void setDelta(double delta) {
        this.delta = delta;
    }

    @Override
    public int compareTo(RgbColor other) {
        // Double.compare orders NaN after every number, so samples whose delta is NaN sort last.
        return Double.compare(delta, other.delta);
    }
}
