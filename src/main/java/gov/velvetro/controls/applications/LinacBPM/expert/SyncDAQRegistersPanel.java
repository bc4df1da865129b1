/*
 * Shows the trigger registers of every BPM controller in a read-only table and writes new
 * synchronous DAQ trigger settings to them. The constructor starts a background thread that
 * creates one Registers object per controller. continueInitialization waits for that thread, then
 * builds the table on the Swing thread from whichever Registers were created. Each row's labels
 * come from its Registers object, whose reader gets a callback that only refreshes the Last
 * Updated time. setupSDAQWTrigger, the TriggerWriter method, builds one 12-word trigger sequence
 * and writes it to the controllers chosen by beam type.
 */
package gov.velvetro.controls.applications.LinacBPM.expert;

import gov.velvetro.controls.applications.LinacBPM.BCDDate;
import gov.velvetro.controls.applications.LinacBPM.ControllerID;
import gov.velvetro.controls.applications.LinacBPM.LinacBPMDevices;
import gov.velvetro.controls.applications.LinacBPM.ReadDeviceList;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.timed.TimedShortArray;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

/**
 * A read-only panel that provides information on the readiness or status of the
 * last setup.
 * 
 */
public class SyncDAQRegistersPanel extends AbstractExpertPanel implements TriggerWriter
{
	private static final long serialVersionUID = 2280924622975497405L;
	public static final int EVENT_WIDTH = 40;
    public static final int TIME_WIDTH  = 150;

	/**
	 * Shown in the header; setupSDAQWTrigger gives it the seconds until the trigger.
	 */
	private WaitTimer waitTimer = new WaitTimer();
	/**
	 * One slot per BPM controller, in the order of LinacBPMDevices.BPMControllerID; a slot stays
	 * null if its Registers could not be created.
	 */
	private Registers registers[] = new Registers[LinacBPMDevices.BPMControllerID.length];
	/**
	 * Set while the setup thread may still be running; continueInitialization joins it and then
	 * clears it.
	 */
	private Thread daqThread;
	
    public SyncDAQRegistersPanel( boolean local )
    {
        super( local );
        setupDAQ();
    }

	@Override
	public void stop()
	{
		// Stops the shared reader and each created Registers, skipping slots that are still null.
		if ( reader != null ) reader.stop();
		for ( Registers  m : registers )
			if ( m != null ) m.stop();
	}

