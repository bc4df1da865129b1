/*
 * Loads directory rows that carry a console user id from the telephone table into two static maps,
 * one keyed by full name and one by trimmed id, and answers lookups from them. Each lookup calls
 * createTreeMap when its map is missing or the previous load failed, so the first lookup runs the
 * query and later lookups read the cache. nameMap, idMap and loadFailed are the state these
 * methods share. The class also fetches single entries by console user id straight from the
 * database, copies console users into the account table, converts a fixed-width text dump to
 * tab-separated files, and reports counters.
 */
package gov.velvetro.controls.daq.security;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.TreeMap;

public class FermiTelephoneDirectory implements DbServer.Constants 
{
	/**
	 * Private, so instances come only from getInstance; each construction increments
	 * numInstantiation, which reportStatistics shows.
	 */
	private FermiTelephoneDirectory()
    {
        numInstantiation++;
    }

    
    
    /**
     * Synchronized so that concurrent first calls create a single instance and numInstantiation
     * stays at 1; the maps and helpers are static and do not use the instance.
     */
    public static synchronized FermiTelephoneDirectory getInstance()
    {
        if (teleDirectory == null)
        {
        	teleDirectory = new FermiTelephoneDirectory();
        }
        return teleDirectory;
    }
     
    public static void setClassBugs(boolean tf)
    {
        classBugs = tf;
    }

    public static boolean isClassBugs()
    {
        return classBugs;
    }
	
    
    /**
     * The first argument picks the mode. "1" runs createFile and "2" runs createFileTrimed. With
     * no arguments it loads the maps and makes four sample lookups, whose results print only when
     * classBugs is true. Any other argument does nothing beyond counting the start.
     */
    public static void main(String[] args)
    {
    	numEngineStart++;
    	if((args.length >= 1) && args[0].equals("1"))
    	{
    		createFile();
    	}
    	if((args.length >= 1) && args[0].equals("2"))
		{
            createFileTrimed();
		}

        if (args.length <= 0)
        {
            createTreeMap();
            FermiTelephoneEntry teleEntry =  getNameMapEntry("JOHN Q. SAMPLE");
            FermiTelephoneEntry teleEntryZ =  getNameMapEntry("ANN EXAMPLE");
            FermiTelephoneEntry teleEntry1 =  getNameMapEntry("TOM (JR) PLACEHOLDER");
                FermiTelephoneEntry teleEntry3 =  getIdMapEntry("000000");
            if ( classBugs && teleEntry1 != null)
                System.out.println("teleEntry" + " = " + teleEntry1.getFirstname());
            if ( classBugs && teleEntry != null)
                    System.out.println("teleEntry Sample" + " = " + teleEntry.getFirstname());
           if ( classBugs &&  teleEntryZ != null)
                        System.out.println("teleEntry" + " = Example---" + teleEntryZ.getFirstname());
           if ( classBugs && teleEntry3 != null)
               System.out.println("teleEntry from id" + "= Example----" + teleEntry3.getFirstname());
          
        }
    	
    }
    
    // converts the fixed-width directory records into tab-separated columns
    private static synchronized void createFile()
	{
    	if(classBugs) System.out.println("hello");
		try
		{
			// Each record is taken as a fixed block of 287 characters and split at fixed offsets
			// into 21 columns with tabs between them; for example, the first three columns are
			// characters 0-19, 20-39 and 40-49, and the last is 275-286.
			BufferedReader input = new BufferedReader(new FileReader("\\gov\\fnal\\controls\\daq\\security\\telephone.txt"));
			char[] theAryChars = new char[288];
			BufferedWriter output = new BufferedWriter(new FileWriter("\\gov\\fnal\\controls\\daq\\security\\output.txt"));
			
			// The loop stops at the first read that returns anything other than 287, so a trailing
			// partial block is dropped. No separator is written between records, so output lines
			// break only where the input blocks themselves contain line terminators.
			while(input.read(theAryChars,0,287) == 287)
			{
				output.write(theAryChars,0,20);
				output.write("\t");
				output.write(theAryChars,20,20);
				output.write("\t");
				output.write(theAryChars,40,10);
				output.write("\t");
				output.write(theAryChars,50,6);
				output.write("\t");
				output.write(theAryChars,56,35);
				output.write("\t");
				output.write(theAryChars,91,10);
				output.write("\t");
				output.write(theAryChars,101,30);
				output.write("\t");
				output.write(theAryChars,131,40);
				output.write("\t");
				output.write(theAryChars,171,20);
				output.write("\t");
				output.write(theAryChars,191,2);
				output.write("\t");
				output.write(theAryChars,193,10);
				output.write("\t");
				output.write(theAryChars,203,10);
				output.write("\t");
				output.write(theAryChars,213,4);
				output.write("\t");
				output.write(theAryChars,217,19);
				output.write("\t");
				output.write(theAryChars,236,4);
				output.write("\t");
				output.write(theAryChars,240,20);
				output.write("\t");
				output.write(theAryChars,260,3);
				output.write("\t");
				output.write(theAryChars,263,4);
				output.write("\t");
				output.write(theAryChars,267,4);
				output.write("\t");
				output.write(theAryChars,271,4);
				output.write("\t");
				output.write(theAryChars,275,12);
			}
			output.flush();
		}
		catch(FileNotFoundException fne)
		{
			fne.printStackTrace();
		}
		catch(IOException io)
		{
			io.printStackTrace();
		}
	}
	
