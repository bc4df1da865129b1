/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package gov.velvetro.controls.applications.osda;

public class OutOfBoundsException extends RuntimeException {
   private static final long serialVersionUID = 1L;

   public OutOfBoundsException(String info) {
      super(info);
   }
}
