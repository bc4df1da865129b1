/*
 * Shows a page of index items as a JTable backed by DataTableModel, with columns chosen by a
 * DisplayType and then kept in model order, and renderers, editors, row height, grid and widths
 * taken from a DataTheme. Pages with no items are fetched on a worker thread and installed on the
 * event thread only if they are still the latest request. processKeyBinding records F2, Enter or
 * Delete in editKey, and editCellAt reads it, so those keys can trigger different actions per
 * column. Property change events ("ready", "theme", "focus_release" and others) report state to
 * listeners.
 */
package gov.velvetro.controls.applications.jpp.swing;

import gov.velvetro.controls.applications.jpp.acquire.Control;
import gov.velvetro.controls.applications.jpp.acquire.ErrorValue;
import gov.velvetro.controls.applications.jpp.acquire.RedirectDescriptor;
import gov.velvetro.controls.applications.jpp.acquire.Status;
import gov.velvetro.controls.applications.jpp.index.DeviceItem;
import gov.velvetro.controls.applications.jpp.index.IndexItem;
import gov.velvetro.controls.applications.jpp.index.PageFactory;
import gov.velvetro.controls.applications.jpp.index.PageItem;
import gov.velvetro.controls.applications.jpp.themes.DataTheme;
import gov.velvetro.controls.applications.jpp.themes.DataThemeManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

// extensible table
// columns: see DataColumns specification
public class DataTable extends JTable {
	private static final long serialVersionUID = 1L;
	
	// theme, display type, cell renderers and editors
	private DataTheme theme = DataThemeManager.getDefaultTheme();
	private DisplayType displayType = DisplayType.getDefaultType();
	/**
	 * The renderers and editors are built with the starting theme and are updated in place by
	 * applyTheme, so a theme change never reinstalls them.
	 */
	private AbstractCellEditor dataCellEditor = new DataCellEditor(theme);
	private AbstractCellEditor nameCellEditor = new NameCellEditor(theme);
	private AbstractCellRenderer cellRenderer = new DataCellRenderer(theme);
	private AbstractCellRenderer statusRenderer = new StatusRenderer(theme);
	private AbstractCellRenderer controlRenderer = new ControlRenderer(theme);  
	private AbstractCellRenderer commentRenderer = new CommentRenderer(theme);
	private HeaderRenderer headerRenderer = new HeaderRenderer(theme);
	/**
	 * A child pane given the table's own bounds in setBounds; it paints comment rows as full-width
	 * strips over the grid.
	 */
	private CommentPane commentPane = new CommentPane();
	
	/**
	 * Key code of the last unmodified F2, Enter or Delete press, or -1 after any other keystroke;
	 * editCellAt reads it to tell these keys apart from double clicks.
	 */
	private int editKey = -1;
	private JPopupMenu popup = null;    
	private JPopupMenu controlPopup = new JPopupMenu();
	/**
	 * The device that the open control popup acts on; it is set by showControlPopup and cleared
	 * once a command is chosen.
	 */
	private DeviceItem controlPopupDevice = null;
	/**
	 * Status text shown while the table is not ready; setReady sets it to null when the table
	 * becomes ready.
	 */
	private String message = null;
	private JPopupMenu errorPopup = new JPopupMenu();

