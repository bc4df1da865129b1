/*
 * Builds a Swing panel that shows a sequencer template's steps in a table and lets an operator
 * choose a state and template, execute or cancel it, and reset a trip. setupPanel rebuilds the
 * upper control rows and the lower table, and registers one AbstractAction with Readings. The same
 * action is handed to Sequence and MouseOverPanel, so button, combo box, menu item and checkbox
 * events, and String messages from those objects, all reach action(e), which dispatches on the
 * type of the source. The template object, the table model and count, a row cursor that execute
 * resets and progress messages advance, are shared across these paths.
 */
package gov.velvetro.controls.applications.PelletronModeController;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class SequencePanel extends GenericPanel
{
   /**
    * Stores the collaborators before setupPanel runs, because setup reads the template and
    * registers with readings.
    */
   public SequencePanel(Template template,
			Readings readings,
			Security security)
   {
      super();
      
      this.template = template;
      this.readings = readings;
      this.security = security;

      setupPanel();
   }

   private Template template             = null;
   private Readings readings             = null;
   private Security security             = null;

   /**
    * Kept so that a rebuild can remove the previous upper panel and scroll pane.
    */
   private JPanel   panel                = null;
   private JScrollPane pane              = null;

   /**
    * Detaches the old action from Readings before making a new one, then registers the new one
    * once both halves are rebuilt. The whole panel is rebuilt on each call, so state changes also
    * come through here.
    */
   public void setupPanel()
   {
      readings.removeAction(action);

      font   = new Font("SansSerif", Font.BOLD, 10);
      // Every event source shares this one action, so action(e) is the single dispatcher.
      action = new AbstractAction() {
	    public void actionPerformed(ActionEvent e)
	    { action(e); }};

      removeAll();
      setLayout(new BorderLayout());

      setupUpperPanel();
      setupLowerPanel();

      readings.setAction(action);
   }

   private JLabel   label                = null;
   /**
    * The three read-only fields for Beam Permit, Trip Channel and Error Channel, filled in this
    * order by "Readings" messages.
    */
   private JTextField fields[]           = new JTextField[3];

   private void setupUpperPanel()
   {
      GridBagConstraints c = new GridBagConstraints();

      // Entries 0–7 place the first row, 8–9 the second and 10–12 the third, matching the last
      // argument given to grid for each component.
      int grid[][]         = { {0,1}, {1,1}, {2,1}, {3,1},  {4,1},  {5,1}, 
	 {6,1}, {7,1}, {0,1}, {1,7},  {0,1},  {1,6}, {7,1} };

      // An active template gets a red "Operational" button and a warning tooltip; otherwise it
      // gets a green "Studies" button.
      boolean isActive     = template.isActive();
      JButton button       = button("", isActive ? "Operational" : "Studies", 100, 20);
      button.setBackground(isActive ? Color.red : Color.green);
      button.setToolTipText(isActive ? 
			    "CAUTION : Template will be executed by Sequencer" :
			    "Template is used for Studies");
			                        
      if (panel != null) remove(panel);
      
      c.fill           = GridBagConstraints.BOTH;

      // The fields are created afresh on every rebuild, so they stay blank until the next
      // "Readings" message arrives.
      fields[0] = field("0",  "",  "",             100, 20);
      fields[1] = field("0",  "",  "",             100, 20);
      fields[2] = field("0",  "",  "",             100, 20);
      label     = label("       Mode",  100, 20);

      panel = new JPanel(new GridBagLayout());

      panel.add(button("Commands",  "Commands",     100, 20), grid(c, grid[0],  0));
      panel.add(button("Reset",     "Reset Trip",   100, 20), grid(c, grid[1],  0));

      panel.add(label(" Beam Permit",     100, 20), grid(c, grid[2], 0));
      panel.add(fields[0],                          grid(c, grid[3], 0));
      panel.add(label(" Trip Channel",    100, 20), grid(c, grid[4], 0));
      panel.add(fields[1],                          grid(c, grid[5], 0));
      panel.add(label(" Error Channel",   100, 20), grid(c, grid[6], 0));
      panel.add(fields[2],                          grid(c, grid[7], 0));

      panel.add(label,                              grid(c, grid[8], 1));
      // The combo's name starts with "State", which action() matches; its selected index plus one
      // becomes the state ID.
      panel.add(box("State",      template.getName(), Database.STATES, "",  700, 20), grid(c, grid[9],  1));

      panel.add(label("       Template",   100, 20), grid(c, grid[10], 2));
      panel.add(field("", template.getDesc(), template.toolTip(),  600, 20), grid(c, grid[11], 2));
      panel.add(button,                             grid(c, grid[12], 2));

      add (panel, BorderLayout.NORTH);
   }

   private void setupLowerPanel()
   {
      // Limits and channel names are pushed to readings before the table is built from the
      // template.
      template.updateLimits();
      readings.setNames(template.getChannelNames(true));

      if (pane != null) remove(pane);

      setupTable();

      pane = new JScrollPane(table);
      pane.setPreferredSize(new Dimension(800, 400));
      add (pane, BorderLayout.CENTER);
   }

   /**
    * Dispatches on the source type: combo box, button, menu item, String message or checkbox;
    * other sources are ignored.
    */
   private void action(ActionEvent e)
   {
      Object o = e.getSource();

      if (o instanceof JComboBox) {
	 JComboBox box  = (JComboBox) o;
	 String name    = box.getName().trim();
	 // Sets the state ID from the selection, so index 0 gives ID 1. getTemplate may load a
	 // template directly or only open a selection dialog; in the second case the dialog's checkbox
	 // triggers a later rebuild.
	 if (name.startsWith("State")) {
	    template.setName((String)box.getSelectedItem());
	    template.setStaID(box.getSelectedIndex()+1);
	    getTemplate();
	    setupPanel();
	    return;
	 }
      } else if (o instanceof JButton) {
	 JButton button = (JButton) o;
	 String name    = button.getName().trim();
	 if (name.startsWith("Commands")) {
	    String cmds[] = { "Execute Template", "Cancel Running Template" };
	    popup("Commands", cmds, null, null).show(button, 0, 22);
	 } else if (name.startsWith("Reset")) {
	    reset();
	 }
      } else if (o instanceof JMenuItem) {
	 JMenuItem item = (JMenuItem) o;
	 String name    = item.getName().trim();
	 if (name.startsWith("Commands")) {
	    // "Commands" is 8 characters, so a name such as "Commands1" yields 1 and calls cancel;
	    // other numbers do nothing.
	    int nn = Integer.parseInt(name.substring(8).trim());

	    switch (nn) {
	       case 0: { execute(); break; }
	       case 1: { cancel();  break; }
	    }
	 }
      } else if (o instanceof String) {
	 String text = (String) o;
	 if (text.startsWith("Readings")) {
	    // Drops the 8-character "Readings" prefix and splits the rest on colons. StringTokenizer
	    // skips empty tokens, and the index wraps modulo 3. For example " On:Off:On" colours the
	    // fields green, red, green; only "On" or a blank token is green.
	    StringTokenizer nzer = new StringTokenizer(text.substring(8), ":");
	    int nn = 0;
	    while (nzer.hasMoreTokens()) {
	       String token = nzer.nextToken().trim();
	       fields[nn].setText(token);
	       fields[nn].setToolTipText(token);
	       fields[nn].setBackground(!"".equals(token) && !"On".equals(token) ? Color.red : Color.green);
	       nn = (nn+1) % fields.length;
	    }
	    return;
	 } else if (text.startsWith("BoxStatus")) {
	    return;
	 }

	 // Sequence progress messages: type, then status/reading fields
	 String data[] = getData(text);
	 // Type 0 writes the Wait column on the current row without advancing. Type 1 writes Status,
	 // clears Reading and advances count. Type 2 writes Status and Reading and advances. Types 3
	 // and 4 log completion or abort, and any other type is ignored.
	 int type      = Integer.parseInt(data[0]);
	 if (type == 0) {
	    model.setValueAt(data[1],    count, 4);
	 } else if (type == 1) {
	    model.setValueAt(data[1],    count,   2);
	    model.setValueAt("", count++, 3);
	 } else if (type == 2) {
	    model.setValueAt(data[1],    count,   2);
	    model.setValueAt(data[2],    count++, 3);
	 } else if (type == 3) {
	    log(security, 
		"MODE < "+template.getName()+" > : Template [ "+template.getTmpID()+" ] Execution Completed", -1);
	 } else if (type == 4) {
	    log(security, 
		"MODE < "+template.getName()+" > : Template [ "+template.getTmpID()+" ] Execution Aborted", -1);
	 }
      } else if (o instanceof JCheckBox) {
	 JCheckBox box = (JCheckBox) o;
	 String name   = box.getName().trim();
	 if (name.startsWith("Select")) {
	    // "Select" is 6 characters and getTemplate names each checkbox "Select" plus the template
	    // ID, so idx is that ID. The dialog is dropped before the template loads and the panel
	    // rebuilds.
	    int idx = Integer.parseInt(name.substring(6));
	    try {
	       dialog.setVisible(false);
	       dialog = null;
	       template.get(idx);
	       setupPanel();
	    } catch (Exception ex) {
	       JOptionPane.showMessageDialog(this, ex);
	    }
	    return;
	 }
      }
   }

   /**
    * Runs only after the security check and a YES answer. A negative error channel aborts, and a
    * positive one aborts showing the value minus 256. Locked settings also abort; otherwise one
    * control call is sent and its result is logged.
    */
   private void reset()
   {
      if (!isSecure(security, "Trip Reset Halted", 5)) return;
      if (JOptionPane.showConfirmDialog(this, "Reset Trip?") == JOptionPane.YES_OPTION) {
	 if (readings.getErrorChannel() < 0) {
	    JOptionPane.showMessageDialog(this, "Error Channel is in Error : ABORT");
	 } else if (readings.getErrorChannel() > 0) {
	    JOptionPane.showMessageDialog(this, "Errors on Channel " + (readings.getErrorChannel() - 256) + " : ABORT");
	 } else if (!ApplicationManager.getDaeSupport().isUnlocked()) {
	    JOptionPane.showMessageDialog(this, "Settings Are Locked : ABORT");
	 } else {
	    try {
	       Settings settings = new Settings((DaqUser)ApplicationManager.getDaqUser(true));
	       int err   = settings.control(194818, 2);
	       // Ends the Settings object's setting jobs once the single control call has returned,
	       // before the result is logged.
	       settings.stopSettingJobs();
	       log(security, err == 0 ? "Trip Reset!" : "ERROR: Resetting Trip : " + err, -1);
	    } catch (Exception ex) {
	       JOptionPane.showMessageDialog(this, ex);
	    }
	 }
      }
   }

   /**
    * Created on first execute and reused. It keeps the same Template object, which this panel only
    * mutates and never replaces, so later runs see the current template.
    */
   private Sequence  sequence     = null;
   /**
    * Table row that the next type 1 or 2 progress message writes to.
    */
   private int count              = 0;

   private void execute()
   {
      if (!isSecure(security, "Execution Halted",   5)) return;

      // The settings-lock check applies only to templates that perform settings.
      if (template.isSetting() && !ApplicationManager.getDaeSupport().isUnlocked()) {
	 JOptionPane.showMessageDialog(this, "Settings Are Locked : ABORT");
	 return;
      }

      log(security, 
	  "MODE < "+template.getName()+" > : Template [ "+template.getTmpID()+" ] Execution Requested", -1);

      sequence = sequence == null ? 
	 new Sequence((DaqUser) ApplicationManager.getDaqUser(true), 
		      template, 
		      action) : sequence;
      
      // Reset before starting so the first progress message lands on row 0.
      count    = 0;
      // Limits are refreshed, the sequence starts, then the database records the execution and the
      // mode; for example state 2 and template 5 give mode 2*256+5 = 517. An exception skips the
      // remaining steps and is shown in a dialog.
      try {
	 template.updateLimits();
	 sequence.execute();
	 Database.executeTemplate(template.getStaID(), template.getTmpID());
	 // Mode value combines state ID (high byte) and template ID
	 Database.setMode(256*template.getStaID() + template.getTmpID());
      } catch (Exception ex) {
	 JOptionPane.showMessageDialog(this, ex);
      }
   }

   private void cancel()
   {
      // Does nothing if no execution has created a sequence yet.
      if (sequence != null) sequence.cancel();
   }

   /**
    * Splits on colons and trims each token; empty tokens are skipped, so "2:0:1.5" gives
    * ["2","0","1.5"] while "2::1.5" gives only two entries.
    */
   private String[] getData(String s)
   {
      StringTokenizer nzer = new StringTokenizer(s, ":");
      String data[]        = new String[nzer.countTokens()];
      
      int ii               = 0;
      while (nzer.hasMoreTokens()) data[ii++] = nzer.nextToken().trim();

      return data;
   }

   private JDialog dialog = null;

   /**
    * Looks up the templates for the current state. With none it loads template 0, and with one it
    * loads that row's ID from column 1. With more it opens a dialog listing each template with
    * four dates and whether it is the active one.
    */
   private void getTemplate()
   {
      try {
	 int staID = template.getStaID();
	 int actID = Database.getTemplateActivity(staID);
	 Vector templates = Database.getTemplate(staID);
	 int len          = templates.size();

	 if (len <= 1) {
	    int tmpID = len == 0 ? 0 : Integer.parseInt(((String[])templates.get(0))[1]);
	    template.get(tmpID);
	 } else {
	    String columns[] = { "Created",    "Last Modified", 
				 "Last Operational",
				 "Last Executed",
				 "Is Operational"};

	    String ids[]          = new String[len];
	    String names[]        = new String[len];
	    String tips[][]       = new String[len][5];

	    for (int ii = 0; ii < len; ii++) {
	       String data[] = (String[]) templates.get(ii);
	       // "Yes" marks the row whose template ID equals the state's activity ID.
	       String add    = actID == Integer.parseInt(data[1].trim()) ? "Yes" : "No";
	       String tip[]  = toolTip(data);

	       names[ii]     = "[ " + data[1] + " ] Template < " + data[2] + " >";
	       ids[ii]       = "Select" + data[1];
	       for (int jj = 0; jj < 4; jj++) tips[ii][jj] = tip[jj];
	       tips[ii][4]   = add;
	    }

	    String name = "[ " + template.getTmpID() + " ] Template < " + template.getDesc() + " >";

	    // Hides any earlier selection dialog so this panel holds at most one.
	    if (dialog != null) {
	       dialog.setVisible(false);
	       dialog = null;
	    }

	    dialog = new JDialog(frameIt(getParent()));
	    MouseOverPanel panel = new MouseOverPanel(columns, name, names, ids, tips, action, 700, 20);
	    dialog.getContentPane().add(panel);
	    dialog.setTitle("MODE < "+template.getName()+" > : Select Template");
	    dialog.setLocationRelativeTo(label);
	    dialog.pack();
	    dialog.setVisible(true);
	 }
      } catch (Exception ex) {
	 JOptionPane.showMessageDialog(this, ex);
      }     
   }

   /**
    * Columns 3–6 of a template row give four tooltip dates in order. A zero shows the "Not
    * Applicable" text instead of a date.
    */
   private String[] toolTip(String[] data)
   {
      String tip[] = { "", "", "", "" };
      
      // Timestamps are stored in seconds
      long d[] = { 1000l*Integer.parseInt(data[3]), 
		   1000l*Integer.parseInt(data[4]),
		   1000l*Integer.parseInt(data[5]),
		   1000l*Integer.parseInt(data[6]) };
      
      // The seconds are widened to long before multiplying, so a value such as 2,000,000,000
      // becomes 2,000,000,000,000 ms without int overflow.
      for (int ii = 0; ii < tip.length; ii++) {
	 String date = d[ii] == 0 ? 
	    "****Not  Applicable****" :
	    "" + DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
						DateFormat.MEDIUM).format(new Date(d[ii]));
	 tip[ii]     = date;
      }

      return tip;
   }

   private JTable table       = null;
   private DisplayModel model = null;
   
   /**
    * Each call builds a new model from the template, so any progress values shown earlier are
    * discarded.
    */
   public void setupTable() 
   {
      model      = new DisplayModel(template);
      table      = new JTable(model) {
	    public String getToolTipText(MouseEvent e) {
 	       return toolTip(e); }};     

      table.setFont(font);
      table.addMouseListener(new MouseAdapter() {
	    public void mouseClicked(MouseEvent e) { 
	       clicked(e); }});

      initColumnSizes(table);

      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      table.setCellSelectionEnabled(true);
      table.setColumnSelectionAllowed(true);
   }

   /**
    * Converts the view column to the model column, so tooltips stay correct if columns are
    * reordered. The Status column tries to turn its cell text into verbose ACNET error text.
    */
   private String toolTip(MouseEvent e) 
   {
      Point p                = e.getPoint();
      int rowIndex           = table.rowAtPoint(p);
      int colIndex           = table.columnAtPoint(p);
      int realColumnIndex    = table.convertColumnIndexToModel(colIndex);
      DisplayModel model     = (DisplayModel) table.getModel();
      Object data[][]        = model.getTableData();
      Object value           = data[rowIndex][realColumnIndex];

      int cmdID              = 0;
      String tip             = super.getToolTipText(e);
      switch(realColumnIndex) {
 	 case 0:  tip = "Row Index"; break;
 	 case 1:  tip = "Operation"; break;
 	 case 2:  { 
	    tip = "Status"; 
	    try { 
	       // If the conversion throws, the tip stays the plain "Status".
	       int err = AcnetError.textToErrorCode((String)value);
	       tip     = AcnetError.errorCodeToVerboseText(err);
	    } catch (Exception ex) {}
	    break;
	 }
 	 case 3:  tip = "Reading"; break;
 	 case 4:  tip = "Wait"; break;
      }
      
      return tip;
   }

   private void clicked(MouseEvent e)
   {
   }

   /**
    * Five widths in model column order: #, Operation, Status, Reading, Wait.
    */
   private void initColumnSizes(JTable table) 
   {
      int sizes[] = { 20, 600, 80, 60, 40 };

      for (int ii = 0; ii < sizes.length; ii++) {
	 TableColumn column = table.getColumnModel().getColumn(ii);
	 column.setPreferredWidth(sizes[ii]);
      }
   }

   /**
    * Gives column 1 a checkbox editor and the other columns combo box editors, with a "Click for
    * combo box" tooltip on the latter. Any exception, such as a bad column index, is ignored.
    */
   public void setupColumn(int type, JTable table, int col)
   {
      try {
	 TableColumn column = table.getColumnModel().getColumn(col);
	 JCheckBox checkBox = new JCheckBox();
	 JComboBox comboBox = new JComboBox();
	 if (col == 1) {
	    column.setCellEditor(new DefaultCellEditor(checkBox));
	 } else {
	    column.setCellEditor(new DefaultCellEditor(comboBox));
	 }

	 DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
	 if (col != 1) renderer.setToolTipText("Click for combo box");
	 column.setCellRenderer(renderer);
      } catch (Exception ex) {}
   }


   /**
    * Rows come from template.get(false). Column 0 is copied, column 1 is readable operation text,
    * and columns 2–4 start blank until progress messages fill them. Accessors synchronize on the
    * model.
    */
   private class DisplayModel extends AbstractTableModel 
      implements TableModelListener 
   {
      protected String[] columns         = { "#", "Operation", "Status", "Reading", "Wait" };
      protected Template template        = null;
      protected Object[][] tableData     = null;

      public DisplayModel(Template template)
      {
	 this.template     = template;
	
	 setupModel();
	 addTableModelListener(this);
      }

      private void setupModel()
      {
	 String data[][]      = template.get(false);
	 int nRows            = data.length;

	 tableData            = new Object[nRows][columns.length];

	 for (int ii = 0; ii < nRows; ii++) setupModel(ii, data);
      }

      private void setupModel(int nn, String data[][])
      {
	 for (int ii = 0; ii < columns.length; ii++) {
	    switch (ii) {
	       case 0: tableData[nn][ii] = data[nn][ii];         break;
	       case 1: tableData[nn][ii] = getOperation(data[nn]); break;
	       default: tableData[nn][ii] = ""; break;
	    }
	 }
      }

      /**
       * data[1] selects the command name and the case. The numeric parameters are kept as doubles
       * for targets and values and truncated to ints for device indices, property indices and
       * counts. Commands without a case show just the command name.
       */
      private String getOperation(String data[])
      {
	 int cmdID       = Integer.parseInt(data[1]);
	 String cmd      = Template.COMMANDS[cmdID];

	 double dd[]     = Template.getData(data);
	 int len         = dd.length;
	 int di[]        = new int[len];
	 for (int ii = 0; ii < len; ii++) di[ii] = (int) dd[ii];

	 String operation = cmd;
	 switch(cmdID) {
	    case 1: {
	       // Enough parameters select the detailed text. For example five parameters give a count
	       // di[4], device, property, and target dd[2] ± dd[3]; fewer give a plain read.
	       if (len >= 5) {
		  operation = "Checking That " + di[4] + " Device " + device(di[0]) +
		     Template.PRP1[di[1]] + "(s) " +
		     " reach Target " + dd[2] + " +/- " + dd[3];
	       } else {
		  operation = "Reading Device " + device(di[0]) + " " + Template.PRP1[di[1]]; 
	       }
	       break;
	    }
	    case 2: {
	       if (len >= 3) {
		  operation = 
		     "Setting Device " + device(di[0]) + " " + 
		     Template.PRP2[di[1]] + " Status" + 
		     " And waiting " +  di[2] + " Seconds"; 
	       } else {
		  operation = "Setting Device " + device(di[0]) + " " + Template.PRP2[di[1]] + " Status"; 
	       }
	       break;
	    }
	    case 3: {	  
	       operation = "Setting Device " + device(di[0]) + " To " + dd[1];
	       break;
	    }
	    case 4: {
	       if (len >= 4) {
		  operation = "Waiting For " + di[3] + " Device " + device(di[0]) + " Reading(s) " + 
		     " To reach Target " + dd[1] + " +/- " + dd[2];
	       } else {
		  operation = "Waiting On Device " + device(di[0]);
	       }
	       break;
	    }
	    case 5: {
	       // di[0] of 0 prints the value in decimal and any other value in hex, so 255 shows as
	       // "255" or "ff"; di[0] also picks the WAIT label.
	       String val = di[0] == 0 ? "" + di[1] : Integer.toHexString(di[1]); 
	       operation  = "Waiting For " + val + " " + Template.WAIT[di[0]];
	       break;
	    }
	    case 6: {
	       // Shows the step's own text field rather than parsed parameters.
	       operation  = data[2].trim();
	       break;
	    }
	    case 7: {
	       // di[0] indexes the template's channel names, the same list that setupLowerPanel passes
	       // to readings.
	       operation  = "Setting " + template.getChannelNames(true)[di[0]] + " Limits : " + dd[1] + " To " + dd[2];
	       break;
	    }
	 }

	 return operation;
      }

      private String device(int di)
      {
	 String device = DeviceNameIndex.deviceIndexToName(di);
	 return device;
      }

      public synchronized int getColumnCount() 
      { 
	 return columns.length; 
      }
      
      public synchronized int getRowCount()    
      { 
	 return tableData.length; 
      }
      
      public synchronized String getColumnName(int col) 
      { 
	 return columns[col]; 
      }
      
      public synchronized Object getValueAt(int row, int col) 
      {
	 // Negative indices return null instead of indexing the array.
	 return row >= 0 && col >= 0 ? tableData[row][col] : null;
      }

      public synchronized Object[][] getTableData() { return tableData; }

      public synchronized Class getColumnClass(int c) 
      {
	 // Reports the class of the row 0 value; setupModel fills every cell with a String.
	 return getValueAt(0, c).getClass();	 
      }

      public synchronized boolean isCellEditable(int row, int col) 
      { 
	 return false;
      }

      /**
       * Progress handling writes through here, and firing the cell update makes the JTable repaint
       * that cell; users cannot edit because isCellEditable is false.
       */
      public synchronized void setValueAt(Object value, int row, int col) 
      {
	 tableData[row][col] = value;
	 fireTableCellUpdated(row, col);
      }

      public synchronized void tableChanged(TableModelEvent e)
      {
      }
   }
}
