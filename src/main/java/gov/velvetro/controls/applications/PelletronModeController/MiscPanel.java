/*
 * Shows one of three views chosen from a Commands popup: a continuous log filtered by a start
 * date, an end date and search text; an editable channel-to-device mapping that can be saved; and
 * a list of template locks whose checked rows can be deleted. setupPanel rebuilds the whole panel
 * for the current view: a row of controls goes at the top, and a table backed by a DisplayModel
 * goes in the centre. The model loads its rows once, when it is built. Buttons, menu items and
 * text fields all go to action(), which picks its branch by the type and name of the event source.
 * The view number, the date range and the search text are kept between rebuilds, so switching
 * views keeps the log filter.
 */
package gov.velvetro.controls.applications.PelletronModeController;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * <p>Title: MiscPanel</p>
 *
 * <p>Description: Miscellaneous Panel</p>
 *
 *
 */
public class MiscPanel extends GenericPanel {

  private Template template = null;
  private Security security = null;

  /**
   * MiscPanel
   */
  public MiscPanel(Template template, Security security) {
    this.template = template;
    this.security = security;
    setupPanel();
  }

  /* generic methods: */

  private int view = 1;          // 1 = continuous log, 2 = channel mapping, 3 = locks
  private JPanel[] panel = null; // [0] = up panel, [1] = down panel
  private JScrollPane pane = null; // down pane
  /**
   * Times are in milliseconds since the epoch, matching Date.getTime(); the log query divides them
   * by 1000 to get seconds.
   */
  private long start = new java.util.Date().getTime() - 604800000; // default = past week
  private long end = new java.util.Date().getTime() + 86400000;    // default = plus one day
  private String search = "";    // Search argument


