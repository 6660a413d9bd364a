package com.LormeVio.cultural.SpecificMonuments.svgmapview.overlay;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.LormeVio.cultural.SpecificMonuments.LocationOverlayActivity;
import com.LormeVio.cultural.SpecificMonuments.svgmapview.SVGMapView;

/**
 * A BitmapOverlay marker with a second picture for the chosen marker. Choosing a marker (a tap,
 * or its card in the pager) shows it with the selected picture, the others with their normal one,
 * and turns the pager of the LocationOverlayActivity to its card.
 */
public class BitmapOverlay_OnlyTitle extends BitmapOverlay {

    // BitmapOverlay draws its picture at 0.8 of its size; the selected one gets the same.
    private static final float BITMAP_SIZE = 0.8f;

    private final SVGMapView mapView;
    private Bitmap selectedBitmap;
    private int anchorX, anchorY;
    private boolean selected = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BitmapOverlay_OnlyTitle(SVGMapView mapView, Bitmap bitmap, Bitmap selectedBitmap) {
        super(mapView, bitmap);
        this.mapView = mapView;
        this.selectedBitmap = Bitmap.createScaledBitmap(selectedBitmap,
                Math.max(1, Math.round(selectedBitmap.getWidth() * BITMAP_SIZE)),
                Math.max(1, Math.round(selectedBitmap.getHeight() * BITMAP_SIZE)), true);
        if (this.selectedBitmap != selectedBitmap) {
            selectedBitmap.recycle();
        }
    }

    @Override
    public void setXY(int x, int y) {
        super.setXY(x, y);
        anchorX = x;
        anchorY = y;
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix, float zoom, float rotate) {
        super.draw(canvas, matrix, zoom, rotate);
        if (selected && !((SVGMapBaseOverlay) this).isMyLocation) {
            float[] p = new float[]{anchorX, anchorY};
            matrix.mapPoints(p);
            // Over the normal picture, with the same anchor (bottom centre).
            canvas.drawBitmap(selectedBitmap, p[0] - w / 2 * BITMAP_SIZE, p[1] - h * BITMAP_SIZE, paint);
        }
    }

    @Override
    public void markerClick() {
        for (SVGMapBaseOverlay overlay : mapView.getOverLays()) {
            if (overlay instanceof BitmapOverlay_OnlyTitle) {
                ((BitmapOverlay_OnlyTitle) overlay).selected = false;
            }
        }
        selected = true;
        super.markerClick();
        mapView.refresh();
        LocationOverlayActivity activity = findActivity(mapView.getContext());
        if (activity != null) {
            activity.setViewpagerChose(Title);
        }
    }

    /**
     * The anchor (bottom centre of the marker) in plan pixels.
     */
    public int getX() {
        return anchorX;
    }

    public int getY() {
        return anchorY;
    }

    private static LocationOverlayActivity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof LocationOverlayActivity)
                return (LocationOverlayActivity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
