/*
 * Shows a monument's all-view page in a full-screen WebView and lets that page's JavaScript ask,
 * through a bridge, for a component's audio guide or video guide. An "audio" request opens a
 * detail dialog with the component's title, text, a downloaded photo and a MediaPlayer that one
 * icon toggles between play and pause. A "video" request hands the component's first video path to
 * SpecificMonumentsVideo. Component data comes from the shared list
 * LocationOverlayActivity.al_FloorPlan, matched by ComponentId. Each request also marks the
 * component as visited in per-case SharedPreferences and refreshes a "visited / total" counter
 * view that onCreate looks up.
 */
package com.LormeVio.cultural.SpecificMonuments;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.LormeVio.cultural.R;
import com.LormeVio.cultural.UserAnalysis;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("deprecation")
public class SpecificMonumentsAllView extends Activity {

	private Context context;
	  public ActionBar actionBar;
	/**
	 * Created only in openAllVideo, so it stays null when the launch mode is not "allview".
	 */
	private WebView WebView1;
	    
	    /**
	     * Sound icon of the most recently opened detail dialog; mListen swaps its image to show
	     * playing or paused.
	     */
	    ImageView IVSound;
		private MediaController vidControl;
		RelativeLayout mVideoLayout;	
		VideoView mVideoView;
		ViewGroup.LayoutParams mVideoViewLayoutParams;
		
	  	
	  /**定义查看进度的dialog*/ 
	  private ProgressDialog progressDialog;
	  
	  /**
	   * One player shared by every dialog; it is replaced only when a different audio path is
	   * requested, and released in onDestroy.
	   */
	  private MediaPlayer mp;
	  /**
	   * Audio path currently loaded into mp; mListen compares against it to decide between
	   * toggling and reloading.
	   */
	  private String musicPath;	     
	  private Handler durationHandler = new Handler();//用于更新时间显示
	  /**
	   * Downloader and handler are recreated for each dialog; the handler reads loadPic when the
	   * image message arrives.
	   */
	  private DownloadWebPicture loadPic; 
	  private Handler mHandler;	 
	  
	  /**
	   * Counter text showing visited points over total points; setSharedPreferencesPOI(String)
	   * does nothing while this is null.
	   */
	  private TextView button24;//進度
    public void sendInfoToJs(View view) { 	
	  }
      /**
       * Bridge object exposed to page scripts under the name "AndroidWebView" by openAllVideo.
       */
      private class JsInterface {
          private Context mContext;
          public JsInterface(Context context) {
              mContext = context;     // 构造方法
          }
          
          //由 js 调用 ，传url string 过来
          @JavascriptInterface  
          public void showInfoFromJs(final String url) {
              // Pages call this on the WebView's own thread; the dialog and counter need the UI thread.
              if (Looper.myLooper() != Looper.getMainLooper()) {
                  // Re-enters this same method on the UI thread with the same argument, so the
                  // code below always runs there.
                  runOnUiThread(new Runnable() { public void run() { showInfoFromJs(url); } });
                  return;
              }
          	// The message format is "kind,componentId", for example "audio,12" gives kind "audio"
          	// and id "12"; anything without a comma is ignored.
          	String url_split[] = url.split(",");
          	if(url_split.length<2)
          		return ;
          	
          	if(url_split[0].equals("audio")){
          		if(checknet()){
					// time_audio starts at 1, so only one audio dialog is opened; the dialog's
					// close button sets it back to 1 to allow the next one.
					if(time_audio<2){
		             	UserAnalysis.getInstance(context).setAppFuncUse3(3,caseid,0,0,1);
	
	          			// Opens the dialog first, then records the visit for the same component
	          			// id.
	          			mShowDialog(url_split[1]);  
	          			setSharedPreferencesPOI(url_split[1]);
	          			time_audio++;
					}
				}else{
					  Toast.makeText(context, "網路中斷，請稍後在試", Toast.LENGTH_SHORT).show();
				}
          		
          		
          	}else if(url_split[0].equals("video")){
				if(checknet()){
					// time_video also starts at 1, so only one video is launched until onResume
					// resets the counter when this screen comes back.
					if(time_video<2){
	             	UserAnalysis.getInstance(context).setAppFuncUse3(3,caseid,1,0,0);
	          		mShowVideo(url_split[1]);  
          			setSharedPreferencesPOI(url_split[1]);
          			time_video++;
					}
				}else{
					  Toast.makeText(context, "網路中斷，請稍後在試", Toast.LENGTH_SHORT).show();
				}

          	}
          	
          }
      }
	    /**
	     * Overwritten in onCreate with the "URL" extra before any use.
	     */
	    String vidAddress = "http://media.example/Heritage/Images/C0056.mp4";
	  	private String Title="";
	    /**
	     * Starts at 1 rather than 0; with the check "< 2" this allows exactly one request per
	     * reset.
	     */
	    private int time_audio = 1;
	    /**
	     * isStoped true means no track is prepared; isPause true means a prepared track is paused.
	     * mListen and StopListen read both.
	     */
	    private boolean isStoped = true;
	    private boolean isPause = false;	
	    /**
	     * Duration in milliseconds from the last prepared track, reset to 0 when the track changes
	     * or fails.
	     */
	    private double finalTime = 0.0;
	    private int time_video = 1;

