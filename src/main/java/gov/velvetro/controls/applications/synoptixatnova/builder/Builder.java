package gov.velvetro.controls.applications.synoptixatnova.builder;

import gov.velvetro.controls.applications.synoptixatnova.runtime.Viewer;

/**
 * A Swing component providing Synoptic builder capabilities.
 * This class implements the builder Swing component associated
 * with a panel of the Synoptic application (see 
 * {@link gov.velvetro.controls.applications.syndi.Synoptic})
 * 
 */
public class Builder extends gov.velvetro.controls.applications.syndi.builder.Builder {

    @Override
    protected Viewer createViewer() {
        return new Viewer();
    }

    @Override
    protected Builder newInstance() {
        return new Builder();
    }
}
