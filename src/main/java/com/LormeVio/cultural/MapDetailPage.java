/*
 * Shows the detail screen for one cultural heritage case, identified by the caseid and caseName
 * extras of the launching intent. On creation it picks Chinese or English labels and wires up the
 * click handlers. It then starts two SOAP calls at once: one fetches the case detail (text,
 * images, coordinates, panorama link, audio and weather) and fills the views, and the other
 * fetches related antiquities for a horizontal list. The like and favorite buttons keep per-case
 * state in a SharedPreferences file chosen by language, and each like tap also posts a SOAP
 * request. A single MediaPlayer plays the audio guide, and its seek bar is refreshed every second;
 * the back, home, report, guide and panorama handlers and onDestroy release it and set mp to null.
 * A full-screen photo overlay shown by setPhotoView is tracked by isShowPhoto, so back or home
 * closes it before the page itself finishes.
 */
package com.LormeVio.cultural;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.LormeVio.cultural.Antiquities.AntiquitiesDetailPage;
import com.LormeVio.cultural.CulturalModel.LoadCAs;
import com.LormeVio.cultural.CulturalModel.UserDataSetting;
import com.LormeVio.cultural.SpecificMonuments.LocationOverlayActivity;
import com.LormeVio.cultural.SpecificMonuments.SpecificMonumentsMainList;
import com.LormeVio.cultural.model.DefaultString;
import com.LormeVio.cultural.model.ResizeAnimation;
import com.bm.library.Info;
import com.bm.library.PhotoView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tmall.ultraviewpager.UltraViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;

/**
 * All page state lives in fields. The detail task fills the string fields, and the like, favorite
 * and report handlers read them later, so they stay null until the detail has loaded.
 */
public class MapDetailPage extends Activity {
	public ActionBar actionBar;
	/**
	 * Parsed reply of the detail call, written on the worker thread in AsyncCallWS and read in its
	 * onPostExecute. AsyncCallWS_PutMyFavor also assigns its own parsed reply here.
	 */
	private JSONObject jsonObject;
	private SeekBar seekBar;
	private ImageView iv_controller;
	private Button bt10;
	private PhotoView photoView;
	private RelativeLayout rl_photoview;
	private Button bt_photo;
	private ProgressBar progress_photo;

	private String caseName;
	private String caseid;
	private String PanoramaUrl;
	private String representImage;
	private String openUpTime;
	private String assetsTypeCodeName;
	private String PUTs;
	private String headCityName;
	private String CityName;
	private String assetsClassifyName;
	private String buildingYearName;
	private String belongAddress;
	private String lnearbyLandscape; // 周圍環境
	private String pastHistory;
	private String suggestTrafficWay;
	private String buildingCreateWestYear; // 建造年
	private String latitude;
	private String longitude;
	/**
	 * Previous scroll offset in pixels. It is compared with the current offset to detect crossing
	 * the 200 dp and 250 dp thresholds. Starting at 100 makes the first scroll past 200 dp count
	 * as a downward crossing.
	 */
	private int scrollY = 100; // 紀錄捲動位置
	private TextView tv_title;
	private TextView tv_type;
	private TextView tv_open;
	private TextView tv_weather;
	private TextView tv_location;
	private TextView tv_like;
	private TextView tv_des;
	private TextView tv_show;
	private TextView tv_weather_title;
	private TextView tv_location_title;

	private RelativeLayout show_des;
	private RelativeLayout like_rl;
	private ImageView iv_like;
	private RelativeLayout favorite_rl;
	private ImageView iv_favorite;
	private RelativeLayout report_rl;
	private ImageView iv_pano;
	private ImageView iv_pano1;
	private Button bt_pano;
	private Button bt_controller;
	/**
	 * Null whenever no audio is loaded. Handlers set it back to null after release, so the play
	 * button builds a new player on its next tap.
	 */
	private MediaPlayer mp; // 宣告 MediaPlayer
	/**
	 * Audio guide URL. It stays empty unless the detail reply has a panorama link containing '='.
	 */
	private String musicPath="";
	/**
	 * isStoped and isPause together form the play state. The play button toggles pause only while
	 * isStoped is false; isStoped becomes false when a player is created and true again only when
	 * creating it fails.
	 */
	private boolean isStoped = true;
	private boolean isPause = false;
	/**
	 * Track length in milliseconds from getDuration. It is also the seek bar maximum, so progress
	 * and player position share the same units.
	 */
	private double finalTime = 0;
	/**
	 * Posts the once-a-second progress refresh on the main thread.
	 */
	private Handler durationHandler = new Handler();

	/**
	 * DescriptionShow is the weather text put on screen; Description is the raw weather text from
	 * the reply.
	 */
	private String DescriptionShow;
	private String Description;

	/**
	 * Filled in onCreate according to the language, before initView and the tasks read them.
	 */
	private String typeTitle = "";
	private String likesTitle = "";
	private String openTitle = "";
	private String addressTitle = "";
	private String weatherTitle = "";
	private String relatedDesTitle = "";
	private String heritageDesTitle = "";
	private String showAllText = "";
	private String openTimeTitle = "";
	private String audioGuideTitle = "";
	private String panoramaTitle = "";
	private String loadingTitle = "";
	private String pleaseWaitText = "";
	private String showPartText = "";
	private String favoriteTitle = "";
	private String reportTitle = "";
	private String musicTitle = "";
	private String desTitle = "";
	private String navigateTitle = "";

	private String isOpenVisitValue;

	/**
	 * Image URLs for the pager: representImage first, then the other images with that one left
	 * out.
	 */
	private ArrayList<String> imagesAL = new ArrayList<String>();
	/**
	 * True when caseName is in the saved "Title" set. It is set during initView and flipped by
	 * each favorite tap.
	 */
	boolean inmyfavorite = false;
	/**
	 * True while the photo overlay is visible, so back and home close the overlay instead of
	 * leaving the page.
	 */
	private boolean isShowPhoto = false;

