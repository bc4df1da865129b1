package gov.velvetro.controls.webapps.Elog.Exceptions;

/**
* Base class for anything related to authentication errors.
*/
public class ElogAuthenticationException extends ElogSecurityException {
  /**
   * Constructor for throwable.
   *
   * @param message the message
   */
  public ElogAuthenticationException(String message) {
    super(message);
  }
}
