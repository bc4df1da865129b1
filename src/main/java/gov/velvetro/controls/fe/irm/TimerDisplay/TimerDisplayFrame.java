/*
 * Main window of the timer display: one table over TimerTableModel, with renderers and editors
 * chosen per column, and open, save and close actions placed in the frame's action map. Opening
 * clears the table, writes each record's trimmed DeviceName into column 0 at its Row, then calls
 * model.timerInfo.getData() once. Saving gathers column-0 names up to the first empty one and
 * stores them with the user name, the title and a chosen machine category. A user name, once
 * entered, is reused by later opens and saves.
 */
package gov.velvetro.controls.fe.irm.TimerDisplay;

import gov.velvetro.controls.fe.irm.ParamPage.DBDataAccess;
import gov.velvetro.controls.fe.irm.ParamPage.PageInfo;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.MenuElement;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class TimerDisplayFrame extends JControlsFrame {
	private static final long serialVersionUID = 1L;
	JTable table;
	TimerTableModel model;

	/**
	 * Stays null until a name is entered in openDB or saveDB; after that no further prompt is
	 * shown.
	 */
	String userName = null;
	/**
	 * Filled in init from menu 2: each category as "(name)" followed by its items, offered as
	 * choices when saving.
	 */
	String[] menuNames;

	public TimerDisplayFrame() {
		init();
	}

	private void init() {
		AbstractAction openAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				openDB();
			}
		};

		AbstractAction saveAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				saveDB();
			}
		};

		AbstractAction saveAsAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				saveAsDB();
			}
		};

		AbstractAction closeAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				// The background job stops before the table empties.
				model.timerInfo.stopJob();
				model.clearTable();
			}
		};

		AbstractAction machineAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				// The clicked menu item's text is used as the machine name.
				AbstractButton mb = (AbstractButton)e.getSource();
				openDB(mb.getText());
			}
		};

		ActionMap actionMap = getActionMap();
		actionMap.put("OpenAction", openAction);
		actionMap.put("SaveAction", saveAction);
		actionMap.put("SaveAsAction", saveAsAction);
		actionMap.put("CloseAction", closeAction);
		actionMap.put("MachineAction", machineAction);
	
		getContentPane().setLayout(new GridLayout(1,0));

		model = new TimerTableModel(this);
		table = new JTable();
		table.setModel(model);

		JTableHeader th = table.getTableHeader();
		th.setBackground(Color.blue);
		th.setForeground(Color.white);
		th.setResizingAllowed(false);
		th.setReorderingAllowed(false);
		
		table.setBackground(Color.black);
		table.setForeground(Color.white);
		table.setGridColor(Color.lightGray);
		table.createDefaultColumnsFromModel();
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setColumnSelectionAllowed(false);
		table.setCellSelectionEnabled(true);
		table.setDragEnabled(false);

		int totalWidth = 0;

		for (int j=0; j<TimerTableModel.NUMOFCOLS; j++) {
			TableColumn column = table.getColumnModel().getColumn(j);
			column.setPreferredWidth(TimerTableModel.columnWidth[j]);


			// Columns 0 and 3 use the timer editor, which needs the model set so that data is
			// refreshed when an edit ends.
			if(j == 0||j == 3) {
		    TimerCellEditor cellEditor = new TimerCellEditor();
		    TimerCellRenderer cellRenderer = new TimerCellRenderer();
				cellRenderer.setForeground(java.awt.Color.cyan);
				column.setCellRenderer(cellRenderer);

				cellEditor.setModel(model);
				column.setCellEditor(cellEditor);	    
			}

			if(j == 1 || j == 4) {
		    ReadingCellRenderer cellRenderer = new ReadingCellRenderer();
				cellRenderer.setForeground(Color.green);
				column.setCellRenderer(cellRenderer);
				column.setCellEditor(new ReadingCellEditor());
			}

			if(j == 2||j == 5){
		    UnitsCellRenderer cellRenderer = new UnitsCellRenderer();
				column.setCellRenderer(cellRenderer);
			}

			if(j == 6) {
		    ControlCellRenderer cellRenderer = new ControlCellRenderer();
				cellRenderer.setForeground(Color.cyan);
				cellRenderer.setToolTipText("Click to display control register.");
				column.setCellRenderer(cellRenderer);
			}

			// Every column after 6, up to NUMOFCOLS, is an event column.
			if(j > 6) {
		    EventCellRenderer cellRenderer = new EventCellRenderer();
				cellRenderer.setForeground(Color.yellow);
				column.setCellRenderer(cellRenderer);
				column.setCellEditor(new EventCellEditor());	    
			}	

			// The sum of preferred widths (for example, widths 120 and 80 give 200) sets the
			// viewport width; its height is row count times row height, so the whole table shows
			// without scrolling.
			totalWidth = totalWidth + TimerTableModel.columnWidth[j];
		}

		table.addMouseListener( new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				int col = table.columnAtPoint(e.getPoint());
				int row = table.rowAtPoint(e.getPoint());
				// column 6 holds the control register
				if(col == 6) {
					// rowAtPoint gives -1 below the last row, and that value is passed on
					// unchanged.
					model.displayControl(row);
				}
			}
		});

		/*Just to make it pretty make the size allowed*/
		table.setPreferredScrollableViewportSize(new Dimension(
			totalWidth,
			model.getRowCount()*table.getRowHeight()));
		JScrollPane scrollPane = new JScrollPane(table);
		getContentPane().add(scrollPane);
		pack();

		/*Bang on the menu to see which pages are available*/
		JMenu pageMenu = this.getJMenuBar().getMenu(2);
		JPopupMenu jpopupMenu = pageMenu.getPopupMenu();
		MenuElement[] elements = jpopupMenu.getSubElements();
		// Leaves room for ten entries per category, the header plus nine items; a category with
		// more items overflows the array, and unused slots stay null.
		menuNames = new String[elements.length*10];
		int k = 0;
		for(int i=0; i<elements.length; i++) {
			JMenuItem item = (JMenuItem)elements[i];
			menuNames[k++] = "("+item.getText()+")";	
			// Each top-level element is cast to JMenu, so every entry of menu 2 must be a submenu.
			MenuElement[] elements2 = ((JMenu)elements[i]).getPopupMenu().getSubElements();
			for(int j=0; j<elements2.length; j++) {
				item = (JMenuItem)elements2[j];
				menuNames[k++] = item.getText();	
			}
		}
	}	

	void openDB() {
		DBDataAccess dba = new DBDataAccess(this,true);
		ResultSet rs;

		// The first open prompts for the name; Cancel returns before any database call.
		if(userName == null) {
			userName = JOptionPane.showInputDialog(this,
				"User's Name (user=All for all titles) ",
				System.getProperty("user.name"));
			if(userName == null) return;
			rs = dba.open(userName, "TimerDisplayFrame");
		} else {
			rs = dba.open(userName, "TimerDisplayFrame");
			dba.dispose();
		}
		
		try {
			// rs.next has already moved to the first row, so a do-while reads it; an empty result
			// leaves the table and title unchanged.
			if(rs.next()) {
				model.clearTable();
				setTitle(rs.getString("PageTitle").trim());
				do {
					// Row picks the table row, so Row 4 puts the trimmed DeviceName in row 4,
					// column 0.
					model.setValueAt(rs.getString("DeviceName").trim(), rs.getInt("Row"),
						0);
				} while(rs.next());
				model.timerInfo.getData();
			}
		} catch(Exception e) {
			// Any failure is only printed; rows already written stay in the table.
			e.printStackTrace();
		}
	}

	void openDB(String machineName) {
		DBDataAccess dba = new DBDataAccess(this,true);
		System.out.println(machineName);
		
		ResultSet rs = dba.getMachineType("TimerDisplayFrame", machineName);
		
		try {
			if(rs.next()) {
				model.clearTable();
				setTitle(rs.getString("PageTitle").trim());
				do {
					model.setValueAt(rs.getString("DeviceName").trim(), rs.getInt("Row"),
						0);
				} while(rs.next());
				model.timerInfo.getData();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * User's name is saved with the page; the save option
	 * does not add the user to the title.
	 */
	void saveDB() {
		DBDataAccess dba = new DBDataAccess();
		
		JMenuBar b = this.getJMenuBar();
		JMenu m = b.getMenu(2);
		JPopupMenu p = m.getPopupMenu();
	
		if(userName == null) {
			userName = JOptionPane.showInputDialog(this,
				"User's Name (user=All for all titles) ",
				System.getProperty("user.name"));
		}

		// Offers the menu names gathered in init, defaulting to the first; Cancel stops the save.
		String mn = (String)JOptionPane.showInputDialog(this,
		    "Select Machine Category", "Machine", JOptionPane.QUESTION_MESSAGE,null,
		    menuNames, menuNames[0]);
		if(mn == null) return;
		System.out.println(mn);

		String title = JOptionPane.showInputDialog(this,
				"File Name", getTitle());
		if(title == null) return;
		setTitle(title);
		PageInfo pi = new PageInfo();
		pi.user = userName;
		pi.className = getClass().toString();
		pi.title = title;
		pi.machineType = mn;

		Hashtable h = new Hashtable();
		for(int i=0; ;i++) {
			// Stops at the first row whose column 0 is an empty string, so names after a gap are
			// not saved; a null there would throw.
			if(((String)model.getValueAt(i, 0)).length() == 0) break;
			// Maps each name to its row index, so names A, B, then an empty cell give {A=0, B=1};
			// a repeated name keeps its last row.
			h.put(model.getValueAt(i, 0), new Integer(i));
		}
		pi.names = h;
		dba.save(pi);
	}

	/**
	 * Runs the same prompts and save as saveDB, including the new title.
	 */
	void saveAsDB() {
		saveDB();
	}
}
