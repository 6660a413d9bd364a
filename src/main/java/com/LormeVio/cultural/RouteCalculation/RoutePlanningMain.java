/*
 * Plans routes over a graph built from string-keyed maps. Each point map carries "lat", "lon",
 * "name" and an id, and each line map names its two end points by their position in the point
 * list, plus an integer "distance". The full constructor, setData or setTestData turn these maps
 * into base vertex and edge lists and copy them into working lists. A query finds the line nearest
 * a position and appends two temporary vertices to the working lists: a hub tied to every goal and
 * a position vertex tied to both ends of that line. It then runs Dijkstra from the position vertex
 * to the hub, and setAtoB recopies the base lists afterwards. outputAllFile uses the same scheme
 * for pairs of points and writes the routes as text to external storage.
 */
package com.LormeVio.cultural.RouteCalculation;

import android.location.Location;
import android.os.Environment;

import com.LormeVio.cultural.model.NoticeCenter;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The public lists below are the state every query works on; positions in PointArrayList double as
 * graph indices, so a line's "node1" and "node2" must be valid positions in it or building the
 * graph throws.
 */
public class RoutePlanningMain {


    //總路點資訊
    public ArrayList<HashMap<String, Object>> PointArrayList= new ArrayList<HashMap<String, Object>>();

    //總路段資訊
    public ArrayList<HashMap<String, Object>> LineArrayList= new ArrayList<HashMap<String, Object>>();

    //路徑節點順序
    public ArrayList<Integer> routeNodeOrder= new ArrayList<Integer>();

    //Dijkstra
    public List<Vertex> nodes;
    /**
     * Two directed edges per complete line, one each way, so the search treats every line as
     * two-way.
     */
    public List<Edge> edges;

    /**
     * Working copy of nodes that each query appends its two temporary vertices to; it is recopied
     * from nodes after each search.
     */
    public List<Vertex> nodeCalculation;
    /**
     * Working copy of edges plus the temporary links a query adds.
     */
    public List<Edge> edgesCalculation;

    /**
     * Keeps the caller's lists themselves as the data and builds the graph at once; the
     * no-argument constructor leaves nodes null, so setData or setTestData has to run before any
     * route query.
     */
    public RoutePlanningMain(ArrayList<HashMap<String, Object>> PointAl,ArrayList<HashMap<String, Object>> LineAl)
    {
        PointArrayList=PointAl;
        LineArrayList=LineAl;

        DataInputToDijkstraAlgorithm();
    }

    public RoutePlanningMain() {
    }

    /**
     * Swaps in new lists and rebuilds both graphs; later edits to the lists reach the graph only
     * through another call.
     */
    public void setData(ArrayList<HashMap<String, Object>> PointAl,ArrayList<HashMap<String, Object>> LineAl)
    {
        PointArrayList=PointAl;
        LineArrayList=LineAl;

        DataInputToDijkstraAlgorithm();
    }


    //最近路段垂足點
    public MPoint minPoint;

    /**
     * findClosestLine also refreshes minPoint before the route is searched toward the given goal
     * point positions.
     */
    public ArrayList<Integer> RouteCalculation(double GPSlat,double GPSlon,int [] goalNodeid)
    {
        int nearLineNumber=findClosestLine(GPSlat,GPSlon);
        return RouteCalculation(nearLineNumber,goalNodeid);
    }

    public ArrayList<Integer> RouteCalculation(double GPSlat,double GPSlon,String  goalNodeName)
    {
        int nearLineNumber=findClosestLine(GPSlat,GPSlon);

        System.out.println("RouteCalculation " +goalNodeName);
        // The goals are all points whose "name" contains goalNodeName; when none match this is
        // null and the route is null too.
        int [] goalNodeid= nameFindGoalID(goalNodeName);

        return RouteCalculation(nearLineNumber,goalNodeid);
    }



