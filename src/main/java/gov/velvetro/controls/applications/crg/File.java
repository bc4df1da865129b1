package gov.velvetro.controls.applications.crg;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JSimpleControlsFrame;
import gov.velvetro.controls.tools.UserInterface.PackedGridLayout.PackedGridLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Class File represents one entry (a saved file) in the CRG_FILENAME
 * table. The table holds file headers, but the actual guts of the file are
 * stored in other tables and retrieved as needed.
 * 
 */
public class File implements CrgConstants
{
    /**
     * Column order is significant: fill() reads these columns by position 1..9, so adding or
     * reordering a column here needs the same change in fill().
     */
    public static final String selectString = 
        "CRG_FILE_NUMBER, CRG_FILE_TITLE, " +
        "CRG_FILE_COMMENT, CRG_ENERGY, " +
        "CRG_LATTICE, CRG_TYPE, " +
        "CRG_LAST_MODIFIED, CRG_LAST_ACTIVATED, " +
        "CRG_ACTIVE_FLAG";

    /**
     * Must equal the number of columns in selectString and the number of reads in fill().
     */
    public static final int nFields = 9;
    /**
     * File numbers 0 through 24 are operational; getOperationalTable and getActiveFileNumber both
     * use this as an inclusive upper bound.
     */
    private static final int NUM_OPERATIONAL_FILES = 24;    // [0..24] = operational files
    /**
     * Any file number at or above this is treated as a HEP archive; numbers 25..2999 fall in
     * neither the operational nor the archive group.
     */
    private static final int HEP_ARCHIVE_NUMBER = 3000;     // First store file number for HEP to arhive their leap files in

    /** Class hashtable of all the File objects - indexed by the file number */
    protected static Hashtable<Integer,File> fileTable = new Hashtable<Integer,File>();

    /**
     * Holds the most recent SQLException from any method here; it is overwritten on each failure
     * and never cleared on success.
     */
    private static Exception collectionException;

    /**
     * While true, readDb prints its group query before running it.
     */
    public static boolean debug = true;

    protected int fileNumber;
    protected String fileTitle;
    protected String fileComment;
    protected int energy;
    protected int lattice;
    protected int type;
    protected Date lastModified;
    protected Date lastActivated;
    protected int activeFlag;
    protected TitleBlock titleBlock;
    /**
     * Both sequence collections are rebuilt by readDb; the table is keyed by sequence id and the
     * list keeps query order (ascending id), first entry winning on a duplicate id.
     */
    protected Hashtable<Integer,Sequence> sequenceTable = new Hashtable<Integer,Sequence>();
    protected ArrayList<Sequence> sequenceList = new ArrayList<Sequence>();

    private Hashtable<Integer,Group> groupTable = new Hashtable<Integer,Group>();
    private ArrayList<Group> groupList = new ArrayList<Group>(30);

    protected ArrayList<IdList> groupIdList = new ArrayList<IdList>(30);
    protected ArrayList<IdList> rampIdList = new ArrayList<IdList>(40);
    protected ArrayList<IdList> sequenceIdList = new ArrayList<IdList>();
    protected Hashtable<Integer,IdList> rampIdTable = new Hashtable<Integer,IdList>();
    /**
     * Counts every ramp row returned, one per entry in rampIdList.
     */
    protected int numRamps = 0;

    protected ArrayList<Ramp> rampList = new ArrayList<Ramp>(40);
    protected Hashtable<Integer,Ramp> rampTable = new Hashtable<Integer,Ramp>();

    protected Hashtable<Integer,SQLphysics> physicsTable = new Hashtable<Integer,SQLphysics>();
    protected ArrayList<SQLphysics> physicsList = new ArrayList<SQLphysics>();

    /**
     * Counts every group row returned by the query, including groups that readDb leaves out of
     * groupIdList.
     */
    protected int numGroups = 0;

    /** Fill this file's header from the current result set row and register it in the file table */
    public void fill(CachedResultSet rset)
    {
	// Reads columns by position in selectString order, so the caller's query must select exactly
	// selectString.
	int c = 1;
	fileNumber = rset.getInt(c++);
	fileTitle = rset.getString(c++).trim();
	fileComment = rset.getString(c++).trim();
	energy = rset.getInt(c++);
	lattice = rset.getInt(c++);
	type = rset.getInt(c++);
	lastModified = Util.clinksToDate(rset.getInt(c++));
	lastActivated = Util.clinksToDate(rset.getInt(c++));
	activeFlag = rset.getInt(c++);
	
	// The first File registered for a number stays; a later fill for the same number does not
	// replace it, which is why fetchTitleBlock and getActiveFile remove the old entry before
	// filling a new one.
	if ( !fileTable.containsKey(new Integer(fileNumber)) ) {
	    fileTable.put(new Integer(fileNumber), this);
	}
	
	// Built last because TitleBlock copies the number, title and comment at construction; later
	// changes to those fields do not reach it.
	titleBlock = new TitleBlock(this);
    }


