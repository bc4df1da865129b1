package gov.velvetro.controls.applications.autotune;

import java.util.EventObject;

/**
 * Abstract Event for sending data to autotune client servlets.
 */
public abstract class ServletEvent extends EventObject {
    
    /**
     * Construct from source.
     */
    protected ServletEvent(final Servlet source) {
        // The source is always the Servlet that received or produced the data.
        super(source);
    }
    
}
