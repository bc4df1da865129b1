/*
 * Arranges one main display and any number of added displays inside a viewer, as separate frames,
 * as tabs, as a vertical split, or as a vertical split whose bottom holds a chain of nested
 * horizontal splits. The added displays are kept in four parallel lists (ids, addressNames, tabs,
 * panels) where index i is the same display in each. Changing layout detaches the Swing
 * containers, reinstalls the main display and re-adds every stored panel in list order.
 * generateLayout writes the arrangement as colon-separated lines; setRestoredLayout followed by
 * setDisplay rebuilds it, and positionLayout then applies divider and scroll positions later on
 * the event thread.
 */
package gov.velvetro.controls.applications.syndi.runtime;

import gov.velvetro.controls.applications.syndi.ApplicationContext;
import gov.velvetro.controls.applications.syndi.repository.DisplayAddressSource;
import gov.velvetro.controls.applications.syndi.repository.DisplaySource;
import gov.velvetro.controls.applications.syndi.runtime.daq.DaqChannel;
import gov.velvetro.controls.applications.syndi.runtime.daq.SimpleReadingChannel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LayoutManager {
	public static final int STANDARD_LAYOUT = 0;
	public static final int TABBEDPANE_LAYOUT = 1;
	public static final int SPLITPANE_LAYOUT = 2;
	public static final int SPLITPANE2_LAYOUT = 3;
	
	/**
	 * Added to a panel's preferred size to get the viewer size, so a 600x400 panel gives a 640x480
	 * viewer.
	 */
	public static final int WINDOW_DELTA_WIDTH = 40;
	public static final int WINDOW_DELTA_HEIGHT = 80;
	
	private int layout = STANDARD_LAYOUT;
	private static final Logger log = Logger.getLogger(LayoutManager.class.getName());
	
	/**
	 * Holds the main display directly, and only in STANDARD_LAYOUT, where added displays open in
	 * their own frames.
	 */
	private final JScrollPane scroll = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED , JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	private final JTabbedPane tabbedPane = new JTabbedPane();
	/**
	 * Used by both split layouts: the main panel goes on top and added displays go on the bottom.
	 */
	private final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	/**
	 * Most recently created nested horizontal split in SPLITPANE2_LAYOUT; the next added panel
	 * goes into its right side. It is reset to null whenever the containers are cleared.
	 */
	private JSplitPane bottomPane;
	/**
	 * ids are millisecond timestamps that tab action events carry to identify a tab; every removal
	 * must go through remove(int) so the four lists stay aligned.
	 */
	private final List<String> ids = new LinkedList<String>();
	private final List<String> addressNames = new LinkedList<String>();
	/**
	 * Address names of panels left out when re-adding in SPLITPANE_LAYOUT; removeNames disposes
	 * them after the switch completes.
	 */
	private final List<String> removedNames = new LinkedList<String>();
	private final List<Panel> panels = new LinkedList<Panel>();
	private final List<LayoutTab> tabs = new LinkedList<LayoutTab>();
	private final List<JSplitPane> nestedPanes = new LinkedList<JSplitPane>();
	/**
	 * Both lists use the generateLayout format: the first line describes the main display and each
	 * later line one added display. restoredLayout takes priority over savedLayout wherever both
	 * are read.
	 */
	private List<String> restoredLayout = null;
	private List<String> savedLayout = null;
	public boolean isEdited = false;
	public boolean isTabSelected = false;
	public boolean isModified = false;
	
	/**
	 * LayoutTab instances fire this action with a String source that action(e) decodes.
	 */
	private final AbstractAction action = new AbstractAction(){
		public void actionPerformed(ActionEvent e){LayoutManager.this.action(e);}};
	
	private DisplaySource mainDisplay;
	private LayoutTab mainTab;
	private Panel mainPanel;
	private Component mainComponent;
	private ViewerStatusBar statusBar;
	private final ApplicationContext context;
	
	public LayoutManager(ApplicationContext context){
		this.context = context;
		splitPane.setOneTouchExpandable(true);
		tabbedPane.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e){LayoutManager.this.changed(e);}});
	}
	
       public Viewer newViewer(){ return new Viewer();}
       public ViewerPanel newViewerPanel(ViewerStatusBar statusBar){ return new ViewerPanel(statusBar);}


    public int getLayout(){ return layout;}
	
	/**
	 * The argument must be a ViewerStatusBar, otherwise the cast throws ClassCastException.
	 */
	public void setStatusBar(Object statusBar){
		this.statusBar = (ViewerStatusBar)statusBar;
	}
	
	// In the tabbed layout, sizes the viewer to the main panel plus the window margins
	public void resizeViewerOnTab(){
		if(layout != TABBEDPANE_LAYOUT)
			return;
		// Requires setDisplay to have run, since mainPanel is only assigned there.
		Dimension dim = mainPanel.getPreferredSize();
		getComponent().setPreferredSize(new Dimension(dim.width + WINDOW_DELTA_WIDTH, dim.height + WINDOW_DELTA_HEIGHT));
	}

	/**
	 * Any layout value other than the four constants falls back to the scroll pane.
	 */
	public Component getComponent(){
		return layout == STANDARD_LAYOUT ? scroll : layout == TABBEDPANE_LAYOUT ? tabbedPane :
			layout == SPLITPANE_LAYOUT || layout == SPLITPANE2_LAYOUT ? splitPane : scroll;
	}

	/**
	 * Replaces every display with the given one. If a restored layout is pending, it is then
	 * applied so the saved arrangement is rebuilt around this display.
	 */
	public void setDisplay(DisplaySource display, Component displayComponent){
		isEdited = true;
		setDisplay(display, displayComponent, true);
		if(display != null && restoredLayout != null) // reset to the current (and probably only) display
			restoreLayout();
	}
	
	/**
	 * With createNew true, all added displays are disposed and a fresh main tab is built; with
	 * false (layout switch, tab closed or detached) the existing mainTab and its error flag are
	 * reused.
	 */
	private void setDisplay(DisplaySource display, Component displayComponent, boolean createNew){
		if(createNew){
			clearAllDisplays();
			dispose();
			mainTab = new LayoutTab(true, "" + System.currentTimeMillis(), getDisplayName(display), getDisplayTip(display), action);
		}
		switch(layout){
		case SPLITPANE_LAYOUT:
		case SPLITPANE2_LAYOUT:
		{
			// Empty scroll pane fills the bottom until a display is added; with divider and resize
			// weight at 1.0 the main panel takes all the space.
			JScrollPane scroll = new JScrollPane();
			scroll.setMinimumSize(new Dimension(0, 0));
			setShowErrors(displayComponent, mainTab);
			JPanel panel = new JPanel(new BorderLayout());
			panel.add(mainTab, BorderLayout.NORTH);
			panel.add(displayComponent, BorderLayout.CENTER);
			mainPanel = new Panel(mainTab, displayComponent);
			splitPane.setDividerLocation(1.0);
			splitPane.setResizeWeight(1.0);
			splitPane.setTopComponent(mainPanel);
			splitPane.setBottomComponent(scroll);
			break;
		}
		case TABBEDPANE_LAYOUT:
			// In the tabbed layout the tab header is the tabbed pane's own tab component, so the
			// Panel is built without one.
			mainPanel = new Panel(null, displayComponent);
			// Index 0 is always the main display; on a rebuild it is replaced in place rather than
			// appended.
			if(tabbedPane.getTabCount() == 0){
				tabbedPane.add(getDisplayName(display), mainPanel);
				setShowErrors(displayComponent, mainTab);
				tabbedPane.setTabComponentAt(0, mainTab);
			}
			else{
				tabbedPane.setComponentAt(0, mainPanel);
				setShowErrors(displayComponent, mainTab);
				tabbedPane.setTabComponentAt(0, mainTab);
			}
			break;
		case STANDARD_LAYOUT:
			scroll.setViewportView(displayComponent);
			break;
		}
		// Kept so switchLayout and the tab actions can reinstall the same main display without
		// reopening it.
		mainDisplay = display;
		mainComponent = displayComponent;
	}
	
	/**
	 * Containers are cleared before the layout changes so nothing stays attached to the old
	 * arrangement; then the main display is restored, sized from the saved layout, and every panel
	 * re-added. Switching to STANDARD_LAYOUT opens each panel as a frame and then disposes the
	 * panels; switching to SPLITPANE_LAYOUT keeps only the first added panel.
	 */
	public void switchLayout(int newLayout){
		clearAllDisplays();
		layout = newLayout;
		if(mainComponent != null){
			setDisplay(mainDisplay, mainComponent, false);
			restoreSavedSize();
		}
		addAllDisplays();

		if(layout == STANDARD_LAYOUT)
			dispose();
		else if(layout == SPLITPANE_LAYOUT)
			removeNames();
	}
	
	public void addDisplay(DisplaySource display){
		isEdited = true;
		addDisplay(display, true);
	}
	
	/**
	 * Only detaches Swing components; the lists and panels survive so addAllDisplays can re-attach
	 * them.
	 */
	private void clearAllDisplays(){
		tabbedPane.removeAll();
		if(bottomPane != null) bottomPane.removeAll();
		bottomPane = null;
		nestedPanes.clear();
	}
	
	private void addAllDisplays(){
		for(final Panel panel : panels)
			addDisplay((DisplayAddressSource)panel.getViewer().getDisplaySource(), false);
	}

	/**
	 * openNewTab true builds and registers a new panel; false re-attaches the existing panel found
	 * by address, so its address must already be registered or get(-1) throws.
	 */
	private void addDisplay(DisplaySource display, boolean openNewTab){
		// Gives -1 when the address is not registered; sources without an address all share the
		// empty-string name.
		int idx = addressNames.indexOf(getDisplayAddressName(display));
		Panel panel = openNewTab ? null : panels.get(idx);
		LayoutTab tab = openNewTab ? null : tabs.get(idx);
		ViewerPanel oldPanel = null;
		
		if(layout != STANDARD_LAYOUT){
			// A display equal to the main one is never added; in the tabbed layout the main tab is
			// selected instead.
			if(openNewTab && mainDisplay != null && mainDisplay.equals(display)){
				if(layout == TABBEDPANE_LAYOUT){
					try{tabbedPane.setSelectedIndex(0);}catch(Exception x){}
				}
				return; // skip display which is as same as the main display
			}
			// Only one panel per address: a repeat request just selects the existing tab.
			if(openNewTab && (addressNames.contains(getDisplayAddressName(display)))){
				if(layout == TABBEDPANE_LAYOUT){
					try{tabbedPane.setSelectedComponent(panels.get(idx));}catch(Exception x){}
				}
				return; // allow only one window
			}
		}
		
		if(layout != STANDARD_LAYOUT){
			final Component component;
			if(openNewTab){
				String id = "" + System.currentTimeMillis();
				tab = new LayoutTab(false, id, getDisplayName(display), getDisplayTip(display), action);
				ViewerPanel viewer = newViewerPanel(statusBar);
				viewer.openDisplay(display);
				setShowErrors(viewer.getDisplay(), tab);
				component = viewer;
				panel = new Panel(tab, component);

				// SPLITPANE_LAYOUT shows a single added display, so the previous last panel is
				// remembered here and disposed after the new one is installed.
				oldPanel = layout == SPLITPANE_LAYOUT && panels.size() >= 1 ? panels.get(panels.size() - 1).getViewer() : null;
				
				ids.add(id);
				addressNames.add(getDisplayAddressName(display));
				tabs.add(tab);
				panels.add(panel);
			}
			else{
				// Adds or removes the tab header to suit the new layout before the panel is
				// placed.
				panel.updateLayout(layout, tab);
				
				// Only the first panel is shown again in SPLITPANE_LAYOUT; the rest are queued for
				// removeNames.
				if(layout == SPLITPANE_LAYOUT && idx != 0){
					removedNames.add(getDisplayAddressName(display));
					return;
				}
			}
		}
		
		switch(layout){
		case STANDARD_LAYOUT:
			// Reuses a frame already showing this address if the context knows one; otherwise
			// opens and shows a new Viewer frame.
			Viewer frame = (Viewer)context.lookupFrame((DisplayAddressSource)display);
			if(frame == null){
				frame = newViewer();
				frame.openDisplay(display);
				frame.restoreLocation();
				frame.setVisible(true);
			}
			else frame.makeCurrent();
			break;
		case TABBEDPANE_LAYOUT:
			tabbedPane.add(getDisplayName(display), panel);
			try{
				// The tab header is replaced with the LayoutTab; any exception here is ignored.
				int idx2 = tabbedPane.indexOfComponent(panel);
				if(idx2 != -1)
					tabbedPane.setTabComponentAt(idx2, tab);
				if(openNewTab)
					tabbedPane.setSelectedComponent(panel);
			}catch(Exception x){}
			break;
		case SPLITPANE_LAYOUT:
			splitPane.setBottomComponent(panel);
			splitPane.setResizeWeight(0.5);
			splitPane.setDividerLocation(0.5);
			splitPane.revalidate();
			splitPane.repaint();
			break;
		case SPLITPANE2_LAYOUT:
			// Builds a chain: after containers are cleared the first panel starts a new nested
			// split, and each later panel is wrapped in a split placed into the right side of the
			// previous one.
			int idx2 = panels.indexOf(panel);
			splitPane.setResizeWeight(0.5);
			if(idx2 % 2 == 0 && bottomPane == null){
				JScrollPane scroll = new JScrollPane();
				scroll.setMinimumSize(new Dimension(0, 0));
				// The empty right-hand scroll pane is a placeholder; a divider at 1.0 gives the
				// panel all the width until the next panel nests in.
				bottomPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panel, scroll);
				bottomPane.setOneTouchExpandable(true);
				bottomPane.setBorder(null);
				bottomPane.setDividerLocation(1.0);
				bottomPane.setResizeWeight(1.0);
				splitPane.setBottomComponent(bottomPane);
				splitPane.setDividerLocation(0.5);
				nestedPanes.add(bottomPane);
			}
			else{
				JScrollPane scroll = new JScrollPane();
				scroll.setMinimumSize(new Dimension(0, 0));
				JSplitPane pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panel, scroll);
				pane.setOneTouchExpandable(true);
				pane.setBorder(null);
				pane.setDividerLocation(1.0);
				pane.setResizeWeight(1.0);
				bottomPane.setRightComponent(pane);
				bottomPane = pane;
				nestedPanes.add(pane);
			}
			// layout multiple panes
			for(int i = 0 ; i < nestedPanes.size() ; i ++){
				JSplitPane pane = nestedPanes.get(i);
				// With 3 panels, the first two panes get min(0.5, 1/3) = 0.333 and the last gets
				// 1.0; with 2 panels it is 0.5 then 1.0.
				double dividerLocation = i == nestedPanes.size() - 1 ? 1.0 : Math.min(0.5, 1.0 / panels.size()); // last one takes all space
				pane.setResizeWeight(dividerLocation);
				pane.setDividerLocation(dividerLocation);
			}
			splitPane.revalidate();
			splitPane.repaint();
			break;
		}

		// The old panel is looked up again by address because its index is taken only now, after
		// the new panel was appended.
		if(oldPanel != null){
			final int idx3 = addressNames.indexOf(getDisplayAddressName(oldPanel.getDisplaySource()));
			oldPanel.dispose();
			remove(idx3);
		}
	}
	
	/**
	 * Disposes and forgets only the added panels; the main display, removedNames and bottomPane
	 * are left as they are.
	 */
	public void dispose(){
		for(final Panel panel : panels)
			panel.getViewer().dispose();
		ids.clear();
		tabs.clear();
		panels.clear();
		addressNames.clear();
		nestedPanes.clear();
	}
	
	public static String getDisplayName(DisplaySource display){
		return display == null ? "" : display.getName();
	}
	
	public static String getDisplayTip(DisplaySource display){
		DisplayAddressSource das = display instanceof DisplayAddressSource ? (DisplayAddressSource)display : null;
		// Tooltip is the display name followed by its address parameters in brackets; sources
		// without an address get an empty tip.
		return das == null ? "" : display.getName() + "[" + das.getAddress().getParams() + "]";
	}
	
	/**
	 * The address string is the key for duplicate checks and for layout lines.
	 */
	public static String getDisplayAddressName(DisplaySource display){
		DisplayAddressSource das = display instanceof DisplayAddressSource ? (DisplayAddressSource)display : null;
		return das == null ? "" : das.getAddress().toString();
	}
	
	/**
	 * Each index is looked up by name just before removal, because every removal shifts the
	 * indexes after it.
	 */
	private void removeNames(){
		for(String name : removedNames){
			final int idx = addressNames.indexOf(name);
			panels.get(idx).getViewer().dispose();
			remove(idx);
		}
		removedNames.clear();
	}
	
	/**
	 * Fields 6 and 7 of the first layout line are the viewer width and height written by
	 * generateLayout.
	 */
	private void restoreSavedSize(){
		if(restoredLayout != null && !restoredLayout.isEmpty()){
			final String[] parts = restoredLayout.get(0).split(":");
			getComponent().setPreferredSize(new Dimension(Integer.parseInt(parts[6]), Integer.parseInt(parts[7]))); // resize the viewer
		}
		else if(savedLayout != null && !savedLayout.isEmpty()){
			final String[] parts = savedLayout.get(0).split(":");
			getComponent().setPreferredSize(new Dimension(Integer.parseInt(parts[6]), Integer.parseInt(parts[7]))); // resize the viewer
		}
	}
	
	/**
	 * The source string is "Kind:id", e.g. "TabClosed:171" looks up id 171 in ids. For close and
	 * detach the panel is dropped from the lists before the containers are rebuilt, so
	 * addAllDisplays no longer re-adds it; a detached display is then reopened in its own frame.
	 */
	private void action(ActionEvent e){
		final Object src = e.getSource();
		if(!(src instanceof String))
			return;
		final String id = (String)src;
		if(id.startsWith("TabClosed")){
			int idx = ids.indexOf(id.split(":")[1].trim());
			ViewerPanel panel = panels.get(idx).getViewer();
			remove(idx);
			clearAllDisplays();
			setDisplay(mainDisplay, mainComponent, false);
			addAllDisplays();
			panel.dispose();
			isEdited = true;
			isModified = true;
		}
		else if(id.startsWith("TabDetached")) {
			int idx = ids.indexOf(id.split(":")[1].trim());
			ViewerPanel panel = panels.get(idx).getViewer();
			remove(idx);
			clearAllDisplays();
			setDisplay(mainDisplay, mainComponent, false);
			addAllDisplays();
			Viewer frame = newViewer();
			frame.openDisplay(panel.getDisplaySource());
			frame.restoreLocation();
			frame.setVisible(true);
			panel.dispose();
			isEdited = true;
			isModified = true;
		}
		else if(id.startsWith("TabClicked")){
			final int idx = ids.indexOf(id.split(":")[1].trim());
			// The main tab's id is never in ids, so -1 selects the main panel.
			final Panel panel = idx == -1 ? mainPanel : panels.get(idx);
			if(layout == TABBEDPANE_LAYOUT){
				try{tabbedPane.setSelectedComponent(panel);}catch(Exception x){}
			}
		}
	}
	
	/**
	 * Resizes the viewer to fit the newly selected tab; exceptions, such as none being selected,
	 * are ignored and leave isTabSelected unchanged.
	 */
	private void changed(ChangeEvent e){
		try{
			resizeViewer((Panel)tabbedPane.getSelectedComponent());
			isTabSelected = true;
		}catch(Exception x){}
	}
	
	private void resizeViewer(Panel panel){
		final Dimension dim = panel.getPreferredSize();
		final Component comp = getComponent();
		comp.setPreferredSize(new Dimension(dim.width + WINDOW_DELTA_WIDTH, dim.height + WINDOW_DELTA_HEIGHT));
		repackViewer(comp);
	}
	
	/**
	 * Walks up the parent chain and packs every Viewer found, so the window follows the new
	 * preferred size.
	 */
	private void repackViewer(Component comp){
		while(comp != null){
			if(comp instanceof Viewer)
				((Viewer)comp).pack();
			comp = comp.getParent();
		}
	}
	
	private void remove(int idx){
		ids.remove(idx);
		addressNames.remove(idx);
		tabs.remove(idx);
		panels.remove(idx);
	}
	
	/**
	 * Wraps a component in its own scroll pane, with an optional tab header above it; the scroll
	 * pane is exposed so its positions can be saved and restored.
	 */
	private class Panel extends JPanel{
		private LayoutTab tab;
		private Component component;
		private JScrollPane pane;
		
		public Panel(LayoutTab tab, Component component){
			this.tab = tab;
			this.component = component;
			setLayout(new BorderLayout());
			if(tab != null)
				add(tab, BorderLayout.NORTH);
			pane = new JScrollPane(component);
			add(pane, BorderLayout.CENTER);
		}
		
		/**
		 * A BorderLayout NORTH add replaces any earlier header, so repeated non-tabbed calls keep
		 * one header.
		 */
		public void updateLayout(int layout, LayoutTab tab){
			if(layout == TABBEDPANE_LAYOUT){
				if(this.tab != null){
					remove(this.tab);
					this.tab = null;
				}
			}
			else if(layout != TABBEDPANE_LAYOUT){
				this.tab = tab;
				add(tab, BorderLayout.NORTH);
			}
			revalidate();
			repaint();
		}
		
		/**
		 * Added-display panels always hold a ViewerPanel, created in addDisplay.
		 */
		public ViewerPanel getViewer(){return (ViewerPanel)component;}
		public JScrollPane getScroll(){return pane;}
	}
	/**
	 * Only a RootComponent has channels; each SimpleReadingChannel among them reports its errors
	 * to the given object, normally the display's tab.
	 */
	private void setShowErrors(Component component, LayoutShowErrors errorObj){
		if(!(component instanceof RootComponent))
			return;
		final RootComponent root = (RootComponent)component;
		final Set<DaqChannel> channels = root.getChannels();
		for(DaqChannel channel : channels){
			if(channel instanceof SimpleReadingChannel)
				((SimpleReadingChannel)channel).setShowErrors(errorObj);
		}
	}
	
	/**
	 * First line: layout:address:errorShown:mainDivider:hScroll:vScroll:width:height, e.g.
	 * "2:addr:true:300:0:15:800:600". Each added display adds
	 * address:errorShown:divider:hScroll:vScroll, with "0:0:0" for the last three in the tabbed
	 * layout. A full rebuild happens when replacing, when nothing is saved, after edits or in
	 * either split layout; otherwise only the first line of savedLayout is refreshed.
	 */
	public List<String> generateLayout(boolean isReplacing){
		if(isReplacing || savedLayout == null || savedLayout.isEmpty() || isEdited || layout == SPLITPANE_LAYOUT || layout == SPLITPANE2_LAYOUT){
			List<String> lines = new LinkedList<String>();
			try{
				lines.add((layout) + ":" + getDisplayAddressName(mainDisplay) + ":" + mainTab.isErrorShown() + 
						":" + splitPane.getDividerLocation() + ":" + 
						mainPanel.getScroll().getHorizontalScrollBar().getValue() + ":" + 
						mainPanel.getScroll().getVerticalScrollBar().getValue() +
						":" + getComponent().getSize().width + ":" + getComponent().getSize().height);
				for(int i = 0 ; i < addressNames.size() ; i ++)
					lines.add(addressNames.get(i) + ":" + tabs.get(i).isErrorShown() + 
							":" + (layout == TABBEDPANE_LAYOUT ? "0:0:0" : 
								(layout == SPLITPANE2_LAYOUT ? nestedPanes.get(i).getDividerLocation() : 0) + ":" + 
							panels.get(i).getScroll().getHorizontalScrollBar().getValue() + ":" + 
							panels.get(i).getScroll().getVerticalScrollBar().getValue()));
				// On failure the warning is logged, the lines built so far are returned and
				// isEdited stays set.
				if(!isReplacing) isEdited = false;
			}catch(Exception x){ log.log(Level.WARNING, "Unable to generate layout");}
			return lines;
		}
		else{
			// Modifies the saved list in place and returns that same list.
			savedLayout.remove(0);
			savedLayout.add(0, (layout) + ":" + getDisplayAddressName(mainDisplay) + ":" + mainTab.isErrorShown() + 
					":" + splitPane.getDividerLocation() + ":" + 
					mainPanel.getScroll().getHorizontalScrollBar().getValue() + ":" + 
					mainPanel.getScroll().getVerticalScrollBar().getValue() +
					":" + getComponent().getSize().width + ":" + getComponent().getSize().height);				
			return savedLayout;
		}
	}
	
	public List<String> getRestoredLayout(){
		return restoredLayout;
	}
	
	/**
	 * Clearing savedLayout makes the restored list the only source for sizing and positioning.
	 */
	public void setRestoredLayout(List<String> layout){
		restoredLayout = layout;
		savedLayout = null;
	}
	
	public void setSavedLayout(List<String> layout){
		savedLayout = layout;
	}
	
	/**
	 * Switches to the saved layout kind, then re-adds each listed address as a new tab and
	 * restores its error flag by position. Any parse or index failure stops the restore and logs a
	 * warning.
	 */
	private void restoreLayout(){
		try{
			String[] parts = restoredLayout.get(0).split(":");
			switchLayout(Integer.parseInt(parts[0].trim()));
			mainTab.setErrorShown(Boolean.parseBoolean(parts[2].trim()));
			for(int i = 1 ; i < restoredLayout.size() ; i ++){
				String[] parts2 = restoredLayout.get(i).split(":");
				addDisplay(new DisplayAddressSource(parts2[0].trim()), true);
				tabs.get(i - 1).setErrorShown(Boolean.parseBoolean(parts2[1].trim()));
			}
		}catch(Exception x){log.log(Level.WARNING, "Unable to restore layout");}		
	}
	
	/**
	 * Positions need realized component sizes, so the work is queued with invokeLater to run after
	 * pending Swing events. The tabbed layout stores no positions, so the pending restored layout
	 * is just dropped.
	 */
	public void positionLayout(){
		if(savedLayout == null && restoredLayout == null)
			return;
		if(layout != TABBEDPANE_LAYOUT)
			SwingUtilities.invokeLater(new PositionPanes());
		else restoredLayout = null;
	}
	
	/**
	 * Nested panes are walked from the last row back to the first; row r sets nestedPanes[r-1],
	 * with its divider clamped between the pane's minimum and maximum. The last row gets resize
	 * weight 1.0 and the rest min(0.5, 1/n), e.g. 0.333 for 3 panes.
	 */
	public class PositionPanes implements Runnable{
		public void run(){
			try{
				List<String> list = restoredLayout != null ? restoredLayout : savedLayout;
				if(list == null || list.isEmpty())
					return;
				String[] parts = list.get(0).split(":");
				
				// Position nested panes
				for(int i = 1 ; layout == SPLITPANE2_LAYOUT && i < list.size() ; i ++){
					int row = list.size() - i;
					String[] parts3 = list.get(row).split(":");
					
					int divLocation = row < nestedPanes.size() + 1 ? Math.min(Math.max(Integer.parseInt(parts3[2].trim())
							, nestedPanes.get(row - 1).getMinimumDividerLocation()), 
							nestedPanes.get(row - 1).getMaximumDividerLocation()) : 0;
					double resizeWeight = i == 1 ? 1.0 : nestedPanes.isEmpty() ? 0.5 : Math.min(0.5, 1.0 / nestedPanes.size()); // last one takes all space
					
					if(row - 1 < nestedPanes.size()){
						nestedPanes.get(row - 1).setResizeWeight(resizeWeight);
						nestedPanes.get(row - 1).setDividerLocation(divLocation);
					}
				}
				
				// Position divider
				int divLocationMain = Integer.parseInt(parts[3].trim());
				// Only positive values are applied, so a zero or negative saved divider leaves the
				// current position.
				if(divLocationMain > 0){
					splitPane.setResizeWeight(0.5);
					splitPane.setDividerLocation(divLocationMain);
				}
				
				// Position other panes
				for(int i = 1 ; (layout != TABBEDPANE_LAYOUT && i < list.size()) ; i ++){
					String[] parts2 = list.get(i).split(":");
					
					int scrollPosH = Integer.parseInt(parts2[3].trim());
					int scrollPosV = Integer.parseInt(parts2[4].trim());
					
					// Positions are applied by line order and skipped for lines with no matching
					// panel.
					if(scrollPosH > 0 && (i - 1) < panels.size())
						panels.get(i - 1).getScroll().getHorizontalScrollBar().setValue(scrollPosH);
					if(scrollPosV > 0 && (i - 1) < panels.size())
						panels.get(i - 1).getScroll().getVerticalScrollBar().setValue(scrollPosV);
				}
				
				// Position main pane
				int scrollPosMH = Integer.parseInt(parts[4].trim());
				int scrollPosMV = Integer.parseInt(parts[5].trim());
				
				if(scrollPosMH > 0)
					mainPanel.getScroll().getHorizontalScrollBar().setValue(scrollPosMH);
				if(scrollPosMV > 0)
					mainPanel.getScroll().getVerticalScrollBar().setValue(scrollPosMV);
			}catch(Exception x){log.log(Level.WARNING, "Unable to position panes");}
			// Cleared even after a failure, so a restored layout is applied only once.
			restoredLayout = null;
		}
	}
	
	/**
	 * Returns one header line per display followed by that display's channel strings, main display
	 * first. The main component must be a RootComponent; null is returned when no main display is
	 * set.
	 */
	public JList getDataChannels(){
		if(mainDisplay != null && mainComponent != null){
			final List<String> lines = new LinkedList<String>();
			final RootComponent root = (RootComponent)mainComponent;
			final Set<DaqChannel> channels = root.getChannels();
			final DataChannelList display = new DataChannelList(channels);
			lines.add("**********" + " " + getDisplayName(mainDisplay) + " " + "**********");
			for(int i = 0 ; i < display.getModel().getSize() ; i ++)
				lines.add((String)display.getModel().getElementAt(i));
			for(final Panel panel : panels){
				final ViewerPanel viewer = panel.getViewer();
				final DataChannelList display2 = new DataChannelList(viewer.getDisplay().getChannels());
				lines.add("**********" + " " + getDisplayName(viewer.getDisplaySource()) + " " + "**********");
				for(int i = 0 ; i < display2.getModel().getSize() ; i ++)
					lines.add((String)display2.getModel().getElementAt(i));
			}
			final String[] array = new String[lines.size()];
			for(int i = 0 ; i < array.length ; i ++)
				array[i] = lines.get(i);
			return new JList(array);
		}
		return null;
	}
}
