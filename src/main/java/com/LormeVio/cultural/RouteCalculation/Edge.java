/*
 * Holds one fixed directed edge. DijkstraAlgorithm picks edges by source and relaxes them by
 * weight. All fields are final, so an edge never changes once built.
 */
package com.LormeVio.cultural.RouteCalculation;

/**
 * A one-way road segment from source to destination; weight is its length in metres.
 */
public class Edge {
    private final String id;
    private final Vertex source;
    private final Vertex destination;
    private final int weight;

    public Edge(String id, Vertex source, Vertex destination, int weight) {
        this.id = id;
        this.source = source;
        this.destination = destination;
        this.weight = weight;
    }

    public String getId() {
        return id;
    }

    public Vertex getSource() {
        return source;
    }

    public Vertex getDestination() {
        return destination;
    }

    public int getWeight() {
        return weight;
    }

    @Override
    public String toString() {
        // Gives the two vertex ids from Vertex.toString; the edge id and weight are left out.
        return source + " " + destination;
    }
}
