/*
 * Writes monitoring data to database tables and turns raw register words into readable trip
 * reports. Each log method stamps its rows with the current Unix time in seconds and builds SQL
 * INSERT text by string concatenation. It then sends that text through executeUpdate_p, which
 * looks up the "adbs" server on each call. Each log method catches any exception and returns a
 * code instead of throwing. Register and trip arrays are split into rows of 128 values, so one
 * call can insert several rows that share one timeID. tripStatus and pxieTripStatus only read
 * their arrays and return text, and getPxieLog reads recent message rows back as a fixed-length
 * string.
 */
package gov.velvetro.controls.applications.fsmx.functions;

import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.db.util.Util;

import java.io.Serializable;
import java.sql.ResultSet;

public class Database implements DbServer.Constants, Serializable
{
    /**
     * The names without the _p suffix are only put into the sb and sbs builders. The _p names
     * below go into sbp and into the getPxieLog query, which are the texts sent to the server.
     */
    private static String REGISTER_TABLE =   "appdb.jdoe.mps_registers";
    private static String TRIP_TABLE =       "appdb.jdoe.mps_trips";
    private static String MESSAGE_TABLE =    "appdb.jdoe.mps_messages";
    private static String PXIE_REGISTER_TABLE = "appdb.jdoe.pxie_mps_registers";
    private static String PXIE_TRIP_TABLE = "appdb.jdoe.pxie_mps_trips";
    private static String PXIE_MESSAGE_TABLE = "appdb.jdoe.pxie_mps_messages";

    private static String REGISTER_TABLE_p =   "asmith.mps_registers";
    private static String TRIP_TABLE_p =       "asmith.mps_trips";
    private static String MESSAGE_TABLE_p =    "asmith.mps_messages";
    private static String PXIE_REGISTER_TABLE_p = "asmith.pxie_mps_registers";
    private static String PXIE_TRIP_TABLE_p = "asmith.pxie_mps_trips";
    private static String PXIE_MESSAGE_TABLE_p = "asmith.pxie_mps_messages";

    /**
     * Stores one register snapshot: row i+1 holds timeID, pkts, the row number and values 128*i
     * through 128*i+127. For 300 values numLines is 2 + 1 = 3, and the third row carries indices
     * 256 to 299 followed by 84 zeros. All rows go to the server as one concatenated string in a
     * single executeUpdate_p call, so rc is whatever that call reports. A null vals or any server
     * error gives -1.
     */
    public int logRegister( int pkts, double[] vals )
    {           
        int rc = 0;
        try
        {
            // Seconds since the epoch truncated to int; all rows written by one call share this
            // key, and two calls within the same second get the same value.
            int timeID = (int)(System.currentTimeMillis() / 1000);
            int size = 128;
            // Ceiling of vals.length/128: 256 values give 2 rows and 257 give 3. An empty array
            // gives 0 rows, and an empty string is then passed to executeUpdate_p.
            int numLines = vals.length/size + ( (vals.length % size == 0) ? 0 : 1);
            StringBuilder sbs = new StringBuilder();
            StringBuilder sbp = new StringBuilder();
            int a = -1;
            // one INSERT per row of 128 values, the last row padded with zeros
            for(int i = 0; i < numLines; i ++)
            {
                sbs.append(" INSERT INTO " + REGISTER_TABLE + " VALUES( "+timeID+" , "+pkts+" , "+(i+1));
                sbp.append(" INSERT INTO " + REGISTER_TABLE_p + " VALUES( "+timeID+" , "+pkts+" , "+(i+1));
                for( int k = 0 ; k < size ; k ++){
                 // Past the end of vals, a keeps the last in-range index. Because vals is
                 // non-empty whenever this loop runs, a is never negative here, so every row gets
                 // exactly 128 entries, with 0.0 written for indices at or beyond vals.length.
                 a = ( (size* (i) + k) >= vals.length ) ? a : size* (i) + k;
                 if( a >= 0) {
                  a = size* (i) + k;
                  sbs.append(" , ");sbs.append(a < vals.length ? vals[a] : 0.0);
                  sbp.append(" , ");sbp.append(a < vals.length ? vals[a] : 0.0);
                 }
                }
                sbs.append(" ) ");sbp.append(" ) ");
            }
            rc = executeUpdate_p(sbp.toString());
        }
        catch( Exception e )
        {
            rc = -1;
        }
        return rc;
    }

