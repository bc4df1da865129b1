/*
 * A read-only two-column table model over directory search results for device names. setQuery
 * clears the rows and runs two substring searches, one on NAME and one on LONG_NAME. It merges the
 * results into a TreeSet ordered by SearchResultComparator, keeps the first MAX_RECORD_COUNT,
 * flags any more as truncated, then notifies listeners. The rows and the truncated flag change
 * inside synchronized blocks, and the row accessors are synchronized, because searches may run on
 * a thread other than the table's.
 */
package gov.velvetro.controls.service.naming.ui;

import gov.velvetro.controls.service.naming.DeviceContext;
import gov.velvetro.controls.tools.rfc2254.SearchStringParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

class ResultModel implements TableModel
{
	private final int MAX_RECORD_COUNT = 100;

	/**
	 * Copy-on-write, so modelUpdated can iterate while listeners are added or removed.
	 */
	private final Set<TableModelListener> listeners = new CopyOnWriteArraySet<TableModelListener>();
	private final List<SearchResult> items = new ArrayList<SearchResult>( MAX_RECORD_COUNT );
	private final SearchControls ctrl = new SearchControls();

	private final DirContext context;

	private boolean truncated;


	ResultModel( DirContext ctx )
	{
		context = ctx;

		ctrl.setSearchScope( SearchControls.ONELEVEL_SCOPE );
		// Asking for one more result than is kept lets setQuery see that more matches exist.
		ctrl.setCountLimit( MAX_RECORD_COUNT + 1 );
	}


	public int getColumnCount()
	{
		return 2;
	}

	public String getColumnName( int columnIndex )
	{
		return ( columnIndex == 0 ? "Name \u2193" : "Description" );
	}

	public Class<?> getColumnClass( /* IGNORED */ int columnIndex )
	{
		return String.class;
	}

	public synchronized int getRowCount()
	{
		return items.size();
	}


	public synchronized Object getValueAt( int rowIndex, int columnIndex )
	{
		Attributes a = items.get( rowIndex ).getAttributes();

		try
		{
			if( columnIndex == 0 )
			{
				String s1 = (String)a.get( "NAME" ).get();
				String s2 = (String)a.get( "LONG_NAME" ).get();
				// Shows the name once when both attributes match and both otherwise; for example,
				// "A" and "B" give "A (B)".
				return ( s1.equals( s2 ) ? s1 : s1 + " (" + s2 + ')' );
			}
			else
			{
				return a.get( "DESCRIPTION" ).get();
			}
		}
		catch( NamingException x )
		{
			// TableModel methods can't throw NamingException, so it is rethrown unchecked.
			throw new RuntimeException( x );
		}
	}

	public boolean isCellEditable( /* IGNORED */ int rowIndex, /* IGNORED */ int columnIndex )
	{
		return false;
	}

	public void setValueAt( /* IGNORED */ Object value, /* IGNORED */ int rowIndex, /* IGNORED */ int columnIndex )
	{
		throw new UnsupportedOperationException();
	}


	public void addTableModelListener( TableModelListener l )
	{
		listeners.add( l );
	}

	public void removeTableModelListener( TableModelListener l )
	{
		listeners.remove( l );
	}

	void setQuery( String query )
		throws NamingException
	{
		reset();

		// An empty or blank query leaves the table empty after the reset above.
		query = query.trim();

		if( query.isEmpty() )
			return;

		// The text is escaped before being placed between wildcards; for "ab" the filters are
		// "NAME=*ab*" and "LONG_NAME=*ab*". A result found by both searches is kept once if the
		// comparator ranks the two as equal.
		query = SearchStringParser.escape( query );

		Set<SearchResult> set = new TreeSet<SearchResult>( new SearchResultComparator() );

		search( set, "NAME=*" + query + '*' );
		search( set, "LONG_NAME=*" + query + '*' );

		synchronized( this )
		{
			int count = 0;
			for( SearchResult sr : set )
			{
				count += 1;
				if( count > MAX_RECORD_COUNT )
				{
					truncated = true;
					break;
				}
	
				items.add( sr );
			}
		}

		modelUpdated();
	}


	boolean isTruncated()
	{
		return truncated;
	}

	void reset()
	{
		synchronized( this )
		{
			items.clear();
			truncated = false;
		}

		modelUpdated();
	}


	synchronized DeviceContext getDeviceInfo( int row )
	{
		return (DeviceContext)( items.get( row ).getObject() );
	}


	/**
	 * Sends one whole-table change event to each listener, outside the lock.
	 */
	private void modelUpdated()
	{
		TableModelEvent e = new TableModelEvent( this );

		for( TableModelListener l : listeners )
			l.tableChanged( e );
	}

	private void search( Set<SearchResult> set, String filter )
		throws NamingException
	{ 
		NamingEnumeration<SearchResult> result = context.search( "", filter, ctrl );

		while( result.hasMore() )
			set.add( result.next() );
	}
}