	/**
	 * Synchronized, so two callers cannot rebuild at once; a caller that arrives after a
	 * successful load finds both maps non-null and loadFailed false, and returns without querying.
	 */
	private static synchronized void createTreeMap()
	{
        if ( classBugs )
        {
            System.out.println("Create treemap nameMap");
        }
		// Both maps are created together, so a reload happens only if one of them is still null
		// or the last load failed.
		if((nameMap == null) || (idMap == null) || loadFailed)
		{
			// The maps are assigned before the query runs. If it throws SQLException they stay
			// empty but non-null, lookups return null, and the next lookup loads them again.
			loadFailed = false;
			nameMap = new TreeMap<String, FermiTelephoneEntry>();
			idMap= new TreeMap<String, FermiTelephoneEntry>();
			CachedResultSet countryVlan = null;
			// Only rows with a non-null cu_console_user_id are loaded, so people without a console
			// account are absent from both maps. Each column except cu_console_user_id is cast to
			// text to match the String casts below.
			String sql = "select lastname::text, firstname::text, middlename::text, id::text, university::text, network::text, email::text, street::text, city::text, state::text, postal::text, homephone::text, labpager::text, section::text, experiment::text, location::text, ms::text, ext1::text, ext2::text, ext3::text, longpager::text, cu_console_user_id, password::text, cu_name::text from sampleuser.telephone where cu_console_user_id is not null";
			int i = 0;
			try
			{
				countryVlan = DbServer.getDbServer("adbs").executeQuery(sql);
				while(i < countryVlan.size())
				{
					// i is incremented before use, so the current row is always i - 1, and after
					// the loop i equals the number of rows stored.
					i++;
					FermiTelephoneEntry teleEntry = new FermiTelephoneEntry();
					teleEntry.setCity((String)countryVlan.get(i-1,"city"));
                    teleEntry.setMiddleName((String) countryVlan.get(i - 1, "middlename"));
                    teleEntry.setLabPager((String) countryVlan.get(i - 1, "labpager"));
                    teleEntry.setExt1((String) countryVlan.get(i - 1, "Ext1"));
                    teleEntry.setExt2((String) countryVlan.get(i - 1, "Ext2"));
                    teleEntry.setExt3((String) countryVlan.get(i - 1, "Ext3"));
                    teleEntry.setSection((String) countryVlan.get(i - 1, "section"));
					teleEntry.setEmail((String)countryVlan.get(i-1,"email"));
					teleEntry.setNetwork((String)countryVlan.get(i-1,"network"));
					teleEntry.setExperiment((String)countryVlan.get(i-1,"experiment"));
					teleEntry.setFirstname((String)countryVlan.get(i-1,"firstname"));
					teleEntry.setLastname((String)countryVlan.get(i-1,"lastname"));
					teleEntry.setLocation((String)countryVlan.get(i-1,"location"));
					teleEntry.setHomePhone((String)countryVlan.get(i-1,"homephone"));
					teleEntry.setId((String)countryVlan.get(i-1,"id"));
					teleEntry.setLongPager((String)countryVlan.get(i-1,"longpager"));
					teleEntry.setPostal((String)countryVlan.get(i-1,"postal"));
					teleEntry.setState((String)countryVlan.get(i-1,"state"));
					teleEntry.setStreet((String)countryVlan.get(i-1,"street"));
					teleEntry.setMailStation((String)countryVlan.get(i-1,"ms"));
                    // The name key joins the trimmed parts with single spaces and skips a blank
                    // middle name. For example, first "A ", middle "  " and last " C" give "A C",
                    // while middle "B" gives "A B C". A later row with the same key replaces the
                    // earlier one.
                    if (((String) countryVlan.get(i - 1, "middlename")).trim()
                            .length() == 0)
                        nameMap.put(((String) countryVlan.get(i - 1, "firstname")).trim() + " " +
                            ((String) countryVlan.get(i - 1, "lastname")).trim(), teleEntry);
					else
                        nameMap.put(((String) countryVlan.get(i - 1, "firstname"))
                                .trim()
                            + " " + ((String) countryVlan.get(i - 1, "middlename")).trim() + " " +
                            ((String) countryVlan.get(i - 1, "lastname")).trim(), teleEntry);
                    if ( classBugs )
                    {
                        System.out.println(i + ""
                                + ((String) countryVlan.get(i - 1, "firstname"))
                                .trim()
                                        + " " + ((String) countryVlan.get(
                                                i - 1, "middlename")).trim()
                                + " " + ((String) countryVlan.get(i - 1, "lastname"))
                                .trim());
                        }
					// The id map uses the trimmed id as its key, so getIdMapEntry needs the id
					// without padding; duplicate ids also keep the last row.
					idMap.put(((String)countryVlan.get(i-1,"id")).trim(),teleEntry);
				}
			}
			catch(java.sql.SQLException sqle)
			{
				sqle.printStackTrace();
				loadFailed = true;
			}
			// Set on both success and failure, so after an SQLException it holds how many rows
			// were reached before the error, which is 0 if the query itself failed.
			totalEntries = i;
		}
	}
	
