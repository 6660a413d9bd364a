package com.LormeVio.cultural.SystemSetting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.LormeVio.cultural.CulturalModel.UserDataSetting;
import com.LormeVio.cultural.R;
import com.LormeVio.cultural.model.DefaultString;

/**
 * Settings screen started from MainActivity's setting_rl. The language (a DefaultString.Language
 * value) and the map distance (text, metres) are saved to prefs "SystemSet" under "Languge" and
 * "Distance", then read back into UserDataSetting, so MainActivity and the map use them on return
 * (its onResume switches the texts and reloads the map with the new distance).
 */
public class MainSettingPage extends Activity {

    private RadioGroup rg_language;
    private RadioGroup rg_distance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_setting_page);

        rg_language = (RadioGroup) findViewById(R.id.setting_language);
        rg_distance = (RadioGroup) findViewById(R.id.setting_distance);

        SharedPreferences settings = getSharedPreferences("SystemSet", MODE_PRIVATE);
        String languge = settings.getString("Languge", DefaultString.Language.CHINESE + "");
        String distance = settings.getString("Distance", "3000");

        rg_language.check(languge.equals(DefaultString.Language.CHINESE) ? R.id.setting_lang_zh : R.id.setting_lang_en);
        // Each distance button carries its metres in its tag; a saved value with no button checks none.
        View checked = rg_distance.findViewWithTag(distance);
        if (checked != null)
            rg_distance.check(checked.getId());
        setTexts();

        rg_language.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                save();
                setTexts();
            }
        });
        rg_distance.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                save();
            }
        });

        Button bt_back = (Button) findViewById(R.id.setting_back);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Writes both choices and reloads them into UserDataSetting the way MainActivity does at start.
     */
    private void save() {
        SharedPreferences.Editor editor = getSharedPreferences("SystemSet", MODE_PRIVATE).edit();
        if (rg_language.getCheckedRadioButtonId() == R.id.setting_lang_en)
            editor.putString("Languge", DefaultString.Language.ENGLISH);
        else
            editor.putString("Languge", DefaultString.Language.CHINESE);
        RadioButton distance = (RadioButton) findViewById(rg_distance.getCheckedRadioButtonId());
        if (distance != null)
            editor.putString("Distance", (String) distance.getTag());
        editor.commit();

        UserDataSetting.getInstance().setMapDistance(this);
        UserDataSetting.getInstance().setUserLanguge(this);
    }

    private void setTexts() {
        boolean chinese = rg_language.getCheckedRadioButtonId() != R.id.setting_lang_en;
        ((TextView) findViewById(R.id.setting_title)).setText(chinese ? "設定" : "Settings");
        ((TextView) findViewById(R.id.setting_language_title)).setText(chinese ? "語言" : "Language");
        ((TextView) findViewById(R.id.setting_distance_title)).setText(chinese ? "地圖顯示範圍" : "Map distance");
        ((Button) findViewById(R.id.setting_back)).setText(chinese ? "返回" : "Back");
    }
}
