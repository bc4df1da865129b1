/*
 * Stores named state machine entries in a relational database reached through DbServer. A setup
 * table lists each entry's id, type, name and row counts. Data, display and position tables hold
 * its doubles in rows of NUM_DATA_COLUMNS values keyed by dataIndex, and each id owns a block of
 * MAX_ROWS indexes. setup() loads the setup table into an in-memory cache that every lookup, read
 * and id allocation consults, so it must be called first. Writes build SQL text with the private
 * helpers and send it as BEGIN TRAN ... COMMIT TRAN batches that delete the id's rows before
 * inserting new ones.
 */
package gov.velvetro.controls.applications.FiniteStateMachines.FsmEmulator;

import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

public class FsmDataBaseHandler implements DbServer.Constants, Serializable {
    private static final long serialVersionUID = 1L;

    public static final String   S_SETUP_TABLE    = "appdb.jsmith.fsmSetup";
    public static final String   S_DATA_TABLE     = "appdb.jsmith.fsmData";
    public static final String   S_DISPLAY_TABLE  = "appdb.jsmith.fsmDisplayData";
    public static final String   S_POSITION_TABLE = "appdb.jsmith.fsmPositionData";
    public static final String   S_USER           = "jsmith";
    public static final String   P_SETUP_TABLE    = "mjones.fsmSetup";
    public static final String   P_DATA_TABLE     = "mjones.fsmData";
    public static final String   P_DISPLAY_TABLE  = "mjones.fsmDisplayData";
    public static final String   P_POSITION_TABLE = "mjones.fsmPositionData";
    public static final String   P_USER           = "mjones";
    public static final String   PASSWORD         = "CHANGE_ME";
    public static       String   S_SETUP_SQL      = "SELECT * FROM "+S_SETUP_TABLE;
    public static       String   P_SETUP_SQL      = "SELECT * FROM "+P_SETUP_TABLE;
    /**
     * The first four columns fill id, type, name and nRows; the remaining five are read in order
     * into the unused array, and writeSetupSql writes exactly five of them back.
     */
    public static final String   SETUP_COLUMNS[]  = { "id", "type","name", "nRows", "unused1", "unused2", "unused3","unused4", "unused5" };
    public static final String   DATA_COLUMNS[]   = { "dataIndex", "data" };
    /**
     * Values per stored row. Each row also has dataIndex first, so values are read from JDBC
     * column 2 onward.
     */
    public static final int      NUM_DATA_COLUMNS = 200;
    public static final int      MAX_ENTRIES      = 1024;
    /**
     * Size of each id's dataIndex block, and the largest id getNewId will hand out.
     */
    public static final int      MAX_ROWS         = 65536;
    /**
     * Rows fetched per SELECT when reading.
     */
    public static final int      MAX_ROWS_READ    = 20;
    /**
     * Rows inserted per statement when writing, i.e. 4000 values.
     */
    public static final int      MAX_ROWS_SENT    = 20;
    public static final int      TYPE_IS_FSM        = 1;
    public static final int      TYPE_IS_STATE      = 2;
    public static final int      TYPE_IS_TRANSITION = 3;
    public static final int      TYPE_IS_ACTION     = 4;
    public static final int      TYPE_IS_FUNCTION   = 5;
    /**
     * Cache of setup rows, null until setup() succeeds.
     */
    private transient SetupClass    setup[]           = null;


