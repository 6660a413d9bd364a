/*
 * Shows one exhibit's detail screen: its title, a description that collapses to three lines, a
 * downloaded photo, a local audio player and buttons for a panorama, a video and an AR screen.
 * onCreate reads the exhibit's fields from the launching Intent's extras and parses the JSON
 * arrays of photo, panorama, video and audio paths before initView wires the views. The first
 * photo URL is fetched on a worker thread by DownloadWebPicture, which posts a message that makes
 * the UI thread show the bitmap. Audio progress is pushed to the SeekBar by a Runnable that
 * reposts itself on the shared handler until onDestroy clears it.
 */
package com.LormeVio.cultural.SpecificMonuments;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.LormeVio.cultural.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Activity that is also the click listener for the expand/collapse arrows and the three media
 * buttons; onClick tells them apart by view id.
 */
public class SpecificMounmentsDetailPage extends Activity  implements View.OnClickListener {

    //定义按钮、文本等等组件
    public ImageView imageViewContent;
    public ImageButton imageButton720,imageButtonVideo,imageButtonAR;
    public ActionBar actionBar;
    /**
     * Main-thread handler that runs the start and updatesb runnables; onDestroy clears everything
     * queued on it.
     */
    Handler handler = new Handler();

    private RelativeLayout RLlisten;
    /**
     * Created in playSong and released in onDestroy; the play/pause toggle, seek listener and
     * progress runnable all use it.
     */
    private MediaPlayer mediaplayer;// 声明一个MediaPlayer对象
    private SeekBar seekbar;
    /** mp3檔案總長度 */
    int Duration;

    private ImageView imageView10;

    /**
     * Receives the message with what == 1 from the download thread and sets the photo on the UI
     * thread.
     */
    private Handler mHandler;
    private DownloadWebPicture loadPic;
    public TextView description;
    public ImageView ivOpenMoreData;
    public ImageView ivCloseMoreData;

    //取得上方展出物件的資訊
    String caseid = "";
    /**
     * Each item field holds the matching Intent extra; the array fields hold JSON text until it is
     * parsed in onCreate.
     */
    String item_ComponentId = "";
    String item_type = "";
    String item_lon = "";
    String item_lat = "";
    String item_name = "";
    String item_info = "";
    String item_photoArray = "";
    String item_panoArray ="";
    String item_videoArray = "";
    String item_audioArray = "";

    //JSONArray 解析用陣列
    private ArrayList<String> bmpString = new ArrayList<String>();

    /**
     * Empty string means no panorama, video or audio; onClick and playSong test for exactly "" to
     * choose the fallback.
     */
    private String c360 = "";
    private String videoPath = "";
    private String audioPath = "";