    /**
     * listHepArchives - list all the HEP archived files that exist on the
     * database
     * 
     */
    public static void listHepArchives()
    {
	//  local data
	String query = "SELECT CRG_FILE_NUMBER FROM CRGOWNER.CRG_FILENAME" +
	    " WHERE CRG_FILE_NUMBER >=" + HEP_ARCHIVE_NUMBER +
	    " ORDER BY CRG_FILE_NUMBER";
	try {
	    CachedResultSet rset = DbServer.Constants.ADBS.executeQuery(query);
	    while(rset.next()) {
		int fileNumber = rset.getInt(1);
		Util.pln("HEP Archive file # = " + fileNumber);
	    }
	    rset.close();
	}
	catch(SQLException ex) {
	    collectionException = ex;
	    Util.pln("In File.listHepArchives, error fetching files from database\n" + ex);
	    Util.pln("query = " + query);
	}
    }

    /**
     * hepArchiveExists - check if a HEP archive exists in the database using
     * the specified file number
     * 
     */
    public static boolean hepArchiveExists(int storeNumber)
    {
	//  local data
	boolean status = true;
	String query = "SELECT CRG_FILE_NUMBER FROM CRGOWNER.CRG_FILENAME" +
	    " WHERE CRG_FILE_NUMBER =" + storeNumber +
	    " ORDER BY CRG_FILE_NUMBER";
	// A failed query leaves status true, so makeHepArchive refuses the number rather than risk
	// overwriting an archive.
	try {
	    CachedResultSet rset = DbServer.Constants.ADBS.executeQuery(query);
	    if ( rset.size() == 0 ) {
		status = false;
	    }
	    else {
		status = true;
	    }
	    rset.close();
	}
	catch (SQLException ex) {
	    collectionException = ex;
	    Util.pln("In File.hepArchiveExists, error checking db\n" + ex);
	    Util.pln("query = " + query);
	}
	return status;
    }


    /**
     * Returns the shared static table itself; changes made through it affect every caller.
     */
    public static Hashtable<Integer,File> getFileTable()
    {
	return fileTable;
    }


    /**
     * getHepArchiveTable - get a list of the HEP archived files that exist on the
     * database
     * 
     */
    public static Hashtable<Integer,File> getHepArchiveTable()
    {
	// Filters only what is already cached in fileTable; nothing is read from the database, so
	// fetchAll must have run for the result to be complete.
	Hashtable<Integer,File> archiveTable = new Hashtable<Integer,File>();
	Enumeration<Integer> e = fileTable.keys();
	while ( e.hasMoreElements() ) {
	    Integer key = e.nextElement();
	    if ( key.intValue() >= HEP_ARCHIVE_NUMBER ) {
		archiveTable.put(key,fileTable.get(key));
	    }
	}
	return archiveTable;
    }

    /**
     * getOperationalTable - get a list of the operational files in the DB,
     * which are the files numbered up to and including 24
     */
    public static Hashtable<Integer,File> getOperationalTable()
    {
	// Cached entries only, same as getHepArchiveTable; keys 0..24 inclusive qualify, 25 does not.
	Hashtable<Integer,File> operationalTable = new Hashtable<Integer,File>();
	Enumeration<Integer> e = fileTable.keys();
	while ( e.hasMoreElements() ) {
	    Integer key = e.nextElement();
	    if ( key.intValue() <= NUM_OPERATIONAL_FILES ) {
		operationalTable.put(key,fileTable.get(key));
	    }
	}
	return operationalTable;
    }

    /**
     * fetchAll - fetch all the files in the database
     * 
     */
    public static boolean fetchAll()
    {
	//  first delete any current master file table
	Enumeration<File> e = fileTable.elements();
	while ( e.hasMoreElements() ) {
	    File f = e.nextElement();
	    f = null;
	}
	//  clear the hashtable
	fileTable.clear();
	// False both when the table has no rows and when the query fails; the cache is cleared
	// beforehand, so after a failure it stays empty.
	boolean ok = false;

	//  local data
	String query = "SELECT " + File.selectString +
	    " FROM CRGOWNER.CRG_FILENAME" +
	    " ORDER BY CRG_FILE_NUMBER";
	try {
	    CachedResultSet rset = DbServer.Constants.ADBS.executeQuery(query);
	    while (rset.next()) {
		File f = new File();
		f.fill(rset);
		ok = true;
	    }
	    rset.close();
	}
	catch (SQLException ex) {
	    collectionException = ex;
	    Util.pln("In File.fetchAll, error fetching files from database\n" + ex);
	    Util.pln("query = " + query);
	}
	return ok;
    }

