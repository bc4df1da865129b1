/*
 * Builds one XML request covering many shots and device readings, posts it to a data server, and
 * turns the reply into numeric values for each device spec. commonProcessWork runs first: it
 * groups device specs by ca and sa into three template shot elements, chosen by the prefix of the
 * ca part. addShot or addShots then clones each template once per shot under an owner element of
 * bigRoot, and looks up mapped aliases in the database for the "-" and "+" groups. readShotData
 * sends bigRoot once and caches the reply, and reformatData then extracts each spec's values from
 * a reply element.
 */
package gov.velvetro.controls.webapps.SDA;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import javax.servlet.ServletException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Request data from database server(s)
 */
public class ReportHelperII extends ReportHelper
{
	/**
	 * Template shot elements, one per ca prefix: none for csReq, "-" for pbarReq and "+" for
	 * recReq. Each stays null until a spec with that prefix is seen.
	 */
	protected Element csReq = null;
	protected Element pbarReq = null;
	protected Element recReq = null;
	/**
	 * Request tree and its owner children, created lazily by addShotInternal. The owners are added
	 * to bigRoot in the order their groups first appear.
	 */
	protected Element bigRoot = null;
	protected Element scRoot = null;
	protected Element pbarRoot = null;
	protected Element recRoot = null;
	/**
	 * Cached reply; once it is set, readShotData does not contact the server again.
	 */
	protected Element reply = null;
	
	public ReportHelperII()
	{
		super();
	}
	
	/**
	 * Each key of devs is replaced in place by its parsed array. Index 0 holds the device with an
	 * optional [index], 2 the ca and 3 the sa. Every bare device name is also put into devNames
	 * with -1.
	 */
	public void commonProcessWork(Map devs, Map devNames) throws ServletException
	{
		HashMap map = new HashMap();
		Iterator iter = devs.keySet().iterator();
		while(iter.hasNext())
		{
			String devSpec = iter.next().toString();
			String parsed[] = var2DevCaseSet(devSpec);
			devs.put(devSpec, parsed);
			String cName = parsed[1];
			String ca = parsed[2];
			String sa = parsed[3];

			String index = null;
			// For "ABC[2]" the tokens are "ABC" and "2", so the device element is named "ABC"
			// without its index, and all indexes of one device share a single device element.
			StringTokenizer st = new StringTokenizer(parsed[0], "[]");
			String dev = st.nextToken();
			devNames.put(dev, new Integer(-1));		
			if ( st.hasMoreTokens() )
				index = st.nextToken();
			// One collection element per distinct ca and sa pair. For ca "-12" and sa "last" the
			// key is "-12,last", and the element gets alias "12" and sa "last".
			String key = ca + ',' + sa;
			Element el = (Element)map.get(key);
			if ( el == null )
			{
				el = new Element("collection");
				map.put(key, el);
				if ( "last".equalsIgnoreCase(sa) )
				{
					el.setAttribute("sa", sa);
				}
				else
				{
					try
					{
						// A non-negative number sets both sa and set. A negative value, or a
						// non-numeric value other than "last" such as "*", leaves both unset
						// because the parse failure is swallowed.
						if ( Integer.parseInt(sa) >= 0 )
						{
							el.setAttribute("sa", sa); 
							el.setAttribute("set", sa); 
						}
					}
					catch(Exception exc)
					{
					}
				}
				// The leading sign picks the template and is stripped from the alias; reformatData
				// strips it again when matching replies.
				if ( ca.startsWith("-") )
				{
					if ( pbarReq == null )
						pbarReq = new Element("shot"); 
					el.setAttribute("alias", ca.substring(1));
					pbarReq.addContent(el);
				}
				else if ( ca.startsWith("+") )
				{
					if ( recReq == null )
						recReq = new Element("shot"); 
					el.setAttribute("alias", ca.substring(1));
					recReq.addContent(el);
				}
				else
				{
					if ( csReq == null )
						csReq = new Element("shot"); 
					el.setAttribute("alias", ca);
					csReq.addContent(el);
				}
			}
			// The name check ignores case, so a device appears once per collection even when
			// several specs name it.
			boolean found = false;
			if ( el.hasChildren() )
			{
				Iterator jter = el.getChildren().iterator();
				while( !found && jter.hasNext() )
				{
					Element d = (Element)jter.next();
					found = d.getAttributeValue("name").equalsIgnoreCase(dev);
				}
			}
			if ( !found )
			{
				Element d = new Element("device");
				d.setAttribute("name", dev);
				el.addContent(d);
			}
		}
	}
	