    /**
     * Joins tripData followed by dataBuffer and stores the result like logRegister, except that
     * rows carry only timeID and the row number before the 128 values. With 100 trip values and
     * 200 buffered values there are 3 rows, and the buffer starts at position 100 of the first
     * row. A null argument throws inside the try and returns -1.
     */
    public int logTrip( double[] tripData, double[] dataBuffer )
    {
        int rc = 0;
        try
        {
            double[] vals = new double[ tripData.length+dataBuffer.length ];
            System.arraycopy(tripData, 0, vals, 0, tripData.length);
            System.arraycopy(dataBuffer, 0, vals, tripData.length, dataBuffer.length);
            int timeID = (int)(System.currentTimeMillis() / 1000);
            int size = 128;
            int numLines = vals.length/size + ( (vals.length % size == 0) ? 0 : 1);
            StringBuilder sb = new StringBuilder();
            StringBuilder sbp = new StringBuilder();
            int a = -1;
            // one INSERT per row of 128 values, the last row padded with zeros
            for(int i = 0; i < numLines; i ++)
            {
                sb.append(" INSERT INTO " + TRIP_TABLE + " VALUES( "+timeID+" , "+(i+1));
                sbp.append(" INSERT INTO " + TRIP_TABLE_p + " VALUES( "+timeID+" , "+(i+1));
                for( int k = 0 ; k < size ; k ++){
                 a = ( (size* (i) + k) >= vals.length ) ? a : size* (i) + k;
                 if( a >= 0 )
                 {
                         a = size* (i) + k;
                  sb.append(" , ");sb.append(a < vals.length ? vals[a] : 0.0);
                  sbp.append(" , ");sbp.append(a < vals.length ? vals[a] : 0.0);
                 }
                }
                sb.append(" ) ");sbp.append(" ) ");
            }
            rc = executeUpdate_p(sbp.toString());
        }
        catch( Exception e )
        {
            rc = -1;
        }
        return rc;
    }

    /**
     * Scales x by a uniform random number in [0, 1) and truncates toward zero, so for x = 10 the
     * result is 0 to 9 and for x = 0 it is always 0.
     */
    public int test( int x)
    {
        return (int)(x * Math.random());
    }

    /**
     * Inserts one row of timeID, pkts, msg and color, with both strings quoted by Util.pQLQuote
     * through sqlText_p. Returns the executeUpdate_p result, or -1 on any exception.
     */
    public int logMessage( int pkts, String msg, String color )
    {
        int rc = 0;
        try
        {
            int timeID = (int)(System.currentTimeMillis() / 1000);
            StringBuilder sb = new StringBuilder();
            StringBuilder sbp = new StringBuilder();
            sb.append(" INSERT INTO "+MESSAGE_TABLE+" VALUES( ");
            sbp.append(" INSERT INTO "+MESSAGE_TABLE_p+" VALUES( ");
            sb.append(timeID);sbp.append(timeID);
            sb.append(",");sbp.append(",");
            sb.append(pkts);sbp.append(pkts);
            sb.append(",");sbp.append(",");
            sb.append(sqlText(msg));sbp.append(sqlText_p(msg));
            sb.append(",");sbp.append(",");
            sb.append(sqlText(color));sbp.append(sqlText_p(color));
            sb.append(" )");sbp.append(" )");
            rc = executeUpdate_p(sbp.toString());
        }
        catch( Exception e )
        {
            rc = -1;
        }
        return rc;
    }

