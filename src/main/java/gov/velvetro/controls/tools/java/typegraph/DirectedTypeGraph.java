/*
 * Stores a directed graph whose vertices are Class objects, kept as a hash table from each vertex
 * to a list of outgoing edges that may carry an EdgeInfo label. The addEdge and addEdges overloads
 * also register every target as a vertex, so later traversals can look up its list. Reachability
 * is answered by breadthFirstSearch, which keeps per-vertex color, distance and parent in a
 * BfsVerticesState and turns it into a BreadthFirstTree. Path then follows that tree's parent
 * links to rebuild a shortest route. VertexSet predicates choose the vertices used by
 * partioningEdges, while edges and print walk the whole table.
 */
package gov.velvetro.controls.tools.java.typegraph;

import gov.velvetro.controls.tools.java.Utils.Utils;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

public class DirectedTypeGraph
{
    /**
     * Key is a vertex Class and value is its EdgeVector of outgoing edges; a vertex with no
     * outgoing edges maps to an empty EdgeVector. Every edge target is also a key, which
     * breadthFirstSearch relies on when it fetches the list and search state of each vertex it
     * reaches.
     */
    private Hashtable adjacencyListHashtable;

    /**
     * Label attached to an edge. Text output uses its toString and Path.toHtmlTable uses
     * toHtmlLink. Edges may also carry null, which every printer handles by leaving the label out.
     */
    public static abstract class EdgeInfo
    {
        public abstract String toHtmlLink();

    }

    /**
     * Outgoing edges of one vertex in insertion order; the same target may appear more than once.
     */
    private static class EdgeVector
    {
        private Vector edges = new Vector();

        private static class Edge
        {
            public Class toVertex;
            public EdgeInfo edgeInfo;

            public Edge(Class toVertex, EdgeInfo edgeInfo)
            {
                this.toVertex = toVertex;
                this.edgeInfo = edgeInfo;
            }

            public String toString()
            {
                // Renders as (target) or (target,label), the form print writes after each vertex
                // name.
                String s = "(" + toVertex.getName();
                if (edgeInfo != null)
                {
                    s += "," + edgeInfo.toString();
                }
                s += ")";
                return s;
            }
        }

        public EdgeVector()
        {
        }

        /**
         * Linear scan that compares targets by identity and returns the first matching edge, or
         * null when there is none.
         */
        public Edge getEdgeTo(Class toVertex)
        {
            Enumeration enumeration = edges.elements();
            while (enumeration.hasMoreElements())
            {
                Edge edge = (Edge) enumeration.nextElement();
                if (edge.toVertex == toVertex)
                {
                    return edge;
                }
            }
            return null;
        }

        public void add(Class toVertex, EdgeInfo edgeInfo)
        {
            Edge edge = new Edge(toVertex, edgeInfo);
            edges.add(edge);
        }

        public Enumeration elements()
        {
            return edges.elements();
        }
    }

    public DirectedTypeGraph()
    {
        adjacencyListHashtable = new Hashtable();
    }

    // Subgraph of graph induced by vertexSubset.
    public DirectedTypeGraph(DirectedTypeGraph fullGraph, Class[] vertexSubset)
    {
        // The table serves only as a membership set, so the stored value is never read.
        Hashtable vertexSubsetHashtable = new Hashtable(vertexSubset.length);
        for (int i = 0; i < vertexSubset.length; i += 1)
        {
            vertexSubsetHashtable.put(vertexSubset[i], "");
        }

        adjacencyListHashtable = new Hashtable();
        //
        // For each vertex V in the subset, add V and edges V->U
        // where U is also in the subset.
        Enumeration enumeration = fullGraph.adjacencyListHashtable.keys();
        while (enumeration.hasMoreElements())
        {
            Class vertex = (Class) enumeration.nextElement();
            // Vertices of the subset that are absent from fullGraph are never added, because only
            // fullGraph's keys are walked.
            if (vertexSubsetHashtable.containsKey(vertex))
            {
                // Add the vertex.
                EdgeVector edgeVector = new EdgeVector();
                adjacencyListHashtable.put(vertex, edgeVector);
                // Add edges from the vertex to other vertices in the subset.
                EdgeVector fullAdjacencyList = (EdgeVector) fullGraph.
                    adjacencyListHashtable.get(vertex);
                // Every target in fullGraph is itself a key there, so any edge kept here has a
                // target that also receives its own entry, preserving the invariant.
                Enumeration edgeEnumeration = fullAdjacencyList.elements();
                while (edgeEnumeration.hasMoreElements())
                {
                    EdgeVector.Edge edge =
                        (EdgeVector.Edge) edgeEnumeration.nextElement();
                    // Edges leaving the subset are dropped, while parallel edges and their
                    // EdgeInfo are copied in their original order.
                    if (vertexSubsetHashtable.containsKey(edge.toVertex))
                    {
                        edgeVector.add(edge.toVertex, edge.edgeInfo);
                    }
                }
            }
        }
    }

