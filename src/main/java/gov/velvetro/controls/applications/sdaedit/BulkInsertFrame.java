/*
 * A modal dialog for inserting one device into many cases at once: the user moves case nodes from
 * a "from" list into a "to" list and fills in one of three device tabs (Scalar, Snapshot, FTP).
 * The constructor loads the from list from the map's values and builds the lists, buttons and
 * tabs. show then fills all three tabs with the same device data and opens the dialog. apply
 * checks the entry through whichever tab is showing, and applyInsert passes a device node plus the
 * contents of the to list to the shared editor's bulkInsertApply.
 */
package gov.velvetro.controls.applications.sdaedit;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.tree.DefaultMutableTreeNode;

class BulkInsertFrame extends JDialog 
{
        private static final long serialVersionUID = 1L;
        JList fromList = null;
        JList toList = null;
        DefaultListModel fromModel;
        DefaultListModel toModel;
	JPanel buttonPanel = null;
        JTabbedPane displayDeviceInfoPanel = new JTabbedPane();
	ScalarInfoPanel displayScalarInfoPanel = null;
	SnapshotInfoPanel displaySnapshotInfoPanel = null;
	FTPInfoPanel displayFTPInfoPanel = null;

	BulkInsertFrame(TreeMap<Integer,DefaultMutableTreeNode> caseNodes){
	 // The shared editor owns the dialog, and because the dialog is modal, setVisible(true) in
	 // show blocks the caller until the dialog is hidden.
	 super(SDAEdit.sharedInstance(),"Bulk Insert",true);// modal
	 // A single column with as many rows as needed, so the list area and the tabbed pane each get
	 // half the dialog's height.
	 getContentPane().setLayout(new GridLayout(0,1));
	 // fill the model 
	 fromModel = new DefaultListModel();
	 toModel = new DefaultListModel();
         Iterator<DefaultMutableTreeNode> it = caseNodes.values().iterator();
         // TreeMap values come out in ascending key order, so the from list is sorted by case key;
         // a value that is not a CaseNodeInfo throws ClassCastException here.
         while(it.hasNext()){ fromModel.addElement((CaseNodeInfo)it.next());}
	 // The from list 
         fromList = new JList(fromModel);
	 fromList.setCellRenderer(new MyCellRenderer());
         JScrollPane fromScroll = new JScrollPane(fromList);
	 fromScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
         toList = new JList(toModel);
	 toList.setCellRenderer(new MyCellRenderer());
         JScrollPane toScroll = new JScrollPane(toList);
	 toScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
	 
	 JButton addButton = new JButton("Add >>"); 
	 addButton.setPreferredSize(new Dimension(100,25));
	 addButton.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) { addSelections(); }});

	 JButton removeButton = new JButton("<< Remove"); 
	 removeButton.setPreferredSize(new Dimension(100,25));
	 removeButton.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) { removeSelections(); }});

	 JButton removeAllButton = new JButton("Remove All"); 
	 removeAllButton.setPreferredSize(new Dimension(100,25));
	 // Only the to list is cleared; adding never removes anything from the from list, so every
	 // case stays available to pick again.
	 removeAllButton.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {  toModel.clear(); }});

         JButton cancelButton = new JButton( "Cancel" );
         cancelButton.setPreferredSize(new Dimension(100,25));
         cancelButton.addActionListener( new ActionListener()
            {
              public void actionPerformed( ActionEvent e)
              {
                // Cancel resets the change flag and hides the dialog but keeps the to list, so
                // earlier picks are still there if the dialog is shown again.
                Utilities.somethingChanged = false;
                setVisible( false );
              }// actionPerformed....
            } );// cancel add listener....


	 // Stacks the four buttons in one column with 5-pixel gaps between them.
	 buttonPanel = new JPanel(new GridLayout(0,1,5,5));
	 buttonPanel.setPreferredSize(new Dimension(100,300));
	 buttonPanel.add(addButton);
	 buttonPanel.add(removeButton);
	 buttonPanel.add(removeAllButton);
	 buttonPanel.add(cancelButton);
	 // create placeholders for the 3 panels
	 createEditPanels();

         JPanel topPanel = new JPanel(new GridLayout(1,3));
	 JPanel subTopPanel1 = new JPanel(new BorderLayout());
	 subTopPanel1.add(new JLabel("Case 'From' List"),BorderLayout.NORTH);
	 subTopPanel1.add(fromScroll,BorderLayout.CENTER);
	 topPanel.add(subTopPanel1);
	 topPanel.add(buttonPanel);
	 JPanel subTopPanel2 = new JPanel(new BorderLayout());
	 subTopPanel2.add(new JLabel("Case 'To' List"),BorderLayout.NORTH);
	 subTopPanel2.add(toScroll,BorderLayout.CENTER);
	 topPanel.add(subTopPanel2);
         getContentPane().add(topPanel); 
	 getContentPane().add(displayDeviceInfoPanel);
	 setBounds(200,200,750,525);
	}// bulk frame constructor

	private void addSelections()
	{
	  if(fromList.isSelectionEmpty()){
	   Utilities.informationMsg("Nothing to add - need a selection");
          }//if fromList is empty
	  else // ok go for it
	  {
           Object [] sels = fromList.getSelectedValues();
	   for(int i=0;i<sels.length;i++) 
	   {
            // contains compares with equals, so picking a case that is already in the to list is
            // skipped and logged, and the to list holds each case at most once.
            if(toModel.contains(sels[i])==false) toModel.addElement(sels[i]);
	    else System.out.println("Element already in list '"+sels[i]+"'");
	   } // for i addElements
	  }// fromList elements selected
	}// addSelections

   public boolean apply()
   {
    // A JTabbedPane makes only the selected tab's component visible, so this chain picks the
    // selected tab; if neither Scalar nor Snapshot is visible, FTP is used.
    if(displayScalarInfoPanel.isVisible()) return displayScalarInfoPanel.apply();
    else if(displaySnapshotInfoPanel.isVisible()) return displaySnapshotInfoPanel.apply();
    else return displayFTPInfoPanel.apply();
   }// apply

   public boolean applyInsert(DeviceNodeInfo n)
   {
     System.out.println("IN applyInsert in bulk");
     // toArray hands over the to list as it is now; the editor's result is returned as is, and
     // without a shared editor an error is shown and false is returned.
     if(SDAEdit.sharedInstance() != null) return SDAEdit.sharedInstance()
       .bulkInsertApply(n,toModel.toArray());
     else Utilities.errorMsg("in bulk frame applyInsert"
       +" didn't return with bulkInsertApply");
     return false;
   }

	private void createEditPanels()
	{
         displayScalarInfoPanel = new ScalarInfoPanel(1);
         displaySnapshotInfoPanel = new SnapshotInfoPanel(1);
         displayFTPInfoPanel = new FTPInfoPanel(1);
		 // Add to the tabs
		 displayDeviceInfoPanel.addTab("Scalar",displayScalarInfoPanel);
		 displayDeviceInfoPanel.addTab("Snapshot",displaySnapshotInfoPanel);
		 displayDeviceInfoPanel.addTab("FTP",displayFTPInfoPanel);
	}// create edit panels

	private void removeSelections()
	{
	  if(toList.isSelectionEmpty()){
	   Utilities.informationMsg("Nothing to remove - need a selection");
          }//if toList is empty
	  else // ok go for it
	  {
           Object [] sels = toList.getSelectedValues();
	   // Because adding prevents duplicates, removeElement drops exactly the one entry for each
	   // selected case.
	   for(int i=0;i<sels.length;i++) toModel.removeElement(sels[i]);
	  }// toList elements selected
	}// removeSelections

