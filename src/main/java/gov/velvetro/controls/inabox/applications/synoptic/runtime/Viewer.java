/*
 * Viewer subclass whose newInstance returns this same subclass; the deprecated boolean constructor
 * ignores its flag.
 */
package gov.velvetro.controls.inabox.applications.synoptic.runtime;

public class Viewer extends gov.velvetro.controls.applications.syndi.runtime.Viewer {

    @SuppressWarnings("unused")
    @Deprecated
    public Viewer(boolean forNavigator) {
        this();
    }
    
    public Viewer() {
        super();
    }

    @Override
    protected Viewer newInstance() {
        return new Viewer();
    }
}
