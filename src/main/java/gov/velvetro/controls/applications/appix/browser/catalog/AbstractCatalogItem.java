package gov.velvetro.controls.applications.appix.browser.catalog;

import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.tree.TreePath;

/**
 * This is a base class for all the catalog elements. Each instance of this class is
 * a tree node.
 *
 */
public abstract class AbstractCatalogItem {
    private String name = null;
    /**
     * Long.MIN_VALUE marks an id that was never set. setNode_id leaves it there when the text does
     * not parse.
     */
    private long nodeId = Long.MIN_VALUE;
    private ArrayList items = new ArrayList();
    private AbstractCatalogItem parent = null;
    private RootItem root = null;
    private long parentId = Long.MIN_VALUE;

    /**
     * Sets the item name. Item name is the very last part of the item full name
     * (e.g.: /ACNET/Displays --> "Displays" is this name)
     *
     * @param name name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the item name. Item name is the very last part of the item full name
     * (e.g.: /ACNET/Displays --> "Displays" is this name)
     *
     * @return name
     */
    public String getName() {
        return name;
    }
    

    /**
     * Sets item id from its text form. Invalid values are ignored
     *
     * @param nodeIdText id text
     */
    public void setNode_id(String nodeIdText) {
        // SyntaxHandler calls this reflectively for a node_id attribute. A bad number is ignored
        // and the id stays unset.
        try {
            setNodeId(Long.parseLong(nodeIdText));
        } catch (Exception e) {
        }
    }

    /**
     * Sets parent item id from its text form
     *
     * @param parentIdText parent id text
     */
    public void setParent_id(String parentIdText) {
        // Unlike setNode_id, a bad number throws NumberFormatException here. SyntaxHandler catches
        // that per attribute.
        parentId = Long.parseLong(parentIdText);
    }
    /**
     * Sets item id.
     *
     * @param nodeId id
     */
    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    /**
     * Returns item id
     *
     * @return id
     */
    public long getNodeId() {
        return nodeId;
    }
    
    /**
     * Sets a parent item for this one. Should be called from "add()" method
     *
     * @param parent parent item
     */
    private void setParentItem(AbstractCatalogItem parent) {
        this.parent = parent;
    }
    
    /**
     * Sets root for the tree. This method should be called to initialize 
     * the tree structure. This call must have a root 
     * passed as argument. After parsing we will end up with fully configured tree
     *
     * @param root root for the tree. Must be not null
     */
    public void setRoot(RootItem root) {
        // Null is ignored. Children added to an item that is not yet attached keep a null root
        // until the parent itself gets one.
        if (root == null)
            return;
        this.root = root;
        // Propagates downward, so a subtree the parser built bottom-up gets its root once it is
        // attached.
        for (int i=0; i<items.size(); i++)
            ((AbstractCatalogItem) items.get(i)).setRoot(root);
    }
    
    /**
     * Returns the parent item for the current one
     *
     * @return the parent of this item 
     */
    public AbstractCatalogItem getParentItem() {
        return parent;
    }
    
    /**
     * Returns the root of this tree
     *
     * @return the root of this tree
     */
    public RootItem getRoot() {
        return root;
    }
    
    /**
     * Adds an item to this one
     *
     * @param item item to add
     */
    public void add(Object item) {
        if (item instanceof AbstractCatalogItem) {
            // Objects that are not catalog items are ignored here; subclasses keep them in their
            // own lists.
            items.add(item);
            ((AbstractCatalogItem) item).setParentItem(this);
            ((AbstractCatalogItem) item).setRoot(getRoot());
        }
    }
    
    /**
     * Returns the number of the child items
     *
     * @return childden items count
     */
    public int getItemCount() {
        return items.size();
    }
    
    /**
     * Returns the child item #i
     *
     * @param i the number of the child item
     * @return item
     */
    public AbstractCatalogItem getItem(int i) {
        return (AbstractCatalogItem) items.get(i);
    }

    /**
     * Returns the child item with the given id
     *
     * @param nodeId an id of the item to be found as a child
     * @return the child item if found. "null" otherwise
     */
    public AbstractCatalogItem findItem(long nodeId) {
        for (int i=0; i<getItemCount(); i++) {
            AbstractCatalogItem item = getItem(i);
            // Only direct children are searched. If ids repeat, the first match wins.
            if (nodeId == item.getNodeId())
                return item;
        }
        return null;
    }
    
    /**
     * Makes the item selected
     *
     * @param applistIsOK true to change the dir list selection, false for the app list
     */
    public void setSelected(boolean applistIsOK) {
        // The item must already be attached to a tree, since getRoot() is null before that.
        getRoot().setSelected(applistIsOK, this);
    }

    /**
     * Returns the item icon
     *
     * @return requested icon
     */
    public abstract ImageIcon getIcon();
    
    /**
     * Returns a catalog path for this item
     *
     * @return the catalog path for this item
     */
    public CatalogPath getCatalogPath() {
        if (parent == null)
            return new CatalogPath();
        // The root contributes no element, so root > 5 > 12 gives the path "5;12".
        return parent.getCatalogPath().addItem(nodeId);
    }

    /**
     * Returns the tree path for this item
     *
     * @return the tree path of this item
     */
    public TreePath getTreePath() {
        ArrayList vector = new ArrayList();
    
        AbstractCatalogItem item = this;
        while (item != null) {
            // Inserting at the front orders the TreePath from the root down to this item.
            vector.add(0, item);
            item = item.getParentItem();
        }
        return new TreePath(vector.toArray());
    }
    
    /**
     * Returns this item representation
     *
     * @return String representing this item
     */
    public String toString() {
        return "Item[" + getName() + "]";
    }
    
    /**
     * This method returns true if this item is HOME item
     *
     * @return HOME item flag
     */
    public boolean isHomeItem() {
        // No class here overrides equals, so this is an identity check against the home item held
        // by the root.
        return equals(getRoot().getHomeItem());
    }
    
    /**
     * Returns selection status of this item
     *
     * @param dirList if set to true - dir list flag returned. Otherwise app list flag is returned
     */
    public boolean isSelected(boolean dirList) {
        if (dirList)
            return equals(getRoot().getDirListSelection());
        else
            return equals(getRoot().getAppListSelection());
    }
    
    /**
     * Returns the full item path
     *
     * @return the full item path
     */
    public String getFullName() {
        String fullName = "";
        AbstractCatalogItem currentItem = this;
        
        while (currentItem != null) {
            // The root's own name is included, e.g. "/Application Index/ACNET/Displays".
            fullName = "/" + currentItem.getName() + fullName;
            currentItem = currentItem.getParentItem();
        }
        return fullName;
    }

    public void open() {
        getRoot().open(this);
    }

}
