/*
 * Serves XML over HTTP GET about data logger nodes, the saved configurations stored for each node,
 * and the loggers that record a given device. Each client is keyed by its IPv4 address packed into
 * an int. doGet matches one of five request shapes and calls getNodesList, getNodeNames, recall
 * (optionally followed by addDeviceInfo) or addDeviceInfo on a single device, and sends a 400
 * error when nothing is produced. getSelectedNode and setSelectedNode keep each client's chosen
 * node in a console table, and the saved-names and current-configuration paths write to it. init
 * fills the shared standard table that addDeviceInfo adds to each device's logger list, and
 * getUserAndPass lazily loads the database account that the connection-based queries use.
 */
package gov.velvetro.controls.webapps.D44;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.db.DeviceDescriptionNameIndex;
import gov.velvetro.controls.daq.db.DeviceNameUnits;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.comparators.ComparableArrayComparator;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.logging.Level;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Servlet whose methods are almost all static, so they share the static standard table and the
 * cached database account across every instance and request.
 */
public class DLPNodes extends GET2XMLServlet implements DbServer.Constants
{
	/**
	 * Record offset added to the current-configuration slot in doGet; it also equals the
	 * 11-character width that getNodeNames uses to cut saved names.
	 */
	protected static final int libNameSize = 11;

	/**
	 * Branches are tested in order and the first match wins, so a request that carries both
	 * saved_number and current takes the saved_number branch. The client's node_id is always sent
	 * on plus one, so node_id=4 is stored and queried as node 5. A null document from any branch,
	 * or a request that matches no branch, ends in a 400 response.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException
	{
		
		System.out.println ("\r\n\r\n new!!!");
		StringTokenizer st = new StringTokenizer (req.getRemoteAddr(), ".");
		
		int addr = Integer.parseInt(st.nextToken());
		addr = addr << 8 | Integer.parseInt(st.nextToken());
		addr = addr << 8 | Integer.parseInt(st.nextToken());
		addr = addr << 8 | Integer.parseInt(st.nextToken());
		
		Document doc = null;

		if ("true".equalsIgnoreCase(req.getParameter("node_list")))
		{
				doc = getNodesList(addr);
		}
		else if (req.getParameter("node") != null && 
					"true".equalsIgnoreCase(req.getParameter("saved_names")) &&
					req.getParameter("node_id") != null)
		{
			// The chosen node is also stored for this client inside getNodeNames.
			doc = getNodeNames (req.getParameter("node"), Integer.parseInt (req.getParameter("node_id")) +1, addr);
		}
		else if (req.getParameter("node") != null && 
					req.getParameter("saved_number") != null &&
					req.getParameter("node_id") != null &&
					"true".equalsIgnoreCase (req.getParameter("devices")) &&
					req.getParameter("saved_conf") != null)
		{
			// The saved slot number is turned into a record number by adding 41. For example,
			// saved_number=2 reads record_number 43.
			doc = recall (req.getParameter("node"), req.getParameter("saved_conf"), Integer.parseInt(req.getParameter("node_id")) + 1, Integer.parseInt (req.getParameter("saved_number")) + 41);

			if ("true".equalsIgnoreCase(req.getParameter("details")))
			{
				doc = addDeviceInfo(doc);
			}
		}
		else if (req.getParameter("node") != null &&
					req.getParameter("node_id") != null &&
					"true".equalsIgnoreCase (req.getParameter("devices")) &&
					req.getParameter("current") != null)
		{
			// The record number is libNameSize plus the node's rotated current slot. If getCurrent
			// returns 2, record 13 is read. saved_conf may be absent here, and recall then leaves
			// the configuration unnamed.
			doc = recall (req.getParameter("node"), req.getParameter("saved_conf"), Integer.parseInt(req.getParameter("node_id")) + 1, 
							libNameSize +
								getCurrent(Integer.parseInt(req.getParameter("node_id")) + 1, Integer.parseInt(req.getParameter("current")), addr));

			if ("true".equalsIgnoreCase(req.getParameter("details")))
			{
				doc = addDeviceInfo(doc);
			}
		}
		else if ("true".equalsIgnoreCase(req.getParameter("devInfo")) && 
					req.getParameter("device") != null)
		{
			// The device name is trimmed and upper-cased, then cut at the first '>', '[' or ']'.
			// For example, "m:abc[2]" becomes "M:ABC", so only the base name is looked up.
			Element elem = new Element ("info");
			elem.setAttribute("name", new StringTokenizer (req.getParameter("device").trim().toUpperCase(), ">[]").nextToken());
			doc = new Document (addDeviceInfo(elem));
		}
		
		if (doc == null)
		{
			res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Incorrect parameters or internal server error");
		}
		else
		{
			sendXML(doc, res);
		}
	}
	
	/**
	 * Stores node as this client's selection first, then reads the node's curr_record and rotates
	 * it by offset within 29 slots, treating a missing row as 0. For example, curr_record 25 and
	 * offset 6 give (25+6)%29 = 2. Java's % keeps the sign of the dividend, so a negative sum
	 * gives a negative result.
	 */
	public static int getCurrent (int node, int offset, int id) throws ServletException
	{
		System.out.println ("\r\n getCurrent() new sql!!!");
		
		setSelectedNode(id, node, true, false);
	
		java.sql.Connection connection = null;
		java.sql.Statement stmt = null;
		java.sql.ResultSet rs = null;
		
		int currentConf = 0;
		getUserAndPass();

		try
		{
		
				connection = DbServer.getDbServer("adbs").getConnection(adbsUser, adbsPass);
				stmt = connection.createStatement();
				rs = stmt.executeQuery("SELECT curr_record FROM pauser.pa1516_node1 WHERE node=" + node);

				if (rs.next())
				{
					currentConf = rs.getInt (1);
				}
				
				// Applied even when no row was found, so the result is then offset % 29.
				currentConf = (currentConf + offset) % 29;
		}
		catch (SQLException e)
		{
				stLog.log(Level.CONFIG, "cannot get current conf. ", e);
				throw new ServletException (e);
		}
		finally
		{
				try
				{
					if (rs != null){rs.close();}
					if (stmt != null){stmt.close();}
					if (connection != null){connection.close();}
				}
				catch (SQLException ee){ stLog.log (Level.CONFIG, "cannot get current conf. ", ee); throw new ServletException (ee);}
	       }

		return currentConf;
	}
	
