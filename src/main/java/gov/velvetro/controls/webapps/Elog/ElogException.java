package gov.velvetro.controls.webapps.Elog;

/**
 * Exception for throwing from Elog servlet classes.
 */
public class ElogException extends RuntimeException{
   /**
    * Unchecked, so callers need not declare or catch it.
    */
   public ElogException(String message){
      super(message);
   }
}