    /**
     * fetchTitleBlock - fetch just the title block for the specified file
     * 
     */
    public static boolean fetchTitleBlock(int FILE_NUMBER)
    {
	//  first delete the file, if its in the file list
	File f = getFile(FILE_NUMBER);
	// fill() will not replace an existing entry, so the stale one must go first; if the number is
	// then not found, it stays removed.
	if ( f != null ) {
	    fileTable.remove(new Integer(FILE_NUMBER));
	    f = null;
	}
	boolean status = false;
	//  local data
	String query = "SELECT " + File.selectString +
	    " FROM CRGOWNER.CRG_FILENAME" +
	    " WHERE CRG_FILE_NUMBER=" + FILE_NUMBER +
	    " ORDER BY CRG_FILE_NUMBER";
	try {
	    CachedResultSet rset = DbServer.Constants.ADBS.executeQuery(query);
	    if ( rset.size() == 0 ) {
		status = false;
	    }
	    else {
		f = new File();
		rset.next();
		f.fill(rset);
		status = true;
	    }
	    rset.close();
	}
	catch (SQLException ex) {
	    collectionException = ex;
	    Util.pln("In File.fetchTitleBlock, error fetching files from database\n" + ex);
	    Util.pln("query = " + query);
	}
	return status;
    }

    
    

    public static void printAll()
    {
	printAll(fileTable);
    }

    public static void printAll(Hashtable<Integer,File> files)
    {
	Enumeration<File> elements = files.elements();
	while ( elements.hasMoreElements() ) {
	    File f = elements.nextElement();
	    if ( f != null ) {
		Util.pln(f.toString() + "\n");
	    }
	}
    }

    /**
     * toString for debugging...
     */
    public String toString()
    {
	String reply = "";
	reply += "\n  File Number = " + fileNumber;
	reply += "\n  File Title = " + fileTitle;
	reply += "\n  File Comment = " + fileComment;
	reply += "\n  Energy = " + energy;
	reply += "\n  Lattice = " + lattice;
	reply += "\n  Type = " + type;
	reply += "\n  Last Modified = " + lastModified;
	reply += "\n  Last Activated = " + lastActivated;
	reply += "\n  Active Flag = " + activeFlag;
	return reply;
    }
    
    /**
     * Looks up the cache only; returns null for a number that fetchAll or fetchTitleBlock has not
     * loaded.
     */
    public static File getFile(int id)
    {
	return getFile(new Integer(id));
    }

    public static File getFile(Integer id)
    {
	return (fileTable.get(id));
    }


    /**
     * getActiveFileNumber - do a quick DB read to get the file
     * number of the file that is being used as the active operational
     * file
     * 
     */
    public static int getActiveFileNumber()
    {
	// Zero is returned both when the number of active operational files is not exactly one and
	// when the query fails; callers treat 0 as "no active file".
	int activeFileNumber = 0;
	//  find the file that is active (should only be one!)
	String query = "SELECT CRG_FILE_NUMBER FROM CRGOWNER.CRG_FILENAME" +
	    " WHERE CRG_FILE_NUMBER<=" + NUM_OPERATIONAL_FILES + 
	    " AND CRG_ACTIVE_FLAG=1";
	try {
	    CachedResultSet rset = DbServer.Constants.ADBS.executeQuery(query);
	    if ( rset.size() != 1 ) {
		Util.pln("Unexpected # active file = " + rset.size() +
				   " found specified in database?");
		return 0;
	    }
	    while ( rset.next() ) {
		//  should be only one...
		activeFileNumber = rset.getInt(1);
	    }
	    rset.close();
	}
	catch(SQLException ex) {
	    collectionException = ex;
	    Util.pln("In File.fetchAll, error fetching files from database\n" + ex);
	    Util.pln("query = " + query);
	}
	return activeFileNumber;
    }

    public int getFileNumber()
    {
	return fileNumber;
    }
    public String getTitle() {
	return fileTitle;
    }
    public int getSequenceId(int index)
    {
	return sequenceIdList.get(index).id;
    }

    public Sequence getSequence(int id)
    {
	return (sequenceTable.get(new Integer(id)));
    }

    public Sequence getSequence(Integer id)
    {
	return (sequenceTable.get(id));
    }

    public ArrayList<Sequence> getSequenceList()
    {
	return sequenceList;
    }

    public Sequence getSequenceIndex(int index)
    {
        return (sequenceList.get(index));
    }

    
    public boolean isActiveFile()
    {
	return (activeFlag != 0) ? true : false;
    }
    public boolean isTecarOnly()
    {
	return (type != 0) ? true : false;
    }

    public int getGroupId(int index)
    {
	return groupIdList.get(index).id;
    }

    public Group getGroup(int id)
    {
        return getGroup(new Integer(id));
    }

    public Group getGroup(Integer id)
    {
        return (groupTable.get(id));
    }

    public Group getGroupAtIndex(int id)
    {
        return (groupList.get(id));
    }

