/*
 * Backs a list of map search results. The constructor copies the given list and inserts an empty
 * CulturByLocInfo at index 0, so position 0 renders as a header showing a localized title and
 * every later position renders as a result row. getView reuses recycled rows through an ItemView
 * holder stored as the view tag, then fills the row according to the entry's mClass. Each row's
 * button stores its position, and onClick uses that position to open a detail activity chosen by
 * mClass or MarkerType, or, for "AntiquitiesKeepName", calls the map fragment of the MainActivity
 * that the adapter's Context must then be.
 */
package com.LormeVio.cultural;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.LormeVio.cultural.ActivityNews.NewsDetailPage;
import com.LormeVio.cultural.Antiquities.AntiquitiesDetailPage;
import com.LormeVio.cultural.CulturalModel.CulturByLocInfo;
import com.LormeVio.cultural.CulturalModel.UserDataSetting;
import com.LormeVio.cultural.model.DefaultString;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class lv_BtnAdapterMapSearch extends BaseAdapter implements View.OnClickListener{
    private ArrayList<CulturByLocInfo> mAppList;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Holds whichever row holder getView bound most recently; it is replaced on every call.
     */
    private ItemView itemView;
    private String searchResultTitle;
    public lv_BtnAdapterMapSearch(Context mContext, ArrayList<CulturByLocInfo> appList) {

        // Because the list is copied, later changes to the caller's list do not appear here.
        // Caller index i becomes position i+1, so an empty input still yields a count of 1, the
        // header alone.
        this.mAppList = new ArrayList<CulturByLocInfo>(appList);

        // header row for the "search result" title
        this.mAppList.add(0, new CulturByLocInfo());
        this.mContext = mContext;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {return mAppList.size();}

    @Override
    public Object getItem(int i) {return mAppList.get(i);}

    @Override
    public long getItemId(int i) {return i;}
    private class ItemView {
        ImageView       iv_title;
        TextView        title;
        TextView        type;
        TextView        tv_location;
        Button          bt;
        RelativeLayout  mask;
        TextView        distance;
        RelativeLayout rl_title, rl_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            // A recycled view carries the holder that was set as its tag when it was first
            // inflated.
            this.itemView = (ItemView) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.simpleadapter_map_search, null);
            itemView = new ItemView();
            itemView.iv_title = convertView.findViewById(R.id.iv_title);
            itemView.title = convertView.findViewById(R.id.title);
            itemView.type = convertView.findViewById(R.id.type);
            itemView.tv_location = convertView.findViewById(R.id.tv_location);
            itemView.bt = convertView.findViewById(R.id.bt);
            itemView.mask = convertView.findViewById(R.id.mask);
            itemView.distance = convertView.findViewById(R.id.distance);
            itemView.rl_title = convertView.findViewById(R.id.rl_title);
            itemView.rl_item = convertView.findViewById(R.id.rl_item);
            convertView.setTag(itemView);
        }


        // Decided on every call, so a language change shows up as soon as rows are rebound.
        if(UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE)){
            searchResultTitle = "搜尋結果";
        }
        else
            searchResultTitle = "Search Result";

        // Looked up directly on each call and set on every row. Item rows set it too, even though
        // their title layout is hidden.
        TextView t=convertView.findViewById(R.id.search_rlt);
        t.setText(searchResultTitle);


            // Position 0 is the dummy header entry, so none of its data fields are read.
            if (position == 0) {
                itemView.rl_item.setVisibility(View.GONE);
                itemView.rl_title.setVisibility(View.VISIBLE);
            } else {
                itemView.rl_item.setVisibility(View.VISIBLE);
                itemView.rl_title.setVisibility(View.GONE);
                itemView.title.setText(mAppList.get(position).mName);
                itemView.tv_location.setText(mAppList.get(position).mAddress);

                // 藝文活動
                if("藝文活動".equals(mAppList.get(position).mClass)){
                   // Event rows show no picture and take their type label from mCategoryID. Only
                   // ids "1", "2", "3", "4", "6" and "17" set a label; other rows show none.
                   CardView img = convertView.findViewById(R.id.cv);
                   img.setVisibility(View.GONE);
                   // Clearing the label first matters because the view may be recycled: a null or
                   // unmatched mCategoryID would otherwise keep the previous row's label.
                   itemView.type.setText("");
                    if (mAppList.get(position).mCategoryID != null) {
                        switch (mAppList.get(position).mCategoryID) {
                            // 音樂
                            case "1":
                                itemView.type.setText("音樂類");
                                break;
                            // 戲劇
                            case "2":
                                itemView.type.setText("戲劇類");
                                break;
                            // 舞蹈
                            case "3":
                                itemView.type.setText("舞蹈類");
                                break;
                            // 親子
                            case "4":
                                itemView.type.setText("親子類");
                                break;
                            // 展覽
                            case "6":
                                itemView.type.setText("展覽類");
                                break;
                            case "17":
                                itemView.type.setText("演唱會");
                                break;

                        }
                    }
                }else{
                    // Shown again because a recycled view may come from an event row, which hid
                    // the image card.
                    CardView img = convertView.findViewById(R.id.cv);
                    img.setVisibility(View.VISIBLE);
                    itemView.type.setText(mAppList.get(position).mClass);
                    // Loads the image from the entry's images field, scaled to fill the view and
                    // cropped at the center.
                    Picasso.get().load(mAppList.get(position).images).centerCrop().fit().into(itemView.iv_title);
                }
                itemView.mask.setVisibility(View.GONE);
                // onClick reads this position back to find the entry, and the header is skipped
                // there.
                itemView.bt.setTag(position);
                itemView.bt.setOnClickListener(this);

                // Chinese shows the distance prefixed with "距離"; any other language shows the
                // distance text alone.
                if(UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE))
                itemView.distance.setText("距離"+mAppList.get(position).disatnceString);
                else
                itemView.distance.setText(mAppList.get(position).disatnceString);
            }

        return convertView;
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt){
            // The tag is the Integer set in getView and is unboxed here.
            int position = (int) v.getTag();
            //跳至說明頁面
            if(position != 0){

                // mClass is the receiver of equals here, so this check needs a non-null mClass,
                // unlike the null-tolerant check in getView. Event rows pass mId, the coordinates
                // and the address.
                if (mAppList.get(position).mClass.equals("藝文活動")){
                    Intent intent = new Intent();
                    intent.setClass( mContext , NewsDetailPage.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("caseName", mAppList.get(position).mName);
                    bundle.putString("caseid", mAppList.get(position).mId);
                    bundle.putString("latitude", mAppList.get(position).mLatitude);
                    bundle.putString("longitude", mAppList.get(position).mLongitude);
                    bundle.putString("address", mAppList.get(position).mAddress);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }

              else  if(mAppList.get(position).MarkerType.equals("CulturalTour")) {
                    // Passes mCaseid under the key "caseid", all lower case.
                    Intent intent = new Intent();
                    intent.setClass( mContext , MapDetailPage.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("caseid", mAppList.get(position).mCaseid);
                    bundle.putString("caseName", mAppList.get(position).mName);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
                else if(mAppList.get(position).MarkerType.equals("Antiquities")) {

                       Intent intent = new Intent();
                       intent.setClass( mContext , AntiquitiesDetailPage.class);
                       Bundle bundle = new Bundle();
                       // This target reads the key "caseId" with a capital I, which differs from
                       // the MapDetailPage key.
                       bundle.putString("caseId", mAppList.get(position).mCaseid);
                       bundle.putString("caseName", mAppList.get(position).mName);
                       intent.putExtras(bundle);
                       mContext.startActivity(intent);
                }

                else if(mAppList.get(position).MarkerType.equals("AntiquitiesKeepName")) {
                    ((MainActivity) mContext).mMapFragment.setAsyncCallWSAntiquitiesList(mAppList.get(position).mName);
                }


            }
        }
    }

}
