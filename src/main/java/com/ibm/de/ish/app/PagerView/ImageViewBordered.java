/*
 * Draws a 1dp grey anti-aliased rectangle as a border inside an ImageView, inset by a 1dp margin.
 * Every constructor ends in the three-argument one, which computes the padding and builds the
 * border Paint. onDraw then paints the image first and the border over it.
 */
package com.ibm.de.ish.app.PagerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.utils.Utils.ConvertPixels;

public class ImageViewBordered extends ImageView {
    private Paint mBorderPaint;
    private float stroke_width;
    private int padding;
    private Context context;

    public ImageViewBordered(final Context context) {
        // Chains through the two-argument constructor, so this path also applies the view padding.
        this(context, null);
        this.context = context;
        padding = ConvertPixels.convertDpToPixel(1,context);
    }

    public ImageViewBordered(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        padding = ConvertPixels.convertDpToPixel(1,context);
        // Only the one- and two-argument paths set view padding; a direct three-argument call
        // draws the border without padding the image.
        setPadding(padding,padding,padding,padding);
    }

    public ImageViewBordered(final Context context, final AttributeSet attrs,
                             final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.padding = ConvertPixels.convertDpToPixel(1,context);
        // Must come after context is assigned, because the stroke width is converted from dp using
        // that field.
        initBorderPaint();
    }

    private void initBorderPaint() {
        stroke_width = ConvertPixels.convertDpToPixel(1,context);
        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(getResources().getColor(R.color.grey));
        mBorderPaint.setStrokeWidth(stroke_width);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(padding, padding, getWidth() - padding, getHeight() - padding, mBorderPaint);
    }
}
