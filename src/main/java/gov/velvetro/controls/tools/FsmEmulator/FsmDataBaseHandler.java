package gov.velvetro.controls.tools.FsmEmulator;

import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.db.util.Util;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
  * FsmDataBase Handler provides data access methods to read and write Fsms to the fsm database
  * tables. In general users should enter entities names translating to index number in the 
  * setup table entries.
  */


public class FsmDataBaseHandler implements DbServer.Constants, java.io.Serializable {


/**
  * General fsm database table names
  */

  public static final  String   DUE28_TABLE                  =   "appdb.fsmowner.due28";                 //due28 watch list
  public static final  String   SETUP_TABLE                  =   "appdb.fsmowner.fsmSetup";              //fsm book keeping table
  public static final  String   EXTEND_TABLE                 =   "appdb.fsmowner.fsmExtended";           //fsm extended table with user specific data
  public static final  String   CATEGORY_TABLE               =   "appdb.fsmowner.fsmCategory";           //fsm category table for display grouping
  public static final  String   DATA_TABLE                   =   "appdb.fsmowner.fsmData";               //fsm data table
  public static final  String   DISPLAY_TABLE                =   "appdb.fsmowner.fsmDisplayData";        //fsm display data table
  public static final  String   POSITION_TABLE               =   "appdb.fsmowner.fsmPositionData";       //fsm position data table
  public static final  String   LOG_TABLE                    =   "appdb.fsmowner.fsmLog";                //fsm activity log
  public static final  String   OAC_TABLE                    =   "appdb.fsmowner.fsmOacDevices";         //fsm oac devices table
  public static final  String   SECURITY_TABLE               =   "appdb.fsmowner.fsmSecurity";           //fsm user name and password table
  public static final  String   PERSISTENT_TABLE             =   "appdb.fsmowner.fsmPersistentData";     //fsm persistent data
  public static final  String   HELP_TABLE                   =   "appdb.fsmowner.fsmHelp";               //fsm help description table for each fsm
  public static final  String   OACSETUP_TABLE               =   "appdb.fsmowner.fsmOacSetup";           //fsm oac setup table
  public static final  String   ACCOUNT_TABLE                =   "appdb.fsmowner.fsmAccount";            //fsm account table for logging actions and messages
  public static final  String   VIEW_TABLE                   =   "appdb.fsmowner.fsmView";               //fsm view table for storing saved views
  public static final  String   VIEW_NAMES_TABLE             =   "appdb.fsmowner.fsmViewNames";          //fsm view names table for storing saved views
  public static final  String   ABSTRACTIONS_TABLE           =   "appdb.fsmowner.fsmAbstractions";       //fsm abstraction table
  public static final  String   USER                         =   "fsmowner";                             //fsm database table user


  public static final  String   DUE28_TABLE_p                =   "fsmops.due28";
  public static final  String   SETUP_TABLE_p                =   "fsmops.fsmSetup";
  public static final  String   EXTEND_TABLE_p               =   "fsmops.fsmExtended";
  public static final  String   CATEGORY_TABLE_p             =   "fsmops.fsmCategory";
  public static final  String   DATA_TABLE_p                 =   "fsmops.fsmData";
  public static final  String   DISPLAY_TABLE_p              =   "fsmops.fsmDisplayData";
  public static final  String   POSITION_TABLE_p             =   "fsmops.fsmPositionData";
  public static final  String   LOG_TABLE_p                  =   "fsmops.fsmLog";
  public static final  String   OAC_TABLE_p                  =   "fsmops.fsmOacDevices";
  public static final  String   SECURITY_TABLE_p             =   "fsmops.fsmSecurity";
  public static final  String   PERSISTENT_TABLE_p           =   "fsmops.fsmPersistentData";
  public static final  String   HELP_TABLE_p                 =   "fsmops.fsmHelp";
  public static final  String   OACSETUP_TABLE_p             =   "fsmops.fsmOacSetup";
  public static final  String   ACCOUNT_TABLE_p              =   "fsmops.fsmAccount";
  public static final  String   VIEW_TABLE_p                 =   "fsmops.fsmView";
  public static final  String   VIEW_NAMES_TABLE_p           =   "fsmops.fsmViewNames";
  public static final  String   ABSTRACTIONS_TABLE_p         =   "fsmops.fsmAbstractions";
  public static final  String   USER_p                       =   "fsmops";                         //   fsm database table user


  public static final  String   PASSWORD                     =   "PASSWORD_PLACEHOLDER";                   //fsm database table password

  
 /**
   * SQL select statements for the setup table
   */

  public static final  String   SETUP_SQL                    =   "SELECT * FROM " + SETUP_TABLE;
  public static final  String   SETUP_SQL_p                  =   "SELECT * FROM " + SETUP_TABLE_p;


 /**
   * table column names
   */

  public final  static   String       SETUP_COLUMNS[]               =   { "id", "type", "name",
                                                                             "nRows", "unused1", "unused2",
                                                                             "unused3", "unused4", "unused5" };

  public final  static   String       EXTEND_COLUMNS[]              =   { "type", "id", "category",
                                                                             "unused1", "unused2", "unused3",
                                                                             "unused4", "unused5", "owner",
                                                                             "text1", "text2", "text3",
                                                                             "text4", "text5" };

  public final  static   String       CATEGORY_COLUMNS[]            =   { "show", "category", "label" };

  public final  static   String       LOG_COLUMNS[]                 =   { "name", "id", "started",
                                                                             "updated", "ended", "ident",
                                                                             "unused1", "unused2", "unused3",
                                                                             "unused4", "unused5", "unused6",
                                                                             "unused7", "unused8",
                                                                             "text1", "text2", "text3",
                                                                             "text4" };

  public final  static   String       DATA_COLUMNS[]                =   { "dataIndex", "data" };

  public final  static   String       OAC_COLUMNS[]                 =   { "fsmName", "fsmId", "parseString",
                                                                             "isActive", "isStart", "daeName",
                                                                             "delta", "unused1", "unused2",
                                                                             "unused3", "unused4", "unused5",
                                                                             "unused6" };


/**
  * Sizes for array and data validation and types for special transactions
  */

  public static final  int      NUM_DATA_COLUMNS             =   200;
  public static final  int      MAX_ENTRIES                  =   1024;
  public static final  int      MAX_ROWS                     =   65536;
  public static final  int      MAX_ROWS_READ                =   20;
  public static final  int      MAX_ROWS_SENT                =   20;

  public  static final  int      TYPE_IS_FSM                  =   1;
  public  static final  int      TYPE_IS_STATE                =   2;
  public  static final  int      TYPE_IS_TRANSITION           =   3;
  public  static final  int      TYPE_IS_ACTION               =   4;
  public  static final  int      TYPE_IS_FUNCTION             =   5;
  public  static final  int      TYPE_IS_PETRINET             =   6;


 /**
   * runs a query on the ADBS server
   * @param   sql   (String)   select statement
   * @return  rs    (ResultSet)
   */

  private static  ResultSet executeQuery( String sql ) throws Exception
  {
    try
    {
      return ADBS.executeQuery( sql );
    }
    catch(Exception e)
    {
      throw e;
    }
  }


 /**
   * runs a query on the "adbs" database server
   * @param   sql   (String)   select statement
   * @return  rs    (ResultSet)
   */

  private static  ResultSet executeQuery_p( String sql ) throws Exception
  {
    try
    {
      return DbServer.getDbServer( "adbs" ).executeQuery( sql );
    }
    catch(Exception e)
    {
      throw e;
    }
  }


 /**
   * runs an update on the ADBS server
   * @param   sql   (String)   insert, delete, update
   * @return  count (int)
   */

  private static  int executeUpdate( String sql ) throws Exception
  {
    try
    {
      return ADBS.executeUpdate( sql );
    }
    catch(Exception e)
    {
      throw e;
    }
  }


 /**
   * runs an update on the "adbs" database server
   * @param   sql   (String)   insert, delete, update  
   * @return  count (int)
   */

  private static  int executeUpdate_p( String sql ) throws Exception
  {
    try
    {
      return DbServer.getDbServer( "adbs" ).executeUpdate( sql );
    }
    catch(Exception e)
    {
      throw e;
    }
  }


 /**
   * Gets the ids of all Fsms on the Due28 watch list
   *
   * @return  ids as Vector of String
   */

  public static  Vector  isOnEngine()
  {
    Vector  isOn            =   new Vector();

    try
    {
      ResultSet advisees  =  executeQuery_p( "SELECT id FROM " + DUE28_TABLE_p );

      while( advisees.next() ) isOn.add( ( ""+( advisees.getInt( 1 ) ) ) );
    }
    catch(Exception e){  System.out.println(  "Checking DUE28 For FSMs" + e  );  }

    return( isOn );
  }


 /**
   * Checks if an Fsm is on Due28 watch list
   *
   * @param   id as int
   * @return  true on due28 else false
   */

  public static  boolean  isOnDue28( int id )
  {
    boolean isOn            =   false;

    try
    {
      ResultSet advisees  =  executeQuery_p( "SELECT id FROM " + DUE28_TABLE_p + " WHERE id = " + id  );

      while( advisees.next() ) isOn  =  id == advisees.getInt( 1 );
    }
    catch(Exception e){  System.out.println(  "Checking DUE28 For FSM < "+ id + " > : " + e  );  }

    return( isOn );
  }


 /**
    * Adds an Fsm to Due28 watch list
    * @param  id as int
    */

  public static  void  due28Start( int id )
  {
    try
    {
      due28Stop( id );

      executeUpdate_p( "INSERT INTO " + DUE28_TABLE_p + " VALUES( " + id + " )" ); 
    } 
    catch(Exception e){  System.out.println(  "Adding FSM < "+ id + " > To Due28 : " + e  );  }
  }


 /**
    * Removes an Fsm from Due28 watch list
    * @param  id as int
    */

  public static  void  due28Stop( int id )
  {
    try  {  executeUpdate_p(   "DELETE FROM " + DUE28_TABLE_p + " WHERE id = " + id  );  } 
    catch(Exception e){  System.out.println(  "Removing FSM < "+ id + " > From Due28 : " + e  );  }
  }


 /**
   * Gets a list of abstractions names
   *
   * @return      names   (List)
   */

  public static  List<String> getAbstractionNames() throws Exception
  { 
    List names              =   new LinkedList();

    ResultSet rs            =  executeQuery_p(  "SELECT distinct( nameID ) FROM " + ABSTRACTIONS_TABLE_p + " order by mappingID"  );

    while( rs.next() ) names.add( rs.getString( 1 ) );

    return( names );
  }


 /**
   * Gets a list of abstractions ids
   *
   * @return      ids     (List)
   */

  public static  List<String> getAbstractionIds() throws Exception
  { 
    List ids                =   new LinkedList();

    ResultSet rs            =  executeQuery_p(  "SELECT distinct( mappingID ) FROM " + ABSTRACTIONS_TABLE_p + " order by mappingID"  );

    while( rs.next() ) ids.add( ""+( rs.getInt( 1 ) ) );

    return( ids );
  }


 /**
   * Gets the key / value map of an abstraction
   *
   * @param       mappingID (int)
   * @return      map       (HashMap)  empty when mappingID is not positive
   */

  public static  HashMap<String,String>  getAbstraction( int mappingID ) throws Exception
  { 
    HashMap map                                 =   new HashMap();
    if( mappingID <= 0 ) return( map );

    ResultSet rs            =  executeQuery_p(  "SELECT keyID, valueID FROM " + ABSTRACTIONS_TABLE_p + " WHERE mappingID = " + mappingID  );

    while( rs.next() )   map.put( rs.getString( 1 ), rs.getString( 2 )  );

    return( map );
  }


 /**
   * Gets the key / value map of an abstraction, keys and values trimmed
   *
   * @param       nameID  (String)
   * @return      map     (HashMap)
   */

  public static  HashMap<String, String> getAbstraction( String nameID ) throws Exception
  { 
    HashMap map               =   new HashMap();

    ResultSet rs            =  executeQuery_p(  "SELECT keyID, valueID FROM " + ABSTRACTIONS_TABLE_p + " WHERE nameID = " + Util.pQLQuote( nameID )  );

    while( rs.next() ) map.put( rs.getString( 1 ).trim(), rs.getString( 2 ).trim()  );

    return( map );
  }


 /**
   * replaces an abstraction with the entries of map under a new mapping id
   *
   * @param   nameID      (String)
   * @param   map         (HashMap)  keys and values
   * @return  true if rows were inserted
   */

  public static  boolean setAbstraction( String nameID, HashMap<String, String>  map ) throws Exception
  {
    deleteAbstraction( nameID );                                               //clear database of nameID before rewriting

    int   mappingID          =   getNextId();

    StringBuilder   arraySql   =   new StringBuilder();
    StringBuilder   xmlSql     =   new StringBuilder();
    
    boolean addComma           =   false;

    arraySql.append(  "INSERT INTO " + ABSTRACTIONS_TABLE_p + " VALUES "  );

    for( String key : map.keySet() )
    {
      String   value                    =   map.get( key );

      xmlSql.append(  "INSERT INTO " + ABSTRACTIONS_TABLE + " VALUES( " + mappingID   +
                                                                     ",'" + nameID     +
                                                                     "','" + key        +
                                                                     "','" + value      +
                                                                       "' ) \n"           );

      if( addComma )       arraySql.append(  ","  );

      arraySql.append(  "( " + mappingID  + 
                       " , " + Util.pQLQuote( nameID ) +
                       " , " + Util.pQLQuote( key    ) +
                       " , " + Util.pQLQuote( value  ) + " )" );

      addComma  =   true;
    }

    arraySql.append( "; \n" );

    return(   executeUpdate_p( arraySql.toString() ) != 0  );
  }


