/*
 * Shows a list of image URLs as swipeable pages, each an ImageView filled by Picasso, and tapping
 * a page hands a URL derived from that entry to the hosting MapDetailPage. The page count comes
 * from setSize rather than from the list, so both must be set together.
 */
package com.LormeVio.cultural;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class UltraPagerAdapterImage extends PagerAdapter {
    private Activity activity;
    /**
     * Page count reported to the pager; it starts at 0, so no pages appear until setSize is
     * called, and it must not exceed the list length because instantiateItem indexes mTargetList
     * by position.
     */
    private int size = 0;

    private ArrayList<String> mTargetList = new ArrayList<>();

    private String SerialNumber;
    private boolean isMultiScr;
    //Constructor
    public UltraPagerAdapterImage(Activity activity){
        this.activity = activity;
    }
    public void setData(ArrayList<String> mlist){
        mTargetList = mlist;
    }
    public ArrayList<String> getData(){
        return mTargetList;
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

        if (position==0 &&mTargetList.size()==0){
            System.out.println("position == 0 && mTargetList.size() == 0");
            return null;
        }
        /***
         * Here you can change the style according your needs.
         */
        ImageView imageView = new ImageView(activity);
        container.addView(imageView);

        Picasso.get().load(mTargetList.get(position)).centerCrop().fit().into(imageView);
        // Every "_c." in the URL becomes ".", so "a/b_c.jpg" gives "a/b.jpg", while a URL without
        // it passes through unchanged.
        final String url = mTargetList.get(position).replace("_c.", ".");
        
        // The cast requires the adapter's activity to be a MapDetailPage.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((MapDetailPage) activity).setPhotoView(url);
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
