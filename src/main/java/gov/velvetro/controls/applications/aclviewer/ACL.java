/*
 * Runs the script from a text area on a card picked at random from the G:ACLSLT table and shows
 * the card's reply in an output area. startUp does the whole sequence: it splits the substitution
 * fields, tries up to four cards until a start request is accepted, polls that card's buffer for
 * at most 60 seconds, then reports a failure or sends a cancel or completion request. The three
 * request methods each pack an AclRequest and write its bytes as doubles through Setting. The
 * cancel flag is guarded by lock, and startUp checks it on every pass of both loops.
 */
package gov.velvetro.controls.applications.aclviewer;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.oac.clients.acldev.AclRequest;
import gov.velvetro.controls.framework.ApplicationManager;

import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTextArea;
import javax.swing.JTextField;

public class ACL
{
    String script;
    Convert convert;
    Read read;
    Setting setting;
    double[] conScript;
    public DaqUser user;
    AclRequest req = new AclRequest();
    JTextArea outTextArea;
    JTextArea scriptArea;
    boolean cancel = false;
    String[] newSymbol;
    String[] newDevice;
    String[] newString;
    JTextField subSymbol;
    JTextField subDevice;
    JTextField subString;
    protected final Boolean lock = true;

    public ACL(DaqUser _user, JTextArea _scriptArea, JTextArea _outTextArea, JTextField _subSymbol, JTextField _subDevice, JTextField _subString) 
    {
        user = _user;
        outTextArea = _outTextArea;
        scriptArea = _scriptArea;
        subSymbol = _subSymbol;
        subDevice = _subDevice;
        subString = _subString; 
    }

    public boolean getCancel() 
    {   synchronized(lock)
        {
            return cancel;
        }
    }
   
    public void setCancel(boolean _cancel) 
    {   synchronized(lock)
        {
            cancel = _cancel;
        }
    }
   
    public void startUp()
    {   
        String scriptSymbol = subSymbol.getText().trim();
        String scriptDevice = subDevice.getText().trim();
        String scriptString = subString.getText().trim();
        // An empty field gives an empty array, whereas splitting an empty string would give one
        // empty element; splitting on a single space leaves empty tokens where spaces repeat.
        if (scriptSymbol.isEmpty()) 
        {
            newSymbol = new String[0];
        }
        else 
        {
            newSymbol = scriptSymbol.split(" ");
        }
        if (scriptDevice.isEmpty()) 
        {
            newDevice = new String[0];
        }
        else 
        {
            newDevice = scriptDevice.split(" ");
        }
        if (scriptString.isEmpty()) 
        {
            newString = new String[0];
        }
        else 
        {
            newString = scriptString.split(" ");
        }
        String berr = null;
        script = scriptArea.getText();
        // Replaces the user given to the constructor with the application's current one before
        // Read and Setting are built from it.
        user = (DaqUser) ApplicationManager.getDaqUser();
        read = new Read(user);
        setting = new Setting(user);
        convert = new Convert();
        int run = 0;
        // Both loops reuse this first value: mid / 4096 is the highest card number, and mid % 4096
        // sets the per-node stride into the card's buffer.
        int mid = (int)read.readme("G:ACLSLT",12,0,4, run)[0];
        boolean done = false;
        boolean set = false;
        int counter = 0;
        int card = 0;
        int node = 0;
        // The loop below ends when a start request succeeds, when a negative node is read
        // (recorded in set), after max failed sends, or on cancel; a negative node does not count
        // as an attempt.
        int max = 4;
        // pick a random card and send the request, retrying up to max times
        while(!getCancel() && counter < max && !set && !done)
        {
            int nodeRange = mid / 4096 ;
            // Each pass picks a new card from 1 to mid / 4096, so a retry may pick the same card
            // again.
            card = new Random().nextInt(nodeRange) + 1;
            node = (int)read.readme("G:ACLSLT", 12, 4 * card, 4, run)[0];
            if(node < 0) 
            {
                set = true;
            }
            else 
            {
            counter++;
                try
                { 
                    requestStart(card, node, script);
                    done = true;
                }
                catch(Exception ex)
                {
                    // retried on the next pass
                }
            }
        } 
        // Polling runs only after a start request succeeded, reading repeatedly with no pause
        // until cancel, 60000 ms, or non-warning text. Example: mid % 4096 = 3 gives len = 512, so
        // node 2 reads from offset 2048.
        long startTime = System.currentTimeMillis();
        boolean fiveMinute = false;
        boolean hasData = false;
        double[] result;
        // poll the card for the script output until data arrives or time runs out
        while(!getCancel() && !fiveMinute && !set && (done || counter < max) && !hasData)
        {
            int len = 2048 / (mid % 4096 + 1);
            result = read.readme("G:ACLD0" + card, 12, 2 * len * node, 4096, run);
            try
            {
                berr = convert.doubleToString(result);
            }
            catch(Exception ex)
            {
                // Output that cannot be converted counts as no data, so polling goes on.
                berr = "";
            }
            long currentTime = System.currentTimeMillis();
            if(currentTime > startTime + 60000)
            {
                fiveMinute = true;
            }
            // Text beginning with "Warning" is shown but polling goes on; any other non-empty text
            // ends the loop.
            if(!berr.startsWith("Warning") && !berr.equals(""))
            {
                hasData = true;
            }
            if (!berr.equals(""))
            {
                if(berr.startsWith("Data:")) 
                {
                    // Keeps the text after the first "Data:" minus its next four characters, so
                    // "Data:0012done" shows as "done".
                    berr = berr.split("Data:")[1].substring(4);
                }
                outTextArea.setText(berr);
            }
        }
        // Outcomes are checked in this order, so a negative node outranks a timeout and a timeout
        // outranks cancellation; only a normal finish sends the completion request.
        if (set)
        {
            outTextArea.setText("Setting Fail");
        }
        else if (fiveMinute)
        {  
            outTextArea.setText("ACL script timed out");
        }
        else if (counter >= max && !done) 
        {
            outTextArea.setText("Retry fail");
        }
        else if (getCancel())   
        {   
            outTextArea.setText("Cancelled");
            try
            {
                
                // Cancel and completion go to the card and node of the accepted start request;
                // failures are only logged.
                requestCancel(card, node);    
            }
            catch(Exception ex1)
            {
                Logger.getLogger(ACL.class.getName()).log(Level.SEVERE, null, ex1);
            }
        }
        else
        {
            try
            {
                
                requestCompleted(card, node);    
            }
            catch(Exception ex1)
            {
                Logger.getLogger(ACL.class.getName()).log(Level.SEVERE, null, ex1);
            }
        }
        
    }