 /**
   * gets the first free mapping id
   *
   * @return  nextId    (int)      first gap in the ids, or last plus 1
   */

  public static  int getNextId() throws Exception
  {
    int nextId                          =  1;
    List   idList                       =  new LinkedList();

    ResultSet rs         =  executeQuery_p(  "SELECT distinct( mappingID ) FROM " + ABSTRACTIONS_TABLE_p + " order by mappingID"  );

    while( rs.next() ) idList.add(  rs.getInt( 1 )  );

    for(  Object o : idList  )  
    {  
      if(  (  (Integer)o  ).intValue() == nextId  ) nextId  =   nextId + 1;
      else                                                      return( nextId );
    }

    return( idList.isEmpty() ? nextId : idList.size() + 1 );
  }


 /**
   * deletes an abstraction
   *
   * @param   nameID      (String)
   * @return  true if rows were deleted
   */

  public static  boolean deleteAbstraction( String nameID ) throws Exception
  {
   return(   executeUpdate_p(   " DELETE FROM " + ABSTRACTIONS_TABLE_p + " WHERE nameID = " + Util.pQLQuote( nameID )  ) != 0   );
  }


 /**
   * Check for abstraction name entry
   *
   * @param   nameID      (String)
   * @return  true if the name exists
   */

  public static  boolean  checkAbstractionName( String nameID ) throws Exception
  {
    ResultSet  rs           =    executeQuery_p(   " SELECT nameID FROM " + ABSTRACTIONS_TABLE_p + 
                                                                   " WHERE nameID = " + Util.pQLQuote( nameID )  );

    return( rs.next() );                                                       //at least one entry exists
  }


/**
   * Get data for all entries in setup table_p using columns. 
   *
   * @return  setupdata   (SetupClass[])
   */

  public static  SetupClass[] setup() throws Exception
  {
    SetupClass buffer[]   =    null;

    try
    {
      int     setups        =   0;

      ResultSet rs           =   executeQuery_p( SETUP_SQL_p );

      setups       =   0;
      buffer       =   new SetupClass[  MAX_ENTRIES  ];


      while( rs.next() )
      {
      //row properties

        int  id        =  0;                                                 //setup table primary key
        int  type      =  0;                                                 //entry type
        String name    =  null;                                              //name displayed on fsmGraphics
        int nRows      =  0;                                                 //number of rows in data table
        int[]  unused  =  new int[  5  ];                                    //unused ints
                                                                               
        for( int col = 0; col < SETUP_COLUMNS.length; col++ )
        {
          switch( col )
          {
            case 0        :  id             =   rs.getInt( SETUP_COLUMNS[ col ] );                      break;
            case 1        :  type           =   rs.getInt( SETUP_COLUMNS[ col ] );                      break;
            case 2        :  name           =   rs.getString( SETUP_COLUMNS[ col ] );                   break;
            case 3        :  nRows          =   rs.getInt( SETUP_COLUMNS[ col ] );                      break;

            default       :  unused[ col - 4 ]  =  rs.getInt( SETUP_COLUMNS[ col ] );                   break;
          }
        }

       if( setups == buffer.length )  buffer  =  Arrays.copyOf( buffer, 2 * buffer.length );     //grow past MAX_ENTRIES
       buffer[ setups++ ]  =   new SetupClass( id, type, name, nRows, unused );
      }

      SetupClass setupdata[]      =   new SetupClass[ setups ]; 

      for( int i = 0; i < setups; i++ )  
      {
        setupdata[ i ]  =   buffer[ i ];
      }


      return( setupdata );
    }
    catch(Exception e){  throw e;  }
  }


/**
   * reads names from setup table using columns. 
   *
   * @param   type    (int)
   * @return  names   (String[])
   */

  public static  String[]  read( int type ) throws Exception
  {
    SetupClass setupData[]     =   setup();

    if( setupData == null ) throw  new Exception( "Empty Setup Table"  );

    int   entries        =   0;
    String  names[]      =   new String[  setupData.length  ];

    for( int i = 0; i < setupData.length; i++ )
    {
      if(  type == setupData[ i ].getType()  )   names[ entries++ ]  =    new String( setupData[ i ].getName() );
    }

    String names1[]      =   new String[ entries ];

    for( int i = 0; i < entries; i++ )   names1[ i ]    =    new String( names[ i ] );

    return(  names1  );
  }


/**
   * reads data and display data of an fsm by name. 
   *
   * @param   str          (String)  fsm name
   * @return  fetchedData  (double[][])  [0] data, [1] display data
   */

  public static  double[][] read( String str )  throws Exception
  {
    double fetchedData[][]  =   new double[  2  ][  ];

    try
    {
                                             
      fetchedData[ 0 ]   =   read( DATA_TABLE_p        ,  1,         str );
      fetchedData[ 1 ]   =   read( DISPLAY_TABLE_p     ,  1,         str );
    }
    catch(Exception e){  throw e;  }

    return( fetchedData );
  }


/**
   * reads data and display data of an entry by type and id. 
   *
   * @param   type         (int)
   * @param   id           (int)
   * @return  fetchedData  (double[][])  [0] data, [1] display data
   */

  public static  double[][] read( int type, int id )  throws Exception
  {
    double fetchedData[][]  =   new double[  2  ][  ];

    try
    {
      String name            =   getName(  type, id  ).trim();
                                             
      fetchedData[ 0 ]       =   read( DATA_TABLE_p        ,  type,      name );
      fetchedData[ 1 ]       =   read( DISPLAY_TABLE_p     ,  type,      name );
    }
    catch(Exception e){  throw e;  }

    return( fetchedData );
  }


/**
   * reads a data table for an entry given by type and id. 
   *
   * @param   table        (String)
   * @param   type         (int)
   * @param   id           (int)
   * @return  numerical    (double[])
   */

  public static   double[]  read( String table, int type, int id ) throws  Exception
  {
    try
    {
      SetupClass setupdata[]     =   setup();

      return(   read( table,  type,  setupdata[ findIndex(  type, id, setupdata ) ].getName()  )  );
    }
    catch(Exception e){  throw e;  }
  }


/**
   * reads a data table for an entry given by type and name. 
   * Rows are indexed as dataIndex = 65536 * id + row + 1 and are fetched 20 at a time.
   *
   * @param   table        (String)
   * @param   type         (int)
   * @param   name         (String)
   * @return  numerical    (double[])
   */

  public static  double[] read(  String table, int type, String name ) throws  Exception
  {
    SetupClass setupData[]     =   null;

    try
    {
      setupData                =   setup(); 

      if( setupData == null ) throw  new Exception( "Empty Setup Table"  );

      int index                =   findIndex(  type, name, setupData  );
      int nRows;

      if(       table.equalsIgnoreCase(  DATA_TABLE         )  )   nRows  =   setupData[ index ].getNrows();
      else if(  table.equalsIgnoreCase(  DISPLAY_TABLE      )  )   nRows  =   setupData[ index ].getUnused( 0 );
      else if(  table.equalsIgnoreCase(  POSITION_TABLE     )  )   nRows  =   setupData[ index ].getUnused( 1 );
      else if(  table.equalsIgnoreCase(  DATA_TABLE_p       )  )   nRows  =   setupData[ index ].getNrows();
      else if(  table.equalsIgnoreCase(  DISPLAY_TABLE_p    )  )   nRows  =   setupData[ index ].getUnused( 0 );
      else if(  table.equalsIgnoreCase(  POSITION_TABLE_p   )  )   nRows  =   setupData[ index ].getUnused( 1 );
      else                                                          nRows  =   0;

      int    id                =   setupData[ index ].getId();
      double numerical[]       =   new double[ nRows * NUM_DATA_COLUMNS ];
      int    block             =   0;
      int    i                 =   0;
      boolean more             =   ( numerical != null );

      while(  more  )
      {
        int rows[]             =   { MAX_ROWS * id + MAX_ROWS_READ * block + 1, MAX_ROWS * id + MAX_ROWS_READ * ( block + 1 ) };

        ResultSet rs           =   executeQuery_p(  "SELECT * FROM " + table + " WHERE " + DATA_COLUMNS[ 0 ] +
                                                         " BETWEEN " + rows[ 0 ] + " AND " + rows[ 1 ]  );

        while(  more && rs.next()  )
        {
          for( int col = 0; more && ( col < NUM_DATA_COLUMNS ); col++ )
          {
            numerical[ i++ ]   =   rs.getDouble( col + 2 );

            more               =   ( i < numerical.length );
          }
        }

        if(  more  )
        {
          block++;

          more                 =   ( MAX_ROWS_READ * block < nRows );
        }
      }

      return( numerical );
    }
    catch(Exception e){  throw e;  }
  }


/**
   * read log information filtered by start and end time. 
   *                          
   * @param   started  (long) recorded start time
   * @param   ended    (long) recorded stop time 
   * @return  logs     (LogClass[])
   */

  public static  LogClass[]   getLog(  long started, long ended ) throws Exception
  {
    return( getLog(  started, -1, ended )  );
  }


/**
   * read log information filtered by various columns. 
   *                          
   * @param   started   (long) start time
   * @param   updated   (long) updated time
   * @param   ended     (long) ended time
   * @return  logs      (LogClass[])
   */

  public static  LogClass[]   getLog( long started, long updated, long ended ) throws Exception
  {
    LogClass buffer[]   =    null;

    try
    {
      int     logsRead      =   0;

      ResultSet rs           =   executeQuery_p( selectLogSql( started, updated, ended ) );

      logsRead        =   0;
      buffer          =   new LogClass[  MAX_ROWS  ];

      while( rs.next() )
      {
      //row properties

        String name                 =  null; 
        int      id                 =  0;
        long  start                 =  0;
        long  modifyed              =  0;
        long  done                  =  0;
        String  ident               =  null;
        int[]  unuseds              =  new int[  8  ]; 
        String  texts[]             =  new String[  4  ];

        for( int col = 0; col < LOG_COLUMNS.length; col++ )
        {
          switch( col )
          {
            case 0        :  name             =   rs.getString( LOG_COLUMNS[ col ] );                   break;
            case 1        :  id               =   rs.getInt( LOG_COLUMNS[ col ] );                      break;
            case 2        :  start            =   rs.getLong( LOG_COLUMNS[ col ] );                     break;
            case 3        :  modifyed         =   rs.getLong( LOG_COLUMNS[ col ] );                     break;
            case 4        :  done             =   rs.getLong( LOG_COLUMNS[ col ] );                     break;
            case 5        :  ident            =   rs.getString( LOG_COLUMNS[ col ] );                   break;

            case 6        :
            case 7        :
            case 8        :
            case 9        :
            case 10       :
            case 11       :
            case 12       :
            case 13       :  unuseds[ col - 6 ] =  rs.getInt( LOG_COLUMNS[ col ] );                   break;

            default       :  texts[ col - 14 ]  =  rs.getString( LOG_COLUMNS[ col ] );                   break;
          }
        }

       buffer[ logsRead++ ]  =   new LogClass( name, id, start, modifyed, done, ident, unuseds, texts );
      }

      LogClass logData[]      =   new LogClass[ logsRead ]; 

      for( int i = 0; i < logsRead; i++ )  
      {
        logData[ i ]  =   buffer[ i ];
      }

      return( logData );
    }
    catch(Exception e){  throw e;  }
  }


/**
   * read with parameter translator. 
   * 
   * @param   sql      (String)  sql to be sent to database
   * @param   cmd      (int[])   pairs of value type and column
   * @return  values   (double[])
   */

  public static  double[] read(  String sql, int cmd[]  ) throws Exception
  {
    double  buffer[]     =    null;

    try
    {
      ResultSet rs           =   executeQuery_p( sql );

      int     values               =   cmd.length/2;
      Vector  vector               =   new Vector();

      while( rs.next() )
      {
        int i  =  0;

        while( i < values  )
        {                                //look at form of cmd
          double d   =   0;

          switch( cmd[  2*i + 0  ] )
          {
             case 0           :  d =   rs.getByte( cmd[ 2*i + 1  ] );               break;
             case 1           :  d =   rs.getShort( cmd[ 2*i + 1 ] );               break;
             case 2           :  d =   rs.getInt( cmd[ 2*i + 1  ] );                break;
             case 3           :  d =   rs.getFloat( cmd[ 2*i + 1  ] );              break;
             case 4           :  d =   rs.getLong( cmd[ 2*i + 1  ] );               break;
             case 5           :  d =   rs.getDouble( cmd[ 2*i + 1  ] );             break;
             case 6           :  

                                   int  column    =   cmd[2*i+1]/1024;           //column of the string
                                   int  charIndex =   cmd[2*i+1]%1024;           //character within the string

                                   d =  rs.getString(  column   ).charAt(  charIndex );  break;

             default          :  break;
          }

          vector.add(  ""+d  );
          i++;
        }
      }

      buffer          =   new double[  vector.size()  ];

      for( int i = 0; i < buffer.length; i++ ) buffer[ i ] = Double.parseDouble(  (String) vector.get( i )  );
      
      return( buffer );
    }
    catch(Exception e){  throw e;  }
  }


/**
   * read with parameter translator. 
   * 
   * @param   sql      (String)  sql to be sent to database
   * @param   cmd      (int[])   pairs of value type and column
   * @return  values   (Vector)  values as strings
   */