    /**
     * Idempotent: an existing vertex keeps its current edge list.
     */
    public void addVertex(Class vertex)
    {
        EdgeVector edgeVector = (EdgeVector) adjacencyListHashtable.get(vertex);
        if (edgeVector == null)
        {
            edgeVector = new EdgeVector();
            adjacencyListHashtable.put(vertex, edgeVector);
        }
    }

    /**
     * Wraps the single target in a one-element array and delegates. Because addEdges is
     * overridable, a subclass override of it also runs on this path.
     */
    public void addEdge(Class from, Class to, EdgeInfo edgeInfo)
        throws WouldCycleException
    {
        Class[] to2 = new Class[1];
        to2[0] = to;
        addEdges(from, to2, edgeInfo);
    }

    /**
     * Creates the source's list if it is absent, appends one edge per target and registers each
     * target as a vertex. An empty target array still makes from a vertex.
     */
    public void addEdges(Class from, Class[] to, EdgeInfo edgeInfo)
        throws WouldCycleException
    {
        EdgeVector fromEdgeVector = (EdgeVector) adjacencyListHashtable.get(from);
        if (fromEdgeVector == null)
        {
            fromEdgeVector = new EdgeVector();
            adjacencyListHashtable.put(from, fromEdgeVector);
        }
        for (int i = 0; i < to.length; i += 1)
        {
            EdgeVector.Edge edge = fromEdgeVector.getEdgeTo(to[i]);
            // Both branches append, so adding the same pair twice yields two parallel edges, each
            // with its own EdgeInfo. Only the else branch registers the target, which suffices
            // because an existing edge means the target is already a key.
            if (edge != null)
            {
                fromEdgeVector.add(to[i], edgeInfo);
            }
            else
            {
                fromEdgeVector.add(to[i], edgeInfo);
                if (!adjacencyListHashtable.containsKey(to[i]))
                {
                    adjacencyListHashtable.put(to[i], new EdgeVector());
                }
            }
        }
    }

    /**
     * Adds an edge from each source to the single target, creating any missing source vertex with
     * that edge already in its list. The target is registered once after the loop, so it becomes a
     * vertex even when from is empty.
     */
    public void addEdges(Class[] from, Class to, EdgeInfo edgeInfo)
        throws WouldCycleException
    {
        for (int i = 0; i < from.length; i += 1)
        {
            EdgeVector fromEdgeVector = (EdgeVector) adjacencyListHashtable.
                get(from[i]);
            if (fromEdgeVector == null)
            {
                EdgeVector edgeVector = new EdgeVector();
                adjacencyListHashtable.put(from[i], edgeVector);
                edgeVector.add(to, edgeInfo);
            }
            else
            {
                EdgeVector.Edge edge = fromEdgeVector.getEdgeTo(to);
                // As in the other overload, both branches append a new edge.
                if (edge != null)
                {
                    fromEdgeVector.add(to, edgeInfo);
                }
                else
                {
                    fromEdgeVector.add(to, edgeInfo);
                }
            }
        }
        if (!adjacencyListHashtable.containsKey(to))
        {
            adjacencyListHashtable.put(to, new EdgeVector());
        }
    }

