/*
 * Fetches a list of monument cases from a SOAP web service and shows each one with its distance
 * from the current position. onCreate shows a loading dialog and starts AsyncCallWS_10SM.
 * doInBackground calls the service over an HTTPS transport shared through UserDataSetting and
 * keeps the parsed reply in responseJson. onPostExecute turns the "AppNewsList" array into row
 * maps in al, binds them to LV, and makes a tap open LocationOverlayActivity for that case. The
 * position is read from NoticeCenter when the reply is processed, not when the request starts.
 */
package com.LormeVio.cultural.SpecificMonuments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.LormeVio.cultural.CulturalModel.LoadCAs;
import com.LormeVio.cultural.CulturalModel.UserDataSetting;
import com.LormeVio.cultural.R;
import com.LormeVio.cultural.model.NoticeCenter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

public class SpecificMonumentsMainList extends Activity {

	// 去搜集資訊
	private class AsyncCallWS_10SM extends AsyncTask<Void, Void, String> {
		/**
		 * Runs on the main thread after doInBackground, so LV is already assigned here even though
		 * initView runs after execute() in onCreate. The loading dialog closes one second later
		 * through a Handler, not at once.
		 */
		@Override
		protected void onPostExecute(String result) {
			// 停止 loading
			Runnable progressRunnable = new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();
				}
			};
			Handler pdCanceller = new Handler();
			pdCanceller.postDelayed(progressRunnable, 1000);
						
			double lat=NoticeCenter.getInstance().getLat();
			double lon=NoticeCenter.getInstance().getLon();
			float dis[]=new float[1];
			try	{ 				
					// A failed request leaves responseJson null: the error toast below shows.
					JSONArray jArrayAppNewsList=responseJson==null ? new JSONArray() : responseJson.getJSONArray("AppNewsList");
					// An empty list only shows the toast: the loop then runs zero times, al stays
					// empty and no adapter is set, so the list stays blank.
					if (jArrayAppNewsList==null || jArrayAppNewsList.length()==0){
						Toast.makeText(context, "網路異常或資料內容有誤", Toast.LENGTH_LONG).show();
					}
					HashMap<String, String> h = new HashMap<String, String>();	
					// Each item needs caseName, caseid, lat and lon. A missing key or a
					// non-numeric lat or lon throws, the catch below ends the loop, and no adapter
					// is set, not even for rows already added.
					for (int i = 0; i < jArrayAppNewsList.length(); i++) {
						JSONObject newsItem = jArrayAppNewsList.getJSONObject(i);	

							String name = newsItem.get("caseName").toString();
							String caseid = newsItem.get("caseid").toString();
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("caseid", caseid);
							map.put("name", name);
							map.put("lat", newsItem.get("lat").toString());
							map.put("lon", newsItem.get("lon").toString());
							// 全部的點距離目前的位置
							
							Location.distanceBetween(lat, lon, Double.valueOf(newsItem.get("lat").toString()), Double.valueOf(newsItem.get("lon").toString()), dis);
							// distanceKm is in kilometres: 850 m gives distanceKm 0.85 and shows "850.0公尺", while
							// 2300 m shows "2.3公里".
							float distanceKm=dis[0]/1000;
							System.out.println("~~~~~~~~~~!"+distanceKm);
							if (distanceKm<1){
								//公尺
								if (dis[0]<1){
									map.put("dis","0.5公尺");
								}else{
									map.put("dis",String.format("%.1f", dis[0])+"公尺");
								}
							}else{
								//公里
								map.put("dis",String.format("%.1f", distanceKm)+"公里");
							}							
													
							al.add(map);
					}
					
					if(al.size()>0)	
					{
						lv_BtnAdapterSearch LVadapter=new lv_BtnAdapterSearch(context, al);
						LV.setAdapter(LVadapter);
						// position is used directly as an index into al, the same list handed to
						// the adapter.
						LV.setOnItemClickListener(new AdapterView.OnItemClickListener() 
						{
							@Override
							public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) 
							{
								Intent intent = new Intent();
								intent.setClass(context, LocationOverlayActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("caseName", al.get(position).get("name"));
								bundle.putString("caseid", al.get(position).get("caseid") );
								intent.putExtras(bundle);
								startActivity(intent);
								
								// Static, so the last tapped case's id and name outlive this
								// activity instance.
								caseIdForUserAnalysisInSpecificMonuments=al.get(position).get("caseid");
								caseNameForUserAnalysisInSpecificMonuments=al.get(position).get("name");
							}
						});	
					}
					
			} catch (JSONException e) {
				System.out.println("~~~~~~~~~~!"+e.toString());
			}catch (Exception e) {
				System.out.println("~~~~~~~~~~!"+e.toString());
			}			

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * URL is the namespace string followed by the method name, and dotNet selects the .NET
		 * style of SOAP encoding. The transport comes from the LoadCAs object cached in
		 * UserDataSetting, built from this activity's context on first use. A transport failure, a
		 * "HasError" reply or unparsable JSON all return null and leave responseJson unset.
		 */
		@Override
		protected String doInBackground(Void... params) {
						
			String URL = getString(R.string.WebNAMESPACE)+getString(R.string.SM_serviceMain);
			String NAMESPACE = getString(R.string.WebNAMESPACE);
			String METHOD_NAME = getString(R.string.SM_serviceMain);
			String Error="HasError";	
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapEnvelope.dotNet = true;
			soapEnvelope.setOutputSoapObject(request);	

			// 尚未載入憑證設定時先建立
			if(UserDataSetting.mLoadCAs==null){
				UserDataSetting.mLoadCAs=(new LoadCAs(context));}	
			HttpsTransportSE androidHttpTransport = UserDataSetting.mLoadCAs.setHttpsTransportSE();
			androidHttpTransport.debug=true;

			try {
				// call blocks until the reply arrives, which is why it runs on the worker thread.
				androidHttpTransport.call(URL, soapEnvelope);
				Object response1=soapEnvelope.getResponse();				

				// The service answers with the literal "HasError" on failure, and any other reply
				// is parsed as JSON. onPostExecute reads responseJson, not the returned string.
				if(!response1.toString().equals(Error)){
					try {
						responseJson = new JSONObject(response1.toString());
						return "OK!!";
					} catch (JSONException e){
						System.out.println("JSONException ~~~~~~~~~~!"+e.toString());
						return null;
					}
				}
			} catch (Exception e) {

				System.out.println("Exception ~~~~~~~~~~!"+e.toString());
			}
			return null;

		}
	}	
	
	public ActionBar actionBar;	
	private Context context;
	private ProgressDialog progressDialog;
	ListView LV;


	/**
	 * One map per case with keys caseid, name, lat, lon and dis. onPostExecute fills it and the
	 * click listener reads it.
	 */
	public ArrayList<HashMap<String, String>> al = new ArrayList<HashMap<String, String>>();
	/**
	 * Written on the worker thread and read in onPostExecute; AsyncTask makes the write visible
	 * there.
	 */
	public JSONObject responseJson;
	static public String caseIdForUserAnalysisInSpecificMonuments="";
	static public String caseNameForUserAnalysisInSpecificMonuments="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar=getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		setContentView(R.layout.sm_mainlist);
		context=this;
		progressDialog = ProgressDialog.show(this, "載入中", "請稍後...");
		AsyncCallWS_10SM task10 = new AsyncCallWS_10SM();		
		task10.execute();
		
		initView();
		
	}
	
	public void initView(){
		LV=(ListView) findViewById(R.id.LV);
	}
	
	


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}	
	

	/**
	 * The up arrow enabled in onCreate closes the activity, and other items are left unhandled.
	 */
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
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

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
