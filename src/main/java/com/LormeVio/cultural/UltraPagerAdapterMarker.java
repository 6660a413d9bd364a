/*
 * Pages a list of CulturByLocInfo records as cards in a ViewPager, each card showing title, place,
 * type and distance plus an optional picture loaded with Picasso. The page number given to the
 * constructor decides how every card is filled, styled and where a tap leads. The host sets the
 * records with setData and the page count with setSize, because getCount reports the given size
 * rather than the list length. instantiateItem inflates one card per position, fills its text from
 * the record at that position, then wires a click handler that either opens a detail activity or
 * asks the map fragment for a list, depending on the page number and the record's MarkerType.
 */
package com.LormeVio.cultural;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.LormeVio.cultural.ActivityNews.NewsDetailPage;
import com.LormeVio.cultural.Antiquities.AntiquitiesDetailPage;
import com.LormeVio.cultural.CulturalModel.CulturByLocInfo;
import com.LormeVio.cultural.CulturalModel.UserDataSetting;
import com.LormeVio.cultural.SpecificMonuments.LocationOverlayActivity;
import com.LormeVio.cultural.SpecificMonuments.SpecificMonumentsMainList;
import com.LormeVio.cultural.model.DefaultString;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class UltraPagerAdapterMarker extends PagerAdapter {
    private Activity activity;
    private int size = 0;
    /**
     * Page mode given at construction; 4 and 6 switch the card content, click target and styling,
     * and 5 only affects whether the picture frame is hidden.
     */
    private int pageNow ;
    private ArrayList<CulturByLocInfo> mTargetList = new ArrayList<>();
    private String SerialNumber;
    private boolean isMultiScr;
    /**
     * Rebuilt on every instantiateItem from the user's language and prepended to each card's
     * distance text.
     */
    private String distancePrefix;

    //Constructor
    public UltraPagerAdapterMarker(Activity activity, int page_now){
        this.activity = activity;
        pageNow = page_now;
    }
    public void setData(ArrayList<CulturByLocInfo> mlist){
        mTargetList = mlist;
    }
    public ArrayList<CulturByLocInfo> getData(){
        return mTargetList;
    }
    @Override
    public int getCount() {
        return size;
    }

    /**
     * Sets what getCount reports; keep it no larger than the list given to setData, since each
     * position indexes that list.
     */
    public void setSize(int size){
        this.size = size;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        if (position==0 &&mTargetList.size()==0){
            System.out.println("position == 0 && mTargetList.size() == 0");
            return null;
        }
        /***
         * Here you can change the style according your needs.
         */
        if(UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE)){
            // A Chinese UI prefixes the distance with this label; every other language shows the
            // distance string alone.
            distancePrefix = "距離";
        }else {
            distancePrefix = "";
        }


        // Inflated without a parent and added to the container by hand, so the view returned below
        // is the same object that isViewFromObject compares and destroyItem removes.
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(container.getContext())
                .inflate(R.layout.ultraviewpager_marker_item, null);
        container.addView(linearLayout);

        // Mode 6 fills the card from mName, mlocation and the category ID and sets no picture; the
        // ID is written first so that an ID not listed in the switch, such as "5", stays on the
        // card as raw text.
        if(pageNow == 6){
            ((TextView)linearLayout.findViewById(R.id.tv_title)).setText(mTargetList.get(position).mName);
            ((TextView)linearLayout.findViewById(R.id.tv_location)).setText(mTargetList.get(position).mlocation);
            ((TextView)linearLayout.findViewById(R.id.tv_type)).setText(mTargetList.get(position).mCategoryID);
            // A null category ID makes the string switch throw a NullPointerException; the catch
            // logs it so that the distance line below is still filled.
            try {
                switch (mTargetList.get(position).mCategoryID) {
                    case "1":
                        ((TextView)linearLayout.findViewById(R.id.tv_type)).setText("音樂類");
                        break;
                    case "2":
                        ((TextView)linearLayout.findViewById(R.id.tv_type)).setText("戲劇類");
                        break;
                    case "3":
                        ((TextView)linearLayout.findViewById(R.id.tv_type)).setText("舞蹈類");
                        break;
                    case "4":
                        ((TextView)linearLayout.findViewById(R.id.tv_type)).setText("親子類");
                        break;
                    case "6":
                        ((TextView)linearLayout.findViewById(R.id.tv_type)).setText("展覽類");
                        break;
                    case "17":
                        ((TextView)linearLayout.findViewById(R.id.tv_type)).setText("演唱會");
                        break;
                }
            }catch (Exception e){
                System.out.println("~~~~~~~~~~~~~~~~~~~"+"an_category"+mTargetList.get(position).mCategoryID);
            }
            ((TextView)linearLayout.findViewById(R.id.distance)).setText(distancePrefix+mTargetList.get(position).disatnceString);
        }
        else if (mTargetList.get(position).mCaseName!=null){
            ((TextView)linearLayout.findViewById(R.id.tv_title)).setText(mTargetList.get(position).mCaseName);
            ((TextView)linearLayout.findViewById(R.id.tv_location)).setText(mTargetList.get(position).mName);
            ((TextView)linearLayout.findViewById(R.id.tv_type)).setText(mTargetList.get(position).mClass);
            ((TextView)linearLayout.findViewById(R.id.distance)).setText(distancePrefix+mTargetList.get(position).disatnceString);
            // Records with a case name use it as the title and show mName as the location; a
            // failure while starting the Picasso load is logged and the card keeps its text
            // without a picture.
            try{
                Picasso.get().load(mTargetList.get(position).images).centerCrop().fit()
                        .into((ImageView) linearLayout.findViewById(R.id.iv_pic));
            }catch(Exception e){
                System.out.println("....................error1 "+e.toString());
            }
        } else {
            ((TextView)linearLayout.findViewById(R.id.tv_title)).setText(mTargetList.get(position).mName);
            ((TextView)linearLayout.findViewById(R.id.tv_location)).setText(mTargetList.get(position).mAddress);
            ((TextView)linearLayout.findViewById(R.id.tv_type)).setText(mTargetList.get(position).mClass);
            ((TextView)linearLayout.findViewById(R.id.distance)).setText(distancePrefix+mTargetList.get(position).disatnceString);
            // Records without a case name show mName and mAddress and load the picture the same
            // way, but here a load failure also changes the record itself.
            try{
                Picasso.get().load(mTargetList.get(position).images).centerCrop().fit()
                        .into((ImageView) linearLayout.findViewById(R.id.iv_pic));
            }catch(Exception e){
                System.out.println("....................error "+e.toString());
                // The record is retagged as ActivityNews with mId copied from mCaseid, so on a
                // page other than 4 or 6 a later tap routes it to NewsDetailPage; the change stays
                // in the list object that setData supplied and getData returns.
                mTargetList.get(position).MarkerType = "ActivityNews";
                mTargetList.get(position).mId =mTargetList.get(position).mCaseid;
            }
        }

        ((CardView) linearLayout.findViewById(R.id.cv)).setOnClickListener(new View.OnClickListener() {
            // Tap routing checks the page mode first and the record's MarkerType only after that:
            // modes 4 and 6 always win, then CulturalTour, Antiquities, AntiquitiesKeepName and
            // ActivityNews are matched in that order, and any other type does nothing.
            // AntiquitiesKeepName opens no activity but asks MainActivity's map fragment to load
            // antiquities for the record's name. Every branch except mode 4 casts the activity to
            // MainActivity.
            @Override
            public void onClick(View v) {
                // Mode 4 opens LocationOverlayActivity with the case name and ID, and also records
                // both in static fields of SpecificMonumentsMainList.
                if(pageNow == 4){
                    Intent intent = new Intent();
                    intent.setClass(activity, LocationOverlayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("caseName", mTargetList.get(position).mName);
                    bundle.putString("caseid", mTargetList.get(position).mCaseid);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    SpecificMonumentsMainList.caseIdForUserAnalysisInSpecificMonuments = mTargetList.get(position).mCaseid;
                    SpecificMonumentsMainList.caseNameForUserAnalysisInSpecificMonuments = mTargetList.get(position).mName;
                }
                else if (pageNow == 6){
                    // Mode 6 sends mId under the "caseid" key, while the ActivityNews branch sends
                    // mCaseid under the same key to the same activity.
                    Intent intent = new Intent();
                    intent.setClass(activity, NewsDetailPage.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("caseName", mTargetList.get(position).mName);
                    bundle.putString("caseid", mTargetList.get(position).mId);
                    bundle.putString("latitude", mTargetList.get(position).mLatitude);
                    bundle.putString("longitude", mTargetList.get(position).mLongitude);
                    bundle.putString("address", mTargetList.get(position).mAddress);
                    ((MainActivity)activity).clickTitle = mTargetList.get(position).mName;
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
                else if (mTargetList.get(position).MarkerType.equals("CulturalTour")){
                    // CulturalTour opens MapDetailPage, and MainActivity's clickTitle is set to
                    // the tapped record's name before the activity starts.
                    Intent intent = new Intent();
                    intent.setClass(activity, MapDetailPage.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("caseid", mTargetList.get(position).mCaseid);
                    bundle.putString("caseName", mTargetList.get(position).mName);
                    bundle.putString("latitude", mTargetList.get(position).mLatitude);
                    bundle.putString("longitude", mTargetList.get(position).mLongitude);
                    bundle.putString("address", mTargetList.get(position).mAddress);
                    ((MainActivity)activity).clickTitle = mTargetList.get(position).mName;
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
                else if (mTargetList.get(position).MarkerType.equals("Antiquities")){
                    // Only this branch uses the key "caseId" with a capital I, so
                    // AntiquitiesDetailPage must read that spelling.
                    Intent intent = new Intent();
                    intent.setClass(activity, AntiquitiesDetailPage.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("caseId",  mTargetList.get(position).mCaseid);
                    bundle.putString("caseName", mTargetList.get(position).mName);
                    bundle.putString("latitude", mTargetList.get(position).mLatitude);
                    bundle.putString("longitude", mTargetList.get(position).mLongitude);
                    bundle.putString("address", mTargetList.get(position).mAddress);
                    ((MainActivity)activity).clickTitle = mTargetList.get(position).mName;
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
                else if (mTargetList.get(position).MarkerType.equals("AntiquitiesKeepName")){
                    ((MainActivity)activity).mMapFragment.setAsyncCallWSAntiquitiesList(mTargetList.get(position).mName);
                }
                else if (mTargetList.get(position).MarkerType.equals("ActivityNews")){
                    // Reached by records tagged ActivityNews, including those retagged above when
                    // their picture load failed.
                    Intent intent = new Intent();
                    intent.setClass(activity, NewsDetailPage.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("caseName", mTargetList.get(position).mName);
                    bundle.putString("caseid", mTargetList.get(position).mCaseid);
                    bundle.putString("latitude", mTargetList.get(position).mLatitude);
                    bundle.putString("longitude", mTargetList.get(position).mLongitude);
                    bundle.putString("address", mTargetList.get(position).mAddress);
                    ((MainActivity)activity).clickTitle = mTargetList.get(position).mName;
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            }
        });

        // Styling by mode: 4 shows the picture frame with its own bar color and icons, and 6 hides
        // the frame with another color and icon set. Otherwise the frame is hidden only in mode 5
        // when images is exactly the empty string; a null images value keeps it visible, since
        // "".equals(null) is false.
        if(pageNow==4){
            ((CardView) linearLayout.findViewById(R.id.cv_pic)).setVisibility(View.VISIBLE);
            ((RelativeLayout) linearLayout.findViewById(R.id.rl_bottom_color)).setBackgroundColor(Color.parseColor("#0CB2D0"));
            ((ImageView) linearLayout.findViewById(R.id.iv_location)).setImageBitmap(BitmapFactory
                    .decodeResource(activity.getResources(), R.drawable.icon_uitem3));
            ((ImageView) linearLayout.findViewById(R.id.iv_distance)).setImageBitmap(BitmapFactory
                    .decodeResource(activity.getResources(), R.drawable.icon_uitem4));

        }else if(pageNow == 6){
            ((CardView) linearLayout.findViewById(R.id.cv_pic)).setVisibility(View.GONE);
            ((RelativeLayout) linearLayout.findViewById(R.id.rl_bottom_color)).setBackgroundColor(Color.parseColor("#9D6FFF"));
            ((ImageView) linearLayout.findViewById(R.id.iv_location)).setImageBitmap(BitmapFactory
                    .decodeResource(activity.getResources(), R.drawable.icon_an_u1));
            ((ImageView) linearLayout.findViewById(R.id.iv_distance)).setImageBitmap(BitmapFactory
                    .decodeResource(activity.getResources(), R.drawable.icon_an_u2));

        }
        else if(pageNow ==5 && "".equals(mTargetList.get(position).images)) {
            ((CardView) linearLayout.findViewById(R.id.cv_pic)).setVisibility(View.GONE);
            ((RelativeLayout) linearLayout.findViewById(R.id.rl_bottom_color)).setBackgroundColor(Color.parseColor("#ff726a"));
        }else{
            ((CardView) linearLayout.findViewById(R.id.cv_pic)).setVisibility(View.VISIBLE);
            ((RelativeLayout) linearLayout.findViewById(R.id.rl_bottom_color)).setBackgroundColor(Color.parseColor("#ff726a"));
        }

        // The returned view is the page key that the pager later hands back to destroyItem and
        // isViewFromObject.
        return linearLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the card added in instantiateItem; the cast requires the key to be that
        // LinearLayout.
        container.removeView((LinearLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
