/*
 * Forwards FSM queries to a remote XML-RPC service and turns the text replies into arrays. Request
 * strings are split on colons by resolve, and their leading tokens pick a branch by
 * case-insensitive prefix. sendXmlRpcToServer wraps the arguments in a Vector and calls a fixed
 * endpoint, and map parses the reply into String[][], double[][] or double[] according to a format
 * tag. execute opens a Frame menu window, records one source object in the four source fields, or
 * starts and stops a Job whose Run thread polls the server and replays each record into
 * fsmDisposition with its recorded timing. Requests that match no branch are only logged through
 * isThrown.
 */
package gov.velvetro.controls.tools.FsmServer;

import gov.velvetro.controls.applications.FsmBuilder.FsmBuilder;
import gov.velvetro.controls.applications.FsmDisposition.FsmDisposition;
import gov.velvetro.controls.applications.PetriNetBuilder.PetriNetBuilder;
import gov.velvetro.controls.applications.PetriNetDisposition.PetriNetDisposition;
import gov.velvetro.controls.tools.FsmEmulator.ComputeThread;
import gov.velvetro.controls.tools.FsmEmulator.FsmServerInterface;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.apache.xmlrpc.XmlRpcClient;

public class FsmXmlRpcServerInstance implements FsmServerInterface 
{
 /**
  * Source objects set by execute's AssignSource branches; each branch sets one field and nulls the
  * other three, so at most one is non-null after any of them. The Job's Run thread and the Frame
  * menu actions read fsmDisposition.
  */
 private FsmDisposition fsmDisposition = null; 
 private FsmBuilder fsmBuilder = null; 
 
 private PetriNetDisposition pnDisposition = null; 
 private PetriNetBuilder pnBuilder = null; 
  
 // keeper of the state          
 private Job job = null;  
 public FsmXmlRpcServerInstance() {};

 /****************************************************************************************
  * ResolveByToken
  ****************************************************************************************/
 private String [] resolve(String Source, String delim) {                
  // Function to tokenize a string
  StringTokenizer st = new StringTokenizer(Source, delim);
  // Sized from countTokens before iterating, so the array fits exactly; StringTokenizer skips
  // empty fields, so "a::b" with ":" gives {"a","b"}, and an empty source gives a zero-length
  // array.
  String [] dest = new String[st.countTokens()];
  int j = 0;
  while(st.hasMoreTokens()) {
   dest[j]= st.nextToken().trim();
   j++;
  }
  return dest;
 }
 
 
 
 /**
  * Every command string is dispatched through this prefix test, so "READCATEGORY:x" matches
  * "readCategory".
  */
 private boolean startsWith(String s, String word) {
  return (s.toLowerCase().startsWith(word.toLowerCase()));
 }     
 
 private void pln(String s) {
  System.out.println(s);
 }
 
 /**
  * Prints an Exception's text without throwing it and returns true; callers use it as an empty
  * else-if, so an unmatched request is logged and the method returns its default.
  */
 private boolean isThrown(String s) {
  pln(""+new Exception(s+" : NOT FOUND"));
  return true;
 }

 // READ . Reading a full category or several category information
 public Object queryRepository(String sql, Object flag) throws Exception {
  Object data = null; 
  String [] tokens = resolve(sql, ":"); 
  try {
   // Only the first colon-separated token is forwarded. flag must be null, which defaults to 1, or
   // a String holding an integer; any other value makes the cast or parseInt throw, and the
   // exception is rethrown.
   if(startsWith(tokens[0], "readCategory") || startsWith(tokens[0], "getTreeData") || startsWith(tokens[0], "readExtended")) {
    data = map(sendXmlRpcToServer("FSMqueryRepository", new Object [] {tokens[0], new Integer((flag == null) ? 1 : Integer.parseInt((String) flag))}), "String[][]");
   }
   else if(isThrown(sql));
  }
  catch(Exception e) {
   throw e;
  }
  return data;   
 }
 
 
 
 /**
  * data is cast to Object[] first, so a non-array argument throws ClassCastException; no source is
  * handled, so a call only logs and returns 0.
  */
 public int writeRepository(String source, Object data) throws Exception {
  int result = 0; 
  Object [] d = (Object [])data;  
  
  try {
   if(isThrown(source));
  }
  catch(Exception e) {
   throw e;
  }
  return result;
 }



