/*
 * Runs camera-backed AR route guidance toward the goal named in LocationOverlayActivity, showing
 * hints, side arrows, nearby building labels and an arrival dialog over a live preview. onCreate
 * goes on only when the shared route has points; initView then binds views, registers the
 * accelerometer, magnetometer and orientation listeners, and picks the legacy Camera or a camera2
 * TextureView preview by API level. myListener totals magnetometer time and, about once a second,
 * rebuilds the node list (RouteChange, then startGetLaction2) before calculateOrientation2
 * compares the device heading with the bearing to the first node. That pass drives drawArrow,
 * drawMarker, the DrawView and the overlay rotation, and isAmfinish holds off the next pass until
 * the rotation ends. The static inARmod and drawLineShowAR are reset whenever the screen ends
 * through the unsupported-device or arrival dialog.
 */
package com.LormeVio.cultural.SpecificMonuments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.LormeVio.cultural.R;
import com.LormeVio.cultural.RouteCalculation.DrawView;
import com.LormeVio.cultural.RouteCalculation.Geometry;
import com.LormeVio.cultural.RouteCalculation.MPoint;
import com.LormeVio.cultural.ShowAR.CameraPreview;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;

public class mShowAR extends Activity implements View.OnClickListener {
    /**
     * The last accuracy code passed to accuracy(), compared with the next one to detect a change
     * of state.
     */
    private int accuracyInt;
    private String accuracyStr;
    private boolean isStart;

    TextView TV_name;

    private Sensor aSensor;
    private Sensor mSensor;
    private Sensor TSensor;
    private Sensor gSensor;
    private SensorManager sm;


    /**
     * Latest gravity and magnetic readings, replaced by each event's values array; setXYZ2 and
     * calculateOrientation2 combine them into a rotation matrix.
     */
    float[] accelerometerValues = new float[3];
    float[] magneticFieldValues = new float[3];

    private ImageView IVBack;
    private TextView TVMygoal;
    private HashMap<String, View> viewHM = new HashMap();
    private HashMap<String, LayoutInflater> inflaterHM = new HashMap<>();

    private FragmentManager fragmentManager = this.getFragmentManager();


    private float Subtraction = 0;
    private float oleZ = 20;

    private JSONArray jArray = null;
    /**
     * Current position, written by startGetLaction2 from LocationOverlayActivity.getMpoint(),
     * where Y is taken as latitude and X as longitude.
     */
    double Mylat = 0,Mylon = 0;

    TextView textView,textView2,TV_Distance,TVMarker,
            TVMarkerRight,TVMarkerLeft,arrowL,arrowR,TVmarkerText,TVmarkerTextL,TVmarkerTextR,TVmarkerTextD,TVmarkerTextDR,TVmarkerTextDL,BTurnRightOrLeft;
    private TextView textView3,textView32;
    RelativeLayout RL,RL2;
    DrawView drawView;
    View view=null, viewArrow=null;
    Button button;
    private boolean getPermissions = false;

    private static final int REQUEST_PERMISSIONS = 0;

    MPoint p;
    int Distance,Duration,RightOrLeft;
    double RightOrLeftDistance;

    /**
     * Cleared the first time accuracy() sees a change into low, no-contact or unreliable accuracy,
     * so that branch builds its Dialog at most once per screen.
     */
    private boolean errorDialog = true;

    // SensorEvent.timestamp 傳回來的資料單位是奈秒，所以要轉成秒需要乘以10的負九次方
    private float timestamp;
    private int sensorX = 2000;
    private int sensorY = 2000;
    private int sensorZ = 2000;


    private ImageView imageView10;
    private float gravityZ;
    private TextView textView29,textView33,textView35;
    private SensorManager sensorManager;
    Sensor orientationSensor;

    /**
     * Shared with other screens; both the unsupported-device dialog and the arrival dialog reset
     * inARmod and drawLineShowAR before finishing.
     */
    public  static List<LatLng> drawLineShowAR = new ArrayList<>();
    public static boolean inARmod = false;
    public static int drawLineArrayListCount = 0;


    public ArrayList<HashMap<String, Object>> PointArrayList  = new ArrayList<>();
    public ArrayList<Integer> routeNodeOrder = new ArrayList<>();
    /**
     * Route points from LocationOverlayActivity: RouteChange reloads and thins them, and
     * startGetLaction2 swaps the first point for the current position.
     */
    public List<LatLng> drawLine = new ArrayList<>();
    /**
     * One map per kept route node with lat, lon, ang (bearing from the current position), where
     * (1, -1 or 0 turn side) and distance in meters; element 0 is the node that
     * calculateOrientation2 aims at.
     */
    public ArrayList<HashMap<String, Object>> drawLineArrayList = new ArrayList<>();

    /**
     * After startGetLaction2 this refers to the same list object as
     * LocationOverlayActivity.al_FloorPlan, whose entries carry lat, lon, name and the
     * TeoreticalAzimuth added there.
     */
    public ArrayList<HashMap<String, Object>> PolygonToLatLng = new ArrayList<>();
    public ArrayList<HashMap<String, Object>> DuildingData = new ArrayList<>();
    public HashMap<String, Object> itemBuilding = new HashMap<>();

    private int sensorNumber = 0;

    private Camera mCamera;
    private CameraPreview mPreviewold;
    /**
     * Start angle for the next rotation built in getDegree, updated to the latest rounded azimuth.
     */
    private float currentDegree = 0f;
    private int sensorXYZTimes = 0;
    private boolean anim = false;
    /**
     * The DrawView is created and added to RL2 on the first orientation pass only; later passes
     * just give it new data.
     */
    boolean isDrawView = false;
    RelativeLayout mainRootView;
    private TextureView mTextureView;

    private Size mPreviewSize;
    private CameraDevice mCameraDevice;

    private CameraCaptureSession mPreviewSession;
    private CaptureRequest.Builder mPreviewBuilder;
    private HandlerThread backgroundThread;


    RelativeLayout RLinformation,RL_ar_target;
    boolean test = false,conShowMyRoute = false;
    private MediaPlayer mediaplayer;
    /**
     * correctAng is target bearing minus heading from the latest pass and reCorrectAng the value
     * from the pass before, used as the start of the overlay rotation.
     */
    int correctAng = 0,reCorrectAng = 0,rightCorrectAng=0,reRightCorrectAng=0,leftCorrectAng=0,reLeftCorrectAng=0;
    private DisplayMetrics metrics;
    /**
     * Gate for calculateOrientation2: cleared when a pass starts and set again when that pass's
     * rotation animation ends.
     */
    private boolean isAmfinish = true;

    private SensorManager mSensorManager;
    private int getSensorCount1=0,getSensorCount2=0;
    /**
     * Seconds summed from magnetometer timestamps since the last orientation pass.
     */
    private double sensorDelay=1;
    private float elapsedSeconds=0;
    private float ReX = 2000;



