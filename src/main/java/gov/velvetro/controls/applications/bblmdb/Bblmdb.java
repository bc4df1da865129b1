/*
 * Desktop frame showing one fixed label; main sets up the application manager with the
 * command-line arguments before building the frame.
 */
package gov.velvetro.controls.applications.bblmdb;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import javax.swing.JLabel;

public class Bblmdb extends JControlsFrame
{
    public static void main(String[] args)
    {
        ApplicationManager.init(args);
        new Bblmdb();
    }
    
    protected void jbInit() throws Exception
    {
        JLabel label;

        setTitle("Bblmdb");

        label = new JLabel("Controls Framework");

        getContentPane().add(label);
    }

}
