/*
 * Shows a window for viewing and editing one row of a privilege table, chosen from a result set
 * handed in through setValue. The caller passes the rows and an index; resetEntryChoise fills the
 * entry combo with each row's entry_id, and reset copies that row's columns into text fields,
 * radio buttons, check boxes and two timeout combos. The Update button turns every control back
 * into an UPDATE for the shown entry. Add asks for confirmation and then runs an INSERT. After
 * either statement succeeds, the owning ServiceTab is asked to reload. The selectedTableIndex
 * field ties the combo position to the row index, and every listener that changes it or reads it
 * runs on the event thread.
 */
package gov.velvetro.controls.daq.security;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Holds two cached result sets. rsService holds the rows being edited, replaced on every setValue
 * call. rsId holds the console-user list, loaded on first use by idAction.
 */
public class PrivEditWindow extends JFrame
	implements DbServer.Constants,WindowListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * The window listener is registered before init. init already makes the frame visible, so all
	 * fields stay blank until setValue is called.
	 */
	public PrivEditWindow(ServiceTab st)
	{ 
		serviceTab=st;
		addWindowListener(this);
		init();
	}

	private void init()
	{
		// init never calls pack, so the frame keeps these 700 by 500 bounds, and the preferred
		// sizes below only guide GridBagLayout inside it.
		this.setBounds(100,100,700,500);
		this.setTitle("Service Privilege Editor");
		JPanel contentPane=(JPanel)this.getContentPane();
		contentPane.setLayout(new GridBagLayout());
		contentPane.setPreferredSize(new Dimension(600,400));

		//radio button group
		radioGroup.add(rb1); 
		// The group lets at most one of rb1 to rb16 (plus rb20) be selected. It ignores
		// setSelected(false) on the selected member, so a button is cleared only when another
		// member is selected or clearSelection is called.
		radioGroup.add(rb2); 
		radioGroup.add(rb3); 
		radioGroup.add(rb4); 
		radioGroup.add(rb5); 
		radioGroup.add(rb6); 
		radioGroup.add(rb7); 
		radioGroup.add(rb8); 
		radioGroup.add(rb9); 
		radioGroup.add(rb10); 
		radioGroup.add(rb11); 
		radioGroup.add(rb12); 
		radioGroup.add(rb13); 
		radioGroup.add(rb14); 
		radioGroup.add(rb15); 
		radioGroup.add( rb16); 
		radioGroup.add( rb20); 

		// The radio and check box panes sit side by side in row 1. At 300 wide each they add up to
		// the 600 width given to the info and control panes above and below them.
		Dimension dim=new Dimension(300,240);
		radioPane.setPreferredSize(dim);
		checkboxPane.setPreferredSize(dim);
		infoPane.setPreferredSize(new Dimension(600,110));
		controlPane.setPreferredSize(new Dimension(600,90));

		// Grid of three rows. The info pane spans both columns of row 0, row 1 splits into radio
		// pane and check box pane, and the control pane spans row 2; every cell has weight 1 and
		// fills both ways.
		contentPane.add(infoPane,new GridBagConstraints(0,0,2,1,1,1,
								GridBagConstraints.CENTER,
								GridBagConstraints.BOTH,
								new Insets(0,0,0,0),0,0));  
		contentPane.add(radioPane,new GridBagConstraints(0,1,1,1,1,1,
								GridBagConstraints.CENTER,
								GridBagConstraints.BOTH,
								new Insets(0,0,0,0),0,0));
		contentPane.add(checkboxPane,new GridBagConstraints(1,1,1,1,1,1,
								GridBagConstraints.CENTER,
								GridBagConstraints.BOTH,
								new Insets(0,0,0,0),0,0));
		contentPane.add(controlPane,new GridBagConstraints(0,2,2,1,1,1,
								GridBagConstraints.CENTER,
								GridBagConstraints.BOTH,
								new Insets(0,0,0,0),0,0));
				
		//border on panel
		infoPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Privilege Editor",TitledBorder.CENTER,TitledBorder.DEFAULT_POSITION));
		radioPane.setBorder(BorderFactory.createLoweredBevelBorder());
		checkboxPane.setBorder(BorderFactory.createLoweredBevelBorder());
		controlPane.setBorder(BorderFactory.createEtchedBorder());
		
		//infoPane
		Dimension dim1=new Dimension(100,18);
		Dimension dim2=new Dimension(140,18);
		lbId.setPreferredSize(dim1);
		tfId.setPreferredSize(dim2);
		// The id field is read-only. It changes only through reset or through the chooser that a
		// double click opens via IdMouseListener.
		tfId.setEditable(false);
		tfId.addMouseListener(new IdMouseListener());
		tfId.setForeground(new Color(0,0,128));
		lbName.setPreferredSize(dim1); 
		lbNameText.setPreferredSize(dim2);
		lbNameText.setEditable(false);
		lbNameText.setForeground(new Color(0,0,128));
		lbNode.setPreferredSize(dim1);
		lbNodeText.setPreferredSize(dim2);
		lbNodeText.setEditable(false);
		lbNodeText.setForeground(new Color(0,0,128));
		lbAccount.setPreferredSize(dim1);
		lbAccountText.setPreferredSize(dim2);
		lbAccountText.setEditable(false);
		lbAccountText.setForeground(new Color(0,0,128));
		lbType.setPreferredSize(dim1);
		lbTypeText.setPreferredSize(dim2);
		lbTypeText.setEditable(false);
		lbTypeText.setForeground(new Color(0,0,128));
		lbEntry.setPreferredSize(dim1);
		lbEntryText.setPreferredSize(dim2);
		lbEntryText.setEditable(false);
		lbEntryText.setForeground(new Color(0,0,128));
		cbActive.setPreferredSize(dim2);
		cbActive.setForeground(new Color(0,0,128));

		// The info pane is a four-column grid of label and value pairs, two pairs per row. The
		// Active check box sits alone in row 3 under the value column.
		infoPane.add(lbId,new GridBagConstraints(0,0,1,1,0.5,0.5,
								GridBagConstraints.CENTER,
								GridBagConstraints.NONE,
								new Insets(1,0,0,0),0,0));
		infoPane.add(tfId,new GridBagConstraints(1,0,1,1,0.5,0.5,
								GridBagConstraints.CENTER,
								GridBagConstraints.NONE,
								new Insets(1,0,0,0),0,0));
		infoPane.add(lbName,new GridBagConstraints(2,0,1,1,0.5,0.5,
								GridBagConstraints.CENTER,
								GridBagConstraints.NONE,
								new Insets(1,0,0,0),0,0));
		infoPane.add(lbNameText,new GridBagConstraints(3,0,1,1,0.5,0.5,
								GridBagConstraints.CENTER,
								GridBagConstraints.NONE,
								new Insets(1,0,0,0),0,0));
		infoPane.add(lbNode,new GridBagConstraints(0,1,1,1,0.5,0.5,
								GridBagConstraints.CENTER,
								GridBagConstraints.NONE,
								new Insets(1,0,0,0),0,0));
		infoPane.add(lbNodeText,new GridBagConstraints(1,1,1,1,0.5,0.5,
								GridBagConstraints.CENTER,
								GridBagConstraints.NONE,
								new Insets(1,0,0,0),0,0));
		infoPane.add(lbAccount,new GridBagConstraints(2,1,1,1,0.5,0.5,
								GridBagConstraints.CENTER,
								GridBagConstraints.NONE,
								new Insets(1,0,0,0),0,0));
		infoPane.add(lbAccountText,new GridBagConstraints(3,1,1,1,0.5,0.5,
								GridBagConstraints.CENTER,
								GridBagConstraints.NONE,
								new Insets(1,0,0,0),0,0));
		infoPane.add(lbType,new GridBagConstraints(0,2,1,1,0.5,0.5,
								GridBagConstraints.CENTER,
								GridBagConstraints.NONE,
								new Insets(1,0,0,0),0,0));
		infoPane.add(lbTypeText,new GridBagConstraints(1,2,1,1,0.5,0.5,
								GridBagConstraints.CENTER,
								GridBagConstraints.NONE,
								new Insets(1,0,0,0),0,0));
		infoPane.add(lbEntry,new GridBagConstraints(2,2,1,1,0.5,0.5,
								GridBagConstraints.CENTER,
								GridBagConstraints.NONE,
								new Insets(1,0,0,0),0,0));
		infoPane.add(lbEntryText,new GridBagConstraints(3,2,1,1,0.5,0.5,
								GridBagConstraints.CENTER,
								GridBagConstraints.NONE,
								new Insets(1,0,0,0),0,0));
		infoPane.add(cbActive,new GridBagConstraints(1,3,1,1,0.5,0.5,
								GridBagConstraints.CENTER,
								GridBagConstraints.NONE,
								new Insets(1,0,0,0),0,0));

		//controlPane
		Dimension dim3=new Dimension(140,18);
		cbEntries.setPreferredSize(dim3);
		// The listener instance is kept in a field so resetEntryChoise can detach and reattach
		// this same object while it rebuilds the combo's items.
		entryActionListener=new EntryActionListener();
		cbEntries.addActionListener(entryActionListener);
		btUpdate.setPreferredSize(dim3);
		btAdd.setPreferredSize(dim3);
		lbSelectEntry.setPreferredSize(dim3);
		// One ButtonAction instance serves both buttons and tells them apart by event source.
		ButtonAction buttonAction=new ButtonAction();
		btUpdate.addActionListener(buttonAction);
		btAdd.addActionListener(buttonAction);

		controlPane.add(lbSelectEntry,new GridBagConstraints(0,0,1,1,0.5,0.5,
								GridBagConstraints.CENTER,
								GridBagConstraints.NONE,
								new Insets(0,0,0,0),0,0));
		controlPane.add(cbEntries,new GridBagConstraints(1,0,1,1,0.5,0.5,
								GridBagConstraints.CENTER,
								GridBagConstraints.NONE,
								new Insets(0,0,0,0),0,0));
		controlPane.add(btUpdate,new GridBagConstraints(2,0,1,1,0.5,0.5,
								GridBagConstraints.CENTER,
								GridBagConstraints.NONE,
								new Insets(0,0,0,0),0,0));
		controlPane.add(btAdd,new GridBagConstraints(3,0,1,1,0.5,0.5,
								GridBagConstraints.CENTER,
								GridBagConstraints.NONE,
								new Insets(0,0,0,0),0,0));
		
		//radioPane
		Dimension dim4=new Dimension(140,18);
		rb1.setPreferredSize(dim4);
		rb2.setPreferredSize(dim4);
		rb3.setPreferredSize(dim4);
		rb4.setPreferredSize(dim4);
		rb5.setPreferredSize(dim4);
		rb6.setPreferredSize(dim4);
		rb7.setPreferredSize(dim4);
		rb8.setPreferredSize(dim4);
		rb9.setPreferredSize(dim4);
		rb10.setPreferredSize(dim4);
		rb11.setPreferredSize(dim4);
		rb12.setPreferredSize(dim4);
		rb13.setPreferredSize(dim4);
		rb14.setPreferredSize(dim4);
		rb15.setPreferredSize(dim4);
		rb16.setPreferredSize(dim4);
		rb1.setForeground(new Color(0,0,128));
		rb2.setForeground(new Color(0,0,128));
		rb3.setForeground(new Color(0,0,128));
		rb4.setForeground(new Color(0,0,128));
		rb5.setForeground(new Color(0,0,128));
		rb6.setForeground(new Color(0,0,128));
		rb7.setForeground(new Color(0,0,128));
		rb8.setForeground(new Color(0,0,128));
		rb9.setForeground(new Color(0,0,128));
		rb10.setForeground(new Color(0,0,128));
		rb11.setForeground(new Color(0,0,128));
		rb12.setForeground(new Color(0,0,128));
		rb13.setForeground(new Color(0,0,128));
		rb14.setForeground(new Color(0,0,128));
		rb15.setForeground(new Color(0,0,128));
		rb16.setForeground(new Color(0,0,128));

		lbApTimeout.setPreferredSize(dim4);
		lbUnlockTime.setPreferredSize(dim4);
		apTimeoutCombo.setPreferredSize(dim4);
		unlocktimeCombo.setPreferredSize(dim4);
		cb1.setPreferredSize(dim4);
		cb2.setPreferredSize(dim4);
		cb3.setPreferredSize(dim4);
		cb4.setPreferredSize(dim4);
		cb5.setPreferredSize(dim4);
		cb6.setPreferredSize(dim4);
		cb7.setPreferredSize(dim4);
		cb8.setPreferredSize(dim4);
		cb9.setPreferredSize(dim4);
		cb10.setPreferredSize(dim4);
		cb11.setPreferredSize(dim4);
		cb12.setPreferredSize(dim4);
		cb13.setPreferredSize(dim4);
		cb14.setPreferredSize(dim4);
		cb15.setPreferredSize(dim4);
		cb16.setPreferredSize(dim4);
		cb17.setPreferredSize(dim4);
		cb18.setPreferredSize(dim4);
		cb19.setPreferredSize(dim4);
		cb20.setPreferredSize(dim4);
		cb1.setForeground(new Color(0,0,128));
		cb2.setForeground(new Color(0,0,128));
		cb3.setForeground(new Color(0,0,128));
		cb4.setForeground(new Color(0,0,128));
		cb5.setForeground(new Color(0,0,128));
		cb6.setForeground(new Color(0,0,128));
		cb7.setForeground(new Color(0,0,128));
		cb8.setForeground(new Color(0,0,128));
		cb9.setForeground(new Color(0,0,128));
		cb10.setForeground(new Color(0,0,128));
		cb11.setForeground(new Color(0,0,128));
		cb12.setForeground(new Color(0,0,128));
		cb13.setForeground(new Color(0,0,128));
		cb14.setForeground(new Color(0,0,128));
		cb15.setForeground(new Color(0,0,128));
		cb16.setForeground(new Color(0,0,128));
		cb17.setForeground(new Color(0,0,128));
		cb18.setForeground(new Color(0,0,128));
		cb19.setForeground(new Color(0,0,128));
		cb20.setForeground(new Color(0,0,128));

		// rb1 to rb16 fill two columns, odd numbers on the left and even on the right, eight rows
		// deep. Rows 8 and 9 hold the two timeout label and combo pairs.
		radioPane.add(rb1,new GridBagConstraints(0,0,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		radioPane.add(rb2,new GridBagConstraints(1,0,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		radioPane.add(rb3,new GridBagConstraints(0,1,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		radioPane.add(rb4,new GridBagConstraints(1,1,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		radioPane.add(rb5,new GridBagConstraints(0,2,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		radioPane.add(rb6,new GridBagConstraints(1,2,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		radioPane.add(rb7,new GridBagConstraints(0,3,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		radioPane.add(rb8,new GridBagConstraints(1,3,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		radioPane.add(rb9,new GridBagConstraints(0,4,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		radioPane.add(rb10,new GridBagConstraints(1,4,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		radioPane.add(rb11,new GridBagConstraints(0,5,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		radioPane.add(rb12,new GridBagConstraints(1,5,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		radioPane.add(rb13,new GridBagConstraints(0,6,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		radioPane.add(rb14,new GridBagConstraints(1,6,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		radioPane.add(rb15,new GridBagConstraints(0,7,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		radioPane.add(rb16,new GridBagConstraints(1,7,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		radioPane.add(lbApTimeout,new GridBagConstraints(0,8,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		radioPane.add(apTimeoutCombo,new GridBagConstraints(1,8,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		radioPane.add(lbUnlockTime,new GridBagConstraints(0,9,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		radioPane.add(unlocktimeCombo,new GridBagConstraints(1,9,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));

		//checkboxPane
		checkboxPane.add(cb1,new GridBagConstraints(0,0,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		checkboxPane.add(cb2,new GridBagConstraints(1,0,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		checkboxPane.add(cb3,new GridBagConstraints(0,1,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		checkboxPane.add(cb4,new GridBagConstraints(1,1,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		checkboxPane.add(cb5,new GridBagConstraints(0,2,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		checkboxPane.add(cb6,new GridBagConstraints(1,2,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		checkboxPane.add(cb7,new GridBagConstraints(0,3,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		checkboxPane.add(cb8,new GridBagConstraints(1,3,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		checkboxPane.add(cb9,new GridBagConstraints(0,4,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		checkboxPane.add(cb10,new GridBagConstraints(1,4,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		checkboxPane.add(cb11,new GridBagConstraints(0,5,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		checkboxPane.add(cb12,new GridBagConstraints(1,5,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		checkboxPane.add(cb13,new GridBagConstraints(0,6,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		checkboxPane.add(cb14,new GridBagConstraints(1,6,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		checkboxPane.add(cb15,new GridBagConstraints(0,7,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		checkboxPane.add(cb16,new GridBagConstraints(1,7,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		checkboxPane.add(cb17,new GridBagConstraints(0,8,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		checkboxPane.add(cb18,new GridBagConstraints(1,8,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		checkboxPane.add(cb19,new GridBagConstraints(0,9,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		checkboxPane.add(cb20,new GridBagConstraints(1,9,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));

		//show the window
		setVisible(true);

		// Colour listeners are attached only after the frame is shown, and rb20 gets none. Item
		// events fire only when a button's state actually changes, so the first setValue recolours
		// exactly the controls it switches on.
		SelectAction selectAction=new SelectAction();
		cbActive.addItemListener(selectAction);
		rb1.addItemListener(selectAction);
		rb2.addItemListener(selectAction);
		rb3.addItemListener(selectAction);
		rb4.addItemListener(selectAction);
		rb5.addItemListener(selectAction);
		rb6.addItemListener(selectAction);
		rb7.addItemListener(selectAction);
		rb8.addItemListener(selectAction);
		rb9.addItemListener(selectAction);
		rb10.addItemListener(selectAction);
		rb11.addItemListener(selectAction);
		rb12.addItemListener(selectAction);
		rb13.addItemListener(selectAction);
		rb14.addItemListener(selectAction);
		rb15.addItemListener(selectAction);
		rb16.addItemListener(selectAction);
		cb1.addItemListener(selectAction);
		cb2.addItemListener(selectAction);
		cb3.addItemListener(selectAction);
		cb4.addItemListener(selectAction);
		cb5.addItemListener(selectAction);
		cb6.addItemListener(selectAction);
		cb7.addItemListener(selectAction);
		cb8.addItemListener(selectAction);
		cb9.addItemListener(selectAction);
		cb10.addItemListener(selectAction);
		cb11.addItemListener(selectAction);
		cb12.addItemListener(selectAction);
		cb13.addItemListener(selectAction);
		cb14.addItemListener(selectAction);
		cb15.addItemListener(selectAction);
		cb16.addItemListener(selectAction);
		cb17.addItemListener(selectAction);
		cb18.addItemListener(selectAction);
		cb19.addItemListener(selectAction);
		cb20.addItemListener(selectAction);
	}

	class IdMouseListener extends MouseAdapter
	{ 
		/**
		 * Only a double click opens the chooser; single clicks are ignored.
		 */
		public void mouseClicked(MouseEvent e)
		{ if(e.getClickCount()==2)idAction(); }
	}

	/**
	 * Offers the active console users in a list dialog and writes the chosen user's id into tfId.
	 * Any exception, including one from the database call, is printed and leaves tfId unchanged.
	 */
	void idAction( )
	{
		try
		{ if(rsId==null) { rsId=DbServer.getDbServer("adbs").executeQuery("select console_user_id,name from accdb.console_user where inactive=0"); }
		  // One display string is built per row as id, four spaces, name. If the query returns no
		  // rows, idValues[0] below throws, the catch prints it, and no dialog appears.
		  String [] idValues= new String[rsId.size()];
		  for(int i=0;i<idValues.length;i++)
                  { idValues[i]=rsId.get(i,1).toString()+"    "+rsId.get(i,2).toString(); }
		  // Passing an array of choices makes the dialog show a selection list preset to the first
		  // user. It returns the chosen string, or null if the dialog is cancelled or closed.
		  String selectedValue=(String)JOptionPane.showInputDialog(
			this,"Select Console User Id","Console User",JOptionPane.PLAIN_MESSAGE,
			null,idValues,idValues[0]);
		  // The chosen display string is matched back to its row so that only the id column lands
		  // in tfId; for example "42    smith" puts "42" into the field.
		  if(selectedValue!=null)
		  { for(int i=0;i<idValues.length;i++)
		    { if(selectedValue.equals(idValues[i])){ tfId.setText(rsId.get(i,1).toString()); } }
		  }  
		}
		catch(Exception e){ e.printStackTrace(); }
	}

	class ButtonAction implements ActionListener
	{
		/**
		 * Update writes at once with no confirmation. Only Add goes through the Yes/No/Cancel
		 * dialog.
		 */
		public void actionPerformed(ActionEvent e)
		{ int tmpIndex;
		  Object obj=e.getSource();
		  if(obj==btUpdate) updateAction();
		  else if(obj==btAdd)
		  {
			// With null options the dialog shows the standard buttons, and the result is
			// YES_OPTION, NO_OPTION, CANCEL_OPTION or CLOSED_OPTION.
			tmpIndex=JOptionPane.showOptionDialog(PrivEditWindow.this,"A new privilege entry will be added to database using value\r\n on this window. Do you want to continue?","Confirm",
					JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.INFORMATION_MESSAGE,
					null,null,null);
			// Any result other than No, Cancel or CLOSED_OPTION (dialog closed without a choice)
			// runs the insert.
			switch(tmpIndex)
			{
				case JOptionPane.CLOSED_OPTION:
				case JOptionPane.CANCEL_OPTION:
				case JOptionPane.NO_OPTION:
					break;
				default:
					addAction();
					break;
			}
		  }
		}
	}

	/**
	 * resetEntryChoise must run before reset because it sets selectedTableIndex, the row that
	 * reset reads. For example, setValue(rs, 3) lists every entry_id in the combo, selects
	 * position 3, and then loads row 3.
	 */
	public void setValue(CachedResultSet rsq,int index)
	{ rsService=rsq;
	  resetEntryChoise(index);
	  reset();
	}

	/**
	 * Called only after a successful update or insert. It hands the reload to the owning
	 * ServiceTab.
	 */
	void refresh()
	{ serviceTab.loadTable();
	}

	/**
	 * Rebuilds the entry combo from rsService and picks the current row. A null rsService leaves
	 * both the combo and selectedTableIndex untouched.
	 */
	void resetEntryChoise(int choiseIndex)
	{ int i;
	  if(rsService==null){ return; }
	  // Without detaching, removeAllItems, addItem and setSelectedIndex would fire
	  // EntryActionListener mid-rebuild, and it would call reset against a half-filled combo.
	  cbEntries.removeActionListener(entryActionListener);
	  cbEntries.removeAllItems();
	  // Items are added in row order, so a combo index always equals the matching row index in
	  // rsService, which reset depends on.
	  for(i=0;i<rsService.size();i++)
	  { cbEntries.addItem(rsService.get(i,"entry_id").toString()); }
	  // -1000 means keep showing the entry already displayed: its entry_id is read back from
	  // lbEntryText and looked up among the new items. Any other value is a row index. An index
	  // outside the rows makes setSelectedIndex throw.
	  if(choiseIndex!=-1000)
	  { selectedTableIndex=choiseIndex;
	    cbEntries.setSelectedIndex(selectedTableIndex);
	  }
	  else
	  { cbEntries.setSelectedItem(lbEntryText.getText());
	    // If the displayed entry_id is not among the new items, the selection stays on the first
	    // item, which the first addItem selected automatically. With no rows the index is -1.
	    selectedTableIndex=cbEntries.getSelectedIndex();
	  }
	  cbEntries.addActionListener(entryActionListener);
	}

	class EntryActionListener implements ActionListener
	{ public void actionPerformed(ActionEvent e)
	  {
		// Reacts only when the user picks a different row, and only after a row has been set.
		// While selectedTableIndex is -1, selections here are ignored until setValue sets a row.
		if(selectedTableIndex!=cbEntries.getSelectedIndex()&&selectedTableIndex!=-1)
		{ selectedTableIndex=cbEntries.getSelectedIndex();
		  reset();
		}
	  }
	}

	/**
	 * Copies row selectedTableIndex of rsService into every control. Each flag column is unboxed
	 * from Integer, so a null in any of them throws NullPointerException, and only the value 1
	 * turns a control on. The deleted column is the exception: Active is checked when it is 0.
	 */
	void reset()
	{ if(selectedTableIndex==-1||rsService==null) { clearComponents(); return; }
	  //tfId;
	  tfId.setText(rsService.get(selectedTableIndex,"console_user_id").toString());
	  //lbNameText;
	  lbNameText.setText(rsService.get(selectedTableIndex,"name").toString());
	  //lbNodeText;
	  lbNodeText.setText(rsService.get(selectedTableIndex,"node_name").toString());
	  //lbAccountText;
	  lbAccountText.setText(rsService.get(selectedTableIndex,"account_name").toString());
	  //lbTypeText;
	  lbTypeText.setText(rsService.get(selectedTableIndex,"privilege_type").toString());
	  //lbEntryText;
	  lbEntryText.setText(rsService.get(selectedTableIndex,"entry_id").toString());
          //cbActive; //deleted
	  if((Integer)rsService.get(selectedTableIndex,"deleted")==0)
	  { cbActive.setSelected(true); }
	  else
	   { cbActive.setSelected(false); }
	  //cb16; //unused_0
	  if((Integer)rsService.get(selectedTableIndex,"unused_0")==1)
	  { cb16.setSelected(true); }
	  else
	   { cb16.setSelected(false); }
	  // The group ignores setSelected(false) on its selected button, so the previous row's radio
	  // choice would survive without this clear. If a row has several radio columns at 1, only the
	  // last one set stays selected; for example mcr_1 and chl_3 both at 1 leave rb3 on.
	  radioGroup.clearSelection();
	  //rb1; //mcr_1
	  if((Integer)rsService.get(selectedTableIndex,"mcr_1")==1)
	  { rb1.setSelected(true); }
	  else
	  { rb1.setSelected(false); }
	  //rb2; //remotemcr_2
	  if((Integer)rsService.get(selectedTableIndex,"remotemcr_2")==1)
	  { rb2.setSelected(true); }
	  else
	  { rb2.setSelected(false); }
	  //rb3; //chl_3
	  if((Integer)rsService.get(selectedTableIndex,"chl_3")==1)
	  { rb3.setSelected(true); }
	  else
	  { rb3.setSelected(false); }
	  //rb4; //mcrcc_4
	  if((Integer)rsService.get(selectedTableIndex,"mcrcc_4")==1)
	  { rb4.setSelected(true); }
	  else
	  { rb4.setSelected(false); }
	  //rb5; //dzero_5
	  if((Integer)rsService.get(selectedTableIndex,"dzero_5")==1)
	  { rb5.setSelected(true); }
	  else
	  { rb5.setSelected(false); }
	  //rb6; //cdf_6
	  if((Integer)rsService.get(selectedTableIndex,"cdf_6")==1)
	  { rb6.setSelected(true); }
	  else
	  { rb6.setSelected(false); }
	  //rb7; //webuser_7
	  if((Integer)rsService.get(selectedTableIndex,"webuser_7")==1)
	  { rb7.setSelected(true); }
	  else
	  { rb7.setSelected(false); }
	  //rb8; //minimal_8
	  if((Integer)rsService.get(selectedTableIndex,"minimal_8")==1)
	  { rb8.setSelected(true); }
	  else
	  { rb8.setSelected(false); }
	  //rb9; //operations_9
	  if((Integer)rsService.get(selectedTableIndex,"operations_9")==1)
	  { rb9.setSelected(true); }
	  else
	  { rb9.setSelected(false); }
	  //rb10; //ktev_10
	  if((Integer)rsService.get(selectedTableIndex,"ktev_10")==1)
	  { rb10.setSelected(true); }
	  else
	  { rb10.setSelected(false); }
	  //rb11; //accelprgmmer_11
	  if((Integer)rsService.get(selectedTableIndex,"accelprgmmer_11")==1)
	  { rb11.setSelected(true); }
	  else
	  { rb11.setSelected(false); }
	  //rb12; //meson_12
	  if((Integer)rsService.get(selectedTableIndex,"meson_12")==1)
	  { rb12.setSelected(true); }
	  else
	  { rb12.setSelected(false); }
	  //rb13; //proton_13
	  if((Integer)rsService.get(selectedTableIndex,"proton_13")==1)
	  { rb13.setSelected(true); }
	  else
	  { rb13.setSelected(false); }
	  //rb14; //centralother_14
	  if((Integer)rsService.get(selectedTableIndex,"centralother_14")==1)
	  { rb14.setSelected(true); }
	  else
	  { rb14.setSelected(false); }
	  //rb15; //centralserv_15
	  if((Integer)rsService.get(selectedTableIndex,"centralserv_15")==1)
	  { rb15.setSelected(true); }
	  else
	  { rb15.setSelected(false); }
	  //rb16; //pbar_16
	  if((Integer)rsService.get(selectedTableIndex,"pbar_16")==1)
	  { rb16.setSelected(true); }
	  else
	  { rb16.setSelected(false); }
	  //cb1; //fswriteok_17
	  if((Integer)rsService.get(selectedTableIndex,"fswriteok_17")==1)
	  { cb1.setSelected(true); }
	  else
	  { cb1.setSelected(false); }
	  //cb2; //development_18
	  if((Integer)rsService.get(selectedTableIndex,"development_18")==1)
	  { cb2.setSelected(true); }
	  else
	  { cb2.setSelected(false); }
	  //cb3; //collider_19
	  if((Integer)rsService.get(selectedTableIndex,"collider_19")==1)
	  { cb3.setSelected(true); }
	  else
	  { cb3.setSelected(false); }
	  //cb4; //linac_20
	  if((Integer)rsService.get(selectedTableIndex,"linac_20")==1)
	  { cb4.setSelected(true); }
	  else
	  { cb4.setSelected(false); }
	  //cb5; //booster_21
	  if((Integer)rsService.get(selectedTableIndex,"booster_21")==1)
	  { cb5.setSelected(true); }
	  else
	  { cb5.setSelected(false); }
	  //cb6; //maininjector_22
	  if((Integer)rsService.get(selectedTableIndex,"maininjector_22")==1)
	  { cb6.setSelected(true); }
	  else
	  { cb6.setSelected(false); }
	  //cb7; //switchyard_23
	  if((Integer)rsService.get(selectedTableIndex,"switchyard_23")==1)
	  { cb7.setSelected(true); }
	  else
	  { cb7.setSelected(false); }
	  //cb8; //tevatron_24
	  if((Integer)rsService.get(selectedTableIndex,"tevatron_24")==1)
	  { cb8.setSelected(true); }
	  else
	  { cb8.setSelected(false); }
	  //cb9; //numi_25
	  if((Integer)rsService.get(selectedTableIndex,"numi_25")==1)
	  { cb9.setSelected(true); }
	  else
	  { cb9.setSelected(false); }
	  //cb10; //boone_26
	  if((Integer)rsService.get(selectedTableIndex,"boone_26")==1)
	  { cb10.setSelected(true); }
	  else
	  { cb10.setSelected(false); }
	  //cb11; //rf_27
	  if((Integer)rsService.get(selectedTableIndex,"rf_27")==1)
	  { cb11.setSelected(true); }
	  else
	  { cb11.setSelected(false); }
	  //cb12; //frig_28
	  if((Integer)rsService.get(selectedTableIndex,"frig_28")==1)
	  { cb12.setSelected(true); }
	  else
	  { cb12.setSelected(false); }
	  //cb13; //rpc_29
	  if((Integer)rsService.get(selectedTableIndex,"rpc_29")==1)
	  { cb13.setSelected(true); }
	  else
	  { cb13.setSelected(false); }
	  //cb14; //remoteset_30
	  if((Integer)rsService.get(selectedTableIndex,"remoteset_30")==1)
	  { cb14.setSelected(true); }
	  else
	  { cb14.setSelected(false); }
	  //cb15; //manager_31
	  if((Integer)rsService.get(selectedTableIndex,"manager_31")==1)
	  { cb15.setSelected(true); }
	  else
	  { cb15.setSelected(false); }
	  //cb17; //default_unlocked
	  if((Integer)rsService.get(selectedTableIndex,"default_unlocked")==1)
	  { cb17.setSelected(true); }
	  else
	  { cb17.setSelected(false); }
	  //cb18; //is_unlocked
	  if((Integer)rsService.get(selectedTableIndex,"is_unlocked")==1)
	  { cb18.setSelected(true); }
	  else
	  { cb18.setSelected(false); }
	  //cb19; //off_site_allowed
	  if((Integer)rsService.get(selectedTableIndex,"off_site_allowed")==1)
	  { cb19.setSelected(true); }
	  else
	  { cb19.setSelected(false); }
	  //cb20; //allow_unlock
	  if((Integer)rsService.get(selectedTableIndex,"allow_unlock")==1)
	  { cb20.setSelected(true); }
	  else
	  { cb20.setSelected(false); }
	  //unlocktimeCombo; //unlock_time
	  int unlockTime=(Integer)rsService.get(selectedTableIndex,"unlock_time");
	  // Integer.MAX_VALUE is shown as "Forever", the inverse of the mapping in updateAction and
	  // addAction. A number that is not one of the combo's items leaves the previous selection in
	  // place.
	  if(unlockTime==Integer.MAX_VALUE){ unlocktimeCombo.setSelectedItem("Forever"); }
	  else{ unlocktimeCombo.setSelectedItem(String.valueOf(unlockTime)); }
	  //apTimeoutCombo; //ap_timeout
	  int apTimeout=(Integer)rsService.get(selectedTableIndex,"ap_timeout");
	  if(apTimeout==Integer.MAX_VALUE){ apTimeoutCombo.setSelectedItem("Forever"); }
	  else{ apTimeoutCombo.setSelectedItem(String.valueOf(apTimeout)); }
	}

	void clearComponents()
	{ return; }

	/**
	 * Builds one UPDATE that overwrites every flag and timeout column of the entry shown in
	 * lbEntryText from the current state of the controls, then reloads through refresh.
	 */
	void updateAction()
	{ String updatesql="update zyuan.privilege_pool set ";
	  updatesql+="mcr_1 = "+(rb1.isSelected()?1:0);
	  updatesql+=",remotemcr_2 = "+(rb2.isSelected()?1:0);
	  updatesql+=",chl_3 = "+(rb3.isSelected()?1:0);
	  updatesql+=",mcrcc_4 = "+(rb4.isSelected()?1:0);
	  updatesql+=",dzero_5 = "+(rb5.isSelected()?1:0);
	  updatesql+=",cdf_6 = "+(rb6.isSelected()?1:0);
	  updatesql+=",webuser_7 = "+(rb7.isSelected()?1:0);
	  updatesql+=",minimal_8 = "+(rb8.isSelected()?1:0);
	  updatesql+=",operations_9 = "+(rb9.isSelected()?1:0);
	  updatesql+=",ktev_10 = "+(rb10.isSelected()?1:0);
	  updatesql+=",accelprgmmer_11 = "+(rb11.isSelected()?1:0);
	  updatesql+=",meson_12 = "+(rb12.isSelected()?1:0);
	  updatesql+=",proton_13 = "+(rb13.isSelected()?1:0);
	  updatesql+=",centralother_14 = "+(rb14.isSelected()?1:0);
	  updatesql+=",centralserv_15 = "+(rb15.isSelected()?1:0);
	  updatesql+=",pbar_16 = "+(rb16.isSelected()?1:0);
	  // Index 8 is the "Forever" item of apTimeoutCombo, stored as Integer.MAX_VALUE. Any other
	  // item's text is already a plain number and goes in unquoted.
	  if(apTimeoutCombo.getSelectedIndex()==8){ updatesql+=",ap_timeout = "+Integer.MAX_VALUE; }
	  else { updatesql+=",ap_timeout = "+apTimeoutCombo.getSelectedItem().toString(); }
	  // Index 5 is the "Forever" item of unlocktimeCombo.
	  if(unlocktimeCombo.getSelectedIndex()==5){ updatesql+=",unlock_time = "+Integer.MAX_VALUE; }
	  else{ updatesql+=",unlock_time = "+unlocktimeCombo.getSelectedItem().toString(); }
	  updatesql+=",fswriteok_17 = "+(cb1.isSelected()?1:0);
	  updatesql+=",development_18 = "+(cb2.isSelected()?1:0);
	  updatesql+=",collider_19 = "+(cb3.isSelected()?1:0);
	  updatesql+=",linac_20 = "+(cb4.isSelected()?1:0);
	  updatesql+=",booster_21 = "+(cb5.isSelected()?1:0);
	  updatesql+=",maininjector_22 = "+(cb6.isSelected()?1:0);
	  updatesql+=",switchyard_23 = "+(cb7.isSelected()?1:0);
	  updatesql+=",tevatron_24 = "+(cb8.isSelected()?1:0);
	  updatesql+=",numi_25 = "+(cb9.isSelected()?1:0);
	  updatesql+=",boone_26 = "+(cb10.isSelected()?1:0);
	  updatesql+=",rf_27 = "+(cb11.isSelected()?1:0);
	  updatesql+=",frig_28 = "+(cb12.isSelected()?1:0);
	  updatesql+=",rpc_29 = "+(cb13.isSelected()?1:0);
	  updatesql+=",remoteset_30 = "+(cb14.isSelected()?1:0);
	  updatesql+=",manager_31 = "+(cb15.isSelected()?1:0);
	  updatesql+=",unused_0 = "+(cb16.isSelected()?1:0);
	  updatesql+=",default_unlocked = "+(cb17.isSelected()?1:0);
	  updatesql+=",is_unlocked = "+(cb18.isSelected()?1:0);
	  updatesql+=",off_site_allowed = "+(cb19.isSelected()?1:0);
	  updatesql+=",allow_unlock = "+(cb20.isSelected()?1:0);
	  // Active checked writes deleted = 0 and unchecked writes 1, matching how reset reads it.
	  updatesql+=",deleted = "+(cbActive.isSelected()?0:1);
	  // The target row is the entry_id last loaded by reset, not whatever is currently selected in
	  // the combo.
	  updatesql+=" where entry_id="+lbEntryText.getText();
	  try
	  { pt("update sql = "+updatesql);
	    // The affected-row count is only printed, and only when classBugs is on; zero rows updated
	    // is not reported to the user.
	    int ret=DbServer.getDbServer("adbs").executeUpdate(updatesql);
	    pt("update = "+ret);
	  }
	  catch(Exception e1)
	  { e1.printStackTrace();
	    JOptionPane.showMessageDialog(this,"Update failed: "+e1.getMessage());
	    return;
	  }
	  // Reached only on success, because the catch returns before it.
	  refresh();
	}

	/**
	 * Inserts a new row built from the current controls, including the text fields loaded from the
	 * previously shown entry. entry_id is not in the column list.
	 */
	void addAction()
	{ String addsql="insert into zyuan.privilege_pool (console_user_id,name,node_name,account_name,privilege_type,deleted";
	  addsql+=",mcr_1,remotemcr_2,chl_3,mcrcc_4,dzero_5,cdf_6,webuser_7,minimal_8,operations_9,ktev_10,accelprgmmer_11,meson_12,proton_13,centralother_14,centralserv_15,pbar_16,ap_timeout,unlock_time";
	  addsql+=",fswriteok_17,development_18,collider_19,linac_20,booster_21,maininjector_22,switchyard_23,tevatron_24,numi_25,boone_26,rf_27,frig_28,rpc_29,remoteset_30,manager_31,unused_0,default_unlocked,is_unlocked,off_site_allowed,allow_unlock) values (";
	  // The user id is appended unquoted, so tfId must hold a numeric literal. The four text
	  // fields are passed through DbServer.PQLQuote.
	  addsql+=tfId.getText()+",";
	  addsql+=DbServer.PQLQuote(lbNameText.getText())+",";
	  addsql+=DbServer.PQLQuote(lbNodeText.getText())+",";
	  addsql+=DbServer.PQLQuote(lbAccountText.getText())+",";
	  addsql+=DbServer.PQLQuote(lbTypeText.getText())+",";
	  // Same inversion as in updateAction: Active checked stores deleted = 0.
	  addsql+=(cbActive.isSelected()?0:1)+",";
	  addsql+=(rb1.isSelected()?1:0)+",";
	  addsql+=(rb2.isSelected()?1:0)+",";
	  addsql+=(rb3.isSelected()?1:0)+",";
	  addsql+=(rb4.isSelected()?1:0)+",";
	  addsql+=(rb5.isSelected()?1:0)+",";
	  addsql+=(rb6.isSelected()?1:0)+",";
	  addsql+=(rb7.isSelected()?1:0)+",";
	  addsql+=(rb8.isSelected()?1:0)+",";
	  addsql+=(rb9.isSelected()?1:0)+",";
	  addsql+=(rb10.isSelected()?1:0)+",";
	  addsql+=(rb11.isSelected()?1:0)+",";
	  addsql+=(rb12.isSelected()?1:0)+",";
	  addsql+=(rb13.isSelected()?1:0)+",";
	  addsql+=(rb14.isSelected()?1:0)+",";
	  addsql+=(rb15.isSelected()?1:0)+",";
	  addsql+=(rb16.isSelected()?1:0)+",";
	  // Same index-to-Integer.MAX_VALUE mapping for "Forever" as in updateAction.
	  if(apTimeoutCombo.getSelectedIndex()==8){ addsql+=""+Integer.MAX_VALUE+","; }
          else { addsql+=apTimeoutCombo.getSelectedItem().toString()+","; }
	  if(unlocktimeCombo.getSelectedIndex()==5){ addsql+=""+Integer.MAX_VALUE+","; }
	  else{ addsql+=unlocktimeCombo.getSelectedItem().toString()+","; }
	  addsql+=(cb1.isSelected()?1:0)+",";
	  addsql+=(cb2.isSelected()?1:0)+",";
	  addsql+=(cb3.isSelected()?1:0)+",";
	  addsql+=(cb4.isSelected()?1:0)+",";
	  addsql+=(cb5.isSelected()?1:0)+",";
	  addsql+=(cb6.isSelected()?1:0)+",";
	  addsql+=(cb7.isSelected()?1:0)+",";
	  addsql+=(cb8.isSelected()?1:0)+",";
	  addsql+=(cb9.isSelected()?1:0)+",";
	  addsql+=(cb10.isSelected()?1:0)+",";
	  addsql+=(cb11.isSelected()?1:0)+",";
	  addsql+=(cb12.isSelected()?1:0)+",";
	  addsql+=(cb13.isSelected()?1:0)+",";
	  addsql+=(cb14.isSelected()?1:0)+",";
	  addsql+=(cb15.isSelected()?1:0)+",";
	  addsql+=(cb16.isSelected()?1:0)+",";
	  addsql+=(cb17.isSelected()?1:0)+",";
	  addsql+=(cb18.isSelected()?1:0)+",";
	  addsql+=(cb19.isSelected()?1:0)+",";
	  // The column list and the values must stay in the same order. There are 44 of each: 6
	  // identity and deleted columns, 16 radio columns, 2 timeouts, and cb1 to cb20 in order, with
	  // cb16 as unused_0.
	  addsql+=(cb20.isSelected()?1:0)+")";
	  pt("insert sql = "+addsql);
	  try { DbServer.getDbServer("adbs").executeUpdate(addsql); }
	  catch(Exception e)
	  { e.printStackTrace();
	    JOptionPane.showMessageDialog(this,"Insert failed: "+e.getMessage());
	    return;
	  }
	  // After a successful insert the owning tab reloads and then takes focus back from this
	  // window.
	  refresh();
	  serviceTab.grabFocus();
	}

	class SelectAction implements ItemListener
	{
		/**
		 * Colours any registered button dark red while selected and back to the navy set in init
		 * when cleared.
		 */
		public void itemStateChanged(ItemEvent e)
		{ AbstractButton ab=(AbstractButton)e.getSource();
		  if(ab.isSelected())
 		  { ab.setForeground(new Color(192,0,0)); }
	          else
 		  { ab.setForeground(new Color(0,0,128)); }
		}
	}

	public void windowOpened(WindowEvent e)
	{ return; }

	/**
	 * Hides and then disposes the frame, releasing its native resources; the other window
	 * callbacks do nothing.
	 */
	public void windowClosing(WindowEvent e)
	{ this.setVisible(false);
          pt("6.window Closing "); 
	  this.dispose(); 
	}

	public void windowDeactivated(WindowEvent e)
	{ return; }

	public void windowActivated(WindowEvent e)
	{ return; }

	public void windowClosed(WindowEvent e)
	{ return; }

	public void windowIconified(WindowEvent e)
	{ return; }

	public void windowDeiconified(WindowEvent e)
	{ return; }

	/**
	 * Shared by every instance, so turning it on enables the SQL trace output of all open editor
	 * windows.
	 */
	public static boolean classBugs = false;

        /**
         * Debug print routed through classBugs; it prints the generated SQL statements.
         */
        static void pt( String st ) { if( classBugs ) System.out.println( st ); }
        public static void setClassBugs( boolean tf ) { classBugs = tf; }
        public static boolean isClassBugs() { return classBugs; }

	/**
	 * rb20 belongs to the group but is never shown or read, so it never changes what reset or
	 * updateAction see.
	 */
	ButtonGroup radioGroup=new ButtonGroup();
	//radio buttons
	JRadioButton rb1=new JRadioButton("1.MCR");
	JRadioButton rb2=new JRadioButton("2.RemoteMCR");
	JRadioButton rb3=new JRadioButton("3.CHL");
	JRadioButton rb4=new JRadioButton("4.MCRCC");
	JRadioButton rb5=new JRadioButton("5.DZero");
	JRadioButton rb6=new JRadioButton("6.CDF");
	JRadioButton rb7=new JRadioButton("7.WebUser");
	JRadioButton rb8=new JRadioButton("8.Minimal");
	JRadioButton rb9=new JRadioButton("9.Operations");
	JRadioButton rb10=new JRadioButton("10.KTev");
	JRadioButton rb11=new JRadioButton("11.AccelPrgmmer");
	JRadioButton rb12=new JRadioButton("12.Meson");
	JRadioButton rb13=new JRadioButton("13.Proton");
	JRadioButton rb14=new JRadioButton("14.CentralOther");
	JRadioButton rb15=new JRadioButton("15.CentralServ");
	JRadioButton rb16=new JRadioButton("16.PBar");

	//extra member of the radio group, not placed on any pane
	JRadioButton rb20=new JRadioButton();

	//timeout label
	JLabel lbApTimeout=new JLabel("AP Timeout");
	JLabel lbUnlockTime=new JLabel("Max Unlock Time");
	/**
	 * The item order fixes the "Forever" indexes that updateAction and addAction test for: 8 in
	 * this list and 5 in unlocktimeCombo. Adding or reordering items means changing those numbers
	 * too.
	 */
	JComboBox apTimeoutCombo=new JComboBox(new String []{"0","30","60","120","240","480","960","1920","Forever"});
	JComboBox unlocktimeCombo=new JComboBox(new String []{"0","10","60","480","1920","Forever"});

	JCheckBox cb1=new JCheckBox("17.FSWriteOK");
	JCheckBox cb2=new JCheckBox("18.Development");
	JCheckBox cb3=new JCheckBox("19.Collider");
	JCheckBox cb4=new JCheckBox("20.Linac");
	JCheckBox cb5=new JCheckBox("21.Booster");
	JCheckBox cb6=new JCheckBox("22.Main Injector");
	JCheckBox cb7=new JCheckBox("23.Switch Yard");
	JCheckBox cb8=new JCheckBox("24.Tevatron");
	JCheckBox cb9=new JCheckBox("25.NuMI");
	JCheckBox cb10=new JCheckBox("26.Boone");
	JCheckBox cb11=new JCheckBox("27.RF");
	JCheckBox cb12=new JCheckBox("28.Frig");
	JCheckBox cb13=new JCheckBox("29.RPC");
	JCheckBox cb14=new JCheckBox("30.RemoteSet");
	JCheckBox cb15=new JCheckBox("31.Manager");
	JCheckBox cb16=new JCheckBox("0.Unused");
	JCheckBox cb17=new JCheckBox("Default Unlocked");
	JCheckBox cb18=new JCheckBox("Current Unlocked");
	JCheckBox cb19=new JCheckBox("Offsite Allowed");
	JCheckBox cb20=new JCheckBox("Allow Unlock");
	JCheckBox cbActive=new JCheckBox("Active");
	//radio button and checkbox panes
	JPanel radioPane=new JPanel(new GridBagLayout());
	JPanel checkboxPane=new JPanel(new GridBagLayout());
	//infoPane
	JPanel infoPane=new JPanel(new GridBagLayout());
	JLabel lbId=new JLabel("Console User Id");
	JTextField tfId=new JTextField();
	JLabel lbName=new JLabel("Service Name");
	JTextField lbNameText=new JTextField();
	JLabel lbNode=new JLabel("Node Name");
	JTextField lbNodeText=new JTextField();
	JLabel lbAccount=new JLabel("Account Name");
	JTextField lbAccountText=new JTextField();
	JLabel lbType=new JLabel("Privilege Type");
	JTextField lbTypeText=new JTextField();
	JLabel lbEntry=new JLabel("Entry Id");
	JTextField lbEntryText=new JTextField();
	//controlPane
	JPanel controlPane=new JPanel(new GridBagLayout());
	JComboBox cbEntries=new JComboBox();
	JButton btUpdate=new JButton("Update");
	JButton btAdd=new JButton("Add");
	//values
	CachedResultSet rsService;

	/**
	 * The row of rsService shown in the controls, or -1 before any setValue call.
	 */
	private int selectedTableIndex=-1;
	//id value
	CachedResultSet rsId;
	//have to be set to take service window to focus
	ServiceTab serviceTab;

	JLabel lbSelectEntry=new JLabel("Select Entry",SwingConstants.RIGHT);
	/**
	 * Null until init creates it; resetEntryChoise removes and re-adds this exact instance.
	 */
	EntryActionListener entryActionListener;
}
