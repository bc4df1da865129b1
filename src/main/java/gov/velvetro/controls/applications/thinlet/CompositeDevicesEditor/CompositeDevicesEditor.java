/*
 * Edits a table of composite devices held by a remote servlet, where each row has four cells:
 * name, index, node and expression. On the first AWT event the whole table is fetched as XML and
 * built row by row through the parser callbacks. Insert, update and delete post form data with the
 * login name and password to the same servlet and read back a serialized int or String. The
 * name2row map links upper-cased device names to their rows, and duplicate checks, renames and
 * search by name all depend on it. After loading or inserting, the rows are re-sorted by the
 * selected sort option.
 */
package gov.velvetro.controls.applications.thinlet.CompositeDevicesEditor;

import gov.velvetro.controls.applications.thinlet.CommonThinlet;
import gov.velvetro.controls.tools.expressions.Expression;

import java.awt.AWTEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import thinlet.FrameLauncher;

public class CompositeDevicesEditor extends CommonThinlet
{
    private static final long serialVersionUID = 1L;

	/**
	 * Sets the servlet base URL and starts as logged in, then adds the layout parsed from the XML
	 * resource; a parse failure is only printed, so the frame can open empty.
	 */
	public CompositeDevicesEditor() 
    {
    	context="http://devices.example/CompositeDevices/";
    	loggedIn=true;
        try 
        {
            add(parse("CompositeDevicesEditor.xml"));
        }
        catch(Exception exc)
        { exc.printStackTrace();  }
        
        controls = new String[]{"save", "delete", "insert", "clear"};
    }

    static public void main(String[] args) 
    { new FrameLauncher("Composite Devices Editor", new CompositeDevicesEditor(), 800, 600); }
    
    private Object loginDialog=null;
    private Object row=null;
    private Object  aboutDialog=null;    
    private boolean wasInitialized=false;
    private boolean inInit=false;
    
    /**
     * Removes the login dialog without checking login state, so the dialog must have been created
     * by login() first.
     */
    public void closeLoginDialog()
    {
    	remove(loginDialog);
    }
    
    @Override
    public void doLogin()
    {
    	// The dialog is always removed first; if loggedIn is still false after the inherited login
    	// it is shown again with a retry message.
    	super.doLogin();
    	
    	remove(loginDialog);
    	if (!loggedIn)
    	{
    		setString(loginDialog,"text","Please try again!");
    		add(loginDialog);
    	}
    }

    public void login()
    {
    	// The dialog is parsed only once and then reused; if parsing fails the method returns
    	// quietly and nothing is shown.
    	initializeContextFromApplet();
    	getParent();
     	
    	if (loginDialog==null)
    	{
    		try
    		{
    			loginDialog=parse("loginDialog.xml");
    		}
    		catch (Exception exc)
    		{
    			return;
    		}
    	}
    	add(loginDialog);
    }
        
    /**
     * Lazily parses and caches the about dialog the same way login() does; a parse failure shows
     * nothing.
     */
    public void about()
    {
    		
    	if (aboutDialog==null)
    	{
    		try
    		{
    			aboutDialog=parse("aboutDialog.xml");
    		}
    		catch (Exception exc)
    		{
    			return;
    		}
    	}
    	add(aboutDialog);
    }
    
    
    
