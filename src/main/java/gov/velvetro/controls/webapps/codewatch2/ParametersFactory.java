/*
 * Creates the Parameters implementation, loading it through the given database server.
 */
package gov.velvetro.controls.webapps.codewatch2;

import gov.velvetro.controls.db.common.DirectServer;

import java.sql.SQLException;

public class ParametersFactory
{
  public static Parameters
    getParameters(final DirectServer server)
      throws
        SQLException
  {
    return new ParametersImpl(server);
  }
}