  public static  Vector readString(  String sql, int cmd[]  ) throws Exception
  {
    Vector vector        =    new Vector();

    try
    {
      ResultSet rs           =   executeQuery_p( sql );

      int     values               =   cmd.length/2;

      while( rs.next() )
      {
        int i  =  0;

        while( i < values  )
        {                                //look at form of cmd
          String d   =   "";

          switch( cmd[  2*i + 0  ] )
          {
             case 0           :  d =   ""+rs.getByte( cmd[ 2*i + 1  ] );               break;
             case 1           :  d =   ""+rs.getShort( cmd[ 2*i + 1 ] );               break;
             case 2           :  d =   ""+rs.getInt( cmd[ 2*i + 1  ] );                break;
             case 3           :  d =   ""+rs.getFloat( cmd[ 2*i + 1  ] );              break;
             case 4           :  d =   ""+rs.getLong( cmd[ 2*i + 1  ] );               break;
             case 5           :  d =   ""+rs.getDouble( cmd[ 2*i + 1  ] );             break;
             case 6           :  d =   rs.getString( cmd[ 2*i+1]);                     break;
             default          :  break;
          }

          vector.add(  d  );
          i++;
        }
      }
      
      return( vector );
    }
    catch(Exception e){  throw e;  }
  }


/**
   * reads extended table for all Ids of a type
   *
   * @param   infoType   int         type
   * @return  text       String[][]  infoText 
   */

  public static  String[][] readExtended(  int infoType  ) throws Exception
  {
    String  text[][]       =   new String[  0  ][  14  ];

    try
    {
      ResultSet rs           =   null;

      int     infoIds            =   0;
      String[][]  buffer         =   new String[  MAX_ENTRIES*4  ][  14  ];

      rs                         =   executeQuery_p( selectExtendedSql( infoType ) );

      while( rs.next() )
      {
        for( int col = 0; col < EXTEND_COLUMNS.length; col++ )
        {
          buffer[ infoIds ][ col ]   =  ( col < 8 ? ( rs.getInt( EXTEND_COLUMNS[ col ] ) + "" )
                                                       : ( rs.getString( EXTEND_COLUMNS[ col ] ) ) );
        }

        infoIds++;
      }

      text   =   new String[ infoIds ][ 14 ]; 

      for( int i = 0; i < text.length; i++ )  text[ i ]  =    buffer[ i ];

      return( text );
    }
    catch(Exception e){  throw e;  }
  }


/**
   * reads extended table for one id
   *
   * @param   infoType   int         type
   * @param   id         int
   * @return  text       String[]    infoText 
   */

  public static  String[]  readExtended( int infoType, int id  ) throws Exception
  {
    String  text[]         =   new String[ 14 ];

    try
    {
      ResultSet rs    =   executeQuery_p( selectExtendedSql( infoType, id ) );

      while( rs.next() )
      {
        for( int col = 0; col < EXTEND_COLUMNS.length; col++ )
        {
          text[  col  ]   =  ( col < 8 ? ( rs.getInt( EXTEND_COLUMNS[ col ] ) + "" ) : ( rs.getString( EXTEND_COLUMNS[ col ] ) ) );
        }
      }

      return( text );
    }
    catch(Exception e){  throw e;  }
  }


/**
   * writes fsm extended table
   *
   * @param   text     String[]  text  
   */

  public static  void  setExtended(  int infoType, int id, String text[]  ) throws Exception  
  {
    try
    {
      executeUpdate_p(      "BEGIN TRANSACTION;" +
                                   deleteExtendedSql( infoType, id ) + ";" +
                                   writeExtendedSql( infoType, id, text ) + ";" +
                             "COMMIT TRANSACTION;"
                     );
    }
    catch(Exception e){  throw  e;  }
  }


/**
   * deletes an extended entry
   *
   * @param   infoType     int
   * @param   id           int
   */

  public static  void  deleteExtended(  int infoType, int id  ) throws Exception  
  {
    try
    {
      executeUpdate_p(   "BEGIN TRANSACTION;" + 
                                deleteExtendedSql( infoType, id ) + ";" +
                          "COMMIT TRANSACTION;"
                     );

    }
    catch(Exception e){  throw  e;  }
  }


/**
   * reads category table ordered by show
   *
   * @return  text       String[][]  categories 
   */

  public static  String[][] readCategory() throws Exception
  {
    return( readCategory( "show" ) );
  }



/**
   * reads category table in the given order
   *
   * @param   order      String      column to order by
   * @return  text       String[][]  categories 
   */

  private    static  String[][] readCategory( String order ) throws Exception
  {
    String  text[][]       =   new String[  0  ][  3  ];

    try
    {
      ResultSet rs         =    executeQuery_p(  selectCategorySql ( order  )  );

      int     infoIds            =   0;
      String[][]  buffer         =   new String[  MAX_ENTRIES*4  ][  3  ];

      while( rs.next() )
      {
        for( int col = 0; col < CATEGORY_COLUMNS.length; col++ )
        {
          buffer[ infoIds ][ col ]   =  ( col < 2 ? ( rs.getInt( CATEGORY_COLUMNS[ col ] ) + "" )
                                                       : ( rs.getString( CATEGORY_COLUMNS[ col ] ) ) );
        }

        infoIds++;
      }

      text   =   new String[ infoIds ][ 3 ]; 

      for( int i = 0; i < text.length; i++ )  text[ i ]  =  buffer[ i ];

      return( text );
    }
    catch(Exception e){  throw e;  }
  }


/**
   * reads category column number
   * 
   * @param   show     int
   * @return  category int                  
   */

  public static  int readCategory(  int show  )
  {
    String  text[][]      =   new String[  0  ][  3  ];
    boolean found          =   false;
    int     category       =   0;


    try
    {
      text   =  readCategory();

      for( int i = 0; ( !found && ( i < text.length ) ); i++ )
      {
        found          =   (   (  show  ==  Integer.parseInt( text[ i ][ 0 ].trim() )  )   );

        if(  found   )      category   =   Integer.parseInt( text[ i ][ 1 ].trim() );
      }
    }
    catch(Exception e){  }

    return( category );
  }


/**
   * reads category column label
   * 
   * @param   category   int
   * @return  label      String             
   */

  public static  String readCategoryLabel(  int category  )
  {
    String  text[][]      =   new String[  0  ][  3  ];
    boolean found          =   false;
    String  label          =   "";


    try
    {
      text   =  readCategory();

      for( int i = 0; ( !found && ( i < text.length ) ); i++ )
      {
        found          =   (   (  category ==  Integer.parseInt( text[ i ][ 1 ].trim() )  )   );

        if(  found   )      label   =  text[ i ][ 2 ].trim();
      }
    }
    catch(Exception e){  }

    return( label );
  }


/**
   * gets the first free category number
   *  
   * @return  next         int                  
   */

  public static  int getNewCategory()
  {
    String  text[][]      =   new String[  0  ][  3  ];
    boolean mismatch       =   false;
    int     next           =   1;

    try
    {
      text   =  readCategory( "category" );

      int  i  =  0;

      while(  (  !mismatch  )  && (  i  <  text.length  )  )
      {
        mismatch   =   (  Integer.parseInt(  text[ i ][ 1 ].trim()  ) !=  i + 1  );

        next       =   i + 1;

        i++;
      }

      next    =   mismatch ? next: i + 1;
    }
    catch(Exception e){  }

    return( next );
  }


/**
   * replaces a category entry
   *
   * @param   deleteCategory     int  show number of category
   */

  public static  void  setCategory(  int deleteCategory, int category, String label  ) throws Exception  
  {
    try
    {
      executeUpdate_p(   "BEGIN TRANSACTION;" + 
                                deleteCategorySql( deleteCategory ) + ";" +
                                writeCategorySql( deleteCategory, category, label ) + ";" +
                          "COMMIT TRANSACTION;"
                     );
    }
    catch(Exception e){  throw  e;  }
  }


/**
   * updates a category label
   *
   * @param   categoryNameChange     int  show number of category
   * @param   newName                String
   */

  public static  void  updateCategory(  int categoryNameChange, String newName  ) throws Exception  
  {
    try
    {
      executeUpdate_p(  "BEGIN TRANSACTION;" + 
                               updateCategorySql( categoryNameChange, newName ) + ";" +
                         "COMMIT TRANSACTION;"
                     );

    }
    catch(Exception e){  throw  e;  }
  }


/**
   * deletes a category and shifts down the following show numbers
   *
   * @param   deleteCategory     int  show number of category
   */

  public static  void  deleteCategory(  int deleteCategory  ) throws Exception  
  {
    try
    {
      executeUpdate_p(   "BEGIN TRANSACTION;" + 
                                deleteCategorySql( deleteCategory ) + ";" +
                                updateCategorySql( deleteCategory ) + ";" +
                          "COMMIT TRANSACTION;"
                     );

    }
    catch(Exception e){  throw  e;  }
 }


/**
   * Gets the oac device entry for di and pi
   *
   * @return  parameters    (String[])   in order of OAC_COLUMNS
   */
  public static  String[] getOac( int di, int pi ) throws Exception
  {
    String oacs[]  = { "", "0", "", "0", "0", "", "0", "", "", "", "0", "0", "0" };

    try
    {
      ResultSet rs         =    executeQuery_p(  selectOacSql( di, pi  )  );

      while( rs.next() )
      {
        for( int col = 0; col < OAC_COLUMNS.length; col++ )
        {
          switch( col )
          {
            case 0 :
            case 2 :
            case 5 :
            case 7 :
            case 8 :
            case 9 :

              oacs[ col ]  =   rs.getString( OAC_COLUMNS[ col ] ).trim(); 

              break;

            default: oacs[ col ]  =   "" + rs.getInt( OAC_COLUMNS[ col ] ); 
          }
        }
      }

      return( oacs );
    }
    catch(Exception e){  throw e;  }
  }


/**
   * Gets the start oac device entry of an fsm
   *
   * @return  parameters    (String[])   in order of OAC_COLUMNS
   */
  public static  String[]  getOac(  int fsmId  ) throws Exception
  {
    String oacs[]   =     { "", "0", "", "0", "0", "", "0", "", "", "", "0", "0", "0" };

    try
    {
      ResultSet rs         =    executeQuery_p(  selectOacSql( fsmId  )  );

      while( rs.next() )
      {
        for( int col = 0; col < OAC_COLUMNS.length; col++ )
        {
          switch( col )
          {
            case 0 :
            case 2 :
            case 5 :
            case 7 :
            case 8 :
            case 9 :

              oacs[ col ]  =   rs.getString( OAC_COLUMNS[ col ] ).trim(); 

              break;

            default: oacs[ col ]  =   "" + rs.getInt( OAC_COLUMNS[ col ] ); 
          }
        }
      }

      return( oacs );
    }
    catch(Exception e){  throw e;  }
  }


/**
   * Gets all oac device entries
   *
   * @return  parameters    (String[][])   di, pi, then OAC_COLUMNS
   */

  public static  String[][]  getOac() throws Exception
  {
    String oacs[][]     =     new String[  MAX_ENTRIES  ][  OAC_COLUMNS.length + 2  ];
    int    cnt          =     0;

    try
    {
      ResultSet rs         =    executeQuery_p(  selectOacSql()  );

      while( rs.next() )
      {
        oacs[ cnt ][ 0 ]  =   rs.getInt( "di" )+ ""; 
        oacs[ cnt ][ 1 ]  =   rs.getInt( "pi" )+ ""; 

        for( int col = 0; col < OAC_COLUMNS.length; col++ )
        {
          switch( col )
          {
            case 0 :
            case 2 :
            case 5 :
            case 7 :
            case 8 :
            case 9 :

              oacs[ cnt ][ col + 2 ]  =   rs.getString( OAC_COLUMNS[ col ] ).trim(); 

              break;

            default: oacs[ cnt ][ col + 2 ]  =   "" + rs.getInt( OAC_COLUMNS[ col ] ); 
          }
        }

        cnt++;
      }
    }
    catch(Exception e){  throw e;  }

   String addressList[][]          =     new String[ cnt ][  OAC_COLUMNS.length + 2  ];

    for( int row = 0; row < cnt; row++ )
    {
      for( int col = 0; col < ( OAC_COLUMNS.length + 2 ); col++ )
      {
       addressList[ row ][ col ]   =  oacs[ row ][ col ];
      }
    }


    return( addressList );
  }


/**
   * Gets di, isActive and isStart of the start entry for pi and fsmId
   *
   * @param   di        (int)       not used
   * @param   pi        (int)
   * @param   fsmId     (int)
   * @return  di_pi     (int[])
   */

  public static  int[]  getOac( int di, int pi, int fsmId ) throws Exception
  {
    int  di_pi[]           =   new int[  3  ];

    try
    {
      ResultSet rs         =    executeQuery_p(  selectOacSql( di, pi, fsmId )  );
      int types            =   0;

      while( rs.next() )
      {
        types              =   0;
        for( int col = 0; col < OAC_COLUMNS.length; col++ )
        {
          switch( col )
          {

            case 1 :  di_pi[types++]          =   rs.getInt(   "di"   );                    break;
            case 3 :
            case 4 :  di_pi[types++]          =   rs.getInt(   OAC_COLUMNS[ col ]   );

            default:  break;
          }
        }
      }

      return( di_pi );
    }
    catch(Exception e){  throw e;  }
  }


/**
   * Gets the help lines of an fsm
   *
   * @param   id        (int)
   * @return  lines     (String[])   empty when no help is stored
   */

  public static  String[] readHelp( int id ) throws Exception
  {
    String lines[]       =   new String[  0  ];

    try
    {
      ResultSet rs         =    executeQuery_p(  selectHelpSql( id )  );

      while( rs.next() )
      {

        lines            =   new String[  MAX_ROWS_SENT  ];

        for( int i = 0; i < MAX_ROWS_SENT; i++ ) 
        {
          lines[ i ]     =   rs.getString( i + 2  );
        }
      }

      return( lines );
    }
    catch(Exception e){  throw e;  }
  }


/**
   * Replaces the help lines of an fsm
   *
   * @param   id        (int)
   * @param   helpCmds  (String[])
   */

