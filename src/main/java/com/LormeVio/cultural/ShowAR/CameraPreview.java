/*
 * Connects a camera handed in by the constructor to this SurfaceView's holder. The holder
 * callbacks start the preview when the surface appears and restart it on every size or format
 * change. The camera is never opened or released here, so surfaceDestroyed does nothing. A null
 * camera makes every callback return at once.
 */
package com.LormeVio.cultural.ShowAR;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the preview of an opened Camera. The activity that opened the camera also releases it.
 * A null camera (none available) shows nothing.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder mHolder;
    private Camera mCamera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            System.out.println("CameraPreview " + e.toString());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera == null || mHolder.getSurface() == null) {
            return;
        }
        // The preview is stopped before its display is set again. The first change after creation
        // can arrive with no preview running, and that failure is ignored.
        try {
            mCamera.stopPreview();
        } catch (Exception e) {
            // 預覽尚未開始
        }
        try {
            // After stopping, the display must be set again before startPreview; a failure is only
            // printed.
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            System.out.println("CameraPreview " + e.toString());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
