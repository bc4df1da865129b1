/*
 * Opens a menu-equipped dialog that shows an FsmDispositionPanel for the given FsmDisplay inside a
 * scroll pane. The constructor builds the File and Options menus, wires each item to action,
 * places the panel, then positions and shows the dialog, so constructing it is enough to display
 * it.
 */
package gov.velvetro.controls.applications.FsmDisposition;

import gov.velvetro.controls.tools.FsmEmulator.FsmDisplay;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;

/**
 * The <code>FsmNestedDialog</code> class defines a window 
 * to display the disposition display contained in an FsmDisplay.
 */

public class FsmNestedDialog extends JDialog implements Serializable {

    /**
     * Transient, so it is not written when the dialog is serialized; getPanel exposes it.
     */
    private transient FsmDispositionPanel panel = null;

// CONSTRUCTOR METHOD : FsmNestedDialog(int,int,FsmDisplay,String,boolean,int,int,int,int,double[]);

    public FsmNestedDialog(
        int status, 
        int pos, 
        FsmDisplay fsm, 
        String title, 
        boolean isDefault,
        int x, 
        int y, 
        int width, 
        int height, 
        double[] size) {

        setupDialog( status, pos, fsm, title, isDefault, x, y, width, height, size);
  
    } // FsmNestedDialog

// METHOD : setupDialog(int,int,FsmDisplay,String,boolean,int,int,int,int,double[]);

    private void setupDialog(
      int status, 
      int pos, 
      FsmDisplay fsm, 
      String title, 
      boolean isDefault,
      int x, 
      int y, 
      int width, 
      int height, 
      double[] size) {

        JMenuBar menubar          = new JMenuBar();
        JMenu[] menu              = { new JMenu("File"), new JMenu("Options") };

        JMenuItem item[][]   = {
            {new JMenuItem("Close")},
            {new JMenuItem("Configure Display")}
        };

        for ( int i=0; i < item.length; i++ ) {
      
            for ( int j=0; j < item[i].length; j++ ) {
            
                // Each item's name is 256 times its menu index plus its item index, so Close is 0
                // and Configure Display is 256.
                item[i][j].setName(""+(256*i+j));
                item[i][j].addActionListener(new  ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        action(event);
                    }
                });
                
                menu[i].add(item[i][j]);
                
            } // for
            
            menubar.add( menu[i] );
            
        }

        JScrollPane pane = new JScrollPane(21,31);
        
        // The width, height and size arguments go straight to the panel; the dialog takes its own
        // size from pack.
        panel = new FsmDispositionPanel(isDefault,status,fsm,width,height,size);
        
        pane.getViewport().add(panel);

        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(menubar,BorderLayout.NORTH);
        this.getContentPane().add(pane,BorderLayout.CENTER);
    
        // Packing first gives the dialog its preferred size before it is moved to x, y. It is made
        // visible last so it appears fully built.
        this.pack();
        this.setLocation(x,y);
        this.setTitle(title+" : "+fsm.getName());
      
        this.setVisible(true);

    }  // setupDialog
    
    public FsmDispositionPanel getPanel() { return panel; }

// METHOD : action(ActionEvent);
// 
// DESCRIPTION : This method performs the actions for the menuItems.

    public void action(ActionEvent event) { } // action

} // FsmNestedDialog
