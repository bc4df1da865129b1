/*
 * Final login module that always fails: login() throws with the message of the shared result, as
 * CredentialExpiredException when that result is EXPIRED and as LoginException otherwise. logout()
 * clears the shared result, and commit() and abort() do nothing.
 */
package gov.velvetro.controls.kerberos.login;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.CredentialExpiredException;
import javax.security.auth.login.LoginException;

public class Complainant extends KerberosLoginModule
{
  @Override
  public void initialize(Subject subject, CallbackHandler hCallback,
    Map<String,?> mapKerberos, Map<String,?> mapOptions )
  {
    super.initialize(subject, hCallback, mapKerberos, mapOptions);
  }

  @Override
  public boolean login() throws LoginException
  {
    // Gives NOT_FOUND when no result has been stored.
    Result result = getSharedResult();
    String sMessage = result.getMessage();
    if (result == Result.EXPIRED) {
      throw new CredentialExpiredException(sMessage);
    }
    else {
      throw new LoginException(sMessage);
    }
  }

  @Override
  public boolean commit()
  {
    return false;
  }

  @Override
  public boolean abort()
  {
    return false;
  }

  @Override
  public boolean logout()
  {
    setSharedResult(null);
    return false;
  }
}