    public ArrayList<Integer> RouteCalculation(int nearLineNumber,int [] goalNodeid)
    {

        if(goalNodeid!=null)
            System.out.println("RouteCalculation " +nearLineNumber+" "+goalNodeid[0]);

        // Returns null without touching the working lists when there is no goal or no line was
        // found (-1).
        if(goalNodeid!=null&&(goalNodeid.length!=0)&&nearLineNumber!=-1)
        {
            int cal_a, cal_b;
            // Hub vertex at position PointArrayList.size(), right after the copied base vertices;
            // each goal links to it with weight 2, so one search reaches whichever goal is
            // nearest, since every goal pays the same extra 2.
            addPointTo_nodeCalculation(PointArrayList.size());
            for (int i=0;i<goalNodeid.length;i++)
            addLineTo_LineCalculation(goalNodeid[i],PointArrayList.size(),2);
            addPointTo_nodeCalculation(PointArrayList.size()+1);

            cal_a = PointArrayList.size()+1;

            // Location.distanceBetween writes the metres into slot 0 of this one-element array,
            // which is reused for both line ends.
            float[] distance = new float[1];


            // The position vertex is tied to both ends of the nearest line, each weighted by the
            // straight distance in metres from NoticeCenter.Mylat/Mylon to that end, truncated to
            // an int.
            int connectPoint = Integer.valueOf(LineArrayList.get(nearLineNumber).get("node1").toString());
            Location.distanceBetween(NoticeCenter.Mylat, NoticeCenter.Mylon,
                    Double.valueOf(PointArrayList.get(connectPoint).get("lat").toString()),
                    Double.valueOf(PointArrayList.get(connectPoint).get("lon").toString()),
                    distance);

            addLineTo_LineCalculation(Integer.valueOf(LineArrayList.get(nearLineNumber).get("node1").toString()),PointArrayList.size()+1,(int)distance[0]);

            connectPoint = Integer.valueOf(LineArrayList.get(nearLineNumber).get("node2").toString());
            Location.distanceBetween(NoticeCenter.Mylat, NoticeCenter.Mylon,
                    Double.valueOf(PointArrayList.get(connectPoint).get("lat").toString()),
                    Double.valueOf(PointArrayList.get(connectPoint).get("lon").toString()),
                    distance);

            addLineTo_LineCalculation(Integer.valueOf(LineArrayList.get(nearLineNumber).get("node2").toString()),PointArrayList.size()+1,(int)distance[0]);


            cal_b = PointArrayList.size();

            return  setAtoB(cal_a,cal_b);
        }

        return  null;
    }



    /**
     * Each vertex gets the point's "MyNodeNunber" as id and name, but lines locate their end
     * vertices by list position.
     */
    private void DataInputToDijkstraAlgorithm()
    {
        nodes = new ArrayList<Vertex>();
        edges = new ArrayList<Edge>();

        for(int i=0;i< PointArrayList.size();i++)
        {
            Vertex vertex= new Vertex(PointArrayList.get(i).get("MyNodeNunber").toString(), PointArrayList.get(i).get("MyNodeNunber").toString());
            nodes.add(vertex);
        }

        for (int i=0;i< LineArrayList.size();i++)
        {
            // Lines missing an end are left out of the graph here, and findClosestLine skips them.
            if(LineArrayList.get(i).get("node1")!=null&&LineArrayList.get(i).get("node2")!=null)
            {
                // The weight is the line's "distance" parsed with Integer.valueOf, so it must be
                // an integer string; both directions share the line's name.
                Edge edge = new Edge(LineArrayList.get(i).get("lineName").toString(),
                        nodes.get(Integer.valueOf(LineArrayList.get(i).get("node1").toString()))
                        ,nodes.get(Integer.valueOf(LineArrayList.get(i).get("node2").toString()))
                        ,Integer.valueOf(LineArrayList.get(i).get("distance").toString()));
                edges.add(edge);

                edge = new Edge(LineArrayList.get(i).get("lineName").toString(),
                        nodes.get(Integer.valueOf(LineArrayList.get(i).get("node2").toString()))
                        ,nodes.get(Integer.valueOf(LineArrayList.get(i).get("node1").toString()))
                        ,Integer.valueOf(LineArrayList.get(i).get("distance").toString()));
                edges.add(edge);
            }
        }

        //之後動態加入路的推算
        nodeCalculation= new ArrayList<Vertex>(nodes);
        // Both working lists are new lists holding the same Vertex and Edge objects, so appending
        // to them leaves nodes and edges unchanged.
        edgesCalculation =  new ArrayList<Edge>(edges);

    }


