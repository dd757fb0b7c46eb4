/*
 * Crops a bitmap to a circle by painting a filled circle on a blank canvas and then drawing the
 * source over it so that only pixels inside the circle remain.
 */
package com.elvimex.icheck.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class ToRoundBitmap {
	public static Bitmap toRoundBitmap(Bitmap bitmap)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int side;
		// side is the shorter edge. A 200×300 input gives side 200 and a circle of radius 100 in
		// the top-left square.
		if (width < height) {
			side = width;
		} else {
			side = height;
		}
		 
		// The output keeps the input's full size, so in that example the bottom 100 rows stay
		// transparent.
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		 
		final Paint paint = new Paint();
		paint.setAntiAlias(true);// 设置画笔无锯齿
		final RectF rectF = new RectF(0.0F, 0.0F, side, side);
		
		// 画圆角矩形，第一个参数为图形显示区域，第二个参数和第三个参数分别是水平圆角半径和垂直圆角半径。
		canvas.drawRoundRect(rectF, side / 2, side / 2, paint);

		// SRC_IN keeps source pixels only where the circle was already painted.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// 设置两张图片相交时的模式
		// The top-left side×side square of the input is drawn into the square, so nothing is squashed.
		canvas.drawBitmap(bitmap, new Rect(0, 0, side, side), rectF, paint); // 以Mode.SRC_IN模式合并bitmap和已经draw了的Circle
		
		return output;
	}
}
