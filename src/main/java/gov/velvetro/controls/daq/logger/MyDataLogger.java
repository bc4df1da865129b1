/*
 * Loads lists of logged devices from the adbs database through DbServer and exposes them as
 * parallel arrays of device name, active flag, node name and list button name. Each constructor
 * picks one query path: node plus list number gives a count followed by a full joined read, a
 * device name alone gives a menu of where that name is logged, and node plus name gives a pattern
 * search. The filters loggerNode, listNumber, askDevName, dsp_mode and rate are static, so every
 * constructor or setter changes them for all instances. Getters return the arrays left by the last
 * query; arrays the chosen path does not fill keep their initial values.
 */
package gov.velvetro.controls.daq.logger;

import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.DbServer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Formatter;

public class MyDataLogger implements DbServer.Constants
{
	/**
	 * Means no node filter; the menu and pattern queries also treat node 0 this way, while the
	 * count and full read do not.
	 */
	public static final int ALL_NODES = 0xefff;
	/**
	 * Means no list filter in the count and the full read.
	 */
	public static final int ALL_LIST = -1;
	/**
	 * Original mode keeps blank names and orders by the known filter; sorted mode drops blank
	 * names and puts active devices first, then orders by name.
	 */
	public static final int DSP_ORIGINAL = 0;
	public static final int DSP_SORTED = 1;
	/**
	 * Rate codes go into the dlg.logger_rate filter of the full read only; the menu and pattern
	 * queries use rate 1.
	 */
	public static final int LOGGER_FAST = 0;
	public static final int LOGGER_NORMAL = 1;
	public static final int LOGGER_SLOW = 2;
	/**
	 * This node is left out of the device menu when no node is given.
	 */
	static final int ARCHIVE_NODE = 2088;
	/**
	 * Size of the menu arrays; a menu query returning more rows overruns them, and the catch
	 * rethrows that as AcnetException.
	 */
	static final int MAX_MENU_NUM = 100;
	/**
	 * Names up to this length, counting the appended space, get a trailing '%' in the pattern
	 * search.
	 */
	static final int LONG_DEVICE_NAME_LEN = 12;
	/**
	 * devName, buttonName, nodeName and dev_is_ok are parallel: index i in each describes the same
	 * result row, valid below numReplyItems.
	 */
	String devName[];
	String buttonName[];
	String nodeName[];
	int dev_is_ok[];
	/**
	 * Rows from the last query; in the full read it first holds the count result, then the number
	 * of rows actually read.
	 */
	int numReplyItems = 0;
	/**
	 * Only the first numReplyItems entries are filled by a menu query; the rest stay null.
	 */
	String devMenuText[] = new String[MAX_MENU_NUM];
	String devSumSortText[] = new String[1];
	/**
	 * Static, so constructing a new instance changes the filter that setDspMode on an older
	 * instance re-reads with.
	 */
	static int loggerNode = ALL_NODES;
	static int listNumber = ALL_LIST;
	static String askDevName = new String();
	static int dsp_mode = DSP_ORIGINAL;
	static int rate = LOGGER_NORMAL; // fast=0,normal=1,slow=2

	public MyDataLogger()
	{
	}

	public MyDataLogger(int node, int listNo) throws AcnetException
	{
		loggerNode = node;
		listNumber = listNo;
		askDevName = "        ";
		// readAllInfor prints query failures without rethrowing them, so this constructor
		// completes even when the database call fails.
		readAllInfor();
	}

	/**
	 * Resets node and list to all and builds the menu of every node and list that logs exactly
	 * this name.
	 */
	public MyDataLogger(String deviceName) throws AcnetException
	{
		loggerNode = ALL_NODES;
		listNumber = ALL_LIST;
		askDevName = deviceName;
		getDeviceMenu();
	}

	/**
	 * listNumber keeps whatever an earlier constructor set; the pattern query does not read it.
	 */
	public MyDataLogger(int node, String deviceName) throws AcnetException
	{
		loggerNode = node;
		askDevName = deviceName;
		getDevSumSortInfor();
	}

	/**
	 * Counts first so readLjDeviceNameTable can size its arrays; on a zero count it allocates
	 * one-element arrays so the getters return non-null arrays while numReplyItems stays 0.
	 */
	private void readAllInfor()
	{
		try
		{
			this.getNumberOfDevices();
			if (this.numReplyItems == 0)
			{
				devName = new String[1];
				nodeName = new String[1];
				buttonName = new String[1];
				dev_is_ok = new int[1];
				
				return;
			}
			this.readLjDeviceNameTable();
		}
		catch (AcnetException e)
		{
			// Failures are printed and not rethrown, so the node and list constructor and
			// setDspMode complete even when the query fails.
			System.out.println("readAllInfor: " + e);
		}
	}

