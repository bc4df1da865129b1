package gov.velvetro.controls.tools.graphicswindows;

import java.util.EventListener;

/**
 * This interface must be implemented by classes
 * that want to get notified of cursor clicked events.
 */
public interface GWCursorClickedListener extends EventListener {
    /**
     * Called with the cursor event when the cursor is clicked.
     */
    public void gwCursorClicked(GWCursorEvent ce);
}
