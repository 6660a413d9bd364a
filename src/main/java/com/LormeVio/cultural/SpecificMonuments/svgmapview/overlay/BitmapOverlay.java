/*
 * Draws one marker bitmap on an SVGMapView at a map-space point and turns a tap on it into a popup
 * of actions for that point. draw keeps the view matrix it is given, and onTap reuses that matrix
 * to find the marker on screen, so draw must run before taps are handled. markerClick inflates one
 * of two popup layouts according to Catalog. Its buttons open other activities, a detail dialog
 * with a downloaded photo and streamed audio, or a video screen, each looking the point up by
 * Title in LocationOverlayActivity's static lists. The mp, musicPath, isStoped and isPause fields
 * form one audio state shared by mListen, StopListen and startPlayProgressUpdater, and visits are
 * counted per case in SharedPreferences.
 */
package com.LormeVio.cultural.SpecificMonuments.svgmapview.overlay;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.LormeVio.cultural.R;
import com.LormeVio.cultural.SpecificMonuments.CheckPermission;
import com.LormeVio.cultural.SpecificMonuments.LocationOverlayActivity;
import com.LormeVio.cultural.SpecificMonuments.SpecificMonumentsAllView;
import com.LormeVio.cultural.SpecificMonuments.SpecificMonumentsMainList;
import com.LormeVio.cultural.SpecificMonuments.SpecificMonumentsVideo;
import com.LormeVio.cultural.SpecificMonuments.svgmapview.SVGMapView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

public  class BitmapOverlay extends SVGMapBaseOverlay {
    /**
     * The 0.8-scaled copy made by scaleDown. Only the two-argument constructor sets it, and draw,
     * onTap, checkTap and markerClick all read it.
     */
    private Bitmap mBitmap;
    private SVGMapView mMapView;
    private Context context = null;
    /**
     * Map-space anchor of the marker, replaced by setXY. draw and onTap map it through the current
     * matrix to screen pixels.
     */
    private int x=461;
    private int y=947;
    private DownloadWebPicture loadPic  ;
    private Handler mHandler;
    /**
     * Key used to find this point's entry by name in LocationOverlayActivity.al_FloorPlanArea; it
     * is also the text shown in the popup.
     */
    public String Title = "";
    private ImageView IVSound;
    private String POIid;
    private String URL = "";
    /**
     * Set by setMyLocation. It switches draw to the rotated form with a smaller offset, and it
     * makes onTap ignore taps.
     */
    private boolean isMyLocation = false;
    private String Catalog = "";
    /**
     * mp, isStoped, isPause and musicPath hold one player state: mp null means nothing is built,
     * isStoped true goes with a null or released player, and isPause true means the built player
     * is paused.
     */
    private MediaPlayer mp ;
    private boolean isStoped = true ;
    private boolean isPause  = false ;
    private double finalTime = 0;
    /**
     * Handler() binds to the looper of the thread that builds the overlay, so construction must
     * happen on a thread with a looper; this handler paces startPlayProgressUpdater.
     */
    private Handler durationHandler = new Handler();
    private String caseid = "";
    private TextView tv;
    /**
     * The default is a single quote, so btn3 shows its toast only after setType has passed "d".
     */
    private String Type = "\'";
    private String musicPath="";
    /**
     * Holds the last matrix passed to draw. onTap reads it, so a tap before the first draw has no
     * matrix to map with.
     */
    private Matrix matrix;
    /**
     * draw uses this value for the my-location marker in place of its own rotate argument.
     */
    private float rotate;
    int w, h;
    private int BitmapW;
    private int BitmapH;
    /**
     * scaleDown reads this once at construction and draw reads it on every frame, so changing it
     * later would make draw's offsets stop matching the already-scaled mBitmap.
     */
    private float bitmapSize=0.8f;
    /**
     * Leaves mBitmap null and w and h at zero, while the drawing and tap methods all read mBitmap.
     */
    public BitmapOverlay(SVGMapView mapView) {
        initLayer(mapView);
    }

