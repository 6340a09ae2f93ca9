/*
 * Draws a row of dots for a ViewPager's pages, centred horizontally, with the selected page's dot
 * filled and the rest outlined. setViewPager moves the page-change listener and the data-set
 * observer from the old pager and adapter to the new ones, then recounts. Both listeners write
 * into the shared fields count and current and ask for a new layout and a redraw, so onMeasure and
 * onDraw read the latest page count and selection. Every constructor calls init, which sets sizes
 * from the display density before any measure.
 */
package com.evnoza.common.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Page indicator for a ViewPager: one circle per page, centred in the view. The current page is
 * a filled circle and the others are outlines.
 */
public class CircleIndicator extends View {

    /**
     * Both paints use this one grey, so only the paint style tells the selected dot from the
     * others.
     */
    private static final int DOT_COLOR = 0xFF757575;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both values are in pixels and come from density in init; at density 2 the radius is 8px and
     * the gap is 16px.
     */
    private float radius;
    private float spacing;

    private ViewPager viewPager;
    private PagerAdapter adapter;
    private int count;
    private int current;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Only the settled selection is used and scroll offsets are ignored, so the filled dot
            // jumps between pages instead of sliding.
            current = position;
            invalidate();
        }
    };

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Runs when the adapter reports changed data, so added or removed pages resize and
            // redraw the row.
            updateCount();
        }
    };

    public CircleIndicator(Context context) {
        super(context);
        init();
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        spacing = 8 * density;

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(DOT_COLOR);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(DOT_COLOR);
    }

    /**
     * Follows the pager's current adapter and page. Call it again whenever the pager gets a new
     * adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        // Detaching from the previous pager and adapter first stops them from still updating this
        // view after a switch.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
            adapter = null;
        }

        this.viewPager = viewPager;
        if (viewPager != null) {
            adapter = viewPager.getAdapter();
            if (adapter != null) {
                adapter.registerDataSetObserver(dataSetObserver);
            }
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
        // Also runs for a null pager: count and current become 0, and the view measures to its
        // padding only.
        updateCount();
    }

    private void updateCount() {
        count = adapter != null ? adapter.getCount() : 0;
        current = viewPager != null ? viewPager.getCurrentItem() : 0;
        // A layout is requested because the measured width depends on count; a redraw alone would
        // keep the old size.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + contentWidth());
        // The height is the diameter plus one stroke width, because the outline's stroke is
        // centred on its path. At density 2 that is 16 + 2 = 18px plus padding.
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + strokePaint.getStrokeWidth());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float contentWidth() {
        if (count <= 0) {
            return 0;
        }
        // For example, three pages at density 2 give 3*16 + 2*16 + 2 = 82px.
        return count * 2 * radius + (count - 1) * spacing + strokePaint.getStrokeWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        float available = getWidth() - getPaddingLeft() - getPaddingRight();
        // x starts at the centre of the first dot: the left edge of the centred row, plus half a
        // stroke, plus the radius. If the view is narrower than the content, the offset goes
        // negative and the outer dots fall outside the view.
        float x = getPaddingLeft() + (available - contentWidth()) / 2 + strokePaint.getStrokeWidth() / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        for (int i = 0; i < count; i++) {
            if (i == current) {
                canvas.drawCircle(x, y, radius, fillPaint);
            } else {
                // The outline's radius is reduced by half the stroke so that its outer edge lines
                // up with the filled dot's edge.
                canvas.drawCircle(x, y, radius - strokePaint.getStrokeWidth() / 2, strokePaint);
            }
            // Each step moves the centre by one diameter plus the gap.
            x += 2 * radius + spacing;
        }
    }
}
