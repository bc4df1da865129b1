package gov.velvetro.controls.applications.appix.browser.catalog;

import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;

/**
 * This class represents a program item in the application repository
 *
 */
public class ProgramItem {
    /**
     * Shared by all instances and all trees and keyed by program code. Entries are never removed.
     */
    public static final HashMap iconMap = new HashMap();

    private String id;                     // Internal id
    private String code;                   // Code (used for app launching)
    private String cmd;                    // Command 
    private String iconUrl;                // Icon URL
    private RootItem root;                  // Root
    private ImageIcon icon;                // Item icon
    private boolean writable = false;      // Writable application flag

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setCode(String code) {
        this.code = code;
        trySetIcon();
    }

    public String getCode() {
        return code;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getCmd() {
        return cmd;
    }

    public void setNew_window(String new_window) {
    }
    
    public void setWeb(String web) {
    }
    
    /**
     * Sets the writable flag from its text form ("1" means writable)
     *
     * @param writable flag text
     */
    public void setWritable(String writable) {
        // Anything other than exactly "1", including null, means not writable.
        setWritable("1".equals(writable));
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    public boolean isWritable() {
        return writable;
    }

    public void setIcon_url(String icon_url) {
        this.iconUrl = icon_url;
        trySetIcon();
    }

    // Loads the icon once both URL and code are known; icons are shared per code
    private void trySetIcon() {
        if ((iconUrl == null) || (code == null))
            return;
        
        // The first URL seen for a code wins, and later programs with that code get its icon even
        // if their icon_url differs. A failed load stores nothing, so the next program with that
        // code tries again.
        if (!iconMap.containsKey(code)) {
            try {
                iconMap.put(code, new ImageIcon(new URL(iconUrl)));
            } catch (Exception e) {
            }
        }
        
        // Null if the load failed.
        icon = (ImageIcon) iconMap.get(code);
    }

    /**
     * Returns icon image
     *
     * @return icon image
     */
    public ImageIcon getIcon() {
        return icon;
    }

    /**
     * Sets root
     *
     * @param root root for the app tree
     */
    public void setRoot(RootItem root) {
        this.root = root;
    }


}