    @Override
    protected void processEvent(AWTEvent e)
    {
    	// load the table on the first event, when the context can be taken from the applet
    	if (!wasInitialized)
    	{
    		// The flag is set before loadAll so any event dispatched while loading runs does not
    		// start a second load.
    		wasInitialized=true;
    		pt("3.new processEvent reload all");
    		loadAll();
    	}
        super.processEvent(e);

    }
    /**
     * Removes the selected row from the view and clears the form before contacting the server.
     * Rows marked isNew never reach the servlet. For other rows the map entry is dropped only on
     * HTTP 200, and any failure only shows a message.
     */
    public void delete()
    {
      Object row=getSelectedItem(find("table"));
      if (row!=null)
      {
    	remove(row);  
    	clear();
    	if (!"true".equals(getProperty(row,"isNew")))
    	{
	    	try
	        {
	    	System.out.println(context+"cdServlet?deleteCMD=true&devName="+getString(getItem(row,0),"text")+"&loginName="+loginName+"&psw=***"); 
	       	URL url=new URL(context+"cdServlet");  
	       	
	        HttpURLConnection conn=(HttpURLConnection)url.openConnection();
	        conn.setDoOutput(true); // POST: the password goes in the body, not in the URL
	        conn.getOutputStream().write(("deleteCMD=true&devName="+getString(getItem(row,0),"text")+"&loginName="+loginName+"&psw="+psw).getBytes("UTF-8"));
	          
	        int resp=conn.getResponseCode();
	        if (resp!=200)    
	        {
	           	messageBox("unsuccessful delete of "+getString(getItem(row,0),"text")); 
	        }
	        else name2row.remove(getString(getItem(row,0),"text"));
	        } catch (Exception exc)
	        {
	            messageBox("unsuccessful delete of "+getString(getItem(row,0),"text")); 
	        }
    	}
     	row=null;
      }
      else  messageBox("No selected device to delete.");
    }   
        
    /**
     * The local check uses the raw text, while expr2 with ampersands replaced is what gets sent.
     */
    public void update()
    {
    	pt("update()");
    	String expr=getString(find("expression"),"text");
    	String err=null;
    	String expr2=expr;
    	
    	if(null!=expr2 && expr2.indexOf("&")>0)
    	{
    		expr2 = replaceAmpsand(expr2);
    	}
    	
    	if((err=checkExpr(expr)) != null)
    	{
    		messageBox("expression\n"+expr+"\n have an error:\n"+err);
    		return;
    	}
    	Object row=getSelectedItem(find("table"));
        if (row==null)
        {
        	messageBox("There is no selected row - nothing to update. Press insert instead!");
        	return;
        }

    	// Names are trimmed and upper-cased to match the map keys. Example: renaming row "ABC" to
    	// " xyz " gives key "XYZ", which is absent, so XYZ is mapped to the row and "ABC" is
    	// removed. If the name is unchanged, the map returns this same row and the map is left
    	// alone.
    	String name=getString(find("device name"),"text").toUpperCase().trim();
        if ((name2row.get(name)!=null) && (row!=name2row.get(name)))
    	{
        	messageBox("row with device name "+name+" already exists. Remove it first.");
        	return;
      	}
        if (name2row.get(name)==null) 
        {
        	name2row.put(name,row);    		
        	name2row.remove(getString(getItem(row,0),"text").toUpperCase().trim()); // remove old name
        }
        
        // The cells are changed before the request, so the table shows the new values even if the
        // server rejects them.
        putProperty(row,"isModified","true");
        setString(getItem(row,0),"text",name);
        setString(getItem(row,3),"text",expr);

        try
        {
         	StringBuffer sb=new StringBuffer();
          	sb.append("updateCMD=true&devName=").append(getString(getItem(row,0),"text"));
          	sb.append("&di=").append(getString(getItem(row,1),"text")).append("&devices=").append(expr2);
          	sb.append("&loginName=").append(loginName).append("&psw=").append(psw);
           	// The logged form replaces the password with asterisks; the posted body keeps it.
           	System.out.println(context+"cdServlet?"+sb.toString().replace("&psw="+psw,"&psw=***").replaceAll(" ","%20").replaceAll("\\+","%2B"));
          	URL url=new URL(context+"cdServlet");
        	HttpURLConnection conn=(HttpURLConnection)url.openConnection();
        	conn.setDoOutput(true); // POST: the password goes in the body, not in the URL
        	// Spaces become %20 and plus signs become %2B so form decoding on the server keeps
        	// them. Example: "A + B" is sent as "A%20%2B%20B".
        	conn.getOutputStream().write(sb.toString().replaceAll(" ","%20").replaceAll("\\+","%2B").getBytes("UTF-8"));
            int resp=conn.getResponseCode();
            if (resp!=200) messageBox("unsuccessful update of "+getString(getItem(row,0),"text")+" status "+resp);
            ObjectInputStream  ois=openResultStream(conn.getInputStream());
            // The servlet replies with one serialized int, and a negative value means it refused
            // the update.
            int result=ois.readInt(); ois.close();
            pt("update get result = "+result);
            if (result < 0) 
            	messageBox("unsuccessful update of "+getString(getItem(row,0),"text"));
         } catch (Exception exc)
         {
            messageBox("unsuccessful update of "+getString(getItem(row,0),"text"));
            exc.printStackTrace();
         }
         repaint();
    }
    
