/*
 * Shared values for the browser: property keys that look up settings such as the server and
 * catalog path, a colour palette, look-and-feel colours and font, layout sizes, icons, and default
 * divider positions.
 */
package gov.velvetro.controls.applications.appix.browser;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

public interface Constants {

    /**
     * Keys into the application properties; Browser reads the server and catalog-path entries
     * through them.
     */
    public static final String APPIX_SERVER_KEY = "appix.server";
    public static final String CATALOG_PATH_KEY = "appix.catalog.path";
    public static final String DESCRIPTION_PATH_KEY = "appix.description.path";
    public static final String HOME_KEY = "appix.repository.home"; 
    public static final String LAUNCHERS_KEY = "appix.launchers";
    
    public static final ColorUIResource PRIMARY1 = new ColorUIResource(102, 102, 153);
    public static final ColorUIResource PRIMARY2 = new ColorUIResource(153, 153, 205);
    public static final ColorUIResource PRIMARY3 = new ColorUIResource(204, 204, 255);
    
	/**
	 * These are read from UIManager once, when the interface is first initialised, so a later
	 * look-and-feel change does not update them.
	 */
	public static final Color ITEM_FOREGROUND  = UIManager.getColor("Tree.foreground"); 
	public static final Color ITEM_SELECTED_BACKGROUND  = UIManager.getColor("Tree.selectionBackground"); 
	public static final Color ITEM_BORDER_COLOR  = UIManager.getColor("Tree.selectionBorderColor"); 
	
	public static final Font ITEM_FONT = UIManager.getFont("Tree.font");

    public static final int ICON_WIDTH = 18;
    public static final int ICON_OVERLAP = 5;
	
	public static final int ROW_HEIGHT = 20; 
	
	/**
	 * Loaded from the images folder next to the Browser class on the class path.
	 */
	public static final ImageIcon ICON_OPEN = new ImageIcon(Browser.class.getResource("images/OpenFolder16.gif")); 
	public static final ImageIcon ICON_CLOSE = new ImageIcon(Browser.class.getResource("images/CloseFolder16.gif")); 
	public static final ImageIcon ICON_VOID = new ImageIcon(Browser.class.getResource("images/Void16.gif"));	
	public static final ImageIcon ICON_PENTA = new ImageIcon(Browser.class.getResource("images/Penta16.gif"));
	
	public static final ImageIcon BADGE_HOME = new ImageIcon(Browser.class.getResource("images/HomeBadge.gif"));
	public static final ImageIcon BADGE_CHOISE = new ImageIcon(Browser.class.getResource("images/ChoiseBadge.gif"));

	/**
	 * DIVIDER0_LOCATION is the fallback that Browser.restoreWindow uses when no saved divider
	 * position can be read.
	 */
	public static final int DIVIDER0_LOCATION = 100;
	public static final int DIVIDER1_LOCATION = 100;
	
	public static final int INFO_DIALOG_HEIGHT = 500;
}
