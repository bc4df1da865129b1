/*
 * Builds and caches one static, merged list of users from two servlet calls. The first refresh
 * loads the console users once, keyed by upper-cased name. Every refresh then overlays the
 * autotune users on a copy of that map. userList is null until refresh has run, so getUsers and
 * getUniqueUsers throw NullPointerException before then.
 */
package gov.velvetro.controls.applications.autotune;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.xmlrpc.XmlRpcException;

public class UserList
{
	private static Map<String, Map<String, Object>> consoleMap = null;
	private static List<Map<String, Object>> userList = null;
	
	private UserList()
	{
		assert false : "No instances of this class are allowed";
	}
	
	private static void initialize(Servlet servlet) 
		throws XmlRpcException, IOException
	{
		// TreeMap keeps the keys sorted, which fixes the order of userList and lets getUniqueUsers
		// compare neighbours.
		consoleMap = new TreeMap<String, Map<String, Object>>();
		
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> uList = (List<Map<String, Object>>)
			((Map<?, ?>)servlet.getConsoleUserList()).get("userList");
		
		for(Map<String, Object> mp : uList)
		{
			Map<String, Object> nm = new HashMap<String, Object>();
			
			for(String key : mp.keySet())
			{
				nm.put(key, mp.get(key));
			}
			
			// Upper-casing makes names that differ only in case share one entry; the last one read
			// wins.
			consoleMap.put(((String)nm.get("userName")).toUpperCase(), nm);
		}
	}
	
	private static void update(Servlet servlet)
		throws XmlRpcException, IOException
	{
		Map<String, Map<String, Object>> nm;
		// Works on a copy, so consoleMap keeps only console users across refreshes.
		nm = new TreeMap<String, Map<String, Object>>(consoleMap);
		
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> uList = (List<Map<String, Object>>)
			((Map<?, ?>)servlet.getAutotuneUserList()).get("userList");
		
		for(Map<String, Object> mp : uList)
		{
			Map<String, Object> nnm = new HashMap<String, Object>();
			
			for(String key : mp.keySet())
			{
				nnm.put(key, mp.get(key));
			}
			
			String userName = ((String)nnm.get("userName")).toUpperCase();
			String location = (String)nnm.get("location");
			
			// Drops the console-only entry for this name, so a user who also has autotune entries
			// appears only under those.
			nm.remove(userName);
			
			if(consoleMap.containsKey(userName))
			{
				// putAll overwrites, so where both sources share a key the console value wins.
				nnm.putAll(consoleMap.get(userName));
			}
			
			// For example, userName "abc" with location "X" is stored under "ABC@X"; with no
			// location the key is just "ABC".
			nm.put(userName + (location == null ? "" : "@" + location), nnm);
		}
		
		userList = new ArrayList<Map<String, Object>>(nm.values());
	}
	
	public static void refresh(Servlet servlet) 
		throws XmlRpcException, IOException
	{
		if(consoleMap == null)
		{
			initialize(servlet);
		}
		
		update(servlet);
	}
	
	public static List<Map<String, Object>> getUsers(Servlet servlet)
	{
		return Collections.unmodifiableList(userList);
	}
	
	public static List<Map<String, Object>> getUniqueUsers(Servlet servlet)
	{
		List<Map<String, Object>> nl = new LinkedList<Map<String, Object>>();
		
		for(int i = 0; i < userList.size(); ++i)
		{
			String userName = (String)userList.get(i).get("userName");
			
			// Skips an entry only when its userName equals, ignoring case, the one just before it
			// in key order, so only neighbouring repeats are removed.
			if(i > 0 && 
				userName.equalsIgnoreCase(
					(String)userList.get(i - 1).get("userName")))
			{
				continue;
			}
			
			nl.add(userList.get(i));
		}
		
		return Collections.unmodifiableList(nl);
	}
}