    /**
     * Drops a query's appended vertices and edges by recopying the base lists; setAtoB calls it
     * after every search, whether a path was found or not.
     */
    private void resetNodeAndEdge()
    {
        if(nodes.size()!=0)
            nodeCalculation=new ArrayList<Vertex>(nodes);

        if(edges.size()!=0)
            edgesCalculation=new ArrayList<Edge>(edges);

    }


    //一定是接中間一個點，有length，都有兩來回
    private void addPointTo_nodeCalculation(int nodeID)
    {
        // The new vertex's index is the list's old size; callers pass that same number as nodeID,
        // which matches only while nodeCalculation holds just the base vertices plus any earlier
        // temporary one.
        Vertex vertex= new Vertex(String.valueOf(nodeID), String.valueOf(nodeID));
        nodeCalculation.add(vertex);
    }

    private void addLineTo_LineCalculation(int pointA,int pointB,int length)
    {
        // pointA and pointB are indices into nodeCalculation; one edge each way gives a two-way
        // link, and every temporary edge is named with LineArrayList.size().
        Edge edge = new Edge(String.valueOf(LineArrayList.size()), nodeCalculation.get(pointB), nodeCalculation.get(pointA), length);
        edgesCalculation.add(edge);


        edge = new Edge(String.valueOf(LineArrayList.size()),nodeCalculation.get(pointA),nodeCalculation.get(pointB),length);
        edgesCalculation.add(edge);

    }


    //找整個路徑中最近的點在哪條線段上( 起始點)
    public int findClosestLine(double GPSlat,double GPSlon)
    {
        Geometry geometry= new Geometry();

        double smallestDistance=-1;
        double nowDistance=-1;
        int closestLineNumber=-1;
        minPoint=null;
        for (int i=0;i< LineArrayList.size();i++)
        {
            if(LineArrayList.get(i).get("node1")==null||LineArrayList.get(i).get("node2")==null)
                continue;

            // Both end coordinates are looked up through the line's node positions in
            // PointArrayList.
            Double A_lon=Double.valueOf(PointArrayList.get(Integer.valueOf(LineArrayList.get(i).get("node1").toString())).get("lon").toString());
            Double A_lat=Double.valueOf(PointArrayList.get(Integer.valueOf(LineArrayList.get(i).get("node1").toString())).get("lat").toString());
            Double B_lon=Double.valueOf(PointArrayList.get(Integer.valueOf(LineArrayList.get(i).get("node2").toString())).get("lon").toString());
            Double B_lat=Double.valueOf(PointArrayList.get(Integer.valueOf(LineArrayList.get(i).get("node2").toString())).get("lat").toString());

            // This call and minDistanceBetweenPoint2Segment take longitude before latitude, while
            // getProjectivePoint below takes latitude first.
            MPoint lineMinPoint= geometry.minReachPointBetweenPoint2Segment(A_lon,A_lat,B_lon,B_lat,GPSlon,GPSlat); //垂足在否在線段上判斷
            geometry.getProjectivePoint(A_lat,A_lon,B_lat,B_lon,GPSlat,GPSlon,0,0); //第1步，判斷向量cos值，可以得到投影點
            // The point from minReachPointBetweenPoint2Segment has its coordinates replaced by
            // getProjectivePoint's result, MyY into X and MyX into Y, to undo that call's
            // latitude-first argument order.
            lineMinPoint.setX(geometry.MyY);
            lineMinPoint.setY(geometry.MyX);

            // Lines are ranked by this distance, and minPoint is always taken from the same line
            // as the winning distance.
            nowDistance=geometry.minDistanceBetweenPoint2Segment(A_lon, A_lat, B_lon, B_lat, GPSlon, GPSlat);

            // -1 marks that no line has been measured yet, and the strict comparison keeps the
            // earliest line on ties. With no whole line the result stays -1 and minPoint stays null.
            if(smallestDistance==-1)
            {
                smallestDistance=nowDistance;
                closestLineNumber=i;
                minPoint=lineMinPoint;
            }
            else if(smallestDistance>nowDistance)
            {
                smallestDistance=nowDistance;
                closestLineNumber=i;
                minPoint=lineMinPoint;
            }

        }

        // A position in LineArrayList, not a point position.
        return closestLineNumber;
    }


