/*
 * Builds an expert panel that shows the first 32 words of a controller's flash memory array as hex
 * fields for readings and settings. Choosing a ControllerID rebuilds the left panel with device
 * details and four action buttons and adds the register grid to the right panel. It then
 * subscribes to the flash device under its reading name and under its '_' setting name at 1 Hz.
 * The callback copies each array element into the matching field, with readings and settings going
 * to separate halves. This one object listens to the combo box, the hex fields and the buttons,
 * and tells them apart by source type and button text.
 */
package gov.velvetro.controls.applications.LinacBPM.expert;

import gov.velvetro.controls.applications.LinacBPM.ControllerID;
import gov.velvetro.controls.applications.LinacBPM.LinacBPMDevices;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class FlashMemoryPanel extends AbstractExpertPanel implements ActionListener {
	private static final long serialVersionUID = -66256786614119839L;
	/**
	 * Number of flash words shown; the callback ignores array elements beyond this count.
	 */
	private static final int NUM_WORDS = 32;
	private Box myDetails;
	/**
	 * Passed to StatusAndRegistersPanel.getRegiPanel together with this listener; the callback
	 * writes to its elements by index.
	 */
	private HexTextField[] flashFields = new HexTextField[NUM_WORDS];

	public FlashMemoryPanel() {
		super();
	}

	/**
	 * Dispatches on the event source. A combo selection rebuilds the panel, and a hex field action
	 * only reports that flash settings are unsupported. Buttons are matched by their exact label
	 * text, so a label changed in continueInitialization must also be changed here.
	 */
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() instanceof JComboBox) {
			Object selected = ((JComboBox)event.getSource()).getSelectedItem();
			if (selected instanceof ControllerID) {
				ControllerID id = (ControllerID)selected;
				pln("Selected '" + id + "'");
				continueInitialization(id);
			} else {
				pln("Hmm.  Got a " + selected.getClass() + ", but I was expecting a ControllerID");
			}
		}
		else if (event.getSource() instanceof HexTextField) {
			JOptionPane.showMessageDialog(
					leftPanel, 
					"Settings to the Flash (location " + event.getActionCommand() + ") are not implemented");
		}
		else if (event.getSource() instanceof JButton) {
			String cmd = event.getActionCommand();
			if (cmd.equals("Save this Flash")) {
				save();
			}
			else if (cmd.equals("Restore Flash")) {
				restore();
			}
			else if (cmd.equals("Copy Flash to Registers")) {
				copyFromFlash();
			}
			else if (cmd.equals("Copy Registers to Flash")) {
				copytoFlash();
			}
		} 
		else {
			JOptionPane.showMessageDialog(
					leftPanel, 
					event.getActionCommand() + ": Not implemented");
		}
	}
	public String getName() {
		return "Flash Memory";
	}

	/**
	 * Clears leftPanel and builds a new details box; every button reports to this panel's
	 * actionPerformed under its label.
	 */
	protected void continueInitialization(ControllerID id) {
		leftPanel.removeAll();
		myDetails = Box.createVerticalBox();
		myDetails.add(new JLabel("Flash Memory Array device: " + id.getFlashName()));
		myDetails.add(Box.createRigidArea(new Dimension(5,5)));
		myDetails.add(new JLabel("Controller number: " + id.getNumber() + ", Sub Unit:" + id.getSubUnit()));
		myDetails.add(Box.createRigidArea(new Dimension(5,5)));
		myDetails.add(new JSeparator());
		myDetails.add(Box.createRigidArea(new Dimension(5,5)));


		JButton b = new JButton("Save this Flash");
		myDetails.add(Box.createRigidArea(new Dimension(5,5)));
		myDetails.add(b);
		b.addActionListener(this);

		b = new JButton("Restore Flash");
		// Restore and both copy buttons start disabled, so only save can fire from this panel.
		b.setEnabled(false);
		myDetails.add(Box.createRigidArea(new Dimension(5,5)));
		myDetails.add(b);
		b.addActionListener(this);
		
		b = new JButton("Copy Flash to Registers");
		b.setEnabled(false);
		myDetails.add(Box.createRigidArea(new Dimension(5,5)));
		myDetails.add(b);
		b.addActionListener(this);
		
		b = new JButton("Copy Registers to Flash");
		b.setEnabled(false);
		myDetails.add(Box.createRigidArea(new Dimension(5,5)));
		myDetails.add(b);
		b.addActionListener(this);
		
		myDetails.add(Box.createRigidArea(new Dimension(5,5)));
		myDetails.add(new JSeparator());
		myDetails.add(Box.createRigidArea(new Dimension(5,5)));
		leftPanel.add(myDetails);

		rightPanel.add(StatusAndRegistersPanel.getRegiPanel(flashFields, this, true));
		JLabel label = new JLabel(
				"<html><p align='center'><font size='+1'>Flash Page 0 for " + id.getFlashName() + "</font></p>" +
				"<p><em>Note: Settings on this panel are not operative</em></p>" +
		"</html>");
		label.setHorizontalAlignment(SwingConstants.CENTER);
		rightPanel.add(label, BorderLayout.NORTH);
		// Subscribes to the whole array under the reading name and, with ':' replaced by '_', the
		// setting name, both at 1 Hz; the callback uses the ':' to tell them apart.
		setupDAQ(LinacBPMDevices.getDAQStrings(new String[]{
				id.getFlashName(),
				id.getFlashName().replace(':', '_')
		}, "[]@P,1H"));
	}
	protected TimedNumberCallback getCallback() {
		return new TimedNumberCallback() {
			public void dataChanged(String name, TimedNumber newReading) {
				// Only arrays whose name contains 'FL' are copied; isReading chooses which half of
				// each field is written.
				if (newReading instanceof TimedDoubleArray && name.contains("FL")) {
					TimedDoubleArray array = (TimedDoubleArray)newReading;
					Iterator iterator = array.iterator();
					boolean isReading = name.contains(":");
					int index = 0;
					try {
						// Stops at NUM_WORDS; a shorter array leaves the remaining fields as they
						// were. An exception, such as an empty slot, ends the copy and prints the
						// array size and contents.
						while (iterator.hasNext() && index < NUM_WORDS) {
							if (isReading) {
								flashFields[index++].setReadingText(((Double)iterator.next()).intValue());
							}
							else {
								flashFields[index++].setSettingText(((Double)iterator.next()).intValue());
							}
						}
					} catch (Exception e) {
						pln("error!  flashFields has " + flashFields.length + " entries, but the double array has " + array.getArraySize() + "!");
						pln(array.toString());
						e.printStackTrace();
					}
				}
				else if (newReading instanceof TimedError) {
					TimedError error = (TimedError)newReading;
					// Errors are printed except the one combination of error number 1 with
					// facility code 0x48, which is not logged.
					if (error.getErrorNumber() != 1 || error.getFacilityCode() != 0x48) {
						pln("TimedError received: " + error.toString());
					}
				}
				else {
					pln("Not what I expected: Got a " + newReading.getClass());
				}
			}
		};
	}
	private void pln(String s) {
		System.out.println(getClass().getSimpleName() + ": " + s);
	}
	private void copytoFlash() 
	{
		JOptionPane.showMessageDialog(
				leftPanel, 
				"Don't yet know how to copy the register values to the flash yet.");
	}
	private void copyFromFlash() {
		JOptionPane.showMessageDialog(
				leftPanel, 
				"Don't yet know how to copy the Flash values to the local registers yet.");
	}
	private void restore() {
		JOptionPane.showMessageDialog(
				leftPanel, 
				"Have not implemented reading save files yet");
	}
	/**
	 * Shows a SaveFileSelectionPopup built from getExistingFiles inside a message dialog; this
	 * method does not write anything.
	 */
	private void save() {
		SaveFileSelectionPopup popup = new SaveFileSelectionPopup(getExistingFiles());
		JOptionPane.showMessageDialog(leftPanel, popup);
	}

	/**
	 * Returns ten rows, each holding a description, a Date and an integer. Days are converted at
	 * 86,400,000 ms, so the row dated 10 days back is rightNow minus 864,000,000 ms.
	 */
	private Object[][] getExistingFiles() {
		long millisPerDay = 24 * 3600000L;
		long rightNow = System.currentTimeMillis();
		return new Object[][] {
				{"Kathy is a long name for something", new Date(), 1},
				{"John went to the store the other day", new Date(rightNow - millisPerDay*10), 2},
				{"Sue wants to be a great sailor", new Date(rightNow - millisPerDay*12), 3},
				{"Jane is about the only person who knows", new Date(rightNow - millisPerDay*25 + 100033L), 4},
				{"Incomprehensible things are in the air", new Date(rightNow - millisPerDay*250 + 100033L), 5},
				{"Over the river and thru the woods", new Date(rightNow - millisPerDay*335 + 100033L), 6},
				{"Anything works with anything", new Date(rightNow - millisPerDay*15 + 55533L), 15},
				{"Television programs in the afternoon Television programs in the afternoon", new Date(rightNow - millisPerDay*3135 ), 22},
				{"Income tax to pay for our common defense", new Date(rightNow - millisPerDay*115 + 224433), 7},
				{"Joe always tries to be friendly", new Date(rightNow - millisPerDay * 28), 10}

		};
	}
}