  public static  void  writeHelp( int id, String helpCmds[] ) throws Exception
  {
    try
    {
      executeUpdate_p(      "BEGIN TRANSACTION;" + 
                                   deleteHelpSql( id ) + ";" + 
                                   writeHelpSql( id, helpCmds )  + ";" +
                             "COMMIT TRANSACTION;"      );
    }
    catch(Exception e){  throw e;  }
  }


/**
   * Deletes the help lines of an fsm
   *
   * @param   id        (int)
   */

  public static  void  deleteHelp( int id ) throws Exception
  {
    try
    {
      executeUpdate_p(     "BEGIN TRANSACTION;" +
                                  deleteHelpSql( id ) + ";" +
                            "COMMIT TRANSACTION;"      
                     );
    }
    catch(Exception e){  throw e;  }
  }


/**
   * returns the lock text of an fsm
   *
   * @param   name      (String)    
   * @return  lock      (String) 
   */

  public static  String getLock(  String name  ) throws Exception
  {
    try
    {
      return(  getLock( TYPE_IS_FSM, name )  );
    }
    catch(Exception e){  throw e;  }
  }

/**
   * returns the lock text of an fsm
   *
   * @param   id        (int)    
   * @return  lock      (String) 
   */

  public static  String getLock(  int id  ) throws Exception
  {
    try
    {
      return(  getLock( TYPE_IS_FSM, id )  );
    }
    catch(Exception e){  throw e;  }
  }

/**
   * returns the lock text of an entry
   *
   * @param   type        (int)                   TYPE_IS_FSM or TYPE_IS_STATE, TYPE_IS_TRANSITION, TYPE_IS_ACTION, TYPE_IS_FUNCTION or TYPE_IS_PETRINET,
   * @param   name        (String)  
   * @return  lock        (String)
   */

  public static  String getLock( int type, String name  ) throws Exception
  {
    String lock            =   "";
    try
    {
      int fsmID              =   getId(  type, name  );

      return(  getLock( type, fsmID )  );
    }
    catch(Exception e){  throw e;  }
  }


/**
   * returns the lock text (text1 of the extended table) of an entry
   *
   * @param   type        (int)                   TYPE_IS_FSM or TYPE_IS_STATE, TYPE_IS_TRANSITION, TYPE_IS_ACTION, TYPE_IS_FUNCTION or TYPE_IS_PETRINET,
   * @param   id          (int)  
   * @return  lock        (String)
   */

  public static  String getLock( int type, int id  ) throws Exception
  {
    String lock            =   "";
    try
    {
      String lockInfo[]      =   readExtended(  type, id  );

      return(  lockInfo[ 9 ].trim()  );
    }
    catch(Exception e){  throw e;  }
  }


/**
  * oac setup table
  *
  * @return  oacSetup    (int[16])
  */

  public static  int[]  getOacSetup() throws Exception
  {
    ResultSet  rs          =   null;

    int[]   oacSetup       =   new int[  16   ];

    try
    {
      rs                      =   executeQuery_p( "SELECT * FROM " + OACSETUP_TABLE_p  );

      while( rs.next() )
      {
        for( int i = 0; i < 16; i++ )
        {
          oacSetup[ i ]       =   rs.getInt( i + 1  );
        }
      }

      return( oacSetup );
    }
    catch(Exception e){  throw e;  }
  }


/**
   * writes a new fsm using numerical as positional data
   * 
   * @param   str       (String)     
   * @param   numerical double[] 
   */

  public static  void write( String str, double[] numerical  ) throws Exception
  {
    try
    {
      write( TYPE_IS_FSM, str, numerical );
    }
    catch(Exception e){  throw e;  }
  }


/**
   * writes a new entry using numerical as positional data
   * 
   * @param   type     (int)      TYPE_IS_FSM or TYPE_IS_STATE, TYPE_IS_TRANSITION, TYPE_IS_ACTION, TYPE_IS_FUNCTION or TYPE_IS_PETRINET,
   * @param   name    (String)    
   * @param   numerical double[] 
   */

  public static  void write( int type, String name, double[] numerical  ) throws Exception
  {
    SetupClass setupData[]     =   null;                                                   //setup entries to add to setup table

    try
    {
      setupData          =   setup();                                           //gets setup data

      if(  isNameFound( type, name, setupData )  )                              // name is already used
                                 throw  new Exception( name + " Already in DataBase"  );   //fsm is already in database

      int  id            =   getNewId( setupData  );                            //id for new fsm

      int   nPositionData    =   (  ( numerical    == null               ) ?  0 : numerical.length )   ;

      nPositionData               =   (  (  nPositionData%NUM_DATA_COLUMNS  ==  0   ) ?  
                                                    nPositionData/NUM_DATA_COLUMNS :  nPositionData/NUM_DATA_COLUMNS  + 1  );   

      write( type, POSITION_TABLE_p,  id,  name,  0,                             //write to position database
                  new  int[] { 0, nPositionData, 0, 0, 0  }, 
                     numerical                                                    
           );
    }
    catch( Exception e ) { throw e; }
  }


/**
   * writes a new entry with data and display data
   * 
   * @param   numerical double[] 
   * @param   displays   double[] 
   */

  public static  void write( int type, String name, double[] numerical, double displays[]  ) throws Exception
  {
    SetupClass setupData[]  =   null;                                          //fsm setup information 

    try
    {
      setupData          =   setup();                                           //gets setup information

      if(  isNameFound( type, name, setupData )   ) throw  new Exception( name + " Already in DataBase"  );  //fsm is already in database

      int  id      =   getNewId( setupData  );                                 //id for new fsm

      int   nNumericalData   =  numerical.length;
      int   nDisplayData     =  (  ( displays  ==  null  ) ? 0 : displays.length  );

      nNumericalData         =  (  (  nNumericalData%NUM_DATA_COLUMNS  ==  0   ) ?  
                                            nNumericalData/NUM_DATA_COLUMNS :  nNumericalData/NUM_DATA_COLUMNS  + 1  );   
      nDisplayData           =  (  (  nDisplayData%NUM_DATA_COLUMNS  ==  0   ) ?  
                                            nDisplayData/NUM_DATA_COLUMNS :  nDisplayData/NUM_DATA_COLUMNS  + 1  );  

      int time             =   (int)(System.currentTimeMillis()/1000);

      write( id,  type, name, nNumericalData,
                  new  int[] { nDisplayData, 0, 0, time, time }, 
                     numerical,
                     displays
           );
    }
    catch( Exception e ) { throw e; }
  }


/**
   * OverWrites position_table data in database. 
   *
   * @param   str        String 
   * @param   numerical  double[]
   */

  public static  void overWrite( String str, double[] numerical  ) throws Exception
  {
    try
    {
      overWrite( TYPE_IS_FSM, str, numerical );
    }
    catch(Exception e){  throw e;  }
  }


/**
   * OverWrites position_table data in database. 
   *
   * @param   type           (int)
   * @param   name           String 
   * @param   numericalData  double[]
   */

  public static  void overWrite( int type, String name, double[] numericalData  ) throws Exception
  {
    SetupClass setupData[]     =   null;                                                   //entries of the fsm database setup table

    try
    {
      setupData          =   setup();                                                     //values from setup table

      if(  isNameFound( type, name, setupData )  )   ;                                  // name exists in setup table
      else                             throw  new Exception( name + " Not found in DataBase"  );   //fsm is not in database

      int    index          =   findIndex( type, name, setupData );              //index for setup database

      int    id             =   setupData[ index ].getId();                     //id for setup database

      int   nPositionData   =  (  ( numericalData ==  null ) ? 0 : numericalData.length  );
      nPositionData          =  (  (  nPositionData%NUM_DATA_COLUMNS  ==  0   ) ?  
                                             nPositionData/NUM_DATA_COLUMNS :  nPositionData/NUM_DATA_COLUMNS  + 1  );

      int nRowsOld          =   setupData[ index ].getNrows();
      int[] unused          =   setupData[ index ].getUnused();

      unused[ 1 ]      =   nPositionData;

      write(  type,        POSITION_TABLE_p,   id,  name,   nRowsOld, unused,  numericalData   );
    }
    catch( Exception e ) { throw e; }
  }


/**
   * OverWrites fsm data and display data table data in database. 
   *
   * @param   type         (int)
   * @param   name         String 
   * @param   numericalData  double[]
   * @param   displayData    double[]
   */

  public static  void overWrite(  int type, String name, double[] numericalData, double displayData[]  ) throws Exception
  {
    SetupClass setupData[]     =   null;                                                   //entries of the fsm database setup table

    try
    {
      setupData          =   setup();                                                     //values from setup table

      if(  isNameFound( type, name, setupData )  )   ;                                  // name exists in setup table
      else                             throw  new Exception( name + " Not found in DataBase"  );   //fsm is not in database

      int    index          =   findIndex( type, name, setupData );              //index for setup database

      int   id             =   setupData[ index ].getId();                     //id for setup database

      int[] nMaxDataRow    =   new int[  2  ];                                 //number of rows in data table and display data table

      nMaxDataRow[ 0 ]     =   numericalData.length;
      nMaxDataRow[ 1 ]     =   ( displayData ==  null ) ? 0 : displayData.length;

      nMaxDataRow[ 0 ]     =   (  ( nMaxDataRow[ 0 ] %NUM_DATA_COLUMNS  ==  0   ) ?  
                                             nMaxDataRow[ 0 ]/NUM_DATA_COLUMNS :  nMaxDataRow[ 0 ]/NUM_DATA_COLUMNS  + 1  );

      nMaxDataRow[ 1 ]     =   (  ( nMaxDataRow[ 1 ] %NUM_DATA_COLUMNS  ==  0   ) ?  
                                             nMaxDataRow[ 1 ]/NUM_DATA_COLUMNS :  nMaxDataRow[ 1 ]/NUM_DATA_COLUMNS  + 1  );

      int[] unused          =   setupData[ index ].getUnused();
      unused[ 0 ]           =   nMaxDataRow[ 1 ];
      unused[ 4 ]           =   (int)(System.currentTimeMillis()/1000);

      write(  id, type, name, nMaxDataRow[ 0 ], unused, numericalData, displayData   );
    }
    catch( Exception e ) { throw e; }
 }


/**
   * Rename Fsm
   *
   * @param   name        (String )        current 
   * @param   newName     (String )        newName
   */
  public static  void reName( int type, String name, String newName  ) throws Exception
  {
    SetupClass setupData[]     =   null;                                                   //entries of the fsm database setup table

    try
    {
      setupData          =   setup();                                                     //values from setup table

      if(  isNameFound( type, name, setupData )  )   ;                                  // name exists in setup table
      else                             throw  new Exception( name + " Not found in DataBase"  );   //fsm is not in database

      if(  isNameFound( type, newName, setupData )  )   throw  new Exception( newName + " Already Exists in DataBase"  );   

      int    index          =   findIndex( type, name, setupData );              //index for setup database

      int   id             =   setupData[ index ].getId();                     //id for setup database



      int   nArray         =   setupData[ index ].getNrows();                  //number of rows in database

      int [] unused        =   setupData[ index ].getUnused();

      executeUpdate_p(    "BEGIN TRANSACTION;"                                   +
                                   deleteSetupSql(id)                                + ";" +
                                   writeSetupSql( id, type, newName, nArray, unused )  +  ";" +
                            "COMMIT TRANSACTION;" 
                           );
    }
    catch( Exception e ) { throw e; }
  }


/**
   * Rewrites the setup entry, data and display data of an entry in chunks of 20 rows
   *
   * @param   id          setup table primary key
   * @param   type        entry type
   * @param   name        entry name
   * @param   nArray      number of rows in data table
   * @param   array       unused setup values
   * @param   numerical   data values
   * @param   numerical1  display data values
   */
  private  static  void write( int id, int type, String name,  int nArray, int array[], double[] numerical, double numerical1[]  ) throws Exception
  {
    try
    {
      int      rowStart      =   0;                                   //first data row of the chunk
      int      valueStart    =   0;                                   //first value of the chunk
      boolean  more          =   true;

      while(  more  )
      {
        String clear         =   "";

        if( valueStart == 0 )    clear    =    clear + "BEGIN TRANSACTION;"                                 + 
                                                        deleteSetupSql(id)                                   + ";"    +
                                                        deleteDataSql( true,  id )                           + ";"    +
                                                        deleteDataSql( false, id )                           + ";"    +
                                                        writeSetupSql( id,  type, name, nArray, array )      + ";"    ;

        clear        =   clear + writeDataSql( true, id, rowStart, valueStart, numerical );

        rowStart    +=   MAX_ROWS_SENT;
        valueStart  +=   MAX_ROWS_SENT * NUM_DATA_COLUMNS;

        more         =   ( numerical == null ) ? false : ( valueStart < numerical.length );

        executeUpdate_p( clear );
      }

      rowStart       =   0;
      valueStart     =   0;
      more           =   true;

      while(  more  )
      {
        String clear         =   "" + writeDataSql( false, id, rowStart, valueStart, numerical1 );

        rowStart    +=   MAX_ROWS_SENT;
        valueStart  +=   MAX_ROWS_SENT * NUM_DATA_COLUMNS;

        more         =   ( numerical1 == null ) ? false : ( valueStart < numerical1.length );

        executeUpdate_p( more ? clear : clear + ";COMMIT TRANSACTION;" );
      }
    }
    catch(Exception e){  throw e;  }
  }


/**
   * Rewrites the setup entry and one data table of an entry in chunks of 20 rows
   *
   * @param   type        entry type
   * @param   table       data table
   * @param   id          setup table primary key
   * @param   name        entry name
   * @param   nArray      number of rows in data table
   * @param   array       unused setup values
   * @param   numerical   data values
   */