	/**
	 * Row indexes into standard. Their order must match the alphabetical ORDER BY in init, because
	 * the query rows are stored in arrival order.
	 */
	private static int ARCHIVE = 0, BACKUP = 1, EVENTV = 2, SETS = 3, STATES = 4;
	/**
	 * Five rows by five columns: CNS name, logger name, historic id, event string and display
	 * label. It is filled once per class in init and read by addDeviceInfo as whole rows.
	 */
	private static Comparable[][] standard = null;
	
	/**
	 * Runs the fill only once across instances by locking the class and returning early when
	 * standard already exists. Rows come from the specs table when possible, and columns 3 and 4
	 * are always set from fixed values afterwards.
	 */
	public void init (ServletConfig conf) throws ServletException
	{
		synchronized (DLPNodes.class)
		{
			if (standard != null) return;
			ResultSet st = null;
			standard = new Comparable[STATES + 1][5];
			   
			try
			{
				// The padded names in the IN list select the five standard nodes. Sorted by name
				// they come back as ArkIv, Backup, EventV, Sets, State, which lines up with
				// indexes 0 to 4. If fewer rows arrive, the later rows keep null names and
				// addDeviceInfo skips them.
				st = DbServer.getDbServer("adbs").executeQuery("SELECT RTRIM(node_name), RTRIM(cns_name), historic_ID FROM ljuser.lj_specs_table " +
									"WHERE node_name in ('ArkIv ', 'Backup', 'EventV', 'Sets  ', 'State ') " +
									"ORDER BY node_name");
						
				for (int i = 0; i <= STATES && st.next(); i++)
				{
					standard [i][0] = st.getString (2); //CNS-name
					standard [i][1] = st.getString (1); //default logger name
					standard [i][2] = st.getString (3); //historic id
				}		
			}
			catch (Exception e)
			{
				// Any failure, including one after some rows were read, overwrites the first three
				// columns of all five rows with built-in values.
				e.printStackTrace();
				standard [ARCHIVE][0] = "DCE25"; standard [ARCHIVE][1] = "ArkIv"; standard [ARCHIVE][2] = "31";
				standard [BACKUP][0] = "DPE09"; standard [BACKUP][1] = "Backup"; standard [BACKUP][2] = "96";
				standard [EVENTV][0] = "DUE29"; standard [EVENTV][1] = "EventV"; standard [EVENTV][2] = "88";
				standard [SETS][0] = "DSE03"; standard [SETS][1] = "Sets"; standard [SETS][2] = "6";
				standard [STATES][0] = "DSE02"; standard [STATES][1] = "State"; standard [STATES][2] = "44";
			}
			finally
			{
				try
				{
				if (st != null)st.close();
				}
				catch (Exception e){}
			}
		
			// Only the archive row carries a periodic event string, and its label is "5 Min". The
			// other rows hold the literal text "null" as their event.
			standard [ARCHIVE][3] = "p,300000,true"; standard [ARCHIVE][4] = "5 Min";
			standard [BACKUP][3] = "null"; standard [BACKUP][4] = "All";
			standard [EVENTV][3] = "null"; standard [EVENTV][4] = "EventV";
			standard [SETS][3] = "null"; standard [SETS][4] = "Sets";	
			standard [STATES][3] = "null"; standard [STATES][4] = "State";
		}		
	}

	/**
	 * Database account shared by every connection opened here. Both values stay null until
	 * getUserAndPass succeeds.
	 */
	protected static String adbsUser = null;
	protected static String adbsPass = null;

	/**
	 * Loads the account only while either value is null, and points DaqUser at the configured DAE
	 * node in the same step. A missing bundle or key is logged and leaves a null value, so the
	 * next call tries again.
	 */
	protected static void getUserAndPass()
	{
		if (adbsUser == null || adbsPass == null)
		{
			try
			{
				ResourceBundle b = ResourceBundle.getBundle("gov.velvetro.controls.webapps.D44.dlpServlet");
				adbsUser = b.getString("ADBSUser");
				adbsPass = b.getString("ADBSPass");
				DaqUser.specifyDAENode(b.getString("DAEngine"));
			}
			catch (MissingResourceException e)
			{
				stLog.log(Level.SEVERE, "cannot find resource file for user & passwoed: ", e);              
			}
		}
	}
	
