/*
 * Opens a window holding one CrateStatus panel; the constructor calls init, which adds the panel,
 * colours the content pane, sizes the frame and shows it.
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.db.DbServer;

import javax.swing.JFrame;

public class CrateStatusFrame extends JFrame implements DbServer.Constants
{
    private static final long serialVersionUID = 1L;

    /**
    * Constructor
    **/
    public CrateStatusFrame()
    {
        init();
    }

    /**
    * method - init
    **/
    public void init()
    {
        // With no constraint the default BorderLayout places the panel in the centre, stretching
        // it to fill 800x600 whatever its size hints.
        getContentPane().add(crateStatus);
        getContentPane().setBackground
                    (DeviceToolManager.JCOMPONENT_BACKGROUND);

        this.setSize(800,600);
        setVisible(true);
    }

    //====================================================================
    // property
    //====================================================================
        /* Graphic UI Components */
        private CrateStatus crateStatus = new CrateStatus();
}