    /**
     * The result includes vertex itself whenever it is in the graph, because the search records
     * the root at distance 0. An unknown vertex yields an empty array.
     */
    public Class[] getReachables(Class vertex)
    {
        return breadthFirstSearch(vertex).getVertices();
    }

    /**
     * Breadth-first search with a FIFO queue: each vertex is enqueued at most once, the first time
     * it is seen, so its recorded parent lies on a shortest path. Example with edges A->B, B->C
     * and A->C, starting from A: A gets distance 0, B and C both get distance 1 with parent A, and
     * B->C is ignored later because C is no longer white.
     */
    public BreadthFirstTree breadthFirstSearch(Class vertex)
    {
        // For an unknown start vertex, return an empty tree instead of creating any state for it.
        if (!adjacencyListHashtable.containsKey(vertex))
        {
            return new BreadthFirstTree();
        }
        // Marks every vertex white and unreachable, then marks the root gray at distance 0.
        BfsVerticesState bfsvs = new BfsVerticesState(this, vertex);
        LinkedList queue = new LinkedList();
        queue.add(vertex);
        while (!queue.isEmpty())
        {
            Class u = (Class) queue.removeFirst();
            EdgeVector edgeVector = (EdgeVector) adjacencyListHashtable.get(u);
            Enumeration enumeration = edgeVector.elements();
            while (enumeration.hasMoreElements())
            {
                EdgeVector.Edge edge = (EdgeVector.Edge) enumeration.
                    nextElement();
                Class v = edge.toVertex;
                if (bfsvs.notSeen(v))
                {
                    bfsvs.firstSighting(v, u, edge.edgeInfo);
                    queue.add(v);
                }
            }
            // Only the white test steers the search; black just records that all of u's edges were
            // examined.
            bfsvs.allEdgesSearched(u);
        }
        return bfsvs.getBreadthFirstTree();
    }

    /**
     * Result of one search: the reachable vertices, each with its parent, its distance from the
     * root and the EdgeInfo of the edge by which it was first reached.
     */
    public static class BreadthFirstTree
    {
        // key=vertex, value=VertexInfo
        private Hashtable childToVertexInfoHashtable = new Hashtable();

        private static class VertexInfo
        {
            public Class parent;   // null means root.
            /**
             * Number of edges from the root along the tree, which is 0 for the root.
             */
            public int distance;
            public EdgeInfo edgeInfo;

            public VertexInfo(Class parent, int distance, EdgeInfo edgeInfo)
            {
                this.parent = parent;
                this.distance = distance;
                this.edgeInfo = edgeInfo;
            }
        }

        BreadthFirstTree()
        {
        }

        /**
         * firstVertex is the key and lastVertex becomes its parent. A later put for the same
         * vertex replaces the earlier entry.
         */
        void put(Class firstVertex, Class lastVertex, int distance,
                EdgeInfo edgeInfo)
        {
            VertexInfo vertexInfo = new VertexInfo(lastVertex, distance,
                    edgeInfo);
            childToVertexInfoHashtable.put(firstVertex, vertexInfo);
        }

        // Only includes vertices having paths from the root, in no
        // particular order.
        public Class[] getVertices()
        {
            Class[] vertices = new Class[childToVertexInfoHashtable.size()];
            int index = 0;
            Enumeration enumeration = childToVertexInfoHashtable.keys();
            while (enumeration.hasMoreElements())
            {
                vertices[index++] = (Class) enumeration.nextElement();
            }
            return vertices;
        }

        /**
         * Shortest route from a tree's root to one vertex, stored root-first. Each element's
         * edgeInfo belongs to the edge entering it, so element 0, the root, carries null.
         */
        public static class Path
        {
            private final Vertex[] path;

            private static class Vertex
            {
                public Class type;
                public EdgeInfo edgeInfo;