	public void addShots(Iterator iter) throws ServletException
	{
		while( iter.hasNext() )
		{
			addShotInternal((Integer)iter.next(), null);
		}
	}

	public void addShot(Integer shot) throws ServletException
	{
		addShotInternal(shot, null);
	}
	
	/**
	 * Shots already added; a repeated shot is ignored, so each shot appears once under each owner.
	 */
	protected Set shotCreated = new HashSet();
	protected void addShotInternal(Integer shot, Element newRoot) throws ServletException
	{
		if ( shotCreated.contains(shot) )
			return;
		shotCreated.add(shot);
		
		if ( bigRoot == null  )
		{
			bigRoot = new Element("request");
			bigRoot.setAttribute("type", "One request - One reply");
		}
		if ( csReq != null )
		{
			if ( scRoot == null )
			{
				scRoot = new Element("owner");
				scRoot.setAttribute("name", "ColliderShot");
				bigRoot.addContent(scRoot);
			}
			// The template is copied at this point, so collections added by a later
			// commonProcessWork call reach only shots added afterwards. The copy's alias is
			// overwritten with the shot number.
			Element newShot = (Element)csReq.clone();
			newShot.setAttribute("alias", shot.toString());
			scRoot.addContent(newShot);
		}
		if ( pbarReq != null )
		{
			if ( pbarRoot == null )
			{
				pbarRoot = new Element("owner");
				pbarRoot.setAttribute("name", "PbarTransferShot");
				bigRoot.addContent(pbarRoot);
			}
			Element newShot = (Element)pbarReq.clone();
			
			ResultSet rs = null;
			try
			{
				// The pbar alias replaces the shot number, while mapped_alias keeps the shot
				// number on the shot and on every collection; reformatData matches on it for "-"
				// specs.
				rs = BDBS.executeQuery("SELECT DISTINCT pbar_file_alias FROM finstrom.shot_mapping WHERE collider_file_alias="+shot.toString());
				// When no row exists, a ServletException propagates out of the method, after the
				// finally block closes the result set; it is not caught by the SQLException
				// handler.
				if ( rs.next() )
				{
					String pbars = rs.getString(1);
					newShot.setAttribute("mapped_alias", shot.toString());
					newShot.setAttribute("alias", pbars);
					Iterator jter = newShot.getChildren().iterator();
					while( jter.hasNext() )
					{
						Element el = (Element)jter.next();
						el.setAttribute("mapped_alias", shot.toString());
					}
				}
				else
					throw new ServletException("No mapping for " + shot);
			}
			catch(SQLException exc)
			{
				// On a database error the cloned shot is still added, keeping the template alias
				// and no mapped_alias.
				exc.printStackTrace();
			}
			finally
			{
				if ( rs != null )
					try { rs.close(); } catch(Exception ignore){}
				rs = null;
			}
			pbarRoot.addContent(newShot);
		}
		if ( recReq != null )
		{
			if ( recRoot == null )
			{
				recRoot = new Element("owner");
				recRoot.setAttribute("name", "RecyclerShot");
				bigRoot.addContent(recRoot);
			}
			Element newShot = (Element)recReq.clone();
			ResultSet rs = null;
			try
			{
				// Same lookup as the pbar branch, using the recycler alias column.
				rs = BDBS.executeQuery("SELECT DISTINCT recycler_file_alias FROM finstrom.shot_mapping WHERE collider_file_alias="+shot.toString());			
				if ( rs.next() )
				{
					String rec = rs.getString(1);
					newShot.setAttribute("mapped_alias", shot.toString());
					newShot.setAttribute("alias", rec);
					Iterator jter = newShot.getChildren().iterator();
					while( jter.hasNext() )
					{
						Element el = (Element)jter.next();
						el.setAttribute("mapped_alias", shot.toString());
					}
				}
				else
					throw new ServletException("No mapping for " + shot);
			}
			catch(SQLException exc)
			{
				exc.printStackTrace();
			}
			finally
			{
				if ( rs != null )
					try { rs.close(); } catch(Exception ignore){}
				rs = null;
			}
			recRoot.addContent(newShot);
		}
		
	}

