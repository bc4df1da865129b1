/*
 * Lets the user pick a data logger source and one of its 18 lists. The constructor fills the
 * source picker with the logger names, restores the positions kept in static fields, and builds
 * the list labels from the shared logger id. Picking a source looks up its id and rebuilds the
 * labels; picking a list stores its index. The static fields are shared by all panels, so a new
 * panel opens on the last panel's picks.
 */
package gov.velvetro.controls.daq.tools.JobEditor.pickers;

import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.tools.UserInterface.PickerBeans.ComboBoxSearchPicker;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel for choosing a data logger source and one of its lists.
 *
 */
class DLListItemPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	ComboBoxSearchPicker sourceName = new ComboBoxSearchPicker();
	ComboBoxSearchPicker listName = new ComboBoxSearchPicker();
	/**
	 * Per panel and not static; it takes the restored source when the panel is built, or the one the
	 * user picks in this panel.
	 */
	String selectedSource = new String();
	/**
	 * Last list position picked in any panel; it is restored on construction and returned by
	 * getListNumber.
	 */
	static int selectedListItem = 0;
	static int  selectedIndex= 0;
	/**
	 * Logger id used to build the list labels on construction; a source pick replaces it with that
	 * source's id.
	 */
	static int selectedHisId = 31;
	
	/**
	 * Labels for the 18 lists; at construction, any slot after a failed lookup stays null.
	 */
	String listNameText[] = new String[18];
	JLabel label;
	DataLoggerSource dls;
	/**
	 * Constructor.
	 */
	public DLListItemPanel()
	{
		  Vector    array1   = new Vector              (45,1);
		  int      nItems   = 0;
	      String[] items    = null;
		   Iterator it       = DataLoggerSource.loggerNodesByName();
		GridBagLayout      gb1      = new GridBagLayout();
	      // Reused for all four components; changing it after setConstraints is fine because
	      // GridBagLayout stores its own copy.
	      GridBagConstraints lc1      = new GridBagConstraints(
	                                         0                  
	                                        ,0                  
	                                        ,1                  
	                                        ,1                  
	                                        ,0.0                
	                                        ,0.0                
	                                        ,GridBagConstraints.EAST  
	                                        ,GridBagConstraints.NONE  
	                                        ,new Insets(5,5,5,1)    
	                                        ,0                  
	                                        ,0                  
	                                        );
		while ( it.hasNext() )
	      {
		  DataLoggerSource l = (DataLoggerSource)it.next();
		  array1.addElement(l.getName());
	      nItems+=1;
	      }
	    sourceName.setItems(array1);
	    sourceName.setMaximumRowCount( 10 );
// restores the previously selected source
	    sourceName.setSelectedIndex(selectedIndex);
	    // With no loggers nothing is selected, and selectedSource stays an empty string.
	    if (sourceName.getSelectedItem() != null)
	        selectedSource = (String) sourceName.getSelectedItem();
	sourceName.addActionListener( new ActionListener() {
		public void actionPerformed(ActionEvent event)
	      {
	      {
	        selectedSource = ((String) sourceName.getSelectedItem  ());
	        selectedIndex = sourceName.getSelectedIndex();
	        try{
	       // selectedSource is now null, and the list picker is left as it was.
	       if(selectedSource==null)return;
	   DataLoggerSource dLds = 
		    DataLoggerSource.get(selectedSource); 
	   selectedHisId = dLds.getId();
	    dls = new DataLoggerSource(selectedHisId);
	    String[] strings = new String[3];
	    listName.removeAllItems();
	    // rebuild the 18 list entries for the newly chosen source
	    for( int j=0; j<18; j++ )
	    {
	      // strings[1] must exist, or the throw is caught and the rebuild stops at list j; for
	      // source A and j = 4 the label is "A list 4 ", then that name, then "jset for test".
	      strings = dls.getList(j).getCollectionNames();
	      
	      listNameText[j] = selectedSource+" list "+j+" "
	          +strings[1]+"jset for test";
	      listName.insertItemAt( listNameText[j], j);
	    }
	    listName.setSelectedIndex(0);
	        }
	        catch ( Exception e ){   
	          System.out.println("DLListItemPanel 0 "+e);
	          }
	      }
	      }
	      } );
	      
	// Any failure is printed and leaves the later labels null.
	try
	{
	    dls = new DataLoggerSource(selectedHisId);
	    String[] strings = new String[3];
	    for( int k=0; k<18; k++ )
	    {
	      strings = dls.getList(k).getCollectionNames();
	      listNameText[k] = selectedSource+" list "+k+" "
	          +strings[1]+"jset for test";
	    }
	}
	catch ( Exception e )
	{   
	  System.out.println("DLListItemPanel 1 "+e);
	}
	   listName.setItems(listNameText);
	    listName.setMaximumRowCount (6);
	    
	    // Opens on the list position last picked in any panel.
	    listName.setSelectedIndex(selectedListItem);
	    System.out.println("1 selectedListItem is "+selectedListItem);
	    listName.addActionListener( new ActionListener() {
	       public void actionPerformed(ActionEvent event)
	        {
	       selectedListItem = listName.getSelectedIndex();
	        }
	        } );
	    setLayout     (gb1);
	    label = new JLabel( "DataLoggerSource" );
	    gb1.setConstraints( label, lc1 );
	    add( label );
	    lc1.gridy = 1;
	    label = new JLabel( "DataLoggerListItem"   );
	    gb1.setConstraints( label, lc1 );
	    add( label );
	    // The pickers take column 1 to the end of the row, stretch across it and sit to the left.
	    lc1.gridx = 1;
	    lc1.gridy = 0;
	    lc1.gridwidth = GridBagConstraints.REMAINDER;
	    lc1.weightx = 6;
	    lc1.fill = GridBagConstraints.HORIZONTAL;
	    lc1.anchor = GridBagConstraints.WEST;
	    gb1.setConstraints(sourceName,lc1);
	    
	    lc1.gridy = 1;
	    gb1.setConstraints(listName,lc1);
	    add(sourceName);
	    add(listName);
	}
	/**
	 * Returns the shared position as text, so the third entry gives "2".
	 */
	public String getListNumber(){
		String selectedInText = 
		new Integer(this.selectedListItem).toString();
		
		System.out.println("2 the selectedListItem is "+selectedListItem);
		return selectedInText;
	}

	  /**
	   * Returns the restored or picked name, or an empty string if there were no loggers.
	   */
	  public String getSourceName()
	    {
	      System.out.println("the selectedSource is "+selectedSource);
	      return selectedSource;
	    }
	  
	
}
