/*
 * Builds and drives a status panel for one device's beam enable board: a grid of labelled text
 * fields whose colors are reset from each incoming data frame. layoutPanel must run first, because
 * it creates the JTextFields in fields that setFields recolors. setFields decodes bytes 0-3, 6 and
 * 7 of a frame into colors, latches the first error frame into errorData and blinks the receive
 * indicator. Clicking the yellow error field turns the latched frame into a message dialog and
 * clears the latch so that another error can be caught.
 */
package gov.velvetro.controls.fe.irm.BeamEnable;

import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;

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

public class HINSLayout implements MouseListener, PanelLayout {
	
	final String device = "E:BEHINS";

	/**
	 * Indices into fields and HINSText; setFields relies on their grouping: 0-4 for request bits,
	 * 5-9 for inputs, 12-16 for width bits.
	 */
	static final int BEAM = 0;
	static final int BLANK1 = 1;
	static final int BLANK2 = 2;
	static final int BLANK3 = 3;
	static final int STANDBY = 4;
	static final int BEAMSW = 5;
	static final int BLANK4 = 6;
	static final int BLANK5 = 7;
	static final int BLANK6 = 8;
	static final int BLANK7 = 9;
	static final int INHIB1 = 10;
	static final int BLANK8 = 11;
	static final int BEAMWID = 12;
	static final int BLANK9 = 13;
	static final int BLANK10 = 14;
	static final int BLANK11 = 15;
	static final int SBYWID = 16;
	static final int NOSHIFT = 17;
	static final int SHIFT = 18;
	static final int V12 = 19;
	static final int V5 = 20;
	
	/**
	 * Captions by index; blank entries hold a grid cell without a caption, and setText names an
	 * input by its field's caption.
	 */
	static final String[] HINSText = { "BEAM"," "," "," ","Standby","Beam Sw."," "," "," "," ","Beam Permit"," ","BEAM Width"," "," "," ","Standby","On Time","Shifted","12 Volts","5 Volts"};
	
	JTextField[] 	fields = new JTextField[21];

	String startString = "Start Data";
	String rcvString = " Receive ";
	JTextField errorField = new JTextField("Starting Job");
	JTextField rcvField = new JTextField(rcvString);
	String statusString = "Data";

	/**
	 * Copy of the frame that first set an error bit; it is kept after the dialog, so a later click
	 * repeats it until a new error is latched.
	 */
	byte [] errorData = new byte[16];

	/**
	 * While true, further error frames are ignored until mouseClicked clears it.
	 */
	boolean error = false;
	
	int delay = 10;
	/**
	 * Set once, from the first frame that reaches the version step.
	 */
	String versionString = null;

	
	public String getDevice() { return device;}


/******************************************************************************************
 * 
 * 			Panel layout section
 * 
 * @param pane			container receiving the panel
 */
	public void layoutPanel( Container pane) {

		// Five columns of five rows in the order of the setLabels headings, with an empty panel as
		// a spacer above the error bar.
		GridBagConstraints c = new GridBagConstraints();
		JPanel boxPane = new JPanel( new GridBagLayout());
		JPanel displayPanel = new JPanel();
		displayPanel.setLayout(new GridLayout(1,5));
		displayPanel.add(enablePanel());
		displayPanel.add(statusPanel());
		displayPanel.add(inhibitPanel());
		displayPanel.add(widthPanel());
		displayPanel.add(shiftPanel());
		displayPanel.setBorder( new BevelBorder(BevelBorder.LOWERED));
		
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.HORIZONTAL; 

		boxPane.add(setLabels(), c);
		boxPane.add(displayPanel,c);
		boxPane.add(new JPanel(), c);

		boxPane.add(errorPanel(), c);
		pane.add(boxPane);
	}
	
	public JPanel setLabels(){

		String labels[] = {"Beam Request","Inputs","Inhibits","Chopper Width","Shifter Pulse"};
		JPanel labelPanel = new JPanel(new GridLayout(1,5));
		for( int i = 0; i < labels.length; i++) {
			JLabel field = new JLabel(labels[i]);
			field.setHorizontalAlignment(SwingConstants.CENTER);
			labelPanel.add(field);
		}		
		return labelPanel;
	}
	
	public JPanel enablePanel() {
		
		JPanel panel = new JPanel(new GridLayout(5,1));
		
		fields[BEAM] = new JTextField(HINSText[BEAM]);
		fields[BLANK1] = new JTextField(HINSText[BLANK1]);
		fields[BLANK2] = new JTextField(HINSText[BLANK2]);
		fields[BLANK3] = new JTextField(HINSText[BLANK3]);
		fields[STANDBY] = new JTextField(HINSText[STANDBY]);

		panel.add(configField(fields[BEAM]));
		panel.add(configField(fields[BLANK1]));
		panel.add(configField(fields[BLANK2]));
		panel.add(configField(fields[BLANK3]));
		panel.add(configField(fields[STANDBY]));
		
		return panel;
	}

