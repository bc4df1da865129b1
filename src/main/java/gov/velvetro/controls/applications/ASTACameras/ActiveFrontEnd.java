/*
 * Holds the selected FrontEnd, which is null until set is first called. Each set call notifies
 * every attached observer and passes this container, so observers read the new value through get.
 */
package gov.velvetro.controls.applications.ASTACameras;

import java.util.ArrayList;

// ===================
// ActiveFrontEnd
//
// Container object for the active front end
// ===================

public class ActiveFrontEnd {
    private FrontEnd _fe = null;

    private ArrayList<IActiveFrontEndObserver> _observers;

    
    public ActiveFrontEnd() {
        _observers = new ArrayList<IActiveFrontEndObserver>();
    }

    public void attach(IActiveFrontEndObserver o) {
        _observers.add(o);
    }
    
    public FrontEnd get() {
        return _fe;
    }
    
    public void set(FrontEnd fe) {
        _fe = fe;
        
        // Observers are notified on every call, including when the same front end is set again.
        for (IActiveFrontEndObserver o : _observers)
            o.frontEndUpdate(this);
    }
}