    /**
     * Collects, in list order, the position of each point whose "name" contains GoalName as a
     * substring; for example "Hall" matches both "East Hall" and "Hall B". Returns null rather
     * than an empty array when nothing matches.
     */
    private int[] nameFindGoalID(String GoalName)
    {
        ArrayList<Integer> arrlist= new ArrayList<>();

        for (int i=0;i< PointArrayList.size();i++)
        {
            if(PointArrayList.get(i).get("name").toString().contains(GoalName))
            {
                arrlist.add(i);
            }
        }
        if(arrlist.size()!=0)
        {
            int[] goalID = new int[arrlist.size()];
            for (int i=0;i< arrlist.size();i++)
            {
                goalID[i]=arrlist.get(i);
            }
            return goalID;
        }

        return null;
    }



    /**
     * acal and bcal are indices into nodeCalculation, so they are only meaningful until
     * resetNodeAndEdge removes the temporary vertices.
     */
    private ArrayList<Integer> setAtoB(int acal,int bcal)
    {
        Graph graph = new Graph(nodeCalculation,edgesCalculation);
        DijkstraAlgorithm dijkstra = new DijkstraAlgorithm(graph);
        dijkstra.execute(nodeCalculation.get(acal));
        LinkedList<Vertex> path = dijkstra.getPath(nodeCalculation.get(bcal));
        PolylineOptions pathDrawOpt = new PolylineOptions();

        // With no path the working lists are still recopied, and routeNodeOrder keeps the previous
        // route.
        if(path==null)
        {
            resetNodeAndEdge();
            return null;
        }

        // A new list each time, so a list returned by an earlier call is not changed by this one.
        routeNodeOrder= new ArrayList<Integer>();

        for(Vertex point : path)
        {
            // Each path vertex's toString() has to parse as an int.
            routeNodeOrder.add(Integer.valueOf(point.toString()));
        }

        resetNodeAndEdge();

        return routeNodeOrder;
    }


    /**
     * Returns what the last findClosestLine call left, including calls made through
     * RouteCalculation.
     */
    public MPoint getMinpoint()
    {
        return minPoint;
    }


    //測試新增資料
    public void setTestData()
    {

        // Appends four points, 0 to 3, whose "MyNodeNunber" equals their position, and three lines
        // chaining 0-1, 1-2, 2-3 with weights 1, 2 and 3, then rebuilds the graph.
        HashMap<String, Object> a;
        a = new HashMap<String, Object>();
        a.put("MyNodeNunber", "0");
        a.put("lon", "120.52001953124999");
        a.put("lat", "23.942958255054613");
        a.put("name", "name1");
        PointArrayList.add(a);

        a = new HashMap<String, Object>();
        a.put("MyNodeNunber", "1");
        a.put("lon", "120.7452392578125");
        a.put("lat", "24.055869483045043");
        a.put("name", "name2");
        PointArrayList.add(a);

        a = new HashMap<String, Object>();
        a.put("MyNodeNunber", "2");
        a.put("lon", "120.65391540527344");
        a.put("lat", "24.160537269996254");
        a.put("name", "name3");
        PointArrayList.add(a);

        a = new HashMap<String, Object>();
        a.put("MyNodeNunber", "3");
        a.put("lon", "120.83106994628905");
        a.put("lat", "24.23694700391751");
        a.put("name", "name4");
        PointArrayList.add(a);


        a = new HashMap<String, Object>();    //假設一個路段
        a.put("lineName", "1");
        a.put("node1", "0");  //起始
        a.put("node2", "1");	//結束
        a.put("distance", "1");    //距離
        LineArrayList.add(a);

        a = new HashMap<String, Object>();    //假設一個路段
        a.put("lineName", "2");
        a.put("node1", "1");  //起始
        a.put("node2", "2");	//結束
        a.put("distance", "2");    //距離
        LineArrayList.add(a);

        a = new HashMap<String, Object>();    //假設一個路段
        a.put("lineName", "3");
        a.put("node1", "2");  //起始
        a.put("node2", "3");	//結束
        a.put("distance", "3");    //距離
        LineArrayList.add(a);

        DataInputToDijkstraAlgorithm();
    }

