/*
 * Constraint that asks for 20% more width than requested, so a width of 100 becomes 120.
 */
package gov.velvetro.controls.tools.plot;

import java.awt.Dimension;

class PlotLayoutConstraintName
            extends PlotLayoutConstraintLabel
{
    static final long serialVersionUID = 6854572709370460766L;

    public void setPreferredSize(Dimension d)
    {
	super.setPreferredSize
	    (new Dimension((int)(d.width*1.2), d.height));
    }
}
