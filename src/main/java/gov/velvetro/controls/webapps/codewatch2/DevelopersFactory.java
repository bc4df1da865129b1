/*
 * Chooses the live or test developer list from the live flag; the live constructor queries the
 * database, hence the SQLException.
 */
package gov.velvetro.controls.webapps.codewatch2;

import gov.velvetro.controls.db.common.DirectServer;

import java.sql.SQLException;

public class DevelopersFactory
{
    public static Developers getDevelopers(DirectServer adbs, boolean live) throws SQLException
    {
        return (live)?new DevelopersLive(adbs):new DevelopersTest(adbs);
    }
}