                public Vertex(Class type, EdgeInfo edgeInfo)
                {
                    this.type = type;
                    this.edgeInfo = edgeInfo;
                }
            }

            public Path(BreadthFirstTree tree, Class to)
            {
                VertexInfo toVertexInfo = (VertexInfo) tree.
                    childToVertexInfoHashtable.get(to);
                if (toVertexInfo != null)
                {
                    // toVertex is reachable.
                    path = new Vertex[toVertexInfo.distance + 1];
                    // Walks parent links from the target back to the root, whose null parent ends
                    // the loop, writing each vertex at the index equal to its distance. Distances
                    // fall by one per step, so the array fills exactly. Example: C at distance 1
                    // with parent A gives [A, C].
                    for (Class vertex = to; vertex != null;)
                    {
                        VertexInfo vertexInfo = (VertexInfo) tree.
                            childToVertexInfoHashtable.get(vertex);
                        path[vertexInfo.distance] = new Vertex(vertex,
                                vertexInfo.edgeInfo);
                        vertex = vertexInfo.parent;
                    }
                }
                else
                {
                    // A target missing from the tree gives an empty path, and both renderings then
                    // return an empty string.
                    path = new Vertex[0];
                }
            }

            /**
             * Example: A followed by C reached over an edge labeled L renders as A-L->C; an
             * unlabeled edge renders as A->C.
             */
            public String toString()
            {
                String s = "";
                if (path.length > 0)
                {
                    s += path[0].type.getName();
                    for (int i = 1; i < path.length; i += 1)
                    {
                        if (path[i].edgeInfo != null)
                        {
                            s += "-" + path[i].edgeInfo.toString() + "->";
                        }
                        else
                        {
                            s += "->";
                        }
                        s += path[i].type.getName();
                    }
                }
                return s;
            }

            /**
             * Builds one table row per vertex and, between each pair of vertices, one row for the
             * edge that holds its label link when a label is present.
             */
            public String toHtmlTable()
            {
                StringBuffer buffer = new StringBuffer();
                if (path.length > 0)
                {
                    buffer.append("<TABLE>");
                    buffer.append("<TR><TD>" +
                            Utils.toHtmlLink(path[0].type) + "</TD></TR>");
                    for (int i = 1; i < path.length; i += 1)
                    {
                        if (path[i].edgeInfo != null)
                        {
                            buffer.append("<TR><TD>" + "-" +
                                    path[i].edgeInfo.toHtmlLink() +
                                    "-&gt" + "</TD></TR>");
                        }
                        else
                        {
                            buffer.append("<TR><TD>" +
                                    "-&gt" + "</TD></TR>");
                        }
                        buffer.append("<TR><TD>" +
                                Utils.toHtmlLink(path[i].type) +
                                "</TD></TR>");
                    }
                    buffer.append("</TABLE>");
                }
                return new String(buffer);
            }
        }
    }

    /**
     * Mutable per-vertex bookkeeping for a single search. Each breadthFirstSearch call builds a
     * fresh instance, so separate searches share no state.
     */
    private static class BfsVerticesState
    {
        // key=vertex, value=BfsVertexState
        Hashtable vertexStates;

        private static class BfsVertexState
        {
            /**
             * White means unseen, gray means queued, and black means all outgoing edges have been
             * examined.
             */
            public Color color;
            public Distance distance;
            public Class parent;
            public EdgeInfo edgeInfo;

            /**
             * Type-safe enumeration with three shared instances, which notSeen compares by
             * identity.
             */
            public static class Color
            {
                private final String name;

                private Color(String name)
                {
                    this.name = name;
                }

                public String toString()
                {
                    return name;
                }

                public static final Color WHITE = new Color("WHITE");
                public static final Color GRAY = new Color("GRAY");
                public static final Color BLACK = new Color("BLACK");
            }

            public static class Distance
            {
                /**
                 * Mutable so that firstSighting can update the distance in place. Every vertex
                 * gets its own instance in the constructor, so no two states share one.
                 */
                public int asInt;

