/*
 * A user that keeps its own list of logs and an authentication flag. All log membership checks go
 * through hasLog, which relies on ElogLog.equals via ArrayList.contains. The id-based checks build
 * a probe log with only its id set, so whether they match depends on how equals treats such a log.
 */
package gov.velvetro.controls.webapps.Elog.Servlets.Beans;

import gov.velvetro.controls.webapps.Elog.ElogLog;
import gov.velvetro.controls.webapps.Elog.ElogUser;

import java.util.ArrayList;
import java.util.Arrays;

public final class ElogClientUserBean extends ElogUser {

  private static final long serialVersionUID = 1L;

  /**
   * Starts as an empty array, so the loops below run zero times until setLogs is called.
   */
  private ElogLog[] logs = new ElogLog[0];
  private Boolean isAuthenticated = false;


  /**
   * Ids come back in list order, and duplicates are kept.
   */
  public Integer[] getLogIDs() {
    ArrayList<Integer> list = new ArrayList<Integer>();
    for (ElogLog log : getLogs()) {
      list.add(log.getId());
    }
    return list.toArray(new Integer[list.size()]);
  }

  @Override
  public ElogLog[] getLogs() {
    return logs;
  }

  @Override
  public Boolean hasLog(ElogLog log) {
    // If setLogs(null) was called, Arrays.asList throws here.
    ArrayList<ElogLog> logsList = new ArrayList<ElogLog>(Arrays.asList(getLogs()));
    return logsList.contains(log);
  }

  @Override
  public boolean hasLogIDs(Integer[] logIds) {
    for (Integer logId : logIds) {
      ElogLog log = new ElogLog();
      log.setId(logId);
      if (!hasLog(log)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public Boolean hasLogs() {
    if (logs != null) {
      return getLogs().length > 0 ? true : false;
    }
    return false;
  }

  @Override
  public Boolean hasLogs(ElogLog[] logs) {
    // An empty array returns true.
    for (ElogLog log : logs) {
      if (!hasLog(log)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean hasSomeLogIDs(Integer[] logIds) {
    for (Integer logId : logIds) {
      ElogLog log = new ElogLog();
      log.setId(logId);
      if (hasLog(log)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Boolean hasSomeLogs(ElogLog[] logs) {
    for (ElogLog log : logs) {
      if (hasLog(log)) {
        return true;
      }
    }
    return false;
  }

  // Admin levels: 1 = log admin, 2 = admin, 3 = super admin
  @Override
  public Boolean isAdmin() {
    // Levels are compared exactly, so a super admin (level 3) gets false here.
    return getAdminLevel().equals(2);
  }

  @Override
  public Boolean isAuthenticated() {
    return isAuthenticated;
  }

  @Override
  public Boolean isLogAdmin() {
    return getAdminLevel().equals(1);
  }

  @Override
  public Boolean isSuperAdmin() {
    return getAdminLevel().equals(3);
  }

  @Override
  public Boolean isUser() {
    // A null or zero id gives false.
    return (getId() != null && getId().intValue() >= 1);
  }

  @Override
  public void setIsAuthenticated(Boolean isAuthenticated) {
    this.isAuthenticated = isAuthenticated;
  }

  @Override
  public void setLogs(ElogLog[] logs) {
    this.logs = logs;
  }

}
