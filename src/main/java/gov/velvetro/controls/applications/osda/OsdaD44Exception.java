/*
 * Checked exception that carries only a message string to its caller.
 */
package gov.velvetro.controls.applications.osda;

public class OsdaD44Exception extends Exception {
   private static final long serialVersionUID = 1L;

   public OsdaD44Exception(String s) {
      super(s);
   }
}