	/**
	 * Needs at least one earlier addShot, since that call creates bigRoot. The shot argument only
	 * labels the cached reply.
	 */
	public Element readShotData(String serverURL, int shot) throws IOException, ServletException
	{
		try
		{
			if ( reply == null )
			{
				// Asks the server for a compressed reply, which loadData decompresses with
				// GZIPInputStream.
				bigRoot.setAttribute("zip", "true");
				reply = loadData(serverURL, bigRoot);
			}
			// The same reply element is relabelled on each call, and reformatData reads this
			// attribute to choose which shot's collections to match.
			reply.setAttribute("active_shot", Integer.toString(shot));
			return reply;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new ServletException(e);
		}
	}	
	
	/**
	 * Load shot data from remote server
	 * @return Element representing reply
	 */	
	public Element loadData(String serverURL, Element shot) throws IOException, ServletException
	{
		try
		{
			// Posts the XML request through xmlout and parses the reply with builder. The response
			// must be gzip data, or GZIPInputStream fails with an IOException.
			URL url = new URL(serverURL); 
			HttpURLConnection conn = (HttpURLConnection)url.openConnection(); 
			conn.setRequestMethod("POST"); 
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.connect();
			OutputStream os = conn.getOutputStream();
			xmlout.output(shot, os);
			os.close();
			
			InputStream is = new GZIPInputStream(conn.getInputStream()); 

			Document rdoc = builder.build(is);
			is.close();
			
			return rdoc.getRootElement();
		}
		catch(JDOMException exc)
		{
			exc.printStackTrace();
			throw new ServletException(exc);
		}
	}
	
