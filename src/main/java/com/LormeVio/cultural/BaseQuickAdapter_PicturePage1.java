package com.LormeVio.cultural;

import android.app.Activity;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

/**
 * Horizontal picture cards over maps with caseName, assetsClassifyName, representImage and
 * (optional) PUTs: the top favourites of the home page and the antiquities of a site's detail
 * page. Taps are left to the caller's listeners.
 */
public class BaseQuickAdapter_PicturePage1 extends BaseQuickAdapter<Map<String, String>, BaseViewHolder> {
    private Activity mActivity;

    @SuppressWarnings("unchecked")
    public BaseQuickAdapter_PicturePage1(int layoutResId, List<? extends Map<String, String>> data, Activity activity) {
        super(layoutResId, (List<Map<String, String>>) data);
        mActivity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, Map<String, String> item) {
        helper.setText(R.id.tv_title, item.get("caseName"));
        helper.setText(R.id.tv_type, item.get("assetsClassifyName"));
        String puts = item.get("PUTs");
        helper.setText(R.id.tv_like, puts == null ? "" : "♥ " + puts);
        ImageView iv = helper.getView(R.id.iv_pic);
        String image = item.get("representImage");
        if (image != null && !image.equals("")) {
            Picasso.get().load(image).centerCrop().fit().into(iv);
        } else {
            iv.setImageResource(R.drawable.bochafinal);
        }
    }
}