    /**
     * setXYZ2 appends one azimuth, pitch and roll sample to these lists on each event between
     * orientation passes.
     */
    ArrayList<Integer> arrayListX = new ArrayList<>();
    ArrayList<Integer> arrayListY = new ArrayList<>();
    ArrayList<Integer> arrayListZ = new ArrayList<>();


    private Timer mTimer;
    LocationManager locationMgr;

    int mod = 0;

    private AlertDialog dialog;
    /**
     * Set once the arrival dialog is built so later passes do not build another.
     */
    private boolean isDialogOpen = false;

    private boolean isfirst = true;
    Handler handler = new Handler();
    boolean startmp3 = false;
    private SeekBar seekbar;
    /**
     * Empty while the target is in view and 再 while drawArrow reports it out of view; drawMarker
     * puts it in front of the distance text.
     */
    private String stringWhere="";
    private ArrayList<String> strList  = new ArrayList<>();

    double ts = 0;
    /**
     * Compared with -1 before a route rebuild; while it stays -1 a rebuild leaves isDialogOpen
     * unchanged.
     */
    int Mymod = -1;
    String arBuilding = "思源樓";
    /**
     * Goal name copied in initView, used in dialog messages and for the 衡道堂 check in
     * calculateOrientation2.
     */
    String ARgoal ="";