                public Distance(int asInt)
                {
                    this.asInt = asInt;
                }

                public String toString()
                {
                    if (asInt >= 0)
                    {
                        return Integer.toString(asInt);
                    }
                    else
                    {
                        return "UNREACHABLE";
                    }
                }

                /**
                 * Negative marker; getBreadthFirstTree drops every vertex that still carries it.
                 */
                public static final int UNREACHABLE = -1;
            }

            public BfsVertexState(Color color, Distance distance, Class parent,
                    EdgeInfo edgeInfo)
            {
                this.color = color;
                this.distance = distance;
                this.parent = parent;
                this.edgeInfo = edgeInfo;
            }

            public String toString()
            {
                String s = "(" + color + "," + distance + ",";
                if (parent != null)
                {
                    s += parent.getName() + ")";
                }
                else
                {
                    s += "null)";
                }
                return s;
            }
        }

        /**
         * Sized to the graph, with one state per vertex.
         */
        public BfsVerticesState(DirectedTypeGraph typeGraph, Class vertex)
        {
            vertexStates = new Hashtable(typeGraph.adjacencyListHashtable.
                    size());
            Enumeration enumeration = typeGraph.adjacencyListHashtable.keys();
            while (enumeration.hasMoreElements())
            {
                Class vertex2 = (Class) enumeration.nextElement();
                BfsVertexState vertexState =
                    new BfsVertexState(BfsVertexState.Color.WHITE,
                            new BfsVertexState.Distance(
                                BfsVertexState.Distance.UNREACHABLE),
                            null, null);
                vertexStates.put(vertex2, vertexState);
            }
            // The root's entry is put after the loop, so it overwrites the white entry made for it
            // there.
            BfsVertexState vertexState =
                new BfsVertexState(BfsVertexState.Color.GRAY,
                        new BfsVertexState.Distance(0), null, null);
            vertexStates.put(vertex, vertexState);
        }

        /**
         * The lookup expects vertex to be a key of the graph. breadthFirstSearch passes only edge
         * targets, and addEdges registers every one of them.
         */
        public boolean notSeen(Class vertex)
        {
            BfsVertexState vertexState =
                (BfsVertexState) vertexStates.get(vertex);
            return vertexState.color == BfsVertexState.Color.WHITE;
        }

        public void firstSighting(Class vertex, Class fromVertex,
                EdgeInfo edgeInfo)
        {
            BfsVertexState vertexState =
                (BfsVertexState) vertexStates.get(vertex);
            BfsVertexState fromVertexState =
                (BfsVertexState) vertexStates.get(fromVertex);
            vertexState.color = BfsVertexState.Color.GRAY;
            // The distance is the parent's distance plus one; for example, a vertex first seen
            // from a vertex at distance 2 gets 3.
            vertexState.distance.asInt = fromVertexState.distance.asInt + 1;
            vertexState.parent = fromVertex;
            vertexState.edgeInfo = edgeInfo;
        }

        public void allEdgesSearched(Class vertex)
        {
            BfsVertexState vertexState =
                (BfsVertexState) vertexStates.get(vertex);
            vertexState.color = BfsVertexState.Color.BLACK;
        }

        /**
         * Copies every vertex with a non-negative distance, meaning the root and everything
         * reached from it, into a new tree.
         */
        public BreadthFirstTree getBreadthFirstTree()
        {
            BreadthFirstTree bft = new BreadthFirstTree();
            Enumeration enumeration = vertexStates.keys();
            while (enumeration.hasMoreElements())
            {
                Class vertex =
                    (Class) enumeration.nextElement();
                BfsVertexState vertexState =
                    (BfsVertexState) vertexStates.get(vertex);
                if (vertexState.distance.asInt >= 0)
                {
                    bft.put(vertex, vertexState.parent, vertexState.distance.
                            asInt, vertexState.edgeInfo);
                }
            }
            return bft;
        }