    /**
     * Runs a query on the ADBS handle inherited from DbServer.Constants; exceptions reach the
     * caller unchanged.
     */
    private ResultSet executeQuery( String query ) throws Exception
    {
        ResultSet rs = null;
        try
        {
            rs = ADBS.executeQuery(query);
        }
        catch (Exception e)
        {
            throw(e);
        }
        return(rs);
    }

    /**
     * Looks up the server named "adbs" on every call and returns its ResultSet; exceptions reach
     * the caller unchanged.
     */
    private ResultSet executeQuery_p( String query ) throws Exception
    {
        ResultSet rs = null;
        try
        {
            rs = DbServer.getDbServer("adbs").executeQuery(query);
        }
        catch (Exception e)
        {
            throw(e);
        }
        return(rs);
    }

    /**
     * Returns the row count from the ADBS handle; exceptions reach the caller unchanged.
     */
    private int executeUpdate( String query ) throws Exception
    {
        int rows = 0;
        try
        {
            rows = ADBS.executeUpdate(query);
        }
        catch( Exception e )
        {
            throw( e );
        }
        return rows;
    }

    /**
     * Looks up the "adbs" server on every call and returns its update result; exceptions reach the
     * caller unchanged.
     */
    private int executeUpdate_p( String query ) throws Exception
    {
        int rows = 0;
        try
        {
            rows = DbServer.getDbServer("adbs").executeUpdate(query);
        }
        catch( Exception e )
        {
            throw( e );
        }
        return rows;
    }

    /**
     * Quoting of str is done entirely by Util.pQLQuote; the StringBuilder adds nothing to the
     * result.
     */
    private String sqlText_p( String str )
    {
        StringBuilder sb = new StringBuilder();
        sb.append(Util.pQLQuote(str));
        return sb.toString();
    }
    /**
     * Puts str between double quotes as is; a null str yields the four letters null between them.
     */
    private String sqlText( String str )
    {
        StringBuilder sb = new StringBuilder();
        sb.append("\"");
        sb.append(str);
        sb.append("\"");
        return sb.toString();
    }