    /**
     * Loads every setup row into the cache, replacing it only after the whole result has been
     * read.
     */
    public void setup() throws Exception {
	try {
	    DbServer  dbServer = DbServer.getDbServer("adbs");
		Connection connection = dbServer.getConnection(P_USER,PASSWORD);
	    try {
		Statement statement = connection.createStatement();
		ResultSet result = statement.executeQuery(P_SETUP_SQL);
		int       index  = 0;
		int       col    = 0;
		// Starts with room for MAX_ENTRIES setup rows and grows as needed.
		SetupClass tmp[] = new SetupClass[MAX_ENTRIES];
		while( result.next() ) {
		    int  id      = 0;
		    int  type    = 0;
		    String name  = null;
		    int  nRows   = 0;
		    // Sized 9 - 4 = 5 to hold the trailing setup columns.
		    int  unused[]= new int[SETUP_COLUMNS.length-4];
		    for( col = 0; col<SETUP_COLUMNS.length; col++ )
			switch( col ) {
			case 0:
			    id = result.getInt( SETUP_COLUMNS[col] );
			    break;
			case 1:
			    type = result.getInt( SETUP_COLUMNS[col] );
			    break;
			case 2:
			    name = result.getString( SETUP_COLUMNS[col] );
			    break;
			case 3:
			    nRows= result.getInt( SETUP_COLUMNS[col] );
			    break;
			default:
			    unused[col-4]=result.getInt( SETUP_COLUMNS[col] );
			    break;
			}
		    // Doubles the buffer when full, so the 1025th row grows it from 1024 to 2048 slots; it
		    // is trimmed to the exact count afterwards.
		    if( index == tmp.length )
			tmp = Arrays.copyOf( tmp, tmp.length*2 );
		    tmp[index++] = new SetupClass( id, type, name, nRows, unused );
		}
		setup = new SetupClass[index];
		for( int i=0; i<index;i++ )
		    setup[i] = tmp[i];
	    } finally {
		// Closed in finally so a failed query still releases the connection.
		connection.close();
	    }
	} catch( Exception exception ) {
	    throw exception;
	}
    }

    /**
     * Returns the names of cached entries of the given type, in cache order. The result is empty
     * when none match.
     */
    public String[] read( int type ) throws Exception {
	if( setup == null ) 
	    throw new Exception("Empty Setup Table");
	String[] name = new String[setup.length];
	int index = 0;
	for( int i=0; i<setup.length; i++ ) 
	    if( type == setup[i].getType() ) {
		name[index++] = new String( setup[i].getName() );
	    }
	String[] tab = new String[index];
	for( int i=0; i<index; i++ )
	    tab[i] = new String( name[i] );
	return tab;
    }

    private double[] read(boolean usingDataTable, int type, String name ) 
	throws Exception {
	String table = usingDataTable ? P_DATA_TABLE : P_DISPLAY_TABLE;
	try {
	    return read( table, type, name );
	} catch( Exception exception ) {
	    throw exception;
	}
    }

    /**
     * The row count depends on the table. The data table uses nRows, the display table unused[0]
     * and the position table unused[1], matching where the write methods store them.
     */
    private double[] read( String table, int type, String name ) 
	throws Exception {
	DbServer dbServer=null;
	
	if( setup == null ) 
	    throw new Exception("Empty Setup Table");
	try {
	    int value   = 0;
	    int index   = findIndex( type, name );
	    int nRows   = table.equalsIgnoreCase(P_DATA_TABLE) ? 
		setup[index].getNrows() : 
		table.equalsIgnoreCase(P_DISPLAY_TABLE) ?
		setup[index].getUnused(0) : setup[index].getUnused(1);
	    int id      = setup[index].getId();
	    // Buffer covers whole rows, so the zero padding of a last partial row is returned too.
	    double data[]   = new double[nRows*NUM_DATA_COLUMNS];
	    double values[] = data;
	    dbServer = DbServer.getDbServer("adbs");
	    Connection connection = dbServer.getConnection(P_USER, PASSWORD);
	    try {
		Statement statement = connection.createStatement();
		int i = 0;
		int more = values==null?0:1;
		// rows of an entry are indexed from MAX_ROWS*id+1; fetch them MAX_ROWS_READ at a time
		while( more != 0 ) {
		    // Example for id 3: batch 0 selects dataIndex 196609 to 196628, and batch 1 selects
		    // 196629 to 196648.
		    int show = MAX_ROWS*id+MAX_ROWS_READ*i+1;
		    int hide = MAX_ROWS*id+MAX_ROWS_READ*(i+1);
		    String sql = "SELECT * FROM " + table + " WHERE dataIndex BETWEEN " + 
			show + " AND " + hide;
		    ResultSet result = statement.executeQuery(sql);
		    while( more!=0 && result.next() ) {
			int col = 0;
			while( more!=0 && col < NUM_DATA_COLUMNS ) {
			    // JDBC columns are 1-based, and column 1 is dataIndex, so col+2 maps to the value
			    // columns.
			    values[value++] = result.getDouble(col+2);
			    col++;
			    // Reading stops as soon as the buffer is full, even in the middle of a row.
			    more = value < values.length ? 1 : 0;
			}
		    }
		    if( more != 0 ) {
			// Fetches another batch only while the batches so far cover fewer than nRows rows. For
			// nRows 45, batches 0 to 2 are read and the loop stops when 60 is not below 45.
			if( ++i*MAX_ROWS_READ < nRows ) {
			    more = 1;
			} else {
			    more = 0;
			}
		    }
		}
	    } finally {
		connection.close();
	    }
	    return values;
	} catch( Exception exception ) {
	    throw exception;
	}
    }