	/**
	 * Returns the node stored for console id. When there is no row, it inserts one holding the
	 * default 31 through the insert path of setSelectedNode and returns 31. SQL errors, including
	 * errors on close, become ServletExceptions.
	 */
	public static int getSelectedNode (int id) throws ServletException
	{
		System.out.println ("\r\n\r\n getSelectNode() new!!!!");
		
		java.sql.Connection connection = null;
		java.sql.Statement stmt = null;
		java.sql.ResultSet rs = null;
		
		int node = 31;	//default mass store of Tevaron = Archive

		getUserAndPass();

		try
		{
			connection = DbServer.getDbServer("adbs").getConnection(adbsUser, adbsPass);
			stmt = connection.createStatement();
			rs = stmt.executeQuery("SELECT node FROM pauser.pa1516_console1 WHERE console="+id);

			if (rs.next())
			{
				node = rs.getInt(1);
			}
			else
			{
				setSelectedNode(id, node, false, false);
			}
		}
		catch (SQLException e)
		{
			stLog.log (Level.CONFIG, "cannot get selected node ", e);
			throw new ServletException (e);
		}
		finally
		{
				try
				{
					 if (rs != null){rs.close();}
				     if (stmt != null){stmt.close();}
					 if (connection != null){connection.close();}
	        	}
       			catch (SQLException ee){ee.printStackTrace(); throw new ServletException (ee);}
		}

		return node;
	}
	
	/**
	 * Updates or inserts the console row for id. When shouldCheckIfExists is true, a query decides
	 * whether the row exists and existsDontCheck is ignored. Otherwise existsDontCheck is taken as
	 * the answer, so passing false with an existing row attempts a second insert.
	 */
	public static void setSelectedNode (int id, int value, boolean shouldCheckIfExists, boolean existsDontCheck) throws ServletException
	{
		System.out.println ("\r\n\r\n setSelectNode() set new!!!");
		
		java.sql.Connection connection = null;
		java.sql.Statement stmt = null;
		java.sql.ResultSet rs = null;
		
		getUserAndPass();

		try
		{
			connection = DbServer.getDbServer("adbs").getConnection(adbsUser, adbsPass);
			stmt = connection.createStatement();
			boolean exists = existsDontCheck;
			if (shouldCheckIfExists)
			{
				rs = stmt.executeQuery("SELECT node FROM pauser.pa1516_console1 WHERE console="+id);
				exists = rs.next();
			}

			if (exists)
			{
				stmt.executeUpdate("UPDATE pauser.pa1516_console1 SET node="+value+" WHERE console="+id);
			}
			else
			{
				long dd = System.currentTimeMillis();
				// One day in milliseconds: 60*60*24*1000 = 86,400,000. This fits in int arithmetic
				// before it widens to long.
				long dd1 = dd - 60 * 60 * 24 * 1000;
				SimpleDateFormat sdf = new SimpleDateFormat ("EE dd-MMM-yyyy HH:mm:ss");
				
				// The insert fills every column by position: console, node, a timestamp one day
				// back, the current time, and fixed empty or zero values for the rest.
				StringBuffer buffer = new StringBuffer("INSERT INTO pauser.pa1516_console1 VALUES (");
				buffer.append(id).append(',').append(value).append(',');
				buffer.append(DbServer.PQLQuote(sdf.format (new Date (dd1)))).append(",");
				buffer.append(DbServer.PQLQuote(sdf.format (new Date (dd)))).append(",'',0,'',0,0,0,0,0,'')");
				stmt.execute (buffer.toString());
					
			}
		}
		catch (SQLException e)
		{
			stLog.log(Level.CONFIG, "in setting selected node ", e);
			throw new ServletException (e);
		}
		finally
		{
			try
			{
				if (rs != null){rs.close();}
				if (stmt != null){stmt.close();}
				if (connection != null){connection.close();}
			}
			catch (SQLException ee){stLog.log (Level.CONFIG, " in closing ", ee); throw new ServletException (ee);}
		}
	}
	
	/**
	 * Lists every known logger node by name and marks the one stored for this client. Subtracting
	 * 1 undoes the plus one that doGet adds, so a stored 5 marks the node whose id is 4.
	 */
	public static Document getNodesList (int id) throws ServletException
	{
		int selectedNode = getSelectedNode(id) - 1;
		Element rootElem = new Element ("nodeList");

		for (Iterator iter = DataLoggerSource.loggerNodesByName(); iter.hasNext();)
		{
			DataLoggerSource node = (DataLoggerSource) iter.next();

			Element tmp = new Element ("node");
			tmp.setAttribute("name", node.getName());
			tmp.setAttribute("id", ""+node.getId());
			if (selectedNode == node.getId())
			{
				tmp.setAttribute("selected", "true");
			}
			rootElem.addContent (tmp);
		}
		return new Document (rootElem);
	}