	    /**
	     * Prefix for every SharedPreferences file and key this screen uses.
	     */
	    private String caseid="";
	   @Override
		protected void onCreate(Bundle savedInstanceState) {
			// Window features must be requested before any content view is set, so this runs
			// before super.onCreate and setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE); 
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);				
	        super.onCreate(savedInstanceState);   

	        setContentView(R.layout.sm_video);
	        
	        context = this;

	        // Expects the extras "URL", "Title", "caseid", "screen" and "mode"; "screen" is
	        // optional and leaves orientation unchanged if it is neither value.
	        Bundle bundle = this.getIntent().getExtras();
	        vidAddress = bundle.getString("URL");  
	        Title = bundle.getString("Title");  
	        this.caseid = bundle.getString("caseid");
	        if ("portrait".equals(bundle.getString("screen"))) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if ("landscape".equals(bundle.getString("screen"))) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
	      	
	        
	        // Only "allview" loads the page here; "video" leaves the WebView hidden.
	        if(bundle.getString("mode").equals("video")){
	        }else if(bundle.getString("mode").equals("allview")){
	            openAllVideo(vidAddress);
	        }
	             
	        
		    ImageView button22 = (ImageView)this.findViewById(R.id.button22);
		    button22.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {  
		        	finish();  
		        }
		    });  
			// Back button that closes the screen the same way the Back key does.
			button22.setVisibility(View.VISIBLE);//显示

			   
			button24 = (TextView)findViewById(R.id.button24);
			 
			// Shows the stored counter right away, before the page reports any visit.
			setSharedPreferencesPOI();
		        
	  	}



	  
	   @SuppressLint("SetJavaScriptEnabled")
	public void playVideo(String VidURL){	
		   // Uses the VideoView inside RLvideo and makes that layout visible before playback.
		   mVideoView = (VideoView) this.findViewById(R.id.myVideo);	     
		   mVideoLayout = (RelativeLayout)super.findViewById(R.id.RLvideo);
		   mVideoLayout.setVisibility(View.VISIBLE); 
		   

		   // MediaController supplies the on-screen play, pause and seek bar anchored to the video
		   // view.
		   vidControl = new MediaController(this);
		   vidControl.setAnchorView(mVideoView);
		   
		  
		   mVideoView.setMediaController(vidControl);
		   Uri video = Uri.parse(VidURL);
		   mVideoView.setVideoURI(video);
		   mVideoView.start();
	   }
	   
	   @SuppressLint({ "SetJavaScriptEnabled"})
		public void openAllVideo(String url){	 
		   System.out.println("urlopenAllVideo photoPath "+url);
		   // The WebView is hidden in the layout until this mode turns it on.
		   WebView1 = (WebView)findViewById(R.id.WebView1);
		   WebView1.setVisibility(View.VISIBLE);
		   
		    WebView1.getSettings().setJavaScriptEnabled(true);	//webview js
		    // Page scripts reach JsInterface.showInfoFromJs through the global object
		    // "AndroidWebView".
		    WebView1.addJavascriptInterface(new JsInterface(this), "AndroidWebView");
		    
	        //防路劫持漏洞
	        WebView1.removeJavascriptInterface("searchBoxJavaBridge_");
	        // Removes interfaces the platform may add by itself, leaving "AndroidWebView" as the
	        // only injected object.
	        WebView1.removeJavascriptInterface("accessibility");
	        WebView1.removeJavascriptInterface("accessibilityTraversal");
	        
	        WebSettings webSetting = WebView1.getSettings();
	        webSetting.setAllowFileAccess(false);
	        webSetting.setAllowFileAccessFromFileURLs(false);
	        webSetting.setAllowUniversalAccessFromFileURLs(false);
	        
		    // Modal dialog shown while the page loads; onDestroy also dismisses it if the activity
		    // closes mid-load.
		    progressDialog =ProgressDialog.show(SpecificMonumentsAllView.this, "載入中", "請稍後..."); 
		    
			WebView1.setWebChromeClient(new WebChromeClient() {  
				public void onProgressChanged(WebView view, int progress) {  
					// The progress dialog is dismissed when we reach 100%  
					progressDialog.setProgress(progress);  
					
					
					// WebChromeClient reports 0 to 100; only the final 100 closes the dialog, so a
					// stalled load leaves it open.
					if(progress == 100){
						progressDialog.dismiss();
					}
				}  
			}); 

	        WebView1.getSettings().setPluginState(WebSettings.PluginState.ON); 
	        WebView1.loadUrl(url);
	        
		   
	   }

	   
	    /**
	     * Opens a dialog for each entry in al_FloorPlan whose ComponentId equals the given id;
	     * entries are maps read by key.
	     */
	    public void mShowDialog(String ComponentId){
	       for(int i=0;i<LocationOverlayActivity.al_FloorPlan.size();i++){
	    	   if(LocationOverlayActivity.al_FloorPlan.get(i).get("ComponentId").equals(ComponentId)){
	    		   final int iSound = i;
	    		    
	    		    // The dialog uses the activity context, so it must be created on the UI
	    		    // thread, which showInfoFromJs guarantees.
	    		    final Dialog dialog = new Dialog(context);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.detail_window);
					
					// Background setting is wrapped so a failure only logs and the dialog still
					// opens.
					try{
					dialog.getWindow().setBackgroundDrawableResource(R.drawable.sm_pic);	
					}catch(Exception e){
						System.out.println("mShowDialog "+e.toString());
						
					}
					// Any way the dialog closes pauses the audio; the player is kept so reopening
					// the same item resumes it.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					    @Override
					    public void onDismiss(DialogInterface dialog) {
					        StopListen();
					    }
					});
					    
					    
					TextView textView = (TextView)dialog.findViewById(R.id.TVTitle);	
					textView.setText(LocationOverlayActivity.al_FloorPlan.get(i).get("name").toString());
					textView = (TextView)dialog.findViewById(R.id.TVDescript);	

					textView.setText(LocationOverlayActivity.al_FloorPlan.get(i).get("info").toString());
					
					ImageView btclose = (ImageView)dialog.findViewById(R.id.btclose);
					btclose.setOnClickListener(new ImageView.OnClickListener(){
						@Override
						public void onClick(View arg0) {
							// Closing with the button also re-arms the audio request counter in
							// JsInterface.
							dialog.dismiss(); 
							StopListen();
							time_audio=1;
							}	
						});	
					
					
					// Tapping the sound icon toggles play and pause for this entry by calling
					// mListen with its index.
					IVSound = (ImageView)dialog.findViewById(R.id.IVSound);
					IVSound.setOnClickListener(new ImageView.OnClickListener(){
						@Override
						public void onClick(View arg0) {
						mListen(iSound);
							}	
						});
					
					
					final ImageView IV = (ImageView)dialog.findViewById(R.id.IV);
					
					// Stays empty if photoArray is missing or not JSON, and the download then
					// simply yields no image.
					String imgUrl="";
					try{
						  // Only the first photo of photoArray is shown.
						  JSONArray jsonArray = new JSONArray(LocationOverlayActivity.al_FloorPlan.get(i).get("photoArray").toString());			   
						  imgUrl = jsonArray.getJSONObject(0).get("photoPath").toString();
					}catch(JSONException e){
						System.out.println("showPic JSONException"+e.toString());
					}catch(Exception e){
						System.out.println("showPic Exception "+e.toString());
					}
					loadPic = new DownloadWebPicture();
					// Handler runs on the UI thread, where the ImageView may be updated; message 1
					// means the download thread finished.
					mHandler = new Handler(){
		    			 @Override
		                 public void handleMessage(Message msg) {
		                    if(msg.what == 1){
		                    	IV.setImageBitmap(loadPic.getImg());
		                    }
		       	
		                     super.handleMessage(msg);
		                 }
		    		 };
					
					// Downloads on a worker thread, then posts message 1 to mHandler.
					loadPic.handleWebPic(imgUrl, mHandler);	  
					
					// Starts the audio before the dialog appears, so the guide plays as soon as it
					// opens.
					mListen(i);
					dialog.show();
	    	   }

	       }
	    }
	    
	    /**
	     * Pauses only when a track is prepared and currently playing; otherwise leaves state
	     * unchanged.
	     */
	    public void StopListen(){
	 	   if(mp!=null){
	 		   if(!(isStoped)&&!(isPause)){	        	
	 			   mp.pause();
		        	isPause=true;
	 		   }
	 	   }
	    }
	    
	    /**
	     * Plays, pauses or resumes the first audio track of entry j. A new path releases the old
	     * player and resets state; the same path toggles play and pause.
	     */
	    public void mListen(int j){
	    	   
	    	   String mPath="";
	    	   try{
	    		   JSONArray jsonArray = new JSONArray(LocationOverlayActivity.al_FloorPlan.get(j).get("audioArray").toString());			   
	    		   System.out.println("musicPath"+jsonArray.toString());
					  mPath = jsonArray.getJSONObject(0).get("audioPath").toString();
					// Reached only when the audio path parsed, so a bad audioArray keeps the
					// previous track and state.
					if(!mPath.equals(musicPath)){
						if(mp!=null)
							mp.release();
						mp = null;
		 	    	   isPause = false;
		 	    	   finalTime=0;
		 	    	   musicPath=mPath;
		 	    	   isStoped = true;	
					}
	    	   }catch(JSONException e){
					System.out.println("JSONException"+e.toString());

	    	   }catch(Exception e){}


	    	   	// No audio path, no playback; the icon is left as it was.
	    	   	if(mPath==null || mPath.equals(""))
	    	   		return;

	    	   	// mp is null on the first call or after a path change, so a fresh player is built
	    	   	// and prepared here.
	    	   	if(mp==null){
	 	    	   try{
			    	   mp = new MediaPlayer();
			    	   isStoped = false;
				       mp.reset();
				       mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				       mp.setDataSource(mPath);
				       // prepare() is synchronous and blocks the UI thread until the stream is
				       // ready or fails.
				       mp.prepare();
				       
					   finalTime = mp.getDuration();
					   mp.start();
			           mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer arg0) {
					       }
					   });
		
					   // Begins the one-second polling loop that runs while audio plays.
					   startPlayProgressUpdater();
					   IVSound.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
		    							R.drawable.sm_audio_player));
			       }  catch (Exception e) {
			    	   // Any failure in setup resets all audio state and shows the closed icon, so
			    	   // the next call tries again from scratch.
			    	   isPause = false;
		 	    	   finalTime=0;
		 	    	   musicPath="";
		 	    	   isStoped = true;
			    	   if(mp!=null){
			    		   mp.release();
			    		   mp = null;
			    	   }
		               IVSound.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
	    							R.drawable.sm_audio_player_close));
			    	   return;
			       }
	 	    	 }else{
	 	    		 // With a prepared track, each call flips between playing and paused and
	 	    		 // updates the icon to match.
	 	    		 if(!isStoped){
	 	    			 if(isPause){
	 	    				mp.start();
		    				startPlayProgressUpdater();
	 	    				isPause = false;
	 	    				IVSound.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
	    							R.drawable.sm_audio_player));
	 	    			 }else{
	 	    				 mp.pause();
		        			isPause=true;
		        			IVSound.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
	    							R.drawable.sm_audio_player_close));
	 	    			 }
	 	    		 }
	 	    	 }
	    }
	    
	    
	    /**
	     * Finds the first entry with this ComponentId, takes the first path in its videoArray and
	     * opens SpecificMonumentsVideo with it.
	     */
	    public void mShowVideo(String ComponentId){//即play videoviewer
	    
	     
	    	   String mPath="";
	    		String tmpComponentId="";
	    		String tmpname="";
    	   // tmpname is overwritten on each pass, so after the break it holds the matched entry's
    	   // name.
    	   for(int i=0;i<LocationOverlayActivity.al_FloorPlan.size();i++){//讀取巡禮所有點
    		   tmpComponentId = LocationOverlayActivity.al_FloorPlan.get(i).get("ComponentId").toString();
    		   tmpname = LocationOverlayActivity.al_FloorPlan.get(i).get("name").toString();
	    		if(tmpComponentId.equals(ComponentId)){   	  
	    		   try{
	    			   JSONArray jsonArray = new JSONArray(LocationOverlayActivity.al_FloorPlan.get(i).get("videoArray").toString());			   
    					   mPath = jsonArray.getJSONObject(0).get("videoPath").toString();
    					   break;
	    		   }catch(JSONException e){
	    			   System.out.println("JSONException"+e.toString());
	    		   }catch(Exception e){
	    			   System.out.println("Exception"+e.toString());
	    		   }
	    		   // Stops at the first matching id even when its videoArray fails to parse,
	    		   // leaving mPath empty.
	    		   break;
    	   }
	       }
    	   		// An empty path, from no match or a bad videoArray, only shows a toast.
    	   		if(mPath==null || mPath.equals(""))
    	   			Toast.makeText(context, "無影片導覽", Toast.LENGTH_SHORT).show();
    	   		else{
				   
				      Intent it = new Intent();    	
				      Bundle bd = new Bundle();
                      bd.putString("URL", mPath); 
					  bd.putString("mode", "video");      			         
				 	  // Case id and name come from static fields of SpecificMonumentsMainList, not
				 	  // from this activity's caseid extra.
				 	  bd.putString("caseid", SpecificMonumentsMainList.caseIdForUserAnalysisInSpecificMonuments);//■處理ＵserAnalysis資訊用
				 	  bd.putString("caseName", SpecificMonumentsMainList.caseNameForUserAnalysisInSpecificMonuments);//■處理ＵserAnalysis資訊用
				 	  bd.putString("ComponentId", ComponentId);//■處理ＵserAnalysis資訊用
				 	  bd.putString("name", tmpname);//■處理ＵserAnalysis資訊用
					  it.putExtras(bd);
					  it.setClass(this, SpecificMonumentsVideo.class);
					  startActivity(it);
    	   		
    	   		}
	    }

	    // Re-schedules itself every second while audio is playing
	    public void startPlayProgressUpdater(){
	    	// Runs on durationHandler's thread. While playing it reposts itself after 1000 ms;
	    	// once playback has stopped it pauses mp and the loop ends.
	    	if(mp!=null){
	    		if(mp.isPlaying()){
	    			Runnable notification = new Runnable() {
	    				@Override
	    				public void run() {
	    					startPlayProgressUpdater();
	    				}
	    			};
	    			durationHandler.postDelayed(notification, 1000);
	    		}else{
	    			mp.pause();
	    		}
	    	}
	    }

	    
	    /**
	     * Fetches one image over HTTP and downscales it so neither side exceeds about 500 pixels.
	     */
	    public class DownloadWebPicture {
	        /**
	         * Result of the last download, written by the worker thread and read by getImg on the
	         * UI thread.
	         */
	        Bitmap bmp;
	        /**
	         * Decodes the image bounds, chooses a sample size, then downloads again to decode the
	         * pixels. Returns null on any failure.
	         */
	        synchronized Bitmap getUrlPic(String url) {
	        	  Bitmap bitmap = null;
	        	  try {
	                  System.out.println(url);
	                  URL picUrl = new URL(url);
	                  //获得连接
	                  HttpURLConnection conn = (HttpURLConnection)picUrl.openConnection();
	                  conn.connect();
	                  InputStream is = conn.getInputStream();//获得图片的数据流

	                  BitmapFactory.Options options = new BitmapFactory.Options();
	                  options.inSampleSize = 1;//设置图片被缩放的倍数
	                  // Bounds-only decode reads width and height without allocating pixels.
	                  options.inJustDecodeBounds = true;
	                  bitmap =  BitmapFactory.decodeStream(is,null, options);	                  
	                  System.out.println(options.outHeight +"/"+options.outWidth);
	                  // Ratios are rounded up, for example an image 1200 high and 800 wide gives
	                  // heightRatio ceil(2.4) = 3 and widthRatio ceil(1.6) = 2, so inSampleSize
	                  // becomes 3.
	                  int heightRatio = (int)Math.ceil(options.outHeight/500.0);
	                  int widthRatio =(int)Math.ceil(options.outWidth/500.0);
	                  if(heightRatio>1 || widthRatio>1){
	                	  if(heightRatio>widthRatio){
	                		  options.inSampleSize = heightRatio;
	                	  }else{
	                		  options.inSampleSize = widthRatio;
	                	  }
	                  }
	                  System.out.println("options.inSampleSize : "+options.inSampleSize);
	                  conn.disconnect();

                      // The first stream was consumed by the bounds decode, so a new connection
                      // supplies the bytes for the real decode.
                      conn = (HttpURLConnection)picUrl.openConnection();
                      conn.connect();
                      options.inJustDecodeBounds = false;
                      // RGB_565 uses two bytes per pixel instead of four, halving the bitmap's
                      // memory.
                      options.inPreferredConfig = Bitmap.Config.RGB_565;
                      bitmap =  BitmapFactory.decodeStream(conn.getInputStream(),null, options);
	                  
                      conn.disconnect();
		             if(bitmap==null){
			              bitmap=tyrhttpsBitmap(url);
		             }	
	        } catch (IOException e) {
          } catch (java.lang.OutOfMemoryError ee){
        	  System.out.println("out of memory");
          } catch (Exception e) {
        	  System.out.println("Exception");
          }
	        
	            // Null when the URL is empty or unreachable, the decode fails or memory runs out.
	            return bitmap;
	        }
	        
	       Bitmap tyrhttpsBitmap(String url) {
			 return null;
	        }
	        /**
	         * Each call starts a new thread; the handler gets message 1 whether or not the
	         * download succeeded.
	         */
	        void handleWebPic(final String url, final Handler handler) {
	            new Thread(new Runnable() {
	                @Override
	                public void run() {     
	                	bmp=getUrlPic(url);         	
                        Message msg = new Message();
                        // what = 1 is the only value the dialog's handler reacts to.
                        msg.what = 1;
                        handler.sendMessage(msg);
	                }
	            }).start();        
	        }        
	        /**
	         * May return null when the download failed; setImageBitmap then clears the image.
	         */
	        Bitmap getImg(){
	        	 return bmp;
	        }
	    }
	    @Override
		protected void onResume() {
			super.onResume();

			// Refreshes the counter, since visits may have been recorded while another screen was
			// in front.
			setSharedPreferencesPOI();
	        // Re-arms the one-video limit when returning, for example from SpecificMonumentsVideo.
	        time_video=1;
		}
	    
	    @Override
		protected void onDestroy( )  {
	    	   // Resets orientation to portrait before the activity goes away.
	    	   this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    	   // Removes any pending progress updater so it cannot touch mp after release.
	    	   durationHandler.removeCallbacksAndMessages(null);
	    	   if(mp!=null){
	    		   mp.release();
	    		   mp = null;
	    	   }
	    	   // A still-open loading dialog would otherwise outlive the activity window.
	    	   if(progressDialog!=null)
	    		   progressDialog.dismiss();

	        super.onDestroy( );

	    }  
	    
	    @Override
		protected void onPause() { 
	        super.onPause();
	    }
	    
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	    	
	        // Returns true without adding any items, so the options menu has no entries from this
	        // screen.
	        return true;
	    }
	    
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
			// The action bar's home button closes the screen.
			if (item.getItemId() == android.R.id.home) {

	    	  finish();
	    	  return true;
	      }
	      return false;
	    }
	    
	    @Override  
	    public boolean onKeyDown(int keyCode, KeyEvent event) {  
	           // Back always finishes this activity, even when the WebView has history to go back
	           // through.
	           if (keyCode == KeyEvent.KEYCODE_BACK ) {  
	               finish();  
	               return true;  
	   
	           } else {  
	               // 如果不是返回键  
	               return super.onKeyDown(keyCode, event);  
	       
	           }  
	       
	    }  
	    
	    /**
	     * Reads file caseid + "_POI" and shows "count / sum"; with caseid "C1" it reads keys
	     * "C1_POIcount" and "C1_POISum", each defaulting to 0.
	     */
	    public void setSharedPreferencesPOI(){
		   	 SharedPreferences appdata = getSharedPreferences(caseid+"_POI",Context.MODE_PRIVATE);
		   	 
		   	 int POIcount = appdata.getInt(caseid+"_POIcount",0);
		   	 int POISum = appdata.getInt(caseid+"_POISum",0);
		   	 // button24 must already be found, which is why onCreate calls this only after
		   	 // findViewById.
		   	 button24.setText(POIcount+" / "+POISum);
	    }
	    
	    /**
	     * Marks componentId as visited for this case and raises the count by one the first time
	     * only; repeat visits just redisplay the counter.
	     */
	    public void setSharedPreferencesPOI(String componentId){ 
	    	// Without a case id there is no preference file to write to.
	    	if(caseid.equals(""))
	    		return;
	    	
	    	
	    	  if(button24!=null){
	    		  	
	    		 System.out.println("setSharedPreferencesPOI id "+componentId);
	    		 
	    		 SharedPreferences appdata = getSharedPreferences(caseid+"_POI",Context.MODE_PRIVATE);
	    		 SharedPreferences.Editor appdataEdit = appdata.edit();
			   	 
			   	 int POIcount = appdata.getInt(caseid+"_POIcount",0);
			   	 int POISum = appdata.getInt(caseid+"_POISum",0);
			   	

	    	    // Only ids present in al_FloorPlan count; an unknown id leaves the count
	    	    // unchanged.
	    	    for(int j=0;j<LocationOverlayActivity.al_FloorPlan.size();j++){
	    	    	  if(LocationOverlayActivity.al_FloorPlan.get(j).get("ComponentId").toString().equals(componentId)){
	    	    		  System.out.println("setSharedPreferencesPOI 1 "+componentId);
	    	    		  
				    	 // Flag key is caseid + "_" + ComponentId, for example "C1_12"; once true,
				    	 // later visits of that point do not add to the count.
				    	 if(!appdata.getBoolean(caseid+"_"+LocationOverlayActivity.al_FloorPlan.get(j).get("ComponentId").toString(),false)){ 
				    		 System.out.println("setSharedPreferencesPOI 2 "+componentId);
				    		 // Count 3 of sum 10 becomes "4 / 10" on the first visit of a new
				    		 // point.
				    		 POIcount++;
				    		 appdataEdit.putBoolean(caseid+"_"+LocationOverlayActivity.al_FloorPlan.get(j).get("ComponentId").toString(),true);
							 appdataEdit.putInt(caseid+"_POIcount",POIcount);
							 appdataEdit.apply();
							 appdataEdit.commit();
	    	    		  }
						 // Stops at the first matching entry, so duplicate ids in the list are
						 // counted once.
						 break;
	    	    	  }
	    	    }
			   	   button24.postInvalidate();
				button24.setText(POIcount+" / "+POISum);
	    	  }
	    }
	    
	    /**
	     * Returns false when there is no active network or it reports unavailable; true otherwise.
	     */
	    public boolean checknet(){
	    	 ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
		       NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();  
		       if(activeNetInfo == null)   
		       	return false;
		       	if(activeNetInfo.isAvailable()){
		       		
		       	}else{
		       		return false;
		       	}
	    	return true;
	    }
}
