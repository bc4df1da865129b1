/*
 * Loads the application settings once, in the constructor, from the codewatch2_params table and
 * exposes them through getters. Rows for this machine's canonical host name and rows with no host
 * are both read. Null-host rows sort first and each later put replaces an earlier one, so a
 * host-specific value overrides the shared default of the same name. The connection is closed in
 * finally whether or not reading succeeds.
 */
package gov.velvetro.controls.webapps.codewatch2;

import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.db.common.DirectServer;

import java.io.IOException;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class ParametersImpl implements Parameters {
  
  private static final String getHostName() {
    try {
      return InetAddress.getLocalHost().getCanonicalHostName();
    }
    catch(final IOException e) { throw new RuntimeException("Unable to get name of local host", e); }
  }
  
  /**
   * Resolved once when the class is initialized; if the local host cannot be resolved, the
   * RuntimeException makes class initialization fail.
   */
  private static final String hostName = getHostName();
  
  private final Boolean isLive;
  private final String home;
  private final String work;
  private final String deploy;
  private final String alphaTag;
  private final String deleteTag;
  private final Integer defaultHistSize;
  private final Integer updateRate;
  private final Integer logUpdateRate;
  
  ParametersImpl(final DirectServer server) throws SQLException {
    final Connection connect = server.getConnection("cwatch", Util.toRad50("CWATCH"));
    
    try {
      final Map<String,String> map = new HashMap<>();
      // rtrim drops trailing padding from the names so they match the keys looked up below.
      final ResultSet result = connect.createStatement().executeQuery("SELECT rtrim(name), value FROM postgres.codewatch2_params WHERE host = "+
                                                                      DbServer.PQLQuote(hostName)+" OR host IS NULL ORDER BY host NULLS FIRST, name");
      while(result.next()) map.put(result.getString(1), result.getString(2));
      
      // isLive is true only when the stored text equals true in any letter case; a missing value
      // gives false.
      isLive = Boolean.valueOf(map.get("isLive"));
      home = map.get("home");
      work = map.get("work");
      deploy = map.get("deploy");
      alphaTag = map.get("alphaTag");
      deleteTag = map.get("deleteTag");
      // A missing or non-numeric value makes Integer.valueOf throw NumberFormatException and the
      // constructor fail, while absent string settings above just stay null.
      defaultHistSize = Integer.valueOf(map.get("defaultHistSize"));
      updateRate = Integer.valueOf(map.get("updateRate"));
      logUpdateRate = Integer.valueOf(map.get("logUpdateRate"));
    }
    finally { connect.close(); }
  }
  
  public boolean isLive() { return isLive.booleanValue(); }
  public String getHome() { return home; }
  public String getWork() { return work; }
  public String getDeploy() { return deploy; }
  public String getAlphaTag() { return alphaTag; }
  public String getDeleteTag() { return deleteTag; }
  public Integer getDefaultHistSize() { return defaultHistSize; }
  public Integer getUpdateRate() { return updateRate; }
  public Integer getLogUpdateRate() { return logUpdateRate; }
}
