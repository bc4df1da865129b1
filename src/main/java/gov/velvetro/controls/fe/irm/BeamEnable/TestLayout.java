/*
 * Builds a Swing status display of five columns of indicator text fields and a receive/error
 * strip, then recolors those fields from a status byte array passed to setFields. Each index
 * constant selects both a slot in fields and its label in panelLables. layoutPanel must run before
 * setFields, getField or mouseClicked, because the panel builders create the fields. setFields
 * decodes bytes 1, 2, 3, 6 and 7 and latches a copy of the data into errorData when byte 2 bits
 * 0x0c appear. A click on the error field lists the bits that differ within that copy and clears
 * the latch.
 */
package gov.velvetro.controls.fe.irm.BeamEnable;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public class TestLayout implements MouseListener, PanelLayout {
	final String device = "L:BETEST";
	/**
	 * The loops in setFields rely on these ranges: 0..4 for the request column, 5..9 for the
	 * inputs column and 12..16 for the widths column, reached as j, j+5 and j+12.
	 */
	static final int HEP = 0;
	static final int NTF = 1;
	static final int STUDIES = 2;
	static final int MTA = 3;
	static final int STANDBY = 4;
	static final int HCHOPHV = 5;
	static final int ICHOPHV = 6;
	static final int NINTYMAG = 7;
	static final int NTFMAG = 8;
	static final int GTVAL = 9;
	static final int INHIB1 = 10;
	static final int INHIB2 = 11;
	static final int HEPWID = 12;
	static final int NTFWID = 13;
	static final int STDWID = 14;
	static final int MTAWID = 15;
	static final int SBYWID = 16;
	static final int NOSHIFT = 17;
	static final int SHIFT = 18;
	static final int V12 = 19;
	static final int V5 = 20;

	/**
	 * Entries line up by position with the index constants, so the empty strings at 5, 7 and 11
	 * leave those indicators without text.
	 */
	static final String[] panelLables = { "HEP", "NTF", "Studies", "MTA",
			"Standby", "", "+5V Enable", "", "NTF Mag. Off", "LE Gate Valve",
			"UPStrm Permit", "", "HEP Width", "NTF Width", "Studies Width",
			"MTA", "Stanby Width", "Shifted", "On Time", "12 Volts", "5 Volts" };

	/**
	 * One slot per index 0..20; every slot stays null until the panel builders run.
	 */
	JTextField[] fields = new JTextField[21];
	String startString = "Start Data";
	String rcvString = " Receive ";
	JTextField errorField = new JTextField("Starting Job");
	JTextField rcvField = new JTextField(rcvString);
	String statusString = "Data";
	/**
	 * Holds the data array from the first error seen; setFields copies the whole input into it, so
	 * an input longer than 16 bytes ends the copy with an exception that setFields catches.
	 */
	byte[] errorData = new byte[16];
	/**
	 * Set by setFields when an error bit appears and cleared only by mouseClicked, so later errors
	 * neither overwrite errorData nor change the message until the user clicks.
	 */
	boolean error = false;
	/**
	 * delay counts calls between toggles of the receive indicator; blinkCnt counts calls while the
	 * upstream permit is missing.
	 */
	int delay = 15,blinkCnt = 0;
	/**
	 * Filled from the first data processed and never rebuilt.
	 */
	String versionString = null;
	
	public String getDevice(){
		return device;
	}
	
	public void layoutPanel(Container panel){
		GridBagConstraints constraints = new GridBagConstraints();
		JPanel contentPane = new JPanel(new GridBagLayout());
		JPanel infoPane = new JPanel();
		infoPane.setLayout(new GridLayout(1,5));
		
		// Column order must match the headings built in setLabels.
		infoPane.add(enablePanel());
		infoPane.add(statusPanel());
		infoPane.add(inhibitPanel());
		infoPane.add(widthPanel());
		infoPane.add(shiftPanel());
		infoPane.setBorder(new BevelBorder(BevelBorder.LOWERED));
		
		// REMAINDER puts each of the four rows added below on its own line: headings, indicator
		// grid, an empty spacer and the error strip.
		constraints.gridwidth=GridBagConstraints.REMAINDER;
		constraints.fill=GridBagConstraints.HORIZONTAL;

		contentPane.add(setLabels(),constraints);
		contentPane.add(infoPane,constraints);
		contentPane.add(new JPanel(),constraints);
		contentPane.add(errorPanel(),constraints);
		
		panel.add(contentPane);
	}

	public JPanel setLabels(){
		String[] labelStrings = {"Beam Request", "Inputs", "Inhibits", "Chopper Width", "Shifter Pulse"};
		JPanel panel = new JPanel(new GridLayout(1,5));
		JLabel field;

		for(int i=0;i<labelStrings.length;i++){
			field = new JLabel(labelStrings[i]);
			field.setHorizontalAlignment(SwingConstants.CENTER);
			panel.add(field);
		}
		return panel;
	}
		
	public JPanel enablePanel(){
		JPanel panel = new JPanel(new GridLayout(5,1));
		
		fields[HEP] = new JTextField(panelLables[ HEP ]);
		fields[NTF] = new JTextField(panelLables[ NTF ]);
		fields[STUDIES] = new JTextField(panelLables[STUDIES ]);
		fields[MTA] = new JTextField(panelLables[ MTA ]);
		fields[STANDBY] = new JTextField(panelLables[ STANDBY ]);
		panel.add(configField(fields[HEP]));
		panel.add(configField(fields[NTF]));
		panel.add(configField(fields[STUDIES]));
		panel.add(configField(fields[MTA]));
		panel.add(configField(fields[STANDBY]));
		return panel;
	}
	
	public JPanel statusPanel(){
		JPanel panel = new JPanel(new GridLayout(5,1));
		
		fields[HCHOPHV] = new JTextField(panelLables[ HCHOPHV ]);
		fields[ICHOPHV] = new JTextField(panelLables[ ICHOPHV ]);
		fields[NINTYMAG] = new JTextField(panelLables[ NINTYMAG ]);
		fields[NTFMAG] = new JTextField(panelLables[ NTFMAG ]);
		fields[GTVAL] = new JTextField(panelLables[ GTVAL ]);
		panel.add(configField(fields[HCHOPHV]));
		panel.add(configField(fields[ICHOPHV]));
		panel.add(configField(fields[NINTYMAG]));
		panel.add(configField(fields[NTFMAG]));
		panel.add(configField(fields[GTVAL]));
		return panel;
	}

	public JPanel inhibitPanel(){
		JPanel panel = new JPanel(new GridLayout(5,1));
		
		fields[INHIB1] = new JTextField(panelLables[ INHIB1 ]);
		fields[INHIB2] = new JTextField(panelLables[ INHIB2 ]);
		// Blank fillers keep the five-row grid aligned; they are not stored in fields, so
		// setFields never recolors them.
		JTextField field3 = new JTextField(" ");
		JTextField field4 = new JTextField(" ");
		JTextField field5 = new JTextField(" ");
		panel.add(configField(fields[INHIB1]));
		panel.add(configField(fields[INHIB2]));
		panel.add(configField(field3));
		panel.add(configField(field4));
		panel.add(configField(field5));
		return panel;
	}

	public JPanel widthPanel()	{
		JPanel panel = new JPanel(new GridLayout(5,1));
		
		fields[HEPWID] = new JTextField(panelLables[ HEPWID ]);
		fields[NTFWID] = new JTextField(panelLables[ NTFWID ]);
		fields[STDWID] = new JTextField(panelLables[ STDWID ]);
		fields[MTAWID] = new JTextField(panelLables[ MTAWID ]);
		fields[SBYWID] = new JTextField(panelLables[ SBYWID ]);
		panel.add(configField(fields[HEPWID]));
		panel.add(configField(fields[NTFWID]));
		panel.add(configField(fields[STDWID]));
		panel.add(configField(fields[MTAWID]));
		panel.add(configField(fields[SBYWID]));
		return panel;
	}

	public JPanel shiftPanel()	{
		JPanel panel = new JPanel(new GridLayout(5,1));
		
		fields[NOSHIFT] = new JTextField(panelLables[ NOSHIFT ]);
		fields[SHIFT] = new JTextField(panelLables[ SHIFT ]);
		fields[V5] = new JTextField(panelLables[ V5 ]);
		fields[V12] = new JTextField(panelLables[ V12 ]);
		JTextField field5 = new JTextField(" ");
		// Display order here differs from index order: On Time, Shifted, blank, 5 V, 12 V.
		panel.add(configField(fields[SHIFT]));
		panel.add(configField(fields[NOSHIFT]));
		panel.add(configField(field5));
		panel.add(configField(fields[V5]));
		panel.add(configField(fields[V12]));
		return panel;
	}

	public JPanel errorPanel(){
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(new BevelBorder(BevelBorder.RAISED));

		GridBagConstraints constraints = new GridBagConstraints();
		rcvField.setBackground(new Color(50,50,150));
		rcvField.setFont(new Font("Times Roman",Font.BOLD | Font.ITALIC,12));	
		errorField.setBackground(Color.yellow);
		errorField.setFont(new Font("Times Roman",Font.BOLD | Font.ITALIC,12));	
		errorField.setEditable(false);
		// A click on the message strip runs mouseClicked, which shows the latched error detail.
		errorField.addMouseListener(this);
		constraints.gridwidth = 1;		
		panel.add(rcvField, constraints);
		// Only errorField gets weightx, so it takes all extra width in the strip.
		constraints.weightx=1;
		constraints.fill=GridBagConstraints.HORIZONTAL;		
		panel.add(errorField, constraints);
		return panel;
	}

	/**
	 * Every indicator starts in the same dark gray (80,80,80) that setFields uses to mean off.
	 */
	public JTextField configField(JTextField field){
		field.setEditable(false);
		field.setBackground(Color.black);
		field.setForeground(new Color(80,80,80));
		field.setBorder(null);
		field.setFont(new Font("Times Roman",Font.BOLD,22));
		field.setHorizontalAlignment(SwingConstants.CENTER);
		return field;
	}	
		
	/**
	 * Needs at least 8 bytes; a shorter array throws inside the try, leaving earlier fields
	 * updated, and the receive blink below still runs because it sits outside the try.
	 */
	public void setFields(byte[] data){
		boolean gray;
		int j;
		
		try {
			gray=true;	//graywash request panel if no beam defined
			// Bits 0..4 of byte 1 drive fields 0..4; any set bit grays STANDBY, but the j=4 pass
			// then overwrites it, so with 0x03 HEP and NTF turn green and STANDBY ends dark gray.
			for( j=0; j<5; j++ ){
				if( ( (data[1] >> j) & 0x1) == 1 ){		//is bit set
					fields[j].setForeground(Color.green);
					fields[STANDBY].setForeground(Color.gray);
					gray=false;	//no wash
				}
				else
					fields[j].setForeground(new Color(80,80,80));	//gray
			}
			// Reached only when bits 0..4 are all clear, for example byte 1 = 0x80, so STANDBY
			// turns red.
			if(gray)
				fields[STANDBY].setForeground(Color.red);			
			gray=true;	//graywash request panel if not set
			
			// Same bits drive the width fields 12..16 in yellow; byte 1 = 0x04 lights only the
			// Studies width.
			for( j=0; j<5; j++ ){
				if( ( (data[1] >> j) & 0x1) == 1 ){		//is bit set
					fields[j+12].setForeground(Color.yellow);
					fields[SBYWID].setForeground(new Color(80,80,80));
					gray=false;	//no wash
				}
				else
					fields[j+12].setForeground(new Color(80,80,80));	//gray
			}
			if(gray)
				fields[SBYWID].setForeground(Color.red);	
			
			// The mask promotes the byte to int and yields 0 or 128, so the byte's sign does not
			// matter.
			if( ( data[1] & 0x80 ) > 0 ){
				fields[SHIFT].setForeground(Color.green);
				fields[NOSHIFT].setForeground(new Color(80,80,80));
			}
			else {
				fields[SHIFT].setForeground(new Color(80,80,80));
				fields[NOSHIFT].setForeground(Color.red);
			}
						
			// Byte 2 bit 0 is the 5 V state and bit 1 the 12 V state.
			if( (data[2] & 0x01) == 1 )
				fields[V5].setForeground(Color.green);
			else			
				fields[V5].setForeground(Color.red);
		
			if( (data[2] & 0x02) == 2 )
				fields[V12].setForeground(Color.green);
			else
				fields[V12].setForeground(Color.red);
						
			// Bits 0x04 and 0x08 of byte 2 mark an error; it is captured only while no earlier one
			// is latched, and the ON message wins when both bits are set.
			if( (( data[2] &0x0c ) > 0 ) && ! error){
				error = true;  
				for( j=0; j<data.length; j++ )
					errorData[j] = data[j];
				if( ( data[2] & 0x04) == 0x4 )
					errorField.setText("Error status changed before Chopper ON");
				else
					errorField.setText("Error status changed before Chopper OFF");
			}
	
			if( versionString == null ){
				// The high nibble is the major number and the low nibble the minor one: 0x23 gives
				// "Version 2.3".
				versionString = new String( "Version " + ((data[3] & 0xf0) >> 4) + "." + (data[3] & 0x00f) );
			}		
		
			// Bits 0..4 of byte 6 drive the inputs column, fields 5..9, green when set and red
			// when clear.
			for( j = 0; j<5; j++ ){
				if( ((data[6] >> j) & 1 ) == 1 ){
					fields[j+5].setForeground(Color.green);
				}
				else {
					fields[j+5].setForeground(Color.red);
				}
			}	
			
			if( (data[7] & 0x01) == 0x01 ){
				fields[INHIB1].setForeground(Color.green); //upstream permit
			}
			else {
				// blink the upstream permit while it is missing
				if( ++blinkCnt == 15 ) {
					if( fields[INHIB1].getForeground().equals(Color.red) )					
						fields[INHIB1].setForeground(Color.pink);
					else
						fields[INHIB1].setForeground(Color.red);
					blinkCnt=0;		
				}
					
			}
			if( (data[7] & 0x02) == 0x02 ){
				fields[INHIB2].setForeground(Color.green);
			}	
			else {
				fields[INHIB2].setForeground(Color.red);
			}					
			
		}
		catch(Exception ex){
			ex.printStackTrace();
		}

		// The test uses the value before decrementing, so starting at 15 the calls see 15 down to
		// 0 and the color swaps on every 16th call.
		if( delay-- <= 0 ){
			if( rcvField.getForeground() == Color.white )
				rcvField.setForeground(Color.cyan);
			else
				rcvField.setForeground(Color.white);
			delay = 15;
		}
				
	}	// end of set fields
	
	public void setErrorField(String msg){
		errorField.setText(msg);
	}
	
	public void mouseClicked(MouseEvent e){
		String s = new String();
		
		// Lists, for each latched error bit, the label whose bit differs between two bytes of the
		// copy.
		s = versionString + "\n";

		if( (errorData[2] & 0x04) == 0x04 ){
			// Byte 0 is compared with byte 4 for ON and with byte 5 for OFF, byte 6 with 8 or 9
			// and byte 7 with 10 or 11; if byte 0 is 0x01 and byte 4 is 0x03, the XOR is 2 and
			// "NTF" is named.
			s += setText(0,errorData[0] ^ errorData[4]);
			s += setText(5,errorData[6] ^ errorData[8]);
			s += setText(10,errorData[7] ^ errorData[10]);
			s += " (Chopper ON)\n";	
		}
		if( (errorData[2] & 0x08) == 0x08 ){
			s += setText(0,errorData[0] ^ errorData[5]);
			s += setText(5,errorData[6] ^ errorData[9]);
			s += setText(10,errorData[7] ^ errorData[11]);
			s += " (Chopper OFF)\n";		
		}
			
		JOptionPane.showMessageDialog(null, s);
		// Clearing the message and the latch lets the next error be captured.
		errorField.setText("");
		error = false;
	}
	
	/*
	 * Returns the label of the field at the given group offset whose
	 * single-bit code is set, or an empty string.
	 */
	
	private String setText(int group,int code){
		String s = "";
		// Groups 0, 5 and 10 are the base indices of the request, inputs and inhibit columns; a
		// code with more than one bit set, or any other value, matches nothing and yields an empty
		// string.
		if(group == 0){
			if( code == 1 )
				s = fields[HEP].getText();
			if( code == 2 )
				s = fields[NTF].getText();
			if( code == 4 )
				s = fields[STUDIES].getText();
			if( code == 8 )
				s = fields[MTA].getText();
		}
		if(group == 5){
			if( code == 1 )
				s = fields[HCHOPHV].getText();
			if( code == 2 )
				s = fields[ICHOPHV].getText();
			if( code == 4 )
				s = fields[NINTYMAG].getText();
			if( code == 8 )
				s = fields[NTFMAG].getText();
			if( code == 16 )
				s = fields[GTVAL].getText();			
		}
		if(group == 10){
			if( code == 1 )
				s = fields[INHIB1].getText();
			if( code == 2 )
				s = fields[INHIB2].getText();
		}
		return s;
	}
	
	public void mouseExited(MouseEvent e){}
	public void mouseEntered(MouseEvent e){}	
	public void mousePressed(MouseEvent e){}
	public void mouseReleased(MouseEvent e){}
	
	/**
	 * Index must be 0..20, and the slot is null before layoutPanel has run.
	 */
	public JTextField getField(int i){ return fields[i]; }

}
