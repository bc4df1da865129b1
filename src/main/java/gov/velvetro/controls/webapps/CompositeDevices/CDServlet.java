/*
 * Manages stored composite device definitions over HTTP: doGet resolves the devName parameter to a
 * device index, then hands off to the handler for whichever action parameter is present. search,
 * delete and update redirect the browser back to index.jsp. getAll streams every stored composite
 * as an XML table. The CMD handlers reply with Java-serialized values, and the edit handlers send
 * a notice email before saving or deleting through CompositeByteArrayItem. The handlers read the
 * di and devName fields that doGet sets, so they give correct results only when reached through
 * doGet.
 */
package gov.velvetro.controls.webapps.CompositeDevices;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.db.DeviceDescriptionNameIndex;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.CompDeviceItem;
import gov.velvetro.controls.daq.items.CompositeByteArrayItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.email.TextMessage;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Composit Device Manager
 *
 */
public class CDServlet extends HttpServlet implements DbServer.Constants {

    /**
     * Device index of the current request, set by doGet; -1 when devName is absent or empty, and
     * every write handler refuses to act while it is negative.
     */
    int di;
    public static void pln(String s){
		System.out.println(s);
	}

    /**
     * POST goes through the same parameter dispatch as GET.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException ,ServletException
	{
        pln("\r\n doPost=="+request);
        doGet(request,response);
    }

    String devName=null;
    /**
     * Loaded once at class initialisation with every key and value of the "users" resource bundle;
     * if loading fails, the stack trace is printed and the map stays empty.
     */
    static HashMap<String,String> users=new HashMap<String,String>();
    static {
        try {
            ResourceBundle rb= ResourceBundle.getBundle("users");
            Enumeration ks=rb.getKeys();
            while(ks.hasMoreElements()) {
                String k=(String) ks.nextElement();
                users.put(k,rb.getString(k));
            }
        } catch(Exception xx) {
            xx.printStackTrace();
        }
    }

	/**
	 * Synchronized because di and devName are instance fields shared by all requests; the lock
	 * keeps one request's index from being overwritten before its handler reads it.
	 */
	public synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
        devName = request.getParameter("devName");
        
        if ( (devName != null) && !devName.equals(""))
        	di = DeviceNameIndex.deviceNameToIndex(devName);
        else
        	di = -1;
        
