/*
 * Samples averaged colours from a card photo at grid positions given in a reference layout,
 * mapping each reference point into the photo through four matching corner pairs. The constructor
 * sets the reference corners and seeds a shared sample list and running channel sums from the
 * "CARD" product's grids. decodeCard then samples the code-area and detection-area grids for one
 * product code, fills criColors, deteColors and specialPos, and appends shadow cells to the shared
 * samples. checkShadow, classifyLight and checkAsymmetry read those shared samples and sums, so
 * they include the shadow cells only when called after decodeCard; checkShadow and checkAsymmetry
 * also re-sort the list and overwrite its deltas.
 */
package com.elvimex.icheck.util.decode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;

import com.elvimex.icheck.entity.CardData;
import com.elvimex.icheck.entity.MobileParam;
import com.elvimex.icheck.util.AppState;
import com.elvimex.icheck.util.decode.color.ColorMath;
import com.elvimex.icheck.util.decode.color.RgbColor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PhotoCardDecoder {
    private static final String TAG = PhotoCardDecoder.class.getSimpleName();
    /**
     * Set to 1 by checkShadow once the spread passes shadowThreshold and never reset, so later
     * calls keep returning 1.
     */
    private int shadowFlag = 0;
    /**
     * Delta spread from the latest sampleColor call, written even when that call returns -1;
     * decodeCard reads it right after each detection cell.
     */
    private double contrast = 0.0F;
    /**
     * Set to 1 by decodeCard when a detection cell other than the special one has a spread above
     * 2500.
     */
    private int warnFlag = 0;
    /**
     * Starts at 1; decodeCard sets it to 0 when any detection colour is more than 18 ΔE2000 away
     * from the return colour.
     */
    private int valid = 1;
    private int mode = 0;
    private int criColors[] = null;
    private int deteColors[] = null;
    private int specialPos[] = null;
    private Bitmap bitmap = null;
    /**
     * Reference-space strip read by renderBinary; the constructor replaces these defaults.
     */
    private int startX = 0;
    private int startY = 105;
    private int width = 60;
    private int height = 780;
    /**
     * Selects renderBinary's 90-degree branch; while false, decodeCard may replace the reference
     * corners for some codes.
     */
    private boolean rotated = false;
    /**
     * Sticky result of checkAsymmetry: once set to 1 it stays 1.
     */
    private int asymmetry = 0;//对称

    /**
     * Shared by the constructor, decodeCard and the three check methods; redSum, greenSum and
     * blueSum always hold the channel totals of exactly these entries.
     */
    private List<RgbColor> samples = new ArrayList<RgbColor>();
    /**
     * Reference-layout corners; index 0 and 1 share x, 1 and 2 share y, and photoOffsets must list
     * the matching photo points in the same order.
     */
    private Point[] oriOffsets = new Point[4];
    private Point[] photoOffsets = new Point[4];
    private int lastColor = 0;
    private int redSum = 0;
    private int greenSum = 0;
    private int blueSum = 0;
    /**
     * Replaced in decodeCard by the product's shadow value before checkShadow compares against it.
     */
    private int shadowThreshold = 2500;//阈值
    /**
     * A cell is rejected only when its delta spread exceeds the threshold, so 442 accepts far more
     * variation than 20.
     */
    private double strictThreshold = 442;//调整阈值
    private double looseThreshold = 20;
    private boolean shadowValid = true;//阴影取色是否有效

    /**
     * 构造函数
     */
    public PhotoCardDecoder(Bitmap bitmap, Point[] offsets) {
        // Every failed check here, including missing product data, is reported as
        // NullPointerException.
        if (bitmap == null) {
            throw new NullPointerException("Bitmap is not NULL");
        }

        if (offsets.length != 4) {
            throw new NullPointerException("PhotoOffset size error");
        }

        List<CardData> cardList = AppState.getInstance().getCardList();

        if (cardList == null || cardList.size() == 0) {
            throw new NullPointerException("product parameter is null");
        }

        boolean isFind = false;
        int pos = -1;
        // pos ends on the first card whose type code is "CARD" (case-insensitive), because the
        // loop breaks before advancing.
        for (CardData card : cardList) {
            pos++;
            if (card.getTypeCode().equalsIgnoreCase("CARD")) {
                isFind = true;
                break;
            }
        }

        if (!isFind) {
            throw new NullPointerException("product parameter is null");
        }

        CardData dat = cardList.get(pos);

        this.bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());

        // Keeps the caller's Point objects; the photoOffsets array itself belongs to this object.
        this.photoOffsets[0] = offsets[0];
        this.photoOffsets[1] = offsets[1];
        this.photoOffsets[2] = offsets[2];
        this.photoOffsets[3] = offsets[3];

        // Corners for the CARD layout; decodeCard may overwrite them for some product codes.
        this.oriOffsets[0] = new Point(37, 560);
        this.oriOffsets[1] = new Point(37, 37);
        this.oriOffsets[2] = new Point(990, 37);
        this.oriOffsets[3] = new Point(990, 560);

        int criHoriStep = dat.getCriHoriStep();
        int criVertStep = dat.getCriVertStep();
        int criX = dat.getCriX();
        int criY = dat.getCriY();
        int criRadius = dat.getCriRadius();
        int criMaxLine = dat.getCriMaxLine();
        int criMaxCol = dat.getCriMaxCol();

        int deteHoriStep = dat.getDeteHoriStep();
        int deteVertStep = dat.getDeteVertStep();
        int deteX = dat.getDeteX();
        int deteY = dat.getDeteY();
        int deteRadius = dat.getDeteRadius();
        int deteMaxLine = dat.getDeteMaxLine();
        int deteMaxCol = dat.getDeteMaxCol();
        // Sets renderBinary's strip to a 705-wide, 37-high band starting at (160, 37) in reference
        // coordinates.
        this.startX = 160;
        this.startY = 37;
        this.height = 37;
        this.width = 705;
        int i = 0;
        int index = 0;

        // Seeds samples and the running channel sums, to which decodeCard later appends shadow
        // cells. Cri cells drop no extremes and detection cells drop two from each end, both under
        // the spread limit of 20; a cell over that limit is left out.
        for (i = 0; i < criMaxLine; i++) {
            for (int j = 0; j < criMaxCol; j++) {
                // Cell centres step right by column and down by row, e.g. criX 100 with step 50
                // puts column 2 at x 200.
                int startX = criX + j * criHoriStep;
                int startY = criY + i * criVertStep;
                // Cut count 0 with the 20 threshold: a cell is kept only if all its colours are
                // close, and then its plain mean is used.
                this.lastColor = sampleColor(startX, startY, criRadius, criRadius, 0, this.looseThreshold, "ciede2000", false);
                if (this.lastColor == -1) {
                    continue;//取色失败, 不计入
                }
                int red = Color.red(this.lastColor);// 颜色的R值
                int green = Color.green(this.lastColor);// 颜色的G值
                int blue = Color.blue(this.lastColor);// 颜色的B值
                RgbColor colorRgb = new RgbColor(red, green, blue);
                this.samples.add(colorRgb);
                this.redSum = this.redSum + red;
                this.greenSum = this.greenSum + green;
                this.blueSum = this.blueSum + blue;
                //计算亮度
                ColorMath.luminance((short) 0, (short) red, (short) green, (short) blue);
                index++;
            }
        }

        for (i = 0; i < deteMaxLine; i++) {
            for (int j = 0; j < deteMaxCol; j++) {
                int startX = deteX + j * deteHoriStep;
                // Rows are laid out upward from deteY, as in decodeCard.
                int startY = deteY - ((deteMaxLine - 1 - i) * deteVertStep);
                // With deteMaxLine 3 and deteVertStep 40, row 0 sits 80 above deteY and row 2 at
                // deteY; each cell drops its two nearest and two farthest colours before
                // averaging.
                this.lastColor = sampleColor(startX, startY, deteRadius, deteRadius, 2, this.looseThreshold, "ciede2000", false);
                if (this.lastColor == -1) {
                    continue;//取色失败, 不计入
                }
                int red = Color.red(this.lastColor);// 颜色的R值
                int green = Color.green(this.lastColor);// 颜色的G值
                int blue = Color.blue(this.lastColor);// 颜色的B值
                RgbColor colorRgb = new RgbColor(red, green, blue);
                this.samples.add(colorRgb);
                this.redSum = this.redSum + red;
                this.greenSum = this.greenSum + green;
                this.blueSum = this.blueSum + blue;
                //计算亮度
                ColorMath.luminance((short) 0, (short) red, (short) green, (short) blue);
                index++;
            }
        }
    }

    /**
     * 从一个指定点区域取色, 将该区域的所有颜色排序, 删除排序后的前N个和后N个颜色, 再取出区域颜色的RGB算术平均值为该区域的取色
     */
    private int sampleColor(int x, int y, int width, int height, int cutNum, double checkContrast, String delta, boolean isShadow) {
        // Samples two mirrored quadrants around (x, y) on a step of 2: (x-dx, y-dy)
        // and (x+dx, y+dy). With width = height = 6, dy and dx take 0, 2 and 4, giving 9 pairs and
        // 18 colours, with the centre counted twice. Returns -1 when the spread of colour
        // differences from the mean exceeds checkContrast, otherwise the trimmed mean.
        int i = 0;
        // These locals shadow the object's running sums; sampleColor never touches the fields.
        int redSum = 0;    //红色总数
        int greenSum = 0;  //绿色总数
        int blueSum = 0;   //蓝色总数
        List<RgbColor> colorList = new ArrayList<RgbColor>();
        new SimpleDateFormat("yyyyMMdd");
        new Date(System.currentTimeMillis());
        //取色
        for (int dy = 0; dy < height; dy = dy + 2) {
            for (int dx = 0; dx < width; dx = dx + 2) {
                int oriX0 = x - dx;
                int oriY0 = y - dy;

                // Points the mapping cannot solve are skipped, so colorList can hold fewer than
                // the full count.
                int[] pos = mapToPhoto(this.oriOffsets, this.photoOffsets, oriX0, oriY0);

                if (pos != null) {
                    // getPixel throws when the mapped point lies outside the bitmap, so the
                    // corners must keep every sampled point inside it.
                    int color = bitmap.getPixel(pos[0], pos[1]);
                    RgbColor rgb = new RgbColor(Color.red(color), Color.green(color), Color.blue(color));
                    colorList.add(rgb);//将图像确定区域颜色收集
                    //将图像确定区域色取相加
                    redSum = redSum + Color.red(color);
                    greenSum = greenSum + Color.green(color);
                    blueSum = blueSum + Color.blue(color);
                    if (isShadow) {
                        Log.w(TAG, String.format("getPhotoRectangleColors oriXY[%d,%d]  photoXY[%d,%d] rgb[%d,%d,%d] ", oriX0, oriY0, pos[0], pos[1], Color.red(color), Color.green(color), Color.blue(color)));
                    }
                } else {
                    Log.d(TAG, "getPhotoRectangleColors getPhotoOffset offset0 null ");
                }

                int oriX1 = x + dx;
                int oriY1 = y + dy;

                int pos1[] = mapToPhoto(this.oriOffsets, this.photoOffsets, oriX1, oriY1);

                if (pos1 != null) {
                    int color = bitmap.getPixel(pos1[0], pos1[1]);
                    RgbColor rgb = new RgbColor(Color.red(color), Color.green(color), Color.blue(color));
                    colorList.add(rgb);//将图像确定区域颜色收集
                    //将图像确定区域色取相加
                    redSum = redSum + Color.red(color);
                    greenSum = greenSum + Color.green(color);
                    blueSum = blueSum + Color.blue(color);
                    if (isShadow) {
                        Log.w(TAG, String.format("getPhotoRectangleColors oriXY[%d,%d]  photoXY[%d,%d] rgb[%d,%d,%d] ", oriX1, oriY1, pos1[0], pos1[1], Color.red(color), Color.green(color), Color.blue(color)));
                    }
                } else {
                    Log.d(TAG, "getPhotoRectangleColors getPhotoOffset offset1 null ");
                }
            }
        }

        //根据收集的颜色求均值
        int meanColor = ColorMath.packColor((short) 0, (short) (redSum / colorList.size() % 256), (short) (greenSum / colorList.size() % 256), (short) (blueSum / colorList.size() % 256));

        //颜色均值与收集到的计算色差
        for (RgbColor sample : colorList) {
            int colorValue = sample.getColor();
            // Every caller in this class passes "ciede2000", so ΔE2000 is used; any other string
            // falls back to colorDifference.
            if (delta != null && delta.equalsIgnoreCase("ciede2000")) {
                sample.setDelta(ColorMath.deltaE2000(meanColor, colorValue, null));
            } else {
                sample.setDelta(ColorMath.colorDifference(meanColor, colorValue, null));
            }
        }

        // The next lines treat the first and last entries as the smallest and largest delta, which
        // holds only if RgbColor orders by delta.
        Collections.sort(colorList);//排序

        RgbColor smallRgb = colorList.get(0);           //区域内色差最小
        RgbColor bigRgb = colorList.get(colorList.size() - 1);  //区域内色差最大

        /**
         * 记录区域内最大与最小色差之差
         */
        this.contrast = Math.abs(bigRgb.getDelta() - smallRgb.getDelta());

        /**
         * 图像确定点内色差与阈值比较  当图像确定区内最大最小色差大于阈值返回-1，表述图像有误
         */
        if (Math.abs(bigRgb.getDelta() - smallRgb.getDelta()) > checkContrast) {
            return -1;
        }

        /*
         * 将排序后的前后cutNum个颜色拿掉, 再算中间颜色的均值当作该区域均值
         */
        while (i < cutNum) {
            colorList.remove(colorList.size() - 1);
            colorList.remove(0);
            if (colorList.size() == 0) {
                break;
            }
            i++;
        }

        redSum = 0;
        greenSum = 0;
        blueSum = 0;

        for (RgbColor sample : colorList) {
            redSum += sample.getRed();     //将剩余颜色进行RGB相加
            greenSum += sample.getGreen();
            blueSum += sample.getBlue();
        }

        // Color.rgb sets alpha to 255, so the result is an opaque packed colour.
        return Color.rgb(redSum / colorList.size() % 256, greenSum / colorList.size() % 256, blueSum / colorList.size() % 256);
    }

    /**
     * 检查防伪区阴影
     */
    public int checkShadow() {
        // Returns 0 with no samples, 2 when a shadow cell failed to sample, otherwise the sticky
        // shadowFlag.
        int shadow = 0;
        if (this.samples == null || this.samples.size() == 0) {
            return 0;
        }

        if (!this.shadowValid) {
            shadow = 2;
        } else {
            new SimpleDateFormat("yyyyMMddHHmmss");
            new Date(System.currentTimeMillis());
            // Mean of every shared sample, taken from the running sums rather than by re-adding
            // the list.
            int meanColor = ColorMath.packColor((short) 0, (short) (this.redSum / samples.size() % 256), (short) (this.greenSum / samples.size() % 256), (short) (this.blueSum / samples.size() % 256));
            int count = 0;
            for (RgbColor sample : this.samples) {
                sample.setDelta(ColorMath.deltaE2000(meanColor, sample.getColor(), null));
                count++;
            }

            // Sorts the shared list in place, which changes the order checkAsymmetry later sees
            // before it sorts again.
            Collections.sort(this.samples);

            RgbColor smallest = this.samples.get(0);
            RgbColor largest = this.samples.get(this.samples.size() - 1);

            // Shadow is flagged when the ΔE2000 spread across all samples exceeds the product's
            // shadow value.
            if (Math.abs(largest.getDelta() - smallest.getDelta()) > this.shadowThreshold) {
                this.shadowFlag = 1;
            }
            shadow = this.shadowFlag;
        }

        return shadow;
    }

    /**
     * 获得码区颜色
     */
    public int[] getCriColors() {
        return this.criColors;
    }

    /**
     * 获得检测区颜色
     */
    public int[] getDeteColors() {
        return this.deteColors;
    }

    /**
     * 判断采集到的图像的光照类型
     *
     * @return 0：光照很弱; 1：光照很强; 2：光照均匀; 3：光照不均
     */
    public int classifyLight() {

        int ret = 2;

        // Without mobile parameters the limits fall back to 175–250 luminance and a gap of at most
        // 50 between any two channels.
        MobileParam param = AppState.getInstance().getMobileParam();
        if (param == null) {
            param = new MobileParam();
            param.setMinLight(175);
            param.setMaxLight(250);
            param.setGbMax(50);
            param.setRbMax(50);
            param.setRgMax(50);
        }

        if (this.samples == null || this.samples.size() == 0) {
            return ret;
        }

        // Averages come from the shared sums, so they include decodeCard's shadow cells only after
        // it has run.
        int avgR = this.redSum / this.samples.size() % 256;
        int avgG = this.greenSum / this.samples.size() % 256;
        int avgB = this.blueSum / this.samples.size() % 256;
        int luminance = ColorMath.luminance((short) 0, (short) avgR, (short) avgG, (short) avgB);

        // Darkness is tested before brightness, and colour balance only inside the luminance
        // range.
        if (luminance < param.getMinLight()) {
            return 0;
        }

        if (luminance > param.getMaxLight()) {
            return 1;
        }

        int rg = Math.abs(avgR - avgG);
        int rb = Math.abs(avgR - avgB);
        int gb = Math.abs(avgG - avgB);
        // E.g. averages (200, 180, 120) give rb 80 > 50, so a luminance within range returns 3.
        if (rg <= param.getRgMax() && rb <= param.getRbMax() && gb <= param.getGbMax()) {
            ret = 2;
        } else {
            ret = 3;
        }

        return ret;
    }

    /**
     * 按产品码取码区与检测区颜色
     */
    public void decodeCard(String code) {
        int[] criArr = null;
        int[] deteArr = null;
        int specialArr[] = null;

        // All failures are reported as NullPointerException, as in the constructor.
        if (this.bitmap == null) {
            throw new NullPointerException("Bitmap is not NULL");
        }

        if (this.photoOffsets.length != 4) {
            throw new NullPointerException("PhotoOffset size error");
        }

        if (this.oriOffsets.length != 4) {
            throw new NullPointerException("OriOffset size error");
        }

        List<CardData> cardList = AppState.getInstance().getCardList();

        if (cardList == null || cardList.size() == 0) {
            throw new NullPointerException("getCardDataList product parameter is null");
        }

        // The first three characters select the product and are matched case-sensitively, unlike
        // the constructor's "CARD" lookup; a code shorter than three characters throws here.
        String productcode = code.substring(0, 3);

        boolean isFind = false;
        int pos = -1;
        for (CardData card : cardList) {
            pos++;
            if (card.getTypeCode().equals(productcode)) {
                isFind = true;
                break;
            }
        }

        if (!isFind) {
            throw new NullPointerException("product is not support");
        }

        // "U0216001" and any "U42" prefix get the same smaller corner set, replacing the
        // constructor's.
        if (!this.rotated) {
            if (code.equalsIgnoreCase("U0216001")) {
                this.oriOffsets[0] = new Point(32, 546);
                this.oriOffsets[1] = new Point(32, 32);
                this.oriOffsets[2] = new Point(945, 32);
                this.oriOffsets[3] = new Point(945, 546);
            } else if (code.substring(0, 3).equalsIgnoreCase("U42")) {
                this.oriOffsets[0] = new Point(32, 546);
                this.oriOffsets[1] = new Point(32, 32);
                this.oriOffsets[2] = new Point(945, 32);
                this.oriOffsets[3] = new Point(945, 546);
            }
        }

        CardData dat = cardList.get(pos);

        this.shadowThreshold = dat.getShadowValue();

        int criHoriStep = dat.getCriHoriStep();
        int criVertStep = dat.getCriVertStep();
        int criX = dat.getCriX();
        int criY = dat.getCriY();
        int criRadius = dat.getCriRadius();
        int criMaxNumber = dat.getCriMaxNumber();
        int criMaxLine = dat.getCriMaxLine();
        int criMaxCol = dat.getCriMaxCol();

        int deteHoriStep = dat.getDeteHoriStep();
        int deteVertStep = dat.getDeteVertStep();
        int deteX = dat.getDeteX();
        int deteY = dat.getDeteY();
        int deteRadius = dat.getDeteRadius();
        int deteMaxNumber = dat.getDeteMaxNumber();
        int deteMaxLine = dat.getDeteMaxLine();
        int deteMaxCol = dat.getDeteMaxCol();

        int[] shadowIndex = dat.getShadowIndex();

        // Arrays are sized by the max counts, so lines × columns must not exceed them or the fill
        // loops overflow.
        criArr = new int[criMaxNumber];
        deteArr = new int[deteMaxNumber];
        specialArr = new int[1];

        boolean isShadow = false;
        int index = 0;
        int i = 0;
        int j = 0;
        for (i = 0; i < criMaxLine; i++) {
            for (j = 0; j < criMaxCol; j++) {
                int startY = criY + i * criVertStep;
                int startX = criX + j * criHoriStep;
                int num = i * criMaxCol + j;

                isShadow = false;

                // binarySearch needs shadowIndex sorted ascending; index equals num here, since
                // both count cells row by row.
                if (Arrays.binarySearch(shadowIndex, index) >= 0) {
                    isShadow = true;
                }

                // The first two code cells are sampled with the 442 threshold and the rest with
                // 20.
                if (num == 0 || num == 1) {
                    criArr[index] = sampleColor(startX, startY, criRadius, criRadius, 3, this.strictThreshold, "ciede2000", isShadow);
                } else {
                    criArr[index] = sampleColor(startX, startY, criRadius, criRadius, 3, this.looseThreshold, "ciede2000", isShadow);
                }
                index++;
            }
        }

        //获取检测区颜色
        index = 0;

        for (i = 0; i < deteMaxLine; i++) {
            for (j = 0; j < deteMaxCol; j++) {
                int startX = deteX + j * deteHoriStep;
                int startY = deteY - ((deteMaxLine - 1 - i) * deteVertStep);

                deteArr[index] = sampleColor(startX, startY, deteRadius, deteRadius, 3, this.strictThreshold, "ciede2000", false);
                // index is incremented before the comparison, so special1Index is 1-based: 3 means
                // the third detection cell.
                index++;
                if (dat.getSpecial1Index() == index) {
                    // contrast here is the spread of the cell just sampled, even when that cell
                    // returned -1.
                    if (this.contrast > 2500) {
                        specialArr[0] = dat.getSpecial1Pos();
                    }
                } else {
                    if (this.contrast > 2500) {
                        this.warnFlag = 1;
                    }
                }
            }
        }

        // Shadow cells are added to the samples and sums that already hold the constructor's grid,
        // so checkShadow, classifyLight and checkAsymmetry work on both sets together. A cell that
        // failed to sample is left out and makes the shadow check invalid.
        for (i = 0; i < criArr.length; i++) {
            if (Arrays.binarySearch(shadowIndex, i) >= 0) {
                this.lastColor = criArr[i];//取色失败时为-1, 阴影判断无效
                if (this.lastColor == -1) {
                    this.shadowValid = false;
                    continue;//不计入取色
                }

                RgbColor rgb = new RgbColor(Color.red(this.lastColor), Color.green(this.lastColor), Color.blue(this.lastColor));
                this.samples.add(rgb);
                this.redSum = this.redSum + Color.red(this.lastColor);
                this.greenSum = this.greenSum + Color.green(this.lastColor);
                this.blueSum = this.blueSum + Color.blue(this.lastColor);
            }
        }

        // Code colours skip cells 0 and 1 and every shadow cell, packed in order; e.g. 10 cells
        // with shadows {5, 6} give entries from cells 2, 3, 4, 7, 8, 9 and leave the last four
        // slots 0.
        index = 0;
        this.criColors = new int[criArr.length];
        for (i = 2; i < criArr.length; i++) {
            if (index >= this.criColors.length) {
                break;
            }

            if (Arrays.binarySearch(shadowIndex, i) < 0) {
                this.criColors[index] = ColorMath.packColor((short) 0, (short) Color.red(criArr[i]), (short) Color.green(criArr[i]), (short) Color.blue(criArr[i]));

                index++;
            }
        }

        int returnColor = 0;

        // When blankReturn is 1, the mean of all samples goes into the next free slot; otherwise
        // returnColor stays 0 and the check below compares against it.
        if (dat.getBlankReturn() == 1) {
            returnColor = ColorMath.packColor((short) 0, (short) (this.redSum / samples.size() % 256), (short) (this.greenSum / samples.size() % 256), (short) (this.blueSum / samples.size() % 256));
            this.criColors[index] = returnColor;
        }

        this.deteColors = new int[deteArr.length];

        for (i = 0; i < deteArr.length; i++) {
            if (i >= this.deteColors.length) {
                break;
            }
            // A failed cell's -1 unpacks to channels 255, 255, 255 here.
            this.deteColors[i] = ColorMath.packColor((short) 0, (short) Color.red(deteArr[i]), (short) Color.green(deteArr[i]), (short) Color.blue(deteArr[i]));

            double contrastValue = ColorMath.deltaE2000(returnColor, this.deteColors[i], null);

            if (contrastValue > 18) {
                this.valid = 0;
            }
        }

        // specialPos holds one value: special1Pos when the special cell's spread exceeded 2500,
        // otherwise 0.
        this.specialPos = new int[1];

        for (i = 0; i < this.specialPos.length; i++) {
            if (i >= specialArr.length) {
                break;
            }
            this.specialPos[i] = specialArr[i];
        }

    }

    /**
     * 按四角偏移将原始坐标映射为照片坐标, 无法求出时返回null
     */
    private int[] mapToPhoto(Point[] oriOffsets, Point[] photoOffsets, int oriX, int oriY) {
        // a1 and a2 give x's fraction along the top (corner 1 to 2) and bottom (0 to 3) edges, and
        // a3 and a4 give y's fraction along the left (1 to 0) and right (2 to 3) edges; with
        // corners at x 37 and 990, x 513.5 gives a1 = 0.5.
        float oriOffset3X = oriOffsets[2].getX();
        float a1 = (1.0F * (float) (oriX - oriOffsets[1].getX())) / (float) (oriOffset3X - oriOffsets[1].getX());

        float oriOffset4X = oriOffsets[3].getX();
        float a2 = (1.0F * (float) (oriX - oriOffsets[0].getX())) / (float) (oriOffset4X - oriOffsets[0].getX());

        float oriOffset0Y = oriOffsets[0].getY();
        float a3 = (1.0F * (float) (oriY - oriOffsets[1].getY())) / (float) (oriOffset0Y - oriOffsets[1].getY());

        float oriOffset3Y = oriOffsets[3].getY();
        float a4 = (1.0F * (float) (oriY - oriOffsets[2].getY())) / (float) (oriOffset3Y - oriOffsets[2].getY());

        float photoOffset1X = photoOffsets[1].getX();
        float photoOffset2X = photoOffsets[2].getX();

        float photoOffset1Y = photoOffsets[1].getY();
        float photoOffset2Y = photoOffsets[2].getY();

        // v1 and v2 are the matching points on the photo's top and bottom edges, and v3 and v4 on
        // its left and right edges; the result is where line v1–v2 crosses line v3–v4.
        float v1x = photoOffset1X + a1 * (photoOffset2X - photoOffset1X);
        float v1y = photoOffset1Y + a1 * (photoOffset2Y - photoOffset1Y);


        float photoOffset0X = photoOffsets[0].getX();
        float photoOffset3X = photoOffsets[3].getX();

        float photoOffset0Y = photoOffsets[0].getY();
        float photoOffset3Y = photoOffsets[3].getY();

        float v2x = photoOffset0X + a2 * (photoOffset3X - photoOffset0X);
        float v2y = photoOffset0Y + a2 * (photoOffset3Y - photoOffset0Y);


        float v3x = photoOffset1X + a3 * (photoOffset0X - photoOffset1X);
        float v3y = photoOffset1Y + a3 * (photoOffset0Y - photoOffset1Y);

        float v4x = photoOffset2X + a4 * (photoOffset3X - photoOffset2X);
        float v4y = photoOffset2Y + a4 * (photoOffset3Y - photoOffset2Y);

        float aa1 = Math.abs(v2x - v1x);
        float aa2 = Math.abs(v4x - v3x);
        // Two vertical lines are parallel and have no single crossing, so the point cannot be
        // mapped.
        if (aa1 <= 0.0001F && aa2 <= 0.0001F) {
            return null;
        }

        float xx = 0.0F;
        float yy = 0.0F;
        // A vertical v1–v2 line cannot be given as a slope, so x is fixed at its average and y is
        // read off the other line.
        if (aa1 <= 0.0001F) {
            xx = (v2x + v1x) / 2;
            float p = (v4y - v3y) / (v4x - v3x);
            yy = v3y + p * (xx - v3x);
        } else if (aa2 <= 0.0001F) {
            xx = (v3x + v4x) / 2;
            float p = (v2y - v1y) / (v2x - v1x);
            yy = v1y + p * (xx - v1x);
        } else {
            float p1 = (v2y - v1y) / (v2x - v1x);
            float p2 = (v4y - v3y) / (v4x - v3x);
            // Lines with equal slopes never meet, so null is returned.
            if (Math.abs(p1 - p2) < 0.0001F) {
                return null;
            }
            // Solves v1y + p1(x − v1x) = v3y + p2(x − v3x) for x.
            xx = (v3y - v1y + p1 * v1x - p2 * v3x) / (p1 - p2);
            yy = v1y + p1 * (xx - v1x);
        }

        // Rounds to the nearest pixel, so callers get integer bitmap coordinates.
        return new int[]{Math.round(xx), Math.round(yy)};
    }

    /**
     * 检查图像是否有非对称性的干扰为
     *
     * @return 0：对称; 1：非对称
     */
    public int checkAsymmetry() {
        // With no samples it returns the stored result, 0 unless an earlier call set it.
        if (this.samples == null || this.samples.size() == 0) {
            return this.asymmetry;
        }

        int meanColor = ColorMath.packColor((short) 0, (short) (this.redSum / this.samples.size() % 256), (short) (this.greenSum / this.samples.size() % 256), (short) (this.blueSum / this.samples.size() % 256));
        int max = 0;

        for (RgbColor sample : this.samples) {
            int value = ColorMath.grayValue(sample.getColor());
            if (value > max) {
                max = value;
            }

            // Deltas here use colorDifference, not ΔE2000, so the sort order differs from
            // checkShadow's.
            sample.setDelta(ColorMath.colorDifference(meanColor, sample.getColor(), null));
        }

        Collections.sort(this.samples);

        // The middle entry by delta is compared with the brightest grey: max 210 and middle 60
        // give 150 > 140, so the image is flagged.
        if (Math.abs(max - ColorMath.grayValue(this.samples.get(this.samples.size() / 2).getColor())) > 2 * max / 3) {
            this.asymmetry = 1;
        }

        return this.asymmetry;
    }

    /**
     * 二值化处理
     */
    public Bitmap renderBinary() {

        Bitmap bit = null;
        int level = 0;
        // Reads one column at x = startX + width/2 down height rows, paints each row solid, then
        // rotates the bitmap 90 degrees.
        if (this.rotated) {//90度时
            bit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            int minValue = 255;//最小色
            int maxValue = 0;//最大色

            for (int i2 = 0; i2 < height; i2++) {
                int[] pos = mapToPhoto(this.oriOffsets, this.photoOffsets, (width / 2) + startX, startY + i2);

                if (pos == null) {
                    Log.d(TAG, "DecodeBitmap rgb2Binary getPhotoOffset x y offset null ");
                    continue;
                }

                int rgb = bitmap.getPixel(pos[0], pos[1]);
                int value = ColorMath.grayValue(rgb);
                if (value > maxValue) {
                    maxValue = value;
                }

                if (value < minValue) {
                    minValue = value;
                }
            }

            // Threshold is the midpoint, e.g. grey 40 to 200 gives 120; if no point maps, min 255
            // and max 0 give 127.
            int centerValue = (minValue + maxValue) / 2;
            for (int i2 = 0; i2 < height; i2++) {

                int[] pos = mapToPhoto(this.oriOffsets, this.photoOffsets, (width / 2) + startX, startY + i2);

                if (pos == null) {
                    Log.d(TAG, "DecodeBitmap rgb2Binary getPhotoOffset x y offset null ");
                    continue;
                }

                int color = bitmap.getPixel(pos[0], pos[1]);
                level = ColorMath.grayValue(color);

                if (level > centerValue) {//大于中间色为白色，否则黑色
                    level = 255;
                } else {
                    level = 0;
                }

                for (int i = 0; i < width; i++) {//将该直线所有像素置色
                    bit.setPixel(i, i2, Color.rgb(level, level, level));
                }
            }
            Matrix matrix = new Matrix();
            matrix.reset();
            matrix.postRotate(90);
            bit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
        } else {//0度时
            // Output is width × 3·height (705 × 111 with the constructor's values), each column
            // filled from one pixel on the line y = startY.
            bit = Bitmap.createBitmap(width, 3 * height, Bitmap.Config.ARGB_8888);
            int minValue = 255;//最小色
            int maxValue = 0;//最大色

            for (int i2 = 0; i2 < this.width; i2++) {//统计从宽轴方向检测的最大像素与最小像素
                int[] pos = mapToPhoto(this.oriOffsets, this.photoOffsets, i2 + this.startX, this.startY);

                if (pos == null) {
                    Log.d(TAG, "DecodeBitmap rgb2Binary getPhotoOffset x y offset null ");
                    continue;
                }

                int color = bitmap.getPixel(pos[0], pos[1]);
                int value = ColorMath.grayValue(color);
                if (value > maxValue) {
                    maxValue = value;
                }

                if (value < minValue) {
                    minValue = value;
                }

            }

            int centerValue = (minValue + maxValue) / 2;//取该中间值

            // Each point is mapped and read again instead of reusing the first pass's values.
            for (int i2 = 0; i2 < this.width; i2++) {//结合高轴，二值化像素
                int pos[] = mapToPhoto(this.oriOffsets, this.photoOffsets, i2 + this.startX, this.startY);

                if (pos == null) {
                    Log.d(TAG, "DecodeBitmap rgb2Binary getPhotoOffset x y offset null ");
                    continue;
                }

                int rgbColor = bitmap.getPixel(pos[0], pos[1]);
                int value = ColorMath.grayValue(rgbColor);

                if (value > centerValue) {//大于中间色为白色，否则黑色
                    level = 255;
                } else {
                    level = 0;
                }

                for (int i = 0; i < 3 * this.height; i++) {//将该直线所有像素置色
                    bit.setPixel(i2, i, Color.rgb(level, level, level));
                }
            }

        }

        return bit;
    }

    /**
     * yuv图像旋转为90度
     */
    public static byte[] rotateYuv(byte[] data, int imageWidth, int imageHeight) {
        // Expects a luma plane of width × height bytes followed by interleaved two-byte chroma
        // pairs at half resolution, and rotates both 90 degrees clockwise.
        byte[] yuv = new byte[data.length];
        //获得yuv的y+uv数据
        int size = imageWidth * imageHeight;
        int uvIndex = size;

        int i = 0;
        int j = 0;

        for (i = 0; i < imageHeight; i++) {
            for (j = 0; j < imageWidth; j++) {
                // Input row i, column j goes to output row j, column height − 1 − i, so row 0,
                // column 0 lands at index height − 1.
                yuv[j * imageHeight + imageHeight - i - 1] = data[i * imageWidth + j];
            }
        }

        // Chroma pairs move as units with their byte order kept; each output chroma row is height
        // bytes wide.
        for (j = 0; j < imageHeight; j += 2) {
            for (i = 0; i < imageWidth / 2; i++) {
                yuv[size + i * imageHeight + imageHeight - j - 2] = data[uvIndex];
                yuv[size + i * imageHeight + imageHeight - j - 1] = data[uvIndex + 1];
                uvIndex += 2;
            }
        }

        return yuv;
    }

    /**
     * 1 unless decodeCard found a detection colour more than 18 away from the return colour.
     */
    public int getValid() {
        return this.valid;
    }

}