	/**
	 * Finds every node and list logging exactly askDevName at rate 1, ordered by node name, and
	 * builds one menu line per row.
	 */
	private void getDeviceMenu() throws AcnetException
	{
		String sqldevname;
		String sqlcmd = null;
		int i = 0;
		int nline = 1;
		String devname_tmp[] = new String[MAX_MENU_NUM];
		String node_tmp[] = new String[MAX_MENU_NUM];
		String button_tmp[] = new String[MAX_MENU_NUM];

		sqldevname = new String();
		sqldevname = askDevName;
		// Node 0 counts as all nodes here, and the all-nodes form also leaves out ARCHIVE_NODE.
		if (loggerNode == ALL_NODES || loggerNode == 0)
		{
			sqlcmd = "select sp.node_name,sp.cns_name,dlg.button_name from wangjy.lj_device_name_table dev, "
					+ "wangjy.lj_specs_table sp,"
					+ "wangjy.lj_dlg_table dlg where "
					+ "(sp.node = dev.logger_node) and "
					+ "(sp.node = dlg.logger_node) and "
					+ "(dev.listid = dlg.listid) and "
					+ "dlg.logger_rate = 1 and "
					+ "(dev.dnx_devname = "
					+ DbServer.PQLQuote(sqldevname)
					+ ") and dev.logger_node != "
					+ ARCHIVE_NODE
					+ " order by sp.node_name";
		}
		else
		{
			sqlcmd = "select sp.node_name,sp.cns_name,dlg.button_name from wangjy.lj_device_name_table dev, "
					+ "wangjy.lj_specs_table sp,"
					+ "wangjy.lj_dlg_table dlg where"
					+ " (sp.node = dev.logger_node) and"
					+ " (sp.node = dlg.logger_node) and"
					+ " (dev.listid = dlg.listid) and"
					+ " dlg.logger_rate = 1 and"
					+ " (dev.dnx_devname = "
					+ DbServer.PQLQuote(sqldevname)
					+ ") and dev.logger_node = "
					+ loggerNode
					+ " order by sp.node_name";
		}
		try
		{
			ResultSet rset = null;
			rset = DbServer.getDbServer("adbs").executeQuery(sqlcmd);
			while (rset.next())
			{
				// The select lists node_name, cns_name, button_name, so column 2 is the device
				// name.
				devname_tmp[i] = rset.getString(2);
				node_tmp[i] = rset.getString(1);
				button_tmp[i] = rset.getString(3);
				nline = nline + 1;
				i = i + 1;
			}
			rset.close();
			numReplyItems = i;
			// The menu arrays replace nodeName and buttonName whole, keeping MAX_MENU_NUM length
			// with nulls past numReplyItems; devName is not set by this path.
			nodeName = node_tmp;
			buttonName = button_tmp;
			// Each line is node name, device name, then the list in parentheses with no space
			// before the name: node N1, device D:X and list L give "N1D:X (L)".
			for (i = 0; i < numReplyItems; i++)
				devMenuText[i] = nodeName[i] + devname_tmp[i] + " ("
						+ buttonName[i] + ")";

		}
		catch (SQLException e)
		{
			System.out.println(e);
			// Both SQL errors and other failures, such as an overrun of the menu arrays, reach the
			// caller as AcnetException with the cause attached.
			throw new AcnetException("nope", e);
		}
		catch (Exception e)
		{
			System.out.println(e);
			throw new AcnetException("nope", e);
		}
	}