 public Object getFsmData(String fsmObjectId) throws Exception {
 Object data = null;
  
 String [] tokens = resolve(fsmObjectId, ":");     

  try {
   // Expects "object:kind:number". Data, Display and Position need tokens[2] to be an integer and
   // return a double[]; fewer than three tokens raises ArrayIndexOutOfBoundsException.
   if(startsWith(tokens[1], "Data") || startsWith(tokens[1], "Display") || startsWith(tokens[1], "Position")) {
    data = map(sendXmlRpcToServer("FSMgetFsmData", new Object [] {tokens[0], tokens[1], new Integer(Integer.parseInt(tokens[2].trim())) }), "double[]");
   }
   else if(startsWith(tokens[1], "All")) { 
    // Probes whether tokens[2] parses as an int; the parsed value itself is discarded.
    boolean isInt = true; 
    try {
     int d = Integer.parseInt(tokens[2].trim());
    }
    catch(Exception e) {
     isInt = false; 
    }
    
    // The third field is sent as an Integer when it is a whole number, otherwise as text.
    data = map(sendXmlRpcToServer("FSMgetFsmData", new Object [] {tokens[0], tokens[1], isInt ? new Integer(Integer.parseInt(tokens[2].trim())) : tokens[2] }), "double[][]");
   }
   else if(isThrown(fsmObjectId));
  }
  catch(Exception e) {
   throw e;
  }
  return data;  
 }

 

 public int setFsmData(String fsmObjectId, Object data) throws Exception {
 String [] tokens = resolve(fsmObjectId, ":");     
 int result = 0;
 
  try {
   // No id is handled here: the call only logs and returns 0.
   if(isThrown(fsmObjectId));
  }
  catch(Exception e) {
   throw e;
  }
  return result;  
 }                 



 public int mapNameToIndex(String fsmObjectName, String stateName) {
  int result = -1;  
  
  try {
   // The server's Integer reply is unwrapped; any failure, including a reply that is not an
   // Integer, is printed and leaves -1.
   result = ((Integer)sendXmlRpcToServer("FSMmapNameToIndex", new Object [] { fsmObjectName, stateName })).intValue();
  }
  catch(Exception e) {
   e.printStackTrace(); 
  }
  
  return result;      
 }

  
  
 public String mapIndexToName(String fsmObjectName, int intValue) {
   // Returns an empty string without contacting the server.
   return "";
 }

 
 
 public int [] getTypes(String fsm) {
  // Fixed type codes, the same for every fsm argument.
  int [] types = new int [] {1, 6, 2, 3, 4, 5};
  
  return types;
    
 }      
 
 
 public void sendMessageToServer(String fsmNameOrSymbol, Object message) throws Exception {
  
  try {
   // No target is handled: the message is dropped after logging.
   if(isThrown(fsmNameOrSymbol));
  }
  catch(Exception e) {
   throw e;
  }
 } 
 
 public Object execute(String action, Object object) throws Exception {
  Frame frame = null;
  
  // Branches test up to three tokens, and the AssignSource and StartJob branches read s[1] and
  // s[2], so a shorter action throws there. Frame branches return the new window; every other
  // branch returns null.
  String [] s = resolve(action, ":");
  
  try {
   if(startsWith(s[0], "FsmControlsFrame"))                                                   frame = new Frame(0);
   else if(startsWith(s[0], "FsmBuilderFrame"))                                                    frame = new Frame(1);
     
   else if(startsWith(s[0], "PnControlsFrame"))                                                 frame = new Frame(2);
   else if(startsWith(s[0], "PnBuilderFrame"))                                                  frame = new Frame(3);
   
   else if(startsWith(s[0], "AssignSource") && startsWith(s[1], "Fsm") && startsWith(s[2], "Disposition")) {
    this.fsmDisposition = (FsmDisposition) object;
    this.fsmBuilder = null; 
    
    this.pnDisposition = null;
    this.pnBuilder = null;    
   }
   else if(startsWith(s[0], "AssignSource") && startsWith(s[1], "PetriNet") && startsWith(s[2], "Disposition")) {
    this.fsmDisposition = null;
    this.fsmBuilder = null; 
    
    this.pnDisposition = (PetriNetDisposition) object;
    this.pnBuilder = null;    
   }
   else if(startsWith(s[0], "AssignSource") && startsWith(s[1], "Fsm") && startsWith(s[2], "Builder")) {
    this.fsmDisposition = null;
    this.fsmBuilder = (FsmBuilder) object; 
    
    this.pnDisposition = null;
    this.pnBuilder = null;    
   }
   else if(startsWith(s[0], "AssignSource") && startsWith(s[1], "PetriNet") && startsWith(s[2], "Builder")) {
    this.fsmDisposition = null;
    this.fsmBuilder = null; 
    
    this.pnDisposition = null;
    this.pnBuilder = (PetriNetBuilder) object;    
   }
   else if(startsWith(s[0], "Fsm") && startsWith(s[1], "StartJob") && startsWith(s[2], "Repository")) {                         
    // verifyLock runs before the existing job is stopped, so if it throws, the running job keeps
    // going. The new job is registered with the panel of the stored fsmDisposition, which
    // therefore has to be assigned by an earlier AssignSource call.
    FsmDisposition fsmDispositionSource = (FsmDisposition) object;
    
    boolean pingMeOnly =    (fsmDispositionSource.jobStartedBy == 5);  
    fsmDispositionSource.verifyLock(fsmDispositionSource.fsmId);
    if(job != null) job.stopJob();
    
    // The job name carries the current date text and is sent to the server with the fsm id on
    // every start, stop and poll.
    job = new Job(0, "XmlRpcJobAt"+new Date(), fsmDispositionSource.fsmId);        
    fsmDisposition.fsmDispositionPanel.setJob(job); 
    job.startJob();
   }    
   else if(startsWith(s[0], "StopJob")) {
    if(job != null) job.stopJob();
   }
   
   else if(isThrown(action));
  }
  catch(Exception e) {
   throw e;
  }
  return frame;
 
 }
 
 
 
