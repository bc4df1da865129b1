/*
 * Main window of a catalog browser, with a directory tree and an application list side by side
 * below an address combo. Menu commands arrive as named actions. Each is turned into a number and
 * passed to a RepositoryKeeper, which loads the catalog and tracks navigation. The keeper reports
 * back through named property-change signals, and propertyChange then updates the tree, the list,
 * the address combo and which menu widgets are enabled. jbInit builds the components and the
 * keeper; the constructor then wires the launch menus and starts the first load. Divider position
 * and view mode are kept across runs through saveWindow and restoreWindow.
 */
package gov.velvetro.controls.applications.appix.browser;

import gov.velvetro.controls.applications.appix.browser.catalog.AbstractCatalogItem;
import gov.velvetro.controls.applications.appix.browser.catalog.ApplicationItem;
import gov.velvetro.controls.applications.appix.browser.catalog.CatalogItem;
import gov.velvetro.controls.applications.appix.browser.catalog.RootItem;
import gov.velvetro.controls.applications.appix.browser.launcher.OmniLauncher;
import gov.velvetro.controls.applications.appix.browser.swing.AddressCombo;
import gov.velvetro.controls.applications.appix.browser.swing.AppList;
import gov.velvetro.controls.applications.appix.browser.swing.DirTree;
import gov.velvetro.controls.applications.appix.browser.swing.InfoDialog;
import gov.velvetro.controls.applications.appix.browser.swing.SearchFrame;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JControlsMessageBox;
import gov.velvetro.controls.framework.helpers.ControlsWidget;
import gov.velvetro.controls.framework.helpers.GUIPersistencyManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.UIManager;

public class Browser extends JControlsFrame implements PropertyChangeListener {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The position of each name is the action number that actionPerformed(int) handles. For
	 * example, "BackAction" sits at index 7, the value of ACTION_BACK, so reordering the array
	 * changes which command runs.
	 */
	private static final String[] ACTION_NAMES =
	{
			"NewsAction",
			"DetailedAction",
			"RefreshAction",
			"PreferencesAction",
			"UpOneLevelAction",
			"SetHomeAction",
			"HomeAction",
			"BackAction",
			"ForwardAction",
			"Start",
			"AppHelpAction",
			"InformationAction",
			"SearchAction",
	};

	private static final int ACTION_DETAILED = 1;
	private static final int ACTION_REFRESH = 2;
	private static final int ACTION_UP_LEVEL = 4;
	private static final int ACTION_SET_HOME = 5;
	private static final int ACTION_HOME = 6;
	private static final int ACTION_BACK = 7;
	private static final int ACTION_FORWARD = 8;
	private static final int ACTION_START = 9;
	private static final int ACTION_APP_HELP = 10;
	private static final int ACTION_INFORMATION = 11;
	private static final int ACTION_SEARCH = 12;

	private JPanel topPanel;
	private AppList appList;
	
	private JSplitPane splitPane0;
	private JLabel jLabel1;
	private AddressCombo addressCombo;
	private DirTree dirTree;
	private Properties props;
	
	private BrowserAction browserAction;
	
	private RepositoryKeeper repositoryKeeper;
	
	private JScrollPane treeScroll;
	private JScrollPane listScroll;


	private Logger log;
	
	/**
	 * ApplicationManager gets the command-line arguments before the window is created.
	 */
	public static void main(String[] args) {
		ApplicationManager.init(args);
		new Browser();
	}

	public Browser() {
		// log, props and repositoryKeeper are all assigned in jbInit, so that method must have run
		// before this body.
		log.config("APPiX Server: " + props.getProperty(Constants.APPIX_SERVER_KEY) + 
		props.getProperty(Constants.CATALOG_PATH_KEY));

		repositoryKeeper.getLaunchManager().setStartAs(getWidget("StartAs"));
		repositoryKeeper.getLaunchManager().setProcessMenu(getWidget("Process"));
		// The first load runs once the menus it enables (Home, Back, ...) are made.
		repositoryKeeper.reload();
	}