    public void readDb()
    {
        // Fresh collections on every call, so a second readDb never mixes rows with an earlier
        // read, and lists already handed out keep their old contents.
        sequenceIdList = new ArrayList<IdList>();
        sequenceTable = new Hashtable<Integer,Sequence>();
        sequenceList = new ArrayList<Sequence>();
	groupIdList = new ArrayList<IdList>(30);
	groupTable = new Hashtable<Integer,Group>();
	groupList = new ArrayList<Group>(30);
	rampIdList = new ArrayList<IdList>(40);
	rampIdTable = new Hashtable<Integer,IdList>();
	rampList = new ArrayList<Ramp>(40);
	rampTable = new Hashtable<Integer,Ramp>();
        physicsTable = new Hashtable<Integer,SQLphysics>();
        physicsList = new ArrayList<SQLphysics>();


        boolean ok = false;
        IdList il;

        //  fetch all the group ID /NAMES for this file first, put them in the groupIdList
        String query = "SELECT CRG_GROUP_ID, CRG_GROUP_NAME FROM CRGOWNER.CRG_GROUP WHERE CRG_FILE_NUMBER = " + this.fileNumber + " ORDER BY CRG_GROUP_ID";
	if ( debug ) {
	    Util.pln(query);
	}
        try {
            CachedResultSet rset = DbServer.Constants.ADBS.executeQuery(query);
            while(rset.next()) {
                il = new IdList(rset);
                // Only groups whose id is in this fixed set go into groupIdList; the rest are read
                // but not loaded, and their physics rows are later skipped because they never
                // reach groupTable.
                if ( il.id == 4 || il.id == 14 || il.id == 3 || il.id == 22
                     || il.id == 23 || il.id == 25 || il.id == 26 || il.id == 15
                     || il.id == 16 || il.id == 17 || il.id == 18 || il.id == 20
                     || il.id == 21 || il.id == 6 || il.id == 7 || il.id == 30
                     || il.id == 13 || il.id == 24 || il.id == 19 || il.id == 10
                     || il.id == 12 || il.id == 5 || il.id == 8 || il.id == 9 ) 
                {
                    groupIdList.add(il);
                }
            }
            numGroups = rset.size();
            rset.close();
            ok = true;
        }
        catch (SQLException ex) {
            collectionException = ex;
            Util.pln("In File.readDb, error fetching group list from database\n" + ex);
            Util.pln("query = " + query);
        }

        //  fetch all the ramp ID/NAMEs for this file second, put them in the rampIdList
        query = "SELECT CRG_RAMP_ID, CRG_RAMP_NAME FROM CRGOWNER.CRG_RAMP WHERE CRG_FILE_NUMBER = " + this.fileNumber + " ORDER BY CRG_RAMP_ID";
        try {
            CachedResultSet rset = DbServer.Constants.ADBS.executeQuery(query);
            while(rset.next()) {
                // rampIdTable indexes the same IdList objects as rampIdList by ramp id.
                rampIdList.add((il = new IdList(rset)));
                rampIdTable.put(new Integer(il.id),il);
            }
            numRamps = rset.size();
            rset.close();
            ok = true;
        }
        catch (SQLException ex) {
            collectionException = ex;
            Util.pln("In File.readDb, error fetching ramp list from database\n" + ex);
            Util.pln("query = " + query);
        }



        //  fetch all the sequence ID/NAMEs for this file next, put them in the sequenceIdList
        query = "SELECT CRG_SEQUENCE_ID, CRG_SEQUENCE_NAME FROM CRGOWNER.CRG_SEQUENCE WHERE CRG_FILE_NUMBER = " + this.fileNumber + " ORDER BY CRG_SEQUENCE_ID";
        try {
            CachedResultSet rset = DbServer.Constants.ADBS.executeQuery(query);
            while(rset.next()) {
                sequenceIdList.add(new IdList(rset));
            }
            rset.close();
            ok = true;
        }
        catch (SQLException ex) {
            collectionException = ex;
            Util.pln("In File.readDb, error fetching sequence list from database\n" + ex);
            Util.pln("query = " + query);
        }


        //  get all the ramps
	IdList ril;
	// Each stage above catches its own SQLException, so these loops run on whatever id lists were
	// filled, possibly empty.
	Iterator<IdList> rampIterator = rampIdList.iterator();
	while(rampIterator.hasNext()) {
	    ril = rampIterator.next();
	    Ramp r = new Ramp(this.fileNumber,ril.id);
	    rampList.add(r);
	    // Keyed by the id the Ramp reports in rampInfo, which getRamp and compare() use for
	    // lookup.
	    rampTable.put(new Integer(r.rampInfo.id),r);
	    r.readDb();
	}

	//  fetch all the groups using the IDs in the id list
	IdList gid;
	Iterator<IdList> groupIterator = groupIdList.iterator();
        while(groupIterator.hasNext()) {
	    gid = groupIterator.next();
	    // A duplicate id is logged and kept out of the table and list, but its readDb still runs
	    // below.
	    Group g = Group.createGroup(this.fileNumber, gid.id, gid.name.trim());
	    if ( !groupTable.containsKey(new Integer(g.id)) ) {
		groupTable.put(new Integer(g.id),g);
		groupList.add(g);
            }
            else {
                Util.pln("Group " + g.name + " already exists in file's group hashtable!");
            }

	    //  now actually read the data belonging to the group
            g.readDb();
	}

	//  finally, fetch all the sequences using the IDs in the sequenceIdList
	Iterator<IdList> sequenceIterator = sequenceIdList.iterator();
        while(sequenceIterator.hasNext()) {
	    IdList sid = sequenceIterator.next();
	    Sequence s = new Sequence(this.fileNumber, sid.id, sid.name);
            // The sequence is read from the database before the duplicate check, so a duplicate id
            // still costs a full read.
            s.readDb(this.fileNumber);
            if ( ! sequenceTable.containsKey(new Integer(s.id)) ) {
                sequenceTable.put(new Integer(s.id),s);
                sequenceList.add(s);
            }
            else {
                Util.pln("Sequence " + s.name + " already exists in file's sequence hashtable!");
            }
        }


	//   NOW, make a DbServer call to actually fill each group (and table within the group)
        //   with all the values read from the CRG_PHYSICS table..
        Util.pln("Fetching the Physics Data from File # " + this.fileNumber);
        // Rows come back in CRG_INDEX order; physicsTable is keyed by that index, which compare()
        // uses to match rows between two files.
        query = "SELECT * FROM CRGOWNER.CRG_PHYSICS WHERE CRG_FILE_NUMBER = " + this.fileNumber + " ORDER BY CRG_INDEX";
        try {
            CachedResultSet rset = DbServer.Constants.ADBS.executeQuery(query);
            while ( rset.next() ) {
                SQLphysics p = new SQLphysics();
                p.fill(rset);
                // On a repeated index the first row is kept and the later one is only logged.
                if ( ! physicsTable.containsKey(new Integer(p.index)) ) {
                    physicsTable.put(new Integer(p.index),p);
                    physicsList.add(p);
                }
                else {
                    Util.pln("SQLphysics object index " + p.index + " already exists in file's physics hashtable!");
                }
            }
            rset.close();
        }
        catch (SQLException ex) {
            collectionException = ex;
            Util.pln("In File.readDb, error fetching physics from database\n" + ex);
            Util.pln("query = " + query);
        }
        //  Transfer all the data read from the result set to the 
	//  appropriate group(s)
	SQLphysics s;
	Group g;
	Iterator<SQLphysics> physicsIterator = physicsList.iterator();
        // Must run after the group loop: rows are dispatched through groupTable, so a group
        // missing from it means the row is dropped.
        while ( physicsIterator.hasNext() ) {
	    s = physicsIterator.next();
            // Rows with group id 1 are never passed to any group.
            if ( s.groupId == 1 ) {
                //  group id is invalid?!
            }
            else if ( groupTable.containsKey(new Integer(s.groupId)) ) {
                g = getGroup(s.groupId);
                g.fillData(s);
            }
	}
    }


