package gov.velvetro.controls.db.resultset;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders the rows of a result set column by column, from the first column on: the first column
 * that differs decides. SQL NULL sorts before any value. Dates held as Adjustable are compared
 * by their instant, byte arrays byte by byte, values of one Comparable class by their natural
 * order, numbers of different classes by value and anything else by its text.
 */
public class RowComparator implements Comparator<Object[]>, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public int compare(final Object[] row1, final Object[] row2) {
        final int n = Math.min(row1.length, row2.length);

        for (int ii = 0; ii < n; ++ii) {
            final int result = compareColumn(ii, row1[ii], row2[ii]);
            if (result != 0)
                return result;
        }
        return row1.length - row2.length;
    }

    /**
     * Compares the values of one column; subclasses override this to order a column their own way.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected int compareColumn(final int column, Object o1, Object o2) {
        if (o1 instanceof AbstractResultSetData.Adjustable)
            o1 = ((AbstractResultSetData.Adjustable) o1).adjust(null);
        if (o2 instanceof AbstractResultSetData.Adjustable)
            o2 = ((AbstractResultSetData.Adjustable) o2).adjust(null);

        if (o1 == null)
            return o2 == null ? 0 : -1;
        if (o2 == null)
            return 1;

        if (o1 instanceof byte[] && o2 instanceof byte[]) {
            final byte[] b1 = (byte[]) o1;
            final byte[] b2 = (byte[]) o2;
            final int n = Math.min(b1.length, b2.length);
            for (int ii = 0; ii < n; ++ii)
                if (b1[ii] != b2[ii])
                    return (b1[ii] & 0xFF) - (b2[ii] & 0xFF);
            return b1.length - b2.length;
        }

        if (o1 instanceof Comparable && o1.getClass().isInstance(o2))
            return ((Comparable) o1).compareTo(o2);

        if (o2 instanceof Comparable && o2.getClass().isInstance(o1))
            return -((Comparable) o2).compareTo(o1);

        if (o1 instanceof Number && o2 instanceof Number)
            return Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());

        return o1.toString().compareTo(o2.toString());
    }
}