	@Override
	protected void jbInit() throws Exception {
		JControlsMessageBox.setDefaultOwner(this);
		log = Logger.getLogger("gov.velvetro.controls.applications.appix.browser");
		props = ApplicationManager.getProperties();

		topPanel = new JPanel(new GridBagLayout());
		appList = new AppList();
		dirTree = new DirTree();
		
		setFocusCycleRoot(true);
		// This comes after dirTree and appList are created because Focusnik captures both
		// references when it is built. Built earlier, its list would hold nulls.
		setFocusTraversalPolicy(new Focusnik());
		
		treeScroll = new JScrollPane(dirTree);
		listScroll = new JScrollPane(appList);
		// Gives the empty list area the same background as the tree.
		listScroll.getViewport().setBackground(UIManager.getColor("Tree.background"));
		listScroll.getViewport().addComponentListener(new AppListListener());
        
		// Split panel
		splitPane0 = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, treeScroll, listScroll);
		
		// Row 0 stretches only sideways. Row 1, the split pane, has weighty 1.0 and takes all the
		// extra height.
		getContentPane().setLayout(new GridBagLayout());
		getContentPane().add(topPanel,   new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		getContentPane().add(splitPane0, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,       new Insets(0, 0, 0, 0), 0, 0));

		jLabel1 = new JLabel("Address:");
		addressCombo = new AddressCombo();
		
