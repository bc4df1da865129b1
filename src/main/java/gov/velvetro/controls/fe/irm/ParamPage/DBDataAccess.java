/*
 * Keeps parameter-page records in the PPDB tables of the "adbs" server and shows them in a
 * selection dialog. open calls getFileNames, which fills titlesHT (trimmed title to PageID) and
 * the JList; showDialog then displays the list. valueChanged turns the chosen title into a join
 * query over the page's title and device rows, stores it in rs and disposes the dialog. When the
 * dialog is modal, setVisible blocks until that dispose, so open returns the join result for the
 * picked page. save writes a PageInfo back using the row limits recorded by setMaxMin. rs,
 * query_p, titlesHT and list are fields shared by all of these methods, so each call replaces what
 * the previous one left.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.db.util.Util;
import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * As a Runnable, run opens the dialog for the user given earlier through setUser.
 */
public class DBDataAccess extends JDialog implements DbServer.Constants, ListSelectionListener, Runnable  {
	private static final long serialVersionUID = 1L;
	
	/**
	 * In save, dbname_p is the prefix used in every executed statement; dbname only builds the
	 * parallel strings.
	 */
	final String dbname   = new String ("appdb.pageowner.");
	final String dbname_p = new String ("pageowner.");
	String query, query_p;
	/**
	 * Holds the latest result set; every query method and valueChanged overwrite it, and open
	 * returns whatever was assigned last.
	 */
	ResultSet rs = null;
	/**
	 * valueChanged ignores the first event after each reset and sets this back to true once it
	 * handles one, so events alternate between ignored and handled.
	 */
	boolean firstTime   = true;
	
	/**
	 * Dialog position, set only by the parent-based constructor; while null, showDialog leaves the
	 * default location.
	 */
	Point point;
	
	/**
	 * Row indices passed to setMaxMin and used by save must be 0..63, or the array access throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static final int    MAXSIZE   = 64;
	double [] maxValues, minValues;
	/**
	 * Maps the trimmed page title to its PageID; rebuilt by every getMachineType and getFileNames
	 * call.
	 */
	Hashtable<String, Integer>  titlesHT;
	JList list;
	String user;
	//
	//	ctors
	//
	public DBDataAccess () {
		super ( );
		init();
	}
	
	public DBDataAccess (boolean form) {
		super ();
		setModal(form);
		init();
	}
	
	public DBDataAccess (Component parent, boolean form) {
		super ();
		// Places the dialog a third of the way into the parent: a parent at (100,50) of size
		// 600x300 gives (300,150).
		Dimension dim = parent.getSize();
		point = parent.getLocation();
		point.x += dim.width/3;
		point.y += dim.height/3;
		setModal(form);
		init();
	}
	
	void init () {
		   // Rows that never get setMaxMin are saved with 0.0 limits.
		   maxValues = new double[MAXSIZE];
		   minValues = new double[MAXSIZE];
		   for (int i=0; i<MAXSIZE; ++i) {
			   maxValues[i] =  0.0;
			   minValues[i] =  0.0;
		   }
	}
	
	//
	//	methods
	//
	