    /**
     * requestWindowFeature has to run before setContentView adds content, so window setup comes
     * first. The screen goes on only if LocationOverlayActivity has a non-empty route; otherwise a
     * toast naming ZoomName is shown and the activity finishes without initView, so no sensors or
     * camera are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //加入取消螢幕上方工具列
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隱藏標題
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //維持螢幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myshow_ar);

        List<LatLng> drawLine= LocationOverlayActivity.getDrawLine();
        if(drawLine != null && drawLine.size() != 0){
            initView();
        }else {
            Toast.makeText(mShowAR.this, "目前位置不在" + LocationOverlayActivity.ZoomName + "範圍內。沒有路徑導引", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Reads the goal, shows the start dialog, binds views with every marker label hidden until
     * calculateOrientation2 fills it, registers the three sensors at normal rate and chooses the
     * camera path by API level.
     */
    public void initView(){

        ImageView iv= (ImageView)findViewById(R.id.iv);
        iv.setOnClickListener(this);
        ARgoal=LocationOverlayActivity.GoalName;
        TVMygoal=(TextView)findViewById(R.id.TVMygoal);

        // The 開始導覽 button has an empty handler and only dismisses the dialog; 取消 finishes the
        // activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(mShowAR.this);
        builder.setTitle("AR導覽");
        builder.setMessage("開始前往"+ARgoal);
        builder.setNegativeButton("開始導覽", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.show();

        //取消鈕
        IVBack = (ImageView) this.findViewById(R.id.IVBack);
        IVBack.setOnClickListener(this);



        textView3=(TextView)findViewById(R.id.textView3);
        textView=(TextView)findViewById(R.id.textView);
        textView.setVisibility(View.INVISIBLE);
        textView2=(TextView)findViewById(R.id.textView2);
        TVMarker=(TextView)findViewById(R.id.TVMarker);
        TVMarkerRight=(TextView)findViewById(R.id.TVMarkerRight);
        TVMarkerLeft=(TextView)findViewById(R.id.TVMarkerLeft);
        button=(Button)findViewById(R.id.button);
        TVmarkerText=(TextView)findViewById(R.id.TVmarkerText);
        TVmarkerTextD=(TextView)findViewById(R.id.TVmarkerTextD);
        TVmarkerTextL=(TextView)findViewById(R.id.TVmarkerTextL);
        TVmarkerTextR=(TextView)findViewById(R.id.TVmarkerTextR);
        BTurnRightOrLeft=(TextView)findViewById(R.id.BTurnRightOrLeft);
        RL=(RelativeLayout)findViewById(R.id.RL);
        RL2=(RelativeLayout)findViewById(R.id.RL2);
        button.setOnClickListener(this);
        BTurnRightOrLeft.setOnClickListener(this);
        textView32=(TextView)findViewById(R.id.textView32);
        TVMarker.setVisibility(View.GONE);
        TVMarkerLeft.setVisibility(View.GONE);
        TVMarkerRight.setVisibility(View.GONE);
        TVmarkerText.setVisibility(View.GONE);
        TVmarkerTextL.setVisibility(View.GONE);
        TVmarkerTextR.setVisibility(View.GONE);

        // All later updates are driven from myListener, which receives every registered sensor.
        sm = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        aSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensor = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        TSensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        sm.registerListener(myListener, aSensor,
                SensorManager.SENSOR_DELAY_NORMAL);
        sm.registerListener(myListener, mSensor,
                SensorManager.SENSOR_DELAY_NORMAL);
        sm.registerListener(myListener, TSensor,
                SensorManager.SENSOR_DELAY_NORMAL);

        // Screen size in pixels, used to size the DrawView and to place the side arrow at the
        // screen edge and half height.
        metrics = new DisplayMetrics();
         getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mainRootView =	(RelativeLayout)findViewById(R.id.activity_show_ar);
        RL_ar_target          =	(RelativeLayout)findViewById(R.id.RL_ar_target);
        mTextureView =(TextureView)findViewById(R.id.texture);
        // A heading needs both accelerometer and magnetometer readings, so without either one the
        // user is told the device is unsupported and the confirm button resets the shared route
        // state and finishes.
        if (aSensor == null||mSensor==null) {
            AlertDialog.Builder mDialog = new AlertDialog.Builder(mShowAR.this);
            mDialog.setTitle("錯誤!");
            mDialog.setMessage("您的裝置不支援此功能!");
            mDialog.setPositiveButton("確認",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0,
                                            int arg1) {
                            inARmod = false;
                             drawLineShowAR = new ArrayList<>();
                            finish();
                        }
                    });
            mDialog.show();
        }
        if (gSensor == null) {
            AlertDialog.Builder mDialog = new AlertDialog.Builder(mShowAR.this);
            mDialog.setTitle("錯誤!");
            mDialog.setMessage("您的裝置不支援陀螺儀!");
            mDialog.setPositiveButton("確認",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0,
                                            int arg1) {
                            finish();
                        }
                    });
        }

        // On API 15 through 20 the TextureView is taken out of the layout and a CameraPreview
        // around the legacy Camera goes into camera_preview instead.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1&&Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
            mainRootView.removeView(mTextureView);
            mCamera = getCameraInstance();

            mPreviewold = new CameraPreview(this, mCamera);
            FrameLayout mPreview = (FrameLayout) findViewById(R.id.camera_preview);
            mPreview.addView(mPreviewold);
            mPreview.setVisibility(View.GONE);



        } else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            // From API 21 the TextureView listener opens the camera2 device once the surface
            // exists.
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        }



    }



    @Override
    public void onClick(View view) {

        // Both the back icon and the iv image end the screen.
        switch (view.getId()) {

            case R.id.IVBack:
            case R.id.iv:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sm != null) {
            sm.registerListener(myListener, aSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
            sm.registerListener(myListener, mSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);

            // The camera closed in onPause opens again while the surface still exists.
            if (mTextureView.isAvailable()) {
                openCamera();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 離開時恢復螢幕方向
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Sensors, the camera2 device and its preview thread are released while the activity is paused.
     */
    @Override
    protected void onPause() {
        sm.unregisterListener(myListener);
        // The camera2 device is closed before its callback thread is quit; onResume and
        // updatePreview start both again.
        if (null != mCameraDevice) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (backgroundThread != null) {
            backgroundThread.quitSafely();
            backgroundThread = null;
        }
        super.onPause();
    }

    // 配置 ToolBar 的版面
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sm_main, menu); // 使用選單資源

        menu.findItem(R.id.menu_search).setVisible(false); // 不顯示搜尋圖示

        return true;
    }

    // 選擇選單項目時執行的工作
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_ar:
                return true;
            case R.id.menu_search:
                return true;
        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, e);
    }



    /**
     * Turns the latest gravity and magnetic readings into azimuth, pitch and roll in whole degrees
     * and appends them to the sample lists. A negative azimuth gets 360 added, and 0 also becomes
     * 360, so azimuth ends in 180..360 before the flip. When accelerometer Z is negative the
     * azimuth is flipped by 180: for example -30 becomes 330, then 330+180=510 is over 360, so it
     * becomes 150; an azimuth of 100 becomes 280.
     */
    public void setXYZ2() {
        float[] rotationMatrix=new float[9];
        float[] values=new float[3];

        SensorManager.getRotationMatrix(rotationMatrix, null,
                accelerometerValues, magneticFieldValues);
        SensorManager.getOrientation(rotationMatrix,values);

        int sensorX = (int) Math.toDegrees(values[0]);
        int sensorY = (int) Math.toDegrees(values[1]);
        int sensorZ = (int) Math.toDegrees(values[2]);

        if(sensorX > 0){
            sensorX=sensorX;
        }else {
            sensorX=360+sensorX;
        }

        // 水平放置時，加速型感應器Z軸數值會偏負值，
        // 但方位是正值，所以要強制加180度
        gravityZ = accelerometerValues[2];
        if (gravityZ < 0) {
            int a = sensorX + 180;
            if (a > 360) {
                sensorX = sensorX - 180;
            } else {
                sensorX = a;
            }
        }
        arrayListX.add(sensorX);
        arrayListY.add(sensorY);
        arrayListZ.add(sensorZ);

    }




    /**
     * Reloads drawLine from LocationOverlayActivity and removes any point closer than 10 meters to
     * the point after it. After each removal i is set to 0 and the loop increment makes it 1, so
     * the scan resumes at the second point. Example: with A, B, C and A to B 6 m apart, A is
     * removed and B, C remain. A null route leaves drawLine unchanged.
     */
    public void RouteChange() {
        float a[] = new float[1];
        if(LocationOverlayActivity.getDrawLine()!=null){
            drawLine= LocationOverlayActivity.getDrawLine();

            for(int i = 0;i<drawLine.size();i++){
                if(drawLine.size()>i+1){
                    Location.distanceBetween(drawLine.get(i).latitude, drawLine.get(i).longitude, drawLine.get(i+1).latitude, drawLine.get(i+1).longitude, a);
                    if(a[0]<10){
                        drawLine.remove(i);
                        i=0;
                    }
                }
            }
        }
    }


    /**
     * Maps a sensor accuracy code to a message in accuracyStr. On a change into low, no-contact or
     * unreliable while errorDialog is set, a Dialog is created and errorDialog cleared; the high
     * and medium branches leave errorDialog as it is. The code is stored last so the next call can
     * detect a change.
     */
    public void accuracy(int i) {
        if (i ==SensorManager.SENSOR_STATUS_ACCURACY_HIGH) {
            accuracyStr = "感應器精準度高(誤差範圍小)";
            if (accuracyInt == i) {
                if (errorDialog) {
                    errorDialog = true;
                }
            }

        } else if (i == SensorManager.SENSOR_STATUS_ACCURACY_LOW) {
            if(accuracyInt != i){
                if(errorDialog){
                    new Dialog(this);
                    errorDialog = false;
                }
            }
            accuracyStr = "感應器精準度低(誤差範圍大)";
        } else if (i == SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
            accuracyStr = "感應器精準度中(誤差範圍中)";
        }else if(i == SensorManager.SENSOR_STATUS_NO_CONTACT){
            if(accuracyInt != i){
                if(errorDialog){
                    new Dialog(this);
                    errorDialog = false;
                }
            }

            accuracyStr = "感應器需要校準或環境不允許使用";
        }else if(i == SensorManager.SENSOR_STATUS_UNRELIABLE){
            if(accuracyInt != i){
                if(errorDialog){
                    new Dialog(this);
                    errorDialog = false;
                }
            }
            accuracyStr = "感應器需要校準或環境不允許使用";
        }
        accuracyInt = i;
    }

    /**
     * Rounds the orientation sensor's azimuth, builds a 210 ms rotation from currentDegree to its
     * negative about the view centre, and keeps the rounded value as the next start angle.
     */
    private void getDegree(SensorEvent event) {
        float degree = Math.round(event.values[0]);

        RotateAnimation ra = new RotateAnimation(currentDegree, -degree,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        ra.setDuration(210);
        ra.setFillAfter(true);

        currentDegree =degree;
    }



    /**
     * Rebuilds drawLineArrayList from drawLine as seen from the current position. An empty route
     * is reloaded once through RouteChange; if it is still empty the method returns and keeps the
     * old list. Afterwards each floor-plan entry gets its bearing from the current position, and
     * PolygonToLatLng is pointed at that list.
     */
    private void startGetLaction2() {

        if(drawLine==null||drawLine.size()==0){
            RouteChange();
            if(drawLine==null||drawLine.size()==0){
                return;
            }
        }

        // Replacing point 0 with the current position keeps the list size unchanged, so indexes of
        // later nodes stay the same.
        drawLine.remove(0);
        drawLine.add(0,new LatLng(LocationOverlayActivity.getMpoint().getY(), LocationOverlayActivity.getMpoint().getX()));
        Mylat = LocationOverlayActivity.getMpoint().getY();
        Mylon= LocationOverlayActivity.getMpoint().getX();
        drawLineArrayList = new ArrayList<>();
        Geometry geometry = new Geometry();

        System.out.println("drawLine.size() "+ drawLine.size());
        float distance[] = new float[1];
        for(int i = 0;i<drawLine.size();i++){
            Location.distanceBetween(Mylat, Mylon, drawLine.get(i).latitude, drawLine.get(i).longitude, distance);
            // 與路段距離小於10公尺的節點略過
            if(i+1<drawLine.size()){
                float a = (float) geometry.minDistanceBetweenPoint2Segment(drawLine.get(i).latitude, drawLine.get(i).longitude,
                        drawLine.get(i + 1).latitude, drawLine.get(i + 1).longitude, Mylat, Mylon) * 100000;
                if(a<10){
                    continue;
                }
            }

            HashMap<String, Object> itemDataDetail = new HashMap<>();
            itemDataDetail.put("lat",drawLine.get(i).latitude);
            itemDataDetail.put("lon",drawLine.get(i).longitude);
            itemDataDetail.put("ang",geometry.calculateTeoreticalAzimuth2(drawLine.get(i).latitude,drawLine.get(i).longitude,Mylat,Mylon));
            // The last node has no next node to judge a turn against, so its where stays 0 and
            // drawMarker gives plain straight-on wording.
            int rightOrleft = 0;
            if(i+1<drawLine.size()){
                rightOrleft = geometry.turnRightOrLeft(Mylat, Mylon,
                        drawLine.get(i).latitude, drawLine.get(i).longitude, drawLine.get(i + 1).latitude, drawLine.get(i + 1).longitude);
                System.out.println("turnRightOrLeft1 "+rightOrleft+ " ");
            }else {
                System.out.println("turnRightOrLeft2 "+rightOrleft+ " ");
            }
            itemDataDetail.put("where", rightOrleft);
            itemDataDetail.put("distance", distance[0]);

            System.out.println("drawLine.size() "+i +" "+rightOrleft);
            drawLineArrayList.add(itemDataDetail);
        }

        for (int j = 0; j < LocationOverlayActivity.al_FloorPlan.size(); j++) {
            double lat = Double.valueOf(LocationOverlayActivity.al_FloorPlan.get(j).get("lat").toString());
            double lon = Double.valueOf(LocationOverlayActivity.al_FloorPlan.get(j).get("lon").toString());
            LocationOverlayActivity.al_FloorPlan.get(j).put("TeoreticalAzimuth",geometry.calculateTeoreticalAzimuth(lat, lon, Mylat, Mylon));
        }
        PolygonToLatLng = LocationOverlayActivity.al_FloorPlan;
    }

    /**
     * Computes the heading, decides whether node 0 is in view, updates the arrow, hint, DrawView
     * and arrival dialog, labels the nearest building to the right, left and front, and rotates
     * the overlays. It reads drawLineArrayList.get(0), so the list must have an element; the
     * listener rebuilds it first when it is empty.
     */
    private void calculateOrientation2() {

        float[] values=new float[3];
        float[] rotate=new float[9];

        SensorManager.getRotationMatrix(rotate, null,
                accelerometerValues, magneticFieldValues);
        SensorManager.getOrientation(rotate, values);

        values[0] = (float) Math.toDegrees(values[0]);

        int ang = Math.round(values[0]);
        // Azimuth is shifted by 45 and wrapped into 0..359: 30 gives -15, then 345; 45 gives 0,
        // then 360, then 0; -180 gives -225, then 135.
        ang= ang-45;

        if (ang <= 0) {
            ang = 360+ang;
        }
        if(ang>=360){
            ang = ang-360;
        }

        System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"+ang+" "+values[0]);
        float targetAng = (float) drawLineArrayList.get(0).get("ang");


        // A target within 60 degrees of the heading is snapped onto it, so it counts as straight
        // ahead: heading 100 and target 140 differ by 40, so the heading becomes 140. The
        // difference is not wrapped, so heading 350 and target 10 (difference 340) are not
        // snapped.
        if (Math.abs(targetAng-(ang>0?ang:ang+360))<60) {
            ang = (int) targetAng;
        }

        // The in-view cone is the heading plus or minus 45 degrees. Headings under 45 or over 315
        // pass this test unconditionally and are sorted out by the wrap-around checks below. A
        // heading of exactly 0 matches neither inner branch and falls to the in-view case.
        if((targetAng<ang+45 && targetAng>ang-45) || (ang<45||ang>315)){
            conShowMyRoute = true;
            if(ang<45 && ang >0){
                // Example: with heading 20, targets above 335 up to 359 or between 0 and 65 stay
                // in view.
                if((targetAng>360-(45-ang) && targetAng<=359) || (targetAng<ang+45 && targetAng>0)){
                    //    還是在射線中
                    drawArrow((int)targetAng, ang,false);
                  conShowMyRoute = true;
                }else {
                    //在射線外
                    removeMarker();
                    drawArrow((int)targetAng, ang,true);
                      conShowMyRoute = false;
                }

            }else if(ang>315){
                // Example: with heading 340, targets between 295 and 359 or between 0 and 25 stay
                // in view.
                if((targetAng>0 && targetAng<ang+45-360) || (targetAng<=359 && targetAng>ang-45)){
                    //    還是在射線中
                   drawArrow((int)targetAng, ang,false);
                  conShowMyRoute = true;
                }else {
                    //在射線外
                    removeMarker();
                    drawArrow((int)targetAng, ang,true);
                    conShowMyRoute = false;
                }

            }else {
                drawArrow((int)targetAng, ang,false);
                   conShowMyRoute = true;
            }

        }else {
                      // 在射線外
                      removeMarker();
                      drawArrow((int)targetAng, ang,true);
              conShowMyRoute = false;
        }


        // Signed and not wrapped, so it ranges from -359 to 359: target 10 with heading 200 gives
        // -190, and a snapped target gives 0.
        correctAng = (int)(targetAng - ang);

        // The wording for node 0 depends on stringWhere, which drawArrow has just set for this
        // pass.
        drawMarker(Integer.valueOf(drawLineArrayList.get(0).get("where").toString()),Double.valueOf(drawLineArrayList.get(0).get("distance").toString()));
            // The first pass creates a screen-sized transparent DrawView and adds it to RL2. With
            // two or more nodes it gets the current position, node 0, node 1 and correctAng; with
            // only node 0 the values 2000, 2000 take the second node's place. For a goal
            // containing 衡道堂 the two-node call is replaced by the 2000, 2000 form, and arrival is
            // judged on the last node instead.
            if(!isDrawView){
                drawView=new DrawView(this,metrics.widthPixels,metrics.heightPixels);
                drawView.setBackgroundColor(Color.TRANSPARENT);
                drawView.setAng(0);
                if(drawLineArrayList.size()>1){
                    drawView.setData(Mylat, Mylon, (double)drawLineArrayList.get(0).get("lat"), (double)drawLineArrayList.get(0).get("lon"),
                                     (double)drawLineArrayList.get(1).get("lat"), (double)drawLineArrayList.get(1).get("lon"),  correctAng);
                      if (ARgoal.contains("衡道堂")) {
                drawView.setData(Mylat,Mylon,(double)drawLineArrayList.get(0).get("lat"),(double)drawLineArrayList.get(0).get("lon"),2000,2000, correctAng);
                       float a[] = new float[1];
                            Location.distanceBetween(Mylat, Mylon, (double)drawLineArrayList.get(drawLineArrayList.size()-1).get("lat"),
                                    (double)drawLineArrayList.get(drawLineArrayList.size()-1).get("lon"), a);
                         // Arrival means being closer than 7 m to that node. The dialog hides the
                         // hint and RL, sets isDialogOpen so it is built only once, and both its
                         // button and any dismissal reset the shared route state and finish. It is
                         // kept in dialog so setdialog can update its message.
                         if(a[0]<7 && !isDialogOpen){
                textView3.setVisibility(View.GONE);
                            RL.setVisibility(View.INVISIBLE);
                isDialogOpen = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(mShowAR.this);
                builder.setTitle("到達目的地");
                builder.setMessage("到達目的地");
                builder.setPositiveButton("結束AR導覽", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        isDialogOpen = true;
                        inARmod = false;
                        drawLineShowAR = new ArrayList<>();
                        finish();
                    }
                });
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        isDialogOpen = true;
                        inARmod = false;
                        drawLineShowAR = new ArrayList<>();
                        finish();
                    }
                });
                dialog =builder.show();
            }
          }
       }else  if(drawLineArrayList.size()>0){
                    drawView.setData(Mylat, Mylon, (double)drawLineArrayList.get(0).get("lat"), (double)drawLineArrayList.get(0).get("lon"),
                                                   2000, 2000,  correctAng);
                            float a[] = new float[1];
                            Location.distanceBetween(Mylat, Mylon, (double)drawLineArrayList.get(0).get("lat"), (double)drawLineArrayList.get(0).get("lon"), a);
                    if(a[0]<7 && !isDialogOpen){
                textView3.setVisibility(View.GONE);
                            RL.setVisibility(View.INVISIBLE);
                isDialogOpen = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(mShowAR.this);
                builder.setTitle("到達目的地");
                builder.setMessage("到達目的地");
                builder.setPositiveButton("結束AR導覽", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        isDialogOpen = true;
                        inARmod = false;
                        drawLineShowAR = new ArrayList<>();
                        finish();
                    }
                });
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        isDialogOpen = true;
                        inARmod = false;
                        drawLineShowAR = new ArrayList<>();
                        finish();
                    }
                });
                dialog =builder.show();
            }
                 }
                // Added to RL2 only on this first pass; the else branch below repeats the same
                // data and arrival logic on the existing view.
                drawView.invalidate();
            RL2.addView(drawView);
            isDrawView = true;
        }else{
                if(drawLineArrayList.size()>1){
                    drawView.setData(Mylat, Mylon, (double)drawLineArrayList.get(0).get("lat"), (double)drawLineArrayList.get(0).get("lon"),
                                     (double)drawLineArrayList.get(1).get("lat"), (double)drawLineArrayList.get(1).get("lon"),  correctAng);
                     if (ARgoal.contains("衡道堂")) {
                drawView.setData(Mylat,Mylon,(double)drawLineArrayList.get(0).get("lat"),(double)drawLineArrayList.get(0).get("lon"),2000,2000, correctAng);
                       float a[] = new float[1];
                            Location.distanceBetween(Mylat, Mylon, (double)drawLineArrayList.get(drawLineArrayList.size()-1).get("lat"),
                                    (double)drawLineArrayList.get(drawLineArrayList.size()-1).get("lon"), a);
                         if(a[0]<7 && !isDialogOpen){
                textView3.setVisibility(View.GONE);
                            RL.setVisibility(View.INVISIBLE);
                isDialogOpen = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(mShowAR.this);
                builder.setTitle("到達目的地");
                builder.setMessage("到達目的地");
                builder.setPositiveButton("結束AR導覽", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        isDialogOpen = true;
                        inARmod = false;
                        drawLineShowAR = new ArrayList<>();
                        finish();
                    }
                });
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        isDialogOpen = true;
                        inARmod = false;
                        drawLineShowAR = new ArrayList<>();
                        finish();
                    }
                });
                dialog =builder.show();
            }
          }
        }else  if(drawLineArrayList.size()>0){
                    drawView.setData(Mylat, Mylon, (double)drawLineArrayList.get(0).get("lat"), (double)drawLineArrayList.get(0).get("lon"),
                                               2000, 2000,  correctAng);
                            float a[] = new float[1];
                            Location.distanceBetween(Mylat, Mylon, (double)drawLineArrayList.get(0).get("lat"), (double)drawLineArrayList.get(0).get("lon"), a);
                    if(a[0]<7 && !isDialogOpen){
                textView3.setVisibility(View.GONE);
                            RL.setVisibility(View.INVISIBLE);
                isDialogOpen = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(mShowAR.this);
                builder.setTitle("到達目的地");
                builder.setMessage("到達目的地");
                builder.setPositiveButton("結束AR導覽", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        isDialogOpen = true;
                        inARmod = false;
                        drawLineShowAR = new ArrayList<>();
                        finish();
                    }
                });
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        isDialogOpen = true;
                        inARmod = false;
                        drawLineShowAR = new ArrayList<>();
                        finish();
                    }
                });
                dialog =builder.show();
            }
                    }
                drawView.invalidate();
        }

        // For each floor-plan entry, pointAng_getLatLng compares the heading with the entry's
        // bearing; -2 skips the entry, 1 counts as right, -1 as left and any other value as front.
        // Each side keeps the entry at the smallest distance found so far.
        Geometry geometry = new Geometry();

        float right = 0;
        float front = 0;
        float left = 0;

        int frontIndex = -1;
        int rightIndex = -1;
        int leftIndex = -1;



        for (int i = 0; i < PolygonToLatLng.size(); i++) {

            float TeoreticalAzimuth1 = (float) PolygonToLatLng.get(i).get("TeoreticalAzimuth");

            // With no route nodes the loop stops at once and every side stays at -1.
            if(drawLineArrayList.size()==0){
                break;
            }
            int side =geometry.pointAng_getLatLng(ang,geometry.calculateTeoreticalAzimuth2(Double.valueOf(PolygonToLatLng.get(i).get("lat").toString()),  Double.valueOf(PolygonToLatLng.get(i).get("lon").toString()),Mylat, Mylon));

                if(side != -2){

                    float distance[] = new float[1];
                    Location.distanceBetween(Mylat, Mylon, Double.valueOf(PolygonToLatLng.get(i).get("lat").toString()),  Double.valueOf(PolygonToLatLng.get(i).get("lon").toString()), distance);
                    if( side ==1){
                        if(rightIndex==-1){
                            Location.distanceBetween(Mylat, Mylon, Double.valueOf(PolygonToLatLng.get(i).get("lat").toString()),  Double.valueOf(PolygonToLatLng.get(i).get("lon").toString()), distance);
                            right=distance[0];
                            rightIndex = i;
                        }else {
                            Location.distanceBetween(Mylat, Mylon, Double.valueOf(PolygonToLatLng.get(i).get("lat").toString()),  Double.valueOf(PolygonToLatLng.get(i).get("lon").toString()), distance);
                            if(right>distance[0]){
                                right=distance[0];
                                rightIndex=i;
                            }
                        }

                    }else if(side ==-1){
                        if(leftIndex == -1){
                            Location.distanceBetween(Mylat, Mylon, Double.valueOf(PolygonToLatLng.get(i).get("lat").toString()),  Double.valueOf(PolygonToLatLng.get(i).get("lon").toString()), distance);
                            left=distance[0];
                            leftIndex = i;
                        }else {
                            Location.distanceBetween(Mylat, Mylon, Double.valueOf(PolygonToLatLng.get(i).get("lat").toString()),  Double.valueOf(PolygonToLatLng.get(i).get("lon").toString()), distance);
                            if(left>distance[0]){
                                left=distance[0];
                                leftIndex=i;
                            }
                        }
                    }else {
                        if(frontIndex==-1){
                            Location.distanceBetween(Mylat, Mylon, Double.valueOf(PolygonToLatLng.get(i).get("lat").toString()),  Double.valueOf(PolygonToLatLng.get(i).get("lon").toString()), distance);
                            front=distance[0];
                            frontIndex = i;
                        }else {
                            Location.distanceBetween(Mylat, Mylon, Double.valueOf(PolygonToLatLng.get(i).get("lat").toString()),  Double.valueOf(PolygonToLatLng.get(i).get("lon").toString()), distance);
                            if(front>distance[0]){
                                front=distance[0];
                                frontIndex=i;
                            }
                        }
                    }
                }
        }


        // When all three sides were found and right and left name the same building, both sides
        // are dropped and only front stays.
        if(rightIndex!=-1&&leftIndex!=-1&&frontIndex!=-1){
            if(PolygonToLatLng.get(rightIndex).get("name").equals(PolygonToLatLng.get(leftIndex).get("name"))){

                rightIndex=-1;
                leftIndex = -1;
            }
        }

        // When right and left name the same building and no front was found, that building becomes
        // front. Example: right A, left A, none in front gives front A and no sides.
        if((rightIndex!=-1&&leftIndex!=-1)){
            if(!PolygonToLatLng.get(rightIndex).get("name").equals(PolygonToLatLng.get(leftIndex).get("name"))){

            }else {
                frontIndex=rightIndex;
                rightIndex=-1;
                leftIndex = -1;
            }
        }

        //右與正前方一樣
        if(rightIndex!=-1&&frontIndex!=-1){
            if(PolygonToLatLng.get(rightIndex).get("name").equals(PolygonToLatLng.get(frontIndex).get("name"))){

                rightIndex = -1;
            }
        }
        //左與正前方一樣
        if(leftIndex!=-1&&frontIndex!=-1){
            if(PolygonToLatLng.get(leftIndex).get("name").equals(PolygonToLatLng.get(frontIndex).get("name"))){

                leftIndex = -1;
            }
        }

        // Names containing 廁所 or 變電室 are never labeled and leave the right label as it was on the
        // previous pass. Names longer than 7 characters are cut to 7 plus "...", and the distance
        // is rounded, for example 12.6 to 13.
        if(rightIndex!=-1){
            String a = PolygonToLatLng.get(rightIndex).get("name").toString();

            if(!(a.contains("廁所") || a.contains("變電室"))){

                // A distance under 1 m truncates to 0, so the label shows the name without a
                // distance.
                if(((int)right)==0){

                        TVMarkerRight.setVisibility(View.VISIBLE);
                TVmarkerTextR.setVisibility(View.VISIBLE);
                             String c;
                                if(a.length()>7){
                        c = a.substring(0, 7)+"...";
                               }else {
              c=a;
                     }
                TVmarkerTextR.setText(c);
            }
            else {
                    TVMarkerRight.setVisibility(View.VISIBLE);
                TVmarkerTextR.setVisibility(View.VISIBLE);
                             String c;
                               if(a.length()>7){
                        c = a.substring(0, 7)+"...";
                                }else {
               c=a;
                     }
                TVmarkerTextR.setText(c+"\n"+String.format("%.0f",right)+"公尺");
            }
        }
        }else {
            // rightIndex is always -1 in this branch, so the right label is hidden whenever no
            // right building was found.
            if(rightIndex==-1){
                TVMarkerRight.setVisibility(View.GONE);
                TVmarkerTextR.setVisibility(View.GONE);
            }

        }


        if(leftIndex!=-1){
            String a = PolygonToLatLng.get(leftIndex).get("name").toString();
            // leftIndex != rightIndex keeps one point from being labeled on both sides.
            if(!(a.contains("廁所")||a.contains("變電室")) && leftIndex != rightIndex){

                    // The zero-distance branch on the left sets only the text and does not change
                    // the label's visibility.
                    if(((int)left)==0){

                        String c;
                                   if(a.length()>7){
                        c = a.substring(0, 7)+"...";
                                 }else {
                  c=a;
                          }
                TVmarkerTextL.setText(c);

                }
            else {
                    TVMarkerLeft.setVisibility(View.VISIBLE);
                TVmarkerTextL.setVisibility(View.VISIBLE);
                             String c;
                              if(a.length()>7){
                        c = a.substring(0, 7)+"...";
                                }else {
             c=a;
                      }
                TVmarkerTextL.setText(c+"\n"+String.format("%.0f",left)+"公尺");
            }
                }

        }else {
            if(leftIndex==-1){
                TVMarkerLeft.setVisibility(View.GONE);
                TVmarkerTextL.setVisibility(View.GONE);
            }

        }

        // Front follows the same filtering, truncation and distance rules as the side labels; with
        // no front building both front views are hidden.
        if(frontIndex!=-1){
            String a = PolygonToLatLng.get(frontIndex).get("name").toString();
              if(!(a.contains("廁所")||a.contains("變電室"))){
                if(((int)front)==0){

                        String c;
                               if(a.length()>7){
                      c = a.substring(0, 7)+"...";
                              }else {
            c=a;
                   }
                TVmarkerText.setText(c);
            }
            else {
                    TVMarker.setVisibility(View.VISIBLE);
                TVmarkerText.setVisibility(View.VISIBLE);
                                 String c;
                                 if(a.length()>7){
                        c = a.substring(0, 7)+"...";
                                }else {
               c=a;
                      }
                TVmarkerText.setText(c+"\n"+String.format("%.0f",front)+"公尺");
            }
        }
        }else{
            TVMarker.setVisibility(View.GONE);
            TVmarkerText.setVisibility(View.GONE);
        }

        Animation animation;
        // On the first pass, or whenever the previous correctAng was 0, the rotation starts and
        // ends at correctAng and jumps straight there. Otherwise it runs from the previous value
        // to the new one over 1000 ms, for example from -20 to 30, pivoting at horizontal centre
        // and 110% of height.
        if(reCorrectAng == 0){
         animation = new RotateAnimation(correctAng,correctAng,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,1f);
        }else {
         animation = new RotateAnimation(reCorrectAng,correctAng,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,1.1f);
        }

        animation.setDuration(1000);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Ending the rotation lets myListener start the next orientation pass.
                isAmfinish = true;

            }

        });
        // The same animation object is set on both the route layer and the target layer so they
        // turn together.
        RL2.setAnimation(animation);
        RL_ar_target.setAnimation(animation);

        reCorrectAng = correctAng;

    }


    /**
     * targetAng is the target bearing and heading the current heading, both in 0..359. When
     * outOfView is true the target is out of view: a hint and a side arrow are shown, and
     * stringWhere becomes 再 so drawMarker words the distance as a next step. The turn side
     * depends on which half-circle each angle falls in.
     */
    public void drawArrow(int targetAng,int heading,boolean outOfView){

        // The stright bitmap is decoded on every call only to read its size; its width keeps the
        // right-hand arrow inside the screen edge.
        Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.stright);
        int imageViewMarkerH= bitmap.getHeight();
        int imageViewMarkerW= bitmap.getWidth();

        // The arrow view is inflated and added to mainRootView only once, at half the screen
        // height; later calls just move it and switch its arrows.
        if(viewArrow==null){
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewArrow = inflater.inflate(R.layout.ar_orientation_target, null);
            arrowR=(TextView)viewArrow.findViewById(R.id.arrowR);
            arrowL=(TextView)viewArrow.findViewById(R.id.arrowL);
            viewArrow.setY(metrics.heightPixels/2);
            mainRootView.addView(viewArrow);
        }

        if(outOfView){
            textView3.setVisibility(View.VISIBLE);
          stringWhere="再";
            // Turn side examples: target 300 with heading 200 turns right; target 30 with heading
            // 120 turns left; target 300 with heading 100 is over 280 and turns left, while 250
            // turns right; target 100 with heading 300 is not over 120 and turns right.
            if(targetAng>=180&&heading>=180){
                if(targetAng>heading){
                    textView3.setText("先向右轉");
                    viewArrow.setX(metrics.widthPixels-imageViewMarkerW);arrowR.setVisibility(View.VISIBLE);arrowL.setVisibility(View.GONE);setdialog(1);
                }else {
                    textView3.setText("先向左轉");
                    viewArrow.setX(0);arrowL.setVisibility(View.VISIBLE);arrowR.setVisibility(View.GONE);setdialog(-1);
                }
            }else if(targetAng<180&&heading<180){
                if(targetAng>heading){
                    textView3.setText("先向右轉");
                    viewArrow.setX(metrics.widthPixels-imageViewMarkerW);arrowR.setVisibility(View.VISIBLE);arrowL.setVisibility(View.GONE);setdialog(1);
                }else {
                    textView3.setText("先向左轉");
                    viewArrow.setX(0);arrowL.setVisibility(View.VISIBLE);arrowR.setVisibility(View.GONE);setdialog(-1);
                }
            }else if(targetAng>180&&heading<180){
                if(targetAng>heading+180){
                    textView3.setText("先向左轉");
                    viewArrow.setX(0);arrowL.setVisibility(View.VISIBLE);arrowR.setVisibility(View.GONE);setdialog(-1);
                }else {
                    textView3.setText("先向右轉");
                    viewArrow.setX(metrics.widthPixels-imageViewMarkerW);arrowR.setVisibility(View.VISIBLE);arrowL.setVisibility(View.GONE);setdialog(1);
                }
            }else if(targetAng<180&&heading>180){
                if(targetAng>heading-180){
                    textView3.setText("先向左轉");
                    viewArrow.setX(0);arrowL.setVisibility(View.VISIBLE);arrowR.setVisibility(View.GONE);setdialog(-1);
                }else {
                    textView3.setText("先向右轉");
                    viewArrow.setX(metrics.widthPixels-imageViewMarkerW);arrowR.setVisibility(View.VISIBLE);arrowL.setVisibility(View.GONE);setdialog(1);
                }
            }

        }else {
            // In view: the 再 prefix is cleared, the hint and both side arrows are hidden, and any
            // arrival dialog says the goal is ahead.
            stringWhere="";
            textView3.setVisibility(View.GONE);

            arrowL.setVisibility(View.GONE);
            arrowR.setVisibility(View.GONE);
            setdialog(0);
        }

    }

    public void removeMarker(){
        // Removes the view field from the target layer.
        RL_ar_target.removeView(view);
    }

    /**
     * Acts only after the arrival dialog exists: 0 words the goal as ahead, 1 as on the right and
     * -1 as on the left; other values change nothing.
     */
    public void setdialog(int side){
        if(dialog!=null){
            if(side==0){
                dialog.setMessage(ARgoal+"在您的前方");
            }else if(side==1){
                dialog.setMessage(ARgoal+"在您的右邊");
            }else if(side==-1){
                dialog.setMessage(ARgoal+"在您的左邊");

            }
        }
    }

    /**
     * With where 1 or -1 and no prefix the text names the turn after the distance; with the 再
     * prefix the turn is dropped and only the straight distance follows. Example: where 1 and 23.4
     * m give 直走23公尺後右轉.
     */
    public void drawMarker(int where,Double dis) {

        if(where==1){

            if(stringWhere.equals("")){
                textView2.setText("直走"+String.format("%.0f",dis)+"公尺後右轉");
            }else {
                textView2.setText(stringWhere+"直走"+String.format("%.0f",dis)+"公尺");
            }
        }else if(where==-1){
            if(stringWhere.equals("")){
                textView2.setText("直走"+String.format("%.0f",dis)+"公尺後左轉");
            }else {
                textView2.setText(stringWhere+"直走"+String.format("%.0f",dis)+"公尺");
            }
        }else {
            textView2.setText(stringWhere+"直走"+String.format("%.0f",dis)+"公尺");
        }

    }

    /**
     * Maps a signed bearing to one of eight directions, with 10-degree bands around the four
     * cardinal points and wider bands between them: 90 gives 正東, 100 gives 東南, -5 gives 正北, 5
     * gives 東北. Values outside -180..180 give an empty string.
     */
    public String getChinesePosition(int i) {
        if (-5<=i&&5>i) {
        return "正北";
        }
        if (5<=i&& 85>i) {
        return "東北";
        }
        if (85<=i&&95>=i) {
        return"正東";
        }
        if (95<=i&& 175>i) {
        return "東南";
        }
        if ((175<=i&&180>=i)||(i>=-180&&i<-175)) {
        return "正南";
        }
        if (-175<=i&& -95>i) {
        return "西南";
        }
        if (-95<=i&&-85>i) {
        return "正西";
        }
        if (-85<=i&&-5>i) {
        return "西北";
        }
        return "";
    }

    final SensorEventListener myListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (sensorNumber == 0) {
                sensorNumber = 0;

                if(sensorEvent.sensor.getType() ==Sensor.TYPE_MAGNETIC_FIELD) {
                    // Timestamps are in nanoseconds; timestamp starts at 0, so the first
                    // magnetometer event adds its whole timestamp in seconds and the first full
                    // update runs on that event.
                    float dT = (sensorEvent.timestamp - timestamp)*0.000000001f;
                    magneticFieldValues = sensorEvent.values;
                    // Each magnetometer event reports its accuracy to accuracy(), which can flag
                    // the first drop in reliability.
                    accuracy(sensorEvent.accuracy);
                    timestamp = sensorEvent.timestamp;
                    elapsedSeconds += dT;
                }


                if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    // 将加速度传感器的参数返回给accelerometerValues
                    accelerometerValues=sensorEvent.values;
                }
                // Orientation-sensor events only update currentDegree through getDegree.
                if(sensorEvent.sensor.getType() ==Sensor.TYPE_ORIENTATION) {
                    getDegree(sensorEvent);
                }

                // elapsedSeconds counts seconds between magnetometer events, so the full update runs
                // about once per second at most. Until then each event only adds a heading sample
                // through setXYZ2.
                if (elapsedSeconds > 1) {

                    // The node list is rebuilt before calculateOrientation2 reads its first
                    // element, which is why this comes first. The shared flag is cleared only
                    // after the rebuild. A new screen builds its list also when an earlier AR
                    // screen has already cleared the flag for the same route.
                    if (LocationOverlayActivity.getIsRouteChange() || drawLineArrayList.size() == 0) {
                        // While Mymod is -1, as it starts, isDialogOpen is left set, so an arrival
                        // dialog that has already been built is not built again after a route
                        // change.
                        if(Mymod != -1){
                            isDialogOpen =false;
                        }
                        RouteChange();
                        startGetLaction2();
                        LocationOverlayActivity.setIsRouteChange(false);
                    }
                    // isAmfinish is cleared here and set again only when the 1000 ms rotation
                    // ends, so a new pass waits for the previous animation. elapsedSeconds is reset
                    // only when a pass runs, so it keeps growing while it waits.
                    if (isAmfinish) {
                        isAmfinish = false;
                        elapsedSeconds = 0;
                        calculateOrientation2();
                    }
                } else {
                    setXYZ2();
                }

            }
        }


        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }

    };

    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // openCamera runs first because it sets mPreviewSize, which transformImage needs; if
            // that size were still null, transformImage would return without changing anything.
            openCamera();
            //找到合适的分辨率，修改TextureView的缩放比例
            transformImage(width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i2) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // Returning false tells TextureView not to release the SurfaceTexture itself.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };
    /**
     * Only for rotation 90 or 270 does this fit the preview (its width and height swapped for the
     * sensor's 90-degree mounting) into the view, scale it to cover the view and rotate it back;
     * other rotations get an identity matrix. Example: a 1920x1080 view with a 1280x720 preview at
     * rotation 90 gives scale max(1.5, 1.5) = 1.5 and a turn of 90*(1-2) = -90 degrees.
     */
    private void transformImage(int width, int height) {

        if (mPreviewSize == null || mTextureView == null) {
            return;
        }
        Matrix matrix = new Matrix();
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        RectF textureRectF = new RectF(0, 0, width, height);
        RectF previewRectF = new RectF(0, 0, mPreviewSize.getHeight(), mPreviewSize.getWidth());  //摄像头旋转90度
        float centerX = textureRectF.centerX();
        float centerY = textureRectF.centerY();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            previewRectF.offset(centerX - previewRectF.centerX(), centerY - previewRectF.centerY());
            matrix.setRectToRect(textureRectF, previewRectF, Matrix.ScaleToFit.FILL);
            float scale = Math.max((float) width / mPreviewSize.getWidth(),
                    (float) height / mPreviewSize.getHeight());
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        }
        mTextureView.setTransform(matrix);
    }
    /**
     * Takes the first camera id and the first SurfaceTexture output size, and stores that size
     * even when camera permission is missing; without permission it returns without opening. With
     * a null handler the state callbacks run on the calling thread's looper.
     */
    private void openCamera() {
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            try {
                String cameraId = manager.getCameraIdList()[0];
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                mPreviewSize = map.getOutputSizes(SurfaceTexture.class)[0];
                // 权限检查
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                manager.openCamera(cameraId, mStateCallback, null);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Once the device opens it is stored and a preview session is built; disconnect and error
     * leave mCameraDevice as it is.
     */
    private CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice cameraDevice) {
            mCameraDevice= cameraDevice;
            startPreview();//创建预览会话
        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) { }

        @Override
        public void onError(CameraDevice cameraDevice, int i) { }
    };
    /**
     * Needs an open device, an available surface and a preview size, and returns quietly
     * otherwise. The surface buffer is sized to the preview size so transformImage's scaling
     * matches the frames.
     */
    protected void startPreview() {
        if (null == mCameraDevice || !mTextureView.isAvailable() || null == mPreviewSize) {
            return;
        }
        SurfaceTexture mSurfaceTexture =mTextureView.getSurfaceTexture();
        if(mSurfaceTexture==null){
            return;
        }
        mSurfaceTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        Surface mSurface = new Surface(mSurfaceTexture);
        try {
            mPreviewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        mPreviewBuilder.addTarget(mSurface);
        try {
            mCameraDevice.createCaptureSession(Arrays.asList(mSurface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // The session is stored so updatePreview can start the repeating request on
                    // it.
                    mPreviewSession = session;
                    updatePreview();
                }
                @Override
                public void onConfigureFailed(CameraCaptureSession session) { }}, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
    protected void updatePreview() {
        // Auto control mode lets the device handle exposure, focus and white balance for the
        // preview.
        mPreviewBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
        // Each call starts a new thread, which receives the repeating request's callbacks. onPause
        // quits it.
        backgroundThread = new HandlerThread("CameraPreview");
        backgroundThread.start();
        Handler mBackgroundHandler = new Handler(backgroundThread.getLooper());
        try {
            mPreviewSession.setRepeatingRequest(mPreviewBuilder.build(), null, mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 預設設定為後鏡頭
     */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            // 後鏡頭
            c = Camera.open();
            // 避免預覽顛倒
            c.setDisplayOrientation(90);
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
        }
        return c;
    }
}
