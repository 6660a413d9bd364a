/*
 * Binds each PicItem to a row that shows its title, its image and a checkbox, and keeps the
 * checkbox in step with a "chose" flag stored per row. Ticking writes "1" and unticking writes
 * "-1" into both this adapter's map list and the host activity's projectarraylist, then asks the
 * activity to setPictureStore.
 */
package com.LormeVio.cultural.Antiquities;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.LormeVio.cultural.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Adapter_PicturePage extends BaseQuickAdapter<PicItem, BaseViewHolder> {
    /**
     * Indexed by adapter position; each map needs a "chose" entry for convert to read.
     */
    ArrayList<Map<String,String>> arrayList;
    public Adapter_PicturePage(int layoutResId, List data, ArrayList<Map<String,String>> arrayList)
    {
        super(layoutResId, data);
        this.arrayList=arrayList;
    }
    @Override
    protected void convert(BaseViewHolder viewHolder, PicItem item)
    {
        viewHolder.setText(R.id.text,item.getTitle());
        viewHolder.setImageBitmap(R.id.icon, item.getImageBitmap());
        // Captured when the row is bound, so the listener edits this position's maps.
        int position=viewHolder.getAdapterPosition();
        CheckBox ch=viewHolder.getView(R.id.checkBox);
        ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked){
                System.out.println("test123 ~~~~~~~~"+position);
                if(isChecked)
                {
                    ((PicturePageRecycleView)mContext).projectarraylist.get(position).put("chose","1");
                    arrayList.get(position).put("chose","1");
                    System.out.println("~~~"+arrayList.get(position).get("chose"));
                }
                else
                {
                    ((PicturePageRecycleView)mContext).projectarraylist.get(position).put("chose","-1");
                    arrayList.get(position).put("chose","-1");
                    System.out.println("~~~"+arrayList.get(position).get("chose"));
                }
                ((PicturePageRecycleView)mContext).setPictureStore();
            }
        });
        // Any value other than "1" unchecks the box, and a missing key throws. The listener is
        // already attached, so a recycled box that changes state here rewrites its flag and calls
        // setPictureStore.
        boolean b=arrayList.get(position).get("chose").equals("1");
        ch.setChecked(b);
    }
}
