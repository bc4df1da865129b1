/*
 * Reads every row of the tune bump directory table once, in the constructor, into a DirMap keyed
 * by ramp, then sorts each ramp's list by entry number. The getters look entries up by 1-based
 * position in that sorted list. putRampEntry changes the cached entry and writes the new title and
 * date back with an UPDATE.
 */
package gov.velvetro.controls.applications.Booster.TuneBumps.DBInterface;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads the whole tune bump directory once, at construction, into a map from ramp to its entries
 * in entry order.
 */
public class RampDir {
    private final String            queryRead       =   (Postgres.DO_SYBASE_MOD ?
        "select * from appdb.waller.BoosterTuneBumpDir"
        :
        "select * from waller.BoosterTuneBumpDir"
    );
    private final String            queryUpdate     =   (Postgres.DO_SYBASE_MOD ?
        "update appdb.waller.BoosterTuneBumpDir set"
        :
        "update waller.BoosterTuneBumpDir set"
    );
    private final DirMap            map = new DirMap();
    private CachedResultSet         result;
    private DirEntry                entry;

    public RampDir() {
        try {
            result = DbServer.getDbServer(
                "adbs"
            ).executeQuery(
                queryRead
            );
            // Each row becomes one DirEntry: title gives the description, date gives the date and
            // the entry column gives the aux number, filed under the row's ramp.
            while ( result.next() ) {
                entry = new DirEntry();
                entry.setDescription(
                    result.getString(
                        "title"
                    )
                );
                entry.setDate(
                    result.getString(
                        "date"
                    )
                );
                entry.setAux(
                    result.getInt(
                        "entry"
                    )
                );
                map.put( result.getInt(
                        "ramp"
                    ),
                    entry
                );
            }
        } catch (SQLException ex) {
            // On a query error the failure is logged and the map keeps whatever rows were read
            // before it, possibly none, so later lookups just return null.
            Logger.getLogger(RampDir.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Sorting by aux makes list position follow entry number; for example, entries 5, 2 and 9
        // on one ramp sort to 2, 5, 9, so position 2 gives entry 5.
        for ( List<DirEntry> m : map.values() )
            m.sort( java.util.Comparator.comparing( DirEntry::getAux ) );
    }

    /**
     * numberEntry is a 1-based position in the ramp's list, so entry 1 is index 0. An unknown ramp
     * or a position past the list end returns null.
     */
    public String getRampEntryDate( Integer ramp, Integer numberEntry) {
        List<DirEntry>  m = map.get(ramp);
        // numberEntry must be at least 1; zero or a negative value passes this check and makes the
        // list index fail.
        if ( m == null || numberEntry > m.size() )
            return null;
        entry = m.get( numberEntry - 1 );
        return entry.getDate();
    }

    public String getRampEntryDescription( Integer ramp, Integer numberEntry) {
        List<DirEntry>  m = map.get(ramp);
        if ( m == null || numberEntry > m.size() )
            return null;
        entry = m.get( numberEntry - 1 );
        return entry.getDescription();
    }

    public Integer getRampEntryFile( Integer ramp, Integer numberEntry) {
        List<DirEntry>  m = map.get(ramp);
        if ( m == null || numberEntry > m.size() )
            return null;
        entry = m.get( numberEntry - 1 );
        return entry.getAux();
    }

    public void putRampEntry( Integer ramp, Integer numberEntry, String description, String date ) {
        List<DirEntry>  m = map.get(ramp);
        // An unknown ramp is ignored with no database write, but unlike the getters a position
        // past the list end is not checked and makes get throw.
        if ( m == null )
            return;
        entry = m.get( numberEntry - 1 );
        entry.setDescription( description);
        entry.setDate( date);

        CachedResultSet result = null;
        String query = queryUpdate;
        // Text values go through PQLQuote while ramp and numberEntry are appended as plain
        // integers; the row is matched by ramp and entry=numberEntry.
        query += " title= " + DbServer.PQLQuote( description );
        query += ",date=" + DbServer.PQLQuote( date );
        query += " where";
        query += " ramp=" + ramp;
        query += " and entry=" + numberEntry;
        try {
            DbServer.getDbServer(
                "adbs"
            ).executeUpdate(
                query
            );
        } catch (SQLException ex) {
            Logger.getLogger(RampDir.class.getName()).log( Level.SEVERE, null, ex);
        }
    }
}
