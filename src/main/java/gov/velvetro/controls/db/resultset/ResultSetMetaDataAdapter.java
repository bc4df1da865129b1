/*
 * Gives every java.sql.ResultSetMetaData method a body, so a subclass can override only the
 * methods it supports. Every column query, getColumnCount included, throws
 * UnsupportedOperationException. unwrap and isWrapperFor answer from the runtime type of this
 * object, so a subclass passes the wrapper checks for any interface it implements without further
 * code.
 */
package gov.velvetro.controls.db.resultset;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ResultSetMetaDataAdapter implements ResultSetMetaData
{

    /**
     * Throws even for the column count, so a caller looping from 1 to getColumnCount fails before
     * reading any column unless a subclass overrides this.
     */
    public int getColumnCount() {
        throw new UnsupportedOperationException("Method not implemented");
    }

    public boolean isAutoIncrement(int column) {
        throw new UnsupportedOperationException("Method not implemented");
    }

    public boolean isCaseSensitive(int column) {
        throw new UnsupportedOperationException("Method not implemented");
    }

    public boolean isSearchable(int column) {
        throw new UnsupportedOperationException("Method not implemented");
    }

    public boolean isCurrency(int column) {
        throw new UnsupportedOperationException("Method not implemented");
    }

    public int isNullable(int column) {
        throw new UnsupportedOperationException("Method not implemented");
    }

    public boolean isSigned(int column) {
        throw new UnsupportedOperationException("Method not implemented");
    }

    public int getColumnDisplaySize(int column) {
        throw new UnsupportedOperationException("Method not implemented");
    }

    /**
     * Label and name are separate calls; neither falls back on the other, so a subclass that
     * supports both must override each.
     */
    public String getColumnLabel(int column) {
        throw new UnsupportedOperationException("Method not implemented");
    }

    public String getColumnName(int column) {
        throw new UnsupportedOperationException("Method not implemented");
    }

    public String getSchemaName(int column) {
        throw new UnsupportedOperationException("Method not implemented");
    }

    public int getPrecision(int column) {
        throw new UnsupportedOperationException("Method not implemented");
    }

    public int getScale(int column) {
        throw new UnsupportedOperationException("Method not implemented");
    }

    public String getTableName(int column) {
        throw new UnsupportedOperationException("Method not implemented");
    }

    public String getCatalogName(int column) {
        throw new UnsupportedOperationException("Method not implemented");
    }

    public int getColumnType(int column) {
        throw new UnsupportedOperationException("Method not implemented");
    }

    public String getColumnTypeName(int column) {
        throw new UnsupportedOperationException("Method not implemented");
    }

    public boolean isReadOnly(int column) {
        throw new UnsupportedOperationException("Method not implemented");
    }

    public boolean isWritable(int column) {
        throw new UnsupportedOperationException("Method not implemented");
    }

    public boolean isDefinitelyWritable(int column) {
        throw new UnsupportedOperationException("Method not implemented");
    }

    public String getColumnClassName(int column) {
        throw new UnsupportedOperationException("Method not implemented");
    }

    /**
     * Returns this object cast to iface when it is an instance of it, so
     * unwrap(ResultSetMetaData.class) yields this adapter. For an interface it does not implement,
     * such as java.sql.ResultSet, it throws SQLException naming that interface instead of
     * returning null.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
	if (iface.isInstance(this))
	    return iface.cast(this);
	throw new SQLException("Interface: "+iface+" is not implemented");
    }
	/**
	 * Agrees with unwrap: true exactly when unwrap with the same argument would return rather than
	 * throw.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