  /**
   * setupPanel
   */
  public void setupPanel() {
    // Resets the font and the action handler before the inherited button, field and popup helpers
    // use them.
    font = new Font("Arial", Font.BOLD, 10);
    action = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        action(e);
      }
    };
    // Drops everything from the previous view so that a view switch starts from an empty panel.
    removeAll();
    panel = new JPanel[2];
    panel[0] = new JPanel(new GridBagLayout());
    panel[1] = new JPanel(new GridBagLayout());
    setLayout(new BorderLayout());
    setupUpperPanel();
    setupLowerPanel();
    }

  /**
   * setupUpperPanel
   */
  private void setupUpperPanel() {
    int[][] grid = null;
    GridBagConstraints c = new GridBagConstraints();
    switch(view) {
      case(1):
        // Each pair is passed to grid() with a row index: row 0 holds the Commands button and the
        // two date controls, and row 1 holds the search label, field and button.
        grid = new int[][]{{0,1},{1,1},{2,1},{3,1},{4,1}, {0,1},{1,3},{4,1}};
        c.fill = GridBagConstraints.BOTH;
        panel[0].add(button("Commands","Commands",160,20),grid(c,grid[0],0));
        panel[0].add(label("Starting Date",160,20),grid(c,grid[1],0));
        panel[0].add(field("Start",""+date(start),"",160,20),grid(c,grid[2],0));
        panel[0].add(label("    Ending Date",160,20),grid(c,grid[3],0));
        panel[0].add(field("End",""+date(end),"",160,20),grid(c,grid[4],0));
        panel[0].add(label("Search Text",160,20),grid(c,grid[5],1));
        panel[0].add(field("Search",search,"",480,20),grid(c,grid[6],1));
        panel[0].add(button("Search","Search",160,20),grid(c,grid[7],1));
        break;
      case(2):
        // The channel mapping and lock views share a layout, with a wide blank label after the two
        // buttons to fill the row.
        grid = new int[][]{{0,1},{1,1},{2,6}};
        c.fill = GridBagConstraints.BOTH;
        panel[0].add(button("Commands","Commands",100,20),grid(c,grid[0],0));
        panel[0].add(button("Save","Save",100,20),grid(c,grid[1],0));
        panel[0].add(label("",600,20),grid(c,grid[2],0));
        break;
      case(3):
        grid = new int[][]{{0,1},{1,1},{2,6}};
        c.fill = GridBagConstraints.BOTH;
        panel[0].add(button("Commands","Commands",100,20),grid(c,grid[0],0));
        panel[0].add(button("Delete","Delete Locks",100,20),grid(c,grid[1],0));
        panel[0].add(label("",600,20),grid(c,grid[2],0));
        break;
      default:

        break;
    }
    add(panel[0],BorderLayout.NORTH);
  }

  /**
   * setupLowerPanel
   */
  private void setupLowerPanel() {
    // Takes the old table out before a new one is added, so each Search press replaces the table.
    if(pane != null) remove(pane);
    // view counts from 1 while model types count from 0, so view 1 (log) uses type 0, and so on.
    setupTable(view-1);
    pane = new JScrollPane(table);
    add(pane,BorderLayout.CENTER);
    validate();
    repaint();
  }

  /**
   * action
   *
   * @param e ActionEvent
   */
  private void action(ActionEvent e) {
    Object object = e.getSource();
    if(object instanceof JButton) {
      JButton button = (JButton)object;
      String name = button.getName();
      if(name.startsWith("Commands")) {
        // The position of each entry fixes the view it selects: entry n leads to view n+1 in the
        // menu-item branch.
        String[] cmds = new String[]{"View Continuous Log","View Channel Mapping","View Template Locks"};
        popup("Commands",cmds,null,null).show(button,0,22);
      }
      else if(name.startsWith("Save")) {
        saveMapping();
      }
      else if(name.startsWith("Delete")) {
        deleteLocks();
      }
      else if(name.startsWith("Search")) {
        // Rebuilds only the table, using start, end and search as they were last set by pressing
        // Enter in their fields; text typed without Enter is not used.
        setupLowerPanel();
      }
    }
    else if(object instanceof JMenuItem) {
      JMenuItem item = (JMenuItem)object;
      String name = item.getName();
      if(name.startsWith("Commands")) {
        // Skips the eight characters of "Commands" and reads the index that follows: a name of
        // "Commands2" gives index 2, which is view 3 (locks).
        view = Integer.parseInt(name.substring(8)) + 1;
        // A full rebuild is needed because both the top controls and the table's columns depend on
        // the view.
        setupPanel();
      }
    }
    else if(object instanceof JTextField) {
      JTextField field = (JTextField)object;
      String name = field.getName();
      String text = field.getText().trim();
      // Selects the field's text so the next typed entry replaces it.
      field.selectAll();
      if(name.startsWith("Start")) {
        // If parsing fails, the error is shown and the earlier value is kept.
        try {start = parse(text);}
        catch(Exception ex) {
          JOptionPane.showMessageDialog(this,ex);
        }
      }
      else if(name.startsWith("End")) {
        try {end = parse(text);}
        catch(Exception ex) {
          JOptionPane.showMessageDialog(this,ex);
        }
      }
      else if(name.startsWith("Search")) {
        search = field.getText().trim();
      }
    }
  }

  /**
   * saveMapping
   */
  private void saveMapping() {
    // Nothing is written unless the security check passes and every row's device can be read.
    if(!isSecure(security,"IRM Channel Mapping Save Halted",5)) return;
    if(!isValidated()) return;
    try {
      Object[][] data = model.getTableData();
      String[] mapping = new String[data.length];
      for(int ii=0; ii<mapping.length; ii++) {
        // Each row becomes "channel@enabled@name@device@p", where enabled is 1 or 0 and p is r or
        // s. For example, the row {"3","Yes","N","DEV","Setting"} becomes "3@1@N@DEV@s".
        String p = (String)data[ii][4];
        p = (p.startsWith("Reading")) ? "r" : "s";
        mapping[ii] = (String)data[ii][0] + "@" + (((String)data[ii][1]).equals("Yes")?1:0) + "@" + (String)data[ii][2]
                      + "@" + (String)data[ii][3] + "@" + p;
      }
      Database.setLimitsMapping(mapping);
      // Runs after the database write so the template reloads the mapping that was just stored;
      // the log entry and the ReloadAll notice then follow.
      template.updateLimits();
      log(security,"IRM Channel Mapping Saved",-1);
      global("ReloadAll");
    }
    catch(Exception ex) {
      JOptionPane.showMessageDialog(this,ex);
    }
  }

  /**
   * isValidated
   *
   * @return boolean
   */
  private boolean isValidated() {
    // Checks each row by doing a single scaled read of its device. Property code 12 is used for
    // Reading rows and 13 for the rest, so a device or property that cannot be read blocks the
    // save.
    boolean valid = true;
    Object[][] data = model.getTableData();
    OneShot one = new OneShot(null);
    // Because valid is part of the loop test, checking stops at the first failure, and only one
    // error dialog is shown.
    for(int ii=0; valid && ii<data.length; ii++) {
      String device = (String)data[ii][3];
      String p = (String)data[ii][4];
      try {
        String[] devices = new String[]{device};
        int[] properties = new int[]{(p.startsWith("Reading"))?12:13};
        one.retrieveScaledData(1,devices,properties,new double[1]);
      }
      catch(Exception ex) {
        valid = false;
        // The number reported is the zero-based row index, not the value in the Channel column.
        JOptionPane.showMessageDialog(this,"Channel " + ii + " : Device Error : " + ex);
      }
    }
    return valid;
  }

  /**
   * deleteLocks
   */
  private void deleteLocks() {
    if(!isSecure(security,"Template Lock Deletion Halted",5)) return;
    try {
      Object[][] data = model.getTableData();
      for(int ii=0; ii<data.length; ii++) {
        // Column 0 holds the Boolean set when the lock rows were loaded and changed through the
        // checkbox editor.
        boolean delete = ((Boolean)data[ii][0]).booleanValue();
        if(!delete) continue;
        String key = (String)data[ii][1];
        String identity = (String)data[ii][2];
        // Each checked lock is released by its key and identity. An exception stops the rest of
        // the loop, so rows after the failing one are left as they are.
        Database.releaseLock(key,identity);
        log(security,"Lock < " + key + " > Deleted",-1);
      }
    }
    catch(Exception ex) {
      JOptionPane.showMessageDialog(this,ex);
    }


  }

  /* table methods: */

  private JTable table = null;
  private DisplayModel model = null;

  /**
   * setupTable
   *
   * @param type int : table type
   */
  public void setupTable(final int type) {
    // Creating a new model queries the data source again, so every table rebuild shows current
    // data.
    model = new DisplayModel(type);
    table = new JTable(model);
    table.setFont(font);
    initColumnSizes(type,table);
    // Only columns 1 and 4 of the channel mapping get combo-box editors; setupColumn does nothing
    // for the other table types.
    setupColumn(type,table,1);
    setupColumn(type,table,4);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setCellSelectionEnabled(true);
    table.setColumnSelectionAllowed(true);
  }

  /**
   * initColumnSizes : initialize column sizes based on table type
   *
   * @param type int : table type
   * @param table JTable : table
   */
  private void initColumnSizes(int type, JTable table) {
    // Each row of widths matches the column count of one table type (4, 5 and 5), and type selects
    // the row.
    int[][] sizes = new int[][]{{200,60,140,400},{80,60,500,80,80},{80,180,180,180,180}};
    for(int jj=0; jj<sizes[type].length; jj++) {
      TableColumn column = table.getColumnModel().getColumn(jj);
      column.setPreferredWidth(sizes[type][jj]);
    }
  }

  /**
   * setupColumn  : set up column based on table type
   *
   * @param type int : table type
   * @param table JTable : table
   * @param col int : column
   */
  public void setupColumn(int type, JTable table, int col) {
    if(type != 1) return;
    try {
      TableColumn column = table.getColumnModel().getColumn(col);
      String[] select = new String[]{"Yes","No"};
      String[] prop = new String[]{"Reading","Setting"};
      // Column 1 offers Yes or No, and any other column offers Reading or Setting, the same words
      // the model and saveMapping use.
      JComboBox comboBox = new JComboBox((col==1)?select:prop);
      column.setCellEditor(new DefaultCellEditor(comboBox));
      DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
      renderer.setToolTipText("Click for combo box");
      column.setCellRenderer(renderer);
    }
    catch(Exception ex) {
    }
  }

  /**
   * Holds the rows for one table type as an Object grid. Its type picks both the column headers
   * and the data source, and edits go straight into the array that getTableData returns.
   */
  private class DisplayModel extends AbstractTableModel {
    protected int type = 0;
    protected String[][] columns = new String[][]{
                                   {"Date","Console","Identity","Text"},
                                   {"Channel","Enabled","Name","Device","Property"},
                                   {"Select","Lock Key","Lock Identity","Lock Started","Lock Updated"}
                                   };
    protected Object[][] tableData = null;

    public DisplayModel(int type) {
      this.type = type;
      setupModel();
    }

    private void setupModel() {
      try {
        switch(type) {
          case(0):   // continuous log
            // Converts the millisecond range to whole seconds for the log query.
            String[][] data = Database.getLog((int)(start/1000),(int)(end/1000),search);
            for(int ii=0; ii<data.length; ii++) {
              int[] nn = new int[]{0,0,0,0};
              for(int jj=0; jj<nn.length; jj++) {
                try {
                  // Tries to read each of the first four columns as an integer; a column that does
                  // not parse stays 0.
                  nn[jj] = Integer.parseInt(data[ii][jj]);
                }
                catch(Exception ex) {
                }
              }
              // Column 0 holds seconds; it is turned into a display date. A value that does not
              // parse is shown as time 0.
              data[ii][0] = "" + date(nn[0]*1000L);
              // A console value of -1 is shown blank; text that does not parse gives 0 and is kept
              // as it is.
              data[ii][1] = (nn[1] == -1) ? "" : data[ii][1];
            }
            tableData = new Object[data.length][columns[type].length];
            for(int ii=0; ii<tableData.length; ii++) {
              for(int jj=0; jj<columns[type].length; jj++) {
                tableData[ii][jj] = data[ii][jj];
              }
            }
            break;
          case(1):   // channel mapping
            // Refreshes the template's limits first so the mapping read next is up to date.
            template.updateLimits();
            String[][] mapping = template.getChannelMapping();
            tableData = new Object[mapping.length][columns[type].length];
            for(int ii=0; ii<tableData.length; ii++) {
              for(int jj=0; jj<mapping[0].length; jj++) {
                int n = 0;
                try {n = Integer.parseInt(mapping[ii][jj].trim());}
                catch(Exception exi) {
                }
                String p = mapping[ii][jj].trim();
                p = p.equals("r")?"Reading":"Setting";
                // Column 1 shows "No" for 0 or for text that does not parse, and "Yes" for any
                // other integer. Column 4 shows "Reading" only for "r", and "Setting" for anything
                // else.
                tableData[ii][jj] = (jj==1)?(n==0?"No":"Yes"):(jj==4)?p:mapping[ii][jj];
              }
              // A mapping with only four columns has no property, so every row is given "Reading".
              if(mapping[0].length == 4) tableData[ii][4] = "Reading";
            }
            break;
          case(2):   // locks
            String[][] locks = Database.getLocks();
            tableData = new Object[locks.length][columns[type].length];
            for(int ii=0; ii<tableData.length; ii++) {
              for(int jj=0; jj<columns[type].length; jj++) {
                // Column 1 takes lock fields 0 and 1, and columns 3 and 4 turn lock fields 2 and 3
                // from seconds into dates. A time that does not parse ends loading through the
                // outer catch.
                tableData[ii][jj] = (jj == 0) ? ""+(ii+1):
                                                (jj <= 2) ? locks[ii][jj-1]:
                                                              ""+date(1000L*Integer.parseInt(locks[ii][jj-1]));
              }
              // Replaces the row number with false so the Select column holds Booleans, which
              // JTable draws and edits as checkboxes.
              tableData[ii][0] = new Boolean(false);
            }
            break;
          default:

            break;
        }
      }
      catch(Exception ex) {
        // Errors are only printed; if no data was built, the table is left empty.
        ex.printStackTrace();
        if(tableData == null) tableData = new Object[0][columns[type].length];
      }
    }

    public synchronized int getColumnCount() {return columns[type].length;}
    public synchronized int getRowCount() {return tableData.length;}
    public synchronized String getColumnName(int col) {return columns[type][col];}
    public synchronized Object getValueAt(int row, int col) {
      // Negative indices return null instead of reaching the array.
      return (row < 0 || col < 0) ? null : tableData[row][col];
    }
    public synchronized Object[][] getTableData() {return tableData;}
    /**
     * The column class comes from row 0, which is how the Boolean Select column gets its checkbox
     * renderer.
     */
    public synchronized Class getColumnClass(int c) {return getValueAt(0,c).getClass();}

    public synchronized boolean isCellEditable(int row, int col) {
      // Every cell of the channel mapping can be edited, only the Select column of the lock list
      // can, and no cell of the log can.
      return (type == 1) || (type == 2 && col == 0);
    }

    public synchronized void setValueAt(Object value, int row, int col) {
      // Writes into the shared array, so saveMapping and deleteLocks see the user's edits without
      // a copy.
      tableData[row][col] = value;
    }

    public synchronized void tableChanged(TableModelEvent e) {
    }
  }


}