    /**
     * Validates the expression field locally only, without contacting the server.
     */
    public void check()
    {
    	String expr=getString(find("expression"),"text");
    	String err=null;
    	pt("check "+expr);
    	
    	if((err=checkExpr(expr)) != null)
    		messageBox("error in expression\n"+expr+"\n have an error:\n"+err);
    	else messageBox("NO ERROR in expression");    	
    }
    /**
     * Accepts either the event form (a letter, a colon, one to six word characters, three
     * pipe-separated fields, a number, then letters) or text that is only whitespace.
     */
    static Pattern evtExpr=Pattern.compile("^\\s*[a-zA-Z]:\\w{1,6}\\s*\\|\\s*[a-zA-Z0-9, ]+\\s*\\|\\s*[a-zA-Z0-9, ]+\\s*\\|\\s*\\d+\\s*\\|[a-zA-Z]+|\\s*$");
    /**
     * Returns null when the text parses and computes as an Expression or, failing that, matches
     * evtExpr; otherwise it returns the text of the first exception.
     */
    public String checkExpr(String expr)
    {
    	pt("check expression "+expr);
    	try
        {
            Expression e=new Expression();
            e.parse(expr);
            double ee=e.compute();
            pt("checkExpr = "+ee);
            return null;
        } catch (Exception exc)
        {
        	// check expression if event expression
        	Matcher m=evtExpr.matcher(expr);
        	if(m.matches())
    		return null;
        	else return exc.toString();
        }
    } // end of checkExpr

    // evaluate the expression on the server
    public void testingExpression()
    {
    	String expr = getString(find("expression"),"text");
    	String expr2 = expr;
    	// Expressions with a field starting with p or P after a pipe, and the word family, yield
    	// no value, so they are not sent for evaluation.
    	if ( null != expr2 && (expr2.matches(".*\\| *[pP].*") 
    			|| expr2.equalsIgnoreCase("family"))) 
    	{// no value, no verify
    		pt("can not test expr "+expr2);
    		messageBox("Can not testing expression: \r\n\r\n" 
					+ expr2+" \r\n\r\nNo value return.");
    		return;
    	}
    	
    	if(null!=expr2 && expr2.indexOf("&")>0)
    	{
    		expr2 = replaceAmpsand(expr2);
    	}

    	pt("1.testingExpression() expr="+expr);
    	try
        {
         	StringBuffer sb=new StringBuffer(context);
          	// Unlike the other commands, this one is a GET with the expression in the query string
          	// and no login data.
          	sb.append("cdServlet?verifyCMD=true&expression="+expr2);
          	
          	URL url=new URL(sb.toString().replaceAll(" ","%20").replaceAll("\\+","%2B"));
    	    
        	HttpURLConnection conn=(HttpURLConnection)url.openConnection();
            int resp=conn.getResponseCode();
            if (resp!=200) 
            {
            	messageBox("unsuccessful testing of expression \r\n"+expr);
            	return;            	
            }
            ObjectInputStream  ois=openResultStream(conn.getInputStream());
            String result = (String)ois.readObject();
            ois.close();
            pt("verify get result = "+result);
            // A null result ends the test without a message.
            if(null==result) return;
        	messageBox("testing expression = "+expr+"\r\nget \r\n"+result);
      } catch ( Exception ex )
      {
    	  ex.printStackTrace();
    	  messageBox("fail on testing expression \r\n"+expr);
    	  return;
      }
    }
       
