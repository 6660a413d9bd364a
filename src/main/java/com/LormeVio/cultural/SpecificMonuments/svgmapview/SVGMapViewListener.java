package com.LormeVio.cultural.SpecificMonuments.svgmapview;

import android.graphics.Bitmap;

/**
 * Hears of SVGMapView.loadMap: the plan is shown, or there was no plan to show.
 */
public interface SVGMapViewListener {
    void onMapLoadComplete();

    void onMapLoadError();

    /**
     * For a picture of the map as shown. No caller asks this view for one, so it is not called.
     */
    void onGetCurrentMap(Bitmap bitmap);
}
