package com.LormeVio.cultural.SpecificMonuments;

/**
 * A pixel position on the floor plan: x to the right, y down.
 */
public class mPoint {
    public int x;
    public int y;

    public mPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
