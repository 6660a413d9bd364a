package com.LormeVio.cultural.SpecificMonuments.svgmapview.overlay;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

/**
 * A layer of an SVGMapView. The view draws its layers in list order over the plan, passing the
 * matrix that takes plan pixels to view pixels, and hands every tap to each of them.
 */
public abstract class SVGMapBaseOverlay {

    /**
     * Set by marker layers (BitmapOverlay): the card pager and the search list find markers by it.
     */
    public boolean ping = false;

    /**
     * Set by the layer that shows the user's own position.
     */
    public boolean isMyLocation = false;

    /**
     * zoom: view pixels per plan pixel; rotate: the map's turn in degrees.
     */
    public abstract void draw(Canvas canvas, Matrix matrix, float zoom, float rotate);

    public abstract void onTap(MotionEvent event);

    public abstract void onDestroy();

    public abstract void onPause();

    public abstract void onResume();
}
