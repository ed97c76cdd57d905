package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Small replacement, written for this project, for the discrete seek bar library that no registry
 * here serves: a horizontal bar with integer positions from min to max. While the thumb is dragged
 * the value text, made by the numeric transformer, is shown in a bubble over the thumb. A touch on
 * the track away from the thumb moves the thumb there only when track clicks are allowed.
 */
public class DiscreteSeekBar extends View {
    /** Turns a position into the number or text shown for it. */
    public interface NumericTransformer {
        /** The number shown for a position. */
        int transform(int value);

        /** The text shown for a position, used when useStringTransform() is true. */
        String transformToString(int value);

        boolean useStringTransform();
    }

    /** Told of drags and of position changes. */
    public interface OnProgressChangeListener {
        /** A drag starts. */
        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        /** The position changed, by the user or in code. */
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        /** A drag ends. */
        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int accentColor;
    private int min = 0;
    private int max = 100;
    private int value = 0;
    private boolean allowTrackClick = true;
    private boolean dragging;
    private NumericTransformer transformer;
    private OnProgressChangeListener listener;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        TypedValue typedValue = new TypedValue();
        accentColor = context.getTheme().resolveAttribute(android.R.attr.colorAccent, typedValue, true)
                && typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT ? typedValue.data : 0xFF3F51B5;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * density);
    }

    public void setMin(int min) {
        this.min = min;
        if (max < min) {
            max = min;
        }
        s(value, false);
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        if (min > max) {
            min = max;
        }
        s(value, false);
        invalidate();
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return value;
    }

    public void setProgress(int value) {
        s(value, false);
    }

    /** Moves to a position, kept inside min..max, and tells the listener when it changed. */
    public void s(int value, boolean fromUser) {
        value = Math.max(min, Math.min(max, value));
        if (value != this.value) {
            this.value = value;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(this, value, fromUser);
            }
        }
    }

    /** The text shown for a position. */
    public String g(int value) {
        if (transformer == null) {
            return String.valueOf(value);
        }
        return transformer.useStringTransform() ? transformer.transformToString(value) : String.valueOf(transformer.transform(value));
    }

    public void setAllowTrackClick(boolean allow) {
        allowTrackClick = allow;
    }

    public void setNumericTransformer(NumericTransformer transformer) {
        this.transformer = transformer;
        invalidate();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (48 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    private float trackLeft() {
        return getPaddingLeft() + 12 * density;
    }

    private float trackWidth() {
        return Math.max(1, getWidth() - getPaddingRight() - 12 * density - trackLeft());
    }

    private float thumbX() {
        return trackLeft() + (max == min ? 0 : trackWidth() * (value - min) / (max - min));
    }

    private int valueAt(float x) {
        float fraction = Math.max(0, Math.min(1, (x - trackLeft()) / trackWidth()));
        return min + Math.round(fraction * (max - min));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean onThumb = Math.abs(event.getX() - thumbX()) <= 24 * density;
                if (!onThumb && !allowTrackClick) {
                    return false;
                }
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                if (!onThumb) {
                    s(valueAt(event.getX()), true);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    s(valueAt(event.getX()), true);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (listener != null) {
                        listener.onStopTrackingTouch(this);
                    }
                    invalidate();
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float x = thumbX();
        int color = isEnabled() ? accentColor : Color.GRAY;
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(trackLeft(), y, trackLeft() + trackWidth(), y, paint);
        paint.setColor(color);
        canvas.drawLine(trackLeft(), y, x, y, paint);
        if (!dragging) {
            canvas.drawCircle(x, y, 6 * density, paint);
            return;
        }
        // The bubble: the value text on a rounded box centred on the thumb.
        String text = g(value);
        float half = paint.measureText(text) / 2 + 8 * density;
        canvas.drawRoundRect(new RectF(x - half, y - 12 * density, x + half, y + 12 * density), 12 * density, 12 * density, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, x, y - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
