package com.LormeVio.cultural.ShowAR;

/**
 * One place shown as an AR label: its id, name and position, plus the values the AR screens
 * work out for it (bearing from the user, distance in metres, screen X, overlap slot, and
 * whether its label is in view and already added to the screen).
 */
public class RuinPOI {
    private String poiId;
    private String poiName;
    private double poiLatitude;
    private double poiLongitude;
    private String poiClass = "";

    private float azimuthTeoretical;
    private double distance;
    private float x;
    private int displacementZ = 0;
    private boolean accelerometerZ = false;
    private boolean isAddView = false;

    public RuinPOI(String id, String name, double lat, double lon) {
        poiId = id;
        poiName = name;
        poiLatitude = lat;
        poiLongitude = lon;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getPoiName() {
        return poiName;
    }

    public double getPoiLatitude() {
        return poiLatitude;
    }

    public double getPoiLongitude() {
        return poiLongitude;
    }

    public String getPoiClass() {
        return poiClass;
    }

    public void setPoiClass(String poiClass) {
        this.poiClass = poiClass;
    }

    public float getAzimuthTeoretical() {
        return azimuthTeoretical;
    }

    public void setAzimuthTeoretical(float azimuthTeoretical) {
        this.azimuthTeoretical = azimuthTeoretical;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public int getDisplacementZ() {
        return displacementZ;
    }

    public void setDisplacementZ(int displacementZ) {
        this.displacementZ = displacementZ;
    }

    public boolean getAccelerometerZ() {
        return accelerometerZ;
    }

    public void setAccelerometerZ(boolean accelerometerZ) {
        this.accelerometerZ = accelerometerZ;
    }

    public boolean getIsAddView() {
        return isAddView;
    }

    public void setIsAddView(boolean isAddView) {
        this.isAddView = isAddView;
    }
}
