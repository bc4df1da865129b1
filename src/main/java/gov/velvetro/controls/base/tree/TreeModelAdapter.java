package gov.velvetro.controls.base.tree;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * A TreeModelListener that ignores every event; subclasses override the ones they need.
 */
public abstract class TreeModelAdapter implements TreeModelListener
{
    public void treeNodesChanged(TreeModelEvent e)
    {
    }

    public void treeNodesInserted(TreeModelEvent e)
    {
    }

    public void treeNodesRemoved(TreeModelEvent e)
    {
    }

    public void treeStructureChanged(TreeModelEvent e)
    {
    }
}
