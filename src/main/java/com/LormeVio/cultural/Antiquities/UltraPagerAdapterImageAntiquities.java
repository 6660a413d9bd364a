package com.LormeVio.cultural.Antiquities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Image pager of AntiquitiesDetailPage, fed from a list of URL strings. The page count comes from
 * setSize, not from the list, so callers must keep the two in step. Tapping a page opens that
 * image in the page's full-screen photo view.
 */
public class UltraPagerAdapterImageAntiquities extends PagerAdapter {
    private Activity activity;
    private int size = 0;

    private ArrayList<String> mTargetList = new ArrayList<>();

    //Constructor
    public UltraPagerAdapterImageAntiquities(Activity activity){
        this.activity = activity;
    }
    public void setData(ArrayList<String> mlist){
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
        ImageView imageView = new ImageView(activity);
        container.addView(imageView);

        final String url = mTargetList.get(position);
        // Picasso rejects an empty path: a record without an image keeps a blank page.
        if (!url.equals("")) {
            Picasso.get().load(url).centerCrop().fit().into(imageView);
        }

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((AntiquitiesDetailPage) activity).setPhotoView(url);
            }
        });

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