    /**
     * rename - rename the database file by changing the title and
     * remark
     * 
     */
    public static boolean rename(int fileNumber, TitleBlock newTitle)
    {
	// Passes a null user to executeUpdate.
	return rename(fileNumber, newTitle, null);
    }
    
	/**
     * rename - rename the database file by changing the title and
     * remark
     * 
     */
    public static boolean rename(int fileNumber, TitleBlock newTitle,
				 String user)
    {
	boolean status = false;

	File f = getFile(fileNumber);
	
	//  make sure the input strings are within limits
	String TITLE = newTitle.fileTitle.substring(0,
				Math.min(newTitle.fileTitle.length(),35));
	String COMMENT = newTitle.fileComment.substring(0,
				Math.min(newTitle.fileComment.length(),35));
	//  only use 35 characters for the title and the remark
	String QUERY = "UPDATE APPDB.CRGOWNER.CRG_FILENAME" +
	    " SET CRG_FILE_TITLE = " + DbServer.SQLQuote(TITLE) + "," +
	    "CRG_FILE_COMMENT = " + DbServer.SQLQuote(COMMENT) + "," +
	    "CRG_LAST_MODIFIED = " + Util.clinksNow() +
	    " WHERE CRG_FILE_NUMBER = " + newTitle.fileNumber;
	
	int rowCount = 0;
	try {
	    rowCount = DbServer.Constants.ADBS.executeUpdate(user, QUERY);
	    Util.pln("row count from file name update = " + rowCount);
	}
	catch (SQLException ex) {
	    collectionException = ex;
	    Util.pln("In File.rename, error renaming database file");
	    Util.pln("query = " + QUERY);
	    ex.printStackTrace();
	    return false;
	}
	
	// Exactly one row must change; zero means no file with that number exists.
	if ( rowCount != 1 ) {
	    Util.pln("Rename of file " + newTitle.fileNumber + " unexpected row count = " + rowCount);
	    return false;
	}
	else {
            status = true;
        }
	
	return status;
    }
    
