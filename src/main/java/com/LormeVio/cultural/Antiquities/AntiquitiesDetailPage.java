/*
 * Shows the detail of one antiquity case, whose id and name arrive as intent extras. It fetches
 * the case record from a SOAP web service on a background task, then fills the type, address,
 * kind, reason text and an image pager. Like and favorite state are kept in the
 * "AntiquitiesSystemSet" preferences: a per-case "_PutType" int (1 means recommended, 2 or missing
 * means not), a "Caseid" string set of favorites, and per-case keys holding the name, class,
 * image, coordinates and address. onCreate runs initView before starting the detail task because
 * the task writes into the views initView binds, and the favorite handler needs the record that
 * task stores. The like button sends a second SOAP request whose answer updates the count and the
 * saved state.
 */
package com.LormeVio.cultural.Antiquities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LormeVio.cultural.CulturalModel.LoadCAs;
import com.LormeVio.cultural.CulturalModel.UserDataSetting;
import com.LormeVio.cultural.R;
import com.LormeVio.cultural.UserAnalysis;
import com.LormeVio.cultural.model.DefaultString;
import com.bm.library.Info;
import com.bm.library.PhotoView;
import com.squareup.picasso.Picasso;
import com.tmall.ultraviewpager.UltraViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

public class AntiquitiesDetailPage extends Activity {
    private Context mContext;
    public ActionBar actionBar;

    private TextView tv_title, tv_type, tv_location, tv_weather, tv_des, tv_weather_title, tv_des_title, tv_show, tv_open, tv_like;
    private RelativeLayout rl_location, rl_weather, rl_des, show_des;
    /**
     * Holds at most one map, built from the first element of the fetched array. It is replaced
     * only when that record parses completely. An empty list means the record has not arrived or
     * could not be read, which the favorite handler checks before saving.
     */
    private ArrayList<HashMap<String, String>> alDetail = new ArrayList<HashMap<String, String>>();

    /**
     * Image URLs for the pager. onPostExecute replaces it with a fresh list that holds only
     * representImage, so the pager shows one page after a good parse and none otherwise.
     */
    private ArrayList<String> imagesAL = new ArrayList<>();
    /**
     * latitude and longitude are read by the address click listener when tapped. PUTs is the
     * recommend count as a decimal string: the detail task sets it and the like task rewrites it.
     */
    private String caseid, caseName, latitude , longitude, assetsClassifyName, representImage, PUTs;
    /**
     * Written by doInBackground on the worker thread and read in onPostExecute on the main thread.
     * It stays null when the call throws or the service answers "HasError".
     */
    private JSONArray mJSONArray;

