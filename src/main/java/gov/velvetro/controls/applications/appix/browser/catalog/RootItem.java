package gov.velvetro.controls.applications.appix.browser.catalog;

import gov.velvetro.controls.applications.appix.browser.Constants;
import gov.velvetro.controls.applications.appix.browser.RepositoryKeeper;
import gov.velvetro.controls.applications.appix.browser.helpers.ImageMerger;

import javax.swing.ImageIcon;

/**
 * This class represents the root item for the catalog tree
 *
 */
public class RootItem extends CatalogItem implements Constants {
    /**
     * The fixed display name of the root, which is also the first segment of every getFullName().
     */
    private static final String NAME = "Application Index";
    private RepositoryKeeper owner;
    private AbstractCatalogItem dirListSelection = null;
    private AbstractCatalogItem appListSelection = null;
    private AbstractCatalogItem homeItem = null;
    
    /**
     * Constructor
     *
     * @param owner repository keper that "owns" this object
     */
    public RootItem(RepositoryKeeper owner) {
        this.owner = owner;
    }

    /**
     * The root is its own root, so children added to it receive a non-null root right away.
     */
    public RootItem getRoot() {
        return this;
    }

    /**
     * Adds an item to this one
     *
     * @param item item to add
     */
    public void add(Object item) {
        super.add(item);
    }
    
    /**
     * Returns this item name
     *
     * @return item name
     */    
    public String getName() {
        return NAME;
    }
    
    /**
     * Makes the item selected
     *
     * @param dirList true if dir list selection is to be changed
     * @param item item to select
     */
    public void setSelected(boolean dirList, AbstractCatalogItem item) {
        // Notify owner
        if (dirList) {
            // Reference comparison: selecting the current item again fires nothing and adds no
            // history entry.
            if (item != dirListSelection) {
                AbstractCatalogItem old = dirListSelection;
                // The field is updated before the owner is notified, so listeners reading
                // getDirListSelection see the new item.
                dirListSelection = item;
                
                // Notify the owner
                owner.dirListChanged(old, dirListSelection);
            }
        }
        else {
            if (item != appListSelection) {
                AbstractCatalogItem old = appListSelection;
                appListSelection = item;
                
                // Notify the owner
                owner.appListChanged(old, appListSelection);
            }
        }
    }
    

    /**
     * Returns an item currently selected in the APP list
     *
     * @return selected item
     */
    public AbstractCatalogItem getAppListSelection() {
        return appListSelection;
    }
    
    /**
     * Returns an item currently selected in the DIR list
     *
     * @return selected item
     */
    public AbstractCatalogItem getDirListSelection() {
        return dirListSelection;
    }

    /**
     * Returns the item icon
     *
     * @return requested icon
     */    
    public ImageIcon getIcon() {
        return isHomeItem() ? ImageMerger.merge(ICON_PENTA, BADGE_HOME) : ICON_PENTA;
    }
    
    /**
     * Returns an item with the given catalog path. If only a part of the path
     * is found, the deepest found item is returned
     *
     * @param path catalog path
     * @return an item representing the given catalog path, or null if the path is null
     */
    public AbstractCatalogItem findItem(CatalogPath path) {
        if (path == null)
            return null;
            
        boolean found = true;
        AbstractCatalogItem currentItem = this;
        int i = 0;
        while ((i < path.getItemCount()) && (found)) {
            // Each step searches only the direct children of the last match, and the loop stops at
            // the first id that is not found. For "5;99;12" with 99 missing, item 5 is returned.
            AbstractCatalogItem item = currentItem.findItem(path.getItem(i++));
            found = (item != null) ? true : false;
            if (found)
                currentItem = item;
        }
        // An empty path returns the root itself.
        return currentItem;
    }
    
    /**
     * Sets a home item based on a catalog path string
     *
     * @param homeUrl catalog path string of the home item
     */
    public void setHomeItem(String homeUrl) {
        // A null or unparsable string gives an empty path, which makes the root the home item.
        setHomeItem(findItem(new CatalogPath(homeUrl)));
    }
    
    /**
     * Sets a home item
     *
     * @param homeItem new home item
     */
    public void setHomeItem(AbstractCatalogItem homeItem) {
        this.homeItem = homeItem;
    }
    
    /**
     * Returns the home item. Null if none
     *
     * @return home item
     */    
    public AbstractCatalogItem getHomeItem() {
        return homeItem;
    }

    /**
     * Opens root
     */    
    public void open() {
    }

    /**
     * Opens some other item
     *
     * @param item item to be opened
     */    
    public void open(AbstractCatalogItem item) {
        // Delegates to RepositoryKeeper.open, which selects categories and launches applications.
        owner.open(item);
    }

    /**
     * Some app just changed its preference
     *
     * @param app app
     */    
    public void appChanged(ApplicationItem app) {
        owner.appChanged(app);
    }
}