    /**
     * Runs the same expression check as update, then requires a login and a name not yet in
     * name2row. The server's int reply becomes the row's index, and a negative reply means the
     * name was refused.
     */
    public void insert()
    {
    	String expr=getString(find("expression"),"text");
    	String err=null;
    	String expr2=expr;
    	
    	if(null!=expr2 && expr2.indexOf("&")>0)
    	{
    		expr2 = replaceAmpsand(expr2);
    	}

    	if((err=checkExpr(expr)) != null)
    	{
    		messageBox("expression\n"+expr+"\n have an error:\n"+err);
    		return;
    	}
    	if (!loggedIn)
    	{
    		messageBox("not logged in!"); 
    		return;
    	}

    	String name=getString(find("device name"),"text").toUpperCase().trim();
    	if (name2row.get(name)!=null)
		{
    		messageBox("row with device name "+name+" already exists. Remove it first.");
    		return;
		}
		int result = 0;
		try
		{
			StringBuffer sb=new StringBuffer();
			sb.append("insertCMD=true&devName=").append(name);
			sb.append("&devices=").append(expr2);
			sb.append("&loginName=").append(loginName).append("&psw=").append(psw);
			pt("insert expr='"+expr+"' sb="+context+"cdServlet?"+sb.toString().replace("&psw="+psw,"&psw=***"));
			URL url=new URL(context+"cdServlet");
			HttpURLConnection conn=(HttpURLConnection)url.openConnection();
			conn.setDoOutput(true); // POST: the password goes in the body, not in the URL
			conn.getOutputStream().write(sb.toString().replaceAll(" ","%20").replaceAll("\\+","%2B").getBytes("UTF-8"));
			int resp=conn.getResponseCode();
			if (resp!=200) 
			{
				messageBox("unsuccessful insert of "+name); 
				return;
			}
			ObjectInputStream  ois=openResultStream(conn.getInputStream());
			result=ois.readInt(); ois.close();
			pt("insert get result = "+result);
			if (result < 0) 
			{
				messageBox("Unsuccessful insert of " +
						name+". It is not valid device name, Or is obsolete.");
				return;
			}
		} catch (Exception exc)
		{
			exc.printStackTrace();
			messageBox("unsuccessful insert of "+name); 
			return;
		}
		// The new row follows the layout from the XML load: name with an empty descr, server
		// index, an empty node and the expression.
		Object row=create("row");
		Object cell=create("cell");
		
		setString(cell,"text",name);
		putProperty(cell,"descr","");
		add(row,cell);
		cell=create("cell"); setString(cell,"text",String.valueOf(result)); add(row,cell);
		cell=create("cell"); setString(cell,"text",""); add(row,cell);
		cell=create("cell"); setString(cell,"text",expr); add(row,cell);
		
		repaint();

		if (name2row.get(name)==null) name2row.put(name,row);
		add(find("table"),row);
		setBoolean(row,"selected",true);
		// Re-sorting puts the new row in order; it falls back to index order when sort by name is
		// not selected.
		if (getBoolean(find("sort by name"),"selected")) sortByName(); else sortByIndex();
		setBoolean(find("delete"),"enabled",true);
    }
       
    /**
     * Ampersands would split the form parameters, so each is sent as "===". Callers call this only
     * when the first & is after position 0.
     */
    public String replaceAmpsand(String ss)
    {
		return ss.replace("&","===");
    }