 private Object sendXmlRpcToServer(String method, Object [] args) throws Exception {
 Object result = null;     
 Vector list = null;
    
  try {
   list = new Vector();
   // The arguments are copied into the Vector in their original order, because the client's
   // execute takes positional parameters as a Vector.
   for(int i=0;i<args.length;i++) list.add(args[i]);
   result = sendXmlRpcToServer(method, list);
  }
  catch(Exception e) {
   throw e;
  }
  return result; 
 }// end sendXmlRpcToServer

 

 private Object sendXmlRpcToServer(String method, Vector v) throws Exception { 
  Object result = null;
  XmlRpcClient xmlRpcClient = null;
  String routerHost = "rpc-router.example";
  
  int port = 8080;
  String protocol = "RPC2";
  
  try {
   // A new client is built for each call against a fixed host, port 8080 and path RPC2; any
   // exception propagates to the caller.
   xmlRpcClient = new XmlRpcClient("http://"+routerHost+":"+port+"/"+protocol);
   result = xmlRpcClient.execute(method, v);
  }
  catch(Exception e) {
   throw e;
  }
  return result;
 }// end sendXmlRpcToServer





 /**
  * Replies that are not Strings, or tags that match no branch, come back unchanged. A parse error
  * is printed and the original reply is returned instead of the partly filled array. The
  * "double[][]" test must come before "double[]", since "double[][]" also starts with "double[]".
  */
 private Object map(Object object, String method) {

  Object objectOut = object;
  try {
    if(object instanceof String && method.startsWith("String[][]")) {
     // Rows are separated by '%', and empty rows are skipped, so "a,b%%c" gives two rows.
     StringTokenizer stringTokenizer = new StringTokenizer((String)object, "%");            
     String [] sA = null;
     String [][] sS = new String[stringTokenizer.countTokens()][];
     int i = 0;
                   
     while(stringTokenizer.hasMoreTokens()) {
      String string = stringTokenizer.nextToken().trim();
      // Commas come back as tokens. A comma advances k, and the array is sized by the fields, so
      // "a,b" gives {"a","b"} and "a,,b" gives {"a","","b"}.
      StringTokenizer st = new StringTokenizer(string, ",", true);
      // split with limit -1 keeps trailing empty fields, so "a,b," gives length 3 and the final
      // slot stays "".
      sA = sS[i] = new String[string.split(",", -1).length];
      Arrays.fill(sA, "");
      int kk = 0;
      int k=0;
      while(st.hasMoreTokens()) {
       String string2 = st.nextToken().trim();
        
       sA[k] = (",".equals(string2)) ? sA[k] : string2;
       k = (",".equals(string2)) ? k + 1 : k;
       kk++;  
      }
      i++;
     }
     objectOut = sS;
    }                
    else if(object instanceof String && method.startsWith("double[][]")) {
     StringTokenizer stringTokenizer = new StringTokenizer((String)object, "%");            
     double [] dA = null;
     double [][] dD = new double[stringTokenizer.countTokens()][];
     int i = 0;
                   
     while(stringTokenizer.hasMoreTokens()) {
      String string = stringTokenizer.nextToken().trim();
      StringTokenizer st = new StringTokenizer(string, ",", true);
      // Unfilled slots default to 0.0; a non-numeric field throws NumberFormatException, which
      // aborts the whole conversion.
      dA = dD[i] = new double[string.split(",", -1).length];
    
      int kk = 0;
      int k=0;
      while(st.hasMoreTokens()) {
       String string2 = st.nextToken().trim();
        
       // Same rule as the String case, but empty fields stay 0: "1,,2" gives {1,0,2}.
       dA[k] = (",".equals(string2)) ? dA[k] :  Double.parseDouble(string2);
       k = (",".equals(string2)) ? k + 1 : k;
       kk++;  
      }
      i++;
     }
     objectOut = dD;
    
    }
    else if(object instanceof String && method.startsWith("double[]")) {
     // Values are separated by spaces: "1.5 2 3" gives {1.5, 2.0, 3.0}.
     StringTokenizer stringTokenizer = new StringTokenizer((String)object, " ");            
     double [] dA = null;
     int i = 0;
                   
     dA = new double [stringTokenizer.countTokens()];
                           
     while(stringTokenizer.hasMoreTokens()) {
      String string = stringTokenizer.nextToken().trim();
      
      dA[i] = Double.parseDouble(string);  
      
      i++;
    
     }
     objectOut = dA;
    
    }
    else if(object instanceof String && method.startsWith("FSMget")) {
     // Each 'T' or 'D' character separates records, and ':' separates fields within a record.
     StringTokenizer stringTokenizer = new StringTokenizer((String)object, "TD");            
     double [] dA = null;
     double [][] dD = new double[stringTokenizer.countTokens()][];
     
     int i = 0;
                   
     while(stringTokenizer.hasMoreTokens()) {
      String string = stringTokenizer.nextToken().trim();
      StringTokenizer st = new StringTokenizer(string, ":");
      // Sized by all fields, but non-numeric fields are skipped without advancing k, so "5:abc:2"
      // gives {5.0, 2.0, 0.0}.
      dA = dD[i] = new double[st.countTokens()];
    
      int kk = 0;
      int k=0;
      while(st.hasMoreTokens()) {
       String string2 = st.nextToken().trim();
       
       boolean isDouble = true;
       double temp = 0;
       
       try {
        temp = Double.parseDouble(string2);
       }
       catch(Exception e) {
        isDouble = false;        
       }
       dA[k] = (isDouble) ? temp: dA[k];
       k = (isDouble) ? k + 1: k;
            
       kk++;  
      }
      
      i++;
     
     }
     objectOut = dD;
     
    }
                
  }
  catch(Exception e) {
   e.printStackTrace();   
  }
  return objectOut;
 } 



