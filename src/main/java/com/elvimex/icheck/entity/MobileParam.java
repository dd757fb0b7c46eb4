/*
 * Holds five integer limits for judging the light in card photos. MainApplication reads the saved
 * copy from prefs with Gson, so field names must stay as they are, or the saved values read back
 * as 0.
 */
package com.elvimex.icheck.entity;

/**
 * Per-device light limits for the card photo (MOBILE_PARAM content): luminance between minLight
 * and maxLight, and the largest allowed gaps between the red, green and blue averages.
 */
public class MobileParam {
    private int minLight;
    private int maxLight;
    /**
     * For example, with rgMax 20, red and green averages of 130 and 100 differ by 30 and exceed
     * the limit.
     */
    private int rgMax;
    private int rbMax;
    private int gbMax;

    public int getMinLight() {
        return minLight;
    }

    public void setMinLight(int minLight) {
        this.minLight = minLight;
    }

    public int getMaxLight() {
        return maxLight;
    }

    public void setMaxLight(int maxLight) {
        this.maxLight = maxLight;
    }

    public int getRgMax() {
        return rgMax;
    }

    public void setRgMax(int rgMax) {
        this.rgMax = rgMax;
    }

    public int getRbMax() {
        return rbMax;
    }

    public void setRbMax(int rbMax) {
        this.rbMax = rbMax;
    }

    public int getGbMax() {
        return gbMax;
    }

    public void setGbMax(int gbMax) {
        this.gbMax = gbMax;
    }
}
