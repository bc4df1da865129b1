/*
 * Builder subclass that makes the base builder create this package's Viewer and, through
 * newInstance, further instances of this Builder instead of the base types.
 */
package gov.velvetro.controls.inabox.applications.synoptic.builder;

public class Builder extends gov.velvetro.controls.applications.syndi.builder.Builder {

    @Override
    protected gov.velvetro.controls.inabox.applications.synoptic.runtime.Viewer createViewer() {
        return new gov.velvetro.controls.inabox.applications.synoptic.runtime.Viewer();
    }

    @Override
    protected gov.velvetro.controls.inabox.applications.synoptic.builder.Builder newInstance() {
        return new gov.velvetro.controls.inabox.applications.synoptic.builder.Builder();
    }
}
