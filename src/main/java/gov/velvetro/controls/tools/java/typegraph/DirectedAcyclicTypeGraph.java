/*
 * Extends the type graph so that, when checking is on, each edge insertion first runs a
 * breadth-first search from the target and throws WouldCycleException if the source is reachable
 * from it. The check runs before the base class is called, so a rejected call leaves the graph
 * unchanged. In the array overloads, any one conflicting pair rejects the whole batch.
 */
package gov.velvetro.controls.tools.java.typegraph;

public class DirectedAcyclicTypeGraph extends DirectedTypeGraph
{
    /**
     * When false, edges are added without the reachability test and the graph may then hold
     * cycles.
     */
    private final boolean acyclicVerified;

    public DirectedAcyclicTypeGraph()
    {
        acyclicVerified = true;
    }

    public DirectedAcyclicTypeGraph(boolean verifyAcyclicity)
    {
        acyclicVerified = verifyAcyclicity;
    }

    public void addEdge(Class from, Class to, EdgeInfo edgeInfo)
        throws WouldCycleException
    {
        if (acyclicVerified)
        {
            // The reachable set includes the target itself, so a self-loop (from == to) is
            // rejected too. A target not yet in the graph yields an empty set, so the edge is
            // allowed.
            Class[] reachables = getReachables(to);
            for (int i = 0; i < reachables.length; i += 1)
            {
                if (reachables[i] == from)
                {
                    throw new WouldCycleException(from, to);
                }
            }
        }
        // The base addEdge calls the addEdges(Class, Class[]) overload, which dispatches back to
        // this class and repeats the same check before the edge is stored.
        super.addEdge(from, to, edgeInfo);
    }

    public void addEdges(Class from, Class[] to, EdgeInfo edgeInfo)
        throws WouldCycleException
    {
        if (acyclicVerified)
        {
            for (int i = 0; i < to.length; i += 1)
            {
                Class[] reachables = getReachables(to[i]);
                for (int j = 0; j < reachables.length; j += 1)
                {
                    if (reachables[j] == from)
                    {
                        throw new WouldCycleException(from, to[i]);
                    }
                }
            }
        }
        super.addEdges(from, to, edgeInfo);
    }

    public void addEdges(Class[] from, Class to, EdgeInfo edgeInfo)
        throws WouldCycleException
    {
        if (acyclicVerified)
        {
            Class[] reachables = getReachables(to);
            for (int i = 0; i < reachables.length; i += 1)
            {
                for (int j = 0; j < from.length; j += 1)
                {
                    if (reachables[i] == from[j])
                    {
                        throw new WouldCycleException(from[j], to);
                    }
                }
            }
        }
        super.addEdges(from, to, edgeInfo);
    }
}