    /**
     * Returns the data-table values in [0] and the display-table values in [1] for an entry of
     * type TYPE_IS_FSM.
     */
    public double[][] read( String name ) throws Exception {
	double values[][] = new double[2][];
	try {
	    values[0] = read(true, TYPE_IS_FSM, name );
	    values[1] = read(false, TYPE_IS_FSM, name );
	    return values;
	} catch( Exception exception ) {
	    throw exception;
	}
    }

    public double[] read( int type, int id ) throws Exception {
	try {
	    return read( true, type, id );
	} catch( Exception exception ) {
	    throw exception;
	}
    }

    public double[] read( int type, String name ) throws Exception {
	try {
	    return read( P_POSITION_TABLE, type, name );
	} catch( Exception exception ) {
	    throw exception;
	}
    }

    /**
     * Resolves the id to its cached name, then reads by name; an unknown id throws from findIndex.
     */
    public double[] read( boolean usingData, int type, int id ) throws Exception {
	try {
	    int index = findIndex( type, id );
	    return read( usingData, type, setup[index].getName() );
	} catch( Exception exception ) {
	    throw exception;
	}
    }

    /**
     * Stores position values under a new id. The row count is rounded up, so 450 values give 3
     * rows. The count goes into unused[1], while nRows is written as 0.
     */
    public void write( int type, String name, double[] values )
	throws Exception {
	boolean found = isNameFound( type, name );
	if( found ) 
	    throw new Exception( name + " Already in DataBase" );
	try {
	    int id    = getNewId();
	    double[] data = values;
	    int nRows = (values.length)%NUM_DATA_COLUMNS==0 ?
		(values.length/NUM_DATA_COLUMNS) :
		(values.length/NUM_DATA_COLUMNS)+1 ;
	    int unused[] = { 0, nRows, 0, 0, 0 };
	    // The private write records the setup row as TYPE_IS_FSM whatever type was passed here.
	    write( id, name, 0, unused, data );
	} catch( Exception exception ) {
	    throw exception;
	}
    }

    /**
     * Stores data and display values under a new id. A null disp gives 0 display rows, and the
     * display row count is kept in unused[0].
     */
    public void write( int type, String name, double[] dat, double[] disp )
	throws Exception {
	boolean found = isNameFound( type, name );
	double[] data = dat;
	double[] disp_ = disp;
	if( found ) 
	    throw new Exception( name + " Already in DataBase" );
	try {
	    int id = getNewId();
	    int len   = disp==null ? 0 : disp.length;
	    int nRows = data.length%NUM_DATA_COLUMNS==0 ? 
		data.length/NUM_DATA_COLUMNS : data.length/NUM_DATA_COLUMNS+1;
	    int d_Rows= len%NUM_DATA_COLUMNS==0 ?
		len/NUM_DATA_COLUMNS : len/NUM_DATA_COLUMNS+1;
	    int unused[] = { d_Rows, 0, 0, 0, 0 };
	    write( id, type, name, nRows, unused, data, disp_ );
	} catch( Exception exception ) {
	    throw exception;
	}
    }

