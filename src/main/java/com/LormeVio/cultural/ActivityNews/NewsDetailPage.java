/*
 * Shows the details of one cultural activity, lets the user bookmark it, and lets the user set a
 * one-off reminder alarm for it. onCreate reads the activity id, name, coordinates and address
 * from the launching intent, starts a background fetch of the activity record, and then wires the
 * buttons. When the fetch finishes, the task fills the time, venue, description, link and category
 * views from fields it stored on the activity. Favourites live in a SharedPreferences file chosen
 * by the app language. Reminders go through AlarmManager to TestReceiver, with a date dialog
 * first, then a time dialog.
 */
package com.LormeVio.cultural.ActivityNews;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.LormeVio.cultural.CulturalModel.UserDataSetting;
import com.LormeVio.cultural.R;
import com.LormeVio.cultural.model.DefaultString;
import com.bm.library.PhotoView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailPage extends Activity {
    /**
     * Wall-clock epoch milliseconds of the pending reminder, taken from the chosen date and time
     * and passed to AlarmManager; reset to 0 when the reminder is switched off.
     */
    private long long_date;
    static final int ID_DATEPICKER = 0;
    static final int ID_TIMEPICKER = 1;
    private RelativeLayout like_rl;
    private RelativeLayout favorite_rl;
    private RelativeLayout alarmClock_rl;
    private RelativeLayout report_rl;
    private Button bt_photo;
    private Button bt10;
    private Button bt_pano;
    private Button bt_controller;
    SharedPreferences sp2;
    private String caseName;
    private String assetsClassifyName;
    private String assetsTypeCodeName;
    private String caseid;
    private String longitude;
    private String latitude;
    private String address;
    private String CityName;
    private String lnearbyLandscape ;
    private String category;
    private String musicPath = "";
    private ImageView iv_like;
    private ImageView iv_favorite;
    private ImageView iv_alarmClock;
    private ImageView iv_controller;
    private ImageView iv_pano;
    private PhotoView photoView;
    private ProgressBar progress_photo;
    private JSONObject mJSONObject;
    private String news_name;
    private String news_day;
    private String news_time;
    private String news_explain;
    private String news_web;
    private String news_onSales;
    private String news_price;
    private String news_EndTime;
    private String news_latitude = "";
    private String news_longitude = "";
    private TextView tv_like;
    private TextView tv_title;
    private TextView tv_type;
    private TextView tv_location;
    private TextView tv_open;
    private TextView tv_des;
    private TextView tv_location_title;
    private TextView tv_weather_title;
    private TextView tv_weather;
    private TextView tv_show;
    private RelativeLayout rl_photoview;
    private RelativeLayout show_des;

    private String DescriptionShow;
    private String pastHistory;
    private String Description;
    private String representImage;
    private String news_UID;
    private String newsLocation;
    public ActionBar actionBar;

    private String sourceWebName;
    private String news_masterUnit;
    private String buildingYearName;
    private String buildingCreateWestYear;
    private String suggestTrafficWay;
    private String isOpenVisitValue;
    private String openUpTime;
    private String headCityName;
    private String PUTs;
    private String PanoramaUrl;
    boolean isGetCulturalData;

    private boolean isStoped = true;
    private boolean isPause = false;
    private double finalTime = 0;

    private Handler durationHandler = new Handler();


    private ArrayList<String> imagesAL = new ArrayList<>();

    /**
     * Track whether the current case is bookmarked and whether a reminder is set; they choose
     * between the add and remove branches of the two toggle listeners.
     */
    boolean inmyfavorite = false;
    boolean inmyalarmClock = false;
    /**
     * True while the photo overlay is meant to be visible; the back key and the home item hide the
     * overlay instead of leaving the page while it is set.
     */
    private boolean isShowPhoto = false;

    /**
     * Snapshot of the current date and time taken when a picker opens; the picker callbacks
     * compare the user's choice against it to reject moments in the past.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    /**
     * Request code for the reminder PendingIntent; it starts at 0 for each activity instance and
     * is raised before each alarm is set, so the first alarm uses 1.
     */
    private int numOfclock = 0;
    private int numOfShowInfo = 0;
    /**
     * Holds the chosen day as year/month/day without zero padding, then gets " hour:minute"
     * appended once a time is accepted; the text is also sent to the receiver.
     */
    private String date = "";
    private String time = "";
    private ArrayList<HashMap<String, String>> al_Antiquities = new ArrayList<>();
    /**
     * Written only by the background parse and read in doInBackground to choose between "ok" and
     * "error".
     */
    boolean hasdata = false;
    List<Map<String, Object>> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail_page);
        // If the intent carries no extras, the first getString call throws; the catch swallows it
        // and every case field stays null, so the URL and favourite keys then contain the text
        // "null".
        Bundle extras = getIntent().getExtras();
        try {
            caseid = extras.getString("caseid");
            caseName = extras.getString("caseName");
            latitude = extras.getString("latitude");
            longitude = extras.getString("longitude");
            address = extras.getString("address");
            System.out.println("caseid/caseName/latitude/longitude/address:" + caseid +"/" +caseName + "/" + latitude + "/" +longitude +"/" +address);
        } catch (Exception e) {}
        // The task is started before initView runs, but onPostExecute is delivered on the main
        // thread only after onCreate returns, so the views it uses, including show_des, are
        // already looked up by then.
        new GetNewInformationTask().execute();
        initView();

    }

    private void initView() {
        report_rl = findViewById(R.id.report_rl);
        bt10 = findViewById(R.id.bt10);
        tv_title = findViewById(R.id.tv_title);
        // The title comes from the intent extra, not from the fetched record, so it appears before
        // loading finishes.
        tv_title.setText(caseName);
        tv_type = findViewById(R.id.tv_type);
        tv_like = findViewById(R.id.tv_like);
        show_des = findViewById(R.id.show_des);
        tv_show = findViewById(R.id.tv_show);
        like_rl = findViewById(R.id.like_rl);
        iv_like = findViewById(R.id.iv_like);
        favorite_rl = findViewById(R.id.favorite_rl);
        alarmClock_rl = findViewById(R.id.alarmClock_rl);
        iv_favorite = findViewById(R.id.iv_favorite);
        iv_alarmClock = findViewById(R.id.iv_alarmClock);





        // This button closes the page directly, without going through the back-key handling.
        bt10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        alarmClock_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set by showNotification once an alarm is registered, so a cancelled
                // or rejected choice leaves it off. Turning it off resets long_date and cancels
                // through closeAlarm.
                if (!inmyalarmClock) {
                    datePicker();
                } else {
                    inmyalarmClock = false;
                    long_date = 0;
                    closeAlarm(caseid);
                }
            }
        });
        //我的最愛
        favorite_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences settings;
                // Favourites for Chinese and English users are kept in separate preference files,
                // so a bookmark made in one language is not seen in the other.
                if (UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE)) {
                    settings = getSharedPreferences("SystemSet", Context.MODE_PRIVATE);
                } else {
                    settings = getSharedPreferences("SystemSet_en", Context.MODE_PRIVATE);
                }
                // "Title" holds the set of bookmarked case names; each bookmark's details are
                // stored beside it under keys made of the case name plus a suffix.
                Set<String> titleSet = settings.getStringSet("Title", new HashSet<String>());
                if (!inmyfavorite) {
                    inmyfavorite = true;
                    titleSet.add(caseName);
                    SharedPreferences.Editor editor = settings.edit();
                    System.out.println("lat:" + latitude);
                    System.out.println("lon:" + longitude);
                    // With caseName "X", the entries go under "X_caseid", "X_latitude",
                    // "X_longitude" and so on; two cases with the same name share one set of keys.
                    editor.putString(caseName + "_caseid", caseid);
                    editor.putString(caseName + "_latitude", latitude);
                    editor.putString(caseName + "_longitude", longitude);
                    // assetsClassifyName is filled only when the fetch completes, so bookmarking
                    // before that stores whatever value it holds at the time.
                    editor.putString(caseName + "_assetsClassifyName", assetsClassifyName);
                    // The type code is stored as the fixed value "1000" for every bookmark made
                    // here, and the CityName entry below is given the address extra.
                    editor.putString(caseName + "_assetsTypeCodeName", "1000");

                    editor.putString(caseName + "_CityName", address);


                    // The whole "Title" entry is written again from the edited set inside the same
                    // editor.
                    editor.remove("Title");
                    editor.putStringSet("Title", titleSet);
                    // Adding uses apply, which writes asynchronously, while the removal branch
                    // below uses commit, which writes before returning.
                    editor.apply();
                    if (UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE)) {
                        Toast.makeText(getApplicationContext(), "您已經成功將\"" + caseName + "\"加入我的收藏", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Successfully add to box\"" + caseName + "\"", Toast.LENGTH_LONG).show();
                    }

                    iv_favorite.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_favorite4));
                } else {
                    // Removal clears the name from the set and deletes every per-case key that the
                    // add branch wrote.
                    inmyfavorite = false;
                    titleSet.remove(caseName);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.remove("Title");
                    editor.remove(caseName + "_caseid");
                    editor.remove(caseName + "_latitude");
                    editor.remove(caseName + "_longitude");
                    editor.remove(caseName + "_assetsClassifyName");
                    editor.remove(caseName + "_assetsTypeCodeName");
                    editor.remove(caseName + "_CityName");
                    editor.putStringSet("Title", titleSet);
                    editor.commit();
                    if (UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE)) {
                        Toast.makeText(getApplicationContext(), "您已經成功把\"" + caseName + "\"從我的收藏移除", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Successfully remove from box\"" + caseName + "\"", Toast.LENGTH_LONG).show();
                    }

                    iv_favorite.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_favorite3));
                }
            }
        });


        // Restores the bookmark state when the page opens: if the case name is already in the set
        // for the current language, the filled icon is shown and the toggle starts in remove mode.
        SharedPreferences settings;
        if (UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE)) {
            settings = getSharedPreferences("SystemSet", Context.MODE_PRIVATE);
        } else {
            settings = getSharedPreferences("SystemSet_en", Context.MODE_PRIVATE);
        }
        Set<String> titleSet = settings.getStringSet("Title", new HashSet<String>());
        for (String s : titleSet) {
            if (s.equals(caseName)) {
                iv_favorite.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_favorite4));
                inmyfavorite = true;
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (item.getItemId()) {
            // The home item hides the photo overlay when it is showing and is consumed either way;
            // every other item is left unhandled.
            case android.R.id.home:
                if (isShowPhoto) {
                    isShowPhoto = false;
                    rl_photoview.setVisibility(View.GONE);
                }
                return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the photo overlay if it is visible; only when no overlay is showing
        // does it finish the activity. The key is consumed in both cases.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (!isShowPhoto) {
                finish();
            } else {
                isShowPhoto = false;
                rl_photoview.setVisibility(View.GONE);
            }
            return true;

        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Cancels the most recent reminder by building a PendingIntent that matches the one passed to
     * AlarmManager.set.
     */
    private void closeAlarm(String data) {
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(NewsDetailPage.this, TestReceiver.class);
        intent.putExtra("caseid", data);
        intent.putExtra("caseName", caseName);
        intent.putExtra("date", date);
        intent.putExtra("long_date", long_date);
        intent.putExtra("count", numOfclock);

        // AlarmManager matches by target component and request code, not by extras, so numOfclock
        // must still hold the value showNotification used; after setting alarm 1 it is still 1
        // here.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(NewsDetailPage.this, numOfclock, intent, 0);
        manager.cancel(pendingIntent);
        Toast.makeText(getApplicationContext(), "您已經成功將\"" + caseName + "\"移除提醒", Toast.LENGTH_LONG).show();
        iv_alarmClock.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_clock2));

    }

    /**
     * Registers the reminder at long_date and switches the toggle into cancel mode; callers must
     * set long_date and date first.
     */
    public void showNotification() {
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Raising the counter first gives each alarm set from this page its own request code (1,
        // 2, …), so a new reminder does not replace an earlier PendingIntent.
        numOfclock = numOfclock + 1;
        Intent intent = new Intent(NewsDetailPage.this, TestReceiver.class);
        intent.putExtra("caseid", caseid);
        intent.putExtra("caseName", caseName);
        intent.putExtra("date", date);
        intent.putExtra("long_date", long_date);
        intent.putExtra("count", numOfclock);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(NewsDetailPage.this, numOfclock, intent, 0);
        // RTC_WAKEUP treats long_date as wall-clock time and wakes the device when it is reached.
        manager.set(AlarmManager.RTC_WAKEUP, long_date, pendingIntent);
        inmyalarmClock = true;
        Toast.makeText(getApplicationContext(), "您已經成功將\"" + caseName + "\"加入提醒", Toast.LENGTH_LONG).show();
        iv_alarmClock.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_clock1));

    }

    private void datePicker() {
        // Opens on today's date; an accepted date goes on to the time dialog, while a rejected
        // date only shows a toast, so the user must tap the clock again.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Compares year, then month, then day, so any earlier day is rejected and today is
                // allowed. Month is zero-based, as in Calendar, on both sides.
                if (year < mYear || (year == mYear && (month < mMonth || (month == mMonth && day < mDay)))) {
                    Toast.makeText(NewsDetailPage.this, "提醒時間活動已結束，請重新設置！", Toast.LENGTH_LONG).show();
                } else {
                    // Adds 1 to the zero-based month, so January becomes "1"; no zero padding is
                    // added.
                    date = year + "/" + (month + 1) + "/" + day;
                    tiemPicker();
                }

            }
        }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Second step of setting a reminder: asks for a time on the day chosen in datePicker and turns
     * the combined text into long_date.
     */
    private void tiemPicker() {
        final Calendar c = Calendar.getInstance();
        // Current hour and minute, used as the dialog's starting value and for the today-only
        // check below.
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);


        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int h, int m) {
                // the time only has to be later than now when the chosen date is today
                boolean isToday = date.equals(mYear + "/" + (mMonth + 1) + "/" + mDay);
                if (isToday && (h < mHour || (h == mHour && m < mMinute))) {
                    Toast.makeText(NewsDetailPage.this, "提醒時間活動已結束，請重新設置！", Toast.LENGTH_LONG).show();
                } else {
                    // Hour 9 and minute 5 give " 9:5"; SimpleDateFormat parsing accepts unpadded
                    // numbers, so "HH:mm" still reads it.
                    date = date + " " + h + ":" + m;
                    try {
                        // Parsed in the device's default time zone; showNotification runs only if
                        // parsing succeeds.
                        long_date = dateToLong(stringToDate(date, "yyyy/MM/dd HH:mm"));
                        showNotification();
                    } catch (Exception e) {
                        System.out.println(e.toString());
                    }
                }
            }
        }, mHour, mMinute, false);
        timePickerDialog.show();
    }

    /**
     * Builds a new SimpleDateFormat on each call with the default locale and time zone; text that
     * does not match throws ParseException.
     */
    public static Date stringToDate(String s, String ex) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(ex);
        return format.parse(s);
    }

    /**
     * Milliseconds since the epoch, the unit AlarmManager.set expects.
     */
    public static long dateToLong(Date d) {
        return d.getTime();
    }

    // 從文化部API抓取資訊
    class GetNewInformationTask extends AsyncTask<String, Void, String> {
        /**
         * Created and shown on the main thread as soon as the task object is constructed, before
         * execute runs; only onPostExecute dismisses it.
         */
        final ProgressDialog progressDialog = ProgressDialog.show(NewsDetailPage.this, "載入中", "請稍後...");
        String url;

        @Override
        protected String doInBackground(String... params) {
            // The request parameters are ignored; the query uses the caseid field read in
            // onCreate.
            url = "https://cloud.culture.tw/frontsite/opendata/activityOpenDataJsonAction.do?method=doFindActivityById&id="+ caseid + "&uk=YOUR_UK_KEY";
            System.out.println(" GetNewInformationTask https://cloud.culture.tw/frontsite/opendata/activityOpenDataJsonAction.do?method=doFindActivityById&id="+ caseid);

            try {
                // Set to false here and to true in onPostExecute, marking whether a load has
                // finished.
                isGetCulturalData = false;
                getNewInformationList(url);
            } catch (Exception e) {
            }
            // The result rests only on hasdata; an exception that escapes the fetch is dropped and
            // leads to "error" unless hasdata was already set.
            if (hasdata) {
                return "ok";
            } else {
                return "error";
            }
        }


        /**
         * Downloads the record for url into jsonString, then parses it into the page fields.
         * Network and JSON errors are printed, not thrown, so the caller learns of failure only
         * through hasdata.
         */
        void getNewInformationList(String url) {
            String inputLine = "";
            StringBuilder sb = new StringBuilder("");
            items.clear();
            String jsonString = "";
            HttpURLConnection connection = null;
            try {
                URL u = new URL(url);
                connection = (HttpURLConnection) u.openConnection();
                // The body is read only over an HTTPS connection; for any other connection type
                // jsonString stays empty.
                if (connection instanceof HttpsURLConnection) {
                    HttpsURLConnection httpsConection = (HttpsURLConnection) connection;
                    httpsConection.connect();
                    InputStream in = httpsConection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    // Lines are concatenated without separators, which does not change the meaning
                    // of JSON text.
                    while ((inputLine = reader.readLine()) != null) {
                        sb.append(inputLine);
                    }
                    jsonString = sb.toString();
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) connection.disconnect();
            }
            try {
                JSONArray jsonArray = new JSONArray(jsonString);

                // hasdata is set once the body parses as a non-empty JSON array, before any field
                // is read. If a key is missing, the task still reports "ok" and the remaining
                // fields stay null. A body that is not an array, is empty or is an empty array
                // reports "error".
                hasdata = jsonArray.length() > 0;

                System.out.println("....................." + jsonArray);
                HashMap<String, String> map = new HashMap<>();
                // Every field comes from the first element of the array, and any later elements
                // are ignored. getString throws when a key is absent, which stops parsing at that
                // key.
                map.put("title", jsonArray.getJSONObject(0).getString("title"));
                news_explain = jsonArray.getJSONObject(0).getString("descriptionFilterHtml");
                news_EndTime = jsonArray.getJSONObject(0).getString("endDate");
                news_day = jsonArray.getJSONObject(0).getString("startDate") + " ~ " + jsonArray.getJSONObject(0).getString("endDate");
                category = jsonArray.getJSONObject(0).getString("category");
                news_masterUnit = jsonArray.getJSONObject(0).getString("masterUnit");
                news_web = jsonArray.getJSONObject(0).getString("sourceWebPromote");


                sourceWebName = jsonArray.getJSONObject(0).getString("sourceWebName");

                // showInfo is read as text and parsed again as an array of performances;
                // numOfShowInfo records how many there are.
                JSONArray showInfo = new JSONArray(jsonArray.getJSONObject(0).getString("showInfo"));
                numOfShowInfo = showInfo.length();
                news_time = "";
                for (int j = 0; j < showInfo.length(); j++) {
                    // These two fields are overwritten on each pass and end up holding the last
                    // performance's values; the separate read of location discards its result.
                    news_onSales = showInfo.getJSONObject(j).getString("onSales");
                    news_price = showInfo.getJSONObject(j).getString("price");
                    showInfo.getJSONObject(j).getString("location");
                    // Every showInfo entry is appended to news_time, separated by a blank line;
                    // no separator follows the last entry.
                    news_time = news_time + "時間：" + showInfo.getJSONObject(j).getString("time") + "\n";
                    news_time = news_time + "場地：" + showInfo.getJSONObject(j).getString("locationName") + "\n";
                    news_time = news_time + "地址：" + showInfo.getJSONObject(j).getString("location") + "\n";
                    // Only "N" and "Y" add a ticket line, so any other onSales value leaves that
                    // line out of the performance block.
                    if (news_onSales.equals("N")) {
                        news_time = news_time + "是否售票：否\n";
                    } else if (news_onSales.equals("Y")) {
                        news_time = news_time + "是否售票：是\n";
                    }

                    news_time = news_time + "票價：" + news_price + "\n";

                    if (j != showInfo.length() - 1) {
                        news_time = news_time + "\n";
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            isGetCulturalData = true;
            progressDialog.dismiss();
            // The dialog cannot be dismissed except through its button, which closes the page; the
            // view filling below runs in both outcomes.
            if (s.equals("error")) {
                AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(NewsDetailPage.this);
                alertdialogbuilder.setCancelable(false);
                alertdialogbuilder.setTitle("抱歉");
                alertdialogbuilder.setMessage("因文化部藝文活動資訊平台介接的資料有問題，故無法顯示");
                alertdialogbuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        finish();
                    }
                });
                alertdialogbuilder.show();

            }
            TextView tv_news = (TextView) findViewById(R.id.tv_news);
            TextView tv_web = (TextView) findViewById(R.id.tv_web);
            TextView tv_int = (TextView) findViewById(R.id.tv_int);
            TextView tv_time = (TextView) findViewById(R.id.tv_time);
            // With no promote URL the source name is plain text; otherwise the name becomes a link
            // to news_web.
            if (news_web == null) {
                tv_web.setText(sourceWebName);
            } else {
                // The name is padded with a space on each side, and the span covers only the inner
                // part: for "ABC" the text " ABC " has length 5, and the span runs from 1 to 4.
                String text = " " + sourceWebName + " ";
                int num = text.length();
                SpannableString content = new SpannableString(text);
                int start = 1;
                int end = num - 1;
                final int spanFlags = SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE;
                int colorLink = getResources().getColor(R.color.abc_background_cache_hint_selector_material_light);
                content.setSpan(new URLSpan(news_web), start, end, spanFlags);
                tv_web.setText(content);
                // LinkMovementMethod is what lets taps on the URLSpan open the link.
                tv_web.setMovementMethod(LinkMovementMethod.getInstance());
            }

            tv_time.setText(news_day);
            tv_news.setText(news_time);

            tv_int.setText(news_explain);
            // Posted so that it runs after layout, when getLineCount reflects how the text wraps;
            // text over three lines is cut to three with an ellipsis, and shorter text hides the
            // expand control.
            tv_int.post(new Runnable() {
                @Override
                public void run() {
                    int lineCount = tv_int.getLineCount();
                    if (lineCount > 3) {
                        tv_int.setEllipsize(TextUtils.TruncateAt.END);
                        tv_int.setMaxLines(3);
                    } else {
                        tv_int.setEllipsize(null);
                        tv_int.setSingleLine(false);

                        show_des.setVisibility(View.GONE);

                    }
                }
            });
            // The toggle reads the current state from the line count: more than three lines means
            // the text is expanded, so it collapses and the label offers the full text; otherwise
            // it expands and the label offers the shorter view.
            show_des.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int lineCount = tv_int.getLineCount();

                    if (lineCount > 3) {
                        tv_show.setText("顯示完整資訊");
                        tv_int.setEllipsize(TextUtils.TruncateAt.END);
                        tv_int.setMaxLines(3);
                    } else {
                        tv_show.setText("顯示部分資訊");
                        tv_int.setEllipsize(null);
                        tv_int.setSingleLine(false);
                    }
                }
            });
            TextView tv_type = (TextView) findViewById(R.id.tv_type);
            // Maps the category code to a label, so "1" gives 音樂類 and "17" gives 演唱會; unknown
            // codes give an empty label. If the category was never parsed, the type view keeps its
            // layout text.
            if (category != null) {
            switch (category) {
                case "2":
                    assetsClassifyName = "戲劇類";
                    break;
                case "1":
                    assetsClassifyName = "音樂類";
                    break;
                case "6":
                    assetsClassifyName = "展覽類";
                    break;
                case "17":
                    assetsClassifyName = "演唱會";
                    break;
                case "3":
                    assetsClassifyName = "舞蹈類";
                    break;
                case "4":
                    assetsClassifyName = "親子類";
                    break;
                default:
                    assetsClassifyName = "";

                    break;

            }
            tv_type.setText(assetsClassifyName);
            } else {
                System.out.println("newsactivity.category == null");
            }
        }
    }
    /**
     * Returns true so the options menu is shown, without adding any items to it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
