/*
 * Runs the app's main screen: a map fragment in R.id.container, a slide-up list of places, a
 * search container and a sliding-up panel, switched by an integer page code kept in pageNow.
 * setPageNow is the hub that back keys, the home button and click handlers all call. It shows or
 * hides action bars, FABs and the panel based on both the requested page and the page being left,
 * and only then stores the new code. Background SOAP calls through ksoap2 fetch app news, the
 * latest version, the most-liked list and nearby items; each doInBackground stores parsed JSON in
 * an activity field that its onPostExecute then reads on the UI thread. Favorites are rebuilt from
 * SharedPreferences on every resume and handed to the map fragment while the favorites page is
 * active.
 */
package com.LormeVio.cultural;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.LormeVio.cultural.CulturalModel.CulturByLocInfo;
import com.LormeVio.cultural.CulturalModel.LoadCAs;
import com.LormeVio.cultural.CulturalModel.LoadCyCAs;
import com.LormeVio.cultural.CulturalModel.UserDataSetting;
import com.LormeVio.cultural.SystemSetting.MainSettingPage;
import com.LormeVio.cultural.model.ActivityForEasyPermissions;
import com.LormeVio.cultural.model.DefaultString;
import com.LormeVio.cultural.model.NoticeCenter;
import com.LormeVio.cultural.model.ResizeAnimation;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.maps.model.LatLng;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.tmall.ultraviewpager.UltraViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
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

