/*
 * Panel that pairs a user name picker with an email field, read back through the one-based
 * getInput. The picker lists the keys of the user-to-email map from DeviceToolManager. When the
 * email field gains focus for good, it is filled with the email mapped to the selected user, which
 * replaces any typed text.
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.tools.UserInterface.PickerBeans.ComboBoxSearchPicker;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.TreeMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MailInput extends JPanel implements InputPaneInterface{
	private static final long serialVersionUID = 1L;

	public MailInput(){
		super(new GridBagLayout());
		// Field initializers run before the constructor body, so userEmail is already loaded here.
		// The names come out in the sorted key order of the TreeMap.
		picker=new ComboBoxSearchPicker(userEmail.keySet());
    
		l_user.setPreferredSize(new Dimension(80,20));
		picker.setPreferredSize(new Dimension(100,20));
    
    l_email.setPreferredSize(new Dimension(80,20));
    t_email.setPreferredSize(new Dimension(100,20));
    
    add(l_user,new GridBagConstraints(0,0,1,1,1,1,
      								GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
   
    add(picker,new GridBagConstraints(1,0,1,1,1,1,
    				  GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(2,2,2,2),0,0));
    
    add(l_email,new GridBagConstraints(0,1,1,1,1,1,
      								GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
    
    add(t_email,new GridBagConstraints(1,1,1,1,1,1,
    				  GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(2,2,2,2),0,0));
    t_email.addFocusListener(textListener);
	}// end of constructor
	
	public int getInputCount(){
		return 2;
	}// end of getInputCount
	
	/**
	 * Index 1 is the selected user name and index 2 is the trimmed email text. Any other index
	 * gives null.
	 */
	public String getInput(int pindex){
		switch(pindex) {
			case 1: return (String)picker.getSelectedItem();
			case 2: return t_email.getText().trim();
			default: return null;
		}// end of switch
	}// end of getInput
	
	class TextFocusListener extends FocusAdapter{
		public void focusGained(FocusEvent evt){
			// Temporary focus changes, such as switching windows, are ignored, so the field is not
			// refilled on every return to the window.
			if(evt.isTemporary())
				return;
			String tmpStr=(String) picker.getSelectedItem();
			if(tmpStr==null) 
				return;
			// A blank or missing selection leaves whatever email is already typed.
			if(tmpStr.trim().equals("")) 
				return;
			t_email.setText((String) userEmail.get(tmpStr)); 
		}// end of focusGained
	}// end of class TextFocusListener

	
	JLabel l_user=new JLabel("User Name");
	ComboBoxSearchPicker picker;
	JLabel l_email=new JLabel("Email");
	JTextField t_email=new JTextField("",16);
	TextFocusListener textListener=new TextFocusListener();
	int i=0;
	TreeMap userEmail=DeviceToolManager.getUserEmailTreeMap();
}// end of class MailInput