	/**
	 * Stores node for this client, then turns the node's three library-title columns into 60
	 * saved_conf entries, with ids 0 to 59. When the node has no row, only the empty root is
	 * returned.
	 */
	public static Document getNodeNames (String nodeName, int node, int id) throws ServletException
	{
		System.out.println ("\r\n\r\n new sql!!");
		
		// With the check flag set, the existence query decides between update and insert, and the
		// final true has no effect.
		setSelectedNode(id, node, true, true);

		java.sql.Connection connection = null;
		java.sql.Statement stmt = null;
		java.sql.ResultSet rs = null;

        long start = System.currentTimeMillis();

		Element rootNode = new Element ("node");
		rootNode.setAttribute("name", nodeName);
		rootNode.setAttribute("id", ""+node);

         getUserAndPass();
		try
		{
				connection = DbServer.getDbServer("adbs").getConnection(adbsUser, adbsPass);
				stmt = connection.createStatement();
                rs = stmt.executeQuery("SELECT curr_record, lib_titles0, lib_titles1, lib_titles2 FROM pauser.pa1516_node1 WHERE node="+node);
				
				
			   if (rs.next())
			   {
					// curr_record is compared with each slot id to mark the selected
					// configuration.
					int i = rs.getInt(1); //current conf
				   	for (int libNum = 0; libNum < 3; libNum++)
				   	{
						String rawNames = rs.getString(libNum + 2);
						int y = 0;
						if (rawNames != null)
						{
							// Each title column holds up to 20 names of 11 characters, with the
							// last one possibly short. A 25-character string gives names from 0 to
							// 10, 11 to 21 and 22 to 24, followed by 17 blank slots. The id is y +
							// 20*libNum, so slot 3 of the second column is id 23.
							for (; y < 20 && y * 11 < rawNames.length(); y++)
							{
								Element savedConf = new Element ("saved_conf");
								savedConf.setAttribute ("id", ""+(y + 20 * libNum));
								savedConf.setAttribute("name", rawNames.substring(y * 11, Math.min((y + 1) * 11, rawNames.length())));
								if (i == (y + 20 * libNum))
								{
									savedConf.setAttribute("selected", "true");
								}
								rootNode.addContent(savedConf);
							}

							// Pads the column to exactly 20 entries so that ids stay continuous
							// across the three columns.
							for (; y < 20; y++)
							{
								Element savedConf = new Element ("saved_conf");
								savedConf.setAttribute ("id", ""+(y + 20 * libNum));
								savedConf.setAttribute ("name", "");
								rootNode.addContent(savedConf);
							}
						}
						else
						{	//список имен пуст. вставить фиктитивные
							for (; y < 20; y++)
							{
								Element savedConf = new Element ("saved_conf");
								savedConf.setAttribute("id", ""+(y + 20 * libNum));
								savedConf.setAttribute("name", "");
								rootNode.addContent(savedConf);
							}
						}
				   	}
			   }
		}
		catch (SQLException e)
		{
			stLog.log (Level.CONFIG, "cannot get node names list ", e);
			throw new ServletException (e);
		}
		finally
		{
			try
			{
				 if (rs != null){rs.close();}
			     if (stmt != null){stmt.close();}
				 if (connection != null){connection.close();}
			 }
			catch (SQLException ee){ stLog.log(Level.CONFIG, "in closing ", ee);throw new ServletException (ee);}
		}

		return new Document (rootNode);
	}

	/**
	* true when the string has no upper-case letters
	*/
	public static final boolean isLowerCase (String name)
	{
		// A string with no letters at all, such as "123", also returns true. A null name throws.
		return name.equals(name.toLowerCase());
	}