  private  static  void write( int type, String table, int id, String name, int nArray, int array[], double numerical[]  ) throws Exception
  {
    try
    {
      int rowStart      =   0;
      int valueStart    =   0;
      boolean more      =   true;

      while(  more )
      {
        String clear         =   "";

        if( valueStart == 0 )    clear   =    "BEGIN TRANSACTION;"                                              + 
                                                 deleteSetupSql(id)                                          + ";"    +
                                                 deleteDataSql( table,  id )                                 + ";"    +
                                                 writeSetupSql( id,  type, name, nArray, array )             + ";"    ;  


        clear   =   clear + writeDataSql( table, id, rowStart, valueStart, numerical  );

        rowStart        +=   MAX_ROWS_SENT;
        valueStart      +=   MAX_ROWS_SENT * NUM_DATA_COLUMNS;

        more             =   ( numerical == null  ) ? false : ( valueStart < numerical.length );

        executeUpdate_p( more ? clear : clear + ";COMMIT TRANSACTION;" );
      }
    }
    catch(Exception e){  throw e;  }
  }


/**
   * writes a log entry, or sets the end time of an existing one
   *
   * @param   name     String    name of the logged entry
   * @param   id       int       record ID
   * @param   started  long      start time
   * @param   updated  long      updated time
   * @param   ended    long      end time, -1 inserts a new entry
   * @param   ident    String    identity
   * @param   unused   int[]     unused ints
   * @param   texts    String[]  texts
   */
  public  static  void log( String name, int id, long started, long updated, long ended, String ident, int[] unused, String[] texts ) throws Exception
  {
    try
    {
      executeUpdate_p(   "BEGIN TRANSACTION;" + 
                                writeLogSql( name, id, started, updated, ended, ident, unused, texts ) + ";" +
                          "COMMIT TRANSACTION;"
                     );
    }
    catch(Exception e){  throw e;  }
  }


/**
   * removes log entries started in a time range
   * 
   * @param   from    (long) start time
   * @param   end     (long) stop time
   */
  public  static  void deleteLog( long from, long end ) throws Exception
  {
    try
    {
      executeUpdate_p(   "BEGIN TRANSACTION;" + 
                                deleteLogSql( from, end ) + ";" +
                          "COMMIT TRANSACTION;"
                     );
    }
    catch(Exception e){  throw e;  }
  }


/**
   * sets the updated time of a log entry
   *
   * @param   name     String    name of the logged entry
   * @param   id       int       record ID
   * @param   started  long      start time
   * @param   ended    long      new updated time
   */
  public  static  void log( String name, int id, long started, long ended  ) throws Exception
  {
    try
    {
      executeUpdate_p(   "BEGIN TRANSACTION;" + 
                                updateLogSql( name, id, started , ended ) + ";" +
                          "COMMIT TRANSACTION;"
                     );
    }
    catch(Exception e){  throw e;  }
  }


/**
   * runs the given sql in a transaction
   * 
   * @param   sql         String  
   */

  public static  void write( String sql  ) throws Exception
  {
    try
    {
      executeUpdate_p(   "BEGIN TRANSACTION;" + sql + ";" + "COMMIT TRANSACTION;"  );
    }
    catch(Exception e ) {  throw e;  }
  }


/**
   * sets the lock of an fsm
   * 
   * @param   name      String    fsm name
   * @param   lock      String    reference to lock, on "" removes lock
   */

  public  static  void setLock( String name, String lock ) throws Exception                            
  {
    try
    {
      setLock( TYPE_IS_FSM, name, lock );
    }
    catch(Exception e){  throw e;  }
  }


/**
   * sets the lock of an entry
   * 
   * @param   type      int
   * @param   name      String    entry name
   * @param   lock      String    reference to lock, on "" removes lock
   */

  public  static  void setLock( int type, String name, String lock ) throws Exception                            
  {
    try
    {
      SetupClass setupData[] =  setup();

      if(  isNameFound( type, name, setupData )   );   // name is valid
      else   throw  new Exception( name + " Not found in DataBase"  );    // fsm is not in database

      int   id         =   getId( type, name );

      setLock( id, lock  );
    }
    catch( Exception e ) { throw e; }
  }


/**
   * sets the lock of an entry by id
   *
   * @param   id        (int)
   * @param   lock      String    reference to lock, on "" removes lock
   */

  public  static  void setLock( int id, String lock ) throws Exception                            
  {
    try
    {
    executeUpdate_p(       "BEGIN TRANSACTION;"                +  
                                 updateLockSql( id, lock  )              +  ";" + 
                           "COMMIT TRANSACTION;"
                   );
    }
    catch(Exception e){  throw e;  }
  }


/**
   * Deletes an entry with its data, display and position data
   *
   * @param   type (int)      TYPE_IS_FSM or TYPE_IS_STATE, TYPE_IS_TRANSITION, TYPE_IS_ACTION, TYPE_IS_FUNCTION or TYPE_IS_PETRINET,
   * @param   str         String  
   */

  public  static  void delete( int type, String str ) throws Exception                            
  {
    SetupClass setupData[]     =   null;

    try
    {
      setupData  =   setup();

      if(  isNameFound( type, str, setupData )   );   // name is valid
      else   throw  new Exception( str + " Not found in DataBase"  );    // fsm is not in database

      int   id                 =   setupData[ findIndex( type, str, setupData ) ].getId();                    
    
      executeUpdate_p(       "BEGIN TRANSACTION;"                                        +  
                                  deleteSetupSql( id     )                              + ";" + 
                                  deleteDataSql( true , id  )                           + ";" + 
                                  deleteDataSql( false, id  )                           + ";" + 
                                  deleteDataSql( POSITION_TABLE_p, id  )                   + ";" + 
                            "COMMIT TRANSACTION;"
                   );
    }
    catch( Exception e )       {  throw e;  }
  }


/**
   * Check password and get userlevel
   *
   * @param   userName     String    name
   * @param   password     String    password
   * @return  userLevel    int       -1 = failed
   */

  public  static  int getUserLevel( String userName, String password )                            
  {
    int  userLevel   =  -1;

    try
    {
      ResultSet advisees  =  executeQuery_p( selectSecuritySql( userName, password  ) );

      while( advisees.next() )
      {
        userLevel  =   advisees.getInt( "fsmLevel" );
      }
    }
    catch( Exception e ) { ;; }
    return( userLevel );
  }


/**
   * Get userlevel of a user
   *
   * @param   userName     String    name
   * @return  userLevel    int       -1 = failed
   */

  public  static  int getUserLevel( String userName )                            
  {
    int  userLevel   =  -1;

    try
    {
      ResultSet advisees  =   executeQuery_p( selectSecuritySql( userName  ) );

      while( advisees.next() )
      {
        userLevel  =   advisees.getInt( "fsmLevel" );
      }
    }
    catch( Exception e ) { ;; }
    return( userLevel );
  }


/**
   * Returns username in fsmSecurity table
   *
   * @return  userNames    String[]   
   */

  public  static  String[] getUsers(  )                            
  {
     String userName[]  =   new String[  0  ];  

    try
    {
      ResultSet advisees  =   executeQuery_p( selectSecuritySql(  ) );
      String   userBuffer[]  =  new String[  MAX_ENTRIES  ];

      int  i               =   0;

      while( advisees.next() )
      {
        userBuffer[ i++ ]      =   advisees.getString( "fsmName" );
      }

      userName               =   new String[  i  ];

      for( int index = 0; index < i; index++ ) userName[ index ]         =   userBuffer[ index ];  
    }
    catch( Exception e ) { ;; }

    return( userName );
  }


/**
   * Returns passwords in fsmSecurity table
   *
   * @return  passwords    String[]   
   */

  public  static  String[] getPasswords(  )                            
  {
     String password[]  =   new String[  0  ];

    try
    {
      ResultSet advisees  =   executeQuery_p(  selectSecuritySql( )  );
      String   passBuffer[]  =  new String[  MAX_ENTRIES  ];

      int  i                 =   0;

      while( advisees.next() )
      {
        passBuffer[ i++ ]              =    advisees.getString( "fsmPassword" );
      }

      password                =   new String[ i  ];

      for( int index = 0; index < i; index++ ) password[ index ]         =   passBuffer[ index ];  
     }
    catch( Exception e ) { ;; }

    return( password );
  }


/**
   * Write username, password and authorization to fsmSecurity Table
   *
   * @param   userName      String    name to add
   * @param   password      String    password
   * @param   authorization int       user level
   * @return  true if written
   */

  public  static  boolean addValidUser(  String userName, String password, int authorization  )                            
  {
    boolean added         =   false;

    try
    {

      executeUpdate_p(       "BEGIN TRANSACTION;"                        + 
                                deleteSecuritySql( userName )           + ";" + 
                                writeSecuritySql( userName, password, authorization ) + ";" + 
                             "COMMIT TRANSACTION;"
                    );

      added  =  true;
    }
    catch( Exception e ) { added =   false; }

    return( added );
  }


/**
  * replaces an oac device entry
  */

  public  static  void setOac(  int di,
                                int pi,
                                String fsmName,
                                int fsmId,
                                String parseString,
                                int isActive,
                                int isStart,
                                String daeName,
                                int    delta,
                                String texts[],
                                int     numIds[]
                               )
                                throws Exception
  {
    try
    {
      executeUpdate_p(            "BEGIN TRANSACTION;"                                   + 
                                         deleteOacSql( di, pi )                           + ";" + 
                                         writeOacSql( di, pi, fsmName, fsmId, parseString, 
                                                      isActive, isStart, daeName, delta, texts, numIds )     +  ";" +
                                   "COMMIT TRANSACTION;" );
    }
    catch(Exception e){  throw e;  }
  }


/**
  * deletes an oac device entry
  */

  public  static  void deleteOac(  int di,
                                   int pi                              
                                )
                                throws Exception
  {
    try
    {
      executeUpdate_p(            deleteOacSql( di, pi )    );
    }
    catch(Exception e){  throw e;  }
  }


/**
   * Gets the id of a named entry
   *
   * @param   type     int       TYPE_IS_FSM or TYPE_IS_STATE, TYPE_IS_TRANSITION, TYPE_IS_ACTION, TYPE_IS_FUNCTION or TYPE_IS_PETRINET,
   * @param   str      String    name to check
   * @return  id       int       0 when not found or on error
   */

  public  static  int getId( int type, String str )                           
  {
    int id     =   0;

    try
    {
      SetupClass setupData[]     =   setup();

      int  index           =   findIndex( type, str, setupData );

      id                  =   setupData[ index ].getId();
    }
    catch( Exception e ) { ;; }

    return( id );
  }


/**
   * Gets the ids of all entries of a type
   *
   * @param   type     int       TYPE_IS_FSM or TYPE_IS_STATE, TYPE_IS_TRANSITION, TYPE_IS_ACTION, TYPE_IS_FUNCTION or TYPE_IS_PETRINET,
   * @return  ids      int[]
   */

  public  static  int[] getIds( int type  )                           
  {
    int   ids[]            =   new int[  0  ];

    try
    {
      SetupClass setupData[]     =   setup();

      int  buffer[]             =   new int[  setupData.length  ];  
      int  i                  =   0;

      for(  int index = 0; index < setupData.length; index++ )  
      {
        if(  setupData[ index ].getType() == type  ) buffer[ i++ ]     =   setupData[ index ].getId();
      }

      ids                 =   new int[  i  ];

      for( int index = 0; index < i; index++ )   ids[ index ]    =   buffer[ index ];
    }
    catch( Exception e ) { ;; }

    return( ids );
  }


/**
   * Gets name, id, created and modified time of all entries of a type
   *
   * @param   type     int       TYPE_IS_FSM or TYPE_IS_STATE, TYPE_IS_TRANSITION, TYPE_IS_ACTION, TYPE_IS_FUNCTION or TYPE_IS_PETRINET,
   * @return  treeData String[][]
   */

  public static  String[][] getTreeData( int type  )
  {
    String treeData[][]  =   new String[  0  ][  4  ];

    try
    {
      SetupClass setupData[]     =   setup();

      String  tempData[][]  =   new String[  setupData.length  ][  4  ];  
      int  i                =   0;

      for(  int index = 0; index < setupData.length; index++ )  
      {
        if(  setupData[ index ].getType() == type  ) 
        {
          tempData[ i ][ 0 ]     =     "" + setupData[ index ].getName();
          tempData[ i ][ 1 ]     =     "" + setupData[ index ].getId();
          tempData[ i ][ 2 ]     =     "" + (  long  )1000*setupData[ index ].getUnused( 3 );
          tempData[ i ][ 3 ]     =     "" + (  long  )1000*setupData[ index ].getUnused( 4 );

          i++;
        }
      }

      treeData           =   new String[  i  ][  4  ];

      for( int index = 0; index < i; index++ )   
      {
        treeData[ index ]    =   tempData[ index ];
      }

    }
    catch( Exception e ) { ;; }

    return( treeData ); 
  }


/**
   * Gets the names of all entries of a type
   *
   * @param   type     int       TYPE_IS_FSM or TYPE_IS_STATE, TYPE_IS_TRANSITION, TYPE_IS_ACTION, TYPE_IS_FUNCTION or TYPE_IS_PETRINET,
   * @return  names    String[]
   */

  public  static  String[] getNames( int type  )
  {
    String names[]         =   new String[  0  ];   

    try
    {
      SetupClass setupData[]     =   setup();

      String buffer[]       =   new String[  setupData.length  ]; 
      int  i                =   0;

      for(  int index = 0; index < setupData.length; index++ )  
      {
        if(  setupData[ index ].getType() == type  )  buffer[ i++ ]     =    setupData[ index ].getName();
      }

      names              =   new String[  i  ];

      for( int index = 0; index < i; index++ )   names[ index ]    =    buffer[ index ];

    }
    catch( Exception e ) { ;; }

    return( names );
  }


/**
  * Returns the name of an entry by type and id
  *
  * @param   type     (int)  TYPE_IS_FSM or TYPE_IS_STATE, TYPE_IS_TRANSITION, TYPE_IS_ACTION, TYPE_IS_FUNCTION or TYPE_IS_PETRINET,
  * @param   id       (int)
  * @return  name     (String)  null when not found
  */

