package com.LormeVio.cultural;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * Draws each single item with its class icon and its name as title, so the info window and the
 * title lookups of MapFragment find it.
 */
public class mClusterRenderer extends DefaultClusterRenderer<MapClusterItem> {

    public mClusterRenderer(Context context, GoogleMap map, ClusterManager<MapClusterItem> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(MapClusterItem item, MarkerOptions markerOptions) {
        if (item.getIcon() != null) {
            markerOptions.icon(item.getIcon());
        }
        markerOptions.title(item.getTitle()).snippet(item.getSnippet());
        super.onBeforeClusterItemRendered(item, markerOptions);
    }
}