    /**
     * Encodes the field script, not the parameter, along with the substitution arrays from
     * startUp, as a mode 1 request; exceptions propagate so startUp retries with another card.
     */
    public void requestStart(int card, int node, String script) throws Exception
    {
        try 
        { 
            outTextArea.setText("Sending request...");
            AclRequest myRequest = new AclRequest();
            myRequest.aclID = AclViewer.ACLID;
            myRequest.mode = 1;
            myRequest.scriptInfo.ACLCode = this.script;
            myRequest.scriptInfo.returnSymbols = newSymbol;
            myRequest.scriptInfo.substituteDevices = newDevice;
            myRequest.scriptInfo.substituteStrings = newString;
            setting.set("G:ACLD0" + card, 13, node, 0, byteToDouble(myRequest.compress()));
        }
        catch(Exception ex) 
        {
            throw ex;
        }

    }

    /**
     * Same encoding as requestStart, but mode 3 and no script information.
     */
    public void requestCancel(int card, int node) throws Exception
    {
        try 
        {
            AclRequest myRequest = new AclRequest();
            myRequest.aclID = AclViewer.ACLID;
            myRequest.mode = 3;
            setting.set("G:ACLD0" + card, 13, node, 0, byteToDouble(myRequest.compress()));
        }
        catch(Exception ex) 
        {
            throw ex;
        }

    }

    public void requestCompleted(int card, int node) throws Exception
    {
        try 
        {
            AclRequest myRequest = new AclRequest();
            myRequest.aclID = AclViewer.ACLID;
            myRequest.mode = 2;
            setting.set("G:ACLD0" + card, 13, node, 0, byteToDouble(myRequest.compress()));
        }
        catch (Exception ex) 
        {
            throw ex;
        }
    }

    /**
     * Widens each signed byte to a double, keeping the length, so 0x7F becomes 127.0 and 0xFF
     * becomes -1.0.
     */
    public double[] byteToDouble(byte[] myByte)
    {
        double[] myDouble = new double[myByte.length];
        for(int j = 0; j < myDouble.length; j++)
        {
             myDouble[j] = (double)myByte[j];
        }
        return myDouble;
    }

}