  public static  String   getName( int type, int id  )
  {
    String  engineName  =  null;

    try
    {
      SetupClass setupData[]     =   setup();

      int  index           =   findIndex( type, id, setupData );

      engineName      =  new String(  setupData[ index ].getName() );
                                                                     
    }
    catch( Exception e ) { ;; }

    return( engineName );
  }


/**
  * Returns the creation time of an fsm in milliseconds
  *
  * @param   engineName  (String)   
  * @return  created    (long)         
  */

  public static  long   getCreated( String engineName  )
  {
    long  created      =  0;

    try
    {
      SetupClass setupData[]     =   setup();

      created       =  1000L*setupData[ findIndex( TYPE_IS_FSM, engineName, setupData ) ].getUnused( 3 );
    }
    catch( Exception e ) { ;; }

    return( created );
  }


/**
  * Returns the modification time of an fsm in milliseconds
  *
  * @param   engineName  (String)   
  * @return  modified    (long)         
  */

  public static  long   getModified( String engineName  )
  {
    long modified      =  0;

    try
    {
      SetupClass setupData[]     =   setup();

      modified       =  1000L*setupData[ findIndex( TYPE_IS_FSM, engineName, setupData ) ].getUnused( 4 );
    }
    catch( Exception e ) { ;; }

    return( modified );
  }


/**
  * Returns the creation times in milliseconds of all entries of a type
  *
  * @param   type     int       TYPE_IS_FSM or TYPE_IS_STATE, TYPE_IS_TRANSITION, TYPE_IS_ACTION, TYPE_IS_FUNCTION or TYPE_IS_PETRINET,
  * @return  created  long[]
  */

  public static  long[]   getCreated( int type  )
  {
    long   created[]     =   new long[  0  ];

    try
    {
      SetupClass setupData[]     =   setup();

      long  buffer[]    =   new long[  setupData.length  ];  
      int    i             =     0;

      for(  int index = 0; index < setupData.length; index++ )  
      {
        if(  setupData[ index ].getType() == type  ) buffer[ i++ ]    =   1000L*setupData[ index ].getUnused( 3 );
      }

      created        =    new  long[ i ];

      for( int index = 0; index < i; index++ ) created[ index ]    =   buffer[ index ];
    }
    catch( Exception e ) { ;; }

    return( created );
  }


/**
  * Returns the modification times in milliseconds of all entries of a type
  *
  * @param   type     int       TYPE_IS_FSM or TYPE_IS_STATE, TYPE_IS_TRANSITION, TYPE_IS_ACTION, TYPE_IS_FUNCTION or TYPE_IS_PETRINET,
  * @return  modified long[]
  */

  public static  long[]   getModified( int type  )
  {
    long   modified[]     =   new long[  0  ];

    try
    {
      SetupClass setupData[]     =   setup();

      long  buffer[]    =   new long[  setupData.length  ];  
      int  i               =   0;

      for(  int index = 0; index < setupData.length; index++ )  
      {
        if(  setupData[ index ].getType() == type  ) buffer[ i++ ]     =  1000L* setupData[ index ].getUnused( 4 );
      }

      modified        =    new  long[ i ];

      for( int index = 0; index < i; index++ ) modified[ index ]    =   buffer[ index ];
    }
    catch( Exception e ) { ;; }

    return( modified );
  }


/**
   * Checks if a name Exists in the setup table
   *
   * @param   type     int       TYPE_IS_FSM or TYPE_IS_STATE, TYPE_IS_TRANSITION, TYPE_IS_ACTION, TYPE_IS_FUNCTION or TYPE_IS_PETRINET,
   * @param   str      String    name to check
   * @return  true if found
   */

  public  static  boolean isNameFound( int type, String str  )
  {
    SetupClass setupData[]   =   null;

    try
    {
      setupData  =  setup();
    }
    catch(Exception e){  ;;  }

    return( isNameFound( type, str, setupData ) );
  }


/**
   * gets values associated with persistent offset
   * @param   id           (int)
   * @param   offset       (int)
   * @return  values       (double[])
   */

  public static  double[]  getPersistent( int id, int offset ) throws Exception
  {
    double  buffer[]        =   new double[ MAX_ROWS ];  
    int     i               =   0;

    try
    {
      ResultSet advisees  =   executeQuery_p( selectPersistentSql(  id, offset )  );

      while( advisees.next() && ( i < MAX_ROWS ) )
      {
        buffer[ i++ ]              =     advisees.getDouble( "value" );
      }
    }
    catch( Exception e ) { ;; }

    double values[]         =   new double[ i ]; 

    for( int index = 0; index < i; index++ )  values[ index  ]   =    buffer[ index ];

    return( values );
  }


/**
   * replaces values associated with persistent offset
   * @param   id           (int)
   * @param   offset       (int)
   * @param   values       (double[])
   */

  public static  void setPersistent( int id, int offset, double values[] ) throws Exception
  {
    try
    {
      executeUpdate_p(         "BEGIN TRANSACTION;" +  
                                 deletePersistentSql( id, offset ) + ";" +
                                 writePersistentSql( id, offset, values )  + ";" +
                               "COMMIT TRANSACTION;"
                     );
    }
    catch(Exception e){  throw e;  }
  }


/**
   * gets account log entries in a time range, optionally filtered by text
   * @param   time         (int)     range start
   * @param   days         (int)     range end
   * @param   filter       (String)  SIMILAR TO pattern, "" for all
   * @return  entries      (String[][])
   */

  public static  String[][]  getLog( int time, int days, String filter  ) throws Exception
  {
    String returnValue[][]  =  new String[  0  ][  ];  

    try
    {
      Vector   array       =   new Vector();

      ResultSet advisees  =   executeQuery_p( selectLogSql(  time, days, filter )  );

      while( advisees.next() )
      {
        String strings[]     =   new String[  4  ];

        strings[ 0 ]               =     advisees.getInt( 1 )+"";
        strings[ 1 ]               =     advisees.getInt( 2 )+"";  
        strings[ 2 ]               =     advisees.getString( 3 ).trim();  
        strings[ 3 ]               =     advisees.getString( 4 ).trim();  

        array.add( strings );
      }

      returnValue   =   new String[  array.size()  ][  4  ];

      for( int i = 0; i < returnValue.length; i++ ) returnValue[ i ]    =   (  String[]  ) array.get( i );
    }
    catch(Exception e){  throw e;  }

    return( returnValue );
  }


/**
   * writes an account log entry
   * @param   time         (int)
   * @param   identity     (int)
   * @param   all          (String)
   * @param   text         (String)
   */

  public static  void setLog( int time, int identity, String all, String text ) throws Exception
  {
    try
    {
      executeUpdate_p(       "BEGIN TRANSACTION;" +  
                                 insertLogSql( time, identity, all, text )  + ";" +
                               "COMMIT TRANSACTION;"
                     );
    }
    catch(Exception e){  throw e;  }
  }


/**
  * fsmView sql methods
  */

 /**
   * gets the view id following the first gap in the view ids of an fsm
   *
   * @param   fsmId       (int)
   * @return  viewNum     (int)
   */
 
  public static  int getNextViewID( int fsmId ) throws Exception
  {
    int viewIDs            =   -1;
    int viewNum            =    0;


    try
    {
      ResultSet advisees  =   executeQuery_p( selectViewIDsSql( fsmId  ) );
      boolean gapOrEnd    =   false;
      viewNum             =  -1; 

      while(   (!gapOrEnd)  &&  advisees.next() )
      {
        viewIDs      =    advisees.getInt( 1 );
        gapOrEnd     =    (  viewNum != (  viewIDs - 1  ) ); 

        viewNum      =   viewIDs;
      }
    }
    catch(Exception e){  throw e;  }

    viewNum++;

    return( viewNum );
  }

 /**
   * gets the names and view ids of all views of an fsm
   *
   * @param   fsmId       (int)
   * @return  viewNames   (Vector)  of String[]{ name, viewID }
   */

  public static  Vector getViewNames( int fsmId ) throws Exception
  {
    Vector  viewNames                     =   new Vector();

    try
    {
      ResultSet viewString          =   executeQuery_p(  selectAllViewNamesSql( fsmId )  );

      while( viewString.next() ) viewNames.add(  new String[]{  viewString.getString( 1  ) , (  ""+viewString.getInt( 2 )  )  }  );
    }
    catch(Exception e){  throw e;  }

    return( viewNames );
  }

 /**
   * gets columns 3 to 6 of a view name entry
   *
   * @param   fsmId       (int)
   * @param   viewID      (int)
   * @return  viewNames   (Vector)
   */

  public static  Vector getViewName( int fsmId, int viewID ) throws Exception
  {
    Vector  viewNames                     =   new Vector();

    try
    {
      ResultSet viewString          =   executeQuery_p(  selectViewNamesSql( fsmId, viewID )  );

      while( viewString.next() ) for( int col = 3; col < 7; col++ ) viewNames.add(  col == 3 ? viewString.getString( col )  : ( "" + viewString.getInt( col ) )  );
    }
    catch(Exception e){  throw e;  }

    return( viewNames );
  }

 /**
   * gets the values of a view
   *
   * @param   fsmId       (int)
   * @param   viewId      (int)
   * @return  viewBuffer  (double[])
   */

  public static  double[] getView( int fsmId, int viewId ) throws Exception
  {
    double  viewBuffer[]     =   new double[  0  ];

    try
    {
      ResultSet viewString  =   executeQuery_p(  selectViewSql( fsmId, viewId )  );
      Vector    vector        =   new Vector();

      while( viewString.next() ) for( int col = 4; col < 204; col++ ) vector.add(  new Double( viewString.getDouble( col ) )  );

      viewBuffer     =   new  double[  vector.size() ];

      for( int i = 0; i < viewBuffer.length; i++ ) viewBuffer[ i ]   =  ( Double  ) vector.get( i );
    }
    catch(Exception e){  throw e;  }

    return( viewBuffer );
  }

 /**
   * replaces the name of a view
   *
   * @param   leaderId    (int)  fsm id
   * @param   findId      (int)  view id
   * @param   name        (String)
   */

  public static  void setViewName( int leaderId, int findId,  String name ) throws Exception
  {
    try
    {
      executeUpdate_p( deleteViewNamesSql( leaderId, findId ) );
      executeUpdate_p( writeViewNamesSql( leaderId, findId, name, (int)(System.currentTimeMillis()/1000) ) );
    }
    catch(Exception e){  throw e;  }
  }


 /**
   * replaces the values of a view
   *
   * @param   leaderId    (int)  fsm id
   * @param   findId      (int)  view id
   * @param   viewBuffer  (double[])
   */

  public static  void setView( int leaderId, int findId, double viewBuffer[] ) throws Exception
  {
    try
    {
      executeUpdate_p( deleteViewSql( leaderId, findId ) ); 
      executeUpdate_p( writeViewSql( leaderId, findId, viewBuffer ) );
    }
    catch(Exception e){  throw e;  }
  }


 /**
   * deletes a view and its name
   *
   * @param   leaderId    (int)  fsm id
   * @param   viewId      (int)
   */

  public static  void deleteView( int leaderId, int viewId ) throws Exception
  {
    try
    {
      executeUpdate_p( deleteViewSql( leaderId, viewId ) );
      executeUpdate_p( deleteViewNamesSql( leaderId, viewId ) );
    }
    catch(Exception e){  throw e;  }
  }

  
/**
  * acl file names
  */

  public  static  String[] getAclNames()
  {
    String  buffer[]    =   {  "Error"  };

    try
    {
      ResultSet rs           =   executeQuery_p(  "SELECT file_name FROM " + "acladmin.acl_file_dir " +
                                                                          "ORDER BY file_name"  );

      Vector vector   =   new Vector();

      while( rs.next() )  vector.add(  rs.getString(  1  )  );

      buffer      =   new String[  vector.size()  ];

      for( int i = 0; i < buffer.length; i++ )   buffer[ i ]    =   (  String  ) vector.get( i );
    }
    catch(Exception e){  e.printStackTrace(); }
    
    return( buffer );
  }


/**
   * Checks if a name Exists in the setup table
   *
   * @param   type     int       TYPE_IS_FSM or TYPE_IS_STATE, TYPE_IS_TRANSITION, TYPE_IS_ACTION, TYPE_IS_FUNCTION or TYPE_IS_PETRINET,
   * @param   str      String    name to check
   * @return  true if found
   */

  private static  boolean isNameFound( int type, String str, SetupClass setupData[]  )
  {
    boolean nameFound               =   false;

    for(  int i = 0;
                ( ( setupData       !=  null      )  &&
                   (  !nameFound    )              && 
                   (  i < setupData.length )           ); i++  )
    {
      nameFound =    (    (  setupData[ i ].getType() == type  ) && 
                          (  setupData[ i ].getName().trim().equals(  str.trim()  )  )   );
    }

    return( nameFound );
  }


/**
   * Finds the setup index of a named entry
   *
   * @param   type     int       TYPE_IS_FSM or TYPE_IS_STATE, TYPE_IS_TRANSITION, TYPE_IS_ACTION, TYPE_IS_FUNCTION or TYPE_IS_PETRINET,
   * @param   names    String    name to check
   * @return  index    int       throws when not found
   */

