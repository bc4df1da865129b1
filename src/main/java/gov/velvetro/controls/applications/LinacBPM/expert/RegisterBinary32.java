/*
 * Shows a 32-bit multiplexer address word in hex, next to a button naming the device the word
 * selects, and lets the user choose another device. The word splits into a master number in the
 * low 4 bits, a sub-unit in the top 4 bits, and an address in bits 4 to 27. getDeviceName matches
 * the master number and sub-unit against LinacBPMDevices.BPMControllerID and maps the address to
 * one of four scalar names. A choice in the dialog is encoded back the same way and sent to the
 * listener as a hex action command, with the controller device name as its source.
 */
package gov.velvetro.controls.applications.LinacBPM.expert;

import gov.velvetro.controls.applications.LinacBPM.ControllerID;
import gov.velvetro.controls.applications.LinacBPM.LinacBPMDevices;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class RegisterBinary32 extends RegisterDetail implements ActionListener 
{
	private static final long serialVersionUID = -5763836637838821689L;
	private static final int ADDRESS_1 = 0x1000000;
	private static final int ADDRESS_2 = 0x1000000+0x280;
	private static final int ADDRESS_3 = 0x1000000+0x500;
	private static final int ADDRESS_4 = 0x1000000+0x780;
	/**
	 * Four address slots spaced 0x280 apart from 0x1000000. Slot j selects scalar name j of a
	 * controller.
	 */
	private static final int[] ADDRESS =  {ADDRESS_1, ADDRESS_2, ADDRESS_3, ADDRESS_4};
	private static class DeviceLookup {
		public int controller;
		public int subUnit;
		public int address;
		public String name;
		public DeviceLookup(String _name, int _controller, int _subUnit, int _address) 
		{
			controller = _controller;
			subUnit    = _subUnit;
			address    = _address;
			name       = _name;
		}
		public String toString() {
			return name;
		}
		public int getFullAddress() {
			// Example: sub-unit 2, address 0x1000280 and controller 3 give 0x20000000 | 0x1000280
			// | 3 = 0x21000283. The controller must fit in 4 bits for the mask to recover it.
			return (subUnit<<28)|address|controller;
		}
	}

	/**
	 * Index 0 is the master number, 1 the sub-unit and 2 the address; shifts runs parallel to
	 * masks.
	 */
	private final int[] masks = {0xF, 0xF0000000, 0x0FFFFFF0};
	private final int[] shifts = {0, 28, 0};
	
	private JLabel value = new JLabel("");
	private String toolTip="";
	private JButton deviceNameValue = new JButton("Unknown");
	private int myValue;
	private String controllerDevice;


	public RegisterBinary32(String controllerName, ActionListener al) 
	{
		listener = al;
		// Used as the source of outgoing events; MultiplexWaveformPanel casts that source to
		// String.
		this.controllerDevice = controllerName;
		deviceNameValue.setFont(new Font("monospaced", Font.BOLD, 12));
		deviceNameValue.setMargin( new Insets(1,1,1,1) );
		deviceNameValue.setToolTipText( "Change the mulitplexed device" );
		deviceNameValue.addActionListener(this);
		
		value.setFont(PREFERRED_FONT);
		value.setOpaque(true);
		value.setBackground(Color.black);
		value.setForeground(READING_COLOR);
		value.setPreferredSize(new Dimension(70,25));
		value.setBorder(BorderFactory.createCompoundBorder(getBorder(), BorderFactory.createLineBorder(Color.black, 5)));
			
		Box mainBox = Box.createHorizontalBox();
		{
			final JLabel tempLabel = new JLabel(controllerName + ": "); 
			tempLabel.setPreferredSize(new Dimension(70,25));
			mainBox.add(Box.createRigidArea(new Dimension(10,10)));
			mainBox.add(tempLabel);
		}
		mainBox.add(value);
		mainBox.add(Box.createRigidArea(new Dimension(10,10)));
		mainBox.add(deviceNameValue);
		mainBox.add(Box.createRigidArea(new Dimension(10,10)));
		mainBox.add(Box.createHorizontalGlue());
		add(mainBox);
		setBorder(BorderFactory.createLineBorder(Color.blue.darker()));
		// For -1 the text is "ffffffff". Because >> keeps the sign, the sub-unit decodes as -1 and
		// the master as 15, so the button reads "Unknown 15, -1" unless a controller matches.
		setValue(-1);
	}



	@Override
	public void setValue(int newVal) 
	{
		myValue = newVal;
		value.setText(toHex32(newVal));
		// Names shorter than eight characters get a trailing space after the bracket.
		deviceNameValue.setText("(" + getDeviceName() + (getDeviceName().length()<8 ? ") " : ")"));
		super.setToolTipText(toolTip + " Last updated: " + new Date());
	}
	
	
	private int getSubUnitNum() {return (myValue & masks[1])>>shifts[1];}
	/**
	 * The address bits stay in place, unshifted, so they compare directly with the ADDRESS
	 * constants.
	 */
	private int getAddress() {return (myValue & masks[2])>>shifts[2];}
	private int getMasterNum() {return (myValue & masks[0])>>shifts[0];}

	
	private String getDeviceName() 
	{
		 // The first controller matching both sub-unit and master wins. An address outside the
		 // four slots falls back to scalar name 0.
		 for(ControllerID cID : LinacBPMDevices.BPMControllerID) 
		 {
			 if(getSubUnitNum() == cID.getSubUnit() && getMasterNum() == cID.getNumber() )
				 switch(getAddress()) 
				 {
				 	case ADDRESS_1 : return cID.getScalarNames()[0]; 
				 	case ADDRESS_2 : return cID.getScalarNames()[1]; 
				 	case ADDRESS_3 : return cID.getScalarNames()[2]; 
				 	case ADDRESS_4 : return cID.getScalarNames()[3]; 
				 	default : return cID.getScalarNames()[0];
			 }
		 }
		return "Unknown " + getMasterNum() + ", " + getSubUnitNum();
	}


	@Override
	public int getValue() 
	{
		// Parsed as a long because eight hex digits above 7fffffff overflow int parsing; the cast
		// gives back the negative int, e.g. "ffffffff" becomes -1.
		return (int)Long.parseLong(value.getText(),16);
	}



	@Override
	public void actionPerformed(final ActionEvent evt) 
	{
		// Pop-up window which lets the user choose a new multiplexed device
		// when the device name button is clicked.
		
		
		final Object[] possibilities = new Object[LinacBPMDevices.BPMControllerID.length * 4];
		// Entries are indexed 4*i + j. The current device is preselected when found; otherwise the
		// first entry is.
		int startIndex = 0;
		for(int i=0; i<LinacBPMDevices.BPMControllerID.length; i++) 
		{
			for(int j=0; j<4; j++) 
			{
				if(getDeviceName().equals(LinacBPMDevices.BPMControllerID[i].getScalarNames()[j])) 
				{
					startIndex = (4*i + j);
				}
				possibilities[i*4 + j] = new DeviceLookup(LinacBPMDevices.BPMControllerID[i].getScalarNames()[j],
														  LinacBPMDevices.BPMControllerID[i].getNumber(),
														  LinacBPMDevices.BPMControllerID[i].getSubUnit(),
														  ADDRESS[j]);
			}
		}
		final JComboBox possibilityList = new JComboBox(possibilities);
		possibilityList.setSelectedIndex(startIndex);
		
		int result = JOptionPane.showConfirmDialog( deviceNameValue, //center on the position of the button
									     possibilityList,//Object message
									     "Choose the new device", //String title
									     JOptionPane.OK_CANCEL_OPTION); //int optionType
		switch (result) { //take appropriate action based on the user's choice

		case JOptionPane.OK_OPTION :
		{
			DeviceLookup dl = (DeviceLookup )possibilityList.getSelectedItem();
			System.out.println(dl.name + " selected; controller, sub-unit, address: " + 
								dl.controller + ", " + dl.subUnit + ", 0x" + Integer.toHexString(dl.address) + 
								".  Full address: 0x" + Integer.toHexString(dl.getFullAddress()));
			// The label changes at once; the next reading through setValue overwrites it with the
			// decoded name.
			deviceNameValue.setText("(" + dl.name + (dl.name.length()<8 ? ") " : ")"));
			// The command is the unpadded hex full address, e.g. "21000283", which
			// MultiplexWaveformPanel parses back as hex.
			listener.actionPerformed(new ActionEvent( controllerDevice, evt.getID(), Integer.toHexString(dl.getFullAddress())));
		}
		break;
		// Cancel and closing the dialog both end here without sending anything.
		default :
			System.out.println("Dialog cancelled");
		} //switch
	}



	@Override
	public void setToolTipText(String _toolTip) 
	{
		toolTip = _toolTip;
		super.setToolTipText(_toolTip);
	}
	
	/**
	 * Zero-pads non-negative values to eight digits, e.g. 0x280 gives "00000280"; toHexString
	 * already gives eight digits for negatives.
	 */
	protected static String toHex32(int val) {
	    String ret=Integer.toHexString(val);
	    if(val<0)
	    	return ret;
	    if(val<      0x10       ) return "0000000"+ret;
	    if(val<     0x100       ) return "000000" +ret;
	    if(val<    0x1000       ) return "00000"  +ret;
	    if(val<   0x10000       ) return "0000"   +ret;
	    if(val<  0x100000       ) return "000"    +ret;
	    if(val<0x1000000        ) {return "00"+ret;}
	    if(val<0x10000000       ) {return "0"+ret;}	
	    return ret;
	}
}
