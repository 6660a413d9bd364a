/*
 * Runs the Google map screen. It places a marker for the user from NoticeCenter, fetches nearby
 * heritage, antiquity, activity or curated lists over SOAP, and draws the results in sync with a
 * horizontal card pager. Each load starts from a button, a search or a settled camera, runs as an
 * AsyncTask, fills mTargetList and calls setTargetListMarker. That method redraws the markers and
 * then calls setViewpagerAndMarkerData to rebuild the cards, nearest first. MainActivity's pageNow
 * picks the list to fetch and the drawing mode: items are clustered only on pages 0 and 3 in
 * Chinese, and drawn as plain markers otherwise. The comeFrom flags are shared by the marker, card
 * and camera callbacks so that one callback's camera move is not repeated by another.
 */
package com.LormeVio.cultural;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.LormeVio.cultural.ActivityNews.NewsDetailPage;
import com.LormeVio.cultural.ActivityNews.NewsLayerController;
import com.LormeVio.cultural.Antiquities.AntiquitiesDetailPage;
import com.LormeVio.cultural.Antiquities.lv_BtnAdapterAntiquitiesLocationList;
import com.LormeVio.cultural.CulturalModel.CulturByLocInfo;
import com.LormeVio.cultural.CulturalModel.LayerController;
import com.LormeVio.cultural.CulturalModel.LoadCAs;
import com.LormeVio.cultural.CulturalModel.UserDataSetting;
import com.LormeVio.cultural.ShowAR.ShowAR;
import com.LormeVio.cultural.SpecificMonuments.LocationOverlayActivity;
import com.LormeVio.cultural.SpecificMonuments.SpecificMonumentsMainList;
import com.LormeVio.cultural.model.DefaultString;
import com.LormeVio.cultural.model.NoticeCenter;
import com.LormeVio.cultural.model.phoneDegreesSetting;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.tmall.ultraviewpager.UltraViewPager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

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
 * Uses the framework android.app.Fragment. Nearly every callback casts getActivity() or context to
 * MainActivity, so the fragment must be attached to that activity.
 */
public class MapFragment extends Fragment {
    //變數與物件
    private View view;
    private FloatingActionButton mFab;
    public FloatingActionButton fab12;
    public FloatingActionButton fab15;
    /**
     * Forwarded lifecycle calls only in onCreateView; the map itself is obtained asynchronously
     * into mapv.
     */
    public MapView mapView;
    /**
     * Set in onMapReady and null until then. The location listener and the my-location button
     * check it before use; most other methods assume it is already set.
     */
    public GoogleMap mapv;
    /**
     * Marker for the user's own position. onMapReady creates it, or the NoticeCenter listener does
     * if it is still null; after that it is only moved, never re-added.
     */
    private Marker markerMe;
    private Context context;


    /**
     * Scratch result of the title search in onPageSelected and onClusterItemClick: true when a
     * rendered item marker with the card's title was found. If it stays false, the camera pans to
     * the card's raw coordinates instead.
     */
    private boolean cluster_pin =false;
    /**
     * Interface strings filled by setChineseOrEnglish from USER_LANGUGE. The pager uses the unit
     * strings, AsyncCallWSNEW uses the no-activity toast text, and the location listener uses
     * myLocationTitle.
     */
    private String favoritesText,heritageItemsText,arNearbyText,meterUnit,kilometerUnit, loadingTitle,layerDisplayTitle,confirmText,reminderTitle,locationServiceOffText,settingText,cancelText,defaultLocationText,noHeritageInAreaText,noActivityInAreaText,myLocationTitle;

    ProgressBar progressBar;
    private RelativeLayout rl_mapfragment;

    //EN
    private int ModelType = 0;

    //float menu width
    private int mFloatingActionMenuWidth = 0;

    //Cluster
    private ClusterManager<MapClusterItem> mClusterManager;
    /**
     * Cluster items added in the last addItems run, replaced by a new list on each run and filled
     * in step with mClusterManager.addItem.
     */
    private ArrayList<MapClusterItem> mCluster = new ArrayList<>();
    public String clickTitle="";

    private CharSequence[] _options = DefaultString._options;
    private CharSequence[] _options_EN = DefaultString._options_EN;

    /**
     * Slot for the marker just added in setTargetListMarker's plain-mode loop. After each entry it
     * is appended to mMarkerList and set back to null, so the next entry starts empty.
     */
    public Marker mMarker;

    /**
     * Current result set, shared by the download tasks, the card pager, the list button and the
     * info-window handlers. Tasks either replace it or append to it. setTargetListMarker and
     * addItems set each entry's isShow and MarkerType while drawing, and those two fields decide
     * which entries become cards and which detail page a tap opens.
     */
    public ArrayList<CulturByLocInfo> mTargetList = new ArrayList<CulturByLocInfo>();
    /**
     * Plain (unclustered) markers now on the map. It is null until the first reset or plain-mode
     * draw. Each redraw removes these markers from the map and starts a new list.
     */
    private ArrayList<Marker> mMarkerList ;
    /**
     * Marker most recently focused by a tap, card swipe or search in plain mode. The plain branch
     * of setTargetListMarker puts it first in the new mMarkerList and then clears it. The cluster
     * branch just clears it.
     */
    public Marker ClickMarker =null;


    //WS
    public LatLng downloadLatLng =null;
    /**
     * Parsed reply of the last AsyncCallWS call. It is written on the worker thread and read in
     * onPostExecute. AsyncCallWS_10SM has its own inner field with the same name.
     */
    private JSONObject jsonObject;
    /**
     * Parsed reply of AsyncCallWSNEW, written in doInBackground and read back in its
     * onPostExecute.
     */
    private JSONObject anjsonObject;
    /**
     * Raised just before a marker tap moves the pager, so onPageSelected skips its own camera move
     * for that page change. It is lowered again at the end of onPageSelected and of the tap
     * handlers.
     */
    private boolean comeFromMarkerClick = false;
    /**
     * Raised when the user swipes to a card. The next pager rebuild then returns to the card
     * titled comeFromUltraViewPageTitle. A settle closer than 3000 m to the last fetch center
     * lowers it, because no rebuild follows.
     */
    private boolean comeFromUltraViewPage = false;
    /**
     * Raised by AsyncCallWS.onPostExecute when the download did not come from a marker tap or a
     * card. The first onPageSelected after the rebuild then leaves the camera where it is, and
     * that call lowers the flag again.
     */
    private boolean comeFromMapClick = false;
    /**
     * Raised by CallSearchAsyncTasks. The next pager rebuild runs SearchCulturalTouritem, which
     * lowers it and closes the search dialog.
     */
    public boolean comeFromSearch = false;
    /**
     * Raised by CallSearchAsyncNews. The next pager rebuild runs SearchNewsitem, which lowers it
     * at once.
     */
    public boolean comeFromSearchNews = false;

    //SearchItem
    Dialog progressDialog_search;

    /**
     * Title of the marker last focused from a card, a tap or a news search. A pager rebuild
     * compares it with card names to restore the previously shown card.
     */
    private String comeFromUltraViewPageTitle = "";

    private UltraViewPager ultra_viewpager;

    /**
     * Number of list responses received in the current download round. It returns to 0 when the
     * round draws; see AsyncCallWS.onPostExecute for the counting.
     */
    private int downloadDataCount = 0;

    //search_name
    private String search_name = "";

    private int page_now ;

    //ASNC
    public static Executor executor = new ThreadPoolExecutor(5, 20, 15, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(100));

    //an list
    private JSONArray mJSONArray;

    /**
     * Width and x of the floating menu layout, measured on the first slide animation (-1 means not
     * measured yet). Every later slide therefore moves between the same two positions, whichever
     * state the menu is in when it is called.
     */
    int floatMenuWidth = -1;
    float floatMenu_x = -1;

    //古蹟類別 - 特殊保留名稱
    public ArrayList<HashMap<String,String>> al_AntiquitiesInLoaction = new ArrayList<HashMap<String,String>>();


    public static MapFragment newInstance(){
        return new MapFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the runOnUiThread, getString and Dialog calls in the tasks. It must be a
        // MainActivity because of the casts.
        context =getActivity();

    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        System.out.println("onSaveInstanceState outState");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        System.out.println("onViewStateRestored savedInstanceState");
        // super receives null instead of the bundle, so the framework restores no saved view state
        // into this fragment's views.
        super.onViewStateRestored(null);
    }

    /**
     * Builds the screen in a fixed order: inflate the layout, start the map, register the location
     * listener, then wire the buttons, set the language strings and build an initially empty
     * pager. setFAB, setChineseOrEnglish and setViewpagerAndMarkerData all look views up in view,
     * so the inflate must come first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.map_fragment, container, false);//map

        MapsInitializer.initialize(getActivity());
        mapView = (MapView) view.findViewById(R.id.mapview);
        // The MapView lifecycle is forwarded only when there is no saved state. With a saved
        // bundle, neither onCreate nor onResume is passed to the MapView here.
        if (savedInstanceState == null) {
            System.out.println("savedInstanceState ");
            mapView.onCreate(savedInstanceState);
            mapView.onResume();
        }



        // Everything that needs the GoogleMap runs inside this callback, including the first
        // download via setDownLoad. mapv stays null until it fires.
        mapView.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap map) {


                mapv = map;

                mapv.getUiSettings().setRotateGesturesEnabled(false);

                float maxZoom = mapv.getMaxZoomLevel();

                mapv.getUiSettings().setMapToolbarEnabled(false);

                //設定中心點
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(NoticeCenter.getInstance().getLat(), NoticeCenter.getInstance().getLon()), 10f);
                // This zoom-10 move is followed at once by the zoom-14 move inside the try below.
                // The target that setDownLoad reads is therefore NoticeCenter's position in both
                // cases.
                mapv.moveCamera(update);

                // The cluster manager and its renderer must exist before setDownLoad. A Chinese
                // result on page 0 or 3 is drawn through addItems into this manager.
                mClusterManager = new ClusterManager<MapClusterItem>(context, mapv);
                mClusterRenderer clusterRenderer = new mClusterRenderer(context, mapv, mClusterManager);
                mClusterManager.setRenderer(clusterRenderer);



                // Decides whether a settled pan is far enough to fetch again. Example: settling
                // 2500 m from downloadLatLng only clears the card-return state. Settling 3500 m
                // away makes the new center downloadLatLng and starts a fetch: activities on page
                // 6, otherwise the heritage list plus, in Chinese, the antiquity list.
                mapv.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        // Forwarded before the distance test, so clusters regroup on every settle
                        // whichever branch runs below.
                        mClusterManager.onCameraIdle();
                        System.out.println("onCameraIdle");

                        // distanceBetween writes the great-circle distance in meters into r[0].
                        // That value is compared with the 3000 m threshold.
                        float[] r = new float[1];
                        LatLng cameraPosition =mapv.getCameraPosition().target;
                        Location.distanceBetween(downloadLatLng.latitude, downloadLatLng.longitude, cameraPosition.latitude, cameraPosition.longitude, r);

                        //在其他頁時只記錄地圖位置，不重新下載
                        if (getActivity() != null && ((MainActivity) getActivity()).pageNow != 4&& ((MainActivity) getActivity()).pageNow != 5) {
                            if (r[0] > 3000) {

                                downloadLatLng = cameraPosition;

                                if (((MainActivity) getActivity()).pageNow == 6){
                                    new AsyncCallWSNEW().executeOnExecutor(executor,downloadLatLng);

                                }else {
                                    startLoadingView();
                                    new AsyncCallWS().executeOnExecutor(executor, downloadLatLng);
                                    // The antiquity list is fetched only in Chinese. In Chinese,
                                    // AsyncCallWS.onPostExecute therefore waits for two responses
                                    // per round; in English it waits for one.
                                    if (UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE))
                                        new AsyncCallWS_Antiquities().executeOnExecutor(executor, downloadLatLng);

                                }
                            } else {
                                comeFromUltraViewPage = false;
                                ClickMarker = null;
                            }
                        }else {
                            // Reached on pages 4 and 5, or with no activity attached. The center
                            // is recorded without fetching, so the next distance test is measured
                            // from where the map now is.
                            downloadLatLng = cameraPosition;
                        }
                    }
                });

                // Places the user's marker at NoticeCenter's position at zoom 14 and then fetches
                // around that same target. If a resource is missing, the catch skips both the
                // marker and the first download.
                try {
                    int displaywidth = getResources().getDisplayMetrics().widthPixels;
                    int displayhigh = getResources().getDisplayMetrics().heightPixels;
                    LatLng newPosition = new LatLng(NoticeCenter.getInstance().getLat(), NoticeCenter.getInstance().getLon());
                    mapv.moveCamera(CameraUpdateFactory.newLatLngZoom(newPosition, 14));

                    MarkerOptions markerOpt = new MarkerOptions();
                    markerOpt.position(newPosition); //設置標註的位置
                    markerOpt.title("我在這裡");
                    markerOpt.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin02));//自訂mark的市漾

                    // An anchor of 0.5, 0.5 puts the icon's center, not its bottom edge, on the
                    // position; rotation is set to 0 here before phoneDegreesSetting takes over
                    // the marker.
                    markerOpt.anchor(0.5f,0.5f);//圖標的位置
                    markerOpt.rotation(0f); //maker旋轉角度
                    markerMe = mapv.addMarker(markerOpt); //把mark加到map
                    phoneDegreesSetting.getInstance(getActivity()).setMarkerRotation(markerMe);

                    setDownLoad();

                } catch (Resources.NotFoundException e) {

                }

                // A single custom info-window adapter serves every marker on this map, clustered
                // or plain.
                CustomInfoWindowAdapter customInfoWindow = new CustomInfoWindowAdapter(getActivity());
                mapv.setInfoWindowAdapter(customInfoWindow);
            }
        });


        // Each location update moves the user's marker, or creates it if onMapReady has not made
        // one yet. The camera follows only the first update, because the static FirstTimeComeInMap
        // flag stays true afterwards. The marker title here is myLocationTitle, which
        // setChineseOrEnglish fills later in onCreateView.
        NoticeCenter.getInstance().addOnDataChangedListener(new NoticeCenter.OnDataChangedListener() {
            @Override
            public void onDataChanged(LatLng newPosition) {
                // Updates that arrive before onMapReady are ignored; onMapReady creates the marker
                // itself.
                if (mapv != null){
                    if (markerMe == null){
                        markerMe = mapv.addMarker(new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin02))
                                .anchor(0.5f,0.5f)
                                .position(newPosition)
                                .title(myLocationTitle));
                        phoneDegreesSetting.getInstance(getActivity()).setMarkerRotation(markerMe);
                    }else {
                        markerMe.setPosition(newPosition);
                    }
                    // The flag is static in UserDataSetting, so once set it also suppresses the
                    // camera follow for later instances of this fragment.
                    if (!UserDataSetting.FirstTimeComeInMap){
                        LatLng newPosition2 = new LatLng(NoticeCenter.getInstance().getLat(), NoticeCenter.getInstance().getLon());
                        CameraUpdate update = CameraUpdateFactory.newLatLng(newPosition2);
                        mapv.animateCamera(update);
                        UserDataSetting.FirstTimeComeInMap =true;
                    }


                }
            }
        });



        // The pager starts from the current mTargetList, which is empty in a new fragment, so no
        // cards show until the first download draws.
        setFAB();
        setChineseOrEnglish();
        setViewpagerAndMarkerData();

        return view;
    }

    /**
     * Picks every label from USER_LANGUGE: Chinese selects the Chinese texts and ModelType 1, and
     * any other value selects English and ModelType 2. ModelType is later passed to
     * UserAnalysis.setAppRecord when a detail page opens. The method also relabels three menu
     * buttons, so the view must already be inflated.
     */
    public void setChineseOrEnglish (){
        if (UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE)){
            loadingTitle = "載入中...";
            layerDisplayTitle = "文化資產類別圖層顯示";
            confirmText = "確定";
            reminderTitle = "提示!";
            locationServiceOffText = "您尚未開啟定位服務. 要前往設定頁面啟動定位服務嗎?";
            settingText = "設定";
            cancelText = "取消";
            defaultLocationText = "因找不到定位，則預設定位為文化部文化資產局，可拖曳地圖方式或是區域搜尋";
            myLocationTitle = "你的位置!";
            noHeritageInAreaText = "顯示的範圍內沒有文化資產資料!";
            noActivityInAreaText = "顯示的範圍內沒有藝文活動資料!";
            favoritesText = "我的收藏";
            heritageItemsText = "資產項目";
            arNearbyText = "AR探索附近";
            meterUnit = "公尺";
            kilometerUnit= "公里";

            ModelType = 1;


        }else {
            loadingTitle = "Loading...";
            layerDisplayTitle = "Display Cultural Heritage category layers";
            confirmText = "Confirm";
            reminderTitle = "Reminder!";
            locationServiceOffText = "You have not turned on location service. Do you want to go to settings page to start location service?";
            settingText = "Setting";
            cancelText = "Cancel";
            defaultLocationText = "No result found. Set default location at Bureau of Cultural Heritage. Drag the map or search the region.";
            myLocationTitle = "You are here!";
            noHeritageInAreaText = "No results found in the area!";
            noActivityInAreaText = "No results found in the area!";
            favoritesText = "Favorites";
            heritageItemsText = "Heritage items";
            arNearbyText = "Use AR nearby discovering";
            // The English units start with a space because the distance text is the formatted
            // number followed directly by the unit. Example: 850.3 becomes "850.3 m" in English
            // and "850.3公尺" in Chinese.
            meterUnit = " m";
            kilometerUnit= " km";


            ModelType = 2;
        }
        FloatingActionButton fab11 = (FloatingActionButton)view.findViewById(R.id.fab1);
        fab11.setLabelText(favoritesText);

