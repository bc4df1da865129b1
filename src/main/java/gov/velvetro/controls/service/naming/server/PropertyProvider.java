/*
 * Answers naming-service lookups and listings for device properties by querying the property,
 * device and pdb tables. DP splits a name into a device name and an optional property index, which
 * decide the condition appended to QUERY_P. fetchDeviceName, fetchPropertyName and fetchAttributes
 * then turn each result row into an Entry, reading columns by their position in the SELECT. The
 * two static maps link the supported Property values to database indices in both directions.
 * Database errors become ProviderException, and unknown names become NotFoundException.
 */
package gov.velvetro.controls.service.naming.server;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.service.naming.base.Entry;
import gov.velvetro.controls.service.naming.base.NameBinding;
import gov.velvetro.controls.service.naming.base.Namespace;
import gov.velvetro.controls.service.naming.base.NamingProvider;
import gov.velvetro.controls.service.naming.base.NotFoundException;
import gov.velvetro.controls.service.naming.base.ProviderException;
import gov.velvetro.controls.tools.drf2.DataRequestParser;
import gov.velvetro.controls.tools.drf2.Property;
import gov.velvetro.controls.tools.drf2.RequestFormatException;
import gov.velvetro.controls.tools.rfc2254.FilterException;
import gov.velvetro.controls.tools.rfc2254.SearchStringParser;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PropertyProvider implements NamingProvider
{
	/**
	 * Both query prefixes select the same twelve columns in the same order and end in " AND ", so
	 * a caller must append one condition before running them.
	 */
	private static final String QUERY;
	private static final String QUERY_P;

	static
	{ 
		StringBuilder sb1 = new StringBuilder();
		sb1.append( "SELECT rtrim( d.name ), p.pi, p.ssdn" );
		sb1.append( ", p.size, p.atomic_size, p.def_size" );
		sb1.append( ", p.trunk, p.node, p.ftd" );
		sb1.append( ", p.default_data_event" );
		sb1.append( ", b.length, b.data" );
		sb1.append( " FROM accdb.dbo.property p" );
		sb1.append( ", accdb.dbo.device d" );
		sb1.append( ", accdb.dbo.pdb b" );
		sb1.append( " WHERE p.di = d.di" );
		sb1.append( " AND d.flags & 192 = 0" );
		sb1.append( " AND p.pdb_id *= b.pdb_id" );
		sb1.append( " AND " );
		QUERY = sb1.toString();

		StringBuilder sb2 = new StringBuilder();
		sb2.append( "SELECT rtrim( d.name ), p.pi, p.ssdn" );
		sb2.append( ", p.size, p.atomic_size, p.def_size" );
		sb2.append( ", p.trunk, p.node, p.ftd" );
		sb2.append( ", p.default_data_event" );
		sb2.append( ", b.length, b.data" );
		sb2.append( " FROM  accdb.device d" );
		sb2.append( " JOIN" );
		sb2.append( "          accdb.pdb b" );
		// The right join keeps properties that have no matching pdb row; for those, b.length and
		// b.data come back NULL, which fetchAttributes checks.
		sb2.append( "          RIGHT JOIN accdb.property p" );
		sb2.append( "          ON p.pdb_id = b.pdb_id" );
		sb2.append( "        ON  p.di = d.di" );
		// Keeps only devices whose flags have both bits of mask 192 clear.
		sb2.append( "  WHERE d.flags & 192 = 0" );
		sb2.append( " AND  " );
		QUERY_P = sb2.toString();
	}


	private static final DbFilterFactory FILFAC;

	static
	{
		// Maps each filter attribute name to the property column it tests and the Java type its
		// values are parsed as; DbFilterFactory builds SQL filters from this for the
		// SearchStringParser made in the constructor.
		HashMap<String,Field> map = new HashMap<String,Field>();
		map.put( "INDEX", new Field( Integer.class, "p.pi" ) );
		map.put( "SIZE", new Field( Integer.class, "p.size" ) );
		map.put( "ATOMIC_SIZE", new Field( Integer.class, "p.atomic_size" ) );
		map.put( "DEFAULT_SIZE", new Field( Integer.class, "p.def_size" ) );
		map.put( "TRUNK", new Field( Integer.class, "p.trunk" ) );
		map.put( "NODE", new Field( Integer.class, "p.node" ) );
		map.put( "FTD", new Field( Integer.class, "p.ftd" ) );
		map.put( "DEFAULT_DATA_EVENT", new Field( String.class, "p.default_data_event" ) );

		FILFAC = new DbFilterFactory( map );
	}

	/**
	 * Two inverse maps kept in step by registerProperty. DP rejects a Property missing here, and a
	 * row whose index is missing is treated as having no property name.
	 */
	private static final Map<Property,Integer> PROP_TO_INDEX = new HashMap<Property,Integer>();
	private static final Map<Integer,Property> INDEX_TO_PROP = new HashMap<Integer,Property>();

	static
	{
		registerProperty( Property.ANALOG, 1 );
		registerProperty( Property.CONTROL, 3 );
		registerProperty( Property.STATUS, 4 );
		registerProperty( Property.DIGITAL, 5 );
		registerProperty( Property.READING, 12 );
		registerProperty( Property.SETTING, 13 );
	}

	private static void registerProperty( Property p, int pi )
	{
		PROP_TO_INDEX.put( p, pi );
		INDEX_TO_PROP.put( pi, p );
	}


	public PropertyProvider()
	{
		parser = new SearchStringParser<DbFilter>( FILFAC );
	}


	/**
	 * Returns the first row for the named device, or for the device and property when the name has
	 * one. For example, "ABC.SETTING" adds "AND p.pi = 13" if the parser yields SETTING. The entry
	 * is named device.property, using the names read back from the row.
	 */
	public Entry lookupEntry( String n )
		throws NotFoundException, ProviderException
	{
		try
		{
			DP dp = new DP( n );

			StringBuilder sb = new StringBuilder( QUERY_P );
			sb.append( "d.name = " );
			// PQLQuote quotes the device name; the index needs no quoting because it comes from
			// PROP_TO_INDEX as an Integer.
			sb.append( DbServer.PQLQuote( dp.dn ) );
			if( dp.pi != null )
			{
				sb.append( " AND p.pi = " );
				sb.append( dp.pi );
			}

			DbServer db = DbServer.getDbServer( "adbs" );
			CachedResultSet rsp = db.executeQuery( sb.toString() );

			// No row means either the device or that property of it is absent; both cases raise
			// the same NotFoundException.
			if( !rsp.next() )
				throw new NotFoundException( "Property not found: " + n );

			String d = fetchDeviceName( rsp );
			String p = fetchPropertyName( rsp );

			return new Entry( Namespace.DEVICE, d + '.' + p, fetchAttributes( rsp ) );
		}
		catch( SQLException x )
		{
			throw new ProviderException( "Database query failed", x );
		}
	}

	/**
	 * Lists each supported property of a device as a binding named by its property name. A name
	 * that already includes a property has no children, so it gets an empty list.
	 */
	public List<NameBinding> listEntries( String n, /* IGNORED */ String filter )
		throws NotFoundException, FilterException, ProviderException
	{
		try
		{
			DP dp = new DP( n );

			if( dp.pi != null )
				return Collections.emptyList();

			StringBuilder sb = new StringBuilder( QUERY_P );
			sb.append( "d.name = " );
			// dp.pi is null here, so n has no dot and equals dp.dn.
			sb.append( DbServer.PQLQuote( n ) );

			DbServer db = DbServer.getDbServer( "adbs" );
			CachedResultSet rsp = db.executeQuery( sb.toString() );

			if( !rsp.next() )
				throw new NotFoundException( "Device not found: " + n );

			List<NameBinding> names = new ArrayList<NameBinding>();

			// A do-while is used because the next() check above has already read the first row.
			do
			{
				String d = fetchDeviceName( rsp );
				String p = fetchPropertyName( rsp );
	
				// Rows whose index isn't in INDEX_TO_PROP are skipped, so the list can be empty
				// even when the device exists.
				if( p == null )
					continue;

				Entry ele = new Entry( Namespace.DEVICE, d + '.' + p, fetchAttributes( rsp ) );
				NameBinding nb = new NameBinding( p, ele );
				names.add( nb );
			}
			while( rsp.next() );

			return names;
		}
		catch( SQLException x )
		{
			throw new ProviderException( "Database query failed", x );
		}
	}


	/**
	 * Column numbers follow the SELECT order: 2 is p.pi through 10 default_data_event, and 11 and
	 * 12 are the pdb length and data.
	 */
	private static Map<String,Object> fetchAttributes( ResultSet rsp ) throws SQLException
	{
		Map<String,Object> attrs = new HashMap<String,Object>();
		attrs.put( "INDEX", rsp.getInt( 2 ) );
		attrs.put( "SSDN", rsp.getBytes( 3 ) );
		attrs.put( "SIZE", rsp.getInt( 4 ) );
		attrs.put( "ATOMIC_SIZE", rsp.getInt( 5 ) );
		attrs.put( "DEFAULT_SIZE", rsp.getInt( 6 ) );
		attrs.put( "TRUNK", rsp.getInt( 7 ) );
		attrs.put( "NODE", rsp.getInt( 8 ) );
		attrs.put( "FTD", rsp.getInt( 9 ) );
		attrs.put( "DEFAULT_DATA_EVENT", rsp.getString( 10 ) );

		// getObject is used so that a NULL length from the outer join is seen as null, where
		// getInt would give 0. PDB_LENGTH and PDB_DATA are added only when the length is present.
		Number len = (Number)rsp.getObject( 11 );

		if( len != null )
		{
			attrs.put( "PDB_LENGTH", len.intValue() );
			attrs.put( "PDB_DATA", rsp.getBytes( 12 ) );
		}

		return attrs;
	}

	private static String fetchDeviceName( ResultSet rsp ) throws SQLException
	{
		return rsp.getString( 1 );
	}

	private static String fetchPropertyName( ResultSet rsp ) throws SQLException
	{
		// Gives null for an index not registered in INDEX_TO_PROP.
		Property p = INDEX_TO_PROP.get( rsp.getInt( 2 ) );
		return ( p == null ? null : p.toString() );
	}


	private final SearchStringParser<DbFilter> parser;

	/**
	 * Splits a name at its first dot into a device name dn and a property index pi; pi stays null
	 * when there is no dot.
	 */
	private static class DP
	{
		private final String dn;
		private final Integer pi;

		DP( String n ) throws NotFoundException
		{
			int dot = n.indexOf( '.' );
			if( dot == -1 )
			{
				dn = n;
				pi = null;
			}
			else
			{
				dn = n.substring( 0, dot );

				// A trailing dot, as in "ABC.", hands the parser an empty string.
				String ps = ( dot < n.length() - 1 ? n.substring( dot + 1 ) : "" );
				try
				{
					Property p = DataRequestParser.parseProperty( ps );

					pi = PROP_TO_INDEX.get( p );
					// A parsable property with no registered index and an unparsable one both
					// become NotFoundException.
					if( pi == null )
						throw new NotFoundException( "Property not supported: " + ps );
				}
				catch( RequestFormatException x )
				{
					throw new NotFoundException( "Property not found: " + ps );
				}
			}
		}
	}
}
