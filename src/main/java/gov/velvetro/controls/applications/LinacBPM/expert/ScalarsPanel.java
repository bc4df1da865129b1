/*
 * Builds a Swing panel that shows four scalar readings of one BPM controller (horizontal and
 * vertical position, magnitude and phase) and keeps them updated from a device reader.
 * initComponents runs later on the event thread. It takes the controller's scalar names, builds
 * the labelled value grid, then starts a ReadDeviceList. The reader's callbacks route each reading
 * to the matching AcnetDecimal by name and stamp a last-update time. The reader, the combo box
 * list and the guard flag are static, so all panels share them, and starting a new read stops the
 * previous one.
 */
package gov.velvetro.controls.applications.LinacBPM.expert;

import gov.velvetro.controls.applications.LinacBPM.ControllerID;
import gov.velvetro.controls.applications.LinacBPM.LinacBPMDevices;
import gov.velvetro.controls.applications.LinacBPM.LinacBPMExpert;
import gov.velvetro.controls.applications.LinacBPM.ReadDeviceList;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/*
 * This class shows a Panel with the scalar LinacBPM ACnet readings
 * of one controller.
 */
public class ScalarsPanel extends JPanel implements ActionListener {
	/**
	 * Shared by all panels; each panel's jcb listener copies its selected index to every other box
	 * in this list.
	 */
	private static List<JComboBox> allJCB = new ArrayList<JComboBox>();
	final static String []months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun",
		"Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	private static final long serialVersionUID = -4663717840746731074L;

