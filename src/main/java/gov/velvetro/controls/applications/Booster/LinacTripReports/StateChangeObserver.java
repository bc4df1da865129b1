package gov.velvetro.controls.applications.Booster.LinacTripReports;

import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * StateChangeObserver: Class for observing state change(s) of
 * toggle buttons
 */
public class StateChangeObserver implements ChangeListener {
    private boolean stateChanged = false;
    /** Default Constructor */
    public StateChangeObserver() { }

    /**
     * Register this observer on a toggle button
     * @param tb {@link JToggleButton} to register 
     */
    public void registerStateComponent (JToggleButton tb) {
        if (tb != null) {
            tb.addChangeListener(this);
        }
    }
    
    /**
     * Unregister this observer from a toggle button
     * @param tb {@link JToggleButton} to unregister
     */
    public void unregisterStateComponent (JToggleButton tb) {
        if (tb != null) {
            tb.removeChangeListener(this);
        }
    }

    /** Check if selected item has changed */
    public boolean hasChanged(){
        return stateChanged;
    }

    /**
     * Set change in the selected item
     * @param h true, selected item has been change
     */
    public void setChanged(boolean h){
        // Nothing else in this class resets the flag, so it stays true until a caller clears it
        // here.
        stateChanged = h;
    }

    /**
     * Executed if state of selected item changes
     * @param ce for selected item
     */
    public void stateChanged (ChangeEvent ce) {
        JToggleButton tb = (JToggleButton)ce.getSource();
        // Change events also fire for press, rollover and programmatic selection. Only events from
        // the button holding keyboard focus set the flag.
        if( tb.isFocusOwner() ) stateChanged = true;
    }
}
