/*
 * Shrinks a single-line text view's font until its text fits the width inside the padding. The
 * constructors record the starting size in defaultTextSize. Each setText restores that size,
 * clears hasSetTextSize and reruns resizeTextForView. onSizeChanged reruns it once a width is
 * known. The sizing pass measures the text with a Paint, stepping down one pixel at a time to no
 * less than minScale times the default size, and then sets the flag so it does no more work until
 * the next setText.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class ResizingTextView extends AppCompatTextView {
    /**
     * Starting size in pixels, read from the view after the superclass constructor; setText only
     * resizes while this is positive, so calls made before it is recorded are skipped.
     */
    public float defaultTextSize = -1;
    /**
     * Fraction of defaultTextSize that the text is never shrunk below.
     */
    public float minScale = 0.5f;
    /**
     * True once a sizing pass has applied a size; further passes return early until setText clears
     * it.
     */
    public boolean hasSetTextSize = false;

    public ResizingTextView(Context context) {
        super(context);

        defaultTextSize = this.getTextSize();
    }

    public ResizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        defaultTextSize = this.getTextSize();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);

        if (defaultTextSize > 0) {
            hasSetTextSize = false;
            // Restoring the default first lets a shorter new string grow back instead of keeping
            // the size chosen for the previous text.
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
            resizeTextForView();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Width is only known after layout, so text set earlier gets sized here.
        resizeTextForView();
    }

    public void resizeTextForView() {
        // No width to measure against yet; the flag stays false so onSizeChanged can retry later.
        if (this.getWidth() == 0) {
            return;
        }

        // Text already wrapped onto several lines keeps its current size.
        if(this.getLineCount() > 1) {
            return;
        }

        // get out if already set text size
        if (hasSetTextSize == true) {
            return;
        }

        // get the string and figure out the text size here
        String s = this.getText().toString();
        float textSize = 0;

        float viewWidth = this.getWidth() - this.getPaddingRight() - this.getPaddingLeft();
        float minSize = this.defaultTextSize * minScale;

        float hardTextSize;
        Paint myPaint = new Paint();
        myPaint.setAntiAlias(true);
        hardTextSize = defaultTextSize;
        myPaint.setTextSize(hardTextSize);

        // Example: default 40px and minScale 0.5 give minSize 20; text too wide at 40 is tried at
        // 39, 38 and so on, stopping at the first size that fits or clamping at 20.
        while (hardTextSize > minSize && myPaint.measureText(s) > viewWidth) {
            hardTextSize--;
            if (hardTextSize <= minSize) {
                // never go below the minimum size
                hardTextSize = minSize;
                break;
            }
            myPaint.setTextSize(hardTextSize);
        }

        textSize = hardTextSize;

        // The flag is set before the size is applied, so a size change caused by this call returns
        // early instead of starting another pass.
        hasSetTextSize = true;
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
