/*
 * Loads active console users from a database query that joins each user with optional telephone
 * and account-privilege rows, and turns each row into a ConsoleUserEntry. Four static maps are
 * filled lazily by createTreeMap, keyed by full name, user name, upper-cased user name and console
 * user id. The shared TreeMapFlag field tells createTreeMap which of those maps to fill, so the
 * getters set the flag and call it while holding the class lock. Other lookups query one user by
 * id or by name, or check manager status in the privilege pool, without using the maps. Two batch
 * routines read a text permission file and write SQL update scripts, and a third links telephone
 * rows to new console accounts directly in the database.
 */
package gov.velvetro.controls.daq.security;

import gov.velvetro.controls.daq.acquire.Privileges;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * The <CODE>ConsoleUserDirectory</CODE> class gives access to the Fermi
 * console user entries. The entries are read from the database into maps of
 * <CODE>ConsoleUserEntry</CODE>.
 */

public class ConsoleUserDirectory implements DbServer.Constants {
    /**
     * When true, map loading and the batch routines print progress, timings and each processed
     * input line to standard output; setClassBugs writes it and isClassBugs reads it.
     */
    static transient boolean 		classBugs = false;

    /**
     * Number of rows handled by the most recent createTreeMap load, whichever map it filled; after
     * a failed query it holds the rows handled before the failure. reportStatistics shows it only
     * when it is nonzero.
     */
    private static int                      totalUser                = 0;
    /**
     * Full name map.
     */
    private static TreeMap<String, ConsoleUserEntry> fullNameMap = null;
    /**
     * User name map.
     */
    private static TreeMap<String, ConsoleUserEntry> usernameMap = null;
    /**
     * Holds the same entries as usernameMap but keyed by the trimmed name upper-cased, so a lookup
     * must upper-case its key too; a name stored as " abc " is found under "ABC".
     */
    private static TreeMap<String, ConsoleUserEntry> usernameUpperMap = null;
    /**
     * Console user id map.
     */
    private static TreeMap<Integer, ConsoleUserEntry> idMap = null;

    /**
     * Number of times the engine has been started.
     */
    private static int                      numStart                 = 0;
    /**
     * Number of time a ConsoleUserDirectory class has been instantiated.
     */
    private static int                      numInstantiation         = 0;

    /**
     * The unique instance. The constructor is private such that only a
     * single instance of this class can be created.
     */

    private static ConsoleUserDirectory userDirectory = null;


    /**
     * Private, so getInstance is the only way to get an instance; every map and counter is static,
     * so all callers see the same data whatever instance they hold.
     */
    private ConsoleUserDirectory() {
        // Used to detect the number of instantiation of ConsoleUserDirectory
        // This class should be a singleton.
        numInstantiation += 1;
    }

    /**
     * Obtain a <CODE>ConsoleUserDirectory</CODE> instance.
     * 
     * @return the unique instance of the <CODE>ConsoleUserDirectory</CODE> class
     */
    public static synchronized ConsoleUserDirectory getInstance() {
        // Creates the one instance on the first call. The method is synchronized so that two
        // threads calling it at the same time cannot both see null and build two instances.
        if (userDirectory == null)
            userDirectory = new ConsoleUserDirectory();
        return userDirectory;
    }

    /**
     * Static, so switching debug output on or off affects every user of the class.
     */
    public static void setClassBugs(boolean classBugs) {
        ConsoleUserDirectory.classBugs = classBugs;
    }
    
    public static boolean isClassBugs() {
        return ConsoleUserDirectory.classBugs;
    }
    
    
    /**
     * Tells createTreeMap which map to build and fill, and is set to one of the four flag values
     * just before each call. Because it is one shared field, setting it and calling createTreeMap
     * must happen together under the class lock. The static synchronized getters and the
     * synchronized blocks in the instance getters both hold that lock.
     */
    private static int     TreeMapFlag = 0;
    /**
     * Selects the console user id map
     */
    public static int               UserIdFlag           = 1;
    /**
     * Selects the full name map
     */
    public static int          		UserFullNameFlag     = 3;

    
    /**
     * createTreeMap compares TreeMapFlag against these four fields when it runs, so they must keep
     * distinct values; if two were equal, one call would build both maps.
     */
    public static int          		UserNameFlag     = 0;
    
    
    public static int          		UserUpperCaseNameFlag     = 2;

    
    /**
     * Builds the map on the first call and returns the same cached map afterwards. After a failed
     * load it returns a fresh empty map, and the next call loads again.
     */
    public static synchronized TreeMap<String, ConsoleUserEntry> getUsernameMap() {
    	TreeMapFlag = UserNameFlag;
    	createTreeMap();
    	// Returns the cached map itself, not a copy, so any change a caller makes to it is seen by
    	// every later caller.
    	return usernameMap == null ? new TreeMap<String, ConsoleUserEntry>() : usernameMap;
    }
    