	private void setupDAQ() {
		daqThread = new Thread("InitTriggerDevs") {
			public void run() {
				for (int i = 0; i < registers.length; i++)
					try {
						// Waits 500 ms before the first device and 25 ms before each later one.
						sleep( i==0?500:25 );									
						registers[i] = new Registers(
								    LinacBPMDevices.BPMControllerID[i].getTriggerNameSetting() );
					} catch (Exception e) {
						// A failed device is logged and the loop goes on with the next one.
						System.err.println("SyncDAQPanel: Could not get device "
								+ LinacBPMDevices.BPMControllerID[i].getTriggerNameSetting() );
						e.printStackTrace();
						if (registers[i] != null)
							registers[i].reader = null;
					}
			}
		};
		daqThread.start();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof JComboBox) {
			Object item = ((JComboBox) e.getSource()).getSelectedItem();
			if ( item instanceof ControllerID ) {
				final ControllerID cid = (ControllerID) item;
			    System.out.println( "Selected '" + cid + "'" );
			    continueInitialization( cid );
			}
			else System.out.println( "Hmm.  Got a " + item.getClass() + ", but I was expecting a ControllerID" );
		}
	}

	@Override
    public String getName() {
		return "Sync DAQ Registers";
	}

	@Override
    protected void continueInitialization( final ControllerID cid ) {
		removeAll();
		// Joining ensures registers is fully populated before any rows are built; clearing the
		// field lets later selections skip the wait. If interrupted, rows are built from whatever
		// slots exist at that moment.
		if ( daqThread != null ){
			try {
				daqThread.join();
				daqThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			} // Make sure we've read the device names in
		}
		// All component building is handed to the Swing event thread.
		SwingUtilities.invokeLater( new Runnable() {
			@Override
			public void run(){
				final JButton triggerButton = new JButton("Create trigger for new Sync DAQ");
				
				triggerButton.addActionListener( new ActionListener(){
					@Override
					public void actionPerformed( ActionEvent e ){
						// The dialog is given this panel, which implements TriggerWriter.
						new SyncDialog( SyncDAQRegistersPanel.this.leftPanel, SyncDAQRegistersPanel.this );
					}
				});
								
				final JPanel header = new JPanel( new BorderLayout() );
				
				final Box topBox = Box.createHorizontalBox();
				topBox.add(Box.createGlue());
				topBox.add(triggerButton);
				topBox.add(Box.createRigidArea(new Dimension(30, 35)));
				topBox.add(new JLabel("Last Updated:"));
				topBox.add( lastUpdated );
				topBox.add(Box.createRigidArea(new Dimension(30, 35)));
				waitTimer.setToolTipText("Approximate seconds remaining until SDAQW trigger");
				topBox.add(waitTimer);
				topBox.add(Box.createGlue());
				topBox.setAlignmentX(0.5f);
				topBox.setAlignmentY(0.5f);
				header.add(topBox, BorderLayout.NORTH);

				final JPanel gbPanel = new JPanel(new GridBagLayout());
				final GridBagConstraints c = new GridBagConstraints();
				c.insets = new Insets(2, 2, 2, 2);
				final Insets space = new Insets( 4, 4, 4, 4);

				// The header row at gridy 1 has 13 columns: the beam column plus the 12 columns
				// each Registers row fills.
				c.gridy = 1;
				c.gridx = 1;
				c.fill = GridBagConstraints.BOTH;
				final JComponent beam = new Black("Beam", 38);
				beam.setToolTipText( "Type of beam this BPM sees: NTF (all beam), 400 (400 MeV Studies and "
				        + "Booster beam) or (just) Booster.");
				gbPanel.add(beam, c);
				c.gridx++;
				gbPanel.add(new Black("Device", 70), c);
				c.gridx++;
				gbPanel.add(new Black("UDP Time Stamp", TIME_WIDTH), c);
				c.gridx++;
				gbPanel.add(new Black("Trigger Time Stamp", TIME_WIDTH ), c);
				c.gridx++;
				gbPanel.add(new Black("Reset", EVENT_WIDTH), c);
				c.gridx++;
				gbPanel.add(new Black("Trig", EVENT_WIDTH), c);
				c.gridx++;
				gbPanel.add(new Black("Cntd", EVENT_WIDTH), c);
				c.gridx++;
				gbPanel.add(new Black("Enab", EVENT_WIDTH), c);
				c.gridx++;
				gbPanel.add(new Black("TCnt", EVENT_WIDTH), c);
				c.gridx++;
				gbPanel.add(new Black("Test", EVENT_WIDTH), c);
				c.gridx++;
				gbPanel.add(new Black("Setting Ack", 225), c);
				c.gridx++;
				final Black vers = new Black("Vers", 40);  
				vers.setToolTipText("The current version number from the firmware");
                gbPanel.add(vers, c);
				c.gridx++;
				final JComponent checksum = new Black("CkSm", 40); 
                gbPanel.add(checksum, c);
                checksum.setToolTipText( "<html>The checksum of the FPGA code.<br><i>Not implemented yet</i></html");
				
				for (int i = 0; i < registers.length; i++) {
					if (registers[i] != null) {
						c.gridy++;
						c.gridx = 1;
						// Beam type follows the slot index: 0 to 3 give NTF, 4 to 41 give 400, 42
						// and above give BOO; these bounds match max in setupSDAQWTrigger.
						String cname = "NTF";
						if (i > 3)
							cname = "400";
						if (i > 41)
						    cname = "BOO";
						final JComponent beamType = new Black(cname, 38);
						gbPanel.add(beamType, c);
						c.gridx++;
						// Labels fill the columns from Device onward, so label 9 sits under the
						// Setting Ack header.
						for (int col = 0; col < 12; col++) {
							gbPanel.add(registers[i].labels[col], c);
							if (col == 9) // The "Setting Ack" column uses a fixed-width font
								registers[i].labels[col].setFont(new Font(
										"Courier", Font.PLAIN, 12));
							c.gridx++;
						}
						// A separator spanning all 13 columns follows the rows of slots 3, 7, 11
						// and so on; the insets are restored afterwards so later cells keep the
						// narrow spacing.
						if ((i) % 4 == 3) {
							c.gridy++;
							c.gridx = 1;
							c.gridwidth = 13;
							c.insets = space;
							gbPanel.add(new JSeparator(), c);
							c.gridwidth = 1;
							c.insets = new Insets(2, 2, 2, 2);
						}
						// Each reader gets its own callback instance.
						registers[i].reader.addListener(getCallback());
					}
				}
				JScrollPane sp = new JScrollPane(gbPanel);
				sp.getVerticalScrollBar().setUnitIncrement(25);
				header.add(sp, BorderLayout.CENTER);

				add(header);				
			}
		});
	}

	@Override
	public int setupSDAQWTrigger(String beamType, Object bpmReset, Object arm, Object delay, BCDDate triggerDate, Number deltaInSec ){
		// Reset and arm are strings whose first character is skipped and whose rest is read as
		// hex, e.g. "#1F" gives 31; the delay is a decimal cycle count. A bad format throws
		// NumberFormatException out of this method.
		short rst 			= (short) Integer.parseInt(((String) bpmReset).substring(1), 16);
		short armBPM 		= (short) Integer.parseInt(((String) arm).substring(1), 16);
		short nCycles 		= (short) Integer.parseInt(((String) delay));
		final BCDDate now 	= new BCDDate(System.currentTimeMillis());
		// Fractional seconds are truncated, e.g. 12.9 gives 12.
		waitTimer.setTime(deltaInSec.intValue());

		final int max;
		// Beam type sets the highest slot index written: 0 writes slots 0 to 3, 1 writes slots 0
		// to 41, and any other number writes up to slot 99.
		switch(Integer.parseInt(beamType)){
		case 0: max = 3; break;
		case 1: max = 41; break;
		default: max = 99;
		}
		// Twelve words: the current time and the trigger time as four BCDDate words each, then
		// reset, arm, cycle count and a final 1.
		final short[] trigSeq = { now.getYearMonth(), now.getDayHour(),
				now.getMinSec(), now.getCycleInt(), 
				triggerDate.getYearMonth(),
				triggerDate.getDayHour(), triggerDate.getMinSec(),
				triggerDate.getCycleInt(), rst, armBPM, nCycles,
				1 };
		final TimedShortArray tsa = new TimedShortArray(trigSeq);
		int ok = 0;
		int count = 0;
		boolean printStack = true; 

		// Settings are enabled once, before any write.
		ReadDeviceList.enableSettings(); 
		// Skips null slots, slots above max, and slots whose reader was cleared.
		for (int i = 0; i < registers.length; i++)
			if (registers[i] != null  && i <= max && registers[i].reader != null)
				try {
					count++;
					registers[i].set(tsa);
					ok++;
				} catch (Exception e) {
					System.err.println(getClass().getSimpleName() + ": could not set device "
							+ registers[i].device );
							
					// Only the first failure prints its stack trace; every failure still gets a
					// one-line message.
					if ( printStack ){
						printStack = false;
						e.printStackTrace();
					}
				}
		// Returns the number of successful writes, so 0 means no controller accepted the trigger.
		return ok;
	}

    @Override
	protected TimedNumberCallback getCallback() {
        // The incoming value is ignored; a change on any reader just stamps the current time into
        // lastUpdated.
        return new TimedNumberCallback() {
            @Override
            public void dataChanged(final String devName, final TimedNumber o) {
                lastUpdated.setText(getShortDateString());
            }
        };
            }

}