 public class Job {
  /**
   * type 0 makes Run post replayed records to fsmDisposition; who and id identify the job to the
   * server in every call.
   */
  private int type = 0;    // REPOSITORY, FILESYSTEM
  private String who = "";
  private int id = 0;
  private Run run = null;

  public Job(int type, String who, int id) {
   this.type = type;
   this.who = who;
   this.id = id;
  }

  public void startJob() {
    try {
     Object [] args = {who, new Integer(id)};
     // The server is notified first; if that call throws, the Run thread is never created and the
     // error is only printed.
     sendXmlRpcToServer("FSMstartJob", args);

     run = new Run();
     run.start();
    }
    catch(Exception e) {
     e.printStackTrace();
    }
   }


  public void stopJob() {                                       
   try {
    // Interrupting only cuts a sleep short, because the catch blocks ignore it; the thread
    // finishes its current poll and replay before the loop sees isRunning false. The server is
    // told to stop without waiting for the thread.
    if(run != null) run.isRunning = false;
    if(run != null) run.interrupt();

    Object [] args = {who, new Integer(id)};     
    sendXmlRpcToServer("FSMstopJob", args); 
   }
   catch(Exception e) {
    e.printStackTrace();
   }
  }





  public class Run extends Thread {     
    protected boolean isRunning = true;
    private long last = 0;
    private long start = 0;
    /**
     * update is the poll period in ms; start adds up the ms slept while replaying the previous
     * batch.
     */
    private long update = 5000;
    