		topPanel.add(jLabel1,      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,            new Insets(3, 3, 3, 6), 0, 0));
		// The label keeps its natural width while the combo, with weightx 1.0, takes the rest of
		// the row.
		topPanel.add(addressCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 0, 3, 0), 0, 0));
		
		// actions
		browserAction = new BrowserAction();
		validate();
		
		repositoryKeeper = new RepositoryKeeper(props);
		// The keeper's signals come back to this window's propertyChange.
		repositoryKeeper.addPropertyChangeListener(this);
		
		// context menu
		appList.setPopupMenu((JPopupMenu) createComponent("AppListPopup"));
	}

	/**
	 * A single shared action registered under every name in ACTION_NAMES. The command string of
	 * each event selects the behaviour.
	 */
	class BrowserAction extends AbstractAction {

		private static final long serialVersionUID = 1L;
		
		public BrowserAction() {
			for (int i = 0; i < ACTION_NAMES.length; i ++) {
				getActionMap().put(ACTION_NAMES[i], this);
			}
		}

		public void actionPerformed(ActionEvent ev) {
			String name = ev.getActionCommand();
			// Finds the command by linear search. For example, "HomeAction" matches at index 6,
			// which calls actionPerformed(6) and so runs goHome. A command not in the array does
			// nothing.
			for (int i = 0; i < ACTION_NAMES.length; i ++) {
				if (ACTION_NAMES[i].equals(name)) {
					Browser.this.actionPerformed(i);
					break;
				}
			}
		}
	}

	protected void actionPerformed(int action) {
		switch (action) {
			case ACTION_DETAILED: {
				setDetailedView(getWidget("Detailed").isSelected());
				break;
			}	
			case ACTION_REFRESH: {
				repositoryKeeper.reload();
				break;
			}	
			case ACTION_UP_LEVEL: {
				repositoryKeeper.oneLevelUp();
				break;
			}
			
			case ACTION_SET_HOME: {
				repositoryKeeper.setHomeToCurrent();
				break;
			}
			
			case ACTION_HOME: {
				repositoryKeeper.goHome();
				break;
			}
			
			case ACTION_BACK: {
				repositoryKeeper.goBack();
				break;
			}

			case ACTION_FORWARD: {
				repositoryKeeper.goForward();
				break;
			}
			
			case ACTION_START: {
				repositoryKeeper.open();
				break;
			}
			
			case ACTION_APP_HELP: {
				try {
					// The cast assumes the selected list item is an ApplicationItem. AppHelp is
					// enabled only for such items, and any failure is logged as a warning rather
					// than shown to the user.
					OmniLauncher.openHtml( ((ApplicationItem) repositoryKeeper.getRoot().getAppListSelection()).getHelp_url());
				} catch (Exception e) {
					log.log(Level.WARNING, "Error opening application help",e);
				}
				break;
			}
			
			case ACTION_INFORMATION: {
				try {
					InfoDialog.showInfo(this, ((ApplicationItem) repositoryKeeper.getRoot().getAppListSelection()).getId(), props);
				} catch (Exception e) {
					log.log(Level.WARNING, "Error opening application info",e);
				}
				break;
			}
			
			case ACTION_SEARCH: {
				showSearch();
				break;
			}
		}
	}
	
	public void propertyChange(PropertyChangeEvent ev) {
		String name = ev.getPropertyName();
		log.finest("signal received: `" + name + "`");
		if ( "parsing".equalsIgnoreCase(name)) {
			// While busy, tree editing is off and the wait cursor is shown; both revert when the
			// value turns false.
			boolean busy = (Boolean) ev.getNewValue();
			dirTree.setEditable(!busy);
			setCursor(busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
		}
		else
		if ( "parser_exception".equalsIgnoreCase(name) ) {
			Exception ex = (Exception) ev.getNewValue();
			// An IOException is reported as a server problem; any other exception is printed and
			// reported as a parse failure.
			if ( ex instanceof IOException) {
				JControlsMessageBox.showError("Bad response from the server", ex.getMessage());
			} else {
				ex.printStackTrace();
				JControlsMessageBox.showError("Error parsing catalog", ex.getMessage());
			}
		}
		else
		if ( "root".equalsIgnoreCase(name) ) {
			// A null root disables Home. All three views are reset to the new root and the address
			// selection is cleared.
			getWidget("Home").setEnabled( ev.getNewValue() != null);
			dirTree.setRoot((RootItem) ev.getNewValue());
			appList.setRoot((RootItem) ev.getNewValue());
			addressCombo.selectItem(null);
			SearchFrame.reset();
		}
		else
		if ( "dir_list_selection".equalsIgnoreCase(name) ) {
			AbstractCatalogItem item = (AbstractCatalogItem) ev.getNewValue();
			// Back and Forward follow the keeper's history, and Up One Level needs an item with a
			// parent. The tree, combo and list are then all set to the same item.
			getWidget("SetHome").setEnabled( item != null);
			getWidget("Back").setEnabled( repositoryKeeper.getHistory().hasPrevious());
			getWidget("Forward").setEnabled( repositoryKeeper.getHistory().hasNext());
			getWidget("UpOneLevel").setEnabled( item != null &&  item.getParentItem() != null);
			dirTree.selectItem(item);
			addressCombo.selectItem(item);
			appList.selectDir(item);
		}
		else
		if ( "app_list_selection".equalsIgnoreCase(name) ) {
			AbstractCatalogItem item = (AbstractCatalogItem) ev.getNewValue();
			// cond1 means the item can be opened: it is a catalog, or an application with at least
			// one program. cond2 means it is an application. For example, an ApplicationItem with
			// zero programs leaves Start disabled and titled "Open" but still enables Information.
			boolean cond1 = item != null && (item instanceof CatalogItem || item instanceof ApplicationItem && ((ApplicationItem)item).getProgramCount() > 0 );
			boolean cond2 = item != null && item instanceof ApplicationItem;
			ControlsWidget startItem = getWidget("Start");
			startItem.setEnabled(cond1);
			if ( ! cond1 ) {
				startItem.setText("Open");
			} else {
				startItem.setText("Open “" + item.getName() + "”"); 
			}
			getWidget("StartAs").setEnabled(cond1 && cond2);
			getWidget("Information").setEnabled(cond2);
			// cond2 is tested first, so the cast to ApplicationItem runs only for applications.
			getWidget("AppHelp").setEnabled(cond2 && ((ApplicationItem)item).getHelp_url() != null);
			SearchFrame.selectionChanged();
			appList.selectItem( item );
		}
		else
		if ( "new_home".equalsIgnoreCase(name) ) {
			dirTree.repaint();
			addressCombo.repaint();
			appList.repaint();
		}
		else
		if ( "app_changed".equalsIgnoreCase(name) ) {
			appList.repaint();
		}
	}
	
	public int getDividerLocation0() {
		return splitPane0.getDividerLocation();
	}

	public void setDividerLocation0(int n ) {
		splitPane0.setDividerLocation(n);
	}

	public boolean isDetailedView() {
		return appList.isDetailedView();
	}
	
	public void setDetailedView(boolean value) {
		// Returning early when nothing changes skips needless updates to the widget and the list.
		if ( value == isDetailedView()) return;
		getWidget("Detailed").setSelected(value);
		appList.setDetailedView(value);
	}

	class AppListListener implements ComponentListener {
		public void componentHidden(ComponentEvent arg0) {}
		public void componentMoved(ComponentEvent arg0) {}
		public void componentShown(ComponentEvent arg0) {}

		/**
		 * Passes the viewport's visible height to the list on every resize.
		 */
		public void componentResized(ComponentEvent arg0) {
			appList.setListHeight(listScroll.getViewportBorderBounds().height);
		}

	}
	protected void showSearch() {
		SearchFrame.showFrame(repositoryKeeper.getRoot());
	}
	
	/**
	 * Forward and backward focus traversal move only between the tree and the list, wrapping at
	 * either end.
	 */
	class Focusnik extends FocusTraversalPolicy {

		private final Component[] list = { dirTree, appList };
		
		private int getComponentIndex(Component c) {
			for (int i = 0; i < list.length; i ++) if (c == list[i]) return i;
			return -1;
		}
			
		public Component getComponentAfter(Container container, Component component) {
			// A component not in the list gives index -1, so n is 0 and focus stays where it is.
			// After the last entry, n equals the length and focus wraps to the first.
			int n = getComponentIndex(component) + 1;
			if (n == 0) return component;
			if (n == list.length) return list[0];
			return list[n];
		}

		public Component getComponentBefore(Container container, Component component) {
			// The mirror case: an unknown component gives -2 and focus stays put, while the first
			// entry gives -1 and wraps to the last.
			final int n = getComponentIndex(component) - 1;
			if (n == -2) return component;
			if (n == -1) return list[list.length - 1];
			return list[n];
		}

		public Component getFirstComponent(Container arg0) {
			return list[0];
		}

		public Component getLastComponent(Container arg0) {
			return list[list.length - 1];
		}

		public Component getDefaultComponent(Container arg0) {
			return list[0];
		}
		public Component getInitialComponent(Window arg0) {
			return list[0];
		}
	}
	
	@Override
	public void restoreWindow() {
		super.restoreWindow();
		try {
			// A missing or unparsable stored value falls back to DIVIDER0_LOCATION.
			setDividerLocation0( Integer.parseInt(GUIPersistencyManager.restoreParameter(this, "divider_0")));
		} catch (Exception e) {
			setDividerLocation0(Constants.DIVIDER0_LOCATION);
		}
		try {
			// Any stored result other than "0" turns detailed view on; only an exception restores
			// the plain view.
			setDetailedView( ! "0".equals(GUIPersistencyManager.restoreParameter(this, "view.detailed") ));
		} catch (Exception e) {
			setDetailedView(false);
		}
	}
	
	@Override
	public void saveWindow() {
		super.saveWindow();
		// Saved as strings that restoreWindow reads back: the divider as an integer, the view mode
		// as "1" or "0".
		GUIPersistencyManager.saveParameter(this, "divider_0", Integer.toString(getDividerLocation0()));
		GUIPersistencyManager.saveParameter(this, "view.detailed", isDetailedView() ? "1" : "0" );
	}
}
