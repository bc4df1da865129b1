/*
 * Holds one tune bump as two planes, each an X array and a Y array, and moves it to and from the
 * tune bump data table. getBumps reads the two rows for a ramp and entry and splits their
 * alternating data columns into the arrays, and the set methods replace them. putTuneBumps writes
 * both planes back as one batch of delete and insert statements. Getters and setters copy arrays,
 * so callers never share the stored ones.
 */
package gov.velvetro.controls.applications.Booster.TuneBumps.DBInterface;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Formatter;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TuneBumpDBIO {

    private final String            queryRead       =   (Postgres.DO_SYBASE_MOD ?
        "select * from appdb.waller.BoosterTuneBumpData where"
        :
        "select * from waller.BoosterTuneBumpData where"
    );
    private final String            queryDelete     =   (Postgres.DO_SYBASE_MOD ?
        "delete from appdb.waller.BoosterTuneBumpData where ramp=%d and entry=%d and rampPlane=%d"
        :
        "delete from waller.BoosterTuneBumpData where ramp=%d and entry=%d and rampPlane=%d"
    );
    private final String            queryInsert     =   (Postgres.DO_SYBASE_MOD ?
        "insert appdb.waller.BoosterTuneBumpData ( ramp, entry, rampPlane"
        :
        "insert into waller.BoosterTuneBumpData ( ramp, entry, rampPlane"
    );
    /**
     * %-2d left-justifies the point number in two characters, so point 1 gives ", xValue1 ,
     * yValue1 ".
     */
    private final String            queryColListVar =   ", xValue%-2d, yValue%-2d";
    private final String            queryValList    =   "values( %d, %d, %d";
    /**
     * %f prints each value with six decimal places, for example 0.5 as 0.500000.
     */
    private final String            queryValListVar =   ", %f, %f";
    private final String            queryClose      =   (Postgres.DO_SYBASE_MOD ?
        " ) \n"
        :
        " ) ; "
    );
    private final String            queryNL = (Postgres.DO_SYBASE_MOD ?
        "\n"
        :
        " ; "
    );
    /**
     * Data starts at JDBC column 4 because columns 1 to 3 are ramp, entry and rampPlane, matching
     * the insert column list.
     */
    private final int               dataColumnOffset = 4;

    /**
     * Index 0 holds the X values and index 1 the Y values; both stay null until a read or a set
     * fills them.
     */
    private double horizontalBump[][] = new double[2][];
    private double verticalBump[][] = new double[2][];

    public TuneBumpDBIO() {
    }

    /**
     * A failed read is logged rather than thrown, leaving the arrays unfilled or part filled;
     * getTuneBumps rethrows instead.
     */
    public TuneBumpDBIO( int ramp, int entry ) {
        try {
            getBumps( ramp, entry );
        } catch (SQLException ex) {
            Logger.getLogger(TuneBumpDBIO.class.getName()).log( Level.SEVERE, null, ex );
        }
    }

    public void getTuneBumps( int ramp, int entry ) throws SQLException {
        getBumps( ramp, entry );
    }

    private void getBumps( int ramp, int entry ) throws SQLException {
        int colIndex = 0;

        CachedResultSet result = null;
        String query = queryRead;
        query += " ramp=" + ramp;
        query += " and entry=" + entry;

        result = DbServer.getDbServer(
            "adbs"
        ).executeQuery(
            query
        );
        // No matching rows leaves the arrays untouched, so the getters keep returning their
        // earlier values or null.
        if ( result.size() == 0 )
            return;

        int columns = result.getColumnCount();
        // Each point takes an X and a Y column; for example, 103 columns give (103 - 4 + 1) / 2 =
        // 50 points in columns 4 to 103.
        int points = ( columns - dataColumnOffset + 1) / 2;

        // first row: horizontal plane unless its rampPlane (column 3) is 1; data columns
        // alternate x and y values
        result.next();
        boolean verticalFirst = ( result.getInt( 3 ) == 1 );
        double tmp[][] = new double[2][points];
        for ( int col = dataColumnOffset ; col <= columns ; col++ ) {
            double dbl = result.getDouble( col );
            // The first null column ends the row, so a row with fewer points than columns is cut
            // to the points it has.
            if ( result.wasNull() )
                break;
            // Even offsets from column 4 are X values and odd offsets are Y values; column 7 is
            // offset 3, which is the Y of point index 1.
            int rowIndex = ( col - dataColumnOffset ) % 2;
            colIndex = ( col - dataColumnOffset ) / 2;
            tmp[rowIndex][colIndex] = dbl;
        }
        // colIndex + 1 is the count of points kept; for example, a null at column 10 (offset 6)
        // leaves colIndex at 2 from column 9, so three points are kept.
        horizontalBump[0] = Arrays.copyOf( tmp[0], colIndex+1);
        horizontalBump[1] = Arrays.copyOf( tmp[1], colIndex+1);

        // second row: vertical plane
        result.next();
        double tmpVertical[][] = new double[2][points];
        for ( int col = dataColumnOffset ; col <= columns ; col++ ) {
            double dbl = result.getDouble( col );
            if ( result.wasNull() )
                break;
            int rowIndex = ( col - dataColumnOffset ) % 2;
            colIndex = ( col - dataColumnOffset ) / 2;
            tmpVertical[rowIndex][colIndex] = dbl;
        }
        verticalBump[0] = Arrays.copyOf( tmpVertical[0], colIndex+1);
        verticalBump[1] = Arrays.copyOf( tmpVertical[1], colIndex+1);
        // When the first row had rampPlane 1 the two results trade places, so verticalBump ends up
        // with that row and horizontalBump with the other.
        if ( verticalFirst ) {
            double swap[][] = horizontalBump;
            horizontalBump = verticalBump;
            verticalBump = swap;
        }
    }

    public double[] getHorizontalX() {
        if ( horizontalBump[0] == null )
            return null;
        double[] cpy = new double[horizontalBump[0].length];
        System.arraycopy( horizontalBump[0], 0, cpy, 0, horizontalBump[0].length);
        return cpy;
    }

    public double[] getHorizontalY() {
        if ( horizontalBump[1] == null )
            return null;
        double[] cpy = new double[horizontalBump[1].length];
        System.arraycopy( horizontalBump[1], 0, cpy, 0, horizontalBump[1].length);
        return cpy;
    }

    public double[] getVerticalX() {
        if ( verticalBump[0] == null )
            return null;
        double[] cpy = new double[verticalBump[0].length];
        System.arraycopy( verticalBump[0], 0, cpy, 0, verticalBump[0].length);
        return cpy;
    }

    public double[] getVerticalY() {
        if ( verticalBump[1] == null )
            return null;
        double[] cpy = new double[verticalBump[1].length];
        System.arraycopy( verticalBump[1], 0, cpy, 0, verticalBump[1].length);
        return cpy;
    }

    /**
     * Builds one statement string that deletes and reinserts the rampPlane 0 row from the
     * horizontal arrays, then does the same for the rampPlane 1 row from the vertical arrays, and
     * sends it in a single executeUpdate. All four arrays must be set, and each Y must be at least
     * as long as its X.
     */
    public void putTuneBumps( int ramp, int entry, String description, String date ) throws SQLException {
        StringBuilder   builder = new StringBuilder();
        Formatter       formatter = new Formatter( builder);

        formatter.format( queryDelete, ramp, entry, 0);
        builder.append( queryNL);
        builder.append( queryInsert);
        // One column pair per point; for two points this appends ", xValue1 , yValue1 , xValue2 ,
        // yValue2 " after "( ramp, entry, rampPlane".
        for ( int i = 1 ; i <= horizontalBump[0].length ; i++ ) {
            formatter.format( queryColListVar, i, i);
        }
        // close the column list before the values clause
        builder.append( " ) ");
        formatter.format( queryValList, ramp, entry, 0);
        for ( int i = 0 ; i < horizontalBump[0].length ; i++ ) {
            formatter.format( queryValListVar, horizontalBump[0][i], horizontalBump[1][i] );
        }
        builder.append( queryClose);

        formatter.format( queryDelete, ramp, entry, 1);
        builder.append( queryNL);
        builder.append( queryInsert);
        for ( int i = 1 ; i <= verticalBump[0].length ; i++ ) {
            formatter.format( queryColListVar, i, i);
        }
        builder.append( " ) ");
        formatter.format( queryValList, ramp, entry, 1);
        for ( int i = 0 ; i < verticalBump[0].length ; i++ ) {
            formatter.format( queryValListVar, verticalBump[0][i], verticalBump[1][i] );
        }
        builder.append( queryClose);

        DbServer.getDbServer(
            "adbs"
        ).executeUpdate(
            builder.toString()
        );
    }

    public void setHorizontalX( double[] in) {
        // The stored array is reused when the length matches and replaced otherwise, and in is
        // copied, so later changes to it do not reach this object.
        if ( (horizontalBump[0] == null) || (horizontalBump[0].length != in.length ) )
            horizontalBump[0] = new double[in.length];
        System.arraycopy( in, 0, horizontalBump[0], 0, in.length);
    }

    public void setHorizontalY( double[] in) {
        if ( horizontalBump[1] == null || horizontalBump[1].length != in.length )
            horizontalBump[1] = new double[in.length];
        System.arraycopy( in, 0, horizontalBump[1], 0, in.length);
    }

    public void setVerticalX( double[] in) {
        if ( verticalBump[0] == null || verticalBump[0].length != in.length )
            verticalBump[0] = new double[in.length];
        System.arraycopy( in, 0, verticalBump[0], 0, in.length);
    }

    public void setVerticalY( double[] in) {
        if ( verticalBump[1] == null || verticalBump[1].length != in.length )
            verticalBump[1] = new double[in.length];
        System.arraycopy( in, 0, verticalBump[1], 0, in.length);
    }

}
