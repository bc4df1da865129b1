/*
 * Builds a row of ten buttons, each opening one dialog for work on the low-beta QPM system:
 * resets, PS bypass, contactor, and save, restore, compare and list of parameters. Each button's
 * listener calls a private handler that creates its dialog on first use and only shows that same
 * instance again afterwards. The handlers share the h and q fields. The QPM reset, PS reset and PS
 * bypass handlers refresh h from Qpm.lowbetaQpm.getHouse(). The four parameter dialogs are built
 * from whatever h and q hold at their first click, which is 0 for both before any of those
 * handlers has run.
 */
package gov.velvetro.controls.applications.lbqpm;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ButtonPanel extends JPanel {
    
    private static final long   serialVersionUID = 1L;
    /**
     * Each dialog field stays null until its button is first pressed; after that the same dialog
     * is reused, so its constructor arguments are fixed at that first press.
     */
    private FileSaver           fileSaver;
    private RestoreFile         restoreFile;
    private StatusReset         statusReset;
    private ContactReset        contactReset;
    private PSReset             psReset;
    private PSBypass            psBypass;
    private Compare             compare;
    private QpmReset            qpmReset;
    public  VresReset           vresReset;
    private ListParams          listP;
    /**
     * Circuit index passed by every listener to the handlers and stored here by qpmReset; as an
     * int field it starts at 0.
     */
    private int                 q;    
    /**
     * House index, refreshed from Qpm.lowbetaQpm.getHouse() by qpmReset, resetPS and psBypass and
     * read by the constructors of the parameter dialogs.
     */
    private int                 h;
    
    /******************************************************************************
    * qpmReset - opens the QPM reset dialog
    */
    private void qpmReset(ActionEvent evt, int q) {
        // The house is read at click time, but a QpmReset built earlier keeps the house and
        // circuit it was constructed with; later clicks only make it visible again.
        h = Qpm.lowbetaQpm.getHouse();
        this.q            = q;
        if ( qpmReset == null ) {
            qpmReset = new QpmReset(h, q);
        } else {
            qpmReset.setVisible(true);
        }
    }
    
    /******************************************************************************
    * resetVres - resets the minimum and maximim QPM ref volts readings. 
    */
    private void resetVres(ActionEvent evt) {
        // VresReset is built without a house or circuit, so this dialog does not depend on h or q.
        if ( vresReset == null ) {
            vresReset = new VresReset();
        } else {
            vresReset.setVisible(true);
        }
    }
    
    /******************************************************************************
    * resetPS - resets the power supply at the selected house and circuit
    */
    private void resetPS(ActionEvent evt, int q) {
        h = Qpm.lowbetaQpm.getHouse();
        if ( psReset == null ) {
            psReset = new PSReset(h, q);
        } else {
            psReset.setVisible(true);
        }
    }
    
    /******************************************************************************
    * psBypass
    */
    private void psBypass(ActionEvent evt, int q) {
        h = Qpm.lowbetaQpm.getHouse();
        if ( psBypass == null ) {
            psBypass = new PSBypass(h, q);
        } else {
            psBypass.setVisible(true);
        }
    }
    
    /******************************************************************************
    * Contactor ON
    */
    public void contactOn(ActionEvent evt, int q) {
        // Uses a local h rather than the field, so pressing Contactor On leaves the house seen by
        // the parameter dialogs unchanged.
        int h = Qpm.lowbetaQpm.getHouse();
        
        if ( contactReset == null ) {
            contactReset = new ContactReset(h, q);
        } else {
            contactReset.setVisible(true);
        }

    }
    
    /******************************************************************************
    * statReset - Status Reset */
    private void statReset(ActionEvent evt, int q) {
        // The q argument is not used here; StatusReset is constructed without a house or circuit.
        if ( statusReset == null ) {
            statusReset = new StatusReset();
        } else {
            statusReset.setVisible(true);
        }
    }
    
    /******************************************************************************
    * saveFile
    */
    private void saveFile(ActionEvent evt) {
        if ( fileSaver == null ) {
            // h and q come from the fields, so this takes the house last stored by qpmReset,
            // resetPS or psBypass, or 0 if none of those has run yet.
            fileSaver = new FileSaver(h, q);
        } else {
            fileSaver.setVisible(true);
        }
    }
    
    /******************************************************************************
    * restoreFile - opens the restore parameters dialog
    */
    private void restoreFile(ActionEvent evt) {
        if ( restoreFile == null ) {
            restoreFile = new RestoreFile(h, q);
        } else {
            restoreFile.setVisible(true);
        }
    }
    
    /******************************************************************************
    * listFile
    */
    private void listFile(ActionEvent evt) {
        if ( listP == null ) {
            listP = new ListParams(h, q);
        } else {
            listP.setVisible(true);
        }
    }
    
    /******************************************************************************
    * compareFile
    */
    private void compareFile(ActionEvent evt) {
        if ( compare == null ) {
            compare = new Compare(h, q);
        } else {
            compare.setVisible(true);
        }
    }
    /******************************************************************************
    * Constructor
    */
    public ButtonPanel() {
        super();
        // These local buttons share names with the dialog fields and handler methods; inside the
        // listeners a call such as qpmReset(evt, q) still reaches the handler method, because Java
        // resolves method calls separately from variable names.
        JButton qpmReset   = new JButton("  QPM Reset  ");
        JButton psBypass   = new JButton("  PS Bypass  ");
        JButton psReset    = new JButton("  Reset PS  ");
        JButton contactor  = new JButton("  Contactor On  ");
        JButton resetVresExtrema = new JButton("  Reset Vres Extrema");
        JButton statusReset = new JButton("  Reset Status  ");
        JButton saveFile   = new JButton("  Save Parameters  ");
        JButton restoreFile= new JButton("  Restore Parameters  ");
        JButton compareFile= new JButton("  Compare Parameters  ");
        JButton listFile   = new JButton("  List Parameters  ");
        
        qpmReset.addActionListener(
                new ActionListener() {
                     @Override
                     public void actionPerformed(ActionEvent evt) {
                         // q here is the enclosing panel's field, read each time the button is
                         // pressed rather than when the listener is built.
                         qpmReset(evt, q);                      
                     }
                }
        );
        
        psBypass.addActionListener(
                new ActionListener() {
                     @Override
                     public void actionPerformed(ActionEvent evt) {
                         psBypass(evt, q);                      
                     }
                }
        );
        
        psReset.addActionListener(
                new ActionListener() {
                     @Override
                     public void actionPerformed(ActionEvent evt) {
                         resetPS(evt, q);                      
                     }
                }
        );
        
        resetVresExtrema.addActionListener(
                new ActionListener() {
                     @Override
                     public void actionPerformed(ActionEvent evt) {
                         resetVres(evt);                      
                     }
                }
        );
        
        statusReset.addActionListener(
                new ActionListener() {
                     @Override
                     public void actionPerformed(ActionEvent evt) {
                         statReset(evt, q);                      
                     }
                }
        );
        
        contactor.addActionListener(
                new ActionListener() {
                     @Override
                     public void actionPerformed(ActionEvent evt) {
                         contactOn(evt, q);                      
                     }
                }
        );
        
        saveFile.addActionListener(
                new ActionListener() {
                     @Override
                     public void actionPerformed(ActionEvent evt) {
                         saveFile(evt);                      
                     }
                }
        );
        restoreFile.addActionListener(
                new ActionListener() {
                     @Override
                     public void actionPerformed(ActionEvent evt) {
                         restoreFile(evt);                      
                     }
                }
        );        
        listFile.addActionListener(
                new ActionListener() {
                     @Override
                     public void actionPerformed(ActionEvent evt) {
                         listFile(evt);                      
                     }
                }
        );
        compareFile.addActionListener(
                new ActionListener() {
                     @Override
                     public void actionPerformed(ActionEvent evt) {
                         compareFile(evt);                      
                     }
                }
        );
        
        // FlowLayout wraps the buttons onto further rows when they do not fit the width, and the
        // 500 by 100 preferred size leaves height for those extra rows.
        this.setLayout(new FlowLayout());
        this.setPreferredSize(new Dimension(500, 100));
        add(qpmReset);
        add(psBypass);
        add(psReset);
        add(contactor);
        add(resetVresExtrema);
        add(statusReset);
        // Buttons appear in the order they are added, not the order they were created, so the
        // parameter buttons show as compare, list, restore, save.
        add(compareFile);
        add(listFile);
        add(restoreFile);
        add(saveFile);
        }
}
