package gov.velvetro.controls.applications.appix.browser.catalog;

import gov.velvetro.controls.applications.appix.browser.Constants;
import gov.velvetro.controls.applications.appix.browser.helpers.ImageMerger;

import java.util.ArrayList;

import javax.swing.ImageIcon;

/**
 * This class represents a catalog category item
 *
 */
public class CatalogItem extends AbstractCatalogItem implements Constants {
    /**
     * Holds only child directories, in insertion order; applications live only in the base list.
     */
    private ArrayList dirItems = new ArrayList();
    
    /**
     * Adds an item to this one
     *
     * @param item item to add
     */
    public void add(Object item) {
        super.add(item);
        if (item instanceof CatalogItem)
            dirItems.add(item);
    }

    /**
     * Returns DIR item #i
     *
     * @param i the number of the DIR item
     * @return item
     */
    public CatalogItem getCatalogItem(int i) {
        return (CatalogItem) dirItems.get(i);
    }
    
    /**
     * Returns the number of DIR items
     *
     * @return DIR items count
     */
    public int getCatalogItemCount() {
        return dirItems.size();
    }

    /**
     * Returns the number of the DIR item within its parent list
     *
     * @param item item
     * @return item index
     */
    public int getCatalogItemIndex(Object item) {
        // Index among the parent's directories. The root has no parent and gets 0; an item that is
        // not found gives -1.
        if (getParentItem() == null)
            return 0;
        return ((CatalogItem) getParentItem()).dirItems.indexOf(item);
    }
    
    /**
     * Returns the item icon
     *
     * @return requested icon
     */
    public ImageIcon getIcon() {
        // The directory selected in the dir list shows the open icon, and the home item gets a
        // badge.
        ImageIcon icon = equals(getRoot().getDirListSelection()) ? ICON_OPEN : ICON_CLOSE;
        if (isHomeItem())
            icon = ImageMerger.merge(icon, BADGE_HOME);
        return icon;
    }
}
