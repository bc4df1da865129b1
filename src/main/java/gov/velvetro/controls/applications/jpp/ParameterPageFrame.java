/*
 * Builds a Swing window with a page tree and address combo on the left and a data table under a
 * title row with a clock on the right, joined by a horizontal split. The tree, table and address
 * combo all report to this frame through property-change events, and propertyChange routes them to
 * open pages, update the titles, status and cursor, and resize the window. Each opened page
 * becomes a bookmark that passes through processNextBookmark. That method records it in the
 * history manager, saves last-page bookmarks under a property key, and refreshes Back/Forward
 * enablement. Toolbar widgets are fetched by name through getWidget and driven by actions that
 * jbInit puts into the action map, while a second table listener keeps those widgets in step with
 * display type and units.
 */
package gov.velvetro.controls.applications.jpp;

import gov.velvetro.controls.applications.jpp.acquire.RedirectDescriptor;
import gov.velvetro.controls.applications.jpp.history.HistoryManager;
import gov.velvetro.controls.applications.jpp.history.ItemBookmark;
import gov.velvetro.controls.applications.jpp.index.PageFactory;
import gov.velvetro.controls.applications.jpp.index.PageItem;
import gov.velvetro.controls.applications.jpp.swing.AddressCombo;
import gov.velvetro.controls.applications.jpp.swing.CustomDisplayType;
import gov.velvetro.controls.applications.jpp.swing.DataTable;
import gov.velvetro.controls.applications.jpp.swing.DisplayType;
import gov.velvetro.controls.applications.jpp.swing.IndexTree;
import gov.velvetro.controls.applications.jpp.swing.IndexTreeViewport;
import gov.velvetro.controls.applications.jpp.swing.PageSearchPanel;
import gov.velvetro.controls.applications.jpp.swing.StandardDisplayType;
import gov.velvetro.controls.applications.jpp.swing.UnitsManager;
import gov.velvetro.controls.applications.jpp.themes.DataTheme;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * This class implements ParameterPage content.
 * This frame contains an index tree and data table panels, as well as
 * address panel (AddressCombo instance) and a split panel with the tree
 * panel in its left part.
 * 
 * This frame also instantiates history manager and controls listeners.
 */
public class ParameterPageFrame extends AbstractPageFrame implements PropertyChangeListener {
	private static final long serialVersionUID = 1L;

	/*---------------------------------------------------------------------------------------------
	 * Constants
	 */
	private static final String KEY = "jpp.page";

	/*---------------------------------------------------------------------------------------------
	 * Class properties
	 */
	private static boolean ppfInit = false;

	/*---------------------------------------------------------------------------------------------
	 * Inner controls
	 */
	private AddressCombo address;
	private IndexTree tree;
	private DataTable table;
	private JScrollPane treeScroll;
	private JScrollPane tableScroll;
	/**
	 * History of bookmarks. It is fed only through processNextBookmark and asked by checkHistory
	 * whether a step of -1 or +1 is allowed.
	 */
	private HistoryManager hisman = new HistoryManager(this);

	/**
	 * Back and Forward widgets are fetched by name in the constructor; checkHistory tests them for
	 * null before use.
	 */
	private ControlsWidget cwBack;
	private ControlsWidget cwForward;

	private JLabel pageTitle;
	private JSplitPane split;
	private JPanel titlePanel;
	private JPanel leftPanel;
	private JPanel rightPanel;
	/**
	 * Hides the whole left panel; the panel's component listener then updates the ShowTree widget
	 * and focusability.
	 */
	private JButton hideTree;