    /**
     * scaleDown() reads leftBitmap, so initLayer must run before the recycle below. w and h keep the
     * unscaled size, and draw multiplies them by bitmapSize to match the 0.8-scaled mBitmap.
     */
    public BitmapOverlay(SVGMapView mapView, Bitmap leftBitmap) {
        ping = true;
        initLayer(mapView,leftBitmap);
        w = leftBitmap.getWidth();
        h = leftBitmap.getHeight();
        leftBitmap.recycle();
    }

    private void initLayer(SVGMapView mapView) {
        mMapView = mapView;
    }

    private void initLayer(SVGMapView mapView, Bitmap leftBitmap) {
        mMapView = mapView;
        mBitmap = scaleDown(leftBitmap);
    }

    /**
     * Takes map coordinates, not screen pixels. draw maps them on each frame, so a change shows on
     * the next draw.
     */
    public void setXY(int x,int y){
        this.x = x;
        this.y = y;
    }

    public void setBitmapWH(int W,int H){
        this.BitmapW=W;
        this.BitmapH=H;
    }

    /**
     * Sets the flag both here and in SVGMapBaseOverlay, which keeps its own copy.
     */
    public void setMyLocation(){
        isMyLocation = true;
        super.isMyLocation = true;

    }

    public void setCatalog(String Catalog){
        this.Catalog = Catalog;
    }

    public void setTitle(String Title){this.Title = Title;}

    public void setType(String type){this.Type = type;}

