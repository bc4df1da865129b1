/*
 * Starts a local callback listener and then asks a remote XML-RPC service, through its startList
 * method, to begin a list of device readings tied to this host and port. Connect, disconnect and
 * callback events arrive through the CallbackHandler methods, which only print them.
 */
package gov.velvetro.controls.daq.oac.clients.eminos;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Date;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;

public class Test implements CallbackHandler
{
    static String _devices[] = {"E:MGSP", "E:HADMDS[]", "Z:T1S1DS"};

    //----------------------------------------------------------------
    static String devices[] = {
        "G:E29SNC", "G:EA9SNC", "G:E35SNC", "G:E02SNC", "E:HADMDS[]", "E:MMA1DS[]",
  	    "E:MMA2DS[]", "E:MMA3DS[]", "E:HADMHM", "S:SF49DS[]", "S:SF49HM", "S:SF49VM", "S:SF49HS",
  	    "S:SF49VS", "S:SF49HI", "S:SF49HF", "S:SF49VI", "S:SF49VF", "Z:T1S1DS[]", "Z:T1FF0D", "Z:T1FF1D", 
        "M:TOR105", "M:TOR109", "M:BI100", "M:BPV100", "M:BPH103", "M:BPV104", "M:BPH105", "M:BPV106",
  	    "M:BPH107", "M:BPV107", "M:BI108", "M:LM100A", "M:LM100B", "M:LM100C", "M:LM100D", "M:LM100E", 
        "M:LM100F", "M:LM100G", "M:LM100H", "M:LM100I", "M:LM100J", "M:LM101A", "M:LM101B", "M:LM102A",
  	    "M:LM102B", "M:LM102C", "M:LM102D", "M:LM103", "M:LM104", "M:LM105A", "M:LM105B", "M:LM105C",
        "M:LM106", "M:LM107A", "M:LM107B", "M:LM108", "R:BP1COD[]", "E:MGSP", "Z:MJY1DS[]",
  	    "Z:HADMTS[0:999]", "Z:TSTBIG[0:999]",    
  	    "E:M114DS[]", "E:M115DS[]", "E:M117DS[]", "E:M121DS[]", "E:MTGTDS[]", 
        "E:M101DS[]", "E:M105DS[]", "E:M107DS[]", "E:M108DS[]", "E:M112DS[]" 
    };
     
    static String __devices[] = {"E:HADMDS[]","E:MMA1DS[]","E:MMA2DS[]",
        "E:MMA3DS[]","Z:MJY1DS[]","Z:MJY2DS[]","Z:MJY3DS[]","Z:MJY4DS[]",
        "E:M114DS[]","E:M115DS[]","E:M117DS[]","E:M121DS[]","E:MTGTDS[]",
        "E:M101DS[]","E:M105DS[]","E:M107DS[]","E:M108DS[]","E:M112DS[]"};
    //----------------------------------------------------------------

    // ---------------- CallbackHandler Interface ----------------------

    @Override
    public void handleConnect(String id)
    {
        System.out.println("Connect: "+id);
    }

    @Override
    public void handleDisconnect(String id)
    {
        System.out.println("Disconnect: "+id);
    }

    @Override
    public void handleCallback(CallbackData[] d)
    {
        // Prints only how many entries arrived in the batch and the local arrival time, not their
        // values.
        System.out.println("Callback: "+d.length+" devices @ "+new Date());
    }

    // ----------------- Testing -----------------------

    public static void main(String args[])
    {
        int port = 10003;
        Vector<String> dl = new Vector<>();
        Vector<Serializable> p = new Vector<>();
        // The listener is started before the request is sent, and the same port value is later put
        // into the request parameters.
        CallbackThread.start(port,new Test());

        try {

            // Only the devices array is sent, copied in its declared order.
            for(int ii = 0; ii < devices.length; ii++) {
                dl.add(devices[ii]);
            }

            p = new Vector<>();
            // startList takes positional parameters in this order: local host name, callback port,
            // device name list, the request string, then 500.
            p.add(InetAddress.getLocalHost().getHostName());
            p.add(new Integer(port));
            p.add(dl);
            p.add("e,2,e,1000");
            p.add(new Integer(500));

            XmlRpcClient xmlrpc = new XmlRpcClient("http://controls.example/minos");

            xmlrpc.execute("startList",p);

        } catch(Exception e) {
            System.out.println(e);
        }
    }
}
