/*
 * Runs the DAE application as a Swing applet: init calls DAE's main entry with null arguments, and
 * stop and destroy do nothing.
 */
package gov.velvetro.controls.servers.dae;

import javax.swing.JApplet;

public class DAEApplet extends javax.swing.JApplet
{
    private static final long serialVersionUID = 3881620833539539080L;
    DAE dae = null ;
    public DAEApplet() {}
    public void stop() {}
    public void destroy() {}
    
    /**
     * Starts the DAE application inside the applet.
     */
    public void init()
    {  
        DAE.main(null) ;
    }

}
