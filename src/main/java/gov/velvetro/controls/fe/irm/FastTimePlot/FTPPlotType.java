package gov.velvetro.controls.fe.irm.FastTimePlot;

/**
 * <code>FTPPlotType</code> is an interface for implementing new plotting methods.  
 * It consists of updatePlot(), which is called to update the plot.
 */
public interface FTPPlotType {

    /**
     * perform the plotting.
     */
    public void updatePlot();
}