    /**
     * Scans tinBits as groups of eight 16-bit words, one group per tick, giving channels 0 to 127
     * per tick. k walks every word in order, so word k belongs to tick k/8 and is word k%8 of that
     * tick. A channel counts as tripped when its current bit in bit is clear and its latched bit
     * agrees with its bit in the tick word. A null tinBits gives the default text, and a length
     * that is not a multiple of 8 leaves its tail unread.
     */
    public String tripStatus(double[] tinBits, double[] bit)
    {
        String ret = "No TRIP Detected";
        try
        {
            int firstTick = -1;
            int lastIndex = -1;
            int k = 0;
            for(int i = 0; tinBits != null && i < tinBits.length/8; i++ )
            {
                int j = i;
                for(int p = 0; p < 8; p++, k++)
                {
                    long words = (long)tinBits[k];
                    for( int l = 0; l < 16; l++)
                    {
                        // nbit is the channel number, 16 channels per word
                        int nbit = 16*p+l;
                        int t = 0;int tl = 0;
                        if( nbit < 16 )
                        {
                            // Channels 0-15 read their current bit from bit[86] and their latched
                            // bit from bit[84], and each later 16-channel block uses the index
                            // pair shown. Channels 96 to 127 match no branch, leaving t and tl at
                            // 0. (int)Math.pow(2, l) is the mask 1 << l.
                            t = ( ((int)(bit[86]) & (int)(Math.pow(2, (l-0)))) );
                            tl=( ((int)(bit[84]) & (int)(Math.pow(2, (l-0)))) );
                        }
                        else if( nbit >= 16 && nbit < 32 ){
                            t = ( ((int)(bit[87]) & (int)(Math.pow(2, (l-0)))) );
                            tl=( ((int)(bit[85]) & (int)(Math.pow(2, (l-0)))) );
                        }
                        else if( nbit >= 32 && nbit < 48 ){
                            t = ( ((int)(bit[94]) & (int)(Math.pow(2, (l-0)))) );
                            tl=( ((int)(bit[92]) & (int)(Math.pow(2, (l-0)))) );
                        }
                        else if( nbit >= 48 && nbit < 64 ){
                            t = ( ((int)(bit[95]) & (int)(Math.pow(2, (l-0)))) );
                            tl=( ((int)(bit[93]) & (int)(Math.pow(2, (l-0)))) );
                        }
                        else if( nbit >= 64 && nbit < 80 ){
                            t = ( ((int)(bit[110]) & (int)(Math.pow(2, (l-0)))) );
                            tl=( ((int)(bit[108]) & (int)(Math.pow(2, (l-0)))) );
                        }
                        else if( nbit >= 80 && nbit < 96 ){
                            t = ( ((int)(bit[111]) & (int)(Math.pow(2, (l-0)))) );
                            tl=( ((int)(bit[109]) & (int)(Math.pow(2, (l-0)))) );
                        }
                        boolean tin = (t == 0) ? false: true;
                        boolean tinLatched = (tl == 0) ? false: true;
                        boolean tinError = true;
                        long sst = ( (words & (long)(Math.pow(2, (l-0))) ) == 0 ? 0:1);
                        // tinError is cleared when the latched bit and the word bit are both 0 or
                        // both 1, since their sum is then even.
                        if( ( (tinLatched ? 1 : 0) + sst ) % 2 == 0 ) tinError = false;
                        if( !tin && !tinError )
                        {
                            // The first tripped channel fixes lastIndex and the first such tick
                            // fixes firstTick. Each later tick where that same channel trips
                            // rewrites ret. Example: channel 5 tripping in ticks 130 and 140 gives
                            // "Channel 6 Tripped @ 2 Tick : Duration 10".
                            lastIndex = lastIndex == -1 ? nbit : lastIndex;
                            firstTick = firstTick == -1 ? j : firstTick;
                            if( nbit == lastIndex )
                            ret = "Channel "+(lastIndex+1)+" Tripped @ "+(firstTick-128)+" Tick : Duration "+((j-firstTick));
                        }
                    }
                }
            }
        }catch(Exception e)
        {
            // Any exception, such as bit being shorter than an index it reads, replaces the whole
            // result with this message.
            ret = "ERROR: Parsing input ";
        }
        return ret;
    }

    /**
     * Reports every clear bit as a tripped channel, first in the chopper words bit[112], bit[114]
     * and bit[118], then in the source words bit[113], bit[115] and bit[119]. Channels are
     * numbered 1 to 48 across each set of words in that order. If bit[112] has only bit 2 clear
     * and all other words are 0xFFFF, the result is "Chopper : Channel 3 Tripped". An exception
     * keeps any text built so far, and an empty result becomes "No Trip Detected".
     */
    public String pxieTripStatus( double[] bit )
    {
          String retString = "";
          try
          {
          String text = "";
          double[] trips = { bit[112], bit[114], bit[118] };
          int bc = 1;
          for(int i = 0 ; i < trips.length ; i++ )
          {
           int status = (int)trips[i];
           for( int l = 0 ; l < 16 ; l ++, bc++)
           {
            boolean tin = ( ( status & (int)( Math.pow(2, (l-0)) )) == 0 ? false:true );
            if( !tin )
            {
                // text is empty before the first message and " AND " after it, so the joined
                // result has no leading separator.
                retString += text+"Chopper : Channel "+bc+" Tripped";
                text = " AND ";
            }
           }
          }
          double[] sources = { bit[113], bit[115], bit[119] };
          // Source channel numbers restart at 1 while text keeps its value, so a source message
          // after a chopper message still gets the separator.
          bc = 1;
          for(int i = 0 ; i < sources.length ; i++ )
          {
           int status = (int)sources[i];
           for( int l = 0 ; l < 16 ; l ++, bc++)
           {
            boolean tin = ( ( status & (int)( Math.pow(2, (l-0)) )) == 0 ? false:true );
            if( !tin )
            {
             retString += text+"Source : Channel "+bc+" Tripped";
             text = " AND ";
            }
           }
          }
          }
          catch( Exception e )
          {
          }
          return( "".equals(retString) ? "No Trip Detected" : retString);
    }

