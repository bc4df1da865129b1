/*
 * Shows a window for picking a client name from the users reported by the current engine.
 * pickAClient asks DAE for the DaqUser of the current engine and calls listUsers. It drops the
 * first line of the reply and trims each remaining line into an item for the search picker.
 * Pressing OK stores the selection in clientName, passes it to DAE.setCurrentClient and hides the
 * window. CLOSE only hides the window, unless the shared startedFromMain flag is set, in which
 * case it exits the process. Because the list comes from DAE's current engine, an engine should be
 * chosen before this window is opened.
 */
package gov.velvetro.controls.servers.dae;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.tools.UserInterface.PickerBeans.ComboBoxSearchPicker;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GetClient extends JFrame implements ListSelectionListener
{
    private static final long serialVersionUID = -1477523757666228161L;
    private JButton okButton;
    
    // When a Client is chosen, it is stored here.
    public String clientName = null ;
    /**
     * Static, so every instance shares it; main sets it before the frame is built so that CLOSE
     * and the window's close box both end the JVM.
     */
    static boolean startedFromMain = false ;
    
    class okListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // The choice is stored on the frame first and then made DAE's current client, so code
            // reading either sees the same name.
            clientName = (String)picker.getSelectedItem() ;
            DAE.setCurrentClient(clientName) ;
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
    
    /**
     * Builds and shows the frame with the given names as picker items and forces typed input to
     * upper case; pickAClient later packs it, which replaces the 300 by 300 size set here.
     */
    public GetClient(List<String> nodes)
    {
        super("Get Client");
        picker.setMaximumRowCount(20) ;
        picker.setForceUpperCase(true) ;
        picker.setItems(nodes) ;
        
        okButton = new JButton("  OK  ");
        okButton.setActionCommand("  OK  ");
        okButton.addActionListener(new okListener());
        
        JButton cancelButton = new JButton("  CLOSE ");
        cancelButton.setActionCommand("  CLOSE  ");
        cancelButton.addActionListener(new cancelListener());
        
        setSize(300,300) ;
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
        pickAClient(startedFromMain) ;
    }
    
    public static void pickAClient(boolean startedFromMain) 
    {  
        List<String> nodes = new LinkedList<String>() ;
        String line = null ;
        DaqUser du = null ;
        // If no DaqUser comes back, the call to listUsers below throws a NullPointerException,
        // which the catch reports, and the window opens with an empty list.
        du = DAE.getDaqUser(DAE.getCurrentEngine()) ;
        
        try {
            line = du.listUsers() ;
            System.out.println(line) ;
            // Splitting on both CR and LF as delimiters means CRLF pairs yield no empty tokens;
            // for example, "HEADER\r\nA \r\nB" gives the items "A" and "B".
            StringTokenizer st = new StringTokenizer( line, "\r\n" ) ;
            // skip the first line
            if (st.hasMoreTokens()) st.nextToken() ;
            while( st.hasMoreTokens() ) nodes.add( st.nextToken().trim() ) ;
        } catch (Exception ex) {System.out.println("listUsers: "+ex) ;}
        
        // The window is built even when listUsers failed, so the user still sees a picker, though
        // it has no items.
        JFrame getClientFrame = new GetClient(nodes) ;
        // Only a command-line run exits on the close box; otherwise the frame's default close
        // behaviour just hides it.
        if( startedFromMain ) {
            getClientFrame.addWindowListener( new WindowAdapter() {
                public void windowClosing(WindowEvent e) { System.exit(0); }
            }) ;
        }
        getClientFrame.pack() ;
        getClientFrame.setVisible(true) ;
    }
}