	public ResultSet getUsers () {
		try {
		   query   = new String("SELECT userName FROM appdb.pageowner.PPDB_Users");
		   query_p = new String("SELECT userName FROM pageowner.PPDB_Users");
		   // If the query throws, the returned rs is whatever the field held before, initially
		   // null.
		   rs =  DbServer.getDbServer("adbs").executeQuery(query_p);
		}
		catch (Exception ex) {
	        ex.printStackTrace();
		}
		return rs;
	}
	public ResultSet getMachineType (String app, String machineType ) {
		
        if (ClassBugs.isClassBugs()) { 
      	    ClassBugs.arguments = new Object[2]; 
      	    ClassBugs.arguments[0] = app;
      	    ClassBugs.arguments[1] = machineType;
      	    ClassBugs.printTrace(this.getClass(), "getMachineType");
        }
	    
		// Lists titles whose MachineType and PageApp match the quoted patterns with "similar to",
		// then shows the dialog even when the query failed.
		Vector<String> vector = new Vector<String> ();
		titlesHT = new Hashtable<String, Integer> ();
		
		try {
            query   = new String("SELECT PageTitle, PageID FROM appdb.pageowner.PPDB_Page_Titles where MachineType LIKE '%" +
    		        machineType + "%' and PageApp LIKE '%" + app + "%'");
            query_p = new String("SELECT PageTitle, PageID FROM pageowner.PPDB_Page_Titles where MachineType similar to " +
    		        Util.pQLQuote(machineType) + " and PageApp similar to " + Util.pQLQuote(app));
            rs =  DbServer.getDbServer("adbs").executeQuery(query_p);
        	
            while (rs.next() ) {
        		String title =  rs.getString("PageTitle");   		        		
        		vector.addElement( title );
        		// The key is trimmed so the trimmed selection in valueChanged matches it, while
        		// the list shows the raw title; a duplicate title keeps the PageID of its last
        		// row.
        		titlesHT.put( title.trim(), new Integer(rs.getInt("PageID"))); 
        	}
        	// Only the display order is sorted; titlesHT is unaffected.
        	Collections.sort(vector);
        	list = new JList<String> (vector);
        }
        catch( Exception ex) {
            ex.printStackTrace();
        }
        showDialog ();
        return rs;
	}
	// Lists the pages of a user ("ALL" for every user) that belong to a certain 'app'
	public ResultSet getFileNames ( String userName, String app ) {
		
        if (ClassBugs.isClassBugs()) { 
      	    ClassBugs.arguments = new Object[2]; 
      	    ClassBugs.arguments[0] = userName;
      	    ClassBugs.arguments[1] = app;
      	    ClassBugs.printTrace(this.getClass(), "getFileNames");
        }
        
		Vector<String> vector = new Vector<String> ();
		titlesHT = new Hashtable<String, Integer> ();
		
		// A fresh empty list is made up front so setListData can fill it even if the queries fail;
		// showing it is left to open.
		list = new JList<String> ();

		query = new String("SELECT UserID FROM appdb.pageowner.PPDB_Users WHERE UserName = '" + userName + "'");
		query_p = new String("SELECT UserID FROM pageowner.PPDB_Users WHERE UserName = " + Util.pQLQuote(userName) );
		try {
		// The user lookup runs even for "ALL"; in that case its result is replaced at once.
		rs =  DbServer.getDbServer("adbs").executeQuery(query_p);
		// "ALL" is matched case-insensitively, and for it every page title row is read, whatever
		// its app.
		if (userName.toUpperCase().compareTo("ALL") == 0) {
			query = new String("SELECT * FROM appdb.pageowner.PPDB_Page_Titles");
			query_p = new String("SELECT * FROM pageowner.PPDB_Page_Titles");
	        rs =  DbServer.getDbServer("adbs").executeQuery(query_p);			
		}
		else {
		   // An unknown user makes this return null before the list is filled.
		   if (rs.next() == false) return null;
    	   query = new String("SELECT PageTitle, PageID, PageApp FROM appdb.pageowner.PPDB_Page_Titles WHERE UserID = " +
    			   rs.getInt("UserID") + " and PageApp LIKE \"%" + app + "%\"");
           query_p = new String("SELECT PageTitle, PageID, PageApp FROM pageowner.PPDB_Page_Titles WHERE UserID = " +
        		   rs.getInt("UserID") + " and PageApp similar to " + Util.pQLQuote(app));
           rs =  DbServer.getDbServer("adbs").executeQuery(query_p);
		}
		} catch (Exception ex) {
					        ex.printStackTrace();
		}
       
        try {	// got title ?           
           while (rs.next()) {
        	   String title=  rs.getString("PageTitle");
        	   // This substring check is the only app filter in the "ALL" case; for example, app
        	   // "FTPFrame" keeps a PageApp ending in "FTPFrame" and drops others.
        	   if (rs.getString("PageApp").indexOf(app) != -1)  {
        		   vector.addElement(title);  
        		   titlesHT.put( title.trim(), new Integer(rs.getInt("PageID"))); 
        	   }
           }
        } catch (Exception ex) {
	        ex.printStackTrace();
        }
                
        Collections.sort(vector);
        // Sorting happens before the data is handed to the list, so the dialog shows titles
        // alphabetically.
        list.setListData(vector );
        return rs;
	}
	
    public ResultSet open ( String userName, String app ) {
    	// Kept for the dialog title in showDialog.
    	user =  new String (userName);
    	rs =  getFileNames ( userName, app) ;
    	showDialog ();       
        return rs;
    }
    
    private void showDialog () {
    	
        // Each call adds another scroll pane and registers this listener again, and it needs list
        // to be non-null.
        getContentPane().add( new JScrollPane(list));
        
        list.setBackground(Color.black);
        list.setForeground(Color.white);
        
        list.getSelectionModel().addListSelectionListener(this);
        // If user was never set, string concatenation shows "null" in the title.
        this.setTitle("Open File User = " + user );
        this.pack();
        if (point != null) {
            this.setLocation(point);
        }
        this.setVisible(true);
    }
    
