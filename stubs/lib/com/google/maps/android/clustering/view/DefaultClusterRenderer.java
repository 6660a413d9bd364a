// Stand-in for com.google.maps.android.clustering.view.DefaultClusterRenderer (Google Maps Android
// utility library). The real library runs only on the Google map, which needs Google Play services on
// the device, which these machines lack; this plain replacement was written from the app's calls. It
// places the clusters' markers on the stand-in GoogleMap, without animation: a cluster of at least the
// minimum size (4, as in the real library) gets one marker with a count bubble, in the manager's
// cluster-marker collection; a smaller one gets one marker per item, in the manager's marker collection.
// onBeforeClusterItemRendered runs as in the real library, so a subclass can set each item marker's icon
// and title.
// An item that stays on its own keeps its marker (and so its info window) from one render to the next.
package com.google.maps.android.clustering.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private static final int[] BUCKETS = {10, 20, 50, 100, 200, 500, 1000};

    private static final int MIN_CLUSTER_SIZE = 4;

    private final ClusterManager<T> clusterManager;
    private final float density;
    private final Map<Integer, BitmapDescriptor> icons = new HashMap<>();
    private Map<T, Marker> itemToMarker = new HashMap<>();
    private Map<Marker, T> markerToItem = new HashMap<>();
    private Map<Marker, Cluster<T>> markerToCluster = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.clusterManager = clusterManager;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /** Called by ClusterManager with the clusters for the current zoom; replaces the markers on the map. */
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        Map<T, Marker> oldItems = itemToMarker;
        Map<Marker, Cluster<T>> oldClusters = markerToCluster;
        onRemove();
        for (Cluster<T> cluster : clusters) {
            if (cluster.getSize() == 0) {
                continue;
            }
            if (cluster.getSize() >= MIN_CLUSTER_SIZE) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition())
                        .icon(getDescriptorForCluster(cluster));
                markerToCluster.put(clusterManager.getClusterMarkerCollection().addMarker(options), cluster);
            } else {
                for (T item : cluster.getItems()) {
                    Marker marker = oldItems.remove(item);
                    if (marker == null || marker.isRemoved()) {
                        MarkerOptions options = new MarkerOptions().position(item.getPosition());
                        onBeforeClusterItemRendered(item, options);
                        marker = clusterManager.getMarkerCollection().addMarker(options);
                    }
                    itemToMarker.put(item, marker);
                    markerToItem.put(marker, item);
                }
            }
        }
        for (Marker marker : oldItems.values()) {
            clusterManager.getMarkerCollection().remove(marker);
        }
        for (Marker marker : oldClusters.keySet()) {
            clusterManager.getClusterMarkerCollection().remove(marker);
        }
    }

    /** Called by ClusterManager.setRenderer when this renderer is replaced: it forgets its markers. */
    public void onRemove() {
        itemToMarker = new HashMap<>();
        markerToItem = new HashMap<>();
        markerToCluster = new HashMap<>();
    }

    /** Sets the item's title on its marker (its snippet when it has no title), as the real default does. */
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
        if (item.getTitle() != null) {
            markerOptions.title(item.getTitle());
        } else if (item.getSnippet() != null) {
            markerOptions.title(item.getSnippet());
        }
    }

    /** The cluster marker's icon: a round bubble with its (bucketed) item count. */
    private BitmapDescriptor getDescriptorForCluster(Cluster<T> cluster) {
        int bucket = getBucket(cluster);
        BitmapDescriptor icon = icons.get(bucket);
        if (icon == null) {
            int size = (int) (40 * density);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
            paint.setColor(getColor(bucket));
            canvas.drawCircle(size / 2f, size / 2f, size / 2f - 3 * density, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(14 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(getClusterText(bucket), size / 2f, size / 2f + 5 * density, paint);
            icon = BitmapDescriptorFactory.fromBitmap(bitmap);
            icons.put(bucket, icon);
        }
        return icon;
    }

    private int getBucket(Cluster<T> cluster) {
        int size = cluster.getSize();
        if (size <= BUCKETS[0]) {
            return size;
        }
        for (int i = 0; i < BUCKETS.length - 1; i++) {
            if (size < BUCKETS[i + 1]) {
                return BUCKETS[i];
            }
        }
        return BUCKETS[BUCKETS.length - 1];
    }

    private String getClusterText(int bucket) {
        return bucket < BUCKETS[0] ? String.valueOf(bucket) : bucket + "+";
    }

    private int getColor(int clusterSize) {
        float hueRange = 220;
        float sizeRange = 300;
        float size = Math.min(clusterSize, sizeRange);
        float hue = (sizeRange - size) * (sizeRange - size) / (sizeRange * sizeRange) * hueRange;
        return Color.HSVToColor(new float[]{hue, 1f, .6f});
    }

    /** The item a marker stands for, or null. */
    public T getClusterItem(Marker marker) {
        return markerToItem.get(marker);
    }

    /** The cluster a marker stands for, or null. */
    public Cluster<T> getCluster(Marker marker) {
        return markerToCluster.get(marker);
    }
}