	public JPanel statusPanel() {
		
		JPanel panel = new JPanel(new GridLayout(5,1));
		fields[BEAMSW] = new JTextField(HINSText[BEAMSW]);
		fields[BLANK4] = new JTextField(HINSText[BLANK4]);
		fields[BLANK5] = new JTextField(HINSText[BLANK5]);
		fields[BLANK6] = new JTextField(HINSText[BLANK6]);
		fields[BLANK7] = new JTextField(HINSText[BLANK7]);

		panel.add(configField(fields[BEAMSW]));
		panel.add( configField(fields[BLANK4]));
		panel.add(configField(fields[BLANK5]));
		panel.add(configField(fields[BLANK6]));
		panel.add(configField(fields[BLANK7]));
		
		return panel;
	}

	/**
	 * Only rows 10 and 11 are kept in fields; the three padding fields are never recolored.
	 */
	public JPanel inhibitPanel() {
		
		JPanel panel = new JPanel(new GridLayout(5,1));
		fields[INHIB1] = new JTextField(HINSText[INHIB1]);
		fields[BLANK8] = new JTextField(HINSText[BLANK8]);
		JTextField field1 = new JTextField(" ");
		JTextField field2 = new JTextField(" ");
		JTextField field3 = new JTextField(" ");

		panel.add(configField(fields[INHIB1]));
		panel.add(configField(fields[BLANK8]));
		panel.add(configField(field1));
		panel.add(configField(field2));
		panel.add(configField(field3));
		
		return panel;
	}

	public JPanel widthPanel() {
		
		JPanel panel = new JPanel(new GridLayout(5,1));
		fields[BEAMWID] = new JTextField(HINSText[BEAMWID]);
		fields[BLANK9] = new JTextField(HINSText[BLANK9]);
		fields[BLANK10] = new JTextField(HINSText[BLANK10]);
		fields[BLANK11] = new JTextField(HINSText[BLANK11]);
		fields[SBYWID] = new JTextField(HINSText[SBYWID]);
		
		panel.add(configField(fields[BEAMWID]));
		panel.add(configField(fields[BLANK9]));
		panel.add(configField(fields[BLANK10]));
		panel.add(configField(fields[BLANK11]));
		panel.add(configField(fields[SBYWID]));
		
		return panel;
	}

	/**
	 * NOSHIFT is added first though SHIFT is created first, so "On Time" sits above "Shifted".
	 */
	public JPanel shiftPanel() {
		
		JPanel panel = new JPanel(new GridLayout(5,1));
		fields[SHIFT] = new JTextField(HINSText[SHIFT]);
		fields[NOSHIFT] = new JTextField(HINSText[NOSHIFT]);
		fields[V12] = new JTextField(HINSText[V12]);
		fields[V5] = new JTextField(HINSText[V5]);
		JTextField field4 = new JTextField(" ");

		panel.add(configField(fields[NOSHIFT]));
		panel.add(configField(fields[SHIFT]));
		panel.add(configField(field4));
		panel.add(configField(fields[V12]));
		panel.add(configField(fields[V5]));
		
		return panel;
	}
	
	public JPanel errorPanel() {
		
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(  new BevelBorder( BevelBorder.RAISED));
		GridBagConstraints c = new GridBagConstraints();
		rcvField.setBackground( new Color(50,50,150));
		rcvField.setFont( new Font("Times Roman",Font.BOLD | Font.ITALIC, 12));
		errorField.setBackground(Color.yellow);
		errorField.setFont( new Font("Times Roman",Font.BOLD | Font.ITALIC, 12));
		errorField.setEditable(false);
		// Clicking this field opens the error dialog in mouseClicked.
		errorField.addMouseListener(this);

		c.gridwidth = 1;
		panel.add(rcvField,c);
		c.weightx = 1.;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(errorField, c);
		
		return panel;
	}

	/**
	 * Dark grey on black reads as inactive; setFields changes only the foreground.
	 */
	public JTextField configField( JTextField texField) {
		
		texField.setEditable(false);
		texField.setBackground(Color.black);
		texField.setForeground( new Color(80,80,80));
		texField.setBorder(null);
		texField.setFont( new Font("Times Roman", Font.BOLD, 22));
		texField.setHorizontalAlignment(SwingConstants.CENTER);
		return texField;
	}
	
