/*
 * Lists up to MAX_PICTURES of the newest images in the device's media store, each with a thumbnail
 * and a choice flag, so the report screen can attach them. onCreate reads the uris chosen before
 * and asks for storage permission if needed. Loading then starts at once or from the permission
 * callback. loadPictures fills projectarraylist and picItems in step, so index i in both is the
 * same picture, and hands both to the adapter. setPictureStore turns the rows marked chosen into
 * the result the caller gets when this page finishes.
 */
package com.LormeVio.cultural.Antiquities;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.LormeVio.cultural.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Picture choice for AntiquitiesPeopleNotification: the device's newest images (MediaStore), one
 * row with a check box each (Adapter_PicturePage). projectarraylist holds one map per row (name,
 * uri, chose "1"/"-1"); setPictureStore() puts the chosen names and uris into the result.
 */
public class PicturePageRecycleView extends Activity {
    /**
     * Caps the rows, and with them how many thumbnails are decoded while loading.
     */
    static final int MAX_PICTURES = 60;
    /**
     * Target length in pixels of a thumbnail's longer side; the sample size is worked out from it.
     */
    static final int THUMB_SIZE = 160;
    public ArrayList<Map<String, String>> projectarraylist = new ArrayList<>();
    private ArrayList<PicItem> picItems = new ArrayList<>();
    private ArrayList<String> chosenUris;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_page_recycle_view);
        // Uris chosen on an earlier visit. A missing extra becomes an empty list, so contains()
        // below needs no null check.
        chosenUris = getIntent().getStringArrayListExtra("pictureUris");
        if (chosenUris == null) {
            chosenUris = new ArrayList<>();
        }

        ((Button) findViewById(R.id.pp_done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns whatever setPictureStore last set as the result.
                finish();
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Loading waits for the answer in onRequestPermissionsResult. That method does not
            // check the request code 1.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else {
            loadPictures();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is cancelled, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadPictures();
        } else {
            ((TextView) findViewById(R.id.pp_empty)).setText("無法讀取照片");
        }
    }

    private void loadPictures() {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = getContentResolver().query(images,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            // Stops at the end of the cursor or once MAX_PICTURES rows are kept.
            while (cursor.moveToNext() && projectarraylist.size() < MAX_PICTURES) {
                // Column 0 is _ID, as ordered in the projection. The item uri is the collection
                // uri with that id appended.
                Uri uri = ContentUris.withAppendedId(images, cursor.getLong(0));
                String name = cursor.getString(1);
                HashMap<String, String> m = new HashMap<>();
                m.put("name", name);
                m.put("uri", uri.toString());
                // "1" marks a chosen row and "-1" an unchosen one. A picture is pre-checked when
                // its uri string equals one passed in.
                m.put("chose", chosenUris.contains(uri.toString()) ? "1" : "-1");
                projectarraylist.add(m);
                picItems.add(new PicItem(name, loadThumbnail(uri)));
            }
            cursor.close();
        }
        // There are no rows when the store has no images or the query returned a null cursor.
        if (projectarraylist.size() == 0) {
            ((TextView) findViewById(R.id.pp_empty)).setText("沒有照片");
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.pp_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new Adapter_PicturePage(R.layout.item_picture_page, picItems, projectarraylist));
        // Sets the result once straight away, so pre-checked pictures are returned even if the
        // user changes nothing.
        setPictureStore();
    }

    /** A small copy of the image, or null when it cannot be read. */
    private Bitmap loadThumbnail(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size, without decoding pixels.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            // Example: a 4000×3000 image gives 4000 / 160 = 25, which the decoder rounds down to
            // the power of two 16, so the thumbnail is 250 pixels wide. An image smaller than 160
            // pixels gives 0, and max raises it to 1.
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMB_SIZE);
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            // Any failure, including a missing stream or an unreadable image, gives a row with no
            // thumbnail instead of stopping the list.
            return null;
        }
    }

    /** Keeps the checked rows as this page's result: their names and uris. */
    public void setPictureStore() {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> uris = new ArrayList<>();
        for (Map<String, String> m : projectarraylist) {
            // Comparing from the "1" side treats a missing chose value as unchosen.
            if ("1".equals(m.get("chose"))) {
                names.add(m.get("name"));
                uris.add(m.get("uri"));
            }
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("pictureNames", names);
        data.putStringArrayListExtra("pictureUris", uris);
        // Always RESULT_OK, even when nothing is chosen, so the caller then clears its choice.
        setResult(RESULT_OK, data);
    }
}
