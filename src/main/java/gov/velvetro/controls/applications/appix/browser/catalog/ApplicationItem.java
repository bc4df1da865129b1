package gov.velvetro.controls.applications.appix.browser.catalog;

import gov.velvetro.controls.applications.appix.browser.Constants;
import gov.velvetro.controls.applications.appix.browser.helpers.ImageMerger;
import gov.velvetro.controls.applications.appix.browser.helpers.LaunchMemorizer;

import java.util.ArrayList;

import javax.swing.ImageIcon;

/**
 * This class represents a catalog application item. 
 *
 */
public class ApplicationItem extends AbstractCatalogItem implements Constants {
    private String id = null;
    private String helpUrl = null;
    private ArrayList programs = new ArrayList();
    /**
     * Only the last keeper element added is kept.
     */
    private KeeperItem keeper = null;
    
    /**
     * Sets the id for the application.
     *
     * @param id application ID
     */
    public void setId(String id) {
        this.id = id;
    }
    
    /**
     * Returns the application id.
     *
     * @return application ID
     */
    public String getId() {
        return id;
    }

    /**
     * Sets help URL. Help URL is an URL of a page providing a user with some helpfull
     * information related to the application
     *
     * @param helpUrl help URL
     */
    public void setHelp_url(String helpUrl) {
        this.helpUrl = helpUrl;
    }
    
    /**
     * Returns help URL. Help URL is an URL of a page providing a user with some helpfull
     * information related to the application
     *
     * @return help URL
     */
    public String getHelp_url() {
        return helpUrl;
    }
    
    /**
     * Sets a root of the repository
     *
     * @param root root
     */
    public void setRoot(RootItem root) {
        // ProgramItem is not a catalog item, so the base class never reaches programs; they get
        // the root here.
        super.setRoot(root);
        if (root == null)
            return;

        for (int i=0; i<programs.size(); i++)
            ((ProgramItem) programs.get(i)).setRoot(root);
    }
    
    /**
     * Adds an object to this item
     *
     * @param item object to add
     */
    public void add(Object item) {
        // super.add ignores ProgramItem because it is not an AbstractCatalogItem. It is routed
        // below instead.
        super.add(item);
        if (item instanceof ProgramItem) {
            // The remembered launcher goes to the front. getNodeId() is read at add time, which
            // works because the parser sets attributes when an element starts and adds children
            // only when they end.
            String preferred = LaunchMemorizer.getLauncherCode(getNodeId());
            if ((preferred != null) && (preferred.equals(((ProgramItem) item).getCode())))
                programs.add(0, item);
            else
                programs.add(item);
        }
        else if (item instanceof KeeperItem)
            keeper = (KeeperItem) item;
    }

    /**
     * Returns the program counts
     *
     * @return launcher programs count
     */
    public int getProgramCount() {
        return programs.size();
    }
    
    /**
     * Returns launcher program #
     *
     * @param i sequence number of a program to be returned
     * @return launcher by number
     */
    public ProgramItem getProgram(int i) {
        return (ProgramItem) programs.get(i);
    }
    
    /**
     * Returns application keeper
     *
     * @param i not used
     * @return keeper (can be null)
     */
    public KeeperItem getKeeper(int i) {
        return keeper;
    }
    
    /**
     * Returns the item icon
     *
     * @return requested icon
     */
    public ImageIcon getIcon() {
        // The first program decides the icon. More than one program adds the choice badge.
        if (programs.size() == 0)
            return ICON_VOID;
            
        ImageIcon icon = ((ProgramItem) programs.get(0)).getIcon();
        if (icon == null)
            icon = ICON_VOID;
        if (programs.size() > 1)
            icon = ImageMerger.merge(icon, BADGE_CHOISE);            
        
        return icon;
    }

    /**
     * Sets preferred launcher (if any)
     *
     */    
    public void appChanged() {
        // Moves the remembered launcher to the front and notifies listeners. Nothing happens if no
        // launcher is remembered or no program has its code.
        String preferred = LaunchMemorizer.getLauncherCode(getNodeId());
        if (preferred == null)
            return;
            
        // Find preferred item and make it first
        ProgramItem preferredItem = null;
        for (int i=0; i<programs.size(); i++) {
            preferredItem = (ProgramItem) programs.get(i);
            if (preferred.equals(preferredItem.getCode()))
                break;
            // Reset so that a loop ending without a match leaves null.
            preferredItem = null;
        }
        
        if (preferredItem != null) {
            programs.remove(preferredItem);
            programs.add(0, preferredItem);
            
            // Notify root
            RootItem root = getRoot();
            if (root != null)
                root.appChanged(this);
        }
    }
}
