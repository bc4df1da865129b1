/*
 * Holds the settings for one plot. Each axis has a title, a range, and auto-range, grid,
 * scientific and logarithmic flags. Further options cover data display, reference subtraction or
 * plotting, the number of data sets, multiple frames, point joining, and marker type and size. The
 * constructor assigns every setting except referenceMarker, which keeps its default of 6.
 */
package gov.velvetro.controls.applications.PXIEBeamLinePlotter;

public class PlotOptions
{
    public String xTitle;
    public double xMin;
    public double xMax;
    public boolean xAutoRange;
    public boolean xGrid;
    public boolean xScientific;
    public boolean xLogarithmic;

    public String yTitle;
    public double yMin;
    public double yMax;
    public boolean yAutoRange;
    public boolean yGrid;
    public boolean yScientific;
    public boolean yLogarithmic;

    public boolean displayData;
    public boolean subtractReference;
    /**
     * These initial values are overwritten by the constructor, so only referenceMarker's default
     * ever takes effect.
     */
    public int numberOfDataSets = 5;
    public boolean multipleFrames;
    public boolean connectPoints = true;
    public int dataMarker = 2;
    public int dataMarkerSize = 4;
    public boolean plotReferenceB = false;
    public int referenceMarker = 6;


    public 
    PlotOptions(
	String xTitle,double xMin,double xMax,boolean xAutoRange,boolean xGrid,
	boolean xScientific,boolean xLogarithmic, 
	
	String yTitle,double yMin,double yMax,boolean yAutoRange,boolean yGrid,
	boolean yScientific, boolean yLogarithmic, 

	boolean displayData, boolean subtractReference, int numberOfDataSets,
	boolean multipleFrames, boolean connectPoints, int dataMarker, 
	int dataMarkerSize, boolean plotReferenceB
    )
    {
	this.xTitle = xTitle;
	this.xMin = xMin;
	this.xMax = xMax;
	this.xAutoRange = xAutoRange;
	this.xGrid = xGrid;
	this.xScientific = xScientific;
	this.xLogarithmic = xLogarithmic;
	
	this.yTitle = yTitle;
	this.yMin = yMin;
	this.yMax = yMax;
	this.yAutoRange = yAutoRange;
	this.yGrid = yGrid;
	this.yScientific = yScientific;
	this.yLogarithmic = yLogarithmic;

	// A data set count of zero or less is stored as 1; for example, 0 or -3 becomes 1.
	if(numberOfDataSets <= 0) numberOfDataSets = 1;

	this.displayData = displayData;
	this.subtractReference = subtractReference;
	this.numberOfDataSets = numberOfDataSets;
	this.multipleFrames = multipleFrames;
	this.connectPoints = connectPoints;

	// Fall back to the default marker for unknown marker types.
	if(
	    dataMarker != 2 &&
	    dataMarker != 6 &&
	    dataMarker != 3 &&
	    dataMarker != 5 &&
	    dataMarker != 1 &&
	    dataMarker != 4
	) {
	    // Only codes 1 through 6 pass; 0 or 7, for example, is stored as 2.
	    dataMarker = 2;
	}
	this.dataMarker = dataMarker;
	// Marker size is stored without any range check.
	this.dataMarkerSize = dataMarkerSize;

	this.plotReferenceB = plotReferenceB;
    }
}
