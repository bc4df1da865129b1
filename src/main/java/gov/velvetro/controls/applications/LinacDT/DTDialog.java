/*
 * Builds the program's secondary windows as contents of this dialog: creating, copying and editing
 * a log item, database backup, user login, an activity-log window with only a Cancel button, and
 * plot setup. Each create method adds a fresh content panel, wires its button listeners through
 * final locals captured by anonymous classes, and leaves showing the dialog to the caller, since
 * none of them calls setVisible on it. The log windows pair an include table and an exclude table
 * of 25 rows with a duration slider counted in tenths of an hour, fill them from the database
 * helper when copying or editing, and hand the tables to the main frame's list. The plot window
 * drives the main list selection from its trace table and opens a plot frame, with the inner
 * renderers and the color editor shaping how its cells look and are edited.
 */
package gov.velvetro.controls.applications.LinacDT;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Holds no per-window state beyond the fields below; every widget a builder makes lives in final
 * locals that its listeners capture, so each create method should run once per dialog instance to
 * avoid stacking two content panels.
 */
public class DTDialog extends JDialog {
	
	/**
	 * One renderer instance is shared by the color columns of both plot tables; because it caches
	 * its borders, the first color it paints in each state fixes the border shade for later cells.
	 */
	private TableCellRenderer cellColorRenderer = new CellColorRenderer();
	/**
	 * Database helper used here to read a stored log item's rows into the copy and edit windows
	 * and to remove a stored backup item before a full backup.
	 */
	private DTDBAccess dbAccess = new DTDBAccess();
    /**
     * One default color per trace row; the plot window's trace table has 10 rows and indexes this
     * array by row number, so the array must stay at least as long as that row count.
     */
    public static Color [] traceColors = { Color.RED, Color.ORANGE, Color.BLUE, Color.GREEN, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.PINK, Color.GRAY, Color.BLACK};
	
	/**
	 * Sets only the window defaults every builder shares: a 500 by 302 size that the login builder
	 * overrides, an icon loaded from a resource next to this class, disposal on close, and
	 * placement relative to the main controls frame. The dialog is non-modal so the main window
	 * stays usable while it is open.
	 */
	public DTDialog () {	
		super();
		setSize(500,302);
		setIconImage(new ImageIcon(getClass().getResource("Graphics/FermiIcon.gif")).getImage());
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setLocationRelativeTo(LinacDT.controlsFrame);
		setModal(false);
	}
	
	/*****************************************************************************/
	/********************      Dialog For New Log Item        ********************/
	/*****************************************************************************/
	
