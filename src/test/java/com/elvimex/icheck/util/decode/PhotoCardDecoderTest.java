/*
 * Builds card pictures pixel by pixel in the reference layout and runs PhotoCardDecoder on them,
 * using the picture's own corners as the guide frame. Card definitions are reset before every
 * test. The tests compare decoded colours with the drawn ones, check the light class at different
 * brightness and pad layouts, and test Md5Util.
 */
package com.elvimex.icheck.util.decode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.elvimex.icheck.entity.CardData;
import com.elvimex.icheck.util.AppState;
import com.elvimex.icheck.util.Md5Util;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The card reader on pictures built here. Robolectric's default (legacy) graphics keeps real pixels in
 * Bitmap (and PNG files through ImageIO), and it runs on Arm as on x86; the native graphics library
 * has no Linux Arm build, so it is not used.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoCardDecoderTest {
    /** The card layout the backend replacement sends (seed.json cardGeometry), as "CARD" and as product "U01". */
    static final String GEOMETRY = "\"criMaxLine\":4,\"criMaxCol\":7,\"criMaxNumber\":28,\"criHoriStep\":120,"
            + "\"criVertStep\":70,\"criX\":150,\"criY\":130,\"criRadius\":6,\"deteMaxLine\":1,\"deteMaxCol\":6,"
            + "\"deteMaxNumber\":6,\"deteHoriStep\":130,\"deteVertStep\":60,\"deteX\":180,\"deteY\":470,"
            + "\"deteRadius\":8,\"shadowValue\":30,\"shadowIndex\":\"[2,9]\",\"blankReturn\":1";

    @Before
    public void cards() {
        // CARD and U01 share one geometry. A definition is found by the code's first three
        // characters, so U0100001 picks U01.
        AppState.getInstance().setCardList(CardData.jsonToCardList(
                "[{\"typeCode\":\"CARD\"," + GEOMETRY + "},{\"typeCode\":\"U01\"," + GEOMETRY + "}]"));
        AppState.getInstance().setMobileParam(null);
    }

    /**
     * The scanner's guide frame of a card: the reference layout moved by -37,-37 (954 x 524), white, with the
     * product code (if any) as Code 128 on the top strip (x 160..864 at y 37), the 4 x 7 criterion cells (0 white,
     * 1 black, 2 and 9 shadow grey, the others refs in order) and the 6 pads; every colour times light.
     */
    public static Bitmap cardPicture(String code, int[] refs, int[] pads, double light) {
        int w = 954;
        int[] px = new int[w * 524];
        Arrays.fill(px, Color.WHITE);
        // A null code gives a 1 x 1 matrix, which the loop's code != null test skips. The offset
        // 123 is 160 - 37, so the barcode starts at picture x 123 on rows 0..29, and reference y
        // 37 becomes picture row 0.
        BitMatrix bars = code == null ? new BitMatrix(1) : new Code128Writer().encode(code, BarcodeFormat.CODE_128, 705, 30);
        for (int y = 0; code != null && y < bars.getHeight(); y++) {
            for (int x = 0; x < bars.getWidth(); x++) {
                if (bars.get(x, y)) px[y * w + 123 + x] = Color.BLACK;
            }
        }
        for (int i = 0, k = 0; i < 28; i++) {
            // Cells 0, 1, 2 and 9 are fixed, so refs supplies the other 24 in order. Cell 8, for
            // example, is at column 1, row 1, with centre (233, 163). Discs use radius 9, larger
            // than criRadius 6.
            int color = i == 0 ? Color.WHITE : i == 1 ? Color.BLACK : i == 2 || i == 9 ? 0xFF808080 : refs[k++];
            disc(px, w, 150 + 120 * (i % 7) - 37, 130 + 70 * (i / 7) - 37, 9, color);
        }
        // Pads get radius 11, larger than deteRadius 8, around (143 + 130j, 433); the last pad, j
        // = 5, is centred at x 793.
        for (int j = 0; j < 6; j++) disc(px, w, 180 + 130 * j - 37, 470 - 37, 11, pads[j]);
        for (int i = 0; i < px.length; i++) {
            // Color.rgb sets alpha to 255 and the casts truncate: at light 0.5, white becomes 127
            // in each channel.
            px[i] = Color.rgb((int) (Color.red(px[i]) * light), (int) (Color.green(px[i]) * light), (int) (Color.blue(px[i]) * light));
        }
        Bitmap bitmap = Bitmap.createBitmap(w, 524, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(px, 0, w, 0, 0, w, 524);
        return bitmap;
    }

    /**
     * The disc must fit inside the w-wide array, since each point is stored at index y * w + x.
     */
    private static void disc(int[] px, int w, int cx, int cy, int r, int color) {
        for (int y = cy - r; y <= cy + r; y++) {
            for (int x = cx - r; x <= cx + r; x++) {
                if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r) px[y * w + x] = color;
            }
        }
    }

    /** The guide frame's corners in the decoder's order: bottom-left, top-left, top-right, bottom-right. */
    static Point[] corners() {
        return new Point[]{new Point(0, 523), new Point(0, 0), new Point(953, 0), new Point(953, 523)};
    }

    private static int[] lightRefs() {
        int[] refs = new int[24];
        // Every reference differs, so a misplaced cell changes the result. Index 0 is (200, 230,
        // 190) and index 23 is (223, 207, 213).
        for (int i = 0; i < 24; i++) refs[i] = Color.rgb(200 + i, 230 - i, 190 + i);
        return refs;
    }

    private static int[] lightPads() {
        int[] pads = new int[6];
        for (int j = 0; j < 6; j++) pads[j] = Color.rgb(210 + 5 * j, 190, 220 - 5 * j);
        return pads;
    }

    private static int[] rgb(int[] colors) {
        int[] out = new int[colors.length];
        // Drops alpha, so the expected values are plain 24-bit RGB for the colour comparison.
        for (int i = 0; i < colors.length; i++) out[i] = colors[i] & 0xFFFFFF;
        return out;
    }

    @Test
    public void decodeCardGivesBackTheReferenceAndPadColours() {
        PhotoCardDecoder decoder = new PhotoCardDecoder(cardPicture("U0100001", lightRefs(), lightPads(), 1), corners());
        decoder.decodeCard("U0100001");
        // Only the first 24 criterion colours are compared. The picture is drawn at light 1, so
        // the colours must come back unchanged.
        assertArrayEquals(rgb(lightRefs()), Arrays.copyOf(decoder.getCriColors(), 24));
        assertArrayEquals(rgb(lightPads()), decoder.getDeteColors());
    }

    @Test
    public void classifyLightTellsADarkPictureFromAWellLitOne() {
        assertEquals(2, new PhotoCardDecoder(cardPicture("U0100001", lightRefs(), lightPads(), 1), corners()).classifyLight());
        assertEquals(0, new PhotoCardDecoder(cardPicture("U0100001", lightRefs(), lightPads(), 0.5), corners()).classifyLight());

        // A dim picture whose pads each have a black corner, too uneven to sample, stays dark.
        Bitmap dim = cardPicture("U0100001", lightRefs(), lightPads(), 0.84);
        for (int j = 0; j < 6; j++) {
            // Each 11 x 11 square runs from 11 pixels left of and above a pad's centre (143 +
            // 130j, 433) to one pixel short of it, blacking that pad's upper-left quarter.
            for (int y = 422; y < 433; y++) {
                for (int x = 132 + 130 * j; x < 143 + 130 * j; x++) dim.setPixel(x, y, Color.BLACK);
            }
        }
        assertEquals(0, new PhotoCardDecoder(dim, corners()).classifyLight());
    }

    @Test
    public void aCardWithTwoPadRowsIsSampledUpwardFromItsBase() {
        // Two pad rows 100 apart sit at 370 and 470 (the base), as decodeCard reads them.
        AppState.getInstance().setCardList(CardData.jsonToCardList("[{\"typeCode\":\"CARD\","
                + GEOMETRY.replace("\"deteMaxLine\":1", "\"deteMaxLine\":2").replace("\"deteVertStep\":60", "\"deteVertStep\":100") + "}]"));
        // cardPicture still draws only the base row, so the upper row, at picture y 333, falls on
        // white background; the light class must still be 2.
        assertEquals(2, new PhotoCardDecoder(cardPicture("U0100001", lightRefs(), lightPads(), 1), corners()).classifyLight());
    }

    @Test
    public void md5HashGivesTheSixteenCharacterForm() {
        // MD5("123456") = e10adc3949ba59abbe56e057f20f883e; the app sends hex characters 8..23.
        assertEquals("49ba59abbe56e057", Md5Util.md5Hash("123456"));
        // Empty input gives null rather than a hash.
        assertNull(Md5Util.md5Hash(""));
    }
}
