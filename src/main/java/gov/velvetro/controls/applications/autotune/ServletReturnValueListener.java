package gov.velvetro.controls.applications.autotune;

import java.util.EventListener;

/**
 * An interface for receiving the return values of servlet calls.
 */
public interface ServletReturnValueListener extends EventListener {
    
    /**
     * Notifies the listener of servlet return values.
     */
    public void servletReceiveValue(ValueServletEvent event);
    
}
