// Stand-in for the UltraViewPager library's page indicator (what UltraViewPager.initIndicator() and
// getIndicator() return), written from the app's calls: a builder whose setters chain, and build()
// shows a row (or column) of dots over the pages, the current page's dot in the focus colour.
package com.tmall.ultraviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;

public class UltraViewPagerIndicator extends View {

    private final UltraViewPager pager;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private UltraViewPager.Orientation orientation = UltraViewPager.Orientation.HORIZONTAL;
    private int focusColor = Color.WHITE;
    private int normalColor = Color.GRAY;
    private int radius = 8;
    private int gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
    private int marginLeft, marginTop, marginRight, marginBottom;

    UltraViewPagerIndicator(Context context, UltraViewPager pager) {
        super(context);
        this.pager = pager;
        setWillNotDraw(false);
    }

    public UltraViewPagerIndicator setOrientation(UltraViewPager.Orientation orientation) {
        this.orientation = orientation;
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

    public UltraViewPagerIndicator setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public UltraViewPagerIndicator setMargin(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginTop = top;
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
        boolean horizontal = orientation == UltraViewPager.Orientation.HORIZONTAL;
        int step = radius * 3;
        int length = step * (count - 1) + radius * 2;
        int boxW = horizontal ? length : radius * 2;
        int boxH = horizontal ? radius * 2 : length;
        int w = getWidth() - marginLeft - marginRight;
        int h = getHeight() - marginTop - marginBottom;
        int left;
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT: left = marginLeft; break;
            case Gravity.RIGHT: left = marginLeft + w - boxW; break;
            default: left = marginLeft + (w - boxW) / 2;
        }
        int top;
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP: top = marginTop; break;
            case Gravity.BOTTOM: top = marginTop + h - boxH; break;
            default: top = marginTop + (h - boxH) / 2;
        }
        int current = pager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? focusColor : normalColor);
            float cx = left + radius + (horizontal ? i * step : 0);
            float cy = top + radius + (horizontal ? 0 : i * step);
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
