/*
 * Wraps only the edge list that DijkstraAlgorithm copies; the vertex list passed in is not kept.
 */
package com.LormeVio.cultural.RouteCalculation;

import java.util.List;

public class Graph {
    private final List<Edge> edges;

    public Graph(List<Vertex> vertexes, List<Edge> edges) {
        this.edges = edges;
    }

    public List<Edge> getEdges() {
        return edges;
    }
}
