/*
 * Layout constraint for the panel that adds nothing beyond a serial version.
 */
package gov.velvetro.controls.tools.plot;

class PlotLayoutConstraintPanel
            extends PlotLayoutConstraint
{
    static final long serialVersionUID = 4334587055551159714L;
}