    private ImageView iv_favorite, iv_like;
    private RelativeLayout rl_photoview, like_rl, favorite_rl, report_rl, notice_rl;
    private Button bt10, bt_photo;
    private PhotoView photoView;
    private ProgressBar progress_photo;
    /**
     * Tracks whether caseid is in the saved "Caseid" set. initView sets it from preferences and
     * each favorite tap flips it, choosing between the add and remove paths.
     */
    private boolean inMaybox = false ;
    private SharedPreferences sp;
    private Set<String> setCaseid;
    /**
     * Set true when the photo overlay is shown and false when its close button hides it.
     */
    private boolean isShowPhoto = false;
    /**
     * 1 means this case is recommended from this device, 2 means it is not. It is read from
     * "<caseid>_PutType" and changed only after the server accepts a like request.
     */
    private int PutType ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.antiquities_detail_page);



        // The launching intent must carry extras. caseId prefixes every preference key for this
        // case and is the argument of the detail request.
        Bundle bundle = getIntent().getExtras();
        caseid = bundle.getString("caseId");
        caseName = bundle.getString("caseName");

        mContext = this;


        // Must run after caseid and caseName are set, because it shows the name and reads the
        // saved like and favorite state by caseid.
        initView();

        // The task's loading dialog is a field initializer, so it appears here, when the task
        // object is built on the main thread.
        new AsyncCallWSAntiquitiesDetail().execute(caseid);


    }

    /**
     * Binds the views, restores the like and favorite icons from preferences, and attaches the
     * handlers for like, favorite, report and notice. Nothing here depends on the fetched record,
     * but the favorite and report paths read fields that the detail task fills later.
     */
    public void initView(){
        tv_title =(TextView) findViewById(R.id.tv_title);
        tv_title.setText(caseName);

        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_open = (TextView) findViewById(R.id.tv_open);
        bt10 = (Button) findViewById(R.id.bt10);
        bt10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iv_like = (ImageView) findViewById(R.id.iv_like);
        tv_like = (TextView) findViewById(R.id.tv_like);
        like_rl = (RelativeLayout) findViewById(R.id.like_rl);
        iv_favorite = (ImageView) findViewById(R.id.iv_favorite);
        favorite_rl = (RelativeLayout) findViewById(R.id.favorite_rl);
        report_rl = (RelativeLayout) findViewById(R.id.report_rl);
        notice_rl = (RelativeLayout) findViewById(R.id.notice_rl);


        tv_location = (TextView) findViewById(R.id.tv_location);
        rl_location = (RelativeLayout) findViewById(R.id.rl_location);
        rl_weather = (RelativeLayout) findViewById(R.id.rl_weather);
        tv_weather_title =(TextView) findViewById(R.id.tv_weather_title);
        tv_weather = (TextView) findViewById(R.id.tv_weather);
        rl_des = (RelativeLayout) findViewById(R.id.rl_des);
        tv_des_title = (TextView) findViewById(R.id.tv_des_title);
        tv_des = (TextView) findViewById(R.id.tv_des);
        show_des = (RelativeLayout) findViewById(R.id.show_des);
        tv_show = (TextView) findViewById(R.id.tv_show);



        sp = getSharedPreferences("AntiquitiesSystemSet", Context.MODE_PRIVATE);
        // The default of 2 makes a case that was never liked read as not recommended.
        PutType = sp.getInt(caseid + "_PutType", 2);

        // Only the recommended state needs a different icon. Otherwise the layout's own icon
        // stays.
        if (PutType ==1){

            iv_like.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_poplike2));

        }

        // Scans the favorite set for this id. A match shows the filled icon and sets inMaybox, so
        // the next tap takes the remove path.
        setCaseid = sp.getStringSet("Caseid", new HashSet<String>());
        for (String s : setCaseid) {
            if (s.equals(caseid)) {
                iv_favorite.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_favorite2));
                inMaybox =true;
            }
        }


        // The icon is switched before the request is sent. The second task argument is the PutType
        // sent to the server: "2" withdraws an existing recommend and "1" adds one. PutType itself
        // changes only in the task's onPostExecute.
        like_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AsyncCallWSAntiquitiesPutMyFavor  favor = new AsyncCallWSAntiquitiesPutMyFavor ();


                //推薦
                if (PutType ==1)
                {

                    favor.execute(caseid , "2");
                    iv_like.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_poplike1));

                }
                else
                {
                    // Records a function use for analytics with 1 for the Chinese interface and 2
                    // otherwise, plus the case id. The other handlers repeat this pattern.
                    if(UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE)){//中文
                        UserAnalysis.getInstance(AntiquitiesDetailPage.this)
                                .setAppFuncUse(1, caseid);

                    }else {
                        UserAnalysis.getInstance(AntiquitiesDetailPage.this)
                                .setAppFuncUse(2, caseid);

                    }
                    iv_like.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_poplike2));
                    favor.execute(caseid , "1");
                }




            }
        });



        favorite_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                if(UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE)){//中文
                    UserAnalysis.getInstance(AntiquitiesDetailPage.this)
                            .setAppFuncUse(1, caseid);

                }else {
                    UserAnalysis.getInstance(AntiquitiesDetailPage.this)
                            .setAppFuncUse(2, caseid);

                }
                // Removal builds the set without this id, then deletes every per-case key that the
                // add path wrote, so no name, image, coordinates or address for this case stay
                // behind.
                if (inMaybox == true) {
                    inMaybox = false;



                    HashSet temp = new HashSet();
                    // Rereads the stored set and copies every id except caseid. For example,
                    // stored {A, B, C} with caseid B gives {A, C}.
                    setCaseid = sp.getStringSet("Caseid", new HashSet<String>());

                    for (String s : setCaseid) {

                        if (!s.equals(caseid))
                            temp.add(s);
                    }

                    // The set key is removed and applied with one editor, then written again with
                    // a second. Both apply calls take effect in order, so the stored set ends as
                    // the new one.
                    SharedPreferences.Editor editor = sp.edit();
                    editor.remove("Caseid");


                    setCaseid = new HashSet<String>(temp);
                    editor.remove(caseid + "_caseName");

                    editor.remove(caseid + "_assetsClassifyName");

                    editor.remove(caseid + "_representImage");

                    editor.remove(caseid + "_lat");

                    editor.remove(caseid + "_lon");



                    editor.remove(caseid + "_keepAddressNew");


                    editor.apply();


                    SharedPreferences.Editor editor1 = sp.edit();
                    editor1.putStringSet("Caseid", setCaseid);
                    editor1.apply();
                    iv_favorite.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_favorite1));
                } else {
                    // Without the fetched record (still loading, or the request failed) there is
                    // no position to save, so nothing is added.
                    if (alDetail.isEmpty()) return;

                    // From here the add path stores what the favorites list needs, keyed by a
                    // caseid prefix. The coordinates and address come from the fetched record, and
                    // the name, class and image come from fields set by the detail task.
                    if(UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE)){//中文
                        UserAnalysis.getInstance(AntiquitiesDetailPage.this)
                                .setAppFuncUse(1, caseid);

                    }else {
                        UserAnalysis.getInstance(AntiquitiesDetailPage.this)
                                .setAppFuncUse(2, caseid);

                    }
                    Toast.makeText(mContext, "加入我的最愛", Toast.LENGTH_SHORT).show();
                    inMaybox = true;

                    SharedPreferences.Editor editor = sp.edit();
                    // Adds the id to the in-memory set. Because it is a set, an id already present
                    // stays single.
                    setCaseid.add(caseid);
                    editor.remove("Caseid");
                    editor.apply();




                    SharedPreferences.Editor editor1 = sp.edit();
                    editor1.putStringSet("Caseid", setCaseid);

                    editor1.putString(caseid + "_caseName", caseName);
                    editor1.putString(caseid + "_assetsClassifyName", assetsClassifyName);
                    editor1.putString(caseid + "_representImage", representImage);
                    // alDetail holds the fetched record here (checked above).
                    editor1.putString(caseid + "_lat", alDetail.get(0).get("lat"));
                    editor1.putString(caseid + "_lon",alDetail.get(0).get("lon"));

                    editor1.putString(caseid + "_keepAddressNew", alDetail.get(0).get("keepAddressNew"));



                    editor1.apply();
                    iv_favorite.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_favorite2));
                }


            }
        });

        report_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE)){//中文
                    UserAnalysis.getInstance(AntiquitiesDetailPage.this)
                            .setAppFuncUse(1, caseid);

                }else {
                    UserAnalysis.getInstance(AntiquitiesDetailPage.this)
                            .setAppFuncUse(2, caseid);

                }

                // The report screen receives the case id, class name and case name.
                // assetsClassifyName is still null if the detail record has not loaded.
                Intent intent = new Intent();
                intent.setClass(mContext, AntiquitiesQuestionAndSuggest.class);
                Bundle bundle = new Bundle ();
                bundle.putString("caseid", caseid);
                bundle.putString("assetsClassifyName", assetsClassifyName);
                bundle.putString("caseName", caseName);

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        notice_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if(UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE)){//中文
                    UserAnalysis.getInstance(AntiquitiesDetailPage.this)
                            .setAppFuncUse(1, caseid);

                }else {
                    UserAnalysis.getInstance(AntiquitiesDetailPage.this)
                            .setAppFuncUse(2, caseid);

                }

                // Opens the notice screen with the same three extras as the report screen.
                Intent intent = new Intent();
                intent.setClass(mContext, AntiquitiesPeopleNotification.class);
                Bundle bundle = new Bundle ();
                bundle.putString("caseid", caseid);
                bundle.putString("assetsClassifyName", assetsClassifyName);
                bundle.putString("caseName", caseName);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }



    /**
     * Attaches a new adapter on each call. Looping and the dot indicator are enabled only for more
     * than one image, since a single page has nothing to cycle. The 5dp radius and 50dp bottom
     * margin are scaled by screen density; for example, density 2.0 turns 5dp into 10 pixels.
     */
    public void setViewpagerData(){


        UltraViewPager ultraViewPager = (UltraViewPager) findViewById(R.id.ultra_viewpager);
        UltraPagerAdapterImageAntiquities adapter = new UltraPagerAdapterImageAntiquities(this);
        ultraViewPager.setAdapter(adapter);
        ultraViewPager.setMultiScreen(1f);

        ultraViewPager.setAutoMeasureHeight(false);
        if (imagesAL.size() > 1) {
            ultraViewPager.setInfiniteLoop(true);
            ultraViewPager.initIndicator();
            ultraViewPager.getIndicator()
                    .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                    .setFocusColor(Color.parseColor("#ff726a"))
                    .setNormalColor(Color.WHITE)
                    .setRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));

            ultraViewPager.getIndicator().setMargin(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
            ultraViewPager.getIndicator().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            ultraViewPager.getIndicator().build();
        } else {
            ultraViewPager.setInfiniteLoop(false);
        }
        // Data and size are both set before refresh, so the pager rebuilds its pages from the
        // current imagesAL.
        adapter.setData(imagesAL);
        adapter.setSize(imagesAL.size());


        ultraViewPager.refresh();


    }




    /**
     * Shows a full-screen zoomable copy of an image. The first call binds the overlay views, wires
     * the close button and sets up the zoom animation. Later calls reuse those views and only
     * reload the image. onError is empty, so the spinner stays visible when loading fails.
     */
    public void setPhotoView(String url){
        isShowPhoto = true;

        // Both views being non-null means an earlier call has already set up the overlay.
        if (rl_photoview!=null && bt_photo!=null){
            progress_photo.setVisibility(View.VISIBLE);
            rl_photoview.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load(url)
                    .centerInside()
                    .fit()
                    .into(photoView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            progress_photo.setVisibility(View.GONE);
                        }
                        @Override
                        public void onError(Exception e) {
                        }
                    });
        }else {
            rl_photoview = (RelativeLayout) findViewById(R.id.rl_photoview);
            rl_photoview.setVisibility(View.VISIBLE);
            bt_photo = (Button) findViewById(R.id.bt_photo);
            photoView = (PhotoView) findViewById(R.id.img);
            progress_photo = (ProgressBar) findViewById(R.id.progress_photo);
            progress_photo.setVisibility(View.VISIBLE);

            bt_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isShowPhoto = false ;
                    rl_photoview.setVisibility(View.GONE);
                }
            });



            Picasso.get()
                    .load(url)
                    .centerInside()
                    .fit()
                    .into(photoView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            progress_photo.setVisibility(View.GONE);
                        }
                        @Override
                        public void onError(Exception e) {
                        }
                    });

            //启用图片缩放功能
            photoView.enable();

            //获取图片信息
            Info info = photoView.getInfo();
            //从哪里开始启动动画
            photoView.animaFrom(info);
            //退出时动画到哪里去
            photoView.animaTo(info,new Runnable() {
                @Override
                public void run() {
                }
            });



        }



    }

    @Override
    protected void onResume() {
        super.onResume();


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
     * The action bar's home button closes the page. Any other item is left unhandled and returns
     * false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    /**
     * Back closes the page directly and consumes the event. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        if (keyCode == KeyEvent.KEYCODE_BACK )
        {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu is empty.
        return true;
    }

    /**
     * Calls the detail service with the case id and keeps the parsed JSON array in mJSONArray. The
     * result is the case id on success and null otherwise, but onPostExecute ignores it and reads
     * mJSONArray instead.
     */
    public class AsyncCallWSAntiquitiesDetail extends AsyncTask<String, Void, String> {

        Dialog progressDialog = ProgressDialog.show(AntiquitiesDetailPage.this, "載入中", "請稍後...");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String Result = null;
            // The SOAP action is the namespace resource followed by the operation name resource.
            // The same pair builds the request object below.
            String SOAP_ACTIONAntiquitiesDetail = getString(R.string.WebNAMESPACE) + getString(R.string.Antiquities_getAntiquitiesDetail);

            SoapObject so = new SoapObject(getString(R.string.WebNAMESPACE), getString(R.string.Antiquities_getAntiquitiesDetail));
            PropertyInfo pi = new PropertyInfo();

            pi = new PropertyInfo();   //第一个参数的设定
            pi.setName("caseId");
            pi.setValue(params[0]);    //第一个参数的值
            so.addProperty(pi);


            try {
                // Uses a SOAP 1.1 envelope with the dotNet flag, the ksoap2 setting for .NET-style
                // services.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);   //envelope用来建立打包与解包的模式
                envelope.dotNet = true;
                envelope.setOutputSoapObject(so);
                // The shared LoadCAs instance is created on first use by any screen. Its factory
                // method then supplies the HTTPS transport for this service.
                if (UserDataSetting.mLoadCAs==null){
                    UserDataSetting.mLoadCAs = new LoadCAs(AntiquitiesDetailPage.this);
                }
                HttpsTransportSE androidHttpTransport = UserDataSetting.mLoadCAs.setHttpsTransportSE();
                androidHttpTransport.debug = true;
                androidHttpTransport.call(SOAP_ACTIONAntiquitiesDetail, envelope);     //调用Call Function
                Object response = envelope.getResponse();
                System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~!" + response);
                // The service signals failure with the literal text "HasError". In that case
                // mJSONArray is left unchanged and the method returns null.
                if (response.toString().equals("HasError")) {
                } else {
                    try {
                        // Any other response must be JSON array text. If parsing throws,
                        // mJSONArray keeps its earlier value.
                        mJSONArray = new JSONArray(response.toString());
                        Result = params[0];
                        return Result;   //回传查询结果
                    } catch (org.json.JSONException e) {
                        System.out.println("~~~~~~~~~~! JSONException"  + e.toString());
                    }
                }
            } catch (Exception e) {
                System.out.println("~~~~~~~~~~! Exception" + e.toString());
                String ErrMsg = e.toString();
            }
            return Result;
        }

        @Override
        protected void onPostExecute(String Result) {
            ArrayList<HashMap<String, String>> alTemp = new ArrayList<HashMap<String, String>>();
            // Reset first, so the pager shows only images from this response.
            imagesAL  = new ArrayList<String>();
            progressDialog.dismiss();

            try {
                // Execution goes on after this toast. Reading the first element below then throws
                // and is caught, rec stays null, and the else branch shows the same message again.
                if (mJSONArray == null || mJSONArray.length() == 0) {
                    // 如果取回的json資料筆數為0
                    Toast.makeText(mContext, "下載資料失敗，請檢察網路或稍後在試", Toast.LENGTH_LONG).show();
                }


                JSONObject rec = null;
                try {

                    // rec is set before the fields are read. A missing field throws, which leaves
                    // rec set but alDetail, imagesAL and the copied fields unfilled.
                    rec = mJSONArray.getJSONObject(0);
                    HashMap<String, String> hmTemp = new HashMap<String, String>();
                    hmTemp.put("caseId", rec.get("caseId").toString());
                    hmTemp.put("PUTs", rec.get("PUTs").toString());
                    hmTemp.put("assetsClassifyName", rec.get("assetsClassifyName").toString());
                    hmTemp.put("caseName", rec.get("caseName").toString());
                    hmTemp.put("representImage", rec.get("representImage").toString());
                    hmTemp.put("assetsTypeName", rec.get("assetsTypeName").toString());
                    hmTemp.put("registerReason", rec.get("registerReason").toString());
                    hmTemp.put("keepAddressNew", rec.get("keepAddressNew").toString());
                    hmTemp.put("keepNameNew", rec.get("keepNameNew").toString());
                    hmTemp.put("lat", rec.get("lat").toString());
                    hmTemp.put("lon", rec.get("lon").toString());
                    // Copied into fields for the address listener, the favorite handler, the
                    // report and notice screens, and the like task.
                    latitude = rec.get("lat").toString();
                    longitude = rec.get("lon").toString();
                    assetsClassifyName = rec.get("assetsClassifyName").toString();
                    representImage =  rec.get("representImage").toString();
                    PUTs = rec.get("PUTs").toString();

                    alTemp.add(hmTemp);

                    alDetail = new ArrayList<HashMap<String, String>>(alTemp);

                    imagesAL.add(rec.get("representImage").toString());

                } catch (Exception e) {
                    System.out.println("AntiquitiesDetail AsyncCallWSAntiquitiesDetail");
                }


                if (rec != null)

                {


                    // The count is shown in the form "推薦(n)". An empty value shows 0.
                    if (rec.get("PUTs") != null && !rec.get("PUTs").toString().equals("")) {
                        tv_like.setText(String.format("%s(%s)", "推薦", PUTs));
                    } else {
                        tv_like.setText(String.format("%s(%s)", "推薦", "0"));
                    }

                    if (rec.get("assetsClassifyName") != null && !rec.get("assetsClassifyName").toString().equals("")) {
                        tv_type.setText(rec.get("assetsClassifyName").toString());

                    } else {
                        tv_type.setText("");
                    }

                    // Tapping the address row opens a maps view with directions to the fetched
                    // coordinates. Without an address, the row is hidden.
                    if (rec.get("keepAddressNew") != null && !rec.get("keepAddressNew").toString().equals("")) {
                        tv_location.setText(rec.get("keepAddressNew").toString());
                        rl_location.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                        Uri.parse("http://maps.google.com/maps?daddr=" + latitude + "," + longitude));
                                intent.setClassName("com.google.android.apps.maps",
                                        "com.google.android.maps.MapsActivity");
                                startActivity(intent);
                            }
                        });
                    } else {
                        rl_location.setVisibility(View.GONE);
                    }




                    // The kind of asset is shown in the reused weather row, under the title "種類 :
                    // ".
                    if (rec.get("assetsTypeName") != null && !rec.get("assetsTypeName").toString().equals("")) {
                        tv_weather_title.setText("種類 : ");
                        tv_weather.setText(rec.get("assetsTypeName").toString());

                    } else {
                        rl_weather.setVisibility(View.GONE);
                    }


                    if (rec.get("registerReason") != null && !rec.get("registerReason").toString().equals("")) {
                        tv_des.setText(rec.get("registerReason").toString());

                    } else {
                        rl_des.setVisibility(View.GONE);
                    }




                    // Posted so it runs after the text view is laid out. It removes ellipsizing
                    // and the single-line limit so the full reason is shown.
                    tv_des.post(new Runnable() {
                        @Override
                        public void run() {
                            tv_des.setEllipsize(null); // 展开
                            tv_des.setSingleLine(false);

                        }
                    });
                }
                else {
                    Toast.makeText(mContext, "下載資料失敗，請檢察網路或稍後在試", Toast.LENGTH_LONG).show();
                }


            } catch (Exception e) {
                System.out.println("~~~~~~~~~~!" + e.toString());
                // Returning here skips setViewpagerData, so no pager is built when filling the
                // views throws.
                return;
            }
            try {
                // Also runs when rec is null; the empty imagesAL then gives a pager with no pages.
                // Any exception from the pager is ignored.
                setViewpagerData();
            }catch (Exception ee){

            }


        }

    }

    /**
     * Sends the case id and a PutType to the second service, using no loading dialog. It returns
     * "OK!!" unless the call throws or the service answers "HasError", in which case it returns
     * "Error".
     */
    public class AsyncCallWSAntiquitiesPutMyFavor extends AsyncTask<String, Void, String> {



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String SOAP_ACTIONAntiquitiesPutMyFavor = getString(R.string.WebNAMESPACE2) + getString(R.string.Antiquities_getAntiquitiesPutMyFavor);

            SoapObject so = new SoapObject(getString(R.string.WebNAMESPACE2), getString(R.string.Antiquities_getAntiquitiesPutMyFavor));

            PropertyInfo pi = new PropertyInfo();

            pi = new PropertyInfo();   //第1个参数的设定
            pi.setName("caseId");
            pi.setValue(params[0]);    //第1个参数的值
            so.addProperty(pi);

            pi = new PropertyInfo();   //第2个参数的设定
            pi.setName("PutType");
            // Callers pass only "1" or "2". Integer.valueOf turns the value into the int that is
            // sent as the PutType parameter.
            pi.setValue(Integer.valueOf(params[1]));    //第2个参数的值
            so.addProperty(pi);

            try {
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);   //envelope用来建立打包与解包的模式
                envelope.dotNet = true;
                envelope.setOutputSoapObject(so);
                if (UserDataSetting.mLoadCAs==null){
                    UserDataSetting.mLoadCAs = new LoadCAs(AntiquitiesDetailPage.this);
                }
                // Uses the second transport setup, matching the second namespace used to build the
                // request.
                HttpsTransportSE androidHttpTransport = UserDataSetting.mLoadCAs.setHttpsTransportSE2();
                androidHttpTransport.debug = true;
                androidHttpTransport.call(SOAP_ACTIONAntiquitiesPutMyFavor, envelope);     //调用Call Function
                Object response = envelope.getResponse();
                System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~!" + response);
                if (response.toString().equals("HasError")) {
                    return "Error";
                } else {
                    return "OK!!";
                }
            } catch (Exception e) {
                System.out.println("~~~~~~~~~~! Exception" + e.toString());
                String ErrMsg = e.toString();
                return "Error";
            }
        }




        @Override
        protected void onPostExecute(String ret) {

            // PutType, the saved flag and the count change only when the server answers "OK!!".
            // The like icon was already switched in the click handler before the request was sent,
            // so on a failure it is switched back to match PutType.
            if (ret.equals("OK!!")) {
                // PUTs holds the count as a decimal integer string. For example, "5" becomes 6
                // after a successful recommend and 4 after a cancel. An empty count, or a null one
                // before the detail record has loaded, counts as 0, as the page shows it.
                int count = TextUtils.isEmpty(PUTs) ? 0 : Integer.valueOf(PUTs);
                // PutType still holds its value from before the tap, so 1 here means the request
                // withdrew the recommend. The count goes down and the saved state returns to 2.
                if (PutType == 1){
                    Toast.makeText(mContext, "取消推薦", Toast.LENGTH_LONG).show();
                    count--;
                    tv_like.setText(String.format("%s(%s)", "推薦", count));
                    PUTs = count +"" ;
                    PutType = 2;
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt(caseid + "_PutType", PutType);
                    editor.apply();

                }else {
                    Toast.makeText(mContext, "推薦成功", Toast.LENGTH_LONG).show();
                    count++;
                    tv_like.setText(String.format("%s(%s)", "推薦", count));
                    PUTs = count +"" ;
                    PutType = 1;
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt(caseid + "_PutType", PutType);
                    editor.apply();

                }
            } else {
                Toast.makeText(mContext, "推薦失敗，請檢察網路或稍後在試", Toast.LENGTH_LONG).show();
                iv_like.setImageBitmap(BitmapFactory.decodeResource(getResources(), PutType == 1 ? R.drawable.icon_poplike2 : R.drawable.icon_poplike1));
            }
        }
    }
}
