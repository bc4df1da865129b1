package gov.velvetro.controls.webapps.Elog.Exceptions;

/**
* Base class for anything related to permissions errors.
*/
public class ElogPermissionsException extends ElogSecurityException {
  /**
   * Constructor for throwable.
   *
   * @param message the message
   */
  public ElogPermissionsException(String message) {
    super(message);
  }
}