    /**
     * For each start point and each later point whose "isnode" is "0", computes a route, trims it
     * to its turning points and appends an object with the start and goal "NodeNumber" and lat,lon
     * pairs. Objects are joined by trailing commas with no enclosing array, and the text replaces
     * output.txt in external storage.
     */
    public void outputAllFile()
    {
        String outputContent="";

        for(int startPoint=0;startPoint<PointArrayList.size();startPoint++)
        {
            for(int goalPoint=startPoint+1;goalPoint<PointArrayList.size();goalPoint++) {

                // Only goals after the start are tried, so each pair is routed in one direction;
                // every such point needs an "isnode" value.
                if(!PointArrayList.get(goalPoint).get("isnode").equals("0")) //非路口就不要計算
                    continue;

                ArrayList<Integer> PointList=outputAllFile1Calculation(startPoint,goalPoint);
                if(PointList!=null)
                {
                    // Strips the two temporary vertices from both ends of PointList, keeping the
                    // start, the turning points and the goal.
                    PointList = simplifyDrawLine(PointList);

                    outputContent+="{"+"\"start\":"+"\""+PointArrayList.get(startPoint).get("NodeNumber")+"\",";
                    outputContent+="\"goal\":"+"\""+PointArrayList.get(goalPoint).get("NodeNumber")+"\",";
                    outputContent+="\"coordinates\":"+"[";
                    outputContent+="["+PointArrayList.get(startPoint).get("lat")+","+PointArrayList.get(startPoint).get("lon")+"],";
                    // Start and goal are written from the loop positions, so only entries 1 to
                    // size-2 are emitted here; for [4, 7, 9] this writes start, point 7, goal.
                    for (int i = 1; i < PointList.size()-1; i++)
                    {
                        if(i+1==PointList.size()-1)
                        {

                            outputContent+="["+PointArrayList.get(PointList.get(i)).get("lat")+","+PointArrayList.get(PointList.get(i)).get("lon")+"],";
                        }else
                        {

                            outputContent+="["+PointArrayList.get(PointList.get(i)).get("lat")+","+PointArrayList.get(PointList.get(i)).get("lon")+"],";
                        }

                    }

                    outputContent+="["+PointArrayList.get(goalPoint).get("lat")+","+PointArrayList.get(goalPoint).get("lon")+"]"+"]},";

                }
            }

            System.out.println("start "+startPoint);

        }
        System.out.println(outputContent);


        // false opens the file for overwriting; an IOException is only printed.
        String path= Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"output.txt";
        try {
            FileWriter fw = new FileWriter(path,false);
            BufferedWriter bw = new BufferedWriter(fw);

            bw.write(outputContent);
            bw.newLine();

            bw.close();
            System.out.println("~~~~"+path);
        } catch (IOException e) {
            System.out.println(e.toString());
            e.printStackTrace();
        }
    }


    public ArrayList<Integer> outputAllFile1Calculation(int start,int goal)
    {
        // start and goal are points. The same temporary vertices as a query from a position,
        // with the position vertex joined to the start point alone, so the route runs
        // position, start, ..., goal, hub. routeNodeOrder changes only when a path is found.
        addPointTo_nodeCalculation(PointArrayList.size());
        // Hub at size tied to the goal with weight 2; position at size+1 tied to the start with
        // weight 0, so the position vertex adds nothing to the route length.
        addLineTo_LineCalculation(goal,PointArrayList.size(),2);
        addPointTo_nodeCalculation(PointArrayList.size()+1);
        addLineTo_LineCalculation(start,PointArrayList.size()+1,0);
        return setAtoB(PointArrayList.size()+1,PointArrayList.size());
    }


