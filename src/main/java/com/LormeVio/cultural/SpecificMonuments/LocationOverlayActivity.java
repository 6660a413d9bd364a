/*
 * Shows a georeferenced floor-plan picture for one cultural site, with component markers, a route
 * line, a "my location" pin and detail dialogs. onCreate reads the case id and name from the
 * intent and starts a chain of SOAP requests: the plan reply leads to a picture download, and
 * gpsToMap then maps the plan's four corner coordinates onto that picture. After that, the
 * component, route and beacon requests run. Component replies fill the static lists al_FloorPlan
 * and al_FloorPlanArea, which drive markers, the area pager, the photo/audio/video/panorama
 * dialogs and a per-case visited counter stored in SharedPreferences. Location updates from
 * NoticeCenter move the pin and redraw the route to GoalName, and compass readings rotate the pin
 * about once per second.
 */
package com.LormeVio.cultural.SpecificMonuments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.LormeVio.cultural.CulturalModel.LoadCAs;
import com.LormeVio.cultural.CulturalModel.UserDataSetting;
import com.LormeVio.cultural.R;
import com.LormeVio.cultural.RouteCalculation.Geometry;
import com.LormeVio.cultural.RouteCalculation.JsonToArraylist;
import com.LormeVio.cultural.RouteCalculation.MPoint;
import com.LormeVio.cultural.RouteCalculation.RoutePlanningMain;
import com.LormeVio.cultural.SpecificMonuments.svgmapview.SVGMapView;
import com.LormeVio.cultural.SpecificMonuments.svgmapview.SVGMapViewListener;
import com.LormeVio.cultural.SpecificMonuments.svgmapview.overlay.BitmapOverlay_OnlyTitle;
import com.LormeVio.cultural.SpecificMonuments.svgmapview.overlay.MapLineOverlay;
import com.LormeVio.cultural.UserAnalysis;
import com.LormeVio.cultural.model.BluetoothSetting;
import com.LormeVio.cultural.model.ErrorMessageCollection;
import com.LormeVio.cultural.model.NoticeCenter;
import com.google.android.gms.maps.model.LatLng;
import com.tmall.ultraviewpager.UltraViewPager;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.osmdroid.util.GeoPoint;

/**
 * Much of its state is static so that static methods and other classes can reach the map, route
 * and lists, which means they always refer to the most recently created instance.
 */
public class LocationOverlayActivity extends Activity {
	RelativeLayout RL1;
	/**
	 * Static and shared by two phases: it first shows the plan download, then is replaced by the
	 * loading dialog that the component task dismisses one second after its reply arrives. onPause
	 * also dismisses it.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * Written on a background thread by the plan task and the component task, then read by each
	 * one's onPostExecute on the main thread.
	 */
	public JSONObject responseJson;
	/**
	 * Filled only by the beacon task. It stays null when that request fails, so its onPostExecute
	 * leaves al_Beacon untouched.
	 */
	public JSONArray jarray_beacon;
	private Context context;
	ImageView button21, button20, button22, button25, button30, button31;
	private ImageView imageView3;
	private DownloadWebPicture loadPic;
	/**
	 * Static so that markerClickForFloorPlan, setTestLine and ckeckDialog can draw on the map
	 * without an instance.
	 */
	public static SVGMapView mapView;
	private UltraViewPager ultra_viewpager;
	public ActionBar actionBar;
	public TextView actionbar;
	private Handler mHandler;
	/**
	 * Null until setFloorMap gets a downloaded picture. Callers such as setPoint,
	 * setMarkerForFloorPlan and the route drawing assume it is set.
	 */
	private static GpsToMap gpsToMap;
	private DisplayMetrics metrics;
	/**
	 * caseid comes from the starting intent and names both the SharedPreferences file and every
	 * key in it, so each case keeps its own visited state.
	 */
	private String caseid = "", isNew = "";
	/**
	 * Plan records from AsyncCallWS_CasePlan. Only the first record is used, for its picture file
	 * name and corner coordinates.
	 */
	private ArrayList<HashMap<String, String>> al = new ArrayList<HashMap<String, String>>();
	/**
	 * al_FloorPlan has one entry per component, and its "area" value is the index of the source
	 * item in ComponentList. al_FloorPlanArea has one entry per top-level item with either of the
	 * two catalogs, so the indexes line up when every item has one of them.
	 */
	public static ArrayList<HashMap<String, Object>> al_FloorPlan = new ArrayList<HashMap<String, Object>>(),
			al_FloorPlanArea = new ArrayList<HashMap<String, Object>>();
	/**
	 * Beacon rows as strings (UUID, major, minor, lat, lon), replaced whole by each successful
	 * beacon reply.
	 */
	public static ArrayList<HashMap<String, String>> al_Beacon = new ArrayList<HashMap<String, String>>();

	/**
	 * A view added to mapView elsewhere. ckeckDialog removes it and clears this reference.
	 */
	public static View viewDialog = null;
	/**
	 * The single narration player. musicPath, isStoped and isPause together record which audio it
	 * holds and whether it is playing.
	 */
	private MediaPlayer mp;
	private boolean isStoped = true;
	private boolean isPause = false;
	/**
	 * Duration in milliseconds, taken from the player once it is prepared. It is reset to 0
	 * whenever the player is dropped.
	 */
	private double finalTime = 0;
	private Handler durationHandler = new Handler();
	public static String mName;
	/**
	 * Audio path currently loaded in mp. mListen compares a new path against it to decide between
	 * toggling the current audio and building a new player.
	 */
	private String musicPath = "";
	private TextView button24;
	private ImageView button1, button2;
	/**
	 * The "my location" pin. It is created by the first setPoint call and then only moved, and
	 * calculateOrientation rotates it.
	 */
	public BitmapOverlay_OnlyTitle mlocationOverlay;
	/**
	 * A one-shot request from button21 to center the map on the next pin move. setPoint clears it
	 * after centering.
	 */
	private boolean mylocationincenter = false;
	/**
	 * Lets onResume skip the first call, which comes right after onCreate, while the data is still
	 * loading.
	 */
	public boolean first = true;
	/**
	 * The overlay holding the current route. It is kept so the next route can remove it before a
	 * new one is inserted at overlay index 1.
	 */
	public static MapLineOverlay mapLineOverlay;
	/**
	 * Null until the route task succeeds. Until then markerClickForFloorPlan returns at once.
	 */
	private static RoutePlanningMain routePlanning;
	/**
	 * Set true each time a new route is drawn. Readers outside this class clear it through
	 * setIsRouteChange.
	 */
	public static boolean isRouteChange = false;
	public static List<LatLng> drawLine;
	public static MPoint mpoint;
	/**
	 * Destination name for routing. An empty value means no route is wanted, and onDestroy resets
	 * it to empty.
	 */
	public static String GoalName = "";
	public static String ZoomName = "";
	public static BitmapOverlay_OnlyTitle nowBitmapOverlay;
	MenuItem item;
	/**
	 * Set by the download thread with the stack trace of the last failure, then logged when the
	 * plan picture is missing.
	 */
	public String ErrorMessage = "";

	/**
	 * Screen size in pixels, captured in onCreate and served to other classes by getWindowHandW.
	 */
	private static int windowH, windowW; // WINDOW W H
	private Sensor aSensor;
	private SensorManager sm;
	private Sensor mSensor;
	/**
	 * Timestamp of the last magnetic event in nanoseconds. It starts at 0, so the first magnetic
	 * event gives a delta of seconds since boot and triggers calculateOrientation at once.
	 */
	private float timestamp;
	// nanoseconds to seconds
	private static final float NS2S = 1e-09F;
	/**
	 * The latest accelerometer and magnetometer readings. calculateOrientation combines them into
	 * a rotation matrix.
	 */
	float[] accelerometerValues = new float[3];
	float[] magneticFieldValues = new float[3];
	private float elapsedSeconds = 0f;
	/**
	 * Registered for the accelerometer and the magnetometer in setSensor and again in onResume,
	 * and unregistered in onPause.
	 */
	final SensorEventListener myListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			float deltaSeconds = 0f;
			// Only magnetic events advance the clock. elapsedSeconds adds up the seconds between them,
			// and NS2S converts nanoseconds to seconds.
			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				deltaSeconds = (event.timestamp - timestamp) * NS2S;

				magneticFieldValues = event.values;

				timestamp = event.timestamp;

