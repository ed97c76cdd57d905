/*
 * Floating value label for a seek bar: a view group that paints an animated ThumbDrawable behind a
 * single TextView. The constructor reads styled attributes, builds the text view and the drawable,
 * and makes this view the drawable's callback and listener. Attaching to a window starts the open
 * animation and detaching stops it, while dismiss hides the text and animates closed. The drawable
 * reports start and stop back through OnThumbListener, which shows the text and passes both events
 * on to the parent when the parent also listens. setLabel measures the text into a square size
 * that onMeasure and onLayout then use.
 */
package ui.seekbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import view.ViewCompat;

import compat.SeekBarCompat;
import drawable.ThumbDrawable;
import drawable.ThumbDrawable.OnThumbListener;

import org.adw.library.widgets.discreteseekbar.b_2;
import org.adw.library.widgets.discreteseekbar.c_2;
import org.adw.library.widgets.discreteseekbar.d_2;

public class SeekBarValueBubble extends ViewGroup implements OnThumbListener {
    /**
     * Painted before the children in dispatchDraw, and accepted in verifyDrawable so its
     * invalidations redraw this view.
     */
    ThumbDrawable bubbleDrawable;
    /**
     * Side of the square text area: the larger of the label's measured width and height, set by
     * setLabel.
     */
    private int bubbleSize;
    /**
     * Extra pixels added below the bubble in onMeasure.
     */
    private int bottomOffset;
    private TextView valueView;


    public SeekBarValueBubble(Context context, AttributeSet attrs, int defStyle, String initialValue, int bubbleColor, int bottomOffset) {
        super(context, attrs, defStyle);
        setVisibility(VISIBLE);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, d_2.a, b_2.a, c_2.b);

        // 4 dp truncated to whole pixels, then doubled; density 2.5 gives 10 px, then 20 px.
        int padding = ((int) (4 * metrics.density)) * 2;
        int textAppearance = styledAttributes.getResourceId(d_2.h, c_2.a);

        valueView = new TextView(context);

        valueView.setPadding(padding, 0, padding, 0);

        valueView.setTextAppearance(context, textAppearance);
        valueView.setGravity(Gravity.CENTER);
        valueView.setText(initialValue);
        valueView.setMaxLines(1);
        valueView.setSingleLine(true);

        SeekBarCompat.setTextDirection(valueView, 0x5);

        // The text stays hidden until the drawable calls onStart.
        valueView.setVisibility(INVISIBLE);

        setPadding(padding, padding, padding, padding);

        // setLabel replaces the text set above with "-" plus the value and sizes the bubble from
        // that text.
        setLabel(initialValue);

        this.bottomOffset = bottomOffset;

        ColorStateList bubbleColorStateList = styledAttributes.getColorStateList(d_2.c);

        bubbleDrawable = new ThumbDrawable(bubbleColorStateList, bubbleColor);
        // The callback lets the drawable invalidate this view, and verifyDrawable accepts it for
        // that.
        bubbleDrawable.setCallback(this);
        bubbleDrawable.setListener(this);
        bubbleDrawable.setPadding(padding);

        ViewCompat.setElevation(this, styledAttributes.getDimension(d_2.d, 8 * metrics.density));

        SeekBarCompat.setOutlineProvider(this, bubbleDrawable);

        // Recycled only after the last attribute read.
        styledAttributes.recycle();
    }

    @Override
    public void onStart() {
        valueView.setVisibility(View.VISIBLE);
        // Forwarded only when the parent also implements the listener.
        if (getParent() instanceof OnThumbListener) {
            ((OnThumbListener) getParent()).onStart();
        }
    }

    @Override
    public void onStop() {
        if (getParent() instanceof OnThumbListener) {
            ((OnThumbListener) getParent()).onStop();
        }
    }

    public void dismiss() {
        // Any running animation is stopped before the close animation begins.
        bubbleDrawable.stop();

        valueView.setVisibility(View.INVISIBLE);

        bubbleDrawable.animateClose();
    }

    public void startAnimation() {
        bubbleDrawable.stop();

        bubbleDrawable.animateOpen();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The drawable goes first so the children's text is painted over it.
        bubbleDrawable.draw(canvas);

        super.dispatchDraw(canvas);
    }

    public void setLabel(String value) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // The "-" prefix is part of the measured text, so the bubble for "100" is sized for
        // "-100".
        valueView.setText("-" + value);

        // AT_MOST with the screen size lets the text take its natural size, capped at the display
        // bounds.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST);

        valueView.measure(widthMeasureSpec, heightMeasureSpec);

        int max = Math.max(valueView.getMeasuredWidth(), valueView.getMeasuredHeight());

        bubbleSize = max;

        // Re-adding applies fresh square layout params of bubbleSize; on the constructor's call
        // the view is not yet a child.
        removeView(valueView);
        addView(valueView, new FrameLayout.LayoutParams(bubbleSize, bubbleSize, Gravity.TOP | Gravity.LEFT));
    }

    public CharSequence getValue() {
        return valueView.getText();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The open animation restarts on every attach.
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        bubbleDrawable.stop();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();

        // These hold the inner right and bottom edges, not padding amounts.
        int paddingRight = getWidth() - getPaddingRight();
        int paddingBottom = getHeight() - getPaddingBottom();

        valueView.layout(paddingLeft, paddingTop,
                paddingLeft + bubbleSize,
                paddingTop + bubbleSize);

        // The drawable spans the whole padded area, while the text occupies only the top square.
        bubbleDrawable.setBounds(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int desiredWidth = bubbleSize + getPaddingLeft() + getPaddingRight();
        int desiredHeight = bubbleSize + getPaddingTop() + getPaddingBottom();

        // Adds half the excess of the diagonal (about side times 1.41) over the side, e.g.
        // bubbleSize 40 gives (int)(56.4 - 40) = 16, then 8.
        desiredHeight += (int) (((float) bubbleSize) * 1.41f - ((float) bubbleSize)) / 2;
        desiredHeight += bottomOffset;
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    public void setValue(CharSequence text) {
        // Unlike setLabel, this neither adds the prefix nor re-measures, so bubbleSize keeps its
        // last value.
        valueView.setText(text);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == bubbleDrawable || super.verifyDrawable(who);
    }
}
