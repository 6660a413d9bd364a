/*
 * Lists a monument's points from LocationOverlayActivity.al_FloorPlan and handles a tap in one of
 * two ways. Each row's "area" value indexes al_FloorPlanArea. When that area's catalog is "分區",
 * the first panorama path from its "pano" JSON goes to SpecificMonumentsAllView in "allview" mode.
 * Otherwise the row position goes back to the caller with RESULT_OK. Both static lists must be
 * filled before this activity starts.
 */
package com.LormeVio.cultural.SpecificMonuments;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.LormeVio.cultural.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecificMonumentsSearchList extends Activity{

	public ActionBar actionBar;
	private Context context;
	ListView LV;
	/**
	 * Taken from the launching intent and passed on to SpecificMonumentsAllView.
	 */
	String caseid="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.sm_mainlist);
		context=this;
		
		//取caseid
		Bundle extras = getIntent().getExtras();
		// The caller must pass extras containing "caseid"; with no extras at all, extras is
		// null.
		caseid=extras.getString("caseid");
		
		LV=(ListView) findViewById(R.id.LV);
		lv_BtnAdapterSearchPOI LVadapter=new lv_BtnAdapterSearchPOI(context, LocationOverlayActivity.al_FloorPlan);
		LV.setAdapter(LVadapter);
		LV.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) 
			{
				// "area" is parsed as an int and used as an index, so area "3" selects
				// al_FloorPlanArea.get(3). A non-numeric value or an index past the end throws.
				int count=Integer.valueOf(LocationOverlayActivity.al_FloorPlan.get(position).get("area").toString());
			if(LocationOverlayActivity.al_FloorPlanArea.get(count).get("catalog").toString().equals("分區"))
				{
					String name=LocationOverlayActivity.al_FloorPlanArea.get(count).get("name").toString();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					String panoPath=LocationOverlayActivity.al_FloorPlanArea.get(count).get("pano").toString();					
					// getpano may return null, and that null is what goes into the "URL" extra.
					panoPath=getpano(panoPath);				
					bundle.putString("URL",panoPath );
					bundle.putString("mode", "allview");
					bundle.putString("Title",name);
					bundle.putString("caseid",caseid);
					bundle.putString("POIid",LocationOverlayActivity.al_FloorPlanArea.get(count).get("ComponentId").toString());
					
					intent.putExtras(bundle);
					intent.setClass(context, SpecificMonumentsAllView.class );					
					context.startActivity(intent);		
				}
				else
				{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The caller receives the row's al_FloorPlan position as "count" together with
					// RESULT_OK.
					bundle.putInt("count", position);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);		
					finish();
				}
			}
		});
	
		
		 // Closes without calling setResult, so the caller sees the default cancelled result.
		 Button bt = (Button) findViewById(R.id.SM_bt10);
		 bt.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
				}
		 });		
	}//end on create
	
	
	/**
	 * Expects a JSON array of objects and returns the first object's panoPath, so
	 * [{"panoPath":"a"},{"panoPath":"b"}] gives "a". Invalid JSON, an empty array, a first object
	 * without panoPath, or an empty path all give null.
	 */
	public String getpano(String panoPath){
		String Path="";
		try {

			JSONArray jArray1=new JSONArray(panoPath);
			System.out.println("panoPath"+jArray1.toString());
			JSONObject firstPano =jArray1.getJSONObject(0);	
			Path=firstPano.get("panoPath").toString();
							

		} catch (JSONException e) {
			System.out.println("JSONException"+e.toString());

		}catch (Exception e) {
		}
		if (Path==null || Path.equals("")){ 
			return null;
		}
		return Path;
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
