/*
 * Serves POSTed XML plot requests for saved snapshot and FTP data. The request is parsed and split
 * into an ftp half and a snap half, and convertRequest turns each half into a flat list of snap or
 * ftp elements. To do this it queries finstrom.snap_header_blob, mapping shots and collections
 * (given by index, alias or case name) to file indexes, collection indexes and device rows. When
 * both halves yield content they are merged and sorted by owner and then by (fa, fi, ca, sa).
 * doPost then starts one DaqJob per requested element and polls until all jobs end, moving
 * timestamped values into each element under a shared lock. Finally it regroups the elements into
 * owner, shot, case and set elements and writes the reply, gzipped on request; BDBS, builder,
 * xmlout, log and cName2CA are inherited from SdaAPI.
 */
package gov.velvetro.controls.webapps.SDA;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.SavedDataSource;
import gov.velvetro.controls.daq.events.SavedDataEvent;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.items.SnapRequest;
import gov.velvetro.controls.daq.snap.FTPScope;
import gov.velvetro.controls.tools.JDomPlus.GeneralUtils;
import gov.velvetro.controls.tools.JDomPlus.SDAElementsUtils;
import gov.velvetro.controls.tools.comparators.IntArrayComparator;
import gov.velvetro.controls.webapps.D44.DLPServletDisposition;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.JDOMException;

public class PlotAPI extends SdaAPI
{
	public PlotAPI(){super();}
	/**
	 * Base-class hook; the value names another servlet class of this package, not PlotAPI itself.
	 */
	protected String getDAEUserResourceName() { return "gov.velvetro.controls.webapps.SDA.SnapBinaryServlet"; }
	protected String getLoggerName() { return "gov.velvetro.controls.webapps.SDA.plotAPI"; }
	
	
	/**
	 * This method request from SDA all specified collections of specified snapshots.
	 * shot element may contain more collection elements with index attribute, or alias attribute, or cname attribute.
	 *
	 * @param ownerName
	 * @param shot
	 * @param newRoot
	 * @param indices
	 * @param fici2collection
	 * @param ftp
	 */
	private void buildRequestCollections4Shot(String ownerName, Element shot, Element newRoot, Map indices, Map fici2collection, int ftp)
	{		
		Iterator kter;
		Element col;
		// Each collection child is detached from the shot as it is read, so afterwards the shot
		// holds no collection elements; only the filled clones live on, under newRoot and in
		// fici2collection.
		kter=shot.getChildren("collection").iterator();
		// for each collection...	
		while(kter.hasNext())
		{
			col=(Element) kter.next();
			kter.remove();
			ArrayList tempIndices=new ArrayList();
			if(col.getAttributeValue("index")!=null)
			{
				// A non-numeric index attribute throws NumberFormatException here, which is not
				// caught in this method and leaves convertRequest.
				int ci=Integer.parseInt(col.getAttributeValue("index"));
				Iterator nter;
				Integer fi;
				// An explicit index needs no database lookup: one clone is made per shot index,
				// e.g. indices keys 5 and 7 with index="3" give keys {5,3} and {7,3}. The value
				// stored in indices for that shot index is passed along as well.
				for(nter=indices.keySet().iterator();nter.hasNext();) 
				{
					fi=(Integer) nter.next();
					Element el=SDAElementsUtils.cloneAndFillCollection(col, col.getAttributeValue("index"), fi.toString(), indices.get(fi).toString(), ownerName);
					newRoot.addContent(el);
					fici2collection.put(new int[]{fi.intValue(), ci}, el);
				}
				// When index is present, alias and cname on the same collection are ignored.
				continue;
			} // look for major index attribute
			// look for alias or cname
			if(col.getAttributeValue("alias")==null && col.getAttributeValue("cname")==null)
			{
				SDAElementsUtils.addError(newRoot, "collection without index, alias or cname",col);
				continue;
			}
			// now I have to find all collection with given case name or alias
			String ca=col.getAttributeValue("alias");
			if(ca==null)
			{
				// The case-name map is keyed by upper-cased owner, a space, then the trimmed,
				// upper-cased cname, e.g. owner "tev" with cname " Main " looks up "TEV MAIN".
				Object o=cName2CA.get(ownerName.toUpperCase()+" "+col.getAttributeValue("cname").trim().toUpperCase());
				if(o==null)
				{
					SDAElementsUtils.addError(newRoot, "unknow case " + col.getAttributeValue("cname")+" for owner "+ownerName,col);
					continue;					
				}
				ca=o.toString();
			}
			// collection alias is numeric, it goes into SQL only as a number
			int caNumber;
			try
			{
				// The alias is parsed so that only an int, never the raw attribute text, is
				// appended to the SQL below.
				caNumber=Integer.parseInt(ca.trim());
			}
			catch(NumberFormatException exc)
			{
				SDAElementsUtils.addError(newRoot, "invalid collection alias "+ca,col);
				continue;
			}
			// For alias 12, shot indexes 5 and 7 and ftp 0 this builds "... WHERE
			// collection_alias=12 AND (file_index=5 OR file_index=7) AND is_ftp=0 ORDER BY
			// file_index, collection_index".
			StringBuffer sb=new StringBuffer("SELECT DISTINCT file_index, collection_index FROM finstrom.snap_header_blob WHERE collection_alias=");
			sb.append(caNumber).append(" AND (");
			boolean first=true;
			Iterator nter;
			for(nter=indices.keySet().iterator();nter.hasNext();)
			{
				if(first==false)
				{
					sb.append(" OR ");
				}
				else
				{
					first=false;
				}
				sb.append("file_index=").append(nter.next().toString());
			}
			// An empty indices map gives no file_index terms, so the collection is dropped without
			// a query or an error element.
			if(first==true)
				continue;
			sb.append(") AND is_ftp=").append(ftp).append(" ORDER BY file_index, collection_index");
			ResultSet rs=null;
			try
			{
				rs=BDBS.executeQuery(sb.toString());
				if(rs.next())
				{
					do
					{
						int fi,ci;
						fi=rs.getInt(1);
						ci=rs.getInt(2);
						// indices is read back with an Integer key, so its keys must be Integers,
						// as the cast in the index branch also needs; a missing value throws
						// NullPointerException, which the catch below only prints, dropping the
						// remaining rows.
						Element el=SDAElementsUtils.cloneAndFillCollection(col, Integer.toString(ci), Integer.toString(fi), indices.get(new Integer(fi)).toString(), ownerName);
						fici2collection.put(new int[]{fi, ci}, el);
						newRoot.addContent(el);
					}
					while(rs.next());
				}
				else
				{
					SDAElementsUtils.addError(newRoot, "cannot find collection index for alias "+ca+" for any of shot indexes " + GeneralUtils.join(indices.keySet(),","));
				}
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}
			finally
			{
				if(rs!=null)
					try
					{
						rs.close();
					}
					catch(Exception ignore)
					{}
				rs=null;
			}
		}

	}
	