    /**
     * copy - copy a file to a new file number, maintaining all the
     * data that was associated with the first file
     * 
     */
    public static boolean copy(int file1, int file2)
    {
        return copy(file1, file2, null);
    }

    public static boolean copy(int file1, int file2, String user)
    {

	Util.pln("File.copy file1, file2 = " + file1 + ", " + file2);
	//  local data
	String QUERY = "EXECUTE APPDB.CRGOWNER.CRG_COPY_FILE_PROC @old_file_no=" + file1 + ", @new_file_no=" + file2;

	//  send the query to the db... we don't need the rowCount really
	int rowCount = 0;
	try {
	    // Success means only that the procedure call did not throw; rowCount is logged but not
	    // checked.
	    rowCount = DbServer.Constants.ADBS.executeUpdate(user, QUERY);
	    Util.pln("row count from file copy = " + rowCount);
	    return true;
	}
	catch (SQLException ex) {
	    collectionException = ex;
	    Util.pln("In File.copy, error copying database file");
	    Util.pln("query = " + QUERY);
	    ex.printStackTrace();
	    return false;
	}

    }


    /**
     * delete - delete a file that exists in the database
     * 
     */
    public static boolean delete(int fileNumber)
    {
	Util.pln("In File.delete");
	
	//  first check to see if the file is the same as the active file...don't allow the destruction of the active file by error!
	int activeFileNumber = getActiveFileNumber();
	// Compared against a fresh database read, not the cached activeFlag.
	if ( activeFileNumber == 0 || fileNumber == activeFileNumber ) {
	    Util.pln("Can't delete the active file!!");
	    return false;
	}
	
	//  execute the appropriate stored procedure on the database
	//  local data
	String QUERY = "EXECUTE APPDB.CRGOWNER.CRG_DELETE_FILE_PROC @file_no=" + fileNumber;
	int rowCount = 0;
	try {
	    // Deletes in the database only; the entry stays in fileTable until the next fetchAll.
	    rowCount = DbServer.Constants.ADBS.executeUpdate(QUERY);
	    Util.pln("row count from file delete = " + rowCount);
	    return true;
	}
	catch (SQLException ex) {
	    collectionException = ex;
	    Util.pln("In File.delete, error deleting database file");
	    Util.pln("query = " + QUERY);
	    ex.printStackTrace();
	    return false;
	}
    }
    
    /**
     * makeHepArchive - make a HEP archive for the user using a
     * specified file number.  Make a copy of the active file
     * into this archive store file and then rename it.
     * 
     */
    public static boolean makeHepArchive(int storeNumber, String user)
    {
	//  local data
	boolean status = false;
	
	//  first check to see if the file is below the lowest possible archive
	//  file number
	if ( storeNumber < HEP_ARCHIVE_NUMBER ) {
	    Util.pln("Can not make an HEP archive for that file number!");
	    return false;
	}
	
	//  check to see if this file already exists in the database and
	//  if it does return an error since we do not want to overwrite a HEP
	//  archive
	if ( hepArchiveExists(storeNumber) == true ) {
	    Util.pln("File with file number = " + storeNumber + " already exists!");
	    return false;
	}
	
	//  find out which file is really active
	int activeFileNumber = getActiveFileNumber();
	Util.pln("In makeHepArchive, active file # = " + activeFileNumber);
	
	//  execute the copy file command if there is an active file
	if ( activeFileNumber != 0 ) {
	    status = copy(activeFileNumber,storeNumber,user);
	}
	else {
	    return false;
	}
	if ( status == false ) {
	    return false;
	}
	//  do a fetch on the new title block to get the values for creating the new title
        //  block where we can change the file number, title and comment
	status = fetchTitleBlock(storeNumber);
	if ( status == false ) {
	    Util.pln("Fetch of file # " + storeNumber + " FAILED!");
	    return status;
	}
	else {
	    File newFile = getFile(storeNumber);
	    TitleBlock newTitle = newFile.titleBlock;
	    newTitle.fileNumber = storeNumber;
	    // For store 3005 this gives "HEP Store 3005 Archive", 22 characters, under the
	    // 35-character limit in rename; the comment carries over from the active file.
	    newTitle.fileTitle = "HEP Store " + storeNumber + " Archive";
	    // If this fails, the copied file stays in the database under its original title.
	    status = rename(storeNumber,newTitle,user);
	}
	return status;
    }

    
    /**
     * getActiveFile - fetch the active file from the database and
     * read all of its data
     * 
     */
    public static File getActiveFile()
    {
	File f;

	//  first get the active file number by querying the DB
	int ACTIVE_FILE_NUMBER = getActiveFileNumber();
	//  delete the file associated with this file number
	f = getFile(ACTIVE_FILE_NUMBER);
	if ( f != null ) {
	    fileTable.remove(new Integer(ACTIVE_FILE_NUMBER));
	    f = null;
	}
	//  do the fetch of the file
	boolean status = false;
	//  local data
	String query = "SELECT " + File.selectString +
	" FROM CRGOWNER.CRG_FILENAME" +
	" WHERE CRG_FILE_NUMBER="  + ACTIVE_FILE_NUMBER +
	" ORDER BY CRG_FILE_NUMBER";
	try {
	    CachedResultSet rset = DbServer.Constants.ADBS.executeQuery(query);
	    if ( rset.size() == 0 ) {
		status = false;
	    }
	    else {
		f = new File();
		rset.next();
		f.fill(rset);
		status = true;
	    }
	    rset.close();
	}
	catch(SQLException ex) {
	    collectionException = ex;
	    Util.pln("In File.getActiveFile, error fetching file from database\n" + ex);
	    Util.pln("query = " + query);
	}
	f.readDb();
	return f;
    }

