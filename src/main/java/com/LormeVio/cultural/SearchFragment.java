/*
 * Builds a search screen where the user picks a city, town and category from spinners, types a
 * keyword, and gets results from a SOAP web service, each listed with its distance from the point
 * NoticeCenter holds. onCreateView runs AnimationStart, then setCityTownArray, then initView. The
 * spinner listeners write selected_city, selected_town and selected_Type, and the background tasks
 * read those fields when they build each request. MainActivity.pageBeforeSeach equal to 6 selects
 * the activities request; any other value selects the cultural items request. Each task parses the
 * reply into responseJson, fills a fresh list adapter, and on a row tap closes the panel and
 * passes the row's coordinates and name to the activity's map fragment.
 */
package com.LormeVio.cultural;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.LormeVio.cultural.CulturalModel.CulturByLocInfo;
import com.LormeVio.cultural.CulturalModel.LoadCAs;
import com.LormeVio.cultural.CulturalModel.UserDataSetting;
import com.LormeVio.cultural.model.DefaultString;
import com.LormeVio.cultural.model.NoticeCenter;
import com.LormeVio.cultural.model.ResizeAnimation;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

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
 * Fragment holding the search form and the sliding result panel; its state lives in plain fields
 * that the listeners and the AsyncTasks share on the main thread.
 */
public class SearchFragment extends Fragment {


    /**
     * Root view inflated in onCreateView; every findViewById in this class goes through it, so
     * none of the setup methods may run before onCreateView assigns it.
     */
    private View view;

    /**
     * Set to the hosting activity in onCreate, before any view exists; used for adapters, toasts
     * and, in one task, to create LoadCAs.
     */
    private Context context;

    /**
     * Measured panel height in pixels, stored by the post() callback in AnimationStart; y + height
     * is the off-screen position the panel slides to and from.
     */
    private int height;
    private Animation slideUpAnimation, slideDownAnimation;
    private RelativeLayout searchResultLayout;
    /**
     * Panel's resting top position, captured before the panel is pushed down, so setY(y) brings it
     * back into view.
     */
    private float y;

    /**
     * Bound in setCityTownArray; sp_town's contents are replaced on each Chinese city selection.
     */
    private Spinner sp_city, sp_town,sp_type;
    private ArrayAdapter<String> cityAdapter, townAdapter,culturalTypeAdapter,newsTypeAdapter;
    /**
     * town_group2 is indexed first by city position and then by town position; selectListenertown
     * reads it with intFotCitySeclect as the first index.
     */
    public String[] city_group, cultural_type, news_type,town_groupfirst,town_group2[];

    /**
     * Start values for the three selections; each request builder sends "全部" (and the "縣市"/"鄉鎮"
     * placeholders) as an empty string, which the request treats as no filter.
     */
    public String selected_city = "全部";
    public String selected_town = "全部";
    /**
     * Refilled from the EditText on every search tap, just before a task starts.
     */
    public String keyword = "";
    private EditText edit;
    public String selected_Type = "全部";
    /**
     * Written on the worker thread by doInBackground and read by onPostExecute; each task
     * overwrites it, so it holds the latest parsed reply.
     */
    private JSONObject responseJson;
    /**
     * The runnable in AnimationStart and both onPostExecute methods declare locals with this same
     * name, so those methods build and show their own lists rather than this one.
     */
    private ArrayList<CulturByLocInfo> mTargetListForSearch;
    /**
     * Starts false and is set true only by a tap on an activities result row; Animation(false)
     * reads it to choose between posting setPageNow(0) and calling setMapSearchAnimation(false).
     */
    private boolean list_onclick=false;

    /**
     * Category code set from selected_Type in AsyncCallWSNEWS.doInBackground and used only to
     * filter rows in its onPostExecute; "0" keeps every row, and an unlisted label leaves the
     * previous code in place.
     */
    private String tmp_Category = "0";
    /**
     * Labels filled per language by setCityTownArray; loadingTitle and pleaseWaitText title the
     * progress dialogs, meterUnit and kilometerUnit end each distance text, and noDataText is the
     * empty-result toast of AsyncCallWS.
     */
    private String locationTitle,cityTitle,keywordSearchTitle,keywordHint,loadingTitle,pleaseWaitText,noticeTitle,enterKeywordOrCityText,confirmText,noDataText;
    private String searchTitle,searchHint,startSearchText,searchResultTitle,meterUnit,kilometerUnit,showText7,showText8,showText9,showText10;

    /**
     * The framework recreates fragments through this public no-argument constructor, so it must
     * stay and must not take arguments.
     */
    public SearchFragment() {
        mTargetListForSearch = new ArrayList<CulturByLocInfo>();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     */
    public static SearchFragment newInstance() {
        // Returns a new fragment with no arguments bundle; all search state begins at the field
        // defaults.
        SearchFragment fragment = new SearchFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once here, so context stays the activity this fragment was created in.
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.search_fragment, container, false);

        // Order matters: AnimationStart only posts and schedules work for later, setCityTownArray
        // then binds the spinners and labels (and in English overwrites the hint AnimationStart
        // set), and initView wires the search button.
        AnimationStart() ;

        setCityTownArray();
        initView();

        return view;
    }

