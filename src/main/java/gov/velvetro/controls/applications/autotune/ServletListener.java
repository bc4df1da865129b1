package gov.velvetro.controls.applications.autotune;

import java.util.EventListener;

/**
 * ServletListener instances are notified when a message is
 * received from the server.
 */
public interface ServletListener extends EventListener {
    
    /**
     * Notifies ServletEvent listeners that a message has been received
     * from the servlet.
     */
    public void servletReceiveUpdate(MessageServletEvent event);
    
}
