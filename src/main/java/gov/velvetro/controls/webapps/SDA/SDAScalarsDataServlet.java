/*
 * Serves scalar data requests: doPost unzips and parses an XML request body and passes its root
 * element to SDAScalarsCommons.collectData, along with the max limit and a DAQ user built from the
 * context path and client host. It then writes the result back as gzip-compressed, indented XML.
 * Unless the request root has convert="true", the collected reply is expanded, renamed "reply" and
 * given the request's non-collection children. Otherwise convert reshapes it into a table of
 * numbered columns and per-device rows. convert keeps a case-insensitive name-to-description map
 * in the servlet context, shared by all requests, and looks up only names the map lacks.
 */
package gov.velvetro.controls.webapps.SDA;

import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.db.DeviceDescriptionNameIndex;
import gov.velvetro.controls.tools.JDomPlus.AttributeComparator;
import gov.velvetro.controls.tools.JDomPlus.ElementNamesComparator;
import gov.velvetro.controls.tools.JDomPlus.GeneralUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class SDAScalarsDataServlet extends HttpServlet {
    protected transient SAXBuilder  builder = null;
    protected transient XMLOutputter xmlout = null;
    
    public SDAScalarsDataServlet() {
        builder = new SAXBuilder();
        builder.setFactory(new ScalarsDataServletFactory());
        // request bodies come from clients: do not resolve external entities
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        xmlout = new XMLOutputter();
        xmlout.setTextNormalize(true);
        xmlout.setIndent(true);
        xmlout.setIndentSize(4);
        xmlout.setNewlines(true);
        
        // Any failure here (missing bundle or key, or a non-integer value) resets all three
        // settings to 5, 100 and 5, even those already parsed.
        try {
        ResourceBundle rb = ResourceBundle.getBundle("gov.velvetro.controls.webapps.SDA.ScalarsDataServlet");
        jobsN = Integer.parseInt(rb.getString("numberOfJobs"));
        // max is the limit later passed to collectData.
        max = Integer.parseInt(rb.getString("cashMax"));
        threshold = Integer.parseInt(rb.getString("cashThreshold"));
        }catch(Exception E) {
            E.printStackTrace();
            jobsN = 5;
            max = 100;
            threshold=5;
        }
        log = Logger.getLogger("gov.velvetro.controls.webapps.SDA.scalarsData");
        log.info("scalars servlet created");
    }
    
    public void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws IOException, ServletException {
        doPost(req, resp);
    }

    protected transient Logger log;
    
    protected transient int jobsN = 5;
    
    protected transient int max = 100;
    
    protected transient int threshold = 5;
    
    
    
    /**
     * Uses the X-Forwarded-For header in preference to the socket address, then tries a reverse
     * lookup; if getByName throws, the string is returned unchanged.
     */
    public String clientHostName(HttpServletRequest httpservletrequest) {
        String s = httpservletrequest.getHeader("X-Forwarded-For");
        if(s == null)
            s = httpservletrequest.getRemoteAddr();
        try {
            s = InetAddress.getByName(s).getHostName();
        }
        catch(Exception exception) { }
        return s;
    }
    
    public void doPost(final HttpServletRequest req, final HttpServletResponse resp) throws IOException, ServletException {
        try {
            log.fine("SDAScalarsDataServlet: Starting POST request");
            // The body must be gzip data; a plain body makes GZIPInputStream throw, which ends in
            // the ServletException below.
            InputStream gzip = new GZIPInputStream(req.getInputStream());
            Document doc = builder.build(gzip);
            try {gzip.close();} catch(Exception exc) {}
            long start = System.currentTimeMillis();
            SDAScalarsCommons getter = new SDAScalarsCommons();
            Element root = getter.collectData(doc.getRootElement(),
                                        getServletContext(),
                                        max,
                                        DaqWho.getWebAppDaqUser(req.getContextPath().substring(1), clientHostName(req)),
                                        log);
            log.fine("SDAScalarsDataServlet: Time to run jobs " + (System.currentTimeMillis() -start));
            long startC = System.currentTimeMillis();
            final Element requestRoot = doc.getRootElement();
            if(!"true".equals(requestRoot.getAttributeValue("convert"))) {
                SDAScalarsCommons.expandCashDevicesAndErrors(root, log);
                root.setName("reply");
                log.fine(
                    "SDAScalarsDataServlet: time to expand " + (System.currentTimeMillis() -startC));
                // Each non-collection child of the request is copied into the reply, for example
                // error elements. iter.remove must come first because a JDOM element can have only
                // one parent, and addContent refuses an attached element.
                Iterator iter = requestRoot.getChildren().iterator();
                Element err;
                while(iter.hasNext()) {
                    if((err = (Element)iter.next()).getName().equals("collection")) continue;
                    iter.remove();
                    root.addContent(err);
                }
            } else {
                root =convert(root, getServletContext());
                log.fine("SDAScalarsDataServlet: time to convert " + (System.currentTimeMillis() -startC));
            }
            // 128 KiB buffer.
            resp.setBufferSize(131072);
            resp.setContentType("application/x-gzip");
            OutputStream ros = resp.getOutputStream();
            OutputStream os = new GZIPOutputStream(ros);
            // Errors while writing are ignored here, and the stream is still closed below.
            try {
                xmlout.output(root, os);
                os.flush();
                resp.flushBuffer();
            } catch(Exception exc) {}; 
            os.close();
            root = null; ros = null; os = null;
            log.fine("SDAScalarsDataServlet: time for scalars request:" + (System.currentTimeMillis() -start));
        } catch (Exception e) {
            log.log(Level.SEVERE, "during POST", e);
          throw new ServletException(e);
        }
    }
    
    
    /**
     * Builds a "table" whose "column" elements copy each non-empty collection's attributes, and
     * whose "row" elements hold one entry per distinct device name across all columns. Each value
     * is tagged with its column number. Processed devices and collections are removed from
     * docRoot. An input without children yields an empty table.
     */
    public static Element convert(Element docRoot, ServletContext sc) throws DataConversionException {
        Element myRoot = new Element("table");
        if(!docRoot.hasChildren()) return myRoot;
        
        Map dMap;
        // Locking the context ensures that only one description map is created and stored when
        // requests race.
        synchronized(sc) {
        dMap = (Map)sc.getAttribute("description_cashe");
        
        if(dMap == null) {
            // Keys compare by toString ignoring case, with nulls first, so "abc" and "ABC" share
            // one entry.
            dMap = new TreeMap(new Comparator() {
                public int compare(Object o1, Object o2) {
                    if(o1 == null && o2 == null) return 0;
                    if(o1 == null) return -1;
                    if(o2 == null) return 1;
                    return o1.toString().compareToIgnoreCase(o2.toString());
                }
                public boolean equals(Object obj) { return false;}
            });
            sc.setAttribute("description_cashe", dMap);
        }
        }
        
        
        int colNumber = 2;
        // Formats an element index as exactly four digits without grouping, for example 7 as
        // "0007", to build names like "r_0007".
        DecimalFormat nf = new DecimalFormat();
        nf.setMaximumFractionDigits(0);
        nf.setMaximumIntegerDigits(4);
        nf.setMinimumIntegerDigits(4);
        nf.setGroupingUsed(false);
        
        // Maps each device name to its row for this call only. It merges a device's values from
        // several columns into one row and later lists the names that need descriptions.
        Map devices = new TreeMap(new Comparator() {
                public int compare(Object o1, Object o2) {
                    if(o1 == null && o2 == null) return 0;
                    if(o1 == null) return -1;
                    if(o2 == null) return 1;
                    return o1.toString().compareToIgnoreCase(o2.toString());
                }
                public boolean equals(Object obj) { return false;}
            });
        // fill and count unique devices only....
        Element collection;
        Iterator iter = docRoot.getChildren("collection").iterator();
        while(iter.hasNext()) {
            if(!(collection = (Element)iter.next()).hasChildren()) {
                colNumber--;
            } else {
                Element column = new Element("column");
                GeneralUtils.copyAttributes(column, collection);
                final String coln = Integer.toString(colNumber);
                column.setAttribute("number",coln);
                myRoot.addContent(column);
                
                Element dev;
                Iterator jter = collection.getChildren("device").iterator();
                String name;
                while(jter.hasNext()) {
                    Element row;
                    name = (dev= (Element)jter.next()).getAttributeValue("name");
                    name = name.toUpperCase().trim();
                    // The first time a name is seen, a row is created with di, pi, len and off
                    // copied from that device; later devices with the same name reuse the row.
                    if((row =(Element)devices.get(name)) == null) {
                        row = new Element("row");
                        row.setAttribute("name", name);
                        String str = null;
                        if((str = dev.getAttributeValue("di")) != null)
                            row.setAttribute("di", str);
                        if((str = dev.getAttributeValue("pi")) != null)
                            row.setAttribute("pi", str);
                        if((str = dev.getAttributeValue("len")) != null)
                            row.setAttribute("len", str);
                        if((str = dev.getAttributeValue("off")) != null)
                            row.setAttribute("off", str);
                        myRoot.addContent(row);
                        devices.put(name, row);
                    }
                    // Typed devices are built from raw values. Types 0 and 1 are single values
                    // that go under "r" or "s". Types 2 and 3 are arrays whose element i goes
                    // under "r_" or "s_" plus the formatted i+el. Types 1 and 3 also get color
                    // "#80". For example, type 2 with el=3 and two values yields r_0003 and
                    // r_0004.
                    if(dev instanceof DeviceElementForCashe && ((DeviceElementForCashe)dev).type != -1) {
                        DeviceElementForCashe dev4c = (DeviceElementForCashe)dev;
                        switch(dev4c.type) {
                            case 0:
                            case 1: {
                                Element r = row.getChild(dev4c.type == 1?"s":"r");
                                if(r == null) {
                                    r = new Element(dev4c.type == 1?"s":"r");
                                    if(dev4c.units != null)
                                    r.setAttribute("units", dev4c.units);
                                    row.addContent(r);
                                }
                                Colval c = new Colval(dev4c.value,dev4c.ts, (short)colNumber);
                                if(dev4c.type == 1)c.setAttribute("color", "#80");
                                r.addContent(c);
                            break;
                            }
                            case 2:
                            case 3:
                                for(int i =0; i < dev4c.values.length;i++) {
                                final String rName = ((dev4c.type == 3?"s_":"r_")+nf.format(i+dev4c.el)).intern();
                                Element r = row.getChild( rName);
                                if(r == null) {
                                    r = new Element(rName);
                                    // Units are set only on the child for the array's first
                                    // element.
                                    if(i == 0 && dev4c.units != null)
                                    r.setAttribute("units", dev4c.units);
                                    row.addContent(r);
                                }
                                Element c;
                                // A NaN element becomes a plain red "colval" with the text
                                // "RETURNED NaN" and explicit n and ts attributes, in place of a
                                // Colval.
                                if(Double.isNaN(dev4c.values[i])) {
                                    c = new Element("colval");
                                    c.setText("RETURNED NaN");
                                    c.setAttribute("n", Integer.toString(colNumber));
                                    c.setAttribute("ts", Long.toString( dev4c.ts));
                                    c.setAttribute("color", "#ff0000");
                                } else {
                                    c = new Colval(dev4c.values[i], dev4c.ts, (short)colNumber);
                                }
                                if(dev4c.type == 3)c.setAttribute("color", "#80");
                                r.addContent(c);
                                }
                            break;
                        }
                    } else {
                        // Other devices already carry named value children. A name new to the row
                        // is cloned whole and each of its entries retagged with this column. For a
                        // known name, only its entries are cloned and appended.
                        Element val;
                        Iterator i = dev.getChildren().iterator(); 
                        while(i.hasNext()) {
                            Element r = row.getChild((val = (Element)i.next()).getName());
                            if(r == null) {
                                row.addContent(r = (Element)val.clone());
                                for(Iterator jt = r.getChildren().iterator(); jt.hasNext();) {
                                    // The variable collection is reused here as a scratch
                                    // reference; the outer loop does not read it again.
                                    if((collection = (Element)jt.next()) instanceof Colval)
                                        ((Colval)collection).n = (short)colNumber;
                                    else collection.setAttribute("n", coln);
                                }
                                continue;
                            }
                            for(Iterator jt = val.getChildren().iterator(); jt.hasNext();) {
                                if((collection = (Element)((Element)jt.next()).clone()) instanceof Colval)
                                        ((Colval)collection).n = (short)colNumber;
                                    else collection.setAttribute("n", coln);
                                r.addContent(collection);
                            }
                        }
                    }
                    jter.remove();
                }
            }
            colNumber ++;
            iter.remove();
        }
        // Names already in the shared map are dropped, leaving only those that still need a
        // description.
        Iterator iter1 = devices.entrySet().iterator();
        Map.Entry me;
        while(iter1.hasNext()) {
            me = (Map.Entry)iter1.next();
            
            synchronized(dMap) {
            if(dMap.containsKey(me.getKey())) iter1.remove();
            }
        }
        if(devices.size() > 0) {
            String names[]=new String[devices.size()];
            int i = 0;
            for(iter = devices.keySet().iterator(); iter.hasNext(); i++)
                names[i] = iter.next().toString();
            
            // One batched lookup; descriptions[i] belongs to names[i], and both are interned into
            // the shared map.
            String[] descriptions = DeviceDescriptionNameIndex.getDescriptions(names);
            devices.clear();
            synchronized(dMap) {
            for(i =0; i < names.length; i++)
                dMap.put(names[i].intern(), descriptions[i].intern());
            }
            descriptions = null;
            names = null;
            devices.clear();
            devices = null;    
        }
        
        
        Element row;
        for(iter = myRoot.getChildren("row").iterator(); iter.hasNext();) {
            row = (Element)iter.next();
            String descr;
            synchronized(dMap) {
            descr = (String)dMap.get(row.getAttributeValue("name"));
            }
            // '&' in a description is replaced by '@' before it is stored as the attribute.
            if(descr != null)
                row.setAttribute("descr", descr.replace('&', '@'));
            List l = row.getChildren();
            // A row holding exactly "r" and "r_0000" has the r_0000 values moved into "r", merging
            // a single-value reading and a one-element array reading into one line.
            if(l.size() == 2 && row.getChild("r") != null && row.getChild("r_0000") != null) {
                List l0 = row.getChild("r_0000").getChildren();
                for(Iterator colvals =l0.iterator(); colvals.hasNext();) {
                    collection = (Element)colvals.next();
                    colvals.remove();
                    collection.detach();
                    row.getChild("r").addContent(collection);
                }
                row.getChild("r_0000").detach();
                l = row.getChildren();
            }
            
            // Rows with several children are sorted by element name with enComp, while a lone
            // "r_0000" is renamed "r".
            if(l.size() > 1)
            GeneralUtils.sortChildren(row, row.getChildren(), enComp);
            else if(l.size() == 1) {
                if((collection = (Element)l.get(0)).getName().equals("r_0000"))
                    collection.setName("r");
            }
        }
        // Rows end sorted by their name attribute.
        GeneralUtils.sortChildren(myRoot, myRoot.getChildren("row"), new AttributeComparator("name"));
        return myRoot;
       
    }
    
    protected static Comparator enComp = new ElementNamesComparator();
    
}