    /**
     * Keeps the first point, each point where the path turns as seen from the last kept point, and
     * the last point. With five points, anchor 0 tests (0,1,2); on a zero result it tests (0,2,3);
     * a nonzero result keeps point 2 as the new anchor, which tests (2,3,4). With no further
     * triple the loop ends and point 4 is added, giving [0,2,4]. An empty list returns empty.
     */
    public List<LatLng> simplifyDrawLine(List<LatLng> allPoints)
    {
        List<LatLng> simplifyPoints = new ArrayList<LatLng>();

        if(allPoints.size()!=0)
        {
            simplifyPoints.add(allPoints.get(0));
        }
        else
        {
            return simplifyPoints;
        }


        for (int firstPoint = 0; firstPoint < allPoints.size(); firstPoint++)
        {
            Geometry xy = new Geometry();

            for (int distabcePoint=0;distabcePoint<allPoints.size();distabcePoint++)
            {
                int secondPoint= firstPoint+distabcePoint+1;
                int thirdPoint= firstPoint+distabcePoint+2;

                if(thirdPoint>=allPoints.size())
                {
                    // Pushing firstPoint to the size ends the outer loop once no full triple
                    // remains.
                    firstPoint=allPoints.size();
                    break;
                }

                if(xy.turnRightOrLeft(allPoints.get(firstPoint).latitude,allPoints.get(firstPoint).longitude
                        ,allPoints.get(secondPoint).latitude,allPoints.get(secondPoint).longitude
                        ,allPoints.get(thirdPoint).latitude,allPoints.get(thirdPoint).longitude)!=0)
                {
                    simplifyPoints.add(allPoints.get(firstPoint+distabcePoint+1));
                    // Setting firstPoint one below the kept index lets the loop's increment land
                    // on the kept point.
                    firstPoint=firstPoint+distabcePoint;
                    break;
                }
            }
        }

        simplifyPoints.add(allPoints.get(allPoints.size()-1));
        return simplifyPoints;
    }

    /**
     * Same scan as the LatLng version, on point positions whose "lat" and "lon" come from
     * PointArrayList.
     */
    public ArrayList<Integer> simplifyDrawLine(ArrayList<Integer> allPoints)
    {
        ArrayList<Integer> simplifyPoints = new ArrayList<Integer>();

        // Removes the caller's first and last entries in place, which for routes from setAtoB are
        // the position and hub vertices, so the caller's list changes too.
        allPoints.remove(0);
        allPoints.remove(allPoints.size()-1);

        if(allPoints.size()!=0)
        {
            simplifyPoints.add(allPoints.get(0));
        }
        else
        {
            return simplifyPoints;
        }


        for (int firstPoint = 0; firstPoint < allPoints.size(); firstPoint++)
        {
            Geometry xy = new Geometry();

            for (int distabcePoint=0;distabcePoint<allPoints.size();distabcePoint++)
            {
                int secondPoint= firstPoint+distabcePoint+1;
                int thirdPoint= firstPoint+distabcePoint+2;

                if(thirdPoint>=allPoints.size())
                {
                    firstPoint=allPoints.size();
                    break;
                }

                // The path values serve as positions in PointArrayList, so route ids must match
                // those positions.
                if(xy.turnRightOrLeft(Double.valueOf(PointArrayList.get(allPoints.get(firstPoint)).get("lat").toString())
                        ,Double.valueOf(PointArrayList.get(allPoints.get(firstPoint)).get("lon").toString())
                        ,Double.valueOf(PointArrayList.get(allPoints.get(secondPoint)).get("lat").toString())
                        ,Double.valueOf(PointArrayList.get(allPoints.get(secondPoint)).get("lon").toString())
                        ,Double.valueOf(PointArrayList.get(allPoints.get(thirdPoint)).get("lat").toString())
                        ,Double.valueOf(PointArrayList.get(allPoints.get(thirdPoint)).get("lon").toString()))!=0)
                {
                    simplifyPoints.add(allPoints.get(firstPoint+distabcePoint+1));
                    firstPoint=firstPoint+distabcePoint;
                    break;
                }
            }
        }

        simplifyPoints.add(allPoints.get(allPoints.size()-1));
        return simplifyPoints;
    }


}
