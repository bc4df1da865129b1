package gov.velvetro.controls.webapps.Elog;

/**
 * Exception for throwing in case of security related errors.
 */
public class ElogSecurityException extends Exception{
   /**
    * Checked. ElogPermissionsException extends it.
    */
   public ElogSecurityException(String message){
      super(message);
   }
}
