/*
 * A command-line entry point that saves system tables for every node whose resolved name starts
 * with "NODE0". The constructor takes all nodes from AcnetNodeInfo, maps each to a name with
 * ProjectList, and keeps matches regardless of case. It then runs a frameless SaveSystemThread and
 * waits for it up to a time limit. main takes the destination from the first argument or uses a
 * default, and exits with 0 or, after any exception, 1.
 */
package gov.velvetro.controls.fe.irm.SystemSave;

import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.fe.irm.AccelProjects.ProjectList;

import java.util.Iterator;
import java.util.Vector;

/**
 * Retrieve all nodes from <code>AcnetNodeInfo</code>
 * with the name starting with "NODE0" and save their system tables
 * to a given directory.
 * @see AcnetNodeInfo
 */
public class SaveStandAlone
{
    public SaveStandAlone(final String dirPath)
        throws Exception
    {
        // get all nodes
        final Vector nodes = new AcnetNodeInfo().getNodes();
        // keep only the nodes named "NODE0..."
        final Vector original = new Vector();
        final ProjectList projectList = new ProjectList();
        System.out.println("Retrieving all nodes with naming convention \"NODE0\"...");
        for(final Iterator iter = nodes.iterator(); iter.hasNext(); )
            {
                final AcnetNodeInfo node = (AcnetNodeInfo) iter.next();

                // getNodeName returns an array; only its first element is used as the node name.
                final String nodeName = projectList.getNodeName(node.getName())[0];
                // The name is upper-cased first, so "node0..." matches too.
                if( nodeName.toUpperCase().startsWith("NODE0"))
                    {
                        System.out.println(nodeName);
                        original.add(nodeName);
                    }
            }

        System.out.println(String.format("Found %1$d nodes.", original.size()));

        // With a null frame the thread sends errors to stderr and gets no directory from a frame,
        // so setDirString has to come before start.
        final SaveSystemThread agent = new SaveSystemThread(original,null);
        agent.setDirString(dirPath);
        agent.start();
        // 30 * 60 * 1000 = 1,800,000 ms; join returns after that even if the thread is still
        // running.
        agent.join(30 * 60 * 1000);// wait at most 30 min.
    }

    public static void main(final String[] args)
    {
        // Exit status: stays 0 unless the constructor throws, in which case it becomes 1 in the
        // catch block.
        int rc = 0;

        try {
            if( args.length == 0 )
                {   // default destination
                    new SaveStandAlone("M:\\NodeTables");
                    System.out.println("Save system completed successfully.");
                }
            else
                {   // user-supplied destination
                    new SaveStandAlone(args[0]);
                    System.out.println("Save system completed successfully.");
                }
        }
        catch(final Exception e)
            {
                e.printStackTrace(System.out);
                rc = 1;
            }
        finally
            {
                System.exit(rc);
            }
    }
}