    /**
     * Reuses the entry's id, so the delete and insert in write replace its position rows.
     * getUnused returns the cached array itself, so setting unused[1] also changes the cached
     * entry.
     */
    public void overWrite( int type, String name, double[] dat) 
	throws Exception {
	boolean found = isNameFound( type, name );
	double data[] = dat;
	if( !found ) 
	    throw new Exception( name + " Not found in DataBase" );
	try { 
	    int index    = findIndex( type, name );
	    int id       = setup[index].getId();
	    int nRows = data.length%NUM_DATA_COLUMNS==0 ? 
		data.length/NUM_DATA_COLUMNS : data.length/NUM_DATA_COLUMNS+1;
	    int nRows_   = setup[index].getNrows();
	    int[] unused = setup[index].getUnused();
	    unused[1] = nRows;
	    write( id, name, nRows_, unused, data );
	} catch( Exception exception ) {
	    throw exception;
	}
    }

    /**
     * Same replacement for data and display values; unused[0] is updated in the cached array as
     * well.
     */
    public void overWrite( int type, String name, double[] dat, double[] disp) 
	throws Exception {
	boolean found = isNameFound( type, name );
	double[] data = dat;
	double[] disp_ = disp;
	if( !found ) 
	    throw new Exception( name + " Not found in DataBase" );
	try { 
	    int index = findIndex( type, name );
	    int id    = setup[index].getId();
	    int length[] = { data.length, disp==null ? 0 : disp.length };
	    int nRows = length[0]%NUM_DATA_COLUMNS==0 ? 
		length[0]/NUM_DATA_COLUMNS : length[0]/NUM_DATA_COLUMNS+1;
	    int dRows = length[1]%NUM_DATA_COLUMNS==0 ?
		length[1]/NUM_DATA_COLUMNS : length[1]/NUM_DATA_COLUMNS+1;
	    int unused[] = setup[index].getUnused();
	    unused[0] = dRows;
	    write( id, type, name, nRows, unused, data, disp_ );
	} catch( Exception exception ) {
	    throw exception;
	}
    }

    /**
     * Replaces only the setup row under the same id, keeping its row counts. Data rows are keyed
     * by id, so they stay attached.
     */
    public void reName( int type, String name, String newName )
	throws Exception {
	boolean found = isNameFound( type, name );
	if( !found ) 
	    throw new Exception( name + " Not found in DataBase" );
	
	found = isNameFound( type, newName );
	if( found ) 
	    throw new Exception( newName + " Already Exists in DataBase" );
	
	try {
	    DbServer dbServer = null;
	    dbServer = DbServer.getDbServer("adbs");
	    Connection connection = dbServer.getConnection(P_USER, PASSWORD);
	    try {
		Statement statement = connection.createStatement();
		String sql = "";
		int index = findIndex( type, name );
		int id = setup[index].getId();
		int nRows = setup[index].getNrows();
		int[] unused = setup[index].getUnused();
		sql = sql.concat("BEGIN TRAN ").concat(deleteSetupSql(id)).
		    concat(writeSetupSql(id, type, newName, nRows, unused)).
		    concat(" COMMIT TRAN");
		statement.executeUpdate(sql);
	    } finally {
		connection.close();
	    }
	} catch( Exception exception ) {
	    throw exception;
	}
    }

