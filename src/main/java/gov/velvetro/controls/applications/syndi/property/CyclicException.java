/*
 * Checked exception that carries an optional message and cause through the four usual Exception
 * constructors.
 */
package gov.velvetro.controls.applications.syndi.property;

public class CyclicException extends Exception {
    public CyclicException() {
    }
    
    public CyclicException(String message) {
        super(message);
    }
    
    public CyclicException(Throwable cause) {
        super(cause);
    }
    
    public CyclicException(String message, Throwable cause) {
        super(message, cause);
    }
    
}
