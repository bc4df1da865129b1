/*
 * Swing tree leaf that shows one scalar value from getInstance as a single "key: value" label;
 * every child query except getAllowsChildren and isLeaf throws, so callers must test isLeaf first,
 * as copyPath does.
 */
package gov.velvetro.controls.applications.autotune.xmlrpctree;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;

public class XmlRpcTreeLeaf extends XmlRpcTreeNode
{
    public XmlRpcTreeLeaf(final TreeNode parent, final String key, final Object value)
    {
        // The label is fixed at construction as the key, a colon and space, then the value's text;
        // a null value throws NullPointerException here.
        super(parent, key + ": " + value.toString());
    }

    @Override
    public Enumeration<TreeNode> children()
    {
        throw new UnsupportedOperationException("children: This is a leaf node");
    }

    @Override
    public boolean getAllowsChildren()
    {
        return false;
    }

    @Override
    public TreeNode getChildAt(final int childIndex)
    {
        throw new UnsupportedOperationException("getChildAt: This is a leaf node");
    }

    @Override
    public int getChildCount()
    {
        throw new UnsupportedOperationException("getChildCount: This is a leaf node");
    }

    @Override
    public int getIndex(final TreeNode node)
    {
        throw new UnsupportedOperationException("getIndex: This is a leaf node");
    }

    @Override
    public boolean isLeaf()
    {
        return true;
    }
}
