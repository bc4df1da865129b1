/*
 * Builds a five-column Swing indicator display in which read-only black text fields act as lamps,
 * then recolours them from each received status frame. layoutPanel must run first, because it
 * creates the entries in fields that setFields, setText and getField read. setFields compares
 * selected bytes against lastData so it repaints only the groups that changed. It also latches the
 * first error frame into errorData and blinks the receive field as a heartbeat. Clicking the error
 * field turns that snapshot into a dialog naming the differing bits and clears the latch.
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
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.plaf.ColorUIResource;

public class LinacLayout implements MouseListener, PanelLayout {
	final String device = "L:BMENST";
	/**
	 * Dim grey for an unlit lamp; configField starts every field in this colour.
	 */
	final Color faded =new Color(80,80,80);
	
	/**
	 * Indexes into fields and panelLables. The order matters because setFields addresses groups by
	 * offset: bits 0–4 of a byte map to indexes 0–4, 5–9 or 12–16.
	 */
	static final int HEP=0;
	static final int NTF=1;
	static final int STUDIES=2;
	static final int MTA=3;
	static final int STANDBY=4;
	static final int INPUT1=5;
	static final int PLUS5V=6;
	static final int INPUT2=7;
	static final int NTFMAG=8;
	static final int GTVAL=9;
	static final int INHIB1=10;
	static final int INHIB2=11;
	static final int HEPWID=12;
	static final int NTFWID=13;
	static final int STDWID=14;
	static final int MTAWID=15;
	static final int SBYWID=16;
	static final int NOSHIFT=17;
	static final int SHIFT=18;
	static final int V12=19;
	static final int V5=20;

	/**
	 * Label text per index; the empty entries at INPUT1 and INPUT2 give blank lamps, and setText
	 * returns these strings for the error dialog.
	 */
	static final String[] panelLables = {"HEP", "NTF", "Studies", "MTA", 
		"Standby", "", "+5V Enable", "", "NTF Mag. Off", "LE Gate Valve", 
		"UPStrm Permit", "Spare Inhibit", "HEP Width", "NTF Width", "Studies Width", 
		"MTA Width", "Standby Width", "Shifted", "On Time", "12V", "5V" };
		
			
	/**
	 * Filled by the panel builders called from layoutPanel; entries stay null until then.
	 */
	JTextField [] fields= new JTextField[21];
	String startString="Start Data";
	String rcvString= " Receive ";
	JTextField	errorField = new JTextField( "Starting Job" );
	JTextField	rcvField = new JTextField( rcvString );
	
	String statusString="Data";
	/**
	 * Snapshot of the frame that first raised an error bit, kept until the error field is clicked.
	 */
	byte errorData[] = new byte[16];
	/**
	 * Last seen values of bytes 1, 2 and 6; setFields writes no other slot.
	 */
	byte lastData[] = new byte[16];
	/**
	 * Latch that is true once an error frame has been captured.
	 */
	boolean error = false;
	/**
	 * Calls left before the receive field toggles colour; starting from 15 it flips on every 16th
	 * call.
	 */
	int delay =15;
	/**
	 * Counts frames with inhibit 1 clear; the lamp toggles when this reaches 15.
	 */
	int blinkCnt =0;
	
	/**
	 * Filled once, from the first frame's byte 3.
	 */
	String versionString=null;
	
	public String getDevice() {
		return device;
	}
	
	/**
	 * Columns are added in the same order as the headings from setLabels, so each heading sits
	 * over its column. The empty JPanel adds a spacer row before the error panel. The UIManager
	 * tooltip colours apply to the whole application, not only this panel.
	 */
	public void layoutPanel(Container c) {
		UIManager.put("ToolTip.foreground", new ColorUIResource(Color.black));
		UIManager.put("ToolTip.background", new ColorUIResource(new Color(250, 250, 200)));
		JPanel controls;
		JPanel face;
		GridBagConstraints constraints = new GridBagConstraints();
		face = new JPanel(new GridBagLayout());
		
		controls= new JPanel();
		controls.setLayout(new GridLayout(1,5));
		controls.add(enablePanel());
		controls.add(statusPanel());
		controls.add(inhibitPanel());
		controls.add(widthPanel());
		controls.add(shiftPanel());
		controls.setBorder(new BevelBorder(1));
		
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		face.add(setLabels(),constraints);
		face.add(controls,constraints);
		face.add(new JPanel(),constraints);
		face.add(errorPanel(),constraints);
		c.add(face);
	}
	public JPanel setLabels() {
		String[] strings={"Beam Request", "Inputs", "Inhibits", "Chopper Width", "Shifter Pulse"};
		JPanel p;
		p= new JPanel(new GridLayout(1,5));
		JLabel l;
		for(int i=0; i < strings.length; i++){
			l = new JLabel(strings[i]);
			l.setHorizontalAlignment(SwingConstants.CENTER);
			p.add(l);
		}
		return p;
	}
	
	public JPanel enablePanel() {
		JPanel enablePanel = new JPanel(new GridLayout(5,1));
		fields[HEP] = new JTextField(panelLables[HEP]);
		fields[NTF] = new JTextField(panelLables[NTF]);
		fields[STUDIES] = new JTextField(panelLables[STUDIES]);
		fields[MTA] = new JTextField(panelLables[MTA]);
		fields[STANDBY] = new JTextField(panelLables[STANDBY]);
		
		enablePanel.add(configField(fields[HEP])) ;
		enablePanel.add(configField(fields[NTF])) ;
		enablePanel.add(configField(fields[STUDIES])) ;
		enablePanel.add(configField(fields[MTA])) ;
		enablePanel.add(configField(fields[STANDBY])) ;
		return enablePanel;
	}
		
	public JPanel statusPanel(){
		JPanel statusPanel = new JPanel(new GridLayout(5,1));
		
		fields[INPUT1] = new JTextField(panelLables[INPUT1]);
		fields[PLUS5V] = new JTextField(panelLables[PLUS5V]);
		fields[INPUT2] = new JTextField(panelLables[INPUT2]);
		fields[NTFMAG] = new JTextField(panelLables[NTFMAG]);
		fields[GTVAL] = new JTextField(panelLables[GTVAL]);
		statusPanel.add(configField(fields[INPUT1])) ;
		statusPanel.add(configField(fields[PLUS5V])) ;
		statusPanel.add(configField(fields[INPUT2])) ;
		statusPanel.add(configField(fields[NTFMAG])) ;
		statusPanel.add(configField(fields[GTVAL])) ;
		return statusPanel;
	}
		
	public JPanel inhibitPanel() {
		JPanel inhibitPanel= new JPanel(new GridLayout(5,1));
		fields[INHIB1] = new JTextField(panelLables[INHIB1]);
		fields[INHIB2] = new JTextField(panelLables[INHIB2]);
		fields[INHIB2].setToolTipText("<html>Input comes from 5v out on<br>90 deg. Status Box.<br> Should NEVER be red.</html>");
		// Blank fillers keep this column at five rows like the others; they are not stored in
		// fields.
		JTextField in3 = new JTextField(" ");
		JTextField in4 = new JTextField(" ");
		JTextField in5 = new JTextField(" ");
		inhibitPanel.add(configField(fields[INHIB1])) ;
		inhibitPanel.add(configField(fields[INHIB2])) ;
		inhibitPanel.add(configField(in3)) ;
		inhibitPanel.add(configField(in4)) ;
		inhibitPanel.add(configField(in5)) ;
		return inhibitPanel;
	}
		
	public JPanel widthPanel() {
		JPanel widthPanel= new JPanel(new GridLayout(5,1));
		fields[HEPWID] = new JTextField(panelLables[HEPWID]);
		fields[NTFWID] = new JTextField(panelLables[NTFWID]);
		fields[STDWID] = new JTextField(panelLables[STDWID]);
		fields[MTAWID] = new JTextField(panelLables[MTAWID]);
		fields[SBYWID] = new JTextField(panelLables[SBYWID]);
		widthPanel.add(configField(fields[HEPWID])) ;
		widthPanel.add(configField(fields[NTFWID])) ;
		widthPanel.add(configField(fields[STDWID])) ;
		widthPanel.add(configField(fields[MTAWID])) ;
		widthPanel.add(configField(fields[SBYWID])) ;
		return widthPanel;
	}
		
	public JPanel shiftPanel() {
		JPanel shiftPanel= new JPanel(new GridLayout(5,1));
		fields[NOSHIFT] = new JTextField(panelLables[NOSHIFT]);
		fields[SHIFT] = new JTextField(panelLables[SHIFT]);
		fields[V5] = new JTextField(panelLables[V5]);
		fields[V12] = new JTextField(panelLables[V12]);
		JTextField p5 = new JTextField(" ");
		// SHIFT is placed above NOSHIFT and V5 above V12, so the display order differs from the
		// index order.
		shiftPanel.add(configField(fields[SHIFT])) ;
		shiftPanel.add(configField(fields[NOSHIFT])) ;
		shiftPanel.add(configField(p5)) ;
		shiftPanel.add(configField(fields[V5])) ;
		shiftPanel.add(configField(fields[V12])) ;
		return shiftPanel;
	}
		
	public JPanel errorPanel(){
		JPanel errorPanel = new JPanel(new GridBagLayout());
		errorPanel.setBorder(new BevelBorder(BevelBorder.RAISED));
		
		GridBagConstraints constraints = new GridBagConstraints();
		
		rcvField.setBackground(new Color(50,50,150));
		rcvField.setFont(new Font("Times Roman", Font.BOLD | Font.ITALIC, 12));
		errorField.setBackground(Color.yellow);
		errorField.setFont(new Font("Times Roman", Font.BOLD | Font.ITALIC, 12));
		errorField.setEditable(false);
		// Makes this object the click handler that opens the error details dialog.
		errorField.addMouseListener(this);
		
		constraints.gridwidth = 1;
		errorPanel.add(rcvField,constraints);
		constraints.weightx=1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		errorPanel.add(errorField,constraints);
		return(errorPanel);
	}

	/**
	 * Returns the same field after styling it, so calls can be nested inside add().
	 */
	public JTextField configField( JTextField f) {
		f.setEditable(false);
		f.setBackground(Color.black);
		f.setForeground(faded);
		f.setBorder(null);
		f.setFont(new Font("Times Roman", Font.BOLD, 22));
		f.setHorizontalAlignment(JTextField.CENTER);
		return f;
	}
	
	public void setFields(byte[] data ){
		boolean none=true;
		
		try{
			// Byte 1 bits 0–4 are the beam requests and bit 7 the shift state. Example:
			// data[1]=0x05 lights HEP and Studies green and their width fields yellow. With no
			// request bit set, Standby and Standby Width turn red.
			if (data[1] != lastData[1] ) {
				for( int i=0; i<5 ; i++) {
					if(((data[1]>>i) &1) == 1) { 
						fields[i].setForeground(Color.green);
						fields[STANDBY].setForeground(Color.gray); //standby
						none=false;
					}
					else fields[i].setForeground(faded);
				}
				if(none) fields[STANDBY].setForeground(Color.red); //standby
	
				none=true;
				for( int i=0; i<5 ; i++) {
					if(((data[1]>>i) &1) == 1) {
						fields[i+12].setForeground(Color.yellow);
						fields[SBYWID].setForeground(faded);
						none=false;
					}
					else fields[i+12].setForeground(faded);
				}
				if(none) fields[SBYWID].setForeground(Color.red);
				
				// data[1] is a signed byte, but & 128 still isolates bit 7 and yields 128, so the
				// test is positive whenever that bit is set.
				if((data[1] & 128) > 0) {
					fields[SHIFT].setForeground(Color.green);
					fields[NOSHIFT].setForeground(faded);
				} else{
						fields[SHIFT].setForeground(faded);
						fields[NOSHIFT].setForeground(Color.red);
				}
				lastData[1]=data[1];
			}
			
			if (data[2] != lastData[2] ) {
				if( ( data[2] & 0x01) == 0x01) (fields[V5]).setForeground(Color.green);
				else (fields[V5]).setForeground(Color.red);
				if( ( data[2] & 0x02) == 0x02) (fields[V12]).setForeground(Color.green);
				else (fields[V12]).setForeground(Color.red);
				// Mask 12 covers bit 2 (chopper on) and bit 3 (chopper off). Only the first such
				// frame is copied; later ones leave errorData untouched until mouseClicked clears
				// error.
				if( ( data[2] & 12) > 0 ){ 
					if(error == false ) {
						error= true;
						for (int i=0; i<data.length; i++ ) {
							errorData[i]=data[i];
						}
						if(( data[2] & 04) == 04) errorField.setText("Error status changed before Chopper ON");
						else errorField.setText("Error status changed before Chopper OFF");
					}
				}
				lastData[2]=data[2];
			}
			if(versionString == null) {
				// High nibble is the major number and low nibble the minor: 0x23 gives "Version
				// 2.3".
				versionString = new String("Version " + ((data[3] & 0xf0)>>4) + "." + (data[3] & 0x0f));
			}

			if(data[6] != lastData[6] ) {
				// Bits 0–4 of byte 6 drive fields 5–9, and a clear bit shows red rather than
				// faded.
				for(int i=0 ; i< 5; i++) {
					if(((data[6]>>i) & 1) == 1)(fields[5+i]).setForeground(Color.green);
					else (fields[i+5]).setForeground(Color.red);
				}
				lastData[6]=data[6];
			}
			// Byte 7 is read on every call, not only when it changes, so the blink counter
			// advances each frame while inhibit 1 is clear. Every 15th such frame swaps red and
			// pink, going to red first if the lamp was green.
			if((data[7] & 1) == 1) (fields[INHIB1]).setForeground(Color.green);
			else {
				blinkCnt++;
				if (blinkCnt == 15){
					if(fields[INHIB1].getForeground().equals(Color.red)) {
						(fields[INHIB1]).setForeground(Color.pink);
					}
					else {
					 (fields[INHIB1]).setForeground(Color.red);
					}
					blinkCnt = 0;
				}
			}
			
			// Inhibit 2 shows faded when bit 1 is set and red when it is clear.
			if((data[7] & 2) == 2) (fields[INHIB2]).setForeground(faded);
			else (fields[INHIB2]).setForeground(Color.red);
		}
		catch( Exception e ) {
			// Any failure, such as a short frame or fields not yet built, abandons the rest of the
			// decode but still falls through to the heartbeat below.
			e.printStackTrace();
		}
		// The post-decrement tests the old value, so the colour toggles when delay had reached 0,
		// then it is reloaded.
		if(delay-- <= 0 ) {
			// Identity comparison works because only this method sets the foreground, and it
			// always uses the shared Color.white and Color.cyan constants.
			if ( (rcvField.getForeground()) == Color.white ) rcvField.setForeground(Color.cyan);
			else rcvField.setForeground(Color.white);
			delay=15;
	   }
	}
	public void setErrorField(String s) {
		errorField.setText(s);
	}
	
	/**
	 * Builds the report from the latched snapshot. For each chopper bit set in byte 2, XOR of a
	 * group byte with its reference byte gives the differing bits, and setText names them.
	 * Afterwards the latch and the frame's rateError flag are cleared, so the next error frame can
	 * be captured.
	 */
	public void mouseClicked(MouseEvent e) {
		String chopperState=new String();
		
		String string=versionString;
		string = string + "\n";
		
		if(( errorData[2] & 04) == 04) {
		 	string =string +setText(0,(errorData[0] ^errorData[4]));
		 	string =string +setText(5,(errorData[6] ^errorData[8]));
		 	string =string +setText(10,(errorData[7] ^errorData[10]));
		 	string =string +" (Chopper ON)\n";
		}
		
		if(( errorData[2] & 8) == 8){
			string =string +setText(0,(errorData[0] ^errorData[5]));
			string =string +setText(5,(errorData[6] ^errorData[9]));
			string =string +setText(10,(errorData[7] ^errorData[11]));
			string =string +" (Chopper OFF)\n";
		}
		
		JOptionPane.showMessageDialog(null,string);
		errorField.setText("");
		error = false;
		BeamEnableFrame.rateError=false;
	}
	
	/**
	 * number is the first field index of a group (0, 5 or 10). bits must hold exactly one set bit
	 * to name a field, so two differing bits, or none, yield an empty string. Example: setText(5,
	 * 8) returns the "NTF Mag. Off" label.
	 */
	private String setText(int number, int bits ) {
		String string ="";
		
		if (number == 0){
			if( bits == 1 ) string =fields[HEP].getText();
			if( bits == 2 ) string =fields[NTF].getText();
			if( bits == 4 ) string =fields[STUDIES].getText();
			if( bits == 8 ) string =fields[MTA].getText();
		}
		if(number ==5){
			if( bits == 1 ) string =fields[INPUT1].getText();
			if( bits == 2 ) string =fields[PLUS5V].getText();
			if( bits == 4 ) string =fields[INPUT2].getText();
			if( bits == 8 ) string =fields[NTFMAG].getText();
			if( bits == 16 ) string =fields[GTVAL].getText();
		}
		if(number ==10){
			if( bits == 1 ) string =fields[INHIB1].getText();
			if( bits == 2 ) string =fields[INHIB2].getText();
		}
		return string;
	}
	
	public void mouseEntered(MouseEvent e){
	}
	
	public void mouseExited(MouseEvent e){
	}
	
	public void mousePressed(MouseEvent e) {
	}
	
	public void mouseReleased(MouseEvent e) {
	}
	
	/**
	 * Returns null for an index not yet built by layoutPanel; an index outside 0–20 throws.
	 */
	public JTextField getField(int number) {
		return(fields[number]);
	}
}
