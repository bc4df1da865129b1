package gov.velvetro.controls.webapps.SDA;

import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.JDomPlus.SDAElementsUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.jdom.Element;

/**
 * Base of the SDA API servlets (ScalarsAPI, PlotAPI): the shots of a request are found in the
 * save headers (finstrom.save_header) by alias or by index, each shot gets one shot_info element
 * in the converted request, case names are turned into collection aliases (cName2CA, from the
 * case table), device names into device indices, and of the collections found for a shot the
 * older ones are marked old.
 */
public abstract class SdaAPI extends AbstractAPI {

	private static final Logger logger = Logger.getLogger(SdaAPI.class.getName());

	/**
	 * Collection alias (Integer) of each case, keyed by the upper-cased owner name, a space, and
	 * the upper-cased case name, e.g. "COLLIDERSHOT INITIAL".
	 */
	protected static final Map cName2CA = new HashMap();

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		loadCaseNames();
	}

	/**
	 * Reads the case table once for all API servlets; a failure is logged and leaves the map
	 * empty, so that later requests by case name are answered with an error.
	 */
	private static void loadCaseNames() {
		synchronized (cName2CA) {
			if (!cName2CA.isEmpty())
				return;
			ResultSet rs = null;
			try {
				rs = DbServer.getDbServer("srdb").executeQuery(
					"SELECT C.name AS caseName, U.name AS usageName, C.order_no FROM srdb.case_table AS C, srdb.usage AS U WHERE C.usage_no = U.name_key");
				while (rs.next()) {
					cName2CA.put(rs.getString(2).trim().toUpperCase() + " " + rs.getString(1).trim().toUpperCase(), new Integer(rs.getInt(3)));
				}
			} catch (Exception exc) {
				logger.log(Level.SEVERE, "Cannot read the case table", exc);
			} finally {
				if (rs != null) try { rs.close(); } catch (Exception ignore) {}
			}
		}
	}

	/**
	 * Finds the files of the shot with the shot's alias attribute; see addShotInfos.
	 */
	protected static boolean addShotInfosFromAlias(Element newRoot, Element shot, Map indices, Set infoCreated, String owner) {
		final int alias;
		try {
			alias = Integer.parseInt(shot.getAttributeValue("alias").trim());
		} catch (NumberFormatException exc) {
			SDAElementsUtils.addError(newRoot, "shot alias is not a number: " + shot.getAttributeValue("alias"), shot);
			return false;
		}
		return addShotInfos(newRoot, shot, indices, infoCreated, owner,
			"SELECT file_index, file_alias, start_time, stop_time, title FROM finstrom.save_header WHERE owner like ? AND file_alias=? AND delete_file=0 ORDER BY file_index DESC",
			alias);
	}

	/**
	 * Finds the file of the shot with the shot's index attribute; see addShotInfos.
	 */
	protected static boolean addShotInfosFromIndex(Element newRoot, Element shot, Map indices, Set infoCreated, String owner) {
		final int index;
		try {
			index = Integer.parseInt(shot.getAttributeValue("index").trim());
		} catch (NumberFormatException exc) {
			SDAElementsUtils.addError(newRoot, "shot index is not a number: " + shot.getAttributeValue("index"), shot);
			return false;
		}
		return addShotInfos(newRoot, shot, indices, infoCreated, owner,
			"SELECT file_index, file_alias, start_time, stop_time, title FROM finstrom.save_header WHERE owner like ? AND file_index=? AND delete_file=0 ORDER BY file_index DESC",
			index);
	}

	/**
	 * Puts the file index (Integer) and file alias (Integer) of each file of the shot into
	 * indices, and adds one shot_info element per file to newRoot (owner, alias, index, start_time,
	 * stop_time when the store has ended, title), once per owner and file however often the shot
	 * is asked for. Returns false, with an error in newRoot, when no file is found.
	 */
	private static boolean addShotInfos(Element newRoot, Element shot, Map indices, Set infoCreated, String owner, String sql, int value) {
		Connection conn = null;
		try {
			conn = DbServer.Constants.BDBS.getConnection();
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, owner);
			ps.setInt(2, value);
			ResultSet rs = ps.executeQuery();
			boolean found = false;
			while (rs.next()) {
				found = true;
				Integer fi = new Integer(rs.getInt(1));
				Integer fa = new Integer(rs.getInt(2));
				indices.put(fi, fa);
				if (!infoCreated.add(owner + " " + fi))
					continue;
				Element info = new Element("shot_info");
				info.setAttribute("owner", owner);
				info.setAttribute("alias", fa.toString());
				info.setAttribute("index", fi.toString());
				Timestamp start = rs.getTimestamp(3);
				Timestamp stop = rs.getTimestamp(4);
				synchronized (sdf) {
					if (start != null) info.setAttribute("start_time", sdf.format(start));
					if (stop != null) info.setAttribute("stop_time", sdf.format(stop));
				}
				String title = rs.getString(5);
				if (title != null) info.setAttribute("title", title.trim());
				newRoot.addContent(info);
			}
			rs.close();
			ps.close();
			if (!found)
				SDAElementsUtils.addError(newRoot, "cannot find shot for owner " + owner, shot);
			return found;
		} catch (SQLException exc) {
			logger.log(Level.SEVERE, "Cannot read save header", exc);
			SDAElementsUtils.addError(newRoot, "cannot read save header: " + exc.getMessage(), shot);
			return false;
		} finally {
			if (conn != null) try { conn.close(); } catch (Exception ignore) {}
		}
	}

	/**
	 * Marks old="true" on every collection of a group but the newest. The groups are lists of
	 * collection elements; collection2fici gives each collection's {file index, collection index}.
	 * With level 1 (a group per file alias) the collections of the newest file are kept, with
	 * level 2 (a group per file, collection and set alias) the newest collection is kept.
	 */
	protected static void markOld(Iterator groups, Map collection2fici, int level) {
		while (groups.hasNext()) {
			List group = (List) groups.next();
			int[] newest = null;
			for (Iterator iter = group.iterator(); iter.hasNext();) {
				int[] fici = (int[]) collection2fici.get(iter.next());
				if (fici != null && (newest == null || compare(fici, newest, level) > 0))
					newest = fici;
			}
			if (newest == null)
				continue;
			for (Iterator iter = group.iterator(); iter.hasNext();) {
				Element col = (Element) iter.next();
				int[] fici = (int[]) collection2fici.get(col);
				if (fici != null && compare(fici, newest, level) < 0)
					col.setAttribute("old", "true");
			}
		}
	}

	private static int compare(int[] a, int[] b, int level) {
		if (a[0] != b[0])
			return a[0] < b[0] ? -1 : 1;
		if (level < 2 || a[1] == b[1])
			return 0;
		return a[1] < b[1] ? -1 : 1;
	}

	/**
	 * Sets the device index (di attribute) of the device elements, by device name (the map's
	 * keys, upper case, each with the set of its elements). A name without an index gets an
	 * error attribute instead.
	 */
	protected void resolveUnknownDevNames(HashMap unknownDevnames) {
		List names = new ArrayList(unknownDevnames.keySet());
		if (names.isEmpty())
			return;
		int[] indices = DeviceNameIndex.getIndices((String[]) names.toArray(new String[names.size()]));
		for (int i = 0; i < indices.length; i++) {
			Set elements = (Set) unknownDevnames.get(names.get(i));
			for (Iterator iter = (elements == null ? new HashSet() : elements).iterator(); iter.hasNext();) {
				Element dev = (Element) iter.next();
				if (indices[i] < 0)
					dev.setAttribute("error", "unknown device " + names.get(i));
				else
					dev.setAttribute("di", Integer.toString(indices[i]));
			}
		}
	}
}
