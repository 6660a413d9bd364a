/*
 * Shows one media item full screen, chosen by the "mode" extra. "video" plays the URL extra in a
 * VideoView with a MediaController in landscape. "allview" loads it in a portrait WebView with a
 * JavaScript bridge and optional overlay controls. Each mode shows its own loading dialog, closed
 * when the media is prepared or the page reaches 100 percent. Every close button, the up arrow and
 * the back key just finish the activity.
 */
package com.LormeVio.cultural.SpecificMonuments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.LormeVio.cultural.R;

public class SpecificMonumentsVideo extends Activity {

	private ImageView iv,button22;
	private WebView WebView1;
	private RelativeLayout RLcount;
	private Context context;
	public ActionBar actionBar;
	String vidAddress = "http://www.heritage-media.example/Heritage/Images/C0056.mp4";//要播放的影片URL
	private MediaController vidControl;//宣告一個MediaController
	VideoView mVideoView;//呼叫VideoView
	RelativeLayout mVideoLayout;
	ViewGroup.LayoutParams mVideoViewLayoutParams;
	/**
	 * The loading dialog; each mode replaces it before use.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Read from the extras only in "allview" mode, with a default of true. When false,
	 * openAllVideo skips setting up RLcount, button22 and iv.
	 */
	private boolean poicountShow=true;
	
	/**
	 * These come from optional extras, and a missing key leaves the field null.
	 */
	private String	caseid ="";  
	private String	caseName =""; 
	private String	ComponentId ="";  
	private String	name =""; 
	
	/**
	 * requestWindowFeature has to run before setContentView, so both window calls come first. The
	 * extras must hold "mode", because its value is compared with equals. A value other than
	 * "video" or "allview" leaves the screen without media.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sm_video);
		context=this;
		
		Bundle bundle = this.getIntent().getExtras();
		vidAddress=bundle.getString("URL");
		try{
			
			caseid=bundle.getString("caseid");  
			caseName=bundle.getString("caseName"); 
			ComponentId=bundle.getString("ComponentId");  
			name=bundle.getString("name"); 
		}catch(Exception e){}
		
		if(bundle.getString("mode").equals("video"))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			playVideo(vidAddress);
		}
		else if(bundle.getString("mode").equals("allview")){
			poicountShow=bundle.getBoolean("poicountShow",true);			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			openAllVideo(vidAddress);
		}
	}
	
	public void sendInfoToJs(View v) {
		
	}
	
	
	/**
	 * iv is the close button here and button22 is hidden. Calling start before preparation only
	 * marks the VideoView to play. onPrepared then starts the player and dismisses the dialog,
	 * which a touch outside it can also cancel earlier.
	 */
	public void playVideo(String vidAddress)
	{
		 button22 = (ImageView) findViewById(R.id.button22);
		 button22.setVisibility(View.GONE);
		 
		 iv = (ImageView) findViewById(R.id.iv);
		 iv.setVisibility(View.VISIBLE);
		 iv.setOnClickListener(new Button.OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
					}
			 });	
		 
		 
		 	 mVideoView = (VideoView)findViewById(R.id.myVideo);//綁定VideoView的view元件
		 	 mVideoLayout = (RelativeLayout)super.findViewById(R.id.RLvideo);
		 	 mVideoLayout.setVisibility(View.VISIBLE);
		     vidControl = new MediaController(this);//建立一個MediaController物件
		     vidControl.setAnchorView(mVideoView);//將MediaController與VideoView做結合!
		     mVideoView.setMediaController(vidControl);//呼叫VideoView的影片播放與暫停功能
		     Uri vidUri = Uri.parse(vidAddress);//將我們的網路URL字串改為Uri格式
		     progressDialog = new ProgressDialog(this);
		     progressDialog.setCanceledOnTouchOutside(true);
		     progressDialog.setTitle("載入中");
		     progressDialog.setMessage("請稍後...");
		     progressDialog.show();
		     
		     mVideoView.setVideoURI(vidUri);//設定VideoView的影片位置(URL)		     
		     mVideoView.start();//開始影片播放
		     // Preparation finishes in a later main-thread callback, so this listener is in place
		     // even though it is set after setVideoURI and start.
		     mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){

		            @Override
		            public void onPrepared(MediaPlayer mp) {
		             mp.start();
		             progressDialog.dismiss();
		 
		            }
		        });	     
	}

	/**
	 * When poicountShow is true, RLcount is shown and button22 and iv both close the activity.
	 * bt_ar is always shown and also closes it.
	 */
	public void openAllVideo(String url)
	{		
		if(poicountShow){
			RLcount = (RelativeLayout) findViewById(R.id.RLcount);
			RLcount.setVisibility(View.VISIBLE);

			 button22 = (ImageView) findViewById(R.id.button22);
			 button22.setVisibility(View.VISIBLE);
			 button22.setOnClickListener(new Button.OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
					}
			 });	
			 	
			 
			 iv = (ImageView) findViewById(R.id.iv);
			 iv.setOnClickListener(new Button.OnClickListener(){
					@Override
					public void onClick(View v) {
						finish();
						}
				 });	
		}

		
		 Button bt_ar = (Button) findViewById(R.id.bt_ar);
		 bt_ar.setVisibility(View.VISIBLE);
		 bt_ar.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();				 				
				}
		 });
	
		 
		 
		 System.out.println("openAllVideo photoPath "+url);
		 WebView1 = (WebView) findViewById(R.id.WebView1);
		 WebView1.setVisibility(View.VISIBLE);
	
	
		WebView1.getSettings().setJavaScriptEnabled(true);
	
		// Page scripts can call AndroidWebView.showInfoFromJs(text) to show text as a toast, which
		// needs JavaScript enabled as above.
		WebView1.addJavascriptInterface(new JsInterface(this), "AndroidWebView");

		//防止javascript注入漏洞的寫法
		WebView1.removeJavascriptInterface("searchBoxJavaBridge_");
		WebView1.removeJavascriptInterface("accessibility");
		WebView1.removeJavascriptInterface("accessibilityTraversal");
	
		WebSettings settings = WebView1.getSettings();

		settings.setAllowFileAccess(false);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);

		progressDialog = ProgressDialog.show(this, "載入中", "請稍後...");
		// The dialog follows load progress and is dismissed only when progress reaches 100.
		WebView1.setWebChromeClient(new WebChromeClient() {
			 @Override  
			    public void onProgressChanged(WebView view, int newProgress) {  
			     progressDialog.setProgress(newProgress);
			     if (newProgress == 100) {  
			      
			      progressDialog.dismiss();
			     }  
			    }  
			  });  
		WebView1.getSettings().setPluginState(WebSettings.PluginState.ON);
		
		WebView1.loadUrl(url); 
		
	}
	
	private class JsInterface {
		private Context mContext;

		public JsInterface(Context context) {
			mContext = context;
		}

		@JavascriptInterface
		public void showInfoFromJs(String name) {
			Toast.makeText(mContext, name, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}	
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
			
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}


	
	@Override
	protected void onPause() {
		super.onPause();
	}	
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    
	// 按返回鍵時關閉此頁面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
