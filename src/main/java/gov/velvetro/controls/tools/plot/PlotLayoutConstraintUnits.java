/*
 * Label constraint that adds only a serial version identifier to the side-and-index base.
 */
package gov.velvetro.controls.tools.plot;

class PlotLayoutConstraintUnits
            extends PlotLayoutConstraintLabel
{
    static final long serialVersionUID = -8068568183312577858L;
}