    /**
     * The first statement opens the transaction and deletes the setup row and both data ranges for
     * the id. It then inserts the new setup row and the first data batch. COMMIT TRAN rides on the
     * last display batch, so one transaction spans several executeUpdate calls on this connection.
     * For 4500 data values, data statements start at offsets 0 and 4000.
     */
    private void write( int id, int type, String name, int nRows, 
			int[] unused, double[] data, double[] disp ) 
	throws Exception {	
	try {
	    DbServer dbServer = null;
	    dbServer = DbServer.getDbServer("adbs");
	    Connection connection = dbServer.getConnection(P_USER, PASSWORD);
	    try {
		Statement statement = connection.createStatement();

		// write data 
		String sql;
		int i = 0;
		int more = 1;
		while( more != 0 ) {
		    sql = "";
		    if( i == 0 )
			sql = sql.concat("BEGIN TRAN ").concat(deleteSetupSql(id)).
			    concat(deleteDataSql(true, id)).
				concat(deleteDataSql(false, id)).
				    concat(writeSetupSql(id, type, name, nRows, unused));
		    sql = sql.concat(writeDataSql( true, id, i, data));
		    i  += MAX_ROWS_SENT*NUM_DATA_COLUMNS;
		    more = data==null ? 0 : i<data.length ? 1 : 0;
		    statement.executeUpdate(sql);
		}
		// write disp 
		i = 0;
		more = 1;
		while( more != 0 ) {
		    sql = "";
		    sql = sql.concat(writeDataSql( false, id, i, disp));
		    i += MAX_ROWS_SENT*NUM_DATA_COLUMNS;
		    // With disp null, one statement runs carrying only COMMIT TRAN.
		    more = disp==null ? 0 : i<disp.length ? 1 : 0;
		    if( more == 0 )
			sql = sql.concat(" COMMIT TRAN");
		    statement.executeUpdate(sql);
		}
	    } finally {
		connection.close();
	    }
	} catch( Exception exception ) {
	    throw exception;
	}
    }

    /**
     * Same batching as the data and display write, for the position table alone; the commit is
     * appended to the last batch.
     */
    private void write( int id, String name, int nRows, int[] unused, 
			double[] data ) throws Exception {	
	int type = TYPE_IS_FSM;
	try {
	    DbServer dbServer = null;
	    dbServer = DbServer.getDbServer("adbs");
	    Connection connection = dbServer.getConnection(P_USER, PASSWORD);
	    try {
		Statement statement = connection.createStatement();
		int i;
		String sql;
		int more = 1;
		// write position data 
		i = 0;
		more = 1;
		while( more != 0 ) {
		    sql = "";
		    if( i == 0 )
			sql = sql.concat("BEGIN TRAN ").
			    concat(deleteSetupSql(id)).
			    concat(deleteDataSql(P_POSITION_TABLE, id)).
				concat(writeSetupSql(id, type, name, nRows, unused));
		    sql = sql.concat(writeDataSql(P_POSITION_TABLE, id, i, data));
		    i  += MAX_ROWS_SENT*NUM_DATA_COLUMNS;
		    more = data==null ? 0 : i<data.length ? 1 : 0;
		    if( more == 0 )
			sql = sql.concat(" COMMIT TRAN");
		    statement.executeUpdate(sql);
		}
	    } finally {
		connection.close();
	    }
	} catch( Exception exception ) {
	    throw exception;
	}
    }

    /**
     * Removes the setup row and the id's ranges in all three value tables in one transaction.
     */
    public void delete( int type, String name ) throws Exception {
	boolean found = isNameFound( type, name );
	if( !found ) 
	    throw new Exception( name + " Not found in DataBase" );
	try {
	    DbServer dbServer = null;
	    dbServer = DbServer.getDbServer("adbs");
	    Connection connection = dbServer.getConnection(P_USER, PASSWORD);
	    try {
		Statement statement = connection.createStatement();
		
		String sql = "";
		int index= findIndex( type, name );
		int id   = setup[index].getId();
		sql = sql.concat("BEGIN TRAN ").concat(deleteSetupSql(id)).
		    concat(deleteDataSql(true,id)).
			concat(deleteDataSql(false,id)).
			    concat(deleteDataSql(P_POSITION_TABLE,id)).
				concat(" COMMIT TRAN");
		statement.executeUpdate(sql);
	    } finally {
		connection.close();
	    }
	} catch( Exception exception ) {
	    throw exception;
	}
    }