    /**
     * Caches and reloads in the same way as getUsernameMap, but for the map keyed by upper-cased
     * names.
     */
    public static synchronized TreeMap<String, ConsoleUserEntry> getUpperCaseUsernameMap() {
    	TreeMapFlag = UserUpperCaseNameFlag;
    	createTreeMap();
    	return usernameUpperMap == null ? new TreeMap<String, ConsoleUserEntry>() : usernameUpperMap;
    }
    
    /**
     * Drops the cached map before building, so every call queries the database again and replaces
     * the cache with the fresh result. If that query fails, the caller gets an empty map and the
     * cache stays null.
     */
    public static synchronized TreeMap<String, ConsoleUserEntry> getNewUsernameMap() {
    	usernameMap = null;
    	TreeMapFlag = UserNameFlag;
    	createTreeMap();
    	return usernameMap == null ? new TreeMap<String, ConsoleUserEntry>() : usernameMap;
    }
    
    /**
     * Upper-case counterpart of getNewUsernameMap: it clears usernameUpperMap so that the build
     * below reloads it from the database.
     */
    public static synchronized TreeMap<String, ConsoleUserEntry> getNewUpperCaseUsernameMap() {
    	usernameUpperMap = null;
    	TreeMapFlag = UserUpperCaseNameFlag;
    	createTreeMap();
    	return usernameUpperMap == null ? new TreeMap<String, ConsoleUserEntry>() : usernameUpperMap;
    }
    
