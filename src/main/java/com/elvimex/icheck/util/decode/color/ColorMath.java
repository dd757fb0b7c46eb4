/*
 * Colour arithmetic on packed integers. It packs channels, computes gray and luminance values, and
 * measures the difference between two colours in two ways. colorDifference is a plain, optionally
 * weighted RGB distance. deltaE2000 converts both colours to Lab through toLab, which applies the
 * sRGB decode in linear and then the cube-root step in labF, and compares them in deltaE2000Lab.
 * Every method masks each channel with 0xFF, so bits above a channel's byte never leak into the
 * result.
 */
package com.elvimex.icheck.util.decode.color;

/**
 * 颜色计算。颜色整数按 0xAARRGGBB 取 R、G、B，不看 alpha。
 */
public class ColorMath {

    // sRGB D65 参考白
    private static final double XN = 95.047;
    /**
     * X, Y and Z are scaled by 100 in toLab, so Y of white divided by YN is 1.
     */
    private static final double YN = 100.0;
    private static final double ZN = 108.883;

    public static int packColor(short a, short r, short g, short b) {
        // Each short is masked to 8 bits, so out-of-range values wrap; for example, r = 256 packs
        // as 0.
        return (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
    }

    /**
     * 亮度 0-255（Rec.601 加权：0.299R + 0.587G + 0.114B）
     */
    public static int luminance(short a, short r, short g, short b) {
        // Rounds to the nearest integer, whereas grayValue truncates. For pure green, 0.587 * 255
        // = 149.685 rounds to 150 here, but grayValue gives 149.
        return (int) Math.round(0.299 * (r & 0xFF) + 0.587 * (g & 0xFF) + 0.114 * (b & 0xFF));
    }

    /**
     * 灰度 0-255，与 luminance 同权
     */
    public static int grayValue(int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        // Integer arithmetic avoids doubles, and the division floors because the sum is never
        // negative. For pure red, 299 * 255 / 1000 = 76245 / 1000 = 76.
        return (299 * r + 587 * g + 114 * b) / 1000;
    }

    /**
     * RGB 空间的欧氏距离，0 到 441.67（黑白之间）
     *
     * @param weights R、G、B 三通道的权重，null 时均为 1
     */
    public static double colorDifference(int c1, int c2, double[] weights) {
        double wr = 1, wg = 1, wb = 1;
        if (weights != null) {
            // When weights is non-null it must hold at least three entries, one per channel in R,
            // G, B order.
            wr = weights[0];
            wg = weights[1];
            wb = weights[2];
        }
        double dr = ((c1 >> 16) & 0xFF) - ((c2 >> 16) & 0xFF);
        double dg = ((c1 >> 8) & 0xFF) - ((c2 >> 8) & 0xFF);
        double db = (c1 & 0xFF) - (c2 & 0xFF);
        // Weights multiply the squared channel differences. With weights {2, 1, 1}, black against
        // pure red gives sqrt(2 * 255 * 255), which is about 360.6.
        return Math.sqrt(wr * dr * dr + wg * dg * dg + wb * db * db);
    }

    /**
     * CIEDE2000 色差（Sharma, Wu, Dalal 2005），颜色先由 sRGB 转 CIELAB（D65）。
     *
     * @param k 参数因子 {kL, kC, kH}，null 时均为 1
     */
    public static double deltaE2000(int c1, int c2, double[] k) {
        double kL = 1, kC = 1, kH = 1;
        if (k != null) {
            kL = k[0];
            kC = k[1];
            kH = k[2];
        }
        // k, when given, must hold at least three entries. Larger factors shrink the matching
        // term; for example, kL = 2 halves the lightness contribution.
        return deltaE2000Lab(toLab(c1), toLab(c2), kL, kC, kH);
    }

    private static double deltaE2000Lab(double[] lab1, double[] lab2, double kL, double kC, double kH) {
        double L1 = lab1[0], a1 = lab1[1], b1 = lab1[2];
        double L2 = lab2[0], a2 = lab2[1], b2 = lab2[2];

        double C1 = Math.sqrt(a1 * a1 + b1 * b1);
        double C2 = Math.sqrt(a2 * a2 + b2 * b2);
        double Cbar = (C1 + C2) / 2.0;
        // G shrinks as mean chroma grows, from 0.5 when Cbar is 0 towards 0 for very saturated
        // pairs. Stretching a* by (1 + G) therefore matters most for near-neutral colours.
        double Cbar7 = Math.pow(Cbar, 7);
        double G = 0.5 * (1 - Math.sqrt(Cbar7 / (Cbar7 + Math.pow(25, 7))));

        double a1p = (1 + G) * a1;
        double a2p = (1 + G) * a2;
        double C1p = Math.sqrt(a1p * a1p + b1 * b1);
        double C2p = Math.sqrt(a2p * a2p + b2 * b2);
        double h1p = hueAngle(b1, a1p);
        double h2p = hueAngle(b2, a2p);

        double dLp = L2 - L1;
        double dCp = C2p - C1p;
        double dhp;
        // A zero chroma product means at least one colour is neutral and has no meaningful hue, so
        // the hue difference is taken as 0.
        if (C1p * C2p == 0) {
            dhp = 0;
        } else if (Math.abs(h2p - h1p) <= 180) {
            dhp = h2p - h1p;
        } else if (h2p - h1p > 180) {
            dhp = h2p - h1p - 360;
        } else {
            dhp = h2p - h1p + 360;
        }
        double dHp = 2 * Math.sqrt(C1p * C2p) * Math.sin(Math.toRadians(dhp / 2.0));

        double Lbarp = (L1 + L2) / 2.0;
        double Cbarp = (C1p + C2p) / 2.0;
        double hbarp;
        if (C1p * C2p == 0) {
            // With one chroma at zero, that colour's hue is 0 (see hueAngle), so the sum is simply
            // the other colour's hue.
            hbarp = h1p + h2p;
        } else if (Math.abs(h1p - h2p) <= 180) {
            hbarp = (h1p + h2p) / 2.0;
        } else if (h1p + h2p < 360) {
            hbarp = (h1p + h2p + 360) / 2.0;
        } else {
            hbarp = (h1p + h2p - 360) / 2.0;
        }

        double T = 1 - 0.17 * Math.cos(Math.toRadians(hbarp - 30))
                + 0.24 * Math.cos(Math.toRadians(2 * hbarp))
                + 0.32 * Math.cos(Math.toRadians(3 * hbarp + 6))
                - 0.20 * Math.cos(Math.toRadians(4 * hbarp - 63));
        // dTheta peaks at 30 degrees when the mean hue is 275 and fades quickly away from it.
        // Together with RC, it forms the rotation term RT, which couples the chroma and hue
        // differences.
        double dTheta = 30 * Math.exp(-Math.pow((hbarp - 275) / 25.0, 2));
        double Cbarp7 = Math.pow(Cbarp, 7);
        double RC = 2 * Math.sqrt(Cbarp7 / (Cbarp7 + Math.pow(25, 7)));
        double Lm50 = (Lbarp - 50) * (Lbarp - 50);
        double SL = 1 + 0.015 * Lm50 / Math.sqrt(20 + Lm50);
        double SC = 1 + 0.045 * Cbarp;
        double SH = 1 + 0.015 * Cbarp * T;
        double RT = -Math.sin(Math.toRadians(2 * dTheta)) * RC;

        double l = dLp / (kL * SL);
        double c = dCp / (kC * SC);
        double h = dHp / (kH * SH);
        // RT is at most zero because dTheta lies between 0 and 30 degrees, so the cross term
        // subtracts when c and h have the same sign.
        return Math.sqrt(l * l + c * c + h * h + RT * c * h);
    }

    private static double hueAngle(double b, double ap) {
        // A neutral colour has both components at zero, and gets hue 0 explicitly.
        if (b == 0 && ap == 0) {
            return 0;
        }
        double h = Math.toDegrees(Math.atan2(b, ap));
        // atan2 returns angles in (-180, 180], so negative angles are shifted into [0, 360).
        return h < 0 ? h + 360 : h;
    }

    /**
     * sRGB 8 位 → 线性 → XYZ（×100）→ CIELAB（D65）
     */
    private static double[] toLab(int color) {
        double r = linear(((color >> 16) & 0xFF) / 255.0);
        double g = linear(((color >> 8) & 0xFF) / 255.0);
        double b = linear((color & 0xFF) / 255.0);

        // For white, r = g = b = 1, so x is about 95.05, y is 100 and z is about 108.9. These
        // match the reference white, giving L = 100 and a, b near 0.
        double x = (0.4124 * r + 0.3576 * g + 0.1805 * b) * 100;
        double y = (0.2126 * r + 0.7152 * g + 0.0722 * b) * 100;
        double z = (0.0193 * r + 0.1192 * g + 0.9505 * b) * 100;

        double fx = labF(x / XN);
        double fy = labF(y / YN);
        double fz = labF(z / ZN);
        return new double[]{116 * fy - 16, 500 * (fx - fy), 200 * (fy - fz)};
    }

    private static double linear(double v) {
        // Values at or below the 0.04045 threshold use the linear segment, and the rest use the
        // power curve. Both ends map 0 to 0 and 1 to 1.
        return v <= 0.04045 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4);
    }

    private static double labF(double t) {
        double d = 6.0 / 29.0;
        // Below (6/29)^3, about 0.008856, a straight line replaces the cube root, keeping dark
        // values finite in slope. At the threshold, both branches give 6/29.
        return t > d * d * d ? Math.cbrt(t) : t / (3 * d * d) + 4.0 / 29.0;
    }
}
