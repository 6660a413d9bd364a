package com.LormeVio.cultural.SpecificMonuments;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Where a bitmap shown FIT_CENTER in an ImageView lands: its shown width and height and the
 * view pixels of its left-top and right-bottom corners. A view not laid out yet is taken as the
 * size of the screen.
 */
public class ImageViewSetting {

    public float width;
    public float height;
    private final mPoint leftTop;
    private final mPoint rightBottom;

    public ImageViewSetting(ImageView imageView, Resources resources, Bitmap bitmap) {
        int viewW = imageView.getWidth(), viewH = imageView.getHeight();
        if (viewW <= 0 || viewH <= 0) {
            viewW = resources.getDisplayMetrics().widthPixels;
            viewH = resources.getDisplayMetrics().heightPixels;
        }
        float scale = Math.min((float) viewW / bitmap.getWidth(), (float) viewH / bitmap.getHeight());
        width = bitmap.getWidth() * scale;
        height = bitmap.getHeight() * scale;
        int left = Math.round((viewW - width) / 2), top = Math.round((viewH - height) / 2);
        leftTop = new mPoint(left, top);
        rightBottom = new mPoint(left + Math.round(width), top + Math.round(height));
    }

    public mPoint getLeftTopPoint() {
        return leftTop;
    }

    public mPoint getRightBottomPoint() {
        return rightBottom;
    }
}
