/*
 * Lookup and bulk-clear operations over the set of developers; the table-wide clears can fail with
 * SQLException.
 */
package gov.velvetro.controls.webapps.codewatch2;

import java.sql.SQLException;
import java.util.Collection;

public interface Developers
{
    Developer get(String name);
    Collection<? extends Developer> getAll();
    public void clearCoord() throws SQLException;
    public void clearWish() throws SQLException;
    public void clearStop() throws SQLException;
}