  private static  int findIndex( int type, String names, SetupClass setupData[] ) throws Exception
  {
    boolean     nameFound           =   false;
    int         index               =   0;

    for( int i = 0;
             ( ( names         !=  null    )  &&
               (  setupData    !=  null    )  &&
               (  !nameFound               )  &&      
               (  i < setupData.length     )  );  i++  )
    {
      nameFound  =   (  ( setupData[ i ].getType() == type )  && 
                          ( setupData[ i ].getName().trim().equals(  names.trim()  )  )    );

      index                 =    nameFound  ?   i : index;
    }

    if(  !nameFound  ) throw new Exception(  names + " Not Found"  );

    return( index );
  }


/**
   * Finds the setup index of an entry by id
   *
   * @param   type     int       TYPE_IS_FSM or TYPE_IS_STATE, TYPE_IS_TRANSITION, TYPE_IS_ACTION, TYPE_IS_FUNCTION or TYPE_IS_PETRINET,
   * @param   id       int
   * @return  index    int       throws when not found
   */

  private static  int findIndex( int type, int id, SetupClass setupData[] ) throws Exception
  {
    boolean     nameFound           =   false;
    int         index               =   0;

    for( int i = 0;
            ( ( setupData      !=  null    )  &&
               (  !nameFound               )  &&      
               (  i < setupData.length     )  );  i++  )
    {
      nameFound  =   (  ( setupData[ i ].getType() == type )  && 
                        ( setupData[ i ].getId()  ==  id )    );

      index                 =    nameFound  ?   i : index;
    }

    if(  !nameFound  ) throw new Exception(  "ID " + id + " Not Found"  );

    return( index );
  }


/**
   * Gets the first free id for a new entry.
   *
   * @param   setupData   SetupClass[]  current data array
   * @return  index      int
   */

  private static  int getNewId(  SetupClass setupData[]  ) throws Exception
  {
    int     index          =   ( setupData == null )  ?    1 : setupData.length + 1;
    boolean used[]         =   new boolean[ index + 1 ];                          //ids in use, in any order

    for( int i = 0; ( ( setupData != null ) && ( i < setupData.length ) ); i++ )
      if( setupData[ i ].getId() >= 1 && setupData[ i ].getId() < index )  used[ setupData[ i ].getId() ] = true;

    for( int i = index - 1; i >= 1; i-- )
      if( !used[ i ] )  index = i;
 
    if(    index  >  MAX_ROWS    )    throw new Exception( "Out Of Fsm Space" );   //fsm table overflow

    return( index );
  }


/**
   * deletes a setup entry
   * @param   id    setup table primary key
   */

  private static  String deleteSetupSql( int id   ) 
  {
    return( "DELETE FROM " + SETUP_TABLE_p + " WHERE id = " + id  );
  }


/**
   * deletes the data or display data of an entry
   * @param   delete  true for data table, false for display table
   * @param   id      setup table primary key
   */

  private static  String deleteDataSql(  boolean delete, int id  ) 
  {
    return( deleteDataSql(  delete ? DATA_TABLE_p : DISPLAY_TABLE_p, id  )  );
  }


/**
   * deletes the rows of an entry from a data table
   * @param   table   data table
   * @param   id      setup table primary key
   */

  private static  String deleteDataSql(  String table, int id   ) 
  {
      return( "DELETE FROM " + table + " WHERE " + DATA_COLUMNS[ 0 ] + " BETWEEN " + 
                             65536 * id + "  AND " + 65536 * ( id + 1  )  );
  }


/**
   * writes a setup table entry
   * @param   id     (int) setup table primary key
   * @param   type   (int) the fsm type; FSM, state, transition, action etc
   * @param   name   (String) name of entry
   * @param   nArray (int) number of rows in data table
   * @param   unused (int[]) unused setup values
   */

  private static  String writeSetupSql( int id, int type, String name, int nArray, int[] unused ) 
  {
    String nSetup = "INSERT INTO " + SETUP_TABLE_p + " VALUES( " + id + ", " + type + "," + Util.pQLQuote( name ) + ", " + nArray + ", " +
                                                                         unused[ 0 ] + ", " + unused[ 1 ] + ", " + unused[ 2 ] + ", " + 
                                                                         unused[ 3 ] + ", " + unused[ 4 ] + ")";

     return( nSetup );
  }


/**
   * inserts rows into the data or display data table
   * @param   isArray    true for data table, false for display table
   * @param   id         setup table primary key
   */

  private static  String writeDataSql(  boolean isArray, int id, int start, int array, double[] data  )
  {
    return(   writeDataSql( isArray ? DATA_TABLE_p : DISPLAY_TABLE_p, id, start, array, data )  );
  }


/**
   * inserts up to 20 rows of 200 values into a data table, rows padded with 0.0
   * @param   table       data table
   * @param   id          setup table primary key
   * @param   rowStart    first row of the chunk
   * @param   valueStart  first value of the chunk
   * @param   values      values to write
   */

  private static  String writeDataSql( String table, int id, int rowStart, int valueStart, double[] values  )
  {
    boolean  more                     =    (  ( values    !=  null  ) && ( values.length > 0  )  );
    StringBuffer   dataSql            =    new StringBuffer( 65280 );

    int     j                   =    0;

    while(  more  &&  ( j <  MAX_ROWS_READ )  )
    {
      int  field                 =    65536 * id + rowStart + j + 1;  

      int  column                =    0;                                                                      //number of colums in data
      dataSql.append( "INSERT INTO " + table + " VALUES(" + ( field  ) );// SQL insert

      while(  more &&  ( column < NUM_DATA_COLUMNS )  )
      {
        double  put                =    values[ valueStart++ ];
        dataSql.append(  " ," + ( put  )  );

        more       =   (  valueStart     <   values.length );
        column++;
      }

      for( int i = column; i < NUM_DATA_COLUMNS; i++ ) dataSql.append(  " ,0.0"  );

      dataSql.append( ");" );

      j++;
    }

    return( dataSql.toString() );
  }


/**
   * selects log entries
   * @param   started  (long)   minimum start time
   * @param   days     (long)   minimum updated time
   * @param   limit    (long)   maximum end time
   */

  private static  String selectLogSql( long started, long days, long limit  )
  {
    return(   "SELECT * FROM " + LOG_TABLE_p           +  " WHERE started >= " + started        +
                                                         " AND updated >= " + days    +
                                                         " AND ended <= " + limit           +                        
                                                         " ORDER BY started"                    
          );
  }


/**
   * deletes log entries started in a time range
   * @param   from   (long)   start time
   * @param   end    (long)   end time
   */

  private static  String deleteLogSql( long from, long end  )
  {
    return(   "DELETE FROM " + LOG_TABLE_p           +  " WHERE started >= " + from        +
                                                          " AND started <= " + end     
          );
  }


/**
   * inserts a log entry when ended is -1, otherwise sets its end time; null texts become ""
   * @param   name     name of the logged entry
   * @param   id       record id
   * @param   started  start time
   * @param   updated  time of last action
   * @param   ended    end time
   * @param   ident    identity
   * @param   unuseds  unused ints
   * @param   texts    texts
   */

  private static  String writeLogSql( String name, int id, long started, long updated, long ended, String ident, int[] unuseds, String texts[] )
  {
    for( int i = 0; i < texts.length; i++ )    texts[ i ]      =     (  texts[ i ] ==  null  ) ? "" : texts[ i ];

    return(   ended == -1  

                  ?
                      "INSERT INTO " + LOG_TABLE_p + " VALUES( " +  Util.pQLQuote( name )  + " , " + id + " , " + started + " , " + updated + " , " + ended + " , " 
                                                                 + Util.pQLQuote( ident ) + " , " 
                                                                 + unuseds[ 0 ]  + " , " +  unuseds[ 1 ] + " , " + unuseds[ 2 ] + " , " + unuseds[ 3 ] + " , "
                                                                 + unuseds[ 4 ]  + " , " +  unuseds[ 5 ] + " , " + unuseds[ 6 ] + " , " + unuseds[ 7 ] + " , "
                                                                 +  Util.pQLQuote( texts[ 0 ] ) + " , " +  Util.pQLQuote( texts[ 1 ] ) + " , " + Util.pQLQuote( texts[ 2 ] ) + " , " + Util.pQLQuote( texts[ 3 ] ) + " );"
                  :

                   "UPDATE " + LOG_TABLE_p        + " SET ended = " + ended  + " WHERE name = " +  Util.pQLQuote( name ) + " AND id = " + id + " AND started = " + started
          );

  }


/**
   * sets the updated time of a log entry
   * @param   name    name of the logged entry
   * @param   updated time last action
   */

  private static  String updateLogSql( String name, int id, long started, long updated )
  {
    return(    "UPDATE " + LOG_TABLE_p + " SET updated = " + updated + " WHERE name = " + Util.pQLQuote( name ) + " AND id = " + id + " AND started = " + started
          );
  }


/**
   * sets the lock text of an extended entry
   * @param   id      entry id
   * @param   lock    lock text
   */

  private static  String updateLockSql( int id, String lock )
  {
    return(    "UPDATE " + EXTEND_TABLE_p + " SET text1 = " + Util.pQLQuote( lock ) + " WHERE id = " + id
          );
  }


/**
   * selects all oac device entries
   */

  private static  String selectOacSql(  )
  {
    return(   "SELECT * FROM " + OAC_TABLE_p  +  " ORDER BY fsmId, di, pi" 
          );
  }


/**
   * selects the oac device entry for di and pi
   */

  private static  String selectOacSql( int di, int pi  )
  {
    return(   "SELECT * FROM " + OAC_TABLE_p  +  " WHERE di = " + di        +
                                                   " AND pi = " + pi    
          );

  }


/**
   * selects the start oac device entries for pi and fsm id, di is not used
   */

  private static  String selectOacSql( int di, int pi, int id  )
  {
    return(   "SELECT * FROM " + OAC_TABLE_p  +  " WHERE pi = " + pi    +
                                                   " AND fsmId = " + id    +
                                                   " AND isStart = " + 1    
          );

  }


/**
   * selects the start oac device entries of an fsm
   */

  private static  String selectOacSql( int id  )
  {
    return(   "SELECT * FROM " + OAC_TABLE_p  +  " WHERE fsmId = "   + id    +
                                                   " AND isStart = " + 1
          );

  }


/**
   * deletes the oac device entry for di and pi
   */

  private static  String deleteOacSql( int di, int pi )
  {
    return(   "DELETE FROM " + OAC_TABLE_p  +  " WHERE di = " + di     +
                                                 " AND pi = " + pi 
          );
  }


/**
   * inserts an oac device entry
   */

  private static  String writeOacSql( int di, int pi, String fsmName , int fsmId, String parseString, int isActive, int isStart, String daeName, int delta, String texts[], int numIds[] )
  {
    return(   "INSERT INTO " + OAC_TABLE_p + " VALUES( " + di + " , " + pi + " , " + Util.pQLQuote( fsmName ) + " , " + fsmId + " , " +
                                                           Util.pQLQuote( parseString ) + " , " + isActive + " , " +  isStart + " , " +
                                                           Util.pQLQuote( daeName ) + " , " + delta + " , " +
                                                           Util.pQLQuote( texts[ 0 ] ) + " , " + Util.pQLQuote( texts[ 1 ] ) + " , " + Util.pQLQuote( texts[ 2 ] ) + " , " + 
                                         numIds[ 0 ]  + " , " + numIds[ 1 ]  + " , " + numIds[ 2 ] +  " )"     
          );
  }


/**
   * selects all security entries
   *  fsmName, fsmPassword, fsmLevel
   */


  private static  String selectSecuritySql( )
  {
    return(   "SELECT * FROM " + SECURITY_TABLE_p  +  " ORDER BY fsmLevel"
          );              

  }


/**
   * selects the level of a user with a password
   */

  private static  String selectSecuritySql( String name, String password )
  {
    return(   "SELECT fsmLevel FROM " + SECURITY_TABLE_p  +  " WHERE fsmName = " + Util.pQLQuote( name ) + 
                                                                                " AND fsmPassword = " + Util.pQLQuote( password )
          );

  }


/**
   * selects the level of a user
   */

  private static  String selectSecuritySql( String name )
  {
    return(   "SELECT fsmLevel FROM " + SECURITY_TABLE_p  +  " WHERE fsmName = " + Util.pQLQuote( name )
          );

  }


/**
   * deletes a user
   */

  private static  String deleteSecuritySql( String name )
  {
    return(   "DELETE FROM " + SECURITY_TABLE_p  +  " WHERE fsmName = " + Util.pQLQuote( name )
          );

  }


/**
   * inserts a user
   */

  private static  String writeSecuritySql( String name, String password, int level )
  {
    return(   "INSERT INTO " + SECURITY_TABLE_p + " VALUES( " + Util.pQLQuote( name ) + " , " + Util.pQLQuote( password ) + " , " +  level + " ) "
          );
  }


/**
   * selects persistent values
   * @param   id      entry id
   * @param   offset  persistent offset
   */

  private static  String selectPersistentSql( int id, int offset  )
  {
    return(    "SELECT value " + "FROM " + PERSISTENT_TABLE_p      +  " WHERE id = " + id + " AND offsett = " + offset +
                                                                            " ORDER BY valIndex"
          );
  }


/**
   * deletes persistent values
   * @param   id      entry id
   * @param   offset  persistent offset
   */

  private static  String deletePersistentSql( int id, int offset  )
  {
    return(    "DELETE FROM " + PERSISTENT_TABLE_p      +  " WHERE id = " + id + " AND offsett = " + offset
          );
  }


/**
   * inserts persistent values
   * @param   id      entry id
   * @param   offset  persistent offset
   * @param   values  values to write
   */

  private static  String writePersistentSql( int id, int offset, double values[]  )
  {
    StringBuffer   persistentSql              =    new StringBuffer(  MAX_ROWS  );

    for( int i = 0; ( ( values  != null ) && ( i < values.length ) ); i++ ) 
    {
      persistentSql.append( "INSERT INTO " + PERSISTENT_TABLE_p   +  " VALUES( "     +
                                                                       id + " , "  + offset  + " , "  + ( i+1 ) + " , " + values[ i ] + " ) "
                          );
    }

    return( persistentSql.toString() );
  }


/**
   * selects extended entries of a type
   * @param   type    TYPE_IS_FSM or TYPE_IS_STATE, TYPE_IS_TRANSITION, TYPE_IS_ACTION, TYPE_IS_FUNCTION or TYPE_IS_PETRINET,
   */

