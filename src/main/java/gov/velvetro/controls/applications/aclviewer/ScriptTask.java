/*
 * Runs one script execution for the Script tab. The constructor builds a single ACL from the user,
 * both text areas and the three substitution fields. Each run shows a status line in the output
 * area and then calls acl.startUp, discarding any exception.
 */
package gov.velvetro.controls.applications.aclviewer;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.oac.clients.acldev.AclRequest;

import javax.swing.JTextArea;
import javax.swing.JTextField;

class ScriptTask implements Runnable
{
    DaqUser user;
    AclViewer AppGUI;
    JTextArea scriptArea;
    JTextArea outArea;
    Read r;
    Convert c;
    String scriptText;
    ACL acl;

    protected final Boolean lock = Boolean.TRUE;

    JTextField subSymbol;
    JTextField subString;
    JTextField subDevice;

    public ScriptTask(DaqUser user, JTextArea scriptArea, JTextArea outArea, JTextField subS, JTextField subD, JTextField subStr)
    {
        //Initialize vars
        this.user = user;
        this.scriptArea = scriptArea;
        this.outArea = outArea;
        this.subSymbol = subS;
        this.subDevice = subD;
        this.subString = subStr;

        // The ACL is created once here, so its cancel flag and the widgets it holds are shared by
        // every run and by the Cancel button.
        acl = new ACL(this.user, this.scriptArea, this.outArea, this.subSymbol, this.subDevice, this.subString);

    }

    public void run()
    {
        try
        {
            // The status text is written before startUp is called, so the user sees it while the
            // ACL call is in progress.
            outArea.setText("Attempting to send...");
            AclRequest aclReq = new AclRequest();
            acl.startUp();

        }
        catch(Exception f)
        {}
    }
}
