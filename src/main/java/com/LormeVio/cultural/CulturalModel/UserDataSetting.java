/*
 * Process-wide holder for user settings backed by the "SystemSet" SharedPreferences file, plus
 * static slots for the two certificate loaders. getInstance creates the single instance on first
 * call. Layer choices are read once per process and then cached in the boolean arrays. The setters
 * replace the cached array and persist it, keyed by the option labels of the current language.
 * setUserLanguge reloads the language and reports it to UserAnalysis.
 */
package com.LormeVio.cultural.CulturalModel;

import android.content.Context;
import android.content.SharedPreferences;

import com.LormeVio.cultural.UserAnalysis;
import com.LormeVio.cultural.model.DefaultString;

public class UserDataSetting {
    private static UserDataSetting mUserDataSetting;
    /**
     * Read by the transport methods of LoadCAs, so it must be assigned before they run.
     */
    public static LoadCAs mLoadCAs;
    public static LoadCyCAs mLoadCYCAs;
    public static boolean FirstTimeComeInMap=false;
    public String USER_LANGUGE= DefaultString.Language.CHINESE;
    /**
     * Kept as a string, the form stored under the "Distance" key.
     */
    public String MAP_DISTANCE="3000";
    public CharSequence[] _options=DefaultString._options;
    public CharSequence[] _options_EN=DefaultString._options_EN;
    /**
     * Null until getMapOptions or setMapOptions first runs; after that getMapOptions returns the
     * cached array without reading preferences again.
     */
    public boolean[] _selections;

    public CharSequence[] _options_an=DefaultString._options_an;
    public boolean[] _selections_an;
    public static boolean Boch_Https=true;

    public static UserDataSetting getInstance() {
        if(mUserDataSetting==null){
            mUserDataSetting=new UserDataSetting();
        }
        return mUserDataSetting;
    }

    //=======================================================================
    //發現圖層
    public boolean[] getMapOptions(Context mContext){
        // Each option label is a preference key and missing keys default to true, so on a fresh
        // install every layer is on. The cache is filled only once, so a later language change
        // does not reload it.
        if(_selections==null){
            SharedPreferences settings = mContext.getSharedPreferences("SystemSet", Context.MODE_PRIVATE);
            if(USER_LANGUGE.equals(DefaultString.Language.CHINESE)){
                _selections = new boolean[_options.length];
                for (int i = 0; i < _options.length; i++) {
                    _selections[i] = settings.getBoolean((String) _options[i], true);
                }
            }else{
                _selections = new boolean[_options_EN.length];
                for (int i = 0; i < _options.length; i++) {
                    _selections[i] = settings.getBoolean((String) _options_EN[i], true);
                }
            }
        }
        return _selections;
    }
    //=======================================================================
    //發現圖層
    public void setMapOptions(Context mContext,boolean[] isOpen){
        SharedPreferences settings = mContext.getSharedPreferences("SystemSet", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Keeps the caller's array itself, so later changes to it by the caller also change the
        // cached selections.
        this._selections=isOpen;
        if(USER_LANGUGE.equals(DefaultString.Language.CHINESE)) {
            // isOpen must hold at least _options.length entries; the language picks which label
            // set serves as keys.
            for (int i = 0; i < _options.length; i++) {
                editor.putBoolean((String) _options[i], isOpen[i]);
            }
        }else{
            for (int i = 0; i < _options.length; i++) {
                editor.putBoolean((String) _options_EN[i], isOpen[i]);
            }
        }
        // apply writes asynchronously, but the in-memory array is already updated, so reads in
        // this process see the change at once.
        editor.apply();
    }

    //是否看新聞發現圖層
    public boolean[] getNewsMapOptions(Context mContext){
        if(_selections_an==null){
            SharedPreferences settings = mContext.getSharedPreferences("SystemSet", Context.MODE_PRIVATE);
            _selections_an = new boolean[_options_an.length];
            for (int i = 0; i < _options_an.length; i++) {
                _selections_an[i] = settings.getBoolean((String) _options_an[i], true);
            }
        }
        return _selections_an;
    }
    //新聞發現圖層
    public void setNewsMapOptions(Context mContext,boolean[] isOpen){
        SharedPreferences settings = mContext.getSharedPreferences("SystemSet", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        this._selections_an=isOpen;
        for (int i = 0; i < _options_an.length; i++) {
            editor.putBoolean((String) _options_an[i], isOpen[i]);
        }
        editor.apply();
    }

    //=======================================================================
    //讀取地圖範圍距離
    public void setMapDistance(Context mContext){
        SharedPreferences settings = mContext.getSharedPreferences("SystemSet", Context.MODE_PRIVATE);
        // Falls back to "3000" when the key is absent.
        MAP_DISTANCE=settings.getString("Distance","3000");
        System.out.println("setMapDistance "+MAP_DISTANCE);
    }

    //=======================================================================
    //設定語系
    public void setUserLanguge(Context mContext){
        SharedPreferences settings = mContext.getSharedPreferences("SystemSet", Context.MODE_PRIVATE);
        System.out.println("setUserLanguge "+USER_LANGUGE);
        // Any stored value other than the Chinese constant takes the else branch below.
        USER_LANGUGE=settings.getString("Languge",DefaultString.Language.CHINESE);
        System.out.println("setUserLanguge "+USER_LANGUGE);
        if(USER_LANGUGE.equals(DefaultString.Language.CHINESE)){
            //中文
            UserAnalysis.getInstance(mContext).setAppUseMainModel(1);
            UserAnalysis.getInstance(mContext).setAppLanguage(1,0);
        }else{
            //英文
            UserAnalysis.getInstance(mContext).setAppUseMainModel(2);
            UserAnalysis.getInstance(mContext).setAppLanguage(0,1);
        }
    }
}
