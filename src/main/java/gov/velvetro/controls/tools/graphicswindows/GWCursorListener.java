package gov.velvetro.controls.tools.graphicswindows;

import java.util.EventListener;

/**
 * This interface must be implemented by classes
 * that want to get notified of cursor events.
 */
public interface GWCursorListener extends EventListener {
    /**
     * Called with the cursor event on each cursor update.
     */
    public void gwCursorUpdate(GWCursorEvent ce);
}