	/**
	 * Adds a description, units and one dlnode child per logger that records the device, then
	 * returns the same element. The name needs at least two characters because its second
	 * character picks the query. A second character outside the six handled separators makes the
	 * method return null, although description and units may already be set on elem.
	 */
	public static Element addDeviceInfo (Element elem)
	{
		if ("time".equalsIgnoreCase(elem.getAttributeValue("name")))
		{ //time channel carries no device info
			return elem;
		}
		
		Object[] info = DeviceDescriptionNameIndex.getDescriptionAndIndex (elem.getAttributeValue("name"));

		if (info != null && info.length >= 2 && info[1] != null)
		{
			elem.setAttribute ("description", info[1].toString());
		}

		// Normalizes the name to the logger-table form: upper case, with '>' turned into '['. For
		// example, "m>abc" becomes "M[ABC", and the check below closes it to "M[ABC]".
		String dnxName = elem.getAttributeValue("name").toUpperCase().replace('>', '[');
		//cludge for R_LMAGP
		if (dnxName.charAt(1) == '-')
		{
			dnxName = dnxName.replaceFirst("-", "_");
		}
		
		if (dnxName.indexOf('[') != -1 && dnxName.indexOf(']') == -1)
		{ //special dnaming convension for [
			dnxName += "]";
		}

		// Units are looked up with the original attribute value, not the normalized name.
		String units = DeviceNameUnits.getUnits (elem.getAttributeValue("name"), 12);
		if (units != null && units.trim().length() != 0)
		{
			elem.setAttribute ("units", units);
		}

		
		// Joins specs, logger list and device name tables, with a left join to the data-events
		// table, so that rows without events still appear and their columns 9 to 14 are null. Only
		// lists whose logger_rate is 1 are kept.
		StringBuffer sql = new StringBuffer ("SELECT S.cns_name, S.node, S.historic_ID, I.logger_rate, RTRIM(I.button_name), RTRIM(I.list_data_event), RTRIM(N.dnx_devname), S.node_name, ");
		sql.append("RTRIM(E.data_events_1), RTRIM(E.data_events_2), RTRIM(E.data_events_3), RTRIM(E.data_events_4), RTRIM(E.data_events_5), RTRIM(E.data_events_6) ");
		sql.append("FROM ljuser.lj_specs_table S ");
		sql.append("JOIN ");
		sql.append ("	ljuser.lj_dlg_table I ");
		sql.append (" 	JOIN ");
		sql.append ("		ljuser.lj_device_name_table N ");
		sql.append ("		LEFT JOIN ljuser.lj_data_events_table E ");
		sql.append ("		ON (E.listid = N.listid) AND  (E.logger_node = N.logger_node) ");
		sql.append (" 	ON (I.listid = N.listid) AND  (I.logger_node = N.logger_node) ");
		sql.append (" ON (S.node = I.logger_node) WHERE (I.logger_rate = 1) ");
		sql.append (" AND ");
		String tmp;
		
				// Each case matches names that start with the normalized name or with its twin,
				// where the separator is swapped: '-' with '_', ':' with ';', and '^' with '|'.
				switch (dnxName.charAt(1))
			{
				case '-':
				{//i have dublicate devices in some loggers
						sql.append ("(N.dnx_devname SIMILAR TO ").append(DbServer.PQLQuote(dnxName+"%")).append(" OR N.dnx_devname"+
								" SIMILAR TO ").append(DbServer.PQLQuote (dnxName.replaceFirst("-", "_") + "%")).append(")");
					break;
				}
				case '_':
				{//i have dublicate devices in some loggers
						sql.append ("(N.dnx_devname SIMILAR TO ").append(DbServer.PQLQuote(dnxName+"%")).append(" OR N.dnx_devname"+
								" SIMILAR TO ").append(DbServer.PQLQuote (dnxName.replaceFirst("_", "-") + "%")).append(")");
					break;
				}
				case ':':
				{
						sql.append ("(N.dnx_devname SIMILAR TO ").append(DbServer.PQLQuote(dnxName+"%")).append(" OR N.dnx_devname"+
								" SIMILAR TO ").append(DbServer.PQLQuote (dnxName.replace(':', ';')+"%")).append(")");
					break;
				}
				case ';':
				{
						sql.append ("(N.dnx_devname SIMILAR TO ").append(DbServer.PQLQuote(dnxName+"%")).append(" OR N.dnx_devname"+
									" SIMILAR TO ").append(DbServer.PQLQuote (dnxName.replace(';', ':')+"%")).append(")");
					break;
				}
				case '^':
				{
						sql.append ("(N.dnx_devname SIMILAR TO ").append(DbServer.PQLQuote(dnxName+"%")).append(" OR N.dnx_devname"+
									" SIMILAR TO ").append(DbServer.PQLQuote (dnxName.replace('^', '|')+"%")).append(")");
                    break;
				}
				case '|':
				{
						sql.append ("(N.dnx_devname SIMILAR TO ").append(DbServer.PQLQuote(dnxName+"%")).append(" OR N.dnx_devname"+
									" SIMILAR TO ").append(DbServer.PQLQuote (dnxName.replace('|', '^')+"%")).append(")");
				    break;
				}
				default: return null;
			}
			;
		
			//now sort names in which node they are located (for some devices with same names)
			TreeSet arr = new TreeSet(new ComparableArrayComparator());
			// Event strings are kept in lower case, sorted and without duplicates.
			TreeSet eventSet = new TreeSet();
			
			long bestRate = Long.MAX_VALUE;
			String defName = null;
			String defEvent = null;
			try
			{
					System.out.println ("\r\n sql = " + sql.toString());
					
					ResultSet rs = DbServer.getDbServer("adbs").executeQuery(sql.toString());
					while (rs.next())
					{
						tmp = rs.getString(7);
							if (isLowerCase (tmp)){continue;} //variable device

						//now special empirical checking for different names (PN_MAGPSTM1[1] != PN_MAGPSTM1, PN_MAGPSTM1[1] found, PN_MAGPSTM1 not found)
						String otherDnxName = dnxName;
						// Indexed names are cut back to their base before the comparison. For
						// example, "PN_MAGPSTM1[1]" is compared as "PN_MAGPSTM1". A '[' at
						// position 0 is left in place.
						int bracket = tmp.indexOf('[');
						if (bracket > 0)
						{
							tmp = tmp.substring(0, bracket);
						}
					
						if (tmp.equalsIgnoreCase(otherDnxName))
						{
							String event = rs.getString(6);
							String defaultName = rs.getString(5);
							String nodeName = rs.getString(8);
							String virtualNode = rs.getString(3);
							String physNode = rs.getString(1);
							
							// Periodic events take the form "p,<rate>,<flag>". The rate is the
							// text between "p," and the last comma, so "p,300000,true" gives
							// 300000. The lowest rate seen sets the default event and name.
							// Periodic events are listed but not added to eventSet.
							if (!"p,2184533,true"
									.equalsIgnoreCase(event) && event
										.startsWith("p,"))
							{
								long rate = Long.parseLong(event.substring(2, event.lastIndexOf(",")));
								if (rate < bestRate)
								{
									defName = defaultName;
									bestRate = rate;
									defEvent = event;
								}
								arr.add(new Comparable[]{physNode, nodeName, virtualNode, event, defaultName});
							}
							else
							{
							// For this one event string, the six data-event columns 9 to 14 each
							// become a separate entry and event. A null column there throws on
							// toLowerCase.
							if ("p,2184533,true".equalsIgnoreCase(event))
							{ //MERLIN is a special node for psuedo periotic devices
								for (int jj = 9; jj <= 14; jj++)
								{
									tmp = rs.getString(jj);
									arr.add(new Comparable[]{physNode, nodeName, virtualNode, tmp, defaultName});
											eventSet.add(tmp.toLowerCase());
								}
							}
							else
							{
							
							arr.add(new Comparable[]{physNode, nodeName, virtualNode, event, defaultName});
							eventSet.add(event.toLowerCase());
							}
							}    //special event
					}
				}
						 rs.close();
			}
			catch (Exception e)
			{
			System.out.println ("3.exception sql=");
				e.printStackTrace();
			}
		
		//got standard nodes for this device now append it all
		List result = null;
		// Standard rows depend only on the name shape. A second character of '-' or '_' adds Sets,
		// and a leading 'V' adds States and EventV, even when no logger rows matched.
		if (dnxName.charAt(1) == '-' || dnxName.charAt(1) == '_')
		{
		
				if (result == null)result = new LinkedList();
				result.add (standard[SETS]);
		}
		
		if (dnxName.charAt(0) == 'V')
		{
		
				if (result == null)result = new LinkedList ();
				result.add (standard[STATES]);
				result.add (standard[EVENTV]);
		}
		
		// Each add(0, …) goes to the front, so the final order is Archive, Backup, the
		// default-event Backup entry, the events from eventSet in reverse sorted order, any
		// standard rows added above, and then the logger entries.
		if (arr.size() > 0)
		{
			if (result == null)result = new LinkedList ();
			result.addAll (arr);
			arr.clear();
			for (Iterator iter = eventSet.iterator(); iter.hasNext();)
			{
				result.add (0,new Comparable[]{standard [BACKUP][0], standard[BACKUP][1], standard[BACKUP][2], (String)iter.next(), "Event"});
			}

			if (defEvent != null)result.add (0, new Comparable[]{standard [BACKUP][0], standard[BACKUP][1], standard[BACKUP][2], defEvent, defName});

			result.add (0, standard [BACKUP]);
			result.add (0, standard [ARCHIVE]);
		}
		
		// With no logger rows and no standard rows, the element keeps only the description and
		// units.
		if (result == null){return elem;} // to not create nodes
		Element dlNode; Comparable[] nodeInfo;
		for (Iterator iter = result.iterator (); iter.hasNext();)
		{
			dlNode = new Element ("dlnode");
			nodeInfo = (Comparable[])iter.next();
			// Removing while iterating empties the list as it is turned into XML.
			iter.remove();
			// Skips rows whose CNS name is null, which is the case for standard rows that init did
			// not fill.
			if (nodeInfo[0] == null)continue;
			dlNode.setAttribute ("acnet_node", (String)nodeInfo[0]);
			dlNode.setAttribute ("logger_source", (String)nodeInfo[1]);
			dlNode.setAttribute ("source_id", (String)nodeInfo[2]);
			dlNode.setAttribute ("event", (String)nodeInfo[3]);
			StringBuffer desc = new StringBuffer ();
			// The text reads "logger(cns) label", and entries labelled "Event" get the event
			// string appended. For the built-in backup row this gives "Backup(DPE09) All".
			desc.append(nodeInfo[1]).append('(').append(nodeInfo[0]).append(") ").append(nodeInfo[4]);
			if ("Event".equalsIgnoreCase((String)nodeInfo[4]))
			{
				desc.append (" ").append (nodeInfo[3]);
			}
			dlNode.addContent (desc.toString());
			elem.addContent(dlNode);
		}

		return elem;

	}

