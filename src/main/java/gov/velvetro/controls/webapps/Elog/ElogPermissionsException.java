package gov.velvetro.controls.webapps.Elog;

/**
 * Exception for throwing when token does not have permissions required to carry out the requested action.
 */
public class ElogPermissionsException extends ElogSecurityException{
   /**
    * A subtype of ElogSecurityException, so handlers of that type catch it too.
    */
   public ElogPermissionsException(String message){
      super(message);
   }
}
