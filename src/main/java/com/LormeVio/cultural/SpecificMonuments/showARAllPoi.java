/*
 * Shows the camera preview full screen and floats a label over it for each place listed in
 * LocationOverlayActivity.al_FloorPlanArea, positioned from the compass heading and the phone's
 * tilt. The current position comes from NoticeCenter through startGetLaction, which must run
 * before getData so that each RuinPOI in mPoiAL gets its bearing and distance. Camera2 setup is a
 * callback chain: surface available, openCamera, mStateCallback.onOpened, startPreview, session
 * onConfigured, updatePreview. Orientation events in getDegree give each POI its horizontal
 * position and an overlap slot. Accelerometer events in getAccelerometer then set the vertical
 * position, and create, move or remove the label views kept in viewHM by POI name. Tapping a label
 * either opens a panorama screen or shows a detail dialog that downloads a photo on a worker
 * thread and plays audio through a MediaPlayer.
 */
package com.LormeVio.cultural.SpecificMonuments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.LormeVio.cultural.R;
import com.LormeVio.cultural.ShowAR.CameraPreview;
import com.LormeVio.cultural.ShowAR.DistanceService;
import com.LormeVio.cultural.ShowAR.RuinPOI;
import com.LormeVio.cultural.model.NoticeCenter;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the listener for the orientation, accelerometer and magnetic sensors in onResume,
 * and removed from both sensor managers in onPause.
 */
public class showARAllPoi extends Activity implements SensorEventListener {
    private Context context;
    /**
     * Photo downloader for the dialog opened most recently; a new one is made each time a detail
     * dialog opens.
     */
    private DownloadWebPicture loadPic;
    private SensorManager mSensorManager;
    private DisplayMetrics metrics;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mPreviewSession;

    /**
     * Built in startPreview and read in updatePreview, so updatePreview relies on startPreview
     * having run first.
     */
    private CaptureRequest.Builder mPreviewBuilder;
    private HandlerThread thread;
    /**
     * First SurfaceTexture output size of the first camera; startPreview and transformImage return
     * early while it is null.
     */
    private Size mPreviewSize;
    private TextureView mTextureView;
    /**
     * Main-thread handler that receives the message sent when the photo download finishes.
     */
    private Handler mHandler;

    private static final int REQUEST_PERMISSIONS = 0;
    /**
     * Rebuilt by getData; the list order matters because getDegree counts overlaps only against
     * POIs that come earlier in the list.
     */
    private ArrayList<RuinPOI> mPoiAL = new ArrayList<>();

    /**
     * Last heading from the orientation sensor, rounded to a whole degree.
     */
    private float currentDegree = 0f;
    Double nowLat, nowLon;

    /**
     * The "Distance" setting in kilometres converted to metres; the default "10" gives 10000.
     */
    int Distance;
    /**
     * Set by isBetween to the target bearing minus the current heading, then used by getDegree to
     * shift a label sideways.
     */
    private float Subtraction = 0f;
    /**
     * Last accepted z acceleration for the jitter filter in getAccelerometer; the first reading
     * more than 1 away from 20 replaces it.
     */
    private float oleZ = 20f;

    private CameraPreview mPreviewold;
    /**
     * Label view for each POI name; POIs that share a name share one entry, and a later put
     * replaces the earlier view.
     */
    private HashMap<String, View> viewHM = new HashMap<>();
    private HashMap<String, LayoutInflater> inflaterHM = new HashMap<>();

    RelativeLayout mainRootView;//引入此項目的RelativeLayout元件
    private JSONObject responseJson = null;

    private ImageView IVSound;

    Sensor mSensor;
    Sensor aSensor;
    Sensor orientationSensor;

    /**
     * Player for the audio of the open dialog; it is released when a different audio path is
     * requested, and in onDestroy.
     */
    private MediaPlayer mp;
    float[] accelerometerValues = new float[3];
    /**
     * Audio state flags: isStoped means there is no usable playback, and isPause means playback is
     * paused and can resume.
     */
    private boolean isStoped = true;
    private boolean isPause = false;
    private double finalTime = 0;
    /**
     * Created on the main thread, so the once-a-second progress runnable also runs there.
     */
    private Handler durationHandler = new Handler();

    /**
     * Audio URL currently loaded into mp; mListen compares against it to choose between restarting
     * and toggling.
     */
    private String musicPath = "";
    private String caseid = "";
    private String caseName = "";

    TextView TV_Classify;
    TextView TV_Distance;
    TextView TV_name;

