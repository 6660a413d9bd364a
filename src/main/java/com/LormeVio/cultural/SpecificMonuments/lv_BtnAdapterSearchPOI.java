/*
 * Binds Object-valued maps to rows of the sm_listview_search layout, showing "name", an icon
 * chosen by "type" and a computed distance. distanceText measures from the item's "lat" and "lon"
 * to the position held by the NoticeCenter singleton and formats the result in metres or
 * kilometres. Rows reuse an ItemView holder kept in the view's tag.
 */
package com.LormeVio.cultural.SpecificMonuments;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.LormeVio.cultural.R;
import com.LormeVio.cultural.model.NoticeCenter;

import java.util.ArrayList;
import java.util.HashMap;

public class lv_BtnAdapterSearchPOI extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private ArrayList<HashMap<String, Object>> al;
    /**
     * Reassigned on every getView call, so it only refers to the holder of the row currently being
     * bound.
     */
    private ItemView itemView;


    public lv_BtnAdapterSearchPOI(Context context, ArrayList<HashMap<String, Object>> all){
        this.al = all;
        this.context = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return al.size();
    }

    @Override
    public Object getItem(int position) {
        return al.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            // 得到先前所儲存的ItemView
            itemView = (lv_BtnAdapterSearchPOI.ItemView) convertView.getTag();

        } else {
            convertView = mInflater.inflate(R.layout.sm_listview_search,null);
            itemView=new lv_BtnAdapterSearchPOI.ItemView();
            itemView.textView5=(TextView) convertView.findViewById(R.id.textView5);
            itemView.imageView2=(ImageView) convertView.findViewById(R.id.imageView2);

            itemView.textView96=(TextView)convertView.findViewById(R.id.textView96);
            convertView.setTag(itemView);


        }
        // "name" must be present, because toString() on a missing value throws
        // NullPointerException.
        itemView.textView5.setText(al.get(position).get("name").toString());
        if (al.get(position).get("type") !=null) {
            System.out.println("al.get(position).get(\"type\") " + al.get(position).get("type"));
            if (al.get(position).get("type").toString().equals("b")) {
                itemView.imageView2.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_marker_sm1));
            } else if (al.get(position).get("type").toString().equals("a")) {
                itemView.imageView2.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_marker_sm1));
            } else {
                itemView.imageView2.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_marker_sm1));
            }
        }else{
            itemView.imageView2.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.bochafinal));
        }
        itemView.textView96.setText(distanceText(position));
        return convertView;

    }

    /**
     * Location.distanceBetween writes the distance in metres into results[0]. Under 1 km the text
     * is whole metres, truncated, so 350.7 m gives "350公尺". Below 1 m it is fixed at "0.5公尺". From
     * 1 km up it is whole kilometres, also truncated, so 2750 m gives distanceTK 2.75 and "2公里".
     */
    public String distanceText(int position){

        // "lat" and "lon" are parsed from their string forms, so a missing key throws
        // NullPointerException and non-numeric text throws NumberFormatException, both from inside
        // getView.
        double Lat=Double.valueOf(al.get(position).get("lat").toString()).doubleValue();
        double Lon=Double.valueOf(al.get(position).get("lon").toString()).doubleValue();
        float[] results =new float[1] ;
        // The other end is the position NoticeCenter holds at bind time, and the distance is
        // recomputed each time the row is bound.
        Location.distanceBetween(Lat, Lon, NoticeCenter.getInstance().getLat(),NoticeCenter.getInstance().getLon(), results);
        float distance=results[0];
        float distanceTK=distance/1000;
        // Exactly 1000 m gives distanceTK 1.0, which is not below 1, so it shows "1公里".
        if (distanceTK<1) {
            if (distance<1){
                distanceTK=(float)0.5;
                return distanceTK+"公尺";
            }
            return (int)distance+"公尺";
        }
        else{
            return (int)distanceTK+"公里";
        }

    }

    private class ItemView {
        TextView textView5;
        ImageView imageView2;
        TextView textView96;


    }
}
