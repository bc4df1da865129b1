/*
 * Serves an XML-in, XML-out POST API for scalar data. doPost parses the request body, and
 * substituteRequest rewrites the owner/shot/collection tree into a flat converted_request whose
 * collection elements are resolved against the finstrom.sda_data table. SDAScalarsCommons then
 * collects the data and writes the reply. Resolution runs in a fixed order: collections are built
 * per shot (buildRequestCollections4Shot, processRS), device names become indices and one SQL
 * query (formDevicesRequest), and that query's rows fill in alias, set and device layout
 * attributes (resolveDevicesInCollections). One TreeMap keyed by int[]{file index, collection
 * index} is shared by these steps, so every stage finds the same collection element. Settings come
 * from a resource bundle at init, and response writing is serialized on the class lock.
 */
package gov.velvetro.controls.webapps.SDA;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.tools.JDomPlus.GeneralUtils;
import gov.velvetro.controls.tools.JDomPlus.SDAElementsUtils;
import gov.velvetro.controls.tools.comparators.IntArrayComparator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;

/**
 *
 * This class is for serving for Scalars API.
 */
public class
ScalarsAPI extends SdaAPI {
	/**
	 * Job count, cache maximum and cache threshold; init overwrites them from the bundle, and max
	 * is passed to collectDataDeviceWide on every request.
	 */
	protected transient int jobsN = 5;
	protected transient int max = 100;
	protected transient int threshold = 5;

	protected String
	getDAEUserResourceName() {
		return "gov.velvetro.controls.webapps.SDA.SnapBinaryServlet";
	}

	protected String
	getLoggerName() {
		return "gov.velvetro.controls.webapps.SDA.scalarsAPI";
	}

	public void
	init(ServletConfig config) throws ServletException {
		super.init(config);
		// All three values are reset to their defaults if any key is missing or not an integer, so
		// a partly valid bundle still yields 5, 100 and 5.
		try {
			ResourceBundle rb = ResourceBundle.getBundle("gov.velvetro.controls.webapps.SDA.ScalarsDataServlet");
			jobsN = Integer.parseInt(rb.getString("numberOfJobs"));
			max = Integer.parseInt(rb.getString("cashMax"));
			threshold = Integer.parseInt(rb.getString("cashThreshold"));
		} catch (Exception E) {
			E.printStackTrace();
			jobsN = 5;
			max = 100;
			threshold = 5;
		}
		log.info("scalars API servlet created");
	}

	public String
	clientHostName(HttpServletRequest request) {
		// Prefers the X-Forwarded-For header over the socket address, then tries a reverse lookup;
		// if the lookup throws, the raw header or address string is returned unchanged.
		String clientHostName = request.getHeader("X-Forwarded-For");
		if(clientHostName == null) clientHostName = request.getRemoteAddr();
		try {clientHostName = InetAddress.getByName(clientHostName).getHostName(); } catch (Exception e) {}
		return(clientHostName);
	}

	/**
	 * Each request thread gets its own DaqUser, created on its first get by initialValue; doPost
	 * itself obtains its user from DaqWho instead.
	 */
	private static ThreadLocal tlUser = new ThreadLocal() {
		protected synchronized Object
		initialValue() {
			return new DaqUser("ThreadLocal_Servlet_ScalarsAPI");
		}
	};

	public static DaqUser
	getTLUser() {
		return (DaqUser)tlUser.get();
	}

	protected void
	doPost(HttpServletRequest request, HttpServletResponse response)  throws ServletException, IOException {
		long start0 = System.currentTimeMillis();

		InputStream is = request.getInputStream();
		long start1 = System.currentTimeMillis();
		Document doc;
		try {
			// builder is the XML parser inherited from the superclass; a parse failure answers
			// 400, and the finally block still closes the input stream.
			doc = builder.build(is);
		} catch(Exception exc) {
			exc.printStackTrace();
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Error in parsing XML");
			return;
		} finally {
			try { is.close(); } catch (Exception exc) {}
		}

		log.fine("ScalarsAPIServlet: Time to parse input "+(System.currentTimeMillis()-start1));

		Element root = doc.getRootElement();
		// Only a root named request whose type attribute is exactly 'One request - One reply' is
		// accepted; anything else gets 400 before any database work.
		if(!( "request".equals(root.getName()) &&
			  "One request - One reply".equals(root.getAttributeValue("type")) )) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "XML format of request is not correct");
			return;
		}

		long start2 = System.currentTimeMillis();

		// substituteRequest removes the owner elements from root while building the converted
		// tree, so afterwards root is only needed for its attributes.
		Element requestRoot = substituteRequest(root);

		// The zip flag is read before root is cleared; recClearRoot returns null, which drops the
		// reference to the parsed tree.
		boolean zipIt = "true".equalsIgnoreCase(root.getAttributeValue("zip"));
		root = recClearRoot(root);

		log.fine("ScalarsAPIServlet: Time to substitute request "+(System.currentTimeMillis()-start2));

		long start = System.currentTimeMillis();

		SDAScalarsCommons getter = new SDAScalarsCommons();

      Element responseRoot = null;

      // The DAQ user is named from the context path without its leading slash and from the
      // resolved client host.
      DaqUser du= DaqWho.getWebAppDaqUser(request.getContextPath().substring(1), clientHostName(request));
     try{      
		// If the collector throws, responseRoot stays null and the exception is only logged.
		responseRoot = getter.collectDataDeviceWide(requestRoot, getServletContext(), max, du, log);
      }catch(Exception eee){
         log.log(Level.INFO, "ScalarsAPI: Exception in jobs ", eee);
      }

		log.fine("ScalarsAPI: Time to run jobs "+(System.currentTimeMillis()-start));

		// Every child of the converted request except collection elements, such as errors and
		// shot_info, is carried into the reply; each is removed first because a JDOM element may
		// have only one parent.
		for(Iterator iter = requestRoot.getChildren().iterator(); iter.hasNext();) {
			Element err = (Element)iter.next();
			iter.remove();
			if(err.getName().equals("collection")) continue;
			responseRoot.addContent(err);
		}
		responseRoot.setName("reply");

		// The class lock serializes writing across all request threads; closing the PrintWriter
		// also finishes the GZIP stream, writing its trailer when zip was requested.
		synchronized (ScalarsAPI.class) {
			try {
				OutputStream ros = response.getOutputStream();
				OutputStream os = zipIt ? new GZIPOutputStream(ros) : ros;
				PrintWriter pw = new PrintWriter(os);

				SDAScalarsCommons.myOutput(responseRoot, log, pw);
				pw.close();
			} catch (IOException ioexc) {
				System.out.println("We hit ioexc!");
			} catch (Exception ioexc) {
				System.out.println("We hit exc!");
			}
		}
		// The reply tree is detached after sending so its elements can be released.
		responseRoot = recClearRoot(responseRoot);

		log.fine("ScalarsAPIServlet: Time for request "+(System.currentTimeMillis()-start0));
	}


	/**
	 * Detaches every descendant depth first through the live child-list iterator and always
	 * returns null, so a caller can clear and drop a tree in one assignment.
	 */
	protected Element
	recClearRoot(Element root) {
		for(Iterator iter = root.getChildren().iterator(); iter.hasNext();) {
			recClearRoot((Element)iter.next());
			iter.remove();
		}
		return null;
	}

	public String
	getServletInfo() {
		return "This servlet implements (XML in, XML out) API for SDA scalars data";
	}

	static protected Element
	substituteRequest(Element root) throws ServletException {
		// Keys are int[]{file index, collection index}; a TreeMap with IntArrayComparator lets a
		// freshly built array find an existing entry, which a hash map would not, since arrays
		// hash by identity.
		Element newRoot = new Element("converted_request");
		Map fici2collection = new TreeMap(new IntArrayComparator());
		try {
			Set infoCreated = new HashSet();

			long start = System.currentTimeMillis();
			// Each owner and shot is removed from the request as it is consumed, and the shot is
			// tagged with its owner's name.
			for(Iterator iter = root.getChildren("owner").iterator(); iter.hasNext();) {
				Element owner = (Element)iter.next();
				iter.remove();
				for(Iterator jter = owner.getChildren("shot").iterator(); jter.hasNext();) {
					Element shot = (Element)jter.next();
					jter.remove();
					shot.setAttribute("owner", owner.getAttributeValue("name"));

					if(shot.getAttributeValue("index") == null && shot.getAttributeValue("alias") == null) {
						SDAElementsUtils.addError(newRoot, "shot without index and alias", shot);
						continue;
					}
					Map indices = new HashMap();
					// An index wins when both index and alias are present; the helpers fill
					// indices with file index keys, and a false result skips the shot's
					// collections.
					if(shot.getAttributeValue("index") == null && shot.getAttributeValue("alias") != null) {
						if(!addShotInfosFromAlias(newRoot, shot, indices, infoCreated, owner.getAttributeValue("name"))) continue;
					} else if(shot.getAttributeValue("index") != null) {
						if (!addShotInfosFromIndex(newRoot, shot, indices, infoCreated, owner.getAttributeValue("name"))) continue;
					}

					buildRequestCollections4Shot(owner.getAttributeValue("name"), shot, newRoot, indices, fici2collection);
					indices.clear();
				}
			}

			infoCreated.clear();

			start = System.currentTimeMillis();
			// formDevicesRequest returns null only when the map holds no collection, which ends
			// the request with a single error.
			String sqlReq = formDevicesRequest(fici2collection);
			start = System.currentTimeMillis();

			if(sqlReq == null) {
				SDAElementsUtils.addError(newRoot, "cannot find collections in database for specified request!");
				return newRoot;
			}

			start = System.currentTimeMillis();
			resolveDevicesInCollections(sqlReq, fici2collection);
			long start1 = System.currentTimeMillis();

			Map collection2fici = new HashMap();
			Map facasa2collectionsList = new TreeMap(new IntArrayComparator());
			Map fa2collectionsList = new HashMap();
			// Collections still lacking any of fa, ca or sa are detached and dropped;
			// resolveDevicesInCollections sets ca and sa only on collections that matched a
			// database row.
			for(Iterator kter = fici2collection.entrySet().iterator(); kter.hasNext() ;) {
				Map.Entry me = (Map.Entry)kter.next();
				collection2fici.put(me.getValue(), me.getKey());
				Element el = (Element)me.getValue();
				if(el.getAttributeValue("fa") != null && el.getAttributeValue("ca") != null && el.getAttributeValue("sa") != null) {
					// Groups are kept twice, by fa alone and by the fa/ca/sa triple; the triple
					// map again needs a comparator TreeMap because its key is an int array.
					int[] facasa = new int[]{Integer.parseInt(el.getAttributeValue("fa")),
											 Integer.parseInt(el.getAttributeValue("ca")),
											 Integer.parseInt(el.getAttributeValue("sa"))};
					Integer faInt = new Integer(facasa[0]);
					if(!facasa2collectionsList.containsKey(facasa)) facasa2collectionsList.put(facasa, new ArrayList());
					((List)facasa2collectionsList.get(facasa)).add(el);
					if(!fa2collectionsList.containsKey(faInt)) fa2collectionsList.put(faInt, new ArrayList());
					((List)fa2collectionsList.get(faInt)).add(el);
				} else {
					el.detach();
					kter.remove();
				}
			}

			start1 = System.currentTimeMillis();
			// markOld runs over the per-fa groups first and then over the per-triple groups, with
			// the last argument telling the two passes apart.
			markOld(fa2collectionsList.values().iterator(), collection2fici, 1);
			start1 = System.currentTimeMillis();
			markOld(facasa2collectionsList.values().iterator(), collection2fici, 2);

			start1 = System.currentTimeMillis();
			facasa2collectionsList.clear();
			facasa2collectionsList = null;
			fa2collectionsList.clear();
			fa2collectionsList = null;

			collection2fici.clear();

			// Unless need_old is exactly 'true', collections marked old='true' are removed from
			// both the tree and the map.
			boolean removeOld = !"true".equals(root.getAttributeValue("need_old"));

			if(removeOld) {
				for(Iterator iter = fici2collection.entrySet().iterator(); iter.hasNext();) {
					Map.Entry me = (Map.Entry) iter.next();
					if("true".equals(((Element)me.getValue()).getAttributeValue("old"))) {
						((Element)me.getValue()).detach();
						iter.remove();
					}
				}
			}

			start1 = System.currentTimeMillis();
			Set shotsInCollections = new HashSet();
			for(Iterator iter = newRoot.getChildren("collection").iterator(); iter.hasNext();) {
				Element el = (Element)iter.next();
				shotsInCollections.add(el.getAttributeValue("fi"));
			}
			shotsInCollections.clear();

			start1 = System.currentTimeMillis();

			Map shots = new HashMap();
			ArrayList al = new ArrayList();
			// For shot_info elements that share an alias, each earlier one is collected when a
			// later one appears, so only the last in document order survives; three with alias 5
			// put the first two into al.
			for(Iterator iter = newRoot.getChildren("shot_info").iterator(); iter.hasNext();) {
				Element el = (Element)iter.next();
				if(shots.containsKey(el.getAttributeValue("alias"))) al.add(shots.get(el.getAttributeValue("alias")));
				shots.put(el.getAttributeValue("alias"), el);
			}
			shots.clear();
			shots = null;

			start1 = System.currentTimeMillis();
			// Superseded shot_info elements are detached, or only flagged old when need_old is
			// true.
			for(Iterator iter = al.iterator(); iter.hasNext();) {
				Element el = (Element)iter.next();
				if(removeOld) {
					el.detach();
				} else {
					el.setAttribute("old", "true");
				}
			}
			al.clear();
			al = null;

			fici2collection.clear();
			fici2collection = null;

			return newRoot;
		} catch(Exception exc) {
			// Any failure, including a malformed number in a request attribute, is wrapped in a
			// ServletException.
			throw new ServletException(exc);
		}
	}

	static private void
	buildRequestCollections4Shot(String ownerName, Element shot, Element newRoot, Map indices, Map fici2collection) {
		// Each collection element is consumed from the shot and expanded into one cloned
		// collection per matching file and collection index.
		for(Iterator kter = shot.getChildren("collection").iterator(); kter.hasNext();) {
			Element col = (Element)kter.next();
			kter.remove();
			// An explicit collection index needs no database lookup: index 4 with file indices 100
			// and 101 gives clones keyed {100,4} and {101,4}.
			if(col.getAttributeValue("index") != null) {
				int ci = Integer.parseInt(col.getAttributeValue("index"));
				for(Iterator nter = indices.keySet().iterator(); nter.hasNext();) {
					Integer fi = (Integer)nter.next();
					Element el = SDAElementsUtils.cloneAndFillCollection(col, col.getAttributeValue("index"), fi.toString(), indices.get(fi).toString(), ownerName);
					newRoot.addContent(el);
					fici2collection.put(new int[]{fi.intValue(), ci}, el);
				}
				continue;
			}
			if(col.getAttributeValue("alias") != null || col.getAttributeValue("cname") != null) {
				String ca = col.getAttributeValue("alias");
				if(ca == null) {
					// A case name is resolved through cName2CA using the key 'OWNER CNAME',
					// upper-cased and with the name trimmed.
					Object o = cName2CA.get(ownerName.toUpperCase()+" "+col.getAttributeValue("cname").trim().toUpperCase());
					if(o == null) {
						SDAElementsUtils.addError(newRoot, "unknow case "+col.getAttributeValue("cname")+" for owner "+ownerName, col);
						continue;
					}
					ca = o.toString();
				}
				// the alias goes into the SQL text, so only a number is accepted
				try {
					// The parseInt round trip also normalizes the text, so ' 07' becomes '7'.
					ca = Integer.toString(Integer.parseInt(ca.trim()));
				} catch(NumberFormatException exc) {
					SDAElementsUtils.addError(newRoot, "collection alias is not a number: "+ca, col);
					continue;
				}
				StringBuffer sb = new StringBuffer();
				sb.append("SELECT DISTINCT file_index, collection_index FROM finstrom.sda_data WHERE collection_alias").append('=').append(ca);
				// The set is read from sa, then set_alias, then set; the first one present wins.
				String sa = col.getAttributeValue("sa");
				if(sa == null) sa = col.getAttributeValue("set_alias");
				if(sa == null) sa = col.getAttributeValue("set");
				if(sa != null) {
					sa = sa.trim();
					// For 'last', each file index is queried separately in descending set order,
					// and rows are taken while their set alias equals the first row's, so every
					// collection of the highest set in that file is kept.
					if(sa.equalsIgnoreCase("last")) {
						StringBuffer forLast = new StringBuffer();
						forLast.append("SELECT DISTINCT file_index, collection_index, set_alias FROM finstrom.sda_data WHERE collection_alias").append('=').append(ca).append(" AND file_index=");
						boolean foundSome = false;
						// processRS checks each clone made from col for this flag and copies it
						// onto a collection already in the map.
						col.setAttribute("last", "true");
						for(Iterator ind = indices.keySet().iterator(); ind.hasNext();) {
							String theReq = forLast.toString()+ind.next().toString()+" ORDER BY set_alias DESC, collection_index DESC";
							ResultSet rs = null;
							try {
								rs = BDBS.executeQuery(theReq);
								for(int mysa = -1; rs.next();) {
									foundSome = true;
									int cursa = rs.getInt(3);
									if(mysa == -1) mysa = cursa;
									else if(mysa != cursa) break;
									Element newCol = processRS(rs, col, ownerName, fici2collection, newRoot, indices);
									newCol.setAttribute("set", Integer.toString(cursa));
									newCol.setAttribute("set_alias", Integer.toString(cursa));
									newCol.setAttribute("sa", Integer.toString(cursa));
								}
							} catch(Exception exc) {
								exc.printStackTrace();
							} finally {
								if(rs != null) try { rs.close(); } catch(Exception ignore) {}
								rs = null;
							}
						}
						// The error is raised only when no file index yielded a row; query
						// failures are printed and count as no rows.
						if(!foundSome) {
							SDAElementsUtils.addError(newRoot, "cannot find collection index for alias "+ca+" and set alias "+sa+" for any of shot indexes "+GeneralUtils.join(indices.keySet(), ","));
						}
						continue;
					}
					// A set value that is not an integer adds no set filter, so every set of the
					// alias matches.
					try {
						Integer.parseInt(sa);
						sb.append(" AND set_alias").append('=').append(sa);
					} catch(Exception exc) {}
				}
				// Alias 12, set 3 and file indices 100 and 101 give '... collection_alias=12 AND
				// set_alias=3 AND file_index in (100,101) ORDER BY file_index, collection_index',
				// with the indices in hash map order.
				sb.append(" AND file_index in (");
				boolean first = true;
				for(Iterator nter = indices.keySet().iterator(); nter.hasNext();) {
					if(!first) {
						sb.append(",");
					} else {
						first = false;
					}
					sb.append(nter.next().toString());
				}
				// With no file indices the IN list would be empty, so the collection is skipped
				// without an error.
				if(first) continue;
				sb.append(") ORDER BY file_index, collection_index");
				ResultSet rs = null;
				try {
					rs = BDBS.executeQuery(sb.toString()); sb.delete(0, sb.length());
					if(rs.next()) {
						do {
							processRS(rs, col, ownerName, fici2collection, newRoot, indices);
						} while(rs.next());
					} else {
						SDAElementsUtils.addError(newRoot, "cannot find collection index for alias "+ca+" and set alias "+sa+" for any of shot indexes "+GeneralUtils.join(indices.keySet(), ","));
					}
				} catch(Exception exc) {
					exc.printStackTrace();
				} finally {
					if(rs != null) try { rs.close(); } catch(Exception ignore) {}
					rs = null;
				}
			} else {
				SDAElementsUtils.addError(newRoot, "collection without index, alias or cname", col);
			}
		}
	}

	/**
	 * Clones col for the row's file and collection index; the row's file index must be a key of
	 * indices, which the callers' file_index filter ensures. If the key is already mapped, new
	 * devices are merged into the existing collection and the last flag is carried over; otherwise
	 * the clone becomes the map entry. Either way the clone is appended to newRoot and returned.
	 */
	static private Element
	processRS(ResultSet rs, Element col, String ownerName, Map fici2collection, Element newRoot, Map indices) throws SQLException {
		int fi = rs.getInt(1);
		int ci = rs.getInt(2);
		int[] key = new int[]{fi, ci};
		Element el = SDAElementsUtils.cloneAndFillCollection(col, Integer.toString(ci), Integer.toString(fi), indices.get(new Integer(fi)).toString(), ownerName);
		if(fici2collection.containsKey(key)) {
			Element coll = (Element)fici2collection.get(key);
			if("true".equalsIgnoreCase(el.getAttributeValue("last"))) {
				coll.setAttribute("last", "true");
			}
			for(Iterator newDevices =  el.getChildren("device").iterator(); newDevices.hasNext();) {
				boolean found = false;
				// Each new device is removed from the clone before it can be added to the existing
				// collection, because JDOM allows only one parent; devices whose name matches
				// case-insensitively are dropped.
				Element newDevice = (Element)newDevices.next(); newDevices.remove();
				for(Iterator devices = coll.getChildren("device").iterator(); devices.hasNext() && !found;) {
					Element device = (Element)devices.next();
					found = device.getAttributeValue("name").equalsIgnoreCase(newDevice.getAttributeValue("name"));
				}
				if(!found) coll.addContent(newDevice);
			}
		} else {
			fici2collection.put(key, el);
		}
		newRoot.addContent(el);
		return el;
	}

	/**
	 * Builds the single layout query for all mapped collections and, as a side effect, sets di and
	 * ai on their device elements.
	 */
	static String
	formDevicesRequest(Map fici2collection) {
		Set hs = new HashSet();
		for (Iterator kter = fici2collection.values().iterator(); kter.hasNext();) {
			Element col = (Element) kter.next();
			for (Iterator jter = col.getChildren("device").iterator(); jter.hasNext();) {
				try {
					Element dev = (Element) jter.next();
					// A name such as DEV[4:2] splits into DEV, looked up as the device index, and
					// 4:2, whose part before the colon becomes ai; a lookup of -1 leaves the
					// device without di and out of the filter, and any exception skips only that
					// device.
					StringTokenizer st = new StringTokenizer(dev.getAttributeValue("name"), "[]");
					String diStr = Integer.toString(DeviceNameIndex.getIndices(new String[]{st.nextToken()})[0]);
					if (diStr != null && !diStr.equals("-1")) {
						dev.setAttribute("di", diStr);
						hs.add(diStr);
					}
					if (st.hasMoreTokens()) {
						StringTokenizer st1 = new StringTokenizer(st.nextToken(), ":");
						dev.setAttribute("ai", st1.nextToken());
					}
				} catch (Exception exc) {}
			}
		}

		int oldfi = -1;
		int oldci = -1;
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT file_index, collection_index, collection_alias, set_alias, di, pi, length, offset FROM finstrom.sda_data WHERE (");
		// Keys are walked in comparator order, and each run of consecutive keys with one file
		// index becomes a range: {7,2},{7,5},{9,1} gives (file_index=7 AND collection_index >= 2
		// AND collection_index <= 5) OR (file_index=9 AND collection_index >= 1, the last run
		// being closed after the loop with only its lower bound.
		for(Iterator kter = fici2collection.entrySet().iterator(); kter.hasNext();) {
			Map.Entry me = (Map.Entry)kter.next();
			int[] fici = (int[])me.getKey();
			if(oldfi != fici[0]) {
				if(oldfi != -1) sb.append(" AND collection_index <= ").append(oldci).append(") OR ");
				sb.append("(file_index").append('=').append(fici[0]).append(" AND collection_index >= ").append(fici[1]);
				oldfi = fici[0];
			}
			oldci = fici[1];
		}
		// An empty map leaves oldfi at -1, which is reported to the caller as null.
		if(oldfi == -1) return null;
		sb.append(")) AND ( di in (");
		for(Iterator iter = hs.iterator(); iter.hasNext();) {
			sb.append(iter.next());
			if(iter.hasNext()) sb.append(',');
			iter.remove();
		}
		sb.append("))");
		hs.clear();
		return sb.toString();
	}

	/**
	 * Rows are matched to collections by {file index, collection index}; rows for collections that
	 * were never requested are skipped.
	 */
	static void
	resolveDevicesInCollections(String sqlReq, Map fici2collection) {
		ResultSet rs = null;
		try {
			rs = BDBS.executeQuery(sqlReq);
			while(rs.next()) {
				int fi = rs.getInt(1);
				int ci = rs.getInt(2);
				int ca = rs.getInt(3);
				int sa = rs.getInt(4);
				int di = rs.getInt(5);
				int pi = rs.getInt(6);
				int length = rs.getInt(7);
				int offset = rs.getInt(8);
				Element el = (Element)fici2collection.get(new int[]{fi, ci});
				if(el == null) continue;
				// Alias and set are written under both their short and long attribute names.
				el.setAttribute("ca", Integer.toString(ca));
				el.setAttribute("alias", Integer.toString(ca));
				el.setAttribute("sa", Integer.toString(sa));
				el.setAttribute("set_alias", Integer.toString(sa));
				String diStr = Integer.toString(di);
				// Only leaves whose di equals the row's device index are updated; error and nested
				// collection leaves are passed over.
				for(Iterator kter = GeneralUtils.getAllLeaves(el).iterator(); kter.hasNext();) {
					Element dev = (Element)kter.next();
					kter.remove();
					if("error".equals(dev.getName()) || "collection".equals(dev.getName())) continue;
					if(diStr.equals(dev.getAttributeValue("di"))) {
						dev.setAttribute("pi", Integer.toString(pi));
						// A bracketed name, unless an empty [] pair follows its first character,
						// takes length and offset from the device's own DAQ description instead of
						// the stored row.
						if ((dev.getAttributeValue("name").indexOf("[") >= 0) && (dev.getAttributeValue("name").indexOf("[]") <= 0)) {
							AcceleratorDevice ad = new AcceleratorDevice(dev.getAttributeValue("name"));
							AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
							adi.addDevice(ad);
							adi.whatDaqs(0, null, null);
							dev.setAttribute("len", ""+ad.getWhatDaq().getLength());
							dev.setAttribute("off", ""+ad.getWhatDaq().getOffset());
						} else {
							dev.setAttribute("len", Integer.toString(length));
							dev.setAttribute("off", Integer.toString(offset));
						}
					}
				}
			}
		} catch(Exception exc) {
			// A failure stops the remaining rows; the exception and the SQL text are printed, and
			// collections keep whatever was set so far.
			exc.printStackTrace();
			pln(sqlReq);
		} finally {
			if(rs != null) try { rs.close(); } catch(Exception ignore) {}
			rs = null;
		}
	}
}
