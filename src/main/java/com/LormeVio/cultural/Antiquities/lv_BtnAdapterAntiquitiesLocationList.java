/*
 * Binds a list of antiquity maps to rows of the location list. It uses a view holder, so recycled
 * rows skip the view lookups. Each row shows the case name, the class, and either the
 * representImage picture loaded by Picasso or a fixed marker picture.
 */
package com.LormeVio.cultural.Antiquities;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.LormeVio.cultural.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the antiquities held by one keeping unit: caseName, assetsClassifyName and the
 * representImage picture. Row taps are handled by the list's item listener.
 */
public class lv_BtnAdapterAntiquitiesLocationList extends BaseAdapter {
    /**
     * The list is held by reference, not copied.
     */
    private ArrayList<HashMap<String, String>> mAppList;
    private LayoutInflater mInflater;
    private Activity mActivity;

    public lv_BtnAdapterAntiquitiesLocationList(Activity activity, ArrayList<HashMap<String, String>> appList) {
        this.mAppList = appList;
        this.mActivity = activity;
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {return mAppList.size();}

    @Override
    public Object getItem(int i) {return mAppList.get(i);}

    /**
     * Ids are positions, so they do not stay fixed when the list changes.
     */
    @Override
    public long getItemId(int i) {return i;}

    private class ItemView {
        ImageView iv_pic;
        TextView tv_title;
        TextView tv_type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemView itemView;
        if (convertView != null) {
            // A recycled row already carries its ItemView in its tag, set below when the row was
            // first inflated.
            itemView = (ItemView) convertView.getTag();
        } else {
            // attachToRoot is false because the list adds the row itself.
            convertView = mInflater.inflate(R.layout.lv_antiquities_location_item, parent, false);
            itemView = new ItemView();
            itemView.iv_pic = convertView.findViewById(R.id.iv_pic);
            itemView.tv_title = convertView.findViewById(R.id.tv_title);
            itemView.tv_type = convertView.findViewById(R.id.tv_type);
            convertView.setTag(itemView);
        }
        HashMap<String, String> item = mAppList.get(position);
        itemView.tv_title.setText(item.get("caseName"));
        itemView.tv_type.setText(item.get("assetsClassifyName"));
        String image = item.get("representImage");
        // A missing or empty image falls back to the marker drawable. Setting it also replaces any
        // picture left in a recycled row.
        if (image != null && !image.equals("")) {
            Picasso.get().load(image).centerCrop().fit().into(itemView.iv_pic);
        } else {
            itemView.iv_pic.setImageResource(R.drawable.marker_ping8);
        }
        return convertView;
    }
}