	/*---------------------------------------------------------------------------------------------
	 * Methods
	 */
	public ParameterPageFrame(String pagename) {
		//
		// Controls initialization
		//
		try {
			// Any exception while building the popup is swallowed, so the table is simply left
			// without a menu and construction continues.
			table.setPopupMenu((JPopupMenu)createComponent("TablePopup"));
		} catch (Exception e) { }

		// This frame listens to all three components; their events are dispatched in
		// propertyChange.
		tree.addPropertyChangeListener(this);
		table.addPropertyChangeListener(this);
		address.addPropertyChangeListener(this);

		cwBack = getWidget("Back");
		cwForward = getWidget("Forward");
		// Sets Back/Forward enablement before any page has been opened.
		checkHistory();

		//
		// Final initialization
		//
		displayTypeChanged(null);
		// Passing null and -1 makes these methods read the table's current display type and unit
		// index, so the widgets start out matching the table.
		unitsChanged(-1);

		// An explicit page name wins; otherwise the bookmark saved under KEY by
		// processNextBookmark is reopened, and if neither exists no page opens.
		String sPage = null;
		if (pagename == null) {
			sPage = ApplicationManager.getProperties().getProperty(KEY);
		} else {
			sPage = pagename;
		}
		if (sPage != null) {
			try {
				// A saved string that ItemBookmark cannot handle is only logged at config level,
				// so the window still opens.
				openPage(new ItemBookmark(sPage));
			} catch (Exception e) {
				log.config("Wrong bookmark: " + sPage);
			}
		}

		setVisible(true);
	}

