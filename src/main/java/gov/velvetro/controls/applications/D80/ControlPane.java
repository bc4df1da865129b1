/*
 * Shows the basic-control block of one device property in a Swing panel and lets the user edit it,
 * recording each pending edit as a command string in the owning window's mainChanged map.
 * dumpProperty builds a Control_Bean from a UnitDevice and fills the read-only fields.
 * toggleEditMode makes the fields editable and attaches listeners that route Enter presses and
 * clicks to the handler methods. Handlers stage entries under fixed integer keys (30 SSDN, 31 PRO,
 * 32 PDB, 82 DLP), and the cancel and restore paths remove them. Adding a property or a PDB takes
 * two clicks: the first fills defaults and relabels the button to save, the second stages the
 * command.
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.applications.D80.beans.Control_Bean;
import gov.velvetro.controls.daq.scaling.BasicControlScaling;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Implements DbServer.Constants only for its constants. The Swing fields are declared at the
 * bottom, and their initializers run before the constructor body, so init can lay them out.
 */
public class ControlPane extends JPanel implements DbServer.Constants {
	private static final long serialVersionUID = 1L;

	/**
	 * Stores the owning window before init, because the button handlers wired in init write to
	 * d80.mainChanged.
	 */
	public ControlPane( D80MainWindow d80 ) {
		this.d80 = d80;
		this.init();
	}

	/**
	 * Builds the grid once. Column 0 holds the captions and columns 1 to 3 hold values and
	 * buttons. Every field starts read-only and every edit button starts hidden; setButtonEnable
	 * and the add/cancel flows reveal them later.
	 */
	public void init() {
		this.setVisible(true);
		this.setPreferredSize(new Dimension( 580, 300 ));
		this.add( ControlBlock);

		// An empty border with a white title gives the heading without drawing a line around the
		// panel.
		Border b1Line = new EmptyBorder( 0, 0, 0, 0 );
		this.setBorder( new TitledBorder( b1Line, "Control Block", TitledBorder.LEFT,
				TitledBorder.DEFAULT_POSITION, null,
				Color.white));

		this.setMinimumSize(new Dimension( 580, 40 ));
		ControlBlock.setPreferredSize(new Dimension( 580, 260 ));

		basicControlInfoLb.setForeground(Color.white);
		basicPdbInfoLb.setForeground(Color.white);
		basicControlInfoTx.setForeground(Color.red);
		basicPdbInfoTx.setForeground(Color.red);

		Dimension txSize = new Dimension( 100, 17 );

		dataSizeTx.setPreferredSize(txSize);
		maxSizeTx.setPreferredSize(txSize);
		resetAttrTx.setPreferredSize(txSize);
		onAttrTx.setPreferredSize(txSize);
		offAttrTx.setPreferredSize(txSize);
		positiveAttrTx.setPreferredSize(txSize);
		negativeAttrTx.setPreferredSize(txSize);
		rampAttrTx.setPreferredSize(txSize);

		crateTx.setPreferredSize(txSize);
		slotTx.setPreferredSize(txSize);
		deletePropertyBt.setPreferredSize(txSize);
		addPropertyBt.setPreferredSize(txSize);
		cancelPropertyBt.setPreferredSize(txSize);
		addPdbBt.setPreferredSize(txSize);
		cancelPdbBt.setPreferredSize(txSize);
		// These five buttons stay hidden until toggleEditMode, setButtonEnable or the add flows
		// show them.
		addPdbBt.setVisible(false);
		cancelPdbBt.setVisible(false);
		addPropertyBt.setVisible(false);
		cancelPropertyBt.setVisible(false);
		deletePropertyBt.setVisible(false);
		
		Dimension lbSize = new Dimension( 120, 17 );

		basicControlInfoTx.setPreferredSize(lbSize);
		ssdnTx.setPreferredSize(lbSize);
		basicPdbInfoTx.setPreferredSize(lbSize);
		dbSettingBt.setPreferredSize(lbSize);

		// Buttons get the shared listener here, once. The editable text fields get it only while
		// edit mode is on, so Enter in a field does nothing outside edit mode.
		deletePropertyBt.addActionListener(controlAction);
		dbSettingBt.addActionListener(controlAction);
		cancelPropertyBt.addActionListener(controlAction);
		addPropertyBt.addActionListener(controlAction);
		addPdbBt.addActionListener(controlAction);
		cancelPdbBt.addActionListener(controlAction);

		ControlBlock.add( basicControlInfoLb, new GridBagConstraints( 0, 0, 1,
				1, 1.0D, 1.0D, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets( 1, 1, 1, 1 ), 0, 0 ) );

		// Column 2 of row 0 is also covered by basicControlInfoTx, which spans columns 1 and 2.
		// Button visibility decides which of them is seen.
		ControlBlock.add( cancelPropertyBt, new GridBagConstraints( 2, 0, 1, 1,
				1.0D, 1.0D, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 1, 1, 1, 1 ), 0, 0 ) );
		