    public static boolean compare()
    {
	boolean filesEquivalent = true;
	SelectFileDialog fd1 = new SelectFileDialog("Select first file to compare");
	Integer fileNum1 = fd1.getSelectedFileNumber();
	if ( fileNum1 == null ) {
	    //  somebody cancelled...
	    Util.pln("File compare cancelled!");
	    return false;
	}
	SelectFileDialog fd2 = new SelectFileDialog("Select second file to compare");
	Integer fileNum2 = fd2.getSelectedFileNumber();
	if ( fileNum2 == null ) {
	    //  somebody cancelled...
	    Util.pln("File compare cancelled!");
	    return false;
	}
	if ( fileNum1.equals(fileNum2) ) {
	    Util.pln("File 1 and File 2 are the same file - compare cancelled");
	    return false;
	}
	// open a simple message window to send results to instead of sysout
	CompareResultsFrame compareFrame = new CompareResultsFrame();
	compareFrame.print("Comparing files " + fileNum1 + " and " + fileNum2);

	File file1, file2;
	// Both numbers are looked up in the cache, so the files must already be loaded there; both are
	// then fully reread from the database.
	file1 = File.getFile(fileNum1);
	file1.readDb();
	file2 = File.getFile(fileNum2);
	file2.readDb();
	
	//   we had better have at least a set of the same PHYSICS!
	Util.pln("\nComparing files " + fileNum1 + " and " + fileNum2);
	int size1 = file1.physicsList.size();
	int size2 = file2.physicsList.size();

	// Differing physics counts end the compare before any row-by-row check.
	if ( size1 != size2 ) {
	    Util.pln("Compare failed - differing # of physics entries");
	    compareFrame.print("Compare failed - differing # of physics entries");
	    compareFrame.print("File " + fileNum1 + " = " + size1 + 
			       "  " +
			       "File " + fileNum2 + " = " + size2);
		return false;
	}
	
	SQLphysics s1, s2;
	Group g;
	Ramp r;
	Physics p;

	Iterator<SQLphysics> physicsIterator = file1.physicsList.iterator();
	while ( physicsIterator.hasNext() ) {
	    s1 = physicsIterator.next();
	    // Rows are paired by CRG_INDEX, not by list position; names printed for a difference come
	    // from file1's groups and ramps.
	    s2 = file2.physicsTable.get(new Integer(s1.index));
	    if ( !s1.equals(s2) ) {
		g = file1.getGroup(s1.groupId);
		if ( g == null ) {
		    compareFrame.print("\nFile compare fails - difference in ");
		    compareFrame.print("\tGROUP ID = " + s1.groupId + "    PARAMETER ID = " + s1.paramId);
		    filesEquivalent = false;
		    continue;
		}
		p = g.getPhysicsTable().get(new Integer(s1.paramId));
		r = file1.getRamp(s1.rampId);
		compareFrame.print("\nFile compare fails - difference in ");
		compareFrame.print("\tGROUP = " + g.getName() + "    PARAMETER = " + p.getName());
		compareFrame.print("\tRAMP  = " + r.getName());
		filesEquivalent = false;
	    }
	}
	compareFrame.print("\nFiles equivalent? = " + filesEquivalent);
	Util.pln();
	return filesEquivalent;
    }
	
    
    public void listAllGroups()
    {
	IdList gid;
	Iterator<IdList> groupIterator = groupIdList.iterator();
        while(groupIterator.hasNext()) {
	    gid = groupIterator.next();
	    Util.pln("Group ID = " + gid.id + "  " + gid.name);
	}
    }

