/*
 * Binds a list of string maps to rows of the sm_listview_search layout for a search list. Each row
 * shows "name", an icon chosen by "type" and the stored distance text "dis". Rows are recycled
 * through an ItemView holder kept as the view's tag.
 */
package com.LormeVio.cultural.SpecificMonuments;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.LormeVio.cultural.R;

import java.util.ArrayList;
import java.util.HashMap;

public class lv_BtnAdapterSearch extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private ArrayList<HashMap<String, String>> al;
    /**
     * Reassigned on every getView call, so it only refers to the holder of the row being bound and
     * carries nothing between rows.
     */
    private lv_BtnAdapterSearch.ItemView itemView;


    public lv_BtnAdapterSearch(Context context, ArrayList<HashMap<String, String>> all){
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
        // A recycled row already carries the ItemView set as its tag in the branch below, so the
        // findViewById lookups run once per inflated row.
        if (convertView != null) {
            // 得到先前所儲存的ItemView
            itemView = (lv_BtnAdapterSearch.ItemView) convertView.getTag();

        } else {
            // Inflated without a parent; the returned view is what the ListView attaches.
            convertView = mInflater.inflate(R.layout.sm_listview_search,null);
            itemView=new lv_BtnAdapterSearch.ItemView();
            itemView.textView5=(TextView) convertView.findViewById(R.id.textView5);
            itemView.imageView2=(ImageView) convertView.findViewById(R.id.imageView2);

            itemView.textView96=(TextView)convertView.findViewById(R.id.textView96);
            convertView.setTag(itemView);


        }
        itemView.textView5.setText(al.get(position).get("name"));
        // Any non-null type gets icon_marker_sm1, and only a missing type gets bochafinal.
        if (al.get(position).get("type") !=null) {
            System.out.println("al.get(position).get(\"type\") " + al.get(position).get("type"));
            if (al.get(position).get("type").equals("c")) {
                itemView.imageView2.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_marker_sm1));
            } else if (al.get(position).get("type").equals("b")) {
                itemView.imageView2.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_marker_sm1));
            } else {
                itemView.imageView2.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_marker_sm1));
            }
        }else{
            itemView.imageView2.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.bochafinal));
        }
        // "dis" is shown as stored, with no unit or formatting added here, and a missing key
        // passes null to setText.
        itemView.textView96.setText(al.get(position).get("dis"));
        return convertView;

    }

    /**
     * Holds the three child views found at inflate time, so getView can rebind a recycled row
     * without searching the layout again.
     */
    private class ItemView {
        TextView textView5;
        ImageView imageView2;
        TextView textView96;


    }
}