	/**
	 * Set while a selection is being pushed to the other boxes, so the listeners fired by those
	 * boxes return at once instead of propagating again.
	 */
	private static boolean settingAll = false;
	// Indexed by Calendar.DAY_OF_WEEK, which starts at 1
	final static String []weekdays = { null, "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
	
	/** Returns a date in the form: Tue 25 Dec 10:54:24 */
	public static String getShortDateString() {
		// Only the time fields go through twoDigits, so the day of the month is not padded, and
		// the result carries two spaces on each side.
		final Calendar cal = Calendar.getInstance();
		// Return a string something like Tue 1 Mar 12:00:00
		return "  " + weekdays[cal.get(Calendar.DAY_OF_WEEK)] + " " +
		cal.get(Calendar.DAY_OF_MONTH) + " " +
		months[cal.get(Calendar.MONTH)] + " "+ twoDigits(cal.get(Calendar.HOUR_OF_DAY)) +
		":" + twoDigits(cal.get(Calendar.MINUTE)) + ":" + twoDigits(cal.get(Calendar.SECOND)) + "  ";

	}

	private static String twoDigits(final int i) {
		// Pads 0 to 9 with a zero, e.g. 7 gives "07"; 45 or a negative value passes through
		// unchanged.
		if (i >= 0 && i < 10) {
			return "0" + i;
		}
		return "" + i;
	}
	private JLabel devNameLabel = new JLabel();
	private JComboBox jcb = new JComboBox(LinacBPMDevices.BPMControllerID);
/**
 * This JLabel gets set to the time of the last update from the DAQ.
 */
	private JLabel lastUpdated = new JLabel("never");

	/**
	 * Static, so one reader serves every panel; setupDAQ stops the old one before replacing it.
	 */
	private static ReadDeviceList reader;
	private String [] scalarsNames;

	/**
	 * getSimplePanel fills the slots in the order horizontal, vertical, magnitude, phase, and the
	 * callback uses the same indices as scalarsNames, so the controller must supply at least four
	 * names.
	 */
	private AcnetDecimal [] scalarValues = new AcnetDecimal[4];

	public ScalarsPanel(final ControllerID initialCID) {
		super(new BorderLayout());
        devNameLabel.setFont(new Font("monospaced", Font.BOLD, 24));
        // Components are built later on the event dispatch thread, so the panel is still empty
        // when the constructor returns.
        SwingUtilities.invokeLater(new Runnable() {public void run() {
        	initComponents(initialCID);
        }});

		// ActionListener for jcb: keeps all the combo boxes on the same selection
		jcb.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				if (settingAll) {
					return;
				}
				settingAll = true;

				int i = jcb.getSelectedIndex();
				for (JComboBox c : allJCB) {
					if (c == jcb) {
						continue;
					}
					c.setSelectedIndex(i);
				}
				settingAll = false;
			}
		});

		// Keep a thread continuously validating the panel.
        new Thread() {
        	@Override
        	public void run() {
        		// Runs for as long as the program does; an interrupt is ignored and the loop goes
        		// on.
        		while (true) {
					try {
						sleep(2500);
						validate();
					} catch (InterruptedException ie) {}
        		}
        	}
        } .start();

	}
	
	@Override

	public void actionPerformed(ActionEvent e) {
		pln("actionPerformed("+e+") called");
		// A combo box event switches the panel to the chosen controller; an event from any other
		// source only shows a message.
		if (e.getSource() instanceof JComboBox) {
			Object obj = ((JComboBox)e.getSource()).getSelectedItem();
			if (obj instanceof ControllerID) {
				ControllerID CID = (ControllerID) obj;
				pln("Selected '"+CID+"'");
                initComponents(CID);
			} else {
				pln("Hmm.  Got a "+obj.getClass()+", but I was expecting a ControllerID");
			}
		} else {
			JOptionPane.showMessageDialog(this, "Settings to the scalars (location "+e.getActionCommand()+") are not implemented");
		}

	}

	void initComponents(ControllerID CID) {
		// scalarsNames must be set before getSimplePanel runs, because it reads the first four
		// names as tooltips.
		scalarsNames = CID.getScalarNames();
        devNameLabel.setText(scalarsNames[0]);
        JComponent leftPanel = getSimplePanel();
        leftPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        // Added with no constraint, so BorderLayout places it in the centre.
        add(new JScrollPane(leftPanel));

        Set<String> deviceList = new TreeSet<String>();
        for (String scalarName : CID.getScalarNames()) {
        	// For a scalar named X and a frequency of 15 the request is "X@P,15H"; the TreeSet
        	// sorts the requests and drops duplicates.
        	deviceList.add(scalarName+"@P,"+LinacBPMExpert.frequency+"H");
        }
        setupDAQ(deviceList);
	}


	protected TimedNumberCallback getCallback() {
		return new TimedNumberCallback() {
			/**
			 * Status update from ACnet
			 *
			 * @param device
			 *            Name of the device that was read
			 * @param tn
			 *            Reading for updating display, or a TimedError
			 */
			public void dataChanged(String device, final TimedNumber tn) {
				if (tn instanceof TimedError) {
					TimedError te = (TimedError)tn;
					// Errors are printed, except error number 1 with facility code 72, which is
					// dropped silently; in both cases no value changes.
					if (te.getErrorNumber() != 1 || te.getFacilityCode() != 72) {
						pln(device + ": " + tn.toString());
					}
					return;
				}
				for (int i = 0; i < scalarsNames.length; i++) {
					// Matching is by substring: "X@P,15H" matches the name "X", and if one name
					// contains another, the earlier index wins.
					if (device.contains(scalarsNames[i])) {
						scalarValues[i].setValue(tn);
						return;
					}
				}
				// A reading for a device with no matching name throws out of the callback.
				throw new IllegalArgumentException("No device called '"+device+"' known."+ Arrays.toString(scalarsNames));
			}
		};
	}

	@Override
	public String getName() {
		return "ACNET Scalars";
	}

	private JComponent getSimplePanel() {
		JPanel leftPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gridCon = new GridBagConstraints();
		gridCon.anchor = GridBagConstraints.NORTHWEST;
		gridCon.insets = new Insets(1,1,1,1);
		gridCon.fill = GridBagConstraints.VERTICAL;
		// gridy starts at RELATIVE (-1), so the name label sits in row 0 and the four values in
		// rows 1 to 4.
		gridCon.gridy++;
		leftPanel.add(devNameLabel, gridCon);
		

		scalarValues[0] = new AcnetDecimal("Horiz Position", 15);
		scalarValues[0].setLimits(-10D, 10D);
		scalarValues[0].setToolTipText(scalarsNames[0]);
		gridCon.gridy++;
		leftPanel.add(scalarValues[0], gridCon);
		
		scalarValues[1] = new AcnetDecimal("Vertical Position", 15);
		scalarValues[1].setLimits(-10D, 10D);
		scalarValues[1].setToolTipText(scalarsNames[1]);
		gridCon.gridy++;
		leftPanel.add(scalarValues[1], gridCon);

		scalarValues[2] = new AcnetDecimal("Magnitude", 15);
		scalarValues[2].setLimits(0D, 100D);
		scalarValues[2].setToolTipText(scalarsNames[2]);
		gridCon.gridy++;
		leftPanel.add(scalarValues[2], gridCon);

		scalarValues[3] = new AcnetDecimal("Phase", 15);
		scalarValues[3].setLimits(-180D, 180D);
		scalarValues[3].setToolTipText(scalarsNames[3]);
		gridCon.gridy++;
		leftPanel.add(scalarValues[3], gridCon);

		leftPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		leftPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		return leftPanel;
	}

	private void pln(final String s) {
		System.out.println(getClass().getSimpleName() + ": " + s);
	}

	protected final void setupDAQ(final Set<String> deviceList) {
		try {
			if (reader != null) {
				reader.stop();
			}
			reader = new ReadDeviceList(deviceList);
			// The first listener stores values in the grid; the second only refreshes the
			// last-updated label.
			reader.addListener(getCallback());
			reader.addListener(new TimedNumberCallback(){
                    // Records the time of the last update
				public void dataChanged(final String device, final TimedNumber data) {
					lastUpdated.setText("<html><i>" + getShortDateString() + "</i></html>");
				}});

		} catch (final Exception ex) {
			// If creating the reader fails, reader keeps its previous, already stopped, instance.
			ex.printStackTrace();
		}
	}

	public void stop() {
		// Because reader is static, this also stops reads started by any other panel.
		if (reader != null) {
			reader.stop();
		}
	}

}
