/*
 * Decodes a drawable resource into a Bitmap. BitmapFactory returns null when the resource cannot
 * be decoded as an image.
 */
package com.elvimex.icheck.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoader {
    public static Bitmap load(Resources resources, int drawableId) {
        return BitmapFactory.decodeResource(resources, drawableId);
    }
}