	/**
	 * Searches device names with a SQL 'similar to' pattern, optionally limited to one node, and
	 * fills all four parallel arrays plus devSumSortText.
	 */
	private void getDevSumSortInfor() throws AcnetException
	{
		int i = 0;
		int nline = 1;
		String reqName = new String();
		String sqlcmd = new String();
		StringBuffer bang = new StringBuffer("1234567890");

		// The parallel arrays keep this 100000 length after the call, so numReplyItems, not the
		// array length, marks the filled part.
		String devname_tmp[] = new String[100000];
		int dev_is_ok_tmp[] = new int[100000];
		String node_tmp[] = new String[100000];
		String button_tmp[] = new String[100000];
		sqlcmd = "select dev.dnx_devname,dev.dnx_active,sp.node_name,dlg.button_name from wangjy.lj_device_name_table dev,"
				+ "wangjy.lj_specs_table sp,"
				+ "wangjy.lj_dlg_table dlg where "
				+ "(sp.node = dev.logger_node) and  "
				+ "(sp.node = dlg.logger_node) and "
				+ "(dev.listid = dlg.listid) and "
				+ "dlg.logger_rate = 1 ";

		// As in the menu query, node 0 also means no node filter.
		if (loggerNode != ALL_NODES && loggerNode != 0)
		{
			sqlcmd += "and sp.node = " + loggerNode;
		}
		// A blank name lists every non-blank device, active ones first.
		if (askDevName.trim().length() == 0)
		{
			sqlcmd += " and dnx_devname != " + DbServer.PQLQuote("            ")
					+ " order by dev.dnx_active desc,dev.dnx_devname";
		}
		else
		{
			// Build a pattern: a non-letter second character becomes '_',
			// short names get a trailing '%', and '*' maps to '%'
			reqName = new String(askDevName.trim() + " ");
			StringBuffer replaceBang = new StringBuffer(reqName);
			// charAt(1) stays in range because the trimmed name is non-empty and the appended
			// space makes the length at least 2.
			if (!Character.isLetter(reqName.charAt(1)))
			{
				replaceBang.setCharAt(1, '_');
			} 
			// Example: "T:AB" becomes "T:AB ", then "T_AB " after the second-character step, then
			// "T_AB%" since its length 5 is within the limit; a name already ending in '%' keeps
			// the space.
			int len = reqName.length();
			if (len <= LONG_DEVICE_NAME_LEN
					&& reqName.charAt(len - 2) != '%')
			{
				replaceBang.setCharAt(len - 1, '%');
			} 
			reqName = replaceBang.substring(0);
			System.out.println("1 reqName is " + reqName);
			// '*' is replaced after the length step, so "AB*" becomes "AB*%" and then "AB%%".
			reqName = reqName.replace('*', '%');
			System.out.println("2 reqName is " + reqName);
			sqlcmd += " and dev.dnx_devname similar to " + DbServer.PQLQuote(reqName)
					+ "  order by dev.dnx_active desc,dev.dnx_devname";
		}
		System.out.println("DEBUG sqlcmd: " + sqlcmd);
		try
		{
			ResultSet rset = null;
			rset = DbServer.getDbServer("adbs").executeQuery(sqlcmd);
			while (rset.next())
			{
				devname_tmp[i] = rset.getString(1);
				dev_is_ok_tmp[i] = rset.getInt(2);
				node_tmp[i] = rset.getString(3);
				button_tmp[i] = rset.getString(4);
				nline++;
				i++;
			}
			rset.close();
			numReplyItems = i;
			devName = devname_tmp;
			dev_is_ok = dev_is_ok_tmp;
			nodeName = node_tmp;
			buttonName = button_tmp;
			// Unlike the other arrays, devSumSortText is sized exactly to the match count.
			devSumSortText = new String[numReplyItems];
			for (i = 0; i < numReplyItems; i++)
			{
				// Device and node names are joined with no separator, then a space and the list
				// button name.
				devSumSortText[i] = devName[i] + nodeName[i] + " "
						+ buttonName[i];
			}
		}
		catch (SQLException e)
		{
			System.out.println(e);
			throw new AcnetException("nope", e);
		}
		catch (Exception e)
		{
			System.out.println(e);
			throw new AcnetException("nope", e);
		}
	}

