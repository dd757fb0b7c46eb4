/*
 * A level gauge drawn from two bitmaps built once in the constructor: a 240 dp disc and a 40 dp
 * bubble. The view measures itself to the disc's size. It draws the disc at the origin, a ring at
 * the centre while leveled is true, and then the bubble at bubbleX/bubbleY. The public fields are
 * written from outside and show on the next draw.
 */
package com.elvimex.icheck.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水平仪：圆形底盘和气泡。Level 按方向传感器的值设置 bubbleX/bubbleY（气泡左上角，
 * 以底盘左上角为原点）和 leveled（已水平），再 postInvalidate。
 */
public class PlaneView extends View {
    public Bitmap back;
    public Bitmap bubble;
    public float bubbleX;
    public float bubbleY;
    public boolean leveled;

    private Paint levelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PlaneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        int backSize = (int) (240 * density);
        int bubbleSize = (int) (40 * density);
        back = circle(backSize, Color.rgb(230, 240, 250), Color.rgb(120, 150, 180));
        bubble = circle(bubbleSize, Color.rgb(140, 200, 90), Color.rgb(80, 140, 40));
        // The bubble starts centred: at density 1 this is (240 - 40) / 2 = 100 on both axes.
        bubbleX = (backSize - bubbleSize) / 2f;
        bubbleY = (backSize - bubbleSize) / 2f;
        levelPaint.setStyle(Paint.Style.STROKE);
        levelPaint.setStrokeWidth(3 * density);
        levelPaint.setColor(Color.rgb(40, 160, 60));
    }

    private static Bitmap circle(int size, int fill, int stroke) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fill);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(stroke);
        // The outline radius is reduced by 1 so the 2px stroke ends at the bitmap's edge instead
        // of being clipped.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - 1, paint);
        return bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize lets an exact or at-most size from the parent override the disc size.
        setMeasuredDimension(resolveSize(back.getWidth(), widthMeasureSpec),
                resolveSize(back.getHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(back, 0, 0, null);
        // 水平时在中心画一个绿圈
        float c = back.getWidth() / 2f;
        // The ring's radius is 4px larger than the bubble's, so a centred bubble sits inside the
        // ring.
        float r = bubble.getWidth() / 2f + 4;
        if (leveled) {
            canvas.drawCircle(c, c, r, levelPaint);
        }
        canvas.drawBitmap(bubble, bubbleX, bubbleY, null);
    }
}
