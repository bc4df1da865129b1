package gov.velvetro.controls.tools.graphicswindows;

import java.util.ArrayList;
import java.util.EventObject;

/**
 * This class defines a cursor event that
 * is passed to GWCursorListener classes
 */
public class GWCursorEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    /**
     * Both lists are stored by reference without copying, and either may be null.
     */
    private ArrayList<GWLocationData> graphicsWindowList = null;
    private ArrayList<GWLocationData> extGraphicsWindowList = null;
    private boolean cursorClicked;
    /**
     * Stored as given; this class does not interpret the value.
     */
    private int cursorButton;

    // fields of the EventObject class:
    // a 'source', a protected 'Object' field
    //   source - The object on which the Event initially occurred.
    // throws an 'IllegalArgumentException' if 'source' is null
    public GWCursorEvent(Object source,
            ArrayList<GWLocationData> graphicsWindowList,
            ArrayList<GWLocationData> extGraphicsWindowList,
            boolean cursorClicked, int cursorButton) {
        super(source);
        this.graphicsWindowList = graphicsWindowList;
        this.extGraphicsWindowList = extGraphicsWindowList;
        this.cursorClicked = cursorClicked;
        this.cursorButton = cursorButton;
    }

    /**
     * Returns the stored list itself, so a listener that changes it affects everyone sharing this
     * event.
     */
    public ArrayList<GWLocationData> getGraphicsWindowList() {
        return graphicsWindowList;
    }

    public ArrayList<GWLocationData> getExtGraphicsWindowList() {
        return extGraphicsWindowList;
    }

    public boolean isCursorClicked() {
        return cursorClicked;
    }

    public int getCursorButton() {
        return cursorButton;
    }
}
