/*
 * Builds one page per announcement map for a ViewPager. Each page shows the title and info entries
 * and, when tapped, opens the url entry with an ACTION_VIEW intent if the url starts with http.
 * The data list and the page count are set separately, so setSize must not exceed the list size,
 * or instantiateItem reads past the list.
 */
package com.LormeVio.cultural;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Announcement pager of the start dialog, fed with maps of newsid, title, info and url. A tap on a
 * page with a url opens it. The page count comes from setSize, as in UltraPagerAdapterImage.
 */
public class UltraPagerAdapterBanner extends PagerAdapter {
    private Activity activity;
    private int size = 0;

    private ArrayList<HashMap<String, String>> mTargetList = new ArrayList<>();

    //Constructor
    public UltraPagerAdapterBanner(Activity activity){
        this.activity = activity;
    }
    public void setData(ArrayList<HashMap<String, String>> mlist){
        mTargetList = mlist;
    }
    @Override
    public int getCount() {
        return size;
    }

    public void setSize(int size){
        this.size = size;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // With no data the first position yields null and no view is added.
        if (position==0 &&mTargetList.size()==0){
            return null;
        }
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(container.getContext())
                .inflate(R.layout.ultraviewpager_banner_item, null);
        container.addView(linearLayout);

        final HashMap<String, String> news = mTargetList.get(position);
        ((TextView) linearLayout.findViewById(R.id.tv_title)).setText(news.get("title"));
        ((TextView) linearLayout.findViewById(R.id.tv_info)).setText(news.get("info"));

        // The url is read once here, so the click listener keeps this page's url even if setData
        // later swaps the list.
        final String url = news.get("url");
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (url != null && url.startsWith("http")) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });

        return linearLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object returned by instantiateItem, so identity decides
        // the match.
        return view == object;
    }

}