// Fill the three device panels for adding and show the dialog
public void show (int atom_ind,
                  String name,
                  String desc,
                  String ext,
                  int di,
                  int pi,
                  int size,
                  int atomic_size,
                  int def_size)
{
// All three tabs get identical values, so any tab the user switches to starts from the same device
// data.
displayScalarInfoPanel.showForAdd(atom_ind,name,desc,ext,di,pi,size,atomic_size,def_size);
displaySnapshotInfoPanel.showForAdd(atom_ind,name,desc,ext,di,pi,size,atomic_size,def_size);
displayFTPInfoPanel.showForAdd(atom_ind,name,desc,ext,di,pi,size,atomic_size,def_size);
setVisible(true);

}// show

class MyCellRenderer extends DefaultListCellRenderer 
{
        private static final long serialVersionUID = 1L;

        public Component getListCellRendererComponent(JList list,Object value,
         int index,boolean isSelected,boolean cellHasFocus) 
        {
          super.getListCellRendererComponent(list,value,index,isSelected,cellHasFocus);
          // The label text comes from the case node's toString.
          setText(value.toString());
	  // The cast assumes both lists hold only CaseNodeInfo; a usage_num of 1, 2 or 3 selects its
	  // own icon, and any other value, such as 0, gets the default icon.
	  if(((CaseNodeInfo)value).usage_num == 1)setIcon(Utilities.colliderIcon);
	  else if(((CaseNodeInfo)value).usage_num == 2)setIcon(Utilities.e835Icon);
	  else if(((CaseNodeInfo)value).usage_num == 3)setIcon(Utilities.pbarIcon);
	  else setIcon(Utilities.dukeSMIcon);
          return this;
        }
}// MyCellRenderer


}// BulkInsertFrame
