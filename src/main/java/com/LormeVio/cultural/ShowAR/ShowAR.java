/*
 * Runs a full-screen AR view. Once camera permission is held, it fetches nearby places from a SOAP
 * service and turns each into a RuinPOI with a bearing and a distance. Two sensor streams then
 * move one cached label view per place over the camera preview. Orientation events decide which
 * places fall inside the 40-degree field and set their screen X and row. Accelerometer events add,
 * hide and vertically place those labels, so both handlers share the RuinPOI flags. The camera
 * opens in onResume or after permission is granted, and onPause releases it together with all
 * labels.
 */
package com.LormeVio.cultural.ShowAR;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.LormeVio.cultural.CulturalModel.LoadCAs;
import com.LormeVio.cultural.CulturalModel.UserDataSetting;
import com.LormeVio.cultural.R;
import com.LormeVio.cultural.RouteCalculation.Geometry;
import com.LormeVio.cultural.model.DefaultString;
import com.LormeVio.cultural.model.NoticeCenter;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Camera preview with a label for each heritage site (or, with the extra 藝文活動, each arts
 * activity) near the user, as the map page lists them: placed across the screen by compass
 * heading and up or down by device tilt. Twin of SpecificMonuments.showARAllPoi.
 */
public class ShowAR extends Activity implements SensorEventListener {
    /**
     * Request code checked in onRequestPermissionsResult; results with any other code are passed
     * over.
     */
    private static final int REQUEST_PERMISSION = 0;
    /**
     * The screen spans 40 degrees of heading: 1/40 of its width per degree, as in showARAllPoi.
     */
    private static final int VIEW_ANGLE = 40;

    private SensorManager mSensorManager;
    private Sensor aSensor;
    private Sensor orientationSensor;
    private DisplayMetrics metrics;
    private RelativeLayout mainRootView;

    private Camera mCamera;
    private CameraPreview mPreview;

    /**
     * True when the activity was started with the 藝文活動 extra. It chooses both the web method and
     * the JSON field names that are read back.
     */
    private boolean isActivities = false;
    /**
     * Set once camera permission is known to be granted; onResume opens the camera only after
     * that.
     */
    private boolean getPermissions = false;

    /**
     * Places from the last response, in server order. The order matters because each label's row
     * counts only the places before it.
     */
    private ArrayList<RuinPOI> mPoiAL = new ArrayList<>();
    /**
     * One label view per place id, made the first time it is shown and then reused. onPostExecute
     * removes them all before a reload.
     */
    private HashMap<String, View> viewHM = new HashMap<>();