    public void listAllRamps()
    {
	IdList rid;
	Iterator<IdList> rampIterator = rampIdList.iterator();
        while(rampIterator.hasNext()) {
	    rid = rampIterator.next();
	    Util.pln("Ramp ID = " + rid.id + "  " + rid.name);
	}
    }

    public void listAllSequences()
    {
	IdList sid;
	Iterator<IdList> sequenceIterator = sequenceIdList.iterator();
	while(sequenceIterator.hasNext()) {
	    sid = sequenceIterator.next();
	    Util.pln("Sequence ID = " + sid.id + "  " + sid.name);
	}
    }

    protected Ramp getRamp(int id)
    {
	return getRamp(new Integer(id));
    }

    protected Ramp getRamp(Integer id)
    {
        return (rampTable.get(id));
    } 
    
    protected ArrayList<IdList> getGroupIdList() {
	return groupIdList;
    }
    
    class IdList {
    	int id;
    	String name;
    	/**
    	 * Reads column 1 as the id and column 2 as the name, so every query feeding IdList must
    	 * select id first, then name.
    	 */
    	IdList(CachedResultSet rset) {
    	    int c = 1;
    	    id = rset.getInt(c++);
    	    name = rset.getString(c++);
    	}
    	public String toString() {
    	    return "Id = " + id + "    Name = " + name;
    	}
        }
    
    /**
     * Holds its own copy of a file's number, title and comment; edits here do not change the
     * owning File until passed to rename().
     */
    class TitleBlock implements Cloneable
    {
	int fileNumber;
	String fileTitle;
	String fileComment;
	
	TitleBlock(File f) {
	    fileNumber = f.fileNumber;
	    fileTitle = f.fileTitle;
	    fileComment = f.fileComment;
	}

	// New constructor to allow a title block to be built
	// for a new file or existing file when there is a
	// database problem
	TitleBlock(int fileNumber, String title, String comment)
	{
	    this.fileNumber = fileNumber;
	    this.fileTitle = title;
	    this.fileComment = comment;
	}

	void display()
	{
	    final JDialog dialog =
                new JDialog(new JFrame(),"File " + fileNumber + " Title Block",true);
	    JPanel pane = (JPanel) dialog.getContentPane();
	    pane.setLayout(new PackedGridLayout(0,1,0,0,3));

	    JPanel blockP = new JPanel();
	    blockP.setLayout(new PackedGridLayout(0,2,5,5,3));

	    blockP.add(new JLabel("Title"));
	    final JTextField titleF = new JTextField(fileTitle,36);
	    titleF.setHorizontalAlignment(JTextField.RIGHT);
	    blockP.add(titleF);
	
	    blockP.add(new JLabel("Comment"));
	    final JTextField commentF = new JTextField(fileComment,36);
	    commentF.setHorizontalAlignment(JTextField.RIGHT);
	    blockP.add(commentF);
	
	    JOptionPane optionP = new JOptionPane(null,
						  JOptionPane.PLAIN_MESSAGE,JOptionPane.DEFAULT_OPTION,null);
	    // The listener does not check which property changed; any change copies both text fields
	    // back and closes the dialog.
	    optionP.addPropertyChangeListener(new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent e) {
		    fileTitle = titleF.getText();
		    fileComment = commentF.getText();
		    dialog.setVisible(false);
		}
	    });
	
	    pane.add(blockP);
	    pane.add(optionP);
	
	    dialog.pack();
	    dialog.setVisible(true);
	}
	
	protected Object clone()
	throws CloneNotSupportedException
	{
	    // Object.clone copies the fields; since they are an int and two Strings, the clone can be
	    // edited without affecting the original.
	    return super.clone();
	}
    }
    
    private static class CompareResultsFrame extends JSimpleControlsFrame {
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so all CompareResultsFrame instances share the area created by the latest jbInit
	 * call.
	 */
	private static MessageArea messageArea;
	CompareResultsFrame()
	{
	    Util.pln("In CompareResultsFrame constructor...");
	}
	
	/**
	 * jbInit - initialize the compare results window
	 */
	protected void jbInit()
	{
	    Util.pln("In CompareResultsFrame.jbInit()...");
	    setTitle("Compare File Results");
	    messageArea = new MessageArea("",25,60);
	    messageArea.textArea().setEditable(false);
	    JScrollPane messagePane = new JScrollPane(messageArea.textArea(),
		     							JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
		     							JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	    getContentPane().add(messagePane);
	    pack();
	}
	
	/**
	 * print - print a string onto the message box
	 * 
	 */
	protected void print(String text)
	{
	    MessageArea.printMessage(text);
	    // Repacks after every message so the window resizes to fit the new text.
	    pack();
	}
    }

    public static void main(String args[])
    {
	Util.pln("In File main method.");	
	File activeFile = File.getActiveFile();
	Util.pln("Returned file # = " + activeFile.getFileNumber());
	Group g = activeFile.getGroup(12);
	g.listCardsInGroup();
    }

}