    /**
     * setSharedPreferencesPOI records nothing unless caseid and tv have both been set here. POIid
     * is the ComponentId that the popup buttons record.
     */
    public void setPOI(String caseid,TextView tv,String POIid){
        this.caseid = caseid;
        this.tv = tv;
        this.POIid = POIid;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public void setAllViewURL(String URL){
        this.URL = URL;
    }

    @Override
    public void onTap(MotionEvent e) {

        float[] lonlat = mMapView.getMapCoordinateWithScreenCoordinate(e
                .getX(), e.getY());
        // Maps the stored anchor to screen pixels with the matrix from the last draw, so the hit
        // test follows pans and zooms.
        float[] anchor = new float[]{this.x,this.y};
        matrix.mapPoints(anchor);
        // The hit box is the scaled bitmap standing on the anchor, with its width centred on the
        // anchor and its height above it. Example: a 40 x 48 bitmap at anchor (200, 300) accepts x
        // from 180 to 220 and y from 252 to 300. The my-location marker never opens a popup.
        if (
                e.getX()>=anchor[0]-mBitmap.getWidth()/2
                        &&e.getX()<=anchor[0]-mBitmap.getWidth()/2+mBitmap.getWidth()
                        &&e.getY()>=anchor[1]-mBitmap.getHeight()
                        &&e.getY()<=anchor[1]-mBitmap.getHeight() + mBitmap.getHeight()
                        &&isMyLocation != true
                ) {
            float[] XY = mMapView.getMapCoordinateWithScreenCoordinate2(anchor[0],anchor[1]);
            markerClick();
        }
    }
    /**
     * Unlike onTap, this tests in map coordinates, using a box whose top-left is (x, y) and whose
     * sides are the bitmap's pixel size, so it does not use the draw matrix. Example: x=100, y=200
     * and a 40 x 48 bitmap accept map points from (100, 200) to (140, 248).
     */
    public boolean checkTap(MotionEvent e) {
        float[] lonlat = mMapView.getMapCoordinateWithScreenCoordinate(e
                .getX(), e.getY());

        if (
                        lonlat[0]>=x
                        &&lonlat[0]<=x+mBitmap.getWidth()
                        &&lonlat[1]>=y
                        &&lonlat[1]<=y + mBitmap.getHeight()) {
            return true;
        }
        else{
            return false;
        }
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix, float zoom,float rotate) {

        // save and restore bracket the frame so that the my-location rotation does not carry over
        // to anything drawn later on the same canvas.
        canvas.save();
        this.matrix = matrix;
        float[] anchor = new float[]{this.x,this.y};
        matrix.mapPoints(anchor);
        if(!isMyLocation){
            // w/2 is integer division before the scaling. With w=51 and h=60, the left edge is
            // 25*0.8=20 px left of the anchor and the top is 48 px above it, so the bitmap's
            // bottom edge sits on the point.
            canvas.drawBitmap(mBitmap, anchor[0] - w/2*bitmapSize, anchor[1] - h*bitmapSize, new Paint(Paint.ANTI_ALIAS_FLAG));
        }else{
            // Rotation is about the anchor, so the marker turns in place.
            canvas.rotate(this.rotate, anchor[0], anchor[1]);
            // Only two thirds of the scaled height sits above the anchor. With h=60 the top is
            // 60*0.8*2/3=32 px up, leaving 16 px below the point.
            canvas.drawBitmap(mBitmap, anchor[0] - w/2*bitmapSize,  anchor[1] - h*bitmapSize*2/3 , new Paint(Paint.ANTI_ALIAS_FLAG));
        }
        canvas.restore();
    }

    /**
     * Filtering is on, given by the last argument true. With the 0.8 factor, a 100 x 50 source
     * becomes 80 x 40.
     */
    private Bitmap scaleDown(Bitmap leftBitmap){
        Matrix matrix = new Matrix();

        matrix.postScale(bitmapSize, bitmapSize);
        return Bitmap.createBitmap(leftBitmap, 0,0, leftBitmap.getWidth(), leftBitmap.getHeight(),matrix,true);
    }


    /**
     * From the popup this receives the URL set by setAllViewURL. Title, caseid and POIid travel as
     * extras together with mode "allview".
     */
    public void mShowAllView(String path){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("URL", path);
        bundle.putString("mode", "allview");
        bundle.putString("Title", Title);
        bundle.putString("caseid",caseid);
        bundle.putString("POIid",POIid);
        intent.putExtras(bundle);
        intent.setClass(mMapView.getContext(), SpecificMonumentsAllView.class);
        mMapView.getContext().startActivity(intent);
    }
    public void mShowVideo(String name){
        int index = -1;
        // Takes the first entry whose name matches. Every entry needs a "name" value, because
        // equals is called on it.
        for (int i=0;i<LocationOverlayActivity.al_FloorPlanArea.size();i++ ) {
            if(LocationOverlayActivity.al_FloorPlanArea.get(i).get("name").equals(name)) {
                index = i;
                break;
            }
        }
        if(index==-1){
            return;
        }

        JSONArray videoArray;
        String path="";
        try {
            // The videoArray value is stored as JSON text, and only the videoPath of its first
            // element is used. Any parse failure leaves path empty, and the method then returns
            // without starting an activity.
            videoArray = new JSONArray(LocationOverlayActivity.al_FloorPlanArea.get(index).get("videoArray").toString());
            System.out.println("musicPath" + videoArray.toString());
            path = videoArray.getJSONObject(0).get("videoPath").toString();
        } catch (JSONException e) {
            System.out.println("JSONException" + e.toString());
        }catch (Exception e) {
        }

        if(path==null ||path.equals("")){
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("URL", path);
        bundle.putString("mode", "video");
        // caseid and caseName come from static fields of SpecificMonumentsMainList, not from this
        // overlay's caseid.
        bundle.putString("caseid", SpecificMonumentsMainList.caseIdForUserAnalysisInSpecificMonuments);
        bundle.putString("caseName", SpecificMonumentsMainList.caseNameForUserAnalysisInSpecificMonuments);
        // ComponentId and name are best effort. If a lookup throws, the extras already put are
        // still sent and the activity still starts.
        try {
            bundle.putString("ComponentId", LocationOverlayActivity.al_FloorPlanArea.get(index).get("ComponentId").toString());
            bundle.putString("name",LocationOverlayActivity.al_FloorPlanArea.get(index).get("name").toString());
        }catch (Exception e) {}

        intent.putExtras(bundle);
        intent.setClass(mMapView.getContext(), SpecificMonumentsVideo.class);
        mMapView.getContext().startActivity(intent);

    }
    public void mShowDialog( final String name){
        // Unlike mShowVideo, this loop does not stop at a match. Each entry with this name opens
        // its own dialog, and IVSound and mHandler end up pointing at the last one.
        for (int i=0;i<LocationOverlayActivity.al_FloorPlanArea.size();i++ ) {
            if(LocationOverlayActivity.al_FloorPlanArea.get(i).get("name").equals(name)) {

                final Dialog dialog = new Dialog(mMapView.getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.detail_window);

                try {
                    // A failure to set the background is only logged, and the dialog still shows.
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.sm_pic);
                }catch (Exception e)
                {
                    System.out.println("mShowDialog "+e.toString());
                }

                // Dismissing the dialog by any route pauses the audio.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        StopListen();
                    }
                });


                TextView TVtitle = (TextView) dialog.findViewById(R.id.TVTitle);
                TVtitle.setText(LocationOverlayActivity.al_FloorPlanArea.get(i).get("name").toString());
                TextView TVDescript = (TextView) dialog.findViewById(R.id.TVDescript);
                TVDescript.setText(LocationOverlayActivity.al_FloorPlanArea.get(i).get("info").toString());


                ImageView btclose = (ImageView) dialog.findViewById(R.id.btclose);
                btclose.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // This runs in addition to the dismiss listener. Whichever call comes
                        // second does nothing, because the first either leaves isPause true or
                        // finds no playing player.
                        StopListen();
                    }
                });

                // This index into al_FloorPlanArea is passed to mListen.
                final int position = i;
                IVSound = (ImageView) dialog.findViewById(R.id.IVSound);
                IVSound.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mListen(position);
                    }
                });


                // final so that the handler below can put the downloaded image into it.
                final ImageView IV = (ImageView) dialog.findViewById(R.id.IV);

                final DownloadWebPicture loadPic = new DownloadWebPicture();
                // This handler is created on the calling thread, so the download thread's message
                // updates IV there with this dialog's own loader. It posts even when the download
                // returned null.
                mHandler = new Handler() {
                    public void handleMessage(android.os.Message msg) {
                        if (msg.what == 1) {
                            IV.setImageBitmap(loadPic.getImg());
                        }
                        super.handleMessage(msg);
                    }
                };
                String path="";
                try {
                    JSONArray photoArray;
                    // Only the first photo is shown. On a parse failure path stays empty: the
                    // download still starts, fails inside getUrlPic, and the handler then sets a
                    // null image.
                    photoArray = new JSONArray(LocationOverlayActivity.al_FloorPlanArea.get(i).get("photoArray").toString());
                    path = photoArray.getJSONObject(0).get("photoPath").toString();
                } catch (JSONException e) {
                    System.out.println("showPic JSONException "+e.toString());
                }catch (Exception e) {
                        System.out.println("showPic Exception " + e.toString());
                }

                // Starts a background thread and returns at once. The photo arrives through
                // mHandler after the dialog is shown.
                loadPic.handleWebPic(path,mHandler);

                // Opening the dialog calls mListen once. This normally starts a new track or
                // resumes one left paused by StopListen, but if the same track is still playing it
                // pauses it instead.
                mListen(position);

                dialog.show();
            }
        }

    }

    /**
     * Pauses rather than stops, so a later mListen with the same path resumes from the same
     * position. It does nothing when there is no player, when the player is released, or when it
     * is already paused.
     */
    public void StopListen(){

        if( mp == null){
            return;
        }

        if(isStoped!=true && isPause !=true) {
            mp.pause();
            isPause = true;
        }

    }
    /**
     * Works as a play/pause toggle for the audio of the al_FloorPlanArea entry at position.
     * Example: the first call builds and starts the player, a second call with the same path
     * pauses it, and a third resumes it.
     */
    public void mListen(int position){


        JSONArray audioArray;
        String path = "";
        try {
            // Only the first audioArray element is read. If parsing fails, path stays empty and
            // the method returns with the current player untouched.
            audioArray = new JSONArray(LocationOverlayActivity.al_FloorPlanArea.get(position).get("audioArray").toString());
            System.out.println("musicPath"+audioArray.toString());
            path = audioArray.getJSONObject(0).get("audioPath").toString();

            // A new audio path releases the current player and resets all flags, so the mp==null
            // branch below builds a fresh one.
            if(!path.equals(musicPath)){
                if (mp != null)
                    mp.release();
                mp =null;
                isStoped = true;
                isPause  = false;
                finalTime = 0;
                musicPath = path;
            }

        } catch (JSONException e) {
            System.out.println("JSONException "+e.toString());
        }
        catch (Exception e) {
            System.out.println("JSONException "+e.toString());
        }


        if(path==null || path.equals("")){
            return;
        }


        // The source is prepared off the main thread and playback starts once it is ready,
        // unless a pause came meanwhile. If setting it up throws, the player is released, so a
        // later call with the same path builds a new one.
        if (mp==null) {
            mp = new MediaPlayer();
            // isStoped is cleared here, before preparation finishes, so a repeat call made while
            // preparing goes to the toggle branch below.
            isStoped = false;
            try {

                mp.reset();
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.setDataSource(path);
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    public void onPrepared(MediaPlayer player) {
                        finalTime = player.getDuration();
                        if (!isPause) {
                            player.start();
                            startPlayProgressUpdater();
                        }
                    }
                });
                mp.prepareAsync();

                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    public void onCompletion(MediaPlayer mp) {
                    }
                });
                System.out.println("isStoped"+isStoped+" "+isPause);

            } catch (Exception e) {
                if( IVSound !=null){
                    IVSound.setImageBitmap(BitmapFactory.decodeResource(mMapView.getContext().getResources(), R.drawable.sm_audio_player_close));
                }
                mp.release();
                mp = null;
                musicPath = "";
                isStoped =true;
                System.out.println("Exception02 "+e.toString());
            }
        }else{
            System.out.println("isStoped  "+isStoped+" "+isPause);
            if(isStoped!=true) {
                // Resuming restarts the one-second icon loop. Pausing swaps the icon at once,
                // because the loop only notices on its next tick.
                if (isPause) {
                    mp.start();
                    startPlayProgressUpdater();
                    isPause = false;
                } else {
                    if (IVSound !=null) {
                        IVSound.setImageBitmap(BitmapFactory.decodeResource(mMapView.getContext().getResources(), R.drawable.sm_audio_player_close));
                    }
                    mp.pause();
                    isPause = true;
                }
            }
            System.out.println("isStoped 2 "+isStoped+" "+isPause);
        }



    }

    /**
     * While the player is playing, this reschedules itself every 1000 ms and keeps the playing
     * icon shown. The first tick that finds the player stopped, after a pause or at the end of the
     * track, pauses it and shows the closed icon, which ends the chain.
     */
    public void startPlayProgressUpdater() {
       if( mp == null){
           return;
       }

        if(mp.isPlaying()){
            Runnable notification = new Runnable() {
                public void run() {
                    startPlayProgressUpdater();

                }
            };
            durationHandler.postDelayed(notification,1000);
            if( IVSound !=null){
                IVSound.setImageBitmap(BitmapFactory.decodeResource(mMapView.getContext().getResources(), R.drawable.sm_audio_player));
            }

        }else{
            mp.pause();
            if( IVSound !=null){
                IVSound.setImageBitmap(BitmapFactory.decodeResource(mMapView.getContext().getResources(), R.drawable.sm_audio_player_close));
            }
        }

    }


    /**
     * Loads one image on a worker thread and keeps the last result in bmp for the handler to read.
     */
    public class DownloadWebPicture{
        Bitmap bmp ;

        /**
         * Synchronized on the loader, so two downloads through the same instance run one at a
         * time. An IOException, an OutOfMemoryError or any other exception is logged, and whatever
         * bitmap was decoded so far is returned, which can be null.
         */
        synchronized Bitmap getUrlPic(String path) {

            URL url;
            Bitmap bitmap = null;
            try {
                System.out.println(path);
                url = new URL(path);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 1;
                // The first request decodes only the image bounds into opts, and decodeStream then
                // returns null. The image is fetched a second time to get real pixels.
                opts.inJustDecodeBounds = true;
                bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
                System.out.println(opts.outHeight +"/"+opts.outWidth);

                // Integer division happens before Math.ceil, so the ratios are floors: a 1200 x
                // 800 image gives 2 and 1. Both branches keep inSampleSize at 1, so the full image
                // is decoded either way.
                int heightRatio =  (int) Math.ceil(opts.outHeight / 500);
                int widthRatio = (int) Math.ceil(opts.outWidth / 500);

                if (heightRatio > 1 || widthRatio > 1) {
                    if (heightRatio > widthRatio) {
                        opts.inSampleSize = 1;
                    } else {
                        opts.inSampleSize = 1;
                    }
                }

               System.out.println( "options.inSampleSize : "+opts.inSampleSize );
                connection.disconnect();


                HttpURLConnection connection2 = (HttpURLConnection) url.openConnection();
                connection2.connect();
                opts.inJustDecodeBounds = false;
                // RGB_565 uses two bytes per pixel and has no alpha, which halves memory compared
                // with the default ARGB_8888.
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmap = BitmapFactory.decodeStream(connection2.getInputStream(), null, opts);
                int sum = connection2.getContentLength();
                byte[] bytes2 = new byte[sum];
                connection2.disconnect();

                // tyrhttpsBitmap returns null, so a failed decode still yields null.
                if(bitmap ==null){
                    bitmap = tyrhttpsBitmap(path);
                }

            }catch (IOException e) {
                System.out.println("IOException " + e.toString());
            }catch (OutOfMemoryError e){
                System.out.println("out of memory");
            }catch (Exception e){
                System.out.println("Exception");
            }
            return bitmap;
        }

        /**
         * Each call starts a new thread. Message 1 is sent whether or not a bitmap was loaded, so
         * the handler must accept a null from getImg.
         */
        void handleWebPic(final String url, final Handler handler) {
            new Thread(new Runnable() {
                public void run() {
                    bmp = getUrlPic(url);
                    android.os.Message msg = new android.os.Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }).start();
        }

        Bitmap getImg(){
            return bmp;
        }

        Bitmap tyrhttpsBitmap(String ImgUrl){
            return null;
        }

    }


    /**
     * Records that component ComponentId of the current case has been visited and shows visited /
     * total in tv. The preferences file named caseid + "_POI" holds a flag per component, the
     * visited count and the total; the total is read here but not written.
     */
    public void setSharedPreferencesPOI(String ComponentId){

        // Nothing is recorded or shown unless setPOI has set caseid and tv.
        if(caseid.equals("") || tv ==null){
            return;
        }

        SharedPreferences lSharedPref;
        SharedPreferences.Editor editor;


        lSharedPref = mMapView.getContext().getSharedPreferences((caseid + "_POI"), Context.MODE_PRIVATE);
        editor = lSharedPref.edit();
        int POIcount = lSharedPref.getInt(caseid+"_POIcount",0);
        int POISum = lSharedPref.getInt(caseid+"_POISum",0);

        // Only a ComponentId found in al_FloorPlan counts, and a flagged one is never counted
        // twice. Example: at 3 of 10, a new component shows "4 / 10", clicking it again still
        // shows "4 / 10", and an unknown id shows "3 / 10".
        for(int j = 0; j < LocationOverlayActivity.al_FloorPlan.size(); j++) {
            if( LocationOverlayActivity.al_FloorPlan.get(j).get("ComponentId").toString().equals(ComponentId)){
                 if(!lSharedPref.getBoolean(caseid+"_"+LocationOverlayActivity.al_FloorPlan.get(j).get("ComponentId").toString(), false)){
                     POIcount = POIcount +1 ;
                     editor.putBoolean(caseid+"_"+LocationOverlayActivity.al_FloorPlan.get(j).get("ComponentId").toString(), true);
                     editor.putInt(caseid+"_POIcount", POIcount);
                     editor.apply();
                     editor.commit();

                 }
                 break;
            }
        }

        tv.setText(POIcount + " / " +POISum);
    }

    /**
     * Runs on a tap inside the marker. It first hands Title to LocationOverlayActivity, then
     * builds the popup, wires its buttons, places it above the marker and adds it to the map view.
     */
    public  void markerClick(){

        LocationOverlayActivity.GoalName = Title;
        LocationOverlayActivity.markerClickForFloorPlan(Title);
        LocationOverlayActivity.ckeckDialog();

        View view = null;

        // The layout depends on Catalog matching this literal exactly. Any other value, including
        // the default empty Catalog, gets info_window2 with three buttons.
        if(Catalog.equals("分區")){
            LayoutInflater inflater = (LayoutInflater) mMapView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.info_window3, null, true);
            TextView tv = (TextView)view.findViewById(R.id.textView);
            tv.setText( Title );
            ImageView btn1 = (ImageView)view.findViewById(R.id.button1);
            btn1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Buttons that need the network run checknet at click time and show a toast
                    // instead when the check fails.
                    if(checknet()) {
                        mShowAllView(URL);
                    }else{
                        Toast.makeText(mMapView.getContext(), "網路中斷，請稍後在試", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ImageView btn2 = (ImageView)view.findViewById(R.id.button2);
            btn2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Intent intent = new Intent();
                    // This button opens CheckPermission with no extras and without a network
                    // check.
                    intent.setClass(mMapView.getContext(), CheckPermission.class);
                    mMapView.getContext().startActivity(intent);

                }
            });

        }else{
            LayoutInflater inflater = (LayoutInflater) mMapView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.info_window2, null, true);
            TextView tv = (TextView)view.findViewById(R.id.textView);
            tv.setText( Title );

            ImageView btn1 = (ImageView)view.findViewById(R.id.button1);
            btn1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(checknet()) {
                        mShowDialog(Title);
                        // The visit is recorded after the dialog call, even when mShowDialog found
                        // no entry with this Title.
                        setSharedPreferencesPOI(POIid);
                    }else{
                        Toast.makeText(mMapView.getContext(), "網路中斷，請稍後在試", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ImageView btn2 = (ImageView)view.findViewById(R.id.button2);
            btn2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(checknet()) {
                        mShowVideo(Title);
                        setSharedPreferencesPOI(POIid);
                    }else{
                        Toast.makeText(mMapView.getContext(), "網路中斷，請稍後在試", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ImageView btn3 = (ImageView)view.findViewById(R.id.button3);
            btn3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Type "d" blocks this button. Any other Type, including the default, goes to
                    // CheckPermission.
                    if(Type.equals("d")){
                        Toast.makeText(mMapView.getContext(), Title+"不開放參觀", Toast.LENGTH_SHORT).show();
                    }else{
                        Intent intent = new Intent();
                        intent.setClass(mMapView.getContext(), CheckPermission.class);
                        mMapView.getContext().startActivity(intent);
                    }
                }
            });

        }



        int[] windowHW = LocationOverlayActivity.getWindowHandW();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT );
        // The popup size comes from the window height only. Example: 1920 gives 640 x 480.
        params.width = windowHW[0]/3;
        params.height = windowHW[0]/4;



        // The popup is placed from the marker's map anchor through
        // getMapCoordinateWithScreenCoordinate2, not from the tap position.
        float[] anchorOnScreen = mMapView.getMapCoordinateWithScreenCoordinate2(x,y);



        view.setLayoutParams(params);
        // The popup is centered horizontally on anchorOnScreen[0], with its bottom edge 3 px plus
        // the marker height above anchorOnScreen[1].
        view.setX(anchorOnScreen[0]-params.width/2);
        view.setY(anchorOnScreen[1]-params.height-3 - mBitmap.getHeight());
        LocationOverlayActivity.viewDialog = view;
        mMapView.addView(LocationOverlayActivity.viewDialog);


    }

    /**
     * A null active network, as when no network is connected, counts as offline; otherwise
     * isAvailable decides.
     */
    public boolean checknet(){
        ConnectivityManager cm =  (ConnectivityManager) mMapView.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if ( netInfo != null && netInfo.isAvailable()) {
              return true;
        }else{
            return false;
        }
    }



    /**
     * These lifecycle hooks do nothing, so mListen releases the player only when a different track
     * is chosen or setup fails.
     */
    @Override
    public void onDestroy() {


    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

}