        FloatingActionButton fab13 = (FloatingActionButton)view.findViewById(R.id.fab3);
        fab13.setLabelText(heritageItemsText);

        FloatingActionButton fab14 = (FloatingActionButton)view.findViewById(R.id.fab4);
        fab14.setLabelText(arNearbyText);
    }

    /**
     * Wires the floating menu. The favorites, page-4 and activity buttons each clear the fragment
     * with reSetAllDataInThisMapFragment, set pageNow to 5, 4 or 6, slide the menu aside and start
     * their own load. The layer buttons redraw when their picker is dismissed, and the two AR
     * buttons start ShowAR.
     */
    public void setFAB(){

        FloatingActionMenu menu_yellow =view.findViewById(R.id.menu_yellow);

        final FloatingActionButton fab11 = (FloatingActionButton)view.findViewById(R.id.fab1);
        final FloatingActionButton fab12 = (FloatingActionButton)view.findViewById(R.id.fab2);
        final FloatingActionButton fab13 = (FloatingActionButton)view.findViewById(R.id.fab3);
        final FloatingActionButton fab14 = (FloatingActionButton)view.findViewById(R.id.fab4);
        final FloatingActionButton fab15 = (FloatingActionButton)view.findViewById(R.id.fab5);

        final FloatingActionButton mylocation = (FloatingActionButton)view.findViewById(R.id.mylocation);
        final FloatingActionButton mlist  = (FloatingActionButton)view.findViewById(R.id.list);

        final FloatingActionButton listAntiquities  = (FloatingActionButton)view.findViewById(R.id.an_type);
        final FloatingActionButton listARshow  = (FloatingActionButton)view.findViewById(R.id.an_AR);


        // The page-4 and activity buttons are offered only in Chinese. In English they are hidden
        // and also made unclickable, so they cannot be reached even by position.
        if (UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.ENGLISH)){
            fab12.setVisibility(View.GONE);
            fab12.setClickable(false);

            fab15.setVisibility(View.GONE);
            fab15.setClickable(false);
        }else{
            fab12.setVisibility(View.VISIBLE);
            fab12.setClickable(true);

            fab15.setVisibility(View.VISIBLE);
            fab15.setClickable(true);
        }


        // Favorites: switches to page 5 and draws MainActivity's stored favorites. On page 5 the
        // Chinese class names in setTargetListMarker bypass the layer switches, so every favorite
        // with a matching class and coordinates is shown.
        fab11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first removes the previous page's markers, cluster items and cards, so
                // the favorites are not mixed with them.
                reSetAllDataInThisMapFragment();
                ((MainActivity) getActivity()).setPageNow(5);

                setSMyFavoriteAnimation(true);
                setSortMyFavoriteData(((MainActivity) getActivity()).getAl_MyFavorite());



            }
        });

        // Page 4: records the module use, clears the fragment, slides the menu and requests the
        // curated list. AsyncCallWS_10SM takes no center, and execute() runs it on AsyncTask's
        // default serial executor rather than the shared pool.
        fab12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAnalysis.getInstance(getActivity()).setAppUseMainModel(3);//app紀錄路線
                reSetAllDataInThisMapFragment();
                ((MainActivity) getActivity()).setPageNow(4);
                setSpecificMonumentsAnimation(true);
                //collect location Data
                new AsyncCallWS_10SM().execute();
            }
        });

        // Opens the heritage layer picker with Chinese or English labels and the current switch
        // states from getMapOptions. When the picker is dismissed, setTargetListMarker redraws,
        // reading getMapOptions again.
        fab13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayerController lc;

                if (UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE)){
                    lc = new LayerController(getActivity(),
                            DefaultString._options_icon,
                            UserDataSetting.getInstance()._options,
                            UserDataSetting.getInstance().getMapOptions(getActivity()));


                }else{
                    lc = new LayerController(getActivity(),
                            DefaultString._options_icon,
                            UserDataSetting.getInstance()._options_EN,
                            UserDataSetting.getInstance().getMapOptions(getActivity()));

                }
                lc.addOnTipDismissListener(new LayerController.OnTipDismissListener() {
                    @Override
                    public void onTipDismiss() {
                        setTargetListMarker();
                    }
                });


            }
        });

        // Starts ShowAR with an empty bundle. The activity-layer AR button below starts the same
        // activity with one string extra set.
        fab14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent it = new Intent();
                Bundle bundle_ = new Bundle();

                it.putExtras(bundle_);
                it.setClass(view.getContext(), ShowAR.class);
                startActivity(it);

            }
        });

        // Page 6: clears the fragment, slides the menu and fetches activities around
        // downloadLatLng. If no center has been recorded yet, AsyncCallWSNEW stops at once and its
        // onPostExecute shows the network toast.
        fab15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reSetAllDataInThisMapFragment();
                ((MainActivity) getActivity()).setPageNow(6);
                setActivityNewsAnimation(true);
                new AsyncCallWSNEW().executeOnExecutor(executor,downloadLatLng);



            }
        });

        // Has MainActivity check the location permission, then pans to NoticeCenter's last
        // position at the current zoom. Nothing moves before the map is ready.
        mylocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((MainActivity)getActivity()).checkLOCATIONPermission();

                LatLng mylocation = new LatLng(NoticeCenter.getInstance().getLat(), NoticeCenter.getInstance().getLon());
                if (mapv != null){
                    CameraUpdate update = CameraUpdateFactory.newLatLng(mylocation);
                    mapv.animateCamera(update);
                }
            }
        });

        // Page 1 shows MainActivity's list over the map and hands it the mTargetList object
        // itself. A later reset replaces this fragment's field, not the object MainActivity holds.
        mlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).setPageNow(1);
                ((MainActivity) getActivity()).setMapListData(mTargetList);
                ((MainActivity)getActivity()).setMapListVisable(true);
            }
        });

        //藝文活動圖層按鈕
        listAntiquities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Activity layer picker, built from the activity icons, labels and
                // getNewsMapOptions states. On page 6, the 藝文活動 branch of the redraw reads
                // getNewsMapOptions again to filter by category.
                NewsLayerController nc = new NewsLayerController(getActivity(),
                        DefaultString._options_an_icon,
                        UserDataSetting.getInstance()._options_an,
                        UserDataSetting.getInstance().getNewsMapOptions(getActivity())
                );
                nc.addOnTipDismissListener(new NewsLayerController.OnTipDismissListener() {
                    @Override
                    public void onTipDismiss() {
                        setTargetListMarker();
                    }
                });
            }
        });

        // Same activity as the other AR button, but the bundle carries the key 藝文活動 with the same
        // text as its value.
        listARshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent it = new Intent();
                Bundle bundle_ = new Bundle();
                bundle_.putString("藝文活動","藝文活動");
                it.putExtras(bundle_);
                it.setClass(view.getContext(), ShowAR.class);
                startActivity(it);

            }
        });
    }

    //特殊保留名稱 動畫
    public void setSpecificMonumentsAnimation(boolean entering) {

        // Page-4 variant of the menu slide. Entering moves the menu right by its own width and
        // swaps the location and list icons for the page-4 set; leaving puts it back at the saved
        // x and restores the default icons.
        FloatingActionButton mylocation = (FloatingActionButton) view.findViewById(R.id.mylocation);
        FloatingActionButton mlist = (FloatingActionButton) view.findViewById(R.id.list);
        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.floatMenu_rl);
        FloatingActionMenu menu_yellow = view.findViewById(R.id.menu_yellow);

        // Only the first call measures the menu, so all later calls slide between the same origin
        // and offset. Example: x 800 and width 200 place the menu at 1000 when entering and at 800
        // when leaving, however often it is called.
        if (floatMenuWidth == -1){
            floatMenuWidth = rl.getWidth();
            floatMenu_x = rl.getX();
        }
        if(entering){//已經按過

            mylocation.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_sm_mylocation));
            mlist.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_sm_list));
            mFloatingActionMenuWidth = rl.getWidth();
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.right_from_left);
            rl.startAnimation(animation);
            // setX keeps the menu where the animation ends. A view animation only draws the view
            // moved and does not change its position.
            rl.setX(floatMenu_x+floatMenuWidth);



        }else {

            mylocation.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.gps_u));
            mlist.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.list));
            Animation hiddenAction = AnimationUtils.loadAnimation(getActivity(), R.anim.left_from_right);
            rl.startAnimation(hiddenAction);
            rl.setX(floatMenu_x);

        }
    }
    //我的收藏 動畫
    public void setSMyFavoriteAnimation(boolean entering) {

        // Favorites variant of the slide: same positions as the other two, with no icon changes.
        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.floatMenu_rl);


        if (floatMenuWidth == -1){
            floatMenuWidth = rl.getWidth();
            floatMenu_x = rl.getX();
        }
        if(entering){//已經按過
            mFloatingActionMenuWidth = rl.getWidth();
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.right_from_left);
            rl.startAnimation(animation);
            rl.setX(floatMenu_x+floatMenuWidth);



        }else {

            Animation hiddenAction = AnimationUtils.loadAnimation(getActivity(), R.anim.left_from_right);
            rl.startAnimation(hiddenAction);
            rl.setX(floatMenu_x);

        }
    }
    //藝文活動 動畫
    public void setActivityNewsAnimation(boolean entering) {

        // Page-6 variant of the slide, using the activity icons while entered.
        FloatingActionButton mylocation = (FloatingActionButton) view.findViewById(R.id.mylocation);
        FloatingActionButton mlist = (FloatingActionButton) view.findViewById(R.id.list);
        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.floatMenu_rl);

        if (floatMenuWidth == -1){
            floatMenuWidth = rl.getWidth();
            floatMenu_x = rl.getX();
        }
        if(entering){//已經按過

            mylocation.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_an_gps));
            mlist.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_an_list));
            mFloatingActionMenuWidth = rl.getWidth();
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.right_from_left);
            rl.startAnimation(animation);
            rl.setX(floatMenu_x+floatMenuWidth);



        }else {

            mylocation.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.gps_u));
            mlist.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.list));
            Animation hiddenAction = AnimationUtils.loadAnimation(getActivity(), R.anim.left_from_right);
            rl.startAnimation(hiddenAction);
            rl.setX(floatMenu_x);

        }
    }


    //設定目前在map 位置 in listView Click
    public void setMapCameraCenter(LatLng latlng, String title) {

        // Called when a list row is tapped. The branch follows the page shown before the list,
        // because cluster markers and plain markers live in different collections. A marker
        // matches only when both its exact position and its title equal the row's.
        if((((MainActivity) getActivity()).pageBeforeList== 0 || ((MainActivity) getActivity()).pageBeforeList == 3) && UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE)){
            // The cluster manager's marker collection holds the individually rendered item
            // markers. An item still folded into a cluster bubble gets no info window here, but
            // the camera and pager below still move.
            Collection<Marker> mCollection = mClusterManager.getMarkerCollection().getMarkers();
            ArrayList<Marker> mCollectionList = new ArrayList<Marker>(mCollection);
            for (int i = 0; i < mCollectionList.size(); i++) {
                if (mCollectionList.get(i).getPosition().equals(latlng) && mCollectionList.get(i).getTitle().equals(title) ) {
                    mCollectionList.get(i).showInfoWindow();
                }
            }
            mapv.animateCamera(CameraUpdateFactory.newLatLng(latlng));
            ((MainActivity)getActivity()).setMapListVisable(false);
            ViewPagerMoveToName(title);
        }else{
            // In plain mode the camera, list and pager change only when a marker matches. A row
            // whose entry drew no marker (isShow false) leaves everything as it was.
            if(mMarkerList !=null) {
                for(int i=0;i<mMarkerList.size();i++){
                    if(mMarkerList.get(i).getPosition().equals(latlng) && mMarkerList.get(i).getTitle().equals(title) ) {

                        ClickMarker =mMarkerList.get(i);
                        ClickMarker.showInfoWindow(); // 位置


                        CameraUpdate update = CameraUpdateFactory.newLatLng(latlng);
                        mapv.animateCamera(update);
                        ((MainActivity)getActivity()).setMapListVisable(false);
                        ViewPagerMoveToName(title);
                    }
                }
            }
        }
    }

    /**
     * Makes the current camera target the fetch center and starts a download round with the
     * loading view shown. onMapReady calls it once after placing the user's marker.
     */
    public void setDownLoad(){

        downloadLatLng =mapv.getCameraPosition().target;
        startLoadingView();
        new AsyncCallWS().executeOnExecutor(executor,downloadLatLng);
        if (UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE))
            new AsyncCallWS_Antiquities().executeOnExecutor(executor,downloadLatLng);
    }

    /**
     * Posts to the UI thread, so any thread may call it. It also looks up progressBar again, and
     * stopLoadingView relies on that field.
     */
    public void startLoadingView(){

        ((MainActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                progressBar = (ProgressBar) view.findViewById(R.id.spin_kit);
                RelativeLayout loading_bg =(RelativeLayout)view.findViewById(R.id.loading_bg);
                progressBar.setVisibility(View.VISIBLE);
                loading_bg.setVisibility(View.VISIBLE);

            }
        });

    }

    /**
     * Also posted to the UI thread. The download tasks call it from doInBackground when a call
     * fails, and from onPostExecute when a round ends.
     */
    public void stopLoadingView(){

        ((MainActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                RelativeLayout loading_bg =(RelativeLayout)view.findViewById(R.id.loading_bg);
                loading_bg.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Rebuilds the card pager from mTargetList. Only entries whose isShow was set by the last draw
     * become cards. Each card gets its distance from the user's current position, and the cards
     * are sorted nearest first. The method then restores the previous card, applies a pending
     * search and makes the pager visible. A new adapter and a new page listener replace the old
     * ones on every call.
     */
    public void setViewpagerAndMarkerData(){

        ultra_viewpager = (UltraViewPager) view.findViewById(R.id.ultra_viewpager);

        // The adapter receives pageNow when it is created. Since a new adapter is made on every
        // rebuild, the cards always follow the page current at the time of the rebuild.
        final UltraPagerAdapterMarker adapter = new UltraPagerAdapterMarker(getActivity(),((MainActivity)getActivity()).pageNow);

        ultra_viewpager.setAdapter(adapter);
        ultra_viewpager.setMultiScreen(0.8f);//可以lap到前後的view一點點
        ultra_viewpager.setAutoMeasureHeight(false);
        ultra_viewpager.setInfiniteLoop(false); //不無限循環

        ArrayList<CulturByLocInfo> al = new ArrayList<CulturByLocInfo>();
        System.out.println("mTargetListmm"+mTargetList);
        for (int i = 0; i<mTargetList.size(); i++){
            System.out.println(mTargetList.get(i).mCaseid);
            System.out.println(mTargetList.get(i).mLatitude);
            System.out.println(mTargetList.get(i).mLongitude);
            // isShow is false before any draw and is set by the marker passes, so a fresh fragment
            // builds an empty pager.
            if (mTargetList.get(i).isShow){
                float[] r = new float[1];
                Double lati = Double.valueOf(mTargetList.get(i).mLatitude);
                Double longi = Double.valueOf(mTargetList.get(i).mLongitude);
                // Distance is measured from NoticeCenter's position, the user, not from
                // downloadLatLng. addItems uses downloadLatLng for its own ordering of
                // mTargetList.
                Location.distanceBetween(lati, longi, NoticeCenter.getInstance().getLat(), NoticeCenter.getInstance().getLon(), r);
                int distanceNow = (int)r[0];
                mTargetList.get(i).distanceNow = distanceNow;
                if (distanceNow<1000){
                    // Below 1000 m the value is shown in meters, otherwise in kilometers, with one
                    // decimal in the default locale. Example: r[0] = 850.27 gives distanceNow 850
                    // and "850.3" plus meterUnit; 1534.6 gives distanceNow 1534 and "1.5" plus
                    // kilometerUnit.
                    mTargetList.get(i).disatnceString = String.format("%.1f", r[0]) + meterUnit;
                }else{
                    mTargetList.get(i).disatnceString = String.format("%.1f", r[0] / 1000) + kilometerUnit;
                }
                al.add(mTargetList.get(i));
                System.out.print("/***"+mTargetList+"***/");
            }

        }

        // Only the copy al is sorted, so positions in al are card positions while mTargetList
        // keeps its own order.
        Collections.sort(al, new Comparator<CulturByLocInfo>() {

            @Override
            public int compare(CulturByLocInfo arg0, CulturByLocInfo arg1) {
                return Integer.compare(arg0.distanceNow, arg1.distanceNow);
            }

        });

        ((UltraPagerAdapterMarker)ultra_viewpager.getAdapter()).setData(al);
        ((UltraPagerAdapterMarker)ultra_viewpager.getAdapter()).setSize(al.size());
        ultra_viewpager.refresh();

        //點選marker的value
        if (!((MainActivity)context).clickTitle.equals("")){
            // MainActivity.clickTitle is set whenever a detail page is opened from this map. On
            // the next rebuild the pager returns to that card, and the title is then cleared so
            // this happens only once.
            ViewPagerMoveToName(((MainActivity)context).clickTitle);
            ((MainActivity)context).clickTitle = "";
        }

        // On a card swipe, focuses the marker with the card's title. Cluster mode searches the
        // rendered item markers and falls back to the card's coordinates; plain mode searches
        // mMarkerList. A tap raises comeFromMarkerClick and a download raises comeFromMapClick, so
        // a page change caused by either skips this focusing once. Both flags are lowered at the
        // end.
        ultra_viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                CulturByLocInfo info= ((UltraPagerAdapterMarker) ultra_viewpager.getAdapter()).getData().get(position);
                String name =info.mName;
                Double mLatitude = Double.valueOf(info.mLatitude);
                Double mLongitude= Double.valueOf(info.mLongitude);
                // Raised before the focusing. If the resulting camera move settles more than 3000
                // m from the last fetch center, the new download returns the pager to this same
                // card.
                comeFromUltraViewPage = true;
                //選擇顯示的 ultra_viewpager 設定map 到該位置上
                if((((MainActivity) getActivity()).pageNow == 0 || ((MainActivity) getActivity()).pageNow == 3) && UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE) ){

                    if (!comeFromMarkerClick &&!comeFromMapClick ){
                        Collection<Marker> mCollection = mClusterManager.getMarkerCollection().getMarkers();
                        ArrayList<Marker> mCollectionList = new ArrayList<Marker>(mCollection);

                            if (mCollectionList.size() != 0){
                                cluster_pin = false;
                                for (int i = 0; i < mCollectionList.size(); i++) {
                                    Marker pin_marker = mCollectionList.get(i);
                                    // Every rendered item marker's info window is hidden first, so
                                    // at most the matching one shows.
                                    pin_marker.hideInfoWindow();
                                    if (name.equals(mCollectionList.get(i).getTitle())) {
                                        cluster_pin = true;
                                        pin_marker.showInfoWindow();
                                        comeFromUltraViewPageTitle = pin_marker.getTitle();
                                        mapv.animateCamera(CameraUpdateFactory.newLatLng(pin_marker.getPosition()));
                                        break;
                                    }
                                }
                                // With no rendered match, for example because the item sits inside
                                // a cluster bubble, the camera only pans to the card's
                                // coordinates.
                                if (!cluster_pin) {
                                    mapv.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(mLatitude, mLongitude)));
                                    System.out.println(".....LatLng: "+mLatitude+mLongitude);
                                }
                            }
                    }

                }else {
                    // Plain mode focuses the first marker in mMarkerList with the card's title and
                    // records it as ClickMarker.
                    if(mMarkerList.size() != 0 && !comeFromMarkerClick && !comeFromMapClick) {
                        for(int i=0;i<mMarkerList.size();i++){
                            if(name.equals(mMarkerList.get(i).getTitle())) {
                                ClickMarker =mMarkerList.get(i);
                                ClickMarker.showInfoWindow();
                                //紀錄 comeFromUltraViewPageTitle
                                comeFromUltraViewPageTitle =ClickMarker.getTitle();
                                CameraUpdate update = CameraUpdateFactory.newLatLng(ClickMarker.getPosition());
                                mapv.animateCamera(update);
                                break;
                            }
                        }
                    }
                }
                // Lowered for every page change, so the skip applies to a single change only.
                comeFromMapClick = false;
                comeFromMarkerClick = false;
            }
        });


        // Restore after a redraw: the first card whose name equals comeFromUltraViewPageTitle
        // becomes current. The flag is lowered whether or not a card matched.
        if (comeFromUltraViewPage){
            if (!comeFromUltraViewPageTitle.equals("")) {
                for (int i = 0; i < al.size(); i++) {

                    if (comeFromUltraViewPageTitle.equals(al.get(i).mName)) {
                        ultra_viewpager.setCurrentItem(i);
                        break;
                    }
                }
            }
            comeFromUltraViewPage =false;
        }

        if (comeFromSearch){
            SearchCulturalTouritem();
        }

        if (comeFromSearchNews){
            SearchNewsitem();
        }

        // The download tasks hide the pager while fetching, and this rebuild is what shows it
        // again.
        ultra_viewpager.setVisibility(View.VISIBLE);
    }

    /**
     * Completes a location search after the lists are drawn. It moves the pager to search_name,
     * starts polling for that marker, centers on the search point and closes the search dialog
     * that CallSearchAsyncTasks opened.
     */
    public void SearchCulturalTouritem(){

        ViewPagerMoveToName(search_name);

        matchmarker();//庫欄+資產項目，進行Marker對位

        // The builder holds a single point, so the bounds are just the search center.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(downloadLatLng);//第一點

        LatLngBounds bounds = builder.build(); //build()方会创建一个LatLngBounds实例

        int displaywidth = getResources().getDisplayMetrics().widthPixels;
        int displayhigh = getResources().getDisplayMetrics().heightPixels;
        mapv.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, displaywidth, displayhigh, 200));

        comeFromSearch = false;
        progressDialog_search.dismiss();
    }

    /**
     * Looks for the rendered cluster item marker titled search_name 500 ms after being called. A
     * pass that finds it shows its info window and ends; a pass that does not schedules another
     * pass.
     */
    public void matchmarker(){//延遲，不然抓不到計群的Marker


        final Runnable r = new Runnable() {
            @Override
            public void run() {
                Collection<Marker> mCollection = mClusterManager.getMarkerCollection().getMarkers();
                ArrayList<Marker> mCollectionList = new ArrayList<Marker>(mCollection);

                if (!mCollectionList.equals("")) {
                    for (int i = 0 ; i < mCollectionList.size() ; i++) {
                        System.out.println("mCollectionList.get(i).getTitle()"+mCollectionList.get(i).getTitle());
                        if (search_name.equals(mCollectionList.get(i).getTitle())) {
                            mCollectionList.get(i).showInfoWindow();
                            return;
                        }
                    }
                    matchmarker();
                }
            }
        };
        // new Handler() binds to the calling thread's looper. The callers run on the UI thread, so
        // the posted runnable runs there as well.
        new Handler().postDelayed(r, 500);

    }

    /**
     * Completes an activity search. The pager moves to search_name at once, and one attempt 200 ms
     * later focuses the plain marker with that title. comeFromSearchNews is lowered right away,
     * not when the attempt runs.
     */
    public void SearchNewsitem(){

        ViewPagerMoveToName(search_name);

        final Runnable r = new Runnable() {
            @Override
            public void run() {
                System.out.println("mMarkerList.size() "+mMarkerList.size());
                if (mMarkerList != null && !mMarkerList.equals("")){
                    for (int i = 0;i<mMarkerList.size();i++){
                        System.out.println("mMarkerList.get(i).getTitle() "+mMarkerList.get(i).getTitle());
                        if(search_name.equals(mMarkerList.get(i).getTitle())) {
                           ClickMarker =mMarkerList.get(i);
                           ClickMarker.showInfoWindow();
                            //紀錄 comeFromUltraViewPageTitle
                            comeFromUltraViewPageTitle =ClickMarker.getTitle();
                           CameraUpdate update = CameraUpdateFactory.newLatLng(ClickMarker.getPosition());
                           mapv.animateCamera(update);
                           return;
                        }
                    }
                }
            }
        };
        new Handler().postDelayed(r, 200);
        comeFromSearchNews = false;
    }

    /**
     * Linear search by exact name over the adapter's data, which is the card list sorted by
     * distance. The first match wins, so a duplicated name resolves to the nearest card. With no
     * match the pager stays where it is.
     */
    public void ViewPagerMoveToName(String name){
        System.out.println("0010....name"+name);
        ArrayList<CulturByLocInfo> al = ((UltraPagerAdapterMarker) ultra_viewpager.getAdapter()).getData();
        for (int i = 0;i<al.size();i++){
            System.out.println("al.get(i).mName"+al.get(i).mName);
            System.out.println("al.get(i).mName"+al.get(i));
            if (al.get(i).mName.equals(name)){
                ultra_viewpager.setCurrentItem(i);
                break;
            }
        }

    }


    /**
     * Redraws the map from mTargetList and then rebuilds the pager. It removes every plain marker
     * and cluster item. On pages 0 and 3 in Chinese it hands the list to addItems for clustering;
     * otherwise it adds plain markers, filtered by class name and layer switch. It then installs
     * the click handlers for the chosen mode, rebuilds the cards, and on pages 4 and 5 fits the
     * camera to all plain markers.
     */
    public void setTargetListMarker(){
        System.out.println("++++++++++"+mTargetList.size()+" / "+((MainActivity)getActivity()).pageNow);

        if (mMarkerList != null) {
            // Removes the previous plain markers from the map, iterating over a copy of the list.
            ArrayList<Marker> mCollectionList = new ArrayList<Marker>(mMarkerList);
            for (int i = 0; i < mCollectionList.size(); i++) {
                mMarker = mCollectionList.get(i);
                if (mMarker != null){
                    mMarker.remove();
                }
            }
        }
        // Clearing the cluster items in both modes means a switch from clustered to plain drawing
        // leaves no stale items behind.
        if (mClusterManager != null) { //再定位更新
            mClusterManager.clearItems();
            mClusterManager.cluster();
        }

        if((((MainActivity)getActivity()).pageNow== 0 || ((MainActivity)getActivity()).pageNow == 3) && UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE) ){
            ClickMarker = null;
            // An empty list draws nothing; the clusters were already cleared above.
            if(mTargetList.size() >= 1) {
                addItems();
                mClusterManager.cluster();
            }

        }else {
            //再定位更新
            mMarkerList = new ArrayList<Marker>();
            // A marker focused before the redraw is kept as the first element of the new list, and
            // the field is then cleared.
            if (ClickMarker != null)mMarkerList.add(ClickMarker);
            ClickMarker = null;
            //cluster_layer clear all data
            if (mClusterManager != null) { //再定位更新
                mClusterManager.clearItems();
                mClusterManager.cluster();
            }

            // Switch indices 0 to 6 follow the order of the seven heritage classes in the cases
            // below, in both languages; index 7 controls the four antiquity classes.
            final boolean[] setSelect = UserDataSetting.getInstance().getMapOptions(getActivity());

            BitmapDescriptor Bochamarker1 =  BitmapDescriptorFactory.fromResource(R.drawable.marker_ping1);//古蹟
            BitmapDescriptor Bochamarker2 =  BitmapDescriptorFactory.fromResource(R.drawable.marker_ping2);//歷建
            BitmapDescriptor Bochamarker3 =  BitmapDescriptorFactory.fromResource(R.drawable.marker_ping3);//遺址
            BitmapDescriptor Bochamarker4 =  BitmapDescriptorFactory.fromResource(R.drawable.marker_ping4);//景觀

            BitmapDescriptor Bochamarker5 =  BitmapDescriptorFactory.fromResource(R.drawable.marker_ping5);//聚落
            BitmapDescriptor Bochamarker6 =  BitmapDescriptorFactory.fromResource(R.drawable.marker_ping6);//紀念建築
            BitmapDescriptor Bochamarker7 =  BitmapDescriptorFactory.fromResource(R.drawable.marker_ping7);//史蹟
            BitmapDescriptor Bochamarker8 =  BitmapDescriptorFactory.fromResource(R.drawable.marker_ping8);//古物



            //藝文活動指標圖案
            BitmapDescriptor markerMusic =  BitmapDescriptorFactory.fromResource(R.drawable.an_ping1);//音樂
            BitmapDescriptor markerOpera =  BitmapDescriptorFactory.fromResource(R.drawable.an_ping2);//戲劇
            BitmapDescriptor markerDance =  BitmapDescriptorFactory.fromResource(R.drawable.an_ping3);//舞蹈
            BitmapDescriptor markerLearningAids =  BitmapDescriptorFactory.fromResource(R.drawable.an_ping4);//親子
            BitmapDescriptor markerShows =  BitmapDescriptorFactory.fromResource(R.drawable.an_ping5);//演唱會
            BitmapDescriptor markerExhibition =  BitmapDescriptorFactory.fromResource(R.drawable.an_ping6);//展覽


            // isShow is reset before any test. An entry skipped for empty or zero coordinates, an
            // unknown class or a switched-off layer therefore gets no card in the rebuild.
            for (int i = 0; i<mTargetList.size(); i++){
                CulturByLocInfo info = mTargetList.get(i);
                mTargetList.get(i).isShow = false;//即將顯示在marker icon
                if (info.mLatitude.equals("") || info.mLongitude.equals("")){
                    continue;
                }
                // Location.convert parses decimal degrees and also degree-minute or
                // degree-minute-second text separated by colons.
                double latitude = Location.convert(info.mLatitude);
                double longitude = Location.convert(info.mLongitude);
                //略過座標為 0 的資料
                if (latitude == 0.0 || longitude == 0.0){
                    continue;
                }
                LatLng position = new LatLng(latitude, longitude);
                String className = info.getClassName();
                System.out.println("++++++++++"+className);
                switch (className){

                    //---------------------------本地文化資產 資產類別----------------------------
                    case "古蹟" :
                        // On pages 4 and 5 the Chinese heritage classes are drawn even with their
                        // layer switched off. The English cases below check only the switch.
                        if (setSelect[0] || ((MainActivity)getActivity()).pageNow ==4 || ((MainActivity)getActivity()).pageNow ==5){//判斷是否有選擇顯示
                            mMarker =  mapv.addMarker(new MarkerOptions().position(position).title(info.mName).snippet("").draggable(false));
                            mTargetList.get(i).isShow = true;
                            mTargetList.get(i).MarkerType = "CulturalTour";
                            mMarker.setIcon(Bochamarker1);
                        }
                        break;
                    case "歷史建築" :
                        if (setSelect[1] || ((MainActivity)getActivity()).pageNow ==4 || ((MainActivity)getActivity()).pageNow ==5){
                            mMarker =  mapv.addMarker(new MarkerOptions().position(position).title(info.mName).snippet("").draggable(false));
                            mTargetList.get(i).isShow = true;
                            mTargetList.get(i).MarkerType = "CulturalTour";
                            mMarker.setIcon(Bochamarker2);
                        }
                        break;
                    case "考古遺址" :
                        if (setSelect[2] || ((MainActivity)getActivity()).pageNow ==4 || ((MainActivity)getActivity()).pageNow ==5){
                            mMarker =  mapv.addMarker(new MarkerOptions().position(position).title(info.mName).snippet("").draggable(false));
                            mTargetList.get(i).isShow = true;
                            mTargetList.get(i).MarkerType = "CulturalTour";
                            mMarker.setIcon(Bochamarker3);
                        }
                        break;
                    case "文化景觀" :
                        if (setSelect[3] || ((MainActivity)getActivity()).pageNow ==4 || ((MainActivity)getActivity()).pageNow ==5){
                            mMarker =  mapv.addMarker(new MarkerOptions().position(position).title(info.mName).snippet("").draggable(false));
                            mTargetList.get(i).isShow = true;
                            mTargetList.get(i).MarkerType = "CulturalTour";
                            mMarker.setIcon(Bochamarker4);
                        }
                        break;
                    case "聚落建築群" :
                        if (setSelect[4] || ((MainActivity)getActivity()).pageNow ==4 || ((MainActivity)getActivity()).pageNow ==5){
                            mMarker =  mapv.addMarker(new MarkerOptions().position(position).title(info.mName).snippet("").draggable(false));
                            mTargetList.get(i).isShow = true;
                            mTargetList.get(i).MarkerType = "CulturalTour";
                            mMarker.setIcon(Bochamarker5);
                        }
                        break;
                    case "紀念建築" :
                        if (setSelect[5] || ((MainActivity)getActivity()).pageNow ==4 || ((MainActivity)getActivity()).pageNow ==5){
                            mMarker =  mapv.addMarker(new MarkerOptions().position(position).title(info.mName).snippet("").draggable(false));
                            mTargetList.get(i).isShow = true;
                            mTargetList.get(i).MarkerType = "CulturalTour";
                            mMarker.setIcon(Bochamarker6);
                        }
                        break;
                    case "史蹟" :
                        if (setSelect[6] || ((MainActivity)getActivity()).pageNow ==4 || ((MainActivity)getActivity()).pageNow ==5){
                            mMarker =  mapv.addMarker(new MarkerOptions().position(position).title(info.mName).snippet("").draggable(false));
                            mTargetList.get(i).isShow = true;
                            mTargetList.get(i).MarkerType = "CulturalTour";
                            mMarker.setIcon(Bochamarker7);
                        }
                        break;

                    //---------------------------英文版 資產類別---------------------------
                    case "Historic Monument" :
                        // English class names reuse the same icon and switch index as their
                        // Chinese counterparts in the same position.
                        if (setSelect[0]){
                            mMarker =  mapv.addMarker(new MarkerOptions().position(position).title(info.mName).snippet("").draggable(false));
                            mTargetList.get(i).isShow = true;
                            mTargetList.get(i).MarkerType = "CulturalTour";
                            mMarker.setIcon(Bochamarker1);
                        }
                        break;
                    case "National Historic Site" :
                        if (setSelect[1]){
                            mMarker =  mapv.addMarker(new MarkerOptions().position(position).title(info.mName).snippet("").draggable(false));
                            mTargetList.get(i).isShow = true;
                            mTargetList.get(i).MarkerType = "CulturalTour";
                            mMarker.setIcon(Bochamarker2);
                        }
                        break;
                    case "Archaeological Sites" :
                        if (setSelect[2]){
                            mMarker =  mapv.addMarker(new MarkerOptions().position(position).title(info.mName).snippet("").draggable(false));
                            mTargetList.get(i).isShow = true;
                            mTargetList.get(i).MarkerType = "CulturalTour";
                            mMarker.setIcon(Bochamarker3);
                        }
                        break;
                    case "Cultural Landscapes" :
                        if (setSelect[3]){
                            mMarker =  mapv.addMarker(new MarkerOptions().position(position).title(info.mName).snippet("").draggable(false));
                            mTargetList.get(i).isShow = true;
                            mTargetList.get(i).MarkerType = "CulturalTour";
                            mMarker.setIcon(Bochamarker4);
                        }
                        break;
                    case "Settlement" :
                        if (setSelect[4]){
                            mMarker =  mapv.addMarker(new MarkerOptions().position(position).title(info.mName).snippet("").draggable(false));
                            mTargetList.get(i).isShow = true;
                            mTargetList.get(i).MarkerType = "CulturalTour";
                            mMarker.setIcon(Bochamarker5);
                        }
                        break;
                    case "Commemorative Buildings" :
                        if (setSelect[5]){
                            mMarker =  mapv.addMarker(new MarkerOptions().position(position).title(info.mName).snippet("").draggable(false));
                            mTargetList.get(i).isShow = true;
                            mTargetList.get(i).MarkerType = "CulturalTour";
                            mMarker.setIcon(Bochamarker6);
                        }
                        break;
                    case "Historic Sites" :
                        if (setSelect[6]){
                            mMarker =  mapv.addMarker(new MarkerOptions().position(position).title(info.mName).snippet("").draggable(false));
                            mTargetList.get(i).isShow = true;
                            mTargetList.get(i).MarkerType = "CulturalTour";
                            mMarker.setIcon(Bochamarker7);
                        }
                        break;

                    //---------------------------中央古物---------------------------
                    case "古物":

                        // A 古物 entry, built by AsyncCallWS_Antiquities, is named by its
                        // keepNameNew. It gets MarkerType AntiquitiesKeepName, so a tap on its
                        // info window requests the antiquity list under that name. 一般古物, 國寶 and
                        // 重要古物 get Antiquities and open the detail page directly.
                        if (setSelect[7] || ((MainActivity)getActivity()).pageNow ==4 || ((MainActivity)getActivity()).pageNow ==5){//多加一個條件特殊保留名稱
                            mTargetList.get(i).isShow = true;
                            mTargetList.get(i).MarkerType = "AntiquitiesKeepName";
                            mMarker =  mapv.addMarker(new MarkerOptions().position(position).title(info.mName).snippet("").draggable(false).icon(Bochamarker8));

                        }

                        break;
                    case "一般古物":

                        if (setSelect[7] || ((MainActivity)getActivity()).pageNow ==4 || ((MainActivity)getActivity()).pageNow ==5){//多加一個條件特殊保留名稱
                            mTargetList.get(i).isShow = true;
                            mTargetList.get(i).MarkerType = "Antiquities";
                            mMarker =  mapv.addMarker(new MarkerOptions().position(position).title(info.mName).snippet("").draggable(false).icon(Bochamarker8));

                        }

                        break;
                    case "國寶":

                        if (setSelect[7] || ((MainActivity)getActivity()).pageNow ==4 || ((MainActivity)getActivity()).pageNow ==5){//多加一個條件特殊保留名稱
                            mTargetList.get(i).isShow = true;
                            mTargetList.get(i).MarkerType = "Antiquities";
                            mMarker =  mapv.addMarker(new MarkerOptions().position(position).title(info.mName).snippet("").draggable(false).icon(Bochamarker8));

                        }

                        break;
                    case "重要古物":

                        if (setSelect[7] || ((MainActivity)getActivity()).pageNow ==4 || ((MainActivity)getActivity()).pageNow ==5){//多加一個條件特殊保留名稱
                            mTargetList.get(i).isShow = true;
                            mTargetList.get(i).MarkerType = "Antiquities";
                            mMarker =  mapv.addMarker(new MarkerOptions().position(position).title(info.mName).snippet("").draggable(false).icon(Bochamarker8));

                        }

                        break;
                    //---------------------------藝文活動---------------------------
                    case "音樂類"://music
                        // These category-named cases draw with no switch check, unlike the 藝文活動
                        // case below.
                        mTargetList.get(i).isShow = true;
                        mTargetList.get(i).MarkerType = "ActivityNews";
                        mMarker =  mapv.addMarker(new MarkerOptions().position(position).title(info.mName).snippet("").draggable(false));
                        mMarker.setIcon(markerMusic);
                        break;
                    case "戲劇類"://Opera
                        mTargetList.get(i).isShow = true;
                        mTargetList.get(i).MarkerType = "ActivityNews";
                        mMarker =  mapv.addMarker(new MarkerOptions().position(position).title(info.mName).snippet("").draggable(false));
                        mMarker.setIcon(markerOpera);
                        break;
                    case "舞蹈類"://Dance
                        mTargetList.get(i).isShow = true;
                        mTargetList.get(i).MarkerType = "ActivityNews";
                        mMarker =  mapv.addMarker(new MarkerOptions().position(position).title(info.mName).snippet("").draggable(false));
                        mMarker.setIcon(markerDance);
                        break;
                    case "親子類"://兒童 Learning Aids
                        mTargetList.get(i).isShow = true;
                        mTargetList.get(i).MarkerType = "ActivityNews";
                        mMarker =  mapv.addMarker(new MarkerOptions().position(position).title(info.mName).snippet("").draggable(false));
                        mMarker.setIcon(markerLearningAids);
                        break;
                    case "演唱會"://演唱會
                        mTargetList.get(i).isShow = true;
                        mTargetList.get(i).MarkerType = "ActivityNews";
                        mMarker =  mapv.addMarker(new MarkerOptions().position(position).title(info.mName).snippet("").draggable(false));
                        mMarker.setIcon(markerShows);
                        break;
                    case "展覽類"://特展
                        mTargetList.get(i).isShow = true;
                        mTargetList.get(i).MarkerType = "ActivityNews";
                        mMarker =  mapv.addMarker(new MarkerOptions().position(position).title(info.mName).snippet("").draggable(false));
                        mMarker.setIcon(markerExhibition);
                        break;

                        //---------------------------藝文活動---------------------------
                    case "藝文活動":
                        // Items of class 藝文活動 are drawn only on page 6. They are then filtered by
                        // the activity layer switches, whose indices 0 to 5 follow category IDs 1
                        // to 4, 17 and 6.
                        if(((MainActivity)getActivity()).pageNow == 6){

                            boolean[] anSetSelect = UserDataSetting.getInstance().getNewsMapOptions(getActivity());
                            System.out.println(anSetSelect);
                            //對應categoryID

                            switch (info.getCategoryID()){
                                case "1" :
                                    //音樂類
                                    if (anSetSelect[0]){
                                        mTargetList.get(i).isShow = true;
                                        mTargetList.get(i).MarkerType = "ActivityNews";
                                        mMarker =  mapv.addMarker(new MarkerOptions().position(position).title(info.mName).snippet("").draggable(false));
                                        mMarker.setIcon(markerMusic);
                                    }
                                    break;
                                case "2" ://Opera
                                    //戲劇類
                                    if (anSetSelect[1]){
                                        mTargetList.get(i).isShow = true;
                                        mTargetList.get(i).MarkerType = "ActivityNews";
                                        mMarker =  mapv.addMarker(new MarkerOptions().position(position).title(info.mName).snippet("").draggable(false));
                                        mMarker.setIcon(markerOpera);
                                    }
                                    break;
                                case "3" :
                                    //舞蹈類
                                    if (anSetSelect[2]){
                                        mTargetList.get(i).isShow = true;
                                        mTargetList.get(i).MarkerType = "ActivityNews";
                                        mMarker =  mapv.addMarker(new MarkerOptions().position(position).title(info.mName).snippet("").draggable(false));
                                        mMarker.setIcon(markerDance);
                                    }
                                    break;
                                case "4" :
                                    //親子類
                                    if (anSetSelect[3]){
                                        mTargetList.get(i).isShow = true;
                                        mTargetList.get(i).MarkerType = "ActivityNews";
                                        mMarker =  mapv.addMarker(new MarkerOptions().position(position).title(info.mName).snippet("").draggable(false));
                                        mMarker.setIcon(markerLearningAids);
                                    }
                                    break;
                                case "17" :
                                    //演唱會
                                    if (anSetSelect[4]){
                                        mTargetList.get(i).isShow = true;
                                        mTargetList.get(i).MarkerType = "ActivityNews";
                                        mMarker =  mapv.addMarker(new MarkerOptions().position(position).title(info.mName).snippet("").draggable(false));
                                        mMarker.setIcon(markerShows);
                                    }
                                    break;
                                case "6" :
                                    //展覽類
                                    if (anSetSelect[5]){
                                        mTargetList.get(i).isShow = true;
                                        mTargetList.get(i).MarkerType = "ActivityNews";
                                        mMarker =  mapv.addMarker(new MarkerOptions().position(position).title(info.mName).snippet("").draggable(false));
                                        mMarker.setIcon(markerExhibition);
                                    }
                                    break;


                            }
                        }

                        break;

                }
                // Each marker drawn for this entry is appended to mMarkerList, and the slot is
                // cleared before the next entry.
                if (mMarker  != null){
                    mMarkerList.add(mMarker);
                    mMarker =null;
                }

            }

        }


        //for 全部的maker
        if((((MainActivity)getActivity()).pageNow== 0 || ((MainActivity)getActivity()).pageNow == 3) && UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE) ){
            //群集模式：點擊交給 ClusterManager 處理
            mapv.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // The cluster manager routes the tap to the cluster or item listener installed
                    // below. Returning true keeps the map from also centering on the marker and
                    // opening its info window.
                    mClusterManager.onMarkerClick(marker);
                    return true;
                }
            });
            // Info-window taps also go through the cluster manager, which passes them to the item
            // info-window listener below.
            mapv.setOnInfoWindowClickListener(mClusterManager);

            // Zooms to fit every item in the tapped cluster, with 200 px padding inside a
            // screen-sized box. A cluster of size 0 changes nothing.
            mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MapClusterItem>() {
                @Override
                public boolean onClusterClick(Cluster<MapClusterItem> cluster) {
                    ((MainActivity)getActivity()).showUltraviewpager(true);
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    ArrayList<MapClusterItem> items = new ArrayList<MapClusterItem>(cluster.getItems());
                    for (int i = 0; i < cluster.getSize(); i++) {
                        builder.include(items.get(i).getPosition());
                    }
                    if (cluster.getSize() != 0) {
                        LatLngBounds bounds = builder.build();
                        if (mapv != null) {
                            int displaywidth = getResources().getDisplayMetrics().widthPixels;
                            int displayhigh = getResources().getDisplayMetrics().heightPixels;
                            mapv.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, displaywidth, displayhigh, 200));
                        }
                    }
                    return true;
                }
            });

            // comeFromMarkerClick is raised before the pager moves, so onPageSelected does not
            // focus a second time. The handler then focuses the rendered marker with the same
            // title, or pans to the item's position if none is rendered.
            mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MapClusterItem>() {
                @Override
                public boolean onClusterItemClick(MapClusterItem item) {
                    ((MainActivity)getActivity()).showUltraviewpager(true);
                    comeFromMarkerClick = true;
                    ViewPagerMoveToName(item.getTitle());
                    String name = item.getTitle();
                    Double mLatitude = item.getPosition().latitude;
                    Double mLongitude = item.getPosition().longitude;
                    if ((((MainActivity) getActivity()).pageNow == 0 || ((MainActivity) getActivity()).pageNow == 3) && UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE)) {
                        Collection<Marker> mCollection = mClusterManager.getMarkerCollection().getMarkers();
                        ArrayList<Marker> mCollectionList = new ArrayList<Marker>(mCollection);
                        if (mCollectionList.size() != 0) {
                            cluster_pin = false;
                            for (int i = 0; i < mCollectionList.size(); i++) {
                                Marker pin_marker = mCollectionList.get(i);
                                pin_marker.hideInfoWindow();
                                if (name.equals(mCollectionList.get(i).getTitle())) {
                                    cluster_pin = true;
                                    pin_marker.showInfoWindow();
                                    comeFromUltraViewPageTitle = pin_marker.getTitle();
                                    mapv.animateCamera(CameraUpdateFactory.newLatLng(pin_marker.getPosition()));
                                    break;
                                }
                            }
                            if (!cluster_pin) {
                                mapv.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(mLatitude, mLongitude)));
                                System.out.println(".....LatLng: "+mLatitude+mLongitude);
                            }
                        }
                    }
                    comeFromMapClick = false;
                    comeFromMarkerClick = false;
                    // Returns false only for the Chinese self title 你的位置!, which lets the default
                    // marker handling run for that item.
                    return (!item.getTitle().equals("你的位置!"));
                }
            });

            // Opens the details for the tapped item by finding its title in mTargetList.
            // MarkerType, set during the draw, selects MapDetailPage, AntiquitiesDetailPage or the
            // keeper list request. The self title is skipped.
            mClusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<MapClusterItem>() {
                @Override
                public void onClusterItemInfoWindowClick(MapClusterItem item) {
                    if (!item.getTitle().equals("你的位置!")) {
                        ((MainActivity)getActivity()).showUltraviewpager(true);
                        for (int i = 0; i < mTargetList.size(); i++) {
                            System.out.println("Layer1 A:" + String.valueOf(mTargetList.get(i)) + "/ B:" + item.getTitle());
                            System.out.println("Layer1 CaseId A:" + mTargetList.get(i).mCaseid);
                            System.out.println("Latitude" + downloadLatLng.latitude);
                            System.out.println("Longitude" + downloadLatLng.longitude);
                            if (mTargetList.get(i).mName.equals(item.getTitle())) {
                                System.out.println("Layer2");
                                if (mTargetList.get(i).MarkerType == "CulturalTour") {
                                    System.out.println("Layer3");
                                    // clickTitle is set so that the next pager rebuild returns to
                                    // this card, for example when the map redraws after the user
                                    // comes back.
                                    UserAnalysis.getInstance(context).setAppRecord(ModelType,
                                            mTargetList.get(i).mCaseid,mTargetList.get(i).mName,mTargetList.get(i).mClass);//紀錄app使用
                                    Intent it = new Intent();
                                    it.setClass(getActivity(), MapDetailPage.class);
                                    Bundle bundle_ = new Bundle();
                                    bundle_.putString("caseid", mTargetList.get(i).mCaseid);
                                    bundle_.putString("caseName", mTargetList.get(i).mName);
                                    ((MainActivity)context).clickTitle =mTargetList.get(i).mName;
                                    it.putExtras(bundle_);
                                    startActivity(it);
                                } else if (mTargetList.get(i).MarkerType == "Antiquities") {
                                    UserAnalysis.getInstance(context).setAppRecord(ModelType,
                                            mTargetList.get(i).mCaseid,mTargetList.get(i).mName,"古物");//紀錄app使用
                                    Intent it = new Intent();
                                    it.setClass(getActivity(), AntiquitiesDetailPage.class);
                                    Bundle bundle_ = new Bundle();
                                    bundle_.putString("caseId", mTargetList.get(i).mCaseid);
                                    bundle_.putString("caseName", mTargetList.get(i).mName);
                                    ((MainActivity)context).clickTitle =mTargetList.get(i).mName;
                                    it.putExtras(bundle_);
                                    startActivity(it);
                                } else if (mTargetList.get(i).MarkerType == "AntiquitiesKeepName") {
                                    new AsyncCallWSAntiquitiesList().execute(mTargetList.get(i).mName);
                                }
                            }
                        }
                    }
                }
            });

        }else {
            // Tracks the tapped marker and shows the pager. On pages 1, 3, 4, 5 and 6 it also
            // moves the pager to the matching card and focuses the first plain marker with that
            // title. On other pages only ClickMarker and the pager's visibility change.
            mapv.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    ClickMarker = marker;

                    ((MainActivity)getActivity()).showUltraviewpager(true);

                    if( ((MainActivity) getActivity()).pageNow == 1||((MainActivity) getActivity()).pageNow == 3
                    || ((MainActivity) getActivity()).pageNow == 4 || ((MainActivity) getActivity()).pageNow == 5 || ((MainActivity) getActivity()).pageNow == 6){
                        comeFromMarkerClick = true;
                        ViewPagerMoveToName(marker.getTitle());

                        String name = marker.getTitle();

                        for (int i = 0; i<mMarkerList.size(); i++){

                            if(name.equals(mMarkerList.get(i).getTitle())) {
                                ClickMarker =mMarkerList.get(i);
                                ClickMarker.showInfoWindow();
                                //紀錄 comeFromUltraViewPageTitle
                                comeFromUltraViewPageTitle =ClickMarker.getTitle();
                                CameraUpdate update = CameraUpdateFactory.newLatLng(ClickMarker.getPosition());
                                mapv.animateCamera(update);
                                break;
                            }

                        }
                        comeFromMarkerClick = false;

                    }


                    // Returning false for the self title lets the map center on that marker and
                    // open its info window. Every other tap returns true, so this handler decides
                    // what happens.
                    return (!ClickMarker.getTitle().equals("你的位置!"));
                }
            });

            // The page is checked before MarkerType. Page 4 opens LocationOverlayActivity and page
            // 6 opens NewsDetailPage with the activity's fields. On other pages MarkerType picks
            // MapDetailPage, AntiquitiesDetailPage, the keeper list request or NewsDetailPage.
            mapv.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                @Override
                public void onInfoWindowClick(Marker marker) {
                    if (!marker.getTitle().equals("你的位置!")) {
                        for (int i = 0; i < mTargetList.size(); i++) {
                            if (mTargetList.get(i).mName.equals(marker.getTitle())) {


                                if (((MainActivity)getActivity()).pageNow == 4){//特殊保留名稱
                                    UserAnalysis.getInstance(context).setAppRecord(3,
                    mTargetList.get(i).mCaseid,mTargetList.get(i).mName,mTargetList.get(i).mClass);//紀錄app使用

                                    Intent it = new Intent();
                                    it.setClass(getActivity(), LocationOverlayActivity.class);
                                    Bundle bundle_ = new Bundle();
                                    bundle_.putString("caseName",mTargetList.get(i).mName);
                                    bundle_.putString("caseid",mTargetList.get(i).mCaseid);
                                    ((MainActivity)context).clickTitle =mTargetList.get(i).mName;

                                    it.putExtras(bundle_);
                                    startActivity(it);


                                    // Also stores the case in static fields of
                                    // SpecificMonumentsMainList, beside the UserAnalysis record
                                    // made above with module 3.
                                    SpecificMonumentsMainList.caseIdForUserAnalysisInSpecificMonuments = mTargetList.get(i).mCaseid;//紀錄
                                    SpecificMonumentsMainList.caseNameForUserAnalysisInSpecificMonuments = mTargetList.get(i).mName;


                                }else if(((MainActivity)getActivity()).pageNow == 6){
                                    /**
                                     * 藝文活動
                                     */
                                    Intent it = new Intent();
                                    it.setClass(getActivity(), NewsDetailPage.class);
                                    Bundle bundle_ = new Bundle();
                                    bundle_.putString("caseName",mTargetList.get(i).mName);
                                    // On page 6, caseid carries mId, which AsyncCallWSNEW filled
                                    // from UID. The ActivityNews branch below sends mCaseid
                                    // instead.
                                    bundle_.putString("caseid",mTargetList.get(i).mId);
                                    bundle_.putString("latitude",mTargetList.get(i).mLatitude);
                                    bundle_.putString("longitude",mTargetList.get(i).mLongitude);
                                    bundle_.putString("address",mTargetList.get(i).mAddress);
                                    ((MainActivity)context).clickTitle =mTargetList.get(i).mName;
                                    it.putExtras(bundle_);
                                    startActivity(it);

                                } else if (mTargetList.get(i).MarkerType.equals("CulturalTour")){
                                    //setmCaseId CulturalTour
                                    UserAnalysis.getInstance(context).setAppRecord(ModelType,
                                            mTargetList.get(i).mCaseid,mTargetList.get(i).mName,mTargetList.get(i).mClass);//紀錄app使用
                                    Intent it = new Intent();
                                    it.setClass(getActivity(), MapDetailPage.class);
                                    Bundle bundle_ = new Bundle();
                                    bundle_.putString("caseid",
                                            mTargetList.get(i).mCaseid);
                                    bundle_.putString("caseName",
                                            mTargetList.get(i).mName);
                                    ((MainActivity)context).clickTitle =mTargetList.get(i).mName;
                                    it.putExtras(bundle_);
                                    startActivity(it);

                                } else if (mTargetList.get(i).MarkerType.equals("Antiquities")){
                                    //setmCaseId 古物
                                    UserAnalysis.getInstance(context).setAppRecord(ModelType,
                                            mTargetList.get(i).mCaseid,mTargetList.get(i).mName,"古物");//紀錄app使用
                                    Intent it = new Intent();
                                    it.setClass(getActivity(), AntiquitiesDetailPage.class);
                                    Bundle bundle_ = new Bundle();
                                    bundle_.putString("caseId",
                                            mTargetList.get(i).mCaseid);
                                    bundle_.putString("caseName",
                                            mTargetList.get(i).mName);
                                    ((MainActivity)context).clickTitle =mTargetList.get(i).mName;
                                    it.putExtras(bundle_);
                                    startActivity(it);
                                } else if (mTargetList.get(i).MarkerType.equals("AntiquitiesKeepName")){
                                    new AsyncCallWSAntiquitiesList().execute(mTargetList.get(i).mName);
                                }else if (mTargetList.get(i).MarkerType.equals("ActivityNews")){
                                    Intent it = new Intent();
                                    it.setClass(getActivity(), NewsDetailPage.class);
                                    Bundle bundle_ = new Bundle();
                                    bundle_.putString("caseName",mTargetList.get(i).mName);
                                    bundle_.putString("caseid",mTargetList.get(i).mCaseid);
                                    it.putExtras(bundle_);
                                    ((MainActivity)context).clickTitle =mTargetList.get(i).mName;
                                    startActivity(it);
                                }

                            }
                        }
                    }
                }
            });
        }

        // The pager is rebuilt only after drawing, because it reads the isShow flags that the
        // drawing set.
        setViewpagerAndMarkerData();

        // Pages 4 and 5 fit the camera to all plain markers with 200 px padding. With no markers
        // the camera stays, and other pages keep the user's view.
        if ( ((MainActivity)getActivity()).pageNow == 4 || ((MainActivity)getActivity()).pageNow == 5){//特殊保留名稱

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for(int i =0 ;i<mMarkerList.size();i++){
                builder.include(mMarkerList.get(i).getPosition());
            }

            if (mMarkerList.size() != 0){

                LatLngBounds bounds = builder.build(); //build()方会创建一个LatLngBounds实例

                if (mapv!=null){
                    int displaywidth = getResources().getDisplayMetrics().widthPixels;
                    int displayhigh= getResources().getDisplayMetrics().heightPixels;
                    mapv.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, displaywidth, displayhigh, 200));
                }
            }

        }

    }

    /**
     * Starts the keeper list request for a given name, the same path as tapping the info window of
     * a 古物 marker.
     */
    public void setAsyncCallWSAntiquitiesList(String keepnamenewName){

        new AsyncCallWSAntiquitiesList().execute(keepnamenewName);

    }

    /**
     * Turns the favorite maps into CulturByLocInfo entries appended to mTargetList and then draws.
     * The favorites button clears the fragment first, so the list holds favorites only.
     */
    public void setSortMyFavoriteData(ArrayList<HashMap<String,String>> Data){
        CulturByLocInfo info = new CulturByLocInfo();


        for (int i = 0; i< Data.size(); i++){

            info = new CulturByLocInfo();

            // mId is the position in Data. Coordinates, class and case id come from the keys Lat,
            // Lon, assetsClassifyName and caseid.
            info.mId="" + i;
            info.mLatitude= Data.get(i).get("Lat");
            info.mLongitude= Data.get(i).get("Lon");
            info.mName= Data.get(i).get("caseName");
            info.mType= Data.get(i).get("assetsTypeCodeName");
            info.mClass= Data.get(i).get("assetsClassifyName");
            info.mAddress= Data.get(i).get("CityName");
            info.mCaseid = Data.get(i).get("caseid");
            info.images = Data.get(i).get("representImage");

            mTargetList.add(info);
            System.out.println(Data);
        }

        setTargetListMarker();
    }


    //update Fragment
    public void reSetAllDataInThisMapFragment(){

        // Starts a mode switch from nothing: an empty mTargetList, no plain markers, no cluster
        // items, an empty pager and cleared focus state. mTargetList is replaced rather than
        // cleared, so a list object handed out earlier, as to MainActivity's list, keeps its
        // entries.
        mTargetList = new ArrayList<CulturByLocInfo>();
        if (mMarkerList != null) {
            for (int i = 0; i < mMarkerList.size(); i++) {
                mMarkerList.get(i).remove();
            }
        }
        if (mClusterManager != null) { //再定位更新
            mClusterManager.clearItems();
            mClusterManager.cluster();
        }
        mMarkerList = new ArrayList<Marker>();

        // Rebuilding with the empty list clears the cards. The focus fields are reset after it.
        setViewpagerAndMarkerData();

        ClickMarker =null;
        comeFromMarkerClick = false;
        comeFromUltraViewPage = false;
        comeFromMapClick = false;
        comeFromUltraViewPageTitle = "";

    }

    /**
     * Clustered drawing. It stores each entry's distance from downloadLatLng, sorts mTargetList
     * itself nearest first, and adds a MapClusterItem for every entry whose class switch is on.
     * The loop ends after the 100th added item; later entries are not visited. Example: with 150
     * eligible entries, only the 100 nearest to the fetch center are clustered.
     */
    private void addItems() {
        BitmapDescriptor BochamarkerOrigin =  BitmapDescriptorFactory.fromResource(R.drawable.bochafinal);

        BitmapDescriptor Bochamarker1 =  BitmapDescriptorFactory.fromResource(R.drawable.marker_ping1);//古蹟
        BitmapDescriptor Bochamarker2 =  BitmapDescriptorFactory.fromResource(R.drawable.marker_ping2);//歷建
        BitmapDescriptor Bochamarker3 =  BitmapDescriptorFactory.fromResource(R.drawable.marker_ping3);//遺址
        BitmapDescriptor Bochamarker4 =  BitmapDescriptorFactory.fromResource(R.drawable.marker_ping4);//景觀

        BitmapDescriptor Bochamarker5 =  BitmapDescriptorFactory.fromResource(R.drawable.marker_ping5);//聚落
        BitmapDescriptor Bochamarker6 =  BitmapDescriptorFactory.fromResource(R.drawable.marker_ping6);//紀念建築
        BitmapDescriptor Bochamarker7 =  BitmapDescriptorFactory.fromResource(R.drawable.marker_ping7);//史蹟
        BitmapDescriptor Bochamarker8 =  BitmapDescriptorFactory.fromResource(R.drawable.marker_ping8);//古物


        //add distance Number
        for(int mm = 0;mm<mTargetList.size();mm++){
            CulturByLocInfo info1 = mTargetList.get(mm);
            double latitude = Location.convert(info1.mLatitude);
            double longitude = Location.convert(info1.mLongitude);
            float[] distance = new float[1];//计算起始点之间的距离（以米为单位）
            // Distance is measured from the fetch center, so the nearest entries to where the map
            // was loaded take the 100 slots.
            Location.distanceBetween(latitude, longitude, downloadLatLng.latitude, downloadLatLng.longitude, distance);
            mTargetList.get(mm).distanceNow = (int)distance[0];
        }


        // Sorting in place also changes the order that the list button and the info-window search
        // see.
        Collections.sort(mTargetList, new Comparator<CulturByLocInfo>() {

            @Override
            public int compare(CulturByLocInfo arg0, CulturByLocInfo arg1) {
                return Integer.compare(arg0.distanceNow, arg1.distanceNow);
            }

        });
        System.out.println("0044 mTargetList"+mTargetList);

        final boolean[] setSelect = UserDataSetting.getInstance().getMapOptions(getActivity());



        mCluster = new ArrayList<MapClusterItem>();

        int maxCount= 0;
        for (int i = 0; i < mTargetList.size(); i++ ) {


            System.out.println("0044 distanceNow "+mTargetList.get(i).distanceNow);
            System.out.println("0044 mName "+mTargetList.get(i).mName);

            //已經排序過
            CulturByLocInfo info = mTargetList.get(i);

            double latitude = Location.convert(info.mLatitude);
            double longitude = Location.convert(info.mLongitude);
            // The item's title is the entry's name, and the click handlers and the pager use that
            // name to find it again.
            MapClusterItem mMapClusterItem = new MapClusterItem(latitude,longitude,info.mName,"");

            mTargetList.get(i).isShow =false;

            // Only Chinese class names appear here, since this path runs only in Chinese. 古物
            // becomes AntiquitiesKeepName and the three graded antiquity classes become
            // Antiquities, all behind switch 7; any other class adds nothing.
            switch (info.getClassName()){

                //---------------------------本地文化資產-----------------------------------
                case "古蹟" :
                    if (setSelect[0]){//判斷是否有選擇顯示
                        mTargetList.get(i).MarkerType = "CulturalTour";
                        mMapClusterItem.setIcon(Bochamarker1);
                        mClusterManager.addItem(mMapClusterItem);
                        mCluster.add(mMapClusterItem);
                        mTargetList.get(i).isShow =true;
                        maxCount++;

                    }
                    break;
                case "歷史建築" :
                    if (setSelect[1]){
                        mTargetList.get(i).MarkerType = "CulturalTour";
                        mMapClusterItem.setIcon(Bochamarker2);
                        mClusterManager.addItem(mMapClusterItem);
                        mCluster.add(mMapClusterItem);
                        mTargetList.get(i).isShow =true;
                        maxCount++;
                    }
                    break;
                case "考古遺址" :
                    if (setSelect[2]){
                        mTargetList.get(i).MarkerType = "CulturalTour";
                        mMapClusterItem.setIcon(Bochamarker3);
                        mClusterManager.addItem(mMapClusterItem);
                        mCluster.add(mMapClusterItem);
                        mTargetList.get(i).isShow =true;
                        maxCount++;
                    }
                    break;
                case "文化景觀" :
                    if (setSelect[3]){
                        mTargetList.get(i).MarkerType = "CulturalTour";
                        mMapClusterItem.setIcon(Bochamarker4);
                        mClusterManager.addItem(mMapClusterItem);
                        mCluster.add(mMapClusterItem);
                        mTargetList.get(i).isShow =true;
                        maxCount++;
                    }
                    break;
                case "聚落建築群" :
                    if (setSelect[4]){
                        mTargetList.get(i).MarkerType = "CulturalTour";
                        mMapClusterItem.setIcon(Bochamarker5);
                        mClusterManager.addItem(mMapClusterItem);
                        mCluster.add(mMapClusterItem);
                        mTargetList.get(i).isShow =true;
                        maxCount++;
                    }
                    break;
                case "紀念建築" :
                    if (setSelect[5]){
                        mTargetList.get(i).MarkerType = "CulturalTour";
                        mMapClusterItem.setIcon(Bochamarker6);
                        mClusterManager.addItem(mMapClusterItem);
                        mCluster.add(mMapClusterItem);
                        mTargetList.get(i).isShow =true;
                        maxCount++;
                    }
                    break;
                case "史蹟" :
                    if (setSelect[6]){
                        mTargetList.get(i).MarkerType = "CulturalTour";
                        mMapClusterItem.setIcon(Bochamarker7);
                        mClusterManager.addItem(mMapClusterItem);
                        mCluster.add(mMapClusterItem);
                        mTargetList.get(i).isShow =true;
                        maxCount++;
                    }
                    break;
                case "古物":
                    if (setSelect[7]){
                        mTargetList.get(i).MarkerType = "AntiquitiesKeepName";
                        mMapClusterItem.setIcon(Bochamarker8);
                        mClusterManager.addItem(mMapClusterItem);
                        mCluster.add(mMapClusterItem);
                        mTargetList.get(i).isShow =true;
                        maxCount++;
                    }
                    break;
                case "一般古物":

                    if (setSelect[7]){
                        mTargetList.get(i).MarkerType = "Antiquities";
                        mMapClusterItem.setIcon(Bochamarker8);
                        mClusterManager.addItem(mMapClusterItem);
                        mCluster.add(mMapClusterItem);
                        mTargetList.get(i).isShow =true;
                        maxCount++;

                    }

                    break;
                case "國寶":

                    if (setSelect[7]){
                        mTargetList.get(i).MarkerType = "Antiquities";
                        mMapClusterItem.setIcon(Bochamarker8);
                        mClusterManager.addItem(mMapClusterItem);
                        mCluster.add(mMapClusterItem);
                        mTargetList.get(i).isShow =true;
                        maxCount++;

                    }

                    break;
                case "重要古物":

                    if (setSelect[7]){
                        mTargetList.get(i).MarkerType = "Antiquities";
                        mMapClusterItem.setIcon(Bochamarker8);
                        mClusterManager.addItem(mMapClusterItem);
                        mCluster.add(mMapClusterItem);
                        mTargetList.get(i).isShow =true;
                        maxCount++;

                    }

                    break;

            }

            //最多加入 100 個群集項目
            if (maxCount>99){
                break;
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~onDestroyView");
        super.onDestroyView();
    }

    /**
     * Fetches again around the current downloadLatLng without moving it. It is the same round as
     * setDownLoad, with the loading view shown.
     */
    public void CallAsyncTasks(){
        startLoadingView();
        new AsyncCallWS().executeOnExecutor(executor, downloadLatLng);
        if (UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE))
            new AsyncCallWS_Antiquities().executeOnExecutor(executor, downloadLatLng);
    }

    /**
     * Search entry point. It records the center and name, opens a progress dialog and starts a
     * round. comeFromSearch makes the rebuild after drawing run SearchCulturalTouritem, which
     * closes the dialog; a failed Chinese-or-English call closes it in AsyncCallWS.onPostExecute.
     * This method does not move the camera.
     */
    public void CallSearchAsyncTasks(LatLng downloadLatLng, String search_name){
        comeFromSearch = true;
        this.downloadLatLng = downloadLatLng;
        this.search_name = search_name;
        progressDialog_search = ProgressDialog.show(getActivity(), "載入中", "請稍後...");
        new AsyncCallWS().executeOnExecutor(executor, this.downloadLatLng);
        if (UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE))
            new AsyncCallWS_Antiquities().executeOnExecutor(executor, this.downloadLatLng);
    }

    public void CallSearchAsyncNews(LatLng downloadLatLng, String search_name){
        comeFromSearchNews = true;
        this.downloadLatLng = downloadLatLng;
        this.search_name = search_name;
        // pageNow is set to 6 directly, without setPageNow, and AsyncCallWSNEW fills mTargetList
        // only when it finds page 6.
        new AsyncCallWSNEW().executeOnExecutor(executor, this.downloadLatLng);
        ((MainActivity)getActivity()).pageNow = 6;
    }


    /**
     * Fetches the heritage list around a center. The Chinese or English method name is chosen from
     * USER_LANGUGE, and the transport is plain HTTP or the CA-loaded HTTPS one according to
     * Boch_Https. doInBackground stores the parsed reply in jsonObject and returns OK, or null on
     * any failure. onPostExecute builds mTargetList and triggers the draw.
     */
    private class AsyncCallWS extends AsyncTask<LatLng, Void, String> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }
        @Override
        protected String doInBackground(LatLng... params) {


            ((MainActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hides the pager while loading; it reappears in setViewpagerAndMarkerData.
                    ultra_viewpager.setVisibility(View.GONE);
                }
            });
            String NAMESPACE = context.getString(R.string.WebNAMESPACE);
            String METHOD_NAME =UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE)? context.getString(R.string.getCulturalItemList_new) : context.getString(R.string.getCulturalItemList_en);
            // The SOAP action is the namespace followed directly by the method name.
            String URL =NAMESPACE+ METHOD_NAME;/** declare SOAP ACTION */
            //SOAPヘッダーのNamespaceとSOAPアクションのメソッド名を指定
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            LatLng center = params[0];
            Request.addProperty("Lat", "" + center.latitude);
            Request.addProperty("Lon", "" + center.longitude);
            // The request carries latitude and longitude as strings and the Distance value from
            // UserDataSetting.
            Request.addProperty("Distance", UserDataSetting.getInstance().MAP_DISTANCE);

            try {
                HttpTransportSE ht;
                SoapSerializationEnvelope envelope;
                // Both branches build the same SOAP 1.1 envelope with the dotNet flag set; they
                // differ only in transport.
                if (!UserDataSetting.Boch_Https){
                    //SOAPリクエストをエンベロープに追加
///エンベロープのバージョンを上と同じに
                    envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(Request);
                    ht = new HttpTransportSE(getString(R.string.HttpTransport));
                    ht.debug = true;
                    ht.call(URL, envelope);
                }else {
                    envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(Request);
                    // LoadCAs is created on first need and kept in a static field of
                    // UserDataSetting, so every task shares it.
                    if (UserDataSetting.mLoadCAs == null){
                        UserDataSetting.mLoadCAs = new LoadCAs(getActivity());
                    }
                    HttpsTransportSE htse = UserDataSetting.mLoadCAs.setHttpsTransportSE();
                    htse.call(URL, envelope);
                }



                Object result = envelope.getResponse();
                // A literal HasError reply, or a reply that is not a JSON object, falls through to
                // the loading view being hidden and a null return.
                if(!result.toString().equals("HasError")) {
                    System.out.println("下載古蹟清單: "+result.toString());
                    try {
                        jsonObject = new JSONObject(result.toString());
                        return "OK";
                    }catch (JSONException m){
                        System.out.println("下載古蹟清單error: "+m.toString());
                    }
                }

            }catch (Exception e) {
                System.out.println("下載古蹟清單error1:  "+e.toString());
            }
            stopLoadingView();
            return null;
        }
        /**
         * Merges this response into the current round and draws once the round is complete. A
         * round needs both lists in Chinese and one in English.
         */
        @Override
        protected void onPostExecute(String success) {
            super.onPostExecute(success);
            // The screen was left while the list downloaded: there is nothing to draw on.
            if (getActivity() == null) return;
            if (!comeFromMarkerClick && !comeFromUltraViewPage) {
                comeFromMapClick = true;
            }
            if(success != null || UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE)){

                try {
                    // In Chinese a failed call counts as an empty list, so the round still completes.
                    JSONArray jsonArray = success != null ? jsonObject.getJSONArray("CulturalItemList") : new JSONArray();

                    // Both list downloads share this counter. The first response of a round starts
                    // a fresh mTargetList, and each response then appends to it. Example in
                    // Chinese: the heritage list arrives, the counter goes from 0 to 1, and the
                    // list is reset and filled; the antiquities list arrives, the counter goes
                    // from 1 to 2, its items are appended, the markers are drawn and the counter
                    // returns to 0. A heritage call that fails counts as one empty response.
                    if (downloadDataCount == 0){
                        mTargetList = new ArrayList<CulturByLocInfo>();
                    }
                    downloadDataCount++;


                    if (jsonArray.length() >= 1){
                        // Entries are parsed only on pages other than 4, 5 and 6. On those pages
                        // the response is still counted toward the round.
                        if ((MainActivity)getActivity()!= null&&((MainActivity)getActivity()).pageNow != 4 && ((MainActivity)getActivity()).pageNow != 5 && ((MainActivity)getActivity()).pageNow != 6){//特殊保留名稱

                            for (int i = 0; i<jsonArray.length(); i++){
                                JSONObject obj = jsonArray.getJSONObject(i);
                                CulturByLocInfo info = new CulturByLocInfo();
                                // mId is the index in this reply, so the same ids appear again in
                                // the antiquity reply and in later rounds.
                                info.mId="" + i;
                                info.mLatitude="" + obj.getString("Lat");
                                info.mLongitude="" + obj.getString("Lon");
                                info.mName="" + obj.getString("caseName");

                                info.mType="" + obj.getString("assetsTypeCodeName");
                                info.mClass="" + obj.getString("assetsClassifyName");
                                info.mAddress="" + obj.getString("belongCity");
                                info.mCaseid = obj.getString("caseid");
                                info.images = obj.getString("representImage");
                                // Entries whose coordinates are not numbers are dropped here,
                                // before they reach the map or the pager.
                                try {
                                    Double mly = Double.valueOf(info.mLatitude);
                                    Double mlx = Double.valueOf(info.mLongitude);
                                }catch (Exception j){
                                    continue;
                                }
                                // A Panorama value of true, True or TRUE is kept as it is; any
                                // other value, or a missing key, becomes an empty string.
                                try {
                                    if (obj.getString("Panorama").equals("true")||
                                            obj.getString("Panorama").equals("True") ||
                                            obj.getString("Panorama").equals("TRUE")){
                                        info.PanoramaSite = obj.getString("Panorama");
                                    }else {
                                        info.PanoramaSite = "";
                                    }
                                }catch (Exception a){
                                    info.PanoramaSite = "";
                                }
                                mTargetList.add(info);
                            }

                        }


                    }

                    //中文版需等古蹟與古物兩份資料都下載完才更新
                    if (downloadDataCount >=2 || UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.ENGLISH)) {
                        // In English there is no antiquity task, so one response completes the
                        // round.
                        downloadDataCount =0;

                        System.out.println("清單單"+mTargetList);
                        stopLoadingView();
                        setTargetListMarker();
                    }
                } catch (JSONException e) {
                    stopLoadingView();
                    e.printStackTrace();
                }
            }else {
                stopLoadingView();
                // A failed search still closes its dialog.
                if (comeFromSearch){
                    comeFromSearch = false;
                    progressDialog_search.dismiss();
                }
            }

        }


    }


    /**
     * Fetches antiquity locations around the center, always over HTTPS. doInBackground stores the
     * reply in the outer mJSONArray, which is reset to an empty array at the start of each call,
     * so a failed call adds no entries. onPostExecute turns each location into one 古物 entry and
     * counts as the second half of a Chinese round.
     */
    private class AsyncCallWS_Antiquities extends AsyncTask<LatLng, Void, String> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }
        @Override
        protected String doInBackground(LatLng... params) {

            ((MainActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ultra_viewpager.setVisibility(View.GONE);
                }
            });

            String NAMESPACE = context.getString(R.string.WebNAMESPACE);
            String METHOD_NAME =context.getString(R.string.Antiquities_getAntiquitiesLocationList);
            String URL =NAMESPACE+ METHOD_NAME;/** declare SOAP ACTION */
            //SOAPヘッダーのNamespaceとSOAPアクションのメソッド名を指定
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            LatLng center = params[0];
            Request.addProperty("Lat", "" + center.latitude);
            Request.addProperty("Lon", "" + center.longitude);
            Request.addProperty("Distance", UserDataSetting.getInstance().MAP_DISTANCE);
            try {
                mJSONArray = new JSONArray();
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(Request);
                if (UserDataSetting.mLoadCAs == null){
                    UserDataSetting.mLoadCAs = new LoadCAs(context);
                }
                HttpsTransportSE ht = UserDataSetting.mLoadCAs.setHttpsTransportSE();
                ht.debug = true;
                ht.call(URL, envelope);

                Object result = envelope.getResponse();
                System.out.println("0703"+"~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~!"+result);
                if(!result.toString().equals("HasError")) {
                    try {
                        mJSONArray = new JSONArray(result.toString());
                        return "OK!!";
                    }catch (JSONException m){
                        System.out.println("~~~~~~~~~~! JSONException"+m.toString());
                    }

                }

            }catch (Exception e) {
                System.out.println("~~~~~~~~~~! Exception"+e.toString());
            }
            stopLoadingView();
            return null;
        }
        @Override
        protected void onPostExecute(String success) {
            ArrayList<HashMap<String,String>> al_Antiquities = new ArrayList<HashMap<String,String>>();

            try {
                if (mJSONArray != null)
                    mJSONArray.length();



                // Unlike AsyncCallWS, on pages 4, 5 and 6 this response neither adds entries nor
                // counts toward the round.
                if (((MainActivity)getActivity()).pageNow != 4 && ((MainActivity)getActivity()).pageNow != 5 && ((MainActivity)getActivity()).pageNow != 6) {//特殊保留名稱

                    if (downloadDataCount == 0) {
                        mTargetList = new ArrayList<CulturByLocInfo>();
                    }
                    downloadDataCount++;
                    for (int i = 0; i < mJSONArray.length(); i++) {

                        JSONObject jsonObject = mJSONArray.getJSONObject(i);
                        // Each location reports three counts, read through toString and
                        // Integer.valueOf, so both numbers and numeric strings are accepted.
                        int Antiquities = Integer.valueOf(jsonObject.get("Antiquities").toString()); //一般古物
                        int ImportantAntiquities = Integer.valueOf(jsonObject.get("ImportantAntiquities").toString()); //重要古物
                        int nationalTtreasure = Integer.valueOf(jsonObject.get("nationalTtreasure").toString()); //國寶

                        String PanoramaSite = "";

                        // Builds the count text, adding a line break only when another line
                        // follows. Example: 2 國寶, 0 重要古物 and 3 一般古物 give 國寶2件, a line break, then
                        // 一般古物3件; 0, 1, 0 gives just 重要古物1件.
                        if (nationalTtreasure != 0) {
                            if(Antiquities == 0 && ImportantAntiquities == 0){
                                PanoramaSite ="國寶" + nationalTtreasure + "件";
                            }else{
                                PanoramaSite ="國寶" + nationalTtreasure + "件\n";
                            }
                        }

                        if (ImportantAntiquities != 0) {
                            if(Antiquities != 0) {
                                PanoramaSite +="重要古物" + ImportantAntiquities + "件\n";
                            }else{
                                PanoramaSite +="重要古物" + ImportantAntiquities + "件";
                            }
                        }

                        if (Antiquities != 0) {
                            PanoramaSite +="一般古物" + Antiquities + "件";
                        }

                        CulturByLocInfo info = new CulturByLocInfo();
                        info.mId = "" + i;
                        info.mLatitude = "" + jsonObject.getString("lat");
                        info.mLongitude = "" + jsonObject.getString("lon");
                        // The entry's name is keepNameNew, the same value that the keeper-list
                        // request sends when this marker's info window is tapped. caseName is
                        // stored separately in mCaseName.
                        info.mName = "" + jsonObject.getString("keepNameNew");
                        info.mCaseName ="" + jsonObject.getString("caseName");
                        info.mType = "";
                        info.mClass = "古物";
                        info.mAddress = "";
                        info.mCaseid = "";
                        info.images = jsonObject.getString("representImage");
                        // Here PanoramaSite carries the count text, whereas AsyncCallWS stores the
                        // Panorama flag in it.
                        info.PanoramaSite =PanoramaSite;

                        try {
                            Double mly = Double.valueOf(info.mLatitude);
                            Double mlx = Double.valueOf(info.mLongitude);
                        } catch (Exception j) {
                            continue;
                        }
                        mTargetList.add(info);

                    }
                }

                // As the second response of a Chinese round, it resets the counter and draws the
                // merged list.
                if (downloadDataCount >= 2) {
                    downloadDataCount = 0;
                    stopLoadingView();
                    setTargetListMarker();

                }

            }catch (JSONException e) {
                stopLoadingView();
                System.out.println("~~~~~~~~~~!" + e.toString());
            }catch (Exception e) {
                stopLoadingView();
                System.out.println("~~~~~~~~~~!" + e.toString());
            }


        }
    }


    //特殊保留名稱
    public class AsyncCallWSAntiquitiesList extends AsyncTask<String, Void, String> {
        // Its own reply, apart from the location list that AsyncCallWS_Antiquities keeps in the outer field.
        private JSONArray mJSONArray;
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {


            // Requests the antiquities held under one keepNameNew. doInBackground returns that
            // name on success, so onPostExecute can title the dialog with it, and returns null on
            // failure.
            String NAMESPACE = context.getString(R.string.WebNAMESPACE);
            String METHOD_NAME =context.getString(R.string.Antiquities_getAntiquitiesList);
            String URL =NAMESPACE+ METHOD_NAME;/** declare SOAP ACTION */
            //SOAPヘッダーのNamespaceとSOAPアクションのメソッド名を指定
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            PropertyInfo keepNameNew=new PropertyInfo();
            keepNameNew=new PropertyInfo();
            keepNameNew.setName("keepNameNew");
            keepNameNew.setValue(params[0]);
            Request.addProperty(keepNameNew);


            try {
                mJSONArray = new JSONArray();
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(Request);
                if (UserDataSetting.mLoadCAs == null){
                    UserDataSetting.mLoadCAs = new LoadCAs(context);
                }
                HttpsTransportSE ht = UserDataSetting.mLoadCAs.setHttpsTransportSE();
                ht.debug = true;
                ht.call(URL, envelope);
                Object result = envelope.getResponse();
                System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~!"+result);

                if(!result.toString().equals("HasError")) {

                    try {
                        mJSONArray = new JSONArray(result.toString());
                        return params[0];

                    }catch (JSONException m){
                        System.out.println("~~~~~~~~~~! JSONException"+m.toString());
                    }
                }

            }catch (Exception e) {
                System.out.println("~~~~~~~~~~! Exception"+e.toString());
            }

            return null;
        }
        @Override
        protected void onPostExecute(final String keepNameNew) {


            // One result opens AntiquitiesDetailPage directly, several open a dialog listing them,
            // and none shows a toast and opens nothing.
            ArrayList<HashMap<String,String>> al_Antiquities = new ArrayList<HashMap<String,String>>();



            try {
                // A null array and an empty one show the same notice, and nothing opens.
                if (mJSONArray == null){
                    Toast.makeText(getActivity(),"顯示的範圍內沒有古物資料", Toast.LENGTH_LONG).show();
                }else if (mJSONArray.length() == 0){
                    Toast.makeText(getActivity(),"顯示的範圍內沒有古物資料", Toast.LENGTH_LONG).show();
                }
                // add_ ends as the last parsed entry. When there is exactly one result, that is
                // the only entry, and the detail page reads it.
                HashMap<String,String> add_ = new HashMap<>();
                for (int i =0; i< mJSONArray.length() ; i++ ) {

                    JSONObject jsonObject = mJSONArray.getJSONObject(i);
                    add_ = new HashMap<>();
                    add_.put("caseId",jsonObject.get("caseId").toString());
                    add_.put("assetsClassifyName",jsonObject.get("assetsClassifyName").toString());
                    add_.put("caseName",jsonObject.get("caseName").toString());
                    add_.put("representImage",jsonObject.get("representImage").toString());

                    al_Antiquities.add(add_);

                }

                // With one result, the detail page opens directly with that entry.
                if(al_Antiquities.size() == 1){//只有一筆

                    Intent it = new Intent();
                    it.setClass(getActivity(), AntiquitiesDetailPage.class);
                    Bundle bundle_ = new Bundle();
                    bundle_.putString("caseId", add_.get("caseId"));
                    bundle_.putString("caseName",add_.get("caseName"));
                    ((MainActivity)context).clickTitle =keepNameNew;
                    it.putExtras(bundle_);
                    startActivity(it);

                }else if (al_Antiquities.size() > 1){

                    final Dialog mShowDialog = new Dialog(context);
                    mShowDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mShowDialog.setContentView(R.layout.antiquities_in_keepnamenew);
                    ListView lv1 =(ListView)mShowDialog.findViewById(R.id.LV1);
                    TextView t_title =(TextView)mShowDialog.findViewById(R.id.TV1);

                    ImageView btclose= (ImageView)mShowDialog.findViewById(R.id.btclose);
                    btclose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mShowDialog.dismiss();
                        }
                    });

                    //因透明畫面無圓角
                    try{
                        mShowDialog.getWindow().setBackgroundDrawableResource(R.drawable.sm_pic);//圓角
                    }catch (Exception e){
                        System.out.println("mShowDialog "+e.toString());
                    }

                    mShowDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    });
                    mShowDialog.show();
                    // The list is copied (a shallow ArrayList clone) into the public field. The
                    // row click reads the same entries that the adapter shows, and arg2 is the
                    // tapped row's index.
                    al_AntiquitiesInLoaction = (ArrayList<HashMap<String, String>>)al_Antiquities.clone();
                    lv_BtnAdapterAntiquitiesLocationList BtnAd = new lv_BtnAdapterAntiquitiesLocationList(getActivity(),al_AntiquitiesInLoaction);
                    lv1.setAdapter(BtnAd);
                    lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {


                            // The use is recorded with ModelType under the fixed class 古物 before
                            // the detail page opens.
                            UserAnalysis.getInstance(context).setAppRecord(ModelType,
                                    al_AntiquitiesInLoaction.get(arg2).get("caseId"),al_AntiquitiesInLoaction.get(arg2).get("caseName"),"古物");//紀錄app使用
                            Intent it = new Intent();
                            it.setClass(getActivity(), AntiquitiesDetailPage.class);
                            Bundle bundle_ = new Bundle();

                            bundle_.putString("caseId", al_AntiquitiesInLoaction.get(arg2).get("caseId"));
                            bundle_.putString("caseName",al_AntiquitiesInLoaction.get(arg2).get("caseName"));
                            ((MainActivity)context).clickTitle =keepNameNew;
                            it.putExtras(bundle_);
                            startActivity(it);

                        }
                    });

                    // The dialog title shows the keeper name that doInBackground returned.
                    t_title.setText("保管單位 : " +keepNameNew);

                }



            }catch (JSONException e) {
                System.out.println("~~~~~~~~~~!" + e.toString());
            }catch (Exception e) {
                System.out.println("~~~~~~~~~~!" + e.toString());
            }




        }
    }

    /**
     * Fetches cultural activities around a center with the fixed method getActivitiesItemList.
     * onPostExecute replaces mTargetList only while the page is still 6 and then redraws. An empty
     * reply shows noActivityInAreaText and empties mTargetList instead.
     */
    private class AsyncCallWSNEW extends AsyncTask<LatLng, Void, String> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }
        @Override
        protected String doInBackground(LatLng... params) {

            String NAMESPACE = context.getString(R.string.WebNAMESPACE);
            String METHOD_NAME = "getActivitiesItemList";
            String URL =NAMESPACE+ METHOD_NAME;/** declare SOAP ACTION */
            //SOAPヘッダーのNamespaceとSOAPアクションのメソッド名を指定
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            LatLng center = params[0];

            // A null center ends the task at once, and onPostExecute then reports it with the
            // network toast, like any other failure.
            if (center == null) return null;
            Request.addProperty("Lat", "" + center.latitude);
            Request.addProperty("Lon", "" + center.longitude);
            Request.addProperty("Distance", UserDataSetting.getInstance().MAP_DISTANCE);


            try {
                HttpTransportSE ht;
                SoapSerializationEnvelope envelope;
                if (!UserDataSetting.Boch_Https){
                    //SOAPリクエストをエンベロープに追加
///エンベロープのバージョンを上と同じに
                    envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(Request);
                    // The plain HTTP path uses the WebURL_SM endpoint resource, not the
                    // HttpTransport one that AsyncCallWS uses.
                    ht = new HttpTransportSE(getString(R.string.WebURL_SM));
                    ht.debug = true;
                    ht.call(URL, envelope);
                }else {
                    envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(Request);
                    if (UserDataSetting.mLoadCAs == null){
                        UserDataSetting.mLoadCAs = new LoadCAs(getActivity());
                    }
                    HttpsTransportSE htse = UserDataSetting.mLoadCAs.setHttpsTransportSE();
                    htse.call(URL, envelope);
                }



                Object result = envelope.getResponse();
                if(!result.toString().equals("HasError")) {
                    try {
                        anjsonObject = new JSONObject(result.toString());
                        return "OK";
                    }catch (JSONException m){

                        return null;
                    }
                }else{
                    //失敗結果

                    return null;

                }

            }catch (Exception e) {
                System.out.println("0717 error1 "+e.toString());
            }
            return null;
        }
        @Override
        protected void onPostExecute(String success) {

            double lati = NoticeCenter.getInstance().getLat();
            double longi = NoticeCenter.getInstance().getLon();
            // A fragment that is no longer attached draws nothing.
            if (getActivity() == null) return;

            try {


                if (success == null){
                    Toast.makeText(context,"請檢查網路連線", Toast.LENGTH_LONG).show();
                    return;
                }
                // A reply without ActivitiesItemList throws JSONException, which is only logged,
                // so the map keeps what it showed.
                JSONArray jsonArray = anjsonObject.getJSONArray("ActivitiesItemList");

                if (jsonArray == null || jsonArray.length() == 0) {
                    Toast.makeText(context,noActivityInAreaText, Toast.LENGTH_LONG).show();
                    mTargetList = new ArrayList<CulturByLocInfo>();
                    return;
                }

                // If the user has left page 6 in the meantime, mTargetList is kept, but
                // setTargetListMarker still redraws for the current page.
                if (((MainActivity)getActivity()).pageNow == 6){
                    mTargetList = new ArrayList<CulturByLocInfo>();
                    HashMap<String,String> add_ = new HashMap<>();

                    for (int i =0; i< jsonArray.length() ; i++ ) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        CulturByLocInfo info = new CulturByLocInfo();

                        // mId holds the UID, which page 6 passes to NewsDetailPage as caseid. The
                        // category and the class 藝文活動 drive the page-6 layer filter in
                        // setTargetListMarker.
                        info.mId = jsonObject.getString("UID");
                        info.mLatitude = jsonObject.getString("latitude");
                        info.mLongitude = jsonObject.getString("longitude");
                        info.mName = jsonObject.getString("title");
                        info.mCategoryID = jsonObject.getString("category");
                        info.mstartDate  = jsonObject.getString("startDate");
                        info.mendDate  = jsonObject.getString("endDate");
                        info.mInfoInt  = jsonObject.getString("showInfoInt");
                        info.mtime = jsonObject.getString("time");
                        info.mlocation = jsonObject.getString("location");
                        info.mAddress = jsonObject.getString("location");
                        info.mlocationName = jsonObject.getString("locationName");
                        info.mCategoryID = jsonObject.getString("category");
                        info.mClass = "藝文活動";



                        try {
                            Double mly = Double.valueOf(info.mLatitude);
                            Double mlx = Double.valueOf(info.mLongitude);

                        }catch (Exception j){
                            continue;
                        }

                        mTargetList.add(info);
                    }

                }
                setTargetListMarker();


            } catch (JSONException e) {

                System.out.println("~~~~~~~~~~!" + e.toString());
            }


        }
    }


    /**
     * Fetches the page-4 curated list from SM_serviceMain with no parameters. The reply has the
     * same shape as the heritage list, and it fills mTargetList only while the page is still 4.
     */
    private class AsyncCallWS_10SM extends AsyncTask<Void, Void, String> {
        // Its own reply, apart from the heritage list that AsyncCallWS keeps in the outer field.
        private JSONObject jsonObject;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }
        @Override
        protected String doInBackground(Void... params) {

            // The request carries no properties; the service returns the whole list regardless of
            // the map position.
            String NAMESPACE = context.getString(R.string.WebNAMESPACE);
            String METHOD_NAME =context.getString(R.string.SM_serviceMain);
            String URL =NAMESPACE+ METHOD_NAME;/** declare SOAP ACTION */
            //SOAPヘッダーのNamespaceとSOAPアクションのメソッド名を指定

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);


            try {
                HttpTransportSE ht;
                SoapSerializationEnvelope envelope;
                if (!UserDataSetting.Boch_Https){
                    //SOAPリクエストをエンベロープに追加
///エンベロープのバージョンを上と同じに
                    envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(Request);
                    ht = new HttpTransportSE(getString(R.string.HttpTransport));
                    ht.debug = true;
                    ht.call(URL, envelope);
                }else {
                    envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(Request);
                    if (UserDataSetting.mLoadCAs == null){
                        UserDataSetting.mLoadCAs = new LoadCAs(getActivity());
                    }
                    HttpsTransportSE htse = UserDataSetting.mLoadCAs.setHttpsTransportSE();
                    htse.call(URL, envelope);
                }



                Object result = envelope.getResponse();
                if(!result.toString().equals("HasError")) {
                    try {
                        jsonObject = new JSONObject(result.toString());
                        return "OK!!";
                    }catch (JSONException m){
                        System.out.println("JSONException ~~~~~~~~~~!"+m.toString());
                        return null;
                    }
                }

            }catch (Exception e) {
                System.out.println("Exception ~~~~~~~~~~!"+e.toString());
            }
            return null;
        }
        @Override
        protected void onPostExecute(String success) {

            double lati = NoticeCenter.getInstance().getLat();
            double longi = NoticeCenter.getInstance().getLon();

            try {
                // Reads this task's own reply. If the call failed it was never set, and the
                // NullPointerException ends up in the last catch.
                JSONArray jsonArray =jsonObject.getJSONArray("CulturalItemList");

                System.out.println("jsonObject "+jsonObject);
                if (jsonArray == null || jsonArray.length() == 0) {
                    Toast.makeText(context, "網路異常或資料內容有誤", Toast.LENGTH_LONG).show();
                    mTargetList = new ArrayList<CulturByLocInfo>();
                    return;
                }



                // Off page 4 the list is left as it is, but the redraw below still runs for the
                // current page.
                if (((MainActivity)getActivity()).pageNow == 4){

                    mTargetList = new ArrayList<CulturByLocInfo>();
                    HashMap<String,String> add_ = new HashMap<>();

                    for (int i =0; i< jsonArray.length() ; i++ ) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        CulturByLocInfo info = new CulturByLocInfo();
                        info.mId="" + i;
                        info.mLatitude="" + jsonObject.getString("Lat");
                        info.mLongitude="" + jsonObject.getString("Lon");
                        info.mName="" + jsonObject.getString("caseName");

                        info.mType="" + jsonObject.getString("assetsTypeCodeName");
                        info.mClass="" + jsonObject.getString("assetsClassifyName");
                        info.mAddress="" + jsonObject.getString("belongCity");
                        info.mCaseid = jsonObject.getString("caseid");
                        info.images = jsonObject.getString("representImage");
                        // Every entry from this list gets the same fixed mCategoryID, 達人導覽.
                        info.mCategoryID = "達人導覽";

                        try {
                            Double mly = Double.valueOf(info.mLatitude);
                            Double mlx = Double.valueOf(info.mLongitude);

                        }catch (Exception j){
                            continue;
                        }

                        mTargetList.add(info);
                    }

                }
                // On page 4 every Chinese heritage class draws regardless of its layer switch, and
                // the camera then fits all markers.
                setTargetListMarker();


            } catch (JSONException e) {

                System.out.println("~~~~~~~~~~!" + e.toString());
            }catch (Exception ee) {
                System.out.println("~~~~~~~~~~!" + ee.toString());
            }

        }
    }
}