    private ArrayList<Bitmap> bmp = new ArrayList<Bitmap>();
    /**
     * Holds whether the play/pause image currently acts as pause: true after play is pressed,
     * false after pause.
     */
    boolean startmp3 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.specific_mounments_detailpage); //關聯此頁面的XML
        // Every key comes from the launching Intent; onCreate assumes extras are present and only
        // the JSON parsing below is guarded.
        Bundle getBundle = this.getIntent().getExtras();
        caseid = getBundle.getString("caseid");
        item_ComponentId = getBundle.getString("ComponentId");
        item_type = getBundle.getString("type");
        item_lon = getBundle.getString("lon");
        item_lat = getBundle.getString("lat");
        item_info = getBundle.getString("info");
        item_name = getBundle.getString("name");
        item_photoArray = getBundle.getString("photoArray");
        System.out.println("item_name "+item_name);
        System.out.println("item_photoArray "+item_photoArray);

        // Collects every photoPath in order; a parse failure is logged and leaves bmpString with
        // whatever was added before it, so no photo is loaded if it stays empty.
        try {

            JSONArray jArray = new JSONArray(item_photoArray);
            System.out.println(item_photoArray.toString() + " " + jArray.length());
            for (int i = 0; i < jArray.length(); i++) {

                String getphotoPath = jArray.getJSONObject(i).get("photoPath").toString();
                bmpString.add(getphotoPath);
            }
        } catch (JSONException e) {
            System.out.println("JSONException "+e.toString());
        }

        item_panoArray = getBundle.getString("panoArray");
        // Each loop overwrites c360, so with entries A and B only B is kept; an empty array leaves
        // it "".
        try {

            JSONArray jArray = new JSONArray(item_panoArray);
            System.out.println(item_panoArray.toString() + " " + jArray.length());
            for (int i = 0; i < jArray.length(); i++) {

                c360 = jArray.getJSONObject(i).get("panoPath").toString();

            }
        } catch (JSONException e) {
            System.out.println("JSONException "+e.toString());
        }

        item_videoArray = getBundle.getString("videoArray");
        // The same last-entry-wins rule keeps only the final videoPath.
        try {

            JSONArray jArray = new JSONArray(item_videoArray);
            System.out.println(item_panoArray.toString() + " " + jArray.length());
            for (int i = 0; i < jArray.length(); i++) {

                videoPath = jArray.getJSONObject(i).get("videoPath").toString();

            }
        } catch (JSONException e) {
            System.out.println("JSONException "+e.toString());
        }

        item_audioArray = getBundle.getString("audioArray");
        // The same rule applies to audioPath, which playSong reads afterwards, so this parsing
        // must finish before initView runs.
        try {

            JSONArray jArray = new JSONArray(item_audioArray);
            System.out.println(item_audioArray.toString() + " " + jArray.length());
            for (int i = 0; i < jArray.length(); i++) {

                audioPath = jArray.getJSONObject(i).get("audioPath").toString();

            }
        } catch (JSONException e) {
            System.out.println("JSONException "+e.toString());
        }

        actionBar.setTitle(item_name);

        initView();


    }

    public void initView(){

        description = (TextView)findViewById(R.id.description);
        description.setText(item_info);

        ivOpenMoreData = (ImageView) findViewById(R.id.ivOpenMoreData);
        ivOpenMoreData.setOnClickListener(this);

        ivCloseMoreData = (ImageView) findViewById(R.id.ivCloseMoreData);
        ivCloseMoreData.setOnClickListener(this);

        //描述
        description.post(new Runnable() {
            @Override
            public void run() {
                System.out.println("lineCount "+description.getLineCount());
                // A 5-line description is clipped to 3 with an ellipsis and the open arrow shows;
                // 3 lines or fewer hide both arrows.
                if (description.getLineCount() > 3) {
                    description.setEllipsize(TextUtils.TruncateAt.END); // 超出部分显示...
                    description.setLines(3);
                    ivCloseMoreData.setVisibility(View.GONE);
                    ivOpenMoreData.setVisibility(View.VISIBLE);
                } else {

                    ivCloseMoreData.setVisibility(View.GONE);
                    ivOpenMoreData.setVisibility(View.GONE);
                }
            }
        });

        imageButton720 = (ImageButton) findViewById(R.id.imageButton720);
        imageButtonVideo = (ImageButton) findViewById(R.id.imageButtonVideo);
        imageButtonAR = (ImageButton) findViewById(R.id.imageButtonAR);
        imageButton720.setOnClickListener(this);
        imageButtonVideo.setOnClickListener(this);
        imageButtonAR.setOnClickListener(this);

       RLlisten = (RelativeLayout) findViewById(R.id.RLlisten);

        audioPath.equals("");

        seekbar = (SeekBar) super.findViewById(R.id.seekBar);
        imageView10 = (ImageView) findViewById(R.id.imageView10);
        //Click event for play/pause button
        imageView10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The icon swaps before playback changes, so it shows the action the next tap will
                // take.
                if (startmp3 == false) {
                    imageView10.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.music_stop));
                    // Playback starts through the handler so the start runnable also begins the
                    // once-per-second progress updates.
                    handler.post(start);
                    startmp3 = true;

                } else {
                    imageView10.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.music_play));
                    mediaplayer.pause();
                    startmp3 = false;
                }
            }
        });


        // Must follow the seekbar lookup, because playSong sets the seek listener and the maximum
        // on it.
        playSong();

        imageViewContent = (ImageView) findViewById(R.id.imageViewContent); //宣告顯示的imageView物件
        loadPic  = new DownloadWebPicture();
        // Must exist before handleWebPic is called, since the worker thread sends its finished
        // message here.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // The message is sent even when the download returned null, in which case the
                // image view is given a null bitmap.
                if (msg.what == 1) {
                    imageViewContent.setEnabled(true);
                    imageViewContent.setImageBitmap(loadPic.getImg());
                    imageViewContent.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                super.handleMessage(msg);
            }
        };

        try {

            if (bmpString.size()>0){

                // Only the first photo is downloaded; the rest of bmpString is not read in this
                // code.
                loadPic.handleWebPic(bmpString.get(0), mHandler);

            }

        } catch (OutOfMemoryError oom) {

        }



    } //End of initView



    //Click event for Buttons
    @Override
    public void onClick(View v) {

        // Created up front and used only by the video and AR branches.
        Intent aIntent = new Intent();

        switch (v.getId()){

            case R.id.ivOpenMoreData:
                // Clears the ellipsis and turns off single-line mode so the text can wrap past
                // three lines, then swaps the arrows.
                description.setEllipsize(null);
                description.setSingleLine(false);
                ivCloseMoreData.setVisibility(View.VISIBLE);
                ivOpenMoreData.setVisibility(View.GONE);
                break;
            case R.id.ivCloseMoreData:
                // Restores the same three-line state that the post-layout check in initView
                // applies.
                description.setEllipsize(TextUtils.TruncateAt.END); // 超出部分显示...
                description.setLines(3);
                ivCloseMoreData.setVisibility(View.GONE);
                ivOpenMoreData.setVisibility(View.VISIBLE);
                break;
            case R.id.imageButton720:

                if(c360.equals("")){
                    Toast.makeText(SpecificMounmentsDetailPage.this, item_name+"無720環景", Toast.LENGTH_SHORT).show();
                }else {
                    // Hands the panorama URI to whatever app handles ACTION_VIEW for it; when it
                    // is empty a short toast with the item name shows instead.
                    Uri uri = Uri.parse(c360);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }

                break;
            case R.id.imageButtonVideo:

                if(videoPath.equals("")){Toast.makeText(SpecificMounmentsDetailPage.this, item_name+"無導覽影片", Toast.LENGTH_SHORT).show();
                }else {

                // The video screen receives the URL together with the identifiers of the case and
                // component.
                aIntent.putExtra("URL", videoPath);
                aIntent.putExtra("mode", "video");
                aIntent.putExtra("caseid", caseid);
                aIntent.putExtra("ComponentId", item_ComponentId);
                aIntent.putExtra("name", item_name);
                aIntent.setClass(this, SpecificMonumentsVideo.class);
                startActivity(aIntent);
                }

                break;
            case R.id.imageButtonAR:

                Bundle bundle = new Bundle();
                // The AR button opens CheckPermission with no extras.
                aIntent.setClass(this, CheckPermission.class);
                startActivity(aIntent);


                break;
        }
    }



    /**
     *  MP3播放模組
     */
    private void playSong() {
        // create() returns a prepared player, so getDuration() can be read straight away. The
        // monument's own audio plays; the bundled track stands in when it has none or it fails.
        if (!audioPath.equals("")) mediaplayer = MediaPlayer.create(this, Uri.parse(audioPath));
        // A null from either create call means the first audio source could not be prepared, so
        // the bundled raw track is used.
        if (mediaplayer == null) mediaplayer = MediaPlayer.create(this, R.raw.b03_01);
        seekbar.setOnSeekBarChangeListener(sbLis);

        // The duration is in milliseconds and becomes the SeekBar range, so progress maps
        // one-to-one onto playback positions.
        Duration = mediaplayer.getDuration();
        seekbar.setMax(Duration);
    }

    // call every 1 second

    Runnable updatesb = new Runnable() {

        public void run() {

            // Mirrors the playback position onto the bar; pausing does not cancel the repost,
            // which only stops when onDestroy clears the handler.
            seekbar.setProgress(mediaplayer.getCurrentPosition());
            handler.postDelayed(updatesb, 1000); // 1s可以
        }

    };

    // start playback and the progress updates

    Runnable start = new Runnable() {

        public void run() {

            mediaplayer.start();

            handler.post(updatesb);

        }

    };

    /**
     * Both listeners post to the same handler and player as the play/pause image.
     */
    private View.OnClickListener playlis = new View.OnClickListener() {

        public void onClick(View v) {

            handler.post(start);

        }

    };

    private View.OnClickListener pauselis = new View.OnClickListener() {

        public void onClick(View v) {

            mediaplayer.pause();

        }

    };



    private SeekBar.OnSeekBarChangeListener sbLis = new SeekBar.OnSeekBarChangeListener() {

        // Left empty, so the programmatic setProgress calls from updatesb never trigger a seek.
        public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {

        }

        public void onStartTrackingTouch(SeekBar arg0) {

        }

        public void onStopTrackingTouch(SeekBar arg0) {

            // Seeks only when the user lets go of the thumb; dragging to 30000 on a 60000 ms track
            // jumps to the 30-second mark.
            mediaplayer.seekTo(seekbar.getProgress());
        }

    }; // End of SeekBarListener

    // Override onResume

    @Override

    protected void onResume() {

        super.onResume();

    }

    @Override

    protected void onDestroy() {

        // Queued runnables are removed before release so updatesb cannot read the position of a
        // released player.
        handler.removeCallbacksAndMessages(null);
        mediaplayer.release();
        super.onDestroy();

    }

    @Override

    protected void onPause() {

        super.onPause();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Matches the up arrow enabled in onCreate; any other item falls through and returns
            // false.
            case android.R.id.home:
                finish();
                return true;
        }

        return false;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){

        // Back finishes the screen and consumes the key; other keys go to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){

            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without adding items, so the action bar shows no menu entries.
        return true;
    }

    //Call APP Online Web Picture

    /**
     * 下載圖片
     */
    public class DownloadWebPicture {
        /**
         * Written by the download thread in handleWebPic and read on the UI thread through getImg.
         */
        Bitmap bmp;



        /*
         * 進行連接下載圖片
         */
        synchronized Bitmap getUrlPic(String url) {

            // Synchronized on the downloader instance, so two downloads through it run one after
            // the other.
            Bitmap tmpbmp = null;
            try {
                System.out.println(url);
                URL picurl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) picurl.openConnection();
                conn.connect();
                InputStream in = conn.getInputStream();

                BitmapFactory.Options opts = new BitmapFactory.Options();

                opts.inSampleSize = 1;
                // The first pass decodes only the bounds; the stream is then consumed, which is
                // why a second connection is opened for the real decode.
                opts.inJustDecodeBounds = true;
                tmpbmp = BitmapFactory.decodeStream(in, null, opts);

                // inJustDecodeBounds设为false才开始load图片
                System.out.println( opts.outHeight +"/"+opts.outWidth);
                // The larger ratio is chosen so both sides fit within about 500 pixels: a 1200×800
                // image gives heights ceil(2.4)=3 and widths ceil(1.6)=2, so the sample size is 3;
                // at 500×500 or smaller it stays 1.
                int heightRatio = (int) Math.ceil(opts.outHeight / 500.0);
                int widthRatio = (int) Math.ceil( opts.outWidth / 500.0);

                // 如果超出我们预设的宽高,就进行缩放
                if (heightRatio > 1 || widthRatio > 1) {
                    // 采样率大的更能够减少图片占用的内存
                    if (heightRatio > widthRatio) {
                        // 以高为基准
                        opts.inSampleSize = heightRatio;
                    } else {
                        // 以宽为基准
                        opts.inSampleSize = widthRatio;
                    }
                }
                System.out.println("options.inSampleSize : "+opts.inSampleSize);
                conn.disconnect();

                // 重新连接图片
                conn = (HttpURLConnection) picurl.openConnection();
                conn.connect();
                opts.inJustDecodeBounds = false;
                // RGB_565 stores two bytes per pixel instead of four, halving the decoded bitmap's
                // memory.
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                tmpbmp = BitmapFactory.decodeStream(conn.getInputStream(), null, opts);

                byte[] data = new byte[conn.getContentLength()];

                conn.disconnect();



                // A null decode falls back to tyrhttpsBitmap, whose result becomes the return
                // value.
                if (tmpbmp == null) {
                    tmpbmp = tyrhttpsBitmap(url);

                }

                /*
                 *防止發生出Caused by: java.lang.OutOfMemoryError問題
                 */

            } catch (IOException e) {
                // 下載/连接圖片发生错误
            } catch (java.lang.OutOfMemoryError ee) {
                // 圖片太大,虚拟机没内存分配
                System.out.println("out of memory");
            } catch (Exception e) {
                // 下载/连接圖片发生错误
                System.out.println("Exception");
            }

            return tmpbmp;
        }

        /*
         * update the MAIN-UI when the download finishes
         */
        void handleWebPic(final String url, final Handler handler) {
            // Runs the blocking download off the UI thread, then notifies the given handler with
            // what == 1.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    bmp = getUrlPic(url); //下載圖片
                    Message m = new Message();
                    m.what = 1;
                    handler.sendMessage(m);

                }
            }).start();

        }

        /*
         * 取得圖片
         */
        Bitmap getImg() {
            // Returns the most recent download result, which is null if it failed.
            return bmp;
        }


        /*
        * parameters: Picture http url path
        * Return: Bitmap (always null for now)
        * */
        Bitmap tyrhttpsBitmap(String url){

        // Returns null, so the fallback in getUrlPic leaves the result null.
        return null;
        }


    }  //End of DownloadWebPicture

} //End of SpecificMounmentsDetailPage
