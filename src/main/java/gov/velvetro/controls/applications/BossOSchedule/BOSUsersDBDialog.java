package gov.velvetro.controls.applications.BossOSchedule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

/**
 *
 * The view of the Users DB...
 */
public class BOSUsersDBDialog extends JDialog implements ActionListener{
	
    private JScrollPane tableScrollPane;                //Panel to hold usersDBTable
    private LogDBTable usersDBTable;                    //Table of entries
    private JLabel reportStatisticsLabel;               //Displays info

    public BOSUsersDBDialog(){
        //Set up dialog
        this.setIconImage(new ImageIcon(getClass().getResource("Graphics/FermiIcon.gif")).getImage());   //Get applications icon
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.setSize(650,500);
        this.setResizable(true);
        this.setLayout(new BorderLayout(5,5));
        this.setTitle("Boss-O-Schedule:  Users Log");
        this.setLocationRelativeTo(BossOSchedule.main); // Place dialog relative to main window
        this.setModal(true);
        
        //Tool Bar (buttons enabled depending on the user's permissions)
        JToolBar toolBar = new JToolBar();
        toolBar.setPreferredSize(new Dimension(20,((JToolBar) BossOSchedule.main.getWidget("ToolBar").getComponents()[0]).getHeight()));
        toolBar.setFloatable(false);
        this.add(toolBar, BorderLayout.NORTH);
        
        //Toolbar button (Exit/Save Button)
        JButton saveButton = new JButton();
        saveButton.setIcon(new ImageIcon(getClass().getResource("Graphics/Save24.gif")));
        saveButton.setToolTipText("Save And Exit");
        saveButton.setSize(24,24);
        saveButton.setFocusable(false);
        saveButton.setMargin(new Insets(0,0,0,0));
        saveButton.setActionCommand("SAVE");
        saveButton.addActionListener(this);
        toolBar.add(saveButton);
        if(BossOSchedule.main.getUserPermissions() == 0)
        	saveButton.setEnabled(false);
        
        //Toolbar Button 2
        JButton deleteButton = new JButton();
        deleteButton.setIcon(new ImageIcon(getClass().getResource("Graphics/Delete24.gif")));
        deleteButton.setToolTipText("Delete Selected User Entries");
        deleteButton.setPreferredSize(new Dimension(24,24));
        deleteButton.setFocusable(false);
        deleteButton.setMargin(new Insets(0,0,0,0));
        deleteButton.setActionCommand("DELETE");
        deleteButton.addActionListener(this);
        toolBar.add(deleteButton);
        if(BossOSchedule.main.getUserPermissions() != 3)
        	deleteButton.setEnabled(false);
        
        //Toolbar Button 3
        JButton addButton = new JButton();
        addButton.setIcon(new ImageIcon(getClass().getResource("Graphics/Add24.gif")));
        addButton.setToolTipText("Add User Entry");
        addButton.setSize(24,24);
        addButton.setFocusable(false);
        addButton.setMargin(new Insets(0,0,0,0));
        addButton.setActionCommand("ADD");
        addButton.addActionListener(this);
        toolBar.add(addButton);
        if(BossOSchedule.main.getUserPermissions() != 3)
        	addButton.setEnabled(false);

        toolBar.addSeparator(new Dimension(10,10));
        
        //Toolbar Button 4
        JButton refreshButton = new JButton();
        refreshButton.setIcon(new ImageIcon(getClass().getResource("Graphics/Refresh24.gif")));
        refreshButton.setToolTipText("Refresh");
        refreshButton.setSize(24,24);
        refreshButton.setFocusable(false);
        refreshButton.setMargin(new Insets(0,0,0,0));
        refreshButton.setActionCommand("REFRESH");
        refreshButton.addActionListener(this);
        toolBar.add(refreshButton);
        
        //Panel in the center of the dialog to hold the table and statistics label
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(5,5));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));  //5 pixel margin from dialog
       
        //Report Statistics Label
        reportStatisticsLabel = new JLabel("User Count:  ");
        reportStatisticsLabel.setBorder(BorderFactory.createEmptyBorder(0,5,0,0));
        mainPanel.add(reportStatisticsLabel, BorderLayout.SOUTH);
                     
        //Create table to hold entries
        usersDBTable = new LogDBTable();
        tableScrollPane = new JScrollPane(usersDBTable);
        tableScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        mainPanel.add(tableScrollPane, BorderLayout.CENTER);
        
        //Add main panel
        this.add(mainPanel);        
        
        //Show dialog
        this.setVisible(true);
    }
    
    /**
     * Custom JTable
     */
    private class LogDBTable extends JTable{
        
        private String[] tableColumnNames = {"","Last Name", "First Name", "ID", "User Name", "Password", "Permissions"};
        private String[] permissionTypes = {"All", "Limited", "Individual", "None"};
        
        private LogDBTable(){
            this.setModel(createTableModel());
            this.setAutoCreateRowSorter(true);
            this.setFillsViewportHeight(true);
            this.setDragEnabled(false);
            this.setRowSelectionAllowed(false);
            this.setToolTipText("View Users");
            this.getTableHeader().setReorderingAllowed(false);	//Disable reordering of columns
            this.setGridColor(Constants.COLOR_BORDERS);
            this.setRowHeight(25);
            
            //Checkbox column for selecting entries
            this.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JCheckBox()));
            this.getColumnModel().getColumn(0).setCellRenderer(new BOSTableCellRenderer());
            this.getColumnModel().getColumn(0).setMaxWidth(25);

            //Set-up table (0=Select, 1=LastName, 2=FirstName, 3=ID, 4=UserName, 5=PassWord, 6=Permissions)
            this.getColumnModel().getColumn(1).setCellRenderer(new BOSTableCellRenderer());
            this.getColumnModel().getColumn(2).setCellRenderer(new BOSTableCellRenderer());
            this.getColumnModel().getColumn(3).setCellRenderer(new BOSTableCellRenderer());
            this.getColumnModel().getColumn(3).setPreferredWidth(30);
            this.getColumnModel().getColumn(4).setCellRenderer(new BOSTableCellRenderer());
            
            BOSTableCellRenderer passwordRenderer = new BOSTableCellRenderer();
            passwordRenderer.setPassWordCell(true);
            this.getColumnModel().getColumn(5).setCellRenderer(passwordRenderer);
            
            JComboBox permissionsList = new JComboBox(permissionTypes);	//Create permissions combobox
            permissionsList.setEditable(false);	//User can not type in values, only pick from the drop-down
            permissionsList.setBackground(Color.WHITE);
            permissionsList.setFont(new Font("Arial",Font.PLAIN, 12));
            this.getColumnModel().getColumn(6).setCellEditor(new DefaultCellEditor(permissionsList));
            this.getColumnModel().getColumn(6).setCellRenderer(new BOSTableCellRenderer());
            
            //Table Header
            ((DefaultCellEditor) this.getDefaultEditor(String.class)).setClickCountToStart(1);      //Change so that text cells are editable on click
        }
        
        /**
         * Sets up the table to display the users...
         */
        private DefaultTableModel createTableModel(){
            //Create a model for the table
            DefaultTableModel tableModel = new DefaultTableModel();
            tableModel.setColumnIdentifiers(tableColumnNames);  //Set the table's columns titles
                        
            //Query DBAccess for info
            ResultSet reportQueryResults = BossOSchedule.main.getDBAccess().getUserEntries();
            
            int i = 0;
            try{
                while(reportQueryResults.next()){
                    //7 columns: select checkbox followed by the user's fields
                	Object[] rowData = new Object[7];
	                rowData[0] = false;
	                rowData[1] = reportQueryResults.getString("lastName");
	                rowData[2] = reportQueryResults.getString("firstName");
	                rowData[3] = reportQueryResults.getString("idNumber");
	                rowData[4] = reportQueryResults.getString("userName");
	                rowData[5] = reportQueryResults.getString("passWord");
	                rowData[6] = reportQueryResults.getString("permissions");	
	                tableModel.insertRow(i, rowData);
	                i++;
                }//End while
            }catch(Exception e){
                e.printStackTrace();
                BossOSchedule.reportError(e, "Could not retrieve all or any bosses DB info.", this, true, true);
                BOSUsersDBDialog.this.dispose();	//Close dialog
            }
            
            reportStatisticsLabel.setText("User Count:  " + tableModel.getRowCount());
            return tableModel;
        }
        
        /**
         * Required method to return type of data the cell holds (used to
         * dynamically build the col data within the add control panel)
         */
        public Class getColumnClass(int col){
            return getValueAt(0,col).getClass();
        }
                
        /**
         * Sets which cells are editable depending on the user's permissions
         */
        public boolean isCellEditable(int row,int col){
        	//Full permissions
        	if(BossOSchedule.main.getUserPermissions() == 3)
        		return true;
        	//Normal Users - Can edit their own records except [Permissions and UserName]
        	else if(BossOSchedule.main.getUserPermissions() != 3 && BossOSchedule.main.getUserPermissions() != 0 && BossOSchedule.main.getUserName().equals(getValueAt(row, 4).toString())){
        		if(col == 6 || col == 4)	//Permissions and UserName columns
        			return false;
        		else
        			return true;
        	}
        	else
        		return false;	//Do nothing...
        }
        
        /**
         * Updates the table
         */
        public void updateTable(){
        	this.setModel(createTableModel());
        	 this.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JCheckBox()));
             this.getColumnModel().getColumn(0).setCellRenderer(new BOSTableCellRenderer());
             this.getColumnModel().getColumn(0).setMaxWidth(25);

             //Set-up table (0=Select, 1=LastName, 2=FirstName, 3=ID, 4=UserName, 5=PassWord, 6=Permissions)
             this.getColumnModel().getColumn(1).setCellRenderer(new BOSTableCellRenderer());
             this.getColumnModel().getColumn(2).setCellRenderer(new BOSTableCellRenderer());
             this.getColumnModel().getColumn(3).setCellRenderer(new BOSTableCellRenderer());
             this.getColumnModel().getColumn(3).setPreferredWidth(30);
             this.getColumnModel().getColumn(4).setCellRenderer(new BOSTableCellRenderer());
             
             BOSTableCellRenderer passwordRenderer = new BOSTableCellRenderer();
             passwordRenderer.setPassWordCell(true);
             this.getColumnModel().getColumn(5).setCellRenderer(passwordRenderer);
             
             JComboBox permissionsList = new JComboBox(permissionTypes);	//Create permissions combobox
             permissionsList.setEditable(false);	//User can not type in values, only pick from the drop-down
             permissionsList.setBackground(Color.WHITE);
             permissionsList.setFont(new Font("Arial",Font.PLAIN, 12));
             this.getColumnModel().getColumn(6).setCellEditor(new DefaultCellEditor(permissionsList));
             this.getColumnModel().getColumn(6).setCellRenderer(new BOSTableCellRenderer());
             
             //Table Header
             ((DefaultCellEditor) this.getDefaultEditor(String.class)).setClickCountToStart(1);
        }

		public Boolean validateTable() {
			return true;
		}
    }	//end LogDBTable class

    @Override
    public void actionPerformed(ActionEvent ae) {
        if(ae.getActionCommand() == "REFRESH")
        	usersDBTable.updateTable();
        else if(ae.getActionCommand() == "SAVE"){

        	//Indicate app work
        	BossOSchedule.main.progressBar.setIndeterminate(true);
        	
        	//stop editing cell
    		for(int i=0; i<((DefaultTableModel) usersDBTable.getModel()).getRowCount(); i++){
    			System.out.println(i);
    			if(usersDBTable.getCellEditor() != null)	//Only stop editing if a cell is being edited
    				usersDBTable.getCellEditor().stopCellEditing();
    		}
    		
        	//Check if changes are valid, if so then update table and exit, else do nothing
        	if(usersDBTable.validateTable()){
        		
            	new SwingWorker(){

    				@Override
    				public Void doInBackground() throws Exception{
                    	//Remove old user entries, add current ones to DB
	                    BossOSchedule.main.getDBAccess().removeUserEntries();
    		
                    	for(int i=0; i<usersDBTable.getRowCount(); i++){
    	                    BossOSchedule.main.getDBAccess().addUserEntry(usersDBTable.getValueAt(i, 1).toString(),usersDBTable.getValueAt(i, 2).toString(),usersDBTable.getValueAt(i, 3).toString(),usersDBTable.getValueAt(i, 4).toString(),usersDBTable.getValueAt(i, 5).toString(),usersDBTable.getValueAt(i, 6).toString());	//Add entry to database
    	                }
                    	
                    	//Log the save
                 	   	BossOSchedule.main.getDBAccess().addLogEntry(Constants.SQL_DATE_FORMAT_FINE.format(Calendar.getInstance().getTime()), BossOSchedule.main.getUserName(), BossOSchedule.main.getUserMachineName(), "Users DB Edit", "Users DB edited");

    					return null;
    				}
    				
    				@Override
    				public void done(){
    					//Indicate work is done and exit
    		        	BossOSchedule.main.progressBar.setIndeterminate(false);        		    	
    		    		BOSUsersDBDialog.this.dispose();
    				}
            	}.execute();
        	}
        	else
        		//Indicate work is done
            	BossOSchedule.main.progressBar.setIndeterminate(false);
        	
        }//end save
        else if(ae.getActionCommand() == "DELETE"){
            //Make sure table has rows and selected
            Boolean foundCheck = false;
            for(int i=0; i<usersDBTable.getRowCount(); i++){
                if((Boolean) usersDBTable.getValueAt(i, 0)){
                    foundCheck = true;
                    break;
                }    
            }
            if(foundCheck){
                int confirm = JOptionPane.showConfirmDialog(this, "Really? Delete Entry(s)?","Boss-O-Schedule:  Prompt", JOptionPane.YES_NO_CANCEL_OPTION);
                if(confirm == JOptionPane.YES_OPTION){
                	for(int i=usersDBTable.getRowCount()-1; i>=0; i--)
	                    if((Boolean) usersDBTable.getValueAt(i, 0))
	                        ((DefaultTableModel) usersDBTable.getModel()).removeRow(usersDBTable.convertRowIndexToModel(i));
                }
            }
            else
                JOptionPane.showMessageDialog(this, "No DB entry selected for deletion.","Boss-O-Schedule:  Error", JOptionPane.ERROR_MESSAGE);
        }
        else if(ae.getActionCommand() == "ADD"){
        	((DefaultTableModel) usersDBTable.getModel()).insertRow(0, new Object[]{false, "","","","","", "None"});
        	tableScrollPane.getViewport().setViewPosition(new Point(0,0));	//Show the viewport to the top of the area
        }
    }

}
