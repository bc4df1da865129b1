/*
 * A RequestFormatException subtype that lets field format errors be thrown and caught separately.
 * Its constructors forward the message and cause unchanged.
 */
package gov.velvetro.controls.daq.drf3;

import gov.velvetro.controls.tools.drf3.RequestFormatException;

public class FieldFormatException extends RequestFormatException {
   public FieldFormatException() {
   }

   public FieldFormatException(String message) {
      super(message);
   }

   public FieldFormatException(Throwable cause) {
      super(cause);
   }

   public FieldFormatException(String message, Throwable cause) {
      super(message, cause);
   }
}