	/**
	 * Builds the SQL request for devices of all collections in fici2collection
	 * and collects snap elements of these collections by upper-cased device name.
	 * @param fici2collection
	 * @param unknownDevnames
	 * @param ftp
	 * @return SQL request, or null if there are no collections
	 */
	protected String formDevicesRequest(Map fici2collection, Map unknownDevnames, int ftp)
	{
		// -1 marks that no file-index group has been opened yet; it also signals an empty map at
		// the end.
		int oldfi=-1;
		StringBuffer sb=new StringBuffer("SELECT DISTINCT file_index, collection_index, collection_alias, set_alias, di, pi FROM finstrom.snap_header_blob WHERE is_ftp=");
		sb.append(ftp).append(" AND (");
		Iterator kter=fici2collection.entrySet().iterator();
		Iterator jter;
		while(kter.hasNext())
		{
			Map.Entry me=(Map.Entry) kter.next();
			int[] fici=(int[]) me.getKey();
			// Consecutive entries with the same file index share one group, e.g. keys
			// {5,1},{5,2},{7,3} give "((file_index=5 AND (collection_index=1 OR
			// collection_index=2)) OR (file_index=7 AND (collection_index=3)))". Entries of one
			// file index that are not adjacent in map order simply open a second group, which is
			// still valid SQL.
			if(oldfi!=fici[0])
			{
				if(oldfi!=-1)
				{
					sb.append(")) OR ");
				}
				sb.append("(file_index=").append(fici[0]).append(" AND (collection_index=").append(fici[1]);
				oldfi=fici[0];
			}
			else
			{
				sb.append(" OR collection_index=").append(fici[1]);
			}
			Element col=(Element) me.getValue();
			for(jter=col.getChildren("snap").iterator();jter.hasNext();)
			{
				Element dev=(Element) jter.next();
				String devname=dev.getAttributeValue("name");
				if(devname==null)
					continue;
				// Names are trimmed and upper-cased, so " dev1" and "DEV1" share one set, which
				// gathers the snap elements from every collection that uses the name; snaps
				// without a name are skipped.
				devname=devname.trim().toUpperCase();
				if(unknownDevnames.containsKey(devname)==false)
				{
					unknownDevnames.put(devname,new HashSet());		
				}
				((HashSet)unknownDevnames.get(devname)).add(dev);
			}
		}
		// if oldfi==-1 there is no collections to be found in SDA.
		if(oldfi==-1)
		{
			return null;
		}
		// Closes the last collection list, its file-index group and the outer parenthesis opened
		// after is_ftp.
		sb.append(")))");
		return sb.toString();
	}
	
