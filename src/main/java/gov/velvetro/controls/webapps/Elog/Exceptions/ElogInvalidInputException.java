package gov.velvetro.controls.webapps.Elog.Exceptions;

/**
* Base class for invalid parameter errors.
*/
public class ElogInvalidInputException extends Exception {
  /**
   * Constructor for throwable.
   *
   * @param message the message
   */
  public ElogInvalidInputException(String message) {
    super(message);
  }
}