    /**
     * Binds the keyword field and the start-search card; needs view already inflated.
     */
    public void initView(){

        edit = (EditText) view.findViewById(R.id.edit);


        // START SEARCHING //
        CardView layout_search = (CardView) view.findViewById(R.id.cv_start_search);
        layout_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("testttttt "+selected_city+" "+selected_town+" "+selected_Type+" "+edit.getText());
                // The toast fires only when the city and town values equal the "縣市" and "鄉鎮"
                // placeholders and the keyword is empty; nothing returns afterward, so the search
                // below still starts.
                if (selected_city.equals("縣市") && selected_town.equals("鄉鎮")) {
                    if (edit.getText().toString().equals("")) {
                        Toast.makeText(context, "請選擇縣市或輸入關鍵字查詢", Toast.LENGTH_SHORT).show();
                    }
                }

                keyword = "";
                keyword = edit.getText().toString();
                // Each tap builds a new task, and each task's field initializer shows its own
                // progress dialog as soon as the task object is created, before execute() is
                // called.
                if (((MainActivity)getActivity()).pageBeforeSeach == 6){
                    new AsyncCallWSNEWS().execute();
                }else {
                    new AsyncCallWS().execute();
                }
            }
        });

    }


    // -- ANIMATION settings START --//
    public void AnimationStart() {

        // Finds the result panel, loads the slide animations and schedules the panel's first
        // appearance; also wires the return button and the keyword hint.
        searchResultLayout = (RelativeLayout) view.findViewById(R.id.serach_result_rl);

        slideDownAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.down_from_top);
        slideUpAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.up_from_bottom);


        // get the height of the containing layout.
        searchResultLayout.post(new Runnable() {
            @Override
            public void run() {

                searchResultLayout.setVisibility(View.VISIBLE);

                height = searchResultLayout.getHeight();
                y = searchResultLayout.getY();

                searchResultLayout.setY(y + height);

            }
        });


        // Runs 200 ms later on the main thread: grows the header views, slides the panel in, puts
        // it back at the y stored above, and shows an empty list.
        Runnable showRunnable = new Runnable() {
            @Override
            public void run() {
                Animation(true);

                searchResultLayout.startAnimation(slideUpAnimation);
                searchResultLayout.setY(y);

                // This local list shadows the field; the adapter gets a new empty list, so the
                // panel opens with no rows.
                ArrayList<CulturByLocInfo> mTargetListForSearch = new ArrayList<CulturByLocInfo>();
                ListView listView = (ListView) view.findViewById(R.id.lv_search);
                lv_BtnAdapterMapSearch adapter = new lv_BtnAdapterMapSearch(context, mTargetListForSearch);
                listView.setAdapter(adapter);

            }
        };
        // The Handler binds to the calling thread's looper, which is the main thread here because
        // onCreateView runs on it.
        Handler handler = new Handler();
        handler.postDelayed(showRunnable, 200);


        // return Button
        Button bt10 = (Button) view.findViewById(R.id.bt10);
        // The return button closes the panel through the same path as a row tap, with list_onclick
        // deciding where control goes after the collapse.
        bt10.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishSearchPage();

            }
        });

        // setCityTownArray runs after this and, in English, calls setHint(searchHint), so in
        // English the final hint is searchHint whatever the page.
        if (((MainActivity)getActivity()).pageBeforeSeach == 6)
            ((EditText)view.findViewById(R.id.edit)).setHint("想找什麼藝文活動");
        else
            ((EditText)view.findViewById(R.id.edit)).setHint("想找什麼文化資產");

    }

    /**
     * Reverses the opening: shrinks the header views, then slides the panel back to y + height,
     * the off-screen spot measured in AnimationStart.
     */
    public void finishSearchPage() {

        Animation(false);

        searchResultLayout.startAnimation(slideDownAnimation);
        searchResultLayout.setY(y + height);

    }
    // -- ANIMATION settings E N D --//


    public void Animation(boolean isShow) {
        // true grows six views from zero to fixed dp sizes and narrows the card from full screen
        // width; false runs the same 500 ms animations in reverse, so the dp values in both
        // branches must match for the views to return to their sizes.
        if (isShow) {
            // -- load ANIMATION START --//

            DisplayMetrics dm = new DisplayMetrics();
            // Fills dm with the display's pixel size; dm.widthPixels is the card's full width at
            // the start of the shrink.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);


            //RelativeLayout bgOrange animn
            Resources r = getResources();
            // Converts 150 dp to pixels for this screen and rounds. Example: at density 3.0 this
            // gives 450 px; at 1.5 it gives 225 px.
            final int combinePX = Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 150, r.getDisplayMetrics()));

            RelativeLayout bgOrange = (RelativeLayout) view.findViewById(R.id.bg_orange);
            ResizeAnimation resizeAnim2 = new ResizeAnimation(bgOrange);
            resizeAnim2.setDuration(500);
            resizeAnim2.setParamsHeight(0, combinePX);
            bgOrange.startAnimation(resizeAnim2);

            //search card width
            final int combinePX_width = Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 330, r.getDisplayMetrics()));

            final CardView searchCard = (CardView) view.findViewById(R.id.cv);
            ResizeAnimation resizeAnim_ = new ResizeAnimation(searchCard);
            resizeAnim_.setDuration(500);
            // Card width moves from the full display width to 330 dp. Example: a 1080 px wide
            // screen at density 3.0 goes from 1080 px to 990 px.
            resizeAnim_.setParamsWieght(dm.widthPixels, combinePX_width);
            searchCard.startAnimation(resizeAnim_);


            // v_top        RelativeLayout top 10dp
            final int combinePX3 = Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics()));

            View v1 = view.findViewById(R.id.v_top);
            ResizeAnimation resizeAnim3 = new ResizeAnimation(v1);
            resizeAnim3.setDuration(500);
            resizeAnim3.setParamsHeight(0, combinePX3);
            // The remaining views follow the same pattern: start at height 0 and grow to 10, 82,
            // 20, 60 and 50 dp over 500 ms.
            v1.startAnimation(resizeAnim3);

            // search bar
            final int combinePX4 = Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 82, r.getDisplayMetrics()));

            View v2 = view.findViewById(R.id.search_bar);
            ResizeAnimation resizeAnim4 = new ResizeAnimation(v2);
            resizeAnim4.setDuration(500);
            resizeAnim4.setParamsHeight(0, combinePX4);
            v2.startAnimation(resizeAnim4);

            // search_bar_top
            final int combinePX5 = Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics()));

            View v3 = view.findViewById(R.id.search_bar_top);
            ResizeAnimation resizeAnim5 = new ResizeAnimation(v3);
            resizeAnim5.setDuration(500);
            resizeAnim5.setParamsHeight(0, combinePX5);
            v3.startAnimation(resizeAnim5);

            //myActionbar
            final int combinePX6 = Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 60, r.getDisplayMetrics()));

            RelativeLayout v4 = (RelativeLayout) view.findViewById(R.id.myActionbar);
            ResizeAnimation resizeAnim6 = new ResizeAnimation(v4);
            resizeAnim6.setDuration(500);
            resizeAnim6.setParamsHeight(0, combinePX6);
            v4.startAnimation(resizeAnim6);

            //rl_start_search
            final int combinePX7 = Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics()));

            RelativeLayout v5 = (RelativeLayout) view.findViewById(R.id.rl_start_search);
            ResizeAnimation resizeAnim7 = new ResizeAnimation(v5);
            resizeAnim7.setDuration(500);
            resizeAnim7.setParamsHeight(0, combinePX7);
            v5.startAnimation(resizeAnim7);
            // -- END ANIMATION START --/

        } else {

            // -- load ANIMATION FINISH--/
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            //RelativeLayout bg_orange
            Resources r = getResources();
            final int combinePX = Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 150, r.getDisplayMetrics()));

            RelativeLayout bgOrange = (RelativeLayout) view.findViewById(R.id.bg_orange);
            ResizeAnimation resizeAnim2 = new ResizeAnimation(bgOrange);
            resizeAnim2.setDuration(500);
            resizeAnim2.setParamsHeight(combinePX, 0);
            bgOrange.startAnimation(resizeAnim2);


            //search card width
            final int combinePX_width = Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 330, r.getDisplayMetrics()));

            final CardView searchCard = (CardView) view.findViewById(R.id.cv);
            ResizeAnimation resizeAnim_ = new ResizeAnimation(searchCard);
            resizeAnim_.setDuration(500);
            System.out.println("//////dm.widthPixels: "+dm.widthPixels);
            // Card widens from 330 dp back to the full display width, the reverse of the expand
            // branch.
            resizeAnim_.setParamsWieght(combinePX_width,dm.widthPixels);
            searchCard.startAnimation(resizeAnim_);


            // search  v_top
            final int combinePX3 = Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics()));

            View v1 = view.findViewById(R.id.v_top);
            ResizeAnimation resizeAnim3 = new ResizeAnimation(v1);
            resizeAnim3.setDuration(500);
            resizeAnim3.setParamsHeight(combinePX3, 0);
            v1.startAnimation(resizeAnim3);

            // search_bar
            final int combinePX4 = Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 82, r.getDisplayMetrics()));

            View v2 = view.findViewById(R.id.search_bar);
            ResizeAnimation resizeAnim4 = new ResizeAnimation(v2);
            resizeAnim4.setDuration(500);
            resizeAnim4.setParamsHeight(combinePX4, 0);
            v2.startAnimation(resizeAnim4);

            // search_bar_top
            final int combinePX5 = Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics()));

            View v3 = view.findViewById(R.id.search_bar_top);
            ResizeAnimation resizeAnim5 = new ResizeAnimation(v3);
            resizeAnim5.setDuration(500);
            resizeAnim5.setParamsHeight(combinePX5, 0);
            v3.startAnimation(resizeAnim5);

            //myActionbar
            final int combinePX6 = Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 60, r.getDisplayMetrics()));

            RelativeLayout v4 = (RelativeLayout) view.findViewById(R.id.myActionbar);
            ResizeAnimation resizeAnim6 = new ResizeAnimation(v4);
            resizeAnim6.setDuration(500);
            resizeAnim6.setParamsHeight(combinePX6, 0);
            v4.startAnimation(resizeAnim6);

            //rl_start_search
            final int combinePX7 = Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics()));

            RelativeLayout v5 = (RelativeLayout) view.findViewById(R.id.rl_start_search);
            ResizeAnimation resizeAnim7 = new ResizeAnimation(v5);
            resizeAnim7.setDuration(500);
            resizeAnim7.setParamsHeight(combinePX7, 0);
            v5.startAnimation(resizeAnim7);

            // With no result row tapped, the page switch waits 550 ms, just past the 500 ms
            // animations, so the collapse can finish first; after a tap the map search animation
            // is turned off at once instead.
            if(!list_onclick) {

                Runnable backToMapRunnable = new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity) getActivity()).setPageNow(0);

                    }
                };
                Handler handler = new Handler();
                handler.postDelayed(backToMapRunnable, 550);

            }else{
                ((MainActivity) getActivity()).setMapSearchAnimation(false);
            }

            // -- END ANIMATION FINISH-- /

        }
    }

    /**
     * Must run after the view is inflated and while attached to a MainActivity. English replaces
     * city_group and town_groupfirst, but town_group2 stays the same for both languages. searchHint
     * is set only in English, where it becomes the hint.
     */
    public void setCityTownArray() {

        // DefaultString supplies the arrays; news_type and town_group2 are the same for both
        // languages, and only the Chinese branch keeps town_groupfirst.
        DefaultString defaultString = new DefaultString();
        city_group = defaultString.city_group;
        news_type = defaultString._options_an_String;
        town_groupfirst = defaultString.town_groupfirst;
        town_group2 = defaultString.town_group2;

        // Any language other than Chinese takes the English branch.
        if (UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE)) {
            cultural_type = defaultString._options_String;
            locationTitle = "所在地理區域：";
            cityTitle = "縣市";
            keywordSearchTitle = "關鍵字搜尋";
            keywordHint = "請輸入關鍵字";
            loadingTitle = "搜尋中";
            pleaseWaitText = "請稍後";
            noticeTitle = "- 注意 -";
            enterKeywordOrCityText = "請填關鍵字或選擇縣市鄉鎮";
            confirmText = "確定";
            noDataText= "查無資料";

            searchTitle = "搜尋";
            startSearchText = "開始搜尋";
            searchResultTitle = "搜尋結果";
            meterUnit = "公尺";
            kilometerUnit = "公里";
        }
        else {
            city_group = defaultString.city_group_EN;
            // In English the town spinner keeps this list for good, because selectListener
            // rebuilds the town adapter only in Chinese.
            town_groupfirst = defaultString.town_groupsecond;
            cultural_type = defaultString._options_EN_String;
            locationTitle = "Location";
            cityTitle = "City/County";
            keywordSearchTitle = "Keyword explorer";
            keywordHint = "Keyword";
            loadingTitle = "Loading";
            pleaseWaitText = "Please wait.";
            noticeTitle = "- Error -";
            enterKeywordOrCityText = "keyword or select county/township";
            confirmText = "Confirm";
            noDataText = "no result found";

            searchTitle = "Search";
            searchHint = "Search the Cultural Heritage";
            startSearchText = "Start";
            searchResultTitle = "Search results";
            meterUnit = " m";
            kilometerUnit = " km";

            ((EditText)view.findViewById(R.id.edit)).setHint(searchHint);

        }

        ((TextView) view.findViewById(R.id.textView1)).setText(searchTitle);
        ((TextView) view.findViewById(R.id.textView2)).setText(startSearchText);

        sp_city = (Spinner) view.findViewById(R.id.sp_city);
        sp_town = (Spinner) view.findViewById(R.id.sp_town);
        sp_type = (Spinner) view.findViewById(R.id.sp_type);

        //fix city spinner
        cityAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item, city_group) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(16);
                ((TextView) v).setGravity(Gravity.CENTER);
                return v;
            }
        };

        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_city.setAdapter(cityAdapter);
        // The listener updates selected_city and, in Chinese, swaps the town list;
        // selectListenertown depends on it having stored intFotCitySeclect first.
        sp_city.setOnItemSelectedListener(selectListener);

        //fix town spinner
        townAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item, town_groupfirst) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(16);
                ((TextView) v).setGravity(Gravity.CENTER);
                return v;
            }
        };

        townAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_town.setAdapter(townAdapter);
        sp_town.setOnItemSelectedListener(selectListenertown);

        //fix type spinner
        if (((MainActivity) getActivity()).pageBeforeSeach == 6) {
            newsTypeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, news_type) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v).setTextSize(16);
                    ((TextView) v).setGravity(Gravity.CENTER);
                    return v;
                }
            };


            newsTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_type.setAdapter(newsTypeAdapter);
            sp_type.setOnItemSelectedListener(selectListenerType);
        }else {
            culturalTypeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, cultural_type) {
                @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setTextSize(16);
                        ((TextView) v).setGravity(Gravity.CENTER);
                        return v;
                    }
            };

            culturalTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_type.setAdapter(culturalTypeAdapter);
            sp_type.setOnItemSelectedListener(selectListenerType);
        }


    }


    /**
     * Position of the last selected city, 0 until a city is chosen; selectListenertown uses it as
     * the first index into town_group2.
     */
    private int intFotCitySeclect;

    private AdapterView.OnItemSelectedListener selectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long position) {
            if (UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE)) {
                intFotCitySeclect = i;
                selected_city = city_group[i];

                // Read from the spinner rather than i; both come from sp_city, so both give the
                // same position.
                int index = sp_city.getSelectedItemPosition();
                townAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, town_group2[index]) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setTextSize(16);
                        ((TextView) v).setGravity(Gravity.CENTER);
                        return v;
                    }
                };

                townAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sp_town.setAdapter(townAdapter);
            } else {
                intFotCitySeclect = i;
                selected_city = city_group[i];
            }


        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private AdapterView.OnItemSelectedListener selectListenertown = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long position) {
            // Reads the town from town_group2 row intFotCitySeclect; this holds only while the
            // town spinner shows that row, as it does after a Chinese city selection.
            selected_town = town_group2[intFotCitySeclect][i];
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };


    private AdapterView.OnItemSelectedListener selectListenerType = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long position) {
            // Must index the same array the spinner was built from in setCityTownArray, which is
            // why it repeats the pageBeforeSeach == 6 check.
            if (((MainActivity) getActivity()).pageBeforeSeach == 6){
                selected_Type = news_type[i];
            }else {
                selected_Type = cultural_type[i];
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Only forwards to Fragment; a task already running is not stopped here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    // ANTIQUITIES search
    public class AsyncCallWSAntiquities extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPostExecute(String result) {
            // Only "NoData", "HasError" and a failed call (null) produce the alert. Any other
            // result is not shown here.
            if (result == null || result.equals("NoData") || result.equals("HasError")) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setCancelable(false);
                dialog.setTitle("- 注意 -");
                dialog.setMessage("查無資料");
                dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.show();
                System.out.println("");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        // web service call
        @Override
        protected String doInBackground(Void... params) {


            String NAMESPACE = getString(R.string.WebNAMESPACE);
            String METHOD_NAME = getString(R.string.Antiquities_getSearchAntiquities);
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo city_selected = new PropertyInfo();
            city_selected.setName("selected_city");
            if (selected_city.equals("縣市") || selected_city.equals("全部"))
                city_selected.setValue("");
            else
                city_selected.setValue(selected_city);
            request.addProperty(city_selected);

            PropertyInfo town_selected = new PropertyInfo();
            town_selected.setName("selected_town");
            if (selected_town.equals("鄉鎮") || selected_town.equals("全部"))
                town_selected.setValue("");
            else
                town_selected.setValue(selected_town);

            request.addProperty(town_selected);

            PropertyInfo keyword_selected = new PropertyInfo();
            keyword_selected.setName("keyword");
            keyword_selected.setValue(keyword);
            request.addProperty(keyword_selected);

            PropertyInfo type_selected = new PropertyInfo();
            type_selected.setName("type");
            type_selected.setValue("全部");
            request.addProperty(type_selected);

            try {

                // dotNet = true makes ksoap2 format the envelope the way .NET SOAP services
                // expect; VER11 is SOAP 1.1.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                // The LoadCAs instance lives in a static field of UserDataSetting, so the first
                // task to need HTTPS creates it and later tasks reuse it. This task always calls
                // over HTTPS, whatever Boch_Https holds.
                if (UserDataSetting.mLoadCAs == null)
                    UserDataSetting.mLoadCAs = new LoadCAs(context);
                HttpsTransportSE mAndroidHttpTransport = UserDataSetting.mLoadCAs.setHttpsTransportSE();
                mAndroidHttpTransport.debug = true;

                mAndroidHttpTransport.call(SOAP_ACTION, envelope);
                Object response = envelope.getResponse();
                System.out.println("AsyncCallWSSearch~~~~~~~~~~~~~~~~~~~~~!" + response);
                // All three branches return the reply's text, so "HasError", "NoData" and any
                // other reply reach onPostExecute unchanged; a null response throws in toString
                // and is caught below.
                if (response.toString().equals("HasError"))
                    return response.toString();
                else if (response.toString().equals("NoData")) {
                    return "NoData";
                } else {
                    return response.toString();
                }


            } catch (Exception e) {
                System.out.println("~~~~~~~~~~! Exception" + e.toString());
            }

            // Reached only after an exception, so onPostExecute gets null and shows the alert.
            return null;
        }

    }// end of AsyncCallWSAntiquities class.


    private class AsyncCallWSNEWS extends AsyncTask<Void, Void, String> {
        /**
         * Created on the main thread with the task in the click handler, so the dialog shows
         * before execute() is even called; onPostExecute dismisses it.
         */
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), loadingTitle, pleaseWaitText);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Dismissed before the null check, so the dialog also closes when the call failed.
            progressDialog.dismiss();

            if (result != null) {
                try {
                    // responseJson is written by doInBackground and holds only the latest parsed
                    // response. It is read here only when result is non-null, and "OK" is returned
                    // only after parsing succeeds. A missing key in an entry throws JSONException,
                    // which ends the loop and leaves the list unchanged.
                    JSONArray jsonArray = responseJson.getJSONArray("ActivitiesItemList");
                    // Local list captured by the row click listener below, so taps always read the
                    // list this adapter shows.
                    final ArrayList<CulturByLocInfo> mTargetListForSearch = new ArrayList<CulturByLocInfo>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        CulturByLocInfo aCulturByLocInfo = new CulturByLocInfo();


                        aCulturByLocInfo.mId = jsonObj.getString("UID");
                        aCulturByLocInfo.mLatitude = jsonObj.getString("latitude");
                        aCulturByLocInfo.mLongitude = jsonObj.getString("longitude");
                        aCulturByLocInfo.mName = jsonObj.getString("title");
                        aCulturByLocInfo.mCategoryID = jsonObj.getString("category");
                        aCulturByLocInfo.mstartDate = jsonObj.getString("startDate");
                        aCulturByLocInfo.mendDate = jsonObj.getString("endDate");
                        aCulturByLocInfo.mInfoInt = jsonObj.getString("showInfoInt");
                        aCulturByLocInfo.mtime = jsonObj.getString("time");
                        aCulturByLocInfo.mAddress = jsonObj.getString("location");
                        // Every activities row gets the same fixed class label, unlike the
                        // cultural rows, which take theirs from the reply.
                        aCulturByLocInfo.mClass = "藝文活動";
                        // 透過 Location.distanceBetween 來抓到距離位置
                        if (aCulturByLocInfo.mLatitude.equals("") || aCulturByLocInfo.mLongitude.equals("")) {
                            // do nothing
                        } else {
                            float[] results = new float[1];
                            Double latf = Double.valueOf(aCulturByLocInfo.mLatitude);
                            Double lonf = Double.valueOf(aCulturByLocInfo.mLongitude);


                            // A latitude above 90 is not valid, so such rows are skipped along
                            // with the distance step.
                            if (!(latf > 90.0)){
                            Location.distanceBetween(latf, lonf,
                                    NoticeCenter.getInstance().getLat(), NoticeCenter.getInstance().getLon(), results);
                            // distanceBetween writes meters into results[0]; the int cast
                            // truncates. Example: 850.4 m gives "850.4" plus meterUnit; 1534.0 m
                            // gives distanceNow 1534 and "1.5" plus kilometerUnit.
                            aCulturByLocInfo.distanceNow = (int) results[0];
                            if (aCulturByLocInfo.distanceNow < 1000)
                                aCulturByLocInfo.disatnceString = String.format("%.1f", results[0]) + meterUnit;
                            else
                                aCulturByLocInfo.disatnceString = String.format("%.1f", results[0] / 1000) + kilometerUnit;

                            // tmp_Category was set by this task's doInBackground, and AsyncTask
                            // makes that write visible here. Example: "演唱會" set it to "17", so
                            // only rows whose category is "17" are kept; "0" keeps all.
                            if (aCulturByLocInfo.mCategoryID.equals(tmp_Category)||tmp_Category.equals("0"))

                                mTargetListForSearch.add(aCulturByLocInfo);

                            }

                        }




                    }

                    System.out.println("SearchFinishPage.mTargetListForSearch " + mTargetListForSearch.size());
                    // An empty result still gets an empty adapter, which clears rows from an
                    // earlier search; the toast text here is fixed Chinese, not noDataText.
                    if (mTargetListForSearch.size() == 0) {

                        ListView listView = (ListView) view.findViewById(R.id.lv_search);
                        lv_BtnAdapterMapSearch adapter = new lv_BtnAdapterMapSearch(context, mTargetListForSearch);
                        listView.setAdapter(adapter);
                        Toast.makeText(context, "查無資料", Toast.LENGTH_SHORT).show();

                    } else if (mTargetListForSearch.size() > 0) {


                        ListView listView = (ListView) view.findViewById(R.id.lv_search);
                        lv_BtnAdapterMapSearch adapter = new lv_BtnAdapterMapSearch(context, mTargetListForSearch);
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (position != 0) {
                                    //Go to Map Page
                                    list_onclick = true;
                                    finishSearchPage();
                                    CulturByLocInfo aCulturByLocInfo = mTargetListForSearch.get(position - 1);
                                    Double latf = Double.valueOf(aCulturByLocInfo.mLatitude);
                                    Double lonf = Double.valueOf(aCulturByLocInfo.mLongitude);
                                    ((MainActivity) getActivity()).mMapFragment.CallSearchAsyncNews(new LatLng(latf, lonf), aCulturByLocInfo.mName);
                                    System.out.println("aCulturByLocInfo" + aCulturByLocInfo.mName);
                                    System.out.println("lat/lon" + latf + "/" + lonf);

                                }
                            }
                        });


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        }

        @Override
        protected String doInBackground(Void... voids) {

            String NAMESPACE = getString(R.string.WebNAMESPACE);
            // This method name is a literal, while the other tasks read theirs from string
            // resources.
            String METHOD_NAME = "gettActivitiesBySearchBtn";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            // | evaluates both equals calls; with these two boolean operands the outcome is the
            // same as ||.
            if (selected_city.equals("縣市") | selected_city.equals("全部"))
                request.addProperty("selected_city", "");
            else
                request.addProperty("selected_city", selected_city);

            if (selected_town.equals("鄉鎮") | selected_town.equals("全部"))
                request.addProperty("selected_town", "");
            else
                request.addProperty("selected_town", selected_town);

            request.addProperty("keyword", "" + keyword);

            // The category code is never sent to the service; the service gets city, town and
            // keyword only, and the code is used just in onPostExecute to filter rows.
            switch (selected_Type) {             //0:全部 , 1:音樂類, 2:戲劇類, 3:舞蹈類, 4:親子類, 5:演唱會, 6:展覽類
                case "音樂類":
                    tmp_Category = "1";
                    break;
                case "戲劇類":
                    tmp_Category = "2";
                    break;
                case "舞蹈類":
                    tmp_Category = "3";
                    break;
                case "親子類":
                    tmp_Category = "4";
                    break;
                case "演唱會":
                    tmp_Category = "17";
                    break;
                case "展覽類":
                    tmp_Category = "6";
                    break;
                case "全部":
                    tmp_Category = "0";
                    break;
                default:
                    break;
            }

            // The call below runs on envelope_HTTPS, built in each branch, and the response is
            // read from that envelope.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            try {
                SoapSerializationEnvelope envelope_HTTPS;
                // Boch_Https chooses the transport: false uses plain HTTP to the URL in the
                // HttpTransport string resource, true uses the shared LoadCAs HTTPS transport.
                if (!UserDataSetting.Boch_Https) {
                    envelope_HTTPS = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope_HTTPS.dotNet = true;
                    envelope_HTTPS.setOutputSoapObject(request);
                    HttpTransportSE mAndroidHttpTransport = new HttpTransportSE(getString(R.string.HttpTransport));
                    mAndroidHttpTransport.debug = true;
                    mAndroidHttpTransport.call(SOAP_ACTION, envelope_HTTPS);

                } else {
                    envelope_HTTPS = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope_HTTPS.dotNet = true;
                    envelope_HTTPS.setOutputSoapObject(request);
                    if (UserDataSetting.mLoadCAs == null)
                        UserDataSetting.mLoadCAs = new LoadCAs(getActivity());
                    HttpsTransportSE mAndroidHttpTransport = UserDataSetting.mLoadCAs.setHttpsTransportSE();
                    mAndroidHttpTransport.call(SOAP_ACTION, envelope_HTTPS);
                }

                // A null response makes toString throw; the outer catch handles it and the method
                // returns null.
                Object response = envelope_HTTPS.getResponse();
                System.out.println("~~~~~~~~~~~~~~~~~" + response.toString());
                // "HasError" falls through to return null, so onPostExecute does nothing beyond
                // closing the dialog.
                if (response.toString().equals("HasError")) {
                } else {
                    try {
                        // Any other reply must be a JSON object; a parse failure is logged and
                        // also ends in null.
                        responseJson = new JSONObject(response.toString());

                        return "OK";


                    } catch (JSONException e) {
                        System.out.println("SearchFragment AsyncCallWSNEWS " + e.toString());
                    }

                }

            } catch (Exception ex) {
                System.out.println("SearchFragment AsyncCallWSNEWS exception " + ex.toString());
            }
            return null;
        }


    }




    //////
    private class AsyncCallWS extends AsyncTask<Void, Void, String> {
        /**
         * Shown on creation, before execute(), like the activities task's dialog.
         */
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(),loadingTitle,pleaseWaitText );

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            progressDialog.dismiss();

            if (result != null) {
                try {
                    // The cultural reply keeps its rows under the key getCulturalItemsBySearchBtn,
                    // which is separate from the activities key.
                    JSONArray jsonArray = responseJson.getJSONArray("getCulturalItemsBySearchBtn");
                    // A local list, so an entry that fails to parse leaves the shown list and its
                    // taps as they were.
                    final ArrayList<CulturByLocInfo> mTargetListForSearch = new ArrayList<CulturByLocInfo>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        CulturByLocInfo aCulturByLocInfo = new CulturByLocInfo();


                        // mId is the row's position in the reply, not an id sent by the server;
                        // caseid holds the server's case id.
                        aCulturByLocInfo.mId = String.valueOf(i);
                        aCulturByLocInfo.mLatitude = jsonObj.getString("Lat");
                        aCulturByLocInfo.mLongitude = jsonObj.getString("Lon");
                        aCulturByLocInfo.mName = jsonObj.getString("caseName");
                        aCulturByLocInfo.mType = jsonObj.getString("assetsTypeCodeName");
                        aCulturByLocInfo.mClass = jsonObj.getString("assetsClassifyName");
                        System.out.println("//////////////aCulturByLocInfo.mClass:"+aCulturByLocInfo.mClass);
                        aCulturByLocInfo.mAddress = jsonObj.getString("belongCity");
                        aCulturByLocInfo.mCaseid = jsonObj.getString("caseid");
                        aCulturByLocInfo.images = jsonObj.getString("representImage");

                        // Panorama is optional: a missing key or any value other than the three
                        // casings of "true" leaves PanoramaSite empty, and otherwise it holds that
                        // "true" text.
                        try {




                            String PanoramaState = jsonObj.getString("Panorama");

                            if (PanoramaState.equals("true")||PanoramaState.equals("True")||PanoramaState.equals("TRUE"))
                                aCulturByLocInfo.PanoramaSite = jsonObj.getString("Panorama");
                            else
                                aCulturByLocInfo.PanoramaSite = "";
                        }catch (Exception e){
                            aCulturByLocInfo.PanoramaSite = "";
                        }
                        // 透過 Location.distanceBetween 來抓到距離位置
                        if (aCulturByLocInfo.mLatitude.equals("") || aCulturByLocInfo.mLongitude.equals("")) {
                            // do nothing
                        } else {
                            float[] results = new float[1];
                            Double latf = Double.valueOf(aCulturByLocInfo.mLatitude);
                            Double lonf = Double.valueOf(aCulturByLocInfo.mLongitude);

                            Location.distanceBetween(latf, lonf,
                                    NoticeCenter.getInstance().getLat(), NoticeCenter.getInstance().getLon(), results);
                            aCulturByLocInfo.distanceNow = (int) results[0];
                            // Same meters-or-kilometers text as the activities list. Example:
                            // 999.6 m truncates to 999 and shows "999.6" plus meterUnit.
                            if (aCulturByLocInfo.distanceNow < 1000)
                                aCulturByLocInfo.disatnceString = String.format("%.1f", results[0]) + meterUnit;
                            else
                                aCulturByLocInfo.disatnceString = String.format("%.1f", results[0] / 1000) + kilometerUnit;


                            // filter by type and class
                            if (selected_Type.equals(aCulturByLocInfo.mClass) || selected_Type.equals("全部")||selected_Type.equals("ALL"))

                                mTargetListForSearch.add(aCulturByLocInfo);


                        }


                    }

                    System.out.println("SearchFinishPage.mTargetListForSearch " + mTargetListForSearch.size());
                    // Clears older rows with an empty adapter and shows the localized noDataText.
                    if (mTargetListForSearch.size() == 0) {

                        ListView listView = (ListView) view.findViewById(R.id.lv_search);
                        lv_BtnAdapterMapSearch adapter = new lv_BtnAdapterMapSearch(context, mTargetListForSearch);
                        listView.setAdapter(adapter);
                        Toast.makeText(context, noDataText, Toast.LENGTH_SHORT).show();

                    } else if (mTargetListForSearch.size() > 0) {


                        ListView listView = (ListView) view.findViewById(R.id.lv_search);
                        lv_BtnAdapterMapSearch adapter = new lv_BtnAdapterMapSearch(context, mTargetListForSearch);
                        listView.setAdapter(adapter);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // list_onclick is not set on this path, so finishSearchPage
                                    // takes whichever branch its current value selects.
                                    if (position != 0) {
                                        //Go to Map Page
                                        finishSearchPage();
                                        // Same one-row offset as the activities list: position 0
                                        // is skipped and position n maps to entry n - 1 of the
                                        // list this adapter shows.
                                        CulturByLocInfo aCulturByLocInfo = mTargetListForSearch.get(position - 1);
                                        Double latf = Double.valueOf(aCulturByLocInfo.mLatitude);
                                        Double lonf = Double.valueOf(aCulturByLocInfo.mLongitude);


                                        ((MainActivity)getActivity()).mMapFragment.CallSearchAsyncTasks(new LatLng(latf,lonf),aCulturByLocInfo.mName);


                                    }

                                }
                            });





                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        }


        @Override
        protected String doInBackground(Void... voids) {

            // The service method depends on language: a string resource in Chinese, a literal
            // English variant otherwise.
            String NAMESPACE = getString(R.string.WebNAMESPACE);
            String METHOD_NAME = null;
            if (UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE))
                METHOD_NAME = getString(R.string.Map_getCulturalItemsBySearchBtn);
            else
                METHOD_NAME ="getCulturalItemsBySearchBtn_en";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            // Chinese sends city, town, type and keyword, with placeholders and "全部" sent as
            // empty; English sends only city and keyword, with a city of exactly "all" sent as
            // empty.
            if (UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE)) {
                if (selected_city.equals("縣市") | selected_city.equals("全部"))
                    request.addProperty("selected_city", "");
                else
                    request.addProperty("selected_city", selected_city);

                if (selected_town.equals("鄉鎮") | selected_town.equals("全部"))
                    request.addProperty("selected_town", "");
                else
                    request.addProperty("selected_town", selected_town);

                if(selected_Type.equals("全部"))
                    request.addProperty("selected_type", "");
                else
                    request.addProperty("selected_type", selected_Type);

                request.addProperty("keyword", "" + keyword);
            }
            else {
                if (selected_city.equals("all"))
                    request.addProperty("selected_city", "");
                else
                    request.addProperty("selected_city", selected_city);

                request.addProperty("keyword", keyword);
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // Only this envelope is passed to call(), and the response is read from it.
            SoapSerializationEnvelope envelope_HTTPS = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope_HTTPS.dotNet = true;
            envelope_HTTPS.setOutputSoapObject(request);

            // ksoap2's HttpsTransportSE extends HttpTransportSE, so one variable holds either
            // transport; it is built before the try, so a failure while creating LoadCAs or its
            // transport is not caught in this method.
            HttpTransportSE mAndroidHttpTransport;
            if (!UserDataSetting.Boch_Https) {
                mAndroidHttpTransport = new HttpTransportSE(getString(R.string.HttpTransport));
                mAndroidHttpTransport.debug = true;
            } else {
                if (UserDataSetting.mLoadCAs == null)
                    UserDataSetting.mLoadCAs = new LoadCAs(getActivity());
                mAndroidHttpTransport = UserDataSetting.mLoadCAs.setHttpsTransportSE();
                mAndroidHttpTransport.debug = true;
            }


            try{
                mAndroidHttpTransport.call(SOAP_ACTION, envelope_HTTPS);

                Object response = envelope_HTTPS.getResponse();
                System.out.println("~~~~~~~~~~~~~~~~~" + response.toString());

                // Every reply except "HasError" is parsed as a JSON object, and only a successful
                // parse returns "OK".
                if (!response.toString().equals("HasError")) {
                    try {
                        responseJson = new JSONObject(response.toString());

                        System.out.println("///////////////"+String.valueOf(responseJson));
                        return "OK";

                    } catch (JSONException e) {
                        System.out.println("SearchFragment AsyncCallWS " + e.toString());
                    }
                }
            }catch (Exception ex) {
                System.out.println("SearchFragment AsyncCallWS exception " + ex.toString());
            }

            // Reached on "HasError", on a parse failure or on a failed call; onPostExecute then
            // skips the list update.
            return null;
        }

    }// end of AsyncCallWS class.

}
