package com.LormeVio.cultural.Antiquities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.LormeVio.cultural.UltraPagerAdapterImage;
import com.squareup.picasso.Picasso;

/**
 * Image pager of AntiquitiesDetailPage (twin of UltraPagerAdapterImage, whose data and size it
 * keeps). Tapping a page opens that image in the page's full-screen photo view.
 */
public class UltraPagerAdapterImageAntiquities extends UltraPagerAdapterImage {
    private Activity activity;

    //Constructor
    public UltraPagerAdapterImageAntiquities(Activity activity){
        super(activity);
        this.activity = activity;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(activity);
        container.addView(imageView);

        final String url = getData().get(position);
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
}
