/*
 * Turns an XML report definition, loaded from a file or an http: URL, into requests for saved data
 * and evaluates the report's formulas against the replies. Each row's expression (or each cell's,
 * in the multi-trace form) is parsed with ObjectExpression, and the variables it names become a
 * "request" tree of collection and device elements. That tree is cloned per shot, given file,
 * collection and device indices from database queries, and posted gzipped to a data server. The
 * reply is split into per-variable arrays that RHContext feeds to the expressions. Each stage
 * replaces repRoot and the fields it shares, so the calls must run in order: loadReport or
 * loadReportMT, addShot or addShots, unrollAliases, addDiLengthOffset, readShotData, reformatData,
 * then compute or computeMT.
 */
package gov.velvetro.controls.webapps.SDA;

import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.items.CaseDeviceMapper;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.expressions.DefaultObjectContext;
import gov.velvetro.controls.tools.expressions.ObjectExpression;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class ReportHelper implements DbServer.Constants {

	/**
	 * Static, so one mapper is shared by every instance; var2DevCaseSet looks case names up in its
	 * usages lists at ownerIndex, pbarIndex and recIndex.
	 */
	public static CaseDeviceMapper cdm = new CaseDeviceMapper(); 
	
	/**
	 * Used by loadData to write the request body sent to the data server.
	 */
	XMLOutputter xmlout = new XMLOutputter();

	{
		xmlout.setIndent(true);
		xmlout.setIndentSize(4);
		xmlout.setNewlines(true);
	}
	
	protected SAXBuilder builder = new SAXBuilder();

	{
		// do not resolve external entities in parsed documents
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	}

	/**
	 * Owner attribute that addShotInternal puts on the non-Pbar shot element it builds.
	 */
	protected String owner = "ColliderShot";
	/**
	 * Positions in cdm.usages searched in this order by var2DevCaseSet; a match in the pbarIndex
	 * list gets a "-" prefix and one in the recIndex list gets a "+".
	 */
	protected int ownerIndex = 0;
	protected int pbarIndex = 2;
	protected int recIndex = 3;
	
	protected Element repRoot = null;
	protected String[] rowNames;
	/**
	 * Holds the raw expression strings until processReport swaps them for parsed ObjectExpression
	 * objects or null.
	 */
	protected Object[] rowExpr;
	
	public String[] getRowNames() {
		return rowNames;
	}
	
	public Element getRepRoot() {
		return repRoot;
	}
	
	/**
	 * On a parse or read failure the report fields are cleared and false is returned. On success
	 * the "lines" attribute sizes both arrays and each child's "n" picks its slot, so "n" must lie
	 * in 0..lines-1. processReport then runs, and repRoot ends up holding the request template
	 * rather than the report.
	 */
	public boolean loadReport(String repFile) throws ServletException {
		if( repFile.startsWith("http:") )
			try {
				repRoot = builder.build(new java.net.URL(repFile)).getRootElement();
			}
			catch(Exception e) {
				e.printStackTrace();
				repRoot = null;
				rowExpr = null;
				rowNames = null;
				return false;
			}
		else
			try {
				repRoot = builder.build(new File(repFile)).getRootElement();
			}
			catch(Exception e) {
				e.printStackTrace();
				repRoot = null;
				rowExpr = null;
				rowNames = null;
				return false;
			}
		// A missing or non-numeric "lines" attribute throws NumberFormatException, which is not
		// caught here.
		rowNames = new String[Integer.parseInt(repRoot.getAttributeValue("lines"))];
		rowExpr = new Object[Integer.parseInt(repRoot.getAttributeValue("lines"))];
		Iterator iter = repRoot.getChildren().iterator();
		while( iter.hasNext() ) {
			Element el = (Element)iter.next();
			rowNames[Integer.parseInt(el.getAttributeValue("n"))] = el.getAttributeValue("name");
			rowExpr[Integer.parseInt(el.getAttributeValue("n"))] = el.getAttributeValue("expr");
		}
		processReport();
		return true;
	}
	protected boolean isMT = false;
	protected Object rowExprMT[][];
	protected String traceNamesMT[];
	protected String traceColors[];
	/**
	 * Maps each variable text to "" while it is collected, then to the String[4] made by
	 * var2DevCaseSet; sorted case-insensitively by ICComparator.
	 */
	public Map devs;
	/**
	 * Maps each device name to -1 until addDiLengthOffset replaces the value with the device
	 * index.
	 */
	public Map devNames;
	
	public String[] getTraceNames() {
		return traceNamesMT;
	}
	
	public String[] getTraceColors() {
		return traceColors;
	}
	
	/**
	 * Returns text only for cells that processReportMT kept as plain text, such as cells starting
	 * with '#'. It returns null for empty cells and for cells that were parsed into expressions.
	 */
	public String getCellExpression(int i, int j) {
		if( rowExprMT[i][j] == null ) return null;
		if( rowExprMT[i][j] instanceof ObjectExpression ) return null;
		return rowExprMT[i][j].toString();
	}
	
	/**
	 * Multi-trace form of loadReport: "traces" sets the number of columns. Each "trace" child
	 * gives a name and color at slot "n", and each "line" child gives a row name and "cell"
	 * children. A cell's slot comes from its own "row" and "col" attributes, not from the line's
	 * "n".
	 */
	public boolean loadReportMT(String repFile) throws ServletException {
		isMT = true;
		if( repFile.startsWith("http:") )
			try {
				repRoot = builder.build(new java.net.URL(repFile)).getRootElement();
			}
			catch(Exception e) {
				e.printStackTrace();
				repRoot = null;
				rowExpr = null;
				rowNames = null;
				return false;
			}
		else
			try {
				repRoot = builder.build(new File(repFile)).getRootElement();
			}
			catch(Exception e) {
				e.printStackTrace();
				repRoot = null;
				rowExpr = null;
				rowNames = null;
				return false;
			}
		rowNames = new String[Integer.parseInt(repRoot.getAttributeValue("lines"))];
		rowExprMT = new Object[Integer.parseInt(repRoot.getAttributeValue("lines"))][
		                       Integer.parseInt(repRoot.getAttributeValue("traces"))];
		traceNamesMT = new String[Integer.parseInt(repRoot.getAttributeValue("traces"))];
		traceColors = new String[Integer.parseInt(repRoot.getAttributeValue("traces"))];
		Iterator iter = repRoot.getChildren("trace").iterator();
		while( iter.hasNext() ) {
			Element el = (Element)iter.next();
			traceNamesMT[Integer.parseInt(el.getAttributeValue("n"))] = el.getAttributeValue("name");
			traceColors[Integer.parseInt(el.getAttributeValue("n"))] = el.getAttributeValue("color");
		}
		iter = repRoot.getChildren("line").iterator();
		while( iter.hasNext() ) {
			Element el = (Element)iter.next();
			rowNames[Integer.parseInt(el.getAttributeValue("n"))] = el.getAttributeValue("name");
			Iterator iter1 = el.getChildren("cell").iterator();
			while( iter1.hasNext() ) {
				Element el1 = (Element)iter1.next();
				rowExprMT[Integer.parseInt(el1.getAttributeValue("row"))][
				          Integer.parseInt(el1.getAttributeValue("col"))] = el1.getAttributeValue("expr");
			}
		}
		processReportMT();
		return true;
	}
	
	/**
	 * Splits a variable of the form device?case:set into {device, case name, case alias, set
	 * alias}. The case part is upper-cased. When it starts with a digit it is used as an index
	 * into the owner list, and the case name is read from there; otherwise the name is looked up.
	 * Example: "X[2]?4:7" gives device "X[2]", the name at position 4 of the owner list, case
	 * alias "4" and set alias "7".
	 */
	protected String[] var2DevCaseSet(String var) throws ServletException {
		int index = var.indexOf('?');
		if( index < 0 )
			throw new ServletException("cannot find '?' mark in the variable '" +var+ "'");
		String dev = var.substring(0, index);
		String col = var.substring(index+1).toUpperCase();
		String cName;
		String ca;
		String sa;
		int ii, j;
		if( (ii = col.indexOf(':')) >= 0 ) {
			if( Character.isDigit(col.charAt(0)) ) {
				ca =col.substring(0, ii);
				j = Integer.parseInt(ca);
				cName = (String) cdm.usages.get(ownerIndex)[0].get(j);
			}
			else {
				// '|' in a case name stands for ':', because ':' already separates the case from
				// the set alias.
				cName = col.substring(0, ii);
				cName = cName.replace('|', ':');
				ArrayList al[];
				ArrayList<String> al1;
				// Searches the owner, pbar and rec lists in turn, ignoring case. The sign on the
				// resulting alias records which list matched, and commonProcessWork relies on it
				// later.
				for(j=0,al=cdm.usages.get(ownerIndex),al1=al[0]; j<al1.size(); j++)
					if( cName.equalsIgnoreCase(al1.get(j).toString()) )
						break;
				if( j == al1.size() ) {
					for(j=0,al=cdm.usages.get(pbarIndex),al1=al[0]; j<al1.size(); j++)
						if( cName.equalsIgnoreCase(al1.get(j).toString()) )
							break;
					if( j == al1.size() ) {
						for(j=0,al=cdm.usages.get(recIndex),al1=al[0]; j<al1.size(); j++)
							if( cName.equalsIgnoreCase(al1.get(j).toString()) )
								break;
						if( j == al1.size() )
							throw new ServletException("incorrect syntax of variable name:'" +
									var + "' cannot find case name");
						ca = "+" + Integer.toString(j);
					}
					else
						ca = "-" + Integer.toString(j);
				}
				else
					ca = Integer.toString(j);
			}
			sa = col.substring(ii+1);
		}
		else
			throw new ServletException("incorrect syntax of variable name:" + var);
		return new String[]{dev, cName, ca, sa};
	}
	
	public Map getDevs() {
		return devs;
	}
	
	public Map getDevNames() {
		return devNames;
	}

	/**
	 * Orders nulls first and everything else by case-insensitive toString. The TreeMaps that use
	 * it therefore treat "abc" and "ABC" as the same key.
	 */
	public static class ICComparator implements Comparator {
		
		@Override
		public int compare(Object o1, Object o2) {
			if( o1 == null && o2 == null )
				return 0;
			if( o1 == null )
				return -1;
			if( o2 == null )
				return 1;
			return o1.toString().compareToIgnoreCase(o2.toString());
		}
		
		@Override
		public boolean equals(Object obj) {
			return false;
		}
	}
	
	/**
	 * Blank rows and rows starting with '#' become null and yield no value. Every other row is
	 * parsed, and the variables it uses are collected into devs before commonProcessWork builds
	 * the request template.
	 */
	public void processReport() throws ServletException {
		//first scan report and collect variables
		devs = new TreeMap(new ICComparator());
		devNames = new TreeMap(new ICComparator());
		for( int i=0; i<rowExpr.length; i++ ) {
			if( rowExpr[i] != null ) {
				if( rowExpr[i].toString().trim().length() == 0 ) {
					rowExpr[i] = null;
					continue;
				}
				if( rowExpr[i].toString().trim().startsWith("#") ) {
					rowExpr[i] = null;
					continue;
				}
				ObjectExpression expr = new ObjectExpression();
				expr.parse(rowExpr[i].toString().trim());
				Object[] vars = expr.getVars();
				if( vars != null )
					for( int j=0; j<vars.length; j++ )
						devs.put(vars[j].toString().trim(), "");
				rowExpr[i] = expr;
			}
		}
		commonProcessWork(devs, devNames);
	}
	
	/**
	 * Builds the request template. Each variable goes into one collection per distinct case-alias
	 * and set-alias pair, and each device is added to a collection only once, compared
	 * case-insensitively. The TreeMap value for an existing key is replaced during the loop; that
	 * leaves the key set unchanged, so the iteration goes on.
	 */
	public void commonProcessWork(Map devs, Map devNames) throws ServletException {
		Element root = new Element("request");
		HashMap map = new HashMap();
		Iterator iter = devs.keySet().iterator();
		while( iter.hasNext() ) {
			String var = (String)iter.next();
			String parsed[] = var2DevCaseSet(var);
			devs.put(var, parsed);
			String cName = parsed[1];
			String ca = parsed[2];
			String sa = parsed[3];
			String index = null;
			// Drops a bracketed index from the device part: "X[2]" gives device "X", and the index
			// is only read again later in reformatData.
			StringTokenizer st = new StringTokenizer(parsed[0], "[]");
			String dev = st.nextToken();
			devNames.put(dev, new Integer(-1));
			if( st.hasMoreTokens() )
				index = st.nextToken();
			String key = ca + "," + sa;
			Element el = (Element)map.get(key);
			if( el == null ) {
				el = new Element("collection");
				map.put(key, el);
				el.setAttribute("cname", cName);
				el.setAttribute("sa", sa);
				// A "-" case alias marks a Pbar case. The sign is stripped for the request and the
				// owner is set to PbarTransferShot. Any other alias, including one with a "+"
				// prefix, is kept whole under ColliderShot.
				if( ca.startsWith("-") ) {
					el.setAttribute("ca", ca.substring(1));
					el.setAttribute("owner", "PbarTransferShot");
				}
				else {
					el.setAttribute("ca", ca);
					el.setAttribute("owner", "ColliderShot");
				}
				root.addContent(el);
			}
			boolean found = false;
			if( el.hasChildren() ) {
				for( Iterator iter1=el.getChildren().iterator(); !found && iter1.hasNext(); ) {
					Element d =(Element)iter1.next();
					found = d.getAttributeValue("name").equalsIgnoreCase(dev);
				}
			}
			if( found )
				continue;
			Element d = new Element("device");
			d.setAttribute("name", dev);
			el.addContent(d);
		}
		// From here on repRoot is the request template, which addShotInternal clones.
		repRoot = root;
	}
	
	public void processReportMT() throws ServletException {
		//first scan report and collect variables
		devs = new TreeMap(new ICComparator());
		devNames = new TreeMap(new ICComparator());
		for( int i=0; i<rowExprMT.length; i++ ) {
			// Rows all have the same length, since rowExprMT is allocated as one rectangular
			// array.
			for( int j=0; j<rowExprMT[0].length; j++ ) {
				if( rowExprMT[i][j] != null ) {
					if( rowExprMT[i][j].toString().trim().length() == 0 ) {
						rowExprMT[i][j] = null;
						continue;
					}
					// cells starting with '#' are kept as plain text
					if( rowExprMT[i][j].toString().trim().startsWith("#") )
						continue;
					ObjectExpression expr = new ObjectExpression();
					expr.parse(rowExprMT[i][j].toString().trim());
					Object[] vars = expr.getVars();
					if( vars != null )
						for( int k=0; k<vars.length; k++ )
							devs.put(vars[k].toString().trim(), "");
					rowExprMT[i][j] = expr;
				}
			}
		}
		commonProcessWork(devs, devNames);
	}
	
	/**
	 * repRoot must still be the request template left by processReport or processReportMT, because
	 * each shot is cloned from it. Afterwards repRoot holds only the shot elements.
	 */
	public void addShots(Iterator iter) throws ServletException {
		if( repRoot == null )
			throw new ServletException("report==null!");
		Element newRoot = new Element("request");
		while( iter.hasNext() )
			addShotInternal((Integer)iter.next(), newRoot);
		repRoot = newRoot;
	}

	public void addShot(Integer shot) throws ServletException {
		if( repRoot == null )
			throw new ServletException("report==null!");
		Element newRoot = new Element("request");
		addShotInternal(shot, newRoot);
		repRoot = newRoot;
	}
	
	/**
	 * Makes up to two shot elements from the template. One holds the non-Pbar collections tagged
	 * with the shot number in "fa". The other holds the PbarTransferShot collections, tagged with
	 * the mapped Pbar alias and with "mapped_alias" set to the shot. The first is added only if
	 * any collections remain.
	 */
	protected void addShotInternal(Integer shot, Element newRoot) throws ServletException {
		boolean somePbars;
		Element s = (Element)repRoot.clone();
		s.setName("shot");
		s.setAttribute("owner", owner);
		s.setAttribute("fa", shot.toString());
		somePbars = false;
		Iterator childIter = s.getChildren().iterator();
		while( childIter.hasNext() ) {
			Element el = (Element)childIter.next();
			if( el.getAttributeValue("owner").equalsIgnoreCase("PbarTransferShot") ) {
				somePbars = true;
				// Pbar collections are taken out here and handled by the second clone below, which
				// keeps only them.
				childIter.remove();
				continue;
			}
			el.setAttribute("fa", shot.toString());
		}
		if( s.hasChildren() )
			newRoot.addContent(s);
		
		//then Pbars
		ResultSet rs = null;
		if( somePbars )
			try {
				// The first row's pbar_file_alias is used. When there is no row, the
				// ServletException below reaches the caller after the finally block closes the
				// result set.
				rs = BDBS.executeQuery("SELECT DISTINCT pbar_file_alias FROM sdaowner.shot_mapping WHERE collider_file_alias="+shot.toString());
				if( rs.next() ) {
					String pbars = rs.getString(1);
					Element pbar = (Element)repRoot.clone();
					pbar.setName("shot");
					pbar.setAttribute("owner", "PbarTransferShot");
					pbar.setAttribute("alias", pbars);
					pbar.setAttribute("mapped_alias", shot.toString());
					Iterator pbarChildIter = pbar.getChildren().iterator();
					while( pbarChildIter.hasNext() ) {
						Element el = (Element)pbarChildIter.next();
						el.setAttribute("mapped_alias", shot.toString());
						if( !el.getAttributeValue("owner").equalsIgnoreCase("PbarTransferShot") )
							pbarChildIter.remove();
					}
					newRoot.addContent(pbar);
				}
				else
					throw new ServletException("No mapping for "+shot);
			}
			catch(SQLException exc) {
				// An SQL failure is only printed, so the shot keeps its non-Pbar part and gets no
				// Pbar element.
				exc.printStackTrace();
			}
			finally {
				if( rs != null )
					try {
						rs.close();
					}
					catch(Exception ignore) {
					}
				rs = null;
			}
	}
	
	/**
	 * For each shot, finds its newest file_index, then swaps each collection for one clone per set
	 * alias found in that file, with "sa", "ci" and "fi" filled in. A collection with no matching
	 * rows disappears.
	 */
	public void unrollAliases() throws ServletException {
		try {
			for( Iterator shotIter=repRoot.getChildren("shot").iterator(); shotIter.hasNext(); ) {
				StringBuffer sb = null;
				Element shot = (Element)shotIter.next();
				String fileIndex = null;
				ResultSet rs = null;
				// A PbarTransferShot shot holds its own file alias in "alias"; the others hold it in "fa".
				String fa = shot.getAttributeValue("owner").equalsIgnoreCase("PbarTransferShot") ? shot.getAttributeValue("alias") : shot.getAttributeValue("fa");
				sb = new StringBuffer("SELECT DISTINCT file_index FROM sdaowner.save_header WHERE file_alias=");
				sb.append(fa);
				sb.append(" ORDER BY file_index DESC");
				// Rows come in descending file_index order, so the first row is the newest file
				// for the alias.
				rs = BDBS.executeQuery(sb.toString());
				if( rs.next() )
					fileIndex = rs.getString(1);
				else
					throw new ServletException("cannot find file alias "+fa);
				rs.close();
				// Copied first because removeChildren empties the live child list that would
				// otherwise be iterated.
				ArrayList al = new ArrayList(shot.getChildren("collection"));
				shot.removeChildren("collection");
				for( Iterator colIter=al.iterator(); colIter.hasNext(); ) {
					Element col = (Element)colIter.next();
					sb = new StringBuffer("SELECT DISTINCT collection_index, set_alias FROM sdaowner.sda_data WHERE file_index=");
					sb.append(fileIndex);
					sb.append(" AND collection_alias=");
					sb.append(col.getAttributeValue("ca"));
					String setAlias = col.getAttributeValue("sa");
					// "*" asks for every set of the collection; any other value must parse as a
					// long, or the request fails.
					if( !setAlias.equals("*") ) {
						sb.append(" AND set_alias=");
						try {
							sb.append(Long.parseLong(setAlias.trim()));
						}
						catch(NumberFormatException nfe) {
							throw new ServletException("incorrect set alias:'" + setAlias + "'");
						}
					}
					sb.append(" ORDER BY collection_index DESC");
					HashSet processedSets = new HashSet();
					rs = BDBS.executeQuery(sb.toString());
					if( rs.next() )
						do {
							// Rows come in descending collection_index order, so each set alias
							// keeps only its highest collection index.
							if( !processedSets.contains(rs.getString(2)) ) {
								processedSets.add(rs.getString(2));
								Element newCol = (Element)col.clone();
								newCol.setAttribute("sa", rs.getString(2));
								newCol.setAttribute("ci", rs.getString(1));
								newCol.setAttribute("fi", fileIndex);
								shot.addContent(newCol);
							}
						}
						while( rs.next() );
					rs.close();
				}
			}
		}
		catch(SQLException sqlexp) {
			sqlexp.printStackTrace();
			throw new ServletException(sqlexp);
		}
	}

	/**
	 * Needs the "fi" and "ci" attributes from unrollAliases. It resolves every device name to its
	 * index, then stores that index and the pi, length and offset of each device in each
	 * collection. Devices with no data row are dropped, and so are collections left empty.
	 */
	public void addDiLengthOffset() throws ServletException {
		try {
			String[] names = new String[devNames.size()];
			int i = 0;
			for( Iterator iter=devNames.keySet().iterator(); iter.hasNext(); )
				names[i++] = iter.next().toString().toUpperCase().trim();
			int dis[] = null;
			// A single name goes through deviceNameToIndex; more names are resolved in one
			// getIndices call whose result is read in the same order as names.
			if( names.length == 1 ) {
				dis = new int[] {
						DeviceNameIndex.deviceNameToIndex(names[0])
				};
			}
			else
				dis = DeviceNameIndex.getIndices(names);
			for( i=0; i<names.length; i++ )
				devNames.put(names[i], new Integer(dis[i]));
			for( Iterator shotIter=repRoot.getChildren("shot").iterator(); shotIter.hasNext(); ) {
				Element shot = (Element)shotIter.next();
				for( Iterator colsIter=shot.getChildren("collection").iterator(); colsIter.hasNext(); ) {
					Element col = (Element)colsIter.next();
					col.setAttribute("restricted", "true");
					StringBuffer sb = new StringBuffer("SELECT pi, length, offset FROM sdaowner.sda_data WHERE file_index=");
					sb.append(col.getAttributeValue("fi"));
					sb.append(" AND collection_index=");
					sb.append(col.getAttributeValue("ci"));
					sb.append(" AND di=");
					String base = sb.toString();
					for( Iterator devsIter=col.getChildren("device").iterator(); devsIter.hasNext(); ) {
						Element dev = (Element)devsIter.next();
						String di = devNames.get(dev.getAttributeValue("name").trim().toUpperCase()).toString();
						dev.setAttribute("di", di);
						ResultSet rs = BDBS.executeQuery(base+di);
						if( rs.next() ) {
							dev.setAttribute("pi", rs.getString(1));
							dev.setAttribute("len", rs.getString(2));
							dev.setAttribute("off", rs.getString(3));
						}
						else
							devsIter.remove();
						rs.close();
					}
					if( !col.hasChildren() )
						colsIter.remove();
				}
			}
		}
		catch(SQLException sqlexp) {
			sqlexp.printStackTrace();
			throw new ServletException(sqlexp);
		}
	}
	
	//returns null in case of no data
	public Element readShotData(String serverURL, int shot) throws IOException, ServletException {
		try {
			Element request = null;
			for( Iterator iter=repRoot.getChildren("shot").iterator(); iter.hasNext(); ) {
				Element el = (Element)iter.next();
				if( el.getAttribute("fa")!=null && 
					el.getAttribute("fa").getIntValue()==shot ) {
					if( request == null )
						request = el;
					else {
						for( Iterator jter=el.getChildren().iterator(); jter.hasNext(); ) {
							Element e = (Element)jter.next();
							jter.remove();
							request.addContent(e);
						}
					}
				}
				else if( el.getAttribute("mapped_alias")!=null &&
						el.getAttribute("mapped_alias").getIntValue()==shot ) {
					if( request == null )
						request = el;
					else {
						for( Iterator jter=el.getChildren().iterator(); jter.hasNext(); ) {
							Element e = (Element)jter.next();
							jter.remove();
							request.addContent(e);
						}
					}
				}
			}
			if( request == null )
				return null;
			else
				return loadData(serverURL, request);
		}
		catch(IOException ioe) {
			throw ioe;
		}
		catch(ServletException se) {
			throw se;
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new ServletException(e);
		}
	}
	
	/**
	 * Posts the element as gzipped XML with convert="true" set on it, then parses the gzipped XML
	 * reply and returns its root element.
	 */
	public Element loadData(String serverURL, Element shot) throws IOException, ServletException {
		try {
			URL url = new URL(serverURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.connect();
			OutputStream os = conn.getOutputStream();
			os = new GZIPOutputStream(os);
			shot.setAttribute("convert", "true");
			xmlout.output(shot, os);
			// Closing the GZIP stream writes its trailer and ends the request body, which has to
			// happen before the response is read.
			os.close();
			InputStream is = new GZIPInputStream(conn.getInputStream());
			Document rdoc = builder.build(is);
			is.close();
			return rdoc.getRootElement();
		}
		catch(JDOMException exc) {
			exc.printStackTrace();
			throw new ServletException(exc);
		}
	}

	/**
	 * Needs devs to hold the parsed arrays from commonProcessWork. For each variable it maps the
	 * reply to a value: a double[] for one row, a double[][] when the device row has several
	 * children and no index is given, or "undefined" when the device is missing. A variable whose
	 * index matches no child is left out of the map.
	 */
	public Map reformatData(Element el) {
		HashMap hm = new HashMap();
		for( Iterator iter=devs.keySet().iterator(); iter.hasNext(); ) {
			boolean biDimentional;
			
			String var = (String)iter.next();
			String parsed[] = (String[])devs.get(var);
			TreeSet colsN = new TreeSet();
			for( Iterator colIter=el.getChildren("column").iterator(); colIter.hasNext(); ) {
				Element col = (Element)colIter.next();
				// Pbar columns carry the case alias without its sign, so the variable's alias is
				// compared after dropping its first character, the "-".
				if( (col.getAttributeValue("ca").equalsIgnoreCase(parsed[2])||col.getAttributeValue("owner").equalsIgnoreCase("PbarTransferShot")&&col.getAttributeValue("ca").equalsIgnoreCase(parsed[2].substring(1))) &&
						(parsed[3].equals("*")||parsed[3].equals(col.getAttributeValue("sa"))) )
					colsN.add(new Integer(col.getAttributeValue("number")));
			}
			
			String index = null;
			StringTokenizer st = new StringTokenizer(parsed[0], "[]");
			String devName = st.nextToken();
			if( st.hasMoreTokens() )
				index = st.nextToken();
			
			Element dev = null;
			for( Iterator rowIter=el.getChildren("row").iterator(); rowIter.hasNext(); ) {
				Element row = (Element)rowIter.next();
				if( row.getAttributeValue("name").equalsIgnoreCase(devName) ) {
					dev = row;
					break;
				}
			}
			if( dev == null )
				hm.put(var, "undefined");
			else {
				List l = dev.getChildren();
				// Each child's slot is read from the text after the first two characters of its
				// name, and a one-character name takes slot 0. If the last child's name yields 4,
				// there are 5 rows. Rows are padded with NaN to the longest one, and slots with no
				// child stay all NaN.
				biDimentional = l.size()>1 && index==null;
				if( biDimentional ) {
					Element last = (Element)l.get(l.size()-1);
					int n = Integer.parseInt(last.getName().substring(2));
					int max = 0;
					ArrayList al = new ArrayList(n+1);
					for( int i=0; i<= n; i++ )
						al.add(null);
					for( Iterator rowIter=l.iterator(); rowIter.hasNext(); ) {
						Element r = (Element)rowIter.next();
						int k = (r.getName().length()==1)?(0):(Integer.parseInt(r.getName().substring(2)));
						double arr[] = extractArray(r, colsN);
						if( arr.length > max )
							max = arr.length;
						al.set(k, arr);
					}
					double arr[][] = new double[n+1][max];
					for( int i=0; i<=n; i++ ) {
						Arrays.fill(arr[i], Double.NaN);
						double a[] = (double[])al.get(i);
						if( a != null )
							System.arraycopy(a, 0, arr[i], 0, a.length);
					}
					hm.put(var, arr);
				}
				else if( index == null ) { //single row
					double arr[] = extractArray((Element)l.get(0), colsN);
					hm.put(var, arr);
				}
				else { //single row
					Element last = (Element)l.get(l.size()-1);
					int ind = Integer.parseInt(index);
					for( Iterator rowIter=l.iterator(); rowIter.hasNext(); ) {
						Element r = (Element)rowIter.next();
						int k = (r.getName().length()==1)?(0):(Integer.parseInt(r.getName().substring(2)));
						if( ind == k ) {
							hm.put(var, extractArray(r, colsN));
							break;
						}
					}
				}
			}
		}
		return hm;
	}
	
	/**
	 * Gives one value per column number in colsN, in ascending order. Values that are missing or
	 * unparsable stay NaN. Example: with colsN {4,7,9}, a colval with n=7 and text "1.5" sets
	 * arr[1] to 1.5. A repeated n overwrites the earlier value.
	 */
	public double[] extractArray(Element r, TreeSet colsN) {
		double[] arr = new double[colsN.size()];
		ArrayList al = new ArrayList(colsN);
		Arrays.fill(arr, Double.NaN);
		int i;
		for( Iterator iter=r.getChildren("colval").iterator(); iter.hasNext(); ) {
			Element colval = (Element)iter.next();
			Integer coln = new Integer(colval.getAttributeValue("n"));
			if( !colsN.contains(coln) )
				continue;
			for( i=0; i<al.size() && !coln.equals(al.get(i)); i++ ) ;
			if( i < al.size() )
				try {
					arr[i] = Double.parseDouble(colval.getText());
				} catch (NumberFormatException nfe) {
					arr[i] = Double.NaN;
				}
		}
		return arr;
	}

	/**
	 * Expression context whose variables come from the map set by setMyVars, usually the result of
	 * reformatData. Its reducing functions skip NaN entries, and array values reduce to their mean
	 * wherever a number is wanted.
	 */
	public static class RHContext extends DefaultObjectContext {
		Map myVars = null;
		
		public void setMyVars(Map v) {
			myVars = v;
		}
		
		@Override
		public Object getObjectValue(String name) {
			// With no map set, or no name given, every variable reads as NaN; names missing from
			// the map fall back to the default context.
			if( name==null || myVars==null )
				return new Double(Double.NaN);
			if( myVars.containsKey(name) )
				return  myVars.get(name);
			return super.getObjectValue(name);
		}
		
		/**
		 * Mean of |x| raised to power, computed as exp(power*log|x|) and skipping NaN. Example:
		 * {2, -2, NaN} with power 2 gives (4+4)/2 = 4.
		 */
		public double averageN(double[] arr, double power) {
			double sum = 0;
			double n = 0;
			for( int i=0; i<arr.length; i++ )
				if( !Double.isNaN(arr[i]) ) {
					sum += Math.exp(power*Math.log(Math.abs(arr[i])));
					n++;
				}
			if( n == 0 )
				return Double.NaN;
			return sum / n;
		}
	
		public double averageN(double[][] arr, double power) {
			double sum = 0;
			double n = 0;
			for( int i=0; i<arr.length; i++ )
				for( int j=0; j<arr[i].length; j++ )
					if( !Double.isNaN(arr[i][j]) ) {
						sum += Math.exp(power*Math.log(Math.abs(arr[i][j])));
						n++;
					}
			if( n == 0 )
				return Double.NaN;
			return sum / n;
		}
		
		/**
		 * Sample standard deviation from the running sum and sum of squares, with n-1 in the
		 * denominator. Example: {1,2,3} gives sqrt((14 - 36/3)/2) = 1. A single value gives 0, and
		 * no values give NaN.
		 */
		public double deviation(double[] arr) {
			double sum = 0;
			double sumSQ = 0;
			double n = 0;
			for( int i=0; i<arr.length; i++ )
				if( !Double.isNaN(arr[i]) ) {
					sum += arr[i];
					sumSQ += arr[i]*arr[i];
					n++;
				}
			if( n == 0 )
				return Double.NaN;
			if( n == 1 )
				return 0;
			return Math.sqrt((sumSQ - sum*sum/n)/(n-1));
		}
		
		public double deviation(double[][] arr) {
			double sum = 0;
			double sumSQ = 0;
			double n = 0;
			for( int i=0; i<arr.length; i++ )
				for( int j=0; j<arr[i].length; j++ )
					if( !Double.isNaN(arr[i][j]) ) {
						sum += arr[i][j];
						sumSQ += arr[i][j]*arr[i][j];
						n++;
					}
			if( n == 0 )
				return Double.NaN;
			if( n == 1 )
				return 0;
			return Math.sqrt((sumSQ - sum*sum/n)/(n-1));
		}
		
		public double average(double[] arr) {
			double sum = 0;
			double n = 0;
			for( int i=0; i<arr.length; i++ )
				if( !Double.isNaN(arr[i]) ) {
					sum += arr[i];
					n++;
				}
			if( n == 0 )
				return Double.NaN;
			return sum / n;
		}

		public double average(double[][] arr) {
			double sum = 0;
			double n = 0;
			for( int i=0; i<arr.length; i++ )
				for( int j=0; j<arr[i].length; j++ )
					if( !Double.isNaN(arr[i][j]) ) {
						sum += arr[i][j];
						n++;
					}
			if( n == 0 )
				return Double.NaN;
			return sum / n;
		}
		
		public double sum(double[] arr) {
			double sum = 0;
			for( int i=0; i<arr.length; i++ )
				if( !Double.isNaN(arr[i]) )
					sum += arr[i];
			return sum;
		}

		public double sum(double[][] arr) {
			double sum = 0;
			for( int i=0; i<arr.length; i++ )
				for( int j=0; j<arr[i].length; j++ )
					if( !Double.isNaN(arr[i][j]) )
						sum += arr[i][j];
			return sum;
		}
		
		/**
		 * With no non-NaN values the result stays at negative infinity; min below likewise returns
		 * positive infinity.
		 */
		public double max(double[] arr) {
			double m = Double.NEGATIVE_INFINITY;
			for( int i=0; i<arr.length; i++ )
				if( !Double.isNaN(arr[i]) )
					if( m < arr[i] )
						m = arr[i];
			return m;
		}

		public double max(double[][] arr) {
			double m = Double.NEGATIVE_INFINITY;
			for( int i=0; i<arr.length; i++ )
				for( int j=0; j<arr[i].length; j++ )
					if( !Double.isNaN(arr[i][j]) )
						if( m < arr[i][j] )
							m = arr[i][j];
			return m;
		}

		public double min(double[] arr) {
			double m = Double.POSITIVE_INFINITY;
			for( int i=0; i<arr.length; i++ )
				if( !Double.isNaN(arr[i]) )
					if( m > arr[i] )
						m = arr[i];
			return m;
		}

		public double min(double[][] arr) {
			double m = Double.POSITIVE_INFINITY;
			for( int i=0; i<arr.length; i++ )
				for( int j=0; j<arr[i].length; j++ )
					if( !Double.isNaN(arr[i][j]) )
						if( m > arr[i][j] )
							m = arr[i][j];
			return m;
		}
		
		/**
		 * Element-wise product. Arrays of different lengths give the one-element array {NaN}.
		 */
		public double[] vectorMult(double[] arr0, double [] arr1) {
			if( arr0.length != arr1.length )
				return new double[] {Double.NaN};
			double [] res = new double[arr1.length];
			for( int i=0; i<arr0.length; i++ )
				res[i] = arr0[i]*arr1[i];
			return res;
		}		
		
		/**
		 * Calls super.haveDoubleVal rather than this class's override, because the override calls
		 * arrays numeric and would return them unreduced. Plain numbers pass through each of these
		 * functions unchanged.
		 */
		@Override
		public Object computeObjectFunction(String name, Object arg) {
			if( name.equalsIgnoreCase("average") ) {
				if( super.haveDoubleVal(arg) )
					return arg;
				if( arg instanceof double[] )
					return new Double(average((double[])arg));
				if( arg instanceof double[][] )
					return new Double(average((double[][])arg));
				return new Double(Double.NaN);
			}
			if( name.equalsIgnoreCase("sum") ) {
				if( super.haveDoubleVal(arg) )
					return arg;
				if( arg instanceof double[] )
					return new Double(sum((double[])arg));
				if( arg instanceof double[][] )
					return new Double(sum((double[][])arg));
				return new Double(Double.NaN);
			}
			if( name.equalsIgnoreCase("deviation") ) {
				if( super.haveDoubleVal(arg) )
					return arg;
				if( arg instanceof double[] )
					return new Double(deviation((double[])arg));
				if( arg instanceof double[][] )
					return new Double(deviation((double[][])arg));
				return new Double(Double.NaN);
			}
			if( name.equalsIgnoreCase("max") ) {
				if( super.haveDoubleVal(arg) )
					return arg;
				if( arg instanceof double[] )
					return new Double(max((double[])arg));
				if( arg instanceof double[][] )
					return new Double(max((double[][])arg));
				return new Double(Double.NaN);
			}
			if( name.equalsIgnoreCase("min") ) {
				if( super.haveDoubleVal(arg) )
					return arg;
				if( arg instanceof double[] )
					return new Double(min((double[])arg));
				if( arg instanceof double[][] )
					return new Double(min((double[][])arg));
				return new Double(Double.NaN);
			}
			return super.computeObjectFunction(name, arg);
		}
	
		@Override
		public Object computeObjectMFunction(String name, Object[] arg) {
			// Flattens every Number and double[] argument into one buffer and averages it,
			// ignoring other types and NaN entries. Example: average(1, {2, NaN}) gives 1.5.
			if( name.equalsIgnoreCase("average") ) {
				int count = 0;
				for( int i=0; i<arg.length; i++ )
					if( arg[i] instanceof Number )
						count++;
					else if( arg[i] instanceof double[] )
						count += ((double[])arg[i]).length;
				if( count == 0 )
					return new Double(Double.NaN);
				double[] buff = new double[count];
				count = 0;
				for( int i=0; i<arg.length; i++ )
					if( arg[i] instanceof Number )
						buff[count++] = ((Number)arg[i]).doubleValue();
					else if( arg[i] instanceof double[] )
						for( int j=0; j<((double[])arg[i]).length; j++ )
							buff[count++] = ((double[])arg[i])[j];
				return new Double(average(buff));
			}
			if( name.equalsIgnoreCase("vectorMult") ) {
				if( arg.length!=2 || !(arg[0] instanceof double[]) ||
										!(arg[1] instanceof double[]) ||
						((double[])arg[0]).length!=((double[])arg[1]).length )
					return new Double(Double.NaN);
				// Returns an array, not a Double, so callers reduce it through doubleVal.
				return vectorMult((double[])arg[0], (double[])arg[1]);
			}
			return super.computeObjectMFunction(name, arg);
		}
		
		@Override
		public boolean haveDoubleVal(Object arg) {
			if( arg instanceof double[] )
				return true;
			if( arg instanceof double[][] )
				return true;
			return super.haveDoubleVal(arg);
		}
		
		@Override
		public double doubleVal(Object arg) {
			if( arg instanceof double[] )
				return average((double[])arg);
			if( arg instanceof double[][] )
				return average((double[][])arg);
			return super.doubleVal(arg);
		}
	}
	
	/**
	 * One context serves every compute call; each call resets its variable map before evaluating.
	 */
	protected RHContext context = new RHContext();
	
	/**
	 * Rows that are empty or not parsed, such as '#' rows, give NaN. A result that the context
	 * cannot turn into a number gives 0, and an array result gives its NaN-skipping mean.
	 */
	public double compute(int i, Map m) {
		if( rowExpr[i]!=null && rowExpr[i] instanceof ObjectExpression ) {
			ObjectExpression expr = (ObjectExpression)rowExpr[i];
			context.setMyVars(m);
			Object o = expr.computeObject(context);
			if( context.haveDoubleVal(o) )
				return context.doubleVal(o);
			return 0;
		}
		return Double.NaN;
	}
	
	/**
	 * Same as compute for one cell. Cells kept as '#' text are not ObjectExpression objects, so
	 * they give NaN.
	 */
	public double computeMT(int i, int j, Map m) {
		if( rowExprMT[i][j]!=null && rowExprMT[i][j] instanceof ObjectExpression ) {
			ObjectExpression expr = (ObjectExpression)rowExprMT[i][j];
			context.setMyVars(m);
			Object o = expr.computeObject(context);
			if( context.haveDoubleVal(o) )
				return context.doubleVal(o);
			return 0;
		}
		return Double.NaN;
	}
}