    /**
     * Uses the same row layout and zero padding as logRegister, written to PXIE_REGISTER_TABLE_p.
     */
    public int logPxieRegister( int pkts, double[] vals )
    {
        int rc = 0;
        try
        {
            int timeID =
                (int)(System.currentTimeMillis() / 1000);
                int size = 128;
            int numLines = vals.length/size + ( (vals.length % size == 0) ? 0 : 1);
            StringBuilder sbs = new StringBuilder();
            StringBuilder sbp = new StringBuilder();
            int a = -1;
            // one INSERT per row of 128 values, the last row padded with zeros
            for(int i = 0; i < numLines; i ++)
            {
                sbs.append(" INSERT INTO " + PXIE_REGISTER_TABLE + " VALUES( "+timeID+" , "+pkts+" , "+(i+1));
                sbp.append(" INSERT INTO " + PXIE_REGISTER_TABLE_p + " VALUES( "+timeID+" , "+pkts+" , "+(i+1));
                for( int k = 0 ; k < size ; k ++){
                 a = ( (size* (i) + k) >= vals.length ) ? a : size* (i) + k;
                 if( a >= 0) {
                  a = size* (i) + k;
                  sbs.append(" , ");sbs.append(a < vals.length ? vals[a] : 0.0);
                  sbp.append(" , ");sbp.append(a < vals.length ? vals[a] : 0.0);
                 }
                }
                sbs.append(" ) ");sbp.append(" ) ");
            }
            rc = executeUpdate_p(sbp.toString());
        }
        catch( Exception e )
        {
            rc = -1;
        }
        return rc;
    }

    /**
     * Uses the same concatenation and row layout as logTrip, written to PXIE_TRIP_TABLE_p.
     */
    public int logPxieTrip( double[] tripData, double[] dataBuffer )
    {
        int rc = 0;
        try
        {
            double[] vals = new double[ tripData.length+dataBuffer.length ];
            System.arraycopy(tripData, 0, vals, 0, tripData.length);
            System.arraycopy(dataBuffer, 0, vals, tripData.length, dataBuffer.length);
            int timeID =
                (int)(System.currentTimeMillis() / 1000);
                int size = 128;
            int numLines = vals.length/size + ( (vals.length % size == 0) ? 0 : 1);
            StringBuilder sbs = new StringBuilder();
            StringBuilder sbp = new StringBuilder();
            int a = -1;
            // one INSERT per row of 128 values, the last row padded with zeros
            for(int i = 0; i < numLines; i ++)
            {
                sbs.append(" INSERT INTO " + PXIE_TRIP_TABLE + " VALUES( " + timeID + " , " + (i+1));
                sbp.append(" INSERT INTO " + PXIE_TRIP_TABLE_p + " VALUES( " + timeID + " , " + (i+1));
                for( int k = 0 ; k < size ; k ++){
                 a = ( (size* (i) + k) >= vals.length ) ? a : size* (i) + k;
                 if( a >= 0 ) {
                  a = size* (i) + k;
                  sbs.append(" , ");sbs.append(a < vals.length ? vals[a] : 0.0);
                  sbp.append(" , ");sbp.append(a < vals.length ? vals[a] : 0.0);
                 }
                }
                sbs.append(" ) ");sbp.append(" ) ");
            }
            rc = executeUpdate_p(sbp.toString());
        }
        catch( Exception e )
        {
            rc = -1;
        }
        return rc;
    }

