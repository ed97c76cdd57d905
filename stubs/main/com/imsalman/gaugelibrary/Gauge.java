package com.imsalman.gaugelibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small replacement, written for this project, for the gauge library that no registry here
 * serves: a half-circle dial from 0 (left) to 180 (right) with a pointer at the current value,
 * coloured from the point start colour at the centre to the point end colour at the tip. A pointer
 * whose colours are both 0 (transparent) is not seen.
 */
public class Gauge extends View {
    private static final int START_VALUE = 0;
    private static final int END_VALUE = 180;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pointStartColor = Color.RED;
    private int pointEndColor = Color.RED;
    private int value = (START_VALUE + END_VALUE) / 2;

    public Gauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(4 * density);
        arcPaint.setColor(Color.GRAY);
        pointPaint.setStrokeWidth(4 * density);
        pointPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setPointStartColor(int color) {
        pointStartColor = color;
        invalidate();
    }

    public void setPointEndColor(int color) {
        pointEndColor = color;
        invalidate();
    }

    public void setValue(int value) {
        this.value = Math.max(START_VALUE, Math.min(END_VALUE, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = arcPaint.getStrokeWidth();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width / 2, height) - stroke;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + (height + radius) / 2;
        canvas.drawArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), 180, 180, false, arcPaint);
        double angle = Math.PI * (1 + (double) (value - START_VALUE) / (END_VALUE - START_VALUE));
        float tipX = cx + (float) (Math.cos(angle) * radius * 0.9);
        float tipY = cy + (float) (Math.sin(angle) * radius * 0.9);
        pointPaint.setShader(new LinearGradient(cx, cy, tipX, tipY, pointStartColor, pointEndColor, Shader.TileMode.CLAMP));
        canvas.drawLine(cx, cy, tipX, tipY, pointPaint);
    }
}