	/**
	 * Reloads first when nameMap is missing or the last load failed, and returns null for an
	 * unknown name. The key must match the format built in createTreeMap, such as "A B C" with
	 * single spaces, and case matters because the TreeMap uses natural String order.
	 */
	public static FermiTelephoneEntry getNameMapEntry(String name)
	{
		if(nameMap == null || loadFailed) 
        {
            createTreeMap();
        }
		return nameMap.get(name);
	}
	
	/**
	 * Follows the same reload rule as getNameMapEntry, but looks up by the trimmed id string.
	 */
	public static FermiTelephoneEntry getIdMapEntry(String id)
	{
		if(idMap == null || loadFailed) 
        {
            createTreeMap();
        }
		return idMap.get(id);
	}

	/**
	 * Only nonzero counters are listed, so when all three are 0 the report is just the heading and
	 * a trailing CRLF.
	 */
	public static String reportStatistics()
	{
		StringBuffer aBuffer = new StringBuffer();
		aBuffer.append("FermiTelephoneDirectory statistics");
		if(numInstantiation !=0 ) 
        {
            aBuffer.append("\r\n\tnumInstantiation: " + numInstantiation);
        }
		if(numEngineStart !=0 ) 
        {
            aBuffer.append("\r\n\tnumEngineStart: " +   + numEngineStart);
        }
		if(totalEntries != 0) 
        {
            aBuffer.append("\r\n\ttotal of Entries: " + totalEntries);
        }
		aBuffer.append("\r\n");
		return aBuffer.toString();
	}

    /**
     * The number of rows processed by the most recent load attempt, not a running total.
     */
    private static int totalEntries = 0;
    /**
     * Switch for the diagnostic prints in this class; insertFromConsoletoAccount prints
     * regardless, and stack traces always print.
     */
    static transient boolean classBugs = false;
    private static TreeMap<String, FermiTelephoneEntry> nameMap;
    private static TreeMap<String, FermiTelephoneEntry> idMap;
    /**
     * Volatile so that the unsynchronized getters see a failure flagged inside createTreeMap and
     * retry the load on their next call.
     */
    private static volatile boolean loadFailed = false;
    
	 private static int numEngineStart = 0;
     private static int numInstantiation = 0;
     private static  FermiTelephoneDirectory teleDirectory = null;

