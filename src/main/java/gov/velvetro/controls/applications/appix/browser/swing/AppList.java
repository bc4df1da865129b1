/*
 * Lists the children of one catalog directory in a table with two layouts. In detailed view each
 * row holds one child, with its name, help URL and first keeper name as columns. In compact view
 * the children run down columns of `rows` cells, filled column by column, where rows is
 * listHeight/20. The inner model works out each cell from the current dir when asked for it.
 * rebuild re-announces the table structure, resizes the columns and restores the root's app-list
 * selection. Table selection changes pass through the items' setSelected and the RootItem, and
 * Enter or a double click opens the root's current app-list selection.
 */
package gov.velvetro.controls.applications.appix.browser.swing;

import gov.velvetro.controls.applications.appix.browser.Constants;
import gov.velvetro.controls.applications.appix.browser.catalog.AbstractCatalogItem;
import gov.velvetro.controls.applications.appix.browser.catalog.ApplicationItem;
import gov.velvetro.controls.applications.appix.browser.catalog.KeeperItem;
import gov.velvetro.controls.applications.appix.browser.catalog.RootItem;
import gov.velvetro.controls.applications.appix.browser.helpers.ItemRenderer;

import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashSet;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;

public class AppList extends JTable
	implements Constants, KeyListener, MouseListener
{
	private static final long serialVersionUID = 1L;

	private RootItem root = null;
	private boolean isDetailedView = true;
	/**
	 * Pixel height available to the compact view. Dividing it by the 20-pixel row height gives the
	 * number of cells per column.
	 */
	private int listHeight = 20;
	private JPopupMenu popupMenu = null;

	/**
	 * Headers for the three columns of the detailed view.
	 */
	private final static String[] COLUMNS = {
		"Application", "Help URL", "Keeper"
	};

	public AppList()
	{
		super();
		setModel(new AppListModel());
		ItemRenderer renderer = new ItemRenderer();
		setDefaultRenderer(AbstractCatalogItem.class, renderer);
		setDefaultRenderer(String.class, renderer);
		setColumnModel(new AppListColumnModel());
		setShowGrid(false);
		setRowHeight(20);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// isDetailedView starts as true, so this call really switches to the compact view and runs
		// its setup. If the field started as false, the call would return at once and the setup
		// would be skipped.
		setDetailedView(false);
		HashSet set = new HashSet();
		// Making Tab and Ctrl+Tab the forward focus keys means Tab moves focus out of the table
		// instead of to the next cell. The backward set below does the same for Shift+Tab.
		set.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
		set.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_MASK));
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, set);
		set = new HashSet();
		set.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK));
		set.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_MASK|KeyEvent.SHIFT_MASK));
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, set);

		addMouseListener(this);
		addKeyListener(this);
	}

	public void setPopupMenu(JPopupMenu popupMenu)
	{ this.popupMenu = popupMenu; }

	public void setDetailedView(boolean detailedView)
	{
		if (detailedView == isDetailedView) return;
		isDetailedView = detailedView;
		// Compact view leaves both row and column selection on, so a single cell, which is one
		// item, can be picked. Detailed view ends with row selection only.
		setCellSelectionEnabled(!isDetailedView);
		setRowSelectionAllowed(false);
		setAutoResizeMode(isDetailedView ?
			JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS : JTable.AUTO_RESIZE_OFF);
		setRowSelectionAllowed(true);
		((AppListModel)getModel()).rebuild(true);
	}

	public boolean isDetailedView()
	{ return isDetailedView; }

	public void selectDir(AbstractCatalogItem dir)
	{
		((AppListModel)getModel()).setDir(dir);
		clearSelection();
		if (getModel().getRowCount() > 0 && getModel().getColumnCount() > 0) {
			// Selects the first cell of the new directory through the overridden changeSelection.
			changeSelection(0, 0, true, false);
		}
	}
	
	public void selectItem(AbstractCatalogItem item)
	{
		if (item == getSelectedItem()) return;
		Point point = ((AppListModel)getModel()).findItem(item);
		// findItem returns x as the row and y as the column.
		if (point != null) changeSelection(point.x, point.y, true, false);
	}

	public AbstractCatalogItem getSelectedItem()
	{
		int row = getSelectedRow();
		int column = getSelectedColumn();
		if (row == -1 || column == -1) return null;
		// In detailed view changeSelection accepts only column 0, so the selected cell holds the
		// item and not a String.
		return (AbstractCatalogItem)getModel().getValueAt(row, column);
	}

	public void setRoot(RootItem root)
	{ this.root = root; selectDir(null); }

	public void setListHeight(int height)
	{
		listHeight = height;
		// The floor keeps rows at 1 or more, so dividing by rows in the model never divides by
		// zero. For example, a height of 95 gives 4 rows.
		if (listHeight < 20) listHeight = 20;
		if (!isDetailedView) ((AppListModel)getModel()).rebuild(true);
	}

	public void changeSelection(int row, int column, boolean extend, boolean toggle)
	{
		// In detailed view only clicks in the first column count. In compact view an empty cell is
		// ignored: with 5 items and 2 rows, cell (1,2) is position 5, which is null, so the
		// current selection stays.
		boolean changed = isDetailedView ? (column == 0) :
			(getModel().getValueAt(row, column) != null);
		if (!changed) return;
		if (row == -1 && column == -1) { clearSelection(); }
		else if (row != -1 && column != -1) {
			Object obj = getModel().getValueAt(row, column);
			if (obj != null && obj instanceof AbstractCatalogItem) {
				// The catalog state is updated before Swing moves the selection. If the picked
				// item already is the root's app-list selection, setSelected is skipped.
				if (obj != root.getAppListSelection())
					((AbstractCatalogItem)obj).setSelected(false);
			} else {
				clearSelection();
			}
		}
		super.changeSelection(row, column, extend, toggle);
	}

	public void clearSelection()
	{
		// The check keeps the cast from failing while some other model is installed, such as the
		// one from super() during construction.
		if (getModel() instanceof AppListModel) {
			AbstractCatalogItem item = ((AppListModel)getModel()).dir;
			if (item != null && item.getRoot().getAppListSelection() != null) {
				// Tells the root that nothing in the list is selected.
				item.getRoot().setSelected(false, (AbstractCatalogItem)null);
			}
		}
		super.clearSelection();
	}

	public void setColumnWidths()
	{
		// In detailed view only the first column gets a preferred width, taken from its widest
		// item. The other columns keep their default widths.
		if (isDetailedView) {
			for (int column = 0; column < getColumnCount(); column++) {
				getColumnModel().getColumn(column).setResizable(true);
				if (column > 0) continue;
				int maxWidth = 0;
				for (int row = 0; row < getRowCount(); row++) {
					Object obj = getValueAt(row, column);
					if (!(obj instanceof AbstractCatalogItem)) continue;
					int width = ItemRenderer.getRenderingWidth((AbstractCatalogItem)obj);
					if (width > maxWidth) maxWidth = width;
				}
				getColumnModel().getColumn(column).setPreferredWidth(maxWidth);
			}
		} else {
			// In compact view each column is fixed to its widest item. A column that holds only
			// empty cells gets a width of 0.
			for (int column = 0; column < getColumnCount(); column++) {
				getColumnModel().getColumn(column).setResizable(false);
				int maxWidth = 0;
				for (int row = 0; row < getRowCount(); row++) {
					Object obj = getValueAt(row, column);
					if (!(obj instanceof AbstractCatalogItem)) continue;
					int width = ItemRenderer.getRenderingWidth((AbstractCatalogItem)obj);
					if (width > maxWidth) maxWidth = width;
				}
				getColumnModel().getColumn(column).setMinWidth(maxWidth);
				getColumnModel().getColumn(column).setMaxWidth(maxWidth);
			}
		}
	}

	public void mouseReleased(MouseEvent e)
	{
		if (e.isPopupTrigger() && popupMenu != null)
			popupMenu.show(this, e.getX(), e.getY());
	}

	public void keyPressed(KeyEvent e)
	{
		// Consuming the event keeps JTable's own Enter binding from running after the item is
		// opened.
		if (e.getKeyCode() == KeyEvent.VK_ENTER &&
			e.getModifiers() == 0) {
			open(); e.consume();
		}
	}
	
	protected void open()
	{
		if (root == null) return;
		// Opens the root's app-list selection, not whatever cell is under the caret.
		AbstractCatalogItem item = root.getAppListSelection();
		if (item == null) return;
		item.open();
	}

	public void keyTyped(KeyEvent e)
	{}

	public void keyReleased(KeyEvent e)
	{}

	public void mouseClicked(MouseEvent e)
	{
		// Runs on any click count of two or more.
		if (e.getClickCount() >= 2) open();
	}

	public void mousePressed(MouseEvent e)
	{}

	public void mouseEntered(MouseEvent e)
	{}

	public void mouseExited(MouseEvent e)
	{}

	class AppListModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;

		private AbstractCatalogItem dir = null;
		/**
		 * Cells per column in compact view. rebuild updates it only while the compact view is
		 * active.
		 */
		private int rows = 1;

		public void setDir(AbstractCatalogItem dir)
		{ this.dir = dir; rebuild(false); }

		public void rebuild(boolean keepSelection)
		{
			if (!isDetailedView) rows = listHeight/20;
			AbstractCatalogItem selectedItem = null;
			// The selection is read before fireTableStructureChanged, because the structure change
			// resets the table's selection and recreates its columns.
			if (keepSelection && dir != null)
				selectedItem = dir.getRoot().getAppListSelection();
			fireTableStructureChanged();
			setColumnWidths();
			if (selectedItem != null) {
				selectedItem.setSelected(false);
				looking:
				for (int row = 0; row < getRowCount(); row++) {
					for (int column = 0; column < getColumnCount(); column++) {
						// The search uses equals and selects the first matching cell, scanning
						// across each row before moving to the next.
						if (!selectedItem.equals(getValueAt(row, column))) continue;
						changeSelection(row, column, true, false);
						break looking;
					}
				}
			} else {
				// With nothing to restore, the overridden clearSelection also clears the root's
				// app-list selection.
				clearSelection();
			}
		}

		public boolean isCellEditable(int rowIndex, int columnIndex)
		{ return false; }

		public void setValueAt(Object value, int rowIndex, int columnIndex)
		{}
	
		public int getRowCount()
		{
			if (dir == null) return 0;
			if (isDetailedView) return dir.getItemCount();
			// In compact view the row count is always rows, even when the directory holds fewer
			// items.
			return rows;
		}
	
		public int getColumnCount()
		{
			if (dir == null) return 0;
			if (isDetailedView) return COLUMNS.length;
			// For example, 7 items with 3 rows give 7/3+1 = 3 columns. 6 items with 3 rows also
			// give 3 columns, and the third one is all empty.
			return (dir.getItemCount()/rows) + 1;
		}
	
		public Class getColumnClass(int columnIndex)
		{
			if (columnIndex == 0 || !isDetailedView)
				return AbstractCatalogItem.class;
			return String.class;
		}
	
		public String getColumnName(int columnIndex)
		{
			if (isDetailedView) {
				return COLUMNS[columnIndex];
			} else {
				return null;
			}
		}
	
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			if (isDetailedView) {
				if (rowIndex < 0 || rowIndex >= dir.getItemCount()) return null;
				AbstractCatalogItem item = dir.getItem(rowIndex);
				if (columnIndex == 0) return item;
				// Columns 1 and 2 have values only for ApplicationItem. For any other item they
				// are null.
				if (item instanceof ApplicationItem) {
					switch (columnIndex) {
					case 1:
						return ((ApplicationItem)item).getHelp_url();
					case 2:
						KeeperItem keeper = ((ApplicationItem)item).getKeeper(0);
						return keeper == null ? null : keeper.getName();
					default:
					}
				}
			} else {
				// Column-major order: with 3 rows, cell (row 1, column 2) maps to position 2*3+1 =
				// 7.
				int pos = columnIndex*rows + rowIndex;
				if (pos < 0 || pos >= dir.getItemCount()) return null;
				if (pos < dir.getItemCount())
					return dir.getItem(pos);
			}
			return null;
		}

		public Point findItem(Object item)
		{
			if (item == null || dir == null) return null;
			int index = -1;
			for (int i = 0; i < dir.getItemCount(); i++) {
				if (item.equals(dir.getItem(i))) { index = i; break; }
			}
			if (index == -1) return null;
			// Works out the inverse of getValueAt. With 3 rows, index 7 gives column 2 and row 1,
			// returned as Point(1, 2).
			if (isDetailedView) return new Point(index, 0);
			int column = index / rows;
			int row = index - column*rows;
			return new Point(row, column);
		}
	}

	class AppListColumnModel extends DefaultTableColumnModel
	{
		private static final long serialVersionUID = 1L;

		public AppListColumnModel()
		{ super(); }

		/**
		 * Ignoring moves keeps the columns from being reordered by dragging, so view column
		 * indices stay equal to model indices.
		 */
		public void moveColumn(int columnIndex, int newIndex)
		{}
	}
}