	//portal to creating a new log item
	public void createNewLogDialog() {		
		setTitle("Linac DownTime:  New Log Item");
		
    // Layout used by the log windows: the toolbar with buttons and title field goes north, the two
    // criteria tables sit side by side in the center, and the duration slider goes south.
    final JPanel contentPanel = new JPanel();
      contentPanel.setLayout(new BorderLayout(0,15));  
      add(contentPanel);
    final JPanel fieldsPanel = new JPanel();
      fieldsPanel.setLayout(new GridLayout(1,2,10,0)); 
      fieldsPanel.setBorder(new TitledBorder(new LineBorder(null,0),"Text Deliminators"));
    final JPanel durationPanel = new JPanel();
      durationPanel.setLayout(new FlowLayout(FlowLayout.LEFT));      
      durationPanel.setBorder(new TitledBorder(new LineBorder(null,0),"Minimum Duration"));           
    final JTextField titleTextField = new JTextField();
    
    //create a table model for the matched criteria table
    final DefaultTableModel includeFieldModel = new DefaultTableModel(); 
      // Column 0 holds a Boolean flag and columns 1 to 4 hold free text; the 25 fixed rows are all
      // the criteria lines a log item can have in this window.
      includeFieldModel.setColumnIdentifiers(new Object [] {"C","+","+","+","+"});
      includeFieldModel.setRowCount(25);
      
    final JTable includeFieldTable = new JTable(includeFieldModel);
      // Commits an in-progress cell edit when the table loses focus, so text typed into a cell is
      // in the model before the Add button reads the tables.
      includeFieldTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

     final TableColumn includeFlagColumn = includeFieldTable.getColumnModel().getColumn(0);
      includeFlagColumn.setMaxWidth(30);
      // The checkbox renderer paints only cells holding a Boolean and returns null otherwise, so
      // the flag cells are filled with Booleans further down.
      includeFlagColumn.setCellRenderer(new CellCheckBoxRenderer());
      // A plain checkbox editor stores a Boolean back into the model when a flag is clicked.
      includeFlagColumn.setCellEditor(new DefaultCellEditor(new JCheckBox()));  
    final JScrollPane includeFieldTableScrollPane = new JScrollPane (includeFieldTable);
      // The include pane never shows a vertical scrollbar; its vertical position is driven from
      // the exclude pane's viewport below.
      includeFieldTableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
      // fieldsPanel uses a GridLayout, which ignores the BorderLayout constraint, so the panes
      // take the two grid cells in the order they are added.
      fieldsPanel.add(includeFieldTableScrollPane,BorderLayout.WEST);
      
    final DefaultTableModel excludeFieldModel = new DefaultTableModel(); 
     // The exclude table mirrors the include table: a flag column plus four text columns over the
     // same 25 rows.
     excludeFieldModel.setColumnIdentifiers(new Object[] {"C","-","-","-","-"});
     excludeFieldModel.setRowCount(25);
    final JTable excludeFieldTable = new JTable(excludeFieldModel);
     excludeFieldTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
     final TableColumn excludeFlagColumn = excludeFieldTable.getColumnModel().getColumn(0);
      excludeFlagColumn.setMaxWidth(30);
      excludeFlagColumn.setCellRenderer(new CellCheckBoxRenderer());
      excludeFlagColumn.setCellEditor(new DefaultCellEditor(new JCheckBox()));        
    final JScrollPane excludeFieldTableScrollPane = new JScrollPane (excludeFieldTable);
     // Whenever the exclude viewport moves, the include viewport is set to the same view position,
     // so both tables scroll together and row n on the left stays beside row n on the right. Only
     // this direction is synced.
     excludeFieldTableScrollPane.getViewport().addChangeListener(new ChangeListener(){
        public void stateChanged(ChangeEvent e) {
        	includeFieldTableScrollPane.getViewport().setViewPosition(
        			excludeFieldTableScrollPane.getViewport().getViewPosition());
        }
     });     
     //default select all toggle switches
     for(int index =0; index<excludeFieldTable.getRowCount();index++) {
    	 // Checks every row's flag in both tables, so new criteria rows start enabled and each
    	 // flag cell holds a Boolean the renderer can paint.
    	 includeFieldTable.setValueAt(new Boolean(true), index, 0);
    	 excludeFieldTable.setValueAt(new Boolean(true), index, 0);
     }          
     fieldsPanel.add(excludeFieldTableScrollPane,BorderLayout.EAST);	   
     contentPanel.add(fieldsPanel,BorderLayout.CENTER);
     
    final JLabel durationLabel = new JLabel(0.0+" hrs");
      durationLabel.setFont(new Font("Arial",Font.PLAIN,12));
    // The slider counts tenths of an hour: 0 to 240 maps to 0.0 to 24.0 hrs, so a value of 35 is
    // shown as 3.5 hrs and passed on as 3.5.
    final JSlider  durationSlider = new JSlider(0,240);
      durationSlider.setValue(0);
      durationSlider.setMajorTickSpacing(1);
      durationSlider.addChangeListener(new ChangeListener(){
    	public void stateChanged(ChangeEvent arg0) {
    		// Dividing by 10.0 keeps the fraction; integer division by 10 would turn 35 into 3.
    		durationLabel.setText(durationSlider.getValue()/10.0+" hrs");
    	}
      });
    durationPanel.add(durationSlider);
    durationPanel.add(durationLabel);
    
   contentPanel.add(durationPanel,BorderLayout.SOUTH);
   

   /*end panel setup*/
   //begin buttons setup
   final JButton button = new JButton("Add");
	 // Add is focusable, so clicking it draws focus out of an edited cell and, with
	 // terminateEditOnFocusLost set, commits that edit before the listener reads the tables.
	 button.setFocusable(true);
	  // Add checks the trimmed title against every entry of the main list before creating the
	  // item. Example: list A, B and title C; index 0 matches neither check, index 1 is the last
	  // index with no match, so C is added once and the dialog closes.
	  button.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {				  
			  //if the name of the log to add already exists, then prompt user to choose a different name
			  if(LinacDT.controlsFrame.list.getModel().getSize()==0) {
				  if(titleTextField.getText().trim().length()<1)
					  JOptionPane.showMessageDialog(LinacDT.controlsFrame,"Please provide a name for the log.","Linac DownTime:  Error",JOptionPane.ERROR_MESSAGE);
				  else {
					  // Passes the trimmed title, the slider value in hours and the two JTable
					  // objects themselves.
					  LinacDT.controlsFrame.list.addListItem(titleTextField.getText().trim(),durationSlider.getValue()/10.0,includeFieldTable,excludeFieldTable);
					  // Disposes only after a successful add; on either error the dialog stays
					  // open for correction.
					  dispose();
				  }
				  return;
			  }
			  // The three checks run in order on each pass, so a duplicate at any index is
			  // reported before the add branch can fire at the last index.
			  for(int index=0; index<LinacDT.controlsFrame.list.getModel().getSize(); index++) {
				  // The trimmed title must equal the whole list entry. A match at any index stops
				  // the loop with an error.
				  if (LinacDT.controlsFrame.list.getModel().getElementAt(index).toString().equals(titleTextField.getText().trim())) {	
					  JOptionPane.showMessageDialog(LinacDT.controlsFrame,"Log name already exists, please choose a different log name.","Linac DownTime:  Error",JOptionPane.ERROR_MESSAGE);
					  break;  } 
				  
				  //if no name is given, then make user provide a name for the log item 
				  else if(titleTextField.getText().trim().length()<1) {
					  JOptionPane.showMessageDialog(LinacDT.controlsFrame,"Please provide a name for the log.","Linac DownTime:  Error",JOptionPane.ERROR_MESSAGE);
					  break;  } 

				  //if none of the above, then add the new item to the list
				  else if (!LinacDT.controlsFrame.list.getModel().getElementAt(index).toString().equals(titleTextField.getText().trim()) && index == LinacDT.controlsFrame.list.getModel().getSize()-1) {
					  LinacDT.controlsFrame.list.addListItem(titleTextField.getText().trim(),durationSlider.getValue()/10.0,includeFieldTable,excludeFieldTable);  				  
					  dispose();
					  break;
				  }
			  }		  	  
		  }
	  });
	  
   final JButton button1 = new JButton("Cancel");
	 // Cancel is not focusable, so clicking it leaves focus where it was; the dialog is disposed
	 // anyway, so no pending edit is needed.
	 button1.setFocusable(false);
	 button1.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {
			  dispose();
		  }
	 });
  
	 final JToolBar bar = new JToolBar();
	  bar.setPreferredSize(new Dimension(getWidth(),25));
	  bar.add(button);
	  bar.add(button1);
	  bar.addSeparator(new Dimension(10,0));
	 contentPanel.add(bar,BorderLayout.NORTH);
	 // The title field is added after the separator, so it takes the toolbar space to the right of
	 // the buttons.
	 bar.add(titleTextField);	  
	}
	
	/*****************************************************************************/
	/********************         Dialog For Copy Log Item         **************/
	/*****************************************************************************/
	
	//portal to copying a log item but selectively customizing it as well
	public void createCopyLogDialog() {		
		// Builds the same layout as createNewLogDialog, but the flag cells stay empty until the
		// selected log's stored rows are loaded at the end.
		setTitle("Linac DownTime:  New Log Item");
		
    final JPanel contentPanel = new JPanel();
      contentPanel.setLayout(new BorderLayout(0,15));  
      add(contentPanel);
    final JPanel fieldsPanel = new JPanel();
      fieldsPanel.setLayout(new GridLayout(1,2,10,0)); 
      fieldsPanel.setBorder(new TitledBorder(new LineBorder(null,0),"Text Deliminators"));
    final JPanel durationPanel = new JPanel();
      durationPanel.setLayout(new FlowLayout(FlowLayout.LEFT));      
      durationPanel.setBorder(new TitledBorder(new LineBorder(null,0),"Minimum Duration"));           
    final JTextField titleTextField = new JTextField();
    
    //create a table model for the matched criteria table
    final DefaultTableModel includeFieldModel = new DefaultTableModel(); 
      includeFieldModel.setColumnIdentifiers(new Object [] {"C","+","+","+","+"});
      includeFieldModel.setRowCount(25);
    final JTable includeFieldTable = new JTable(includeFieldModel);
      includeFieldTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
     final TableColumn includeFlagColumn = includeFieldTable.getColumnModel().getColumn(0);
      includeFlagColumn.setMaxWidth(30);
      includeFlagColumn.setCellRenderer(new CellCheckBoxRenderer());
      includeFlagColumn.setCellEditor(new DefaultCellEditor(new JCheckBox()));  
    final JScrollPane includeFieldTableScrollPane = new JScrollPane (includeFieldTable);
      includeFieldTableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
      fieldsPanel.add(includeFieldTableScrollPane,BorderLayout.WEST);
      
    final DefaultTableModel excludeFieldModel = new DefaultTableModel(); 
     excludeFieldModel.setColumnIdentifiers(new Object[] {"C","-","-","-","-"});
     excludeFieldModel.setRowCount(25);
    final JTable excludeFieldTable = new JTable(excludeFieldModel);
     excludeFieldTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
     final TableColumn excludeFlagColumn = excludeFieldTable.getColumnModel().getColumn(0);
      excludeFlagColumn.setMaxWidth(30);
      excludeFlagColumn.setCellRenderer(new CellCheckBoxRenderer());
      excludeFlagColumn.setCellEditor(new DefaultCellEditor(new JCheckBox()));        
    final JScrollPane excludeFieldTableScrollPane = new JScrollPane (excludeFieldTable);
     excludeFieldTableScrollPane.getViewport().addChangeListener(new ChangeListener(){
        public void stateChanged(ChangeEvent e) {
        	includeFieldTableScrollPane.getViewport().setViewPosition(
        			excludeFieldTableScrollPane.getViewport().getViewPosition());
        }
     });     
     fieldsPanel.add(excludeFieldTableScrollPane,BorderLayout.EAST);	   
     contentPanel.add(fieldsPanel,BorderLayout.CENTER);
     
    final JLabel durationLabel = new JLabel(0.0+" hrs");
      durationLabel.setFont(new Font("Arial",Font.PLAIN,12));
    final JSlider  durationSlider = new JSlider(0,240);
      durationSlider.setValue(0);
      durationSlider.setMajorTickSpacing(1);
      durationSlider.addChangeListener(new ChangeListener(){
    	public void stateChanged(ChangeEvent arg0) {
    		durationLabel.setText(durationSlider.getValue()/10.0+" hrs");
    	}
      });
    durationPanel.add(durationSlider);
    durationPanel.add(durationLabel);
    
   contentPanel.add(durationPanel,BorderLayout.SOUTH);
   

   /*end panel setup*/
   //begin buttons setup
   final JButton button = new JButton("Submit");
	 button.setFocusable(true);
	  // Submit runs the same per-entry checks as Add in the new-item window but has no empty-list
	  // branch; the loop body runs only when the list has entries.
	  button.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {				  
			  //if the name of the log to add already exists, then prompt user to choose a different name
			  for(int index=0; index<LinacDT.controlsFrame.list.getModel().getSize(); index++) {
				  if (LinacDT.controlsFrame.list.getModel().getElementAt(index).toString().equals(titleTextField.getText().trim())) {	
					  JOptionPane.showMessageDialog(LinacDT.controlsFrame,"Log name already exists, please choose a different log name.","Linac DownTime:  Error",JOptionPane.ERROR_MESSAGE);
					  break;  } 
				  
				  //if no name is given, then make user provide a name for the log item 
				  else if(titleTextField.getText().trim().length()<1) {
					  JOptionPane.showMessageDialog(LinacDT.controlsFrame,"Please provide a name for the log.","Linac DownTime:  Error",JOptionPane.ERROR_MESSAGE);
					  break;  } 

				  //if none of the above, then add the new item to the list
				  else if (!LinacDT.controlsFrame.list.getModel().getElementAt(index).toString().equals(titleTextField.getText().trim()) && index == LinacDT.controlsFrame.list.getModel().getSize()-1) {
					  // Saved through addListItem, the same call the new-item window uses, under
					  // the new trimmed title.
					  LinacDT.controlsFrame.list.addListItem(titleTextField.getText().trim(),durationSlider.getValue()/10.0,includeFieldTable,excludeFieldTable);  				  
					  dispose();
					  break;
				  }
			  }		  	  
		  }
	  });
	  
   final JButton button1 = new JButton("Cancel");
	 button1.setFocusable(false);
	 button1.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {
			  dispose();
		  }
	 });
  
	 final JToolBar bar = new JToolBar();
	  bar.setPreferredSize(new Dimension(getWidth(),25));
	  bar.add(button);
      bar.add(button1);
	  bar.addSeparator(new Dimension(10,0));
	 contentPanel.add(bar,BorderLayout.NORTH);
	 bar.add(titleTextField);	  
	 
   // Reads the stored rows of the log held in the main list's selectedItem, so a log must be
   // selected when this dialog is built.
   ResultSet logItem = dbAccess.getLogItem(LinacDT.controlsFrame.list.selectedItem.toString());
   try {
      // Each result row fills the table row of the same index, starting at 0; table rows after the
      // last result keep their built state.
      for (int index=0; logItem.next(); index++) {
        // The flag column takes the row's includeCase value as a Boolean; exclude rows use
        // excludeCase the same way.
        includeFieldTable.getModel().setValueAt(logItem.getBoolean("includeCase"), index, 0);
        // Any literal text null inside a stored field is removed, so such fields appear as blank
        // cells.
        includeFieldTable.getModel().setValueAt(logItem.getString("includeField0").toString().replace("null", ""), index, 1);
        includeFieldTable.getModel().setValueAt(logItem.getString("includeField1").toString().replace("null", ""), index, 2);
        includeFieldTable.getModel().setValueAt(logItem.getString("includeField2").toString().replace("null", ""), index, 3);
        includeFieldTable.getModel().setValueAt(logItem.getString("includeField3").toString().replace("null", ""), index, 4);
        excludeFieldTable.getModel().setValueAt(logItem.getBoolean("excludeCase"), index, 0);
        excludeFieldTable.getModel().setValueAt(logItem.getString("excludeField0").toString().replace("null", ""), index, 1);
        excludeFieldTable.getModel().setValueAt(logItem.getString("excludeField1").toString().replace("null", ""), index, 2);
        excludeFieldTable.getModel().setValueAt(logItem.getString("excludeField2").toString().replace("null", ""), index, 3);
        excludeFieldTable.getModel().setValueAt(logItem.getString("excludeField3").toString().replace("null", ""), index, 4);
        // Runs for every row, so the last row read sets the slider; hours are scaled to tenths and
        // truncated, so 2.5 becomes 25 and 1.27 becomes 12.
        durationSlider.setValue((int)(logItem.getDouble("durationTime")*10));
      }
   } catch (Exception e) {
	   // Any failure while reading, such as an unknown column name, is printed and reported
	   // through LinacDT.reportError; rows already filled stay in the tables.
	   e.printStackTrace();
	   LinacDT.reportError(e,null,false);
   }
	}
	
	/*****************************************************************************/
	/********************      Dialog For Edit Log Item       ********************/
	/*****************************************************************************/
	
	//portal to editing an existing log item
	public void createEditLogDialog(final String name) {		
		// Builds the copy window's layout, with the title preset to the item's current name; name
		// is also passed to editListItem as the original name.
		setTitle("Linac DownTime:  Edit Log Item");
		
    final JPanel contentPanel = new JPanel();
      contentPanel.setLayout(new BorderLayout(0,15));  
      add(contentPanel);
    final JPanel fieldsPanel = new JPanel();
      fieldsPanel.setLayout(new GridLayout(1,2,10,0)); 
      fieldsPanel.setBorder(new TitledBorder(new LineBorder(null,0),"Text Deliminators"));
    final JPanel durationPanel = new JPanel();
      durationPanel.setLayout(new FlowLayout(FlowLayout.LEFT));      
      durationPanel.setBorder(new TitledBorder(new LineBorder(null,0),"Minimum Duration"));           
    final JTextField titleTextField = new JTextField();
      // Preset so an unchanged title counts as the item's own name, which the uniqueness check
      // below allows.
      titleTextField.setText(name);
    
    //create a table model for the matched criteria table
    final DefaultTableModel includeFieldModel = new DefaultTableModel(); 
      includeFieldModel.setColumnIdentifiers(new Object [] {"C","+","+","+","+"});
      includeFieldModel.setRowCount(25);
    final JTable includeFieldTable = new JTable(includeFieldModel);
      includeFieldTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
      final TableColumn includeFlagColumn = includeFieldTable.getColumnModel().getColumn(0);
        includeFlagColumn.setMaxWidth(30); 
        includeFlagColumn.setCellRenderer(new CellCheckBoxRenderer());
        includeFlagColumn.setCellEditor(new DefaultCellEditor(new JCheckBox()));  
    final JScrollPane includeFieldTableScrollPane = new JScrollPane (includeFieldTable);
      includeFieldTableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
      fieldsPanel.add(includeFieldTableScrollPane,BorderLayout.WEST);
      
    final DefaultTableModel excludeFieldModel = new DefaultTableModel(); 
     excludeFieldModel.setColumnIdentifiers(new Object[] {"C","-","-","-","-"});
     excludeFieldModel.setRowCount(25);
    final JTable excludeFieldTable = new JTable(excludeFieldModel);
     excludeFieldTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
     final TableColumn excludeFlagColumn = excludeFieldTable.getColumnModel().getColumn(0);
      excludeFlagColumn.setMaxWidth(30); 
      excludeFlagColumn.setCellRenderer(new CellCheckBoxRenderer());
      excludeFlagColumn.setCellEditor(new DefaultCellEditor(new JCheckBox()));        
     final JScrollPane excludeFieldTableScrollPane = new JScrollPane (excludeFieldTable);
     excludeFieldTableScrollPane.getViewport().addChangeListener(new ChangeListener(){
        public void stateChanged(ChangeEvent e) {
        	includeFieldTableScrollPane.getViewport().setViewPosition(
        			excludeFieldTableScrollPane.getViewport().getViewPosition());
        }
     });        
     fieldsPanel.add(excludeFieldTableScrollPane,BorderLayout.EAST);	   
     contentPanel.add(fieldsPanel,BorderLayout.CENTER);
     
    final JLabel durationLabel = new JLabel(0.0+" hrs");
      durationLabel.setFont(new Font("Arial",Font.PLAIN,12));
    final JSlider  durationSlider = new JSlider(0,240);
      durationSlider.setValue(0);
      durationSlider.setMajorTickSpacing(1);
      durationSlider.addChangeListener(new ChangeListener(){
    	public void stateChanged(ChangeEvent arg0) {
    		durationLabel.setText(durationSlider.getValue()/10.0+" hrs");
    	}
      });
    durationPanel.add(durationSlider);
    durationPanel.add(durationLabel);
    
   contentPanel.add(durationPanel,BorderLayout.SOUTH);
   

   /*end panel setup*/
   //begin buttons setup
   final JButton button = new JButton("Submit");
	 button.setFocusable(true);
	  button.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {	
			  // A blank title is rejected before the loop here, unlike the new and copy windows
			  // where the blank check sits inside it.
			  if(titleTextField.getText().trim().length()>=1) {
				  // A title equal to the selected entry's own name is allowed. Example: list A, B,
				  // C with B selected at index 1 and title B: index 0 differs but is not last,
				  // index 1 matches but is the selected index, index 2 differs and is last, so the
				  // edit goes through. With title C, index 2 matches and is not selected, so an
				  // error is shown.
				  for(int index=0; index<LinacDT.controlsFrame.list.getModel().getSize(); index++) {
					  if (LinacDT.controlsFrame.list.getModel().getElementAt(index).toString().equals(titleTextField.getText().trim()) && index != LinacDT.controlsFrame.list.getSelectedIndex()) {        	  
					      JOptionPane.showMessageDialog(LinacDT.controlsFrame,"Log name already exists, please choose a different log name.","Linac DownTime:  Error",JOptionPane.ERROR_MESSAGE);
					      break;  }  
					  else if((index == LinacDT.controlsFrame.list.getModel().getSize()-1 && !LinacDT.controlsFrame.list.getModel().getElementAt(index).toString().equals(titleTextField.getText().trim())) || 
					         (index == LinacDT.controlsFrame.list.getSelectedIndex() && index == LinacDT.controlsFrame.list.getModel().getSize()-1)) {
					      // Reached at the last index when it does not match, or when the last
					      // index is the selected entry itself, which covers keeping the last
					      // item's name unchanged. editListItem receives both the original name
					      // and the new trimmed title.
					      LinacDT.controlsFrame.list.editListItem(name,titleTextField.getText().trim(),durationSlider.getValue()/10.0,includeFieldTable,excludeFieldTable);  
					      dispose();
					      break;
					   }
				  }				 			  	
			   } else {
				  JOptionPane.showMessageDialog(LinacDT.controlsFrame,"Please provide a name for the log.","Linac DownTime:  Error",JOptionPane.ERROR_MESSAGE);
			   }		  	  
		  }
	  });
	  
   final JButton button1 = new JButton("Cancel");
	 button1.setFocusable(false);
	 button1.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {
			  dispose();
		  }
	 });
  
	 final JToolBar bar = new JToolBar();
	  bar.setPreferredSize(new Dimension(getWidth(),25));
	  bar.add(button);
      bar.add(button1);
	  bar.addSeparator(new Dimension(10,0));
	 contentPanel.add(bar,BorderLayout.NORTH);
	 bar.add(titleTextField);	  
	 
   // The tables are filled from the list's selectedItem, not from the name parameter, so both must
   // refer to the same log when this window is built.
   ResultSet logItem = dbAccess.getLogItem(LinacDT.controlsFrame.list.selectedItem.toString());
   try {
      for (int index=0; logItem.next(); index++) {
        includeFieldTable.getModel().setValueAt(logItem.getBoolean("includeCase"), index, 0);
        includeFieldTable.getModel().setValueAt(logItem.getString("includeField0").toString().replace("null", ""), index, 1);
        includeFieldTable.getModel().setValueAt(logItem.getString("includeField1").toString().replace("null", ""), index, 2);
        includeFieldTable.getModel().setValueAt(logItem.getString("includeField2").toString().replace("null", ""), index, 3);
        includeFieldTable.getModel().setValueAt(logItem.getString("includeField3").toString().replace("null", ""), index, 4);
        excludeFieldTable.getModel().setValueAt(logItem.getBoolean("excludeCase"), index, 0);
        excludeFieldTable.getModel().setValueAt(logItem.getString("excludeField0").toString().replace("null", ""), index, 1);
        excludeFieldTable.getModel().setValueAt(logItem.getString("excludeField1").toString().replace("null", ""), index, 2);
        excludeFieldTable.getModel().setValueAt(logItem.getString("excludeField2").toString().replace("null", ""), index, 3);
        excludeFieldTable.getModel().setValueAt(logItem.getString("excludeField3").toString().replace("null", ""), index, 4);
        durationSlider.setValue((int)(logItem.getDouble("durationTime")*10));
      }
   } catch (Exception e) {
	   e.printStackTrace();
	   LinacDT.reportError(e,null,false);
   }
	}

	/*****************************************************************************/
	/********************        Dialog For Backup Database       ****************/
	/*****************************************************************************/
	
	public void createBackupDBDialog() {		
		// Shows the last backup time and a validation message above Backup and Cancel buttons.
		setTitle("Linac DownTime:  Backup DownTime DB");
		
    final JPanel contentPanel = new JPanel();
      contentPanel.setLayout(new BorderLayout(0,15));  
      add(contentPanel);    
    final JPanel infoPanel = new JPanel();
      infoPanel.setLayout(new BorderLayout(0,0));  
      
      // getLastBackupTime and validateBackupDB run once while the window is built; their text is
      // not refreshed while it stays open.
      infoPanel.add(new JLabel("    Last backup entry:    "+LinacDT.controlsFrame.dbBackup.getLastBackupTime()),BorderLayout.NORTH); 
      infoPanel.add(new JLabel(LinacDT.controlsFrame.dbBackup.validateBackupDB()),BorderLayout.CENTER);
   

   /*end panel setup*/
   //begin buttons setup
   final JButton button = new JButton("Backup");
	 button.setFocusable(true);
	  button.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {				  
			  // Only an explicit Yes proceeds; No, Cancel or closing the prompt leave this window
			  // open.
			  if(JOptionPane.showConfirmDialog(LinacDT.controlsFrame,"Warning: This may take several minutes. Proceed?","Linac DownTime:  Prompt",JOptionPane.YES_NO_CANCEL_OPTION)==JOptionPane.YES_OPTION)
			  {
			    // After Yes the listener runs these steps directly in order: clear the main list's
			    // selection, format the current time with acnetDateFormat, remove the stored
			    // backup item at a fixed early timestamp, back up from the matching fixed start up
			    // to now, then close.
			    LinacDT.controlsFrame.list.clearSelection();
		        String nowText = LinacDT.acnetDateFormat.format(new java.util.Date());
		        // The timestamp given to removeBackupItem and the start given to backupDT are the
		        // same moment written in two formats, so they must be kept in step.
		        dbAccess.removeBackupItem("1977-01-01 00:00:00.0");
		        LinacDT.controlsFrame.dbBackup.backupDT("01-JAN-1977-00:00", nowText);
		        dispose();
			  }
		  }
	  });
	  
   final JButton button1 = new JButton("Cancel");
	 button1.setFocusable(false);
	 button1.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {
			  dispose();
		  }
	 });
  
	 final JToolBar bar = new JToolBar();
	  bar.setPreferredSize(new Dimension(getWidth(),25));
	  bar.add(button);
	  bar.add(button1);
	  bar.addSeparator(new Dimension(10,0));
	 contentPanel.add(bar,BorderLayout.NORTH);
	 contentPanel.add(infoPanel,BorderLayout.CENTER);

	}
	
	/*****************************************************************************/
	/********************        Dialog For Edit Activity Log     ****************/
	/*****************************************************************************/
	
	public void createEditActivityDialog() {		
		// Builds only a toolbar with a Cancel button that disposes the window.
		setTitle("Linac DownTime:  Edit Activity Log");
		
    final JPanel contentPanel = new JPanel();
      contentPanel.setLayout(new BorderLayout(0,15));  
      add(contentPanel);    

   JButton button1 = new JButton("Cancel");
	 button1.setFocusable(false);
	 button1.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {
			  dispose();
		  }
	 });
  
	 final JToolBar bar = new JToolBar();
	  bar.setPreferredSize(new Dimension(getWidth(),25));
	  bar.add(button1);
	  bar.addSeparator(new Dimension(10,0));
	 contentPanel.add(bar,BorderLayout.NORTH);
	 
	}	

	/*****************************************************************************/
	/********************          Dialog For User LogIn          ********************/
	/*****************************************************************************/
	
	//portal to log in as a user
	public void createUserDialog() {
		// Replaces the constructor's size with a fixed 225 by 185 window and centers it again,
		// since the placement from the constructor was computed for the larger size.
		setSize(225,185);
		setResizable(false);		
		setLocationRelativeTo(LinacDT.controlsFrame);
		setTitle("Linac DownTime:  User Log In");
		
    final JPanel contentPanel = new JPanel();
      contentPanel.setLayout(new BorderLayout(0,15));
      add(contentPanel);
    final JPanel formPanel = new JPanel();
      // Three rows: a message line for login errors, then the user name and password fields.
      formPanel.setLayout(new GridLayout(3,1));
      final JLabel messageLabel = new JLabel();
      messageLabel.setHorizontalAlignment(JLabel.CENTER);
      messageLabel.setFont(new Font("Arial",Font.PLAIN,12));
      
      formPanel.add(messageLabel);  
      
    final JPanel userNamePanel = new JPanel();
       userNamePanel.setBorder(new TitledBorder(new LineBorder(null,0),"User Name"));
       userNamePanel.setLayout(new BorderLayout(0,0));
       formPanel.add(userNamePanel);
       final JTextField userNameTextField = new JTextField();
       userNamePanel.add(userNameTextField);

    final JPanel passwordPanel = new JPanel();
       passwordPanel.setBorder(new TitledBorder(new LineBorder(null,0),"Password"));
       passwordPanel.setLayout(new BorderLayout(0,0));
       formPanel.add(passwordPanel);
       final JPasswordField passWordTextField = new JPasswordField();
       passwordPanel.add(passWordTextField);
      
   final JButton button = new JButton("Log In");
	 button.setFocusable(true);
	  button.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {
			  //validate the user name and password from the input fields
			  LinacDT.userName = LinacDT.controlsFrame.validateUser(userNameTextField.getText().trim(), passWordTextField.getText().trim(), false);	
			  
			  // validateUser's result is stored in LinacDT.userName before this test; the exact
			  // name Guest means the login failed, and any other name closes the window. matches
			  // treats Guest as a pattern, which here only matches that exact string.
			  if(!LinacDT.userName.matches("Guest"))
			    dispose();
			  else {
				// On failure both fields are cleared and the window stays open for another try,
				// with the shared userName left as Guest.
				messageLabel.setText("User name or password incorrect.");
				userNameTextField.setText("");
				passWordTextField.setText("");
			  }
		  }
	  });
	  
   final JButton button1 = new JButton("Cancel");
	 button1.setFocusable(false);
	 button1.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {
			  dispose();
		  }
	 });
  
	 final JToolBar bar = new JToolBar();
	  bar.setPreferredSize(new Dimension(getWidth(),25));
	  bar.add(button);
	  bar.add(button1);
	  bar.addSeparator(new Dimension(10,0));
	 contentPanel.add(bar,BorderLayout.NORTH);
	  
	 // The form goes south under the north toolbar; the center slot is left empty.
	 contentPanel.add(formPanel,BorderLayout.SOUTH);
	}	

	/*****************************************************************************/
	/********************        Dialog For New Plot Item         ****************/
	/*****************************************************************************/
	
	//portal to selecting plotting preferences for Linac DT. User provides plot title, ploting format, x/y axis defaults
	//and interval, and selects the maximum of 10 logs to plot
	public void createNewPlotDialog() {		
		// Layout: a toolbar with Plot, Cancel and the plot title field on top, and beneath it a
		// one-row plot setup table over a ten-row trace table.
		setTitle("Linac DownTime:  New Plot Item");
		//create top panel. This panel holds a JPanel that has the content
		final JPanel contentPanel = new JPanel();
	      contentPanel.setLayout(new BorderLayout(5,15));
	      add(contentPanel); 
	    final JPanel centerPanel = new JPanel();
	      centerPanel.setLayout(new BorderLayout(0,0));
	      contentPanel.add(centerPanel,BorderLayout.CENTER);
	    //panel to hold others which configure the plot. renderer, axis units, etc. are provided through this JPANEL                
	    final JPanel plotSetupPanel = new JPanel();
	      plotSetupPanel.setLayout(new BorderLayout(5,25));
	      plotSetupPanel.setBorder(new TitledBorder(new LineBorder(null,0),"Setup Plot"));
	    //create the table model for setup plot
	    final DefaultTableModel plotModel = new DefaultTableModel();	
	      plotModel.setColumnIdentifiers(new Object[] {"Color","Labels","Renderer","X Unit","Y Unit"});
	      // The single setup row holds the plot-wide settings: color, labels flag, renderer, X
	      // unit and Y unit; the Plot button reads the X unit from row 0, column 3.
	      plotModel.insertRow(0, new Object[] {Color.WHITE, new Boolean(true), "Bars","Day", "Count"});
          //setup the table which allows for plot setup
	    final JTable setupPlotTable = new JTable(plotModel);
	      setupPlotTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
	      final JScrollPane plotTablePane = new JScrollPane(setupPlotTable);
	        plotTablePane.setPreferredSize(new Dimension(400,33));
	        plotTablePane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
	        	
	      plotSetupPanel.add(plotTablePane,BorderLayout.NORTH);
	      centerPanel.add(plotSetupPanel,BorderLayout.NORTH);
          //setup drop down menu editors for renderer, x/y units, and traces
	      final JComboBox rendererCombo = new JComboBox();
	      rendererCombo.setBackground(Color.WHITE);
	      rendererCombo.addItem("Bars");
	      rendererCombo.addItem("Lines");
	      rendererCombo.addItem("Points");
	      
	      final JComboBox xUnitCombo = new JComboBox();
	      xUnitCombo.setBackground(Color.WHITE);
	      xUnitCombo.addItem("Year");
	      xUnitCombo.addItem("Month");
	      xUnitCombo.addItem("Day");
	      xUnitCombo.setSelectedIndex(0);

	      final JComboBox yUnitCombo = new JComboBox();
	      yUnitCombo.setBackground(Color.WHITE);
	      yUnitCombo.addItem("Counts");
	      yUnitCombo.addItem("Duration");
	      
	      //setup table columns e.g.,setup renderer, modifiers (editors), etc.
	      TableColumn colorColumn = setupPlotTable.getColumnModel().getColumn(0);
	      // The shared color renderer and a ColorEditor turn the color cell into a button that
	      // opens a color chooser.
	      colorColumn.setCellRenderer(cellColorRenderer);
	      colorColumn.setCellEditor(new ColorEditor());
	      colorColumn.setMaxWidth(75);	                                                                    
	      TableColumn labelsColumn = setupPlotTable.getColumnModel().getColumn(1);
	        labelsColumn.setCellRenderer(new CellCheckBoxRenderer());
	        JCheckBox labelCheckBox = new JCheckBox();
	        labelCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
	        // A centered checkbox edits the labels flag and writes a Boolean back into the model.
	        labelsColumn.setCellEditor(new DefaultCellEditor(labelCheckBox));
	        labelsColumn.setMaxWidth(75);
	      TableColumn rendererColumn = setupPlotTable.getColumnModel().getColumn(2);
	        rendererColumn.setCellEditor(new DefaultCellEditor(rendererCombo));	        
	      TableColumn XColumn = setupPlotTable.getColumnModel().getColumn(3);  //set X column combo box editor
	        XColumn.setCellEditor(new DefaultCellEditor(xUnitCombo));	            
	      TableColumn YColumn = setupPlotTable.getColumnModel().getColumn(4);  //set Y column combo box editor
	        YColumn.setCellEditor(new DefaultCellEditor(yUnitCombo));	      	      	      
	        
	    final JPanel traceSetupPanel = new JPanel();
	      traceSetupPanel.setLayout(new BorderLayout(5,15));  
          traceSetupPanel.setBorder(new TitledBorder(new LineBorder(null,0),"Setup Traces"));    	      
          final DefaultTableModel traceModel = new DefaultTableModel();
        //setup table model for traces
	      traceModel.setColumnIdentifiers(new Object[] {"Color","Log"});
	      // Ten trace rows, matching the ten entries of traceColors that fill column 0 below.
	      traceModel.setRowCount(10);
		  // Keeps the main list and main table in step with the trace table's Log column. The
		  // isVisible test skips the writes made while the window is still being built, such as
		  // the prefilled log names and the row colors.
		  traceModel.addTableModelListener(new TableModelListener() {	
			public void tableChanged(TableModelEvent arg0) {
				if(isVisible() && arg0.getColumn()==1) {  //only while the dialog is showing and the Log column changed
					// Matching is by exact name against every list entry; a name in two rows adds
					// its index twice, and a name not in the list adds nothing.
					Vector matchedIndices = new Vector();
					int [] selectToPlot; 						

					//collect the list indices of the non-empty log names in the traceModel 
					for(int row=0; row<((DefaultTableModel)arg0.getSource()).getRowCount(); row++) 
						if(((DefaultTableModel)arg0.getSource()).getValueAt(row, 1) != null && ((DefaultTableModel)arg0.getSource()).getValueAt(row, 1).toString().length() > 0) { 
							//select any item from the list that matched one in the traceModel
							for(int index=0; index<LinacDT.controlsFrame.list.getModel().getSize(); index++)  
								if(((DefaultTableModel)arg0.getSource()).getValueAt(row, 1).toString().equals(LinacDT.controlsFrame.list.getModel().getElementAt(index).toString())) {
									// Each matched name is printed to standard output and its
									// index is boxed into the raw Vector as an Integer.
									System.out.println(LinacDT.controlsFrame.list.getModel().getElementAt(index).toString());
									matchedIndices.add(index);
								}
						} 
					//do this because setSelectedIndices() takes an array of int type
					selectToPlot = new int [matchedIndices.size()];
					// The boxed indices are turned back into ints through their text, since
					// setSelectedIndices needs an int array.
					for(int index = 0; index<matchedIndices.size(); index++) 
							selectToPlot[index] = Integer.parseInt(matchedIndices.get(index).toString());
				
					//display the selected logs' plot items in the main table                       
					LinacDT.controlsFrame.list.setSelectedIndices(selectToPlot); //select the header list accordingly
					// Values are read back after selecting, so they come in list order rather than
					// trace row order.
					Object[] selectedValues = LinacDT.controlsFrame.list.getSelectedValues();
                    Date now = new Date();
                	// updateTable gets the current time, the selected logs and the range ends
                	// formed by joining each toolbar date field and time field with three spaces,
                	// the same form the Plot button parses.
                	LinacDT.controlsFrame.table.updateTable(now,
                            selectedValues, LinacDT.controlsFrame.toolBar.dateRangeMinTextField.getText().trim()+"   "+LinacDT.controlsFrame.toolBar.timeRangeMinTextField.getText().trim(), 
                            LinacDT.controlsFrame.toolBar.dateRangeMaxTextField.getText().trim()+"   "+LinacDT.controlsFrame.toolBar.timeRangeMaxTextField.getText().trim());

	                // Resets the list's selectionChanged flag after this refresh.
	                LinacDT.controlsFrame.list.selectionChanged = false;	
				}	
			}
	      });
	      final JTable setupTraceTable = new JTable(traceModel);
	        // Only one trace row can be selected at a time.
	        setupTraceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);	    
	        setupTraceTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
	      final JScrollPane traceTablePane = new JScrollPane(setupTraceTable);
            traceTablePane.setPreferredSize(new Dimension(400,150));
            traceTablePane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        
	      traceSetupPanel.add(traceTablePane,BorderLayout.CENTER);
	      centerPanel.add(traceSetupPanel,BorderLayout.CENTER);  	
 	    
	      //setup the combo box for traces, filled with the names of all logs
	      final JComboBox logCombo = new JComboBox();
	      logCombo.setBackground(Color.WHITE);
	      // The leading empty item lets a user clear a trace row; the listener skips empty Log
	      // cells.
	      logCombo.addItem(""); 
	      
	      // Fills the log choices from the main list's entries as they are when the window is
	      // built.
	      for(int index = 0;index<LinacDT.controlsFrame.list.getModel().getSize();index++)   //update the traces combo box with all header list items 
	    	 logCombo.addItem(LinacDT.controlsFrame.list.getModel().getElementAt(index).toString());
          
	      //generate the traces table with selected values from the header
	      if(LinacDT.controlsFrame.list.getSelectedValues() != null) 	 
	    	  for(int index=0;index< LinacDT.controlsFrame.list.getSelectedValues().length && index < traceModel.getRowCount();index++) 
                traceModel.setValueAt(LinacDT.controlsFrame.list.getSelectedValues()[index].toString(), index, 1);
	      
		  //set up the table column for traces
	      TableColumn traceColorColumn = setupTraceTable.getColumnModel().getColumn(0); 
	        traceColorColumn.setCellRenderer(cellColorRenderer);
	        traceColorColumn.setCellEditor(new ColorEditor());
	        traceColorColumn.setMaxWidth(75);	
          TableColumn traceLogColumn = setupTraceTable.getColumnModel().getColumn(1);   
	        // Log cells edit through logCombo, so after an edit a trace row can only name a log
	        // offered at build time or be empty.
	        traceLogColumn.setCellEditor(new DefaultCellEditor(logCombo));
	        //give each trace a color
	        for(int row=0; row<traceModel.getRowCount();row++) {
	          // Each row's color comes from traceColors by row index, so row 0 gets the first
	          // color and row 9 the last.
	          traceModel.setValueAt(traceColors[row],row,0);
	        } 	
	        
	    final JTextField titleTextField = new JTextField();
	        
	    //plot button
	    JButton button = new JButton("Plot");
	      button.setFocusable(true);
	      button.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	    		// intervalType holds a java.util.Calendar field number: 1 is Calendar.YEAR, 2 is
	    		// Calendar.MONTH and 5 is Calendar.DATE, picked from the X unit in row 0 of the
	    		// setup table.
	    		int intervalType = 0;        
			    // calendar field of the interval, taken from the X axis units
			    if (setupPlotTable.getValueAt(0, 3).toString().matches("Year")){
			        intervalType = 1;
			        
			    }else if (setupPlotTable.getValueAt(0, 3).toString().matches("Month")){       
			        intervalType = 2;
			        
			    }else if (setupPlotTable.getValueAt(0, 3).toString().matches("Day")){       
			        intervalType = 5;
			    }
			    // counter stays 0 if either range end fails to parse, so a parse failure skips the
			    // warning below and the plot is built anyway.
			    int counter = 0;
				try {
					Calendar startDate  = Calendar.getInstance();
					// Each range end is the toolbar's date and time fields joined by three spaces
					// and parsed with normalDateOutFormat; either parse can throw ParseException.
					startDate.setTime(LinacDT.normalDateOutFormat.parse(LinacDT.controlsFrame.toolBar.dateRangeMinTextField.getText().trim()+"   "+LinacDT.controlsFrame.toolBar.timeRangeMinTextField.getText().trim()));	        
					Calendar endDate = Calendar.getInstance();
					endDate.setTime(LinacDT.normalDateOutFormat.parse(LinacDT.controlsFrame.toolBar.dateRangeMaxTextField.getText().trim()+"   "+LinacDT.controlsFrame.toolBar.timeRangeMaxTextField.getText().trim()));
					Calendar temp = Calendar.getInstance();
					temp.setTime(startDate.getTime());
		        		
						// loop calculates the number of intervals in the selected date range
					counter ++;
					// Counts one before the loop plus one per step until temp passes endDate.
					// Example: Day unit with the ends two days apart at the same time: counter
					// becomes 1, then 2, 3 and 4 as temp is at the start, one day later and the
					// end, then the loop stops one day past the end, giving 4.
					while (temp.compareTo(endDate) <= 0){
						counter++;
						temp.add(intervalType, 1);
					}
				} catch (ParseException e1) {
					e1.printStackTrace();
					LinacDT.reportError(e1,null,false);
				}    
					
				// At 500 or more intervals the user is asked first; only Yes builds the plot, and
				// otherwise the setup window stays open.
				if (counter>= 500){ //if the number of intervals is too high
						if (JOptionPane.showConfirmDialog(LinacDT.controlsFrame, "Warning: The selected plot setup may take a few minutes to calculate, continue?",
								"Linac DownTime:   Warning",JOptionPane.YES_NO_CANCEL_OPTION)== JOptionPane.YES_OPTION ){
							// DTPlotFrame gets the trimmed title and both setup tables; it is
							// placed relative to this window, which is disposed before the chart
							// is shown.
							DTPlotFrame chart = new DTPlotFrame(titleTextField.getText().trim(), setupPlotTable, setupTraceTable);
		                    chart.setLocationRelativeTo(DTDialog.this);
		                    dispose();
		                    chart.setVisible(true);
		                }
					}else { //if the number of intervals is OK then create the plot and display it
						// Same plot creation as the confirmed branch above.
						DTPlotFrame chart = new DTPlotFrame(titleTextField.getText().trim(), setupPlotTable, setupTraceTable);
	                    chart.setLocationRelativeTo(DTDialog.this);
	                    dispose();
	                    chart.setVisible(true);
	                     
					}
	    	}
	    });
	      
	    JButton button1 = new JButton("Cancel");
	      button1.setFocusable(false);
	      button1.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	    		dispose();
	    	}
	      });
	        
	    final JToolBar bar = new JToolBar();
	      bar.setPreferredSize(new Dimension(getWidth(),25));
	      bar.add(button);
	      bar.add(button1);
	      bar.addSeparator(new Dimension(10,0));

	      bar.add(titleTextField);
	      contentPanel.add(bar, BorderLayout.NORTH);
	      // centerPanel was already added to the CENTER slot; adding it again to the same slot
	      // leaves it there.
	      contentPanel.add(centerPanel,BorderLayout.CENTER);
	}
	//The above requires a variety of override classes. They are
	//defined below.
	/***********************************************/
	/*          Special Renderer Override          */
	/***********************************************/
	public class CellColorRenderer extends JLabel implements TableCellRenderer {
		/**
		 * Both borders are built on first use and then reused, so their inner line uses the darker
		 * shade of whichever color was painted first in that selection state.
		 */
		Border unselectedBorder = null;
		Border selectedBorder = null;
		boolean isBordered = true;

		/**
		 * Paints a cell as a solid block of its Color value framed by the table's selection or
		 * plain background. It tests the model value at the given row and column, returns a white
		 * borderless label for a JComboBox value, and returns null for anything else.
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			if(table.getModel().getValueAt(row, column) instanceof Color) {

			setBackground((Color) value);
			// A JLabel is transparent by default, so opacity must be on for the background color
			// to show.
			setOpaque(true);

			if (isSelected) {
			if (selectedBorder == null) {
			selectedBorder = BorderFactory.createCompoundBorder(
			BorderFactory.createMatteBorder(2, 5, 2, 5, table
					.getSelectionBackground()),
			BorderFactory.createLineBorder(((Color)value).darker()));
			}
			setBorder(selectedBorder);
			} else {
			if (unselectedBorder == null) {
			unselectedBorder = BorderFactory.createCompoundBorder(
			BorderFactory.createMatteBorder(2, 5, 2, 5, table
					.getBackground()), 
			BorderFactory.createLineBorder(((Color)value).darker()));
			}
			setBorder(unselectedBorder);
			}

			return this;
			}else if (table.getModel().getValueAt(row, column) instanceof JComboBox) {
			  setBackground(Color.WHITE);
			  setBorder(null);
			  return this;
			}
			return null;
		}
	}
	
	/***********************************************/
	/*          Special Renderer Override          */
	/***********************************************/
	
	class CellCheckBoxRenderer extends JCheckBox implements TableCellRenderer {

	    public Component getTableCellRendererComponent(JTable table, Object value,
	            boolean isSelected, boolean hasFocus, int row, int column) {
	    	// Paints a Boolean cell as a centered checkbox whose background follows the row's
	    	// selection state, and returns null for any other value.
	    	if(table.getValueAt(row, column) instanceof Boolean) {
	        setOpaque(true);
	        setBackground(null);
	        setAlignmentX(CENTER_ALIGNMENT);
	        setHorizontalAlignment(SwingConstants.CENTER);
	        if ((Boolean)table.getValueAt(row, column) == true)
	          setSelected(true);
	        else 
	          setSelected(false);
	        if (isSelected) { 
	          setBackground(table.getSelectionBackground());
	        } else {
	          setBackground(table.getBackground());
	        }
	       return this;
	    	}
	    	return null;
	    }
	}
	
	/***********************************************/
	/*                Special Editor               */
	/***********************************************/
	
	private class ColorEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
		
		/**
		 * Color of the cell being edited: set when editing starts, replaced by the chooser's pick,
		 * and returned by getCellEditorValue.
		 */
		Color currentColor;
		JButton button;
		JColorChooser colorChooser;
		JDialog colorChooserDialog;
		private int currentRow;
		protected static final String EDIT = "edit";
		
		/**
		 * Builds the edit button and one modal chooser dialog per editor. The chooser keeps only
		 * its first panel and an empty preview, and its selection listener stores the picked color
		 * and hides the dialog, so the first pick ends the choice.
		 */
		public ColorEditor() {
			button = new JButton();
			button.addActionListener(this);
			button.setBorderPainted(false);
			
			colorChooserDialog = new JDialog();
			colorChooserDialog.setModal(true);
			colorChooserDialog.setSize(420,130);
			colorChooserDialog.setTitle("Linac DownTime:  Choose Color");
			colorChooserDialog.setIconImage(new ImageIcon(getClass().getResource("Graphics/FermiIcon.gif")).getImage());
			colorChooser = new JColorChooser(Color.WHITE);
			AbstractColorChooserPanel[] panels = { colorChooser.getChooserPanels()[0] };
	        colorChooser.setChooserPanels(panels);
			colorChooser.setPreviewPanel(new JPanel());
			
			colorChooser.getSelectionModel().addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// This setModal and the one in actionPerformed act on the enclosing DTDialog,
					// since this editor has no such method: the outer dialog is made non-modal
					// while choosing and modal again after a pick.
					setModal(true);
					currentColor = colorChooser.getColor();
			        colorChooserDialog.setVisible(false);	
				}
			});	
			colorChooserDialog.add(colorChooser);   
		}

		/**
		 * Runs when the cell's button is clicked. setVisible blocks because the chooser dialog is
		 * modal, so fireEditingStopped runs only after the chooser is hidden, by a pick or by
		 * closing it; closing leaves currentColor at the cell's old value.
		 */
		public void actionPerformed(ActionEvent e) {
			if(e.getSource() == button) {
				setModal(false);
				button.setBackground(currentColor);
				colorChooser.setColor(currentColor);
				colorChooserDialog.setLocationRelativeTo(DTDialog.this);
				colorChooserDialog.setVisible(true);
				fireEditingStopped();
			}
		}

		public Object getCellEditorValue() {
			return currentColor;
		}


		/**
		 * Remembers the cell's current Color and returns the shared button as the editor
		 * component; value must be a Color or null for the cast to succeed.
		 */
		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int currentRow, int column) {
			currentColor = (Color)value;
			this.currentRow = currentRow;
			return button;
		}
	}
	
	/**
	 * Editor backed by one white combo box made in the constructor; getCellEditorValue returns the
	 * text of the selected item, so an item must be selected when editing stops.
	 */
	private class ComboBoxEditor extends AbstractCellEditor implements TableCellEditor  { 	
	  private JComboBox logChooserComboBox;
		
		public ComboBoxEditor(final JTable table) {
		  logChooserComboBox = new JComboBox(); 
		  logChooserComboBox.setBackground(Color.WHITE);
		}

		public Object getCellEditorValue() { 
			return logChooserComboBox.getSelectedItem().toString();
		}


		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int currentRow, int column) {
			return logChooserComboBox;
		}	
	}
}
