/*
 * Stand-in for cern.jdve.viewer.DataViewer of the JDVE charting library (not served by any registry).
 * A panel with a tool bar, a list of views (the explorer) and the current view.
 */
package cern.jdve.viewer;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class DataViewer extends JPanel {
	private static final long serialVersionUID = 1L;
	private final JToolBar toolbar = new JToolBar();
	private final DefaultListModel<DVView> listModel = new DefaultListModel<DVView>();
	private final JList<DVView> explorer = new JList<DVView>(listModel);
	private final JScrollPane explorerPane = new JScrollPane(explorer);
	private final JPanel viewPanel = new JPanel(new BorderLayout());
	private final List<DVView> views = new ArrayList<DVView>();
	private DVView currentView;

	/** Names of the tools of the library's default tool bar (its callers remove some by position). */
	private static final String[] DEFAULT_TOOLS = { "Open", "Save", "Print", "Copy", "Zoom In", "Zoom Out",
			"Zoom Reset", "Pan", "Crosshair", "Data Picker", "Legend", "Grid", "Log X", "Log Y", "Auto Scale",
			"Properties", "Explorer", "Help" };

	public DataViewer() {
		super(new BorderLayout());
		for (String tool : DEFAULT_TOOLS) {
			javax.swing.JButton b = new javax.swing.JButton(tool);
			b.setFocusable(false);
			toolbar.add(b);
		}
		add(toolbar, BorderLayout.NORTH);
		add(explorerPane, BorderLayout.WEST);
		add(viewPanel, BorderLayout.CENTER);
		explorer.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting() && explorer.getSelectedValue() != null)
				setCurrentView(explorer.getSelectedValue());
		});
	}

	public JToolBar getToolbar() {
		return toolbar;
	}

	public void setExplorerVisible(boolean visible) {
		explorerPane.setVisible(visible);
	}

	public void addView(DVView view) {
		views.add(view);
		listModel.addElement(view);
		if (currentView == null)
			setCurrentView(view);
	}

	public DVView[] getViews() {
		return views.toArray(new DVView[0]);
	}

	public void removeAllViews() {
		views.clear();
		listModel.clear();
		viewPanel.removeAll();
		currentView = null;
		revalidate();
		repaint();
	}

	public DVView getCurrentView() {
		return currentView;
	}

	public void setCurrentView(DVView view) {
		currentView = view;
		viewPanel.removeAll();
		viewPanel.add(view, BorderLayout.CENTER);
		revalidate();
		repaint();
	}
}
