package com.LormeVio.cultural.SpecificMonuments.svgmapview;

/**
 * Settings of an SVGMapView's gestures.
 */
public class SVGMapController {
    private boolean rotationGestureEnabled = true;

    SVGMapController() {
    }

    /**
     * Whether a two-finger twist turns the map (on by default).
     */
    public void setRotationGestureEnabled(boolean enabled) {
        rotationGestureEnabled = enabled;
    }

    public boolean isRotationGestureEnabled() {
        return rotationGestureEnabled;
    }
}
