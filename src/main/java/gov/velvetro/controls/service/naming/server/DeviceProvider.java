/*
 * Serves the DEVICE namespace from the device database. lookupEntry fetches one device by exact
 * name, and listEntries parses a search filter into a SQL condition and returns at most
 * MAX_RESULT_COUNT devices sorted by name. Both read five columns from joined device, auxiliary
 * and alarm-list tables, which fetchAttributes stores under the same keys the filter fields use.
 */
package gov.velvetro.controls.service.naming.server;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.db.util.Util;
import gov.velvetro.controls.service.naming.base.Entry;
import gov.velvetro.controls.service.naming.base.NameBinding;
import gov.velvetro.controls.service.naming.base.Namespace;
import gov.velvetro.controls.service.naming.base.NamingProvider;
import gov.velvetro.controls.service.naming.base.NotFoundException;
import gov.velvetro.controls.service.naming.base.ProviderException;
import gov.velvetro.controls.tools.rfc2254.FilterException;
import gov.velvetro.controls.tools.rfc2254.SearchStringParser;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DeviceProvider implements NamingProvider
{
    /**
     * Ends with AND so a name test or filter condition can be appended directly; QUERY_p selects
     * the same columns using the Postgres schema names.
     */
    private static final String QUERY =
        "SELECT d.di, rtrim( d.name ), a.long_name, ltrim( a.long_description ), ltrim( l.name ) " +
        "FROM accdb.dbo.device d, accdb.dbo.device_aux a, appdb.hendricks.alarm_list_info l " +
        "WHERE d.flags & 192 = 0 AND d.di = a.di AND d.alarm_list_id = l.list_number AND ";

    private static final String QUERY_p =
        "SELECT d.di, rtrim( d.name ), a.long_name, ltrim( a.long_description ), ltrim( l.name ) " +
        "FROM accdb.device d, accdb.device_aux a, hendricks.alarm_list_info l " +
        "WHERE d.flags & 192 = 0 AND d.di = a.di AND d.alarm_list_id = l.list_number AND ";

    private static final DbFilterFactory FILFAC;
    
    static
    {
        // These keys are the attribute names a filter may use, matching the keys fetchAttributes
        // stores; INDEX is an Integer column, so wildcard filters on it are rejected.
        Map<String, Field> fields = new HashMap<String, Field>();
    
        fields.put( "INDEX", new Field( Integer.class, "d.di" ) );
        fields.put( "NAME", new Field( String.class, "d.name" ) );
        fields.put( "LONG_NAME", new Field( String.class, "a.long_name" ) );
        fields.put( "DESCRIPTION", new Field( String.class, "a.long_description" ) );
        fields.put( "ALARM_LIST_NAME", new Field( String.class, "l.name" ) );
    
        FILFAC = new DbFilterFactory( fields );
    }
    
    private final SearchStringParser<DbFilter> parser = new SearchStringParser<DbFilter>( FILFAC );
    
    public Entry lookupEntry( String name )
        throws NotFoundException, ProviderException
    {
        // The empty name stands for the namespace itself and is answered without a query.
        if ( name.isEmpty() ) return new Entry( Namespace.DEVICE, "" );
        
        try
        {
            // The name is quoted by the helper for the chosen database and compared with =, so a
            // '*' in it is not a wildcard.
            String query = Postgres.DO_POSTGRES ? QUERY_p + "d.name = " + Util.pQLQuote( name )
                                                : QUERY + "d.name = " + DbServer.SQLQuote( name );

            CachedResultSet rs = Postgres.DO_POSTGRES ? DbServer.getDbServer( "adbs" ).executeQuery( query )
                                                      : DbServer.getDbServer( "adbs" ).executeQuery( query );
            
            // No row raises NotFoundException; if several rows match, only the first is used.
            if ( !rs.next() ) throw new NotFoundException( "Device not found: " + name );
            
            return new Entry( Namespace.DEVICE, fetchDeviceName( rs ), fetchAttributes( rs ) );
        }
        catch ( SQLException e )
        {
            throw new ProviderException( "Database query failed", e );
        }
    }

    public static final int MAX_RESULT_COUNT = 200;

    public List<NameBinding> listEntries( String name, String filter )
        throws NotFoundException, FilterException, ProviderException
    {
        // Only the namespace itself can be listed, and a call without a filter is refused instead
        // of listing every device.
        if ( !name.isEmpty() ) throw new NotFoundException();
        if ( filter == null ) throw new ProviderException( "Too many records" );
        
        DbFilter dbFilter = parser.parse( filter );
        
        StringBuilder sb = new StringBuilder( QUERY );
        StringBuilder sb_p = new StringBuilder( QUERY_p );
        
        // Both SQL texts get the same condition though only one runs; a NAME value of Z:A* through
        // createEqualFilter appends d.name SIMILAR TO, the quoted Z:A%, and ESCAPE '#'.
        dbFilter.appendTo( sb );
        dbFilter.appendTo( sb_p );
        
        // ORDER BY 2 sorts by the second selected column, the right-trimmed device name.
        sb.append( " ORDER BY 2" );
        sb_p.append( " ORDER BY 2" );
        
        try
        {
            List<NameBinding> bindings = new ArrayList<NameBinding>();
            
            CachedResultSet rs = Postgres.DO_POSTGRES ? DbServer.getDbServer( "adbs" ).executeQuery( sb_p.toString() )
                                                      : DbServer.getDbServer( "adbs" ).executeQuery( sb.toString() );
    
            // rs.next() runs before the count test; with 350 matches the loop stops once 200
            // bindings, the first 200 by name, are built, and the rest are dropped without an
            // error.
            for ( int i = 0; rs.next() && i < MAX_RESULT_COUNT; i++ )
            {
                String deviceName = fetchDeviceName( rs );
                
                Entry entry = new Entry( Namespace.DEVICE, deviceName, fetchAttributes( rs ) );
                
                bindings.add( new NameBinding( deviceName, entry ) );
            }
            
            return bindings;
        }
        catch ( SQLException e )
        {
            throw new ProviderException( "Database query failed", e );
        }
    }
    
    private static Map<String, Object> fetchAttributes( ResultSet rs )
        throws SQLException
    {
        Map<String, Object> attrs = new HashMap<String, Object>();
        
        // Positions follow the SELECT list: 1 index, 2 right-trimmed name, 3 long name, 4
        // left-trimmed description, 5 left-trimmed alarm list name.
        attrs.put( "INDEX", rs.getInt( 1 ) );
        attrs.put( "NAME", rs.getString( 2 ) );
        attrs.put( "LONG_NAME", rs.getString( 3 ) );
        attrs.put( "DESCRIPTION", rs.getString( 4 ) );
        attrs.put( "ALARM_LIST_NAME", rs.getString( 5 ) );

        return attrs;
    }
 
    private static String fetchDeviceName( ResultSet rs )
        throws SQLException
    {
        // Column 2 is the right-trimmed name, used as both the binding name and the entry's short
        // name.
        return rs.getString( 2 ); // Result Set Index!
    }

    //
    // Test
    //
    
    public static void main( String[] args )
    {
        // Manual check that runs one lookup, prints any exception with its stack trace and exits
        // with status 0 either way.
        DeviceProvider pr = new DeviceProvider();

        try
        {
            pr.lookupEntry( "Z:CTBTWI.ALARM_LIST_NAME" );
        }
        catch ( Exception e )
        {
            System.out.println( "Exception: " + e );
            e.printStackTrace();
        }
        
        System.exit( 0 );
    }
}