	// like createFile, but line based and with every column trimmed
	private static synchronized void createFileTrimed()
	{
		if(classBugs) System.out.println("hello trimed");
		try
		{
			BufferedReader input = new BufferedReader(new FileReader("\\gov\\fnal\\controls\\daq\\security\\telephone.txt"));
			BufferedWriter output = new BufferedWriter(new FileWriter("\\gov\\fnal\\controls\\daq\\security\\outputtrimed.txt"));
			String aStr = "";
			while((aStr = input.readLine()) != null)
			{
				// Unlike createFile, each record here is one text line, and the fixed columns are
				// cut with substring and trimmed. A line shorter than 275 characters makes
				// substring throw StringIndexOutOfBoundsException, which neither catch block
				// handles.
				String temp = aStr.substring(0,20);
				String temp1 = aStr.substring(20,40);
				String temp2 = aStr.substring(40,50);
				String temp3 = aStr.substring(50,56);
				String temp4 = aStr.substring(56,91);
				String temp5 = aStr.substring(91,101);
				String temp6 = aStr.substring(101,131);
				String temp7 = aStr.substring(131,171);
				String temp8 = aStr.substring(171,191);
				String temp9 = aStr.substring(191,193);
				String temp10 = aStr.substring(193,203);
				String temp11 = aStr.substring(203,213);
				String temp12 = aStr.substring(213,217);
				String temp13 = aStr.substring(217,236);
				String temp14 = aStr.substring(236,240);
				String temp15 = aStr.substring(240,260);
				String temp16 = aStr.substring(260,263);
				String temp17 = aStr.substring(263,267);
				String temp18 = aStr.substring(267,271);
				String temp19 = aStr.substring(271,275);
				
				
				output.write(temp.trim());
				output.write("\t");
				output.write(temp1.trim());
				output.write("\t");
				output.write(temp2.trim());
				output.write("\t");
				output.write(temp3.trim());
				output.write("\t");
				output.write(temp4.trim());
				output.write("\t");
				output.write(temp5.trim());
				output.write("\t");
				output.write(temp6.trim());
				output.write("\t");
				output.write(temp7.trim());
				output.write("\t");
				output.write(temp8.trim());
				output.write("\t");
				output.write(temp9.trim());
				output.write("\t");
				output.write(temp10.trim());
				output.write("\t");
				output.write(temp11.trim());
				output.write("\t");
				output.write(temp12.trim());
				output.write("\t");
				output.write(temp13.trim());
				output.write("\t");
				output.write(temp14.trim());
				output.write("\t");
				output.write(temp15.trim());
				output.write("\t");
				output.write(temp16.trim());
				output.write("\t");
				output.write(temp17.trim());
				output.write("\t");
				output.write(temp18.trim());
				output.write("\t");
				output.write(temp19.trim());
				output.write("\t");
				// The last column runs from character 275 to the end of the line, so a record of
				// any length past 275 keeps its tail; newLine ends each output record.
				temp = aStr.substring(275);
				output.write(temp.trim());
				output.newLine();
			}
			output.flush();
		}
		catch(FileNotFoundException fne)
		{
			fne.printStackTrace();
		}
		catch(IOException io)
		{
			io.printStackTrace();	
		}
	}

	/**
	 * Builds a text report from the cached name map. Passing in_s first calls createTreeMap, which
	 * still reloads only when a map is missing or the last load failed.
	 */
	public static String dumpPools(boolean in_s, boolean wmon, boolean tcp, boolean ssh,
			boolean entries, boolean stats, boolean ping, boolean details) 
    {
        StringBuffer report = new StringBuffer();
        report.append("FermiTelephoneDirectory[entries][details][stats][ping]\r\n");
        if ( in_s) 
        {
            createTreeMap();
        }
        // Entries are listed in ascending key order and numbered from 1. details prints each
        // entry's full toString between separators and overrides entries, which prints only the
        // first and last name.
        if(nameMap != null && (entries || details))
        {
            int i = 1;
            Iterator<FermiTelephoneEntry> omni = null;
            for(omni = nameMap.values().iterator(); omni.hasNext();i++)
            {
                FermiTelephoneEntry aoe = omni.next();
                if(details)
                {
                    report.append("N0. " + i + "\r\n");
                    report.append(aoe.toString() + "\r\n");
                    report.append("----------------------------------" + "\r\n");
                }
                else
                {
                    report.append("Fullname:\t" + aoe.getFirstname() + " " + aoe.getLastname() + "\r\n");
                }
            }
        }
        if(stats)
        {
            report.append(reportStatistics());
        }
        report.append("\r\n");
        return report.toString();
    }

    /**
     * Returns the cached map itself rather than a copy, so any change a caller makes is seen by
     * every later lookup; getIdMap works the same way.
     */
    public static TreeMap<String, FermiTelephoneEntry> getNameMap()
    {
        if ( nameMap == null || loadFailed ) 
            createTreeMap();
        return nameMap;
    }

