/*
 * A thread that runs SaveSystem.doIt away from the caller, with a new SaveSystem for each target.
 * Each constructor fills one source: a single ip, an array of lines, or a vector of node names
 * with an optional SSFrame. run works through lines, then node names, then ip, using dirString as
 * the destination each time. Only the node-name loop checks the cancel flag and reports progress
 * through the frame.
 */
package gov.velvetro.controls.fe.irm.SystemSave;

import java.util.Vector;

public class SaveSystemThread extends Thread{
    String ip = null;
    String lines[] = null;
    Vector<String> nodeNames = null;
    String dirString;
    SaveSystem save;
    /**
     * Set by cancel from the GUI and read by the node-name loop before each node.
     */
    boolean quit = false;
    SSFrame ssFrame;
    public SaveSystemThread(String ip){
        this.ip = ip;
    }
    public SaveSystemThread(String lines[]){
        this.lines = lines;
    }
    public SaveSystemThread(Vector<String> nodeNames, SSFrame ssFrame){
        this.nodeNames = nodeNames;
        this.ssFrame = ssFrame;
        // The destination is copied from the frame only here. Without a frame it stays null until
        // setDirString is called.
        if(ssFrame!=null)
            dirString = ssFrame.dirString;
    }
    public void setDirString(String string) {
        dirString = new String(string);
    }
    /**
     * Treats the first argument as a single address to save.
     */
    public static void main(String args[]){
        SaveSystemThread saveSystemThread;
        saveSystemThread = new SaveSystemThread(args[0]);
        saveSystemThread.start();
    }
    public void cancel(){
        quit = true;
    }
    public void run(){
        System.out.println ("Save systems thread started.");
        if(lines!=null) {
            for(int i=0;i<lines.length;i++) {
                try {
                    save = new SaveSystem();
                    save.doIt(lines[i],dirString);
                }
                catch(Exception e) {
                    if(ssFrame!=null)
                        ssFrame.setStatus("SaveSystem Err: :"+e);
                }
            }
        }
        if(nodeNames!=null) {
            String nodeName;
            for(int i=0;i<nodeNames.size();i++) {
                // Checking at the top of each pass makes a cancel take effect between nodes, never
                // in the middle of one.
                if(quit)
                      break;
                nodeName = nodeNames.elementAt(i);
                // Tells the frame which selection position is about to be saved, before the save
                // itself starts.
                if(ssFrame!=null)
                    ssFrame.callback(i);
                try {
                    if(ssFrame!=null)
                        ssFrame.setStatus("Saveing "+nodeName);
                    save = new SaveSystem();
                    save.doIt(nodeName,dirString);
                }
                catch(Exception e) {
                    // A failure is reported and the loop goes on to the next node.
                    if(ssFrame!=null)
                        ssFrame.setStatus("SaveSystem Err: "+e);
                    else
                        System.err.println("SaveSystem Err: "+e);
                }
            }
        }
        // "Done" is posted once the list loops end, including after a cancel.
        if(ssFrame!=null)
            ssFrame.setStatus("Done");
        if(ip!=null) {
            try {
                save = new SaveSystem();
                save.doIt(ip,dirString);
            }
            catch(Exception e) {
                if(ssFrame!=null)
                    ssFrame.setStatus("SaveSystem Err: :"+e);
                else
                    System.err.println("SaveSystem Err: :"+e);
            }
        }
    }

}
