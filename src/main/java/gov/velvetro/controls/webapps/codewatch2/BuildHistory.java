package gov.velvetro.controls.webapps.codewatch2;

import java.sql.SQLException;
import java.util.Collection;

/**
 * The past builds, newest first, as main.jsp shows them. update() re-reads them.
 */
public interface BuildHistory
{
  Collection<BuildRecord> getHistory();
  void update() throws SQLException;
}
