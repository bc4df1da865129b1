/*
 * Label constraint that also keeps a double axis position, set and read alongside the inherited
 * side and index.
 */
package gov.velvetro.controls.tools.plot;

class PlotLayoutConstraintYLabel
            extends PlotLayoutConstraintLabel
{
    static final long serialVersionUID = 8718126552607053542L;

    private double axisPosition;


    public double getAxisPosition()
    {
	return this.axisPosition;
    }


    public void setAxisPosition(double pos)
    {
	this.axisPosition = pos;
    }
}