        /**
         * Debugging dump with one line per vertex in the form name => (color,distance,parent).
         */
        public void print(PrintStream out)
        {
            Enumeration enumeration = vertexStates.keys();
            while (enumeration.hasMoreElements())
            {
                Class vertex = (Class) enumeration.nextElement();
                BfsVertexState vertexState =
                    (BfsVertexState) vertexStates.get(vertex);
                out.println(vertex.getName() + " => " + vertexState);
            }
        }
    }

    // Map<Vertex, Vertex[]>
    public Hashtable getReachablesHashtable()
    {
        // Runs a separate search from every vertex, so each value includes its own key and the
        // total work grows with the vertex count times the graph size.
        Hashtable ret = new Hashtable();
        Enumeration enumeration = adjacencyListHashtable.keys();
        while (enumeration.hasMoreElements())
        {
            Class vertex = (Class) enumeration.nextElement();
            Class[] reachables = getReachables(vertex);
            ret.put(vertex, reachables);
        }
        return ret;
    }

    /**
     * Vertex predicate; the base class accepts every vertex, and the subclasses narrow or combine
     * that test.
     */
    public static class VertexSet
    {
        public boolean contains(Class vertex)
        {
            return true;
        }

        public static class PackagePrefix extends VertexSet
        {
            private String prefix;

            public PackagePrefix(String packageName)
            {
                prefix = packageName;
            }

            public boolean contains(Class vertex)
            {
                // Plain string prefix test on the fully qualified name; for example, prefix
                // java.util accepts both java.util.List and java.util.concurrent.Future.
                return vertex.getName().startsWith(prefix);
            }
        }

        public static class Type extends VertexSet
        {
            private Class type;
            private boolean matchSubclasses;

            public Type(Class type, boolean matchSubclasses)
            {
                this.type = type;
                this.matchSubclasses = matchSubclasses;
            }

            public boolean contains(Class vertex)
            {
                // With matchSubclasses, accepts the type itself and any subclass or implementor.
                // Without it, accepts only classes whose name equals the type's name.
                return (matchSubclasses ? type.isAssignableFrom(vertex) :
                        (type.getName().equals(vertex.getName())));
            }
        }

        public static class Primitives extends VertexSet
        {
            public boolean contains(Class vertex)
            {
                return vertex.isPrimitive();
            }
        }

        public static class Interfaces extends VertexSet
        {
            public boolean contains(Class vertex)
            {
                return vertex.isInterface();
            }
        }

        public static class Union extends VertexSet
        {
            private VertexSet[] sets;

            public Union(VertexSet[] sets)
            {
                this.sets = sets;
            }

            public boolean contains(Class vertex)
            {
                // True if any member accepts the vertex, so an empty array accepts nothing.
                for (int i = 0; i < sets.length; i += 1)
                {
                    if (sets[i].contains(vertex))
                    {
                        return true;
                    }
                }
                return false;
            }
        }

        public static class Negation extends VertexSet
        {
            private VertexSet set;

            public Negation(VertexSet set)
            {
                this.set = set;
            }

            public boolean contains(Class vertex)
            {
                return !set.contains(vertex);
            }
        }

        public static class Subtraction extends VertexSet
        {
            private VertexSet set1;
            private VertexSet set2;

            public Subtraction(VertexSet set1, VertexSet set2)
            {
                this.set1 = set1;
                this.set2 = set2;
            }

            public boolean contains(Class vertex)
            {
                // Accepts only what set1 accepts and set2 rejects.
                return (set1.contains(vertex) && !set2.contains(vertex));
            }
        }
    }

    /**
     * Read-only public view of one edge together with its source; the private constructor means
     * only the graph creates these.
     */
    public static class Edge
    {
        private Class fromVertex;
        private Class toVertex;
        private EdgeInfo edgeInfo;

        private Edge(Class fromVertex, Class toVertex, EdgeInfo edgeInfo)
        {
            this.fromVertex = fromVertex;
            this.toVertex = toVertex;
            this.edgeInfo = edgeInfo;
        }

