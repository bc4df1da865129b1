package gov.velvetro.controls.webapps.Elog;

/**
 * Exception for throwing when input is invalid.
 */
public class ElogInvalidInputException extends Exception{
   /**
    * Checked, so callers must catch or declare it.
    */
   public ElogInvalidInputException(String message){
      super(message);
   }
}
