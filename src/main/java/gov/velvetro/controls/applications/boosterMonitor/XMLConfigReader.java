/*
 * Reads an XML configuration file in two steps: validate() parses it with a validating DOM parser
 * and keeps the Document, then parseFile() walks the root element's AccDevice and Snapshot
 * children into parallel vectors stored under fixed keys in configTable. The getters copy those
 * vectors into plain arrays, so index i of every accelerator getter describes the same AccDevice,
 * and index i of every snapshot getter the same Snapshot. The class is its own SAX ErrorHandler:
 * it counts warnings and recoverable errors in two static vectors and stops the parse on a fatal
 * error. Each Action element names a class in this package, which getTheAction creates by
 * reflection and hands the element's text. main runs the whole sequence on one file and prints the
 * result.
 */
package gov.velvetro.controls.applications.boosterMonitor;

import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XMLConfigReader
implements ErrorHandler
{

    //
    // Data
    //
    protected static Vector<SAXParseException> wVec;
    /**
     * Both vectors are static, so all readers share them. Each constructor call replaces them with
     * empty vectors, which discards the counts gathered by any earlier reader. warning() and
     * error() append to them.
     */
    protected static  Vector<SAXParseException> eVec;
    private String fileName;
    /**
     * The parser and factory are built once by initParser; the parser stays null if that fails.
     */
    DocumentBuilder parser;
    DocumentBuilderFactory factory;
    /**
     * Set by validate(). parseFile() reads it, so parseFile() throws NullPointerException if
     * validate() was never called or its parse threw before assigning.
     */
    Document document;
    DocumentType docType;
    /**
     * Filled only by a successful parseFile(). Most keys map to Vectors, while "MaxPerJob" and
     * "MaxSnapPerJob" map to Integers. Until then, every getter finds no key and returns an empty
     * array or 0.
     */
    Hashtable<String, Object> configTable;

    //
    // Constructors
    //
     public XMLConfigReader(String cfile) {
          fileName = cfile;
          configTable = new Hashtable(100);

          // Replacing the shared vectors here resets the warning and error counts that validate()
          // checks.
          wVec = new Vector<SAXParseException>();
          eVec = new Vector<SAXParseException>();

          parser = null;
          factory = null;
          document = null;
          docType = null;

          // Built eagerly so validate() can be called right after construction; a failure here is
          // only printed.
          initParser ();

     }
     
     //Initializes the DOM parser
     private void initParser () {
         
         // With validation on, the parser checks the document against the DTD it declares. It
         // reports violations to the ErrorHandler instead of throwing them.
         try
         {
            // create the factory.
            factory =
            DocumentBuilderFactory.newInstance();

            // turn on the validation feature
            factory.setValidating(true);
            // Dropping comments means no #comment nodes reach parseFile(), which would otherwise
            // report them as unexpected and fail.
            factory.setIgnoringComments(true);
            // and then create the parser
            parser = factory.newDocumentBuilder();
            // Registering this object routes parser problems to warning(), error() and
            // fatalError() below.
            parser.setErrorHandler(this);
         }
         catch (Exception e)
         {
             // After a failure the parser stays null, so a later validate() throws
             // NullPointerException inside its try and returns false.
             System.err.println("error: Unable to instantiate parser (DOM)");
         }  
     }
 
     // validate file if it adheres to the XML grammer.
     public boolean validate() {
         
         // rvalue turns false only when parsing throws, that is on a fatal error rethrown by
         // fatalError() or on an I/O or setup failure. Recoverable validation errors are counted
         // and printed but leave the result true.
         boolean rvalue = true;
         
         try { 
            // Just parse the doc and do the needed validation.             
            document = parser.parse(fileName);
            docType = document.getDoctype();
            
            // The vectors are not cleared between calls, so a second validate() on the same reader
            // adds to the counts from the first.
            if (eVec.size() == 0 && wVec.size() == 0) {
                System.out.println("Valid Document of Type " + docType);
            } 
            else {
                System.err.print("Total Parse Warnings:" + wVec.size() + "\n");
                System.err.print("Total Parse Errors  :" + eVec.size() + "\n");
                System.out.println("Invalid Document of Type " + docType);
            }

         }
         catch (SAXParseException e) { 
            // Reached when fatalError() rethrows; printError has already shown the details.
            System.out.println("SAXParseException: parsing has been terminated");
            rvalue = false;
         }
         catch (Exception e)
         {
            System.err.println("Exception: "+e.getMessage());
            rvalue = false;
            // A SAXException may wrap another exception. When it does, the wrapped exception's
            // trace is printed in place of the wrapper's.
            Exception se = e;
            if (e instanceof SAXException) {
               se = ((SAXException)e).getException();
            } 

            if (se != null) {
               se.printStackTrace(System.err);
            } else {
               e.printStackTrace(System.err);
            } 
         } 

         return rvalue;
     }


     /**
      * Must run after validate() has set document. The Document's children are the doctype and the
      * root element; only the root has attributes, and its element children become entries.
      * Returns false if any unexpected element was seen, in which case nothing is put into
      * configTable and every getter keeps its empty result.
      */
     public boolean parseFile() {
         boolean rvalue = true;
         
         // Parse File
       
         NodeList parents = document.getChildNodes();       
         
         // configuration table Variables.
         int jbmax = 3;
         // Defaults used when the root lacks MaxPerJob or MaxSnapPerJob. They reach the table only
         // on success; otherwise getMaxPerJob() returns 0, not 3.
         int sjbmax = 1;
         
         // The accelerator vectors are filled in lock step, one add each per AccDevice, so index i
         // refers to the same device in every vector. The snapshot vectors do the same for each
         // Snapshot. A new attribute needs an add in its branch to keep the lengths equal.
         Vector<String>   devices = new Vector<String>();	//Device Names
         Vector<String>   clocks = new Vector<String>();	//Clock Names
         Vector<Long>   delays = new Vector<Long>();		//Clock Delays
         Vector<Integer>  deviceLengths = new Vector<Integer>();	//Device Lengths 		
         Vector<Integer>  offsets = new Vector<Integer>();		//Device offsets 		
         Vector<Integer>  statWindowSizes = new Vector<Integer>();	// Window sizes
         Vector<Boolean>  fifoFlags = new Vector<Boolean>();	// Fifo flags
         Vector<Boolean>  aflags = new Vector<Boolean>(); // Array flags
         Vector<Boolean>  danalFlags = new Vector<Boolean>(); // Default Analysis Flag
         Vector<Vector>  actions = new Vector<Vector>(); // action classes

         Vector<String>   sdevices = new Vector<String>();	//Snapshot Device Names
         Vector<String>   sclocks = new Vector<String>();	//Snapshot Clock Names
         Vector<Long>   sdelays = new Vector<Long>();		//Snapshot Clock Delays
         Vector<Integer>  sdeviceLengths = new Vector<Integer>();	//Snapshot Device Lengths 		
         Vector<Integer>  soffsets = new Vector<Integer>();		//Snapshot Device offsets 		
         Vector<Integer>  sstatWindowSizes = new Vector<Integer>();	//Snapshot Window sizes
         Vector<Boolean>  sfifoFlags = new Vector<Boolean>();	//Snapshot Fifo flags
         Vector<Integer>  srates = new Vector<Integer>();  // Snapshot rates
         Vector<Boolean>  sdanalFlags = new Vector<Boolean>(); // Default Analysis Flag
         Vector<Vector>  sactions = new Vector<Vector>(); // action classes

         for (int i = 0; i < parents.getLength(); i++) {
             
             Node node = parents.item(i);
             // getAttributes() is null for the doctype node, so only the root element's attributes
             // are read.
             NamedNodeMap nodeAttrs = node.getAttributes();
 
             if ( nodeAttrs != null) {
                 for (int j = 0; j < nodeAttrs.getLength(); j++) {
                    Node attr    = nodeAttrs.item(j);
                    String aname = attr.getNodeName();
                    String avalue = attr.getNodeValue();
                     
                    if (aname.compareTo("MaxPerJob") == 0) {
                        // new Integer throws NumberFormatException for non-numeric text. It is not
                        // caught, so it leaves parseFile() as an exception.
                        jbmax = (new Integer(avalue)).intValue();
                    }
                    if (aname.compareTo("MaxSnapPerJob") == 0) {
                        sjbmax = (new Integer(avalue)).intValue();
                    }
                                         
                 }
            }
             
             // For the doctype this list is empty; for the root it holds the device elements and
             // the whitespace text between them.
             NodeList dnodes = node.getChildNodes();
             for (int k=0; k<dnodes.getLength(); k++) {
                  Node child = dnodes.item(k);
                  String cname = child.getNodeName();
                  // get data
                  boolean atag = false;
                  boolean stag = false;
                  
                  if (cname.compareTo("AccDevice") == 0) {
                      atag = true;                      
                  }  
                  else if (cname.compareTo("Snapshot") == 0) {
                      stag = true;                  
                  }
                  else if (cname.compareTo("#text") == 0) {
                      // Whitespace between elements appears as #text nodes and is skipped.
                      continue;                  
                  }
                  else {
                      // Any other node marks the whole parse as failed. Scanning still continues,
                      // so every unexpected name is reported.
                      System.out.println(cname + " is unxepected");
                      rvalue = false;
                      continue;
                  }
                  
                  // A fresh list per entry, so each device or snapshot owns its own actions.
                  Vector<BMAction>  subActions = new Vector<BMAction>();
                  NodeList anodes = child.getChildNodes();
                  for (int aj=0; aj<anodes.getLength(); aj++) {
                      Node achild = anodes.item(aj);
                      String aname = achild.getNodeName();
                      if   (aname.compareTo("Action") == 0) {
                        // The Action's text is its parameter string. An empty Action element has
                        // no first child, so this call throws NullPointerException.
                        String ptext = achild.getFirstChild().getNodeValue();
                        NamedNodeMap anodeAttrs = achild.getAttributes();
                        for (int ak = 0; ak < anodeAttrs.getLength(); ak++) {
                           Node aattr = anodeAttrs.item(ak);
                           String tname = aattr.getNodeName();
                           String tvalue = aattr.getNodeValue();
                           
                           if (tname.compareTo("Name")  == 0) {
                             // The Name attribute is a simple class name inside this package. For
                             // example, Name="Foo" loads
                             // gov.velvetro.controls.applications.boosterMonitor.Foo. An Action
                             // without a Name attribute adds nothing.
                             String theMethod = "gov.velvetro.controls.applications.boosterMonitor."+tvalue;
                             
                             // getTheAction returns null when the class cannot be created, and
                             // that null is stored in the list unchanged.
                             BMAction theAction = getTheAction (theMethod, ptext);
                             subActions.add(theAction);
                           }
                        }
                      }
                      else if   (aname.compareTo("#text") == 0) {
                       
                      }
                      else {
                        // Unexpected elements inside a device also fail the whole parse, not just
                        // this entry.
                        System.out.println(aname+" is unxepected");
                        rvalue = false;
                      }
                  }
  
                  NamedNodeMap cnodeAttrs = child.getAttributes();
                  if (cnodeAttrs != null) {
                      // These are the defaults for attributes an element omits. For example, an
                      // AccDevice with only Name gets delay 0, offset 0, window 20, length 1,
                      // array flag off, FIFO on and default analysis on.
                      long dly = 0;
                      int off = 0;
                      int ws = 20;
                      int dln = 1;
                      boolean aflag = false;
                      boolean fflag = true;
                      boolean danal = true;
                      int srate = 50;
                      String device = "";
                      String clockn = "";
                      
                      for (int j = 0; j < cnodeAttrs.getLength(); j++) {
                          Node attr    = cnodeAttrs.item(j);
                          String aname = attr.getNodeName();
                          String avalue = attr.getNodeValue();
                          
                          if (aname.compareTo("Name") == 0) {                      
                             device = avalue; 
                          } 
                          else if (aname.compareTo("ClockName") == 0) {                      
                            clockn = avalue;
                          } 
                          else if (aname.compareTo("ClockDelay") == 0) {                      
                            // ClockDelay is parsed as an int and then widened. A value beyond the
                            // int range therefore throws NumberFormatException, even though it is
                            // stored as a Long.
                            dly = (new Integer(avalue)).intValue();
                          }
                          else if (aname.compareTo("Length") == 0) {
                            dln = (new Integer(avalue)).intValue();
                          } 
                          else if (aname.compareTo("Offset") == 0) {
                            off = (new Integer(avalue)).intValue();
                          } 
                          else if (aname.compareTo("WinSize") == 0) {
                            ws = (new Integer(avalue)).intValue();
                          } 
                          else if (aname.compareTo("Type") == 0) {
                            aflag = false;
                            // Only the exact lowercase text true sets the array flag; any other
                            // value, including TRUE, leaves it false.
                            if (avalue.compareTo("true") == 0) aflag = true;
                          } 
                          else if (aname.compareTo("Fifo") == 0) {
                            fflag = true;
                            // Fifo and DefaultAnalysis work the other way round: only the exact
                            // text false turns them off.
                            if (avalue.compareTo("false") == 0) fflag = false;
                          }
                          else if (aname.compareTo("DefaultAnalysis") == 0) {
                            danal = true;
                            if (avalue.compareTo("false") == 0) danal = false;
                          } 
                          else if (aname.compareTo("Rate") == 0) {
                            // Rate is read for both tags but stored only for Snapshot, and Type is
                            // stored only for AccDevice. Attributes with any other name are
                            // ignored.
                            srate = (new Integer(avalue)).intValue();
                          } 
                      }
                      
                      if (atag) {
                         // add the data
                         devices.add(device);
                         clocks.add(clockn);
                         delays.add(new Long(dly));
                         deviceLengths.add(new Integer(dln));
                         offsets.add(new Integer(off));
                         statWindowSizes.add(new Integer(ws));
                         fifoFlags.add(new Boolean (fflag));
                         aflags.add(new Boolean(aflag));
                         danalFlags.add(new Boolean(danal));
                         // The action list takes the same position as the device's other values,
                         // so getAccActions()[i] belongs to getDeviceNames()[i].
                         actions.add(subActions);
                      }
                      else if (stag) {
                         // add the data
                         sdevices.add(device);
                         sclocks.add(clockn);
                         sdelays.add(new Long(dly));
                         sdeviceLengths.add(new Integer(dln));
                         soffsets.add(new Integer(off));
                         sstatWindowSizes.add(new Integer(ws));
                         sfifoFlags.add(new Boolean (fflag));
                         srates.add(new Integer(srate));
                         sdanalFlags.add(new Boolean(danal));
                         sactions.add(subActions);
                      }    
                  }
             }
         }


         
         // All or nothing: one unexpected element anywhere skips every put. A later successful
         // call replaces the earlier vectors under the same keys.
         if (rvalue == true) {          
             configTable.put("MaxPerJob", new Integer(jbmax));
             configTable.put("DeviceNames", devices);
             configTable.put("ClockNames", clocks);
             configTable.put("ClockDelays", delays);
             configTable.put("DeviceLengths", deviceLengths);
             configTable.put("DeviceOffsets", offsets);
             configTable.put("WindowSizes", statWindowSizes);
             configTable.put("FifoFlags", fifoFlags);
             configTable.put("ArrayFlags", aflags);
             configTable.put("AccActions", actions);
             configTable.put("AccDefaultAnalysisFlags", danalFlags);
            
             configTable.put("MaxSnapPerJob", new Integer(sjbmax));
             configTable.put("SnapDeviceNames", sdevices);
             configTable.put("SnapClockNames", sclocks);
             configTable.put("SnapClockDelays", sdelays);
             configTable.put("SnapDeviceLengths", sdeviceLengths);
             configTable.put("SnapDeviceOffsets", soffsets);
             configTable.put("SnapWindowSizes", sstatWindowSizes);
             configTable.put("SnapFifoFlags", sfifoFlags);
             configTable.put("SnapRates", srates);
             configTable.put("SnapActions", sactions);
             configTable.put("SnapDefaultAnalysisFlags", sdanalFlags);
         }
         
         
         return rvalue;
     }
     
     /**
      * The value is read back through toString() and Integer parsing. A result of 0 means
      * parseFile() has not succeeded on this reader.
      */
     public int getMaxPerJob() {
        int rint = 0;
        String key = "MaxPerJob";
        
        if (configTable.containsKey(key)) 
          rint =  new Integer(configTable.get(key).toString()).intValue();
        return rint;
     }
     
     public int getMaxSnapPerJob() {
        int rint = 0;
        String key = "MaxSnapPerJob";
        
        if (configTable.containsKey(key)) 
          rint =  new Integer(configTable.get(key).toString()).intValue();
        return rint;
     }
     
     /**
      * Copies the stored Vector into a new array. The result is empty before a successful
      * parseFile(), and afterwards its length equals that of every other accelerator getter.
      */
     public String [] getDeviceNames() {
         String [] rlist = new String[0];
         String key = "DeviceNames";
         
         if (configTable.containsKey(key)) {
             Vector v = (Vector)configTable.get(key);
             int n = v.size();
             rlist = new String[n];
             for (int i=0; i<n; i++) {
               rlist[i] = (String)v.get(i);  
             }
         }
          
         return rlist;   
     }
     
     /**
      * Same as getDeviceNames, but over the Snapshot entries; its length matches the other
      * snapshot getters.
      */
     public String [] getSnapDeviceNames() {
         String [] rlist = new String[0];
         String key = "SnapDeviceNames";
         
         if (configTable.containsKey(key)) {
             Vector v = (Vector)configTable.get(key);
             int n = v.size();
             rlist = new String[n];
             for (int i=0; i<n; i++) {
               rlist[i] = (String)v.get(i);  
             }
         }
          
         return rlist;   
     }
     
     public String [] getClockNames() {
         String [] rlist = new String[0];
         String key = "ClockNames";
         
         if (configTable.containsKey(key)) {
             Vector v = (Vector)configTable.get(key);
             int n = v.size();;
             rlist = new String[n];
             for (int i=0; i<n; i++) {
               rlist[i] = (String)v.get(i);  
             }
         }
         return rlist;   
     }
   
     public String [] getSnapClockNames() {
         String [] rlist = new String[0];
         String key = "SnapClockNames";
         
         if (configTable.containsKey(key)) {
             Vector v = (Vector)configTable.get(key);
             int n = v.size();;
             rlist = new String[n];
             for (int i=0; i<n; i++) {
               rlist[i] = (String)v.get(i);  
             }
         }
         return rlist;   
     }
   
     /**
      * Each Long is turned back into a long through its string form. For example, a stored 12
      * becomes "12" and then 12L.
      */
     public long [] getClockDelays() {
         long [] rlist = new long[0];
         String key = "ClockDelays";
         
         if (configTable.containsKey(key)) {
             Vector v = (Vector)configTable.get(key);
             int n = v.size();
             rlist = new long[n];
             for (int i=0; i<n; i++) {
               rlist[i] =  new Long(v.get(i).toString()).longValue();  
             }
         }
         return rlist;    
     }
     
     public long [] getSnapClockDelays() {
         long [] rlist = new long[0];
         String key = "SnapClockDelays";
         
         if (configTable.containsKey(key)) {
             Vector v = (Vector)configTable.get(key);
             int n = v.size();
             rlist = new long[n];
             for (int i=0; i<n; i++) {
               rlist[i] =  new Long(v.get(i).toString()).longValue();  
             }
         }
         return rlist;    
     }
     
     public int [] getDeviceLengths() {
         int [] rlist = new int[0];
         String key = "DeviceLengths";
         
         if (configTable.containsKey(key)) {
             Vector v = (Vector)configTable.get(key);
             int n = v.size();
             rlist = new int[n];
             for (int i=0; i<n; i++) {
               rlist[i] =  new Integer(v.get(i).toString()).intValue();  
             }
         }
         return rlist;    
     }
     
     public int [] getSnapDeviceLengths() {
         int [] rlist = new int[0];
         String key = "SnapDeviceLengths";
         
         if (configTable.containsKey(key)) {
             Vector v = (Vector)configTable.get(key);
             int n = v.size();
             rlist = new int[n];
             for (int i=0; i<n; i++) {
               rlist[i] =  new Integer(v.get(i).toString()).intValue();  
             }
         }
         return rlist;    
     }
     
     public int [] getDeviceOffsets() {
         int [] rlist = new int[0];
         String key = "DeviceOffsets";
         
         if (configTable.containsKey(key)) {
             Vector v = (Vector)configTable.get(key);
             int n = v.size();
             rlist = new int[n];
             for (int i=0; i<n; i++) {
               rlist[i] =  new Integer(v.get(i).toString()).intValue();  
             }
         }
         return rlist;    
     }
     
     public int [] getSnapDeviceOffsets() {
         int [] rlist = new int[0];
         String key = "SnapDeviceOffsets";
         
         if (configTable.containsKey(key)) {
             Vector v = (Vector)configTable.get(key);
             int n = v.size();
             rlist = new int[n];
             for (int i=0; i<n; i++) {
               rlist[i] =  new Integer(v.get(i).toString()).intValue();  
             }
         }
         return rlist;    
     }
     
     public int [] getWindowSizes() {
         int [] rlist = new int[0];
         String key = "WindowSizes";
         
         if (configTable.containsKey(key)) {
             Vector v = (Vector)configTable.get(key);
             int n = v.size();
             rlist = new int[n];
             for (int i=0; i<n; i++) {
               rlist[i] =  new Integer(v.get(i).toString()).intValue();  
             }
         }
         return rlist;    
     }
     
     public int [] getSnapWindowSizes() {
         int [] rlist = new int[0];
         String key = "SnapWindowSizes";
         
         if (configTable.containsKey(key)) {
             Vector v = (Vector)configTable.get(key);
             int n = v.size();
             rlist = new int[n];
             for (int i=0; i<n; i++) {
               rlist[i] =  new Integer(v.get(i).toString()).intValue();  
             }
         }
         return rlist;    
     }

     /**
      * Boolean(String) is true only for the text true, ignoring case. Boolean.toString() produces
      * exactly that for a stored true, so the flags survive the round trip.
      */
     public boolean [] getFifoFlags() {
         boolean [] rlist = new boolean[0];
         String key = "FifoFlags";
         
         if (configTable.containsKey(key)) {
             Vector v = (Vector)configTable.get(key);
             int n = v.size();            
             rlist = new boolean[n];
             for (int i=0; i<n; i++) {
               rlist[i] =  (new Boolean(v.get(i).toString())).booleanValue();
             }
         }
         return rlist;    
     }
     
     public boolean [] getSnapFifoFlags() {
         boolean [] rlist = new boolean[0];
         String key = "SnapFifoFlags";
         
         if (configTable.containsKey(key)) {
             Vector v = (Vector)configTable.get(key);
             int n = v.size();            
             rlist = new boolean[n];
             for (int i=0; i<n; i++) {
               rlist[i] =  (new Boolean(v.get(i).toString())).booleanValue();
             }
         }
         return rlist;    
     }
     
     public boolean [] getArrayFlags() {
         boolean [] rlist = new boolean[0];
         String key = "ArrayFlags";
         
         if (configTable.containsKey(key)) {
             Vector v = (Vector)configTable.get(key);
             int n = v.size();            
             rlist = new boolean[n];
             for (int i=0; i<n; i++) {
               rlist[i] =  (new Boolean(v.get(i).toString())).booleanValue();
             }
         }
         return rlist;    
     }
     
     /**
      * Rates are kept only for Snapshot entries, so this getter has no accelerator counterpart.
      */
     public int [] getSnapRates() {
         int [] rlist = new int[0];
         String key = "SnapRates";
         
         if (configTable.containsKey(key)) {
             Vector v = (Vector)configTable.get(key);
             int n = v.size();            
             rlist = new int[n];
             for (int i=0; i<n; i++) {
               rlist[i] =  (new Integer(v.get(i).toString())).intValue();
             }
         }
         return rlist;    
     }

     /**
      * The array holds the same Vector objects that sit in configTable, not copies, so changes
      * made through it are seen by later calls. Each element lists the actions of one AccDevice,
      * and any of them may be null.
      */
     public Vector [] getAccActions() {
         Vector [] rlist = new Vector[0];
         String key = "AccActions";
         
         if (configTable.containsKey(key)) {
             Vector v = (Vector)configTable.get(key);
             int n = v.size(); 
             
             rlist = new Vector[n];
             for (int i=0; i<n; i++) {
               rlist[i] = (Vector)v.get(i);
             }
         }
         return rlist;    
     }
     
     /**
      * Snapshot counterpart of getAccActions, with the same sharing of the stored Vectors.
      */
     public Vector [] getSnapActions() {
         Vector [] rlist = new Vector[0];
         String key = "SnapActions";
         
         if (configTable.containsKey(key)) {
             Vector v = (Vector)configTable.get(key);
             int n = v.size(); 
             
             rlist = new Vector[n];
             for (int i=0; i<n; i++) {
               rlist[i] = (Vector)v.get(i);
             }
         }
         return rlist;    
     }
     

     /**
      * The key differs from the method name; it must match the string used by the put in
      * parseFile().
      */
     public boolean [] getAccDefaultAnalFlags() {
         boolean [] rlist = new boolean[0];
         String key = "AccDefaultAnalysisFlags";
         
         if (configTable.containsKey(key)) {
             Vector v = (Vector)configTable.get(key);
             int n = v.size();            
             rlist = new boolean[n];
             for (int i=0; i<n; i++) {
               rlist[i] =  (new Boolean(v.get(i).toString())).booleanValue();
             }
         }
         return rlist;    
     }
     

     public boolean [] getSnapDefaultAnalFlags() {
         boolean [] rlist = new boolean[0];
         String key = "SnapDefaultAnalysisFlags";
          
         if (configTable.containsKey(key)) {
             Vector v = (Vector)configTable.get(key);
             int n = v.size();            
             rlist = new boolean[n];
             for (int i=0; i<n; i++) {
               rlist[i] =  (new Boolean(v.get(i).toString())).booleanValue();
             }
         }
         return rlist;    
     }
     
     /** Prints the usage. */
     private static void printUsage () {
         
         // Called by main when the argument count is not exactly one.
         System.err.println("usage: java fnal.ode.rc.XMLConfigReader <xmlfile>");
         System.err.println();
     }

     
     // ErrorHandler methods
     public void warning (SAXParseException ex) throws SAXException {
         // A warning is printed and counted, and parsing goes on.
         printError("Validation Warning", ex);
         wVec.addElement(ex);
     }


     /**
      * Recoverable errors, such as DTD violations under validation, are printed and counted
      * without stopping the parse.
      */
     public void error (SAXParseException ex) throws SAXException {
         printError("Validation Error", ex);
         eVec.addElement(ex);
     }


     public void fatalError (SAXParseException ex) throws SAXException {
         printError("Fatal Validation Error", ex);
         // Rethrowing stops the parse; validate() catches the exception and returns false.
         throw ex;
     }
     
     /** Prints the error message. */
     protected void printError (String type, SAXParseException ex) {

         System.err.print("["); 
         System.err.print(type); 
         System.err.print("]");
         
         // For example, a systemId of file:/data/cfg/boosters.xml prints as boosters.xml, giving a
         // line such as [Validation Error]boosters.xml:12:5: followed by the message.
         String systemId = ex.getSystemId();
         
         if (systemId != null) {
          
             // Only the part after the last slash is kept; an id with no slash prints whole, and a
             // null id prints nothing before the colon.
             int index = systemId.lastIndexOf('/');
             if (index != -1) 
                systemId = systemId.substring(index + 1);
             System.err.print(systemId);
         }
         
         System.err.print(':'); 
         System.err.print(ex.getLineNumber()); 
         System.err.print(':'); 
         System.err.print(ex.getColumnNumber()); 
         System.err.print(": "); 
         System.err.print(ex.getMessage());  
         System.err.println(); 
         // Flushing makes each report appear at once, before the standard output that validate()
         // prints afterwards.
         System.err.flush();

     } 
     
     /**
      * Creates the named class with its public no-argument constructor. It then calls
      * actionParameterStringParser(String) by reflection with the Action text and, only if that
      * call succeeded, setParameters(). Every failure is printed and swallowed, so the result is
      * either null, when creation failed, or an instance whose setup may be incomplete.
      */
     public BMAction getTheAction(String theMethod, String theMessage) {
         
         BMAction theAction = null;

         // first instantiate the object
         try {
             // The class must be a BMAction. Otherwise the cast throws ClassCastException, which
             // is caught below, and null is returned.
             theAction = (BMAction) Class.forName(theMethod).newInstance();         
         }
         catch(Exception e) 
         {
             theAction = null;
             System.err.println("error: unable to instantiate an action ("+theMethod+")");
             System.err.println(e);
         }
  
         // next value the parameter string
         Class [] parameters = new Class[1];
         Object [] parList = new Object[1];
         try {
             // This is String.class, used as the single parameter type. getMethod finds only
             // public methods, inherited ones included.
             parameters[0] = Class.forName("java.lang.String");
             parList[0] = theMessage;
             
             try {
               // When theAction is null, invoke throws NullPointerException, which is printed
               // here. Exceptions thrown by the action itself arrive wrapped in
               // InvocationTargetException.
               Class.forName(theMethod).getMethod("actionParameterStringParser", parameters).invoke(theAction,parList);
           
               try {
                 // Nesting makes setParameters() run only after the parameter string was accepted.
                 Class.forName(theMethod).getMethod("setParameters").invoke(theAction);
               }
               catch (Exception e) {
                 System.err.println(e);
               }
          
             }
             catch (Exception e) {
                 System.err.println(e);
             }
        
         }
         catch (Exception e) {
             System.err.println(e);
         }
          
         return theAction;
     }

     public static void main (String[] argv)
    {
     
        // is infile specified?
        if (argv.length != 1 ) {
           printUsage();
           // Exits with status 1 on a wrong argument count, before any file access.
           System.exit(1);
        }
       
        // get file name.
        String fname = argv[0];

        
        // instantiate the XMLConfigReader.
        XMLConfigReader config = new XMLConfigReader (fname);
        
        // validate the file
        boolean valid = config.validate();
        
        
        if (valid == true)      {
            System.out.println (fname+" is valid.");
            // Its result is ignored. On failure the table stays empty, every array comes back with
            // length 0 and both loops print nothing.
            config.parseFile(); 
            
            String [] devices = config.getDeviceNames();
            String [] clocks = config.getClockNames();
            long [] delays = config.getClockDelays();        
            int [] deviceLengths = config.getDeviceLengths();        
            int [] offsets = config.getDeviceOffsets();
            int [] statWindowSizes = config.getWindowSizes();
            boolean [] fifoFlags = config.getFifoFlags();
            boolean [] aflags = config.getArrayFlags();
            boolean [] daflags = config.getAccDefaultAnalFlags();
            int jmax = config.getMaxPerJob();
            Vector [] actions = config.getAccActions();
            
            System.out.println("Maximum devices per job = "+jmax);
            // Indexing the other arrays by i relies on parseFile() keeping all accelerator vectors
            // the same length.
            for (int i=0; i<devices.length; i++) {
                System.out.println(i+" d="+devices[i]);
                System.out.println("  cn="+clocks[i]);
                System.out.println("  dy="+delays[i]);
                System.out.println("  dl="+deviceLengths[i]);
                System.out.println("  os="+offsets[i]);
                System.out.println("  ws="+statWindowSizes[i]);
                System.out.println("  ff="+new Boolean (fifoFlags[i]));
                System.out.println("  af="+new Boolean(aflags[i]));
                System.out.println("  da="+new Boolean(daflags[i]));
             
                Vector acl = actions[i]; // actions of the ith device
                for (int j = 0; j < acl.size(); j++) {
                    // An action that could not be created is null here, so getClass() would throw
                    // NullPointerException.
                    BMAction aclass = (BMAction)acl.get(j);
                    System.out.println("  action="+aclass.getClass());             
                }
                
            }
            System.out.println("Number "+devices.length);
          
            // snapshots
            String [] sdevices = config.getSnapDeviceNames();
            String [] sclocks = config.getSnapClockNames();
            long [] sdelays = config.getSnapClockDelays();        
            int [] sdeviceLengths = config.getSnapDeviceLengths();        
            int [] soffsets = config.getSnapDeviceOffsets();
            int [] sstatWindowSizes = config.getSnapWindowSizes();
            boolean [] sfifoFlags = config.getSnapFifoFlags();
            int [] srates = config.getSnapRates();
            boolean [] sdaflags = config.getSnapDefaultAnalFlags();
            int sjmax = config.getMaxSnapPerJob();
            Vector [] sactions = config.getSnapActions();
            
            System.out.println("Maximum snapshots per job = "+sjmax);            
            // Same per-entry printout for snapshots, which also shows the rate that accelerator
            // entries lack.
            for (int i=0; i<sdevices.length; i++) {
                System.out.println(i+" sd="+sdevices[i]);
                System.out.println("  scn="+sclocks[i]);
                System.out.println("  sdy="+sdelays[i]);
                System.out.println("  sdl="+sdeviceLengths[i]);
                System.out.println("  sos="+soffsets[i]);
                System.out.println("  sws="+sstatWindowSizes[i]);
                System.out.println("  sff="+new Boolean (sfifoFlags[i]));
                System.out.println("  srt="+new Integer (srates[i]));
                System.out.println("  sda="+new Boolean(sdaflags[i]));
             
                Vector acl = sactions[i]; // actions of the ith snapshot
                for (int j = 0; j < acl.size(); j++) {
                    BMAction aclass = (BMAction)acl.get(j);
                    System.out.println("  action="+aclass.getClass());             
                }
            } 
            // The count is 0 both when the file has no Snapshot elements and when parseFile()
            // failed.
            System.out.println("Number Snapshots "+sdevices.length);
      
        }
        else {
            // Reached only when parsing threw. A file with recoverable validation errors still
            // takes the valid branch.
            System.out.println (fname+" is not valid. Exiting.");
        }
    }
}
