// Stand-in for com.bm.library.Info (PhotoView library), written from the app's calls: where a PhotoView
// and its picture sit on screen, as PhotoView.getInfo() returns it and animaFrom/animaTo take it.
package com.bm.library;

import android.graphics.RectF;
import android.widget.ImageView;

public class Info {

    /** The view's bounds in window coordinates. */
    final RectF mRect = new RectF();
    /** The shown picture's bounds in window coordinates. */
    final RectF mImgRect = new RectF();
    final ImageView.ScaleType mScaleType;

    Info(RectF rect, RectF imgRect, ImageView.ScaleType scaleType) {
        mRect.set(rect);
        mImgRect.set(imgRect);
        mScaleType = scaleType;
    }
}
