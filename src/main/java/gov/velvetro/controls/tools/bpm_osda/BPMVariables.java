/*
 * Loads a catalogue of cases, device collections and devices from a web server, then turns a
 * request for names, shots, cases and sets into BPM data tuples. On first use, init reads server
 * settings from a resource bundle, falling back to fixed hosts, and parses the catalogue once,
 * with postProcess normalizing it. getData matches the requested names against that catalogue,
 * maps shot aliases to indices through alias2index and asks colList for each device's collections.
 * A DataGetter then fills the tuples, and beatify merges tuples that share a key into BPMRecord
 * objects. All state is static and shared, and getData calls init itself before touching the
 * catalogue or the shared builder.
 */
package gov.velvetro.controls.tools.bpm_osda;

import gov.velvetro.controls.applications.thinlet.bpmdata.DataGetter;
import gov.velvetro.controls.applications.thinlet.bpmdata.JobDataGetter;
import gov.velvetro.controls.applications.thinlet.bpmdata.WebDataGetter;
import gov.velvetro.controls.tools.comparators.ComparableArrayComparator;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class BPMVariables{
  /**
   * When true, getData throws inside its getter selection on purpose, so the web getter is always
   * used; main sets it.
   */
  private static boolean debugWeb = false;
  /**
   * Set only after the catalogue has loaded, because a load failure exits the JVM before this
   * point.
   */
  private static boolean initialized = false;
  private static String DAEServer = null;
  private static String WebServer  = null;
  /**
   * Root of the catalogue, whose children are case elements holding device_collection elements,
   * which hold device elements.
   */
  private static Element bpmInSDA = null;
  /**
   * Created in init and reused by getData to parse the server replies, so getData depends on init
   * having run first.
   */
  private static SAXBuilder builder = null;

  /**
   * Runs its body only on the first call, guarded by a plain flag with no synchronization.
   */
  private static void init(){
    if(initialized) return;
    try{
      // Any exception here, such as a missing bundle or key, replaces both servers with the fixed
      // defaults below.
      ResourceBundle rb = ResourceBundle.getBundle("gov/velvetro/controls/applications/thinlet/bpmdata/SdaBpmExtractor");
      DAEServer = rb.getString("application.DAEServer");
      WebServer = rb.getString("application.WebServer");
    }
    catch(Exception exc){
      DAEServer = "bpmhost.example";
      WebServer  = "http://bpmhost.example:8000/SDAViewersServlets/";
    }
    // Ensures endpoint names can be appended directly, e.g. "…/SDAViewersServlets" becomes
    // "…/SDAViewersServlets/colList" in getData.
    if(!WebServer.endsWith("/")) WebServer += "/";
// read list of BPMs in SDA 'from database'
    try{
       URL url = new URL(WebServer + "bpms-in-sda.xml");
       builder = new SAXBuilder();
       // These three features stop the parser from fetching external entities or an external DTD
       // while it reads the catalogue.
       builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
       builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
       builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
       Document doc = builder.build(url);
       bpmInSDA = doc.getRootElement();
       // Must run before any query, since the desc values it sets are copied into every tuple.
       postProcess(bpmInSDA);
    }catch(Exception exc){ exc.printStackTrace(); System.exit(1); }

    initialized = true;
  }

  /**
   * Walks the tree recursively, interning element names and name attributes so that the ==
   * comparisons with string literals below compare by identity. It drops desc from collections and
   * derives a desc for known device names.
   */
  private static void postProcess(Element el){
    el.setName(el.getName().intern());
    if(el.getAttributeValue("name") != null) el.setAttribute("name", el.getAttributeValue("name").intern());

    if(el.getName() == "device_collection"){
       el.removeAttribute("desc");
    }
    else if(el.getName() == "device"){
          // Exact names are tested first, so "T:WNPROF" becomes "profile 0" and never reaches the
          // prefix rule that would give "profile F". "T:WNPRO" is tested before "T:WNPR", so
          // "T:WNPRO5" gives "profile 5" and "T:WNPR12" gives "profile 12". Unmatched devices keep
          // their catalogue desc.
          if(      el.getAttributeValue("name") == "T:WNBPSN" ) el.setAttribute("desc", "snapshot");
          else if( el.getAttributeValue("name") == "T:A0BPSN" ) el.setAttribute("desc", "A0 snapshot");
          else if( el.getAttributeValue("name") == "T:B0BPSN" ) el.setAttribute("desc", "B0 snapshot");
          else if( el.getAttributeValue("name") == "T:D0BPSN" ) el.setAttribute("desc", "D0 snapshot");
          else if( el.getAttributeValue("name") == "T:WNBPDF" ) el.setAttribute("desc", "disp. frame");
          else if( el.getAttributeValue("name") == "T:A0BPDF" ) el.setAttribute("desc", "A0 disp. frame");
          else if( el.getAttributeValue("name") == "T:B0BPDF" ) el.setAttribute("desc", "B0 disp. frame");
          else if( el.getAttributeValue("name") == "T:D0BPDF" ) el.setAttribute("desc", "D0 disp. frame");
          else if( el.getAttributeValue("name") == "T:WNPROF" ) el.setAttribute("desc", "profile 0");
          else if( el.getAttributeValue("name") == "T:A0PROF" ) el.setAttribute("desc", "A0 profile 0");
          else if( el.getAttributeValue("name") == "T:B0PROF" ) el.setAttribute("desc", "B0 profile 0");
          else if( el.getAttributeValue("name") == "T:D0PROF" ) el.setAttribute("desc", "D0 profile 0");
          else if( el.getAttributeValue("name").startsWith("T:WNPRO") ) 
          el.setAttribute("desc", ("profile " + el.getAttributeValue("name").substring(7)).intern());
          else if( el.getAttributeValue("name").startsWith("T:A0PRO") ) 
          el.setAttribute("desc", ("A0 profile " + el.getAttributeValue("name").substring(7)).intern());
          else if( el.getAttributeValue("name").startsWith("T:B0PRO") ) 
          el.setAttribute("desc", ("B0 profile " + el.getAttributeValue("name").substring(7)).intern());
          else if( el.getAttributeValue("name").startsWith("T:D0PRO") ) 
          el.setAttribute("desc", ("D0 profile " + el.getAttributeValue("name").substring(7)).intern());
          else if( el.getAttributeValue("name").startsWith("T:WNPR") ) 
          el.setAttribute("desc", ("profile " + el.getAttributeValue("name").substring(6)).intern());
          else if( el.getAttributeValue("name").startsWith("T:A0PR") ) 
          el.setAttribute("desc", ("A0 profile " + el.getAttributeValue("name").substring(6)).intern());
          else if( el.getAttributeValue("name").startsWith("T:B0PR") ) 
          el.setAttribute("desc", ("B0 profile " + el.getAttributeValue("name").substring(6)).intern());
          else if( el.getAttributeValue("name").startsWith("T:D0PR") ) 
          el.setAttribute("desc", ("D0 profile " + el.getAttributeValue("name").substring(6)).intern());
    }

    if(el.hasChildren()){
       Iterator iter = el.getChildren().iterator();
       while(iter.hasNext()) postProcess((Element)iter.next());
    }
  }

  /**
   * Each entry of what names a collection or a single device. Each entry of shots is an Integer
   * alias, where -1 requests online data. Each case is an Integer case-alias or a String name, and
   * sets apply only to cases marked multiple. Returns Object[] tuples, and every lookup failure is
   * thrown as a RuntimeException.
   */
  public static List getData(List what, List shots, List cases, List sets) throws Exception{
     init();

     ArrayList corteges = new ArrayList();

     // A null sets is treated as empty, so a multiple case then gets no set element in its
     // request, while other cases still get 'all'.
     if(sets == null) sets = new ArrayList();
     ArrayList devRequest = new ArrayList();
// find 'devRequest' DAEServer needs array of Element devices
     Iterator casesIter = cases.iterator();
     // Each case is found by a linear scan; a value that is neither Integer nor String never
     // matches and raises the error below.
     while(casesIter.hasNext()){
        Object _case = casesIter.next();

        Element caseElement = null;
        Iterator caseElements = bpmInSDA.getChildren("case").iterator();
        while(caseElements.hasNext()){
           Element el = (Element)caseElements.next();
           if(
             (_case instanceof Integer && el.getAttribute("case-alias").getIntValue() == ((Integer)_case).intValue()) || 
             (_case instanceof String && _case.equals(el.getAttributeValue("name")))
           ){
             caseElement = el;
             break;
           }
        }
        if(caseElement == null)
          throw new RuntimeException("case " + _case + " not found! Check input parameters!");

        Iterator devIter = what.iterator();

        while(devIter.hasNext()){
              String whatStr = (String)devIter.next();

              // A name equal to a collection adds all of its devices, otherwise devices with that
              // name are added one by one. The same device can be added twice if it is requested
              // twice.
              Iterator collIter = caseElement.getChildren("device_collection").iterator();
              while(collIter.hasNext()){
                 Element el = (Element)collIter.next();
                 if( whatStr.equals(el.getAttributeValue("name")) ){
                     devRequest.addAll(el.getChildren("device"));
                 }
                 else{
                   Iterator devs = el.getChildren("device").iterator();
                   while(devs.hasNext()){
                         Element dev = (Element)devs.next();
                         if( whatStr.equals(dev.getAttributeValue("name")) ){
                             devRequest.add(dev);
                         }
                   }
                 }
              }
        }
     }
     if(devRequest.size() == 0) throw new RuntimeException("Found nothing to collect in cases \n" + cases + "\n and 'what' list\n" + what);

     // Maps shot index (fi) to shot alias (fa); its keys become the shot list of every colList
     // request.
     Map fi2fa = new HashMap(); // find legal shots, translate 'fi' to 'fa'
     boolean needOnlineData = false;

     StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<stores zip='true'>\n");
     Iterator shotsIter = shots.iterator();
     // Stops at the first -1, so later shots are never sent. If -1 is the first entry, no shot is
     // sent, and the error at the empty-map check fires before the online-data error.
     while(shotsIter.hasNext()){
        Integer shot = (Integer)shotsIter.next();
        if(shot.intValue() == -1){
           needOnlineData = true;
           break;
        }
        sb.append("<shot alias='" + shot + "'/>\n");
     }
     sb.append("</stores>\n");

     Document doc = null;
     try{
        // POSTs the shot list; the reply is read as gzip-compressed XML.
        URL url = new URL(WebServer + "alias2index");
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        OutputStream os = conn.getOutputStream();
        os.write(sb.toString().getBytes());
        try{
           os.close();
        }catch(Exception ignore){}

        InputStream is = new GZIPInputStream(conn.getInputStream());
        doc = builder.build(is);
        try{
           is.close();
        }catch(Exception ignore){}
     }catch(Exception exc){ exc.printStackTrace(); throw new RuntimeException(exc); }

     // Each shot element is detached once it has been read, and an index of -1 marks an alias the
     // server does not know.
     Iterator iter = doc.getRootElement().getChildren("shot").iterator();
     while(iter.hasNext()){
           Element el = (Element)iter.next();
           iter.remove();
           if(el.getAttributeValue("index").equals("-1")) continue; // skip wrong shot
           fi2fa.put(new Integer(el.getAttributeValue("index")), new Integer(el.getAttributeValue("alias")));
     }

     if(fi2fa.size() == 0) throw new RuntimeException("none of requested shots exists! " + shots);

     if(needOnlineData) throw new RuntimeException("online data not implemented yet");

     Iterator devs = devRequest.iterator();
     while(devs.hasNext()){
        Element dev = (Element)devs.next();
        String devName     = dev.getAttributeValue("name");
        String description = dev.getAttributeValue("desc");
        // Case attributes come from the grandparent, since a device sits inside a
        // device_collection, which sits inside a case.
        int ca = Integer.parseInt(dev.getParent().getParent().getAttributeValue("case-alias"));
        String caseName = dev.getParent().getParent().getAttributeValue("name");
        // Any value of the multiple attribute, even an empty one, counts as true.
        boolean multiple = (dev.getParent().getParent().getAttributeValue("multiple") != null);

        StringBuffer request = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<detalization zip='true'>\n");
        request.append("<device name='").append(devName).append("'/>\n");
        request.append("<case idx='").append(ca).append("'/>\n");
        // The keys come from a HashMap, so shots are listed in no particular order.
        Iterator iter1 = fi2fa.keySet().iterator();
        while(iter1.hasNext())     request.append("<shot idx='").append(iter1.next() ).append("'/>\n");
        if(sets != null && multiple){
          for(int j = 0; j < sets.size(); j++) request.append("<set n='").append(sets.get(j)).append("'/>\n");
        }
        else request.append("<set n='all'/>\n");
        request.append("</detalization>\n");

        doc = null;
        try{
           URL url = new URL(WebServer + "colList");
           HttpURLConnection conn = (HttpURLConnection)url.openConnection();
           conn.setRequestMethod("POST");
           conn.setDoInput(true);
           conn.setDoOutput(true);
           OutputStream os = conn.getOutputStream();
           os.write(request.toString().getBytes());
           try{
              os.close();
           }catch(Exception ignore){}

           InputStream is = new GZIPInputStream(conn.getInputStream());
           doc = builder.build(is);
           try{
              is.close();
           }catch(Exception ignore){}
        }catch(Exception exc){ exc.printStackTrace(); throw new RuntimeException(exc); }
        Iterator replyIter = doc.getRootElement().getChildren("collection").iterator();
        while(replyIter.hasNext()){
              Element node = (Element)replyIter.next();
              replyIter.remove();
              // Tuple layout: device name, fa, fi, ci, ca, sa, l, off, two null data slots for the
              // getter, collection desc and case name. fa is null if a reply's fi is not in fi2fa.
              corteges.add(new Object[]{
                                 devName,        
                                 fi2fa.get(new Integer(node.getAttributeValue("fi"))), // fa
                                 new Integer(node.getAttributeValue("fi")),  // fi
                                 new Integer(node.getAttributeValue("ci")),  // ci
                                 new Integer(node.getAttributeValue("ca")),  // ca
                                 new Integer(node.getAttributeValue("sa")),  // sa
                                 new Integer(node.getAttributeValue("l")),   // l
                                 new Integer(node.getAttributeValue("off")), // off
                                 null,                                       // data_a
                                 null,                                       // data_b
                                 description, /* name of collection */
                                 caseName     /* case name */
             });
        }
     } // while(devs.hasNext())

     corteges.trimToSize();

     if(corteges.size() == 0) throw new RuntimeException("cannot build request for \n" + what + "\n" + shots + "\n" + cases + "\n" + sets + "\n");

     DataGetter dg;

     try{
        // Forces the catch path so the web getter is used.
        if(debugWeb) throw new RuntimeException("for test web-part");

        // The job getter is used only if this class loads and the constructor succeeds. Any
        // Throwable from either step falls back to the web endpoint.
        Class.forName("gov.velvetro.controls.daq.bpm.BPMScaler");
        dg = new JobDataGetter(DAEServer);
     }catch(Throwable exc){
        dg = new WebDataGetter(WebServer + "bpmScaledData");
     }

     // Works on the tuple list in place; the size check that follows treats an emptied list as a
     // collection failure.
     dg.getScaledData(corteges);

     if(corteges.size() == 0) throw new RuntimeException("exception in data collection ...");
     corteges.trimToSize();

     return corteges;
  }

  /**
   * Replaces the first tuple for each key with a new BPMRecord and appends later tuples with that
   * key to it, removing them. For example, keys A, B, A become [record A holding both tuples,
   * record B]. The same list is returned, ordered by first occurrence. A TreeMap with the array
   * comparator is used because arrays have no value equality as map keys.
   */
  public static List beatify(List data){
    Map temp = new TreeMap(ComparableArrayComparator.getComparator());
    ListIterator li = data.listIterator();
    while(li.hasNext()){
       Object arr[] = (Object[])li.next();
       Comparable key[] = BPMRecord.createKey(arr);
       if(temp.containsKey(key)){
          BPMRecord rec = (BPMRecord)temp.get(key);
          rec.append(arr);
          li.remove();
       }
       else{
          BPMRecord rec = new BPMRecord(arr);
          temp.put(key, rec);
          li.set(rec);
       }
    }
    // Only the index map is cleared; the records stay in the returned list.
    temp.clear();
    return data;
  } 

  public static List getBPMRecords(List what, List shots, List cases, List sets) throws Exception{
    return beatify(getData(what, shots, cases, sets));
  }

  public static void pln(Object o){ System.out.println(o); }

  /**
   * Runs a sample query through the web getter and removes each result as it is printed. It exits
   * with status 0 even after an exception.
   */
  public static void main(String argv[]){
   debugWeb = true;
   try{
    List results = getBPMRecords(Arrays.asList(
                             new Object[]{"whole profile 0", "whole profile 1", "whole snapshot"}
                               ), 
                            Arrays.asList(new Object[]{new Integer(2985)}), 
                            Arrays.asList(new Object[]{"Flattop", new Integer(6), "HEP"}), 
                         Arrays.asList(new Object[]{new Integer(0), new Integer(1),  new Integer(2)})
                       );
    Iterator res = results.iterator();
    while(res.hasNext()){
          pln(res.next());
          res.remove();
    }
   }
   catch(Exception exc){ exc.printStackTrace(); }
   System.exit(0);
  }
  
}
