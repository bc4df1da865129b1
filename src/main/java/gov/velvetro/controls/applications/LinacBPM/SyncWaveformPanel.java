/*
 * Builds an application frame with two tabs, a synchronous DAQ registers panel and a synchronous
 * DAQ waveforms panel, both created without the standard layout. A background thread waits three
 * seconds, then hands the DaqClient from ReadDeviceList to the DMQ status button. Closing the
 * frame stops every panel that was created and then closes the frame.
 */
package gov.velvetro.controls.applications.LinacBPM;

import gov.velvetro.controls.applications.LinacBPM.expert.AbstractExpertPanel;
import gov.velvetro.controls.applications.LinacBPM.expert.SyncDAQPanel;
import gov.velvetro.controls.applications.LinacBPM.expert.SyncDAQRegistersPanel;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.swing.DmqControlButton;

import javax.swing.JTabbedPane;

public class SyncWaveformPanel extends JControlsFrame {

    private static final long serialVersionUID = -2254387073439819375L;
    
    private AbstractExpertPanel[] panels;
    
    /**
     * Takes the first child component of the widget named "DMQStatusButton" and casts it to a
     * DmqControlButton.
     */
    private DmqControlButton dmqStatusButton = 
        (DmqControlButton)getWidget("DMQStatusButton").getComponents()[0];
    
    private JTabbedPane internalPane;

    /**
     * @param args - application arguments
     */
    public static final void main(String[] args) {
        // Initializes the application framework with the arguments before the frame is
        // constructed.
        ApplicationManager.init(args);
        new SyncWaveformPanel();
    }
    
    public SyncWaveformPanel() {
    }
    
    protected void jbInit()
    throws Exception {
        
        // setup title
        setTitle("Synchronous Waveform for Linac BPMs");

        // setup panels
        panels = new AbstractExpertPanel[2];
        internalPane = new JTabbedPane();
        // The assignment inside the argument stores each panel in the array as its tab is added,
        // so close can stop it later.
        internalPane.add("Sync. DAQ Registers", panels[0] = new SyncDAQRegistersPanel(false));
        internalPane.add("Sync. DAQ Waveforms", panels[1] = new SyncDAQPanel(false));
        setContentPane(internalPane);

        // setup dmq status button
        (new Thread() {
            public void run() {
                try {
                    // Runs on its own thread, so jbInit returns without waiting out the
                    // three-second delay before the client is handed over.
                    sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                dmqStatusButton.setClient(
                        gov.velvetro.controls.applications.LinacBPM.
                            ReadDeviceList.
                                getDaqClient());
            }
        }).start();
    }
    
    public void close() {
        for (AbstractExpertPanel panel : panels) {
            // Skips array slots that were never filled.
            if (panel != null) {
                panel.stop();
            }
        }
        super.close();
    }
    
}