	/**
	 * find devices in collections
	 * @param sqlReq
	 * @param fici2collection
	 */
	private void resolveDevicesInCollections(String sqlReq, Map fici2collection)
	{
		ResultSet rs=null;
		try
		{		
			rs=BDBS.executeQuery(sqlReq); 
			while(rs.next())
			{
				String temp;
				int fi,ci,ca,sa,di,pi;
				fi=rs.getInt(1);
				ci=rs.getInt(2);
				ca=rs.getInt(3);
				sa=rs.getInt(4);
				di=rs.getInt(5);
				pi=rs.getInt(6);
				// fici2collection is a TreeMap, so this lookup goes through its IntArrayComparator
				// and not through array identity; rows for keys not in the map are ignored.
				Element el=(Element) fici2collection.get(new int[]{fi, ci});
				if(el==null)
					continue;

				// Each attribute value is written twice, as ca/alias and as sa/set_alias, using
				// temp to hold the string. A collection that gets no row keeps no ca or sa, and
				// convertRequest later reports it as not found.
				el.setAttribute("ca",temp=Integer.toString(ca));
				el.setAttribute("alias",temp);
				el.setAttribute("sa",temp=Integer.toString(sa));
				el.setAttribute("set_alias",temp);
				String diStr=Integer.toString(di);
				// Only the first child, other than error or collection elements, whose di
				// attribute equals the row's di gets the row's pi, because of the break.
				for(Iterator kter=el.getChildren().iterator();kter.hasNext();)
				{
					Element dev=(Element) kter.next();
					if("error".equals(dev.getName()))
						continue;
					if("collection".equals(dev.getName()))
						continue;
					if(diStr.equals(dev.getAttributeValue("di")))
					{
						dev.setAttribute("pi", Integer.toString(pi));
						break;						
					}
				}
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			if(rs!=null)
				try
				{
					rs.close();
				}
				catch(Exception ignore)
				{}
			rs=null;
		}

	}
	public String clientHostName(HttpServletRequest request)
	{
		// A proxy-supplied X-Forwarded-For header wins over the socket's remote address.
		String clientHostName=request.getHeader("X-Forwarded-For");
		if(clientHostName==null)
		{
			clientHostName=request.getRemoteAddr();
		}
		try
		{
			// getHostName returns the textual address when no name is found; if getByName throws,
			// the unresolved value is returned as is.
			clientHostName=InetAddress.getByName(clientHostName).getHostName();
		}
		catch(Exception exc)
		{
		}		
		return clientHostName;
	}
	
	/**
	 * Converts one half of the request (ftp 1 or 0, matching the is_ftp column) into a
	 * converted_request element. For each owner and shot it records shot indexes and builds the
	 * collections, resolves device names and collection rows with one SQL query, and marks old
	 * collections, dropping them unless need_old is "true". It then replaces each collection with
	 * its child elements, which carry the collection's attributes. Errors are added as elements
	 * rather than thrown, except failures from the device lookup.
	 */
	private Element convertRequest(Element root, int ftp) throws ServletException, IOException
	{
		// used to form initial result. Set and alias will be added only to valid elements that will be requested
		Element newRoot=new Element("converted_request");
		// used to build request.
		Map fici2collection=new TreeMap(new IntArrayComparator());

		// One set is shared by every shot of every owner in this call, so later addShotInfos calls
		// see what earlier shots recorded.
		Set infoCreated=new HashSet();
		Iterator iter=root.getChildren("owner").iterator();
		while(iter.hasNext())
		{
			Element owner=(Element) iter.next();
			// Owners and shots are detached as they are consumed; root is one of the clones made
			// in doPost.
			iter.remove();
			for(Iterator jter=owner.getChildren("shot").iterator();jter.hasNext();)
			{
				Element shot=(Element) jter.next();
				jter.remove();
				// this set owner attribute of each shots for further lookup
				shot.setAttribute("owner", owner.getAttributeValue("name"));
				if(shot.getAttributeValue("index")==null && shot.getAttributeValue("alias")==null)
				{
					SDAElementsUtils.addError(newRoot,"shot without index and alias",shot);
					continue;					
				}
				// indices holds shot indexes used to select collections from DB.
				Map indices=new HashMap();
				// An index attribute takes precedence; alias is used only when index is absent.
				if(shot.getAttributeValue("index")==null && shot.getAttributeValue("alias")!=null)
				{
					if(addShotInfosFromAlias(newRoot, shot, indices, infoCreated, owner.getAttributeValue("name"))==false)
						continue;
				}
				else
					if(shot.getAttributeValue("index")!=null)
					{
						if(addShotInfosFromIndex(newRoot, shot, indices, infoCreated, owner.getAttributeValue("name"))==false)
							continue;
					}
				// for every collection we find all collection rows in database and store them in fici2collection
				buildRequestCollections4Shot(owner.getAttributeValue("name"), shot, newRoot, indices, fici2collection, ftp);
			}
		}
		// Here I convert devnames to channels and form single request.
		HashMap unknownDevnames=new HashMap();
		// All collections of all owners are resolved with a single query; null means none were
		// found.
		String sqlReq=formDevicesRequest(fici2collection, unknownDevnames, ftp);
		if(sqlReq==null)
		{
			SDAElementsUtils.addError(newRoot,"cannot find collections in database for specified request!");
			return newRoot;
		}
		// Called after formDevicesRequest has filled the name map and before the collection rows
		// are matched to children by di.
		resolveUnknownDevNames(unknownDevnames);
		unknownDevnames=null;
		try
		{
			resolveDevicesInCollections(sqlReq, fici2collection);
		}
		catch(Throwable th)
		{
			log.log(Level.SEVERE, "resolveDevicesInCollections ", th);
			if(th instanceof ServletException)
				throw (ServletException) th;
			throw new ServletException(th);
		}
		// mark old collections: grouped by fa and grouped by fa, ca, sa
		Map collection2fici=new HashMap();
		Map facasa2collectionsList=new TreeMap(new IntArrayComparator());
		Map fa2collectionsList=new HashMap();
		for(Iterator kter=fici2collection.entrySet().iterator();kter.hasNext();)
		{
			Map.Entry me=(Map.Entry) kter.next();
			collection2fici.put(me.getValue(), me.getKey());
			Element el=(Element) me.getValue();
			// Missing ca or sa means no database row reached this collection; it is reported and
			// removed from both the tree and the map, so it is not grouped or flattened.
			if(el.getAttributeValue("ca")==null || el.getAttributeValue("sa")==null)
			{
				int[] fici=(int[]) me.getKey();
				SDAElementsUtils.addError(newRoot, "cannot find collection index "+fici[1]+" for shot index "+fici[0]);
				el.detach();
				kter.remove();
				continue;
			}
			// For fa 3, ca 12, sa 0 the grouping key is {3,12,0}; groups by fa alone use an
			// Integer key.
			int[] facasa=new int[] {Integer.parseInt(el.getAttributeValue("fa")), Integer.parseInt(el.getAttributeValue("ca")), Integer.parseInt(el.getAttributeValue("sa"))};
			Integer faInt=new Integer(facasa[0]);
			if(facasa2collectionsList.containsKey(facasa)==false)
			{
				facasa2collectionsList.put(facasa, new ArrayList());
			}
			((List)facasa2collectionsList.get(facasa)).add(el);
			if(fa2collectionsList.containsKey(faInt)==false)
			{
				fa2collectionsList.put(faInt, new ArrayList());
			}
			((List) fa2collectionsList.get(faInt)).add(el);
		}
		// First pass groups by shot alias, second by (fa, ca, sa); afterwards an old attribute of
		// "true" is what decides removal below.
		markOld(fa2collectionsList.values().iterator(), collection2fici, 1);	
		markOld(facasa2collectionsList.values().iterator(), collection2fici, 2);
		facasa2collectionsList.clear();
		facasa2collectionsList=null;
		fa2collectionsList.clear();
		fa2collectionsList=null;
		collection2fici.clear();
		// Any need_old value other than "true", or none, removes old collections and old shot_info
		// elements; "true" keeps them, marking old shot_info elements.
		boolean removeOld=!"true".equals(root.getAttributeValue("need_old"));
		if(removeOld)
		{
			for(Iterator iter1=fici2collection.entrySet().iterator(); iter1.hasNext();)
			{
				Map.Entry me=(Map.Entry) iter1.next();
				if("true".equals(((Element) me.getValue()).getAttributeValue("old")))
				{
					((Element) me.getValue()).detach();
					iter1.remove();
				}
			}
		}
		Set shotsInCollections=new HashSet();		
		for(Iterator iter1=newRoot.getChildren("collection").iterator();iter1.hasNext();)
		{
			Element el=(Element) iter1.next();
			shotsInCollections.add(el.getAttributeValue("fi"));
		}
		// earlier shot_info elements with repeated alias are old ones
		Map shots=new HashMap();
		ArrayList al=new ArrayList();
		for(Iterator iter1=newRoot.getChildren("shot_info").iterator();iter1.hasNext();)
		{
			Element el=(Element) iter1.next();
			if(shots.containsKey(el.getAttributeValue("alias")))
			{
				al.add(shots.get(el.getAttributeValue("alias")));
			}
			shots.put(el.getAttributeValue("alias"), el);
		}
		shots.clear();
		shots=null;
		for(Iterator iter1=al.iterator(); iter1.hasNext();)
		{
			Element el=(Element) iter1.next();
			if(removeOld)
			{
				el.detach();
			}
			else
			{
				el.setAttribute("old","true");
			}
		}
		al.clear();
		al=null;
		// now I can remove fici2collection map
		fici2collection.clear();
		fici2collection=null;
		List newChildren=new LinkedList();
		for(Iterator iter4=newRoot.getChildren("collection").iterator();iter4.hasNext();)
		{
			Element coll=(Element) iter4.next();
			iter4.remove();
			// Every child element of a collection, not only snap, is lifted to newRoot level and
			// gets each collection attribute whose name lacks "alias". So fi, fa, ca, sa and cname
			// are copied, while alias and set_alias are not, and copied attributes overwrite any
			// of the same name.
			for(Iterator snaps=coll.getChildren().iterator();snaps.hasNext();)
			{
				Element snap=(Element) snaps.next();
				snaps.remove();
				for(Iterator attrs=coll.getAttributes().iterator();attrs.hasNext();)
				{
					Attribute attr=(Attribute) attrs.next();
					if(attr.getName().indexOf("alias")<0)
						snap.setAttribute(attr.getName(),attr.getValue());
				}
				newChildren.add(snap);
			}
		}
		// The lifted children are appended only after all collections have been removed, so they
		// follow the shot_info and error elements.
		for(Iterator iter5=newChildren.iterator();iter5.hasNext();)
		{
			Element el=(Element) iter5.next();
			iter5.remove();
			newRoot.addContent(el);
		}
		// Only the presence of snap or ftp children sets this flag; error-only results do not.
		if(newRoot.getChildren("snap").size()>0 || newRoot.getChildren("ftp").size()>0)
			newRoot.setAttribute("have_real_requests","true");
		return newRoot;
	}
	/**
	 * Answers 400 for unparsable XML or a type other than PlotAPI, and 417 when neither half
	 * yields any element. Otherwise it runs the data jobs and writes the reply.
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException 
	{
		Element root,snapRoot,snapNewRoot,newRoot,ftpRoot,ftpNewRoot;

		try 
		{
			root=builder.build(req.getInputStream()).getRootElement();
		}
		catch (JDOMException exc) 
		{
			// unable to parse request
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}

		// request must be of PlotAPI type
		if(!"PlotAPI".equalsIgnoreCase(root.getAttributeValue("type"))) 
		{
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}

		// split request into ftp and snap parts
		ftpRoot=(Element) root.clone();
		snapRoot=(Element) root.clone();
		GeneralUtils.detachAll(ftpRoot, "snap");
		GeneralUtils.detachAll(snapRoot,"ftp");
		SDAElementsUtils.cleanEmpty(ftpRoot);
		SDAElementsUtils.cleanEmpty(snapRoot);
		ftpNewRoot=ftpRoot.hasChildren()?convertRequest(ftpRoot, 1):new Element("request");
		snapNewRoot=snapRoot.hasChildren()?convertRequest(snapRoot, 0):new Element("request");
		// convertRequest results with only error or shot_info elements still count as having
		// children here, so 417 means nothing at all came back.
		if(!snapNewRoot.hasChildren() && !ftpNewRoot.hasChildren())
		{
				resp.sendError(HttpServletResponse.SC_EXPECTATION_FAILED);
				return;
		}
		if(!snapNewRoot.hasChildren())
		{
			newRoot=ftpNewRoot;
		}
		else
			if(!ftpNewRoot.hasChildren())
			{
				newRoot=snapNewRoot;
			}
			else
			{
					// merge two trees setting snap and ftp
				try
				{
					newRoot=snapNewRoot;
					HashSet shotInfos=new HashSet();
					for(Iterator iter=newRoot.getChildren("shot_info").iterator();iter.hasNext();)
					{
						Element si=(Element) iter.next();
						// The key joins owner and index, so an ftp shot_info is added only when
						// the snap side has none for the same shot.
						shotInfos.add(si.getAttributeValue("owner")+si.getAttributeValue("index"));
					}
					for(Iterator iter=ftpNewRoot.getChildren("shot_info").iterator();iter.hasNext();)
					{
						Element si=(Element) iter.next();
						iter.remove();
						String key=si.getAttributeValue("owner")+si.getAttributeValue("index");
						if(shotInfos.contains(key))
							continue;
						newRoot.addContent(si);
						shotInfos.add(key);
					}
					for(Iterator iter=ftpNewRoot.getChildren("error").iterator();iter.hasNext();)
					{
						Element si=(Element) iter.next();
						iter.remove();
						newRoot.addContent(si);
					}
					// move ftp elements of ftpNewRoot as is
					for(Iterator iter=ftpNewRoot.getChildren("ftp").iterator();iter.hasNext();)
					{
						Element si=(Element) iter.next();
						iter.remove();
						newRoot.addContent(si);
					}
					List all=new ArrayList(newRoot.getChildren());
					newRoot.removeChildren();
					// Elements of any other kind come first; snap and ftp elements are ordered by
					// owner, then (fa, fi, ca, sa).
					Collections.sort(all, new Comparator()
							{								
								public int compare(Object o1, Object o2)
								{
									try
									{
										Element a=(Element) o1, b=(Element) o2;
										boolean aReq="snap".equals(a.getName()) || "ftp".equals(a.getName());
										boolean bReq="snap".equals(b.getName()) || "ftp".equals(b.getName());
										if(aReq!=bReq)
											return aReq?1:-1;
										if(!aReq)
											return 0;
										int c=String.valueOf(a.getAttributeValue("owner")).compareTo(String.valueOf(b.getAttributeValue("owner")));
										if(c!=0)
											return c;
										int[]  afacasa=new int[] {Integer.parseInt(a.getAttributeValue("fa")), Integer.parseInt(a.getAttributeValue("fi")), Integer.parseInt(a.getAttributeValue("ca")), Integer.parseInt(a.getAttributeValue("sa"))};
										int[] bfacasa=new int[] {Integer.parseInt(b.getAttributeValue("fa")), Integer.parseInt(b.getAttributeValue("fi")), Integer.parseInt(b.getAttributeValue("ca")),Integer.parseInt(b.getAttributeValue("sa"))};

										for(int i=0;i<4;i++)
										{
											if(afacasa[i]>bfacasa[i])
												return 1;
											else
												if(afacasa[i]<bfacasa[i])
													return -1;
										}
										return 0;
									}
									catch(Exception e)
									{
										e.printStackTrace();
										return 0;
									}
								}		
								public boolean equals(Object obj){return false;}
							});
					newRoot.setChildren(all);
				}
				catch(Exception exc)
				{
					log.log(Level.SEVERE, "in join ",exc);
					throw new ServletException(exc);
				}
			}
		OutputStream os;
		// When zip is "true" in any case, the body is gzip-compressed; closing os at the end
		// finishes the stream.
		if("true".equalsIgnoreCase(root.getAttributeValue("zip")))
			os=new GZIPOutputStream(resp.getOutputStream());
		else
			os=resp.getOutputStream();
		// nothing to request, return converted request as is
		if(newRoot.getChildren("snap").size()<=0 && newRoot.getChildren("ftp").size()<=0)
		{
			xmlout.output(newRoot, os);
			os.close();
			return;
		}

		// jobs, devs and listOfLists are parallel: entry i of each belongs to the same element,
		// since all three are added together only after dj.start() succeeded.
		ArrayList jobs=new ArrayList();
		ArrayList devs=new ArrayList();
		ArrayList listOfLists=new ArrayList();
		Object toWaitFor=new Object();
		for(Iterator iter=GeneralUtils.getAllLeaves(newRoot).iterator();iter.hasNext();)
		{	
			// now I shall create new SNAP and get data from it.
			try
			{
				Element el=(Element) iter.next();
				iter.remove();
				if("snap".equals(el.getName()) || "ftp".equals(el.getName()))
				{
					// fi and ci must be integer attributes; a missing or non-numeric one throws,
					// the catch below prints it, and the element gets no values.
					SavedDataEvent sde=new SavedDataEvent(el.getAttribute("fi").getIntValue(),el.getAttribute("ci").getIntValue());
					List forData=new LinkedList();
					// This should send data to array but it is synchronized by toWaitFor
					DLPServletDisposition dlpsDisp=new DLPServletDisposition(forData, ",", toWaitFor, 0L);
					DelegatingCallbackDisposition dcd=new DelegatingCallbackDisposition(dlpsDisp);
					DataItem item;
					if("snap".equals(el.getName()))
					{
						item = new SnapRequest(el.getAttributeValue("name").trim(), dcd);
					}
					else
					{
						// An FTP request gets the disposition directly, with a class code derived
						// from the device name and an FTPScope of 0.0; a snap request goes through
						// the delegating wrapper.
						item = new FTPRequest(el.getAttributeValue("name").trim(),FTPRequest.ftpNameToClassCode(el.getAttributeValue("name").trim()),new FTPScope(0.0),dlpsDisp);
					}
					DataSource from=new SavedDataSource("ColliderShot");
					DaqJob dj = new DaqJob(
							from,
							dcd,
							item,
							sde,
							DaqWho.getWebAppDaqUser(req.getContextPath().substring(1),clientHostName(req)),
							new DaqJobControl(null, null, null, true)
					);
					dj.start();
					jobs.add(dj);
					devs.add(el);
					listOfLists.add(forData);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		boolean running=true;
		try
		{
			// Each pass counts a job as finished when it no longer exists or its checks throw, and
			// loops while any job is live. With no jobs the count is 0 at once, giving a single
			// drain pass.
			while(running)
			{
				int liveJobCount=jobs.size();
				for(int i=0; i <jobs.size();i++)
				{
					DaqJob job=(DaqJob) jobs.get(i);
					try
					{
						if(!job.stillExists())
						{
							liveJobCount--;
							job.waitForCompletion();
						}
					}
					catch(Exception exc)
					{
						liveJobCount--;	
					}
				}
				running=liveJobCount>0;
				synchronized(toWaitFor)
				{
					if(running)
					{
						try
						{
							// Waits at most 250 ms for a notify on the shared lock; the lists are
							// drained on every pass, including the last one after all jobs end, so
							// late values are kept.
							toWaitFor.wait(250);
						}
						catch(InterruptedException ie)
						{}
					}
					for(int i=0;i<listOfLists.size();i++)
					{			
						List l=(List) listOfLists.get(i);
						if(l.size()==0)
							continue;
						Element dev=(Element) devs.get(i);
						for(Iterator iter1=l.iterator();iter1.hasNext();)
						{
							String v=(String) iter1.next();
							iter1.remove();
							Element el=new Element("value");

							// Splits at the first comma, e.g. "12345,6.7" gives ts="12345" and
							// text "6.7". A string without a comma throws
							// StringIndexOutOfBoundsException, which the catch below turns into a
							// ServletException.
							el.setAttribute("ts", v.substring(0, v.indexOf(',')));
							el.setText(v.substring(v.indexOf(',')+1));
							dev.addContent(el);
						}
					}
				}
			}
		}
		catch(Exception E)
		{
			log.log(Level.SEVERE, "wait loop ", E);
			throw new ServletException(E);
		}
		for(Iterator iter1=listOfLists.iterator();iter1.hasNext();)
		{
			List l=(List) iter1.next();
			iter1.remove();
			l.clear();
		}
		listOfLists.clear();
		jobs.clear();
		devs.clear();
		jobs=null;
		listOfLists=null;
		devs=null;
		// Rebuilds a hierarchy by opening a new owner, shot, case or set each time that value
		// differs from the previous request element's. For example (X,10,1,0), (X,10,1,2) and
		// (X,11,1,0) give owner X with shot 10 holding case 1 with sets 0 and 2, then shot 11 with
		// case 1 and set 0. Adjacency of equal values therefore matters.
		Element curShot=null,curCase=null,curSet=null,curOwner=null; 
		List toAdd=new LinkedList();

		try
		{
			for(Iterator snaps=newRoot.getChildren().iterator();snaps.hasNext();)
			{
				Element snap=(Element) snaps.next();

				if("snap".equals(snap.getName()) || "ftp".equals(snap.getName()))
				{
					snaps.remove();
					if(curOwner==null || !snap.getAttributeValue("owner").equals(curOwner.getAttributeValue("name")))
					{
						curOwner=new Element("owner");
						curOwner.setAttribute("name",snap.getAttributeValue("owner"));
						curCase=null;
						curSet=null;
						curShot=null;
						toAdd.add(curOwner);
					}
					if(curShot==null || !snap.getAttributeValue("fi").equals(curShot.getAttributeValue("index")))
					{
						curShot=new Element("shot");
						// The shot's alias comes from fa and its index from fi; a case takes its
						// alias from ca, its name from cname when present, and a set its alias
						// from sa.
						curShot.setAttribute("alias",snap.getAttributeValue("fa"));
						curShot.setAttribute("index",snap.getAttributeValue("fi"));
						curCase=null;
						curSet=null;
						curOwner.addContent(curShot);
					}
					if(curCase==null || !snap.getAttributeValue("ca").equals(curCase.getAttributeValue("alias")))
					{
						curCase=new Element("case");
						curCase.setAttribute("alias", snap.getAttributeValue("ca"));
						if(snap.getAttributeValue("cname")!=null)
							curCase.setAttribute("name", snap.getAttributeValue("cname"));
						curSet=null;
						curShot.addContent(curCase);
					}
					if(curSet==null || !snap.getAttributeValue("sa").equals(curSet.getAttributeValue("alias")))
					{
						curSet=new Element("set");
						curSet.setAttribute("alias", snap.getAttributeValue("sa"));
						curCase.addContent(curSet);
					}
					curSet.addContent(snap);	
				}
			}
		}
		catch(Exception exc)
		{
			log.log(Level.SEVERE, "in postprocessing", exc);
			throw new ServletException(exc);
		}
		// Owners are held in toAdd and appended only after the loop, so the children list is
		// changed during iteration only through its own iterator.
		for(Iterator iter2=toAdd.iterator();iter2.hasNext();)
		{
			Element el=(Element) iter2.next();
			iter2.remove();
			newRoot.addContent(el);
		}
		// now remove all case with only default set, and put elements to these cases
		for(Iterator cases=GeneralUtils.getAllElements(newRoot, "case").iterator();cases.hasNext();)
		{
			Element _case=(Element) cases.next();
			cases.remove();
			if(_case.getChildren("set").size()==0)
			{
				_case.detach();
				continue;
			}
			if(_case.getChildren("set").size()==1)
			{
				Element set=_case.getChild("set");
				if(!"0".equals(set.getAttributeValue("alias")))
					continue;
				set.detach();
				for(Iterator iter3=set.getChildren().iterator();iter3.hasNext();)
				{
					Element el=(Element) iter3.next();
					iter3.remove();
					_case.addContent(el);
				}
			}
		}
		// The same element is renamed and written, so the reply holds any shot_info and error
		// elements next to the new owner tree.
		newRoot.setName("reply");		
		xmlout.output(newRoot, os);
		os.close();
	}
	
	public String getServletInfo() 
	{
		return "Servlet that implements api for SDA snapshots/ftps";
	}
}