    /**
     * Nanosecond timestamp of the previous sensor event of any type, kept so onSensorChanged can
     * measure the gap.
     */
    private float timestamp;
    private float elapsedSeconds = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before setContentView, which is why this comes
        // before super.onCreate and the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_activity_show_ar);

        // The launching intent carries caseid, which is passed on to the panorama screen, and
        // caseName, which is shown on every label.
        Bundle bunde = getIntent().getExtras();
        caseid = bunde.getString("caseid");
        caseName = bunde.getString("caseName");
        SharedPreferences settings = getSharedPreferences("SystemSet", Context.MODE_PRIVATE);
        // Integer.valueOf throws on a stored value that is not a whole number; "10" becomes 10 *
        // 1000 = 10000.
        Distance = Integer.valueOf(settings.getString("Distance", "10")) * 1000;
        mTextureView = (TextureView) findViewById(R.id.texture);
        context = this;
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mainRootView = (RelativeLayout) findViewById(R.id.activity_show_ar);

        // Before Android M, permissions are granted at install, so loading POIs and watching the
        // surface start right away. On M and later, a missing CAMERA grant first triggers the
        // three-permission request, and onRequestPermissionsResult continues from there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(showARAllPoi.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.CAMERA}, REQUEST_PERMISSIONS);
            } else {
                startGetLaction();
                mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);

            }
        } else {
            startGetLaction();
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        }

        //取得地磁、加速度及方向感測器
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // A second field holds the same sensor service. onResume registers orientation on
        // mSensorManager, and accelerometer and magnetic field on sensorManager; onPause
        // unregisters both.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        aSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        // 如果裝置沒有加速度感測器或方向感測器，就離開這個 Activity
        if (aSensor == null || orientationSensor == null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(showARAllPoi.this);
            dialog.setTitle("錯誤!");
            dialog.setMessage("您的裝置不支援此功能!");
            dialog.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            dialog.show();
        }

        // The listener is registered on every path, so openCamera runs once the surface exists;
        // openCamera itself returns without opening when CAMERA is not granted.
        mTextureView.setSurfaceTextureListener(mSurfaceTextureListener); //註冊TextureView的監聽

        ((ImageView) findViewById(R.id.iv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the home (up) item is handled, and it closes the screen; other items go to the
        // default handling.
        int itemId = menuItem.getItemId();
        if (itemId != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

    /**
     * Always takes the first camera ID the system lists and its first SurfaceTexture size. The
     * opened device arrives asynchronously in mStateCallback. Below Lollipop nothing happens.
     */
    private void openCamera() {

        CameraManager mCameraManager = (CameraManager) this.getSystemService(Context.CAMERA_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                String cameraId = mCameraManager.getCameraIdList()[0];
                CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(cameraId);
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // mPreviewSize is set before the permission check, so transformImage can use it
                // even when the camera is not opened.
                mPreviewSize = map.getOutputSizes(SurfaceTexture.class)[0];
                // 檢查相機權限
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                mCameraManager.openCamera(cameraId, mStateCallback, null);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On open, stores the device and starts the preview. Disconnects and errors are ignored, and
     * mCameraDevice is then cleared only by onPause.
     */
    private CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            mCameraDevice = camera;
            startPreview();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
        }

        @Override
        public void onError(CameraDevice camera, int error) {
        }
    };


    /**
     * Only onOpened calls this. It returns while the device, the texture or the size is missing.
     * On first launch, onResume may open the camera before the surface exists, and the surface
     * callback then opens it again.
     */
    protected void startPreview() {

        if (null == mCameraDevice || !mTextureView.isAvailable() || null == mPreviewSize) {

            return;
        }
        SurfaceTexture texture = mTextureView.getSurfaceTexture();
        if (texture == null) {
            return;
        }
        // Sizing the texture buffer to the chosen preview size makes the camera frames match
        // mPreviewSize, which transformImage then scales to the view.
        texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        Surface previewSurface = new Surface(texture);

        try {
            mPreviewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewBuilder.addTarget(previewSurface);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        try {
            // The session has a single output surface. Only when configuration succeeds does
            // updatePreview start the repeating request.
            mCameraDevice.createCaptureSession(Arrays.asList(previewSurface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {

                    mPreviewSession = session;
                    updatePreview();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {

                }
            }, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    // 更新预览 
    protected void updatePreview() {

        // CONTROL_MODE_AUTO lets the camera run its automatic exposure, focus and white balance
        // for the preview frames.
        mPreviewBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);

        // A new thread starts on every call. Repeating-request callbacks run on it. onPause quits it.
        thread = new HandlerThread("CameraPreview");

        thread.start();

        Handler backgroundHandler = new Handler(thread.getLooper());

        try {

            // The repeating request keeps sending frames to the texture until the session or
            // device is closed; no capture callback is given.
            mPreviewSession.setRepeatingRequest(mPreviewBuilder.build(), null, backgroundHandler);

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

    }

    //TextureView.SurfaceTextureListener  
    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The camera is opened only after the surface exists, because startPreview needs an
            // available texture.
            openCamera();
            transformImage(width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };


    /**
     * Only in landscape (ROTATION_90 or ROTATION_270) does this build a transform; other rotations
     * set an identity matrix. The preview rectangle is centred on the view, mapped to it, scaled
     * to cover, then rotated by 90*(rotation-2): ROTATION_90 (1) gives -90 and ROTATION_270 (3)
     * gives 90 degrees.
     */
    private void transformImage(int width, int height) {
        if (mPreviewSize == null || mTextureView == null) {
            return;
        }

        Matrix matrix = new Matrix();
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        RectF textureRectF = new RectF(0, 0, width, height);
        // Width and height are swapped because camera output sizes are given in the sensor's
        // landscape orientation.
        RectF previewRectF = new RectF(0, 0, mPreviewSize.getHeight(), mPreviewSize.getWidth());
        float centerX = textureRectF.centerX();
        float centerY = textureRectF.centerY();

        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            previewRectF.offset(centerX - previewRectF.centerX(), centerY - previewRectF.centerY());
            matrix.setRectToRect(textureRectF, previewRectF, Matrix.ScaleToFit.FILL);
            // Takes the larger ratio so the preview covers the view; for example, a 1920x1080 view
            // with a 1440x1080 preview gives max(1.333, 1.0) = 1.333.
            float scale = Math.max(
                    (float) width / mPreviewSize.getWidth(),
                    (float) height / mPreviewSize.getHeight());
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);

        }
        mTextureView.setTransform(matrix);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS:
                // grantResults follows the order of the request, so index 0 is
                // ACCESS_FINE_LOCATION.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted, do the normal part of the procedure  
                    startGetLaction();
                    mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
                }
                break;
        }
    }

    /**
     * Reads the shared position from the NoticeCenter singleton into nowLat and nowLon, which
     * calculateTeoreticalAzimuth reads, then rebuilds the POI list. It runs at start, on
     * permission grant and on every onResume.
     */
    private void startGetLaction() {
        nowLat = NoticeCenter.getInstance().getLat();
        nowLon = NoticeCenter.getInstance().getLon();

        getData();
    }

    /**
     * Makes one RuinPOI for each map in al_FloorPlanArea from its ComponentId, name, lat and lon.
     * The lat and lon strings are parsed with Double.valueOf, which throws on a non-numeric value.
     * Existing labels are not touched here; onPause removes them before onResume rebuilds the
     * list.
     */
    public void getData() {
        mPoiAL.clear();
        for (int d = 0; d < LocationOverlayActivity.al_FloorPlanArea.size(); d++) {

            RuinPOI poi = new RuinPOI(LocationOverlayActivity.al_FloorPlanArea.get(d).get("ComponentId").toString(),
                    LocationOverlayActivity.al_FloorPlanArea.get(d).get("name").toString(), Double.valueOf(LocationOverlayActivity.al_FloorPlanArea.get(d).get("lat").toString()), Double.valueOf(LocationOverlayActivity.al_FloorPlanArea.get(d).get("lon").toString()));
            poi.setAzimuthTeoretical(calculateTeoreticalAzimuth(poi.getPoiLatitude(), poi.getPoiLongitude())); //計算這個POI距離目前所在位置的方位角

            // Distance is measured from a fresh NoticeCenter read rather than from nowLat and
            // nowLon, although both come from the same source.
            poi.setDistance(DistanceService.getDistanceByMath(new LatLng(NoticeCenter.getInstance().getLat(), NoticeCenter.getInstance().getLon()), new LatLng(poi.getPoiLatitude(), poi.getPoiLongitude())));
            mPoiAL.add(poi);

        }
    }


    /**
     * Treats the latitude difference as X and the longitude difference as Y. It takes the
     * first-quadrant angle atan(|dY/dX|) and maps it by sign to 0 to 360 clockwise from north. For
     * example, a POI 0.001 north and 0.001 east gives 45, and 0.001 south and 0.001 east gives
     * 180-45 = 135.
     */
    public float calculateTeoreticalAzimuth(double poiLat, double poiLon) {
        System.out.println("nowLat: " + nowLat);
        System.out.println("nowLon: " + nowLon);
        double dDeltaX = poiLat - nowLat;
        double dDeltaY = poiLon - nowLon;
        double dAngle = Math.toDegrees(Math.atan(Math.abs(dDeltaY / dDeltaX)));
        float azimuth = 0f;

        if (dDeltaX > 0 && dDeltaY > 0) {
            azimuth = (float) dAngle;
        } else if (dDeltaX < 0 && dDeltaY > 0) {
            azimuth = 180 - (float) dAngle;
        } else if (dDeltaX < 0 && dDeltaY < 0) {
            azimuth = 180 + (float) dAngle;
        } else if (dDeltaX > 0 && dDeltaY < 0) {
            azimuth = 360 - (float) dAngle;
        } else {
            azimuth = (float) dAngle;
        }
        return azimuth;
    }

    /**
     * Uses the older Camera API and returns null when opening throws, for example when the camera
     * is busy.
     */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
        }
        return c;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // event.timestamp is in nanoseconds. This converts the gap since the previous event of any
        // sensor to seconds. elapsedSeconds adds these gaps up and is cleared on each accelerometer
        // event.
        float dT = (event.timestamp - timestamp) * (1.f/1000000000.f);
        timestamp = event.timestamp;
        elapsedSeconds += dT;

        // Accelerometer events place and show or hide the labels vertically. Orientation events
        // set their horizontal positions. Magnetic-field events only add to elapsedSeconds.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            getAccelerometer(event);
            elapsedSeconds = 0f;
            accelerometerValues = event.values;
        }else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION){
            getDegree(event);

        }
    }

    /**
     * values[0] of the orientation sensor is the heading in degrees. Each POI with a positive
     * bearing gets x = widthPixels/2 + Subtraction*(widthPixels/40). For example, width 1080,
     * heading 100 and bearing 110 give Subtraction 10 and x = 540 + 10*27 = 810.
     */
    private void getDegree(SensorEvent event)
    {
        currentDegree = Math.round(event.values[0]);
        float rawDegree = currentDegree;
        System.out.println("++++++++++++++++++++"+currentDegree);
        // Rounded headings above 360 wrap down once.
        if(currentDegree>360){
            currentDegree = currentDegree -360;
        }
        System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"+rawDegree);
        for(int i=0;i<mPoiAL.size();i++){
            // A bearing of exactly 0 is never positive, so such a POI keeps its previous flag and
            // position.
            if(mPoiAL.get(i).getAzimuthTeoretical()>0f) {
                if (isBetween(mPoiAL.get(i).getAzimuthTeoretical())) {
                    mPoiAL.get(i).setAccelerometerZ(true);
                    mPoiAL.get(i).setX((metrics.widthPixels / 2) + (Subtraction * (metrics.widthPixels / 40)));

                    // The overlap slot counts earlier POIs whose x is within heightPixels/3 of
                    // this one (640 px at height 1920). getAccelerometer turns that count into a
                    // vertical offset so nearby labels stack. The first POI keeps its previous
                    // slot.
                    if (i > 0) {
                        int overlapCount = 0;
                        for (int y = 0; y < i; y++) {
                            if (Math.abs(mPoiAL.get(y).getX() - mPoiAL.get(i).getX()) <= metrics.heightPixels / 3) {
                                overlapCount = overlapCount + 1;
                            }
                        }
                        mPoiAL.get(i).setDisplacementZ(overlapCount);
                    }
                } else {
                    mPoiAL.get(i).setAccelerometerZ(false);
                }
            }
        }
    }
    /**
     * Stores the signed difference, target minus current heading, in Subtraction. It returns true
     * for every angle, so every POI with a positive bearing gets placed.
     */
    private boolean isBetween(float targetDegree) {
        Subtraction = -(this.currentDegree - targetDegree);
        return true;
    }

    /**
     * z is the acceleration along the axis out of the screen. A change of 1 or less keeps the old
     * value: with oleZ 5.0, a reading of 5.6 is treated as 5.0, while 6.2 replaces it. Labels of
     * flagged POIs are shown while z lies in -10..10 and removed otherwise.
     */
    private void getAccelerometer(SensorEvent event) {
        float[] values = event.values;
        // 获得x,y,z的加速度值
        float x = values[0];
        float y = values[1];
        float z = values[2];

        System.out.println("values[2] "+values[2]);
        if((oleZ-z>1)||(oleZ-z<-1)) {
            oleZ = z;
        }else{
            z=oleZ;
        }

        for(int i=0;i<mPoiAL.size();i++) {
            if (mPoiAL.get(i).getAccelerometerZ()) {
                if (-10 <= z && z <= 10) {
                    String ruinName = mPoiAL.get(i).getPoiName();
                    if (mPoiAL.get(i).getIsAddView()) {
                        int slotOffset  = 0;
                        // Slot 1 goes down one step of heightPixels/5 + 70, slot 2 up one, slot 3
                        // down two and slot 4 up two; any other count leaves 0. At height 1920 a
                        // step is 454 px.
                        switch(mPoiAL.get(i).getDisplacementZ()){
                            case 1: slotOffset = (metrics.heightPixels/5 + 70)*1;break;
                            case 2: slotOffset = (metrics.heightPixels/5 + 70)*-1;break;
                            case 3: slotOffset = (metrics.heightPixels/5 + 70)*2;break;
                            case 4: slotOffset = (metrics.heightPixels/5 + 70)*-2;break;
                        }

                        View labelView = viewHM.get(ruinName);
                        // y = h/2 - z*(h/10) + slot - 100. At height 1920, z = 0 gives 860 and z =
                        // 5 gives -100, before the slot offset.
                        labelView.setY((metrics.heightPixels / 2) + (-z *  (metrics.heightPixels / 10))+slotOffset - 100);
                        labelView.setX(mPoiAL.get(i).getX());

                    } else {
                        // No view exists yet for this POI, so a new label is inflated, filled in,
                        // added to the root layout and remembered in viewHM under its name.
                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        inflaterHM.put(ruinName,inflater);

                        int slotOffset  = 0;
                        switch(mPoiAL.get(i).getDisplacementZ()){
                            case 1: slotOffset = (metrics.heightPixels/5 + 70)*1;break;
                            case 2: slotOffset = (metrics.heightPixels/5 + 70)*-1;break;
                            case 3: slotOffset = (metrics.heightPixels/5 + 70)*2;break;
                            case 4: slotOffset = (metrics.heightPixels/5 + 70)*-2;break;
                        }
                        View RenderView = inflater.inflate(R.layout.sm_ar_target, null);
                        RenderView.setY((metrics.heightPixels / 2) + (-z *  (metrics.heightPixels / 10))+slotOffset - 100);
                        RenderView.setX(mPoiAL.get(i).getX());
                        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        lparams.height = 350;
                        lparams.width = 600;
                        TV_name = (TextView) RenderView.findViewById(R.id.textView4);
                        TV_name.setText(ruinName);
                        TV_Classify = (TextView) RenderView.findViewById(R.id.tv_location);
                        TV_Classify.setText(caseName);
                        TV_Distance = (TextView) RenderView.findViewById(R.id.textView6);
                        // The label treats the distance as metres. Above 1000 it shows whole
                        // kilometres truncated, so 2345.6 becomes "2公里"; otherwise it shows one
                        // decimal, so 845.27 becomes "845.3公尺".
                        if (mPoiAL.get(i).getDistance() > 1000) {
                            TV_Distance.setText((int) (mPoiAL.get(i).getDistance() / 1000) + "公里");
                        } else {
                            TV_Distance.setText(String.format("%.1f", mPoiAL.get(i).getDistance()) + "公尺");
                        }
                        viewHM.put(ruinName,RenderView);
                        mainRootView.addView(RenderView, lparams); //在這行把原件顯示出來
                        mPoiAL.get(i).setIsAddView(true);
                        mPoiAL.get(i).getPoiId();
                        //點擊標籤時顯示此POI的詳細資料
                        final String rName = mPoiAL.get(i).getPoiName();
                        RenderView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mShowDialog(rName);
                            }
                        });
                    }
                }else{
                    // Tilting out of range removes the view, and clearing isAddView makes the next
                    // in-range reading inflate a fresh view that replaces the name's viewHM entry.
                    mainRootView.removeView(viewHM.get(mPoiAL.get(i).getPoiName()));
                    mPoiAL.get(i).setIsAddView(false);

                }
            }else{
                // POIs that getDegree has not flagged have their label removed on every
                // accelerometer event.
                mainRootView.removeView(viewHM.get(mPoiAL.get(i).getPoiName()));
                mPoiAL.get(i).setIsAddView(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu has no items.
        return true;
    }

    /**
     * Looks up entries by name, and the loop continues after a match, so every entry with that
     * name is handled. Entries whose catalog is "分區" open the panorama screen. Others open a
     * dialog with title, info text, first photo and first audio track, and the audio starts before
     * the dialog shows.
     */
    public void mShowDialog(String ruinName) {


        for (int j = 0; j < LocationOverlayActivity.al_FloorPlanArea.size(); j++)
            if (LocationOverlayActivity.al_FloorPlanArea.get(j).get("name").equals(ruinName)) {

                if(LocationOverlayActivity.al_FloorPlanArea.get(j).get("catalog").equals("分區")){
                    mShowAllView(j);
                }else {

                    final Dialog dialog = new Dialog(showARAllPoi.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //設定無標題,一定要在 setContentView() 之前就設定
                    dialog.setContentView(R.layout.detail_window); //設定視窗內容
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(R.drawable.sm_pic);    //設定對話方塊背景
                    } catch (Exception e) {
                        System.out.println("mShowDialog " + e.toString());
                    }

                    // Dismissing the dialog in any way pauses the audio. The close button's own
                    // StopListen call then does nothing, because isPause is already true.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            StopListen();
                        }
                    });

                    TextView TVTitle = (TextView) dialog.findViewById(R.id.TVTitle);
                    TVTitle.setText(LocationOverlayActivity.al_FloorPlanArea.get(j).get("name").toString());


                    TextView TVDescript = (TextView) dialog.findViewById(R.id.TVDescript);
                    TVDescript.setText(LocationOverlayActivity.al_FloorPlanArea.get(j).get("info").toString());


                    ImageView btclose = (ImageView) dialog.findViewById(R.id.btclose);
                    btclose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            StopListen();
                        }
                    });


                    // A final copy of the index for the sound listener; tapping it calls mListen
                    // with the same path, which toggles pause and resume.
                    final int poiIndex = j;

                    IVSound = (ImageView) dialog.findViewById(R.id.IVSound);
                    IVSound.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mListen(poiIndex);
                        }
                    });

                    ImageView IV = (ImageView) dialog.findViewById(R.id.IV);
                    loadPic = new DownloadWebPicture();
                    // A Handler made without a Looper binds to the current thread, here the main
                    // thread, so setImageBitmap runs where view updates are allowed. The bitmap
                    // may be null if the download failed.
                    mHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == 1) {
                                IV.setImageBitmap(loadPic.getImg());
                            }
                            super.handleMessage(msg);
                        }
                    };
                    // When photoArray is missing or malformed, urlpath stays empty; new URL("")
                    // then throws inside getUrlPic, and the image view gets a null bitmap.
                    String urlpath = "";
                    try {
                        JSONArray jsonArray = new JSONArray(LocationOverlayActivity.al_FloorPlanArea.get(j).get("photoArray").toString());
                        urlpath = jsonArray.getJSONObject(0).get("photoPath").toString();  //取得照片連結網址
                    } catch (JSONException e) {
                        System.out.println("showPic JSONException " + e.toString());
                    } catch (Exception e) {
                        System.out.println("showPic Exception " + e.toString());
                    }
                    loadPic.handleWebPic(urlpath, mHandler);

                    mListen(j);

                    dialog.show();
                }
            }
    }

    /**
     * Opens SpecificMonumentsAllView with the panorama path, which is null when getpano finds
     * none, plus the title, caseid, POI ID and fixed "allview" mode and "portrait" screen values.
     */
    public void mShowAllView(int j){
        Intent intent = new Intent();
        Bundle bunde = new Bundle();
        bunde.putString("URL", getpano(LocationOverlayActivity.al_FloorPlanArea.get(j).get("pano").toString()));
        bunde.putString("mode", "allview");
        bunde.putString("Title", LocationOverlayActivity.al_FloorPlanArea.get(j).get("name").toString());
        bunde.putString("caseid", caseid);
        bunde.putString("POIid", LocationOverlayActivity.al_FloorPlanArea.get(j).get("ComponentId").toString());
        bunde.putString("screen", "portrait");
        intent.putExtras(bunde);
        intent.setClass(showARAllPoi.this, SpecificMonumentsAllView.class);
        startActivity(intent);
    }

    /**
     * Returns panoPath of the first element in the JSON array. A parse error, an empty array, a
     * missing key or an empty path all give null.
     */
    public String getpano(String pano) {
        String panoPath = "";  //全景路徑
        try {
            JSONArray jsonArray = new JSONArray(pano);
            System.out.println("panoPath" + jsonArray.toString());
            panoPath = jsonArray.getJSONObject(0).get("panoPath").toString();  //取得全景路徑
        } catch (JSONException e) {
            System.out.println("getpano JSONException" + e.toString());
        } catch (Exception e) {
            System.out.println("getpano Exception " + e.toString());
        }
        if (panoPath == null || panoPath.equals("")) {
            return null;
        } else {
            return panoPath;
        }
    }


    /**
     * handleWebPic starts a worker thread, getUrlPic downloads into bmp, a message with what = 1
     * is posted to the given handler, and getImg then reads bmp on the main thread.
     */
    public class DownloadWebPicture {
        Bitmap bmp;
        /**
         * Makes two requests: the first decodes bounds only (decodeStream returns null then) to
         * read the size; the second decodes the pixels. On IOException or OutOfMemoryError it
         * returns null.
         */
        synchronized Bitmap getUrlPic(String url) {
            Bitmap webPic=null;
            try {
                System.out.println(url);
                URL webPicFileUrl = new URL(url);
                URLConnection conn = webPicFileUrl.openConnection();
                HttpURLConnection httpConn = (HttpURLConnection) conn;  //先型態轉換
                httpConn.connect();
                InputStream is = httpConn.getInputStream();

                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 1;
                opts.inJustDecodeBounds = true;
                webPic = BitmapFactory.decodeStream(is, null, opts);

                System.out.println(opts.outHeight + "/" + opts.outWidth);
                //計算圖片縮放比例
                int imageHeight = opts.outHeight;
                int imageWidth = opts.outWidth;
                // The division is done in integers before ceil, so 1200/500 gives 2 and 999/500
                // gives 1.
                int size = (int) Math.ceil(imageHeight / 500);
                int size2 = (int) Math.ceil(imageWidth / 500);
                // Every branch leaves inSampleSize at 1, so the image is decoded at full
                // resolution.
                if (size > 1|| size2 > 1) {
                    if (size > size2) {
                        opts.inSampleSize = 1;
                    } else {
                        opts.inSampleSize = 1;
                    }
                }
                System.out.println("options.inSampleSize : "+ opts.inSampleSize);

                httpConn.disconnect();
                // http connection
                httpConn = (HttpURLConnection) webPicFileUrl.openConnection();
                httpConn.connect();

                opts.inJustDecodeBounds = false;
                // RGB_565 uses two bytes per pixel instead of four and has no alpha.
                opts.inPreferredConfig = Bitmap.Config.RGB_565; //設定記憶體耗用來源
                webPic = BitmapFactory.decodeStream(httpConn.getInputStream(), null, opts);

                byte[] pic = new byte[httpConn.getContentLength()];
                httpConn.disconnect();

                // A failed decode falls back to tyrhttpsBitmap, which returns null.
                if (webPic == null) {
                    webPic = tyrhttpsBitmap(url);
                }
            } catch (IOException e) {

            } catch (OutOfMemoryError e) {
                System.out.println("out of memory");
            } catch (Exception e) {
                System.out.println("Exception");
            }
            return webPic;
        }

        Bitmap tyrhttpsBitmap(String url) {
            return null;
        }

        void handleWebPic(final String url, final Handler mHandler) {
            // Network access on the main thread throws NetworkOnMainThreadException, so the
            // download runs here. The message is sent even when the bitmap is null.
            Thread runn = new Thread(new Runnable() { //將耗時的工作丟到背景處理
                public void run() {
                    bmp = getUrlPic(url); //實作產生 bitmap 功能function
                    Message m = new Message();  //回到主執行緒做更新 View 工作
                    m.what = 1;
                    mHandler.sendMessage(m);
                }
            });
            runn.start();
        }

        Bitmap getImg() {
            return bmp;
        }
    }


    /**
     * Pauses only while playback is active, that is not stopped and not already paused; with no
     * player it does nothing.
     */
    public void StopListen() {
        if (mp == null)
            return;

        if (!isStoped && !isPause) { //!isStoped 沒關;!isPause 沒暫停
            mp.pause();
            isPause = true;
        }
    }

    /**
     * Plays the first audioPath of entry current in al_FloorPlanArea. A new path releases the old
     * player and starts fresh. The same path with a player already present toggles pause and
     * resume. An empty path does nothing.
     */
    public void mListen(final int current) {

        String urlpath = "";

        try {
            // If audioArray is missing or malformed, urlpath stays empty and the call ends without
            // touching playback.
            JSONArray jsonArray = new JSONArray(LocationOverlayActivity.al_FloorPlanArea.get(current).get("audioArray").toString());
            System.out.println("musicPath" + jsonArray.toString());
            urlpath = jsonArray.getJSONObject(0).get("audioPath").toString();  //取得音檔連結網址

            //判斷播放的音檔是否不同
            if(!urlpath.equals(musicPath)){
                if(mp!=null){
                    mp.release();
                }
                mp=null;
                isStoped = true;
                isPause = false;
                finalTime = 0;
                musicPath = urlpath;
            }
        }catch (JSONException e){
            System.out.println("JSONException " + e.toString());
        }catch (Exception e){
            System.out.println("JSONException " + e.toString());
        }
        if(urlpath!=null && !urlpath.equals("")){
            if(mp==null) {
                mp = new MediaPlayer();
                isStoped = false;

            try {
                mp.reset();
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.setDataSource(urlpath); //網址也可以
                // prepare blocks until the data source is ready, and getDuration is only valid
                // after it.
                mp.prepare();

                finalTime = mp.getDuration();

                mp.start();

                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaplayer) {
                    }
                });

                //更新播放圖示
                startPlayProgressUpdater();
                System.out.println("isStoped"+isStoped+" "+isPause);
            }catch (Exception e) {
                // Any failure marks playback stopped but leaves mp set. Later calls with the same
                // path then reach the toggle branch, where isStoped blocks any action.
                if(IVSound!=null)
                    IVSound.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.sm_audio_player_close));
                isStoped = true;
                System.out.println("Exception02 " + e.toString());
            }

        } else {
            System.out.println("isStoped  "+isStoped+" "+isPause);
                if (!isStoped){  //!stop 沒關
                    // Same path with a player present: a paused player resumes and restarts the
                    // icon updater, and a playing one pauses.
                    if(isPause){
                        mp.start();
                        startPlayProgressUpdater();
                        isPause = false;
                    }else{
                        //換圖示  (按下暫停鈕)
                        if(IVSound!=null)
                            IVSound.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.sm_audio_player_close));
                        mp.pause();
                        isPause = true;
                    }
                }
            System.out.println("isStoped 2 "+isStoped+" "+isPause);
            }
        }
    }

    /**
     * While playing, it reposts itself every 1000 ms and shows the play icon. Once playback has
     * stopped, for example after the track ends, it pauses the player, shows the closed icon and
     * does not repost, which ends the loop.
     */
    public void startPlayProgressUpdater() {
        if(mp!=null) {
            if(mp.isPlaying()){
                Runnable notification = new Runnable() {
                    public void run() {
                        startPlayProgressUpdater();
                    }
                };
                durationHandler.postDelayed(notification, 1000);
                //換圖示  (按下播放鈕)
                    if(IVSound!=null)
                IVSound.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.sm_audio_player));
            }else{
                mp.pause();
                //換圖示  (按下暫停鈕)
                if(IVSound!=null)
                    IVSound.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.sm_audio_player_close));
            }
        }
    }

    /**
     * Second handle to the sensor service, assigned in onCreate and used for the accelerometer and
     * magnetic-field sensors.
     */
    private SensorManager sensorManager;

    @Override
    protected void onResume() {
        super.onResume();

        // Orientation uses the faster GAME rate so label positions follow the heading closely; the
        // other two sensors use NORMAL.
        mSensorManager.registerListener(this,mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),SensorManager.SENSOR_DELAY_GAME);

        sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);

        // The POI list is rebuilt from the latest shared position, and the camera that onPause
        // closed is opened again.
        startGetLaction();
        openCamera();
    }

    /**
     * Closing the device also ends its capture session. Quitting the thread stops the preview
     * callbacks. Removing every label and clearing isAddView makes the next accelerometer event
     * after resuming inflate fresh views.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (null != mCameraDevice) {
            mCameraDevice.close();

            mCameraDevice = null;
        }
        if (thread != null) {
            thread.quitSafely();
            thread = null;
        }

        //解除註冊
        mSensorManager.unregisterListener(this);
        sensorManager.unregisterListener(this);

        for(int i=0;i<mPoiAL.size();i++) {
            mainRootView.removeView(viewHM.get(mPoiAL.get(i).getPoiName()));
            mPoiAL.get(i).setIsAddView(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player of the last POI is released with the screen.
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

}
