// Stand-in for the UltraViewPager library's page indicator (what UltraViewPager.initIndicator() and
// getIndicator() return), written from the app's calls: a builder whose setters chain, and build()
// shows a row of dots over the pages, the current page's dot in the focus colour.
package com.tmall.ultraviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class UltraViewPagerIndicator extends View {

    private final UltraViewPager pager;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int focusColor = Color.WHITE;
    private int normalColor = Color.GRAY;
    private int radius = 8;
    private int marginLeft, marginRight, marginBottom;

    UltraViewPagerIndicator(Context context, UltraViewPager pager) {
        super(context);
        this.pager = pager;
        setWillNotDraw(false);
    }

    /** The dots run horizontally: the only orientation there is. */
    public UltraViewPagerIndicator setOrientation(UltraViewPager.Orientation orientation) {
        return this;
    }

    public UltraViewPagerIndicator setFocusColor(int focusColor) {
        this.focusColor = focusColor;
        return this;
    }

    public UltraViewPagerIndicator setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        return this;
    }

    public UltraViewPagerIndicator setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    /** The dots sit centred at the bottom: the app passes CENTER_HORIZONTAL | BOTTOM only. */
    public UltraViewPagerIndicator setGravity(int gravity) {
        return this;
    }

    /** The top margin does not count for dots at the bottom. */
    public UltraViewPagerIndicator setMargin(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginRight = right;
        marginBottom = bottom;
        return this;
    }

    public void build() {
        pager.showIndicator(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pager.realCount();
        if (count < 2) {
            return;
        }
        int step = radius * 3;
        int length = step * (count - 1) + radius * 2;
        int left = marginLeft + (getWidth() - marginLeft - marginRight - length) / 2;
        float cy = getHeight() - marginBottom - radius;
        int current = pager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? focusColor : normalColor);
            canvas.drawCircle(left + radius + i * step, cy, radius, paint);
        }
    }
}
