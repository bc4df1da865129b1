/*
 * Builds the main window: a scrollable graph in the centre and, on the left, a log button, one
 * position panel per particle type and the BPM selector. After the layout it opens the GPIB
 * devices and starts the data sending of ACNETDataManager. Only when both the scope and the switch
 * were obtained does it start a background thread running BpmSignalTreater with the panels, the
 * selector, both devices and the graph. Otherwise it logs that the devices were not found and
 * shows the window without collection.
 */
package gov.velvetro.controls.applications.tel2bpm.ui;

import gov.velvetro.controls.applications.tel2bpm.ACNET.ACNETDataManager;
import gov.velvetro.controls.applications.tel2bpm.bpmLogic.BpmSignalTreater;
import gov.velvetro.controls.applications.tel2bpm.graphs.BaseGraph;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.sf.jgpib.GPIBException;
import net.sf.jgpib.IGPIBBoard;
import net.sf.jgpib.IGPIBDevice;
import net.sf.jgpib.ni.GPIBBoard;

public class MainFrame extends JFrame {
    private IGPIBDevice tdsScope = null;
    private IGPIBDevice keithleySwitch = null;
    /**
     * Created only when both GPIB devices are present, and started from the Swing event queue.
     */
    private Thread collector;


    public MainFrame() {
        BaseGraph graph = new BaseGraph(600, 400, 0.1, 0.1, .1, .1);

        JButton showLogButton = new JButton("Show log");
        showLogButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MessageLoggerDialog.getInstance().setVisible(true);
            }
        });

        TEL2BeamPositionInfoPanel protonPanel = new TEL2BeamPositionInfoPanel("Protons");
        TEL2BeamPositionInfoPanel antiprotonPanel = new TEL2BeamPositionInfoPanel("Antiprotons");
        TEL2BeamPositionInfoPanel electronPanel = new TEL2BeamPositionInfoPanel("Electrons");
        BPMSelectorPanel bpmSelectorPanel = new BPMSelectorPanel();

        JPanel settingsPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        c.weightx = 0.;
        c.weighty = 0.;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy = 0;
        settingsPanel.add(showLogButton, c);
        c.gridy++;
        settingsPanel.add(protonPanel, c);
        c.gridy++;
        settingsPanel.add(antiprotonPanel, c);
        c.gridy++;
        settingsPanel.add(electronPanel, c);
        c.gridy++;
        settingsPanel.add(bpmSelectorPanel, c);

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(new JScrollPane(graph), BorderLayout.CENTER);
        mainPanel.add(settingsPanel, BorderLayout.WEST);
        setContentPane(mainPanel);
        pack();

        // The panels reach the signal treater in the order protons, antiprotons, electrons.
        LinkedList<TEL2BeamPositionInfoPanel> list = new LinkedList<TEL2BeamPositionInfoPanel>();
        list.add(protonPanel);
        list.add(antiprotonPanel);
        list.add(electronPanel);
        // Must run before the null check below, because this is the only place the two device
        // fields are set.
        initializeGPIB();

        ACNETDataManager.getInstance().startDataSending();
        if (tdsScope != null && keithleySwitch != null) {
            collector = new Thread(new BpmSignalTreater(list, bpmSelectorPanel, tdsScope, keithleySwitch, graph));
            // start() is deferred to the event queue, so the thread begins after the constructor
            // returns and after any work already queued there.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    collector.start();
                }
            });
        } else MessageLoggerDialog.addMessage("No oscilloscope or switch was found...\n");


        // Replaces the size chosen by pack() above.
        setSize(920, 450);
        setVisible(true);
    }

    /**
     * Opens GPIB board 0 and makes it the active controller. It then obtains and clears the
     * devices at addresses 1 and 7, each with a three-second timeout.
     */
    void initializeGPIB() {
        IGPIBBoard board = new GPIBBoard(0);
        try {
            board.clearBoard();
            board.becomeActiveController();


            // Oscilloscope at GPIB address 1
            IGPIBBoard.DeviceDescriptor descriptor = new IGPIBBoard.DeviceDescriptor(board, 1);
            tdsScope = board.getGPIBDevice(descriptor);
            tdsScope.init(IGPIBDevice.Timeout.T3s);

            tdsScope.clear();

            // Switch at GPIB address 7
            IGPIBBoard.DeviceDescriptor descriptor2 = new IGPIBBoard.DeviceDescriptor(board, 7);
            keithleySwitch = board.getGPIBDevice(descriptor2);
            keithleySwitch.init(IGPIBDevice.Timeout.T3s);
            keithleySwitch.clear();

        } catch (GPIBException e) {
            MessageLoggerDialog.addMessage("GPIBException while initializing...\n");
            // Nulling the switch alone is enough to fail the constructor's non-null check. So no
            // collector thread starts after any GPIB error, even when the scope was already
            // obtained.
            keithleySwitch = null;
            e.printStackTrace();
        }
    }

}
