/*
 * Internal tree node that builds one child per map entry by passing each key and value back
 * through XmlRpcTreeNode.getInstance, so nested maps and lists recurse.
 */
package gov.velvetro.controls.applications.autotune.xmlrpctree;

import java.util.Iterator;
import java.util.Map;

import javax.swing.tree.TreeNode;

public class XmlRpcTreeMap extends XmlRpcTreeInternal
{
    public XmlRpcTreeMap(TreeNode parent, String label, Map<?, ?> values)
    {
        super(parent, label);
        for(final Iterator<?> iter = values.entrySet().iterator(); iter.hasNext();)
        {
            final Map.Entry<?, ?> mapEntry = (Map.Entry<?, ?>) iter.next();
            // Keys are cast to String, so a non-String key throws ClassCastException; children
            // keep the map's iteration order.
            getChildren().add(XmlRpcTreeNode.getInstance(this, (String) mapEntry.getKey(), mapEntry.getValue()));
        }
    }
}