		// Delete and Add Property share cell (3,0). addPropertyAction and setButtonEnable switch
		// their visibility so the right one is shown.
		ControlBlock.add( deletePropertyBt, new GridBagConstraints( 3, 0, 1, 1,
				1.0D, 1.0D, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 1, 1, 1, 1 ), 0, 0 ) );

		ControlBlock.add( addPropertyBt, new GridBagConstraints( 3, 0, 1, 1,
				1.0D, 1.0D, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 1, 1, 1, 1 ), 0, 0 ) );
		
		ControlBlock.add( ssdnLb, new GridBagConstraints( 0, 1, 1, 1, 1.0D,
				1.0D, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets( 1, 1, 1, 1 ), 0, 0 ) );

		ControlBlock.add( dataSizeLb, new GridBagConstraints( 0, 2, 1, 1, 1.0D,
				1.0D, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets( 1, 1, 1, 1 ), 0, 0 ) );

		ControlBlock.add( maxSizeLb, new GridBagConstraints( 0, 3, 1, 1, 1.0D,
				1.0D, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets( 1, 1, 1, 1 ), 0, 0 ) );
		
		ControlBlock.add( basicPdbInfoLb, new GridBagConstraints( 0, 4, 1, 1,
				1.0D, 1.0D, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets( 1, 1, 1, 1 ), 0, 0 ) );

		ControlBlock.add( resetAttrLb, new GridBagConstraints( 0, 5, 1, 1,
				1.0D, 1.0D, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets( 1, 1, 1, 1 ), 0, 0 ) );

		ControlBlock.add( onAttrLb, new GridBagConstraints( 0, 6, 1, 1, 1.0D,
				1.0D, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets( 1, 1, 1, 1 ), 0, 0 ) );

		ControlBlock.add( offAttrLb, new GridBagConstraints( 2, 6, 1, 1, 1.0D,
				1.0D, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets( 1, 1, 1, 1 ), 0, 0 ) );
		
		ControlBlock.add( positiveAttrLb, new GridBagConstraints( 0, 7, 1, 1,
				1.0D, 1.0D, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets( 1, 1, 1, 1 ), 0, 0 ) );

		ControlBlock.add( negativeAttrLb, new GridBagConstraints( 2, 7, 1, 1,
				1.0D, 1.0D, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets( 1, 1, 1, 1 ), 0, 0 ) );

		ControlBlock.add( rampAttrLb, new GridBagConstraints( 0, 8, 1, 1, 1.0D,
				1.0D, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets( 1, 1, 1, 1 ), 0, 0 ) );
		
		ControlBlock.add( crateLb, new GridBagConstraints( 0, 9, 1, 1, 1.0D,
				1.0D, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets( 1, 1, 1, 1 ), 0, 0 ) );
		
		ControlBlock.add( slotLb, new GridBagConstraints( 2, 9, 1, 1, 1.0D,
				1.0D, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets( 1, 1, 1, 1 ), 0, 0 ) );
	
		
		ControlBlock.add( basicControlInfoTx, new GridBagConstraints( 1, 0, 2,
				1, 1.0D, 1.0D, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 1, 1, 1, 1 ), 0, 0 ) );
		
		ControlBlock.add( ssdnTx, new GridBagConstraints( 1, 1, 1, 1, 1.0D,
				1.0D, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 1, 1, 1, 1 ), 0, 0 ) );
		
		ControlBlock.add( dataSizeTx, new GridBagConstraints( 1, 2, 1, 1, 1.0D,
				1.0D, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 1, 1, 1, 1 ), 0, 0 ) );
	
		ControlBlock.add( maxSizeTx, new GridBagConstraints( 1, 3, 1, 1, 1.0D,
				1.0D, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 1, 1, 1, 1 ), 0, 0 ) );
		
		// The PDB info label spans columns 1 and 2, so it overlaps cancelPdbBt at (2,4). This is
		// why addPdbAction hides the label when it shows the cancel button.
		ControlBlock.add( basicPdbInfoTx, new GridBagConstraints( 1, 4, 2, 1,
				1.0D, 1.0D, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 1, 1, 1, 1 ), 0, 0 ) );

		ControlBlock.add( addPdbBt, new GridBagConstraints( 3, 4, 1, 1, 1.0D,
				1.0D, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 1, 1, 1, 1 ), 0, 0 ) );
		
		ControlBlock.add( cancelPdbBt, new GridBagConstraints( 2, 4, 1, 1,
				1.0D, 1.0D, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 1, 1, 1, 1 ), 0, 0 ) );
		
		ControlBlock.add( resetAttrTx, new GridBagConstraints( 1, 5, 1, 1,
				1.0D, 1.0D, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 1, 1, 1, 1 ), 0, 0 ) );

		ControlBlock.add( onAttrTx, new GridBagConstraints( 1, 6, 1, 1, 1.0D,
				1.0D, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 1, 1, 1, 1 ), 0, 0 ) );

		ControlBlock.add( offAttrTx, new GridBagConstraints( 3, 6, 1, 1, 1.0D,
				1.0D, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 1, 1, 1, 1 ), 0, 0 ) );
		
		ControlBlock.add( positiveAttrTx, new GridBagConstraints( 1, 7, 1, 1,
				1.0D, 1.0D, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 1, 1, 1, 1 ), 0, 0 ) );

		ControlBlock.add( negativeAttrTx, new GridBagConstraints( 3, 7, 1, 1,
				1.0D, 1.0D, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 1, 1, 1, 1 ), 0, 0 ) );

		ControlBlock.add( rampAttrTx, new GridBagConstraints( 1, 8, 1, 1, 1.0D,
				1.0D, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 1, 1, 1, 1 ), 0, 0 ) );
		
		ControlBlock.add( crateTx, new GridBagConstraints( 1, 9, 1, 1, 1.0D,
				1.0D, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 1, 1, 1, 1 ), 0, 0 ) );
		
		ControlBlock.add( slotTx, new GridBagConstraints( 3, 9, 1, 1, 1.0D,
				1.0D, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 1, 1, 1, 1 ), 0, 0 ) );
	
		
		ControlBlock.add( dbSettingBt, new GridBagConstraints( 1, 10, 1, 1,
				1.0D, 1.0D, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets( 1, 1, 1, 1 ), 0, 0 ) );

		// Crate and slot are set read-only here and are left out of setTextFieldEditable, so they
		// stay read-only even in edit mode.
		ssdnTx.setEditable(false);
		dataSizeTx.setEditable(false);
		maxSizeTx.setEditable(false);
		resetAttrTx.setEditable(false);
		onAttrTx.setEditable(false);
		offAttrTx.setEditable(false);
		positiveAttrTx.setEditable(false);
		negativeAttrTx.setEditable(false);
		rampAttrTx.setEditable(false);
		crateTx.setEditable(false);
		slotTx.setEditable(false);

	}

	public void reset() {

	}

	/**
	 * Sends every registered button press or text-field Enter to its handler by comparing the
	 * event source by identity. A source that matches no branch is ignored.
	 */
	class ControlActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			Object obj = e.getSource();

			if ( obj == deletePropertyBt ) {
				deleteAction(e);
			} else if ( obj == dbSettingBt ) {
				dbSettingAction(obj);
			} else if ( obj == ssdnTx ) {
				ssdnChangedAction();
			} else if ( obj == resetAttrTx ) {
				resetAttrAction();
			} else if ( obj == onAttrTx ) {
				onAttrAction();
			} else if ( obj == offAttrTx ) {
				offAttrAction();
			} else if ( obj == positiveAttrTx ) {
				positiveAttrAction();
			} else if ( obj == negativeAttrTx ) {
				negativeAttrAction();
			} else if ( obj == rampAttrTx ) {
				rampAttrAction();
			} else if ( obj == addPropertyBt ) {
				addPropertyAction();
			} else if ( obj == cancelPropertyBt ) {
				cancelPropertyAction();
			} 
			else if(obj == addPdbBt){
			   addPdbAction();
			}
			else if(obj==cancelPdbBt){
				    cancelPdbAction();
		    }
		}
	}

	/**
	 * Two-step toggle driven by showPdbSave. The first click fills the attribute fields with
	 * "No..." defaults and shows Cancel. The second click stages the PDB command under key 32, and
	 * if a property add is still waiting to be saved (showSave), saves that too, so one save
	 * covers both.
	 */
	private void addPdbAction(){
		
	        showPdbSave = !showPdbSave;
	       
		if(showPdbSave){
		    addPdbBt.setText("Save Pdb");
		    // The info label is hidden because it shares grid cells with cancelPdbBt.
		    basicPdbInfoTx.setVisible(false);
		    cancelPdbBt.setText("Cancel PDB");
		    cancelPdbBt.setVisible(true);
		    fillPdbValue();
		}
		else{
		    addPdbBt.setText("Add PDB");
		    // After saving, the cancel button is relabelled "Delete PDB". cancelPdbAction withdraws
		    // key 32 under either label.
		    addPdbBt.setVisible(false);
		    cancelPdbBt.setText("Delete PDB");
		    cancelPdbBt.setVisible(true);
		    generatePdbDabbel();
		    if(showSave)
			addPropertyAction();
		}
	}
	
	/**
	 * Also resets showPdbSave, so the next Add PDB click starts again from the fill-defaults step.
	 */
	private void clearPdb(){
	   
	    basicPdbInfoTx.setText("");
	    resetAttrTx.setText("");
	    onAttrTx.setText("");
	    offAttrTx.setText("");
	    positiveAttrTx.setText("");
	    negativeAttrTx.setText("");
	    rampAttrTx.setText("");
	    showPdbSave = false;
	    
	}
	
	/**
	 * Text that starts with "No" is what getAdFlag and generatePdbDabbel treat as an absent
	 * attribute. These defaults therefore give flag 0 and all-zero values until the user types
	 * something.
	 */
	private void fillPdbValue(){     
	    resetAttrTx.setText("No Attribute");
	    onAttrTx.setText("No Attribute");
	    offAttrTx.setText("No Attribute");
	    positiveAttrTx.setText("No Attribute");
	    negativeAttrTx.setText("No Attribute");
	    rampAttrTx.setText("No");
	}
	/**
	 * The label is read before it is reset below. Under either label a staged PDB line is
	 * removed.
	 */
	private void cancelPdbAction(){
	    basicPdbInfoTx.setText("No entry for this device.");
	    basicPdbInfoTx.setVisible(true);
	    cancelPdbBt.setVisible(false);
	    addPdbBt.setText("Add PDB");
	    addPdbBt.setVisible(true);
	    String text = cancelPdbBt.getText();
	    if(text.trim().equalsIgnoreCase("delete Pdb") || text.trim().equalsIgnoreCase("cancel Pdb") ){
		d80.mainChanged.remove(new Integer(32));
	    }
	    cancelPdbBt.setText("Cancel PDB");
	    // clearPdb also clears showPdbSave, so a cancelled save does not leave the toggle
	    // half-way.
	    clearPdb();
	}

	/**
	 * Reads the stored setting for the current property (pi 3, matched on its di) from the "adbs"
	 * server and shows it as 8 hex digits. The button is disabled whenever theProperty is null and
	 * whenever edit mode is on. If no row is found, a message is shown and the method returns.
	 */
	private void dbSettingAction( Object obj ) {
		byte[] theSetting = null;
		try {
			
			String strSql = "select setting_data " +
					"from accdb.property_setting " +
					"where pi = 3 and"
				+ " di = "+ theProperty.getDi(); 
			
			DbServer dbs = DbServer.getDbServer("adbs");	
			
			CachedResultSet results=dbs.executeQuery(strSql);

			if(results.next()){
			    // Only the first row is used, and its column 1 is cast to a byte array.
			    theSetting = (byte[]) results.get(1);
			}
			else{
			    JOptionPane.showMessageDialog( (Component) obj,
							    "No DB setting exist for this device." );
			    
			    return;
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}

		// the setting bytes are little-endian
		int theValue = 0;
		// Byte i fills bits 8*i and up. For example, bytes {0x34, 0x12} give 0x1234.
		for(int i=0;i<theSetting.length;i++){		
		    theValue |= (theSetting[i]&0x000000ff) << (8*i);
		}

		
		String theHexValue = Integer.toHexString( theValue ).toUpperCase();
		String appendValue = "00000000";
		
		// Pads with zeros on the left to 8 characters. For example, 0x1A2 gives "1A2" (length 3);
		// substring(3) of "00000000" is "00000", giving "000001A2".
		theHexValue = appendValue.substring(theHexValue.length()) + theHexValue;
		
		JOptionPane.showMessageDialog( (Component) obj, theHexValue,
				 "DB Setting", JOptionPane.PLAIN_MESSAGE );
	}

	/**
	 * Toggles between deleting and restoring. Deleting stages "DLP BCNTRL" under key 82 and locks
	 * the fields. Restoring removes key 82 and unlocks them. The map entry is the only record of
	 * the delete.
	 */
	private void deleteAction( ActionEvent e ) {
		isDeleteMode = ! isDeleteMode;
		
		if ( isDeleteMode ) {
			basicControlInfoTx.setText("This property is deleted.");
			deletePropertyBt.setText("Restore Property");
			setTextFieldEditable( false );
			
			d80.mainChanged.put( new Integer( 82 ), "DLP BCNTRL\n" );
					
		} else {
			basicControlInfoTx.setText("");
			deletePropertyBt.setText("Delete Property");
			setTextFieldEditable( true );
			d80.mainChanged.remove( new Integer( 82 ) );
		}
	}

	/**
	 * Data size and max size are changed by clicking rather than typing. The listener is attached
	 * only in edit mode, and only mouseClicked reacts.
	 */
	class ControlMouseListener implements MouseListener {

		public void mouseClicked( MouseEvent e ) {
			Object obj = e.getSource();

			if ( obj == dataSizeTx ) {
				dataSizeAction();
			} else if ( obj == maxSizeTx ) {
				maxSizeAction();
			}
		}

		public void mousePressed( MouseEvent e ) {
		}

		public void mouseReleased( MouseEvent e ) {
		}

		public void mouseEntered( MouseEvent e ) {
		}

		public void mouseExited( MouseEvent e ) {
		}
	}
	/**
	 * Updates only the displayed text. ssdnDefault is not changed and nothing is staged, so
	 * ssdnChangedAction will later compare against the value loaded by dumpProperty.
	 */
	public void  changeSSDNText(byte[] ssdn) {
		String newSSDN = DeviceToolManager.formate_8Bytes_toString( ssdn );
		ssdnTx.setText( newSSDN );
	}

	/**
	 * Reloads everything for unitDevice. clearPane runs first, so values from the previous device
	 * and the showSave/showPdbSave flags do not carry over. With no property, only the info texts
	 * are set and the DB Setting button is disabled. Otherwise the SSDN and sizes are filled, then
	 * either the PDB info text or the six attribute values, depending on whether a PDB exists.
	 */
	public void dumpProperty( UnitDevice unitDevice ) {
		clearPane();
		control_Bean = new Control_Bean( unitDevice );
		theProperty = control_Bean.getTheProperty();

		if(theProperty == null){
		    basicControlInfoTx.setText(control_Bean.getBlockInfo());
		    basicPdbInfoTx.setText("No entry for this device.");
		    dbSettingBt.setEnabled(false);
		    return;
		}
		dbSettingBt.setEnabled(true);
		ssdnTx.setText( control_Bean.getSsdn());

		// Keeps the trimmed loaded SSDN so ssdnChangedAction can tell whether an edit returned it
		// to its original value.
		ssdnDefault = ssdnTx.getText().trim();
		dataSizeTx.setText( String.valueOf( control_Bean.getDataSize() ) );
		maxSizeTx.setText( String.valueOf( control_Bean.getMaxSize() ) );
		basicPdbInfoTx.setText("");
		if(theProperty.getPdb() == null){
		    basicPdbInfoTx.setText(control_Bean.getPdbInfo());
		    
		}
		else{
		    // An exception while reading the attributes is printed. Attributes filled before the
		    // failure keep their text; the rest stay blank.
		    try{
			resetAttrTx.setText(control_Bean.getResetAttr());  
			onAttrTx.setText(control_Bean.getOnAttr());
			offAttrTx.setText(control_Bean.getOffAttr());
			positiveAttrTx.setText(control_Bean.getPositiveAttr());
			negativeAttrTx.setText(control_Bean.getNegativeAttr());	
			rampAttrTx.setText(control_Bean.getRampAttr());
		    }
		    catch(Exception exp){
			exp.printStackTrace();
		    }
		}
		// A crate of -1 hides the crate and slot rows. Any other value shows both rows and fills
		// them.
		if( theProperty.getWhatDb().getCrate() != -1){
		    crateTx.setVisible(true);
		    crateLb.setVisible(true);
		    slotTx.setVisible(true);
		    slotLb.setVisible(true);
		    crateTx.setText( control_Bean.getCrate());
		    slotTx.setText( control_Bean.getSlot());
		}
		else{
		    crateTx.setVisible(false);
		    crateLb.setVisible(false);
		    slotTx.setVisible(false);
		    slotLb.setVisible(false);
		}

	}
	
	/**
	 * If the SSDN is edited back to the loaded value, the green highlight and the staged key 30
	 * are removed. Any other value, or any value when no property is loaded, is staged. When
	 * theProperty is null the && stops before ssdnDefault is read.
	 */
	public void ssdnChangedAction(){
		if( theProperty != null && ssdnDefault.equals( ssdnTx.getText().trim() )	) {
		    ssdnTx.setForeground( DeviceToolManager.BLACK );
		    d80.mainChanged.remove( new Integer( 30 ) );
		} else {
			generateSsdnDabbel();
		} 
	}
	
	public void generateSsdnDabbel(){
		ssdnTx.setForeground( DeviceToolManager.GREEN );
		
		// For example, text "0000/0000/0000/0001" stages "SSDNHX BCNTRL (0000/0000/0000/0001)\n".
		String dabble ="SSDNHX BCNTRL (" +ssdnTx.getText().trim()+ ")\n";
	    d80.mainChanged.put( new Integer( 30 ), dabble);
	}

	/**
	 * Clears text and the two save-pending flags only. Visibility, colours and mainChanged entries
	 * are left as they are.
	 */
	public void clearPane(){
		basicControlInfoTx.setText("");
		ssdnTx.setText( "" );
		dataSizeTx.setText( "" );
		maxSizeTx.setText( "" );
		basicPdbInfoTx.setText("");
		resetAttrTx.setText( "" );
		onAttrTx.setText( "" );
		offAttrTx.setText( "" );
		positiveAttrTx.setText( "" );
		negativeAttrTx.setText( "" );
		rampAttrTx.setText( "" );
		crateTx.setText( "" );
		slotTx.setText( "" );
		showSave = false;
		showPdbSave = false;
	}


	/**
	 * Each call flips edit mode. Listeners are added on entry and removed on exit, so they are
	 * never registered twice as long as calls alternate. Leaving edit mode resets colours and
	 * delete mode, then reloads from d80.unitDevice, which replaces any field text that was not
	 * staged. Entries already in mainChanged are not touched here.
	 */
	public void toggleEditMode() {
		isEditMode = !isEditMode;
		setTextFieldEditable(isEditMode);	
		setButtonEnable(isEditMode);
		if(isEditMode){
		    ssdnTx.addActionListener(controlAction);
		    dataSizeTx.addMouseListener( controlMouse );
		    maxSizeTx.addMouseListener( controlMouse );
		    resetAttrTx.addActionListener(controlAction);
		    onAttrTx.addActionListener(controlAction);
		    offAttrTx.addActionListener(controlAction);
		    positiveAttrTx.addActionListener(controlAction);
		    negativeAttrTx.addActionListener(controlAction);
		    rampAttrTx.addActionListener(controlAction);
		}
		else{
		    ssdnTx.removeActionListener(controlAction);
		    dataSizeTx.removeMouseListener( controlMouse );
		    maxSizeTx.removeMouseListener( controlMouse );
		    resetAttrTx.removeActionListener(controlAction);
		    onAttrTx.removeActionListener(controlAction);
		    offAttrTx.removeActionListener(controlAction);
		    positiveAttrTx.removeActionListener(controlAction);
		    negativeAttrTx.removeActionListener(controlAction);
		    rampAttrTx.removeActionListener(controlAction);
		    setColorBlack();
		    deletePropertyBt.setText("Delete Property");
		    isDeleteMode = false;
		    
		    dumpProperty(d80.unitDevice);
		}
	}
	
	/**
	 * Two-step toggle for a device with no property. The first click fills defaults and offers Add
	 * PDB. The second click hides the add buttons, shows Delete, and stages the SSDN (key 30) and
	 * PRO (key 31) commands from the current field text.
	 */
	private void addPropertyAction(){
	    showSave = !showSave;
	    if(showSave){
		addPropertyBt.setText("Save Property");
		cancelPropertyBt.setVisible(true);
		fillInitValue();
		addPdbBt.setVisible(true);
	    }
	    else{
		cancelPropertyBt.setVisible(false);
		addPropertyBt.setText("Add Property");
		addPropertyBt.setVisible(false);
		deletePropertyBt.setVisible(true);
		generateSsdnDabbel();
		generateProDabbel();
	    }
	}

	/**
	 * These defaults make the PRO command "PRO BCNTRL(2,2,60)" if they are saved unchanged.
	 */
	private void fillInitValue(){
	    ssdnTx.setText( "0000/0000/0000/0000" );
	    dataSizeTx.setText( "2" );
	    maxSizeTx.setText( "2" );
	}
	
	/**
	 * Undoes a pending add. It removes all three keys a new property can stage (30, 31, 32), hides
	 * both PDB buttons, and restores the no-property texts.
	 */
	private void cancelPropertyAction(){     
	    cancelPropertyBt.setVisible(false);
	    basicPdbInfoTx.setText("No entry for this device.");
	    basicPdbInfoTx.setVisible(true);	
	    addPropertyBt.setText("Add Property");
	    addPropertyBt.setVisible(true);
	    // clearPane runs before the info text is set, so the message below is not wiped.
	    clearPane();
	    basicControlInfoTx.setText("No such property exists.");
	    cancelPdbBt.setVisible(false);
	    addPdbBt.setVisible(false);
	    d80.mainChanged.remove(new Integer(30));
	    d80.mainChanged.remove(new Integer(31));
	    d80.mainChanged.remove(new Integer(32));
	}
	
	private void setTextFieldEditable( boolean editable ) {
		ssdnTx.setEditable( editable );
		dataSizeTx.setEditable( editable );
		maxSizeTx.setEditable( editable );
		resetAttrTx.setEditable( editable );
		onAttrTx.setEditable( editable );
		offAttrTx.setEditable( editable );
		positiveAttrTx.setEditable( editable );
		negativeAttrTx.setEditable( editable );
		rampAttrTx.setEditable( editable );
	}

	/**
	 * Undoes the green highlight that handlers set on edited fields. The text is left as it is.
	 */
	private void setColorBlack(){
		ssdnTx.setForeground( DeviceToolManager.BLACK );
		dataSizeTx.setForeground( DeviceToolManager.BLACK );
		maxSizeTx.setForeground( DeviceToolManager.BLACK );
		resetAttrTx.setForeground( DeviceToolManager.BLACK );
		onAttrTx.setForeground( DeviceToolManager.BLACK );
		offAttrTx.setForeground( DeviceToolManager.BLACK );
		positiveAttrTx.setForeground( DeviceToolManager.BLACK );
		negativeAttrTx.setForeground( DeviceToolManager.BLACK );
		rampAttrTx.setForeground( DeviceToolManager.BLACK );
	}
	
	/**
	 * DB Setting works only outside edit mode. With a property, Delete is shown while editing.
	 * Without one, Add Property is shown instead.
	 */
	private void setButtonEnable(boolean isEditable){
	    dbSettingBt.setEnabled( !isEditable);
	    if(theProperty != null){
		deletePropertyBt.setVisible(isEditable);
		if(theProperty.getPdb() == null){
		    addPdbBt.setText("Add PDB") ;
		    addPdbBt.setVisible(true);
		}
		else
		    addPdbBt.setVisible(false);
	    }
	    else{
		addPropertyBt.setVisible( isEditable );
		cancelPropertyBt.setVisible( false );
		deletePropertyBt.setVisible(false); 
	    }
	    basicPdbInfoTx.setVisible(true);
	    // This last assignment decides addPdbBt's visibility: it is shown only while editing a
	    // loaded property that has no PDB.
	    addPdbBt.setVisible(isEditable && theProperty != null && theProperty.getPdb() == null);
	    cancelPdbBt.setVisible( false );
	}

	/**
	 * Offers only 0, 1, 2 or 4. Cancelling returns null and nothing changes. A choice is staged at
	 * once through generateProDabbel, without checking it against the current max size.
	 */
	private void dataSizeAction() {
		Object[] possibleValues = { "0", "1", "2", "4" };
		String selectedValue = (String) JOptionPane.showInputDialog(
		    dataSizeTx, "Select default date size:", "Default Data Size",
		    JOptionPane.INFORMATION_MESSAGE, null,
		    possibleValues, possibleValues[0]);
				
		if ( selectedValue != null ) {
			dataSizeTx.setText( selectedValue );	
			dataSizeTx.setForeground( DeviceToolManager.GREEN );
			generateProDabbel(); 
		}
	}
	
	/**
	 * Accepts the max size only if it is an integer multiple of the current data size. For
	 * example, data size 4 with input 6 gives 6 % 4 = 2 and is rejected, while 8 is accepted. A
	 * data size of 0 skips the check. Non-numeric input or a non-numeric data size is reported and
	 * rejected. Cancelling returns null and nothing changes.
	 */
	private void maxSizeAction() {
		String  input = JOptionPane.showInputDialog( maxSizeTx, 
		"Enter max array size(mutiple of default data size):", "Maz Array Size", JOptionPane.INFORMATION_MESSAGE );
		
		if ( input != null ) {
			try {
				int dataSize = Integer.parseInt( dataSizeTx.getText().trim() );
				
				int maxSize = Integer.parseInt( input.trim() );
				if(dataSize !=  0 && maxSize % dataSize != 0){
				    JOptionPane.showMessageDialog(maxSizeTx, "Invalid max array size value.Enter again.");             
		                    return;    
				}
			} catch (Exception e) {
				JOptionPane.showMessageDialog(maxSizeTx, "Invalid max array size value.Enter again.");
		        
				return;
			}
			// The text is stored as entered; generateProDabbel trims it when building the command.
			maxSizeTx.setText( input );	
			maxSizeTx.setForeground( DeviceToolManager.GREEN );
			generateProDabbel();
		}
	}

	/**
	 * Builds the command from the current field text. For example, data size 4 and max size 8
	 * stage "PRO BCNTRL(4,8,60)\n" under key 31, replacing any earlier one.
	 */
	public void generateProDabbel() {
	    String dabble = "PRO BCNTRL(" +dataSizeTx.getText().trim()+ ","
				+maxSizeTx.getText().trim()+ ",60)\n";
	    d80.mainChanged.put(new Integer(31),  dabble);
	}
	
	/**
	 * Builds the PDB command from getAdFlag in hex (lowercase, not padded) and five attribute
	 * values, each padded to 8 characters. Ramp adds only its flag bit. For example, reset "1F"
	 * with the others at their "No" defaults and no stored PDB gives "PDB
	 * BCNTRL(1,0000001F,00000000,00000000,00000000,00000000)\n".
	 */
	public void generatePdbDabbel() {
	    Integer flag = new Integer(getAdFlag());
	    String attFlag = Integer.toHexString(flag.intValue());
	    String resetText = resetAttrTx.getText();
	    String onAttr = onAttrTx.getText();
	    String offAttr = offAttrTx.getText();
	    String positiveText = positiveAttrTx.getText();
	    String negativeText = negativeAttrTx.getText();
	    final String convert ="00000000";
	    // "No..." text becomes all zeros. Other text gets zeros in front, for example "ABC"
	    // becomes "00000ABC". The pad length uses the trimmed length.
	    resetText = (resetText.startsWith("No"))?convert:convert.substring(0, (8-resetText.trim().length())) + resetText;
  
	    onAttr =(onAttr.startsWith("No"))?convert:convert.substring(0, (8-onAttr.trim().length())) + onAttr;

	    offAttr =(offAttr.startsWith("No"))?convert:convert.substring(0, (8-offAttr.trim().length())) + offAttr;
	    positiveText = (positiveText.startsWith("No"))?convert:convert.substring(0,(8- positiveText.trim().length())) + positiveText;
	    
	    negativeText = (negativeText.startsWith("No"))?convert:convert.substring(0, (8-negativeText.trim().length())) + negativeText;
	    String dabble = "PDB BCNTRL("+ attFlag +  
				","+resetText+
				","+onAttr+
				","+offAttr+
				","+positiveText+
				","+negativeText+
				")\n";
	    d80.mainChanged.put(new Integer(32),  dabble);
	}
	
	/**
	 * Builds the attribute bit mask. With no stored PDB, bits come from the fields: reset 1, on 2,
	 * off 4, positive 8, negative 0x10, ramp 0x60. Each field counts unless its text starts with
	 * "No". With a stored PDB, the scaling's attribute flags are used and the field text is
	 * ignored. For example, reset and ramp set gives 0x61.
	 */
	private int getAdFlag(){
	    int isNull = 0;
	    if(theProperty == null || theProperty.getPdb() == null){
		
		if(!resetAttrTx.getText().startsWith("No")){
		    isNull |= 1;   
		}
		if(!onAttrTx.getText().startsWith("No")){
		    isNull |= 2;   
		}
		if(!offAttrTx.getText().startsWith("No")){
		    isNull |= 4;   
		}
		if(!positiveAttrTx.getText().startsWith("No")){
		    isNull |= 8;   
		}
		if(!negativeAttrTx.getText().startsWith("No")){
		    isNull |= 0x10;   
		}
		if(!rampAttrTx.getText().startsWith("No")){
		    // Ramp sets 0x20 and 0x40 together, so on this path bit 0x20 never appears without
		    // 0x40.
		    isNull |= 0x60;   
		}
	    }
	    else{
		boolean [] attr = ((BasicControlScaling)theProperty.getPdb()).getAttributes();
		if(attr[0])
		    isNull |= 1;
		if(attr[1])   
		    isNull |= 2;   
		if(attr[2])
		    isNull |= 4;     
		if(attr[3]) 
		    isNull |= 8; 
		if(attr[4])
		    isNull |= 0x10;
		if(attr[5])
		    isNull |= 0x20;
		if(attr[6])
		    isNull |= 0x60;
		}

		    return isNull;	
	    }
				
	/**
	 * The four attribute handlers below, and resetAttrAction, run on Enter in their field. Each
	 * marks the field green and rebuilds the whole key 32 command from all the fields.
	 */
	private void onAttrAction(){
	    onAttrTx.setForeground( DeviceToolManager.GREEN );
	    generatePdbDabbel();
	}
	
	private void offAttrAction(){
	    offAttrTx.setForeground( DeviceToolManager.GREEN );
	    generatePdbDabbel();
	}
	
	private void positiveAttrAction(){
	    positiveAttrTx.setForeground( DeviceToolManager.GREEN );
	    generatePdbDabbel();
	}
	
	private void negativeAttrAction(){
	    negativeAttrTx.setForeground( DeviceToolManager.GREEN );
	    generatePdbDabbel();
	}
	
	
    /**
     * Ramp is chosen from Yes or No instead of typed. "No" starts with "No", so it clears the ramp
     * bits in getAdFlag. Cancelling leaves the field and the staged command unchanged.
     */
    private void rampAttrAction() {
	Object[] possibleValues = { "Yes", "No" };
	String selectedValue = (String) JOptionPane.showInputDialog(
	      		rampAttrTx, "Select",
	      		"Ramp/DC Attribute", JOptionPane.INFORMATION_MESSAGE, null,
		      possibleValues, possibleValues[0]);

		if ( selectedValue != null ) {
			rampAttrTx.setText( selectedValue );
			rampAttrTx.setForeground( DeviceToolManager.GREEN );
			
			generatePdbDabbel();
		}
	}

    private void resetAttrAction(){
	resetAttrTx.setForeground( DeviceToolManager.GREEN );
	 generatePdbDabbel();
    }

    /**
     * Inner grid that init fills. The outer panel only adds the title border and sizes.
     */
    JPanel ControlBlock = new JPanel(
		    new GridBagLayout() );

    JLabel basicControlInfoLb = new JLabel("Basic Control Block :");
    JLabel ssdnLb = new JLabel( "SSDN" );
    JLabel dataSizeLb = new JLabel( "Data Size" );
    JLabel maxSizeLb = new JLabel( "Max Size" );
    JLabel basicPdbInfoLb = new JLabel( "Basic Control PDB :" );
    JLabel resetAttrLb = new JLabel( "Reset Attribute" );
    JLabel onAttrLb = new JLabel( "On Attribute" );
    JLabel offAttrLb = new JLabel( "Off Attribute" );
    JLabel positiveAttrLb = new JLabel( "Positive Attribute" );
    JLabel negativeAttrLb = new JLabel( "Negative Attribute" );
    JLabel rampAttrLb = new JLabel( "Ramp/DC Attribute" );
    JLabel crateLb = new JLabel( "Crate" );
    JLabel slotLb = new JLabel( "Slot" );

    /**
     * Labels that show status text ("...Tx") sit in the value column next to their captions.
     */
    JLabel basicControlInfoTx = new JLabel();
    public JTextField ssdnTx = new JTextField();
    public JTextField dataSizeTx = new JTextField(
		    new DigitalPlainDocument( 10, 10 ), "", 0 );
    public JTextField maxSizeTx = new JTextField(
		    new DigitalPlainDocument( 10, 10 ), "", 0 );
    JLabel basicPdbInfoTx = new JLabel();
    public JTextField resetAttrTx = new JTextField();
    public JTextField onAttrTx = new JTextField(
		    new DigitalPlainDocument( 16, 10 ), "", 0 );
    public JTextField offAttrTx = new JTextField(
		    new DigitalPlainDocument( 16, 10 ), "", 0 );
    public JTextField positiveAttrTx = new JTextField(
		    new DigitalPlainDocument( 16, 10 ), "", 0 );
    public JTextField negativeAttrTx = new JTextField(
		    new DigitalPlainDocument( 16, 10 ), "", 0 );
    public JTextField rampAttrTx = new JTextField();
    public JTextField crateTx = new JTextField();
    public JTextField slotTx = new JTextField();
    public JButton dbSettingBt = new JButton( "DB Setting" );   
    private JButton deletePropertyBt = new JButton("Delete Property");
    private JButton addPropertyBt = new JButton("Add Property");
    private JButton cancelPropertyBt = new JButton("Cancel Property");
    private JButton addPdbBt = new JButton("Add PDB");
    private JButton cancelPdbBt = new JButton("Cancel PDB");
    private ControlActionListener controlAction = new ControlActionListener();
    private ControlMouseListener controlMouse = new ControlMouseListener();

    /**
     * Edit and delete flags are flipped by toggleEditMode and deleteAction. Leaving edit mode
     * forces isDeleteMode back to false.
     */
    private boolean isEditMode = false;
    private boolean isDeleteMode = false;

    private D80MainWindow d80;
    /**
     * The trimmed SSDN recorded by dumpProperty. It is set only when a property is loaded.
     */
    private String ssdnDefault;
    /**
     * Null when the loaded device has no property. The add-property flow and getAdFlag's
     * field-based path depend on that.
     */
    private DeviceProperty  theProperty = null;
    /**
     * Save-pending flags for the two-step Add Property and Add PDB buttons. clearPane resets both.
     */
    private boolean showSave  = false;
    private boolean showPdbSave = false;
    private Control_Bean control_Bean;

}