	public void setFields( byte[] d) {
		
		if( ClassBugs.isClassBugs()) {
			for(int i = 0; i < d.length; i++) System.out.print( " d["+i+"] = "+Integer.toHexString(d[i]));
			System.out.println();
		}
		int bit = 0;	
		boolean standbyOn = true;
		// Any exception, such as a frame shorter than 8 bytes or a call before layoutPanel, is
		// printed and skips the remaining color updates; the receive indicator still advances.
		try {
			// beam request status
			for( int j = 0; j < 5; j++) {
				// Bits 0-4 of byte 0 light fields 0-4, and any set bit greys Standby; with no bit
				// set Standby turns red. E.g. 0x01 lights BEAM green.
				if( ((d[0] >> j) & 1) == 1) {
					fields[j].setForeground( Color.green);
					fields[STANDBY].setForeground( Color.gray);
					standbyOn = false;
				}
				else
					fields[j].setForeground(new Color(80,80,80));
			}
			if( standbyOn) fields[STANDBY].setForeground(Color.red);
	
			boolean standbyWidth = true;
			// beam width
			for( int j = 0; j < 5; j++) {
				// Bits 0-4 of byte 1 light fields 12-16 yellow, with the same red fallback for the
				// Standby width field.
				if( ((d[1] >> j) & 1) == 1) {
					fields[j+12].setForeground( Color.yellow);
					standbyWidth = false;
					fields[SBYWID].setForeground(new Color(80,80,80));
				}
				else 
					fields[j+12].setForeground( new Color(80,80,80));
			}
			if( standbyWidth) {
				fields[SBYWID].setForeground( Color.red);
			}
			
			// shift pulse
			if(( d[1] & 0x80) > 0) {
				fields[NOSHIFT].setForeground(Color.green); 
				fields[SHIFT].setForeground(new Color(80,80,80));
			}
			else {
				fields[NOSHIFT].setForeground(new Color(80,80,80));
				fields[SHIFT].setForeground(Color.red);
			}

			// power supply status
			if( (d[2] & 1) == 1) fields[V5].setForeground(Color.green);
			else fields[V5].setForeground(Color.red);
			if( (d[2] & 2) == 2) fields[V12].setForeground(Color.green);
			else fields[V12].setForeground(Color.red);

			// error status
			if( ((d[2] & 0xc) > 0) && !error) {
				error = true;
				for( int i = 0; i < d.length; i++) errorData[i] = d[i];
				if( (d[2] & 4) == 4) errorField.setText("Error status changed before Chopper ON");
				else errorField.setText("Error status changed before Chopper OFF");
			}
			
			// Board version
			if( versionString == null) versionString = new String("Version "+((d[3] & 0xf0) >> 4)+"."+(d[3] & 0xf));
			
			// input status
			for( int j = 0; j < 5; j++) {
				if( ((d[6] >> j) & 1) == 1) {
					fields[j+5].setForeground( Color.green);
				}
				else
					fields[j+5].setForeground( Color.red);
			}

			// enable inhibit
			if( (d[7] & 1) == 1) {
				fields[INHIB1].setForeground(Color.green);;
			}
			else {
				fields[INHIB1].setForeground(Color.red);;
			}
			// permit from front panel
			if( (d[7] & 2) == 2) {
				fields[BLANK4].setForeground(Color.green);;
			}
			else {
				fields[BLANK4].setForeground(Color.red);;
			}
		}
		catch( Exception e) {
			e.printStackTrace();
		}

		// update data flow
		if( delay-- <= 0) {
			if( rcvField.getForeground() == Color.white) rcvField.setForeground(Color.cyan);
			else rcvField.setForeground(Color.white);
			delay = 15;
		}
	}

	/**
	 * Values 4 and 8 of bits 2-3 pick the ON or OFF comparison; with both bits set, only the
	 * version line is shown. Each comparison XORs a live byte with a reference byte, so one
	 * changed input bit names its field.
	 */
	public void mouseClicked( MouseEvent e) {
		
		String errorString = new String();
		errorString = versionString + "\n";
		// test for chopper ON error	
		if( (errorData[2] & 0xc) == 4) {
			errorString = errorString + setText( errorData[6] ^ errorData[8]);
			errorString = errorString + setText( errorData[7] ^ errorData[10]);
			errorString = errorString + " (Chopper ON)\n";
		}
		// test for chopper OFF error	
		if( (errorData[2] & 0xc) == 8) {
			errorString = errorString + setText( errorData[6] ^ errorData[9]);
			errorString = errorString + setText( errorData[7] ^ errorData[11]);
			errorString = errorString + " (Chopper OFF)\n";
		}
		// The modal dialog returns, then the error text, the latch and BeamEnableFrame.rateError
		// are cleared so that the next error frame can latch.
		JOptionPane.showMessageDialog(null,errorString);
		errorField.setText("");
		error = false;
		BeamEnableFrame.rateError = false;
	}	
	/**
	 * Gives a caption only when exactly one of bits 0-4 is set, e.g. 0x01 gives "Beam Sw."; zero,
	 * several bits or higher bits give "".
	 */
	private String setText( int data) {
		
		String field = "";
		if( data == 0x1) field = fields[BEAMSW].getText();
		if( data == 0x2) field = fields[BLANK4].getText();
		if( data == 0x4) field = fields[BLANK5].getText();
		if( data == 0x8) field = fields[BLANK6].getText();
		if( data == 0x10) field = fields[BLANK7].getText();
	
		return field;
	}
	public void mouseEntered( MouseEvent e) {};
	public void mouseExited( MouseEvent e) {};
	public void mousePressed( MouseEvent e) {};
	public void mouseReleased( MouseEvent e) {};
	public void setErrorField(String text) { errorField.setText(text); };
	public JTextField getField(int i) { return fields[i];}

}