	/**
	 * Convert XML reply into HashMap
	 * @return HashMap where devSpec are keys and values are Double, double[] or double[][]
	 */	
	public Map reformatData(Element el)
	{
		// Iterates the parsed arrays stored under each key of devs, in the form commonProcessWork
		// leaves them.
		String shot = el.getAttributeValue("active_shot");
		HashMap hm = new HashMap();
		Iterator iter = devs.keySet().iterator();
		while ( iter.hasNext() )
		{
			String devSpec = (String)iter.next();
			String parsed[] = (String[])devs.get(devSpec);
			String ca = parsed[2];
			String sa = parsed[3];
			String device = parsed[0];
			// The sign is dropped from ca here, but parsed[2] keeps it, and that sign selects
			// mapped_alias matching below.
			if ( parsed[2].startsWith("-") || parsed[2].startsWith("+") )
				ca = ca.substring(1);
			
			List reqCollections = new java.util.ArrayList();
			Iterator colls = el.getChildren("collection").iterator();
			while( colls.hasNext() )
			{
				Element col = (Element)colls.next();	
				// Matches on "mapped_alias" for Pbar and Recycler specs and on "fa" for all others. Except for
				// "*", the loop stops at the first matching collection.
				if ( parsed[2].startsWith("-") || parsed[2].startsWith("+") )	
				{
					if ( !shot.equals(col.getAttributeValue("mapped_alias"))  || 
						!ca.equals(col.getAttributeValue("ca"))  )
						continue;			
					if ( sa.equals("*") )
					{
						// every set is wanted, keep collecting
						reqCollections.add(col);
						continue;
					}
					else if ( sa.equalsIgnoreCase("last") )
					{
						if ( "true".equalsIgnoreCase(col.getAttributeValue("last")) )
							reqCollections.add(col);
						else
							continue;
					}
					else
					{
						if ( sa.equals(col.getAttributeValue("sa")) )
							reqCollections.add(col);
						else
							continue;
					}
					break;
				}
				else
				{
					if ( !shot.equals(col.getAttributeValue("fa"))  || 
						!ca.equals(col.getAttributeValue("ca"))  )
						continue;			
					if ( sa.equals("*") )
					{
						// every set is wanted, keep collecting
						reqCollections.add(col);
						continue;
					}
					else if ( sa.equalsIgnoreCase("last") )
					{
						if ( "true".equalsIgnoreCase(col.getAttributeValue("last")) )
							reqCollections.add(col);
						else
							continue;
					}
					else
					{
						if ( sa.equals(col.getAttributeValue("sa")) )
							reqCollections.add(col);
						else
							continue;
					}
					break;
				}
			};

			String index = null;
			// Splits "ABC[2]" into name "ABC" and index "2". A device element matches on either
			// the bare name or the full spec.
			StringTokenizer st = new StringTokenizer(parsed[0], "[]");
			String devName = st.nextToken();
			if ( st.hasMoreTokens() )
				index = st.nextToken();

			boolean biDimentional = false;
			ArrayList res = new ArrayList();
			// Entries are appended per matched collection, in collection order. In each collection
			// only the first device element whose name matches is read.
			for(int i=0; i<reqCollections.size(); i++)
			{
				Iterator devices = ((Element)reqCollections.get(i)).getChildren().iterator();
				while( devices.hasNext() )
				{
					Element dev = (Element)devices.next();
					if ( devName.equalsIgnoreCase(dev.getAttributeValue("name")) ||
						parsed[0].equalsIgnoreCase(dev.getAttributeValue("name")) )
					{
						List l = null;
						Iterator values = dev.getChildren().iterator();
						while( values.hasNext() )
						{
							Element value = (Element)values.next();
							// With an index, the value whose n equals it is taken. Index "0", or
							// no index, also accepts an unnumbered value and ends the scan. With
							// no index, numbered values are gathered into one list and the result
							// becomes two-dimensional.
							if ( index != null && index.equals(value.getAttributeValue("n")) )
							{
								res.add(value.getText());
								break;
							}
							else if ( (index == null || index.equals("0")) && value.getAttributeValue("n") == null )
							{
								res.add(value.getText());
								break;
							}
							else if ( index == null && value.getAttributeValue("n") != null )
							{
								if ( l==null )
								{
									l = new ArrayList();
									res.add(l);
								}
								l.add(value.getText());
								biDimentional = true;
							}
						}
						break;
					}
				}
			}
			Object val = null;
			// Rows are entries of res and the column count is the widest list. For res ["1.5",
			// ["2","3","x"]] this gives a 2 by 3 array {1.5,NaN,NaN},{2,3,NaN}.
			if ( biDimentional )
			{
				int xn = res.size();
				int yn = 0;
				for(int i=0; i<res.size(); i++)
				{
					Object o = res.get(i);
					int size = (o instanceof List) ? ((List)o).size() : 1;
					if ( size > yn )
						yn = size;
				}
				
				// A single list holding a single value collapses to a Double, which is NaN if the
				// text does not parse.
				if ( xn == 1 && yn == 1 )
				{
					try
					{
						val = new Double((String)((List)res.get(0)).get(0));
					}
					catch(Exception exc)
					{
						val = new Double(Double.NaN);
					}
				}
				else
				{
					double[][] value = new double[xn][yn];
					for(int i=0; i<res.size(); i++)
					{
						java.util.Arrays.fill(value[i], Double.NaN);
						Object o = res.get(i);
						if ( o instanceof String )
						{
							try
							{
								value[i][0] = Double.parseDouble((String)o);
							}
							catch(Exception exc)
							{
							}
						}
						else
						{
							for(int j=0; j<((List)o).size(); j++)
							{
								try
								{
									value[i][j] = Double.parseDouble((String)((List)res.get(i)).get(j));
								}
								catch(Exception exc)
								{
								}
							}
						}
					}
					val = value;
				}
			}
			else
			{
				// One slot per entry of res. Text that does not parse stays NaN, and when no
				// collection matched the result is an empty array.
				double[] value = new double[res.size()];
				java.util.Arrays.fill(value, Double.NaN);
				for(int i=0; i<res.size(); i++)
				{
					try
					{
						value[i] = Double.parseDouble((String)res.get(i));
					}
					catch(Exception exc)
					{
					}
				}
				val = value;
			}
			if ( val == null )
				hm.put(devSpec, "undefined");
			else
				hm.put(devSpec, val);
		}
		// Keys are the devSpec strings of devs; values are double[], double[][] or Double.
		return hm;
	}	
}