	/**
	 * Enriches in place the x and y children under every saved_conf child of the root, which is
	 * the shape recall builds, and returns the same document. A null document is returned as is.
	 */
	public static Document addDeviceInfo (Document doc)
	{
		if (doc == null)return doc;
		Element rootElem = doc.getRootElement();
		if (rootElem != null && rootElem.hasChildren())
		{
			List children = rootElem.getChildren();
			for (Iterator iter = children.iterator(); iter.hasNext();)
			{
				Element elem = (Element)iter.next();
				if (elem.getName().equalsIgnoreCase("saved_conf"))
				{
					List configElems = elem.getChildren();
					for (Iterator iterConfig = configElems.iterator(); iterConfig.hasNext();)
					{
						Element devNode = (Element)iterConfig.next();

						if (devNode.getName().equalsIgnoreCase("x") || devNode.getName().equalsIgnoreCase("y"))
						{ //now add info from my db
							// The returned element is ignored, because addDeviceInfo changes
							// devNode directly.
							addDeviceInfo(devNode);
						}

					}
				}
			}
			return doc;
		}
		else{return doc;}
	}

	/**
	 * Returns null when recall finds no rows, because addDeviceInfo passes a null document
	 * through.
	 */
	public static Document recallWithDeviceInfo(String physNode, String savedConf, int node, int confNumber) throws ServletException
	{
		return addDeviceInfo(recall(physNode, savedConf, node, confNumber));
	}