    /**
     * Turns each double into the char with that code, dropping any fraction, so 72.0 and 105.0
     * give "Hi". The timeID argument is passed on as logPxieMessage's pkts value, and the stored
     * timestamp is taken afresh there. An exception here, such as a null array, returns 0, while
     * failures inside logPxieMessage return its own -1.
     */
    public int logPxieMessageData( int timeID, double[] msgint, double[] colorint)
    {
        int rc = 0;
        try
        {
            char[] chars = new char[msgint.length];
            for (int i = 0; i < msgint.length; i++) {
                chars[i] = (char) msgint[i];
            }
            char[] colint = new char[colorint.length];
            for (int i = 0; i < colorint.length; i++) {
                colint[i] = (char) colorint[i];
            }
            return logPxieMessage( timeID, new String( chars ), new String( colint ) );
        }
        catch( Exception e )
        {
            rc = 0;
        }
        return rc;
    }

    /**
     * Works like logMessage but writes to PXIE_MESSAGE_TABLE_p, whose second column, pkts,
     * getPxieLog compares with its board argument.
     */
    public int logPxieMessage( int pkts, String msg, String color )
    {
        int rc = 0;
        try
        {
            int timeID =
                (int)(System.currentTimeMillis() / 1000);
            StringBuilder sb = new StringBuilder();
            StringBuilder sbp = new StringBuilder();
            sb.append(" INSERT INTO "+PXIE_MESSAGE_TABLE+" VALUES( ");
            sbp.append(" INSERT INTO "+PXIE_MESSAGE_TABLE_p+" VALUES( ");
            sb.append(timeID);sbp.append(timeID);
            sb.append(",");sbp.append(",");
            sb.append(pkts);sbp.append(pkts);
            sb.append(",");sbp.append(",");
            sb.append(sqlText(msg));sbp.append(sqlText_p(msg));
            sb.append(",");sbp.append(",");
            sb.append(sqlText(color));sbp.append(sqlText_p(color));
            sb.append(" )");sbp.append(" )");
            rc = executeUpdate_p(sbp.toString());
        }
        catch( Exception e )
        {
            rc = -1;
        }
        return rc;
    }

    /**
     * Reads PXIE messages from the last sec seconds, newest first, keeping rows whose second
     * column equals board, or all rows when board is 0. Each kept row adds its first three
     * columns, and every field after the very first is preceded by "<SEP>", so two rows give
     * a<SEP>b<SEP>c<SEP>d<SEP>e<SEP>f. A failure appends the exception message to whatever was
     * built.
     */
    public String getPxieLog( int board, int sec, int maxlen )
    {
        StringBuilder sql = new StringBuilder();
        ResultSet rs;
        String delim = "";
        try
        {
            int timeID =
                (int)(System.currentTimeMillis() / 1000);
            // BETWEEN is inclusive, so rows from timeID-sec through the current second are all
            // returned.
            rs = executeQuery_p(
                 "SELECT * FROM "+PXIE_MESSAGE_TABLE_p+" WHERE timeID BETWEEN "+(timeID-sec)+" AND "+timeID+" ORDER BY timeID DESC"
                );
            while(rs.next())
            {
             if(board == 0 || board == rs.getInt(2))
             {
              sql.append(delim);delim = "<SEP>";
              sql.append(rs.getInt(1));
              sql.append(delim);
              sql.append(rs.getInt(2));
              sql.append(delim);
              sql.append(rs.getString(3));
             }
            }
        }
        catch (Exception e)
        {
            sql.append(e.getMessage());
        }
        // pad with blanks or cut to exactly maxlen characters
        String ret = sql.toString();
        // Text of 10 characters with maxlen 15 gains 5 spaces. A negative maxlen reaches substring
        // and throws, because this code is outside the try.
        if( ret.length() < maxlen )
        {
         String ret2 = ret;
         for(int i = ret.length(); i < maxlen; i++ )             ret2 += " ";
         ret = ret2;
        }
        else
        {
            ret = ret.substring(0, maxlen);
        }
        return ret;
    }
}
