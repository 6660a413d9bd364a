// Stand-in for com.bm.library.PhotoView (PhotoView library), written from the app's calls: an ImageView
// that, once enable() is called, zooms with two fingers, pans when zoomed and resets on a double tap;
// getInfo() tells where the picture sits; animaFrom/animaTo animate the picture from/to such a place
// (animaTo runs its Runnable when done).
package com.bm.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 2.5f;

    private boolean enabled;
    private static final int ANIMA_DURATION = 340;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float s = Math.max(1f, Math.min(MAX_SCALE, getScaleX() * detector.getScaleFactor()));
                setScaleX(s);
                setScaleY(s);
                clampTranslation();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // In this stub, zoom and pan change the whole view's scale and translation
                // properties. The PhotoView library instead transforms the picture inside the view
                // through its image matrix.
                if (getScaleX() > 1f) {
                    setTranslationX(getTranslationX() - dx);
                    setTranslationY(getTranslationY() - dy);
                    clampTranslation();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap here only resets the view to scale 1 with no offset, whatever the
                // current scale. In the library, a double tap on an unzoomed picture zooms in.
                animate().scaleX(1f).scaleY(1f).translationX(0f).translationY(0f).setDuration(ANIMA_DURATION);
                return true;
            }
        });
    }

    /** Turns on the zoom and pan gestures. */
    public void enable() {
        enabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void clampTranslation() {
        float maxX = getWidth() * (getScaleX() - 1f) / 2f;
        float maxY = getHeight() * (getScaleY() - 1f) / 2f;
        setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX())));
        setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY())));
    }

    /** Where this view and its picture are now, in window coordinates. */
    public Info getInfo() {
        int[] loc = new int[2];
        getLocationInWindow(loc);
        RectF rect = new RectF(loc[0], loc[1], loc[0] + getWidth(), loc[1] + getHeight());
        RectF img = new RectF(rect);
        Drawable d = getDrawable();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF bounds = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            Matrix m = new Matrix(getImageMatrix());
            m.postTranslate(rect.left + getPaddingLeft(), rect.top + getPaddingTop());
            m.mapRect(img, bounds);
        }
        return new Info(img);
    }

    /** Animates the picture from where info says it was to where it is now. */
    public void animaFrom(Info info) {
        float[] t = transformTo(info);
        setScaleX(t[0]);
        setScaleY(t[0]);
        setTranslationX(t[1]);
        setTranslationY(t[2]);
        run(1f, 0f, 0f, null);
    }

    /** Animates the picture to where info says, then runs callback. */
    public void animaTo(Info info, Runnable callback) {
        float[] t = transformTo(info);
        run(t[0], t[1], t[2], callback);
    }

    /** Scale and translation that put the current picture on info's picture rect. */
    private float[] transformTo(Info info) {
        Info now = getInfo();
        float scale = 1f;
        if (now.mImgRect.width() > 0 && info.mImgRect.width() > 0) {
            scale = info.mImgRect.width() / now.mImgRect.width();
        }
        return new float[]{scale,
                info.mImgRect.centerX() - now.mImgRect.centerX(),
                info.mImgRect.centerY() - now.mImgRect.centerY()};
    }

    private void run(final float scale, final float tx, final float ty, final Runnable callback) {
        final float s0 = getScaleX();
        final float x0 = getTranslationX();
        final float y0 = getTranslationY();
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(ANIMA_DURATION);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                setScaleX(s0 + (scale - s0) * f);
                setScaleY(s0 + (scale - s0) * f);
                setTranslationX(x0 + (tx - x0) * f);
                setTranslationY(y0 + (ty - y0) * f);
            }
        });
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.run();
                }
            }
        });
        a.start();
    }
}