	public DataTable() { 
		// The model receives this table as its owner; free later detaches it again.
		setModel(new DataTableModel());  
		((DataTableModel)getModel()).setOwner(this);
		 
		setBorder(null);
		setDefaultRenderer(String.class, cellRenderer);
		setDefaultRenderer(Number.class, cellRenderer);
		setDefaultRenderer(Boolean.class, cellRenderer);
		setDefaultRenderer(Status.class, statusRenderer);
		setDefaultRenderer(Control.class, controlRenderer);        
		getTableHeader().setDefaultRenderer(headerRenderer);  

		setDefaultEditor(String.class, nameCellEditor);
		setDefaultEditor(Number.class, dataCellEditor);
		
		// Replaces JTable's Tab and Shift+Tab cell navigation with the focus manager's default
		// traversal keys, so these keys move focus out of the table.
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
				KeyboardFocusManager.getCurrentKeyboardFocusManager().getDefaultFocusTraversalKeys(
				KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
				KeyboardFocusManager.getCurrentKeyboardFocusManager().getDefaultFocusTraversalKeys(
				KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setCellSelectionEnabled(true);
		
		// CommentPane passes hasFocus() to the comment renderer, so a commented selected row must
		// repaint whenever focus changes.
		addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				repaintComment();
			}
			public void focusLost(FocusEvent e) {
				repaintComment();
			}

		});
		