  private static  String selectExtendedSql( int type  )
  {
    return(  "SELECT * FROM " + EXTEND_TABLE_p +  " WHERE type = " + type      +
                                                    " ORDER BY category"
          );
  }


/**
   * selects an extended entry
   * @param   type    TYPE_IS_FSM or TYPE_IS_STATE, TYPE_IS_TRANSITION, TYPE_IS_ACTION, TYPE_IS_FUNCTION or TYPE_IS_PETRINET,
   */

  private static  String selectExtendedSql( int type, int id  )
  {
    return(  "SELECT * FROM " + EXTEND_TABLE_p +  " WHERE type = " + type      +
                                                    " AND id = " + id
          );
  }


/**
   * deletes an extended entry
   * @param   type    TYPE_IS_FSM or TYPE_IS_STATE, TYPE_IS_TRANSITION, TYPE_IS_ACTION, TYPE_IS_FUNCTION or TYPE_IS_PETRINET,           
   */

  private static  String deleteExtendedSql( int type, int id  )
  {

      return( "DELETE FROM " + EXTEND_TABLE_p  + " WHERE type = " + type + " AND id = " + id
            );
  }


/**
   * inserts an extended entry from text[2..13]
   * @param   type    TYPE_IS_FSM or TYPE_IS_STATE, TYPE_IS_TRANSITION, TYPE_IS_ACTION, TYPE_IS_FUNCTION or TYPE_IS_PETRINET,
   */

  private static  String writeExtendedSql( int type, int id, String text[]  )
  {
    String extendedSql   =    "INSERT INTO " + EXTEND_TABLE_p + " VALUES ( " + type + " , " + id;

    for( int col = 2; col < 14; col++ )
    {
      extendedSql            =   ( col < 8  ) ?   extendedSql.concat(  " , " + Integer.parseInt( text[ col ] )  )
                                                     : extendedSql.concat(  " , " + Util.pQLQuote( text[ col ] ) );
    }
    
    return(   extendedSql.concat(   " )"   )
          );
  }


/**
   * selects all categories
   * @param   order   column to order by
   */

  private static  String selectCategorySql( String order  )
  {
    return(   "SELECT * FROM " + CATEGORY_TABLE_p  +  " ORDER BY " + order 
          );
  }


/**
   * deletes a category
   * @param   show get which show number to delete
   */

  private static  String deleteCategorySql( int show  )
  {
    return(   "DELETE FROM " + CATEGORY_TABLE_p  +  " WHERE show = " + show 
          );
  }


/**
   * shifts down show numbers above show
   * @param   show   deleted show number
   */

  private static  String updateCategorySql( int show  )
  {
    return(    "UPDATE " + CATEGORY_TABLE_p  +  " SET show = show - 1 WHERE show > " + show 
          );
  }


/**
   * updates label
   * @param   category   show number
   * @param   label      new label
   */

  private static  String updateCategorySql( int category, String label  )
  {
    return( "UPDATE " + CATEGORY_TABLE_p  +  " SET label = " + Util.pQLQuote(label)  + " WHERE show = " + category );
  }


/**
   * inserts a category
   * @param   show     show number
   * @param   cateGory category number
   * @param   label    category label
   */

  private static  String writeCategorySql( int show, int cateGory, String label  )
  {
    return(   "INSERT INTO " + CATEGORY_TABLE_p + " VALUES ( " + show + " , " + cateGory + " , " + Util.pQLQuote( label ) + " ) "
          );
  }


/**
   * selects the help of an fsm
   * @param   id    entry id
   */

  private static  String selectHelpSql( int id  )
  {
    return(   "SELECT * FROM " + HELP_TABLE_p        + " WHERE id = " + id 
          );
  }


/**
   * deletes the help of an fsm
   * @param   id    entry id
   */

  private static  String deleteHelpSql( int id  )
  {
    return(   "DELETE FROM " + HELP_TABLE_p        + " WHERE id = " + id 
          );
  }


/**
   * inserts the help of an fsm
   * @param   id      entry id
   * @param   text    help text for this fsm
   */

  private static  String writeHelpSql( int id, String text[]  )
  {
    String helpSql   =   "INSERT INTO " + HELP_TABLE_p +  " VALUES ( " + id ;

    for( int i = 0; i < text.length; i++ )
    {
      helpSql +=   " , " + Util.pQLQuote(  text[ i ]   );
    }

    return(   helpSql + " ) "
          );
  }


/**
   * selects account log entries in a time range, filtered by log when not empty
   * @param   time      range start
   * @param   logType   range end
   * @param   log       SIMILAR TO pattern
   */

  private static  String selectLogSql( int time, int logType, String log  )
  {
    return(    "".equals(  log.trim()  )  ?

                  "SELECT * FROM " + ACCOUNT_TABLE_p + " WHERE logTime BETWEEN " + time + " AND " + logType + " ORDER BY logTime"    :  

                  "SELECT * FROM " + ACCOUNT_TABLE_p + " WHERE logTime BETWEEN " + time + " AND " + logType  +  " AND logText SIMILAR TO " + Util.pQLQuote( log ) + " ORDER BY logTime"
          );
  }


/**
   * inserts an account log entry
   * @param   time       logTime
   * @param   identity   logType
   * @param   log        logText
   * @param   ident      logIdent
   */

  private static  String insertLogSql( int time, int identity, String log  ,String ident )
  {
    return(   "INSERT INTO " + ACCOUNT_TABLE_p + " VALUES( "  + time     +
                                                          " , " + identity +
                                                          " , " + Util.pQLQuote(  log   )  +
                                                          " , " + Util.pQLQuote(  ident   ) +
                                                                " )"
          );
  }


/**
  * fsmView select methods string
  */

  private static  String selectViewIDsSql( int fsmID )
  {
    return(  "SELECT viewID FROM " + VIEW_TABLE_p        + 
                    " WHERE fsmID = "  + fsmID                     +
                  " ORDER BY viewID"
          );
  }


/**
   * selects the rows of a view
   * @param   fsmId    fsm id
   * @param   viewId   view id
   */

  private static  String selectViewSql( int fsmId, int viewId )
  {
    return(  "SELECT * FROM " + VIEW_TABLE_p        + 
                 " WHERE fsmID = " + fsmId + " AND viewID = " + viewId         +
                 " ORDER BY rowID" 
          );
  }


/**
   * selects a view name entry
   * @param   fsmId    fsm id
   * @param   viewId   view id
   */

  private static  String selectViewNamesSql( int fsmId, int viewId )
  {
    return(  "SELECT * FROM " + VIEW_NAMES_TABLE_p   + 
                 " WHERE fsmID = " + fsmId    + " AND viewID = " + viewId  +
                 " ORDER BY rowID" 
          );
  }


/**
   * selects names and view ids of all views of an fsm
   * @param   fsmId    fsm id
   */

  private static  String selectAllViewNamesSql( int fsmId )
  {
    return(  "SELECT name, viewID FROM " + VIEW_NAMES_TABLE_p   + 
                 " WHERE fsmID = " + fsmId    +
                 " ORDER BY viewID" 
          );
  }


/**
  * fsmViewNames insert 
  * @param   fsmId    (int)
  * @param   viewId   (int)
  * @param   name     (String)
  * @param   time     (int)  created and modified time
  */

  private static  String writeViewNamesSql( int fsmId, int viewId, String name, int time )
  {
    return(  "INSERT INTO " + VIEW_NAMES_TABLE_p   + " VALUES( " + fsmId + "," +  viewId  + "," + 
                                                                    Util.pQLQuote( name  ) +  "," +
                                                                    time                   + " ," + 
                                                                    time                   + ","  + 
                                                                    0                      + " )"
          );
  }


/**
   * sets the modified time of a view name
   * @param   fsmId    fsm id
   * @param   viewId   view id
   * @param   time     modified time
   */

  private static  String updateViewNamesSql( int fsmId, int viewId, int time  )
  {
    return(   "UPDATE " + VIEW_NAMES_TABLE_p   +  " SET modified = "  + time    + 
                                                     " WHERE fsmID = " + fsmId   +
                                                     " AND viewID = "   + viewId  
          );
  }


/**
   * replaces the rows of a view, 200 values per row padded with 0.0
   * @param   fsmId    fsm id
   * @param   viewId   view id
   * @param   viewBuffer view values
   */

  private static  String writeViewSql( int fsmId, int viewId, double viewBuffer[] )
  {
    boolean gotData          =    false;  
    StringBuffer  statement  =    new StringBuffer(  "BEGIN TRANSACTION;" + deleteViewSql( fsmId, viewId ) + " " );                                                         

    int nBlocks               =   (  viewBuffer.length % 200 == 0  ) ? viewBuffer.length / 200 :  viewBuffer.length / 200 + 1; 

    statement.append( "INSERT INTO " + VIEW_TABLE_p + " VALUES" );

    int i                     =   0;

    for( int block = 0; block < nBlocks; block++ )
    {
      if(  gotData  )    statement.append(  ","  );

      statement.append(     " ( "  + fsmId   + " , " + viewId  + " , " + block + " , " ); 

      gotData               =   true;
                 
      for( int field = 0; field < 200; field++ )
      {
        double   stuff  =                (            (  i > viewBuffer.length - 1  ) ? 0.0 : viewBuffer[  i++  ] ); 
        statement.append(  field == 199 ?  ( stuff + " ) " ) : ( stuff + " , " )                                      );
      }
    }

    statement.append( ";COMMIT TRANSACTION;" );

    return( statement.toString() );
  }


 /**
   * deletes the rows of a view
   * @param   fsmId   (int)
   * @param   viewId  (int)
   */

  private static  String deleteViewSql( int fsmId, int viewId  )
  {
    return(   "DELETE FROM " + VIEW_TABLE_p   +  " WHERE fsmID = " + fsmId + 
                                                  " AND viewID = " + viewId
          );
  }


 /**
   * deletes a view name
   * @param   fsmId   (int)
   * @param   viewId  (int)
   */

  private static  String deleteViewNamesSql( int fsmId, int viewId  )
  {
    return(   "DELETE FROM " + VIEW_NAMES_TABLE_p   +  " WHERE fsmID = " + fsmId + 
                                                            " AND viewID = " + viewId
          );
  }


 /**
   * debugger main
   */

  public static  void main( String args[] )
  {
    boolean testRename  =   false;

    FsmDataBaseHandler x    =  new FsmDataBaseHandler();

    try
    {
      SetupClass y[] =   x.setup();
    } 
    catch( Exception e ) {e.printStackTrace();}

    if(  testRename   )
    {
      try
      {
        double Xs[]    =      new double[ 100 ];

        for( int i = 0; i < Xs.length; i++ )      Xs[ i ]   =   -( i + 1 );

        x.reName( TYPE_IS_FSM, "New Fsm", "Renamed Fsm" );
      }
      catch( Exception e ) { e.printStackTrace();}
    }
    else
    {
      try
      {
        double  Xs[]  =  null;

        System.out.println( "START " );
        for( int i = 0; i < Xs.length; i++ )  System.out.print( Xs[ i ] + " " );
        System.out.println(  " END"  );
      }
      catch( Exception e ) {e.printStackTrace();}
    }

    System.out.println( "Completed" );
  }


  /**
   * one entry of the setup table
   */
  public static  class SetupClass  implements Serializable
  {
    private transient   int     id                 =   0;
    private transient   int     type               =   0;
    private transient   String  name               =   null;
    private transient   int     nRows              =   0;
    private transient   int[]   unused             =   null;

    public  SetupClass( ){}

    public  SetupClass(   int    id,
                             int    type,
                             String name,
                             int    nRows,
                             int    unused[]   )
    {
      this.id          =  id;
      this.type        =  type;
      this.name        =  name;
      this.nRows       =  nRows;
      this.unused      =  unused; 
    }

    public  int getId() { return( id ); }

    public  int getType() { return( type ); }

    public  String getName() { return( name ); }

    public  int getNrows() { return( nRows ); }

    public  int[] getUnused() { return( unused ); }

    public  int getUnused( int index ) { return( unused[ index % unused.length ] ); }
  }


  /**
   * one entry of the log table
   */
  public static  class LogClass  implements Serializable
  {
    private transient   String  name                          =   null;
    private transient   int     id                            =   0;
    private transient   long    started                       =   0;
    private transient   long    updated                       =   0;
    private transient   long    ended                         =   0;
    private transient   String  identity                      =   null;
    private transient   int[]   unused                        =   null;
    private transient   String  text[]                        =   null;

    public  LogClass( ){}

    public  LogClass(   String  name,
                           int     id,
                           long    started,
                           long    updated,
                           long    ended,  
                           String  identity,  
                           int     unused[],
                           String  text[]  
                         )
    {
      this.name        =  name;
      this.id          =  id;
      this.started     =  started;
      this.updated     =  updated;
      this.ended       =  ended;
      this.identity    =  identity;
      this.unused      =  unused;
      this.text        =  text;
    }

    public  String getName() { return( name ); }

    public  int getId() { return( id ); }

    public  long getStarted() { return( started ); }

    public  long getUpdated() { return( updated ); }

    public  long getEnded() { return( ended ); }

    public  String getIdentity() { return( identity ); }

    public  int[] getUnused() { return( unused ); }

    public  int getUnused( int i ) { return( unused[ i % unused.length ] ); }

    public  String[] getText() { return( text ); }

    public  String getText( int i ) { return( text[ i % text.length ] ); }
  }

}