    /**
     * Returns 0 when the entry is not cached.
     */
    public int getId( int type, String name ) {
	int id  = 0;
	try {
	    int index = findIndex( type, name );
	    id = setup[index].getId();
	} catch( Exception exception ) { }

	return id;
    }

    /**
     * Returns null when no cached entry has this type and id.
     */
    public String getName( int type, int id ) {
	String name = null;
	try {
	    int index = findIndex( type, id );
	    name = new String( setup[index].getName() );
	} catch( Exception exception ) { }

	return name;
    }

    /**
     * Compares the type and trimmed names; a null cache gives false.
     */
    public boolean isNameFound( int type, String name ) {
	boolean found = false;
	int index = 0;
	while( setup != null && !found && index < setup.length ) {
	    found = (setup[index].getType() == type) &&
		(setup[index].getName().trim().equals( name.trim()));
	    index++;
	}
	return found;
    }

    /**
     * Returns the first cached row matching the type and trimmed name, and throws when none
     * matches or the cache is null.
     */
    private int findIndex( int type, String name ) throws Exception {
	int index = 0;
	boolean found = false;
	for( int i=0; setup!=null && !found && i<setup.length; i++ ) {
	    found = (setup[i].getType() == type) &&
		(setup[i].getName().trim().equals( name.trim()));
	    index = found ? i : index;
	}
	if( !found )
	    throw new Exception( name + " Not Found" );
	return index;
    }

    private int findIndex( int type, int nameId ) throws Exception {
	int index = 0;
	boolean found = false;
	for( int i=0; setup!=null && !found && i<setup.length; i++ ) {
	    found = (setup[i].getType() == type) &&
		setup[i].getId()== nameId;
	    index = found ? i : index;
	}
	if( !found )
	    throw new Exception( "ID " + nameId + " Not Found" );
	return index;
    }

    /**
     * Returns the smallest id from 1 that is not in the cache, otherwise length+1. For example,
     * ids 1,2,4 give 3, in any order.
     */
    private int getNewId() throws Exception {
	int id = setup==null ? 1 : setup.length+1;
	// With n cached entries, at most n of the ids 1 to n+1 can be taken, so a free one is always
	// found. Ids at or above n+1 are ignored.
	boolean used[] = new boolean[id+1];
	for( int i=0; setup!=null && i<setup.length; i++ ) {
	    int used_id = setup[i].getId();
	    if( used_id >= 1 && used_id < id )
		used[used_id] = true;
	}
	// Scanning downward leaves the smallest free id in id.
	for( int i=id-1; i>=1; i-- )
	    if( !used[i] )
		id = i;
	if( id > MAX_ROWS )
	    throw new Exception("Out Of Fsm Space");
	return id;
    }

    
    private String deleteSetupSql( int id ) {
	return "DELETE FROM "+ P_SETUP_TABLE + " WHERE id = " + id;
    }

    private String deleteDataSql( boolean usingDataTable, int id ) {
	String  table = usingDataTable ? P_DATA_TABLE : P_DISPLAY_TABLE;
	return deleteDataSql( table, id );
    }
    /**
     * Range is inclusive on both ends; for id 2 it covers 131072 through 196608.
     */
    private String deleteDataSql( String table, int id ) {
	return "DELETE FROM "+table+" WHERE " + DATA_COLUMNS[0] + " BETWEEN " +
	    (MAX_ROWS*id) + "  AND " + (MAX_ROWS*(id+1));
    }

    /**
     * Values follow SETUP_COLUMNS order, and the name goes through DbServer.PQLQuote.
     */
    private String writeSetupSql( int id, int type, String name, int nRows, int unused[] ) {
	return "INSERT INTO "+ P_SETUP_TABLE + " VALUES( "
	    + id + ", " + type + "," + DbServer.PQLQuote(name) + ", " + nRows + ", "+ 
	    unused[0]+ ", " + unused[1] + ", " + unused[2] + ", " + unused[3] + ", " + 
	    unused[4] + ")";
    }