	/**
	 * Related antiquity rows with the keys caseId, assetsClassifyName, caseName and
	 * representImage, appended by the antiquities task.
	 */
	private ArrayList<HashMap<String, String>> al_Antiquities = new ArrayList<HashMap<String, String>>();
	/**
	 * Parsed reply of the antiquities call; null until that call succeeds.
	 */
	private JSONObject mJSONObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_detail_page);

		// The launching intent must carry extras holding "caseid" and "caseName"; both are read
		// before any view is bound.
		Bundle b = getIntent().getExtras();
		caseid = b.getString("caseid");
		caseName = b.getString("caseName");
		//判別語言
		if (UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE)) {
			typeTitle = "資產類別";
			likesTitle = "推薦";
			openTitle = "是否開放";
			addressTitle = "地理位置";
			weatherTitle = "天氣";
			relatedDesTitle = "相關描述";
			heritageDesTitle = "文資描述";
			showAllText = " 顯示完整資訊 ";
			openTimeTitle = "開放時間";
			audioGuideTitle = "語音導覽";
			panoramaTitle = "觀看環景";
			loadingTitle = "載入中";
			pleaseWaitText = "請稍後...";
			showPartText = " 顯示部分資訊 ";
			favoriteTitle = "收藏";
			reportTitle = "勘誤";
			musicTitle = "語音導覽";
			desTitle = "相關描述";
			navigateTitle ="導航";

		} else {
			typeTitle = "Type";
			likesTitle = "Likes";
			openTitle = "Open to visitors";
			addressTitle = "Address";
			weatherTitle = "Weather";
			relatedDesTitle = "Display Cultural Heritage category layers";
			heritageDesTitle = "About Heritage";
			showAllText = " Show complete information ";
			openTimeTitle = "Opening Hours";
			audioGuideTitle = "Audio Guide";
			panoramaTitle = "Watch panorama";
			loadingTitle = "Loading";
			pleaseWaitText = "Please wait.";
			showPartText = " Show a part of information ";
			favoriteTitle = "Favorites";
			reportTitle = "Report";
			musicTitle = "Audio Guide";
			desTitle = "Introduction";
			navigateTitle = "Direct";
		}

		//初始化
		TextView tv_show = (TextView) findViewById(R.id.tv_show);
		// These layout labels are set directly because initView does not keep them in fields;
		// tv_show is looked up again in initView for the field of the same name.
		tv_show.setText(showAllText);
		TextView tv_favorite = (TextView) findViewById(R.id.tv_favorite);
		tv_favorite.setText(favoriteTitle);
		TextView tv_report = (TextView) findViewById(R.id.tv_report);
		tv_report.setText(reportTitle);
		TextView tv_music_title = (TextView) findViewById(R.id.tv_music_title);
		tv_music_title.setText(musicTitle);
		TextView tv_des_title = (TextView) findViewById(R.id.tv_des_title);
		tv_des_title.setText(desTitle);

		TextView textView2 = (TextView) findViewById(R.id.textView_2) ;
		textView2.setText(navigateTitle);
		// initView runs after the labels and caseName are set, because it shows caseName and
		// restores the saved like and favorite state keyed by it.
		initView();
		// Both tasks go to the thread pool executor, so they run at the same time instead of one
		// after the other on AsyncTask's default serial executor. The second task gets caseid as
		// its parameter.
		new AsyncCallWS().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		new AsyncCallWS_getAntiquitiesInCulture().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, caseid);
	}

	/**
	 * Binds views and attaches the seek, play, report, guide, close, like and favorite handlers,
	 * then restores the like icon and favorite flag from preferences.
	 */
	private void initView() {
		iv_controller = (ImageView) findViewById(R.id.iv_controller);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		bt_controller = (Button) findViewById(R.id.bt_controller);
		report_rl = (RelativeLayout)findViewById(R.id.report_rl);

		bt10 = (Button) findViewById(R.id.bt10);
		iv_pano = (ImageView) findViewById(R.id.iv_pano);
		iv_pano1 = (ImageView) findViewById(R.id.iv_pano1);
		bt_pano = (Button) findViewById(R.id.bt_pano);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_open = (TextView) findViewById(R.id.tv_open);
		tv_like = (TextView) findViewById(R.id.tv_like);
		tv_des = (TextView) findViewById(R.id.tv_des);
		show_des = (RelativeLayout) findViewById(R.id.show_des);
		tv_show = (TextView) findViewById(R.id.tv_show);
		tv_weather_title = (TextView) findViewById(R.id.tv_weather_title);
		tv_weather = (TextView) findViewById(R.id.tv_weather);
		tv_location_title = (TextView) findViewById(R.id.tv_location_title);
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_title.setText(caseName);

		like_rl = (RelativeLayout) findViewById(R.id.like_rl);
		iv_like = (ImageView) findViewById(R.id.iv_like);

		favorite_rl = (RelativeLayout) findViewById(R.id.favorite_rl);
		iv_favorite = (ImageView) findViewById(R.id.iv_favorite);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// 當進度條停止修改的時候觸發
			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				// Seeks only while playing. A drag while paused changes just the bar, and the next
				// progress refresh after resume moves it back to the player position.
				if (mp != null && mp.isPlaying()) {
					mp.seekTo(bar.getProgress());
				}
			}

			// 滑動條與滑動跟新Progress時調用
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

		});
		bt_controller.setOnClickListener(new View.OnClickListener() {
			// 播放
			public void onClick(View v) {
				// Records a function use for caseid, with code 1 in Chinese and 2 otherwise. The
				// report, like, favorite and panorama handlers record it the same way.
				if(UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE))
					UserAnalysis.getInstance(MapDetailPage.this).setAppFuncUse(1,caseid);
				else
					UserAnalysis.getInstance(MapDetailPage.this).setAppFuncUse(2,caseid);

				// With no player, this creates one, loads musicPath asynchronously and starts it
				// once prepared. With a player that is not stopped, each tap switches between
				// pause and resume.
				if (mp == null) {
					// The controller icon is hidden while preparing; startPlayProgressUpdater
					// makes it visible again once playback begins.
					iv_controller.setVisibility(View.GONE);

					mp = new MediaPlayer();
					AudioAttributes audioAttributes = new AudioAttributes.Builder()
							.setUsage(AudioAttributes.USAGE_MEDIA)
							.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
							.setLegacyStreamType(AudioManager.STREAM_MUSIC)
							.build();
					mp.setAudioAttributes(audioAttributes);
					isStoped = false;
					isPause = false;
					try {

						mp.setDataSource(musicPath);
						// prepareAsync returns at once. The start, the seek bar range and the stop
						// icon are all set in the prepared callback, which runs on the main
						// thread.
						mp.prepareAsync();

						mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer player) {
								mp.start();
								finalTime = mp.getDuration();
								// For example, a three-minute track gives a maximum of 180000.
								// That matches the getCurrentPosition values used by the refresh
								// and by seekTo.
								seekBar.setMax((int) finalTime);

								startPlayProgressUpdater(); // 開始更新 Progress 狀態
								iv_controller.setImageResource(R.drawable.music_stop);
							}
						});
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer player) {
								// On completion only the icon changes; mp stays set and isStoped
								// stays false.
								iv_controller.setImageResource(R.drawable.music_play);
							}
						});
					} catch (Exception e) {
						// Any exception from setting the source or preparing releases the player
						// and returns to the no-player state, so the next tap tries again from
						// scratch.
						Toast.makeText(getApplicationContext(), "播放出了問題，請稍後再試!", Toast.LENGTH_LONG).show();
						isStoped = true;
						mp.release();
						mp = null;
						iv_controller.setVisibility(View.VISIBLE);
					}
				} else if (!isStoped) {
					if (isPause) {
						// Resuming restarts the refresh loop, which stopped posting once the pause
						// made isPlaying false.
						mp.start();
						startPlayProgressUpdater();
						isPause = false;
						iv_controller.setImageResource(R.drawable.music_stop);
					} else {
						mp.pause();
						isPause = true;
						iv_controller.setImageResource(R.drawable.music_play);
					}
				}
			}

		});
		report_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE))
					UserAnalysis.getInstance(MapDetailPage.this).setAppFuncUse(1,caseid);
				else
					UserAnalysis.getInstance(MapDetailPage.this).setAppFuncUse(2,caseid);
				// The player is released and dropped before leaving the page, so the audio does not
				// continue elsewhere. The next play tap then builds a new player from the
				// beginning.
				if (mp != null) {
					mp.release();
				}
				iv_controller.setImageResource(R.drawable.music_play);
				mp = null;
				// The report page gets the name, city, classification and caseid; headCityName and
				// assetsClassifyName are null if the detail has not loaded yet.
				Intent it = new Intent();
				it.setClass(MapDetailPage.this, CollateActivity.class);
				Bundle b = new Bundle();
				b.putString("Name", caseName);
				b.putString("headCityName", headCityName);
				b.putString("assetsClassifyName", assetsClassifyName);
				b.putString("caseid", caseid);
				it.putExtras(b);
				startActivity(it);
			}

		});


		RelativeLayout rl_sm = (RelativeLayout)findViewById(R.id.rl_sm);
		// Opens the location overlay for this case. This entry is made visible only when the
		// antiquities reply has a non-empty CulturalGuide list and the language is Chinese.
		rl_sm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mp != null) {
					mp.release();
				}
				iv_controller.setImageResource(R.drawable.music_play);

				mp = null;
				// Records main model use with code 3 before leaving.
				UserAnalysis.getInstance(MapDetailPage.this).setAppUseMainModel(3);
				Intent it = new Intent();
				it.setClass(MapDetailPage.this, LocationOverlayActivity.class);
				Bundle b = new Bundle();
				b.putString("caseName", caseName);
				b.putString("caseid", caseid);
				it.putExtras(b);
				startActivity(it);
				// Static fields on SpecificMonumentsMainList carry this case's id and name for
				// later usage records.
				SpecificMonumentsMainList.caseIdForUserAnalysisInSpecificMonuments = caseid;
				SpecificMonumentsMainList.caseNameForUserAnalysisInSpecificMonuments = caseName;
			}

		});

		// Close button: releases the audio and finishes the page.
		bt10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mp != null) {
					mp.release();
				}
				iv_controller.setImageResource(R.drawable.music_play);

				mp = null;
				finish();
			}

		});

		// Likes are stored per caseName under "_PutType", where 1 means liked and 2, the default,
		// means not liked. A tap flips the value, sends it to PutMyFavor and shifts the shown
		// count by one locally, without waiting for the server.
		like_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences SystemSetData;
				if(UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE)){
					SystemSetData = getSharedPreferences("SystemSet", MODE_PRIVATE);
					UserAnalysis.getInstance(MapDetailPage.this).setAppFuncUse(1,caseid);
				}
				else {
					SystemSetData = getSharedPreferences("SystemSet_en", MODE_PRIVATE);
					UserAnalysis.getInstance(MapDetailPage.this).setAppFuncUse(2,caseid);
				}
				// The count is known only once the detail has loaded, so a like before that, or
				// after the load failed, is ignored.
				if (PUTs == null)
					return;
				// Example: PUTs "10" and no saved value give PutType 2. This tap stores 1, sends
				// "1", shows "Likes(11)" and sets PUTs to "11"; a second tap goes back to "10".
				int PutType = SystemSetData.getInt(caseName + "_PutType", 2);
				SharedPreferences.Editor editor = SystemSetData.edit();
				if (PutType == 1) {
					editor.putInt(caseName + "_PutType", 2);
					editor.apply();

					new AsyncCallWS_PutMyFavor().execute("2");
					iv_like.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_poplike1));
					tv_like.setText(
							String.format("%s(%s)", likesTitle, (Integer.valueOf(PUTs) - 1)));
					// PUTs is rewritten as a string so that repeated taps build on the count now
					// shown.
					PUTs=""+(Integer.valueOf(PUTs) - 1) ;
					if (UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE))
						Toast.makeText(getApplicationContext(), "您已經取消推薦\"" + caseName + "\"", Toast.LENGTH_LONG).show();
					else
						Toast.makeText(getApplicationContext(), "Cancel request\"" + caseName + "\"", Toast.LENGTH_LONG).show();
				} else {
					editor.putInt(caseName + "_PutType", 1);
					editor.apply();

					new AsyncCallWS_PutMyFavor().execute("1");
					iv_like.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_poplike2));
					tv_like.setText(String.format("%s(%s)", likesTitle, (Integer.valueOf(PUTs)+1)));
					PUTs=""+(Integer.valueOf(PUTs) + 1);
					if (UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE))
						Toast.makeText(getApplicationContext(), "您已經成功推薦\"" + caseName + "\"", Toast.LENGTH_LONG).show();
					else
						Toast.makeText(getApplicationContext(), "Successfully recommended\"" + caseName + "\"", Toast.LENGTH_LONG).show();
				}
			}
		});

		// Favorites live in the same language-specific file. The "Title" string set lists saved
		// case names, and keys prefixed with the case name hold its caseid, coordinates,
		// classification, type, town and image.
		favorite_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences SystemSetData;
				if (UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE)){
					SystemSetData = getSharedPreferences("SystemSet", MODE_PRIVATE);
					UserAnalysis.getInstance(MapDetailPage.this).setAppFuncUse(1,caseid);
				}
				else {
					SystemSetData = getSharedPreferences("SystemSet_en", MODE_PRIVATE);
					UserAnalysis.getInstance(MapDetailPage.this).setAppFuncUse(2,caseid);
				}

				// The returned set is changed in place and then written back through the editor
				// below.
				Set<String> s = SystemSetData.getStringSet("Title", new HashSet<String>());

				// Adding stores the detail fields; any of them is null if the detail has not
				// loaded yet.
				if (inmyfavorite == false) {
					inmyfavorite = true;
					s.add(caseName);
					SharedPreferences.Editor editor = SystemSetData.edit();
					editor.putString(caseName + "_caseid", caseid);
					editor.putString(caseName + "_latitude", latitude);
					editor.putString(caseName + "_longitude", longitude);
					editor.putString(caseName + "_assetsClassifyName", assetsClassifyName);
					editor.putString(caseName + "_assetsTypeCodeName", assetsTypeCodeName);
					editor.putString(caseName + "_CityName", CityName);
					editor.putString(caseName + "_representImage", representImage);

					// The old set is removed and the changed set put back in the same edit as the
					// per-case keys, so all of them are saved together.
					editor.remove("Title");
					editor.putStringSet("Title", s);
					editor.apply();
					if (UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE))
						Toast.makeText(getApplicationContext(), "您已經成功將\"" + caseName +"\"加入我的收藏", Toast.LENGTH_LONG).show();
					else
						Toast.makeText(getApplicationContext(), "Successfully add to box\"" + caseName + "\"", Toast.LENGTH_LONG).show();
					iv_favorite.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_favorite2));

				} else {
					// Removal drops the name from the set and deletes all seven per-case keys.
					// This path saves with commit, while the add path uses apply.
					inmyfavorite = false;
					s.remove(caseName);
					SharedPreferences.Editor editor = SystemSetData.edit();
					editor.remove("Title");
					editor.remove(caseName + "_caseid");
					editor.remove(caseName + "_latitude");
					editor.remove(caseName + "_longitude");
					editor.remove(caseName + "_assetsClassifyName");
					editor.remove(caseName + "_assetsTypeCodeName");
					editor.remove(caseName + "_CityName");
					editor.remove(caseName + "_representImage");
					editor.putStringSet("Title", s);
					editor.commit();
					if (UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE))
						Toast.makeText(getApplicationContext(), "您已經成功把\""+caseName + "\"從我的收藏移除", Toast.LENGTH_LONG).show();
					else
						Toast.makeText(getApplicationContext(), "Successfully remove from box\"" + caseName + "\"", Toast.LENGTH_LONG).show();
					iv_favorite.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_favorite1));
				}


			}
		});
		// 語言判斷
		String tag = Locale.getDefault().getLanguage();
		SharedPreferences SystemSetData;
		// The file is SystemSet for Chinese and SystemSet_en otherwise, so likes and favorites are
		// kept separately for each language.
		if (UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE))
			SystemSetData = getSharedPreferences("SystemSet", MODE_PRIVATE);
		else
			SystemSetData = getSharedPreferences("SystemSet_en", MODE_PRIVATE);
		// Only the like icon is restored here; the count itself arrives with the detail.
		int PutType = SystemSetData.getInt(caseName + "_PutType", 2);
		if (PutType == 1)
			iv_like.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_poplike2));
		else
			iv_like.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_poplike1));

		// Marks the case as a favorite if its name is in the saved set; otherwise inmyfavorite
		// stays false and the default icon stays.
		Set<String> s = SystemSetData.getStringSet("Title", new HashSet<String>());
		for (String mySet : s) {
			if (mySet.equals(caseName)) {
				iv_favorite.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_favorite2));
				inmyfavorite = true;
				break;
			}
		}

	}


	/*
	 * 讓標題欄跟著滾軸移動
	 * */
	public void initScroolViewAnimation() {
		// Shows a title card and stretches it to the screen width when the page is scrolled down
		// past 200 dp, and hides it when the page is scrolled back up past 250 dp.
		TextView tv = (TextView) findViewById(R.id.tv);
		tv.setText(caseName);
		final CardView cv = (CardView) findViewById(R.id.cv);
		final RelativeLayout layoutroot = (RelativeLayout) findViewById(
				R.id.detail_layoutroot);
		final int width = 300;
		final int height = 85;
		final int total_height = 55;
		// Thresholds in pixels: on a screen with density 2.0, the start is 400 px and the end 500
		// px, so the two differ by 50 dp.
		final int startAnimation = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200,
						MapDetailPage.this.getResources().getDisplayMetrics());
		final int endAnimation = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250,
						MapDetailPage.this.getResources().getDisplayMetrics());
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		final ScrollView scrollView = (ScrollView) findViewById(R.id.sv);
		scrollView.getViewTreeObserver()
				.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						int nCurY = scrollView.getScrollY();
						System.out.println(scrollY);
						// A downward crossing needs the previous offset below the start and the
						// current one above it. With density 2.0, moving from 390 to 410 px
						// triggers it, while moving from 410 to 420 px does not.
						if (nCurY > startAnimation && scrollY < startAnimation) {
							Resources r = getResources();
							final int px = Math
									.round(TypedValue
											.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
													width, r.getDisplayMetrics()));
							final int px_height = Math
									.round(TypedValue
											.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
													height, r.getDisplayMetrics()));
							final int total_px_height = Math
									.round(TypedValue
											.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
													total_height, r.getDisplayMetrics()));
							cv.setVisibility(View.VISIBLE);
							scrollY = nCurY;
							ResizeAnimation a = new ResizeAnimation(cv);
							a.setDuration(800);
							// The card animates over 800 ms from its current size to the full
							// screen width and a height of 55 dp.
							a.setParamsWieght(cv.getWidth(), dm.widthPixels);
							a.setParamsHeight(cv.getHeight(), total_px_height);
							cv.startAnimation(a);
						} else if (nCurY < endAnimation
								&& scrollY > endAnimation) {
							Resources r = getResources();
							final int px = Math
									.round(TypedValue
											.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
													width, r.getDisplayMetrics()));
							final int px_height = Math
									.round(TypedValue
											.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
													height, r.getDisplayMetrics()));
							final int total_px_height = Math
									.round(TypedValue
											.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
													total_height, r.getDisplayMetrics()));
							cv.setVisibility(View.INVISIBLE);
							scrollY = nCurY;
						}
						// The offset is stored on every event, so each crossing fires only once
						// per pass.
						scrollY = nCurY;
					}
				});
	}

	// 音樂播放
	public void startPlayProgressUpdater() {

		// Copies the player position to the seek bar and, while playing, posts itself again after
		// 1000 ms. The loop ends once isPlaying is false and restarts only through a later start
		// in the play handler.
		try {
			if (mp != null) {

				iv_controller.setVisibility(View.VISIBLE);
				seekBar.setProgress(mp.getCurrentPosition());

				if (mp.isPlaying()) {
					Runnable notification = new Runnable() {
						public void run() {
							startPlayProgressUpdater();
						}
					};
					durationHandler.postDelayed(notification, 1000);
				} else {
					// When the player is not playing it is paused, which leaves the loop stopped
					// until the next resume.
					mp.pause();
				}
			}

		} catch (Exception e) {
			// Any exception from the player calls is printed and ends this round of the loop.
			System.out.println("startPlayProgress Error:" + e.toString());
		}

	}

	/**
	 * Fills the image pager from imagesAL; it runs after the detail reply has added the images.
	 */
	public void setViewpagerData() {
		UltraViewPager ultraViewPager = (UltraViewPager) findViewById(R.id.ultra_viewpager);
		final UltraPagerAdapterImage adapter = new UltraPagerAdapterImage(this);
		ultraViewPager.setAdapter(adapter);
		ultraViewPager.setMultiScreen(1f); // 設置一個頁面的寬度佔父容器寬度的比例, 默認是1f, 頁面不會超出邊界
		ultraViewPager.setAutoMeasureHeight(false);// 不根據頁面的高度自動調整 UltraViewPager 的高度

		// Looping and the dot indicator are used only for two or more images. A single image gives
		// a plain pager that does not loop.
		if (imagesAL.size() > 1) {
			ultraViewPager.setInfiniteLoop(true); // 設置輪換
			ultraViewPager.initIndicator(); // 設置顯示小圓點
			ultraViewPager.getIndicator()
					.setOrientation(UltraViewPager.Orientation.HORIZONTAL) // 設置橫向
					.setFocusColor(Color.parseColor("#ff726a")) // 選中的颜色
					.setNormalColor(Color.WHITE) // 未選中的颜色
					.setRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
							getResources().getDisplayMetrics())); //設置圓點半徑

			ultraViewPager.getIndicator() //設置位置
					.setMargin(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							50,
							getResources().getDisplayMetrics()))
					.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM)
					.build();

		} else {
			ultraViewPager.setInfiniteLoop(false);
		}

		// The data and size go to the adapter before refresh, so the pager rebuilds its pages from
		// them.
		adapter.setData(imagesAL);
		adapter.setSize(imagesAL.size());
		ultraViewPager.refresh();

	}


	public void setRecyclerView_Antiquities(final ArrayList<HashMap<String, String>> al_Antiquities) {
		RecyclerView rc_Antiquities = (RecyclerView)findViewById(R.id.rc_Antiquities);
		// The containers are shown only for a non-empty list; with no rows they keep their layout
		// visibility.
		if(al_Antiquities.size()!=0) {
			((RelativeLayout) findViewById(R.id.recycler_rl)).setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.detail_antiquities_title)).setVisibility(View.VISIBLE);
			rc_Antiquities.setVisibility(View.VISIBLE);
		}

		rc_Antiquities.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		BaseQuickAdapter<Map<String, String>, BaseViewHolder> RcAdapter = new BaseQuickAdapter_PicturePage1(
					R.layout.basequickadapter_mostpeoplelike, al_Antiquities, this);
		RcAdapter.openLoadAnimation();

		// A tap opens the antiquity detail page with the caseId and caseName of the row at that
		// position.
		RcAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter quickAdapter, View baseViewHolder, int i) {
				Intent it = new Intent().setClass(MapDetailPage.this, AntiquitiesDetailPage.class);
				Bundle b = new Bundle();
				b.putString("caseId",al_Antiquities.get(i).get("caseId"));
				b.putString("caseName",al_Antiquities.get(i).get("caseName"));
				it.putExtras(b);
				startActivity(it);
			}
		});
		RcAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
			@Override
			public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

			}
		});



		rc_Antiquities.setAdapter(RcAdapter);
	}

	/**
	 * Shows a full-screen zoomable photo of url. The first call binds the overlay views and its
	 * close button; later calls reuse them and only load the new image.
	 */
	public void setPhotoView(String url) {
		// Set first, so back or home closes the overlay even while the image is still loading.
		isShowPhoto = true;
		if(rl_photoview != null && bt_photo != null){
			progress_photo.setVisibility(View.VISIBLE);
			rl_photoview.setVisibility(View.VISIBLE);
			Picasso.get().load(url)
					.centerInside().fit()
					.into(photoView, new Callback() {
						@Override
						public void onSuccess() {
							// The spinner hides only on success; after an error it stays visible.
							progress_photo.setVisibility(View.GONE);
						}

						@Override
						public void onError(Exception e) {

						}
					});
		}else{
			rl_photoview = (RelativeLayout) findViewById(R.id.rl_photoview);
			rl_photoview.setVisibility(View.VISIBLE);
			bt_photo = (Button)findViewById(R.id.bt_photo);
			photoView = (PhotoView) findViewById(R.id.img);
			progress_photo = (ProgressBar)findViewById(R.id.progress_photo);
			progress_photo.setVisibility(View.VISIBLE);
			// The close button hides the overlay and clears isShowPhoto.
			bt_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isShowPhoto = false;
					rl_photoview.setVisibility(View.GONE);
				}
			});

			Picasso.get().load(url)
					.centerInside().fit()
					.into(photoView, new Callback() {
						@Override
						public void onSuccess() {
							progress_photo.setVisibility(View.GONE);
						}

						@Override
						public void onError(Exception e) {

						}
					});
			// Enables zoom and runs the PhotoView open animation from and to its current info.
			photoView.enable();
			Info info = photoView.getInfo();

			photoView.animaFrom(info);

			photoView.animaTo(info, new Runnable() {
				@Override
				public void run() {
				}
			});

		}




	}


	/**
	 * 從網路上抓歷史古蹟詳細資料
	 */
	private class AsyncCallWS extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

			// Calls the detail service for caseid and stores the parsed JSON in jsonObject. It
			// returns "OK" on success, null on a "HasError" reply, bad JSON or any exception, and
			// "ERROR" for a null response.
			SoapObject request = null;

			// Create request
			String NAMESPACE = getString(R.string.WebNAMESPACE);
			request = new SoapObject(NAMESPACE, "");

			String methodName;
			// Chinese uses the getCulturalItem_new method and other languages getCulturalItem_en;
			// the SOAP action is the namespace followed by the method name.
			if (UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE)){
				methodName = getString(R.string.getCulturalItem_new);
			}
			else {
				methodName = getString(R.string.getCulturalItem_en);
			}
			String soapAction = NAMESPACE + methodName;
			request = new SoapObject(NAMESPACE, methodName);

			request.addProperty("caseid", caseid);

			try {
				SoapSerializationEnvelope envelope;
				// Boch_Https chooses between plain HTTP to the configured endpoint and an HTTPS
				// transport from LoadCAs. The LoadCAs instance is created on first need and kept
				// in a static field that all three tasks share.
				if (!UserDataSetting.Boch_Https) {
					envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.dotNet = true;

					envelope.setOutputSoapObject(request);
					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							getString(R.string.HttpTransport));
					androidHttpTransport.debug = true;
					androidHttpTransport.call(soapAction,
							envelope);
				} else {
					envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.dotNet = true;

					envelope.setOutputSoapObject(request);

					if(UserDataSetting.mLoadCAs == null){
						UserDataSetting.mLoadCAs = new LoadCAs(MapDetailPage.this);
					}
					HttpsTransportSE androidHttpTransport = UserDataSetting
							.mLoadCAs.setHttpsTransportSE();

					androidHttpTransport.debug = true;
					androidHttpTransport.call(soapAction,
							envelope);
				}

				Object result = envelope.getResponse();
				System.out.println("~~~~~~~~~~~~" + result.toString());
				if (result != null) {
					if (!result.toString().equals("HasError")) {
						try {
							jsonObject = new JSONObject(
									result.toString());
						} catch (JSONException e) {
							System.out.println("JSONException ignored1 " + e.toString());
							return null;
						}
					} else {
						return null;
					}
				} else {
					return "ERROR";
				}

			} catch (Exception ex) {
				System.out.println("JSONException ignored2 " + ex.toString());
				return null;
			}

			return "OK";

		}

		@Override
		protected void onPostExecute(String result) {
			// Collects the weather text before the first '。', used for the English weather word.
			String firstSentence = "";
			super.onPostExecute(result);
			// Runs for any non-null result. A null result leaves the page showing only the title
			// and the restored icons.
			if (result != null) {
				JSONObject jsonObjectCulturalItem = null;

				try {
					jsonObjectCulturalItem = jsonObject
							.getJSONObject("CulturalItem");
					// PanoramaUrl drives two things: a '=' in it enables audio, and a length above
					// 2 shows the panorama button.
					PanoramaUrl = jsonObjectCulturalItem.getString("PanoramaSite");

					// Example: "x?id=5" splits into two parts, so the audio URL is read; "x" alone
					// gives one part, and musicPath stays empty.
					if(PanoramaUrl.split("=").length > 1){
						musicPath = jsonObjectCulturalItem.getString("audio");
						if(!musicPath.contains("https")){
							musicPath = musicPath.replace("http","https");
						}
					}

					if(PanoramaUrl.length() > 2){

						// Chinese and English show different panorama images over the same button.
						if (UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE)){
							iv_pano.setVisibility(View.VISIBLE);
							iv_pano1.setVisibility(View.GONE);
						}else{
							iv_pano.setVisibility(View.GONE);
							iv_pano1.setVisibility(View.VISIBLE);
						}
						bt_pano.setVisibility(View.VISIBLE);
						bt_pano.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE)){
									UserAnalysis.getInstance(MapDetailPage.this).setAppFuncUse(1,caseid);
								}
								else {
									UserAnalysis.getInstance(MapDetailPage.this).setAppFuncUse(2,caseid);
								}

								if (mp != null) {
									mp.release();
								}
								iv_controller.setImageResource(R.drawable.music_play);

								mp = null;
								// Releases the audio first, then opens PanoramaUrl with a fixed
								// query suffix through ACTION_VIEW.
								Uri uri = Uri.parse(PanoramaUrl+"&type=2&pano=1");
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(it);
							}

						});
					}else{
						// Without a panorama link, the audio row is hidden as well.
						RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_music);
						rl.setVisibility(View.GONE);
						iv_pano.setVisibility(View.GONE);
						iv_pano1.setVisibility(View.GONE);
						bt_pano.setVisibility(View.GONE);
					}

					buildingYearName = jsonObjectCulturalItem
							.getString("buildingYearName");

					assetsClassifyName = jsonObjectCulturalItem
							.getString("assetsClassifyName"); // 分類  ex:歷史建築
					representImage = jsonObjectCulturalItem.getString("representImage");

					// representImage becomes the first pager image.
					imagesAL.add(representImage);

					belongAddress = jsonObjectCulturalItem.getString("belongAddress");
					lnearbyLandscape = jsonObjectCulturalItem
							.getString("lnearbyLandscape");
					pastHistory = jsonObjectCulturalItem.getString("Features");
					suggestTrafficWay = jsonObjectCulturalItem
							.getString("suggestTrafficWay");
					buildingCreateWestYear = jsonObjectCulturalItem
							.getString("buildingCreateWestYear");
					latitude = jsonObjectCulturalItem.getString("Lat");
					longitude = jsonObjectCulturalItem.getString("Lon");
					openUpTime = jsonObjectCulturalItem.getString("openUpTime");
					assetsTypeCodeName = jsonObjectCulturalItem
							.getString("assetsTypeCodeName"); // 類別 ex:古蹟
					// The like count as text; like taps stay ignored until this is set.
					PUTs = jsonObjectCulturalItem.getString("PUTs"); // 受歡迎程度
					headCityName = jsonObjectCulturalItem.getString("headCityName"); //縣市
					CityName = jsonObjectCulturalItem.getString("CityName"); //鄉鎮

					try {
						// "images" holds a JSON array as a string. An empty string skips the
						// parse, and a malformed one is printed and ignored, leaving only
						// representImage.
						if(!jsonObjectCulturalItem.getString("images").equals("")) {
							JSONArray jsonArray = new JSONArray(jsonObjectCulturalItem.getString("images"));
							for (int i = 0; i < jsonArray.length(); i++) {
								String imageurl = jsonArray.getString(i);
								// Example: representImage "a.jpg" and images ["a.jpg","b.jpg"]
								// give imagesAL ["a.jpg","b.jpg"].
								if(!imageurl.equals(representImage))
									imagesAL.add(imageurl);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					tv_location_title.setText(String.format("%s : ", addressTitle));
					tv_location.setText(String.format("%s", belongAddress));
					RelativeLayout rl_location = (RelativeLayout) findViewById(R.id.rl_location);
					// Tapping the address opens directions to latitude,longitude in the maps app,
					// named by its package and activity class.
					rl_location.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									android.content.Intent.ACTION_VIEW,
									Uri.parse("http://maps.google.com/maps?daddr="
											+ latitude + ","
											+ longitude));
							intent.setClassName("com.google.android.apps.maps",
									"com.google.android.maps.MapsActivity");
							startActivity(intent);
						}
					});
					tv_des.setText(pastHistory);
					// Posted so the line count is read after the text has been laid out; before
					// layout the count is not yet known.
					tv_des.post(new Runnable() {
						@Override
						public void run() {
							System.out.println("tv_des.getLineCount() " + tv_des.getLineCount());
							// Text longer than three lines collapses to three with an ending
							// ellipsis. Otherwise the full text fits, and the show-more toggle is
							// hidden.
							if (tv_des.getLineCount() > 3) {
								tv_des.setEllipsize(TextUtils.TruncateAt.END);
								tv_des.setMaxLines(3);
							} else {
								tv_des.setEllipsize(null);
								tv_des.setSingleLine(false);
								show_des.setVisibility(View.GONE);
							}
						}
					});
					show_des.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each tap picks its branch from the current line count and sets the
							// toggle label to match.
							if (tv_des.getLineCount() > 3) {
								tv_show.setText(showAllText);
								tv_des.setEllipsize(TextUtils.TruncateAt.END);
								tv_des.setMaxLines(3);
							} else {
								tv_show.setText(showPartText);
								tv_des.setEllipsize(null);
								tv_des.setSingleLine(false);
							}
						}
					});
					// Shows, for example, "Likes(10)".
					tv_like.setText(String.format("%s(%s)",likesTitle, PUTs));

					// Example: assetsClassifyName "A" with type "B" shows "A-B"; an empty type
					// shows just "A".
					if (assetsTypeCodeName.length() > 0)
						tv_type.setText(String.format("%s-%s",assetsClassifyName, assetsTypeCodeName));
					else
						tv_type.setText(String.format("%s",assetsClassifyName));

					try {
						// getJSONObject throws when "WeatherItem" is absent, and the catch below
						// then hides the whole weather row.
						JSONObject jsonObjectWeatherItem = jsonObject
								.getJSONObject("WeatherItem");
						if (jsonObjectWeatherItem != null && !jsonObjectWeatherItem.toString().equals("")) {
							Description = jsonObjectWeatherItem
									.getString("Description");

							DescriptionShow = "";
							int count = 0;
							// Keeps every character up to and including the third '。' in
							// DescriptionShow, and only the characters before the first '。' in
							// firstSentence. For example, "晴。氣溫25度。濕度60%。風小。" gives DescriptionShow
							// "晴。氣溫25度。濕度60%。" and firstSentence "晴".
							for (int i = 0; i < Description.length(); i++) {
								Character c = Description.charAt(i);
								if (count < 3) {
									DescriptionShow = DescriptionShow + c;// 描述
									if (c.equals('。'))
										count++;
								}
								if (count == 0) {
									firstSentence = firstSentence + c;// 描述
								}
								System.out.println("00000" + firstSentence);
							}
							System.out.println("11111" + DescriptionShow);
						}
						// In English, only the first sentence (firstSentence) is classified. "晴" is
						// checked before "雨", so a first sentence with both gives "Sunny", and one
						// with neither gives "Cloudy".
						if (UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.ENGLISH)) {
							if (firstSentence.contains("晴"))
								DescriptionShow = "Sunny";
							else if (firstSentence.contains("雨"))
								DescriptionShow = "Rainy";
							else
								DescriptionShow = "Cloudy";
						}

						// In Chinese, tv_weather shows up to the first three sentences; in English
						// it shows a single word.
						tv_weather_title.setText(String.format("%s：",weatherTitle));
						tv_weather.setText(String.format("%s", DescriptionShow));

					} catch (Exception e) {
						RelativeLayout rl_weather = (RelativeLayout) findViewById(R.id.rl_weather);
						rl_weather.setVisibility(View.GONE);
					}

				} catch (JSONException e) {
					// A missing field in CulturalItem stops the filling at that field; views set
					// before it keep their values.
					e.printStackTrace();
				}
				// The pager is built even after a partial parse, and any failure while building it
				// is ignored.
				try {
					setViewpagerData();
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Fetches the related antiquities and the cultural guide list for the caseid passed to
	 * execute, and feeds the horizontal list.
	 */
	private class AsyncCallWS_getAntiquitiesInCulture extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(final String... params) {
			String NAMESPACE = getString(R.string.WebNAMESPACE);
			String MethodName = getString(R.string.getAntiquitiesInCulture);

			// SoapAction = NAMESPACE + MethodName
			String SoapAction = NAMESPACE + MethodName;
			// create request
			SoapObject request = new SoapObject(NAMESPACE, MethodName);
			PropertyInfo pi = new PropertyInfo();
			PropertyInfo propertyCaseid = new PropertyInfo();
			propertyCaseid.setName("caseid");
			// params[0] is the caseid passed in from onCreate.
			propertyCaseid.setValue(params[0]);
			request.addProperty(propertyCaseid);

			try {
				SoapSerializationEnvelope envelope;
				if (!UserDataSetting.Boch_Https) {
					envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							getString(R.string.HttpTransport));
					androidHttpTransport.debug = true;
					androidHttpTransport.call(SoapAction, envelope);
				} else {

					envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					if (UserDataSetting.mLoadCAs == null) {
						UserDataSetting.mLoadCAs = new LoadCAs(MapDetailPage.this);
					}
					HttpsTransportSE androidHttpTransport = UserDataSetting.mLoadCAs
							.setHttpsTransportSE();
					androidHttpTransport.debug = true;
					androidHttpTransport.call(SoapAction, envelope);

				}
				Object result = envelope.getResponse();

				System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~!"
						+ result);

				// Returns caseid when the reply parses, and null on "HasError", bad JSON or any
				// exception. onPostExecute reads mJSONObject and does not use this value.
				if (!result.toString().equals("HasError")) {
					try {
						mJSONObject = new JSONObject(
								result.toString());
						return params[0];
					} catch (JSONException e) {
						System.out
								.println("~~~~~~~~~~! JSONException" + e.toString());
						return null;
					}
				}
			} catch (Exception ex) {
				System.out.println("~~~~~~~~~~! Exception" + ex.toString());
			}

			return null;
		}

		@Override
		protected void onPostExecute(String Caseid) {
			// Any failure here, including mJSONObject still being null after a failed call, is
			// caught and printed, and the list and guide entry stay hidden.
			final ArrayList<HashMap<String, String>> JsonData = new ArrayList<HashMap<String, String>>();
			try {
				JSONArray AntiquitiesItemList = mJSONObject
						.getJSONArray("AntiquitiesItemList");
				JSONArray CulturalGuide = mJSONObject.getJSONArray("CulturalGuide");

				if (AntiquitiesItemList != null) {
					AntiquitiesItemList.length();
				}
				JSONObject DataItem;
				HashMap<String, String> item = new HashMap<String, String>();

				// Each entry becomes a map with the four keys that the adapter and the item click
				// read.
				for (int i = 0; i < AntiquitiesItemList.length(); i++) {
					DataItem = AntiquitiesItemList.getJSONObject(i);
					item = new HashMap<String, String>();

					item.put("caseId", DataItem.get("caseId").toString());
					item.put("assetsClassifyName", DataItem.get("assetsClassifyName").toString());
					item.put("caseName",
							DataItem.get("caseName").toString());
					item.put("representImage", DataItem.get("representImage").toString());
					al_Antiquities.add(item);

				}

				setRecyclerView_Antiquities(al_Antiquities);

				// The guide entry is shown only in Chinese and only when CulturalGuide is
				// non-empty.
				if(CulturalGuide.length()>0 &&UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE)){
					((RelativeLayout) findViewById(R.id.rl_sm)).setVisibility(View.VISIBLE);
					((RelativeLayout) findViewById(R.id.rl_bottom_shadow)).setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				System.out.println("~~~~~~~~~~!"+e.toString());
			} catch (Exception e) {
				System.out.println("~~~~~~~~~~!"+e.toString());
			}
		}

	}

	/* 推薦 */
	private class AsyncCallWS_PutMyFavor extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(final String... params) {
			// Sends caseid and PutType for a like: "1" when the case is being liked and "2" when
			// the like is withdrawn, as chosen by the like handler.
			SoapObject request = null;

			// create request
			String NAMESPACE = getString(R.string.WebNAMESPACE);
			request = new SoapObject(NAMESPACE, "");

			String methodName = getString(R.string.PutMyFavor);

			String soapAction = NAMESPACE + methodName;
			request = new SoapObject(NAMESPACE, methodName);

			request.addProperty("caseid", caseid);
			request.addProperty("PutType",params[0]);
			try {
				SoapSerializationEnvelope envelope;
				if (!UserDataSetting.Boch_Https) {
					envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.dotNet = true;

					envelope.setOutputSoapObject(request);
					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							getString(R.string.HttpTransport));
					androidHttpTransport.debug = true;
					androidHttpTransport.call(soapAction,
							envelope);
				} else {
					envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.dotNet = true;

					envelope.setOutputSoapObject(request);
					if(UserDataSetting.mLoadCAs == null){
						UserDataSetting.mLoadCAs = new LoadCAs(MapDetailPage.this);
					}
					HttpsTransportSE androidHttpTransport = UserDataSetting
							.mLoadCAs.setHttpsTransportSE();

					androidHttpTransport.debug = true;
					androidHttpTransport.call(soapAction,
							envelope);
				}

				Object result = envelope.getResponse();
				System.out.println("~~~~~~~~~~~~" + result.toString());
				// The return values match AsyncCallWS, and the parsed reply is written into the
				// shared jsonObject field.
				if (result != null) {
					if (!result.toString().equals("HasError")) {
						try {
							jsonObject = new JSONObject(
									result.toString());
						} catch (JSONException e) {
							System.out.println("JSONException ignored1 " + e.toString());
							return null;
						}
					} else {
						return null;
					}
				} else {
					return "ERROR";
				}

			} catch (Exception ex) {
				System.out.println("JSONException ignored2 " + ex.toString());
				return null;
			}
			return "OK";

		}

		@Override
		protected void onPostExecute(String result) {
			// The result is not used, since the like handler already updated the icon and count.
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the player when the page is destroyed without going through one of the leaving
		// handlers.
		if (mp != null) {
			mp.release();
		}
		mp = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		switch (id) {
			case android.R.id.home:
				// Home first closes the photo overlay; with the overlay closed, it stops the audio
				// and finishes.
				if (isShowPhoto) {
					isShowPhoto = false;
					rl_photoview.setVisibility(View.GONE);
					return true;
				} else {
					if (mp != null) {
						mp.release();
					}
					iv_controller.setImageResource(R.drawable.music_play);

					mp = null;
					finish();
					return true;
				}

		}
		return false;
	}

	// 按下返回鍵時關閉圖片或離開頁面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back works in the same two steps: close the overlay if shown, otherwise release the
		// audio and finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isShowPhoto) {
				isShowPhoto = false;
				rl_photoview.setVisibility(View.GONE);
				return true;
			} else {
				if (mp != null) {
					mp.release();
				}
				iv_controller.setImageResource(R.drawable.music_play);

				mp = null;
				finish();
				return true;
			}
		}
		// Other keys get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items, so the options menu holds nothing.
		return true;

	}
}
