/*
 * Builds the alarm table's context menu, which holds one Search submenu with Devices, Nodes and
 * Groups items. The menu attaches no actions of its own; the getters expose the submenu and each
 * item so that listeners can be added to them elsewhere.
 */
package gov.velvetro.controls.applications.RackMonitorAlarms;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class RMATablePopupMenu extends JPopupMenu {

	private static final long serialVersionUID = 1L;

	private JMenuItem searchDevicesMenuItem;
	private JMenuItem searchNodesMenuItem;
	private JMenuItem searchGroupsMenuItem;
	private JMenu searchMenu;

	public RMATablePopupMenu() {
		super();

		searchDevicesMenuItem = new JMenuItem("Devices");
		searchNodesMenuItem = new JMenuItem("Nodes");
		searchGroupsMenuItem = new JMenuItem("Groups");

		searchMenu = new JMenu("Search...");
		searchMenu.add(searchDevicesMenuItem);
		searchMenu.add(searchNodesMenuItem);
		searchMenu.add(searchGroupsMenuItem);

		add(searchMenu);
	}

	public JMenuItem getSearchDevicesMenuItem() {
		return searchDevicesMenuItem;
	}

	public JMenuItem getSearchGroupsMenuItem() {
		return searchGroupsMenuItem;
	}

	public JMenu getSearchMenu() {
		return searchMenu;
	}

	public JMenuItem getSearchNodesMenuItem() {
		return searchNodesMenuItem;
	}
}
