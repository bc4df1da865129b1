package gov.velvetro.controls.webapps.Elog.Exceptions;

/**
 * Base elog exception.
 */
public class ElogException extends RuntimeException {
  /**
   * Constructor for throwable.
   *
   * @param message the message
   */
  public ElogException(String message) {
    super(message);
  }
}
