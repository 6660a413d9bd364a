/*
 * Resizes a view by rewriting its layout params every frame; the setters choose which dimensions
 * move and between which bounds.
 */
package com.LormeVio.cultural.model;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout width and/or height from one size to another (pixels). Only the
 * dimensions given through the setters change.
 */
public class ResizeAnimation extends Animation {
    private final View mView;
    private boolean mChangeWidth = false;
    private boolean mChangeHeight = false;
    private int mFromWidth, mToWidth, mFromHeight, mToHeight;

    public ResizeAnimation(View view) {
        mView = view;
    }

    public void setParamsWieght(int from, int to) {
        mFromWidth = from;
        mToWidth = to;
        mChangeWidth = true;
    }

    public void setParamsHeight(int from, int to) {
        mFromHeight = from;
        mToHeight = to;
        mChangeHeight = true;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams lp = mView.getLayoutParams();
        // A view not yet in a layout has no params, so its frames change nothing.
        if (lp == null) return;
        if (mChangeWidth) {
            // The size is linear in the interpolated time: from 100 to 300 at 0.25 gives 100 + 200
            // × 0.25 = 150, and the cast truncates.
            lp.width = (int) (mFromWidth + (mToWidth - mFromWidth) * interpolatedTime);
        }
        if (mChangeHeight) {
            lp.height = (int) (mFromHeight + (mToHeight - mFromHeight) * interpolatedTime);
        }
        // Setting the params again requests a new layout, which the changed size needs.
        mView.setLayoutParams(lp);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
