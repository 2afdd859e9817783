/*
 * Custom view that draws a grey ring with a coloured arc on top, whose sweep shows progress out of
 * 100. The setters store the new value and call postInvalidate, so onDraw picks up the new state
 * on the next frame even when a setter runs off the UI thread.
 */
package com.lanvotor.selledor.controler.testing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 倒计时圆环：灰色整圆为底，进度颜色的圆弧从顶端顺时针画到 progress/100
 */
public class RoundProgressBar extends View {

    private static final int MAX = 100;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private float roundWidth;
    private int roundColor = Color.parseColor("#dddddd");
    private int cricleProgressColor = Color.parseColor("#ff7e91");
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 8dp converted to pixels, for example 16px at density 2.
        roundWidth = 8 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is reduced by half the stroke width so the stroke stays inside the view. A
        // 200x160 view with a 16px stroke gives a radius of 80-8=72.
        float radius = Math.min(cx, cy) - roundWidth / 2;
        paint.setColor(roundColor);
        canvas.drawCircle(cx, cy, radius, paint);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setColor(cricleProgressColor);
        // The arc starts at -90 degrees, the top of the circle, and sweeps clockwise. 360f makes
        // the math float, so progress 25 gives a 90-degree sweep.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.cricleProgressColor = cricleProgressColor;
        postInvalidate();
    }

    /**
     * @param progress 0-100，超出的值按边界处理
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
    }
}
