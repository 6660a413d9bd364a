package com.LormeVio.cultural.Antiquities;

import android.graphics.Bitmap;

/**
 * One row of PicturePageRecycleView: a picture's name and its thumbnail (null when it could not be
 * read).
 */
public class PicItem {
    private String title;
    private Bitmap imageBitmap;

    public PicItem(String title, Bitmap imageBitmap) {
        this.title = title;
        this.imageBitmap = imageBitmap;
    }

    public String getTitle() {
        return title;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }
}
