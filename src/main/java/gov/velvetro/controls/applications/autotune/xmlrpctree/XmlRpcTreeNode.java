/*
 * Builds a tree of Swing TreeNode objects from a decoded value and maps a TreePath onto another
 * such tree. getInstance picks the node type from the value's runtime class, and list and map
 * nodes call it again for each element, so the whole nesting is built eagerly. Each node keeps a
 * fixed parent and label, and nodes are matched only by label text.
 */
package gov.velvetro.controls.applications.autotune.xmlrpctree;

import gov.velvetro.controls.applications.autotune.Util;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

abstract public class XmlRpcTreeNode implements TreeNode
{
    protected XmlRpcTreeNode(final TreeNode parent, final String label)
    {
        this.parent = parent;
        this.label = label;
    }

    private final TreeNode parent;

    @Override
    public TreeNode getParent()
    {
        return parent;
    }

    public static TreeNode getInstance(final Object value)
    {
        return getInstance(null, "root", value);
    }

    /**
     * A byte array is deserialized first, and the result still goes through the Date, List and Map
     * tests, so a serialized list becomes a list node.
     */
    protected static TreeNode getInstance(TreeNode parent, final String label, Object value)
    {
        if(value instanceof byte[])
            value = Util.deserialize((byte[]) value);
        if(value instanceof Date)
            value = dateFormat.format((Date) value);
        if(value instanceof List<?>)
            return new XmlRpcTreeList(parent, label, (List<?>) value);
        if(value instanceof Map<?, ?>)
            return new XmlRpcTreeMap(parent, label, (Map<?, ?>) value);
        return new XmlRpcTreeLeaf(parent, label, value);
    }

    private final String label;

    @Override
    public String toString()
    {
        return label;
    }

    /**
     * The autotune.dateFormat system property must be set before this class loads, since a null
     * pattern makes the SimpleDateFormat constructor throw.
     */
    private static final Format dateFormat = new SimpleDateFormat(System.getProperty("autotune.dateFormat"));

    @SuppressWarnings("unchecked")
    public static TreePath copyPath(TreeNode target, TreePath path)
    {
        // Matches path elements by toString against target's children level by level and returns
        // the matched prefix, or null when the roots differ; e.g. path root/a/b on a tree with
        // root/a but no b yields root/a.
        Object[] pa = path.getPath();
        List<Object> npa = new LinkedList<Object>();
        for(int i = 0; i < pa.length; ++i)
        {
            if(i == 0)
            {
                if(!target.toString().equals(pa[0].toString()))
                    break;
                npa.add(target);
                continue;
            }
            int j = 0;
            for(; !target.isLeaf() && j < target.getChildCount(); ++j)
            {
                if(target.getChildAt(j).toString().equals(pa[i].toString()))
                    break;
            }
            if(target.isLeaf() || j == target.getChildCount())
                break;
            npa.add(target.getChildAt(j));
            target = target.getChildAt(j);
        }
        return npa.size() == 0 ? null : new TreePath(npa.toArray());
    }
}
