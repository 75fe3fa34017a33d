package com.example.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that draws a picture behind its pages. The picture shifts with the scroll position,
 * so that going from the first page to the last moves it across all of its width beyond the
 * screen's.
 */
public class ParallaxViewPager extends ViewPager {

    private Bitmap bitmap;
    private int scaleType;
    /** Picture pixels per pixel of the pager, and picture pixels that it moves per page. */
    private float pixelsPerPixel, pixelsPerPage;
    private final Rect source = new Rect(), destination = new Rect();

    public ParallaxViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The picture drawn behind the pages; null draws none. */
    public void setBackground(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidateParallaxParameters();
    }

    /** 0 scales the picture to the pager's height; any other value draws it at its own size. */
    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
        invalidateParallaxParameters();
    }

    /** Works out again, for the current picture, size and page count, how far the picture moves. */
    public void invalidateParallaxParameters() {
        // This is skipped before layout, where a height of 0 would divide by zero; onSizeChanged
        // runs it again once the pager has a size.
        if (bitmap != null && getHeight() > 0) {
            pixelsPerPixel = scaleType == 0 ? (float) bitmap.getHeight() / getHeight() : 1f;
            int lastPage = getAdapter() == null ? 0 : getAdapter().getCount() - 1;
            // Take a 600×400 picture, a pager 200 wide and 400 high, and three pages. Scaling
            // gives pixelsPerPixel 1, beyondScreen is 400, and pixelsPerPage is 200.
            float beyondScreen = bitmap.getWidth() - getWidth() * pixelsPerPixel;
            // A single page, or a picture narrower than the screen, gives 0, so the picture stays
            // still.
            pixelsPerPage = lastPage > 0 ? Math.max(0, beyondScreen) / lastPage : 0;
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        invalidateParallaxParameters();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null && getWidth() > 0) {
            // On the last page scrollX is lastPage widths, so left reaches beyondScreen and the
            // picture's right edge is shown.
            int left = (int) (pixelsPerPage * getScrollX() / getWidth());
            source.set(left, 0, left + (int) (getWidth() * pixelsPerPixel),
                    (int) (getHeight() * pixelsPerPixel));
            // The canvas scrolls with the pages, so the destination follows scrollX to keep the
            // picture on screen.
            destination.set(getScrollX(), 0, getScrollX() + getWidth(), getHeight());
            canvas.drawBitmap(bitmap, source, destination, null);
        }
        // The picture is drawn first so the pages lie on top of it.
        super.onDraw(canvas);
    }
}