	/**
	 * This method builds up window layout.
	 */
	protected void jbInit() throws Exception {
		// ppfInit is static, so only the first frame built reloads the page root here; reload()
		// reloads it explicitly later.
		if (!ppfInit) {
			ppfInit = true;
			PageFactory.reloadRoot();
		}

		table = new DataTable();
		tableScroll = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		tableScroll.setBorder(new EmptyBorder(0,0,0,0));

		tree = new IndexTree();
		// Horizontal scrolling is off for the tree, and the 200-pixel minimum width limits how far
		// the split divider can squeeze it.
		treeScroll = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		treeScroll.setViewport(new IndexTreeViewport(tree));
		treeScroll.setMinimumSize(new Dimension(200,100));

		address = new AddressCombo();

		JLabel lpage = new JLabel("Page:");

		pageTitle = new JLabel();
		pageTitle.setHorizontalAlignment(SwingConstants.LEFT);
		pageTitle.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		pageTitle.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				showActivatedItem();
			}
		});
		pageTitle.setToolTipText("Show this page on the tree");

		hideTree = new JButton(new ImageIcon(this.getClass().getResource("/gov/velvetro/controls/applications/jpp/images/Hide8.gif")));
		hideTree.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				leftPanel.setVisible(false);
			}
		});
		hideTree.setToolTipText("Hide Tree (click page title to reopen)");
		hideTree.setFocusable(false);
		hideTree.setMargin(new Insets(1,1,1,1));
		hideTree.setBorderPainted(true);

		// Validated before its minimum height is read; the strut is that height plus 6, so a
		// 22-pixel combo gives a 28-pixel title row matching the address row.
		address.validate();
		Component vgap = Box.createVerticalStrut(address.getMinimumSize().height + 6);

		leftPanel = new JPanel(new GridBagLayout());
		// Every way of hiding or showing the left panel passes through this listener. It keeps the
		// ShowTree widget's selection in step, takes the combo and tree out of focus traversal
		// while hidden, and on show moves the divider to its minimum location.
		leftPanel.addComponentListener(new ComponentAdapter() {
			public void componentHidden(ComponentEvent e) {
				getWidget("ShowTree").setSelected(false);
				address.setFocusable(false);
				tree.setFocusable(false);
			}
			public void componentShown(ComponentEvent e) {
				getWidget("ShowTree").setSelected(true);
				split.setDividerLocation(split.getMinimumDividerLocation());
				address.setFocusable(true);
				tree.setFocusable(true);
			}
		});
		// Row 0 holds the label, the horizontally stretched combo and the hide button; row 1 is
		// the tree, spanning all three columns and taking all extra space.
		leftPanel.add(lpage, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 3), 0, 0));
		leftPanel.add(address, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 6), 0, 0));
		leftPanel.add(hideTree, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 3), 0, 0));
		leftPanel.add(treeScroll, new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0
				,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 3, 0, 3), 0, 0));

		rightPanel = new JPanel(new GridBagLayout());
		rightPanel.setBorder(new CompoundBorder(new EmptyBorder(0, 3, 0, 3), new EtchedBorder(EtchedBorder.LOWERED)));
		titlePanel = new JPanel(new GridBagLayout());
		// The superclass initialization runs after titlePanel exists and before the inherited
		// clock is placed into it.
		super.jbInit();
		titlePanel.add(pageTitle, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 9, 0, 3), 0, 0));
		titlePanel.add(vgap, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// Only the clock has horizontal weight, so the title and strut keep their preferred widths
		// and the clock fills the rest of the row.
		titlePanel.add(clock, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 9), 0, 0));

		rightPanel.add(titlePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		rightPanel.add(tableScroll, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, rightPanel);
		split.setBorder(null);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(split, BorderLayout.CENTER);

		getActionMap().put("SearchPageAction", new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				PageSearchPanel panel = PageSearchPanel.getInstance(ParameterPageFrame.this);
				JOptionPane.showMessageDialog(ParameterPageFrame.this, panel, "Search Page", JOptionPane.PLAIN_MESSAGE);
			}
		});

		getActionMap().put("ShowTreeAction", new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				leftPanel.setVisible(!leftPanel.isVisible());
			}
		});
		
		getActionMap().put("ShowItemAction", new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				showActivatedItem();
			}
		});
		
		getActionMap().put("BackAction", new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				// Each history step is followed by checkHistory, so the buttons reflect the new
				// position.
				hisman.go(-1);
				checkHistory();
			}
		});
		
		getActionMap().put("ForwardAction", new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				hisman.go(1);
				checkHistory();
			}
		});
		
		getActionMap().put("AdjustSizeAction", new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				adjustTableSize();
			}
		});
		
		getActionMap().put("CommonUnitsAction", new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				// Unit indices 0, 1 and 2 match the CommonUnits, PrimaryUnits and RowData cases in
				// unitsChanged.
				table.setUnitIndex(0);
			}
		});
		
		getActionMap().put("PrimaryUnitsAction", new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				table.setUnitIndex(1);
			}
		});
		
		getActionMap().put("RowDataAction", new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				table.setUnitIndex(2);
			}
		});
		
		
		// One action serves every standard display type. It takes the first CONTROL_NAMES entry
		// that the action command starts with and uses that entry's index as the type; a command
		// matching no entry does nothing.
		AbstractAction comAct = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				String cmd = e.getActionCommand();
				for (int index = 0; index < StandardDisplayType.CONTROL_NAMES.size(); ++index) {
					if (cmd.startsWith(StandardDisplayType.CONTROL_NAMES.get(index))) {
						table.setDisplayType(new StandardDisplayType(index));
						table.repaint();
						return;
					}
				}
			}
		};
		
		// The index is incremented inside the get call, so each name gets exactly one key, name
		// plus "Action".
		for (int index = 0; index < StandardDisplayType.CONTROL_NAMES.size();) {
			String key = StandardDisplayType.CONTROL_NAMES.get(index++) + "Action";
			getActionMap().put(key, comAct);
		}
		
		getActionMap().put("CustomDisplay" + "Action", new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				// A null result re-applies the table's current type and skips the repaint;
				// otherwise the chosen custom type is set and drawn.
				DisplayType dtype = CustomDisplayType.showDialog(ParameterPageFrame.this);
				if (dtype == null) {
					table.setDisplayType(table.getDisplayType());
				} else {
					table.setDisplayType(dtype);
					table.repaint();
				}
			}
		});

		// Reacts to the table's theme, displayType and units properties and keeps the frame's
		// theme and the widgets' selection in step with the table.
		table.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				String prop = evt.getPropertyName();
				if (prop.equals("theme")) {
					themeChanged((String)evt.getNewValue());
				} else if (prop.equals("displayType")) {
					displayTypeChanged((DisplayType)evt.getNewValue());
				} else if (prop.equals("units")) {
					unitsChanged((int)(Integer)evt.getNewValue());
				}
			}
		});

		// Focus that reaches the frame is passed on to the table.
		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent fe) {
				table.requestFocus();
			}
		});

		// Fills the address combo from the root loaded at the top of this method.
		address.rootChanged(PageFactory.getRoot());
	}

	/**
	 * Called from a click on the page title and from ShowItemAction. It reopens the tree panel,
	 * lets the tree bring its active page into view and closes the combo popup.
	 */
	private void showActivatedItem() {
		leftPanel.setVisible(true);
		tree.regulateView();
		address.hidePopup();
	}
	
	protected void setTheme(DataTheme theme) {
		titlePanel.setBackground(theme.getTitleBackground());
		tableScroll.getViewport().setBackground(theme.getBackground());
		tableScroll.setBackground(theme.getBackground());
		pageTitle.setFont(theme.getTitleFont());
		pageTitle.setForeground(theme.getTitleColor());
		clock.setFont(theme.getClockFont());
		clock.setForeground(theme.getClockColor());
	}

	/**
	 * A page not yet open is bookmarked with Long.MIN_VALUE and opened. An open page is only
	 * activated and focused, and only when click is true, so request_open on an open page does
	 * nothing.
	 */
	public void openPage(String id, boolean click) {
		if (!tree.isPageOpened(id)) {
			processNextBookmark(new ItemBookmark(id, Long.MIN_VALUE));
			tree.openPage(id);
		}
		else if (click) {
			tree.activateSelectedPage();
			tree.requestFocus();
		}
	}
	
	/**
	 * Unlike the id variant, this always records the bookmark and opens it, even if the page is
	 * already open.
	 */
	public void openPage(ItemBookmark bookmark) {
		processNextBookmark(bookmark);
		tree.openPage(bookmark);
	}
	
	public void reload() {
		// The active page is preferred over the tree's page, and the bookmark is taken before the
		// root reloads. If neither page exists, the root is still reloaded but the tree and table
		// are left as they are.
		PageItem ap = tree.getActivePage();
		ItemBookmark ib = null;
		if (ap != null) {
			ib = new ItemBookmark(ap);
		} else if (tree.getPage() != null) {
			ib = new ItemBookmark(tree.getPage());
		}
		PageFactory.reloadRoot();
		if (ib != null) {
			tree.reset();
			table.openPage(null);
			tree.openPage(ib);
		}
	}
	
	private void checkHistory() {
		if (cwBack != null) {
			cwBack.setEnabled(hisman.isAllowed(-1));
		}
		if (cwForward != null) {
			cwForward.setEnabled(hisman.isAllowed(1));
		}
	}
	
	/**
	 * Handles focus_release. It shows the hidden tree panel and makes the combo focusable again,
	 * since the hide listener turned that off, before requesting focus.
	 */
	public void resetFocus() {
		if (!leftPanel.isVisible()) {
			leftPanel.setVisible(true);
			address.setFocusable(true);
		}
		address.requestFocus();
	}
	
	/**
	 * Closes the combo popup and ends any table edit before the frame leaves its parent.
	 */
	public void removeNotify() {
		address.hidePopup();
		table.stopEditing();
		super.removeNotify();
	}
	
	/**
	 * Resizes the window so the table viewport fits the table's preferred height, capped at 70% of
	 * the screen. For example, a preferred height of 900 on a 1000-pixel screen caps at 700; with
	 * a 400-pixel viewport, the window grows by 300.
	 */
	public void adjustTableSize() {
		if (table.getPage() == null) {
			return;
		}
		validate();
		int height = table.getPreferredSize().height;
		int max = (int)(getToolkit().getScreenSize().height*0.7);
		if (height > max) {
			height = max;
		}
		int theight = tableScroll.getViewportBorderBounds().height;
		setSize(getWidth(), getHeight()+height-theight);
	}

	/*---------------------------------------------------------------------------------------------
	 * Local methods
	 */
	private void displayTypeChanged(DisplayType type) {
		// Null means the table's current type. A standard type selects the widget named at its
		// index in CONTROL_NAMES, and a custom type selects CustomDisplay.
		if (type == null) {
			type = table.getDisplayType();
		}
		ControlsWidget cw = null;
		if (type instanceof StandardDisplayType) {
			cw = getWidget(StandardDisplayType.CONTROL_NAMES.get(type.getType()));
		} else if (type instanceof CustomDisplayType) {
			cw = getWidget("CustomDisplay");
		}
		cw.setSelected(true);
	}

	private void unitsChanged(int iunits) {
		// -1 means the table's current index, which also picks the UnitsInfo text from
		// UnitsManager.UNIT_NAMES.
		if (iunits == -1) {
			iunits = table.getUnitIndex();
		}
		ControlsWidget cw = null;
		switch(iunits) {
		case 0:
			cw = getWidget("CommonUnits");
			break;
		case 1:
			cw = getWidget("PrimaryUnits");
			break;
		case 2:
			cw = getWidget("RowData");
			break;
		}
		cw.setSelected(true);
		cw = getWidget("UnitsInfo");
		cw.setText(UnitsManager.UNIT_NAMES.get(iunits));
	}

	/*---------------------------------------------------------------------------------------------
	 * Interface implementation
	 */
	/**
	 * Listens for the events focus_release, request_activate, request_open,
	 * ready, show_activation and page_activated.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String event = evt.getPropertyName();

		if (event.equals("focus_release")) {
			if (Boolean.TRUE.equals(evt.getNewValue())) {
				resetFocus();
			}
		}
		else if (event.equals("request_activate")) {
			// A String value is a page id, opened as a click. Anything else is a PageItem or null
			// passed straight to the table; null clears the table without a bookmark or title
			// change.
			Object value = evt.getNewValue();
			if (value instanceof String) {
				openPage((String)value, true);
			}
			else {
				PageItem page = (PageItem)value;
				if (page != null) {
					processNextBookmark(new ItemBookmark(page));
				}
				table.openPage((PageItem)value);
				if (page != null) {
					// An address item named "lin" with page title "Magnets" gives the window title
					// "LIN - " plus baseTitle and the label "LIN. Magnets". With no selected item,
					// the title reverts and the label becomes a single space.
					PageItem a = (PageItem)address.getSelectedItem();
					if (a == null) {
						setTitle(baseTitle);
						pageTitle.setText(" ");
					} else {
						String dep = a.getName().toUpperCase();
						setTitle(dep + " - " + baseTitle);
						dep += ". ";
						if (page.getTitle() != null) {
							dep += page.getTitle();
						}
						pageTitle.setText(dep);
					}
				}
			}
		}
		else if (event.equals("request_open")) {
			openPage((String)evt.getNewValue(), false);
		}
		else if (event.equals("ready")) {
			// The wait cursor shows while either the tree or the table is loading. The tree's
			// loading message takes priority over the table's, and an empty message shows as a
			// space.
			boolean ready = tree.isReady() && table.isReady();
			setCursor(ready ? Cursor.getDefaultCursor() : Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			ControlsWidget cw = getWidget("Status");
			if (cw != null) {
				String message = null;
				if (!tree.isReady()) {
					message = "Loading subpage list";
				}
				else if (!table.isReady()) {
					message = table.getMessage();
				}
				cw.setText(message == null ? " " : message);
			}
			// Only the tree's own ready event syncs the combo to the tree's page and passes that
			// page name to hisman.clearIfOther.
			if (tree.equals(evt.getSource()) && tree.isReady()) {
				address.setSelectedPage(tree.getPageName());
				hisman.clearIfOther(tree.getPageName());
			}
		}
		else if (event.equals("show_activation")) {
			tree.regulateView();
			address.hidePopup();
		}
		else if (event.equals("page_activated")) {
			// Fits the window to the newly activated table.
			adjustTableSize();
		}
	}

	/**
	 * Every bookmark enters history, but only those reporting isLastPage are saved under KEY,
	 * which the constructor reads when given no page name.
	 */
	private void processNextBookmark(ItemBookmark bookmark) {
		if (bookmark.isLastPage()) {
			ApplicationManager.getProperties().setProperty(KEY, bookmark.toString());
		}
		hisman.put(bookmark);
		checkHistory();
	}

	/**
	 * Releases the tree, table, combo and history in turn.
	 */
	protected void freePage() {
		tree.free();
		table.free();
		address.free();
		hisman.free();
	}


	/**
	 * Theme and redirection are held by the table, so these four overrides delegate to it.
	 */
	@Override
	protected DataTheme getCurrentTheme() {
		return table.getTheme();
	}


	@Override
	protected void setCurrentTheme(DataTheme theme) {
		table.setTheme(theme);
	}


	@Override
	protected RedirectDescriptor getCurrentRedirection() {
		return table.getRedirection();
	}


	@Override
	protected void setCurrentRedirection(RedirectDescriptor descriptor) {
		table.setRedirection(descriptor);
	}
}
