// Stand-in for com.google.maps.android.clustering.ClusterManager (Google Maps Android utility library).
// The real library runs only on the Google map, which needs Google Play services on the device, which
// these machines lack; this plain replacement was written from the app's calls. It keeps the items,
// groups them as the real library's default algorithm does (items within 100 dp of each other at the
// camera's whole zoom level form a Cluster) and hands the clusters to its renderer, which places the
// markers. As in the real library this runs after cluster() returns: posted on the main thread, once for
// a run of cluster() calls. The app sets this manager as the map's marker, info-window and camera-idle
// listener; a tap then goes to the item or cluster listener through the renderer's marker maps.
package com.google.maps.android.clustering;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
    private static final int MAX_DISTANCE_AT_ZOOM = 100;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    private final GoogleMap map;
    private final MarkerManager.Collection markers;
    private final MarkerManager.Collection clusterMarkers;
    private final List<T> items = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DefaultClusterRenderer<T> renderer;
    private boolean clusterPending;
    private float previousIdleZoom = Float.NaN;
    private OnClusterClickListener<T> onClusterClickListener;
    private OnClusterItemClickListener<T> onClusterItemClickListener;
    private OnClusterItemInfoWindowClickListener<T> onClusterItemInfoWindowClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        MarkerManager markerManager = new MarkerManager(map);
        this.markers = markerManager.newCollection();
        this.clusterMarkers = markerManager.newCollection();
        this.renderer = new DefaultClusterRenderer<T>(context, map, this);
    }

    /** The markers the renderer placed for single items. */
    public MarkerManager.Collection getMarkerCollection() {
        return markers;
    }

    /** The markers the renderer placed for clusters. */
    public MarkerManager.Collection getClusterMarkerCollection() {
        return clusterMarkers;
    }

    /** Replaces the renderer: the old one's markers go, and the items are clustered again. */
    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        if (this.renderer != null) {
            this.renderer.onRemove();
        }
        markers.clear();
        clusterMarkers.clear();
        this.renderer = renderer;
        cluster();
    }

    public boolean addItem(T item) {
        return items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    /** Clusters the items for the current zoom and renders them, posted on the main thread. */
    public void cluster() {
        if (clusterPending) {
            return;
        }
        clusterPending = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                clusterPending = false;
                renderer.onClustersChanged(getClusters(map.getCameraPosition().zoom));
            }
        });
    }

    /** Clusters again when the zoom changed since the last idle, as the real default algorithm does. */
    @Override
    public void onCameraIdle() {
        float zoom = map.getCameraPosition().zoom;
        if (zoom != previousIdleZoom) {
            previousIdleZoom = zoom;
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = renderer.getClusterItem(marker);
        if (item != null) {
            return onClusterItemClickListener != null && onClusterItemClickListener.onClusterItemClick(item);
        }
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null) {
            return onClusterClickListener != null && onClusterClickListener.onClusterClick(cluster);
        }
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        T item = renderer.getClusterItem(marker);
        if (item != null && onClusterItemInfoWindowClickListener != null) {
            onClusterItemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
        }
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        onClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        onClusterItemClickListener = listener;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        onClusterItemInfoWindowClickListener = listener;
    }

    /**
     * The real library's non-hierarchical distance-based grouping: each item not yet taken gathers the
     * items within MAX_DISTANCE_AT_ZOOM (in 256-unit tile pixels) at the whole zoom level; an item
     * already taken moves only to a nearer cluster.
     */
    private Set<Cluster<T>> getClusters(float zoom) {
        double span = MAX_DISTANCE_AT_ZOOM / Math.pow(2, (int) zoom) / 256.0;
        Set<Cluster<T>> results = new LinkedHashSet<>();
        Set<T> visited = new HashSet<>();
        Map<T, Double> distanceToCluster = new HashMap<>();
        Map<T, StaticCluster<T>> itemToCluster = new HashMap<>();
        for (T candidate : items) {
            if (visited.contains(candidate)) {
                continue;
            }
            double cx = GoogleMap.worldX(candidate.getPosition().longitude);
            double cy = GoogleMap.worldY(candidate.getPosition().latitude);
            List<T> near = new ArrayList<>();
            for (T item : items) {
                double dx = GoogleMap.worldX(item.getPosition().longitude) - cx;
                double dy = GoogleMap.worldY(item.getPosition().latitude) - cy;
                if (Math.abs(dx) <= span / 2 && Math.abs(dy) <= span / 2) {
                    near.add(item);
                }
            }
            StaticCluster<T> cluster = new StaticCluster<T>(candidate.getPosition());
            results.add(cluster);
            if (near.size() == 1) {
                cluster.items.add(candidate);
                visited.add(candidate);
                distanceToCluster.put(candidate, 0d);
                continue;
            }
            for (T item : near) {
                double dx = GoogleMap.worldX(item.getPosition().longitude) - cx;
                double dy = GoogleMap.worldY(item.getPosition().latitude) - cy;
                double distance = dx * dx + dy * dy;
                Double existing = distanceToCluster.get(item);
                if (existing != null) {
                    if (existing < distance) {
                        continue;
                    }
                    StaticCluster<T> old = itemToCluster.get(item);
                    if (old != null) {
                        old.items.remove(item);
                    }
                }
                distanceToCluster.put(item, distance);
                cluster.items.add(item);
                itemToCluster.put(item, cluster);
            }
            visited.addAll(near);
        }
        return results;
    }

    private static final class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        private final LatLng position;
        private final List<T> items = new ArrayList<>();

        StaticCluster(LatLng position) {
            this.position = position;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
