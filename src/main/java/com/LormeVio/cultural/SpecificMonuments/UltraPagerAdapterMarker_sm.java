/*
 * Builds the swipeable marker cards for a monument map. Each page inflates one card from a map in
 * the data list, fills in its title and wires five image buttons. Items whose "catalog" is "構件"
 * show the rl_item row and use the video, audio and smRoute buttons. Other items use the panorama
 * and smRoute2 buttons. The panorama and video buttons pull a path out of a JSON array and start
 * SpecificMonumentsAllView, while the audio button reaches into the hosting activity's map
 * overlays. Callers supply the list with setData and the page count with setSize.
 */
package com.LormeVio.cultural.SpecificMonuments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.LormeVio.cultural.R;
import com.LormeVio.cultural.SpecificMonuments.svgmapview.overlay.BitmapOverlay_OnlyTitle;
import com.LormeVio.cultural.SpecificMonuments.svgmapview.overlay.SVGMapBaseOverlay;
import com.LormeVio.cultural.UserAnalysis;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class UltraPagerAdapterMarker_sm extends PagerAdapter{
    /**
     * Page count reported to the ViewPager. It changes only through setSize and is not tied to
     * mTargetList, so it must not exceed the list size, or instantiateItem's
     * mTargetList.get(position) throws IndexOutOfBoundsException.
     */
    private int size = 0;
    private String caseid = "";

    /**
     * Set to true by every tap on the video button and never reset in this class; it is public so
     * other code can read it.
     */
    public boolean isMovie = false;
    /**
     * Each map is read by the keys "name", "catalog", "pano", "videoArray" and "ComponentId", and
     * toString() is called on "name", "catalog" and "ComponentId" where they are used.
     */
    private ArrayList<HashMap<String, Object>> mTargetList = new ArrayList<HashMap<String, Object>>();
    private boolean isMultiScr;
    private String SerialNumber;
    private Activity activity;

    public UltraPagerAdapterMarker_sm(Activity activity, String caseid) {
        this.activity = activity;
        this.caseid = caseid;
    }

    /**
     * Keeps the caller's list by reference; caseid stays as given to the constructor.
     */
    public void setData(ArrayList<HashMap<String, Object>> mTargetList) {
        this.mTargetList = mTargetList;
        this.caseid = caseid;
    }

    public  ArrayList<HashMap<String, Object>> getData() {
        return mTargetList;
    }

    @Override
    public int getCount() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
            // With an empty list, page 0 gets no view and null is returned, so isViewFromObject
            // matches nothing for it; other positions past the list end are not guarded.
            if (position == 0 && mTargetList.size() == 0) {
                System.out.println("position == 0 && mTargetList.size() == 0");
                return null;
            }
            // The card is inflated without a parent and added to the container by hand;
            // destroyItem removes this same LinearLayout, which is also the returned page key.
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.ultraviewpager_marker_item_sm, null);
            container.addView(linearLayout);
        ((TextView)linearLayout.findViewById(R.id.tv_title)).setText(mTargetList.get(position).get("name").toString());
        if (mTargetList.get(position).get("catalog").toString().equals("構件")){
            ((RelativeLayout)linearLayout.findViewById(R.id.rl_item)).setVisibility(View.VISIBLE);
            ((TextView)linearLayout.findViewById(R.id.tv_title)).setText(mTargetList.get(position).get("name").toString());
        }else{
            ((RelativeLayout)linearLayout.findViewById(R.id.rl_item)).setVisibility(View.GONE);
            ((TextView)linearLayout.findViewById(R.id.tv_title2)).setText(mTargetList.get(position).get("name").toString());
        }

        ((ImageView) linearLayout.findViewById(R.id.smPano)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button reports to UserAnalysis with a different pattern in the last three
                // arguments: panorama 0,1,0, video 1,0,0 and audio 0,0,1. The route buttons report
                // nothing.
                UserAnalysis.getInstance(activity).setAppFuncUse3(3,caseid,0,1,0);
                if (!mTargetList.get(position).get("catalog").toString().equals("構件")){
                    JSONArray mJsArray;
                    String url ="";
                    try {
                        // "pano" holds a JSON array as text, and only the first element's
                        // "panoPath" is used. A parse error, a missing key or an empty array
                        // leaves url as "", which shows the toast instead of starting an activity.
                        mJsArray = new JSONArray( mTargetList.get(position).get("pano").toString());
                        if (mJsArray.length()>0){
                            url = mJsArray.getJSONObject(0).getString("panoPath");
                        }
                    }catch (JSONException e){}
                    if (url.equals("")){
                        Toast.makeText(activity,"此構件目前沒有影片說明。",Toast.LENGTH_SHORT).show();
                    }else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("URL", url);
                        bundle.putString("mode", "allview");
                        // The panorama opens in portrait, while the video button asks for
                        // landscape with the same "allview" mode.
                        bundle.putString("screen", "portrait");
                        bundle.putString("Title",mTargetList.get(position).get("name").toString());
                        bundle.putString("caseid",caseid);
                        bundle.putString("POIid",mTargetList.get(position).get("ComponentId").toString());
                        intent.putExtras(bundle);
                        intent.setClass(activity, SpecificMonumentsAllView.class);
                        activity.startActivity(intent);
                    }
                }
            }
        });

            ((ImageView) linearLayout.findViewById(R.id.smRoute2)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // smRoute2 acts only for items outside "構件" and smRoute only for "構件" items,
                    // so each card has one working route button, and both just open
                    // CheckPermission.
                    if (!mTargetList.get(position).get("catalog").toString().equals("構件")){
                        Intent intent = new Intent();
                        intent.setClass(activity, CheckPermission.class);
                        activity.startActivity(intent);
                    }
                }
            });

            ((ImageView) linearLayout.findViewById(R.id.smVideo)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserAnalysis.getInstance(activity).setAppFuncUse3(3,caseid,1,0,0);

                    isMovie = true;
                    if (mTargetList.get(position).get("catalog") != null){
                        if (mTargetList.get(position).get("catalog").toString().equals("構件")) {
                            JSONArray mJsArray;
                            String url = "";
                            try {
                                // Same first-element rule as the panorama button, reading
                                // "videoArray" and "videoPath". Here an empty url is still passed
                                // on to SpecificMonumentsAllView, with no toast.
                                mJsArray = new JSONArray(mTargetList.get(position).get("videoArray").toString());
                                if (mJsArray.length()>0){
                                    url = mJsArray.getJSONObject(0).getString("videoPath");
                                }
                            } catch(JSONException e){}

                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("URL",url);
                            bundle.putString("mode","allview");
                            bundle.putString("screen","landscape");
                            bundle.putString("Title",mTargetList.get(position).get("name").toString());
                            bundle.putString("caseid", caseid);
                            bundle.putString("POIid",mTargetList.get(position).get("ComponentId").toString());
                            intent.putExtras(bundle);
                            intent.setClass(activity, SpecificMonumentsAllView.class);
                            activity.startActivity(intent);
                        }
                    }
                }
            });
            ((ImageView) linearLayout.findViewById(R.id.smAudio)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserAnalysis.getInstance(activity).setAppFuncUse3(3,caseid,0,0,1);
                    if (mTargetList.get(position).get("catalog") != null){
                        if (mTargetList.get(position).get("catalog").toString().equals("構件")) {
                            // Requires the host activity to be a LocationOverlayActivity; any
                            // other Activity makes these casts throw ClassCastException.
                            System.out.println(((LocationOverlayActivity) activity).mapView.getOverLays().size());
                            // Open the dialog of every pinned map overlay whose title matches this item
                            for (int i = 0; i < ((LocationOverlayActivity) activity).mapView.getOverLays().size(); i++) {
                                if (((SVGMapBaseOverlay) ((LocationOverlayActivity) activity).mapView.getOverLays().get(i)).ping) {
                                    System.out.println(((SVGMapBaseOverlay) ((LocationOverlayActivity) activity).mapView.getOverLays().get(i)).ping);
                                    // Every overlay with ping set is cast to
                                    // BitmapOverlay_OnlyTitle. Title is compared with equals, so
                                    // the match is exact and case sensitive.
                                    BitmapOverlay_OnlyTitle mOverlay = (BitmapOverlay_OnlyTitle) ((LocationOverlayActivity) activity).mapView.getOverLays().get(i);
                                    if (mOverlay.Title.equals(mTargetList.get(position).get("name").toString())) {
                                        mOverlay.mShowDialog(mTargetList.get(position).get("name").toString());
                                    }
                                }
                            }
                        }
                    }
                }
            });

        ((ImageView) linearLayout.findViewById(R.id.smRoute)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mTargetList.get(position).get("catalog") != null){
                if (mTargetList.get(position).get("catalog").toString().equals("構件")){
                    Intent intent = new Intent();
                    intent.setClass(activity, CheckPermission.class);
                    activity.startActivity(intent);
                }
                }
            }
        });

            return linearLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view added in instantiateItem; the cast relies on the page key being that
        // LinearLayout.
        container.removeView((LinearLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so a reference comparison is
        // enough.
        return view == object;
    }

}