	/**
	 * Counts device-table rows matching the static node, list and display-mode filters into
	 * numReplyItems, which readLjDeviceNameTable then uses to size its arrays.
	 */
	private void getNumberOfDevices() throws AcnetException
	{
		String sqlcmd = null;
		String checksp = null;

		// The four branches below cover every node and list combination, so this placeholder is
		// always replaced before the query is built.
		checksp = "use appdb";
		if (loggerNode != ALL_NODES && listNumber != ALL_LIST)
		{ // know LoggerNode, have list

			// Sorted mode also excludes blank device names, matching the filter the full read
			// applies.
			if (dsp_mode == DSP_ORIGINAL)
				checksp = "where logger_node = " + loggerNode
						+ " and listid = " + listNumber;
			else
				checksp = "where logger_node = " + loggerNode
						+ " and listid = " + listNumber
						+ " and dnx_devname != '" + "            " + "'";

		}
		else if (loggerNode == ALL_NODES && listNumber != ALL_LIST)
		{// don't know loggerNode, have list
			if (dsp_mode == DSP_ORIGINAL)
				checksp = "where listid = " + listNumber;
			else
				checksp = "where listid = " + listNumber
						+ " and dnx_devname != '" + "            " + "' ";
		}
		else if (loggerNode != ALL_NODES && listNumber == ALL_LIST)

		{// know loggerNode, no list
			if (dsp_mode == DSP_ORIGINAL)
				checksp = "where logger_node = " + loggerNode;
			else
				checksp = "where logger_node = " + loggerNode
						+ " and dnx_devname != '" + "            " + "' ";
		}
		else if (loggerNode == ALL_NODES && listNumber == ALL_LIST)
		{ // don't know and no list
			if (dsp_mode == DSP_ORIGINAL)
				checksp = "  ";
			else
				checksp = "where dnx_devname != '" + "            " + "' ";
		}
		// Only the device table is counted, without the joins and rate filter the full read uses,
		// so the count can exceed the rows read; readLjDeviceNameTable trims its arrays for that
		// case.
		sqlcmd = "select count(dnx_devname) from wangjy.lj_device_name_table "
				+ checksp;
		try
		{
			ResultSet rset = null;
			rset = DbServer.getDbServer("adbs").executeQuery(sqlcmd);
			numReplyItems = 0;
			// A count with no grouping returns exactly one row, so the result of next() is not
			// checked.
			rset.next();
			numReplyItems = rset.getInt(1);
			rset.close();
		}
		catch (SQLException e)
		{
			System.out.println(e);
			throw new AcnetException("nope", e);
		}
		catch (Exception e)
		{
			System.out.println(e);
			throw new AcnetException("nope", e);
		}
	}

	/**
	 * Reads the joined rows for the current static filters into arrays sized by numReplyItems, so
	 * getNumberOfDevices must run first.
	 */
	private void readLjDeviceNameTable() throws AcnetException
	{
		String nodell;
		String sqlcmd;
		String blankstring;

		nodell = "use appdb";
		blankstring = "            ";
		int i = 0;
		this.devName = new String[numReplyItems];
		this.dev_is_ok = new int[numReplyItems];
		this.nodeName = new String[numReplyItems];
		this.buttonName = new String[numReplyItems];

		// Original mode orders by display index, node or list, whichever filter is not fixed,
		// except the unfiltered case, which orders like sorted mode; only this query applies the
		// rate filter.
		if (loggerNode != ALL_NODES && listNumber != ALL_LIST)
		{ // know LoggerNode, have list
			if (dsp_mode == DSP_ORIGINAL)
				nodell = "where sp.node = "
						+ loggerNode
						+ " and dlg.listid = "
						+ listNumber
						+ " and (sp.node = dev.logger_node) and "
						+ " (dlg.listid = dev.listid) and (sp.node = dlg.logger_node) and dlg.logger_rate = "
						+ rate + " order by dev.dsp_index";
			else
				nodell = "where sp.node = "
						+ loggerNode
						+ " and dev.listid = "
						+ listNumber
						+ " and dev.dnx_devname != '"
						+ blankstring
						+ "'  and (sp.node = dev.logger_node) and (sp.node = dlg.logger_node) and "
						+ " (dlg.listid = dev.listid) and dlg.logger_rate = "
						+ rate + " order by dev.dnx_active desc,dev.dnx_devname";
		}
		else if (loggerNode == ALL_NODES && listNumber != ALL_LIST)
		{// don't know loggerNode, have list
			if (dsp_mode == DSP_ORIGINAL)
				nodell = "where dev.listid = "
						+ listNumber
						+ " and (sp.node = dev.logger_node) and (sp.node = dlg.logger_node) and "
						+ "(dev.listid = dlg.listid) and  dlg.logger_rate = "
						+ rate + " order by dev.logger_node";
			else
				nodell = "where dev.listid = "
						+ listNumber
						+ " and (sp.node = dev.logger_node) and (sp.node = dlg.logger_node) and "
						+ "(dev.listid = dlg.listid) and  dlg.logger_rate = "
						+ rate
						+ " and dev.dnx_devname != '"
						+ blankstring
						+ "'  order by dev.dnx_active desc,dev.dnx_devname";
		}
		else if (loggerNode != ALL_NODES && listNumber == ALL_LIST)
		{// know loggerNode, no list
			if (dsp_mode == DSP_ORIGINAL)
				nodell = "where dev.logger_node = "
						+ loggerNode
						+ " and (sp.node = dev.logger_node) and  (sp.node = dlg.logger_node) and "
						+ "(dev.listid = dlg.listid) and  dlg.logger_rate = "
						+ rate + " order by dev.listid";
			else
				nodell = "where dev.logger_node = "
						+ loggerNode
						+ " and (sp.node = dev.logger_node) and  (sp.node = dlg.logger_node) and "
						+ "(dev.listid = dlg.listid) and  dlg.logger_rate = "
						+ rate
						+ " and dev.dnx_devname != '"
						+ blankstring
						+ "'  order by dev.dnx_active desc,dev.dnx_devname";

		}
		else if (loggerNode == ALL_NODES && listNumber == ALL_LIST)
		{ // don't know and no list
			if (dsp_mode == DSP_ORIGINAL)
				nodell = "where (sp.node = dev.logger_node) and  (sp.node = dlg.logger_node) and "
						+ "(dev.listid = dlg.listid) and  dlg.logger_rate = "
						+ rate + " order by dev.dnx_active desc,dev.dnx_devname";
			else
				nodell = "where (sp.node = dev.logger_node) and  (sp.node = dlg.logger_node) and "
						+ "(dev.listid = dlg.listid) and  dlg.logger_rate = "
						+ rate
						+ " and dev.dnx_devname != '"
						+ blankstring
						+ "'  order by dev.dnx_active desc,dev.dnx_devname";
		}
		sqlcmd = "select dev.dnx_devname,dev.dnx_active,sp.node_name,dlg.button_name from "
				+ "wangjy.lj_device_name_table dev,"
				+ "wangjy.lj_specs_table sp,"
				+ "wangjy.lj_dlg_table dlg "
				+ nodell;
		System.out.println(sqlcmd);
		try
		{
			ResultSet rset = null;
			rset = DbServer.getDbServer("adbs").executeQuery(sqlcmd);
			// If the join yields more rows than were counted, the index passes the array end and
			// the catch rethrows that as AcnetException.
			while (rset.next())
			{
				devName[i] = rset.getString(1);
				dev_is_ok[i] = rset.getInt(2);
				nodeName[i] = rset.getString(3);
				buttonName[i] = rset.getString(4);
				i = i + 1;
			}
			rset.close();
			// Trims all four arrays to the rows read so their length matches numReplyItems: a
			// count of 10 with 7 joined rows gives length-7 arrays.
			if (i < numReplyItems)
			{
				devName = Arrays.copyOf(devName, i);
				dev_is_ok = Arrays.copyOf(dev_is_ok, i);
				nodeName = Arrays.copyOf(nodeName, i);
				buttonName = Arrays.copyOf(buttonName, i);
				numReplyItems = i;
			}
		}
		catch (SQLException e)
		{
			System.out.println(e);
			throw new AcnetException("nope", e);
		}
		catch (Exception e)
		{
			System.out.println(e);
			throw new AcnetException("nope", e);
		}
	}

