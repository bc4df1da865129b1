/*
 * Turns a list into a tree node whose children are the elements, each built by the node factory
 * with this node as parent.
 */
package gov.velvetro.controls.applications.autotune.xmlrpctree;

import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreeNode;

public class XmlRpcTreeList extends XmlRpcTreeInternal
{
    /**
     * Each element becomes a child labelled by its position, starting at 0.
     */
    public XmlRpcTreeList(TreeNode parent, String label, List<?> values)
    {
        super(parent, label);
        int index = 0;
        // Index rises in step with the iterator, so labels follow list order; an empty list adds
        // no children.
        for(Iterator<?> iter = values.iterator(); iter.hasNext(); ++index)
            getChildren().add(XmlRpcTreeNode.getInstance(this, Integer.toString(index), iter.next()));
    }
}
