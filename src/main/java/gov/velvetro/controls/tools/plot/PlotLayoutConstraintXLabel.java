/*
 * Label constraint that also carries an axis position as a double, held next to the inherited side
 * and index.
 */
package gov.velvetro.controls.tools.plot;

class PlotLayoutConstraintXLabel
            extends PlotLayoutConstraintLabel
{
    static final long serialVersionUID = -3217891954551169011L;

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