    private String writeDataSql( boolean usingDataTable, int id, int index, double[] data ) {
	String  table = usingDataTable ? P_DATA_TABLE : P_DISPLAY_TABLE;
	return writeDataSql( table, id, index, data );
    }

    /**
     * Builds up to MAX_ROWS_SENT INSERT statements, starting at value offset index, and returns an
     * empty string for null data. The row key is MAX_ROWS*id + index/NUM_DATA_COLUMNS + 1, so id 1
     * at offset 4000 gives 65557. Callers pass multiples of 4000, which keeps rows aligned.
     */
    private String writeDataSql( String table, int id, int index, double[] data ) {
	String stringText = "";
	int j = 0;
	boolean nullFix = data!=null ? true : false;
	while( nullFix ) {
	    int col = 0;
	    boolean full = true;
	    String text = "INSERT INTO " + table + " VALUES(" + 
		(MAX_ROWS*id+index/NUM_DATA_COLUMNS+1) ;
	    while( full && col < NUM_DATA_COLUMNS ) {
		text = text.concat(" ," + data[index++] );
		col++;
		full = index < data.length ? true : false;
	    }
	    // pad the last row with zeros
	    while( col < NUM_DATA_COLUMNS ) {
		text = text.concat(" ," + 0.0d);
		col++;
	    }
	    stringText = stringText.concat(text.concat(") "));
	    j++;
	    // Stops once the data runs out or MAX_ROWS_SENT rows are built.
	    nullFix = nullFix && full && j < MAX_ROWS_SENT ? true : false;
	}
	return stringText;
    } 

    /**
     * Loads the cache, then renames an entry when test is set, or otherwise prints the data-table
     * values stored for it.
     */
    public static void main( String argv[] ) {
	boolean test = false;
	FsmDataBaseHandler handler = 
	    new FsmDataBaseHandler();
	try {
	    handler.setup();
	} catch( Exception exception ) {
	    exception.printStackTrace();
	}
	if( test ) {
		try {
		    double[] data = new double[100];
		    for( int i=0; i<data.length; i++ )
			data[i] = -(i+1);
		    handler.reName( TYPE_IS_FSM, "New Fsm", "Renamed Fsm" );
		} catch( Exception exception ) {
		    exception.printStackTrace();
		}
	} else {
	    try {
		double[] data = handler.read( true, TYPE_IS_FSM, "Renamed Fsm" );
		System.out.println("START ");
		for( int i = 0; i<data.length; i++ )
		    System.out.print(data[i]+" ");
		System.out.println(" END");
	    } catch( Exception exception ) {
		exception.printStackTrace();
	    }
	}
	System.out.println("Completed");
    }


    /**
     * One cached setup row; its fields are transient, so serialising it keeps none of them.
     */
    public class SetupClass implements Serializable {
	private static final long serialVersionUID = 1L;
	private transient int    id     = 0;
	private transient int    type   = 0;
	private transient String name   = null;
	private transient int    nRows  = 0;
	private transient int[]  unused = null;
	
	public SetupClass() { }
	public SetupClass( int id, int type, String name, int nRows, int[] unused ) {
	    this.id= id;
	    this.type=type;
	    this.name = name;
	    this.nRows = nRows;
	    this.unused = unused;
	}
	public int getId() {
	    return this.id;
	}
	public int getType() {
	    return type;
	}
	public String getName() {
	    return name;
	}
	public int getNrows() {
	    return nRows;
	}
	public int[] getUnused() {
	    return unused;
	}
	/**
	 * Wraps the index, so with five entries getUnused(6) returns entry 1.
	 */
	public int getUnused(int i) {
	    return unused[i%unused.length];
	}
    }
}