    public static TreeMap<String, FermiTelephoneEntry> getIdMap()
    {
        if ( idMap == null || loadFailed ) 
            createTreeMap();
        return idMap;
    }
    /**
     * Queries the table directly for one console user id instead of using the maps, so it sees
     * rows added after the cache was loaded. When no row matches, or the query throws
     * SQLException, the returned entry keeps its defaults: empty strings and console user id 0.
     * Callers can therefore test getConsoleUserId() == 0 rather than null.
     */
    public static synchronized FermiTelephoneEntry getTelephoneEntryByConsoleUserId(int consoleUser)
    {
    
    		if ( classBugs )
    		{
    			System.out.println("getTelephoneEntryByConsoleUserId(int userId)");
    		}
    		String sql = "select lastname::text, firstname::text, middlename::text, id::text, university::text, network::text, email::text, street::text, city::text, state::text, postal::text, homephone::text, labpager::text, section::text, experiment::text, location::text, ms::text, ext1::text, ext2::text, ext3::text, longpager::text, cu_console_user_id, password::text, cu_name::text from sampleuser.telephone where cu_console_user_id = " + consoleUser;
    		CachedResultSet countryVlan = null;
    		FermiTelephoneEntry teleEntry = new FermiTelephoneEntry();
    		try
    		{
    			countryVlan = DbServer.getDbServer("adbs").executeQuery(sql);
    			if (countryVlan.size()>0 )
    			{
    					teleEntry.setCity((String)countryVlan.get("city"));
                        teleEntry.setMiddleName((String) countryVlan
                                .get("middlename"));
                        teleEntry.setLabPager((String) countryVlan.get("labpager"));
                        teleEntry.setExt1((String) countryVlan.get("Ext1"));
                        teleEntry.setExt2((String) countryVlan.get("Ext2"));
                        teleEntry.setExt3((String) countryVlan.get("Ext3"));
                        teleEntry.setSection((String) countryVlan.get("section"));
    					teleEntry.setEmail((String)countryVlan.get("email"));
    					teleEntry.setNetwork((String)countryVlan.get("network"));
    					teleEntry.setExperiment((String)countryVlan.get("experiment"));
    					teleEntry.setFirstname((String)countryVlan.get("firstname"));
    					teleEntry.setLastname((String)countryVlan.get("lastname"));
    					teleEntry.setLocation((String)countryVlan.get("location"));
    					teleEntry.setHomePhone((String)countryVlan.get("homephone"));
    					teleEntry.setId((String)countryVlan.get("id"));
    					teleEntry.setLongPager((String)countryVlan.get("longpager"));
    					teleEntry.setPostal((String)countryVlan.get("postal"));
    					teleEntry.setState((String)countryVlan.get("state"));
    					teleEntry.setStreet((String)countryVlan.get("street"));
    					teleEntry.setMailStation((String)countryVlan.get("ms"));
    					// This column is not cast to text in the query, so it is read as an
    					// Integer and unboxed, while the other columns are Strings.
    					teleEntry.setConsoleUserId((Integer)countryVlan.get("cu_console_user_id"));
    			}
    		}
    		catch(java.sql.SQLException sqle)
    		{
    			sqle.printStackTrace();
    		}
    		return teleEntry;
    }
    
    // copies console users that have no console account yet
    public static void insertFromConsoletoAccount()
    {
    
    		// Selects only console_user rows whose id is not yet in console_account, so rows
    		// inserted by an earlier run are not selected again.
    		String sql1 = "select * from accdb.console_user a where a.console_user_id not in (select cu_console_user_id from sampleuser.console_account)"; 
    		CachedResultSet countryVlan = null;
    		String sql = "";
    		try
    		{
    			countryVlan = DbServer.getDbServer("adbs").executeQuery(sql1);
    			if (countryVlan.size() ==0 )
    			{
    				System.out.println("nothing inserted!!");
    				return;
    			}
    			int i =0;
    			while( countryVlan.next())
				{
    				// String values pass through DbServer.PQLQuote before being spliced into the
    				// statement, while the int id is appended directly; each statement is printed
    				// with a running counter before it runs.
    				sql = "insert into sampleuser.console_account (cu_console_user_id,cu_name,cu_full_name,cu_phone_ext,cu_comment) values (" +
						countryVlan.getInt("console_user_id")+","+ DbServer.PQLQuote(countryVlan.getString("name"))+","+DbServer.PQLQuote(countryVlan.getString("full_name"))+","+
						DbServer.PQLQuote(countryVlan.getString("phone_ext"))+","+DbServer.PQLQuote(countryVlan.getString("comment"))+" )";
    				System.out.println(i++ + "insert sql = "+sql);
    				DbServer.getDbServer("adbs").executeUpdate(sql);
				}
    		}
    		catch(Exception sqle)
    		{
    			// Any exception, including one from a single insert, ends the loop, so the users
    			// after the failing one are left for a later run.
    			sqle.printStackTrace();
    		}
    }
}
