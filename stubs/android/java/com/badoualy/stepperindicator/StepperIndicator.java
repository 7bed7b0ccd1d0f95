// Stand-in for com.badoualy.stepperindicator.StepperIndicator, which no registry serves: a View
// that draws one circle per page of a ViewPager (the adapter's count), joined by a line, the
// pages before the current one and the current one in the highlight colour (the current one
// larger), the rest grey; it follows the pager's page changes. No custom XML attributes;
// wrap_content height is 32dp.
package com.badoualy.stepperindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class StepperIndicator extends View {

    private static final int DONE_COLOR = Color.parseColor("#3F51B5");
    private static final int TODO_COLOR = Color.parseColor("#BDBDBD");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private ViewPager pager;

    public StepperIndicator(Context context) {
        this(context, null);
    }

    public StepperIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    /**
     * Shows one step per page of the pager's adapter and follows its current page.
     * lastPageIsEnd is accepted as the real indicator takes it; every page is a step either way.
     */
    public void setViewPager(ViewPager pager, boolean lastPageIsEnd) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    private int getStepCount() {
        return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    private int getCurrentStep() {
        return pager == null ? 0 : pager.getCurrentItem();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(Math.round(32 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getStepCount();
        if (count == 0) {
            return;
        }
        int current = getCurrentStep();
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = Math.min(8 * density, (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f);
        float step = width / count;

        paint.setStrokeWidth(2 * density);
        for (int i = 0; i < count - 1; i++) {
            paint.setColor(i < current ? DONE_COLOR : TODO_COLOR);
            canvas.drawLine(left + step * (i + 0.5f), centerY, left + step * (i + 1.5f), centerY, paint);
        }
        for (int i = 0; i < count; i++) {
            paint.setColor(i <= current ? DONE_COLOR : TODO_COLOR);
            canvas.drawCircle(left + step * (i + 0.5f), centerY, i == current ? radius * 1.5f : radius, paint);
        }
    }
}
