/*
 * Base for tree nodes that can hold children: a single mutable list backs every TreeNode query
 * (child access, count, index lookup, enumeration), and subclasses fill it through getChildren().
 */
package gov.velvetro.controls.applications.autotune.xmlrpctree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * Tree node with children, in the order the subclass adds them to getChildren().
 */
public abstract class XmlRpcTreeInternal extends XmlRpcTreeNode
{
    private final List<TreeNode> children = new ArrayList<TreeNode>();

    protected XmlRpcTreeInternal(final TreeNode parent, final String label)
    {
        super(parent, label);
    }

    /**
     * Returns the live list, not a copy, so adding to it is how a subclass makes a child visible
     * through the TreeNode methods.
     */
    protected List<TreeNode> getChildren()
    {
        return children;
    }

    @Override
    public Enumeration<TreeNode> children()
    {
        return Collections.enumeration(children);
    }

    @Override
    public boolean getAllowsChildren()
    {
        return true;
    }

    @Override
    public TreeNode getChildAt(final int childIndex)
    {
        // An index outside 0..size-1 throws IndexOutOfBoundsException from the list.
        return children.get(childIndex);
    }

    @Override
    public int getChildCount()
    {
        return children.size();
    }

    /**
     * -1 when node is not a child of this node.
     */
    @Override
    public int getIndex(final TreeNode node)
    {
        return children.indexOf(node);
    }

    @Override
    public boolean isLeaf()
    {
        // Never a leaf, even when no children have been added.
        return false;
    }
}