		setAutoResizeMode(AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		// Reordering is off because arrangeColumns keeps the view order equal to the model order.
		getTableHeader().setReorderingAllowed(false);
			
		// do actual settings
		applyTheme();
		applyDisplayType();
			
		// add comment pane
		commentPane.validate();
		// Index 0 puts the pane first in z-order, so Swing paints it above the table's other
		// children.
		add(commentPane,0);
		
		// When a keystroke starts editing, the editor component takes the focus.
		setSurrendersFocusOnKeystroke(true); 

        // Enter and Delete share the action bound to F2. All three keys therefore end up in
        // editCellAt, which uses editKey to tell them apart.
        InputMap im = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // enter performs same as F2
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0,false),
				im.get(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, false)));
        // delete performs same as F2
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0,false),
				im.get(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, false)));
        
        // ctrl+home -> show activation page
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME,KeyEvent.CTRL_MASK,false),
				"ShowActivation");
		// Escape is bound only while the table itself has focus; the action just fires
		// "focus_release" and leaves the focus move to listeners.
		getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
				"ReturnFocus");
	   
		getActionMap().put("ReturnFocus", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent arg0) {
				DataTable.this.firePropertyChange("focus_release", false, true);
			}
		});
	
		getActionMap().put("ShowActivation", new AbstractAction() {
			private static final long serialVersionUID = 1L;
			
			public void actionPerformed(ActionEvent arg0) {
				DataTable.this.firePropertyChange("show_activation", false, true);
			}
		});
		
		addMouseListener(new MouseAdapter() {

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					// popup is the menu given to setPopupMenu. It opens on release, on platforms
					// that report the popup trigger there.
					popup.show(DataTable.this, e.getX(), e.getY());
				}
			}
			
			public void mouseClicked(MouseEvent e) {
		        // Only a double click with the first button goes on. It must land on an editable
		        // device row in model column 10 whose device has a Control. The click offset
		        // inside the cell then goes to doControl.
		        if (e.getButton() != MouseEvent.BUTTON1 || e.getClickCount() <= 1) return;

				Point p = e.getPoint();
				int c = columnAtPoint(p);
				int r = rowAtPoint(p);
				if (c < 0 || convertColumnIndexToModel(c) != 10) return;
				DeviceItem item = getDeviceAt(r);
				if (item == null) return;
				if (!isCellEditable(r,c)) return;
				if (item.getControl() == null) return;
				Rectangle cell = getCellRect(r, c, false);

				doControl(item,p.x - cell.x,p.y - cell.y);
			}
		});
		  
		ActionListener controlListener = new ActionListener() {

			// The menu item's action command is the command index as text. It is parsed back and
			// passed to the model's setControl with the device's index and column 18.
			public void actionPerformed(ActionEvent e) {
				if (controlPopupDevice == null) return;
	    		((DataTableModel)DataTable.this.getModel()).setControl(controlPopupDevice.getIndex(), 18,
                                                     new Integer(Integer.parseInt(e.getActionCommand())));
				controlPopupDevice = null;
			}
		};

		int count = Control.getCommandCount();
		// Item i gets action command i, so a menu position equals a command number, which
		// showControlPopup relies on.
		for (int i = 0; i < count; i++) {
			JMenuItem item = new JMenuItem(Control.getCommandName(i));
			item.setActionCommand(Integer.toString(i));
			item.addActionListener(controlListener);
			controlPopup.add(item);
		}
		
		// The error popup holds one ErrorComponent, which editCellAt later fetches as component 0.
		errorPopup.add(new ErrorComponent(errorPopup));
	}
	
	// asynchronous page request
	private Thread thread = null;
	/**
	 * Id of the page now being downloaded, or -1 when nothing is pending; results with any other
	 * id are discarded.
	 */
	private long requestedId = -1;
	/**
	 * Synchronized on the table, as is the event-thread callback, so requestedId changes one at a
	 * time. Example: a request for id 5, then one for id 7, leaves requestedId at 7, so the id 5
	 * result is dropped when it arrives. A null download still passes the check and clears the
	 * page.
	 */
	public synchronized void openPage(PageItem requestedPage) {
		if(requestedPage != null && requestedPage.equals(getPage())) return;
		removeEditor();

		if(requestedPage != null) {

			// A page that already has items is shown at once. Resetting requestedId makes any
			// download still running stop matching, unless its id is -1.
			if(requestedPage.getCount() > 0) {
				requestedId = -1;
				((DataTableModel)getModel()).setPage(requestedPage);
				setReady(true,null);
				return;
			}

			// Asking again for the id already loading starts no second thread.
			if(requestedPage.getId() != requestedId) {
				requestedId = requestedPage.getId();
				thread = new Thread(new Runnable() {

	   				public void run() {
	   					PageItem downloaded = PageFactory.getPage(requestedPage);
	   					SwingUtilities.invokeLater(new Runnable() {
	   						public void run() {
	   							synchronized (DataTable.this) {
	   								if (downloaded != null && downloaded.getId() != requestedId) return;
	   								requestedId = -1;
	   								((DataTableModel)getModel()).setPage(downloaded);
	   								setReady(true,null);
	   							}
	   						}
	   					});
	   				}
	   			});
				// The table is marked not ready before the thread starts, so the loading state is
				// always reported before the result.
				setReady(false,"Loading page");
				thread.start();
			}
		} else {
			((DataTableModel)getModel()).setPage(null);
		}
	}
	
	public PageItem getPage() { 
		return ((DataTableModel)getModel()).getPage(); 
	}

	private boolean ready = true;
	
	void setReady(boolean ready, String message) {
		this.ready = ready;
		// The old value is always the opposite of the new one, so "ready" fires on every call,
		// even when the value does not change.
		this.message = this.ready ? null : message;
		firePropertyChange("ready",!this.ready,this.ready);
	} 
	
	void notifyPageActivated(PageItem activable) {
		firePropertyChange("page_activated",null,activable);
	}
	
	public boolean isReady() {
		return ready;
	}
	
	public String getMessage() {
		return message;
	}
	
	/**
	 * CommentPane.paint subtracts this y from each row's top when it places comment strips.
	 */
	public void setBounds(int x,int y,int width,int height) {
		commentPane.setBounds(x,y,width,height);
		super.setBounds(x,y,width,height);
	}

	/**
	 * The theme is always stored and "theme" always fires (old value null). Only a different theme
	 * is applied and saved, and the return value says whether it changed. A null theme throws
	 * NullPointerException.
	 */
	public boolean setTheme(DataTheme theme) {
		if(theme == null) throw new NullPointerException();
		boolean equals = theme.equals(this.theme);
		this.theme = theme;
		firePropertyChange("theme", null, DataThemeManager.getThemeName(this.theme));
		if(equals) return false;
		// do actual changes if changed
		applyTheme();
		// save theme
		DataThemeManager.saveTheme(this.theme);
		return true;
	}

	public DataTheme getTheme() {
		return theme;
	}
	
	private void applyTheme() {
		cellRenderer.applyTheme(theme);     
		statusRenderer.applyTheme(theme);
		controlRenderer.applyTheme(theme);
		commentRenderer.applyTheme(theme);
		headerRenderer.applyTheme(theme);
		dataCellEditor.applyTheme(theme);
		nameCellEditor.applyTheme(theme);
		setRowHeight(theme.getRowHeight());
		// Grid-line flags are set directly on JTable's protected fields rather than through their
		// setters.
		showHorizontalLines = theme.isHorizontalLinesVisible();
		showVerticalLines = theme.isVerticalLinesVisible();
		
		// set background
		setBackground(theme.getBackground());
		setGridColor(theme.getGridColor());
		getTableHeader().setBackground(theme.getGridColor());
		
		// set widths
		applyColumnWidths();
		
		clearSelection();
	}
	
	/**
	 * Widths are looked up by model index, so they follow a column wherever it sits. A positive
	 * width gives a resizable column (16 to 900 px, preferred at that width). Zero or a negative
	 * width fixes both minimum and maximum at its magnitude: -40 gives a fixed 40 px column, and 0
	 * collapses the column.
	 */
	private void applyColumnWidths() {
		for (int i = 0; i < getColumnCount(); i++) {
			int width = theme.getColumnWidth(convertColumnIndexToModel(i));
			TableColumn tc = getColumnModel().getColumn(i);
			if (width > 0) {
				tc.setMinWidth(16);
				tc.setMaxWidth(900);
				tc.setPreferredWidth(width);
			} else {
				tc.setMinWidth(-width);
				tc.setMaxWidth(-width);
			}
		}
	}
	
	public void setDisplayType(DisplayType displayType) {
		if(displayType == null) throw new NullPointerException();
		boolean equals = displayType.equals(this.displayType);
		this.displayType = displayType;
		firePropertyChange("displayType", null, this.displayType);
		// Only a different display type changes columns and widths and is saved; the event fires
		// either way.
		if(equals) return; // no changes
		
		// apply changes to the table
		applyDisplayType();
		applyColumnWidths();
		
		// save for later
		this.displayType.save();
	}

	public DisplayType getDisplayType() {
		return displayType;
	}
	
	/**
	 * New columns are appended at the end with the model's header name, and hidden ones are
	 * removed. arrangeColumns then moves the appended columns into model order.
	 */
	private void applyDisplayType() {
		// set visibility of the table columns
		for(int i = 0; i < DataColumns.getColumnCount(); i++) {
			int index = convertColumnIndexToView(i);
			if(displayType.isColumnVisible(i)) {         // column should be visible
				if(index == -1) {                         // column is not present
					// add a column as per its index
					TableColumn column = new TableColumn(i);
					column.setHeaderValue(getModel().getColumnName(i));
					getColumnModel().addColumn(column);
				}
			} else {                                     // column should not be visible
				if(index != -1) {                         // column is present
					// remove column
					getColumnModel().removeColumn(getColumnModel().getColumn(index));
				}
			}
		}

		// arrange columns
		arrangeColumns();
		clearSelection();
	}

	/**
	 * An insertion sort on model indexes: each view column moves before the first earlier column
	 * with a larger model index. Example: view order [0,2,5,3] puts 3 at position 2, giving
	 * [0,2,3,5].
	 */
	private void arrangeColumns() {
		for(int i = 1; i < getColumnCount(); i++) {
			for(int j = 0; j < i; j++) {
				if(convertColumnIndexToModel(i) < convertColumnIndexToModel(j)) {
					moveColumn(i,j);
					break;
				}
			}
		}
	}
	
	// set unit index
	public void setUnitIndex(int index) {
		((DataTableModel)getModel()).setUnitIndex(index);
		// The old value is -1, so "units" fires for every index except -1.
		firePropertyChange("units",-1,index);
	}
	
	// return unit index
	public int getUnitIndex() {
		return ((DataTableModel)getModel()).getUnitIndex();
	}
	
	public void setRedirection(RedirectDescriptor descriptor) {
		((DataTableModel)getModel()).setRedirection(descriptor);
		repaint();
	}
	
	public RedirectDescriptor getRedirection() {
		return ((DataTableModel)getModel()).getRedirection();
	}

	public boolean isHex() {
		// True only when the unit index is 2.
		return getUnitIndex() == 2;
	}
	
	// stop table from processing messages
	public void free() {	
		((DataTableModel)getModel()).setPage(null);
		((DataTableModel)getModel()).setOwner(null);
	}

	/**
	 * Instead of leaving nothing selected, this selects cell (0,0) whenever the table has rows and
	 * columns. Theme and display-type changes rely on it to reset the selection.
	 */
	public void clearSelection() {
		if(getRowCount() > 0 && getColumnCount() >0) {
			setRowSelectionInterval(0,0);
			setColumnSelectionInterval(0,0);
		} else {
			super.clearSelection();
		}
	}
	
	private void repaintComment() {
		int row = getSelectedRow();
		
		// Only the selected row's full-width strip is repainted, and only when that row has a
		// comment.
		if(!((DataTableModel)getModel()).getComments().containsKey(new Integer(row))) return;
		Rectangle r = super.getCellRect(row,0,false);
		r.setLocation(0,r.y);
		r.setSize(getWidth()-1,r.height);
		repaint(r);
	}
	
	public boolean editCellAt(int row, int col, java.util.EventObject e) {
		// A running editor is cancelled rather than stopped, so its pending value is dropped
		// before a new edit starts.
		if (cellEditor != null) {
			cellEditor.cancelCellEditing();
			setCellEditor(null);
		}
		
		if (row < 0 || row >= getRowCount() || col < 0 || col >= getColumnCount()) return false;
		
		IndexItem item = getPage().getItem(row);
		int modelCol = convertColumnIndexToModel(col);
		// On device rows, Enter or a double click in model column 8 or 16 whose value is an
		// ErrorValue opens the error popup just below the cell instead of editing.
		if ((item instanceof DeviceItem) && 
			(modelCol == 16 || modelCol == 8) && 
			(editKey == KeyEvent.VK_ENTER ||
			 e instanceof MouseEvent && ((MouseEvent)e).getClickCount() > 1)) {
			Number value = null;
			switch(modelCol) {
			case 8:
				value = ((DeviceItem)item).getSettingValue();
				break;
			case 16:
				value = ((DeviceItem)item).getReadingValue();
				break;
			}
			if (value instanceof ErrorValue) {
				Rectangle r = getCellRect(row, col, false);
				((ErrorComponent)errorPopup.getComponent(0)).setError(((ErrorValue)value).getFacilityCode(), ((ErrorValue)value).getErrorNumber());
				errorPopup.show(this, r.x, r.y + r.height + 1);
				return false;
			}
		}
		
		if (!isCellEditable(row, col)) return false;
		
		// editing these columns moves to model column 1
		if(modelCol == 0 || modelCol == 3 || modelCol == 2) {
			int colIndex = convertColumnIndexToView(1);
			if(colIndex >= 0) {
				modelCol = 1;
				col = colIndex;
				setColumnSelectionInterval(colIndex, colIndex);
			}
		}
		
		switch(modelCol) {
	        case 18:
	        	// Model column 18 never gets an in-cell editor. F2, Enter or a double click opens
	        	// the control popup instead.
	        	if(editKey == KeyEvent.VK_F2 ||
	        	   editKey == KeyEvent.VK_ENTER ||
					e instanceof MouseEvent && ((MouseEvent)e).getClickCount() > 1) showControlPopup(row,col);
	        	return false;
			
	        case 8:
	            // An in-cell editor opens only for a device with mode 13 whose isCtrlSet() is
	            // false.
	            if((item instanceof DeviceItem) && 
	            	((DeviceItem)item).hasMode(13) &&
	            	!((DeviceItem)item).isCtrlSet()) {
	            	return super.editCellAt(row,col,e);
	            }
	            return false;
	            
	        case 15:
            	// Toggles the flag through setValueAt: null or false becomes true, and true
            	// becomes false.
            	if(editKey == KeyEvent.VK_F2 || 
            	   editKey == KeyEvent.VK_ENTER ||
            	   e instanceof MouseEvent && ((MouseEvent)e).getClickCount() > 1) {
		                Boolean value = (Boolean)getValueAt(row,col);
		                if(value == null || !value.booleanValue()) value=new Boolean(true);
		                else value = new Boolean(false);
		        		setValueAt(value,row,col);
	            	}
	            return false;
	            
	        case 7:
	        	// Enter or a double click writes null; F2 does nothing here.
	        	if(editKey == KeyEvent.VK_ENTER ||
	             	   e instanceof MouseEvent && ((MouseEvent)e).getClickCount() > 1) {
	        		setValueAt(null,row,col);
	        	}
	            return false;
	            
	        case 1:
	            // Delete writes null and moves the selection down one row, unless it is the last
	            // row. Other triggers open the normal editor.
	            if(editKey == KeyEvent.VK_DELETE) {
	        		setValueAt(null,row,col);
	                // select next row
	                if(row < getRowCount() - 1) {
	                	setRowSelectionInterval(row + 1 , row + 1);
	                }
	                return false;
	            }
	            boolean res= super.editCellAt(row,col,e);
	            System.out.println("res="+res);
	            return res;
	            
	        // Every other column is read-only.
	        default:
	        	break;
		}
		return false;
	}
	
	/**
	 * Same as removeEditor, so the edited value is cancelled, not committed.
	 */
	public void stopEditing() {
		removeEditor();
	}
	
	/**
	 * The editor is cancelled before it is removed. Focus returns to the table only when an editor
	 * was actually present.
	 */
	public void removeEditor() {
		AbstractCellEditor editor = (AbstractCellEditor)getCellEditor();	
		boolean hadEditor = editor != null;
		if(hadEditor) editor.cancelCellEditing(); 
		super.removeEditor();
        if(hadEditor) requestFocus();
	}
	
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
    	// When no editor is open, this decides whether a typed key starts editing through the
    	// "JTable.autoStartsEdit" client property. Example: 'a' or '-' starts editing, while
    	// Ctrl+A or '+' does not. While an editor is open, keys always pass through.
    	if(condition == JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT) {

    		if(getEditorComponent() == null) {
				char c = e.getKeyChar();	

				// can start editing only on letters, digits, spaces, '.', '#' or '-'
				boolean autoEdit = (e.getModifiers() & (KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK)) == 0
            	&& pressed && (Character.isLetterOrDigit(c) || Character.isSpaceChar(c) || c == '.' || c == '#' || c == '-');
				// handle control keys
				int keyCode = e.getKeyCode();
				if(e.getModifiers() == 0 && pressed &&
						(keyCode == KeyEvent.VK_F2 || keyCode == KeyEvent.VK_ENTER || keyCode == KeyEvent.VK_DELETE)) {
					editKey = keyCode;
				} else {
					editKey = -1;
				}
				// set autostart edit property
				putClientProperty("JTable.autoStartsEdit", new Boolean(autoEdit));
			} else {
				// set autostart edit property
				putClientProperty("JTable.autoStartsEdit", new Boolean(true));
    		}
    	}
    	return super.processKeyBinding(ks, e, condition, pressed);
    }
 	    
	public void setPopupMenu(JPopupMenu popup) {
		this.popup = popup;
	}
		
	/**
	 * x and y are offsets inside the cell. Buttons sit in 30 px slots starting 3 px in, and a
	 * click counts only 3 to 25 px into a slot and between 3 px and rowHeight-4 vertically.
	 * Example: x=70 gives 67, slot 2, remainder 7, so commands[2] is written to model column 10.
	 * x=60 gives remainder 27 and is ignored.
	 */
	private void doControl(DeviceItem item, int x, int y) {
        // click must be within the button height
        if(y < 3 || y > getRowHeight()-4) return;
        x -= 3;

        int ncmd = x     /    30;
        int nrem = x     % 	30;
        if(nrem < 3 || nrem > 25) return; // click is not on the button
		int commands[] = item.getControl().getCommands();
                 
        if(ncmd >= commands.length) return; // nonexistent command
        getModel().setValueAt(new Integer(commands[ncmd]),item.getIndex(),10);
	}
		
	/**
	 * Item i shows only if i is among the device's commands. Arrays.binarySearch needs that array
	 * sorted ascending. The popup opens just below the cell.
	 */
	private void showControlPopup(int row, int col) {
		DeviceItem item = getDeviceAt(row);
		if(item == null) return;
		
		Control control = item.getControl();
	    if(control == null) return;
	    
	    int[] commands = control.getCommands();
        int count = controlPopup.getComponentCount();
        for(int i = 0; i < count; i++) {
        	((JMenuItem)controlPopup.getComponent(i)).
        	setVisible(Arrays.binarySearch(commands,i) >= 0);
        }
        
        Rectangle r = getCellRect(row,col,false);        
	    controlPopupDevice = item; 
        controlPopup.show(this,r.x,r.y+r.height);
     }
			
	/**
	 * Returns null for a negative row, when there is no page, or when the row's item is not a
	 * DeviceItem.
	 */
	private DeviceItem getDeviceAt(int row) {
		if(row < 0) return null;
		PageItem page = getPage();
		if(page == null) return null;
		IndexItem item = page.getItem(row);
		if(!(item instanceof DeviceItem)) return null;
		return (DeviceItem)item;
	}

	/**
	 * While a redirection is active, the node name is drawn in XOR mode over the painted table,
	 * centered both ways. Example: height 200, ascent 12 and descent 3 give baseline
	 * (200+12-3-1)/2 = 104.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		
		if(!((DataTableModel)getModel()).getRedirection().isRedirect()) return;
		
		char[] c = ((DataTableModel)getModel()).getRedirection().getNode().toCharArray();
		int count = c.length;
		
		FontMetrics fm = g.getFontMetrics(theme.getRedirectFont());
		
		int y = (getHeight() + fm.getAscent() - fm.getDescent() - 1) / 2;
		int x = (getWidth() - fm.charsWidth(c,0,count)) / 2;
		
		g.setColor(Color.WHITE);
		g.setXORMode(theme.getRedirectColor());
		g.setFont(theme.getRedirectFont());
		g.drawChars(c,0,count,x,y);
	}

	/**
	 * Each commented row is drawn by commentRenderer with column -1 into a full-width strip one
	 * pixel shorter than the row, placed at row*h - y. Example: row 3, h 20, y 0 gives a strip at
	 * y 60, 19 px high. Each child Graphics is disposed in finally.
	 */
	class CommentPane extends JComponent {
		private static final long serialVersionUID = 1L;

		public void paint(Graphics g) {
			int h = getRowHeight();
			int y = getBounds().y;
			int w = getBounds().width - 1;
			
			Map comments = ((DataTableModel)DataTable.this.getModel()).getComments();
			for(Iterator i = comments.keySet().iterator(); i.hasNext();) {
				int row = ((Integer)i.next()).intValue();
				Component c = commentRenderer.getTableCellRendererComponent(DataTable.this,
				comments.get(new Integer(row)),DataTable.this.isRowSelected(row),
				DataTable.this.hasFocus(),row,-1);
				c.setBounds(0,0,w,h-1);
				Graphics gc = g.create(0, row * h - y, w, h-1);
				try { c.paint(gc); } finally { gc.dispose();}
			}
		}
	};
}