    public ResultSet openFile (String title) {
        if (ClassBugs.isClassBugs()) { 
    	    ClassBugs.arguments = new Object[1]; 
    	    ClassBugs.arguments[0] = title;
    	    ClassBugs.printTrace(this.getClass(), "openFile");
        }
        
        // getPageID throws NullPointerException for a title not listed by the last getFileNames or
        // getMachineType call.
        Integer pageID =   getPageID(title);
        try {
        query   = new String( 
        		"select * from appdb.pageowner.PPDB_Page_Titles inner join appdb.pageowner.PPDB_Page_Devices on appdb.pageowner.PPDB_Page_Titles.PageID = " +
        		"appdb.pageowner.PPDB_Page_Devices.PageID where appdb.pageowner.PPDB_Page_Titles.PageID = " + pageID.intValue());
        query_p   = new String( 
        		"select * from pageowner.PPDB_Page_Titles inner join pageowner.PPDB_Page_Devices on pageowner.PPDB_Page_Titles.PageID = " +
        		"pageowner.PPDB_Page_Devices.PageID where pageowner.PPDB_Page_Titles.PageID = " + pageID.intValue());
        rs =  DbServer.getDbServer("adbs").executeQuery(query_p);
        } catch (Exception ex) {
        // Any query failure surfaces as a bare NullPointerException, the same type thrown for an
        // unknown title.
        throw new NullPointerException();
        }
        return rs;
    }

    public Integer getPageID (String title) {
       // The lookup is exact, and keys are stored trimmed, so callers must pass a trimmed title.
       Integer pageID =  titlesHT.get(title);
       if (pageID == null ) throw new NullPointerException();
       return pageID;
    }

    public String getSibling (String name, boolean next) {
     
    	String out="", sdi = "";
    	int di = 0;
    	
    	// The boolean picks the column: true reads next_sib_di, false reads prev_sib_di.
    	if (next) sdi = "next_sib_di";
    	else sdi = "prev_sib_di";
    	query   = new String( "select " + sdi + " from accdb.dbo.device where name = '" + name + "'");
		query_p = new String( "select " + sdi + " from accdb.device where name = " + Util.pQLQuote(name) );

        try {
        rs =  DbServer.getDbServer("adbs").executeQuery(query_p);
        if (rs.next()) {
        	// The index arrives as a string and is parsed, and non-numeric text throws into the
        	// catch below.
        	di =  new Integer(rs.getString(sdi)).intValue();
        }
        } catch (Exception ex) {
 	      ex.printStackTrace();
        }
        // Only a positive index is converted to a name; a missing row, 0 or a failed query returns
        // null.
        if ( di > 0 ) {
        	out = DeviceNameIndex.deviceIndexToName(di);
        }
        else out = null;
		return out;
    }

    public String getControlledBy (String name) {
     
    	String out="";
    	int cdi = 0;
    	
    	query   = new String( "select controlled_by_di from accdb.dbo.device where name = '" + name + "'");
		query_p = new String( "select controlled_by_di from accdb.device where name = " + Util.pQLQuote(name) );
        try {
        rs =  DbServer.getDbServer("adbs").executeQuery(query_p);
        if (rs.next()) {
        	// Parsed the same way as in getSibling; a missing row or failure leaves cdi at 0,
        	// which returns null.
        	cdi =  new Integer(rs.getString("controlled_by_di")).intValue();
        }
        } catch (Exception ex) {
 	      ex.printStackTrace();
        }
        if ( cdi > 0 ) {
        	out = DeviceNameIndex.deviceIndexToName(cdi);
        }
        else out = null;
		return out;

    }

    public void setMaxMin (int indx, double max, double min) {
        // Read by save when it inserts the device row whose Row equals indx.
        maxValues[indx] =  max;
        minValues[indx] =  min;
    }
    
