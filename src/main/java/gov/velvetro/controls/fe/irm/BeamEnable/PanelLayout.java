/*
 * Contract for a beam-enable display: build panels into a container, decode status frames through
 * setFields, report errors and expose individual fields.
 */
package gov.velvetro.controls.fe.irm.BeamEnable;

import java.awt.Container;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JTextField;

public interface PanelLayout{
	
	/**
	 * Interface fields are implicitly public static final, so an implementer's own instance fields
	 * with the same names hide these rather than share them.
	 */
	static final JTextField [] fields= new JTextField[21];
	static final String startString="Start Data";
	static final String rcvString= " Receive ";
	static final JTextField	errorField = new JTextField( "Starting Job" );
	static final JTextField	rcvField = new JTextField( rcvString );
	
	static final String statusString="Data";
	static final String device = "";
	String versionString=null;
	
	String getDevice();
	
	void layoutPanel(Container c);

	JPanel setLabels();

	JPanel enablePanel();
	
	JPanel statusPanel();
	
	JPanel inhibitPanel();
		
	JPanel widthPanel();
		
	JPanel shiftPanel();
		
	JPanel errorPanel();

	JTextField configField( JTextField f);
	
	void setFields(byte[] data );
	
	void setErrorField(String s);
	 
	JTextField getField(int number);
	
	public void mouseClicked(MouseEvent e);
}
