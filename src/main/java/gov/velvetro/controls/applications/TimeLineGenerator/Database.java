/*
 * Stores, reads and deletes archived short arrays in a table through the "adbs" DbServer,
 * splitting each array across rows of 200 value columns keyed by project, feID, device ID and a
 * 1-based row number. SQL is built by string concatenation, and each catch only rethrows, so
 * database errors reach the caller unchanged.
 */
package gov.velvetro.controls.applications.TimeLineGenerator;

import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.Vector;

public class Database implements DbServer.Constants, Serializable {
   public static final String ARCHIVE_TABLE = "appdb.tlgowner.tlg_archive";
   public static final String P_ARCHIVE_TABLE = "tlgadmin.tlg_archive";

   private static ResultSet executeQuery( String sql ) throws Exception {
      try {
         return DbServer.getDbServer( "adbs" ).executeQuery( sql );
      }
      catch ( Exception E ) { throw E; }
   }

   private static int executeUpdate( String sql ) throws Exception {
      try {
         return DbServer.getDbServer( "adbs" ).executeUpdate( sql );
      }
      catch ( Exception E ) { throw E; }
   }

   public static short[] getArchive( int projectID, int feID, int deviceID ) throws Exception {
        short[] r = new short[0];
        try {
          Vector v = new Vector();
          String sql = selectArchiveSql( projectID, feID, deviceID );
          ResultSet rs = executeQuery( sql );

          // Value columns start at column 6, after the five key columns insertArchiveSql writes,
          // and rows arrive in rowID order so the array rejoins in its stored order.
          for ( int i = 0; rs.next(); i++ )
          {
             for ( int j = 0; j < 200; j++ )
                v.add( rs.getShort( 6 + j ) +"" );
          }

          // The length is always a multiple of 200, so the last row's zero padding comes back:
          // storing 450 values and reading them returns 600, the last 150 being 0.
          r = new short[ v.size() ];
          for ( int i = 0; i < r.length; i++ )
             r[i] = (short) Integer.parseInt( (String) v.get(i) );
        }
        catch ( Exception E ) { throw E; }

        return r;
    }

   /**
    * Deletes rows for every project and device with this feID.
    */
   public static void deleteArchive( int feID ) throws Exception {
     try { String sql = deleteArchiveSql( feID );
           executeUpdate( sql ); }
     catch ( Exception E ) { throw E; }
   }
   public static void setArchive( int projectID, int feID, int deviceID, String device, short[] s ) 
   throws Exception {
     try
     {
       String sql = insertArchiveSql( projectID, feID, deviceID, device, s );
             executeUpdate( sql );
     }
     catch ( Exception E ) { throw E; }
   }

    private static String selectArchiveSql( int projectID, int feID, int deviceID )
    {
         String cmd;

        cmd = "SELECT * FROM " + P_ARCHIVE_TABLE + " WHERE projectID = " + projectID +
                " AND feID = " + feID +
                " AND deviceID = " + deviceID + " ORDER BY rowID";

        return cmd;
    }

    private static String deleteArchiveSql( int feID )
    {
         String cmd;

        cmd = "DELETE FROM " + P_ARCHIVE_TABLE + " WHERE feID = " + feID;

        return cmd;
    }

    // One INSERT per row of 200 values; the last row is padded with zeros
    private static String insertArchiveSql( int projectID, int feID, int deviceID, String device,
                                            short[] s )
    {
        StringBuilder sql_in = new StringBuilder();
        String cmd;
        // Rounds up: 450 values give 2 full rows plus 1 for the remainder; an empty array gives no
        // rows and an empty string.
        int max = s.length / 200 + ( ( s.length % 200 == 0 )?0:1 );

        for ( int j = 0, k = 0; j < max; j++ )
        {
             cmd = "INSERT INTO " + P_ARCHIVE_TABLE + " VALUES ( " + projectID + " , " + feID +
                        " , " + deviceID + " , " + DbServer.PQLQuote( device ) + " , " + (j+1);

             // k keeps counting across rows, so row j holds elements 200*j through 200*j + 199.
             for ( int i = 0; i < 200; i++, k++ ) {
                int z = ( k < s.length )?s[k]:0;
                cmd += ( " , " + z);
             }

             cmd += " ) ";

             // All statements are joined into one string, which setArchive passes to a single
             // executeUpdate call.
             sql_in.append( cmd );
        }
        return sql_in.toString();
    }
}