				elapsedSeconds = elapsedSeconds + deltaSeconds;
			}

			// Accelerometer events only store their values. They never advance elapsedSeconds, so
			// orientation updates follow the magnetic event rate.
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				accelerometerValues = event.values;
			}

			if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
			}

			// Orientation is recomputed once more than one second of magnetic time has built up.
			// At the roughly 0.2 s spacing of SENSOR_DELAY_NORMAL, that is about every fifth or
			// sixth magnetic event.
			if (elapsedSeconds > 1.0f) {
				elapsedSeconds = 0;
				calculateOrientation();
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 重寫onCreate方法
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById, and mapView is needed by the load listener
		// registered next.
		setContentView(R.layout.activity_location);
		mapView = findViewById(R.id.location_mapview);

		mapView.registerMapViewListener(new SVGMapViewListener() {
			@Override
			public void onMapLoadComplete() {
				// Rotation gestures are switched off only after the map reports that loading is
				// complete.
				mapView.getController().setRotationGestureEnabled(false);

			}

			@Override
			public void onMapLoadError() {
			}

			@Override
			public void onGetCurrentMap(Bitmap bitmap) {
			}
		});
		// The starting intent must carry extras with "caseid" and "caseName". Without extras,
		// getExtras returns null and the next line throws.
		getWindowHW();
		Bundle extras = getIntent().getExtras();
		caseid = extras.getString("caseid");
		mName = extras.getString("caseName");
		ZoomName = mName;
		// intiView binds button24, which setSharedPreferencesPOI writes to right after, so this
		// order is needed.
		intiView();
		setSharedPreferencesPOI();
		setButtonSize();
		BluetoothSetting mBluetoothSetting = new BluetoothSetting(this);
		mBluetoothSetting.OpenBluetooth();
		// Starts the load chain: plan record, then picture, then georeferencing, then components,
		// routes and beacons.
		new AsyncCallWS_CasePlan().execute(caseid);
		// context is set only after the task starts. This works for onPostExecute, which uses
		// context, because it is posted to the main thread and cannot run before onCreate returns.
		context = this;
	}

	/**
	 * Shows the stored "visited / total" counts for this case. Both default to 0, so before
	 * checkSharedPreferencesPOI has run the text reads "0 / 0".
	 */
	public void setSharedPreferencesPOI() {
		SharedPreferences mSP3 = getSharedPreferences(caseid + "_POI", Context.MODE_PRIVATE);
		int countPOI = mSP3.getInt(caseid + "_POIcount", 0);

		int sumPOI = mSP3.getInt(caseid + "_POISum", 0);
		button24.setText(countPOI + " / " + sumPOI);
	}

	/**
	 * Marks the component whose ComponentId equals mtag as visited and raises the stored count
	 * only on its first visit. For example, with 3 of 10 visited, a new tag shows "4 / 10", and
	 * opening it again still shows "4 / 10". An unknown tag leaves the counts as they are.
	 */
	public void setSharedPreferencesPOI(String mtag) {
		SharedPreferences mSP3 = getSharedPreferences(caseid + "_POI", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSP3.edit();

		int countPOI = mSP3.getInt(caseid + "_POIcount", 0);

		int sumPOI = mSP3.getInt(caseid + "_POISum", 0);

		// The scan stops at the first matching ComponentId, so duplicate ids are handled only
		// once.
		for (int i = 0; i < al_FloorPlan.size(); i++) {
			if (al_FloorPlan.get(i).get("ComponentId").toString().equals(mtag)) {
				if (mSP3.getBoolean(caseid + "_" + al_FloorPlan.get(i).get("ComponentId").toString(), false)) {
				} else {
					editor.putBoolean(caseid + "_" + al_FloorPlan.get(i).get("ComponentId").toString(), true);
					editor.putInt(caseid + "_POIcount", countPOI + 1);
					editor.apply();
					editor.commit();
					countPOI++;
				}
				break;
			}
		}

		button24.setText(countPOI + " / " + sumPOI);
	}

	/**
	 * Recounts the visited flags against the freshly loaded al_FloorPlan and stores both count and
	 * total. The counter therefore tracks the current component list even if stored counts are
	 * stale. Entries that share a ComponentId share one flag.
	 */
	public void checkSharedPreferencesPOI() {
		SharedPreferences mSP3 = getSharedPreferences(caseid + "_POI", Context.MODE_PRIVATE);

		int countPOI = 0;
		for (int i = 0; i < al_FloorPlan.size(); i++) {
			if (mSP3.getBoolean(caseid + "_" + al_FloorPlan.get(i).get("ComponentId").toString(), false)) {
				countPOI++;
			}
		}
		SharedPreferences.Editor editor = mSP3.edit();
		editor.putInt(caseid + "_POIcount", countPOI);
		editor.putInt(caseid + "_POISum", al_FloorPlan.size());

		editor.apply();
		editor.commit();

		button24.setText(countPOI + " / " + al_FloorPlan.size());
	}

	/**
	 * Starts the sensors and wires every button of the layout. It must run before anything touches
	 * button24 or the other button fields.
	 */
	public void intiView() {
		setSensor();
		actionbar = findViewById(R.id.actionbar);
		actionbar.setText(mName);
		button21 = findViewById(R.id.button21);
		button21.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Centers on the user only when the current fix lies inside the floor plan's area;
				// with no plan georeferenced yet it lies in none.
				GeoPoint gp = new GeoPoint(NoticeCenter.getInstance().getLat(), NoticeCenter.getInstance().getLon());
				boolean Area_bl = gpsToMap != null && gpsToMap.checkInArea(gp);
				if (!Area_bl) {
					// Toast text naming mName; the user is told their position is outside this
					// site.
					Toast.makeText(context, "您的位置目前不在" + mName + "範圍內", Toast.LENGTH_LONG).show();
				} else {
					mylocationincenter = true;
					setPoint(new LatLng(NoticeCenter.getInstance().getLat(), NoticeCenter.getInstance().getLon()));
				}
			}
		});
		button20 = findViewById(R.id.button20);
		button20.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The AR view of all POIs opens only on Lollipop (API 21) or newer; older devices
				// get a toast.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
					Toast.makeText(context, "手機版本過舊，無法使用此功能。", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("caseid", caseid);
					bundle.putString("caseName", mName);
					intent.putExtras(bundle);
					intent.setClass(LocationOverlayActivity.this, showARAllPoi.class);
					startActivity(intent);
				}
			}
		});
		button22 = findViewById(R.id.button22);
		button22.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		RL1 = findViewById(R.id.RL1);
		// Setting a listener makes RL1 clickable, so taps on it are consumed instead of passing to
		// views beneath it.
		RL1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		button30 = findViewById(R.id.button30);
		button30.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a dialog for every type "a" component. With two such entries, two dialogs
				// stack and the later one is on top. button31 does the same for type "b".
				for (int i = 0; i < al_FloorPlan.size(); i++) {
					if (al_FloorPlan.get(i).get("type").toString().equals("a")) {
						mShowDialog(i);
					}
				}
			}
		});

		button31 = findViewById(R.id.button31);
		button31.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < al_FloorPlan.size(); i++) {
					if (al_FloorPlan.get(i).get("type").toString().equals("b")) {
						mShowDialog(i);
					}
				}
			}
		});

		button25 = findViewById(R.id.button25);
		button25.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("caseid", caseid);
				intent.putExtras(bundle);
				intent.setClass(LocationOverlayActivity.this, SpecificMonumentsSearchList.class);
				// Request code 1. The search list returns the chosen al_FloorPlan index as
				// "count", which onActivityResult handles.
				startActivityForResult(intent, 1);
			}
		});
		button24 = findViewById(R.id.button24);

		Button SM_bt10 = findViewById(R.id.SM_bt10);
		SM_bt10.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Listens at the normal rate to the accelerometer and magnetometer, the two inputs
	 * calculateOrientation needs.
	 */
	public void setSensor() {
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);

		aSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensor = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		sm.registerListener(myListener, aSensor, SensorManager.SENSOR_DELAY_NORMAL);
		sm.registerListener(myListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * Turns the azimuth from getOrientation (radians in −π..π) into whole degrees and maps values
	 * of 0 or less up by 360, giving 1..360. For example, −90.4° rounds to −90 and becomes 270,
	 * and 0 becomes 360. The result is only applied once the location pin exists.
	 */
	public void calculateOrientation() {
		float[] values = new float[3];
		float[] R = new float[9];
		SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
		SensorManager.getOrientation(R, values);

		values[0] = (float) Math.toDegrees(values[0]);

		int Rotate = Math.round(values[0]);

		if (Rotate <= 0)
			Rotate = Rotate + 360;

		if (mlocationOverlay != null) {
			mlocationOverlay.setRotate(Rotate);
			mapView.refresh();
		}
	}

	/**
	 * Downloads the first plan's picture on a worker thread and finishes on the main thread. The
	 * Handler created here binds to the main looper because this runs from onPostExecute. When the
	 * picture arrives, the handler shows it, georeferences it and, on success, starts the
	 * component, route and beacon requests.
	 */
	public void markerClickOpenPlan() {
		progressDialog = ProgressDialog.show(context, "下載資料中", "請稍後...", true);
		loadPic = new DownloadWebPicture();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					imageView3 = (ImageView) findViewById(R.id.imageView3);
					imageView3.setScaleType(ImageView.ScaleType.FIT_CENTER);
					imageView3.setImageBitmap(loadPic.getImg());
					// The picture goes both into imageView3, which setFloorMap measures, and into
					// mapView for display.
					mapView.loadMap(loadPic.getImg());

					// Corner strings are stored as "lon,lat", so index 1 is the latitude and index
					// 0 the longitude. For example, "120.20,22.99" gives GeoPoint(22.99, 120.20).
					GeoPoint LeftTopGeoPoint = new GeoPoint(
							Double.valueOf(al.get(0).get("left_top").split(",")[1]),
							Double.valueOf(al.get(0).get("left_top").split(",")[0])),
							LeftBottomGeoPoint = new GeoPoint(
									Double.valueOf(al.get(0).get("left_bottom").split(",")[1]),
									Double.valueOf(al.get(0).get("left_bottom").split(",")[0])),
							RightTopGeoPoint = new GeoPoint(
									Double.valueOf(al.get(0).get("right_top").split(",")[1]),
									Double.valueOf(al.get(0).get("right_top").split(",")[0])),
							RightBottomGeoPoint = new GeoPoint(
									Double.valueOf(al.get(0).get("right_bottom").split(",")[1]),
									Double.valueOf(al.get(0).get("right_bottom").split(",")[0]));

					// setFloorMap returns early when the bitmap is null, leaving gpsToMap unset.
					// The check below catches that case.
					setFloorMap(LeftTopGeoPoint, LeftBottomGeoPoint, RightTopGeoPoint, RightBottomGeoPoint,
							loadPic.getImg());
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// Failure is declared when either the picture or the georeference is missing.
					// It is logged with the stack trace that the download thread left in
					// ErrorMessage.
					if (gpsToMap == null || loadPic.getImg() == null) {
						Toast.makeText(context, "資料下載失敗", Toast.LENGTH_SHORT).show();

						ErrorMessageCollection.getInstance(context).setErrorMessage("達人導覽 平面圖下載失敗", ErrorMessage);
					} else {
						// Replaces the static dialog reference. This new dialog is the one the
						// component task dismisses.
						progressDialog = ProgressDialog.show(context, "載入中", "請稍後...");
						new AsyncCallWS_Component().execute(caseid);
						new AsyncCallWS_Route().execute(caseid);
						// execute() queues these on AsyncTask's serial executor, so their
						// background parts run one after another in this order.
						new AsyncCallWS_Beacon().execute(caseid);
					}
				}
				super.handleMessage(msg);
			}
		};
		try {
			// Only the first plan record is used. The plan task calls this only after adding at
			// least one record.
			String str = al.get(0).get("fileName");
			System.out.println(" loadPic str " + str);
			loadPic.handleWebPic(str, mHandler);
		} catch (OutOfMemoryError e) {
			System.out.println(" OutOfMemoryError " + e);
		} catch (Exception e) {
			System.out.println(" Exception 1122 " + e);
		}
	}

	/**
	 * Builds a title marker for every area entry of type "c" or "d" and then fills the pager.
	 * gpsToPoint2 gives a picture pixel, which is divided by the map zoom. For example, x = 800 at
	 * zoom 2 places the marker at 400. gpsToMap must already be set.
	 */
	public void setMarkerForFloorPlan(ArrayList<HashMap<String, Object>> alpoint) {
		// The marker icon is decoded once only to read its size, and is recycled at once. Every
		// overlay gets the same width and height.
		Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_marker_sm1);
		int w = bm.getWidth(), h = bm.getHeight();
		bm.recycle();
		bm = null;
		System.out.println("w h " + w + " " + h);
		for (int i = 0; i < alpoint.size(); i++) {
			if (alpoint.get(i).get("type").toString().equals("c")
					|| alpoint.get(i).get("type").toString().equals("d")) {
				GeoPoint gp = new GeoPoint(Double.valueOf(alpoint.get(i).get("lat").toString()),
						Double.valueOf(alpoint.get(i).get("lon").toString()));
				mPoint point = gpsToMap.gpsToPoint2(gp);
				System.out.println("gp.xy " + point.y + " " + point.x);
				System.out.println("alpoint.get(i).get(\"name\") " + alpoint.get(i).get("name").toString());
				BitmapOverlay_OnlyTitle mLocationOverlay = new BitmapOverlay_OnlyTitle(mapView,
						BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_marker_sm1),
						BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_marker_sm2));
				mLocationOverlay.setXY((int) (point.x / mapView.getmapZoom()),
						(int) (point.y / mapView.getmapZoom()));
				mLocationOverlay.setTitle(alpoint.get(i).get("name").toString());
				mLocationOverlay.setBitmapWH(w, h);

				// Only "分區" area entries carry a pano value. Other entries get an empty view URL.
				if (alpoint.get(i).get("catalog").toString().equals("分區")) {
					mLocationOverlay.setAllViewURL(getpano(alpoint.get(i).get("pano").toString()));
				} else {
					mLocationOverlay.setAllViewURL("");
				}
				mLocationOverlay.setCatalog(alpoint.get(i).get("catalog").toString());
				mLocationOverlay.setType(alpoint.get(i).get("type").toString());
				// The overlay receives the case id, the counter view and its component id.
				mLocationOverlay.setPOI(caseid, button24, alpoint.get(i).get("ComponentId").toString());
				mapView.getOverLays().add(mLocationOverlay);
				mapView.refresh();
			}
		}
		setViewpagerAndMarkerData();

	}

	/**
	 * Returns the "panoPath" of the first element of a JSON array string, or null when the array
	 * is empty, lacks the key or cannot be parsed. For example, "[]" makes getJSONObject(0) throw,
	 * which leaves rs empty and returns null.
	 */
	public String getpano(String str) {
		String rs = "";
		try {
			JSONArray Array = new JSONArray(str);
			System.out.println("panoPath" + Array.toString());
			rs = Array.getJSONObject(0).get("panoPath").toString();
		} catch (JSONException e) {
			System.out.println("getpano JSONException" + e.toString());
		} catch (Exception e) {
			System.out.println("getpano Exception " + e.toString());
		}

		if (rs == null || rs.equals("")) {
			return null;
		} else {
			return rs;
		}
	}

	/**
	 * Georeferences the picture. The four corners are passed in the order left-top, left-bottom,
	 * right-top, right-bottom, and GpsToMap also receives the picture's size and corner points as
	 * measured by ImageViewSetting on imageView3. The method then registers for location updates,
	 * which move the pin and refresh the route.
	 */
	public void setFloorMap(GeoPoint GeoPoint1, GeoPoint GeoPoint2, GeoPoint GeoPoint3, GeoPoint GeoPoint4,
			Bitmap mbitmap) {

		if (mbitmap == null) {
			Toast.makeText(context, "圖片下載失敗", Toast.LENGTH_SHORT).show();

			return;
		}
		ImageViewSetting setImg = new ImageViewSetting(imageView3, this.getResources(), mbitmap);
		// imageView3 is only needed for the measurement. mapView shows the picture from here on.
		imageView3.setVisibility(View.GONE);
		gpsToMap = new GpsToMap();
		gpsToMap.Gps4Corner(GeoPoint1, GeoPoint2, GeoPoint3, GeoPoint4);
		gpsToMap.PicData((int) (setImg.height), (int) (setImg.width), setImg.getLeftTopPoint(),
				setImg.getRightBottomPoint());

		NoticeCenter.getInstance().addOnDataChangedListener(new NoticeCenter.OnDataChangedListener() {
			@Override
			public void onDataChanged(LatLng latLng) {
				GeoPoint gp = new GeoPoint(latLng.latitude, latLng.longitude);
				// The pin moves only for fixes inside the plan area, and fixes outside it leave
				// the pin where it was.
				if (gpsToMap.checkInArea(gp)) {
					gpsToMap.gpsToPoint(gp);
					setPoint(new LatLng(latLng.latitude, latLng.longitude));
				}

				// The route is refreshed on every fix while a destination is set.
				// markerClickForFloorPlan itself ignores fixes outside the area.
				if (!GoalName.equals(""))
					markerClickForFloorPlan(GoalName);
			}
		});
	}

	/**
	 * Opens the detail dialog for al_FloorPlan[count]. It first records the component as visited,
	 * so the counter updates as the dialog opens. The video, audio and panorama actions each need
	 * a network connection.
	 */
	public void mShowDialog(final int count) {

		setSharedPreferencesPOI(al_FloorPlan.get(count).get("ComponentId").toString());
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_main_detail_window);

		try {
			dialog.getWindow().setBackgroundDrawableResource(R.drawable.sm_pic);
		} catch (Exception e1) {
			System.out.println("mShowDialog " + e1.toString());
		}

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Closing the dialog by any route pauses the narration while keeping its position.
				StopListen();
			}
		});

		TextView TVDescript = (TextView) dialog.findViewById(R.id.TVDescript);
		TVDescript.setText(al_FloorPlan.get(count).get("info").toString());

		ImageView btClose = (ImageView) dialog.findViewById(R.id.btclose);
		btClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		RelativeLayout rl_actionbar = (RelativeLayout) dialog.findViewById(R.id.rl_actionbar);
		rl_actionbar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// button1 and button2 are kept in fields. startPlayProgressUpdater updates button2's icon,
		// so with stacked dialogs the field refers to the one opened last.
		button1 = (ImageView) dialog.findViewById(R.id.button1);
		button1.setClickable(true);
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (checknet()) {
					// The last three arguments tell the actions apart: video sends 1,0,0, panorama
					// 0,1,0 and audio 0,0,1.
					UserAnalysis.getInstance(context).setAppFuncUse3(3, caseid, 1, 0, 0);
					// Narration is paused before the video screen opens, so the two do not play
					// together.
					StopListen();
					mShowVideo(count);
				} else {
					Toast.makeText(context, "網路中斷，請稍後在試", Toast.LENGTH_SHORT).show();
				}
			}
		});

		button2 = (ImageView) dialog.findViewById(R.id.button2);
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checknet()) {
					UserAnalysis.getInstance(context).setAppFuncUse3(3, caseid, 0, 0, 1);
					mListen(count, button2);
				} else {
					Toast.makeText(context, "網路中斷，請稍後在試", Toast.LENGTH_SHORT).show();
				}
			}
		});

		ImageView button3 = (ImageView) dialog.findViewById(R.id.button3);
		button3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checknet()) {
					UserAnalysis.getInstance(context).setAppFuncUse3(3, caseid, 0, 1, 0);
					StopListen();
					mShowAllView(count);
				} else {
					Toast.makeText(context, "網路中斷，請稍後在試", Toast.LENGTH_SHORT).show();
				}
			}
		});

		TextView TVintroduction = (TextView) dialog.findViewById(R.id.TVindroduction);
		TVintroduction.setText(al_FloorPlan.get(count).get("name").toString());

		ImageView IV = (ImageView) dialog.findViewById(R.id.IV);
		IV.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The photo loads asynchronously and may appear after the dialog is already showing.
		showPic(IV, count);
		dialog.show();

	}

	/**
	 * Opens the video screen for the first "videoPath" in the component's video array. An empty or
	 * unparsable array raises JSONException and shows a toast. A missing "videoArray" value fails
	 * on toString and is caught silently. Either way videoPath stays empty and nothing opens.
	 */
	public void mShowVideo(int count) {
		String videoPath = "";
		try {
			JSONArray Array = new JSONArray(al_FloorPlan.get(count).get("videoArray").toString());
			System.out.println("musicPath" + al_FloorPlan.get(count).toString());
			videoPath = Array.getJSONObject(0).get("videoPath").toString();
		} catch (JSONException e) {
			System.out.println("JSONException" + e.toString());
			Toast.makeText(context, "此文物目前沒有影片說明", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		}

		if (videoPath != null && !videoPath.equals("")) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("URL", videoPath);
			bundle.putString("mode", "video");
			// The case id and name passed on come from SpecificMonumentsMainList's static fields,
			// not from this activity's caseid.
			bundle.putString("caseid", SpecificMonumentsMainList.caseIdForUserAnalysisInSpecificMonuments);
			bundle.putString("caseName", SpecificMonumentsMainList.caseNameForUserAnalysisInSpecificMonuments);
			try {
				bundle.putString("ComponentId", al_FloorPlan.get(count).get("ComponentId").toString());
				bundle.putString("name", al_FloorPlan.get(count).get("name").toString());
			} catch (Exception e) {

			}
			intent.putExtras(bundle);
			intent.setClass(this, SpecificMonumentsVideo.class);
			startActivity(intent);
		}
	}

	/**
	 * Looks up the component's area entry and opens its panorama. Only type "a" and "b" items
	 * store panoUrl. Children of a "分區" group point at an area entry built without it, so they get
	 * the "no panorama" toast.
	 */
	public void mShowAllView(int count) {
		int areanum = Integer.valueOf(al_FloorPlan.get(count).get("area").toString());
		if (al_FloorPlanArea.get(areanum).get("panoUrl") == null) {
			Toast.makeText(context, "此資產沒有環景導覽", Toast.LENGTH_SHORT).show();
			return;
		}
		String panoUrl = al_FloorPlanArea.get(areanum).get("panoUrl").toString();

		System.out.println("panoUrl " + panoUrl);
		if (panoUrl != null && !panoUrl.equals("")) {

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("URL", panoUrl);
			bundle.putString("mode", "allview");
			bundle.putBoolean("poicountShow", false);
			bundle.putString("caseid", SpecificMonumentsMainList.caseIdForUserAnalysisInSpecificMonuments);
			bundle.putString("title", al_FloorPlanArea.get(areanum).get("name").toString());
			bundle.putString("caseName", SpecificMonumentsMainList.caseNameForUserAnalysisInSpecificMonuments);
			try {
				bundle.putString("ComponentId", al_FloorPlan.get(count).get("ComponentId").toString());
				bundle.putString("name", al_FloorPlan.get(count).get("name").toString());
			} catch (Exception e) {

			}
			intent.putExtras(bundle);
			intent.setClass(this, SpecificMonumentsVideo.class);
			startActivity(intent);

		}
	}

	/**
	 * Pauses only a player that is running. The player and its path are kept, so a later mListen
	 * call on the same audio resumes where it stopped.
	 */
	public void StopListen() {

		if (mp == null)
			return;

		if (isStoped == false && isPause == false) {
			mp.pause();
			isPause = true;
		}
	}

	/**
	 * Toggles narration for one component. The first tap builds a player and starts it once
	 * prepared, a second tap pauses, and a third resumes. A tap on a component with a different
	 * audio path releases the old player and starts over. The local musicPath shadows the field
	 * until it is copied in.
	 */
	public void mListen(int count, final ImageView button) {
		String musicPath = "";
		try {
			JSONArray Array = new JSONArray(al_FloorPlan.get(count).get("audioArray").toString());
			musicPath = Array.getJSONObject(0).get("audioPath").toString();
			System.out.println("musicPath " + musicPath);
			// A different audio path releases the current player and resets its state, so the branch
			// below builds a new one.
			if (!musicPath.equals(this.musicPath)) {
				if (mp != null)
					mp.release();
				mp = null;
				isStoped = true;
				isPause = false;
				finalTime = 0;
				this.musicPath = musicPath;
			}
		} catch (JSONException e) {
			System.out.println("JSONException" + e.toString());
			Toast.makeText(context, "此文物目前沒有語音說明", Toast.LENGTH_SHORT).show();

		} catch (Exception e) {
		}

		// When the audio path could not be read it stays empty, and the call does nothing more.
		if (musicPath != null && !musicPath.equals("")) {
			if (mp == null) {

				mp = new MediaPlayer();
				// isStoped turns false before preparation finishes. A tap during preparation
				// therefore takes the pause branch and sets isPause, and onPrepared then does not
				// start playback.
				isStoped = false;
				try {

					mp.reset();

					mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mp.setDataSource(musicPath);

					// Prepared off the main thread; playback starts once the source is ready, unless
					// a pause came meanwhile.
					mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer player) {
							finalTime = player.getDuration();
							if (!isPause) {
								player.start();
								startPlayProgressUpdater();
							}
						}
					});
					mp.prepareAsync();

					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {

						}
					});

					// The button shows its pressed icon as soon as preparation starts, before any
					// sound.
					button.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.sm_audio_press));

				} catch (Exception e) {

					// On any setup failure the player is released and all narration state is
					// reset, so the next tap builds a new player.
					Toast.makeText(this.getApplicationContext(), "播放出了問題，請稍後再試!", Toast.LENGTH_LONG).show();

					mp.release();
					mp = null;
					isPause = false;
					finalTime = 0;
					this.musicPath = "";
					isStoped = true;

					button.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_audio_nw));
				}
			} else {

				if (isStoped == false) {

					if (isPause == true) {
						mp.start();
						startPlayProgressUpdater();
						isPause = false;
						button.setImageBitmap(
								BitmapFactory.decodeResource(this.getResources(), R.drawable.sm_audio_press));
					}

					else {
						mp.pause();
						isPause = true;
						button.setImageBitmap(
								BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_audio_nw));
					}
				}
			}
		}

	}

	/**
	 * Loads the first "photoPath" of the component's photo array into imageView on a worker
	 * thread. When the array is missing or empty, photoPath stays empty and no download starts.
	 */
	public void showPic(final ImageView imageView, int count) {
		// 下載、顯示圖片
		String photoPath = "";
		try {
			JSONArray Array = new JSONArray(al_FloorPlan.get(count).get("photoArray").toString());
			photoPath = Array.getJSONObject(0).get("photoPath").toString();
		} catch (JSONException e) {
			System.out.println("showPic JSONException" + e.toString());
		} catch (Exception e) {
			System.out.println("showPic Exception " + e.toString());
		}
		System.out.println("photoPath " + photoPath);
		if (photoPath != null && !photoPath.equals("")) {
			// Each dialog's handler reads its own loader, so dialogs opened together keep their
			// own pictures.
			final DownloadWebPicture loadPic = new DownloadWebPicture();
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						imageView.setImageBitmap(loadPic.getImg());

					}
					super.handleMessage(msg);
				}
			};
			try {
				loadPic.handleWebPic(photoPath, mHandler);
			} catch (OutOfMemoryError e) {
				System.out.println("showPic OutOfMemoryError " + e);
			} catch (Exception e) {
				System.out.println("showPic Exception " + e);
			}
		}
	}

	/**
	 * Re-posts itself every 1000 ms while the player is playing and keeps button2's icon pressed.
	 * On the first tick after playback stops, it pauses the player, restores the normal icon and
	 * stops re-posting. onDestroy removes pending ticks.
	 */
	public void startPlayProgressUpdater() {
		if (mp != null) {
			if (mp.isPlaying() == true) {
				Runnable notification = new Runnable() {
					public void run() {
						startPlayProgressUpdater();
					}
				};
				durationHandler.postDelayed(notification, 1000);

				if (button2 != null) {
					button2.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.sm_audio_press));
				}
			} else {
				mp.pause();

				if (button2 != null) {
					button2.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_audio_nw));
				}
			}
		}
	}

	/**
	 * Static, so code outside this instance can remove the view added to the map, if one is
	 * present.
	 */
	public static void ckeckDialog() {
		if (viewDialog != null) {
			mapView.removeView(viewDialog);
			viewDialog = null;
		}
	}

	/**
	 * Holds one downloaded bitmap. handleWebPic fills it on a new thread and then signals the
	 * handler, which reads it through getImg. On failure the bitmap is null and the outer
	 * ErrorMessage holds the stack trace.
	 */
	public class DownloadWebPicture {
		Bitmap bmp;

		/**
		 * Fetches the URL twice. The first decode has inJustDecodeBounds set, so it returns no
		 * bitmap and only fills outHeight and outWidth. The second decodes the pixels as RGB_565,
		 * two bytes per pixel, so a 1000×800 image takes about 1.6 MB. Calls on one loader
		 * instance are serialized by synchronized.
		 */
		synchronized Bitmap getUrlPic(String url) {
			Bitmap unScaledBitmap = null;
			try {
				BitmapFactory.Options options;

				int maxHeight = 500;
				int maxWidth = 500;

				URL aURL = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();

				options = new BitmapFactory.Options();
				options.inSampleSize = 1;

				options.inJustDecodeBounds = true;
				unScaledBitmap = BitmapFactory.decodeStream(is, null, options);

				System.out.println(options.outHeight + "/" + options.outWidth);
				int heightRatio = 1, widthRatio = 1;
				heightRatio = (int) Math.ceil(options.outHeight / maxHeight);
				widthRatio = (int) Math.ceil(options.outWidth / maxWidth);

				if (heightRatio > 1 || widthRatio > 1) {
					if (heightRatio > widthRatio) {

						options.inSampleSize = 1;
					} else {
						options.inSampleSize = 1;
					}
				}
				System.out.println("options.inSampleSize : " + options.inSampleSize);
				conn.disconnect();

				HttpURLConnection conn2 = (HttpURLConnection) aURL.openConnection();
				conn2.connect();
				InputStream is2 = conn2.getInputStream();
				options.inJustDecodeBounds = false;
				options.inPreferredConfig = Bitmap.Config.RGB_565;

				unScaledBitmap = BitmapFactory.decodeStream(is2, null, options);

				byte[] imgByteArray = new byte[conn2.getContentLength()];
				conn2.disconnect();

				if (unScaledBitmap == null) {
					unScaledBitmap = tyrhttpsBitmap(url);
				}
			} catch (IOException e) {
				System.out.println("DownloadWebPicture IOException" + e);

				ErrorMessage = "IOException:" + printError(e);
			} catch (OutOfMemoryError e) {
				System.out.println("DownloadWebPicture out of memory " + e);

				ErrorMessage = "OutOfMemoryError:" + printErrorOutOfMemoryError(e);

			} catch (Exception e) {
				System.out.println("DownloadWebPicture Exception " + e);

				ErrorMessage = "Exception:" + printError(e);
			}

			return unScaledBitmap;
		}

		Bitmap tyrhttpsBitmap(String urlstr) {
			System.out.println("tyrhttpsBitmap ");
			return null;
		}

		/**
		 * The message is sent even when the download fails, so the handler always runs and must
		 * check getImg for null.
		 */
		void handleWebPic(final String url, final Handler handler) {
			Thread load = new Thread(new Runnable() {
				public void run() {
					bmp = getUrlPic(url);
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			});
			load.start();
		}

		/**
		 * Null until the worker thread has stored a result, and null after a failed download.
		 */
		Bitmap getImg() {
			return bmp;
		}

		/**
		 * Returns the exception's full printed stack trace as a string.
		 */
		String printError(Exception exception) {
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			exception.printStackTrace(printWriter);
			return writer.toString();
		}

		String printErrorOutOfMemoryError(OutOfMemoryError exception) {
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			exception.printStackTrace(printWriter);
			return writer.toString();
		}
	}

	/**
	 * Wraps the route's point and line GeoJSON strings in a JsonToArraylist for the router.
	 */
	public JsonToArraylist setgeoData(String PointGeoJson, String LineGeoJson) {
		JsonToArraylist JsonToArraylist = new JsonToArraylist();
		JsonToArraylist.setPointJson(PointGeoJson);
		JsonToArraylist.setLineJson(LineGeoJson);
		return JsonToArraylist;
	}

	/**
	 * Static helper that draws a straight two-point line between two lat/lon strings. Each end is
	 * converted with gpsToPoint2 and divided by the map zoom, just like the markers. It needs
	 * gpsToMap and mapView to be set.
	 */
	public static void setTestLine(String lat1, String lon1, String lat2, String lon2) {
		ArrayList<mPoint> LineArrayList = new ArrayList<mPoint>();

		GeoPoint pGeoPoint = new GeoPoint(Double.valueOf(lat1), Double.valueOf(lon1));
		mPoint point = gpsToMap.gpsToPoint2(pGeoPoint);
		LineArrayList.add(new mPoint((int) (point.x / mapView.getmapZoom()),
				(int) (point.y / mapView.getmapZoom())));
		GeoPoint pGeoPoint2 = new GeoPoint(Double.valueOf(lat2), Double.valueOf(lon2));
		mPoint point2 = gpsToMap.gpsToPoint2(pGeoPoint2);
		LineArrayList.add(new mPoint((int) (point2.x / mapView.getmapZoom()),
				(int) (point2.y / mapView.getmapZoom())));

		mapLineOverlay = new MapLineOverlay(mapView);
		mapLineOverlay.setLineList(LineArrayList);
		mapView.getOverLays().add(1, mapLineOverlay);
		mapView.refresh();
	}

	/**
	 * Builds the router from the route network. Until this has run, markerClickForFloorPlan
	 * returns without drawing.
	 */
	public void before_MarkerClickForFloorPlan(ArrayList<HashMap<String, Object>> PointArrayList,
			ArrayList<HashMap<String, Object>> LineArrayList) {

		routePlanning = new RoutePlanningMain(PointArrayList, LineArrayList);

	}

	/**
	 * Computes and draws the route from the current fix to goalName. RouteCalculation returns
	 * indexes into the router's point list, or null. Null removes the old line, and otherwise the
	 * line is replaced by a simplified polyline in map coordinates. The call also stops early when
	 * there is no router or when a georeferenced plan exists and the fix lies outside it.
	 */
	public static void markerClickForFloorPlan(String goalName) {
		if (routePlanning == null)
			return;
		// drawLine is emptied first, so after any early return readers see an empty route rather
		// than the previous one.
		drawLine = new ArrayList<>();
		GeoPoint gp = new GeoPoint(NoticeCenter.getInstance().getLat(), NoticeCenter.getInstance().getLon());
		if (gpsToMap != null) {
			boolean Area_bl = gpsToMap.checkInArea(gp);
			if (!Area_bl) {
				return;
			}
		}
		ArrayList<Integer> Line = routePlanning.RouteCalculation(NoticeCenter.getInstance().getLat(),
				NoticeCenter.getInstance().getLon(), goalName);

		{
			if (Line == null) {
				System.out.println("Line size null");
				if (mapLineOverlay != null) {
					mapView.getOverLays().remove(mapLineOverlay);
				}
				return;
			}
		}

		if (mapLineOverlay != null) {
			mapView.getOverLays().remove(mapLineOverlay);
		}

		if (Line != null) {
			List<LatLng> LineArrayList = new ArrayList<>();
			LineArrayList.add(new LatLng(NoticeCenter.getInstance().getLat(), NoticeCenter.getInstance().getLon()));
			// The first and last route indexes are skipped, and the current fix opens the line.
			// For example, the route [5, 8, 2, 9] gives the fix, then point 8, then point 2.
			for (int j = 1; j < Line.size() - 1; j++) {
				LineArrayList.add(new LatLng(
						Double.valueOf(
								routePlanning.PointArrayList.get(Line.get(j)).get("lat").toString()),
						Double.valueOf(routePlanning.PointArrayList.get(Line.get(j))
								.get("lon").toString())));
				System.out.println("Line " + Line.get(j));
			}

			drawLine = simplifyDrawLine(LineArrayList);

			// The flag and the nearest point from the router let other screens notice and use the
			// new route.
			isRouteChange = true;
			mpoint = routePlanning.getMinpoint();
			ArrayList<mPoint> drawLineArrayList = new ArrayList<mPoint>();
			for (int j = 0; j < drawLine.size(); j++) {
				GeoPoint pGeoPoint2 = new GeoPoint(drawLine.get(j).latitude, drawLine.get(j).longitude);
				mPoint point2 = gpsToMap.gpsToPoint2(pGeoPoint2);
				drawLineArrayList.add(new mPoint((int) (point2.x / mapView.getmapZoom()),
						(int) (point2.y / mapView.getmapZoom())));
				System.out.println("drawLineArrayList " + drawLineArrayList.get(j).x
						+ " " + drawLineArrayList.get(j).y);
			}
			mapLineOverlay = new MapLineOverlay(mapView);
			mapLineOverlay.setLineList(drawLineArrayList);
			// Inserted at overlay index 1 instead of appended, so the line gets a fixed place in
			// the overlay list.
			mapView.getOverLays().add(1, mapLineOverlay);
			mapView.refresh();
		}
	}

	/**
	 * Places the location pin at a coordinate. The first call creates it, marks it as "my
	 * location" and adds it. Later calls move it and center the map once if button21 asked for
	 * that. A centering request made before the pin exists stays pending until the next fix.
	 */
	public void setPoint(LatLng latLng) {
		GeoPoint pGeoPoint = new GeoPoint(latLng.latitude, latLng.longitude);
		// gpsToMap must be set. Callers reach this only after a check against its area.
		mPoint point = gpsToMap.gpsToPoint2(pGeoPoint);
		System.out.println("gp.xy " + point.y + " " + point.x);

		Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.pin02);
		int w = bm.getWidth(), h = bm.getHeight();
		bm.recycle();
		bm = null;

		if (mlocationOverlay == null) {
			mlocationOverlay = new BitmapOverlay_OnlyTitle(mapView,
					BitmapFactory.decodeResource(this.getResources(), R.drawable.pin02),
					BitmapFactory.decodeResource(this.getResources(), R.drawable.pin02));
			mlocationOverlay.setXY((int) (point.x / mapView.getmapZoom()),
					(int) (point.y / mapView.getmapZoom()));
			mlocationOverlay.setTitle("我在這~~");
			mlocationOverlay.setMyLocation();

			mapView.getOverLays().add(mlocationOverlay);
			mapView.refresh();
		} else {
			mlocationOverlay.setXY((int) (point.x / mapView.getmapZoom()),
					(int) (point.y / mapView.getmapZoom()));

			// Converts the pin's map position into the coordinate mapCenter expects. It is used
			// only when centering.
			float[] p = mapView.getMapCoordinateWithScreenCoordinate2(point.x / mapView.getmapZoom(),
					point.y / mapView.getmapZoom());


			if (mylocationincenter) {
				mapView.mapCenter(p[0], p[1]);
				mylocationincenter = false;
			}
			mapView.refresh();
		}

	}

	/**
	 * Returns fixed coordinates for ten exact site names, and null for any other name.
	 */
	public static LatLng testData(String name) {
		if (name.equals("臺南孔子廟"))
			return new LatLng(22.9900459, 120.2046193);
		else if (name.equals("赤嵌樓"))
			return new LatLng(22.9975161, 120.2024784);
		else if (name.equals("祀典武廟"))
			return new LatLng(22.99651084, 120.2022141);
		else if (name.equals("五妃廟"))
			return new LatLng(22.9818571, 120.2048546);
		else if (name.equals("北極殿"))
			return new LatLng(22.994409, 120.2047445);
		else if (name.equals("大天后宮（寧靖王府邸）"))
			return new LatLng(22.99661651, 120.2014732);
		else if (name.equals("臺灣府城隍廟"))
			return new LatLng(22.9920146, 120.2090751);
		else if (name.equals("台南地方法院"))
			return new LatLng(22.9894899446155, 120.20090433314);
		else if (name.equals("原台南測候所"))
			return new LatLng(22.99358586, 120.2050104);
		else if (name.equals("原台南州廳"))
			return new LatLng(22.99207231, 120.2046782);
		return null;
	}

	/**
	 * Reduces a polyline to its turning points while always keeping the first and last points.
	 * From anchor i it tests (i, i+j+1, i+j+2), and the first nonzero Geometry.turnRightOrLeft
	 * result keeps point i+j+1 and makes it the next anchor. Take A,B,C,D where (A,B,C) gives 0
	 * and (A,C,D) does not: the result is A, C, D. An empty input returns empty, and one point
	 * comes back twice.
	 */
	public static List<LatLng> simplifyDrawLine(List<LatLng> lineDetails) {


		List<LatLng> LineArrayList = new ArrayList<>();
		if (lineDetails.size() == 0)
			return LineArrayList;
		LineArrayList.add(lineDetails.get(0));
		for (int i = 0; i < lineDetails.size(); i++) {
			Geometry geometry = new Geometry();

			for (int j = 0; j < lineDetails.size(); j++) {


				// Once no third point is left, i is set past the end, which ends the outer loop as
				// well.
				if (i + j + 2 >= lineDetails.size()) {
					i = lineDetails.size();
					break;

				}

				int ans = geometry.turnRightOrLeft(lineDetails.get(i).latitude, lineDetails.get(i).longitude,
						lineDetails.get(i + j + 1).latitude, lineDetails.get(i + j + 1).longitude,
						lineDetails.get(i + j + 2).latitude, lineDetails.get(i + j + 2).longitude);


				if (ans != 0) {
					// Together with the loop's own i++, the next anchor becomes the point just
					// kept.
					i = i + j;
					LineArrayList.add(lineDetails.get(i + 1));

					break;
				}

			}

		}
		LineArrayList.add(lineDetails.get(lineDetails.size() - 1));

		return LineArrayList;
	}

	/**
	 * The last simplified route. It is null before any route and empty after a failed one.
	 */
	public static List<LatLng> getDrawLine() {
		return drawLine;
	}

	public static boolean getIsRouteChange() {
		return isRouteChange;
	}

	public static void setIsRouteChange(boolean isRouteChange) {
		LocationOverlayActivity.isRouteChange = isRouteChange;
	}

	public static MPoint getMpoint() {
		return mpoint;
	}

	public void getWindowHW() {// 取出手機螢幕長寬
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		windowH = metrics.heightPixels;
		windowW = metrics.widthPixels;
	}

	/**
	 * Returns {height, width}, height first. Both are 0 until an instance has run onCreate.
	 */
	public static int[] getWindowHandW() {// 丟出手機螢幕長寬
		int[] hw = { windowH, windowW };
		return hw;
	}

	/**
	 * Fills the pager with area entries that are not of type "a" or "b", at 0.7 of the screen
	 * width each. It then highlights the marker for the first page. A page change clicks the
	 * marker whose title matches the page name. comefromUltra_view tells setViewpagerChose to skip
	 * moving the pager once, since the selection began in the pager.
	 */
	public void setViewpagerAndMarkerData() {
		ultra_viewpager = (UltraViewPager) findViewById(R.id.ultra_viewpager);
		UltraPagerAdapterMarker_sm adapter = new UltraPagerAdapterMarker_sm(LocationOverlayActivity.this, caseid);
		ultra_viewpager.setAdapter(adapter);
		ultra_viewpager.setMultiScreen(0.7f);

		ultra_viewpager.setAutoMeasureHeight(false);
		ultra_viewpager.setInfiniteLoop(false);

		ArrayList<HashMap<String, Object>> ViewList = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < al_FloorPlanArea.size(); i++) {
			if (!al_FloorPlanArea.get(i).get("type").toString().equals("a")
					&& !al_FloorPlanArea.get(i).get("type").toString().equals("b")) {
				ViewList.add(al_FloorPlanArea.get(i));
			}
		}
		((UltraPagerAdapterMarker_sm) ultra_viewpager.getAdapter()).setData(ViewList);
		((UltraPagerAdapterMarker_sm) ultra_viewpager.getAdapter()).setSize(ViewList.size());

		ultra_viewpager.refresh();

		ultra_viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);

				ArrayList<HashMap<String, Object>> list = ((UltraPagerAdapterMarker_sm) ultra_viewpager.getAdapter())
						.getData();
				for (int i = 0; i < mapView.getOverLays().size(); i++) {
					// Only overlays with the ping flag are cast to BitmapOverlay_OnlyTitle and
					// matched by title. Other overlays, such as the route line, are skipped.
					if (mapView.getOverLays().get(i).ping) {
						BitmapOverlay_OnlyTitle bitmapOverlay = (BitmapOverlay_OnlyTitle) mapView.getOverLays().get(i);
						if (bitmapOverlay.Title.equals(list.get(position).get("name").toString())) {
							comefromUltra_view = true;
							bitmapOverlay.markerClick();
						}
					}
				}
			}
		});
		ArrayList<HashMap<String, Object>> list = ((UltraPagerAdapterMarker_sm) ultra_viewpager.getAdapter()).getData();
		if (list.size() > 0) {
			for (int i = 0; i < mapView.getOverLays().size(); i++) {
				if (mapView.getOverLays().get(i).ping) {

					BitmapOverlay_OnlyTitle bitmapOverlay = (BitmapOverlay_OnlyTitle) mapView.getOverLays().get(i);
					if (bitmapOverlay.Title.equals(list.get(0).get("name").toString())) {
						comefromUltra_view = true;
						bitmapOverlay.markerClick();
					}
				}
			}
		}
	}

	public boolean comefromUltra_view = false;

	/**
	 * Moves the pager to the first page whose name equals markername. The pager is built first if
	 * needed. When the selection came from the pager itself, the flag is cleared instead and the
	 * page stays.
	 */
	public void setViewpagerChose(String markername) {
		if (ultra_viewpager == null) {
			setViewpagerAndMarkerData();
			setViewpagerChose(markername);
		}
		ArrayList<HashMap<String, Object>> list = ((UltraPagerAdapterMarker_sm) ultra_viewpager.getAdapter()).getData();
		if (list != null && !comefromUltra_view) {
			for (int i = 0; i < list.size(); i++) {
				// The name is stored as an Object, so equals compares it with the String as
				// stored, without calling toString.
				if (list.get(i).get("name").equals(markername)) {

					ultra_viewpager.setCurrentItem(i);
					break;
				}
			}
		} else {
			comefromUltra_view = false;
		}
	}

	/**
	 * Each return to this screen, for example from the search list or a video, redraws the route
	 * and refreshes the counter. Sensors are registered again because onPause removed them.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!first) {
			markerClickForFloorPlan(GoalName);
			setSharedPreferencesPOI();
		} else {
			first = false;
		}

		if (sm != null) {
			sm.registerListener(myListener, aSensor, SensorManager.SENSOR_DELAY_NORMAL);
			sm.registerListener(myListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// GoalName is static, so it is cleared here to keep the next instance from starting with
		// an old destination.
		GoalName = "";

		// Stops location updates from reaching this destroyed instance's map.
		NoticeCenter.getInstance().removeOnDataChangedListener();

		// The narration ends with the screen.
		durationHandler.removeCallbacksAndMessages(null);
		if (mp != null) {
			mp.release();
			mp = null;
		}
	}

	@Override
	protected void onPause() {
		// Sensors are removed while the screen is hidden, and onResume adds them back. Dismissing
		// the dialog here keeps it from outliving the window.
		sm.unregisterListener(myListener);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		super.onPause();
	}

	// search bar
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.sm_main, menu);
		item = menu.findItem(R.id.menu_search);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.menu_search:
			intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("caseid", caseid);
			intent.putExtras(bundle);
			intent.setClass(LocationOverlayActivity.this, SpecificMonumentsSearchList.class);
			startActivityForResult(intent, 1);
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			int count = extras.getInt("count");
			System.out.println("onActivityResult" + extras.getInt("count"));
			if (al_FloorPlan.get(count).get("type").toString().equals("a")) {
				mShowDialog(count);
			} else if (al_FloorPlan.get(count).get("type").toString().equals("b")) {
				mShowDialog(count);
			} else {
				for (int i = 0; i < mapView.getOverLays().size(); i++) {
					if (mapView.getOverLays().get(i).ping) {
						BitmapOverlay_OnlyTitle bitmapOverlay = (BitmapOverlay_OnlyTitle) mapView.getOverLays().get(i);
						if (bitmapOverlay.Title.equals(al_FloorPlan.get(count).get("name").toString())) {
							bitmapOverlay.markerClick();
						}
					}
				}
			}
		}
	}

	/**
	 * Fetches the plan records for the case. The same SOAP call is used over plain HTTP or HTTPS
	 * depending on UserDataSetting.Boch_Https, and the HTTPS transport comes from a shared LoadCAs
	 * created on first use. A "HasError" reply, unparsable JSON or any exception gives null.
	 */
	private class AsyncCallWS_CasePlan extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String tURL = getString(R.string.WebNAMESPACE);

			String acc = getString(R.string.SM_getCulturalItemPlan);

			String SOAP_ACTION = tURL + acc;

			SoapObject request = new SoapObject(tURL, acc);
			PropertyInfo piAcc = new PropertyInfo();

			piAcc.setName("caseid");
			piAcc.setValue(params[0]);
			request.addProperty(piAcc);

			try {

				SoapSerializationEnvelope envelope;
				if (!UserDataSetting.Boch_Https) {
					envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							getString(R.string.HttpTransport));
					androidHttpTransport.debug = true;
					androidHttpTransport.call(SOAP_ACTION, envelope);
				} else {
					envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					if (UserDataSetting.mLoadCAs == null) {
						UserDataSetting.mLoadCAs = new LoadCAs(context);
					}

					HttpsTransportSE androidHttpTransport = UserDataSetting.mLoadCAs.setHttpsTransportSE();

					androidHttpTransport.debug = true;
					androidHttpTransport.call(SOAP_ACTION, envelope);

				}
				Object sa = envelope.getResponse();
				System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~!" + sa);

				// The service reports errors with the literal text "HasError" in place of JSON.
				if (!sa.toString().equals("HasError")) {
					try {
						responseJson = new JSONObject(sa.toString());
						return "OK!!";
					} catch (JSONException e) {
						return null;
					}

				}
			} catch (Exception exception) {
				System.out.println(exception.toString());
				return null;

			}
			return null;
		}

		/**
		 * Copies each PlanList entry into al as strings and then opens the first plan. A null
		 * result or an empty list shows the network/data toast, and the chain stops there.
		 */
		@Override
		protected void onPostExecute(String result) {
			try {
				// A failed request leaves no reply, which shows as empty data.
				JSONArray PlanList_Array = result == null ? null : responseJson.getJSONArray("PlanList");

				if (PlanList_Array == null || PlanList_Array.length() == 0) {

					Toast.makeText(context, "網路異常或資料內容有誤", Toast.LENGTH_LONG).show();
				} else {
					HashMap<String, String> AllSiteSelections;
					for (int i = 0; i < PlanList_Array.length(); i++) {
						JSONObject jobj = PlanList_Array.getJSONObject(i);
						AllSiteSelections = new HashMap<String, String>();
						AllSiteSelections.put("PlanId", jobj.get("PlanId").toString());
						AllSiteSelections.put("caseid", jobj.get("caseid").toString());
						AllSiteSelections.put("fileName", jobj.get("fileName").toString());
						AllSiteSelections.put("floor", jobj.get("floor").toString());
						AllSiteSelections.put("left_top", jobj.get("left_top").toString());
						AllSiteSelections.put("right_top", jobj.get("right_top").toString());
						AllSiteSelections.put("left_bottom", jobj.get("left_bottom").toString());
						AllSiteSelections.put("right_bottom", jobj.get("right_bottom").toString());
						try {

							// The same "lon,lat" split as the corners: "120.2,22.99" gives lat
							// "22.99" and lon "120.2". A bad value only skips these bounds keys,
							// not the whole entry.
							AllSiteSelections.put("LatLngBounds1_lat",
									jobj.get("left_bottom").toString().split(",")[1]);
							AllSiteSelections.put("LatLngBounds1_lon",
									jobj.get("left_bottom").toString().split(",")[0]);
							AllSiteSelections.put("LatLngBounds2_lat",
									jobj.get("right_top").toString().split(",")[1]);
							AllSiteSelections.put("LatLngBounds2_lon",
									jobj.get("right_top").toString().split(",")[0]);
						} catch (Exception e) {
							System.out.println(" Exception1" + e.toString());
						}
						al.add(AllSiteSelections);
					}

					markerClickOpenPlan();
				}
			} catch (JSONException e1) {
				System.out.println(" JSONException" + e1.toString());

			} catch (Exception e1) {
				System.out.println(" Exception" + e1.toString());
			}

		}
	}

	/**
	 * Fetches the route network: the RouteList items of type "point" and "line" each carry
	 * GeoJSON. When several items share a type, the last one wins. An empty or failed reply leaves
	 * routing off.
	 */
	private class AsyncCallWS_Route extends AsyncTask<String, Void, String> {
		// Its own reply, so the component task's reply, read later on the main thread, is not replaced.
		private JSONObject responseJson;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String tURL = getString(R.string.WebNAMESPACE);

			String acc = getString(R.string.SM_getCaseRoute);

			String SOAP_ACTION = tURL + acc;

			SoapObject request = new SoapObject(tURL, acc);
			PropertyInfo piAcc = new PropertyInfo();

			piAcc.setName("caseid");
			piAcc.setValue(params[0]);
			request.addProperty(piAcc);

			try {
				SoapSerializationEnvelope envelope;
				if (!UserDataSetting.Boch_Https) {
					envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							getString(R.string.HttpTransport));
					androidHttpTransport.debug = true;
					androidHttpTransport.call(SOAP_ACTION, envelope);
				} else {
					envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					if (UserDataSetting.mLoadCAs == null) {
						UserDataSetting.mLoadCAs = new LoadCAs(context);
					}
					HttpsTransportSE androidHttpTransport = UserDataSetting.mLoadCAs.setHttpsTransportSE();

					androidHttpTransport.debug = true;
					androidHttpTransport.call(SOAP_ACTION, envelope);

				}

				Object sa = envelope.getResponse();
				System.out.println("route1 ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~!" + sa);

				if (!sa.toString().equals("HasError")) {

					try {
						responseJson = new JSONObject(sa.toString());
						return "OK!!";
					} catch (JSONException e) {
						return null;
					}
				}
			} catch (Exception exception) {
				System.out.println(exception.toString());
				return null;

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONArray PlanList_Array = result == null ? null : responseJson.getJSONArray("RouteList");

				if (PlanList_Array == null || PlanList_Array.length() == 0) {

				} else {
					HashMap<String, String> FloorPlanList = new HashMap<String, String>();

					String pointjosn = "", linejosn = "";
					for (int i = 0; i < PlanList_Array.length(); i++) {
						JSONObject jobj = PlanList_Array.getJSONObject(i);

						if (jobj.get("type").equals("point")) {
							pointjosn = jobj.get("GeoJson").toString();
						} else if (jobj.get("type").equals("line")) {
							linejosn = jobj.get("GeoJson").toString();
						}
					}
					System.out.println(" !!@@!! ");
					JsonToArraylist JsonToArraylist = setgeoData(pointjosn, linejosn);

					before_MarkerClickForFloorPlan(JsonToArraylist.getPointArrayList(),
							JsonToArraylist.getLineArrayList());
					ArrayList<MPoint> LineArrayList = new ArrayList<MPoint>();

					for (int j = 0; j < JsonToArraylist.getLineArrayList().size(); j++) {
						System.out.println(JsonToArraylist.getLineArrayList().get(j));
					}
				}
			} catch (JSONException e1) {
				System.out.println("!!!~~~" + e1.toString());
			}
		}
	}

	/**
	 * Fetches the case's components and rebuilds both static lists. It then opens the starting
	 * dialogs, hides the unused buttons, recounts visited POIs and places the markers.
	 */
	private class AsyncCallWS_Component extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String tURL = getString(R.string.WebNAMESPACE);

			String acc = getString(R.string.SM_getCaseComponent);

			String SOAP_ACTION = tURL + acc;

			SoapObject request = new SoapObject(tURL, acc);
			PropertyInfo piAcc = new PropertyInfo();

			piAcc.setName("caseid");
			piAcc.setValue(params[0]);
			request.addProperty(piAcc);

			try {

				SoapSerializationEnvelope envelope;
				if (!UserDataSetting.Boch_Https) {
					envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							getString(R.string.HttpTransport));
					androidHttpTransport.debug = true;
					androidHttpTransport.call(SOAP_ACTION, envelope);
				} else {
					envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					if (UserDataSetting.mLoadCAs == null) {
						UserDataSetting.mLoadCAs = new LoadCAs(context);
					}
					HttpsTransportSE androidHttpTransport = UserDataSetting.mLoadCAs.setHttpsTransportSE();

					androidHttpTransport.debug = true;
					androidHttpTransport.call(SOAP_ACTION, envelope);

				}

				Object sa = envelope.getResponse();
				System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~!" + sa);

				if (!sa.toString().equals("HasError")) {
					try {
						responseJson = new JSONObject(sa.toString());
						return "OK!!";
					} catch (JSONException e) {
						return null;
					}

				}
			} catch (Exception exception) {
				System.out.println(exception.toString());
				return null;

			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();
				}
			};

			Handler handler = new Handler();
			// The loading dialog is closed one second after the reply, whatever its result.
			handler.postDelayed(runnable, 1 * 1000);

			try {
				// After a failed request responseJson still holds the plan's reply.
				JSONArray ComponentList_Array = result == null ? null : responseJson.getJSONArray("ComponentList");

				if (ComponentList_Array == null || ComponentList_Array.length() == 0) {

					Toast.makeText(context, "網路異常或資料內容有誤", Toast.LENGTH_LONG).show();
				} else {
					// New list objects replace the static ones, so references taken from the old
					// lists keep the old data.
					al_FloorPlan = new ArrayList<HashMap<String, Object>>();
					al_FloorPlanArea = new ArrayList<HashMap<String, Object>>();

					HashMap<String, Object> item;
					for (int i = 0; i < ComponentList_Array.length(); i++) {
						JSONObject jobj = ComponentList_Array.getJSONObject(i);

						// A "構件" item goes into both lists, and a "分區" item adds an area entry of
						// type "c" plus one al_FloorPlan entry for each child in its
						// ComponentArray. Items with other catalogs are ignored.
						if (jobj.get("catalog").toString().equals("構件")) {
							item = new HashMap<String, Object>();
							if (jobj.get("type").toString().equals("a")
									|| jobj.get("type").toString().equals("b")) {
								// Only type "a" and "b" components store panoUrl, which
								// mShowAllView reads through the area entry.
								item.put("panoUrl", jobj.get("panoUrl"));
							}
							item.put("catalog", jobj.get("catalog"));
							item.put("ComponentId", jobj.get("ComponentID"));
							item.put("name", jobj.get("name"));
							item.put("lon", jobj.get("lon"));
							item.put("lat", jobj.get("lat"));
							item.put("info", jobj.get("info"));
							item.put("type", jobj.get("type"));
							item.put("pano", "");
							item.put("photoArray", jobj.get("PhotoArray"));
							item.put("videoArray", jobj.get("VideoArray"));
							item.put("audioArray", jobj.get("AudioArray"));
							System.out.println(" 20190418photoArray " + jobj.get("PhotoArray").toString());
							System.out.println(" 20190418videoArray " + jobj.get("VideoArray").toString());
							System.out.println(" 20190418audioArray " + jobj.get("AudioArray").toString());
							al_FloorPlanArea.add(item);

							item = new HashMap<String, Object>();
							if (jobj.get("type").toString().equals("a")
									|| jobj.get("type").toString().equals("b")) {
								item.put("panoUrl", jobj.get("panoUrl"));
							}
							item.put("area", i);
							item.put("ComponentId", jobj.get("ComponentID"));
							item.put("type", jobj.get("type"));
							item.put("name", jobj.get("name"));
							item.put("lon", jobj.get("lon"));
							item.put("lat", jobj.get("lat"));
							item.put("info", jobj.get("info"));
							item.put("photoArray", jobj.get("PhotoArray"));
							item.put("videoArray", jobj.get("VideoArray"));
							item.put("audioArray", jobj.get("AudioArray"));
							al_FloorPlan.add(item);

						} else if (jobj.get("catalog").toString().equals("分區")) {
							item = new HashMap<String, Object>();
							item.put("catalog", jobj.get("catalog"));
							item.put("name", jobj.get("name"));
							item.put("lon", jobj.get("lon"));
							item.put("lat", jobj.get("lat"));
							item.put("ComponentId", "");
							item.put("ComponentItems", jobj.get("ComponentArray"));
							item.put("type", "c");
							item.put("pano", jobj.get("pano"));
							System.out.println(" 20190418pano " + jobj.get("pano").toString());
							al_FloorPlanArea.add(item);

							JSONArray ComponentArray = jobj.getJSONArray("ComponentArray");
							for (int j = 0; j < ComponentArray.length(); j++) {
								item = new HashMap<String, Object>();
								JSONObject jobj2 = ComponentArray.getJSONObject(j);
								item.put("area", i);
								item.put("ComponentId", jobj2.get("ComponentID"));
								item.put("type", jobj2.get("type"));
								item.put("name", jobj2.get("name"));
								item.put("lon", jobj2.get("lon"));
								item.put("lat", jobj2.get("lat"));
								item.put("info", jobj2.get("info"));
								item.put("photoArray", jobj2.get("PhotoArray"));
								item.put("videoArray", jobj2.get("VideoArray"));
								item.put("audioArray", jobj2.get("AudioArray"));
								al_FloorPlan.add(item);
							}

						}
					}

					// Each type "a" entry opens a dialog. When there is none, the last type "b"
					// entry opens one. For example, types [c, a, b, b] open index 1 and keep both
					// buttons, while [b, b] hides button30 and opens index 1.
					int position_a = -1, position_b = -1;
					boolean ba = false, bb = false;
					for (int i = 0; i < al_FloorPlan.size(); i++) {
						if (al_FloorPlan.get(i).get("type").toString().equals("a")) {

							position_a = i;
							mShowDialog(position_a);
							ba = true;
						} else if (al_FloorPlan.get(i).get("type").toString().equals("b")) {
							position_b = i;
							bb = true;
						}
					}
					if (!bb) {
						button31.setVisibility(View.GONE);
					}
					if (!ba) {
						button30.setVisibility(View.GONE);
						if (position_b != -1) {

							mShowDialog(position_b);
						}
					}

					// The recount must come after the lists are rebuilt, because it takes its
					// total from al_FloorPlan.
					checkSharedPreferencesPOI();

					setMarkerForFloorPlan(al_FloorPlanArea);
				}
			} catch (JSONException e1) {
				System.out.println("!!!~~~" + e1.toString());
			}
		}
	}

	/**
	 * Fetches the beacon list, which comes as a bare JSON array. onPostExecute reads the
	 * jarray_beacon field rather than its result.
	 */
	private class AsyncCallWS_Beacon extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String tURL = getString(R.string.WebNAMESPACE);

			String acc = getString(R.string.SM_getBeaconList);

			String SOAP_ACTION = tURL + acc;

			SoapObject request = new SoapObject(tURL, acc);
			PropertyInfo piAcc = new PropertyInfo();

			piAcc.setName("caseid");
			piAcc.setValue(params[0]);
			request.addProperty(piAcc);

			try {

				SoapSerializationEnvelope envelope;
				if (!UserDataSetting.Boch_Https) {
					envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							getString(R.string.HttpTransport));
					androidHttpTransport.debug = true;
					androidHttpTransport.call(SOAP_ACTION, envelope);
				} else {
					envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					if (UserDataSetting.mLoadCAs == null) {
						UserDataSetting.mLoadCAs = new LoadCAs(context);
					}

					HttpsTransportSE androidHttpTransport = UserDataSetting.mLoadCAs.setHttpsTransportSE();

					androidHttpTransport.debug = true;
					androidHttpTransport.call(SOAP_ACTION, envelope);

				}
				Object sa = envelope.getResponse();

				if (!sa.toString().equals("HasError")) {
					try {
						jarray_beacon = new JSONArray(sa.toString());
						return "OK!!";
					} catch (JSONException e) {
						return null;
					}
				}
			} catch (Exception exception) {
				System.out.println(exception.toString());
				return null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (jarray_beacon == null || jarray_beacon.length() == 0) {

				} else {
					// A successful reply replaces al_Beacon completely, with every value stored as
					// a string.
					al_Beacon = new ArrayList<HashMap<String, String>>();
					HashMap<String, String> AllSiteSelections;
					for (int i = 0; i < jarray_beacon.length(); i++) {
						JSONObject jobj = jarray_beacon.getJSONObject(i);
						AllSiteSelections = new HashMap<String, String>();
						AllSiteSelections.put("UUID", jobj.get("UUID").toString());
						AllSiteSelections.put("major", jobj.get("major").toString());
						AllSiteSelections.put("minor", jobj.get("minor").toString());
						AllSiteSelections.put("lat", jobj.get("lat").toString());
						AllSiteSelections.put("lon", jobj.get("lon").toString());
						al_Beacon.add(AllSiteSelections);
					}

					for (int i = 0; i < al_Beacon.size(); i++) {
						System.out.println("al_Beacon " + al_Beacon.get(i).toString());
					}

				}
			} catch (JSONException e1) {
				System.out.println("al_Beacon JSONException" + e1.toString());
			} catch (Exception e2) {
				System.out.println("al_Beacon Exception" + e2.toString());
			}
		}
	}

	/**
	 * True when an active network exists and reports itself available. The dialog's network
	 * actions check this before each use.
	 */
	public boolean checknet() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isAvailable())
			return true;
		else
			return false;
	}

	public void setButtonSize() {
	}
}