    private double nowLat, nowLon;
    /**
     * Heading in whole degrees, 0 to 359.
     */
    private float currentDegree = 0f;
    /**
     * Last accepted tilt reading. It starts at 20, beyond gravity's 9.8, so the first
     * accelerometer event always passes the filter.
     */
    private float oleZ = 20f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These window settings come before setContentView, as requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_activity_show_ar);

        // MapFragment's an_AR button adds the 藝文活動 extra; fab4 starts with an empty bundle.
        Bundle bunde = getIntent().getExtras();
        // Only whether the extra is present counts; its value is never read.
        isActivities = bunde != null && bunde.getString("藝文活動") != null;

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mainRootView = (RelativeLayout) findViewById(R.id.activity_show_ar);

        ((ImageView) findViewById(R.id.iv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //取得加速度及方向感測器
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        aSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        orientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // Both sensors are needed. Without either, the activity shows an error and stops here, so
        // no permission is asked for and no data is loaded. onResume returns early on the same
        // test.
        if (aSensor == null || orientationSensor == null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(ShowAR.this);
            dialog.setTitle("錯誤!");
            dialog.setMessage("您的裝置不支援此功能!");
            dialog.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            dialog.show();
            return;
        }

        // Only camera permission is tested, though location is requested along with it. When
        // camera permission is already held, data loads now and the camera opens in the coming
        // onResume.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.CAMERA}, REQUEST_PERMISSION);
        } else {
            getPermissions = true;
            getData();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }
        // Only the camera result decides: a grant loads data and opens the camera, and anything
        // else closes the activity. openCamera's null check keeps a following onResume from
        // opening the camera a second time.
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.CAMERA) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                getPermissions = true;
                getData();
                openCamera();
                return;
            }
        }
        // 沒有相機權限就沒有畫面可看
        finish();
    }

    /**
     * Loads the places around the current position with the same service calls as the map page.
     */
    private void getData() {
        // The position is read once, and bearings and distances stay tied to it until data is
        // loaded again.
        nowLat = NoticeCenter.getInstance().getLat();
        nowLon = NoticeCenter.getInstance().getLon();
        new AsyncCallWS().execute(new LatLng(nowLat, nowLon));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (orientationSensor == null || aSensor == null) {
            return;
        }
        // Orientation is sampled at game rate for smooth sideways movement; tilt is sampled at
        // normal rate.
        mSensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(this, aSensor, SensorManager.SENSOR_DELAY_NORMAL);
        if (getPermissions) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
        // Releasing the camera in onPause lets other apps use it; onResume opens it again.
        releaseCamera();
        // Labels are added again by the next accelerometer event.
        for (int i = 0; i < mPoiAL.size(); i++) {
            mainRootView.removeView(viewHM.get(mPoiAL.get(i).getPoiId()));
            mPoiAL.get(i).setIsAddView(false);
        }
    }

    private void openCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            // Camera.open() returns null when there is no back-facing camera and throws when the
            // camera is busy. In both cases mCamera ends null and the preview added below shows
            // nothing.
            mCamera = Camera.open();
            mCamera.setDisplayOrientation(90);
        } catch (Exception e) {
            System.out.println("ShowAR camera " + e.toString());
        }
        mPreview = new CameraPreview(this, mCamera);
        // Index 0 puts the preview under every other child, so labels added later draw over it.
        mainRootView.addView(mPreview, 0, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    private void releaseCamera() {
        if (mPreview != null) {
            mainRootView.removeView(mPreview);
            mPreview = null;
        }
        if (mCamera != null) {
            // Setting both fields to null lets openCamera build a new pair on resume.
            mCamera.release();
            mCamera = null;
        }
    }

    /** Adds the place with its bearing (Geometry, as showARAllPoi) and distance from the position. */
    private void addPoi(String id, String name, String lat, String lon, String poiClass) {
        double dLat, dLon;
        try {
            // Coordinates arrive as strings; a place whose lat or lon does not parse is left out
            // without any message.
            dLat = Double.valueOf(lat);
            dLon = Double.valueOf(lon);
        } catch (Exception e) {
            return;
        }
        RuinPOI poi = new RuinPOI(id, name, dLat, dLon);
        poi.setPoiClass(poiClass);
        // Bearing and distance are both measured from nowLat, nowLon as read in getData.
        poi.setAzimuthTeoretical(new Geometry().calculateTeoreticalAzimuth(dLat, dLon, nowLat, nowLon));
        poi.setDistance(DistanceService.getDistanceByMath(new LatLng(nowLat, nowLon), new LatLng(dLat, dLon)));
        mPoiAL.add(poi);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Orientation events place the labels across the screen; accelerometer events place them
        // up or down and add or remove them.
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            getDegree(event.values[0]);
        } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            getAccelerometer(event.values[2]);
        }
    }

    private void getDegree(float azimuth) {
        // Math.round gives an int, and % 360 turns a reading of 359.6, which rounds to 360, into
        // 0.
        currentDegree = Math.round(azimuth) % 360;
        for (int i = 0; i < mPoiAL.size(); i++) {
            RuinPOI poi = mPoiAL.get(i);
            // Signed offset from the heading in -180..180: positive is to the right.
            float offset = poi.getAzimuthTeoretical() - currentDegree;
            if (offset > 180) {
                offset = offset - 360;
            } else if (offset < -180) {
                offset = offset + 360;
            }
            // VIEW_ANGLE / 2 is 20, so a place is in view when it lies within 20 degrees of the
            // heading on either side.
            if (Math.abs(offset) <= VIEW_ANGLE / 2) {
                poi.setAccelerometerZ(true);
                // With a 1080-pixel width, an offset of -20 gives X = 540 - 540 = 0, and an offset
                // of 10 gives 540 + 270 = 810. X is the label's left edge.
                poi.setX((metrics.widthPixels / 2) + (offset * metrics.widthPixels / VIEW_ANGLE));
                // Earlier labels close by in X push this one to another row.
                int overlap = 0;
                // Earlier places were already updated in this pass, so their flags and X are
                // current. With a 1080-pixel width, 360 pixels counts as overlapping.
                for (int y = 0; y < i; y++) {
                    if (mPoiAL.get(y).getAccelerometerZ() && Math.abs(mPoiAL.get(y).getX() - poi.getX()) <= metrics.widthPixels / 3) {
                        overlap++;
                    }
                }
                poi.setDisplacementZ(overlap);
            } else {
                // Leaving the field clears the flag; the next accelerometer event then removes the
                // label.
                poi.setAccelerometerZ(false);
            }
        }
    }

    private void getAccelerometer(float z) {
        // Changes of 1 m/s² or less are ignored so labels do not jitter.
        if ((oleZ - z > 1) || (oleZ - z < -1)) {
            oleZ = z;
        } else {
            z = oleZ;
        }

        for (int i = 0; i < mPoiAL.size(); i++) {
            RuinPOI poi = mPoiAL.get(i);
            View labelView = viewHM.get(poi.getPoiId());
            // A place outside the field, or a z reading outside -10..10, removes the label and
            // clears isAddView so the label is added again later.
            if (!poi.getAccelerometerZ() || z < -10 || z > 10) {
                mainRootView.removeView(labelView);
                poi.setIsAddView(false);
                continue;
            }
            // Rows alternate below and above the middle: 1 down, 2 up, 3 two down, 4 two up.
            int row = (poi.getDisplacementZ() + 1) / 2;
            // A displacement of 0 gives row 0 and stays in the middle.
            if (poi.getDisplacementZ() % 2 == 0) {
                row = -row;
            }
            // Tilt moves every label together. With a 1920-pixel height, z 0 and row 0 give 960 -
            // 100 = 860, z 5 gives 860 - 960 = -100, and each row step is 1920/5 + 70 = 454
            // pixels.
            float yPos = (metrics.heightPixels / 2) + (-z * (metrics.heightPixels / 10)) + row * (metrics.heightPixels / 5 + 70) - 100;
            // isAddView keeps a label from being added to the layout twice; the view itself is
            // created once per place and cached.
            if (!poi.getIsAddView()) {
                if (labelView == null) {
                    labelView = getLabel(poi);
                    viewHM.put(poi.getPoiId(), labelView);
                }
                // Each label gets a fixed box of 600 by 350 pixels.
                RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(600, 350);
                mainRootView.addView(labelView, lparams);
                poi.setIsAddView(true);
            }
            // The position is refreshed on every event, even when the label was already shown.
            labelView.setY(yPos);
            labelView.setX(poi.getX());
        }
    }

    private View getLabel(RuinPOI poi) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View RenderView = inflater.inflate(R.layout.sm_ar_target, null);
        ((TextView) RenderView.findViewById(R.id.textView4)).setText(poi.getPoiName());
        ((TextView) RenderView.findViewById(R.id.tv_location)).setText(poi.getPoiClass());
        TextView TV_Distance = (TextView) RenderView.findViewById(R.id.textView6);
        // Over 1000 m the distance shows as whole kilometres, truncated, so 2750 m reads 2公里.
        // Otherwise it shows metres with one decimal, so 523.46 m reads 523.5公尺, in the device
        // locale's number format.
        if (poi.getDistance() > 1000) {
            TV_Distance.setText((int) (poi.getDistance() / 1000) + "公里");
        } else {
            TV_Distance.setText(String.format("%.1f", poi.getDistance()) + "公尺");
        }
        return RenderView;
    }

    /**
     * Heritage sites (getCulturalItemList_new, or _en in English) or arts activities
     * (getActivitiesItemList) within the map's distance of the position, as the map page loads
     * them.
     */
    private class AsyncCallWS extends AsyncTask<LatLng, Void, String> {
        @Override
        protected String doInBackground(LatLng... params) {
            String NAMESPACE = getString(R.string.WebNAMESPACE);
            String METHOD_NAME;
            if (isActivities) {
                METHOD_NAME = "getActivitiesItemList";
            } else {
                METHOD_NAME = UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE) ? getString(R.string.getCulturalItemList_new) : getString(R.string.getCulturalItemList_en);
            }
            // The namespace followed by the method name is passed as the SOAP action of the call.
            String URL = NAMESPACE + METHOD_NAME;
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("Lat", "" + params[0].latitude);
            Request.addProperty("Lon", "" + params[0].longitude);
            // The search radius comes from the shared UserDataSetting value MAP_DISTANCE.
            Request.addProperty("Distance", UserDataSetting.getInstance().MAP_DISTANCE);
            try {
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(Request);
                // Boch_Https chooses between plain HTTP, with a separate endpoint for arts
                // activities, and HTTPS through the shared LoadCAs. LoadCAs is created here on
                // first use and kept in the static field.
                if (!UserDataSetting.Boch_Https) {
                    HttpTransportSE ht = new HttpTransportSE(getString(isActivities ? R.string.WebURL_SM : R.string.HttpTransport));
                    ht.call(URL, envelope);
                } else {
                    if (UserDataSetting.mLoadCAs == null) {
                        UserDataSetting.mLoadCAs = new LoadCAs(ShowAR.this);
                    }
                    HttpsTransportSE htse = UserDataSetting.mLoadCAs.setHttpsTransportSE();
                    htse.call(URL, envelope);
                }
                Object result = envelope.getResponse();
                // A HasError reply, like any exception, ends as null, which onPostExecute reports
                // as a connection problem.
                if (!result.toString().equals("HasError")) {
                    return result.toString();
                }
            } catch (Exception e) {
                System.out.println("ShowAR error " + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // All old labels and places are removed before parsing, so a reload replaces the list
            // instead of adding to it.
            for (View v : viewHM.values()) {
                mainRootView.removeView(v);
            }
            viewHM.clear();
            mPoiAL.clear();
            // A JSON error stops parsing but keeps the places added before it.
            try {
                if (result != null) {
                    JSONObject jsonObject = new JSONObject(result);
                    if (isActivities) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ActivitiesItemList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            addPoi(obj.getString("UID"), obj.getString("title"), obj.getString("latitude"), obj.getString("longitude"), "藝文活動");
                        }
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("CulturalItemList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            addPoi(obj.getString("caseid"), obj.getString("caseName"), obj.getString("Lat"), obj.getString("Lon"), obj.getString("assetsClassifyName"));
                        }
                    }
                }
            } catch (Exception e) {
                System.out.println("ShowAR JSON " + e.toString());
            }
            // A reply that fails to parse before any place is added counts as no data, not as a
            // network error.
            if (result == null) {
                Toast.makeText(ShowAR.this, "請檢查網路連線", Toast.LENGTH_LONG).show();
            } else if (mPoiAL.size() == 0) {
                Toast.makeText(ShowAR.this, "附近沒有資料", Toast.LENGTH_LONG).show();
            }
        }
    }
}