        pln("\r\n doGet=="+request);
        // The first matching parameter wins, so a request carrying both search and delete only
        // runs search.
        if (request.getParameter("search") != null)
            search(request, response);
        else if ( request.getParameter("delete") != null )
            delete(request, response);
        else if ( request.getParameter("update") != null)
            update(request, response);
        else if ( request.getParameter("getAll") != null) 
        	getAll(request, response);
        else if ( request.getParameter("deleteCMD") != null )
            deleteCMD(request, response);
        else if ( request.getParameter("updateCMD") != null )
            updateCMD(request, response);
        else if ( request.getParameter("insertCMD") != null )
            insertCMD(request, response);
        else if ( request.getParameter("verifyCMD") != null )
            verifyCMD(request, response);
        else
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "search, delete or update parameters are not defined");
    }

    public void search(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException 
    {
        // The result list is read by position: element 0 is the name, 1 the index and 2 the device
        // text; null or empty sends a bare redirect.
        ArrayList c = CompositeByteArrayItem.search(request.getParameter("devName"), di, true);

        if ( c == null || c.size() == 0 )
            response.sendRedirect("index.jsp");
        else {
            // Encodes whitespace, plus and ampersand so the device text stays one query value,
            // e.g. "A + B&C" becomes "A%20%2B%20B%26C".
            String devicesText = c.get(2).toString().replaceAll("\\s", "%20").replaceAll("\\+", "%2B").replaceAll("\\&", "%26");
            response.sendRedirect("index.jsp?devName="+c.get(0)+"&"+"di="+c.get(1)+"&"+"devices="+devicesText);
        }
    }

    public void delete(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException 
    {
        // With no valid index this returns without a redirect or body.
        if ( di < 0 ) 
        	return;
        
        CompositeByteArrayItem.deleteComposite (request.getParameter("devName"), di);
        
        response.sendRedirect("index.jsp");
    }
    
    public void update(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException 
    {
        if ( di < 0 )
        	return;
        
        // Re-running search after the save makes the redirect show the stored definition.
        CompositeByteArrayItem.saveComposite(request.getParameter("devName"), di, request.getParameter("devices"));
        
        search(request, response);
    }

    /**
     * Keyed by the upper-cased, trimmed device name; nothing in this class removes entries, so a
     * cached description lasts for the life of the servlet instance.
     */
    private HashMap<String, String> descriptions = new HashMap<String, String> ();

	public String getDescription(String dv) 
	{
		String devni = dv.toUpperCase().trim();

		// Have we cached this device?
		if (descriptions.containsKey(devni))
			return descriptions.get(devni);

		// No?  go to database and get it.
        try {
			// A failed lookup returns "" without caching, so the database is asked again on the
			// next call for that name.
			String [] des = DeviceDescriptionNameIndex.getDescriptions(new String [] { devni });

            // escape markup characters in the description
       		String deses = (des[0]
                    .replaceAll("<", "&lt;")
                    .replaceAll("&", "&amp;"));
			descriptions.put(devni, deses);
			return deses;
		} catch (Exception e) { }

		return "";
	}

    public void getAll(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException 
    {
        
        // Starts null so the finally block only closes a result set that the query actually
        // returned.
        CachedResultSet cGet = null;
        
        // Set before getWriter, since the writer's character encoding is fixed once the writer is
        // obtained.
        response.setContentType("text/xml");
        
        Writer out = response.getWriter();
        
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        out.write("<table>\n");
		int total=0;
        try
		{
			// The join keeps only composite rows whose di matches a device row; name, trunk and
			// node come from the device table.
			String sql = 
                "SELECT b.name, a.di, a.devices, a.devices_cont, "+
                "b.trunk, b.node "+
                "FROM accdb.composite_devices a, accdb.device b where a.di=b.di";
            cGet= DbServer.getDbServer("adbs").executeQuery(sql);
            pln("4.new CDservlet getAll = "+cGet.size());
            while(cGet.next())
            {
                String name = cGet.getString("name");
                String node = AcnetNodeInfo.nodeName(
                		cGet.getInt("trunk"), 
            			cGet.getInt("node"));
                    
                // Attribute values are single-quoted, which is why carefulEntity turns apostrophes
                // into &quot;.
                out.write("<device name='"+ name + 
                          "' index='"+
                		  Integer.toString(cGet.getInt("di")) + 
                		  "' descr='" + 
                		  CDServlet.carefulEntity(getDescription (name)) +
                		  "' node='" + node + 
                		  "'>\n");
				// One definition is held in two columns; their escaped texts are written back to
				// back as the element's content.
				out.write(CDServlet.carefulEntity(cGet.getString("devices")));
				out.write(CDServlet.carefulEntity(cGet.getString("devices_cont")));
                out.write("\n</device>\n");
				total++;
            }
        } catch (Exception xx) {
        	xx.printStackTrace();
        	// The XML header and table opening have already been written, so the client may
        	// receive a partial document before the error.
        	throw new RuntimeException(xx.toString());
        } finally {
        	try {
        		if (cGet != null)
        			cGet.close();
            } catch (Exception xx) {
            	xx.printStackTrace();
            	throw new RuntimeException(xx.toString());
            }
        }
        out.write("</table>\n");
        out.flush();
        out.close();
		pln("4.CDServlet sent "+total);
    }
    
    // replace stray ampersands with &amp; ones, but leave valid entity references intact.
    // Use a simple callback pattern and let matcher do it all.
	static Pattern notEntityInTheMiddle = Pattern.compile("&([^;]{5})");
	/**
	 * Applied in order: quote and less-than escapes, then ampersands not followed by a, l or q,
	 * then an ampersand near the end with no semicolon after it; "&amp;lt;" (as getDescription
	 * produces) is reduced to "&lt;". For example, "&&a" becomes "&amp;&amp;a".
	 */
	static String carefulEntity(String s) {
        StringBuffer sb = new StringBuffer();
        String r = s.replaceAll("'", "&quot;").
            replaceAll("<", "&lt;").
            replaceAll("&([^alq])", "&amp;$1").
            replaceAll("&([^;]{0,5})$", "&amp;$1").
            replaceAll("&amp;lt;", "&lt;").
            replaceAll("&copy;", "");
		Matcher m = notEntityInTheMiddle.matcher(r);
		// Catches ampersands that slipped past the earlier steps, e.g. "x &alpha beta" becomes "x
		// &amp;alpha beta"; the matched five characters are appended back after each replacement.
		if (m.find()) {
			do {
				m.appendReplacement(sb, "&amp;");
				sb.append(m.group(1));
			} while (m.find());
			m.appendTail(sb);
			return sb.toString();
		} else
			return r;
	}

	/**
	 * When true, notice emails are built but not sent.
	 */
	public static boolean isDebug = false;
    public void updateCMD(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException 
	{
        // The constructor writes the serialization header at once, so the client must read the
        // reply with an ObjectInputStream.
        ObjectOutputStream os = new ObjectOutputStream(response.getOutputStream());
        
        String content =  request.getParameter("devices");

		try {
			// -1 tells the client the device name did not resolve.
			if (di < 0) {
				os.writeInt(-1);
				os.close();
				return;
			}

			// Substitute the ampersand back.
			if ((content != null) && (content.indexOf("===") > 0))
				content = replaceBackAmpsand (content);

			// send an update email notice.
			TextMessage cm = new TextMessage("maintainer1@controls.example; maintainer2@controls.example");
			cm.setSubject("Update of Device");
			cm.setMessageText("Device\n\t");
			cm.addMessageText(request.getParameter("devName"));
			cm.addMessageText("\nIs updated to be\n\t");
			cm.addMessageText(content);
			cm.addMessageText("\nBy\n\t");
			cm.addMessageText(request.getRemoteUser());

			pln("\nDevice "+ request.getParameter("devName") + " is Updated by " + request.getRemoteUser());

			cm.addMessageText("\n\t\t\t\tComposite Devices Servlet.");

			if (!isDebug)
				cm.send();

		} catch (Exception xx) {
			xx.printStackTrace();  
		}

        // write to database 
        CompositeByteArrayItem.saveComposite (request.getParameter("devName"), di, content);

		// Return back the status
        os.writeInt(1);
        os.close();

        pln("updateCMD send back 1 succeeded!");
    }

	/**
	 * Created on the first verify request and reused by every later one.
	 */
	public static DaqUser user = null;

	/**
	 * Holds the single reading delivered to a verify job; err and value are assigned before isGet,
	 * which verifyCMD polls.
	 */
	public class MyCallBack implements ReadingCallback {
		public double value;
		public boolean isGet = false;
		public int err;
		public void reading(WhatDaq item, int status, int error, Date actual, CollectionContext context, double reading) {
			err = error;
			value = reading;
			isGet = true;
			pln("device: "+item.getDeviceName()+" error: " + error + " reading="+reading);
		}
	}


	// issue driver level command to test the composite device expression.
	public void verifyCMD(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		// Always replies with one serialized String, unlike the other CMD handlers, which write an
		// int.
		ObjectOutputStream os = new ObjectOutputStream(response.getOutputStream());

		String devices = request.getParameter("expression");

		if(devices != null && devices.indexOf("===") > 0)
			devices = replaceBackAmpsand(devices);

		String testingString = "No value.";

		if (devices == null || devices.trim().equals("")) {
			os.writeObject("Empty Expression !");
			os.close();

			return;
		}

		try {
			// An expression "A+B" becomes the item text "TESTING=A+B".
			String item = "TESTING=" + devices;
			pln("test string: " + item);
			CompDeviceItem cditem = new CompDeviceItem(item);

			if (user == null)
				user = new DaqUser("CompositeTest", "testnode.example");

			OnceImmediateEvent event = new OnceImmediateEvent();
			AcceleratorSource src = new AcceleratorSource();
			MyCallBack cback = new MyCallBack();

			DelegatingCallbackDisposition cd = new DelegatingCallbackDisposition (cback);

			DaqJobControl pc = new DaqJobControl (null, null, null, true);
			DaqJob job = new DaqJob(src, cd, cditem, event, user, pc);

			pln("start job");
			job.start();

			int i = 0;
			// Checks at most twice, sleeping one second after each miss, so a reading that arrives
			// during the second sleep is not seen and "No value." is sent.
			while (i < 2) {
				if (cback.isGet) {
					// The error is shown in hex, e.g. -1 prints as FFFFFFFF.
					testingString = "\r\nError = 0X"+Integer.toHexString(cback.err) + "\r\nValue = " + cback.value;
					break;
				} 

                i += 1;
                pln("sleep "+i);
				Thread.sleep(1000);
            }

			pln("testing job completed, send string: " + testingString);

		} catch (Exception xx) {
			// Any failure building or starting the job leaves testingString as "No value.", which
			// is still sent.
			xx.printStackTrace();
		}

		os.writeObject(testingString);
		os.flush();
		os.close();
	}

    /**
     * Like updateCMD, but the success reply is the device index itself rather than 1, and the
     * notice has no subject.
     */
    public void insertCMD(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException 
    {
        ObjectOutputStream os = new ObjectOutputStream(response.getOutputStream());
        
        String content =  request.getParameter("devices");

		// Substitute the ampersand back.
		if ((content != null) && (content.indexOf("===") > 0))
			content = replaceBackAmpsand(content);


        try {
			if (di < 0) {
				os.writeInt(-1);
				os.close();
				return;
			}

			// send an update email notice.
			TextMessage cm = new TextMessage("maintainer1@controls.example; maintainer2@controls.example");
			cm.addMessageText("Device\n\t");
			cm.addMessageText(request.getParameter("devName"));
			cm.addMessageText("\nIs inserted into DB. Its value is\n\t");
			cm.addMessageText(content);
			cm.addMessageText("\nBy\n\t");
			cm.addMessageText(request.getRemoteUser());

			pln("\nDevice "+ request.getParameter("devName") + " is Inserted by " + request.getRemoteUser());

			cm.addMessageText("\n\t\t\t\tComposite Devices Servlet.");

			if (!isDebug)
				cm.send();

		} catch (Exception xx) {
			xx.printStackTrace();  
		}

        // write to database 
        CompositeByteArrayItem.saveComposite (request.getParameter("devName"), di, content);

		// Return back the status
        os.writeInt(di);
        os.close();

        pln("insertCMD send back " + di + " succeeded!");
    }


    public void deleteCMD(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException 
	{
        // Replies with -1 when the name did not resolve, otherwise 1 after deleting.
        ObjectOutputStream os = new ObjectOutputStream(response.getOutputStream());

		try {
			if (di < 0 ) {
				os.writeInt(-1);
				os.close();
				return;
			} 

			// send an update email notice.
			TextMessage cm=new TextMessage("maintainer1@controls.example; maintainer2@controls.example");
			cm.addMessageText("Device\n\t");
			cm.addMessageText(request.getParameter("devName"));
			cm.addMessageText("\nIs deleted from DB.\n");
			cm.addMessageText("\nBy\n\t");
			cm.addMessageText(request.getRemoteUser());

			pln("\nDevice "+ request.getParameter("devName") + " is Deleted by " + request.getRemoteUser());

			cm.addMessageText("\n\t\t\t\tComposite Devices Servlet.");

			if (!isDebug)
				cm.send();
		} catch (Exception xx) {
			xx.printStackTrace();  
		}

        // delete it from database
        CompositeByteArrayItem.deleteComposite (request.getParameter("devName"), di);
        
        os.writeInt(1);
        os.close();
        // devName here is the field stored by doGet for this request.
        pln("deleteCMD "+devName+" succeeded!, send back 1");
    }

	/**
	 * Replaces every "===" literally, e.g. "A===B" gives "A&B" and "======" gives "&&".
	 */
	public String replaceBackAmpsand(String source) {
		return source.replace("===", "&");
	}

	public static void main(String [] args) {
		// Prints "&amp; &lt; &quot; &amp;&amp;a", tracing each carefulEntity step on a small
		// sample.
		System.out.println(carefulEntity("&amp; < ' &&a"));
	}

}
