/*
 * Fills list rows from CulturByLocInfo items and routes each row's button to a detail screen.
 * getView reuses rows through an ItemView holder stored in each row's tag and writes the name,
 * location, type label, image and distance text. It also tags the button with its position.
 * onClick, with the adapter itself as the button listener, reads that position back and picks the
 * target from the item's class and MarkerType. The language for the distance prefix is read from
 * UserDataSetting each time a row is bound.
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
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.LormeVio.cultural.ActivityNews.NewsDetailPage;
import com.LormeVio.cultural.Antiquities.AntiquitiesDetailPage;
import com.LormeVio.cultural.CulturalModel.CulturByLocInfo;
import com.LormeVio.cultural.CulturalModel.UserDataSetting;
import com.LormeVio.cultural.SpecificMonuments.LocationOverlayActivity;
import com.LormeVio.cultural.SpecificMonuments.SpecificMonumentsMainList;
import com.LormeVio.cultural.model.DefaultString;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of the map list (one per shown item, no title row). A row tap is handled by the list's
 * item listener; the button on each row opens the matching detail page.
 */
public class lv_BtnAdapter_MapList extends BaseAdapter implements View.OnClickListener{
    private ArrayList<CulturByLocInfo> mAppList;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Holder of the row being bound; it is reassigned on every getView call, so it is only valid
     * within that call.
     */
    private ItemView itemView;
    public lv_BtnAdapter_MapList(Context mContext, ArrayList<CulturByLocInfo> appList) {
        this.mAppList = appList;
        this.mContext = mContext;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {return mAppList.size();}

    @Override
    public Object getItem(int i) {return mAppList.get(i);}

    @Override
    public long getItemId(int i) {return i;}
    /**
     * Views looked up once per row, so findViewById runs only when a row is first inflated.
     */
    private class ItemView {
        ImageView       iv_title;
        TextView        title;
        TextView        type;
        TextView        tv_location;
        Button          bt;
        TextView        distance;
        CardView        cv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            this.itemView = (ItemView) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.simpleadapter_map_list, null);
            itemView = new ItemView();
            itemView.iv_title = convertView.findViewById(R.id.iv_title);
            itemView.title = convertView.findViewById(R.id.title);
            itemView.type = convertView.findViewById(R.id.type);
            itemView.tv_location = convertView.findViewById(R.id.tv_location);
            itemView.bt = convertView.findViewById(R.id.bt);
            itemView.distance = convertView.findViewById(R.id.distance);
            itemView.cv = convertView.findViewById(R.id.cv);
            convertView.setTag(itemView);
        }
        CulturByLocInfo info = mAppList.get(position);
        itemView.title.setText(info.mName);
        // The case name is preferred as location text; the address is shown only when the case
        // name is null.
        itemView.tv_location.setText(info.mCaseName != null ? info.mCaseName : info.mAddress);

        // 藝文活動
        if("藝文活動".equals(info.mClass)){
            // Events have no picture card; visibility is set on both branches because a recycled
            // row may come from the other kind.
            itemView.cv.setVisibility(View.GONE);
            // The raw category id is set first, so an id with no case below, such as "5", is shown
            // as it is, while "17" becomes 演唱會.
            itemView.type.setText(info.mCategoryID);
            if (info.mCategoryID != null) {
                switch (info.mCategoryID) {
                    case "1":
                        itemView.type.setText("音樂類");
                        break;
                    case "2":
                        itemView.type.setText("戲劇類");
                        break;
                    case "3":
                        itemView.type.setText("舞蹈類");
                        break;
                    case "4":
                        itemView.type.setText("親子類");
                        break;
                    case "6":
                        itemView.type.setText("展覽類");
                        break;
                    case "17":
                        itemView.type.setText("演唱會");
                        break;
                }
            }
        }else{
            itemView.cv.setVisibility(View.VISIBLE);
            itemView.type.setText(info.mClass);
            // Clearing the image when there is no url keeps a recycled row from showing the
            // previous item's picture.
            if (info.images != null && !info.images.equals("")) {
                Picasso.get().load(info.images).centerCrop().fit().into(itemView.iv_title);
            } else {
                itemView.iv_title.setImageDrawable(null);
            }
        }
        // The position tag tells the single shared listener which item was tapped.
        itemView.bt.setTag(position);
        itemView.bt.setOnClickListener(this);

        // Only the Chinese text gets the 距離 prefix; English shows the distance string alone.
        if(UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE))
            itemView.distance.setText("距離"+info.disatnceString);
        else
            itemView.distance.setText(info.disatnceString);

        return convertView;
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt){
            int position = (int) v.getTag();
            CulturByLocInfo info = mAppList.get(position);
            // Same targets as the cards: the expert-guide page opens the indoor guide, events go
            // by class, the rest by MarkerType.
            if (mContext instanceof MainActivity && ((MainActivity) mContext).pageNow == 4){
                Intent intent = new Intent();
                intent.setClass(mContext, LocationOverlayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("caseName", info.mName);
                bundle.putString("caseid", info.mCaseid);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                // After the guide starts, the case id and name are also kept in
                // SpecificMonumentsMainList's static fields.
                SpecificMonumentsMainList.caseIdForUserAnalysisInSpecificMonuments = info.mCaseid;
                SpecificMonumentsMainList.caseNameForUserAnalysisInSpecificMonuments = info.mName;
            } else if ("藝文活動".equals(info.mClass)){
                Intent intent = new Intent();
                intent.setClass( mContext , NewsDetailPage.class);
                Bundle bundle = new Bundle();
                bundle.putString("caseName", info.mName);
                // Events pass mId rather than mCaseid, plus coordinates and address.
                bundle.putString("caseid", info.mId);
                bundle.putString("latitude", info.mLatitude);
                bundle.putString("longitude", info.mLongitude);
                bundle.putString("address", info.mAddress);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            } else if(info.MarkerType.equals("CulturalTour")) {
                Intent intent = new Intent();
                intent.setClass( mContext , MapDetailPage.class);
                Bundle bundle = new Bundle();
                bundle.putString("caseid", info.mCaseid);
                bundle.putString("caseName", info.mName);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            } else if(info.MarkerType.equals("Antiquities")) {
                Intent intent = new Intent();
                intent.setClass( mContext , AntiquitiesDetailPage.class);
                Bundle bundle = new Bundle();
                // This page takes the key caseId with a capital I, unlike the other targets.
                bundle.putString("caseId", info.mCaseid);
                bundle.putString("caseName", info.mName);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            } else if(info.MarkerType.equals("AntiquitiesKeepName")) {
                ((MainActivity) mContext).mMapFragment.setAsyncCallWSAntiquitiesList(info.mName);
            } else if(info.MarkerType.equals("ActivityNews")) {
                Intent intent = new Intent();
                intent.setClass( mContext , NewsDetailPage.class);
                Bundle bundle = new Bundle();
                bundle.putString("caseName", info.mName);
                bundle.putString("caseid", info.mCaseid);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        }
    }

}
