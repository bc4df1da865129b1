/*
 * Base for TreeModel implementations that hands listener registration and all four kinds of tree
 * change notice to a TreeModelSupport. Subclasses supply the structure methods and call the
 * protected fire methods after changing their data. Each fire method passes this model as the
 * event source, along with the parent path and the affected child indices and nodes.
 */
package gov.velvetro.controls.base.tree;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public abstract class AbstractTreeModel implements TreeModel
{
    private final TreeModelSupport treeModelSupport;

    public AbstractTreeModel()
    {
	this.treeModelSupport = new TreeModelSupport();
    }

    /**
     * Uses a caller-made support object instead of creating a new one.
     */
    public AbstractTreeModel(TreeModelSupport treeModelSupport)
    {
	this.treeModelSupport = treeModelSupport;
    }

    public void addTreeModelListener(TreeModelListener listener)
    {
	treeModelSupport.addTreeModelListener(listener);
    }

    public void removeTreeModelListener(TreeModelListener listener)
    {
	treeModelSupport.removeTreeModelListener(listener);
    }

    protected void fireTreeNodesChanged(int[] childIndices, Object[] children, TreePath parent)
    {
	treeModelSupport.fireTreeNodesChanged(this, childIndices, children, parent);
    }

    protected void fireTreeNodesInserted(int[] childIndices, Object[] children, TreePath parent)
    {
	treeModelSupport.fireTreeNodesInserted(this, childIndices, children, parent);
    }

    protected void fireTreeNodesRemoved(int[] childIndices, Object[] children, TreePath parent)
    {
	treeModelSupport.fireTreeNodesRemoved(this, childIndices, children, parent);
    }

    protected void fireTreeStructureChanged(TreePath parent)
    {
	treeModelSupport.fireTreeStructureChanged(this, parent);
    }
}