    // servlet results are primitives or strings only
    private static ObjectInputStream openResultStream(InputStream in) throws IOException
    {
    	// resolveClass accepts only String; the readInt replies carry no class descriptor, so
    	// other objects and all proxies are rejected.
    	return new ObjectInputStream(in)
    	{
    		@Override
    		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
    		{
    			if (!String.class.getName().equals(desc.getName()))
    				throw new InvalidClassException(desc.getName(), "unexpected class in servlet result");
    			return super.resolveClass(desc);
    		}
    		@Override
    		protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
    		{
    			throw new InvalidClassException("proxy", "unexpected class in servlet result");
    		}
    	};
    }
    
    /**
     * Deselects the current row and empties the three form fields.
     */
    public void clear()
    {
    	Object row=getSelectedItem(find("table"));
    	if (row!=null)  setBoolean(row,"selected",false);
    	setString(find("device name"),"text","");
    	setString(find("expression"),"text","");
    	setString(find("description"),"text","");
    }

    public void sortByName()
    {
        if (getBoolean(find("sort by name"),"selected")) 
        { 
        	// Compares the name cells without regard to case; the comparator's equals always
        	// returns false.
        	sort(new Comparator()
        	{
        		@Override
        		public boolean equals(Object obj)
        		{ return false; }
        		@Override
        		public int compare(Object o1, Object o2)
        		{ 
        			String n1=getString(getItem(o1,0),"text");
        			String n2=getString(getItem(o2,0),"text");
        			return n1.compareToIgnoreCase(n2);
        		}
        	});
        }
    }
    
    public void sortByNode()
    {
        if (getBoolean(find("sort by node"),"selected")) 
        {
           sort(new Comparator()
           {
           	@Override
           	public boolean equals(Object obj)
           	{ return false; }
           	@Override
           	public int compare(Object o1, Object o2)
           	{ 
           		// Orders rows by the node cell, column 2.
           		String n1=getString(getItem(o1,2),"text");
           		String n2=getString(getItem(o2,2),"text");
           		return n1.compareToIgnoreCase(n2);
           	}
          });
        }
    }
    
    public void sortByIndex()
    {
        if (getBoolean(find("sort by index"),"selected")) 
        {
           sort(new Comparator()
           {
           	@Override
           	public boolean equals(Object obj)
           	{ return false; }
           	@Override
           	public int compare(Object o1, Object o2)
           	{ 
           		// Orders rows numerically by the index cell; a non-numeric index makes parseInt
           		// throw NumberFormatException.
           		int n1=Integer.parseInt(getString(getItem(o1,1),"text"));
           		int n2=Integer.parseInt(getString(getItem(o2,1),"text"));
           		return n1-n2;
           	}
          });
        }
    }
        
    /**
     * Sorts a copy of the rows, then removes each one and re-adds it at position i, so the table
     * ends up in comparator order.
     */
    protected void sort(Comparator<Object> comp)
    {
     Object table=find("table");
     Object rows[]=getItems(table);
     getSelectedItem(table);
     Arrays.sort(rows,comp);
     for (int i=0;i<rows.length;i++)
     { remove(rows[i]); add(table,rows[i],i);}
    } 
    
    public void searchByName()
    {
    	String name=getString(find("device name"),"text").toUpperCase().trim();
    	// Looks names up the same way they are stored, trimmed and upper-cased.
    	if (!name2row.containsKey(name)) {messageBox("device "+name+" not found"); return;}
    	// Reuses the row field that the XML parser also writes.
    	row=getSelectedItem(find("table"));
    	if (row!=null) setBoolean(row,"selected",false);
    	setBoolean(name2row.get(name),"selected",true);
    	selectRow();
    }
    
    
    /**
     * Clears the table and fetches every device from getAll; parseXML drives the startElement,
     * characters and endElement overrides below. A load failure shows the stack trace in a message
     * box, and the rows are still re-sorted afterwards.
     */
    public void loadAll()
    {
    	initializeContextFromApplet();
    	removeAll(find("table"));
    	try
    	{	
    		pt("7.new context = '"+context+"'");
    		HttpURLConnection conn = (HttpURLConnection)new URL(context+"cdServlet?getAll=true").openConnection();
    		pt("is cache = "+ conn.getDefaultUseCaches());
    		// This changes the default for connections opened afterwards.
    		conn.setDefaultUseCaches(false);
    		InputStream is=conn.getInputStream();
    		parseXML(is);
    		is.close();
    	} catch (Exception exc)
    	{
    		messageBox("Error during loading the table!\n"+Arrays.toString(exc.getStackTrace())); 
    		exc.printStackTrace();
    	}
    	if (getBoolean(find("sort by name"),"selected")) sortByName(); else sortByIndex();
    	pt("loadAll "+isDebug);
      {
      	Object rows[]=getItems(find("table"));
      	pt("loadAll "+rows.length);
      }
    }
    
