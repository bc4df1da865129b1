/*
 * Shows a window for picking the engine node to talk to, filled with the node names that
 * AcnetNodeInfo gives for its engines. Pressing OK stores the selection in userNode, makes it
 * DAE's current engine and sets the current client to the fixed name DaeBug. CLOSE hides the
 * window, or exits the process when the shared startedFromMain flag is set. GetClient lists users
 * of DAE's current engine, so a choice made here decides what that window offers.
 */
package gov.velvetro.controls.servers.dae;

import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.tools.UserInterface.PickerBeans.ComboBoxSearchPicker;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *
 * Window used to choose an Engine/Node with which to communicate.
 *
 */
public class GetEngine extends JFrame implements ListSelectionListener
{
    private static final long serialVersionUID = -6943279381293406810L;
    private JButton okButton;
    
    /** When an Engine is chosen, it is stored here. */
    public String userNode = null ;
    /**
     * Static and shared by all instances; main sets it so that CLOSE and the close box end the JVM
     * instead of only hiding the window.
     */
    static boolean startedFromMain = false ;
    
    class okListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            userNode = (String)picker.getSelectedItem() ;
            DAE.setCurrentEngine( userNode ) ;
            // Every engine change replaces any client chosen earlier with DaeBug, so the client
            // must be picked again after the engine.
            DAE.setCurrentClient( "DaeBug" ) ;
            setVisible(false);
        }
    }
    
    class cancelListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if( startedFromMain ) System.exit(0) ;
            setVisible(false);
        }
    }
    
    ComboBoxSearchPicker picker = new ComboBoxSearchPicker() ;
    
    public GetEngine(List<String> nodes ) {
        super("Get Engine");
        picker.setMaximumRowCount(20) ;
        picker.setForceUpperCase(true) ;
        picker.setItems(nodes);
        
        okButton = new JButton("  OK  ");
        okButton.setActionCommand("  OK  ");
        okButton.addActionListener(new okListener());
        
        JButton cancelButton = new JButton("  CLOSE ");
        cancelButton.setActionCommand("  CLOSE  ");
        cancelButton.addActionListener(new cancelListener());
        
        setSize(300,300) ;
        setLocation(60,60) ;
        getContentPane().setLayout(new FlowLayout());
        getContentPane().add(picker) ;
        getContentPane().add(okButton);
        getContentPane().add(cancelButton);
        setVisible(true);
    }
    
    
    /**
     * Callback for a change in State.
     *
     * @param event A ListSelectionEvent.
     */
    public void valueChanged(ListSelectionEvent event) {
        if(event.getValueIsAdjusting())
            return;
    }
    
    /**
     * Method for testing from the command-line.
     *
     * @param argv An args array.
     */
    public static void main(String[] argv) {
        startedFromMain = true ;
        pickAnEngine(startedFromMain) ;
    }
    
    public static void pickAnEngine(boolean startedFromMain) {
        // There is no catch here: an exception from AcnetNodeInfo reaches the caller, and no
        // window is built.
        List<String> nodes = AcnetNodeInfo.getNodeNames(AcnetNodeInfo.getEngines()) ;
        
        JFrame getEngineFrame = new GetEngine(nodes);
        // The close box ends the process only for a command-line run; otherwise the frame's
        // default close behaviour hides it.
        if( startedFromMain ) {
            getEngineFrame.addWindowListener( new WindowAdapter() {
                public void windowClosing(WindowEvent e) { System.exit(0); }
            }) ;
        }
        getEngineFrame.pack() ;
        getEngineFrame.setVisible(true) ;
    }
}
