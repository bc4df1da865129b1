package gov.velvetro.controls.service.dmq.impl2;

/**
 * Exception thrown when the method was invoked on a disposed object.
 */
public class DisposedObjectException extends IllegalStateException {

    /**
     * Unchecked because it extends IllegalStateException, so methods need not declare it.
     */
    public DisposedObjectException() {
        super("Object has been disposed");
    }
}
