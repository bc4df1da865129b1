package gov.velvetro.controls.webapps.Elog.Exceptions;

/**
* Base class for anything related to security errors.
*/
public class ElogSecurityException extends Exception {
  /**
   * Constructor for throwable.
   *
   * @param message the message
   */
  public ElogSecurityException(String message) {
    super(message);
  }
}
