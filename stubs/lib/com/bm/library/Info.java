// Stand-in for com.bm.library.Info (PhotoView library), written from the app's calls: where a PhotoView
// and its picture sit on screen, as PhotoView.getInfo() returns it and animaFrom/animaTo take it.
package com.bm.library;

import android.graphics.RectF;

public class Info {

    /** The shown picture's bounds in window coordinates. */
    final RectF mImgRect = new RectF();

    Info(RectF imgRect) {
        mImgRect.set(imgRect);
    }
}