    public void save ( gov.velvetro.controls.fe.irm.ParamPage.PageInfo s) {

        if (ClassBugs.isClassBugs()) { 
    	    ClassBugs.arguments = new Object[1]; 
    	    ClassBugs.arguments[0] = s.className;
    	    ClassBugs.printTrace(this.getClass(), "save");
        }

    	int userID, pageID = 0 ;
    	
    	userID = 0;
    	pageID = 0;
    	
    	query   = new String( "select userID from " + dbname + "PPDB_Users where UserName = \"" + s.user + "\"");
		query_p = new String( "select userID from " + dbname_p + "PPDB_Users where UserName = " + Util.pQLQuote(s.user) );
    	
        try {
            // look up the user's ID, or add the user with the next free ID
            rs =  DbServer.getDbServer("adbs").executeQuery(query_p);
            // An existing user keeps their UserID.
            if (rs.next()) {
                userID =  rs.getInt("UserID");
            }
            else {
                query   = new String("select max(userID) from " +  dbname + "PPDB_Users");
                query_p = new String("select max(userID) from " +  dbname_p + "PPDB_Users");
                rs =  DbServer.getDbServer("adbs").executeQuery(query_p);
                if (rs.next()) {
                    // A new user gets the highest existing ID plus one: max 7 gives 8. On an empty
                    // table, max returns SQL NULL, getInt gives 0, and the first user gets 1.
                    userID = rs.getInt(1) + 1 ;
    		
                    StringBuffer sb = new StringBuffer("insert into " +  dbname + "PPDB_Users ");
                    sb.append("(UserID, UserName) ");
                    sb.append(" values ( " + userID + ", \"" + s.user + "\")");
                    StringBuffer sb_p = new StringBuffer("insert into " +  dbname_p + "PPDB_Users ");
                    sb_p.append("(UserID, UserName) ");
                    sb_p.append(" values ( " + userID + ", " + Util.pQLQuote(s.user) + ")");
                    DbServer.getDbServer("adbs").executeUpdate ( sb_p.toString() );
                }
            }
            // if  page title exists in db then delete title and devices from the table, or get maximum page number 
            query   = new String("select PageID from " + dbname + "PPDB_Page_Titles where PageTitle = \"" + 
        		                                           s.title +  "\" and userID = " + userID);
            query_p = new String("select PageID from " + dbname_p + "PPDB_Page_Titles where PageTitle = " + 
                    Util.pQLQuote(s.title) +  " and userID = " + userID);
            rs =  DbServer.getDbServer("adbs").executeQuery(query_p);
            // When this user already has a page with this title, its title and device rows are
            // deleted and the same PageID is reused for the new rows.
            if (rs.next()) {
                pageID = rs.getInt("PageID");
    		
                System.out.println ( "pageID = " + pageID);
                DbServer.getDbServer("adbs").executeUpdate ( "delete from " + dbname_p + 
                		                                     "PPDB_Page_Titles where PageID = " + pageID );
                DbServer.getDbServer("adbs").executeUpdate ( "delete from " + dbname_p + 
                        "PPDB_Page_Devices where PageID = " + pageID );
            
            }
            else {
                rs =  DbServer.getDbServer("adbs").executeQuery("select max(PageID) from " + dbname_p + 
                                                                "PPDB_Page_Titles ");
                // A new page gets the highest PageID plus one, found the same way as the new user
                // ID.
                if (rs.next())  pageID = rs.getInt(1) + 1 ;
            }
            // create an insert statement and create a title item record.
            StringBuffer sb_p  = new StringBuffer("insert into " +  dbname_p + "PPDB_Page_Titles ");
            StringBuffer sb2_p = new StringBuffer("insert into " +  dbname + "PPDB_Page_Titles ");

            sb_p.append("( UserID, PageID, PageApp, PageTitle, MachineType, Clk_Event ");
            sb2_p.append("( UserID, PageID, PageApp, PageTitle, MachineType, Clk_Event ");

            // The column list and the values list must be extended under the same conditions and
            // in the same order, or the insert's column and value counts differ.
            if (s.className.indexOf("FastTimePlot") != -1) {
            	sb_p.append(", Mult_Event, Rate, PlotType, PlotOptionType, XMin, XMax, Background, Foreground, " +
            			     "XTrigger, ChgColors, MTSpace");
            	sb2_p.append(", Mult_Event, Rate, PlotType, PlotOptionType, XMin, XMax, Background, Foreground, XTrigger, ChgColors, MTSpace");
            }
            if (s.plot.indexOf("XY") != -1) {
            	sb_p.append(", XDevice");
            	sb2_p.append(", XDevice");
            }
            
            sb_p.append( ") values ( " +   userID + ", " + pageID + ", "+ Util.pQLQuote(s.className) + " , " + 
            		Util.pQLQuote(s.title) + " , " + Util.pQLQuote(s.machineType) + " , " + s.event);
            sb2_p.append( ") values ( " +   userID + ", " + pageID + ", \"" + s.className + "\", \"" + s.title + "\", \"" 
            		                                    + s.machineType + "\", " + s.event);
        
            if (s.className.indexOf("FastTimePlot") != -1) {        
                sb_p.append( ", " + Util.pQLQuote(s.multEvents) + " , " + s.rate + ", " +  Util.pQLQuote(s.plot) + " , " + 
                		Util.pQLQuote(s.plotOption) + " , " + s.xMin + ", " + s.xMax + ", " + 
                		Util.pQLQuote(new String (s.backgroundInt + "").toString()) + " , " + 
	                    Util.pQLQuote(new String (s.foregroundInt + "").toString()) + ", "  + s.xTrigger + ", " + 
                		s.chgColors + ", " + s.mtSpace);
                sb2_p.append( ", \"" + s.multEvents + "\", " + s.rate + ", \"" +  s.plot + "\", \"" + s.plotOption + "\", "
            		                                     + s.xMin + ", " + s.xMax + ", \"" +  
            		new String (s.backgroundInt + "").toString() + "\", \"" + 
            		new String (s.foregroundInt + "").toString() + "\", "  + s.xTrigger + ", " + s.chgColors + ", " + s.mtSpace);
            }
            if (s.plot.indexOf("XY") != -1) {
            	sb_p.append( ", " + Util.pQLQuote(s.xDevice));
            	sb2_p.append( ", \"" + s.xDevice + "\"");
            }
            sb_p.append( " )"); 
            sb2_p.append( " )");

            // Only the pageowner-prefixed title insert is executed; the device rows below then
            // point at this PageID.
            DbServer.getDbServer("adbs").executeUpdate ( sb_p.toString() );                
            
            // Each device name key of s.names maps to its row index, which drives Row, the limits
            // and the trace colour.
            Enumeration e = s.names.keys();
            
            //  create  insert statements and put it in database
            
            while (e.hasMoreElements()) {
                String deviceName = e.nextElement().toString();
            	query   = new String("select DeviceName PageID from " 
            			+  dbname + "PPDB_Page_Devices where DeviceName = \"" + deviceName +  "\" and PageID = " + pageID+ "");
            	query_p = new String("select DeviceName PageID from " 
            			+  dbname_p + "PPDB_Page_Devices where DeviceName = " + Util.pQLQuote(deviceName) +  " and PageID = " + pageID+ "");
            	rs =  DbServer.getDbServer("adbs").executeQuery( query_p );
            	// A device already stored under this PageID is not inserted again.
            	if (!rs.next()) {

            		Integer indx =  s.names.get(deviceName);

                    StringBuffer sbDev  = new StringBuffer("insert into " +  dbname + 
            		                                                    "PPDB_Page_Devices ");
                    StringBuffer sbDev_p = new StringBuffer("insert into " +  dbname_p + 
            		                                                    "PPDB_Page_Devices ");
                    sbDev.append("(PageID, DeviceName, Row, " +
            				          "MaxValue, MinValue, RGBColor) ");
                    sbDev_p.append("(PageID, DeviceName, Row, " +
            				          "MaxValue, MinValue, RGBColor) ");

            		 // Row is the index itself, and the limits come from maxValues and minValues
            		 // at that index.
            		 sbDev.append( " values ( " +  pageID + ", " + "\"" + deviceName +
            				"\", " + indx.intValue() 
            				+ ", " + maxValues[indx.intValue()] + ", " + minValues[indx.intValue()]);
            		 sbDev_p.append( " values ( " +  pageID + ", " + Util.pQLQuote(deviceName) +
            				 " , " + indx.intValue() 
            				 + ", " + maxValues[indx.intValue()] + ", " + minValues[indx.intValue()]);
            		 if (s.className.indexOf("FastTimePlot") != -1) {
                         // On XY plots, colours are shifted by one: row 3 uses traceColorInt[2],
                         // while row 0 and every non-XY row use traceColorInt at their own index.
                         if (s.plot.indexOf("XY") != -1 && indx.intValue() > 0) {
                        	 sbDev.append ( ", " + s.traceColorInt[indx.intValue()-1] + ")");
                        	 sbDev_p.append ( ", " + s.traceColorInt[indx.intValue()-1] + ")");
                         }
                         else {
                        	 sbDev.append ( ", " + s.traceColorInt[indx.intValue()] + ")");
                        	 sbDev_p.append ( ", " + s.traceColorInt[indx.intValue()] + ")");
                         }
                     }
             		 else {
            		    // Pages that are not FastTimePlot pages store colour 0.
            		    sbDev.append( ", 0)");
                	    sbDev_p.append( ", 0)");
                     }

            		 DbServer.getDbServer("adbs").executeUpdate ( sbDev_p.toString() );

            	}
            }
        }catch( Exception ex) {
            // An exception stops the remaining statements, but those already executed are not
            // undone here.
            ex.printStackTrace();
        }
    }
    