    /**
     * Builds only the map that TreeMapFlag selects. If that map already exists it returns at once,
     * so each map is loaded from the database once and then reused. Only the getNew methods, by
     * clearing the map first, or a failed load, which resets the map to null, force a reload.
     */
    private static synchronized void createTreeMap() {
        // Each of these four checks either returns early, because the selected map is already
        // built, or puts an empty map in place for it. A non-null map is what marks it as loaded
        // for later calls. If TreeMapFlag matches none of the flags, no map is created, and the
        // query still runs but its rows are stored nowhere.
        if (TreeMapFlag == ConsoleUserDirectory.UserFullNameFlag) {
            if (fullNameMap != null)
                return;
            fullNameMap = new TreeMap<String, ConsoleUserEntry>();
        }

        if (TreeMapFlag == ConsoleUserDirectory.UserIdFlag) {
            if (idMap != null)
                return;
            idMap = new TreeMap<Integer, ConsoleUserEntry>();
        }
        
        if (TreeMapFlag == ConsoleUserDirectory.UserNameFlag) {
            if (usernameMap != null)
                return;
            usernameMap = new TreeMap<String, ConsoleUserEntry>();
        }
        
        if (TreeMapFlag == ConsoleUserDirectory.UserUpperCaseNameFlag) {
            if (usernameUpperMap != null)
                return;
            usernameUpperMap = new TreeMap<String, ConsoleUserEntry>();
        }

        // create again the data
        Date start_time = new Date();
        if (classBugs)
            System.out.println("Create Console user treeMap");
        CachedResultSet res = null;
        
        // The right joins keep every console_user_expanded row with inactive = 0 and attach
        // telephone data, plus a non-deleted account-type privilege row, only where one exists.
        // The telephone and privilege columns may therefore be null. A user with several telephone
        // or privilege rows gives several result rows.
        String query = "select c.*,t.section,t.ms,t.email,t.id as t_id, " +
        				"p.account_name,privilege_type,entry_id " +
        				" FROM zyuan.privilege_pool p " +
        				" RIGHT JOIN zyuan.telephone t " +
        				" RIGHT JOIN accdb.console_user_expanded c " +
        				" ON c.console_user_id = t.cu_console_user_id " +
        				" ON c.console_user_id = p.console_user_id " +
        				"AND p.deleted=0 " +
        				"AND p.privilege_type = " + DbServer.PQLQuote(Privileges.PRIVILEGE_ACCOUNT) + 
						" WHERE c.inactive = 0 ";
        int count = 0;

        try {
            res = DbServer.getDbServer("adbs").executeQuery(query);
            // Each pass reads the map key from row i by index, while getEntryFromRs builds the
            // entry by moving the result set's own cursor forward one row.
            for (int i=0;i<res.size();i++) {
                count++;
                ConsoleUserEntry entry = getEntryFromRs(res); 
                // Keys are trimmed. When two rows give the same key, TreeMap.put keeps the entry
                // from the later row, so a user who appears twice because of two telephone rows
                // ends up with a single map entry.
                if (TreeMapFlag == ConsoleUserDirectory.UserFullNameFlag) {
                    fullNameMap.put(res.get(i, "full_name").toString().trim(), entry);
                }
                if (TreeMapFlag == ConsoleUserDirectory.UserUpperCaseNameFlag) {
                    usernameUpperMap.put(res.get(i, "name").toString().trim().toUpperCase(), entry);
                }
                if (TreeMapFlag == ConsoleUserDirectory.UserNameFlag) {
                    usernameMap.put(res.get(i, "name").toString().trim(), entry);
                }
                if (TreeMapFlag == ConsoleUserDirectory.UserIdFlag) {
                    // The id column value is cast directly, so the result set must return it as an
                    // Integer.
                    idMap.put(((Integer) res.get(i, "console_user_id")), entry);
                }
            }
        } catch (SQLException e) {
           // On a query failure the map being built is reset to null, so the next call queries
           // the database again.
           e.printStackTrace();
           if (TreeMapFlag == ConsoleUserDirectory.UserFullNameFlag)
               fullNameMap = null;
           if (TreeMapFlag == ConsoleUserDirectory.UserIdFlag)
               idMap = null;
           if (TreeMapFlag == ConsoleUserDirectory.UserNameFlag)
               usernameMap = null;
           if (TreeMapFlag == ConsoleUserDirectory.UserUpperCaseNameFlag)
               usernameUpperMap = null;
        }
        
        // Set even after a failure, in which case it counts only the rows handled before the
        // exception.
        totalUser = count;
        Date exec_time = new Date();
        // The build time is printed in milliseconds, as the difference between the two Date
        // timestamps.
        if (classBugs) {
            System.out.println("Create TreeMap done in " + (exec_time.getTime() - start_time.getTime()));
        }
        if (classBugs)
        	System.out.println("total = " + count);
        return;
    }
    
    
    /**
     * Queries one active user by id, using the same joins as the map load but not the caches. On
     * any query exception the result set stays null and getEntryFromRs returns a blank entry.
     * Callers therefore always get an entry, whether the id is missing, the user is inactive or
     * the query failed. Only the first matching row is used.
     */
    public ConsoleUserEntry getEntryByUserId(int console_user_id) {
    	String query = "select c.*,t.section,t.ms,t.email,t.id as t_id, " +
					"p.account_name,privilege_type,entry_id " +
					" FROM  zyuan.privilege_pool p " +
					" RIGHT JOIN  " +
					" zyuan.telephone t " +
					"  RIGHT JOIN accdb.console_user_expanded c " +
					"  ON c.console_user_id = t.cu_console_user_id " +
					"  ON c.console_user_id = p.console_user_id " +
					" \tAND p.deleted=0 " +
					"\tAND  p.privilege_type= " + DbServer.PQLQuote(Privileges.PRIVILEGE_ACCOUNT) +
					" WHERE c.console_user_id= " + console_user_id + 
					"\t   AND c.inactive = 0  ";
    	CachedResultSet res = null;
    	try {
			res = DbServer.getDbServer("adbs").executeQuery(query);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return getEntryFromRs(res);
    }
    
    
    /**
     * Returns true if any non-deleted account-type privilege_pool row with this name has
     * manager_31 equal to 1. No matching rows, or an exception during the query or the scan, gives
     * false. It is not synchronized and touches no shared state.
     */
    public static boolean isManagerInPool(String username) {
    	String query = "select * from zyuan.privilege_pool" +
    			" where name=" + DbServer.PQLQuote(username) +
    			" and deleted=0" +
    			" and privilege_type='account'";
    	try {
    		CachedResultSet res = DbServer.getDbServer("adbs").executeQuery(query);
    		while(res.next()) {
    			if (res.getInt("manager_31") == 1)
    				return true;
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return false;
    }
    
    /**
     * Does the same lookup as getEntryByUserId but matches on the name column, which
     * getEntryFromRs also stores as the Kerberos name. It is static and gives a blank entry, not
     * null, when nothing matches or the query fails.
     */
    public static ConsoleUserEntry getEntryByKerberos(String kerberos_name) {
    	String query = "select c.*,t.section,t.ms,t.email,t.id as t_id, " +
					"p.account_name,privilege_type,entry_id " +
					" FROM  zyuan.privilege_pool p " +
					" RIGHT JOIN  " +
					" zyuan.telephone t " +
					"  RIGHT JOIN accdb.console_user_expanded c " +
					"  ON c.console_user_id = t.cu_console_user_id " +
					"  ON c.console_user_id = p.console_user_id " +
					" \tAND p.deleted=0 " +
					"\tAND  p.privilege_type= " + DbServer.PQLQuote(Privileges.PRIVILEGE_ACCOUNT) +
					" WHERE c.name= " + DbServer.PQLQuote(kerberos_name) + 
					"\t   AND c.inactive = 0  ";
    	CachedResultSet res = null;
    	try {
			res = DbServer.getDbServer("adbs").executeQuery(query);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return getEntryFromRs(res);
    }
    
    
    /**
     * Turns the next row of the result set into an entry and moves its cursor forward by one. A
     * null result set, or one with no rows left, gives an entry with nothing set instead of null;
     * that is how the lookups report failure or absence.
     */
    private static ConsoleUserEntry getEntryFromRs(CachedResultSet res) {
    	ConsoleUserEntry entry = new ConsoleUserEntry();
        if (res == null) {
        	return entry;
        }
        
       if (res.next()) {
            entry.setConsoleUserFullname(res.getString("full_name"));
            entry.setConsoleUserId(res.getInt("console_user_id"));
            entry.setConsoleUsername(res.getString("name"));
            entry.setPhoneExtension(res.getString("phone_ext"));
    		// The single name column fills both the console user name and the person's Kerberos
    		// name.
    		entry.getPrivileges().getPerson().setKerberosName(res.getString("name"));
    		entry.getPrivileges().getPerson().setAccountName(res.getString("account_name"));
            entry.getPrivileges().getPerson().setConsoleUserId(res.getInt("console_user_id"));
            entry.getPrivileges().setClassMask(res.getInt("classes"));
            entry.getPrivileges().setPermissions(res.getInt("permissions"));
            entry.getPrivileges().getPerson().setMailStation(res.getString("ms"));
            entry.getPrivileges().getPerson().setUserFullName(res.getString("full_name"));
            // Read under its t_id alias; the value comes from the telephone row that the outer
            // join attached, if there was one.
            entry.getPrivileges().getPerson().setFermiId(res.getString("t_id"));
            entry.getPrivileges().getPerson().setEmailAddress(res.getString("email"));
            entry.getPrivileges().getPerson().setPhoneExtension(res.getString("phone_ext"));
            entry.getPrivileges().getPerson().setSection(res.getString("section"));
            entry.getPrivileges().setEntityId(res.getInt("entry_id"));
            // privilege_type is null when the join found no account privilege row. It is stored as
            // an empty string instead, so readers can compare it without checking for null.
            entry.getPrivileges().setPrivilegeType(res.getString("privilege_type")==null?"":res.getString("privilege_type"));
            
        }
       return entry;
    }
    /**
     * Get a <CODE>ConsoleUserEntry</CODE> given a full name.
     * 
     * @param name The <CODE>ConsoleUserEntry</CODE> full name.
     * @return The <CODE>ConsoleUserEntry</CODE> for the given full name.
     *         <CODE>null</CODE> is returned if the full name does not
     *         correspond to an entry in the directory.
     */
    public  ConsoleUserEntry getNameMapEntry(String name) {
        // The class lock keeps the setting of TreeMapFlag and the map build together, because the
        // static synchronized methods use the same monitor and would otherwise wait for it. The
        // method returns null both for an unknown name and after a failed load. The key must
        // exactly match the trimmed full_name.
        synchronized (ConsoleUserDirectory.class) {
            TreeMapFlag = ConsoleUserDirectory.UserFullNameFlag;
            createTreeMap();
            return fullNameMap == null ? null : fullNameMap.get(name);
        }
    }
    
    
    /**
     * Follows the same pattern as getNameMapEntry, for the id-keyed map; an unknown id or a failed
     * load returns null.
     */
    public ConsoleUserEntry getIdEntry(Integer id) {
        synchronized (ConsoleUserDirectory.class) {
            TreeMapFlag = ConsoleUserDirectory.UserIdFlag;
            createTreeMap();
            return idMap == null ? null : idMap.get(id);
        }
    }    

    /**
     * Output statistics about the <CODE>ConsoleUserDirectory</CODE> engine.
     * 
     * @return A string that display the current value of the
     *         <CODE>ConsoleUserDirectory</CODE> engine statistic parameters.
     */
    public static String reportStatistics() {
        // Lines are joined with CRLF, and each counter is listed only when it is nonzero, so a
        // class with no activity reports just the heading.
        StringBuffer sb = new StringBuffer();
        sb.append("\r\nFermi Telephone Entry statistics:");
        if (numInstantiation != 0) {
            sb.append("\r\n\t" + "numInstantiation" + ": " + numInstantiation);
        }
        if (numStart != 0) {
            sb.append("\r\n\t" + "numEngineStart" + ": " + numStart);
        }
        if (totalUser != 0) {
            sb.append("\r\n\t" + "total of Entries" + ": " + totalUser);
        }
        sb.append("\r\n");
        return sb.toString();
    }

    /**
     * Dump the content of the <CODE>ConsoleUserEntry</CODE> maps.
     * 
     * @param doUpdate
     *            if true the currently selected map is built first.
     * @param doName
     *            unused.
     * @param doLastName
     *            unused.
     * @param doId
     *            unused.
     * @param doFullName
     *            if true engine display the all entry full name
     * @param doStat
     *            if true engine display statistical information
     * @param doPing
     *            unused.
     * @param details
     *            if true display all property of each entry.
     * @return String dumping map information.
     */
    public static String dumpPools(boolean doUpdate, boolean doName,
            boolean doLastName, boolean doId, boolean doFullName, boolean doStat,
            boolean doPing, boolean details) {
        // Not synchronized. When doUpdate is true it builds whichever map TreeMapFlag last
        // selected, which need not be the full-name map listed below.
        StringBuffer sb = new StringBuffer();
        sb.append("ConsoleUserDirectory[entries][details][stats][ping]" + "\r\n");
        // Update the tree maps
        if (doUpdate)
            createTreeMap();
        // Only the full-name map is listed, and only once it has been built. Entries come out in
        // TreeMap key order, sorted by full name, and are numbered from 0 in detail mode.
        if (fullNameMap != null) {
            if (doFullName) {
                int count = 0;
                ConsoleUserEntry entry = null;
                Collection<ConsoleUserEntry> values = fullNameMap.values();
                Iterator<ConsoleUserEntry> itr = values.iterator();
                while (itr.hasNext()) {
                    entry = itr.next();
                    if (details) {
                        sb.append("N0. " + count + "\r\n");
                        sb.append(entry.toString() + "\r\n");
                        sb.append("----------------------------------" + "\r\n");
                    } else {
                        sb.append("Fullname" + ":\t" + entry.getConsoleUserFullname() + " " + entry.getConsoleUserId() + "\r\n");
                    }

                    count++;
                }
            }
        }
        if (doStat)
            sb.append(reportStatistics());
        sb.append("\r\n");
        return sb.toString();
    }
    
    /**
     * Reads a permission file at a fixed path and writes an SQL script with one update statement
     * on the computers table for each data line. The script is only written here, not executed.
     */
    public static synchronized void createConsoleNodeTrimed() {
        if (classBugs)
            System.out.println("hello trimed");
        try{
			BufferedReader in = new BufferedReader(new FileReader("d:\\FTP_FILES\\console_uaf.dat"));
	        BufferedWriter out = new BufferedWriter(new FileWriter("d:\\ftp_files\\update_computers.sql"));
	        
	        String line = in.readLine();
	        
	        // The script starts by selecting the dae database and deleting the computers rows
	        // whose cu_console_user_id is 512, before any update statements.
	        out.write("use dae;\r\n");
	        out.write("delete from computers where cu_console_user_id = 512;\r\n");
	        
	        // The outer loop stops at the "! Username" line. The inner loop handles consecutive
	        // data lines, and the line read before the loop is itself tested, so data on the first
	        // line is also handled. The input must contain the header: at end of file readLine
	        // returns null and the trim call throws.
	        while (!line.trim().startsWith("! Username")) {
	        while (!line.trim().startsWith("!")
	        		&& line.trim().length() > 0) {
	        	if (classBugs)
	        		System.out.println("line trimed = " + line);
				// Each data line has three whitespace-separated tokens, a computer name followed
				// by two hexadecimal masks. With fewer tokens, nextToken throws
				// NoSuchElementException.
				StringTokenizer stn = new StringTokenizer(line);
				String computer = stn.nextToken();
				String perm_2 = stn.nextToken();
				String perm_31 = stn.nextToken();
				String sql = "";
				
	        	// The masks are parsed as long, so a value with bit 31 set, such as 80000000,
	        	// stays positive and the > 0 tests work. A token that is not hex throws
	        	// NumberFormatException, which neither catch block handles.
	        	if ((Long.parseLong(perm_2, 16) & 0x00000002) > 0) {
	        		sql += "always_disabled = 1,";
	        	}
	        	if ((Long.parseLong(perm_2, 16) & 0x00000004) > 0) {
	        		sql += "cnsrun_enabled = 1,";
	        	}
	        	if ((Long.parseLong(perm_2, 16) & 0x00000008) > 0) {
	        		sql += "reading_allowed = 1,";
	        	}
	        	if ((Long.parseLong(perm_2, 16) & 0x00008000) > 0) {
	        		sql += "offsite_allowed = 1,";
	        	}
	        	if ((Long.parseLong(perm_2, 16) & 0x00000040) > 0) {
	        		sql += "comfort_console = 1,";
	        	}
	        	
	        	// The two bits form one field that is read as a whole. With neither 0x10 nor 0x20
	        	// set, unlock_time is 5.
	        	if ((Long.parseLong(perm_2, 16) & 0x00000030) == 0x00000010) {
	        		sql += "unlock_time = " + "15" + ",";
	        	} else if ((Long.parseLong(perm_2, 16) & 0x00000030) == 0x00000020) {
	        		sql += "unlock_time = " + "60" + ",";
	        	} else if ((Long.parseLong(perm_2, 16) & 0x00000030) == 0x00000030) {
	        		sql += "unlock_time = " + "480" + ",";
	        	} else {
	        		sql += "unlock_time = 5,";
	        	}
	        	
	        	// Bits 12 to 14 form one field that is read as a whole. If none of these bits is set,
	        	// no ap_timeout assignment is written and the column keeps its value.
	        	if ((Long.parseLong(perm_2, 16) & 0x00007000) == 0x00001000) {
	        		sql += "ap_timeout = " + "30" + ",";
	        	} else if ((Long.parseLong(perm_2, 16) & 0x00007000) == 0x00002000) {
	        		sql += "ap_timeout = " + "60" + ",";
	        	} else if ((Long.parseLong(perm_2, 16) & 0x00007000) == 0x00003000) {
	        		sql += "ap_timeout = " + "120" + ",";
	        	} else if ((Long.parseLong(perm_2, 16) & 0x00007000) == 0x00004000) {
	        		sql += "ap_timeout = " + "240" + ",";
	        	} else if ((Long.parseLong(perm_2, 16) & 0x00007000) == 0x00005000) {
	        		sql += "ap_timeout = " + "480" + ",";
	        	} else if ((Long.parseLong(perm_2, 16) & 0x00007000) == 0x00006000) {
	        		sql += "ap_timeout = " + "960" + ",";
	        	} else if ((Long.parseLong(perm_2, 16) & 0x00007000) == 0x00007000) {
	        		sql += "ap_timeout = " + "1920" + ",";
	        	}
	        	
	        	// Only set bits produce assignments, and each sets its column to 1; a clear bit
	        	// writes nothing, so the row keeps its current value for that column.
	        	if ((Long.parseLong(perm_31, 16) & 0x00000002) > 0) {
	        		sql += "mcr = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x00000004) > 0) {
	        		sql += "remotemcr = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x00000008) > 0) {
	        		sql += "chl = 1,";
	        	}
	        	
	        	if ((Long.parseLong(perm_31, 16) & 0x00000020) > 0) {
	        		sql += "dzero = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x00000040) > 0) {
	        		sql += "cdf = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x00000080) > 0) {
	        		sql += "webuser = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x00000100) > 0) {
	        		sql += "minimal = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x00000200) > 0) {
	        		sql += "operations = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x00000400) > 0) {
	        		sql += "FixTarget = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x00000800) > 0) {
	        		sql += "accelprgmmer = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x00004000) > 0) {
	        		sql += "centralother = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x00008000) > 0) {
	        		sql += "centralserv = 1,";
	        	}
	        	
	        	if ((Long.parseLong(perm_31, 16) & 0x00020000) > 0) {
	        		sql += "fswriteok = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x00040000) > 0) {
	        		sql += "development = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x00100000) > 0) {
	        		sql += "linac = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x00200000) > 0) {
	        		sql += "booster = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x00400000) > 0) {
	        		sql += "maininjectior = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x00800000) > 0) {
	        		sql += "switchyard = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x01000000) > 0) {
	        		sql += "tevatron = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x02000000) > 0) {
	        		sql += "pbar = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x04000000) > 0) {
	        		sql += "collider = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x08000000) > 0) {
	        		sql += "rf = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x10000000) > 0) {
	        		sql += "frig = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x20000000) > 0) {
	        		sql += "rpc = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x40000000) > 0) {
	        		sql += "remoteset = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x80000000) > 0) {
	        		sql += "manager = 1,";
	        	}
	        	
	        	// unlock_time is always appended, so sql is never empty and this step only drops
	        	// the trailing comma. For example, perm_2 "31" and perm_31 "2" give "unlock_time =
	        	// 480,mcr = 1,", which is cut to "unlock_time = 480,mcr = 1".
	        	if (sql.length() > 0)
	        		sql = sql.substring(0, sql.lastIndexOf(","));
	        	// quotes in the name are doubled so the generated SQL stays well formed
	        	out.write("update computers set " + sql + " where computer_name = '" + computer.trim().replace("'", "''") + "';");
	        	// Each statement goes on its own line. newLine uses the platform line separator,
	        	// while the two header lines use explicit CRLF.
	        	out.newLine();
	        	// The next line read here is what the inner loop tests; a blank line or a line
	        	// starting with "!" ends this run of data lines.
	        	line = in.readLine();
	        }
	        // Skips the blank or "!" line that ended the inner loop before the outer loop tests
	        // for the header again.
	        line = in.readLine();
	        }
	        
	        // Writes the buffered script out to the file.
	        out.flush();
	        
        } catch(FileNotFoundException e) {
            // If the input file is missing, FileReader throws before the output file is opened, so
            // no script file is created or truncated.
            e.printStackTrace();
		} catch(IOException e) {
		    e.printStackTrace();
		}
    }
    
    
    /**
     * Does the same conversion as createConsoleNodeTrimed, but for console_user rows keyed by
     * cu_name, and writes it to update_console.sql with no delete statement. The section layout
     * also differs: it skips everything up to the "! Username" header and then handles data lines
     * until a line starting with "! 00".
     */
    public static synchronized void createUpdateUserBatch() {
        if (classBugs)
            System.out.println("hello trimed");
        try{
			BufferedReader in = new BufferedReader(new FileReader("d:\\FTP_FILES\\console_uaf.dat"));
	        BufferedWriter out = new BufferedWriter(new FileWriter("d:\\ftp_files\\update_console.sql"));
	        
	        String line = in.readLine();
	        
	        out.write("use dae;\r\n");
	        // The first line is read and thrown away before this loop, which then reads up to the
	        // header. The header stays in line and, because it starts with "!", the outer loop
	        // below skips it.
	        while(!(line = in.readLine()).trim().startsWith("! Username")) {
	        	if (classBugs)
	        		System.out.println("line 2 = " + line);
	        }
	        
	        // The section ends at a line starting with "! 00". The file must contain such a line,
	        // or the null that readLine returns at end of file makes trim throw.
	        while (!line.trim().startsWith("! 00")) {
	        	if (classBugs)
	        		System.out.println("line trimed = " + line);
	        	while (!line.trim().startsWith("!")
	        		&& line.trim().length() > 0) {
	        	if (classBugs)
	        		System.out.println("line trimed = " + line);
				// Here the tokens are a user name followed by the two hex masks.
				StringTokenizer stn = new StringTokenizer(line);
				String username = stn.nextToken();
				String perm_2 = stn.nextToken();
				String perm_31 = stn.nextToken();
				
				String sql = "";
				
	        	if ((Long.parseLong(perm_2, 16) & 0x00000002) > 0) {
	        		sql += "always_disabled = 1,";
	        	}
	        	if ((Long.parseLong(perm_2, 16) & 0x00000004) > 0) {
	        		sql += "cnsrun_enabled = 1,";
	        	}
	        	if ((Long.parseLong(perm_2, 16) & 0x00000008) > 0) {
	        		sql += "reading_allowed = 1,";
	        	}
	        	if ((Long.parseLong(perm_2, 16) & 0x00008000) > 0) {
	        		sql += "offsite_allowed = 1,";
	        	}
	        	if ((Long.parseLong(perm_2, 16) & 0x00000040) > 0) {
	        		sql += "comfort_console = 1,";
	        	}
	        	
	        	// Same bit fields as the computers routine. For example, perm_2 "2010" has 0x10 in
	        	// the 0x30 field, giving unlock_time = 15, and 0x2000 in the 0x7000 field, giving
	        	// ap_timeout = 60.
	        	if ((Long.parseLong(perm_2, 16) & 0x00000030) == 0x00000010) {
	        		sql += "unlock_time = " + "15" + ",";
	        	} else if ((Long.parseLong(perm_2, 16) & 0x00000030) == 0x00000020) {
	        		sql += "unlock_time = " + "60" + ",";
	        	} else if ((Long.parseLong(perm_2, 16) & 0x00000030) == 0x00000030) {
	        		sql += "unlock_time = " + "480" + ",";
	        	} else {
	        		sql += "unlock_time = 5,";
	        	}
	        	
	        	if ((Long.parseLong(perm_2, 16) & 0x00007000) == 0x00001000) {
	        		sql += "ap_timeout = " + "30" + ",";
	        	} else if ((Long.parseLong(perm_2, 16) & 0x00007000) == 0x00002000) {
	        		sql += "ap_timeout = " + "60" + ",";
	        	} else if ((Long.parseLong(perm_2, 16) & 0x00007000) == 0x00003000) {
	        		sql += "ap_timeout = " + "120" + ",";
	        	} else if ((Long.parseLong(perm_2, 16) & 0x00007000) == 0x00004000) {
	        		sql += "ap_timeout = " + "240" + ",";
	        	} else if ((Long.parseLong(perm_2, 16) & 0x00007000) == 0x00005000) {
	        		sql += "ap_timeout = " + "480" + ",";
	        	} else if ((Long.parseLong(perm_2, 16) & 0x00007000) == 0x00006000) {
	        		sql += "ap_timeout = " + "960" + ",";
	        	} else if ((Long.parseLong(perm_2, 16) & 0x00007000) == 0x00007000) {
	        		sql += "ap_timeout = " + "1920" + ",";
	        	}
	        	
	        	if ((Long.parseLong(perm_31, 16) & 0x00000002) > 0) {
	        		sql += "mcr = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x00000004) > 0) {
	        		sql += "remotemcr = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x00000008) > 0) {
	        		sql += "chl = 1,";
	        	}
	        	
	        	if ((Long.parseLong(perm_31, 16) & 0x00000020) > 0) {
	        		sql += "dzero = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x00000040) > 0) {
	        		sql += "cdf = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x00000080) > 0) {
	        		sql += "webuser = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x00000100) > 0) {
	        		sql += "minimal = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x00000200) > 0) {
	        		sql += "operations = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x00000400) > 0) {
	        		sql += "FixTarget = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x00000800) > 0) {
	        		sql += "accelprgmmer = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x00004000) > 0) {
	        		sql += "centralother = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x00008000) > 0) {
	        		sql += "centralserv = 1,";
	        	}
	        	
	        	if ((Long.parseLong(perm_31, 16) & 0x00020000) > 0) {
	        		sql += "fswriteok = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x00040000) > 0) {
	        		sql += "development = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x00100000) > 0) {
	        		sql += "linac = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x00200000) > 0) {
	        		sql += "booster = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x00400000) > 0) {
	        		sql += "maininjectior = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x00800000) > 0) {
	        		sql += "switchyard = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x01000000) > 0) {
	        		sql += "tevatron = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x02000000) > 0) {
	        		sql += "pbar = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x04000000) > 0) {
	        		sql += "collider = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x08000000) > 0) {
	        		sql += "rf = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x10000000) > 0) {
	        		sql += "frig = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x20000000) > 0) {
	        		sql += "rpc = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x40000000) > 0) {
	        		sql += "remoteset = 1,";
	        	}
	        	if ((Long.parseLong(perm_31, 16) & 0x80000000) > 0) {
	        		sql += "manager = 1,";
	        	}
	        	
	        	// Never empty here either, because an unlock_time assignment is always present.
	        	if (sql.length() > 0)
	        		sql = sql.substring(0, sql.lastIndexOf(","));
	        	// quotes in the name are doubled so the generated SQL stays well formed
	        	out.write("update console_user set " + sql + " where cu_name = '" + username.trim().replace("'", "''") + "';");
	        	out.newLine();
	        	line = in.readLine();
	        }
	        line = in.readLine();
	        }
	        
	        out.flush();
	        
        } catch (FileNotFoundException e) {
            // As in the computers routine, a missing input file stops the method before the output
            // file is opened.
            e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}
    }
    
    
    /**
     * Links telephone rows to console accounts. For each account with cu_comment 'new' whose
     * cu_full_name equals a telephone row's first and last names joined by one space, where that
     * telephone row has no console user id yet, it writes the account id into the telephone row.
     * The updates run one at a time while the result set is scanned. The first exception stops the
     * loop, and later rows are not processed.
     */
    public static void updateTelephone() {
    	// Rows are ordered by console user id, so if one telephone row matches several new
    	// accounts, the update for the highest id runs last and its value is the one left.
    	String query = "select c.cu_console_user_id,t.id from zyuan.console_account c, " +
    			"zyuan.telephone t where cu_comment='new' and t.cu_console_user_id is null" +
    			" and c.cu_full_name=t.firstname + ' ' + t.lastname" +
    			" order by c.cu_console_user_id";
    	CachedResultSet res = null;
    	String sql = "";
    	try {
	    	res = DbServer.getDbServer("adbs").executeQuery(query);
	    	// count starts at 1 and is used only to number the debug output.
	    	int count = 1;
	    	while (res.next()) {
	    		// The console user id is inserted as an integer, while the telephone id is quoted
	    		// as a string through PQLQuote.
	    		sql = "update zyuan.telephone set cu_console_user_id = " 
	    			+ res.getInt("cu_console_user_id") + " where id = " + DbServer.PQLQuote(res.getString("id"));
	    		if (classBugs)
	    			System.out.println(count + " update sql = " + sql);
	    		DbServer.getDbServer("adbs").executeUpdate(sql);
	    		count++;
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    }
 
}