    public void run() {    
      long delay = 0;
    
    
     try {
      while(isRunning) {                       
       // wait out whatever is left of the update period after the previous replay
       delay = update - start;

       // With start at 3000 the wait is 2000 ms; after a replay of 5000 ms or more, the delay is
       // zero or negative and the next poll runs at once. Waits of 50 ms or less are skipped, and
       // the first pass waits the full 5000.
       if(delay > 50) try { Thread.sleep(delay); } catch(Exception e) {}
       
       double [][] matrix = get();
       
       // Records come as row triples: row 3i holds the timestamp at [0], and rows 3i+1 and 3i+2 go
       // to ComputeThread.createMatrix. Rows left over beyond a multiple of 3 are ignored.
       int size = (matrix == null) ? 0 : matrix.length/3;       
       start = 0;
       for(int i=0;matrix != null && i<size;i++) {        
        int j = 3*i;
                
        long time = ((long)matrix[j][0]);
        // last persists across polls, so the gap between batches is also replayed; e.g. last 100
        // and time 102 sleeps 2000 ms. The very first record has delta 0, and a negative delta
        // skips the sleep but still lowers start.
        long delta = (last == 0) ? 0 : 1000 * (time - last);  // converted to milliseconds
        last = time;
         
        if(delta > 0) try { Thread.sleep(delta); } catch(Exception e) {}
        
        start = start + delta;
        if(type == 0) FsmDisposition.messagePost(fsmDisposition.fsmFrame, fsmDisposition.fsmDispositionPanel, ComputeThread.createMatrix(matrix[j+1], matrix[j+2]));
        
       }       
      }  
     }
     catch(Exception e) {
      e.printStackTrace();
     }  
    }
    
  
  
    private double [][] get() {
     // Any failure leaves null, which the loop treats as zero records before polling again.
     double [][] matrix = null;
     try {
      Object [] args = {who, new Integer(id)};     
      matrix = (double [][]) map(sendXmlRpcToServer("FSMget", args), "FSMget");  
     }
     catch(Exception e) {
      e.printStackTrace();
     }
     return matrix;
    }
    
  }
  
 }

/**
 * A menu window whose type picks one row of menu specifications from menuNames.
 */
public class Frame extends JFrame {
 private int type = 0;
 
 public Frame(int type) {
  this.type = type;
  setup();
 }
 
 private void setup() {
  String [][] menuNames = null;
  JMenuBar jMenuBar = new JMenuBar();
    
  // In each string the first item is the menu title and the rest are its items; a "!Separator"
  // entry adds a separator line.
  menuNames = new String [][] {{
   "File,Exit"
   ,"Go,Configure Job,!Separator,View Persistent Fsms,!Separator,View Current Jobs,Start Job From Repository, Start job from Local File,Stop Job"
   ,"View,Load View,Save View"
   ,"Options,Expert Login,Logout"
   ,"Help"
  }};
  
  
  for(int i=0;i<menuNames[type].length;i++) {
   String m = menuNames[type][i];
   StringTokenizer st = new StringTokenizer(m,",");
   JMenu jMenu = new JMenu(st.nextToken().trim());
   int a = 0;
   
   while(st.hasMoreTokens()) {
    String s = st.nextToken().trim();
    
    if(s.startsWith("!Separator")) jMenu.addSeparator();
    else {
     JMenuItem jMenuItem = new JMenuItem(s);
     AbstractAction abstractAction = null;
    
     // Actions are bound by menu index i and item position a, and a counts separators too, so Go
     // positions 5, 6 and 7 are Start Job From Repository, Start job from Local File and Stop Job.
     switch(i) {

      case 0:
       switch(a) {
        case 0:
         abstractAction = new AbstractAction() {   // menuFile Array
          public void actionPerformed(ActionEvent exit) {
           fsmDisposition.exitAll();
          }
         };
        break;
         
        default: 
        break;
       }
      break;
      
      case 1:         
       switch(a) {
        case 5:
         abstractAction = new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
           fsmDisposition.launchJob();
          }
         };
        break;
        case 6:
         abstractAction = new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
           fsmDisposition.launchFile();
          }
         };
        break;
        case 7:
         abstractAction = new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
           fsmDisposition.stopJob();
          }
         };
        break;
         
        default:
        break;
       }
      break;


      
      default:
      break;
     }
     
     jMenuItem.addActionListener(abstractAction);
     jMenu.add(jMenuItem);
    }
    a++;
   }
   jMenuBar.add(jMenu);
  }
  setJMenuBar(jMenuBar);
  
  pack();
  // Set after pack, so the fixed 500x500 size replaces the packed size.
  setSize(new Dimension(500,500));

  // The window is displayed during construction, before the constructor returns.
  show();
 }
 
}


}
