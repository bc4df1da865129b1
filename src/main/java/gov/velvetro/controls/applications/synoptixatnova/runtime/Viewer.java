/*
 * Overrides newInstance to return this subclass instead of the base viewer; the boolean
 * constructor ignores its argument.
 */
package gov.velvetro.controls.applications.synoptixatnova.runtime;

public class Viewer extends gov.velvetro.controls.applications.syndi.runtime.Viewer {
    
    @Deprecated
    public Viewer(boolean b) {
        this();
    }
    
    public Viewer() {}
    
    protected Viewer newInstance() {
        return new Viewer();
    }
}
