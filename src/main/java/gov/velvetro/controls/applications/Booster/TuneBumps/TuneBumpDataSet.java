package gov.velvetro.controls.applications.Booster.TuneBumps;

import gov.velvetro.controls.applications.Booster.TuneBumps.DBInterface.TuneBumpDBIO;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import cern.jdve.data.DefaultDataSet;

/**
 * Makes the editable tune bump curves of the editor (time in ms, bump value) and moves them to and
 * from the tune bump table: plane 0 is horizontal, plane 1 vertical.
 */
public class TuneBumpDataSet {

    /**
     * A new bump is flat (zero) with the most points a table row holds, spread over the 33.3 ms
     * acceleration half of the 15 Hz cycle.
     */
    private static final int    NEW_POINTS = 20;
    private static final double NEW_LENGTH = 1000.0 / 30.0;

    public DefaultDataSet newSet( String name ) {
        double[] x = new double[NEW_POINTS];
        double[] y = new double[NEW_POINTS];
        for ( int i = 0 ; i < NEW_POINTS ; i++ ) {
            x[i] = NEW_LENGTH * i / ( NEW_POINTS - 1 );
        }
        return new DefaultDataSet( name, x, y );
    }

    /**
     * The stored bump of one plane; a new flat bump when the table holds none.
     */
    public DefaultDataSet getDBSet( String name, Integer ramp, Integer file, int plane ) {
        TuneBumpDBIO io = new TuneBumpDBIO( ramp, file );
        double[] x = ( plane == 0 ) ? io.getHorizontalX() : io.getVerticalX();
        double[] y = ( plane == 0 ) ? io.getHorizontalY() : io.getVerticalY();
        if ( x == null || y == null )
            return newSet( name );
        return new DefaultDataSet( name, x, y );
    }

    /**
     * Replaces the stored bumps of ramp and file with sets[0] (horizontal) and sets[1] (vertical).
     * A database error is logged and passed on to the caller as an unchecked exception.
     */
    public void putDBSets( DefaultDataSet[] sets, Integer ramp, Integer file, String description, String date ) {
        TuneBumpDBIO io = new TuneBumpDBIO();
        io.setHorizontalX( sets[0].getXValues() );
        io.setHorizontalY( sets[0].getYValues() );
        io.setVerticalX( sets[1].getXValues() );
        io.setVerticalY( sets[1].getYValues() );
        try {
            io.putTuneBumps( ramp, file, description, date );
        } catch ( SQLException ex ) {
            Logger.getLogger( TuneBumpDataSet.class.getName() ).log( Level.SEVERE, null, ex );
            throw new IllegalStateException( "Tune bumps were not saved", ex );
        }
    }
}
