package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.db.CachedResultSet;

/**
 * TableModelInteface defines the methods needed for
 * table model. They are: setResultset(CachedResultSet rs). 
 *
 */
public interface TableModelInteface
{
	/**
	 * Sets the resultSet.
	 * @param rs - CachedResultSet
	 */
	public void setResultset(CachedResultSet rs);
}