	/**
	 * Returns the stored array itself, whose length can exceed numReplyItems after a pattern
	 * search.
	 */
	public String[] getDeviceNames()
	{
		return this.devName;
	}

	/**
	 * Right-aligns node and list names in six-character fields: "N1" and "L" give "    N1      L";
	 * longer names are not cut.
	 */
	public String[] getNodeListName()
	{
		String[] l_nodelistname = new String[numReplyItems];
		for (int i = 0; i < numReplyItems; i++)
		{
			StringBuilder builder = new StringBuilder();
			Formatter fmt = new Formatter(builder);
			fmt.format("%6s %6s", nodeName[i], buttonName[i]);
			l_nodelistname[i] = builder.toString();
		}
		return l_nodelistname;
	}

	public int getNumberOfItems()
	{
		return this.numReplyItems;
	}

	public int[] getDeviceStatus()
	{
		return this.dev_is_ok;
	}

	public String[] getListName()
	{
		return this.buttonName;
	}

	public String[] getNodeName()
	{
		return this.nodeName;
	}

	/**
	 * Always MAX_MENU_NUM entries; only those below numReplyItems are set, and only by a
	 * device-name menu query.
	 */
	public String[] getDevLogMenuText()
	{
		return this.devMenuText;
	}

	/**
	 * Re-reads only when the mode changes, using the static node and list set by the most recent
	 * constructor.
	 */
	public void setDspMode(int mode)
	{
		if (mode != dsp_mode)
		{
			dsp_mode = mode;
			readAllInfor();
		}
	}

	/**
	 * Affects only the next full read; unlike setDspMode, nothing is re-queried here.
	 */
	public void setRate(int iRate)
	{
		rate = iRate;
	}

	public String[] getDevSumSortText()
	{
		return this.devSumSortText;
	}
}
