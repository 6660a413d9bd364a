package com.LormeVio.cultural.RouteCalculation;

/**
 * A node of the road network. Two vertices are the same node when their ids match; toString gives
 * the id, which RoutePlanningMain reads back as a PointArrayList index.
 */
public class Vertex {
    private final String id;
    private final String name;

    public Vertex(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Vertex))
            return false;
        Vertex other = (Vertex) obj;
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public String toString() {
        return id;
    }
}
