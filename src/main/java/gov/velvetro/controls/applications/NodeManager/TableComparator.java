/*
 * Orders table rows, each an Object[], by one column, with the direction fixed at construction.
 * Null cells sort first, Timestamp and String cells use their natural and case-insensitive orders,
 * and any other cell is cast to Integer. Descending order negates the result.
 */
package gov.velvetro.controls.applications.NodeManager;

import java.sql.Timestamp;
import java.util.Comparator;

class TableComparator implements Comparator
{
    //~ Инстанциальные переменные ********************************************

    private boolean l_sortAsc;
    private int l_sortCol;

    //~ Конструкторы **********************************************************

    public TableComparator( int sortCol, boolean sortAsc )
    {
        l_sortAsc = sortAsc;
        l_sortCol = sortCol;
    }

    //~ Методы ****************************************************************

    @Override
    public int compare( Object o1, Object o2 )
    {
        int result = 0;
        // Both rows must be Object[] with at least sortCol+1 elements, or a cast or index
        // exception is thrown.
        Object c1 = ( ( Object[] ) o1 )[ l_sortCol ];
        Object c2 = ( ( Object[] ) o2 )[ l_sortCol ];

        if ( ( c1 == null ) && ( c2 != null ) )
            result = -1;
        else if ( ( c1 != null ) && ( c2 == null ) )
            result = 1;
        else if ( ( c1 == null ) && ( c2 == null ) )
            result = 0;
         else if ( c1 instanceof Timestamp )
            result = (( Timestamp ) c1 ).compareTo( ( Timestamp ) c2 );
         else if ( c1 instanceof String )
            result = (( String ) c1 ).compareToIgnoreCase( ( String ) c2 );
        else
            result = (( Integer ) c1 ).compareTo( ( Integer ) c2 );

        // Negation also flips nulls, so descending puts them last: null against 5 gives -1, then
        // 1.
        if ( !l_sortAsc )
            result = -result;

        return result;
    }

    @Override
    public boolean equals( Object obj )
    {
        // Two comparators are equal only when both column and direction match.
        if ( obj instanceof TableComparator )
        {
            TableComparator compObj = ( TableComparator ) obj;

            return ( compObj.l_sortAsc == l_sortAsc )
            && ( compObj.l_sortCol == l_sortCol );
        }

        return false;
    }
}
