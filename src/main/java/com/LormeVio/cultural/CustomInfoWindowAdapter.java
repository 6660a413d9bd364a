/*
 * Builds the whole info window that Google Maps shows for a tapped marker. The marker's title goes
 * on top, and below it a hint line that is either hidden for the user's own pin or written in the
 * chosen language.
 */
package com.LormeVio.cultural;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.LormeVio.cultural.CulturalModel.UserDataSetting;
import com.LormeVio.cultural.model.DefaultString;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Info window of every marker: the title, and under it a hint that a tap opens the detail page
 * (none for the user's own pin).
 */
public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private Activity mActivity;

    public CustomInfoWindowAdapter(Activity activity) {
        mActivity = activity;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A new view is inflated on every call, so nothing from an earlier marker carries over.
        // The parent is null because the map hosts the view, not a layout.
        View view = mActivity.getLayoutInflater().inflate(R.layout.custom_info_window, null);
        ((TextView) view.findViewById(R.id.info_title)).setText(marker.getTitle());
        TextView hint = view.findViewById(R.id.info_hint);
        String title = marker.getTitle();
        // The user's own pin is recognised only by an exact match with one of these three titles.
        // A null title also hides the hint.
        if (title == null || title.equals("你的位置!") || title.equals("You are here!") || title.equals("我在這裡")) {
            hint.setVisibility(View.GONE);
        } else if (UserDataSetting.getInstance().USER_LANGUGE.equals(DefaultString.Language.CHINESE)) {
            hint.setText("點擊查看詳細資訊");
        } else {
            hint.setText("Tap for details");
        }
        return view;
    }

    /**
     * Maps asks for content only when getInfoWindow returns null, and getInfoWindow always returns
     * a view here.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
