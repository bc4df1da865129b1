/*
 * Builds an expert panel for one selected controller that turns a calibration tone on or off by
 * rewriting bits of the main CSR register, and shows live register readings. Choosing a
 * ControllerID calls continueInitialization. That method rebuilds the left and right panels,
 * creates the CSR field and eight reading displays, and subscribes to the register array at the
 * expert frequency. The callback from getCallback sends array element 0 to the CSR field and the
 * status marker, and sends elements from 0x25 on to the readings. The on/off buttons send a new
 * CSR setting on a background thread and set turnOnTimer, which makes the marker skip that many
 * updates so the text set by the button stays visible.
 */
package gov.velvetro.controls.applications.LinacBPM.expert;

import gov.velvetro.controls.applications.LinacBPM.ControllerID;
import gov.velvetro.controls.applications.LinacBPM.LinacBPMExpert;
import gov.velvetro.controls.applications.LinacBPM.ReadDeviceList;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class CalibrationPanel extends AbstractExpertPanel {
	private static final long serialVersionUID = 4915788038526579880L;
	/**
	 * Eight displays filled by the callback from register array elements FIRST_REGISTER through
	 * FIRST_REGISTER+7; null until continueInitialization has run.
	 */
	private AcnetDecimal[] calReadings;
	private HexTextField csrField;
	private String registersName;
	private JLabel calToneStatus;
	/**
	 * Number of CSR updates that setCaltoneMarker ignores after a button press: 5 after ON, 2
	 * after OFF; every update decrements it, so it goes below zero once it is used up.
	 */
	protected int turnOnTimer;
	/**
	 * Set by setTabbeder; while it is null, setCaltoneMarker leaves the tab colour alone.
	 */
	private JTabbedPane parentTabbedPane=null;
	private int myLocation = -1;
	/**
	 * Array index of the first calibration reading: index 0x25 (37) maps to calReadings[0] and
	 * 0x2C (44) to calReadings[7].
	 */
	private static final int FIRST_REGISTER = 0x25;

	/**
	 * Handles selection in a controller combo box; any other item type is only logged and the
	 * panel is not rebuilt.
	 */
	public void actionPerformed(ActionEvent event) {
		Object obj = ((JComboBox)event.getSource()).getSelectedItem();
		if (obj instanceof ControllerID) {
			ControllerID id = (ControllerID)obj;
			System.out.println("Selected '" + id + "'");
			continueInitialization(id);
		} else {
			System.out.println("Hmm.  Got a " + obj.getClass() + ", but I was expecting a ControllerID");
		}
	}
	public String getName() {

		return "Calibration";
	}
	@Override
	protected void continueInitialization(ControllerID id) {
		registersName = id.getRegisterName();

		leftPanel.removeAll();
		rightPanel.removeAll();
		
		Box b = Box.createVerticalBox();
		b.add(Box.createRigidArea(new Dimension(5,5)));
		b.add(new JLabel("Controller number: " + id.getNumber() + ", Sub Unit: " + id.getSubUnit()));
		leftPanel.add(b);
		
		b = Box.createVerticalBox();
		b.setBorder(BorderFactory.createEmptyBorder(15,15,15,15));

		final JButton onButton  = new JButton("Turn **ON*** the CalTone ");
		final JButton offButton = new JButton("Turn --OFF-- the CalTone");
		onButton.setAlignmentX(0.5f);

		calToneStatus = new JLabel("  CalTone for " + registersName + "is off  ");
		calToneStatus.setAlignmentX(0.5f);
		calToneStatus.setFont(new Font("monospaced", Font.BOLD, 15));
		// One listener serves both buttons; any source other than onButton is treated as OFF.
		ActionListener oneList = new ActionListener() {
			boolean alreadyShown = false;
			@Override
			public void actionPerformed(ActionEvent event) {
				if (event.getSource() == onButton) {
					// The confirmation is asked only until one ON has been confirmed; after that
					// alreadyShown stays true and later ON presses go ahead without asking. Any
					// answer other than OK, including closing the dialog, returns with nothing
					// changed.
					if (!alreadyShown && JOptionPane.showConfirmDialog(
							CalibrationPanel.this,
							"<html>Turning on the CalTone will destroy beam readings.<br />Do you really want to do this?</html>", 
							"Are you sure?", 
							JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
						pln("Chicken!");
						return;
					}
					pln("OK then.  Turning on CalTone...");
					adjustCalTone(true);
					calToneStatus.setText("    CalTone for " + registersName + " should be ON!    ");
					calToneStatus.setOpaque(true);
					calToneStatus.setBackground(new Color(255,220,220));
					alreadyShown = true;
					// Keeps the next five CSR updates from replacing the 'should be ON' text set
					// above.
					turnOnTimer = 5;
				}
				else {
					pln("Turing off the CalTone");
					adjustCalTone(false);
					calToneStatus.setText("  CalTone for " + registersName + " should be off now  ");
					calToneStatus.setOpaque(false);
					calToneStatus.setBackground(Color.gray.brighter());
					turnOnTimer = 2;
				}
			}
		};
		onButton.addActionListener(oneList);
		offButton.addActionListener(oneList);
		
		Box bb = Box.createHorizontalBox();
		bb.add(onButton);
		bb.add(Box.createRigidArea(new Dimension(10,10)));
		bb.add(offButton);
		b.add(bb);
		b.add(Box.createRigidArea(new Dimension(10,10)));

		b.add(calToneStatus);
		b.add(Box.createRigidArea(new Dimension(10,10)));
		
		csrField = new HexTextField(0, 5);
		bb = Box.createHorizontalBox();
		bb.add(Box.createRigidArea(new Dimension(100,5)));
		bb.add(new JLabel("Main CSR:"));
		bb.add(Box.createRigidArea(new Dimension(5,5)));
		bb.add(csrField);
		bb.add(Box.createRigidArea(new Dimension(100,5)));
		b.add(bb);
		b.add(Box.createRigidArea(new Dimension(10,10)));
		
		String[] descriptions = {
				"Magnitude of A0",
				"Phase of A0",
				"Magnitude of B0",
				"Phase of B0",
				"Magnitude of A1",
				"Phase of A1",
				"Magnitude of B1",
				"Phase of B1"};
		calReadings = new AcnetDecimal[descriptions.length];
		for (int i = 0; i < descriptions.length; i++) {
			calReadings[i] = new AcnetDecimal(descriptions[i], true);
			b.add(calReadings[i]);
			// Format "0." shows whole numbers only; limits run from 0 to 65536.
			calReadings[i].setFormat(new DecimalFormat("0."));
			calReadings[i].setAlignmentX(0.5f);
			calReadings[i].setLimits(0, 65536.0);
		}
		
		JPanel p = new JPanel();
		p.add(b);
		rightPanel.add(p);
		
		Set<String> daqNames = new HashSet<String>();
		// The register array subscription asks for the whole array ('[]'), which is the form the
		// callback processes; the setting name asks for element 0 only.
		String params = "@P," + LinacBPMExpert.frequency + "H";
		daqNames.add(id.getRegisterName() + "[]" + params);
		daqNames.add(id.getRegisterNameSetting() + "[0]" + params);
		setupDAQ(daqNames);
	}
	/**
	 * Runs on its own thread. It reads the CSR hex text, sets or clears bits 0x4400 and keeps all
	 * other bits, for example '0013' becomes 0x4413 on ON and '4413' becomes 0x0013 on OFF. The
	 * result is masked to 16 bits, shown in both halves of csrField and sent as a setting.
	 */
	protected void adjustCalTone(final boolean turnOnOrOff) {
		new Thread("TurnOnCalTone") {
			@Override
			public void run() {
				int csr = Integer.parseInt(csrField.getText(), 16) & 0xFFFF;
				if (turnOnOrOff) {
					csr |= 0x4400;
				}
				else {
					csr &= (~0x4400) & 0xFFFF;
				}
				csrField.setSettingText(csr);
				csrField.setReadingText(csr);
				try {
					// Replacing ':' with '_' gives the setting form of the name; the callback
					// likewise treats names that contain ':' as readings.
					String deviceName = registersName.replace(':', '_') + "[0]";
					TimedDouble newSetting = new TimedDouble(csr);
					// Settings are enabled for 5010 ms before the write; any failure in the send
					// is printed and the shown value stays as set above.
					ReadDeviceList.enableSettings(5010, TimeUnit.MILLISECONDS);
					reader.getSettingJob().setData(deviceName, TimedNumberFactory.toProto(newSetting));
					pln("Sent a new setting, 0x" + Integer.toHexString(csr).toUpperCase() + " (" + newSetting + "), to " + deviceName);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}.start();
	}
	private void pln(String s) {
		System.out.println(getClass().getSimpleName() + ": " + s);
	}
	@Override
	protected TimedNumberCallback getCallback() {
		return new TimedNumberCallback() {
			public void dataChanged(String name, TimedNumber newReading) {
				if (name != null) {
					if (newReading instanceof TimedError) {
						pln(name + "\t" + newReading);
					}
					else {
						try {
							if (name.contains("[]")) {
								boolean isReading = name.contains(":");
								int index = 0;
								Iterator iterator = ((TimedDoubleArray)newReading).iterator();
								// The bound is 8 + 0x25 = 45, so the loop stops after index 44.
								// Element 0 is the CSR, elements 1 to 0x24 are skipped, and 0x25
								// to 0x2C fill calReadings.
								while (iterator.hasNext() && index < calReadings.length + FIRST_REGISTER) {
									int i = ((Double)iterator.next()).intValue();
									// The CSR also drives the marker, so every array update counts
									// turnOnTimer down once through setCaltoneMarker.
									if (index == 0) {
										if (isReading) {
											csrField.setReadingText(i);
										}
										else {
											csrField.setSettingText(i);
										}
										setCaltoneMarker(i);
									}
									else if (isReading && 
											 index >= FIRST_REGISTER &&
											 calReadings[index - FIRST_REGISTER] != null) {
										calReadings[index - FIRST_REGISTER].setValue(i, "V");
									}
									index++;
								}
							}
						} 
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				else {
					pln("Device is null!?");
				}
			}
		};
	}
	/**
	 * While turnOnTimer is above zero the update is skipped. Because of the post-decrement, after
	 * ON (5) the first five calls return and the sixth shows the real state. The state comes only
	 * from bit 0x0400: 0x4413 shows ON and 0x4013 shows off.
	 */
	protected void setCaltoneMarker(int status) {
		if (turnOnTimer-- > 0) {
			return;
		}
		boolean isOn = (status & 0x0400) != 0;
		if (isOn) {
			calToneStatus.setText("    CalTone for " + registersName + " is ON!    ");
			calToneStatus.setOpaque(true);
			calToneStatus.setBackground(new Color(255,200,200));
			if (parentTabbedPane != null) {
				// Colours this panel's tab to match the label.
				parentTabbedPane.setBackgroundAt(myLocation, new Color(255,200,200));
			}
		}
		else {
			calToneStatus.setText("  CalTone for " + registersName + " is off  ");
			calToneStatus.setOpaque(false);
			calToneStatus.setBackground(Color.gray.brighter());
			if (parentTabbedPane != null) {
				parentTabbedPane.setBackgroundAt(myLocation, new Color(0xefefef));
			}
		}
	}
	/**
	 * myLoc must be this panel's tab index in parent, because setCaltoneMarker passes it to
	 * setBackgroundAt.
	 */
	public void setTabbeder(JTabbedPane parent, int myLoc) {
		parentTabbedPane = parent;
		myLocation = myLoc;
	}
}
