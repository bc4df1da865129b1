/*
 * Collects scalar readings for an XML request tree and writes the results back out as XML. The
 * collect methods first turn every device element into a DeviceElementForCashe. They then start
 * DaqJob instances whose dispositions get the request's collection or device elements, wait for
 * all jobs through waitForJobs, and regather the collections under a new "collections" root in
 * postProcess. The static output methods take such a tree apart as they stream it to a
 * PrintWriter. myOutput and expandCashDevicesAndErrors apply the same rewrite to device values,
 * one streaming and one in place. The progress field holds a status text that the collect methods
 * update as they go, so other threads can read it.
 */
package gov.velvetro.controls.webapps.SDA;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.SavedDataSource;
import gov.velvetro.controls.daq.events.SavedDataEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.tools.JDomPlus.GeneralUtils;
import gov.velvetro.controls.tools.comparators.IntArrayComparator;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class SDAScalarsCommons {
	public static void pln(Object o){
		System.out.println(o);
	}
    /**
     * Replaces each device element anywhere under requestRoot with a DeviceElementForCashe that
     * carries the same attributes. Attributes are moved off the old element as they are copied,
     * and the new element is appended to the end of the same parent. Children of the old device
     * element are not carried over. This must run before the collect methods read device
     * attributes, because they look up devices on the new elements.
     */
    protected static void insertDeviceElementsForCash(Element requestRoot) {
        Iterator iter = GeneralUtils.getAllElements(requestRoot, "device").iterator();
        while (iter.hasNext()) {
            Element dev = (Element) iter.next();
            iter.remove();
            DeviceElementForCashe dev4c = new DeviceElementForCashe();
            Iterator attrs = dev.getAttributes().iterator();
            while (attrs.hasNext()) {
                Attribute attr = (Attribute) attrs.next();
                attrs.remove();
                dev4c.setAttribute(attr.getName(), attr.getValue());
            }
            // The replacement goes to the end of the parent's content, so devices end up after any
            // non-device siblings while keeping their order among themselves.
            dev.getParent().addContent(dev4c);
            dev.detach();
         }
    }

    /**
     * Shared four-digit integer format, zero-padded, with no fraction and no grouping; for example
     * 7 formats as "0007".
     */
    static DecimalFormat nf = new DecimalFormat();
    static{
        nf.setMaximumFractionDigits(0);
        nf.setMaximumIntegerDigits(4);
        nf.setMinimumIntegerDigits(4);
        nf.setGroupingUsed(false);
    }
    
    
    /**
     * Returns null for null input instead of escaping; the escapes come from a fresh XMLOutputter
     * on each call.
     */
    private static String escAttr(String s){
        if(s == null) return null;
        return new XMLOutputter().escapeAttributeEntities(s);
    }

    private static String escText(String s){
        if(s == null) return null;
        return new XMLOutputter().escapeElementEntities(s);
    }

    /**
     * Writes the start tag of root on one line and removes each attribute from the element as it
     * is written. Trimmed text counts as present only when it is non-empty. With no child elements
     * and no text it writes a self-closing tag. With text and no children it writes the whole
     * element, for example an element a with x="1" and text " 5 " gives <a x="1">5</a>. The return
     * value is true when there are no child elements, which tells callers not to write children or
     * a closing tag.
     */
    public static boolean outOpen(Element root, PrintWriter pw){
        StringBuffer sb = new StringBuffer("<");
        sb.append(root.getName());
        Iterator iter = root.getAttributes().iterator();
        while(iter.hasNext()){
            Attribute attr = (Attribute)iter.next();
            iter.remove();
            sb.append(' ').append(attr.getName()).append("=\"").append(escAttr(attr.getValue())).append('"');
        }
        String txt = root.getText();
        if(null!=txt)txt = txt.trim();
        if(0==txt.length()){
          txt = null;
        }
        // The tag is self-closing only when there is neither a child element nor text; otherwise a
        // closing tag must follow later, either here or from outClose.
        if(!root.hasChildren() && txt==null)sb.append('/');
        sb.append('>');
        if(null!=txt){
         sb.append(escText(txt));
         if(!root.hasChildren()){
          sb.append("</").append(root.getName()).append('>');
         }
        }
        pw.println(sb.toString());
        // With children present, any text has been written right after the start tag, and the
        // caller must write the children and then call outClose.
        return !root.hasChildren();
    }

    public static void outClose(Element root, PrintWriter pw){
        pw.println("</"+root.getName()+">");
    }
    /**
     * Recursively writes el and all its descendants. Each child is removed from its parent once
     * visited, so afterwards el has no attributes or child elements left.
     */
    public static void outEl(Element el,PrintWriter pw){
      if(outOpen(el,pw))return;
      Iterator iter = el.getChildren().iterator();
      while(iter.hasNext()){
        Element ch = (Element)iter.next();
        // The child is removed before it is written, so the tree shrinks as output goes on.
        iter.remove();
        outEl(ch, pw);
      }
      outClose(el, pw);
    }
    
    /**
     * Streams root to pw, rewriting device values inside each "collection" child on the way. Other
     * children are written unchanged through outEl. Any exception stops the child loop and prints
     * its stack trace, but root is still closed and the writer flushed. Like outEl, it removes
     * attributes and children as it writes them.
     */
    public static void myOutput(Element root, Logger log, PrintWriter pw){
        if(outOpen(root,pw))return;
        try{
        Iterator iter = root.getChildren().iterator();
        while(iter.hasNext()){
            Element el = (Element)iter.next();
            iter.remove();
            // The collection tag name is matched without regard to case; a childless collection is
            // written whole by outOpen and then skipped.
            if("collection".equalsIgnoreCase(el.getName())){
                if(outOpen(el, pw))continue;
                Iterator jter = el.getChildren().iterator();
                while(jter.hasNext()){
                    Element ch = (Element)jter.next();
                    jter.remove();
                    // Non-device children of a collection are written unchanged.
                    if(!"device".equalsIgnoreCase(ch.getName())){
                       outEl(ch, pw);
                       continue;
                    }
                    // Plain device elements and DeviceElementForCashe with type -1 keep their row
                    // children and get the same rewrite as in expandCashDevicesAndErrors. Any
                    // other DeviceElementForCashe is written from its stored fields in the else
                    // branch.
                    if(!(ch instanceof DeviceElementForCashe) ||
                            (((DeviceElementForCashe)ch).type == -1)){
                        Iterator val = ch.getChildren().iterator();
                        while(val.hasNext()){
                            Element r = (Element)val.next();
                            // A lone row named r_0000 is renamed r; when the device has more than
                            // one row the names stay as they are.
                            if("r_0000".equals(r.getName()) &&
                                    ch.getChildren().size() == 1)
                                r.setName("r");
                            // The row's children are iterated over a copy, because error handling
                            // detaches a Colval and appends new elements to the row while the loop
                            // runs.
                            ArrayList l = new ArrayList(r.getChildren());
                            Iterator colvals = l.iterator();
                            while(colvals.hasNext()){
                                Element colval = (Element)colvals.next();
                                colvals.remove();
                                // Entries colored #FF0000 become error elements. A Colval is
                                // replaced by a new error element with the same text appended at
                                // the end of the row, and any other element is renamed in place
                                // and loses its color attribute.
                                if("#FF0000".equalsIgnoreCase(colval.getAttributeValue("color"))){
                                    if(colval instanceof Colval){
                                        colval.detach();
                                        Element el1 = new Element("error");
                                        el1.setText(colval.getText());
                                        r.addContent(el1);
                                    }else{
                                        colval.setName("error");
                                        colval.removeAttribute("color");
                                    }
                                }else{
                                    // Entries that are not red lose their index: a Colval has n
                                    // set to -1 and color cleared, and other elements have their n
                                    // attribute removed.
                                    if(colval instanceof Colval){
                                        ((Colval)colval).n = -1;
                                        ((Colval)colval).color = null;
                                    }else{
                                        colval.removeAttribute("n");
                                    }
                                }
                            }
                        }// end while(val.hasNext())
                        // A device with exactly one child is flattened unless that child is
                        // already a value element, in which case it is written as is.
                        if(ch.getChildren().size() ==1){
                            Element r = (Element)ch.getChildren().get(0);
                            if(r.getName().equals("value")){
                                outEl(ch, pw);
                                continue;
                            }
                            // The first entry of the single row replaces the row. Its normalized
                            // text is also added as the device's own text, and its units and ts
                            // attributes move onto the device.
                            Element el1 = (Element)r.getChildren().get(0);
                            r.detach();
                            el1.detach();
                                ch.addContent(el1);
                                ch.addContent(el1.getTextNormalize());
                                if(el1.getAttributeValue("units") != null){
                                    ch.setAttribute("units",el1.getAttributeValue("units"));
                                    el1.removeAttribute("units");
                                }
                                if(el1.getAttributeValue("ts") != null){
                                    ch.setAttribute("ts",el1.getAttributeValue("ts"));
                                    el1.removeAttribute("ts");
                                }
                        }
                       outEl(ch, pw);
                    }else{
                        // cached device: write its stored value(s) directly
                        StringBuffer sb = new StringBuffer("<device");
                        if( null != (ch.getAttributeValue("name"))){
                            sb.append(" name=\"").
                            append(escAttr(ch.getAttributeValue("name"))).
                            append('"');
                        }

                        if( null != (ch.getAttributeValue("di"))){
                            sb.append(" di=\"").
                            append(escAttr(ch.getAttributeValue("di"))).
                            append('"');
                        }

                        if( null != (ch.getAttributeValue("pi"))){
                            sb.append(" pi=\"").
                            append(escAttr(ch.getAttributeValue("pi"))).
                            append('"');
                        }

                        if( null != (ch.getAttributeValue("len"))){
                            sb.append(" len=\"").
                            append(escAttr(ch.getAttributeValue("len"))).
                            append('"');
                        }

                        if( null != (ch.getAttributeValue("off"))){
                            sb.append(" off=\"").
                            append(escAttr(ch.getAttributeValue("off"))).
                            append('"');
                        }
                        // The type check above means only a DeviceElementForCashe with a type
                        // other than -1 reaches this cast.
                        DeviceElementForCashe dev4c = (DeviceElementForCashe)ch;
                        sb.append(" ts=\"").append(Long.toString(dev4c.ts)).append('"');
                        sb.append(" units=\"").append(escAttr(dev4c.units)).append('"');
                        sb.append('>');
                        // Types 0 and 1 write one value from the value field, and types 2 and 3
                        // write one value per entry of values. Any other type writes an empty
                        // device element.
                        switch(dev4c.type){
                            case 0:
                            case 1:
                                sb.append("<value units=\"").append(escAttr(dev4c.units)).append("\" ts=\"").
                                        append(Long.toString(dev4c.ts)).append("\">");
                                sb.append(Double.toString(dev4c.value)).append("</value>");
                                break;
                            case 2:
                            case 3:
                                // For arrays the n attribute is the position plus el; for example
                                // with el 5 and three values, n runs 5, 6, 7.
                                for(int i=0;i<dev4c.values.length;i++){
                                    sb.append("<value");
                                    // Only the first array value carries units and ts.
                                    if(i==0){
                                        sb.append(" units=\"").append(escAttr(dev4c.units)).append("\" ts=\"").
                                            append(Long.toString(dev4c.ts)).append('"');
                                    }
                                sb.append(" n=\"").
                                        append(Integer.toString(i+dev4c.el)).append("\">");
                                    sb.append(Double.toString(dev4c.values[i])).append("</value>");
                                }
                                break;
                        }
                        sb.append("</device>");
                        pw.println(sb.toString());
                    }
                }
                outClose(el, pw);
                continue;
            }
            outEl(el, pw);
        }
    }catch(Exception exc){
    	exc.printStackTrace();
    }
       // This closing tag is reached only when root had children, since a childless root returns
       // right after outOpen.
       outClose(root, pw);
       pw.flush();
    }

    /**
     * Applies the same device rewrite as myOutput to the tree in place instead of writing it.
     * Plain or type -1 devices keep their rows with errors renamed and indexes dropped, and a
     * single row is flattened onto the device. Each other DeviceElementForCashe is detached and
     * replaced by a new device element, appended at the end of its collection, with value children
     * built from its fields. log is not used.
     */
    public static void expandCashDevicesAndErrors(Element root, Logger log){
        Iterator iter = root.getChildren("collection").iterator();
        while(iter.hasNext()){
            Element col = (Element)iter.next();
            // The device list is copied because cached devices are detached and replacements are
            // added to the collection inside this loop.
            LinkedList al = new LinkedList(col.getChildren("device"));
            Iterator jter = al.iterator();
            while(jter.hasNext()){
                Element dev = (Element)jter.next();
                jter.remove();
                // Only the elements taken by the else branch are replaced; the rest are changed in
                // place.
                if((!(dev instanceof DeviceElementForCashe)) ||
                        (((DeviceElementForCashe)dev).type == -1)){
                    Iterator val = dev.getChildren().iterator();
                    while(val.hasNext()){
                        
                        Element r = (Element)val.next();
                        
                        if("r_0000".equals(r.getName()) ){
                            if(dev.getChildren().size() ==1)
                                r.setName("r");
                        }
                        
                        ArrayList l = new ArrayList(r.getChildren());
                        Iterator colvals = l.iterator();
                        while(colvals.hasNext()){
                            Element colval = (Element)colvals.next();
                            colvals.remove();
                            if("#FF0000".equalsIgnoreCase(colval.getAttributeValue("color"))){
                                if(colval instanceof Colval){
                                    colval.detach();
                                    Element el = new Element("error");
                                    el.setText(colval.getText());
                                    r.addContent(el);
                                }else{
                                    colval.setName("error");
                                    colval.removeAttribute("color");
                                }
                            }else{
                                if(colval instanceof Colval){
                                    ((Colval)colval).n = -1;
                                    ((Colval)colval).color = null;
                                }else{
                                    colval.removeAttribute("n");
                                }
                            }
                        }

                    }//end while(val.hasNext())
                    if(dev.getChildren().size() ==1){
                            Element r = (Element)dev.getChildren().get(0);
                            
                            // A lone value child needs no flattening, so the loop moves on to the
                            // next device.
                            if(r.getName().equals("value"))continue;
                                Element el = (Element)r.getChildren().get(0);
                                r.detach();
                                el.detach();
                                
                                dev.addContent(el);
                                // The device ends up holding both the moved entry and its
                                // normalized text.
                                dev.addContent(el.getTextNormalize());
                                if(el.getAttributeValue("units") != null){
                                    dev.setAttribute("units",el.getAttributeValue("units"));
                                    el.removeAttribute("units");
                                }
                                if(el.getAttributeValue("ts") != null){
                                    dev.setAttribute("ts",el.getAttributeValue("ts"));
                                    el.removeAttribute("ts");
                                }
                    }
                }else{
                    // cached device: replace it with a plain element holding its value(s)
                    Element el = new Element("device");
                    if( null != (dev.getAttributeValue("name"))){
                        el.setAttribute("name",dev.getAttributeValue("name"));
                    }

                    if( null != (dev.getAttributeValue("di"))){
                        el.setAttribute("di",dev.getAttributeValue("di"));
                    }

                    if( null != (dev.getAttributeValue("pi"))){
                        el.setAttribute("pi",dev.getAttributeValue("pi"));
                    }

                    if( null != (dev.getAttributeValue("len"))){
                        el.setAttribute("len",dev.getAttributeValue("len"));
                    }

                    if( null != (dev.getAttributeValue("off"))){
                        el.setAttribute("off",dev.getAttributeValue("off"));
                    }
                    
                    // Detaching first and appending the replacement places the rebuilt device
                    // after the collection's other children.
                    dev.detach();
                    col.addContent(el);
                    DeviceElementForCashe dev4c = (DeviceElementForCashe)dev;
                    // Unlike myOutput, units and ts are set only on the device, not on the value
                    // children. A type outside 0 to 3 leaves the new device without values.
                    switch(dev4c.type){
                        case 0:
                        case 1:
                            Element c = new Element("value");
                            el.setAttribute("units", dev4c.units);

                            el.setAttribute("ts",Long.toString(dev4c.ts));
                            c.setText(Double.toString(dev4c.value));
                            el.addContent(c);
                            break;
                        case 2:
                        case 3:
                            for(int i=0;i<dev4c.values.length;i++){
                                c = new Element("value");
                                if(i==0){
                                    el.setAttribute("units", dev4c.units);
                                    el.setAttribute("ts",Long.toString(dev4c.ts));
                                }
                                // As in myOutput, the n index is the position plus the el offset.
                                c.setAttribute("n", Integer.toString(i+dev4c.el));
                                c.setText(Double.toString(dev4c.values[i]));
                                el.addContent(c);
                            }
                            break;
                    }
                }
            }
        }
    }
    
    /**
     * Builds the key used to merge the same device across collections, as "di,pi,len,off"; for
     * example di 12, pi 3, len 4, off 0 give "12,3,4,0". Absent attributes appear as the text
     * null.
     */
    public static String devkey(Element el){
        StringBuffer key = new StringBuffer();
        key.append(el.getAttributeValue("di")).append(',');
        key.append(el.getAttributeValue("pi")).append(',');
        key.append(el.getAttributeValue("len")).append(',');
        key.append(el.getAttributeValue("off"));
        return key.toString();
    }

    /**
     * Returns the latest status text, or null before the first collection run or after postProcess
     * finishes.
     */
    public String getProgress() {
        return progress;
    }

    /**
     * volatile so that a thread polling getProgress sees the value written by the collecting
     * thread.
     */
    private volatile String progress = null;

    /**
     * Uses the strategy of one job per collection; sc and max are not used on this path.
     */
    public Element collectData(Element root, ServletContext sc, int max, DaqUser user, Logger log) throws IOException {
        return collectDataCollectionsWide(root, sc, max, user, log);
    }

    /**
     * Starts one DaqJob per non-empty collection, for that collection's fi/ci event, with that
     * collection element given to its disposition. It then waits for every job and returns the
     * collections under a new root.
     */
    public Element collectDataCollectionsWide(Element root, ServletContext sc, int max, DaqUser user, Logger log) throws IOException {
        insertDeviceElementsForCash(root);
        progress = "Start to collect data";
        List collections = new ArrayList();
        List jobs = new ArrayList();
        progress = "Starting jobs";
        Iterator iter = root.getChildren("collection").iterator();

        while (iter.hasNext()) {
            Element col = (Element) iter.next();
            
            // Collections without children are left out of the list, so they do not appear in the
            // returned root.
            if (!col.hasChildren()) continue;
            // A missing or non-numeric fi or ci makes parseInt throw NumberFormatException out of
            // this method.
            SavedDataEvent sde = new SavedDataEvent(Integer.parseInt(col.getAttributeValue("fi")), Integer.parseInt(col.getAttributeValue("ci")));
            AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
            Iterator jter = col.getChildren("device").iterator();
            while (jter.hasNext()) {
                Element dev = (Element) jter.next();
                // Old text is cleared before the job runs.
                dev.setText(null);
                // A device element that getAccDevice cannot resolve stays in the tree but is not
                // requested.
                AcceleratorDevice ad = getAccDevice(dev);
                if (ad == null) continue;
                adi.addDevice(ad);
            }

            String owner = col.getAttributeValue("owner");
            // owner defaults to ColliderShot when the collection has no owner attribute.
            SavedDataSource sds = new SavedDataSource(owner == null ? "ColliderShot" : owner, Integer.parseInt(col.getAttributeValue("fi")));
            XMLScalarsDataDisposition disp = new XMLScalarsDataDisposition(col);
            collections.add(col);
            DaqJob job = new DaqJob(sds, new DelegatingCallbackDisposition(disp), adi, sde, user, new DaqJobControl(null, null, null, true));
            // The job is listed before start and taken out again if start throws, so waitForJobs
            // sees only started jobs while the collection is still returned.
            try {
                jobs.add(job);
                job.start();
            } catch (Exception e) {
                jobs.remove(job);
                continue;
            }
            progress = "Starting jobs: " + jobs.size() + " started";
        }
        // No disposition list is passed, so waitForJobs waits only on job completion.
        waitForJobs(jobs, collections.size(), log, null);
        return postProcess(collections, null);
    }

    /**
     * Merges the same device across all collections by devkey and requests each device separately
     * for all the events it appears in, in chunks of at most 250 events per job. It then waits for
     * the jobs and their dispositions and returns the collections under a new root.
     */
    public Element collectDataDeviceWide(Element root, ServletContext sc, int max, DaqUser user, Logger log) throws IOException {
        progress = "Start to collect data";
        insertDeviceElementsForCash(root);
        List collections = new ArrayList();
        List jobs = new LinkedList();
        List dispositions = new LinkedList();
        Map ficiMaps = new HashMap();
        Map devices = new HashMap();

        // buildMaps must run first: startDeviceWideJobs needs the devices and ficiMaps it fills.
        buildMaps(root, collections, ficiMaps, devices);
        startDeviceWideJobs(devices, ficiMaps, user, jobs, dispositions);
        log.fine("started " + jobs.size() + " jobs for " + collections.size());
        // jobs and dispositions are filled pairwise, which waitForJobs relies on when it takes one
        // of each per round.
        waitForJobs(jobs, collections.size(), log, dispositions);
        Element retval = postProcess(collections, null);
        // The maps are cleared only after postProcess has moved the collections out.
        devices.clear();
        ficiMaps.clear();
        collections.clear();
        jobs.clear();
        return retval;
    }

    /**
     * Behaves like collectDataDeviceWide while the number of distinct devices is at most max.
     * Beyond that, devices requested for exactly the same set of events are grouped so that each
     * group gets one job, and the number of jobs is the number of distinct event sets.
     */
    public Element collectDataLimitedJobsAmount(Element root, ServletContext sc, int max, DaqUser user, Logger log) throws IOException {
        progress = "Start to collect data";
        insertDeviceElementsForCash(root);
        List collections = new ArrayList();
        List jobs = new LinkedList();
        List dispositions = new LinkedList();
        Map ficiMaps = new HashMap();
        Map devices = new HashMap();

        buildMaps(root, collections, ficiMaps, devices);
        if(devices.size() <= max){
            startDeviceWideJobs(devices, ficiMaps, user, jobs, dispositions);
        }else{
            log.fine("Complicated scenario of collectDataLimitedJobsAmount");
            // group devices that share the same set of (fi, ci) events into one job
            TreeMap events = new TreeMap(new IntArrayComparator());
            // ficiMaps maps each devkey to its events ordered by IntArrayComparator, so two
            // devices with the same events produce equal flattened keys.
            Iterator iter = ficiMaps.entrySet().iterator();
            while(iter.hasNext()){
                Map.Entry me = (Map.Entry)iter.next();
                
                // The flattened key lists fi and ci in pairs, for example events (10,1) and (10,2)
                // give [10,1,10,2].
                int[] key = specJoin(((Map)me.getValue()).keySet());
                
                // An int array has identity-based equality, so the TreeMap with IntArrayComparator
                // is what lets devices with the same event list share one AcceleratorDevicesItem.
                if(!events.containsKey(key)){
                    AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
                    events.put(key, adi);
                }
                ((AcceleratorDevicesItem)events.get(key)).
                        addDevice((AcceleratorDevice)devices.get(me.getKey()));
            }
            // These grouped jobs are not split into chunks of 250 events.
            int nJobs = events.size();
            log.fine("there would be " + nJobs + " jobs");
            progress = "Starting jobs " + nJobs;
            Iterator iter1 = events.entrySet().iterator();
            while(iter1.hasNext()){
                Map.Entry me = (Map.Entry)iter1.next();
                iter1.remove();
                AcceleratorDevicesItem adi = (AcceleratorDevicesItem)me.getValue();
                int[] key = (int[])me.getKey();
                // The key is unpacked from even and odd positions; [10,1,10,2] gives fi [10,10]
                // and ci [1,2].
                int[] fi = new int[key.length/2];
                int[] ci = new int[key.length/2];
                for(int i=0;i<fi.length;i++){
                    fi[i] = key[i*2];
                    ci[i] = key[i*2+1];
                }
                SavedDataEvent sde = new SavedDataEvent(fi, ci);
                            
              // Each group's disposition is given the full ficiMaps rather than one device's map.
              XMLMap2Disposition disp = new XMLMap2Disposition(ficiMaps);
              
              SavedDataSource sds = new SavedDataSource("ColliderShot");
              
              DaqJob job = new DaqJob(sds, new DelegatingCallbackDisposition(disp), adi, sde, user, new DaqJobControl(null, null, null, true));
              try {
                  jobs.add(job);
                  job.start();
              } catch (Exception e) {
                  jobs.remove(job);
                  continue;
              }
              progress = "Starting jobs: " + jobs.size() + " of " + nJobs + " started";
            }
        }
        // This branch adds nothing to dispositions, so here waitForJobs waits on jobs only.
        waitForJobs(jobs, collections.size(), log, dispositions);
        Element retval = postProcess(collections, null);
        devices.clear();
        ficiMaps.clear();
        collections.clear();
        jobs.clear();
        return retval;
    }
    
    /**
     * Flattens a collection of two-element int arrays into one array of length twice the size, in
     * iteration order. Each element needs at least two entries and an empty collection gives an
     * empty array.
     */
    private int[] specJoin(Collection c){
        int[] retval = new int[c.size()*2];
        int i=0;
        Iterator iter = c.iterator();
        while(iter.hasNext()){
           int[] key = (int[])iter.next();
           retval[i] = key[0];
           retval[i+1] = key[1];
           i=i+2;
        }
        return retval;
    }

    /**
     * Fills collections with each non-empty collection and removes childless ones from root. It
     * fills devices with one AcceleratorDevice per devkey, and ficiMaps with, per devkey, a map
     * from the (fi, ci) pair to that device's element in the collection.
     */
    private void buildMaps(Element root, List collections, Map ficiMaps, Map devices) throws IOException {
        progress = "Prepare to starting jobs";
        IntArrayComparator iaComp = new IntArrayComparator();
        Iterator colls = root.getChildren("collection").iterator();
        while (colls.hasNext()) {
            Element coll = (Element) colls.next();
            // Removing through the iterator takes the empty collection out of root itself.
            if(!coll.hasChildren()){colls.remove();continue;}
            collections.add(coll);
            // The event key is an int pair, so maps holding it use IntArrayComparator instead of
            // array equality.
            int[] ficiKey = new int[]{
                    Integer.parseInt(coll.getAttributeValue("fi")),
                    Integer.parseInt(coll.getAttributeValue("ci"))};
            Iterator devs = coll.getChildren("device").iterator();
            while(devs.hasNext()) {
                Element dev = (Element) devs.next();
                String devKey = devkey(dev);
                // Only the first element met for a devkey is turned into an AcceleratorDevice; an
                // element that cannot be resolved gets no event entry unless an earlier element
                // with the same key was resolved.
                if (!devices.containsKey(devKey)) {
                    AcceleratorDevice ad = getAccDevice(dev);
                    if (ad == null) continue;
                    devices.put(devKey, ad);
                }
                // If the same devkey appears twice in one collection, the later element replaces
                // the earlier one for that event.
                if (!ficiMaps.containsKey(devKey)) {
                    Map hm = new TreeMap(iaComp);
                    ficiMaps.put(devKey, hm);
                }
                ((Map)ficiMaps.get(devKey)).put(ficiKey, dev);
             }
        }
    }

    /**
     * Starts jobs for each device that has events, splitting its events into chunks of 250. Each
     * job is paired with an XMLMapDisposition over that device's whole event map and added to jobs
     * and dispositions at the same position.
     */
    private void startDeviceWideJobs(Map devices, Map ficiMaps, DaqUser user, List jobs, List dispositions) throws AcnetException {
        progress = "Starting jobs";
        Iterator devKeys = devices.keySet().iterator();
        while(devKeys.hasNext()){
            String devKey = (String)devKeys.next();
            if(!ficiMaps.containsKey(devKey)) continue;
            Map fici = (Map)ficiMaps.get(devKey);
            // The events are read in the order of the comparator-ordered map, so fi[k] and ci[k]
            // always form one event.
            List al = new LinkedList(fici.keySet());
            
            int[] fi = new int[al.size()];
            int[] ci = new int[al.size()];
            int index=0;
            Iterator iter = al.iterator();
                while(iter.hasNext()){
                    int[] key = (int[])iter.next();
                    iter.remove();
                    fi[index] = key[0];
                    ci[index] = key[1];
                    index++;
                }
            // split the events of one device into jobs of at most cnst events each
            final int cnst = 250;
            // This is the ceiling of the event count over 250; for example 600 events give 2 full
            // jobs plus 1 for the remaining 100, so 3 jobs covering 0-249, 250-499 and 500-599.
            final int nJobs = fi.length/cnst + ((fi.length % cnst != 0)?1:0);
            for(int i=0;i<nJobs;i++){
                int startIndex = cnst*i;
                int finishIndex = Math.min(startIndex + cnst,fi.length);
                int[] thisFI = new int[finishIndex - startIndex];
                int[] thisCI = new int[finishIndex - startIndex];
                System.arraycopy(fi, startIndex, thisFI, 0, thisFI.length);
                System.arraycopy(ci, startIndex, thisCI, 0, thisCI.length);
                AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
                AcceleratorDevice ad = (AcceleratorDevice)devices.get(devKey);
                adi.addDevice(ad);
                
                SavedDataEvent sde = new SavedDataEvent(thisFI, thisCI);
                            
              XMLMapDisposition disp = new XMLMapDisposition(fici);
              
              SavedDataSource sds = new SavedDataSource("ColliderShot");
              
              DaqJob job = new DaqJob(sds, new DelegatingCallbackDisposition(disp), adi, sde, user, new DaqJobControl(null, null, null, true));
              // On failure the job and its disposition are both removed, so the two lists stay
              // aligned.
              try {
                  jobs.add(job);
                  dispositions.add(disp);
                  job.start();
                  // Setup is awaited before the next job is created, so jobs start one after
                  // another.
                  job.waitForSetup();
              } catch (Exception e) {
                  e.printStackTrace();
                  jobs.remove(job);
                  dispositions.remove(disp);
                  continue;
              }
              progress = "Starting jobs: " + jobs.size() + " started";
            }
        }
    }    

    /**
     * Builds the AcceleratorDevice for a device element, or returns null. With di, pi, len and off
     * it uses those numbers; with ai it uses the name and ai; a name with '[' after its first
     * character is passed alone. In each of the first two cases the name must not contain '['.
     */
    private AcceleratorDevice getAccDevice(Element dev) throws IOException{
        AcceleratorDevice ad = null;
        try{
        // A name without '[' but lacking both the full di/pi/len/off set and ai matches no branch
        // and yields null.
        if( (dev.getAttribute("di") != null) && (dev.getAttributeValue("name").indexOf('[') <0) && (dev.getAttribute("pi") != null) && (dev.getAttribute("len") != null) && (dev.getAttribute("off") != null)){
            ad = new AcceleratorDevice(dev.getAttribute("di").getIntValue(),dev.getAttribute("pi").getIntValue(),dev.getAttribute("len").getIntValue(),dev.getAttribute("off").getIntValue());
        }else if((dev.getAttribute("ai") != null) && (dev.getAttributeValue("name").indexOf('[') <0)){
          ad = new AcceleratorDevice(dev.getAttributeValue("name"),12, dev.getAttribute("ai").getIntValue());
        }else if(dev.getAttributeValue("name").indexOf('[') >0){
          ad = new AcceleratorDevice(dev.getAttributeValue("name"));
        }
        return ad;
    }catch(Exception e){
        System.out.println(e.toString());
        XMLOutputter xmlout = new XMLOutputter();
        xmlout.output(dev, System.out);
        System.out.println();
        return null;
    }
    }
    
    /**
     * Moves each collection, in list order, from its old parent under a new "collections" root and
     * returns that root. It also clears progress and empties the list.
     */
    private Element postProcess(List collections, Cash colls) {
        System.currentTimeMillis();
        Element newRoot = new Element("collections");
        Iterator iter = collections.iterator();
        while (iter.hasNext()) {
            Element el = (Element)iter.next();
            el.detach();
            // Only collections marked complete="true" are handed to colls, and only when colls is
            // not null.
            if(colls != null && "true".equals(el.getAttributeValue("complete"))){
                colls.putIntoCash(el);
            }
            newRoot.addContent(el);
        }
        progress = null;
        collections.clear();
        return newRoot;
    }

    /**
     * Waits for the jobs in list order, taking each one off the front, and logs failures without
     * stopping. When dispositions are given, the one at the same position is taken off too and
     * waited on until doingSomething turns false. progress is updated after each round.
     */
    private void waitForJobs(List jobs, int cn, Logger log, List dispositions) {
        progress = "Running " + jobs.size() + " jobs for " + cn + " collections";
        while (jobs.size() > 0) {
            // Removing from the front means jobs that are still running are counted in the
            // progress text.
            DaqJob job = (DaqJob) jobs.remove(0);
            if (job != null) {
                try {
                    job.waitForCompletion();
                } catch (Exception e) {
                    log.log(Level.SEVERE,"waitForCompletion", e);
                }
            }
            // This pairing assumes the i-th disposition belongs to the i-th job, as
            // startDeviceWideJobs arranges.
            if(dispositions != null && dispositions.size() > 0){
                XMLMapDisposition disp = (XMLMapDisposition)dispositions.remove(0);
                // wait() holds until something calls notify on disp or the thread is interrupted;
                // interruptions are logged and the state is checked again.
                while(disp.doingSomething()){
                try{
                    synchronized(disp){
                        disp.wait();
                    }
                    // The short sleep comes after each wake-up before doingSomething is checked
                    // again.
                    Thread.sleep(67);
                }catch(Exception exc){
                        log.log(Level.SEVERE,"disp.waitForCompletion",exc);
                }
                }
            }
            progress = "Running " + jobs.size() + " jobs for " + cn + " collections";
        }
        progress = "All jobs completed, preparing data for " + cn + " collections";
    }

    private void checkDispositions(List dispositions) {
        
    }
}