        public String toString()
        {
            String s = fromVertex.getName();
            if (edgeInfo != null)
            {
                s += "-" + edgeInfo + "->";
            }
            else
            {
                s += "->";
            }
            s += toVertex.getName();
            return s;
        }

        public Class getToVertex()
        {
            return toVertex;
        }

        public Class getFromVertex()
        {
            return fromVertex;
        }

        public EdgeInfo getEdgeInfo()
        {
            return edgeInfo;
        }
    }

    // Returns the edges that cross between the given vertex set and the rest
    // of this graph.
    public Edge[] partioningEdges(VertexSet vertexSet)
    {
        Vector vector = new Vector();
        Enumeration enumeration = adjacencyListHashtable.keys();
        while (enumeration.hasMoreElements())
        {
            Class fromVertex = (Class) enumeration.nextElement();
            EdgeVector edgeVector = (EdgeVector) adjacencyListHashtable.
                get(fromVertex);
            Enumeration edgeEnumeration = edgeVector.elements();
            while (edgeEnumeration.hasMoreElements())
            {
                EdgeVector.Edge edge = (EdgeVector.Edge) edgeEnumeration.
                    nextElement();
                Class toVertex = edge.toVertex;
                // An edge counts when exactly one endpoint is in the set, in either direction.
                // With a set of p.* classes, p.A->q.B and q.B->p.A count, while p.A->p.C and
                // q.B->q.D do not.
                boolean fromVertexInSet = vertexSet.contains(fromVertex);
                boolean toVertexInSet = vertexSet.contains(toVertex);
                if (fromVertexInSet != toVertexInSet)
                {
                    vector.add(new Edge(fromVertex, toVertex, edge.edgeInfo));
                }
            }
        }
        // Copies the collected edges into an exactly sized array. Their order follows hash table
        // enumeration and is not fixed.
        Edge[] partitioningEdges = new Edge[vector.size()];
        int index = 0;
        Enumeration partitioningEdgesEnumeration = vector.elements();
        while (partitioningEdgesEnumeration.hasMoreElements())
        {
            partitioningEdges[index++] =
                (Edge) partitioningEdgesEnumeration.nextElement();
        }
        return partitioningEdges;
    }

    /**
     * Every edge of the graph, parallel edges included, each paired with its source vertex.
     */
    public Edge[] edges()
    {
        Vector vector = new Vector();
        Enumeration enumeration = adjacencyListHashtable.keys();
        while (enumeration.hasMoreElements())
        {
            Class fromVertex = (Class) enumeration.nextElement();
            EdgeVector edgeVector = (EdgeVector) adjacencyListHashtable.
                get(fromVertex);
            Enumeration edgeEnumeration = edgeVector.elements();
            while (edgeEnumeration.hasMoreElements())
            {
                EdgeVector.Edge edge = (EdgeVector.Edge) edgeEnumeration.
                    nextElement();
                Class toVertex = edge.toVertex;
                vector.add(new Edge(fromVertex, toVertex, edge.edgeInfo));
            }
        }
        Edge[] edges = new Edge[vector.size()];
        int index = 0;
        Enumeration partitioningEdgesEnumeration = vector.elements();
        while (partitioningEdgesEnumeration.hasMoreElements())
        {
            edges[index++] = (Edge) partitioningEdgesEnumeration.nextElement();
        }
        return edges;
    }

    public void print(PrintStream out)
    {
        // Writes one line per vertex: its name followed by each outgoing edge as (target) or
        // (target,label).
        Enumeration enumeration = adjacencyListHashtable.keys();
        while (enumeration.hasMoreElements())
        {
            Class vertex = (Class) enumeration.nextElement();
            out.print(vertex.getName());
            EdgeVector edgeVector = (EdgeVector) adjacencyListHashtable.
                get(vertex);
            Enumeration edgeEnumeration = edgeVector.elements();
            while (edgeEnumeration.hasMoreElements())
            {
                EdgeVector.Edge edge = (EdgeVector.Edge) edgeEnumeration.
                    nextElement();
                out.print(" " + edge);
            }
            out.println("");
        }
    }
}
