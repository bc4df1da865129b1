/*
 * Implemented by the database-driven gate and by a stub that never suspends.
 */
package gov.velvetro.controls.webapps.codewatch2;

import java.sql.SQLException;
import java.util.Date;

public interface Suspend {
  public Date getTempRelease();
  public void allowTempRelease();
  public Date getNextBuild();
  public boolean isSuspend();
  public void update() throws SQLException;
}
