package com.LormeVio.cultural.RouteCalculation;

/**
 * A point in geographic units: x is the longitude and y the latitude.
 */
public class MPoint {
    private double x;
    private double y;

    public MPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }
}