public class MainActivity extends ActivityForEasyPermissions
{
    /**
     * Reassigned in onCreate after super.onCreate. All fragment transactions here, for the map and
     * for the search page, go through this reference.
     */
    private FragmentManager fragmentManager = getFragmentManager();
    //主要用來創建fragment用的
    public MapFragment mMapFragment;
    /**
     * Replaced by a fresh instance each time a search field is tapped while pageNow is not 2. The
     * back key and home button call finishSearchPage on it while pageNow is 2.
     */
    private SearchFragment mSearchFragment;
    /**
     * Within this class only setPageNow writes it, as the last step after every branch has
     * compared the target against the page being left.
     */
    public int pageNow = 0;//0 地圖 1 列表頁 2 搜尋頁 3 地點資訊 4 達人導覽 5 我的收藏 6 活動消息
    /**
     * Widths recorded just before the search-open animation, so the close animation can restore
     * the same sizes. They stay 0 until search has been opened once.
     */
    private int setting_width = 0;
    private int setting_rightWidth = 0;
    /**
     * Panel height read after first layout in setMapListSetting. It is restored when leaving pages
     * 3 to 6, which collapse the panel to 1 pixel.
     */
    private int SlidingUpPanelLayoutHeight = 0;
    /**
     * Copied into mMapFragment.clickTitle on every resume.
     */
    public String clickTitle = "";
    /**
     * Read when leaving search (pageNow 2), so setPageNow returns to this page instead of the
     * requested one.
     */
    public int pageBeforeSeach = 0;//記錄從哪個分頁進入Search
    /**
     * Written by setPageNow whenever the list page is requested, before any redirect decides
     * whether the page actually changes.
     */
    public int pageBeforeList = 0;//記錄從哪個分頁進入列表.

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getFragmentManager();
        mMapFragment = MapFragment.newInstance();
        // commitAllowingStateLoss lets the transaction run even if the activity state was already
        // saved, at the cost of the change not being kept on a later restore.
        fragmentManager.beginTransaction().replace(R.id.container, mMapFragment).commitAllowingStateLoss();
        // Wires the list, search, back and settings clicks, and assigns mLayout. It must run
        // before any setPageNow call that touches the panel on pages 4 to 6.
        setMapListSetting();
        UserDataSetting.getInstance();//UserDataSetting實體化一次.
        UserDataSetting.getInstance().setMapDistance(this);//取出地圖的距離設定.
        UserDataSetting.getInstance().setUserLanguge(this);//初次設定APP語言.
        checkLOCATIONPermission();//初始手機的權限
        setAPPVersion();
        new AsyncCallWSAppNews().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//由網路取的最新消息
        // Fills the label strings. setMapListData and setPageNow(5) read them, and they are
        // null before this runs.
        SetLanguage();//切換語言
        setLoginPic();
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only logs. super.onRestoreInstanceState is not called, so the framework does not reapply
        // saved view state here.
        System.out.println("onRestoreInstanceState activity");
    }
    /**
     * Hides the login picture every time it is called, with no condition.
     */
    public void setLoginPic(){
        ImageView iv_loginPic =(ImageView) findViewById(R.id.iv_loginPic);
        iv_loginPic.setVisibility(View.GONE);
    }
    /**
     * Reads the installed version name and code, then starts the version check.
     * AsyncCallWSAppVersion compares the server reply against versionName, so the field is filled
     * before the task is started.
     */
    public void setAPPVersion(){
        try {
            // If the package lookup throws, both fields keep their defaults, null and 0.
            this.versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            this.versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        new AsyncCallWSAppVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//檢查是否有新版本
    }
    /**
     * Switches the screen to page i_pageNow, adjusting views for both the target and the current
     * pageNow, then stores the possibly changed target. Requests for 1 and 3 can be redirected so
     * the current page stays. A request for 0 made while on page 2 is turned into pageBeforeSeach.
     * Pages 4 to 6 collapse the sliding panel to 1 pixel, and leaving them restores
     * SlidingUpPanelLayoutHeight and resets the map fragment.
     */
    public void setPageNow(int i_pageNow){

        // List page. iv10 is shown when coming from 0 or 3 and hidden when coming from 4 to 6.
        // From 3 to 6 the target is overwritten with the current page, so pageNow does not change.
        // For example, on page 5 a call with 1 leaves pageNow at 5 and sets pageBeforeList to 5.
        if(i_pageNow==1){
            pageBeforeList = pageNow;
            if(pageNow ==0){
                ImageView iv10 =(ImageView) findViewById(R.id.iv10);
                iv10.setVisibility(View.VISIBLE);
            }else if(pageNow ==3){
                ImageView iv10 =(ImageView) findViewById(R.id.iv10);
                iv10.setVisibility(View.VISIBLE);
                i_pageNow = pageNow;
            }else if(pageNow ==4) {
                ImageView iv10 = (ImageView) findViewById(R.id.iv10);
                iv10.setVisibility(View.GONE);
                i_pageNow = pageNow;
            }else if(pageNow ==5) {
                ImageView iv10 = (ImageView) findViewById(R.id.iv10);
                iv10.setVisibility(View.GONE);
                i_pageNow = pageNow;
            }else if(pageNow ==6) {
                ImageView iv10 = (ImageView) findViewById(R.id.iv10);
                iv10.setVisibility(View.GONE);
                i_pageNow = pageNow;
            }

        } else if(i_pageNow==2){
            // Remembering where search was opened lets the later call with 0, made when search
            // closes, return there.
            pageBeforeSeach = pageNow;
         }else if(i_pageNow==3 ){
            ImageView iv10 =(ImageView) findViewById(R.id.iv10);
            iv10.setVisibility(View.GONE);
            if(pageNow ==4) {
                ImageView iv11 = (ImageView) findViewById(R.id.iv10);
                iv11.setVisibility(View.GONE);
                i_pageNow = pageNow;
            }else if(pageNow ==5) {
                ImageView iv11 = (ImageView) findViewById(R.id.iv10);
                iv11.setVisibility(View.GONE);
                i_pageNow = pageNow;
            }else if(pageNow ==6) {
                ImageView iv11 = (ImageView) findViewById(R.id.iv10);
                iv11.setVisibility(View.GONE);
                i_pageNow = pageNow;
            }
       } else if(i_pageNow==4) {
            mLayout.setPanelHeight(1);//隱藏下拉匡
            RelativeLayout SM_myActionbar = (RelativeLayout)findViewById(R.id.SM_myActionbar);
            SM_myActionbar.setVisibility(View.VISIBLE);
            SM_myActionbar.setBackgroundResource(R.drawable.sm_actionbar_bg);
            TextView mTextView =(TextView)findViewById(R.id.actionbar_title) ;
            mTextView.setText("達人導覽");
            mTextView.setVisibility(View.VISIBLE);
            RelativeLayout edit_rl_an = findViewById(R.id.edit_rl_an);
            edit_rl_an.setVisibility(View.GONE);
            ImageView fab_main_view = findViewById(R.id.fab_main_view);fab_main_view.setVisibility(View.GONE);
            FloatingActionButton fab_1 = findViewById(R.id.fab3);fab_1.setVisibility(View.GONE);//中間的那個
            // Rebinds SM_bt10, replacing whatever listener pages 5 or 6 had put on it.
            setSMSetting();
        }else  if(i_pageNow==5) {
            mLayout.setPanelHeight(1);//隱藏下拉匡
            RelativeLayout SM_myActionbar = (RelativeLayout)findViewById(R.id.SM_myActionbar);
            SM_myActionbar.setVisibility(View.VISIBLE);
            SM_myActionbar.setBackgroundResource(R.drawable.bg_big2);
            TextView mTextView =(TextView)findViewById(R.id.actionbar_title) ;
            mTextView.setText(favoritesTitle);
            mTextView.setVisibility(View.VISIBLE);
            RelativeLayout edit_rl_an = findViewById(R.id.edit_rl_an);
            edit_rl_an.setVisibility(View.GONE);
            ImageView fab_main_view = findViewById(R.id.fab_main_view);fab_main_view.setVisibility(View.GONE);
            FloatingActionButton fab_1 = findViewById(R.id.fab3);fab_1.setVisibility(View.GONE);//中間的那個
            setMyFavorite();
        }else if(i_pageNow==6){
            mLayout.setPanelHeight(1);//隱藏下拉匡
            RelativeLayout SM_myActionbar = (RelativeLayout)findViewById(R.id.SM_myActionbar);
            SM_myActionbar.setVisibility(View.VISIBLE);
            SM_myActionbar.setBackgroundResource(R.drawable.an_actionbar_bg);

            TextView mTextView =(TextView)findViewById(R.id.actionbar_title) ;
            mTextView.setVisibility(View.INVISIBLE);

            RelativeLayout edit_rl_an = findViewById(R.id.edit_rl_an);
            edit_rl_an.setVisibility(View.VISIBLE);
            FloatingActionButton fab_an_type = findViewById(R.id.an_type);
            fab_an_type.setVisibility(View.VISIBLE);//左邊的ＦＡＢ
            FloatingActionButton fab_an_AR = findViewById(R.id.an_AR);
            fab_an_AR.setVisibility(View.VISIBLE);//右邊的ＦＡＢ

            ImageView fab_main_view = findViewById(R.id.fab_main_view);
            fab_main_view.setVisibility(View.GONE);
            FloatingActionButton fab_1 = findViewById(R.id.fab3);
            fab_1.setVisibility(View.GONE);//中間的那個
            setANSetting();
        }else {
            ImageView fab_main_view = findViewById(R.id.fab_main_view);
            fab_main_view.setVisibility(View.VISIBLE);
            FloatingActionButton fab_1 = findViewById(R.id.fab3);
            fab_1.setVisibility(View.VISIBLE);
            if (pageNow == 1) {
                ImageView iv10 =(ImageView) findViewById(R.id.iv10);
                iv10.setVisibility(View.GONE);
                FloatingActionButton fab = findViewById(R.id.an_type);
                fab.setVisibility(View.GONE);//左邊的ＦＡＢ
                FloatingActionButton fab_an_AR = findViewById(R.id.an_AR);
                fab_an_AR.setVisibility(View.GONE);//右邊的ＦＡＢ
            } else if (pageNow == 2) {
                setMapSearchAnimation(false);
                i_pageNow = pageBeforeSeach;
                if(i_pageNow==6) {
                    FloatingActionButton fab_main_view2 = findViewById(R.id.fab3);
                    fab_main_view2.setVisibility(View.GONE);

                    ImageView fab_main_view1 = findViewById(R.id.fab_main_view);
                    fab_main_view1.setVisibility(View.GONE);
                }
            }else if (pageNow==3){
                ImageView iv10 =(ImageView) findViewById(R.id.iv10);
                iv10.setVisibility(View.GONE);
            } else if (pageNow == 4) {
                mMapFragment.reSetAllDataInThisMapFragment();
                mMapFragment.setDownLoad();
                mLayout.setPanelHeight(SlidingUpPanelLayoutHeight);//顯示下拉匡
                ImageView iv10 =(ImageView) findViewById(R.id.iv10);
                iv10.setVisibility(View.GONE);
                mMapFragment.setSpecificMonumentsAnimation(false);
                RelativeLayout SM_myActionbar= (RelativeLayout) findViewById(R.id.SM_myActionbar) ;
                SM_myActionbar.setVisibility(View.GONE);
            }else if (pageNow == 5){
                mMapFragment.reSetAllDataInThisMapFragment();
                mMapFragment.setDownLoad();
                mLayout.setPanelHeight(SlidingUpPanelLayoutHeight);//顯示下拉匡
                ImageView iv10 =(ImageView) findViewById(R.id.iv10);
                iv10.setVisibility(View.GONE);
                mMapFragment.setSMyFavoriteAnimation(false);
                RelativeLayout SM_myActionbar= (RelativeLayout) findViewById(R.id.SM_myActionbar) ;
                SM_myActionbar.setVisibility(View.GONE);
            }else if (pageNow == 6){
                mMapFragment.reSetAllDataInThisMapFragment();
                mMapFragment.setDownLoad();
                mLayout.setPanelHeight(SlidingUpPanelLayoutHeight);//顯示下拉匡
                ImageView iv10 =(ImageView) findViewById(R.id.iv10);
                iv10.setVisibility(View.GONE);
                mMapFragment.setActivityNewsAnimation(false);
                RelativeLayout SM_myActionbar= (RelativeLayout) findViewById(R.id.SM_myActionbar) ;
                SM_myActionbar.setVisibility(View.GONE);
                FloatingActionButton fab = findViewById(R.id.an_type);
                fab.setVisibility(View.GONE);//左邊的ＦＡＢ
                FloatingActionButton fab_an_AR = findViewById(R.id.an_AR);
                fab_an_AR.setVisibility(View.GONE);//右邊的ＦＡＢ
            }
        }
        pageNow = i_pageNow;

    }

    /**
     * Back button for the guide page. If the list is raised it only lowers it; otherwise it
     * returns to the map.
     */
    public void setSMSetting(){
        Button go_back =(Button)findViewById(R.id.SM_bt10) ;
        go_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(MapListVieable){
                    setMapListVisable(false);
                }else {
                    setPageNow(0);
                }
            }
        });
    }
    /**
     * Same back behavior as setSMSetting, bound when favorites open.
     */
    public void setMyFavorite(){
        Button go_back =(Button)findViewById(R.id.SM_bt10) ;
        go_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(MapListVieable){
                    setMapListVisable(false);
                }else {
                    setPageNow(0);
                }
            }
        });
    }
    /**
     * Back button for the news page. Before returning to the map it replaces the fragment's
     * mTargetList with an empty list, and afterwards it hides both side FABs.
     */
    public void setANSetting(){
        Button go_back =(Button)findViewById(R.id.SM_bt10) ;
        go_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(MapListVieable){
                    setMapListVisable(false);
                }else {
                    mMapFragment.mTargetList = new ArrayList<>();
                    setPageNow(0);
                    FloatingActionButton fab = findViewById(R.id.an_type);
                    fab.setVisibility(View.GONE);//左邊的ＦＡＢ
                    FloatingActionButton fab_an_AR = findViewById(R.id.an_AR);
                    fab_an_AR.setVisibility(View.GONE);//右邊的ＦＡＢ
                }


            }
        });
        // Tapping the news search field opens search the same way the main search box does. The
        // pageNow check keeps a repeat tap during search from building another fragment.
        EditText et_edit_an =(EditText)findViewById(R.id.edit_an) ;
        et_edit_an.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(pageNow !=2){//在建立一次
                    setPageNow(2);
                    setMapSearchAnimation(true);
                    mSearchFragment = SearchFragment.newInstance();
                    fragmentManager.beginTransaction().replace(R.id.container_serach,mSearchFragment).commit();
                }
            }
        });
    }
    /**
     * Opening records the current widths of settting and setting_right, then runs a 300 ms
     * ResizeAnimation on each with the pair (width, 0). Closing hides the search container and
     * runs the pairs reversed, (0, width), using the recorded values.
     */
    public void setMapSearchAnimation(boolean isShow){
        if(isShow){

            final FrameLayout container_serach =(FrameLayout)this.findViewById(R.id.container_serach) ;
            container_serach.setVisibility(View.VISIBLE);
            ResizeAnimation settingAnim;
            ImageView settting =(ImageView)findViewById(R.id.settting) ;
            // Measured at the moment search opens rather than at startup, so the value is the
            // laid-out width.
            setting_width  =  settting.getWidth();
            settingAnim = new ResizeAnimation(settting);
            settingAnim.setDuration(300);
            settingAnim.setParamsWieght(setting_width, 0);
            settting.startAnimation(settingAnim);

            ResizeAnimation settingRightAnim;
            View setting_right =(View)findViewById(R.id.setting_right) ;
            setting_rightWidth  =  setting_right.getWidth();
            settingRightAnim = new ResizeAnimation(setting_right);
            settingRightAnim.setDuration(300);
            settingRightAnim.setParamsWieght(setting_rightWidth, 0);
            setting_right.startAnimation(settingRightAnim);

        }else {
            final FrameLayout container_serach = (FrameLayout) this.findViewById(R.id.container_serach);
            // Only the container is hidden; the search fragment inside it is not removed here.
            container_serach.setVisibility(View.GONE);

            ResizeAnimation settingAnim;
            ImageView settting = (ImageView) findViewById(R.id.settting);
            settingAnim = new ResizeAnimation(settting);
            settingAnim.setDuration(300);
            settingAnim.setParamsWieght(0, setting_width);
            settting.startAnimation(settingAnim);

            ResizeAnimation settingRightAnim;
            View setting_right =(View)findViewById(R.id.setting_right) ;
            settingRightAnim = new ResizeAnimation(setting_right);
            settingRightAnim.setDuration(300);
            settingRightAnim.setParamsWieght(0, setting_rightWidth);
            setting_right.startAnimation(settingRightAnim);

        }
    }
    /**
     * height and y are the list panel's measured height and resting top, set once after first
     * layout. setMapListVisable moves rl_list between y when shown and y + height when hidden.
     */
    private int height;
    private RelativeLayout rl_list;
    private ListView list;
    private float y;
    /**
     * Called once from onCreate. It pushes the list panel off-screen after layout, binds the map
     * card, search box, back button and settings row, and reads the sliding panel's height.
     */
    public void setMapListSetting(){
        rl_list = (RelativeLayout) findViewById(R.id.rl_list);
        // post defers the reads until after layout, since getHeight returns 0 before that. The
        // panel is then moved down by its own height so it starts hidden. For example, a height of
        // 600 and a y of 400 give a hidden top of 1000.
        rl_list.post(new Runnable() {
            @Override
            public void run()
            {
                height = rl_list.getHeight();
                y = rl_list.getY();
                rl_list.setY(y + height);
            }
        });
        list = (ListView)findViewById(R.id.list) ;

        CardView cv_map = findViewById(R.id.cv_map);
        cv_map.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // On the guide and place pages the map card only lowers the list and keeps the
                // page. Elsewhere it also returns to page 0.
                if(pageNow != 4 && pageNow != 3)setPageNow(0);
                setMapListVisable(false);
            }
        });

        EditText edit = findViewById(R.id.edit);
        edit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(pageNow !=2){//在建立一次
                    setPageNow(2);
                    setMapSearchAnimation(true);
                    // Builds a new instance on each open. replace drops any earlier search
                    // fragment still in the container.
                    mSearchFragment = SearchFragment.newInstance();
                    fragmentManager.beginTransaction().replace(R.id.container_serach,mSearchFragment).commit();
                }
            }
        });

        Button back = findViewById(R.id.bt10);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Does nothing on the map page. Elsewhere it returns to page 0 and lowers the
                // list, replaying the down animation even if the list was already hidden.
                if(pageNow !=0) {
                    setPageNow(0);
                    setMapListVisable(false);
                }

            }
        });

        RelativeLayout setting_rl = findViewById(R.id.setting_rl);
        setting_rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the settings screen. When the user returns, onResume reapplies language
                // labels and reloads favorites, so changes made there show up.
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, MainSettingPage.class);
                startActivity(intent);
            }
        });



        //設置本身的高度設定.
        mLayout =(SlidingUpPanelLayout)findViewById(R.id.sliding_layout);
        // Captured after layout, so the configured panel height can be restored after pages that
        // shrink the panel to 1 pixel.
        mLayout.post(new Runnable() {
            @Override
            public void run()
            {
                SlidingUpPanelLayoutHeight = mLayout.getPanelHeight();
            }
        });
    }
    private SlidingUpPanelLayout mLayout;
    /**
     * True while the list panel is raised. The back key and home button check it first, so back
     * lowers the list before leaving a page.
     */
    public boolean MapListVieable = false;
    /**
     * Builds the list panel from items with isShow set. Each one gets its straight-line distance
     * in meters to the NoticeCenter location and a formatted label, and the items are sorted
     * nearest first and bound to a new adapter. Coordinates are parsed from strings with
     * Double.valueOf, so a non-numeric value throws NumberFormatException out of this method.
     */
    public void setMapListData(ArrayList<CulturByLocInfo>  mCulturByLocInfo_List){
        final ArrayList<CulturByLocInfo> al_new = new ArrayList<>();
        for(int i=0;i<mCulturByLocInfo_List.size() ; i++){
            if(mCulturByLocInfo_List.get(i).isShow){
                // distanceBetween writes the distance in meters into results[0]. A one-element
                // array is enough because bearings are not requested.
                float[] results = new float[1];
                Double aD_Lat = Double.valueOf(mCulturByLocInfo_List.get(i).mLatitude);//緯度
                Double aD_lng = Double.valueOf(mCulturByLocInfo_List.get(i).mLongitude);//經度
                Location.distanceBetween(aD_Lat, aD_lng,
                        NoticeCenter.getInstance().getLat(), NoticeCenter.getInstance().getLon(), results);
                // Truncated to whole meters for sorting and for the unit choice. The label itself
                // uses the unrounded float.
                int distanceInt = (int) results[0];
                mCulturByLocInfo_List.get(i).distanceNow = distanceInt;
                // Below 1000 m the meters are shown with one decimal; otherwise kilometers are
                // shown. For example, 850.37 gives 850.4 with meterUnit, and 2345 gives 2.3 with
                // kilometerUnit. String.format uses the default locale, so the decimal mark can be a
                // comma.
                if(distanceInt <1000){
                    mCulturByLocInfo_List.get(i).disatnceString = String.format("%.1f",results[0]) + meterUnit;
                }else {
                    mCulturByLocInfo_List.get(i).disatnceString = String.format("%.1f",results[0]/1000) + kilometerUnit;
                }

                al_new.add(mCulturByLocInfo_List.get(i));

            }
        }
        // With no shown items the placeholder text appears. The adapter is still set with the
        // empty list, which clears any earlier rows.
        if(al_new.size()==0){
            TextView list_text = findViewById(R.id.list_text);
            list_text.setVisibility(View.VISIBLE);
            list_text.setText(noDataText);
        }else {
            TextView list_text = findViewById(R.id.list_text);
            list_text.setVisibility(View.GONE);
        }
        // Integer.compare avoids the overflow a subtraction could cause. Collections.sort is
        // stable, so items at equal distance keep their input order.
        Collections.sort(al_new, new Comparator<CulturByLocInfo>() {
            @Override
            public int compare(CulturByLocInfo o1, CulturByLocInfo o2) {
                return Integer.compare(o1.distanceNow, o2.distanceNow);
            }
        });
        lv_BtnAdapter_MapList mAdapter  = new lv_BtnAdapter_MapList(this,al_new );
        list.setAdapter(mAdapter);
        // The listener captures the sorted al_new, so a row position indexes the same item shown.
        // A tap switches to page 3 and centers the map on that place with its name.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position < al_new.size()){
                    CulturByLocInfo mCulturByLocInfo = al_new.get(position);
                    Double aLat = Double.valueOf(mCulturByLocInfo.mLatitude);
                    Double aLng = Double.valueOf(mCulturByLocInfo.mLongitude);
                    showUltraviewpager(true);
                    mMapFragment.setMapCameraCenter(new LatLng(aLat,aLng) , mCulturByLocInfo.mName);
                }
            }
        });
    }
    /**
     * Starts the up or down animation on rl_list and sets its Y directly to y or y + height. Both
     * values come from the post in setMapListSetting and are 0 until it runs.
     */
    public void setMapListVisable(boolean isShow){
        if(isShow){
            Animation animationUp = AnimationUtils.loadAnimation(this,
                    R.anim.up_from_bottom);
            rl_list.startAnimation(animationUp);
            rl_list.setY(y);
        }else {

            Animation animationDown = AnimationUtils.loadAnimation(this,
                    R.anim.down_from_top);
            rl_list.startAnimation(animationDown);
            rl_list.setY(y +height);
        }
        MapListVieable = isShow;

    }
    /**
     * Entering the place page collapses the panel to 1 pixel. Leaving returns to page 0 and
     * restores the measured panel height.
     */
    public void showUltraviewpager(boolean isShow){
        if(isShow){
            setPageNow(3);
            mLayout.setPanelHeight(1);//隱藏下拉匡
        }else {
            setPageNow(0);
            mLayout.setPanelHeight(SlidingUpPanelLayoutHeight);//顯示下拉匡
        }
    }
    /**
     * Requests fine location with request code 100 when it is not yet granted. Otherwise it opens
     * GPS right away.
     */
    public void checkLOCATIONPermission(){
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
        if (!checkPermission(this, perms)) {
            requestPermission(100, perms);
        } else {
            openGps();
        }
    }
    /**
     * JObjectNearby holds the raw reply, written on the background thread. al_Nearby holds the
     * parsed rows, built on the UI thread.
     */
    private JSONObject JObjectNearby;
    private ArrayList<HashMap<String, String>> al_Nearby = new ArrayList<>();

    /**
     * Fetches cultural items near the NoticeCenter location over SOAP and turns the
     * CulturalItemList array into string maps with a distance label. doInBackground only stores
     * the reply in JObjectNearby and returns null. onPostExecute reads that field, so a failed
     * call leaves it null or stale, and any resulting exception is caught and logged.
     */
    private class AsyncCallWS_nearby extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPostExecute(String result) {
            try {
                JSONArray JsonArray = JObjectNearby.getJSONArray("CulturalItemList");
                // Both branches start a fresh list, so rows never pile up across runs.
                if(JsonArray.length()<1){
                    al_Nearby = new ArrayList<>();
                }else {
                    al_Nearby = new ArrayList<>();
                    for (int i = 0; i < JsonArray.length(); i++) {
                        JSONObject obj = JsonArray.getJSONObject(i);
                        HashMap<String, String> m = new HashMap<>();
                        m.put("caseid", obj.getString("caseid"));
                        m.put("caseName", obj.getString("caseName"));
                        m.put("assetsClassifyName", obj.getString("assetsClassifyName"));
                        m.put("typeCode", obj.getString("typeCode"));
                        m.put("Lat", obj.getString("Lat"));
                        m.put("Lon", obj.getString("Lon"));
                        m.put("belongCity", obj.getString("belongCity"));
                        m.put("belongAddress", obj.getString("belongAddress"));
                        m.put("PUTs", obj.getString("PUTs"));
                        m.put("Panorama", obj.getString("Panorama"));
                        m.put("representImage", obj.getString("representImage"));
                        // Items without coordinates get an empty label and no dis entry, so code
                        // reading dis must allow it to be absent.
                        if(m.get("Lat").equals("") || m.get("Lon").equals("")){
                            m.put("disatnceString","");
                        }else {
                            float[] results = new float[1];
                            Double aD_Lat = Double.valueOf(m.get("Lat"));//緯度
                            Double aD_lng = Double.valueOf(m.get("Lon"));//經度
                            Location.distanceBetween(aD_Lat, aD_lng,
                                    NoticeCenter.getInstance().getLat(), NoticeCenter.getInstance().getLon(), results);

                            int distanceInt = (int) results[0];
                            m.put("dis", String.valueOf(distanceInt));
                             // Labels here use a fixed Chinese prefix and units, whatever language
                             // is selected. For example, 1534.2 m becomes 1.5 with the kilometer
                             // unit.
                             if(distanceInt <1000){
                                m.put("disatnceString", "距離" + String.format("%.1f", results[0]) + "公尺");
                            }else {
                                m.put("disatnceString", "距離" + String.format("%.1f", results[0]/1000) + "公里");
                            }

                        }
                        al_Nearby.add(m);

                    }

                }

            } catch (Exception e) {

                System.out.println("JSONException e: "+e.toString());

            }
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // The SOAP action is the namespace followed by the method name, both taken from string
            // resources.
            String SOAP_ACTION = getString(R.string.WebNAMESPACE) + getString(R.string.getCulturalItemList_nearBy);
            SoapObject soapObject = new SoapObject(getString(R.string.WebNAMESPACE), getString(R.string.getCulturalItemList_nearBy));
            soapObject.addProperty("Lat", "" + NoticeCenter.getInstance().getLat());
            soapObject.addProperty("Lon", "" + NoticeCenter.getInstance().getLon());
            try {
                SoapSerializationEnvelope envelope = null;
                // UserDataSetting.Boch_Https picks plain HTTP to the HttpTransport resource URL or
                // HTTPS through the shared LoadCAs helper. Both paths build a SOAP 1.1 envelope
                // with dotNet set, and the HTTPS envelope is assigned to envelope so the reply is
                // read the same way.
                if(UserDataSetting.Boch_Https==false) {
                    envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(soapObject);
                    final HttpTransportSE transport = new HttpTransportSE(getString(R.string.HttpTransport));
                    transport.debug = true;
                    transport.call(SOAP_ACTION, envelope);

                }else {
                    SoapSerializationEnvelope envelope_B = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope_B.dotNet = true;
                    envelope_B.setOutputSoapObject(soapObject);
                    // LoadCAs is created on first need and kept in a static field of
                    // UserDataSetting. The version, top-favorites and antiquities tasks reuse the
                    // same instance.
                    if(UserDataSetting.mLoadCAs == null ){
                        UserDataSetting.mLoadCAs = new LoadCAs(MainActivity.this);
                    }
                    HttpsTransportSE transport_B = UserDataSetting.mLoadCAs.setHttpsTransportSE();
                    transport_B.debug = true;
                    transport_B.call(SOAP_ACTION, envelope_B);

                    envelope = envelope_B;
                }
                Object result = envelope.getResponse();

                System.out.println("~~~~~~~~~~~~"+result.toString());
                JObjectNearby = new JSONObject(result.toString());
            } catch (Exception e) {
                System.out.println("JSONException ignored2 "+e.toString());
            }

            return null;
        }
    }
    /**
     * Binds the horizontal list rc_other1 to the current al_MostPeopleLiske, building a new
     * adapter on every call. Each top-favorites fetch calls it. Both click listeners have empty
     * bodies, so item and child taps do nothing here.
     */
    private void setRecyclerView__other(){
        RecyclerView mRecyclerView_other = (RecyclerView) this.findViewById(R.id.rc_other1);
        mRecyclerView_other.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        final BaseQuickAdapter<Map<String, String>, BaseViewHolder> mQuickAdapter = new BaseQuickAdapter_PicturePage1(R.layout.basequickadapter_mostpeoplelike, al_MostPeopleLiske,MainActivity.this);
        mQuickAdapter.openLoadAnimation();

        mQuickAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {

            }
        });
        mQuickAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int i) {

            }
        });
        mRecyclerView_other.setAdapter(mQuickAdapter);




    }
    /**
     * Rebuilds al_MyFavorite from two preference files. The first is SystemSet or SystemSet_en,
     * chosen by language and keyed by item name; the second is AntiquitiesSystemSet, keyed by case
     * id. Each field is stored under a key of the form key_field, and a missing field reads as an
     * empty string. String sets have no defined order, so the list order can vary between calls.
     */
    public void setRecyclerView__MyFavorite(){
        al_MyFavorite = new ArrayList<>();
        SharedPreferences mPrefs;
        if(UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE)){
            mPrefs = getSharedPreferences("SystemSet", MODE_PRIVATE);
        }else {
            mPrefs = getSharedPreferences("SystemSet_en", MODE_PRIVATE);
        }
        String TitleSet = "Title";
        // The string set under Title lists every saved name. An absent set yields an empty one,
        // and then no rows are added from this file.
        Set<String> set = mPrefs.getStringSet(TitleSet, new HashSet<String>());
        HashMap<String, String> m = new HashMap<>();
        for(  String callName :  set ) {

            m = new HashMap<>();
            m.put("caseid", mPrefs.getString(callName+"_caseid", ""));
            m.put("caseName", callName);
            m.put("assetsClassifyName", mPrefs.getString(callName+"_assetsClassifyName", ""));
            m.put("assetsTypeCodeName", mPrefs.getString(callName+"_assetsTypeCodeName", ""));
            m.put("Lat", mPrefs.getString(callName+"_latitude", ""));
            m.put("Lon", mPrefs.getString(callName+"_longitude", ""));
            m.put("CityName", mPrefs.getString(callName+"_CityName", ""));
            m.put("representImage", mPrefs.getString(callName+"_representImage", ""));
            // A type code of 1000 marks a saved news item. Any other value, including an empty
            // one, counts as a cultural tour item.
            if("1000".equals(m.get("assetsTypeCodeName"))){
                m.put("Type", "ActivityNews");
            }else {
                m.put("Type", "CulturalTour");
            }

            al_MyFavorite.add(m);
        }

        SharedPreferences mPrefs_Antiquities = getSharedPreferences("AntiquitiesSystemSet", MODE_PRIVATE);
        String TitleSet_Antiquities = "Caseid";
        Set<String> set_Antiquities = mPrefs_Antiquities.getStringSet(TitleSet_Antiquities, new HashSet<String>());

        for(  String callCaseid :  set_Antiquities ) {
            m = new HashMap<>();
            m.put("caseName", mPrefs_Antiquities.getString(callCaseid+"_caseName", ""));
            m.put("caseid", callCaseid);
            m.put("assetsClassifyName", mPrefs_Antiquities.getString(callCaseid+"_assetsClassifyName", ""));
            // Antiquities entries have no type code, and their stored address goes into CityName,
            // so every favorite uses the same map keys.
            m.put("assetsTypeCodeName", "");
            m.put("Lat", mPrefs_Antiquities.getString(callCaseid+"_lat", ""));
            m.put("Lon", mPrefs_Antiquities.getString(callCaseid+"_lon", ""));
            m.put("CityName", mPrefs_Antiquities.getString(callCaseid+"_keepAddressNew", ""));
            m.put("representImage", mPrefs_Antiquities.getString(callCaseid+"_representImage", ""));

            m.put("Type", "Antiquities");
            al_MyFavorite.add(m);
        }
    }
    /**
     * AsyncCallWS_GetTopFavor replaces this list, while AsyncCallWS_GetTopFavor_Antiquities
     * appends to it.
     */
    private ArrayList<HashMap<String, String>> al_MostPeopleLiske = new ArrayList<>();
    private ArrayList<HashMap<String, String>> al_MyFavorite = new ArrayList<>();//這邊要應該要重置資料.
    private JSONObject  jsonObject;

    /**
     * Returns the live list, not a copy. The next setRecyclerView__MyFavorite call assigns a new
     * list to the field, so a reference kept by a caller keeps the older contents.
     */
    public ArrayList<HashMap<String, String>> getAl_MyFavorite() {
        return al_MyFavorite;
    }

    /**
     * Requests the top cultural items with Count 50 and rebinds the horizontal list.
     * doInBackground returns "OK" after storing jsonObject, and null on HasError, a parse failure
     * or any exception. onPostExecute does nothing when the result is null.
     */
    private class AsyncCallWS_GetTopFavor extends AsyncTask<String, Void, String> {
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result skips the rebuild and leaves the earlier list and adapter in place.
            if(result != null){
                try {
                    JSONArray JsonArray = jsonObject.getJSONArray("CulturalItemList");
                    if(JsonArray.length()<1){
                        al_MostPeopleLiske = new ArrayList<>();
                    }else {
                        al_MostPeopleLiske = new ArrayList<>();
                        for (int i = 0; i < JsonArray.length(); i++) {
                            JSONObject obj = JsonArray.getJSONObject(i);
                            HashMap<String, String> m = new HashMap<>();
                            m.put("caseid", obj.getString("caseid"));
                            m.put("caseName", obj.getString("caseName"));
                            m.put("assetsClassifyName", obj.getString("assetsClassifyName"));
                            m.put("assetsTypeCodeName", obj.getString("assetsTypeCodeName"));
                            m.put("Lat", obj.getString("Lat"));
                            m.put("Lon", obj.getString("Lon"));
                            m.put("belongAddress", obj.getString("belongAddress"));
                            m.put("Panorama", obj.getString("Panorama"));
                            m.put("PUTs", obj.getString("PUTs"));
                            m.put("representImage", obj.getString("representImage"));
                            m.put("Type", "CulturalTour");
                            al_MostPeopleLiske.add(m);

                        }
                    }
                }catch (Exception ignored){

                }
                setRecyclerView__other();
            }
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String NAME_SPACE = getString(R.string.WebNAMESPACE);
            String METHOD_NAME = getString(R.string.getTopFavorItemList_new);
            String SOAP_ACTION = NAME_SPACE + METHOD_NAME;
            //设置命名空间 和 需要调用的WebService方法
            SoapObject soapObject = new SoapObject(NAME_SPACE, METHOD_NAME);//
            // Count is sent as an integer property.
            soapObject.addProperty("Count", 50);
            try {
                SoapSerializationEnvelope envelope;
                if(UserDataSetting.Boch_Https==false) {
                    envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(soapObject);
                    final HttpTransportSE transport = new HttpTransportSE(getString(R.string.HttpTransport));
                    transport.debug = true;
                    transport.call(SOAP_ACTION, envelope);
                }else {
                    SoapSerializationEnvelope envelope_B = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope_B.dotNet = true;
                    envelope_B.setOutputSoapObject(soapObject);
                    if(UserDataSetting.mLoadCAs == null ){
                        UserDataSetting.mLoadCAs = new LoadCAs(MainActivity.this);
                    }
                    HttpsTransportSE transport_B = UserDataSetting.mLoadCAs.setHttpsTransportSE();
                    transport_B.debug = true;
                    transport_B.call(SOAP_ACTION, envelope_B);
                    envelope = envelope_B;
                }


                Object result = envelope.getResponse();
                System.out.println("~~~~~~~~~~~~"+result.toString());
                if (result == null) {

                    return "ERROR";
                }
                else if (result.toString().equals("HasError")) {

                    return null;
                }  else {
                    try {
                        jsonObject =new JSONObject(result.toString());
                    } catch (JSONException e) {
                        System.out.println("JSONException ignored1 "+e.toString());
                        return null;
                    }

                }
            } catch (Exception e) {
                System.out.println("JSONException ignored2 "+e.toString());
                return null;
            }
            return "OK" ;
        }

    }



    /**
     * The layout id for this activity's content, supplied to the base class through this override.
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_main;
    }


    /**
     * Returns true without inflating a menu, so the options menu has no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }



    /**
     * The home button follows the same steps as the back key in onKeyDown. On the map it asks
     * before closing; on other pages it lowers the list first, or else steps back to the map.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if(pageNow==0){
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("提醒您!")
                        .setMessage("是否要關閉文化資產導覽APP?")
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                    }
                                }).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finish followed by System.exit ends the whole process, not only this
                        // activity.
                        finish();
                        System.exit(0);
                    }
                }).show();
            }else if(pageNow==1) {
                setPageNow(0);
                setMapListVisable(false);
            }else if(pageNow==2){
                if( mSearchFragment !=null )mSearchFragment.finishSearchPage();//從Search回去之前建立的Model,在回去MainActivity

            }else if(pageNow==3){
                if(MapListVieable){
                    setMapListVisable(false);
                }else {
                    // From the place page, back restores the panel and returns to page 0.
                    showUltraviewpager(false);
                }
            }else if(pageNow==4){
                if(MapListVieable){
                    setMapListVisable(false);
                }else {
                    setPageNow(0);
                }

            }else if(pageNow==5){
                if(MapListVieable){
                    setMapListVisable(false);
                }else {
                    setPageNow(0);
                }
            }else if(pageNow==6){
                if(MapListVieable){
                    setMapListVisable(false);
                }else {
                    setPageNow(0);
                }
            }
            return true;
        }
        // Other menu items are reported as not handled.
        return false;
    }
    /**
     * Consumes every back press, so the system never finishes the activity on its own. The app
     * only exits through the confirmation dialog on page 0. Other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(pageNow==0){
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("提醒您!")
                        .setMessage("是否要關閉文化資產導覽APP?")
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                    }
                                }).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        System.exit(0);
                    }
                }).show();
            }else if(pageNow==1) {
                setPageNow(0);
                setMapListVisable(false);
            }else if(pageNow==2){
                if( mSearchFragment !=null )mSearchFragment.finishSearchPage();//從Search回去之前建立的Model,在回去MainActivity

            }else if(pageNow==3){
                if(MapListVieable){
                    setMapListVisable(false);
                }else {
                    showUltraviewpager(false);
                }
            }else if(pageNow==4){
                if(MapListVieable){
                    setMapListVisable(false);
                }else {
                    setPageNow(0);
                }

            }else if(pageNow==5){
                if(MapListVieable){
                    setMapListVisable(false);
                }else {
                    setPageNow(0);
                }
            }else if(pageNow==6){
                if(MapListVieable){
                    setMapListVisable(false);
                }else {
                    setPageNow(0);
                    FloatingActionButton fab = findViewById(R.id.an_type);
                    fab.setVisibility(View.GONE);//左邊的ＦＡＢ
                    FloatingActionButton fab_an_AR = findViewById(R.id.an_AR);
                    fab_an_AR.setVisibility(View.GONE);//右邊的ＦＡＢ
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Localized labels filled by SetLanguage. setMapListData and setPageNow read some of them, so
     * they are null until SetLanguage first runs.
     */
    String searchHint;
    String nearbyTitle;
    String favoritesTitle;
    String meterUnit;
    String kilometerUnit;
    String distancePrefix;
    String noDataText;
    String showTiele8;
    String showTiele9;
    String showTiele10;
    /**
     * Picks Chinese labels when USER_LANGUGE equals DefaultString.Language.CHINESE, and English
     * for any other value. It then applies the search hint and the two titles on the main screen.
     * It runs in onCreate and again on every resume, so a language changed in settings shows on
     * return.
     */
    public void SetLanguage(){
        if(UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE)){
            searchHint = "想要找什麼文化資產";
            nearbyTitle = "鄰近文化資產";
            favoritesTitle ="我的收藏";
            meterUnit ="公尺";
            kilometerUnit ="公里";
            distancePrefix ="距離";
            noDataText ="尚無資料";
        }else {
            searchHint = "Search the Cultural Heritage";
            nearbyTitle = "Nearby Cultural Heritage";
            favoritesTitle ="Favorites";
            meterUnit ="m";
            kilometerUnit ="km";
            distancePrefix ="";
            noDataText ="No data";

        }
        EditText edit = (EditText)findViewById(R.id.edit) ;edit.setHint(searchHint);
        TextView textView1 = (TextView)findViewById(R.id.textView1) ; textView1.setText(nearbyTitle);
        TextView textView2 =(TextView)findViewById(R.id.textView2) ; textView2.setText(favoritesTitle);


    }
    /**
     * Runs after onCreate and on every return. It refreshes the map language and reloads map data
     * on pages 0 and 3 once a download position exists. It then rebuilds favorites, passes them to
     * the map on page 5, starts the top-favorites fetch, reapplies labels and resets the map FABs.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(mMapFragment !=null  )   mMapFragment.setChineseOrEnglish();//切換語言

        // A non-null downloadLatLng is required before reloading. Pages 1, 2 and 4 to 6 skip the
        // reload.
        if(mMapFragment!=null && mMapFragment.downloadLatLng!=null){
            if( pageNow == 0 || pageNow == 3  )   mMapFragment.CallAsyncTasks();//如果是呼叫onResume 重起啟抓資料.
        }
        // Comes before the page-5 branch, which passes this rebuilt list to the map fragment.
        setRecyclerView__MyFavorite();//重新設定我的收藏頁面
        mMapFragment.clickTitle = clickTitle;
        if(pageNow == 5){
            mMapFragment.reSetAllDataInThisMapFragment();
            mMapFragment.setSortMyFavoriteData(getAl_MyFavorite());

        }
        // A new task on each resume, since an AsyncTask instance can run only once.
        // THREAD_POOL_EXECUTOR lets it run alongside the other fetches instead of queueing behind
        // them.
        AsyncCallWS_GetTopFavor mAsyncCallWS_GetTopFavor  = new AsyncCallWS_GetTopFavor();
        mAsyncCallWS_GetTopFavor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        SetLanguage();
        if(mMapFragment !=null   ) mMapFragment.setFAB();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * alNews holds the news rows shown in the startup dialog, and JObjectAppNews carries the raw
     * reply between threads.
     */
    private ArrayList<HashMap<String, String>> alNews = new ArrayList<>();
    private JSONObject JObjectAppNews;
    /**
     * Fetches app news over the LoadCyCAs HTTPS transport. When at least one item comes back, it
     * shows the items in a dialog with no title and an auto-scrolling pager; with none, no dialog
     * appears. If the fetch fails, JObjectAppNews stays null and the resulting exception is caught
     * and logged.
     */
    private class AsyncCallWSAppNews extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPostExecute(String result) {
            try {
                // Reads the field set in doInBackground, not the result argument. A null result
                // therefore still reaches this parse and fails inside the try.
                JSONArray jsonArray = JObjectAppNews.getJSONArray("AppNewsList");
                HashMap<String, String> m;
                m = new HashMap<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    m = new HashMap<>();
                    // get throws JSONException for a missing key, which ends the loop early and
                    // skips the dialog. toString turns values that are not strings into text.
                    m.put("newsid", obj.get("newsid").toString());
                    m.put("title", obj.get("title").toString());
                    m.put("info", obj.get("info").toString());
                    m.put("url", obj.get("url").toString());
                    alNews.add(m);
                }

                final Dialog mDialog = new Dialog(MainActivity.this);
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setContentView(R.layout.news_layout);
                Button bt_ok = (Button) mDialog.findViewById(R.id.button1);
                bt_ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
                mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                UltraViewPager ultraViewPager_AppNews = (UltraViewPager) mDialog.findViewById(R.id.ultra_viewpager);
                UltraPagerAdapterBanner mUltraPagerAdapterBanner_AppNews = new UltraPagerAdapterBanner(MainActivity.this);
                ultraViewPager_AppNews.setAdapter(mUltraPagerAdapterBanner_AppNews);
                ultraViewPager_AppNews.setMultiScreen(1.0f);
                // Pages advance every 3000 ms.
                ultraViewPager_AppNews.setAutoScroll(3000);
                // Infinite looping is turned on only with more than one item. A single item is
                // shown without looping.
                if(alNews.size()>1){
                    ultraViewPager_AppNews.setInfiniteLoop(true);
                    mUltraPagerAdapterBanner_AppNews.setData(alNews);
                    mUltraPagerAdapterBanner_AppNews.setSize(alNews.size());
                    ultraViewPager_AppNews.refresh();
                    mDialog.show();
                }else if(alNews.size()==1){
                    ultraViewPager_AppNews.setInfiniteLoop(false);
                    mUltraPagerAdapterBanner_AppNews.setData(alNews);
                    mUltraPagerAdapterBanner_AppNews.setSize(alNews.size());
                    ultraViewPager_AppNews.refresh();
                    mDialog.show();

                }

            } catch (JSONException e) {
                System.out.println("~~~~~~~~~~!"+e.toString());
            }catch (Exception e){
                System.out.println("~~~~~~~~~~!"+e.toString());
            }
        }

        @Override
        protected void onPreExecute(){

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String NAME_SPACE = getString(R.string.WebNAMESPACE);
            String METHOD_NAME = getString(R.string.SM_getAppNews);
            String SOAP_ACTION = NAME_SPACE + METHOD_NAME;

            //设置命名空间 和 需要调用的WebService方法
            SoapObject soapObject = new SoapObject(NAME_SPACE, METHOD_NAME);//

            try {
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(soapObject);
                // Uses the separate LoadCyCAs helper, cached in UserDataSetting like LoadCAs. This
                // call always goes over HTTPS, whatever Boch_Https says.
                if(UserDataSetting.mLoadCYCAs == null){
                    UserDataSetting.mLoadCYCAs = new LoadCyCAs(MainActivity.this);
                }
                HttpsTransportSE transport_B = UserDataSetting.mLoadCYCAs.setHttpsTransportSE();
                transport_B.debug = true;
                transport_B.call(SOAP_ACTION, envelope);

                Object result = envelope.getResponse();

                System.out.println("~~~~~~~~~~~~~~~~~~~!"+result);
                if (result.toString().equals("HasError")) {
                    return null;
                }

                try {
                    JObjectAppNews = new JSONObject(result.toString()) ;
                } catch (JSONException e) {
                    System.out.println("JSONException ~~~~~~~~~~!"+e.toString());
                    return null;
                }


            } catch (Exception e) {
                System.out.println("Exception ~~~~~~~~~~!"+e.toString());
                return null;
            }
            return "OK!!" ;
        }
    }
    /**
     * The raw array from the antiquities fetch, read by its onPostExecute.
     */
    private JSONArray mJSONArray;
    /**
     * Requests the top antiquities with count 30 from the second namespace through
     * setHttpsTransportSE2. It appends them to al_MostPeopleLiske as Antiquities rows, so they add
     * to the cultural rows rather than replacing them.
     */
    public class AsyncCallWS_GetTopFavor_Antiquities extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPostExecute(String result) {
            JSONArray jsonArray = new JSONArray();
            try {
                // The array from doInBackground replaces the empty default. If that array is null,
                // the loop's length call throws and the general catch logs it.
                jsonArray = mJSONArray;
                int count = 0;
                if(jsonArray !=null)  count = jsonArray.length();

                HashMap<String, String> m = new HashMap<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);

                    m = new HashMap<>();

                    // Keys differ from the cultural rows. The id is caseId rather than caseid,
                    // coordinates come from lowercase lat and lon, and no representImage entry is
                    // set.
                    m.put("caseId", obj.get("caseId").toString());
                    m.put("caseName", obj.get("caseName").toString());
                    m.put("assetsClassifyName", obj.get("assetsClassifyName").toString());
                    m.put("assetsTypeCodeName", "");
                    m.put("Lat", obj.get("lat").toString());
                    m.put("Lon", obj.get("lon").toString());
                    m.put("belongAddress", "");
                    m.put("Panorama", "");
                    m.put("PUTs", obj.get("PUTs").toString());
                    m.put("Type", "Antiquities");
                    al_MostPeopleLiske.add(m);

                }
            } catch (JSONException e) {
                System.out.println("~~~~~~~~~~!"+e.toString());
            }catch (Exception e){
                System.out.println("~~~~~~~~~~!"+e.toString());
            }
        }

        @Override
        protected void onPreExecute(){

            super.onPreExecute();
        }
        @Override
        protected String doInBackground(Void... params) {
            String NAME_SPACE = getString(R.string.WebNAMESPACE2);
            String METHOD_NAME = getString(R.string.Antiquities_getAntiquitiesTopFavorItemList);
            String SOAP_ACTION = NAME_SPACE + METHOD_NAME;

            //设置命名空间 和 需要调用的WebService方法
            SoapObject soapObject = new SoapObject(NAME_SPACE, METHOD_NAME);//
            // count is sent as the string 30 through an explicit PropertyInfo rather than
            // addProperty with a name.
            PropertyInfo pi = new PropertyInfo();
            pi.setName("count");
            pi.setValue("30");
            soapObject.addProperty(pi);
            try {
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(soapObject);
                if(UserDataSetting.mLoadCAs == null){
                    UserDataSetting.mLoadCAs = new LoadCAs(MainActivity.this);
                }
                HttpsTransportSE transport_B = UserDataSetting.mLoadCAs.setHttpsTransportSE2();
                transport_B.debug = true;
                transport_B.call(SOAP_ACTION, envelope);
                Object result = envelope.getResponse();
                System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~!"+result);
                if (result.toString().equals("HasError")) {
                    return null;
                }
                try {
                    mJSONArray = new JSONArray(result.toString()) ;
                } catch (JSONException e) {
                    System.out.println("~~~~~~~~~~! JSONException" +e.toString() );
                    return null;
                }
            } catch (Exception e) {
                System.out.println("~~~~~~~~~~! Exception"+e.toString());
                return null;
            }
            return "OK!!" ;
        }
    }
    /**
     * Both are filled by setAPPVersion before the version task starts.
     */
    private int versionCode;
    private String versionName;
    //利用SOAP 取得最新版本號
    private class AsyncCallWSAppVersion extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Both values are compared part by part as whole numbers, a missing part counting as
            // 0, so "1.10" is newer than "1.9" and "2.0.1" newer than "2.0".
            boolean newer = false;
            // A null reply, from an exception or from HasError, means no prompt is shown.
            if (result != null) {
                String[] have = versionName.split("\\."), given = result.split("\\.");
                // d holds the sign of the server part minus the installed part, and the loop stops
                // at the first part that differs. For example, with 2.3.1 installed and 2.3 on the
                // server, the third parts are 0 against 1, which gives d < 0 and no prompt.
                for (int i = 0, d = 0; d == 0 && i < Math.max(have.length, given.length); i++) {
                    d = Integer.compare(i < given.length ? Integer.parseInt(given[i]) : 0, i < have.length ? Integer.parseInt(have[i]) : 0);
                    newer = d > 0;
                }
            }
            if (newer) {
                // The dialog has only a confirm button, which opens this app's store listing
                // through an ACTION_VIEW intent. Dismissing it any other way does nothing.
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("提醒您!")
                        .setMessage("應用程式有新版本，請至Play商店更新。")
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.LormeVio.cultural"));
                                startActivity(browserIntent);
                            }
                        }).show();
            }
        }

        @Override
        protected void onPreExecute(){

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String NAME_SPACE = getString(R.string.WebNAMESPACE);
            // The method name is written in code rather than read from a string resource like the
            // other calls.
            String METHOD_NAME = "getAppVersion";

            String SOAP_ACTION = NAME_SPACE + METHOD_NAME;

            //设置命名空间 和 需要调用的WebService方法
            SoapObject soapObject = new SoapObject(NAME_SPACE, METHOD_NAME);//
            // AppSystem is sent as android.
            soapObject.addProperty("AppSystem", "android");

            try {
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(soapObject);

                if(UserDataSetting.mLoadCAs == null){
                    UserDataSetting.mLoadCAs = new LoadCAs(MainActivity.this);
                }

                // Always goes over HTTPS through LoadCAs, whatever Boch_Https says.
                HttpsTransportSE transport_B = UserDataSetting.mLoadCAs.setHttpsTransportSE();
                transport_B.debug = true;
                transport_B.call(SOAP_ACTION, envelope);

                Object result = envelope.getResponse();
                System.out.println("result.toString() "+result.toString());
                if (result.toString().equals("HasError")) {
                    return null;
                }
                // The raw reply text is the version string that onPostExecute splits and compares.
                return result.toString();

            } catch (Exception e) {

                System.out.println("ignored.toString() "+e.toString());
                return null;
            }
        }
    }












}