    public ResultSet deleteFile ( String user, String title) {
        
    	int userID;
    	query   = new String("SELECT UserID FROM appdb.pageowner.PPDB_Users WHERE UserName = '" + user + "'");
		query_p = new String("SELECT UserID FROM pageowner.PPDB_Users WHERE UserName = " + Util.pQLQuote(user) );
		
		try {
			ResultSet userSet =  DbServer.getDbServer("adbs").executeQuery(query_p);
			// next() runs inside the print, which moves the cursor to the first row before getInt.
			// With no such user, getInt throws and the method returns null.
			System.out.println ( "rs = " + userSet.next() );
			userID = userSet.getInt("UserID");
		
            query   = new String("SELECT PageID from appdb.pageowner.PPDB_Page_Titles where UserID = " + userID 
    		        + " and PageTitle = \"" + title + "\"");
            query_p = new String("SELECT PageID from pageowner.PPDB_Page_Titles where UserID = " + userID 
		        + " and PageTitle = " + Util.pQLQuote(title));
            System.out.println ( query );
            System.out.println ( query_p );
            ResultSet pageSet =  DbServer.getDbServer("adbs").executeQuery(query_p);
            if (pageSet.next()) { 
            	query   = new String("DELETE from appdb.pageowner.PPDB_Page_Titles where PageID = " + pageSet.getInt("PageID"));
    	    	query_p = new String("DELETE from pageowner.PPDB_Page_Titles where PageID = " + pageSet.getInt("PageID"));
                System.out.println ( query );

                query   = new String("DELETE from appdb.pageowner.PPDB_Page_Devices where PageID = " + pageSet.getInt("PageID"));
            	query_p = new String("DELETE from pageowner.PPDB_Page_Devices where PageID = " + pageSet.getInt("PageID"));
                System.out.println ( query );
            	
            }	
            // Returned positioned on the matching page row when one exists, or after the end when
            // none does.
            return pageSet;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    //
    //  interface ListSelectionListener implementation
    //
    public void valueChanged(ListSelectionEvent e) {
        if (firstTime ) { firstTime = false; return; }
        // Titles are trimmed to match the keys stored in titlesHT.
        String title = ((String)list.getSelectedValue()).trim();		
        Integer pid = titlesHT.get(title);
        
        try {
            query   = new String("select * from appdb.pageowner.PPDB_Page_Titles inner join appdb.pageowner.PPDB_Page_Devices on appdb.pageowner.PPDB_Page_Titles.PageID = " +
    		        "appdb.pageowner.PPDB_Page_Devices.PageID where appdb.pageowner.PPDB_Page_Titles.PageID = " + pid.intValue());
            query_p = new String("select * from pageowner.PPDB_Page_Titles inner join pageowner.PPDB_Page_Devices on pageowner.PPDB_Page_Titles.PageID = " +
                    "pageowner.PPDB_Page_Devices.PageID where pageowner.PPDB_Page_Titles.PageID = " + pid.intValue());
            rs =  DbServer.getDbServer("adbs").executeQuery(query_p);
            firstTime = true;
            // Disposing releases a modal open() call, which then returns the join result just
            // stored in rs.
            this.dispose();
		} catch (Exception ex) {
        ex.printStackTrace();
		}
    }

    public static void main(String[] args) {
        ResultSet rs;
        // Opens a modal dialog for user "pageowner". DeviceName and Row exist only in the join
        // result that valueChanged stores once a page is chosen.
        rs =  new DBDataAccess(true).open("pageowner", "gov.velvetro.controls.fe.irm.FastTimePlot.FTPFrame");
        try {
		
        while (rs.next()) {
        	System.out.println(rs.getString("DeviceName") + " = " + rs.getInt("Row"));	       				
        }
		} catch (Exception ex) {
        ex.printStackTrace();
		}
    }

    public void setUser (String u) {
        user = u;
    }

    @Override
    public void run() {
    	// The app argument is two spaces, so getFileNames keeps only titles whose PageApp contains
    	// that substring.
    	open (user, "  ") ;
    }
}
