/*
 * Base for these login modules. initialize() keeps the shared-state map, through which modules
 * pass a Result under one key, and normalizes the location option. getSharedResult() yields
 * NOT_FOUND when nothing is stored.
 */
package gov.velvetro.controls.kerberos.login;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.spi.LoginModule;

abstract class KerberosLoginModule implements LoginModule
{
  //
  //  constants
  private static final String SHARED_RESULT_KEY = "shared-result";

  //
  //  members
  private Map sharedState;
  private String location;

  //
  //  constructor
  protected KerberosLoginModule()
  {
  }

  //
  //  implementation of LoginModule
  public void initialize(Subject subject, CallbackHandler hCallbacks,
    Map<String,?> mapShared, Map<String,?> mapOptions)
  {
    sharedState = mapShared;
    location = (String) mapOptions.get("location");
    if (location == null) {
      return;
    }

    // After system property expansion, an empty string or a lone NUL character means no location.
    // A leading file: prefix in any letter case is stripped, so FILE:/tmp/kt becomes /tmp/kt.
    location = SystemProperties.expand(location);
    if ("".equals(location) || "\0".equals(location)) {
      location = null;
      return;
    }

    if (location.toLowerCase().startsWith("file:")) {
      location = location.substring(5);
    }
  }

  protected Result getSharedResult()
  {
    Result result = (Result) sharedState.get(SHARED_RESULT_KEY);
    return (result != null) ? result : Result.NOT_FOUND;
  }

  protected void setSharedResult(Result result)
  {
    sharedState.put(SHARED_RESULT_KEY, result);
  }

  //
  //  obtain location
  public String getLocation()
  {
    return location;
  }
}