    /**
     * Collects the expression text of the current device element; it is null outside a device.
     */
    private StringBuffer sb=null;
    
    @Override
    public void startElement(String name, Hashtable attrs) 
    {
    	// A device element starts a row with three cells (name, index, node) and registers it in
    	// both maps. The expression cell is added later, in endElement, from the collected text.
    	if (name.equals("device")) 
    	{
            row=create("row");
    		Object cell=create("cell");
    		setString(cell,"text",(String)attrs.get("name"));
    		putProperty(cell,"descr",(String)attrs.get("descr"));
            add(row,cell);
    		cell=create("cell");
    		setString(cell,"text",(String)attrs.get("index"));
            add(row,cell);
    		cell=create("cell");
    		setString(cell,"text",(String)attrs.get("node"));
            add(row,cell);
    		sb=new StringBuffer();
            // The map key is the trimmed, upper-cased name, while the cell keeps the raw name.
            name2row.put(((String)attrs.get("name")).trim().toUpperCase(),row);
            index2row.put(((String)attrs.get("index")).trim(),row);
        }
    	// The attribute table is cleared after each element, so values must be copied before this
    	// point.
    	if (attrs != null)
    		attrs.clear();
    }

     @Override
     public void endElement()
     { 
       if (row!=null && sb!=null)
       {
    	 Object cell=create("cell");
    	 // Unescapes the collected text before storing it. Example: "a &lt; b &amp; c" becomes "a
    	 // < b & c", and "&quot;" becomes an apostrophe.
    	 setString(cell,"text",sb.toString().replaceAll("&lt;","<").replaceAll("&amp;","&").replaceAll("&quot;","'"));
         add(row,cell);
         add(find("table"),row);
         sb.delete(0,sb.length());
       }
       // Reset on every end tag so that text outside a device is not collected.
       row=null;
       sb=null;
     }

    @Override
    public void characters(String str)
    {
       // Text counts only between a device's start and end.
       if (sb!=null)
    	sb.append(str);
    }

    
    
	public void help()
	{
	}
    
    /**
     * Copies name, expression and description from the selected row into the form; the description
     * comes from the descr property on the name cell.
     */
    public void selectRow()
    {
    	Object row=getSelectedItem(find("table"));
    	if (row==null) return;
    	setString(find("device name"),"text",getString(getItem(row,0),"text"));
    	setString(find("expression"),"text",getString(getItem(row,3),"text"));
    	setString(find("description"),"text",(String)getProperty(getItem(row,0),"descr"));
    }
    
    /**
     * Keys are trimmed, upper-cased device names, and each value is the row shown in the table.
     */
    private Map<String, Object> name2row=new HashMap<String, Object>();
    /**
     * Filled by startElement, keyed by the trimmed index text.
     */
    private java.util.Map<String,Object> index2row=new java.util.HashMap<String,Object>();
    public static boolean isClassBugs=true;
    /**
     * Prints debug output only while isClassBugs is true.
     */
    public static void pt(String msg)
    {
    	if(isClassBugs)
    		System.out.println(msg);
    }
    public static boolean isDebug=true;

}