	/**
	 * Reads the record confNumber of logger node node and builds a node element holding one
	 * saved_conf with x and y device elements and their logger nodes. The id attribute undoes the
	 * plus one from doGet. Rows whose text does not start with "X=" add nothing, but they still
	 * count as found. When no row matches, it returns null.
	 */
	public static Document recall (String physNode, String savedConf, int node, int confNumber) throws ServletException
	{  
		System.out.println ("\r\n\r\n recall() new!!!!");
		
		java.sql.Connection connection = null;
		java.sql.Statement stmt = null;
		java.sql.ResultSet rs = null;
		String device = null;
		
		long start  = System.currentTimeMillis();
			
		Element root = new Element ("node");
		root.setAttribute ("name", physNode);
		root.setAttribute ("id", ""+ (node - 1));
		Element savedConfig = new Element ("saved_conf");
		
		if (savedConf!=null)savedConfig.setAttribute("name", savedConf);
		savedConfig.setAttribute ("id", ""+(confNumber));

		root.addContent (savedConfig);

        getUserAndPass();

		try
		{
			connection = DbServer.getDbServer("adbs").getConnection(adbsUser, adbsPass);
			stmt = connection.createStatement();
			rs = stmt.executeQuery("SELECT * FROM pauser.lumberjack1 WHERE node="+node+" AND record_number="+confNumber);

			boolean valid = false;
			while (rs.next())
			{
				valid = true;
				// Columns 3 to 7 are joined into one fixed-width text. Each field below is taken
				// by position, so a row that is shorter than its markers claim throws
				// StringIndexOutOfBoundsException.
				String token = rs.getString(3) + rs.getString (4) + rs.getString(5) + rs.getString(6) + rs.getString(7);

				if (token.startsWith ("X="))
				{
					token = token.substring(2);
					//got X device name
					String devName = token.substring(0, 12).trim();

					Element dev = new Element ("x");
					dev.setAttribute("X_name", devName);
					dev.setAttribute("name", devName);
					token = token.substring(12).trim();

					savedConfig.addContent (dev);
					Element[] yElems = new Element[8];

					// Each "Y=" block holds 4 names of 15 characters, with commas turned into
					// spaces. pass steps by 4, so the first block fills y0 to y3 and a second
					// block, found after the I= and F= fields, fills y4 to y7. A block that ends
					// early at "I=" leaves the later y slots null.
					for (int pass = 0; pass < 8 && token.startsWith("Y="); pass += 4) //y names
					{
						token = token.substring(2);
						for (int pos = 0; pos < 4; pos++)
						{
							yElems[pass + pos] = new Element("y");
							yElems[pass + pos].setAttribute("index", ""+(pos + pass));
							devName = token.substring(0, 15).replace(',', ' ').trim();
							yElems[pass + pos].setAttribute("Y"+(pass+pos) + "_name", devName);
							yElems[pass + pos].setAttribute("name", devName);

							// Blank names stay in yElems, so node ids can still be set on them,
							// but they are never added to the document.
							if (devName.trim().length() != 0)
							{ //skip empty fields which i plug in the end for large compatibility
								savedConfig.addContent (yElems[pass + pos]);
							}
							token = token.substring(15).trim();
							
							if (token.startsWith("I="))
							{
								break;
							}
						}

						if (!token.startsWith("I=")){break;}

						//skip unimplemented fast data
						token = token.substring(2);
						// The "I=" and "F=" blocks also hold 4 fields of 15 characters each. They
						// are read past so that the next "Y=" block or the tab table starts at the
						// right place.
						double[] startDuration = new double[4];

						for (int pos = 0; pos < 4; pos++)
						{
							 devName = token.substring(0, 15).replace(',', ' ').trim();
							token = token.substring(15).trim();
							if (token.startsWith ("F="))break;
						}

						if (!token.startsWith ("F="))break;
						token = token.substring(2);

						for (int pos = 0; pos < 4; pos++)
						{
							devName = token.substring(0, 15).replace(',', ' ').trim();
							token = token.substring(15).trim();
						}
					}


							//parse table  
					StringTokenizer st = new StringTokenizer (token, "\t");
					// The tab-separated table follows the fields. Its first token is the page
					// name, and the groups after it must be read in this exact order to keep the
					// tokenizer aligned.
					savedConfig.setAttribute ("pagename", st.nextToken().trim());
					//first x input
					int nodeNumber;
					String nodeName;

					//X,Y1-8 nodes
					for (int i = -1; i < 8 && st.hasMoreTokens(); i++)
					{
						nodeNumber = Integer.parseInt(st.nextToken().trim()); //x,y1-8,i1-8
						// A node number of 0 means the configuration's own node, which is node -
						// 1. DataLoggerSource.get may raise the AcnetException handled below.
						nodeNumber = nodeNumber == 0?node - 1:nodeNumber;
						nodeName = DataLoggerSource.get (nodeNumber).getName().toUpperCase();

						if (i < 0 && !dev.getAttributeValue("X_name").toUpperCase().startsWith("TIME"))
						{//for timing channel there is not link so go to default node
							dev.setAttribute("X_node_id", ""+nodeNumber);
							dev.setAttribute("X_node", nodeName);
						}
						else if (i >= 0 && yElems[i] != null)
						{
							yElems[i].setAttribute("Y"+i + "_node_id", ""+nodeNumber);
							yElems[i].setAttribute("Y"+i + "_node", nodeName);
						}

					} //end x,y nodes

					//X,Y1-8 triggers mode
					for (int i = -1; i < 8 && st.hasMoreTokens(); i++)
					{
						int trigger = Integer.parseInt(st.nextToken().trim()); //x,y1-8,i1-8
					}

					//X,Y1-8 trigger limits (or delta)
					for (int i = -1; i < 8 && st.hasMoreTokens(); i++)
					{
						double trLim = Double.parseDouble(st.nextToken().trim()); //x,y1-8,i1-8
					}

					//X,Y1-8 history (or device collection period)
					for (int i = 0; i < 8 && st.hasMoreTokens(); i++)
					{
						int hist = Integer.parseInt(st.nextToken().trim()); //y1-8,i1-8
					}

					//X,Y1-8 devices 1,2
					for (int i = 0; i < 8 && st.hasMoreTokens(); i++)
					{
						devName = st.nextToken(); //y1-8,i1-8
					}

					//Y1-8 data events
					for (int i = 0; i < 8 && st.hasMoreTokens(); i++)
					{
						int event = Integer.parseInt(st.nextToken().trim()); //y1-8,i1-8
					}

					//X,Y1-8 fit after send
					
					String yString = "Fit Y: ";
					for (int i = -1; i < 8 && st.hasMoreTokens();i++)
					{
						int fit = Integer.parseInt (st.nextToken().trim());
						yString +=i+" "+fit+", ";
					}
					

					String xString = "Fit X: ";
					for (int i = -1; i < 8 && st.hasMoreTokens();i++)
					{
						int fit = Integer.parseInt (st.nextToken().trim());
						xString +=i+" "+fit+", ";
					}

					//X,Y1-8  fit stddev
					String yxString = "Fit YX: ";
					for (int i = -1;i < 8 && st.hasMoreTokens();i++)
					{
						int fit = Integer.parseInt (st.nextToken().trim());
						yxString +=i+" "+fit+", ";
					}

					
	
					//X,Y1-8 Diagnostic
					for (int i = 0; i < 8 && st.hasMoreTokens();i++)
					{
						int fit = Integer.parseInt (st.nextToken().trim()); //X,y1-8,i1-8
					}

					//History devices X,Y1-8
					for (int i = 0; i < 8 && st.hasMoreTokens(); i++)
					{
						int hist = Integer.parseInt(st.nextToken().trim()); //y1-8,i1-8
						boolean _hist = hist == 1;
					}

					//History event X,Y1-8
					for (int i = 0; i < 8 && st.hasMoreTokens(); i++)
					{
						device = st.nextToken(); //y1-8,i1-8
					}

					//History nodes X,Y1-8
					for (int i = -1; i < 8 && st.hasMoreTokens(); i++)
					{
						device = st.nextToken();
					}

					// Unlike the loops around it, this read does not check hasMoreTokens, so a
					// table that ends here throws NoSuchElementException out of recall.
					device = st.nextToken(); //version number
	
					//History collect by microcode X,Y1-8
					for (int i = -1; i < 8 && st.hasMoreTokens(); i++)
					{
						device = st.nextToken();
					}

					if (st.hasMoreTokens())
					{ //perhaps, always true
						int sendSummary = Integer.parseInt(st.nextToken().trim()); //select summary send
					}

					if (st.hasMoreTokens())
					{
						device = st.nextToken(); //summary period
					}

					if (st.hasMoreTokens())
					{
						device = st.nextToken(); //aggregate period
					}
				}	
			}
			// With no rows at all, the method returns null, and doGet then replies with 400.
			if (!valid)
			{
				savedConfig = null;
				root = null;
			}
   		}
		catch (SQLException e)
		{
			stLog.log (Level.CONFIG, " reading config ", e);
			throw new ServletException (e);
		}
		catch (AcnetException aex)
		{
			stLog.log (Level.CONFIG, " incredible! ", aex);
			throw new ServletException (aex);
		}
		finally
		{
			try
			{
				if (rs != null){rs.close();}
				if (stmt != null){stmt.close();}
				if (connection != null){connection.close();}
			}
			catch (SQLException ee){stLog.log (Level.CONFIG, "in closing ", ee); ee.printStackTrace(); throw new ServletException (ee);}
		}
		// Closing failures are rethrown as ServletExceptions, even after the document was built.
		return root == null ? null: new Document (root);
	}
}
