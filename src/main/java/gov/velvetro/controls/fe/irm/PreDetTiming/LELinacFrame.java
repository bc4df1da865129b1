/*
 * Shows four timing values, titled RF On, Quads On, TDATA and Shifter, each as a label beside a
 * PreDet display, and keeps them current from a single timer job. The constructor binds each
 * PreDet to its device name and starts a TimerUpdate on those names, passing this frame as its
 * TimerGroup. It then lays out the rows, and updateTimes writes incoming values into the four
 * displays.
 */
package gov.velvetro.controls.fe.irm.PreDetTiming;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;

public class LELinacFrame extends JControlsFrame implements TimerGroup {

	private static final long serialVersionUID = 1L;
	JPanel mainPanel          = new JPanel();
	PreDet rfOnPreDet       	= new PreDet();
	PreDet quadOnPreDet       = new PreDet();
	PreDet tdataPreDet        = new PreDet();
	PreDet shiftPreDet        = new PreDet();
	JLabel rfOnLabel		= new JLabel();
	JLabel quadOnLabel		= new JLabel();
	JLabel tdataLabel		= new JLabel();
	JLabel shiftLabel		= new JLabel();
	DaqUser user;
	boolean alone = true;

	public LELinacFrame() {
		setResizable(false);    
		// A DaqUser must be available here; if it is null, the toString call throws and
		// construction fails.
		user = (DaqUser) ApplicationManager.getDaqUser();
		System.out.println(user.toString());

		rfOnLabel.setText("RF On");
		rfOnLabel.setFont(new Font("CourierNew",Font.BOLD,18));
		rfOnLabel.setForeground(Color.black);
		rfOnLabel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		quadOnLabel.setText("Quads On");
		quadOnLabel.setFont(new Font("CourierNew",Font.BOLD,18));
		quadOnLabel.setForeground(Color.black);
		quadOnLabel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		tdataLabel.setText("TDATA");
		tdataLabel.setFont(new Font("CourierNew",Font.BOLD,18));
		tdataLabel.setForeground(Color.black);
		tdataLabel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		shiftLabel.setText("Shifter");
		shiftLabel.setFont(new Font("CourierNew",Font.BOLD,18));
		shiftLabel.setForeground(Color.black);
		shiftLabel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));

		// The order matters: the name at position k is read back from newTimes[2k] in updateTimes.
		Vector<String> names = new Vector<String>();
		names.addElement("L:TRFON");
		names.addElement("L:TQON");
		names.addElement("L:TTDATA");
		names.addElement("L:TSHIFT");

		rfOnPreDet.setDevice(names.elementAt(0));
		quadOnPreDet.setDevice(names.elementAt(1));
		tdataPreDet.setDevice(names.elementAt(2));
		shiftPreDet.setDevice(names.elementAt(3));

		// The TimerUpdate is not kept in a field; a start failure is shown in a dialog and
		// construction continues.
		try {
			(new TimerUpdate(this,names)).startJob(names,user,16);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this,"addDevices() Err:"+ex,"Error",JOptionPane.ERROR_MESSAGE);
		}
		mainPanel.setBorder(new BevelBorder(BevelBorder.RAISED));
		// Four rows, each a label followed by its value display.
		mainPanel.setLayout(new GridLayout(4,2,5,20));
		mainPanel.add(rfOnLabel);
		mainPanel.add(rfOnPreDet);
		mainPanel.add(quadOnLabel);
		mainPanel.add(quadOnPreDet);
		mainPanel.add(tdataLabel);
		mainPanel.add(tdataPreDet);
		mainPanel.add(shiftLabel);
		mainPanel.add(shiftPreDet);
		getContentPane().add(mainPanel);
	}  

	/**
	 * Entries 0, 2, 4 and 6 go to the names at positions 0 to 3, narrowed to float, so the array
	 * needs at least seven values.
	 */
	public void updateTimes(double[] newTimes) {
		rfOnPreDet.setTime((float)newTimes[0]);
		quadOnPreDet.setTime((float)newTimes[2]);
		tdataPreDet.setTime((float)newTimes[4]);
		shiftPreDet.setTime((float)newTimes[6]);
	}


	/**
	 * pack sizes the frame after the constructor has added its panel.
	 */
	public static void main(String[] args) {
		ApplicationManager.init(args);
		(new LELinacFrame()).pack();
	}



}
