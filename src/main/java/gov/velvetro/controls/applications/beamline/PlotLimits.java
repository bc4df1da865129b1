package gov.velvetro.controls.applications.beamline;

/**
 * Axis bounds for a plot. Nothing checks that a minimum is below its maximum.
 */
public class    PlotLimits {

    /**
     * The no-argument constructor keeps these defaults: x from 0 to 210, y from -25 to 25.
     */
    private double xmin = 0.0;
    private double xmax = 210.0;
    private double ymin = -25.0;
    private double ymax = 25.0;

    public PlotLimits(){

    }

    public PlotLimits(double xmin, double xmax, double ymin, double ymax){
    	this.xmin = xmin;
    	this.xmax = xmax;
    	this.ymin = ymin;
    	this.ymax = ymax;
    }

    /**
     * @return the xmin
     */
    public double getXMin() {
        return xmin;
    }

    /**
     * @param xmin - the xmin to set
     */
    public void setXMin(double xmin) {
        this.xmin = xmin;
    }

    /**
     * @return the xmax
     */
    public double getXMax() {
        return xmax;
    }

    /**
     * @param xmax - the xmax to set
     */
    public void setXMax(double xmax) {
        this.xmax = xmax;
    }

    /**
     * @return the ymin
     */
    public double getYMin() {
        return ymin;
    }

    /**
     * @param ymin - the ymin to set
     */
    public void setYMin(double ymin) {
        this.ymin = ymin;
    }

    /**
     * @return the ymax
     */
    public double getYMax() {
        return ymax;
    }

    /**
     * @param ymax - the ymax to set
     */
    public void setYMax(double ymax) {
        this.ymax = ymax;
    }

}
